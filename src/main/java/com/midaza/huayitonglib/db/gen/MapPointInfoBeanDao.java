/*
 * Maps MapPointInfoBean to the MAP_POINT_INFO_BEAN table for greenDAO. It creates and drops the
 * table, binds an entity's fields to statement parameters for inserts and updates, and reads
 * cursor rows back into entities. Each column's Properties ordinal is the cursor offset used by
 * readKey and both readEntity methods, and that ordinal plus one is the parameter index in
 * bindValues, so all three must change together. After an insert, the new row id is written back
 * into the entity.
 */
package com.midaza.huayitonglib.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.midaza.huayitonglib.db.entity.MapPointInfoBean;

/** 
 * DAO for table "MAP_POINT_INFO_BEAN".
*/
public class MapPointInfoBeanDao extends AbstractDao<MapPointInfoBean, Long> {

    public static final String TABLENAME = "MAP_POINT_INFO_BEAN";

    /**
     * Properties of entity MapPointInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property FloorId = new Property(2, String.class, "floorId", false, "FLOOR_ID");
        public final static Property X = new Property(3, double.class, "x", false, "X");
        public final static Property Y = new Property(4, double.class, "y", false, "Y");
    }


    public MapPointInfoBeanDao(DaoConfig config) {
        super(config);
    }
    
    public MapPointInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // X and Y are NOT NULL because the entity holds them as primitive doubles, while id, name
        // and floorId are nullable objects.
        db.execSQL("CREATE TABLE " + constraint + "\"MAP_POINT_INFO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"FLOOR_ID\" TEXT," + // 2: floorId
                "\"X\" REAL NOT NULL ," + // 3: x
                "\"Y\" REAL NOT NULL );"); // 4: y
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAP_POINT_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MapPointInfoBean entity) {
        // The statement is reused across entities, so bindings are cleared first; otherwise a null
        // name or floorId would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, which inserts NULL into the AUTOINCREMENT key so that SQLite
        // picks the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindString(3, floorId);
        }
        // Parameter indexes are the property ordinals plus one, since SQL parameters start at 1.
        stmt.bindDouble(4, entity.getX());
        stmt.bindDouble(5, entity.getY());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MapPointInfoBean entity) {
        // Same binding as the Database overload, but for raw Android statements; the two overloads
        // must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String floorId = entity.getFloorId();
        if (floorId != null) {
            stmt.bindString(3, floorId);
        }
        stmt.bindDouble(4, entity.getX());
        stmt.bindDouble(5, entity.getY());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MapPointInfoBean readEntity(Cursor cursor, int offset) {
        // Columns are read in Property ordinal order. The key and text columns are null-checked,
        // while X and Y are read directly because the table forbids NULL there.
        MapPointInfoBean entity = new MapPointInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // floorId
            cursor.getDouble(offset + 3), // x
            cursor.getDouble(offset + 4) // y
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MapPointInfoBean entity, int offset) {
        // Refills an existing instance in place rather than creating one, reading the same columns
        // as the constructor variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFloorId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setX(cursor.getDouble(offset + 3));
        entity.setY(cursor.getDouble(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MapPointInfoBean entity, long rowId) {
        // Writes the SQLite row id into the entity, so an entity inserted with a null id
        // afterwards carries its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MapPointInfoBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MapPointInfoBean entity) {
        // Unlike getKey, this needs a non-null entity. A null id means the entity has not been
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue UPDATE statements for this entity type.
        return true;
    }
    
}
