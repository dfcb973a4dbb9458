/*
 * Maps User entities to the SQLite table USER for greenDAO's AbstractDao, which prepares the
 * statements and calls back here for each row. bindValues copies the 23 stored fields into a
 * prepared statement. readEntity copies a cursor row back, either into a new User or into an
 * existing one. readKey and getKey give AbstractDao the userId it uses to find, update or delete a
 * row. USER_ID is the only key, so the table keeps at most one row per userId, and storing a User
 * under an existing userId touches that same row.
 */
package com.zaltarex.sport.daoimpl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltarex.sport.bean.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDaoImpl extends AbstractDao<User, String> {

    /**
     * Generated-style DAO for User keyed by the String userId. Columns follow the User constructor
     * (distance is not stored); Properties, createTable, bindValues and readEntity must agree.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its position: reads use offset plus that number, and
         * binds use that number plus one. For example, Mac is 19, so it is read at offset+19 and
         * bound at 20. Only UserId carries the primary-key flag.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        /**
         * userPassword is a TEXT column, bound and read exactly as given on the entity, with no
         * conversion here.
         */
        public final static Property UserPassword = new Property(2, String.class, "userPassword", false, "USER_PASSWORD");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property HeadIcon = new Property(4, String.class, "headIcon", false, "HEAD_ICON");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        /**
         * Integer properties go to INTEGER columns. They are bound through bindLong and read back
         * with getInt.
         */
        public final static Property BirthYear = new Property(6, Integer.class, "birthYear", false, "BIRTH_YEAR");
        public final static Property Age = new Property(7, Integer.class, "age", false, "AGE");
        /**
         * Float properties sit in REAL columns. Widening to double for binding is exact, and
         * getFloat returns the original float.
         */
        public final static Property Height = new Property(8, Float.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(9, Float.class, "weight", false, "WEIGHT");
        public final static Property Bmi = new Property(10, Float.class, "bmi", false, "BMI");
        /**
         * Double properties are stored and read as double, unchanged.
         */
        public final static Property GpsX = new Property(11, Double.class, "gpsX", false, "GPS_X");
        public final static Property GpsY = new Property(12, Double.class, "gpsY", false, "GPS_Y");
        /**
         * Long properties fill 64-bit INTEGER columns, so any long value fits.
         */
        public final static Property TotalSteps = new Property(13, Long.class, "totalSteps", false, "TOTAL_STEPS");
        public final static Property TotalUsedTime = new Property(14, Long.class, "totalUsedTime", false, "TOTAL_USED_TIME");
        public final static Property TotalCalorie = new Property(15, Long.class, "totalCalorie", false, "TOTAL_CALORIE");
        public final static Property Level = new Property(16, Long.class, "level", false, "LEVEL");
        public final static Property Rank = new Property(17, Long.class, "rank", false, "RANK");
        public final static Property Address = new Property(18, String.class, "address", false, "ADDRESS");
        public final static Property Mac = new Property(19, String.class, "mac", false, "MAC");
        /**
         * Times are TEXT here, so a QueryBuilder order on them sorts strings. That order follows
         * time only if the strings are written to sort that way.
         */
        public final static Property GmtCreate = new Property(20, String.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property GmtModify = new Property(21, String.class, "gmtModify", false, "GMT_MODIFY");
        public final static Property IsDeleted = new Property(22, String.class, "isDeleted", false, "IS_DELETED");
    }


    public UserDaoImpl(DaoConfig config) {
        super(config);
    }
    
    public UserDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, making a second call on an existing table a no-op.
        // False makes execSQL throw if USER already exists. Column types follow the Property
        // classes.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"PHONE\" TEXT," + // 1: phone
                "\"USER_PASSWORD\" TEXT," + // 2: userPassword
                "\"USER_NAME\" TEXT," + // 3: userName
                "\"HEAD_ICON\" TEXT," + // 4: headIcon
                "\"SEX\" TEXT," + // 5: sex
                "\"BIRTH_YEAR\" INTEGER," + // 6: birthYear
                "\"AGE\" INTEGER," + // 7: age
                "\"HEIGHT\" REAL," + // 8: height
                "\"WEIGHT\" REAL," + // 9: weight
                "\"BMI\" REAL," + // 10: bmi
                "\"GPS_X\" REAL," + // 11: gpsX
                "\"GPS_Y\" REAL," + // 12: gpsY
                "\"TOTAL_STEPS\" INTEGER," + // 13: totalSteps
                "\"TOTAL_USED_TIME\" INTEGER," + // 14: totalUsedTime
                "\"TOTAL_CALORIE\" INTEGER," + // 15: totalCalorie
                "\"LEVEL\" INTEGER," + // 16: level
                "\"RANK\" INTEGER," + // 17: rank
                "\"ADDRESS\" TEXT," + // 18: address
                "\"MAC\" TEXT," + // 19: mac
                "\"GMT_CREATE\" TEXT," + // 20: gmtCreate
                "\"GMT_MODIFY\" TEXT," + // 21: gmtModify
                "\"IS_DELETED\" TEXT);"); // 22: isDeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists false makes a missing table throw. A successful drop removes every stored user
        // row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /**
     * Binds each non-null field at its position plus one, in Property order: index 1 is userId, 20
     * is mac and 23 is isDeleted. Null fields stay unbound after clearBindings and are written as
     * NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, so a field left unbound below must not keep the previous
        // entity's value.
        stmt.clearBindings();
 
        // Precondition: userId must be non-null. A NULL USER_ID breaks the NOT NULL primary key,
        // and the insert fails.
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String userPassword = entity.userPassword;
        if (userPassword != null) {
            stmt.bindString(3, userPassword);
        }
 
        String userName = entity.userName;
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String headIcon = entity.headIcon;
        if (headIcon != null) {
            stmt.bindString(5, headIcon);
        }
 
        String sex = entity.sex;
        if (sex != null) {
            stmt.bindString(6, sex);
        }
 
        // Unboxed and widened to long, so an age of 30 binds as 30L.
        Integer birthYear = entity.birthYear;
        if (birthYear != null) {
            stmt.bindLong(7, birthYear);
        }
 
        Integer age = entity.age;
        if (age != null) {
            stmt.bindLong(8, age);
        }
 
        // A height of 1.7f binds as the double 1.7000000476837158, and getFloat in readEntity
        // narrows it back to 1.7f.
        Float height = entity.height;
        if (height != null) {
            stmt.bindDouble(9, height);
        }
 
        Float weight = entity.weight;
        if (weight != null) {
            stmt.bindDouble(10, weight);
        }
 
        Float bmi = entity.bmi;
        if (bmi != null) {
            stmt.bindDouble(11, bmi);
        }
 
        // gpsX and gpsY bind as doubles with no rounding.
        Double gpsX = entity.gpsX;
        if (gpsX != null) {
            stmt.bindDouble(12, gpsX);
        }
 
        Double gpsY = entity.gpsY;
        if (gpsY != null) {
            stmt.bindDouble(13, gpsY);
        }
 
        // A total of 0 is stored as 0, kept apart from a null total, which stays NULL.
        Long totalSteps = entity.totalSteps;
        if (totalSteps != null) {
            stmt.bindLong(14, totalSteps);
        }
 
        Long totalUsedTime = entity.totalUsedTime;
        if (totalUsedTime != null) {
            stmt.bindLong(15, totalUsedTime);
        }
 
        Long totalCalorie = entity.totalCalorie;
        if (totalCalorie != null) {
            stmt.bindLong(16, totalCalorie);
        }
 
        // level and rank are stored as longs supplied by the entity, and nothing here derives
        // them.
        Long level = entity.level;
        if (level != null) {
            stmt.bindLong(17, level);
        }
 
        Long rank = entity.rank;
        if (rank != null) {
            stmt.bindLong(18, rank);
        }
 
        String address = entity.address;
        if (address != null) {
            stmt.bindString(19, address);
        }
 
        // mac is bound as text as given; this DAO neither checks nor reformats it.
        String mac = entity.mac;
        if (mac != null) {
            stmt.bindString(20, mac);
        }
 
        String gmtCreate = entity.gmtCreate;
        if (gmtCreate != null) {
            stmt.bindString(21, gmtCreate);
        }
 
        String gmtModify = entity.gmtModify;
        if (gmtModify != null) {
            stmt.bindString(22, gmtModify);
        }
 
        // isDeleted is plain text, and no read here filters on it. A query must test IS_DELETED
        // itself to skip such rows.
        String isDeleted = entity.isDeleted;
        if (isDeleted != null) {
            stmt.bindString(23, isDeleted);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The key is the first of
        // them, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; a NULL column becomes a null field.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userPassword
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headIcon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sex
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // birthYear
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // age
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // height
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // weight
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // bmi
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // gpsX
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // gpsY
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // totalSteps
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // totalUsedTime
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // totalCalorie
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // level
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // rank
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // address
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mac
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // gmtCreate
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // gmtModify
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // isDeleted
        );
        // This readEntity passes one constructor argument per column, in Property order. It checks
        // isNull first because getInt, getFloat and getLong return primitives and cannot express
        // NULL, so a NULL AGE yields a null age, not 0.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // This form overwrites each column-backed field of an existing User, setting null wherever
        // the column is NULL, so nothing read before survives in those fields. The cursor must
        // hold 23 columns from offset onward.
        entity.userId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.phone = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.userPassword = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.userName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.headIcon = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.sex = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        // Because isNull is checked first, a stored 0 reads as 0 while NULL reads as null.
        entity.birthYear = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.age = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7);
        entity.height = cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8);
        entity.weight = cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9);
        entity.bmi = cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10);
        entity.gpsX = cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11);
        entity.gpsY = cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12);
        entity.totalSteps = cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13);
        entity.totalUsedTime = cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14);
        entity.totalCalorie = cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15);
        entity.level = cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16);
        entity.rank = cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17);
        entity.address = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
        entity.mac = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
        entity.gmtCreate = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
        entity.gmtModify = cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21);
        entity.isDeleted = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The key is the String userId set by the caller, so the SQLite rowId is not used.
        return entity.userId;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null entity gives a null key instead of throwing. Otherwise the key is userId, which
        // is null for a User never given one.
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
