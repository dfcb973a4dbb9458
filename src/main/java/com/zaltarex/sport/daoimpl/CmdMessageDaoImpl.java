/*
 * Maps CmdMessage objects to the CMD_MESSAGE SQLite table for greenDAO, whose AbstractDao calls
 * these methods when it writes, reads and keys rows. Each of the 16 fields has one Property whose
 * ordinal is the column's position in createTable, its bind index minus one in bindValues and its
 * cursor offset in both readEntity methods. Those four places must stay in the same order. Adding
 * or moving a column means changing all of them together, or values land in the wrong columns. The
 * primary key is the String messageId, not a SQLite row id, so keys come from the entity itself.
 */
package com.zaltarex.sport.daoimpl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltarex.sport.bean.CmdMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CMD_MESSAGE".
*/
public class CmdMessageDaoImpl extends AbstractDao<CmdMessage, String> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CMD_MESSAGE";

    /**
     * Properties of entity CmdMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal; true marks MESSAGE_ID as the primary key,
         * matching "PRIMARY KEY NOT NULL" in createTable.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", true, "MESSAGE_ID");
        public final static Property FromId = new Property(1, String.class, "fromId", false, "FROM_ID");
        public final static Property FromName = new Property(2, String.class, "fromName", false, "FROM_NAME");
        public final static Property FromIcon = new Property(3, String.class, "fromIcon", false, "FROM_ICON");
        public final static Property FromSex = new Property(4, String.class, "fromSex", false, "FROM_SEX");
        public final static Property ToId = new Property(5, String.class, "toId", false, "TO_ID");
        public final static Property Action = new Property(6, String.class, "action", false, "ACTION");
        /**
         * Long properties are stored in INTEGER columns and bound with bindLong.
         */
        public final static Property Timestamp = new Property(7, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property MessageContent = new Property(8, String.class, "messageContent", false, "MESSAGE_CONTENT");
        public final static Property MessageTitle = new Property(9, String.class, "messageTitle", false, "MESSAGE_TITLE");
        public final static Property Url = new Property(10, String.class, "url", false, "URL");
        /**
         * The Boolean is kept as an INTEGER 1 or 0, with NULL for an unset value.
         */
        public final static Property IsRead = new Property(11, Boolean.class, "isRead", false, "IS_READ");
        public final static Property Extra = new Property(12, String.class, "extra", false, "EXTRA");
        public final static Property GmtCreate = new Property(13, Long.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property GmtModify = new Property(14, Long.class, "gmtModify", false, "GMT_MODIFY");
        public final static Property IsDeleted = new Property(15, String.class, "isDeleted", false, "IS_DELETED");
    }


    /**
     * The session-less form leaves the DAO without a DaoSession; the second form links it to one.
     */
    public CmdMessageDaoImpl(DaoConfig config) {
        super(config);
    }
    
    public CmdMessageDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is skipped instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the ordinals used by Properties, bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"CMD_MESSAGE\" (" + //
                "\"MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: messageId
                "\"FROM_ID\" TEXT," + // 1: fromId
                "\"FROM_NAME\" TEXT," + // 2: fromName
                "\"FROM_ICON\" TEXT," + // 3: fromIcon
                "\"FROM_SEX\" TEXT," + // 4: fromSex
                "\"TO_ID\" TEXT," + // 5: toId
                "\"ACTION\" TEXT," + // 6: action
                "\"TIMESTAMP\" INTEGER," + // 7: timestamp
                "\"MESSAGE_CONTENT\" TEXT," + // 8: messageContent
                "\"MESSAGE_TITLE\" TEXT," + // 9: messageTitle
                "\"URL\" TEXT," + // 10: url
                "\"IS_READ\" INTEGER," + // 11: isRead
                "\"EXTRA\" TEXT," + // 12: extra
                "\"GMT_CREATE\" INTEGER," + // 13: gmtCreate
                "\"GMT_MODIFY\" INTEGER," + // 14: gmtModify
                "\"IS_DELETED\" TEXT);"); // 15: isDeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CMD_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CmdMessage entity) {
        // The statement can be reused across entities. Clearing first makes every column skipped
        // below for a null field bind as NULL rather than keep a value from an earlier bind.
        stmt.clearBindings();
 
        String messageId = entity.messageId;
        if (messageId != null) {
            // Bind positions start at 1, so each one is the Property ordinal plus one: messageId
            // has ordinal 0 and binds at 1.
            stmt.bindString(1, messageId);
        }
 
        String fromId = entity.fromId;
        if (fromId != null) {
            stmt.bindString(2, fromId);
        }
 
        String fromName = entity.fromName;
        if (fromName != null) {
            stmt.bindString(3, fromName);
        }
 
        String fromIcon = entity.fromIcon;
        if (fromIcon != null) {
            stmt.bindString(4, fromIcon);
        }
 
        String fromSex = entity.fromSex;
        if (fromSex != null) {
            stmt.bindString(5, fromSex);
        }
 
        String toId = entity.toId;
        if (toId != null) {
            stmt.bindString(6, toId);
        }
 
        String action = entity.action;
        if (action != null) {
            stmt.bindString(7, action);
        }
 
        Long timestamp = entity.timestamp;
        if (timestamp != null) {
            // The Long timestamp binds at position 8, ordinal 7 plus one.
            stmt.bindLong(8, timestamp);
        }
 
        String messageContent = entity.messageContent;
        if (messageContent != null) {
            stmt.bindString(9, messageContent);
        }
 
        String messageTitle = entity.messageTitle;
        if (messageTitle != null) {
            stmt.bindString(10, messageTitle);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(11, url);
        }
 
        Boolean isRead = entity.isRead;
        if (isRead != null) {
            // true is written as 1 and false as 0; readEntity turns any non-zero back into true.
            stmt.bindLong(12, isRead ? 1L: 0L);
        }
 
        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(13, extra);
        }
 
        Long gmtCreate = entity.gmtCreate;
        if (gmtCreate != null) {
            stmt.bindLong(14, gmtCreate);
        }
 
        Long gmtModify = entity.gmtModify;
        if (gmtModify != null) {
            stmt.bindLong(15, gmtModify);
        }
 
        String isDeleted = entity.isDeleted;
        if (isDeleted != null) {
            // The last column, isDeleted with ordinal 15, binds at position 16.
            stmt.bindString(16, isDeleted);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so MESSAGE_ID is read at
        // offset + 0; a NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CmdMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the CmdMessage constructor order, which must match column order. Each
        // NULL column becomes null instead of a default such as 0 or false.
        CmdMessage entity = new CmdMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fromName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromIcon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fromSex
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // toId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // action
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // messageContent
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // messageTitle
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // url
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isRead
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // extra
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // gmtCreate
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // gmtModify
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // isDeleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CmdMessage entity, int offset) {
        // Refills an existing entity in place from the cursor row, using the same offsets as the
        // constructor form.
        entity.messageId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.fromId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.fromName = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.fromIcon = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.fromSex = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.toId = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.action = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.timestamp = cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
        entity.messageContent = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.messageTitle = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.url = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        // An IS_READ value of 0 reads as false, 1 reads as true, and NULL stays null.
        entity.isRead = cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0;
        entity.extra = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.gmtCreate = cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13);
        entity.gmtModify = cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14);
        entity.isDeleted = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CmdMessage entity, long rowId) {
        // The row id SQLite returns is ignored because the key is the entity's own messageId.
        return entity.messageId;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CmdMessage entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.messageId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this table; a false value here
        // would make update calls throw.
        return true;
    }
    
}
