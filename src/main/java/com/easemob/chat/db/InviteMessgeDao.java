/*
 * Wraps one SQLite table of invite rows. Each call creates its own DbHelper and closes it in
 * finally, so no database handle outlives a method call.
 */
package com.easemob.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Friend invites kept on this device, by the user who sent them; deleting a chat deletes that
 * user's invites too.
 */
public class InviteMessgeDao {
	static final String TABLE_NAME = "invite_msgs";
	static final String COLUMN_NAME_FROM = "username";

	private final Context context;

	public InviteMessgeDao(Context context) {
		// Keeps the application context, so the DAO never holds an Activity.
		this.context = context.getApplicationContext();
	}

	public void deleteMessage(String from) {
		DbHelper helper = new DbHelper(context);
		try {
			// The sender name is bound as a selection argument, and deleting zero rows is not an
			// error.
			helper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		} finally {
			helper.close();
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "invite_msgs.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NAME_FROM + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
