/*
 * Maps Live entities to the lives_v3 table with greenDAO. Static methods create and drop the
 * table, while bindValues and readEntity convert between the seven columns and entity fields by
 * fixed position. The key methods tie _id to the SQLite row id, and entities read through this DAO
 * get the session attached so their Progress relation can load. The deep methods build one SELECT
 * that left-joins live_progresses, so a live and its Progress come from a single cursor row with
 * the Progress columns after the Live columns.
 */
package com.melrofen.wsclassteacher.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melrofen.wsclassteacher.data.models.jobs.DaoSession;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "lives_v3".
 */
public class LiveDao extends AbstractDao<Live, Long> {

    public static final String TABLENAME = "lives_v3";

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * attached entities get no session, and the deep methods cannot reach the Progress DAO.
     */
    private DaoSession daoSession;


    /**
     * Deep SELECT text, cached after getSelectDeep first builds it.
     */
    private String selectDeep;

    public LiveDao(DaoConfig config) {
        super(config);
    }
    
    public LiveDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement runs without error on a database that already has the
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order is the binding and cursor order used below: _id is cursor position 0
        // and bind index 1.
        db.execSQL("CREATE TABLE " + constraint + "\"lives_v3\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"ROOM_ID\" TEXT," + // 1: roomId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"STATUS\" INTEGER," + // 4: status
                "\"REPLAY_MP3_PATH\" TEXT," + // 5: replayMp3Path
                "\"UPLOAD_PROGRESS_ID\" INTEGER);"); // 6: uploadProgressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lives_v3\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(Live entity) {
        // After the base class records the entity, the entity gets this DAO's session, which also
        // sets its myDao.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Live entity) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite treats as
        // NULL, rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one more than cursor positions. A null _id leaves the key to
        // AUTOINCREMENT.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String replayMp3Path = entity.getReplayMp3Path();
        if (replayMp3Path != null) {
            stmt.bindString(6, replayMp3Path);
        }
 
        Long uploadProgressId = entity.getUploadProgressId();
        if (uploadProgressId != null) {
            stmt.bindLong(7, uploadProgressId);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Live entity) {
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
 
        String roomId = entity.getRoomId();
        if (roomId != null) {
            stmt.bindString(2, roomId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String replayMp3Path = entity.getReplayMp3Path();
        if (replayMp3Path != null) {
            stmt.bindString(6, replayMp3Path);
        }
 
        Long uploadProgressId = entity.getUploadProgressId();
        if (uploadProgressId != null) {
            stmt.bindLong(7, uploadProgressId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read when the Live columns do not start the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Live readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches column positions 0 to
        // 6. The Progress relation stays unresolved until getUploadProgress is called.
        Live entity = new Live( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // roomId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // replayMp3Path
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // uploadProgressId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Live entity, int offset) {
        // Refreshes an existing object in place. A changed uploadProgressId makes the entity
        // reload its Progress on the next getUploadProgress.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setReplayMp3Path(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUploadProgressId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Live entity, long rowId) {
        // Writes the new SQLite row id into the entity so that later update or delete calls find
        // the row.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Live entity) {
        // A null entity yields a null key instead of failing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Live entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls for this entity.
        return true;
    }
    
    protected String getSelectDeep() {
        // Built on the first call only; it needs daoSession for the Progress column list.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getProgressDao().getAllColumns());
            builder.append(" FROM lives_v3 T");
            // The LEFT JOIN keeps lives whose UPLOAD_PROGRESS_ID matches no progress row; their
            // Progress columns then read as NULL.
            builder.append(" LEFT JOIN live_progresses T0 ON T.\"UPLOAD_PROGRESS_ID\"=T0.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Live loadCurrentDeep(Cursor cursor, boolean lock) {
        // Example: Live has 7 columns, so the Progress columns begin at cursor position 7.
        // setUploadProgress then marks the relation as resolved.
        Live entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Progress uploadProgress = loadCurrentOther(daoSession.getProgressDao(), cursor, offset);
        entity.setUploadProgress(uploadProgress);

        return entity;    
    }

    public Live loadDeep(Long key) {
        // A null key returns null without running a query. No matching row also returns null, and
        // more than one row throws IllegalStateException.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        // The key is passed as a selection argument rather than written into the SQL text.
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true locks the identity scope for this single read, whereas the list loader
            // locks once around all rows.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Live objects. */
    public List<Live> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list and never touches the identity scope.
        int count = cursor.getCount();
        List<Live> list = new ArrayList<Live>(count);
        
        if (cursor.moveToFirst()) {
            // Hold the identity scope while the rows are read, release it afterwards
            if (identityScope != null) {
                identityScope.lock();
                // Sizes the scope for count entities before they are added.
                identityScope.reserveRoom(count);
            }
            
            try {
                do {
                    // lock is false per row because the scope is already locked for the whole
                    // loop.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * The cursor is closed even if reading a row throws.
     */
    protected List<Live> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Live> queryDeep(String where, String... selectionArg) {
        // where is appended unchanged after the deep SELECT. It must start with WHERE or another
        // clause keyword and refer to columns through the aliases T and T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    /**
     * Properties of entity Live.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the cursor position and the last is the column name; only _id is
         * marked as the primary key.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property RoomId = new Property(1, String.class, "roomId", false, "ROOM_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property ReplayMp3Path = new Property(5, String.class, "replayMp3Path", false, "REPLAY_MP3_PATH");
        public final static Property UploadProgressId = new Property(6, Long.class, "uploadProgressId", false, "UPLOAD_PROGRESS_ID");
    };


}
