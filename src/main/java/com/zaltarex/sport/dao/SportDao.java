/*
 * Wraps a generated greenDAO data-access object for Sport rows and adds queries for one user's
 * activity records: a soft-delete flag, merges of same-day records, and sums of time, value and
 * calorie. Every method goes through the single wrapped DAO chosen by the constructor, so all of
 * them share one database session. Simple reads and writes use the query builder, while the
 * grouped and summed queries build SQL pieces from the generated column names and read the results
 * by column position. "Today" is always tested as the calendar date of the millisecond creation
 * time, compared with SQLite's current date in UTC.
 */
package com.zaltarex.sport.dao;

import android.content.Context;
import android.database.Cursor;

import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.daoimpl.DaoSession;
import com.zaltarex.sport.daoimpl.SportDaoImpl;
import com.zaltarex.sport.daoimpl.SportDaoImpl.Properties;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportDao {
	/**
	 * Set once by a constructor and used by every method below, so all reads and writes go to the
	 * database of the session chosen at construction.
	 */
	private SportDaoImpl mSportDaoImpl;

	/**
	 * The session is looked up with the application context rather than the caller's context, so
	 * the DAO does not keep a reference to the object that created it.
	 */
	public SportDao(Context context) {
		DaoSession daoSession = DaoMaster.getDaoSession(context
				.getApplicationContext());
		mSportDaoImpl = daoSession.getSportDaoImpl();
	}

	/**
	 * A null or empty name falls back to the same default session as the one-argument constructor;
	 * any other name is passed on to pick a different database.
	 */
	public SportDao(Context context, String dbname) {
		if (dbname == null || "".equals(dbname)) {
			DaoSession daoSession = DaoMaster.getDaoSession(context
					.getApplicationContext());
			mSportDaoImpl = daoSession.getSportDaoImpl();
		} else {
			DaoSession daoSession = DaoMaster.getDaoSession(
					context.getApplicationContext(), dbname);
			mSportDaoImpl = daoSession.getSportDaoImpl();
		}
	}

	/**
	 * Returns the row id that greenDAO reports for the inserted entity. The methods from here
	 * through count pass their arguments straight to the wrapped DAO, and each InTx variant writes
	 * its whole batch in one transaction.
	 */
	public long insert(Sport entity) {
		return mSportDaoImpl.insert(entity);
	}

	public void insertInTx(Sport... entities) {
		mSportDaoImpl.insertInTx(entities);
	}

	public void insertInTx(Iterable<Sport> entities) {
		mSportDaoImpl.insertInTx(entities);
	}

	public void insertOrReplace(Sport entity) {
		mSportDaoImpl.insertOrReplace(entity);
	}

	public void insertOrReplaceInTx(Sport... entities) {
		mSportDaoImpl.insertOrReplaceInTx(entities);
	}

	public void insertOrReplaceInTx(Iterable<Sport> entities) {
		mSportDaoImpl.insertOrReplaceInTx(entities);
	}

	public List<Sport> loadAll() {
		return mSportDaoImpl.loadAll();
	}

	public Sport load(Long key) {
		return mSportDaoImpl.load(key);
	}

	public List<Sport> queryRaw(String where, String... selectionArg) {
		return mSportDaoImpl.queryRaw(where, selectionArg);
	}

	public QueryBuilder<Sport> queryBuilder() {
		return mSportDaoImpl.queryBuilder();
	}

	public void update(Sport entity) {
		mSportDaoImpl.update(entity);
	}

	public void updateInTx(Iterable<Sport> entities) {
		mSportDaoImpl.updateInTx(entities);
	}

	public void updateInTx(Sport... entities) {
		mSportDaoImpl.updateInTx(entities);
	}

	public void deleteAll() {
		mSportDaoImpl.deleteAll();
	}

	public void delete(Sport entity) {
		mSportDaoImpl.delete(entity);
	}

	public void deleteByKey(Long key) {
		mSportDaoImpl.deleteByKey(key);
	}

	public void deleteByKeyInTx(Iterable<Long> keys) {
		mSportDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteByKeyInTx(Long... keys) {
		mSportDaoImpl.deleteByKeyInTx(keys);
	}

	public void deleteInTx(Iterable<Sport> entities) {
		mSportDaoImpl.deleteInTx(entities);
	}

	public void deleteInTx(Sport... entities) {
		mSportDaoImpl.deleteInTx(entities);
	}

	public long count() {
		return mSportDaoImpl.count();
	}

	/**
	 * Exposes the wrapped DAO for operations this class does not wrap; writes made through it go
	 * to the same database and session as this class.
	 */
	public SportDaoImpl getWrappedDao() {
		return mSportDaoImpl;
	}

	/**
	 * Updates the stored row with the same id if one exists, otherwise inserts the record. A null
	 * record does nothing, and any exception is printed and swallowed, so the caller gets no sign
	 * of failure.
	 */
	public void saveOrUpdate(Sport record) {
		if (record != null) {
			try {
				// With a null id there is nothing to look up, so control falls through to the
				// insert path below.
				if (record.id != null) {
					QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
					qb.where(Properties.Id.eq(record.id));
					List<Sport> list = qb.list();
					// Only the listed fields are copied onto the stored row; userId, type, typeId,
					// name, speed and the other fields not listed keep their stored values.
					if (list != null && list.size() > 0) {
						Sport tmp = list.get(0);
						tmp.time = record.time;
						tmp.value = record.value;
						tmp.weight = record.weight;
						tmp.calorie = record.calorie;
						tmp.unit = record.unit;
						tmp.status = record.status;
						tmp.device = record.device;
						// Extra is copied only when the incoming record has one, so a record
						// without extra does not clear the stored value.
						if(record.extra!=null)tmp.extra=record.extra;
						// Every update stamps a new modify time and clears the soft-delete flag,
						// so saving a row that was marked deleted brings it back.
						tmp.gmtModify = new Date();
						tmp.isDeleted = "n";
						mSportDaoImpl.update(tmp);
						return;
					}
				}
				
				// Timestamps the caller has already set are kept; only missing ones are filled
				// with the current time.
				if (record.gmtCreate == null)
					record.gmtCreate = new Date();
				if (record.gmtModify == null)
					record.gmtModify = new Date();
				record.isDeleted = "n";
				// insertOrReplace also covers a non-null id that matched no row: the record is
				// written under that id instead of failing.
				mSportDaoImpl.insertOrReplace(record);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only ever updates an existing row and never inserts: if the user has no type-5 row created
	 * today, nothing is written. A weight of zero or less returns at once without touching the
	 * database.
	 */
	public void saveOrUpdateWeightByTypeAndDate(String userId,float weight) {
		if (weight <=0 ) return;
		try {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.UserId.eq(userId));
			qb.where(Properties.Type.eq(5));
			// The creation time is stored in milliseconds, so dividing by 1000 gives Unix seconds
			// for SQLite's date function. For example, 86,400,000 ms becomes 86,400 s, which lands
			// exactly one day after the epoch and is compared with the current UTC date.
			String str = "date("+Properties.GmtCreate.columnName+"/1000,'unixepoch') = date('now')";
			qb.where(new WhereCondition.StringCondition(str));
			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				Sport tmp = list.get(0);
				// Both weight and value get the new figure, so callers reading either field see
				// it.
				tmp.weight = weight;
				tmp.value = weight;
				tmp.gmtModify = new Date();
				mSportDaoImpl.update(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps at most one merged row per user, type and UTC day from this path: today's first match
	 * is updated in place, otherwise the record is inserted. Exceptions are printed and swallowed,
	 * as in saveOrUpdate.
	 */
	public void saveOrUpdateByTypeAndDate(Sport record) {
		if (record != null) {
			try {
				QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
				qb.where(Properties.UserId.eq(record.userId));
				qb.where(Properties.Type.eq(record.type));
				String str = "date("+Properties.GmtCreate.columnName+"/1000,'unixepoch') = date('now')";
				qb.where(new WhereCondition.StringCondition(str));
				List<Sport> list = qb.list();
				if (list != null && list.size() > 0) {
					Sport tmp = list.get(0);
					// How the incoming fields are merged is left to Sport.update; the modify time
					// and delete flag are then forced regardless of what it copied.
					tmp.update(record);
					tmp.gmtModify = new Date();
					tmp.isDeleted = "n";
					mSportDaoImpl.update(tmp);
				} else {
					if (record.gmtCreate == null)
						record.gmtCreate = new Date();
					if (record.gmtModify == null)
						record.gmtModify = new Date();
					record.isDeleted = "n";
					mSportDaoImpl.insertOrReplace(record);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first row with this sport id, or null when the argument is null or nothing
	 * matches. If several rows share the id, no order is requested, so which one comes first is
	 * not fixed.
	 */
	public Sport loadBySportId(String sportId) {
		if (sportId != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.SportId.eq(sportId));
			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * Same lookup as loadBySportId but also limited to rows created on the current UTC date.
	 */
	public Sport loadTodayBySportId(String sportId) {
		if (sportId != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.SportId.eq(sportId));
			String str = "date("+Properties.GmtCreate.columnName+"/1000,'unixepoch') = date('now')";
			qb.where(new WhereCondition.StringCondition(str));
			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * Returns null for a null user id; otherwise the list may be empty, and it includes rows whose
	 * soft-delete flag is set.
	 */
	public List<Sport> loadAll(String userId) {
		List<Sport> list = null;
		if (userId == null) {
			list = null;
		} else {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.UserId.eq(userId));
			list = qb.list();
		}
		return list;
	}

	/**
	 * Soft delete: the row stays in the table with its flag set to "y". A null id or an id with no
	 * row does nothing.
	 */
	public void setDeleted(Long id) {
		if (id != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.Id.eq(id));
			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				Sport sport = list.get(0);
				sport.isDeleted = "y";
				mSportDaoImpl.update(sport);
			}
		}
	}

	/**
	 * 查询某一类活动最近的一条记录, 查询所有记录中指定的活动最近的一条记录
	 */
	public Sport loadByUserIdAndType(String userId, int type) {
		if (userId != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.UserId.eq(userId));
			qb.where(Properties.Type.eq(type));

			// Newest creation time first, so the first element is the most recent record of this
			// type. Returns null when there is none.
			qb.orderDesc(Properties.GmtCreate);

			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		}
		return null;
	}

	/**
	 * 查询某一类活动全部记录， 查询所有记录中指定的活动的全部记录
	 */
	public List<Sport> loadAllByUserIdAndType(String userId, int type) {
		if (userId != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.UserId.eq(userId));
			qb.where(Properties.Type.eq(type));

			// Ordered newest first, the same as loadByUserIdAndType.
			qb.orderDesc(Properties.GmtCreate);

			List<Sport> list = qb.list();
			// An empty result is returned as null rather than an empty list, so callers must check
			// for null.
			if (list != null && list.size() > 0) {
				return list;
			}
		}
		return null;
	}

	/**
	 * 查询某一类活动中的有Extra字段的全部记录， 查询所有记录中指定的活动的全部记录
	 */
	public List<Sport> loadAllHasExtraByUserIdAndType(String userId, int type) {
		if (userId != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.UserId.eq(userId));
			qb.where(Properties.Type.eq(type));
			// Both conditions in one where call are joined with AND, which drops rows whose extra
			// is NULL or empty.
			qb.where(Properties.Extra.isNotNull(), Properties.Extra.notEq(String.valueOf("")));

			// Oldest first here, unlike the descending order of the two methods above.
			qb.orderAsc(Properties.GmtCreate);

			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				return list;
			}
		}
		return null;
	}

	/**
	 * 查询全部活动历史记录
	 */
	public List<Sport> loadAllByUserId(String userId) {
		if (userId != null) {
			QueryBuilder<Sport> qb = mSportDaoImpl.queryBuilder();
			qb.where(Properties.UserId.eq(userId));
			// The OR group is ANDed with the user condition. A row whose flag is NULL matches
			// neither test in SQL, so it is left out along with rows marked "y".
			qb.whereOr(Properties.IsDeleted.eq("n"), Properties.IsDeleted.eq(""));

			// Newest creation time first; rows created at the same millisecond are then ordered by
			// ascending type.
			qb.orderDesc(Properties.GmtCreate);
			qb.orderAsc(Properties.Type);

			List<Sport> list = qb.list();
			if (list != null && list.size() > 0) {
				return list;
			}
		}
		return null;
	}

	/**
	 * 查询当天活动记录，按类型、类型ID和日期分组，汇总时间、数值和卡路里
	 */
	public List<Sport> loadAllByUserIdGroupByTypeAndDate(String userId) {
		// A null user id returns null without querying, as does a query that finds no rows.
		List<Sport> sports = null;
		if (userId == null) {
			return sports;
		}
		String columnId = Properties.Id.columnName;
		String columnSportId = Properties.SportId.columnName;
		String columnUserId = Properties.UserId.columnName;
		String columnType = Properties.Type.columnName;
		String columnTypeId = Properties.TypeId.columnName;
		String columnName = Properties.Name.columnName;
		String columnWeight_ = Properties.Weight.columnName;
		String columnTime_ = Properties.Time.columnName;
		String columnValue_ = Properties.Value.columnName;
		String columnSpeed = Properties.Speed.columnName;
		String columnPressure = Properties.Pressure.columnName;
		String columnExtra = Properties.Extra.columnName;
		String columnCalorie_ = Properties.Calorie.columnName;
		String columnLastValue = Properties.LastValue.columnName;
		String columnTargetValue = Properties.TargetValue.columnName;
		String columnUnit = Properties.Unit.columnName;
		String columnStatus = Properties.Status.columnName;
		String columnDevice = Properties.Device.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		String columnGmtModify = Properties.GmtModify.columnName;
		String columnIsDeleted = Properties.IsDeleted.columnName;

		// The position of each entry in this array is the cursor index read in the loop below, so
		// reordering it means updating every getX index. The sum aliases keep the plain column
		// names for the three summed fields.
		String columns[] = new String[] { columnId, columnSportId, columnUserId, columnType, columnTypeId, columnName,
				columnWeight_, "sum(" + columnTime_ + ") as " + columnTime_, "sum(" + columnValue_ + ") as "
						+ columnValue_, columnSpeed, columnPressure, columnExtra,
				"sum(" + columnCalorie_ + ") as " + columnCalorie_, columnLastValue, columnTargetValue, columnUnit,
				columnStatus, columnDevice, columnGmtCreate, columnGmtModify, columnIsDeleted };
		// Only the given user's rows from the current UTC date are included.
		String selection = columnUserId + "=? and date(" + columnGmtCreate + "/1000,'unixepoch')=date('now')";
		String selectionArgs[] = new String[] { userId };
		// Because the selection already limits rows to today, each group is in effect one type and
		// typeId pair. Time, value and calorie are summed across the group: rows of the same pair
		// with times 10 and 20 give a single Sport with time 30. SQLite fills each other column
		// from one row of the group.
		String groupBy = columnType + "," + columnTypeId + "," + "date(" + columnGmtCreate + "/1000,'unixepoch')";
		String having = null;
		String orderBy = columnGmtCreate + " desc";
		String limit = null;

		// Raw Android query on the wrapped DAO's database and table; the results are built by hand
		// here rather than through greenDAO entity loading.
		Cursor cursor = mSportDaoImpl.getDatabase().query(mSportDaoImpl.getTablename(), columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		// moveToFirst fails on an empty result, so the list is only created when at least one
		// group exists.
		if (cursor != null && cursor.moveToFirst()) {
			sports = new ArrayList<Sport>();
			do {
				long id = cursor.getLong(0);
				String sportId = cursor.getString(1);
				String uId = cursor.getString(2);
				int type = cursor.getInt(3);
				String typeId = cursor.getString(4);
				String name = cursor.getString(5);
				float weight = cursor.getFloat(6);
				float time = cursor.getFloat(7);
				float value = cursor.getFloat(8);
				float speed = cursor.getFloat(9);
				float pressure = cursor.getFloat(10);
				String extra = cursor.getString(11);
				float calorie = cursor.getFloat(12);
				float lastValue = cursor.getFloat(13);
				float targetValue = cursor.getFloat(14);
				String unit = cursor.getString(15);
				int status = cursor.getInt(16);
				String device = cursor.getString(17);
				long gmtCreate_ = cursor.getLong(18);
				long gmtModify_ = cursor.getLong(19);
				String isDeleted = cursor.getString(20);
				Date gmtCreate = null;
				// A stored time of zero is treated as no date and becomes null, rather than a Date
				// at the epoch.
				if (gmtCreate_ != 0)
					gmtCreate = new Date(gmtCreate_);
				Date gmtModify = null;
				if (gmtModify_ != 0)
					gmtModify = new Date(gmtModify_);
				Sport sport = new Sport(id, sportId, uId, type, typeId, name, weight, time, value, speed, pressure,
						extra, calorie, lastValue, targetValue, unit, status, device, gmtCreate, gmtModify, isDeleted);
				sports.add(sport);
			} while (cursor.moveToNext());
			// The cursor is closed on both the filled and the empty branch.
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		// Null, not an empty list, when today has no rows for this user.
		return sports;
	}

	/**
	 * 查询当天活动记录，按类型、类型ID和日期分组，汇总时间、数值和卡路里
	 */
	public List<Sport> loadTodayAllByUserIdGroupByTypeAndDate(String userId) {
		// Runs the same grouped query for today as loadAllByUserIdGroupByTypeAndDate and returns
		// the same kind of result.
		List<Sport> sports = null;
		if (userId == null) {
			return sports;
		}
		String columnId = Properties.Id.columnName;
		String columnSportId = Properties.SportId.columnName;
		String columnUserId = Properties.UserId.columnName;
		String columnType = Properties.Type.columnName;
		String columnTypeId = Properties.TypeId.columnName;
		String columnName = Properties.Name.columnName;
		String columnWeight_ = Properties.Weight.columnName;
		String columnTime_ = Properties.Time.columnName;
		String columnValue_ = Properties.Value.columnName;
		String columnSpeed = Properties.Speed.columnName;
		String columnPressure = Properties.Pressure.columnName;
		String columnExtra = Properties.Extra.columnName;
		String columnCalorie_ = Properties.Calorie.columnName;
		String columnLastValue = Properties.LastValue.columnName;
		String columnTargetValue = Properties.TargetValue.columnName;
		String columnUnit = Properties.Unit.columnName;
		String columnStatus = Properties.Status.columnName;
		String columnDevice = Properties.Device.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		String columnGmtModify = Properties.GmtModify.columnName;
		String columnIsDeleted = Properties.IsDeleted.columnName;

		String columns[] = new String[] { columnId, columnSportId, columnUserId, columnType, columnTypeId, columnName,
				columnWeight_, "sum(" + columnTime_ + ") as " + columnTime_, "sum(" + columnValue_ + ") as "
						+ columnValue_, columnSpeed, columnPressure, columnExtra,
				"sum(" + columnCalorie_ + ") as " + columnCalorie_, columnLastValue, columnTargetValue, columnUnit,
				columnStatus, columnDevice, columnGmtCreate, columnGmtModify, columnIsDeleted };
		String selection = columnUserId + "=? and date(" + columnGmtCreate + "/1000,'unixepoch')=date('now')"; // 加上今天的时间
		String selectionArgs[] = new String[] { userId };
		String groupBy = columnType + "," + columnTypeId + "," + "date(" + columnGmtCreate + "/1000,'unixepoch')";
		String having = null;
		String orderBy = columnGmtCreate + " desc";
		String limit = null;

		Cursor cursor = mSportDaoImpl.getDatabase().query(mSportDaoImpl.getTablename(), columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			sports = new ArrayList<Sport>();
			do {
				long id = cursor.getLong(0);
				String sportId = cursor.getString(1);
				String uId = cursor.getString(2);
				int type = cursor.getInt(3);
				String typeId = cursor.getString(4);
				String name = cursor.getString(5);
				float weight = cursor.getFloat(6);
				float time = cursor.getFloat(7);
				float value = cursor.getFloat(8);
				float speed = cursor.getFloat(9);
				float pressure = cursor.getFloat(10);
				String extra = cursor.getString(11);
				float calorie = cursor.getFloat(12);
				float lastValue = cursor.getFloat(13);
				float targetValue = cursor.getFloat(14);
				String unit = cursor.getString(15);
				int status = cursor.getInt(16);
				String device = cursor.getString(17);
				long gmtCreate_ = cursor.getLong(18);
				long gmtModify_ = cursor.getLong(19);
				String isDeleted = cursor.getString(20);
				Date gmtCreate = null;
				if (gmtCreate_ != 0)
					gmtCreate = new Date(gmtCreate_);
				Date gmtModify = null;
				if (gmtModify_ != 0)
					gmtModify = new Date(gmtModify_);
				Sport sport = new Sport(id, sportId, uId, type, typeId, name, weight, time, value, speed, pressure,
						extra, calorie, lastValue, targetValue, unit, status, device, gmtCreate, gmtModify, isDeleted);
				sports.add(sport);
			} while (cursor.moveToNext());
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return sports;
	}
	
	/**
	 * Total calories for this user across all types created on the current UTC date. Returns 0 for
	 * a null user id.
	 */
	public float queryCalorie(String userId) {
		float value=0;
		if (userId ==null) return value;
		String columns[];
		String selection;
		String selectionArgs[];
		String groupBy;
		String having;
		String orderBy;
		String limit;
		
		String columnUserId = Properties.UserId.columnName;
		String columnValue = Properties.Calorie.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		// An aggregate with no GROUP BY always yields exactly one row, so the loop below reads a
		// single total.
		columns = new String[] {"sum("+columnValue+") as "+columnValue};
		selection = columnUserId+"=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
		selectionArgs = new String[] {userId};
		groupBy = null;
		having = null;
		orderBy = columnGmtCreate+" desc";
		limit = null;
		
		Cursor cursor = mSportDaoImpl.getDatabase().query(
				mSportDaoImpl.getTablename(), columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				value = cursor.getFloat(0);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return value;
	}
	
	/**
	 * Total time of one type for this user today. When exceptSportId is given, that sport's stored
	 * rows are left out of the sum.
	 */
	public float queryTimeToday(int type,String userId,String exceptSportId) {
		float value=0;
		String columns[];
		String selection;
		String selectionArgs[];
		String groupBy;
		String having;
		String orderBy;
		String limit;
		
		String columnSportId = Properties.SportId.columnName;
		String columnUserId = Properties.UserId.columnName;
		String columnType = Properties.Type.columnName;
		String columnValue = Properties.Time.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		columns = new String[] {"sum("+columnValue+") as "+columnValue};
		// The SQL test != also fails for rows whose sport id is NULL, so when an id is excluded
		// those rows drop out of the total as well.
		if(exceptSportId!=null){
			//有该次运动ID，则忽略对应的可能在数据库已经记录的数据
			selection = columnType+"=? and "+columnUserId+"=? and "+columnSportId+"!=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId,exceptSportId};
		}else{
			selection = columnType+"=? and "+columnUserId+"=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId};
		}
		groupBy = null;
		having = null;
		orderBy = columnGmtCreate+" desc";
		limit = null;
		
		Cursor cursor = mSportDaoImpl.getDatabase().query(
				mSportDaoImpl.getTablename(), columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				value = cursor.getFloat(0);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return value;
	}
	
	/**
	 * Same query shape as queryTimeToday but sums the value column.
	 */
	public float queryValueToday(int type,String userId,String exceptSportId) {
		float value=0;
		String columns[];
		String selection;
		String selectionArgs[];
		String groupBy;
		String having;
		String orderBy;
		String limit;
		
		String columnSportId = Properties.SportId.columnName;
		String columnUserId = Properties.UserId.columnName;
		String columnType = Properties.Type.columnName;
		String columnValue = Properties.Value.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		columns = new String[] {"sum("+columnValue+") as "+columnValue};
		// Excluding a sport id removes its stored rows, and rows with a NULL sport id, from the
		// total.
		if(exceptSportId!=null){
			//有该次运动ID，则忽略对应的可能在数据库已经记录的数据
			selection = columnType+"=? and "+columnUserId+"=? and "+columnSportId+"!=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId,exceptSportId};
		}else{
			selection = columnType+"=? and "+columnUserId+"=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId};
		}
		groupBy = null;
		having = null;
		orderBy = columnGmtCreate+" desc";
		limit = null;
		
		Cursor cursor = mSportDaoImpl.getDatabase().query(
				mSportDaoImpl.getTablename(), columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				value = cursor.getFloat(0);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return value;
	}
	
	/**
	 * Same query shape again, summing the calorie column.
	 */
	public float queryCalorieToday(int type,String userId,String exceptSportId) {
		float value=0;
		String columns[];
		String selection;
		String selectionArgs[];
		String groupBy;
		String having;
		String orderBy;
		String limit;
		
		String columnSportId = Properties.SportId.columnName;
		String columnUserId = Properties.UserId.columnName;
		String columnType = Properties.Type.columnName;
		String columnValue = Properties.Calorie.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		columns = new String[] {"sum("+columnValue+") as "+columnValue};
		if(exceptSportId!=null){
			//有该次运动ID，则忽略对应的可能在数据库已经记录的数据
			selection = columnType+"=? and "+columnUserId+"=? and "+columnSportId+"!=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId,exceptSportId};
		}else{
			selection = columnType+"=? and "+columnUserId+"=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId};
		}
		groupBy = null;
		having = null;
		orderBy = columnGmtCreate+" desc";
		limit = null;
		
		Cursor cursor = mSportDaoImpl.getDatabase().query(
				mSportDaoImpl.getTablename(), columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				value = cursor.getFloat(0);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return value;
	}
	
	/**
	 * Gets all three of today's totals for one type in a single query. The array holds time at
	 * index 0, value at 1 and calorie at 2.
	 */
	public float[] queryToday(int type,String userId,String exceptSportId) {
		String columns[];
		String selection;
		String selectionArgs[];
		String groupBy;
		String having;
		String orderBy;
		String limit;
		
		String columnSportId = Properties.SportId.columnName;
		String columnUserId = Properties.UserId.columnName;
		String columnType = Properties.Type.columnName;
		String columnTime = Properties.Time.columnName;
		String columnValue = Properties.Value.columnName;
		String columnCalorie = Properties.Calorie.columnName;
		String columnGmtCreate = Properties.GmtCreate.columnName;
		// The order of these three sums matches the cursor indices 0, 1 and 2 read into the array
		// below.
		columns = new String[] {"sum("+columnTime+") as "+columnTime,"sum("+columnValue+") as "+columnValue,"sum("+columnCalorie+") as "+columnCalorie};
		if(exceptSportId!=null){
			//有该次运动ID，则忽略对应的可能在数据库已经记录的数据
			selection = columnType+"=? and "+columnUserId+"=? and "+columnSportId+"!=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId,exceptSportId};
		}else{
			selection = columnType+"=? and "+columnUserId+"=? and date("+columnGmtCreate+"/1000,'unixepoch') = date('now')";
			selectionArgs = new String[] {String.valueOf(type),userId};
		}
		groupBy = null;
		having = null;
		orderBy = columnGmtCreate+" desc";
		limit = null;
		
		Cursor cursor = mSportDaoImpl.getDatabase().query(
				mSportDaoImpl.getTablename(), columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		// Starts at zeros, so the caller gets {0, 0, 0} when the cursor has no row.
		float sum[] = new float[3];
		sum[0] = 0;
		sum[1] = 0;
		sum[2] = 0;
		// The one aggregate row overwrites all three zeros at once.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				sum[0] = cursor.getFloat(0);
				sum[1] = cursor.getFloat(1);
				sum[2] = cursor.getFloat(2);
			} while (cursor.moveToNext());
			cursor.close();
		}
		return sum;
	}
}
