/*
 * Stores and looks up User records through the UserDaoImpl of a greenDAO session from DaoMaster,
 * with most methods forwarding directly to that DAO. On top of it come an insert-or-update by
 * userId, weight and height setters that load, change and write back one row, and a lookup that
 * chooses a column by the length of the given id. Each of these helpers first reads the row by
 * primary key or query and then decides what to write. All calls share the one wrapped DAO that a
 * constructor sets.
 */
package com.zaltarex.sport.dao;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.daoimpl.DaoSession;
import com.zaltarex.sport.daoimpl.UserDaoImpl;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UserDao {
	private UserDaoImpl mUserDaoImpl;

	public UserDao(Context context) {
		DaoSession ds = DaoMaster.getDaoSession(context.getApplicationContext());
		this.mUserDaoImpl = ds.getUserDaoImpl();
	}
	
	/**
	 * A null or empty dbname uses the default session; any other value opens the session DaoMaster
	 * keeps for that name.
	 */
	public UserDao(Context context,String dbname){
		if(dbname==null || "".equals(dbname)){
			DaoSession ds = DaoMaster.getDaoSession(context.getApplicationContext());
			this.mUserDaoImpl = ds.getUserDaoImpl();
		}else{
			DaoSession ds = DaoMaster.getDaoSession(context.getApplicationContext(), dbname);
			this.mUserDaoImpl = ds.getUserDaoImpl();
		}
	}

	public long insert(User entity) {
		return mUserDaoImpl.insert(entity);
	}

	public void insertInTx(User... entities) {
		mUserDaoImpl.insertInTx(entities);
	}

	public void insertInTx(Iterable<User> entities) {
		mUserDaoImpl.insertInTx(entities);
	}

	public void insertOrReplace(User entity) {
		mUserDaoImpl.insertOrReplace(entity);
	}

	public void insertOrReplaceInTx(User... entities) {
		mUserDaoImpl.insertOrReplaceInTx(entities);
	}

	public void insertOrReplaceInTx(Iterable<User> entities) {
		mUserDaoImpl.insertOrReplaceInTx(entities);
	}

	public List<User> loadAll() {
		return mUserDaoImpl.loadAll();
	}

	public User load(String key) {
		return mUserDaoImpl.load(key);
	}

	public List<User> queryRaw(String where, String... selectionArg) {
		return mUserDaoImpl.queryRaw(where, selectionArg);
	}

	public QueryBuilder<User> queryBuilder() {
		return mUserDaoImpl.queryBuilder();
	}

	public void update(User entity) {
		mUserDaoImpl.update(entity);
	}

	public void updateInTx(Iterable<User> entities) {
		mUserDaoImpl.updateInTx(entities);
	}

	public void updateInTx(User... entities) {
		mUserDaoImpl.updateInTx(entities);
	}

	public void deleteAll() {
		mUserDaoImpl.deleteAll();
	}

	public void delete(User entity) {
		mUserDaoImpl.delete(entity);
	}

	public void deleteByKey(String key) {
		mUserDaoImpl.deleteByKey(key);
	}

	public void deleteByKeyInTx(Iterable<String> keys) {
		mUserDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteByKeyInTx(String... keys) {
		mUserDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteInTx(Iterable<User> entities) {
		mUserDaoImpl.deleteInTx(entities);
	}

	public void deleteInTx(User... entities) {
		mUserDaoImpl.deleteInTx(entities);
	}

	public long count() {
		return mUserDaoImpl.count();
	}

	public UserDaoImpl getWrappedDao() {
		return mUserDaoImpl;
	}
	
	/**
	 * A null user is ignored. Otherwise it checks by primary key whether the row exists, so an
	 * existing userId leads to update and a new one to insert.
	 */
	public void saveOrUpdate(User user){
		if(user!=null){
			User u = mUserDaoImpl.load(user.userId);
			if(u!=null){
				mUserDaoImpl.update(user);
			}else{
				mUserDaoImpl.insert(user);
			}
		}
	}
	
	/**
	 * 更新体重
	 * @param userId
	 * @param weight
	 */
	public void updateWeight(String userId,float weight){
		// A null id or an id with no stored row leaves the database untouched; only the weight
		// field is changed on the loaded copy before it is written back.
		if(userId!=null){
			User u = mUserDaoImpl.load(userId);
			if(u!=null){
				u.weight = weight;
				mUserDaoImpl.update(u);
			}
		}
	}
	
	/**
	 * 更新身高
	 * @param userId
	 * @param height
	 */
	public void updateHeight(String userId,float height){
		// Works like updateWeight, changing only height on the loaded row.
		if(userId!=null){
			User u = mUserDaoImpl.load(userId);
			if(u!=null){
				u.height = height;
				mUserDaoImpl.update(u);
			}
		}
	}
	
	public User loadById(String userId){
		if(!TextUtils.isEmpty(userId)){
			QueryBuilder<User> query = queryBuilder();
			// The length decides the column. A 19-character value is looked up as UserId, while an
			// 11-character value is looked up as Phone.
			if(userId.length() >= 19){
				query.where(UserDaoImpl.Properties.UserId.eq(userId));
			}else{
				query.where(UserDaoImpl.Properties.Phone.eq(userId));
			}
			List<User> users = query.list();
			
			// Only the first match is returned if several rows share the value; no match yields
			// null.
			if(users!=null && users.size()>0){
				return users.get(0);
			}
			return null;
			
		}else{
			return null;
		}
	}
	
	

}
