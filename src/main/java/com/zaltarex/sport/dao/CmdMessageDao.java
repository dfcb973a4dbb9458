package com.zaltarex.sport.dao;

import android.content.Context;
import android.database.Cursor;

import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.daoimpl.CmdMessageDaoImpl;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.daoimpl.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over the generated CmdMessageDaoImpl. The plain CRUD methods forward unchanged, and
 * the load methods below add the conversation queries.
 */
public class CmdMessageDao {

	private CmdMessageDaoImpl mCmdMessageDaoImpl;

	public CmdMessageDao(Context context) {
		// Only the application context reaches DaoMaster, whatever context the caller passes in.
		DaoSession daoSession = DaoMaster.getDaoSession(context.getApplicationContext());
		mCmdMessageDaoImpl = daoSession.getCmdMessageDaoImpl();
	}
	
	public CmdMessageDao(Context context, String dbname) {
		// A null or empty dbname falls back to the default session, the same as the one-argument
		// constructor.
		if (dbname != null && !"".equals(dbname)) {
			DaoSession daoSession = DaoMaster.getDaoSession(context.getApplicationContext(), dbname);
			mCmdMessageDaoImpl = daoSession.getCmdMessageDaoImpl();
		} else {
			DaoSession daoSession = DaoMaster.getDaoSession(context.getApplicationContext());
			mCmdMessageDaoImpl = daoSession.getCmdMessageDaoImpl();
		}

	}

	public long insert(CmdMessage entity) {
		return mCmdMessageDaoImpl.insert(entity);
	}

	public void insertInTx(CmdMessage... entities) {
		mCmdMessageDaoImpl.insertInTx(entities);
	}

	public void insertInTx(Iterable<CmdMessage> entities) {
		mCmdMessageDaoImpl.insertInTx(entities);
	}

	public void insertOrReplace(CmdMessage entity) {
		mCmdMessageDaoImpl.insertOrReplace(entity);
	}

	public void insertOrReplaceInTx(CmdMessage... entities) {
		mCmdMessageDaoImpl.insertOrReplaceInTx(entities);
	}

	public void insertOrReplaceInTx(Iterable<CmdMessage> entities) {
        mCmdMessageDaoImpl.insertOrReplaceInTx(entities);
	}

	public List<CmdMessage> loadAll() {
		return mCmdMessageDaoImpl.loadAll();
	}

	public CmdMessage load(String key) {
		return mCmdMessageDaoImpl.load(key);
	}

	public List<CmdMessage> queryRaw(String where, String... selectionArg) {
		return mCmdMessageDaoImpl.queryRaw(where, selectionArg);
	}

	public QueryBuilder<CmdMessage> queryBuilder() {
		return mCmdMessageDaoImpl.queryBuilder();
	}

	public void update(CmdMessage entity) {
		mCmdMessageDaoImpl.update(entity);
	}

	public void updateInTx(Iterable<CmdMessage> entities) {
		mCmdMessageDaoImpl.updateInTx(entities);
	}

	public void updateInTx(CmdMessage... entities) {
		mCmdMessageDaoImpl.updateInTx(entities);
	}

	public void deleteAll() {
		mCmdMessageDaoImpl.deleteAll();
	}

	public void delete(CmdMessage entity) {
		mCmdMessageDaoImpl.delete(entity);
	}

	public void deleteByKey(String key) {
		mCmdMessageDaoImpl.deleteByKey(key);
	}

	public void deleteByKeyInTx(Iterable<String> keys) {
		mCmdMessageDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteByKeyInTx(String... keys) {
		mCmdMessageDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteInTx(Iterable<CmdMessage> entities) {
		mCmdMessageDaoImpl.deleteInTx(entities);
	}

	public void deleteInTx(CmdMessage... entities) {
		mCmdMessageDaoImpl.deleteInTx(entities);
	}

	public long count() {
		return mCmdMessageDaoImpl.count();
	}

	public CmdMessageDaoImpl getWrappedDao() {
		return mCmdMessageDaoImpl;
	}
	
	/**
	 * Builds one conversation per sender of messages addressed to userId. Each holds all of that
	 * sender's messages and its unread count, which costs two extra queries per sender. Returns
	 * null, not an empty list, when no message is addressed to userId.
	 */
	public List<CmdConversation> loadCmdMessageConversations(String userId) {
		String ctoid = CmdMessageDaoImpl.Properties.ToId.columnName;
		String cfromid = CmdMessageDaoImpl.Properties.FromId.columnName;
		String cgmtCreate = CmdMessageDaoImpl.Properties.GmtCreate.columnName;
		String[] columns = new String[] { cfromid };
		// userId is bound as a selection argument and is not pasted into the SQL.
		String selection = ctoid + "=?";
		String[] selectionArgs = new String[] { userId };
		String groupBy = cfromid;
		String having = null;
		// Sorts the grouped sender rows by the gmtCreate value each group reports.
		String orderBy = cgmtCreate + " desc";
		String limit = null;
		
        Cursor cursor = mCmdMessageDaoImpl.getDatabase().query(mCmdMessageDaoImpl.getTablename(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor != null && cursor.moveToFirst()) {
        	ArrayList<String> fromIds = new ArrayList<String>(cursor.getCount());
        	
        	do {
                String fromId = cursor.getString(0);
                fromIds.add(fromId);
        	}while(cursor.moveToNext());
            // The cursor is closed before the per-sender queries run.
            cursor.close();
          
            int size = fromIds.size();
            
            if(size>0) {
            	ArrayList<CmdConversation> list = new ArrayList<CmdConversation>();
            	for (int i = 0; i < size; i++) {
            		CmdConversation cmdconversation = new CmdConversation();
            		// Matches on FromId alone, so this sender's messages to other recipients are
            		// included too.
            		List<CmdMessage> msgs = loadCmdMessages(userId, fromIds.get(i));
            			long unreadNumber = loadCmdMessageUnreadNumberFrom(fromIds.get(i));
            		cmdconversation.addAllMessage(msgs);
            		cmdconversation.setUnreadMsgCount(unreadNumber);
            		list.add(cmdconversation);
				}
            	return list;
            }
        }
		return null;
	}
	
	
	
	/**
	 * Uses the same sender list as loadCmdMessageConversations, but each conversation starts from
	 * the sender's latest message only. Returns null when nothing is addressed to userId.
	 */
	public List<CmdConversation> loadCmdMessageConversationsLazy1(String userId) {
		String cmessageId = CmdMessageDaoImpl.Properties.MessageId.columnName;
		String cfromId = CmdMessageDaoImpl.Properties.FromId.columnName;
		String cfromName = CmdMessageDaoImpl.Properties.FromName.columnName;
		String cfromIcon = CmdMessageDaoImpl.Properties.FromIcon.columnName;
		String cfromSex = CmdMessageDaoImpl.Properties.FromSex.columnName;
		String ctoId = CmdMessageDaoImpl.Properties.ToId.columnName;
		String caction = CmdMessageDaoImpl.Properties.Action.columnName;
		String ctimestamp = CmdMessageDaoImpl.Properties.Timestamp.columnName;
		String cmessageContent = CmdMessageDaoImpl.Properties.MessageContent.columnName;
		String cmessageTitle = CmdMessageDaoImpl.Properties.MessageTitle.columnName;
		String curl = CmdMessageDaoImpl.Properties.Url.columnName;
		String cisRead = CmdMessageDaoImpl.Properties.IsRead.columnName;
		String cextra = CmdMessageDaoImpl.Properties.Extra.columnName;
		String cgmtCreate = CmdMessageDaoImpl.Properties.GmtCreate.columnName;
		String cgmtModify = CmdMessageDaoImpl.Properties.GmtModify.columnName;
		String cisDeleted = CmdMessageDaoImpl.Properties.IsDeleted.columnName;
		
		String[] columns = new String[] { cfromId };
		String selection = ctoId + "=?";
		String[] selectionArgs = new String[] { userId };
		String groupBy = cfromId;
		String having = null;
		String orderBy = cgmtCreate + " desc";
		String limit = null;
		
        Cursor cursor = mCmdMessageDaoImpl.getDatabase().query(mCmdMessageDaoImpl.getTablename(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor != null && cursor.moveToFirst()) {
        	ArrayList<String> fromIds = new ArrayList<String>(cursor.getCount());
        	
        	do {
                String fromId = cursor.getString(0);
                fromIds.add(fromId);
        	}while(cursor.moveToNext());
            cursor.close();
          
            int size = fromIds.size();
            
            if(size>0) {
            	ArrayList<CmdConversation> list = new ArrayList<CmdConversation>();
            	for (int i = 0; i < size; i++) {
            		// Runs one query for the newest message plus one count query per sender.
            		CmdMessage msg = loadCmdMessage(fromIds.get(i));
            		if (msg!=null) {
						CmdConversation cmdconversation = new CmdConversation(msg);
						long unreadNumber = loadCmdMessageUnreadNumberFrom(fromIds.get(i));
						cmdconversation.setUnreadMsgCount(unreadNumber);
						list.add(cmdconversation);
					}else {
						CmdConversation cmdconversation = new CmdConversation(msg);
						List<CmdMessage> msgs = loadCmdMessages(userId, fromIds.get(i));
							long unreadNumber = loadCmdMessageUnreadNumberFrom(fromIds.get(i));
						cmdconversation.addAllMessage(msgs);
						cmdconversation.setUnreadMsgCount(unreadNumber);
						list.add(cmdconversation);
					}
				}
            	return list;
            }
        }
		return null;
	}
	
	/**
	 * Single-query variant with no follow-up queries. It returns one row per sender, carrying the
	 * unread count and the message columns of that group. Returns null when no row matches.
	 */
	public List<CmdConversation> loadCmdMessageConversationsLazy(String userId) {
		String cmessageId = CmdMessageDaoImpl.Properties.MessageId.columnName;
		String cfromId = CmdMessageDaoImpl.Properties.FromId.columnName;
		String cfromName = CmdMessageDaoImpl.Properties.FromName.columnName;
		String cfromIcon = CmdMessageDaoImpl.Properties.FromIcon.columnName;
		String cfromSex = CmdMessageDaoImpl.Properties.FromSex.columnName;
		String ctoId = CmdMessageDaoImpl.Properties.ToId.columnName;
		String caction = CmdMessageDaoImpl.Properties.Action.columnName;
		String ctimestamp = CmdMessageDaoImpl.Properties.Timestamp.columnName;
		String cmessageContent = CmdMessageDaoImpl.Properties.MessageContent.columnName;
		String cmessageTitle = CmdMessageDaoImpl.Properties.MessageTitle.columnName;
		String curl = CmdMessageDaoImpl.Properties.Url.columnName;
		String cisRead = CmdMessageDaoImpl.Properties.IsRead.columnName;
		String cextra = CmdMessageDaoImpl.Properties.Extra.columnName;
		String cgmtCreate = CmdMessageDaoImpl.Properties.GmtCreate.columnName;
		String cgmtModify = CmdMessageDaoImpl.Properties.GmtModify.columnName;
		String cisDeleted = CmdMessageDaoImpl.Properties.IsDeleted.columnName;
		
		
		// Counts the rows in each group whose isRead column is 0. For example, a sender with
		// isRead values 0, 1, 0 gives unreadNumber 2.
		String unreadNumber = "sum("
				+ "case when "+cisRead+"=0 then 1 else 0 end"
				+ ") as unreadNumber";
		// The cursor reads below go by position. Index 0 is unreadNumber and indexes 1 to 16
		// follow this order, so any change here must change the getX indices too.
		String[] columns = new String[] { unreadNumber, cmessageId, cfromId,
				cfromName, cfromIcon, cfromSex, ctoId, caction, ctimestamp,
				cmessageContent, cmessageTitle, curl, cisRead, cextra,
				cgmtCreate, cgmtModify, cisDeleted };
		String selection = ctoId + "=?";
		String[] selectionArgs = new String[] { userId };
		// Beside sum(), SQLite takes the other columns from one row of each group.
		String groupBy = cfromId;
		String having = null;
		String orderBy = cgmtCreate + " desc";
		String limit = null;
		
        Cursor cursor = mCmdMessageDaoImpl.getDatabase().query(mCmdMessageDaoImpl.getTablename(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(cursor != null && cursor.moveToFirst()) {
	            	ArrayList<CmdConversation> list = new ArrayList<CmdConversation>();
            	do {
            		int uNumber = cursor.getInt(0);					      
            		String messageId = cursor.getString(1);
            		String fromId = cursor.getString(2);
            		String fromName = cursor.getString(3);
            		String fromIcon = cursor.getString(4);
            		String fromSex = cursor.getString(5);
            		String toId = cursor.getString(6);
            		String action = cursor.getString(7);
            		Long timestamp = cursor.getLong(8);
            		String messageContent = cursor.getString(9);
					String messageTitle = cursor.getString(10);
					String url = cursor.getString(11);
					
            		// Only a stored 1 reads as true; any other value gives false.
            		Boolean isRead = cursor.getShort(12) == 1;
            		String extra = cursor.getString(13);
            		Long gmtCreate = cursor.getLong(14);   
					Long gmtModify = cursor.getLong(15);  
					String isDeleted = cursor.getString(16);
            		CmdMessage cmdMessage = new CmdMessage(messageId, fromId, fromName, fromIcon, fromSex, toId, action, timestamp, messageContent, messageTitle, url, isRead, extra, gmtCreate, gmtModify, isDeleted);
					CmdConversation cmdconversation = new CmdConversation(cmdMessage);
					cmdconversation.setUnreadMsgCount(uNumber);
					list.add(cmdconversation);
            	}while(cursor.moveToNext());
            	// The cursor is closed only after every row has been copied into a CmdMessage.
            	cursor.close();
            	return list;
        }
		return null;
	}
	
	//all messages from fromId
	public List<CmdMessage>  loadCmdMessages(String toId, String fromId) {
		// toId plays no part in the filter. The query matches FromId only, across all recipients.
		QueryBuilder<CmdMessage> query = mCmdMessageDaoImpl.queryBuilder();
		query.where(CmdMessageDaoImpl.Properties.FromId.eq(fromId));
		return query.list();
	}
	//latest message from fromId
	private CmdMessage  loadCmdMessage(String fromId) {
		// Returns null when the sender has no message.
		QueryBuilder<CmdMessage> query = mCmdMessageDaoImpl.queryBuilder();
		query.where(CmdMessageDaoImpl.Properties.FromId.eq(fromId));
		query.orderDesc(CmdMessageDaoImpl.Properties.GmtCreate);// by gmtCreate
		query.limit(1);
		List<CmdMessage> msgs = query.list();
		return msgs!=null&&msgs.size()>0?msgs.get(0):null;
		
	}
	
	
	/**num of unread message by fromId**/
		private long loadCmdMessageUnreadNumberFrom(String fromId) {
			// Counts over every recipient of this sender.
			QueryBuilder<CmdMessage> query = mCmdMessageDaoImpl.queryBuilder();
			query.where(CmdMessageDaoImpl.Properties.FromId.eq(fromId));
			query.where(CmdMessageDaoImpl.Properties.IsRead.eq("false"));
			return query.count();
	}
	
	/**num of unread message by toId**/
	public long loadCmdMessageUnreadNumberTo(String toId) {
			// Counts unread messages to toId from every sender.
			QueryBuilder<CmdMessage> query = mCmdMessageDaoImpl.queryBuilder();
			query.where(CmdMessageDaoImpl.Properties.ToId.eq(toId));
			query.where(CmdMessageDaoImpl.Properties.IsRead.eq("false"));
			return query.count();
	}
	
	/**card unread count by toId**/
	public long loadCardCmdMessageUnreadNumber(String toId) {
		// All three conditions must hold: action "card", addressed to toId, and unread.
		QueryBuilder<CmdMessage> query = mCmdMessageDaoImpl.queryBuilder();
		query.where(CmdMessageDaoImpl.Properties.Action.eq("card"));
		query.where(CmdMessageDaoImpl.Properties.ToId.eq(toId));
		query.where(CmdMessageDaoImpl.Properties.IsRead.eq("false"));
		return query.count();
	}
	
	/**mark message as read**/
	public void upToRead(String messageId)
	{
		// A null id is ignored. When several rows share the id, only the first one returned is
		// marked; when none match, nothing changes.
		if (messageId!=null) {
			QueryBuilder<CmdMessage> query = mCmdMessageDaoImpl.queryBuilder();
			query.where(CmdMessageDaoImpl.Properties.MessageId.eq(messageId));
			List<CmdMessage> msgs = query.list();
			if (msgs !=null && msgs.size()>0) {
				CmdMessage msg = msgs.get(0);
				msg.isRead = true;
				mCmdMessageDaoImpl.update(msg);
			}
		}
	}
}
