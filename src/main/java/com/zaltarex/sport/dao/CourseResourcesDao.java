/*
 * Wraps a greenDAO-generated data access object for CourseResources rows, with the session chosen
 * once in a constructor and held for every later call. Most methods pass straight through to that
 * object. The hand-written methods add course logic. saveOrUpdate merges incoming rows keyed by id
 * plus courseId. updateByFile stores the local path, size and duration for every row sharing a
 * file URL and marks those rows with status 1. queryFile then returns only rows in that state, and
 * query lists a course's resources in step order.
 */
package com.zaltarex.sport.dao;

import android.content.Context;
import android.text.TextUtils;

import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.daoimpl.CourseResourcesDaoImpl;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.daoimpl.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CourseResourcesDao {

	/**
	 * Assigned only in the constructors; every method below reads or writes through this one
	 * instance.
	 */
	private CourseResourcesDaoImpl mCourseResourcesDaoImpl;

	public CourseResourcesDao(Context context) {
		DaoSession daoSession = DaoMaster.getDaoSession(context.getApplicationContext());
		mCourseResourcesDaoImpl = daoSession.getCourseResourcesDaoImpl();
	}
	
	/**
	 * A null or empty dbname falls back to the same default session the one-argument constructor
	 * uses.
	 */
	public CourseResourcesDao(Context context, String dbname) {
		if (dbname != null && !"".equals(dbname)) {
			DaoSession daoSession = DaoMaster.getDaoSession(context.getApplicationContext(), dbname);
			mCourseResourcesDaoImpl = daoSession.getCourseResourcesDaoImpl();
		} else {
			DaoSession daoSession = DaoMaster.getDaoSession(context.getApplicationContext());
			mCourseResourcesDaoImpl = daoSession.getCourseResourcesDaoImpl();
		}

	}

	public long insert(CourseResources entity) {
		return mCourseResourcesDaoImpl.insert(entity);
	}

	public void insertInTx(CourseResources... entities) {
		mCourseResourcesDaoImpl.insertInTx(entities);
	}

	public void insertInTx(Iterable<CourseResources> entities) {
		mCourseResourcesDaoImpl.insertInTx(entities);
	}

	public void insertOrReplace(CourseResources entity) {
		mCourseResourcesDaoImpl.insertOrReplace(entity);
	}

	public void insertOrReplaceInTx(CourseResources... entities) {
		mCourseResourcesDaoImpl.insertOrReplaceInTx(entities);
	}

	public void insertOrReplaceInTx(Iterable<CourseResources> entities) {
        mCourseResourcesDaoImpl.insertOrReplaceInTx(entities);
	}

	public List<CourseResources> loadAll() {
		return mCourseResourcesDaoImpl.loadAll();
	}

	public CourseResources load(String key) {
		return mCourseResourcesDaoImpl.load(key);
	}

	public List<CourseResources> queryRaw(String where, String... selectionArg) {
		return mCourseResourcesDaoImpl.queryRaw(where, selectionArg);
	}

	public QueryBuilder<CourseResources> queryBuilder() {
		return mCourseResourcesDaoImpl.queryBuilder();
	}

	public void update(CourseResources entity) {
		mCourseResourcesDaoImpl.update(entity);
	}

	public void updateInTx(Iterable<CourseResources> entities) {
		mCourseResourcesDaoImpl.updateInTx(entities);
	}

	public void updateInTx(CourseResources... entities) {
		mCourseResourcesDaoImpl.updateInTx(entities);
	}

	public void deleteAll() {
		mCourseResourcesDaoImpl.deleteAll();
	}

	public void delete(CourseResources entity) {
		mCourseResourcesDaoImpl.delete(entity);
	}

	public void deleteByKey(String key) {
		mCourseResourcesDaoImpl.deleteByKey(key);
	}

	public void deleteByKeyInTx(Iterable<String> keys) {
		mCourseResourcesDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteByKeyInTx(String... keys) {
		mCourseResourcesDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteInTx(Iterable<CourseResources> entities) {
		mCourseResourcesDaoImpl.deleteInTx(entities);
	}

	public void deleteInTx(CourseResources... entities) {
		mCourseResourcesDaoImpl.deleteInTx(entities);
	}

	public long count() {
		return mCourseResourcesDaoImpl.count();
	}

	/**
	 * Gives callers the underlying dao for operations this wrapper does not expose.
	 */
	public CourseResourcesDaoImpl getWrappedDao() {
		return mCourseResourcesDaoImpl;
	}
	
	/**save or replace**/
	public void saveOrUpdate(CourseResources resource){
		// Both id and courseId must match, so the same resource id under two courses is treated as
		// two separate rows.
		QueryBuilder<CourseResources> query = mCourseResourcesDaoImpl.queryBuilder();
		query.where(CourseResourcesDaoImpl.Properties.Id.eq(resource.id));
		query.where(CourseResourcesDaoImpl.Properties.CourseId.eq(resource.courseId));
		List<CourseResources> list = query.list();
		if(list!=null&&list.size()>0){
			// Only the first match is merged; any further rows with the same id and courseId are
			// left untouched.
			CourseResources c = list.get(0);
			// These fields are copied as given, even when null, while path, fileSize, time and
			// duration keep their stored values when the incoming ones are empty, null or zero.
			// For example, a stored fileSize of 2048 survives an incoming 0. status, repeatCount
			// and totalTime are never copied, so local download state set by updateByFile persists
			// across a re-sync.
			c.file = resource.file;
			if(!TextUtils.isEmpty(resource.path))
				c.path = resource.path;
			if(resource.fileSize!=null&&resource.fileSize!=0)
				c.fileSize = resource.fileSize;
			if(resource.time!=null&&resource.time!=0f)
				c.time = resource.time;
			if(resource.duration!=null&&resource.duration!=0)
				c.duration = resource.duration;
			
			c.calorie = resource.calorie;
			c.sectionId = resource.sectionId;
			c.stepId = resource.stepId;
			c.stepName = resource.stepName;
			c.type = resource.type;
			c.gmtCreate = resource.gmtCreate;
			c.gmtModify = resource.gmtModify;
			c.isDeleted = resource.isDeleted;
			mCourseResourcesDaoImpl.update(c);
		}else{
			// Reached when no row matches both id and courseId.
			mCourseResourcesDaoImpl.insertOrReplace(resource);
		}
	}
	
	/**update**/
	public void updateByFile(String file,String newpath,long newfileSize,int newduration){
		QueryBuilder<CourseResources> query = mCourseResourcesDaoImpl.queryBuilder();
		// Every row with this file URL is updated, not just the first.
		query.where(CourseResourcesDaoImpl.Properties.File.eq(file));
		List<CourseResources> list = query.list();
		if(list!=null&&list.size()>0){
			int size = list.size();
			for(int i = 0 ; i < size ; i++){
				CourseResources c = list.get(i);
				if(!TextUtils.isEmpty(newpath))
					c.path = newpath;
				// A zero size or zero duration means keep the stored value; likewise an empty path
				// leaves path unchanged.
				if(newfileSize!=0)
					c.fileSize = newfileSize;
				if(newduration!=0){
					c.duration = newduration;
					// totalTime is derived from the new duration, e.g. repeatCount 3 and
					// newduration 40 give 120.
					c.totalTime = c.repeatCount.intValue()*newduration;
				}
				// Status 1 is exactly what queryFile requires, so after this call these rows
				// become visible to it.
				c.status = 1;
				mCourseResourcesDaoImpl.update(c);
			}
		}
	}
	
	/**query status==1&&path!=null**/
	public CourseResources queryFile(String fileUrl){
		QueryBuilder<CourseResources> query = mCourseResourcesDaoImpl.queryBuilder();
		query.where(CourseResourcesDaoImpl.Properties.File.eq(fileUrl));
		// The two conditions in one where call are combined with AND, excluding both null and
		// empty paths.
		query.where(CourseResourcesDaoImpl.Properties.Path.isNotNull(),CourseResourcesDaoImpl.Properties.Path.notEq(""));// is not null && !""
		query.where(CourseResourcesDaoImpl.Properties.Status.eq(1));
		List<CourseResources> list = query.list();
		if(list!=null&&list.size()>0){
				CourseResources c = list.get(0);
				// Repeats the path and status checks on the loaded entity before returning it;
				// otherwise null is returned.
				if(!TextUtils.isEmpty(c.path)&&c.status.intValue()==1)
					return c;
		}
		return null;
	}
	
	/**save or update**/
	public void saveOrUpdate(List<CourseResources> resources){
		// Each element is merged by its own query and write, with no enclosing transaction, so a
		// failure partway leaves earlier elements saved.
		int size = resources.size();
		for(int i = 0 ; i < size ; i++){
			saveOrUpdate(resources.get(i));
		}
	}
	
	/**query by courseId && id**/
	public CourseResources query(String id,String courseId){
		QueryBuilder<CourseResources> query = mCourseResourcesDaoImpl.queryBuilder();
		query.where(CourseResourcesDaoImpl.Properties.Id.eq(id));
		query.where(CourseResourcesDaoImpl.Properties.CourseId.eq(courseId));
		List<CourseResources> list = query.list();
		if(list!=null&&list.size()>0){
			return list.get(0);
		}
		return null;
	}
	
	/**query by courseId**/
	public List<CourseResources> query(String courseId){
		QueryBuilder<CourseResources> query = mCourseResourcesDaoImpl.queryBuilder();
		query.where(CourseResourcesDaoImpl.Properties.CourseId.eq(courseId));
		// Results come back ordered by ascending stepId, so callers get the course's steps in
		// sequence.
		query.orderAsc(CourseResourcesDaoImpl.Properties.StepId);// sort by stepId
		return query.list();
	}
}
