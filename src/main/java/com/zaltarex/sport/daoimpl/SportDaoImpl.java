/*
 * Maps Sport objects to and from rows of the SPORT SQLite table for greenDAO's AbstractDao, keyed
 * by the Long value in the _id column. Properties gives each field a position, a Java type and a
 * column name. createTable declares the columns in that same order, bindValues writes fields to
 * statement parameters 1 to 21, and both readEntity methods read cursor columns offset+0 to
 * offset+20. These are linked only by position, so a column added, removed or reordered in one
 * place must change in all four. After an insert, updateKeyAfterInsert stores the new row id in
 * the entity.
 */
package com.zaltarex.sport.daoimpl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltarex.sport.bean.Sport;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class SportDaoImpl extends AbstractDao<Sport, Long> {
 
    /**
     * Table name used by greenDAO when it builds its statements; it must match the quoted name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "SPORT";
 
    /**
     * Each Property lists its position, Java type, field name, a primary-key flag and a column
     * name. Only Id sets the flag to true. The position equals the cursor offset used when reading
     * and is one less than the parameter index used when binding.
     */
    public static class Properties {
        /**
         * Position 0 is the column that readKey reads as the entity key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SportId = new Property(1, String.class, "sportId", false, "SPORT_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property TypeId = new Property(4, String.class, "typeId", false, "TYPE_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Weight = new Property(6, Float.class, "weight", false, "WEIGHT");
        public final static Property Time = new Property(7, Float.class, "time", false, "TIME");
        public final static Property Value = new Property(8, Float.class, "value", false, "VALUE");
        public final static Property Speed = new Property(9, Float.class, "speed", false, "SPEED");
        public final static Property Pressure = new Property(10, Float.class, "pressure", false, "PRESSURE");
        public final static Property Extra = new Property(11, String.class, "extra", false, "EXTRA");
        public final static Property Calorie = new Property(12, Float.class, "calorie", false, "CALORIE");
        public final static Property LastValue = new Property(13, Float.class, "lastValue", false, "LAST_VALUE");
        public final static Property TargetValue = new Property(14, Float.class, "targetValue", false, "TARGET_VALUE");
        public final static Property Unit = new Property(15, String.class, "unit", false, "UNIT");
        public final static Property Status = new Property(16, Integer.class, "status", false, "STATUS");
        public final static Property Device = new Property(17, String.class, "device", false, "DEVICE");
        /**
         * Both Date properties are kept as INTEGER milliseconds rather than as text.
         */
        public final static Property GmtCreate = new Property(18, Date.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property GmtModify = new Property(19, Date.class, "gmtModify", false, "GMT_MODIFY");
        /**
         * Kept as a String, so any value can be stored; nothing here limits it to a flag.
         */
        public final static Property IsDeleted = new Property(20, String.class, "isDeleted", false, "IS_DELETED");
    };
 
 
    /**
     * Builds a DAO without a session, so it has no link to other DAOs.
     */
    public SportDaoImpl(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the base class along with the table config.
     */
    public SportDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "SPORT", so repeated
        // calls succeed. With false, execSQL throws if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Float fields become REAL columns, Integer fields become INTEGER, and Dates become
        // INTEGER. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, inserting a NULL id makes
        // SQLite pick a new id that is never reused.
        db.execSQL("CREATE TABLE " + constraint + "\"SPORT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SPORT_ID\" TEXT," + // 1: sportId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"TYPE\" INTEGER," + // 3: type
                "\"TYPE_ID\" TEXT," + // 4: typeId
                "\"NAME\" TEXT," + // 5: name
                "\"WEIGHT\" REAL," + // 6: weight
                "\"TIME\" REAL," + // 7: time
                "\"VALUE\" REAL," + // 8: value
                "\"SPEED\" REAL," + // 9: speed
                "\"PRESSURE\" REAL," + // 10: pressure
                "\"EXTRA\" TEXT," + // 11: extra
                "\"CALORIE\" REAL," + // 12: calorie
                "\"LAST_VALUE\" REAL," + // 13: lastValue
                "\"TARGET_VALUE\" REAL," + // 14: targetValue
                "\"UNIT\" TEXT," + // 15: unit
                "\"STATUS\" INTEGER," + // 16: status
                "\"DEVICE\" TEXT," + // 17: device
                "\"GMT_CREATE\" INTEGER," + // 18: gmtCreate
                "\"GMT_MODIFY\" INTEGER," + // 19: gmtModify
                "\"IS_DELETED\" TEXT);"); // 20: isDeleted
    }
 
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when SPORT is absent. Dropping deletes every stored
        // row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT\"";
        db.execSQL(sql);
    }
 
    @Override
    protected void bindValues(SQLiteStatement stmt, Sport entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Without this clear, a null field would keep the previous entity's value. After
        // clearing, any unbound parameter is NULL.
        stmt.clearBindings();
 
        // Each parameter index is the Property position plus one, because SQLite parameters start
        // at 1. A null id leaves parameter 1 NULL, so the database assigns the key on insert.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sportId = entity.sportId;
        if (sportId != null) {
            stmt.bindString(2, sportId);
        }
 
        String userId = entity.userId;
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        Integer type = entity.type;
        if (type != null) {
            // The Integer is widened to long, and the column stores it as INTEGER.
            stmt.bindLong(4, type);
        }
 
        String typeId = entity.typeId;
        if (typeId != null) {
            stmt.bindString(5, typeId);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Float weight = entity.weight;
        if (weight != null) {
            // The float is widened to double for binding and narrowed back by getFloat on read.
            // For example, 72.5f survives the round trip exactly.
            stmt.bindDouble(7, weight);
        }
 
        Float time = entity.time;
        if (time != null) {
            stmt.bindDouble(8, time);
        }
 
        Float value = entity.value;
        if (value != null) {
            stmt.bindDouble(9, value);
        }
 
        Float speed = entity.speed;
        if (speed != null) {
            stmt.bindDouble(10, speed);
        }
 
        Float pressure = entity.pressure;
        if (pressure != null) {
            stmt.bindDouble(11, pressure);
        }
 
        String extra = entity.extra;
        if (extra != null) {
            stmt.bindString(12, extra);
        }
 
        Float calorie = entity.calorie;
        if (calorie != null) {
            stmt.bindDouble(13, calorie);
        }
 
        Float lastValue = entity.lastValue;
        if (lastValue != null) {
            stmt.bindDouble(14, lastValue);
        }
 
        Float targetValue = entity.targetValue;
        if (targetValue != null) {
            stmt.bindDouble(15, targetValue);
        }
 
        String unit = entity.unit;
        if (unit != null) {
            stmt.bindString(16, unit);
        }
 
        Integer status = entity.status;
        if (status != null) {
            stmt.bindLong(17, status);
        }
 
        String device = entity.device;
        if (device != null) {
            stmt.bindString(18, device);
        }
 
        java.util.Date gmtCreate = entity.gmtCreate;
        if (gmtCreate != null) {
            // Stores milliseconds since the epoch, which readEntity turns back into a Date.
            stmt.bindLong(19, gmtCreate.getTime());
        }
 
        java.util.Date gmtModify = entity.gmtModify;
        if (gmtModify != null) {
            stmt.bindLong(20, gmtModify.getTime());
        }
 
        String isDeleted = entity.isDeleted;
        if (isDeleted != null) {
            // Index 21 is the last parameter, matching the IS_DELETED column at position 20.
            stmt.bindString(21, isDeleted);
        }
    }
 
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the Sport columns start partway through a wider cursor, for example after
        // another table's columns in a join. With offset 0, the key comes from column 0, and a
        // NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
 
    /** @inheritdoc */
    @Override
    public Sport readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow Property order. Each column is checked with isNull first,
        // so a NULL column becomes null instead of whatever getInt, getFloat or getLong would
        // return for it.
        Sport entity = new Sport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sportId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // typeId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // weight
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // time
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // value
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // speed
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // pressure
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // extra
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // calorie
            cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13), // lastValue
            cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14), // targetValue
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // unit
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // device
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // gmtCreate
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // gmtModify
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // isDeleted
        );
        // A fresh object is returned each call, and nothing is cached here.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sport entity, int offset) {
        // Fills an existing entity in place. Every field is assigned, including null for NULL
        // columns, so no value from its earlier state survives.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.sportId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.userId = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.type = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.typeId = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.name = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.weight = cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6);
        entity.time = cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7);
        entity.value = cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8);
        entity.speed = cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9);
        entity.pressure = cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10);
        entity.extra = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.calorie = cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12);
        entity.lastValue = cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13);
        entity.targetValue = cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14);
        entity.unit = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.status = cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16);
        entity.device = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        // Rebuilds the Date from stored milliseconds. For example, a stored 0 gives the epoch
        // instant, and only a NULL column gives null.
        entity.gmtCreate = cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18));
        entity.gmtModify = cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19));
        entity.isDeleted = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Sport entity, long rowId) {
        // rowId comes from the insert. Writing it into the entity lets later updates and deletes
        // by key find the same row, because getKey returns this field.
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Sport entity) {
        // A null entity yields a null key instead of throwing. A saved entity returns its id, and
        // an unsaved one with no id also returns null.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the base class that rows of this type may be changed after insert, since every
        // column, including the key, is bound through bindValues.
        return true;
    }
    
}
