/*
 * Builds the single app-wide greenDAO entry point for the sport database: it registers the five
 * DAO classes, creates their tables on a new database and applies the one upgrade step defined.
 * getInstance opens the database through DevOpenHelper and wraps it, getDaoSession then makes one
 * shared DaoSession from that instance, and getAsyncSession wraps that session; each is created on
 * first call and cached in a static field. The default and name-taking overloads share the same
 * three fields, so whichever runs first fixes the database file for the rest of the process.
 */
package com.zaltarex.sport.daoimpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	public static final String SCHEMA_NAME = "sport";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file to choose
	 * between onCreate and onUpgrade; raising it without a matching case in onUpgrade leaves
	 * existing tables as they are.
	 */
	public static final int SCHEMA_VERSION = 13;

	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile DaoMaster instance = null;

	private static volatile DaoSession daoSession = null;

	private static volatile AsyncSession asyncSession = null;

	/** Creates underlying database table using DAOs. */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		UserDaoImpl.createTable(db, ifNotExists);
		FriendDaoImpl.createTable(db, ifNotExists);
		SportDaoImpl.createTable(db, ifNotExists);
		CourseResourcesDaoImpl.createTable(db, ifNotExists);
		CmdMessageDaoImpl.createTable(db, ifNotExists);
	}

	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		UserDaoImpl.dropTable(db, ifExists);
		FriendDaoImpl.dropTable(db, ifExists);
		SportDaoImpl.dropTable(db, ifExists);
		CourseResourcesDaoImpl.dropTable(db, ifExists);
		CmdMessageDaoImpl.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version "
					+ SCHEMA_VERSION);
			// False because onCreate runs only for a database file that has no tables yet.
			createAllTables(db, false);
		}
	}

	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion
					+ " to " + newVersion + " by dropping all tables");
			// Only an upgrade from version 12 changes anything, adding the STATUS column; from any
			// other old version no table or column is added or dropped.
			switch(oldVersion){
			case 12:
		    	CourseResourcesDaoImpl.modify(db, true);
				
				break;
			default:
				break;
			}
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(UserDaoImpl.class);
		registerDaoClass(FriendDaoImpl.class);
		registerDaoClass(SportDaoImpl.class);
		registerDaoClass(CourseResourcesDaoImpl.class);
		registerDaoClass(CmdMessageDaoImpl.class);
	}

	@Override
	public DaoSession newSession() {
		// IdentityScopeType.Session makes each DAO cache entities by key, so loading the same key
		// twice in this session returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	public static DaoMaster getInstance(Context context) {
		// The application context is used so that the open helper does not hold on to the caller's
		// Activity or Service.
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (DaoMaster.class) {
				// The second check inside the lock stops two threads that both saw null from
				// opening the database twice.
				if (instance == null) {
					OpenHelper helper = new DevOpenHelper(context, "sport",
							null);
					// Opening the writable database is what runs onCreate or onUpgrade, so schema
					// changes happen here on first access.
					SQLiteDatabase db = helper.getWritableDatabase();
					instance = new DaoMaster(db);
				}
			}
		}
		return instance;
	}

	public static DaoSession getDaoSession(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			getInstance(context);
		}
		// Every caller receives this one session and so shares its entity caches.
		if (daoSession == null) {
			daoSession = instance.newSession();
		}
		return daoSession;
	}

	public static AsyncSession getAsyncSession(Context context) {
		if (asyncSession == null) {
			DaoSession session = getDaoSession(context);
			asyncSession = session.startAsyncSession();
		}
		return asyncSession;
	}

	/**
	 * dbname is used only when no instance exists yet; after that, the database already open is
	 * returned whatever name is passed.
	 */
	public static DaoMaster getInstance(Context context, String dbname) {
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (DaoMaster.class) {
				if (instance == null) {
					OpenHelper helper = new DevOpenHelper(context, dbname, null);
					SQLiteDatabase db = helper.getWritableDatabase();
					instance = new DaoMaster(db);
				}
			}
		}
		return instance;
	}

	public static DaoSession getDaoSession(Context context, String dbname) {
		context = context.getApplicationContext();
		if (instance == null) {
			getInstance(context, dbname);
		}
		if (daoSession == null) {
			daoSession = instance.newSession();
		}
		return daoSession;
	}

	public static AsyncSession getAsyncSession(Context context, String dbname) {
		if (asyncSession == null) {
			DaoSession session = getDaoSession(context, dbname);
			asyncSession = session.startAsyncSession();
		}
		return asyncSession;
	}

}
