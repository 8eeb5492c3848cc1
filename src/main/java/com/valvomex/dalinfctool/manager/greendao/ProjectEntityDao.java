/*
 * Maps ProjectEntity to the PROJECT_ENTITY table for greenDAO's AbstractDao. Properties fixes each
 * field's ordinal and column name, and createTable and dropTable issue the DDL. The two bindValues
 * methods write an entity into a prepared statement, while readEntity and readKey rebuild one from
 * a cursor row. The DDL, the 1-based bind slots and the 0-based cursor offsets all share one
 * column order, id through parameter, so a column change must be made in all of them together. The
 * id is the key: null until insert, then set from the new row ID.
 */
package com.valvomex.dalinfctool.manager.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "PROJECT_ENTITY".
*/
public class ProjectEntityDao extends AbstractDao<ProjectEntity, Long>
{

    /**
     * The SQL below repeats this name literally, so both must change together.
     */
    public static final String TABLENAME = "PROJECT_ENTITY";

    /**
     * Properties of entity ProjectEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties
    {
        /**
         * The ordinal is the column's position, read at cursor offset plus ordinal and bound at
         * slot ordinal plus one. true marks this as the only primary key.
         */
        public final static Property Id = new Property(0, Long.class,
                "id", true, "_id");
        public final static Property ProjectName = new Property(1,
                String.class, "projectName", false, "PROJECT_NAME");
        public final static Property ProjectType = new Property(2,
                String.class, "projectType", false, "PROJECT_TYPE");
        public final static Property ProductId = new Property(3,
                Integer.class, "productId", false, "PRODUCT_ID");
        public final static Property GTINCode = new Property(4,
                Long.class, "GTINCode", false, "GTINCODE");
        public final static Property MaxCurrent = new Property(5,
                Integer.class, "maxCurrent", false, "MAX_CURRENT");
        public final static Property Parameter = new Property(6,
                String.class, "parameter", false, "PARAMETER");
    }

    public ProjectEntityDao(DaoConfig config)
    {
        super(config);
    }

    public ProjectEntityDao(DaoConfig config, DaoSession daoSession)
    {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
    */
    public static void createTable(Database db, boolean ifNotExists)
    {
        // With ifNotExists the statement reads CREATE TABLE IF NOT EXISTS "PROJECT_ENTITY" (...),
        // which does nothing when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing row IDs of deleted rows. Leaving the id unbound
        // inserts NULL into the INTEGER PRIMARY KEY, so SQLite assigns one.
        db.execSQL("CREATE TABLE " + constraint + "\"PROJECT_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PROJECT_NAME\" TEXT," + // 1: projectName
                "\"PROJECT_TYPE\" TEXT," + // 2: projectType
                "\"PRODUCT_ID\" INTEGER," + // 3: productId
                "\"GTINCODE\" INTEGER," + // 4: GTINCode
                "\"MAX_CURRENT\" INTEGER," + // 5: maxCurrent
                "\"PARAMETER\" TEXT);"); // 6: parameter
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists)
    {
        // With ifExists, a missing table is not an error.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT_ENTITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProjectEntity entity)
    {
        // Statements are reused across entities, so clearing first resets every slot to NULL.
        // Without it, a null field would keep the previous entity's value in its slot.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null)
        {
            // Slots are 1-based: slot n holds the property with ordinal n-1, for example GTINCode
            // with ordinal 4 in slot 5.
            stmt.bindLong(1, id);
        }

        String projectName = entity.getProjectName();
        if (projectName != null)
        {
            stmt.bindString(2, projectName);
        }

        String projectType = entity.getProjectType();
        if (projectType != null)
        {
            stmt.bindString(3, projectType);
        }

        Integer productId = entity.getProductId();
        if (productId != null)
        {
            // Integer fields bind through bindLong, and widening to long keeps the value.
            stmt.bindLong(4, productId);
        }

        Long GTINCode = entity.getGTINCode();
        if (GTINCode != null)
        {
            stmt.bindLong(5, GTINCode);
        }

        Integer maxCurrent = entity.getMaxCurrent();
        if (maxCurrent != null)
        {
            stmt.bindLong(6, maxCurrent);
        }
        String parameter = entity.getParameter();
        if (parameter != null) {
            stmt.bindString(7, parameter);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for raw Android statements. The two must
     * stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProjectEntity entity)
    {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String projectName = entity.getProjectName();
        if (projectName != null)
        {
            stmt.bindString(2, projectName);
        }
 
        String projectType = entity.getProjectType();
        if (projectType != null)
        {
            stmt.bindString(3, projectType);
        }
 
        Integer productId = entity.getProductId();
        if (productId != null)
        {
            stmt.bindLong(4, productId);
        }
 
        Long GTINCode = entity.getGTINCode();
        if (GTINCode != null)
        {
            stmt.bindLong(5, GTINCode);
        }
 
        Integer maxCurrent = entity.getMaxCurrent();
        if (maxCurrent != null)
        {
            stmt.bindLong(6, maxCurrent);
        }
        String parameter = entity.getParameter();
        if (parameter != null) {
            stmt.bindString(7, parameter);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset)
    {
        // offset is the cursor index of the id column. Each later field is read at offset plus its
        // ordinal, so with offset 3, maxCurrent comes from column 8.
        return cursor.isNull(offset + 0) ? null
                : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProjectEntity readEntity(Cursor cursor, int offset)
    {
        // Each column checks isNull first because getLong, getInt and friends return primitives
        // and cannot report NULL, so a missing value would come back as a number.
        ProjectEntity entity = new ProjectEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset +
                    1), // projectName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset +
                    2), // projectType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
            // productId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4),
            // GTINCode
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
            // maxCurrent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)
                    // parameter

        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProjectEntity entity, int offset)
    {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor path, including fields whose column is now NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectName(cursor.isNull(offset + 1) ? null : cursor.getString(offset +
                1));
        entity.setProjectType(cursor.isNull(offset + 2) ? null : cursor.getString(offset +
                2));
        entity.setProductId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setGTINCode(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMaxCurrent(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setParameter(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
     protected final Long updateKeyAfterInsert(ProjectEntity entity, long rowId) {
        // Receives SQLite's row ID after an insert, so the caller's object gains its key and
        // hasKey turns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProjectEntity entity)
    {
        // A null entity yields a null key instead of an exception.
        if (entity != null)
        {
            return entity.getId();
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProjectEntity entity)
    {
        // Unlike getKey, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable()
    {
        return true;
    }

}
