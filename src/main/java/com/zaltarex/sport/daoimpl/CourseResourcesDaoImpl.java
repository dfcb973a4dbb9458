/*
 * Maps CourseResources objects to rows of the COURSE_RESOURCES SQLite table for greenDAO, keyed by
 * a text id. The static createTable, dropTable and modify methods manage the table shape, while
 * the AbstractDao base class calls bindValues to write an entity and readKey and readEntity to
 * read a row back. Each of the nineteen columns has one position shared by the Properties
 * ordinals, the CREATE TABLE column order, the cursor offsets and, shifted by one, the statement
 * bind indices, so these four must change together. Every field is a boxed type, so a null field
 * is stored as SQL NULL and read back as null.
 */
package com.zaltarex.sport.daoimpl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zaltarex.sport.bean.CourseResources;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COURSE_RESOURCES".
*/
public class CourseResourcesDaoImpl extends AbstractDao<CourseResources, String> {

    /**
     * Used by modify; createTable and dropTable spell the same table name inline, so a rename has
     * to touch all three places.
     */
    public static final String TABLENAME = "COURSE_RESOURCES";

    /**
     * Properties of entity CourseResources.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in createTable and its cursor offset, and
         * bindValues uses ordinal plus one, so FileSize at ordinal 5 is read at offset + 5 and
         * bound at index 6; only Id has the primary-key flag set to true.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property DownloadId = new Property(1, Integer.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property CourseId = new Property(2, String.class, "courseId", false, "COURSE_ID");
        public final static Property File = new Property(3, String.class, "file", false, "FILE");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property FileSize = new Property(5, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Calorie = new Property(6, Float.class, "calorie", false, "CALORIE");
        public final static Property RepeatCount = new Property(7, Integer.class, "repeatCount", false, "REPEAT_COUNT");
        public final static Property Time = new Property(8, Float.class, "time", false, "TIME");
        public final static Property TotalTime = new Property(9, Integer.class, "totalTime", false, "TOTAL_TIME");
        public final static Property Duration = new Property(10, Integer.class, "duration", false, "DURATION");
        public final static Property SectionId = new Property(11, Integer.class, "sectionId", false, "SECTION_ID");
        public final static Property StepId = new Property(12, Long.class, "stepId", false, "STEP_ID");
        public final static Property StepName = new Property(13, String.class, "stepName", false, "STEP_NAME");
        public final static Property Type = new Property(14, Integer.class, "type", false, "TYPE");
        public final static Property Status = new Property(15, Integer.class, "status", false, "STATUS");
        public final static Property GmtCreate = new Property(16, Long.class, "gmtCreate", false, "GMT_CREATE");
        public final static Property GmtModify = new Property(17, Long.class, "gmtModify", false, "GMT_MODIFY");
        public final static Property IsDeleted = new Property(18, String.class, "isDeleted", false, "IS_DELETED");
    };


    public CourseResourcesDaoImpl(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes its own cloned config so this DAO works with that session's
     * identity scope.
     */
    public CourseResourcesDaoImpl(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so an entity whose id is null cannot be inserted;
        // Integer and Long fields map to INTEGER, Float fields to REAL and String fields to TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE_RESOURCES\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"DOWNLOAD_ID\" INTEGER," + // 1: downloadId
                "\"COURSE_ID\" TEXT," + // 2: courseId
                "\"FILE\" TEXT," + // 3: file
                "\"PATH\" TEXT," + // 4: path
                "\"FILE_SIZE\" INTEGER," + // 5: fileSize
                "\"CALORIE\" REAL," + // 6: calorie
                "\"REPEAT_COUNT\" INTEGER," + // 7: repeatCount
                "\"TIME\" REAL," + // 8: time
                "\"TOTAL_TIME\" INTEGER," + // 9: totalTime
                "\"DURATION\" INTEGER," + // 10: duration
                "\"SECTION_ID\" INTEGER," + // 11: sectionId
                "\"STEP_ID\" INTEGER," + // 12: stepId
                "\"STEP_NAME\" TEXT," + // 13: stepName
                "\"TYPE\" INTEGER," + // 14: type
                "\"STATUS\" INTEGER," + // 15: status
                "\"GMT_CREATE\" INTEGER," + // 16: gmtCreate
                "\"GMT_MODIFY\" INTEGER," + // 17: gmtModify
                "\"IS_DELETED\" TEXT);"); // 18: isDeleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE_RESOURCES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CourseResources entity) {
        // The base class can reuse one compiled statement for many entities, so clearing first
        // resets every placeholder to NULL; without it a null field would keep the value bound for
        // the previous entity.
        stmt.clearBindings();
 
        String id = entity.id;
        // A null id is left unbound and therefore NULL, which the NOT NULL key column rejects on
        // insert.
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Integer downloadId = entity.downloadId;
        if (downloadId != null) {
            // Integer values widen to long for bindLong and are narrowed back with getInt in
            // readEntity.
            stmt.bindLong(2, downloadId);
        }
 
        String courseId = entity.courseId;
        if (courseId != null) {
            stmt.bindString(3, courseId);
        }
 
        String file = entity.file;
        if (file != null) {
            stmt.bindString(4, file);
        }
 
        String path = entity.path;
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        Long fileSize = entity.fileSize;
        if (fileSize != null) {
            stmt.bindLong(6, fileSize);
        }
 
        Float calorie = entity.calorie;
        if (calorie != null) {
            // bindDouble widens the float exactly, and readEntity narrows the stored REAL back
            // with getFloat, so a value such as 12.5f round-trips unchanged.
            stmt.bindDouble(7, calorie);
        }
 
        Integer repeatCount = entity.repeatCount;
        if (repeatCount != null) {
            stmt.bindLong(8, repeatCount);
        }
 
        Float time = entity.time;
        if (time != null) {
            stmt.bindDouble(9, time);
        }
 
        Integer totalTime = entity.totalTime;
        if (totalTime != null) {
            stmt.bindLong(10, totalTime);
        }
 
        Integer duration = entity.duration;
        if (duration != null) {
            stmt.bindLong(11, duration);
        }
 
        Integer sectionId = entity.sectionId;
        if (sectionId != null) {
            stmt.bindLong(12, sectionId);
        }
 
        Long stepId = entity.stepId;
        if (stepId != null) {
            stmt.bindLong(13, stepId);
        }
 
        String stepName = entity.stepName;
        if (stepName != null) {
            stmt.bindString(14, stepName);
        }
 
        Integer type = entity.type;
        if (type != null) {
            stmt.bindLong(15, type);
        }
 
        Integer status = entity.status;
        if (status != null) {
            stmt.bindLong(16, status);
        }
 
        Long gmtCreate = entity.gmtCreate;
        if (gmtCreate != null) {
            stmt.bindLong(17, gmtCreate);
        }
 
        Long gmtModify = entity.gmtModify;
        if (gmtModify != null) {
            stmt.bindLong(18, gmtModify);
        }
 
        String isDeleted = entity.isDeleted;
        if (isDeleted != null) {
            // Index 19 is the last placeholder and pairs with column 18, IS_DELETED.
            stmt.bindString(19, isDeleted);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row, which starts at offset; a
        // null ID yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CourseResources readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the cursor getters return 0 for a NULL
        // column, which would make an unset value look like zero; for example a NULL DURATION
        // gives duration null, not 0.
        CourseResources entity = new CourseResources(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // downloadId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // file
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // fileSize
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // calorie
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // repeatCount
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // time
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // totalTime
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // duration
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // sectionId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // stepId
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // stepName
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // type
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // status
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // gmtCreate
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // gmtModify
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // isDeleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CourseResources entity, int offset) {
        // Fills an existing object in place using the same offsets as the constructor form,
        // overwriting every field including id, so any column that is NULL in the row sets its
        // field to null.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.downloadId = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.courseId = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.file = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.path = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.fileSize = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
        entity.calorie = cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6);
        entity.repeatCount = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7);
        entity.time = cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8);
        entity.totalTime = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        entity.duration = cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10);
        entity.sectionId = cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11);
        entity.stepId = cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
        entity.stepName = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.type = cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14);
        entity.status = cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15);
        entity.gmtCreate = cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16);
        entity.gmtModify = cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17);
        entity.isDeleted = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CourseResources entity, long rowId) {
        // The key is the text id the caller supplied, so the SQLite rowId returned by the insert
        // is ignored and the entity is left unchanged.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CourseResources entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    
    /**
     * Adds the STATUS column to an existing table with ALTER TABLE and is called from
     * DevOpenHelper.onUpgrade when the stored schema version is 12. The column name comes from
     * Properties.Status, so it matches the name used by the bind and read mapping.
     */
    public static  void modify(SQLiteDatabase db, boolean ifExists){
    	
    	try {
			String sql = "ALTER TABLE " + TABLENAME + " ADD COLUMN " + Properties.Status.columnName + " TEXT;";
			db.execSQL(sql);
		} catch (Exception e) {
			// Any SQL error, such as the column already being present, is printed and swallowed,
			// so onUpgrade returns normally either way and the database still moves to the new
			// version.
			e.printStackTrace();
		}
    	
    	
    }
}
