/*
 * Maps Friend entities to the SQLite table FRIEND for greenDAO's AbstractDao, which prepares the
 * insert, update and query statements and calls back into this class. Properties gives each column
 * a position, and createTable declares the columns. bindValues copies an entity's fields into a
 * prepared statement, and the two readEntity methods copy a cursor row back, all in the same
 * position order. Adding or moving a column therefore means changing each of them in step. Because
 * USER_ID alone is the primary key, the table holds at most one row per userId, whatever its
 * friendId.
 */
package com.zaltarex.sport.daoimpl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltarex.sport.bean.Friend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FRIEND".
*/
public class FriendDaoImpl extends AbstractDao<Friend, String> {

    /**
     * Generated-style DAO for Friend keyed by the friend's String userId; friendId holds the id of
     * the user whose friend list the row belongs to. Columns follow the Friend constructor
     * (isFriend is not stored).
     */
    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the position. readEntity reads a property at offset plus that
         * number, and bindValues binds it at that number plus one, because statement parameters
         * count from 1. For example, Pinyin is 4, so it is read at offset+4 and bound at 5. Only
         * UserId passes true as the primary-key flag.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property FriendId = new Property(1, String.class, "friendId", false, "FRIEND_ID");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property Pinyin = new Property(4, String.class, "pinyin", false, "PINYIN");
        public final static Property Initials = new Property(5, String.class, "initials", false, "INITIALS");
        public final static Property HeadIcon = new Property(6, String.class, "headIcon", false, "HEAD_ICON");
        public final static Property Sex = new Property(7, String.class, "sex", false, "SEX");
        /**
         * Integer properties map to INTEGER columns. bindValues widens them to long, and
         * readEntity narrows them back with getInt.
         */
        public final static Property BirthYear = new Property(8, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static Property Age = new Property(9, Integer.class, "age", false, "AGE");
        /**
         * Float properties are stored in REAL columns, which hold doubles. The round trip is
         * exact, because widening a float to double loses nothing and getFloat narrows it back.
         */
        public final static Property Height = new Property(10, Float.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(11, Float.class, "weight", false, "WEIGHT");
        public final static Property Bmi = new Property(12, Float.class, "bmi", false, "BMI");
        /**
         * Double properties are bound and read as double with no conversion, so gpsX, gpsY and
         * distance come back exactly as stored.
         */
        public final static Property GpsX = new Property(13, Double.class, "gpsX", false, "GPS_X");
        public final static Property GpsY = new Property(14, Double.class, "gpsY", false, "GPS_Y");
        public final static Property Distance = new Property(15, Double.class, "distance", false, "DISTANCE");
        /**
         * Long properties map to 64-bit INTEGER columns and are bound and read as long, so their
         * full range fits.
         */
        public final static Property TotalSteps = new Property(16, Long.class, "totalSteps", false, "TOTAL_STEPS");
        public final static Property TotalUsedTime = new Property(17, Long.class, "totalUsedTime", false, "TOTAL_USED_TIME");
        public final static Property TotalCalorie = new Property(18, Long.class, "totalCalorie", false, "TOTAL_CALORIE");
        public final static Property Level = new Property(19, Long.class, "level", false, "LEVEL");
        public final static Property Rank = new Property(20, Long.class, "rank", false, "RANK");
        public final static Property Address = new Property(21, String.class, "address", false, "ADDRESS");
        /**
         * These times are TEXT, so a QueryBuilder order on them compares strings. That order
         * follows time only if the stored strings sort that way.
         */
        public final static Property GmtCreate = new Property(22, String.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property GmtModify = new Property(23, String.class, "gmtModify", false, "GMT_MODIFY");
        public final static Property IsDeleted = new Property(24, String.class, "isDeleted", false, "IS_DELETED");
    }


    public FriendDaoImpl(DaoConfig config) {
        super(config);
    }
    
    public FriendDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table. With false, an existing FRIEND table makes execSQL throw. Column
        // types follow the Property classes: String becomes TEXT, Integer and Long become INTEGER,
        // and Float and Double become REAL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"FRIEND_ID\" TEXT," + // 1: friendId
                "\"PHONE\" TEXT," + // 2: phone
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"PINYIN\" TEXT," + // 4: pinyin
                "\"INITIALS\" TEXT," + // 5: initials
                "\"HEAD_ICON\" TEXT," + // 6: headIcon
                "\"SEX\" TEXT," + // 7: sex
                "\"BIRTH_YEAR\" INTEGER," + // 8: birthYear
                "\"AGE\" INTEGER," + // 9: age
                "\"HEIGHT\" REAL," + // 10: height
                "\"WEIGHT\" REAL," + // 11: weight
                "\"BMI\" REAL," + // 12: bmi
                "\"GPS_X\" REAL," + // 13: gpsX
                "\"GPS_Y\" REAL," + // 14: gpsY
                "\"DISTANCE\" REAL," + // 15: distance
                "\"TOTAL_STEPS\" INTEGER," + // 16: totalSteps
                "\"TOTAL_USED_TIME\" INTEGER," + // 17: totalUsedTime
                "\"TOTAL_CALORIE\" INTEGER," + // 18: totalCalorie
                "\"LEVEL\" INTEGER," + // 19: level
                "\"RANK\" INTEGER," + // 20: rank
                "\"ADDRESS\" TEXT," + // 21: address
                "\"GMT_CREATE\" TEXT," + // 22: gmtCreate
                "\"GMT_MODIFY\" TEXT," + // 23: gmtModify
                "\"IS_DELETED\" TEXT);"); // 24: isDeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw. Either way, a successful drop
        // deletes every stored friend row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"";
        db.execSQL(sql);
    }

    /**
     * Binds every non-null field at its Property position plus one. The statement's parameters
     * follow Property order, so index 16 is distance and 25 is isDeleted. A null field is left
     * unbound after clearBindings, so it is written as NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // The statement is reused, so a field left unbound below must not keep the previous
        // entity's value.
        stmt.clearBindings();
 
        // Precondition: userId must be set. An unbound first parameter stores NULL in USER_ID, and
        // the NOT NULL primary key then makes the insert fail.
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        // friendId is an ordinary nullable column, so a Friend without one is stored with
        // FRIEND_ID NULL.
        String friendId = entity.friendId;
        if (friendId != null) {
            stmt.bindString(2, friendId);
        }
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String userName = entity.userName;
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String pinyin = entity.pinyin;
        if (pinyin != null) {
            stmt.bindString(5, pinyin);
        }
 
        String initials = entity.initials;
        if (initials != null) {
            stmt.bindString(6, initials);
        }
 
        String headIcon = entity.headIcon;
        if (headIcon != null) {
            stmt.bindString(7, headIcon);
        }
 
        String sex = entity.sex;
        if (sex != null) {
            stmt.bindString(8, sex);
        }
 
        // The Integer is unboxed and widened to long, so a birthYear of 1990 is bound as 1990L.
        Integer birthYear = entity.birthYear;
        if (birthYear != null) {
            stmt.bindLong(9, birthYear);
        }
 
        Integer age = entity.age;
        if (age != null) {
            stmt.bindLong(10, age);
        }
 
        // bindDouble widens the float exactly: 1.7f is bound as 1.7000000476837158, and getFloat
        // in readEntity gives back 1.7f.
        Float height = entity.height;
        if (height != null) {
            stmt.bindDouble(11, height);
        }
 
        Float weight = entity.weight;
        if (weight != null) {
            stmt.bindDouble(12, weight);
        }
 
        Float bmi = entity.bmi;
        if (bmi != null) {
            stmt.bindDouble(13, bmi);
        }
 
        Double gpsX = entity.gpsX;
        if (gpsX != null) {
            stmt.bindDouble(14, gpsX);
        }
 
        Double gpsY = entity.gpsY;
        if (gpsY != null) {
            stmt.bindDouble(15, gpsY);
        }
 
        Double distance = entity.distance;
        if (distance != null) {
            stmt.bindDouble(16, distance);
        }
 
        // Long totals are bound unchanged. A value of 0 is stored as 0, which stays distinct from
        // a null total stored as NULL.
        Long totalSteps = entity.totalSteps;
        if (totalSteps != null) {
            stmt.bindLong(17, totalSteps);
        }
 
        Long totalUsedTime = entity.totalUsedTime;
        if (totalUsedTime != null) {
            stmt.bindLong(18, totalUsedTime);
        }
 
        Long totalCalorie = entity.totalCalorie;
        if (totalCalorie != null) {
            stmt.bindLong(19, totalCalorie);
        }
 
        Long level = entity.level;
        if (level != null) {
            stmt.bindLong(20, level);
        }
 
        Long rank = entity.rank;
        if (rank != null) {
            stmt.bindLong(21, rank);
        }
 
        String address = entity.address;
        if (address != null) {
            stmt.bindString(22, address);
        }
 
        // gmtCreate is a String on the entity and is bound as text without parsing.
        String gmtCreate = entity.gmtCreate;
        if (gmtCreate != null) {
            stmt.bindString(23, gmtCreate);
        }
 
        String gmtModify = entity.gmtModify;
        if (gmtModify != null) {
            stmt.bindString(24, gmtModify);
        }
 
        // isDeleted is plain text, and nothing in this DAO filters rows by it. A query must test
        // IS_DELETED itself to skip such rows.
        String isDeleted = entity.isDeleted;
        if (isDeleted != null) {
            stmt.bindString(25, isDeleted);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. The key is the first of
        // them, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; a NULL column becomes a null field.
        Friend entity = new Friend( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // friendId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pinyin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // initials
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headIcon
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sex
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // birthYear
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // age
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // height
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // weight
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // bmi
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // gpsX
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // gpsY
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // distance
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // totalSteps
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // totalUsedTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // totalCalorie
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // level
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // rank
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // address
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // gmtCreate
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // gmtModify
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // isDeleted
        );
        // This readEntity builds a new Friend through its constructor, with one argument per
        // column in Property order. isNull is checked before each getter because getInt, getFloat
        // and getLong return primitives and cannot report NULL, so a NULL AGE yields a null age,
        // not 0.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        // This form fills an existing entity instead of allocating one. It overwrites each
        // column-backed field, setting null where the column is NULL, so no value from before the
        // read survives in those fields.
        entity.userId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.friendId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.phone = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.userName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.pinyin = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.initials = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.headIcon = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.sex = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.birthYear = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8);
        entity.age = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        entity.height = cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10);
        entity.weight = cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11);
        entity.bmi = cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12);
        entity.gpsX = cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13);
        entity.gpsY = cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14);
        entity.distance = cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15);
        entity.totalSteps = cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16);
        entity.totalUsedTime = cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17);
        entity.totalCalorie = cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18);
        entity.level = cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19);
        entity.rank = cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20);
        entity.address = cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21);
        entity.gmtCreate = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
        entity.gmtModify = cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
        // Precondition: the cursor must hold all 25 columns from offset onward, at the positions
        // Properties gives.
        entity.isDeleted = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Friend entity, long rowId) {
        // The key is the String userId set by the caller, so the SQLite rowId is not used.
        return entity.userId;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Friend entity) {
        // A null entity gives a null key rather than throwing. Otherwise the key is userId, which
        // is itself null for an entity never given one.
        if(entity != null) {
            return entity.userId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
