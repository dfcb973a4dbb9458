/*
 * Gives the app one place to store, read and delete Friend records by wrapping the FriendDaoImpl
 * of a greenDAO session from DaoMaster. Most methods pass straight through to that DAO, so their
 * transaction and key behaviour is the library's. Two methods add their own logic: a
 * FriendId-filtered query and a raw SQL delete. All calls share the single wrapped DAO that a
 * constructor sets, so a FriendDao always works on the one database chosen when it was built.
 */
package com.zaltarex.sport.dao;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarex.sport.bean.Friend;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.daoimpl.DaoSession;
import com.zaltarex.sport.daoimpl.FriendDaoImpl;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class FriendDao {
	private FriendDaoImpl mFriendDaoImpl;

	/**
	 * Uses the session DaoMaster returns for the application context, so an Activity passed in is
	 * not the context handed on to DaoMaster.
	 */
	public FriendDao(Context context) {
		DaoSession ds = DaoMaster.getDaoSession(context.getApplicationContext());
		this.mFriendDaoImpl = ds.getFriendDaoImpl();
	}
	
	/**
	 * A null or empty dbname falls back to the same default session as the one-argument
	 * constructor; any other name selects the session DaoMaster keeps for that database.
	 */
	public FriendDao(Context context,String dbname){
		if(dbname==null || "".equals(dbname)){
			DaoSession ds = DaoMaster.getDaoSession(context.getApplicationContext());
			this.mFriendDaoImpl = ds.getFriendDaoImpl();
		}else{
			DaoSession ds = DaoMaster.getDaoSession(context.getApplicationContext(), dbname);
			this.mFriendDaoImpl = ds.getFriendDaoImpl();
		}
	}

	public long insert(Friend entity) {
		return mFriendDaoImpl.insert(entity);
	}

	public void insertInTx(Friend... entities) {
		mFriendDaoImpl.insertInTx(entities);
	}

	public void insertInTx(Iterable<Friend> entities) {
		mFriendDaoImpl.insertInTx(entities);
	}

	/**
	 * greenDAO's insertOrReplace overwrites an existing row with the same String key instead of
	 * failing as insert would.
	 */
	public void insertOrReplace(Friend entity) {
		mFriendDaoImpl.insertOrReplace(entity);
	}

	public void insertOrReplaceInTx(Friend... entities) {
		mFriendDaoImpl.insertOrReplaceInTx(entities);
	}

	public void insertOrReplaceInTx(Iterable<Friend> entities) {
		mFriendDaoImpl.insertOrReplaceInTx(entities);
	}

	public List<Friend> loadAll() {
		return mFriendDaoImpl.loadAll();
	}

	public Friend load(String key) {
		return mFriendDaoImpl.load(key);
	}

	public List<Friend> queryRaw(String where, String... selectionArg) {
		return mFriendDaoImpl.queryRaw(where, selectionArg);
	}

	public QueryBuilder<Friend> queryBuilder() {
		return mFriendDaoImpl.queryBuilder();
	}

	public void update(Friend entity) {
		mFriendDaoImpl.update(entity);
	}

	public void updateInTx(Iterable<Friend> entities) {
		mFriendDaoImpl.updateInTx(entities);
	}

	public void updateInTx(Friend... entities) {
		mFriendDaoImpl.updateInTx(entities);
	}

	public void deleteAll() {
		mFriendDaoImpl.deleteAll();
	}

	public void delete(Friend entity) {
		mFriendDaoImpl.delete(entity);
	}

	public void deleteByKey(String key) {
		mFriendDaoImpl.deleteByKey(key);
	}

	public void deleteByKeyInTx(Iterable<String> keys) {
		mFriendDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteByKeyInTx(String... keys) {
		mFriendDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteInTx(Iterable<Friend> entities) {
		mFriendDaoImpl.deleteInTx(entities);
	}

	public void deleteInTx(Friend... entities) {
		mFriendDaoImpl.deleteInTx(entities);
	}

	public long count() {
		return mFriendDaoImpl.count();
	}

	/**
	 * Exposes the wrapped DAO for operations this class does not forward, such as getDatabase or
	 * getTablename.
	 */
	public FriendDaoImpl getWrappedDao() {
		return mFriendDaoImpl;
	}
	
	/**
	 * Matches the given value against the FriendId column, not the primary key, and returns every
	 * matching row; an empty list means no match.
	 */
	public List<Friend> loadAll(String userId){
		QueryBuilder<Friend> qb = mFriendDaoImpl.queryBuilder();
		qb.where(FriendDaoImpl.Properties.FriendId.eq(userId));
		return qb.list();
	}
	
	public void deleteByFriendId(String friendId){
		// A null or empty id does nothing, so no unfiltered delete can be run.
		if(!TextUtils.isEmpty(friendId)){
			String cfriendId = FriendDaoImpl.Properties.FriendId.columnName;
			// The table and column names come from the generated DAO, and the id is bound to the
			// placeholder rather than concatenated into the SQL.
			String sql = "delete from "+mFriendDaoImpl.getTablename()+" where "+cfriendId+"=?";
			mFriendDaoImpl.getDatabase().execSQL(sql, new Object[]{friendId});
		}
	}

}
