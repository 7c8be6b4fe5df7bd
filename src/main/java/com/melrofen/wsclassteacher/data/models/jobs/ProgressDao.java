/*
 * Maps Progress objects to rows of the live_progresses table and back, through greenDAO's
 * AbstractDao base class, which calls the methods here. The column order is the same everywhere:
 * _id, finished, total. That is property ordinals 0 to 2, statement indexes 1 to 3, and cursor
 * positions offset+0 to offset+2. After an insert, the row id chosen by the database is copied
 * into the entity as its key.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ProgressDao extends AbstractDao<Progress, Long> {

  public static final String TABLENAME = "live_progresses";

  /**
   * Each Property's first argument is its ordinal and must match the column's position in
   * createTable and readEntity; the last argument is the column name used in SQL.
   */
  public static class Properties {
    public static final Property _id = new Property(0, Long.class, "_id", true, "_id");
    public static final Property Finished = new Property(1, Integer.class, "finished", false, "FINISHED");
    public static final Property Total = new Property(2, Integer.class, "total", false, "TOTAL");
  }


  public ProgressDao(DaoConfig config) {
    super(config);
  }
  
  public ProgressDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /** Creates the underlying database table. */
  public static void createTable(Database db, boolean ifNotExists) {
    // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so running it on a
    // database that already has the table does nothing instead of failing.
    String constraint = ifNotExists? "IF NOT EXISTS ": "";
    db.execSQL("CREATE TABLE " + constraint + "\"live_progresses\" (" + //
        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
        "\"FINISHED\" INTEGER," + // 1: finished
        "\"TOTAL\" INTEGER);"); // 2: total
  }

  /** Drops the underlying database table. */
  public static void dropTable(Database db, boolean ifExists) {
    String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"live_progresses\"";
    db.execSQL(sql);
  }

  /** @inheritdoc */
  @Override
  protected final void bindValues(SQLiteStatement stmt, Progress entity) {
    // The statement can be reused and a null field is simply not bound, so without this clear a
    // null would keep the previous entity's value instead of becoming NULL.
    stmt.clearBindings();
 
    Long _id = entity.get_id();
    // A null _id leaves parameter 1 NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column gets a
    // new id from the database.
    if (_id != null) {
      stmt.bindLong(1, _id);
    }
 
    Integer finished = entity.getFinished();
    if (finished != null) {
      stmt.bindLong(2, finished);
    }
 
    Integer total = entity.getTotal();
    if (total != null) {
      stmt.bindLong(3, total);
    }
  }

  /** @inheritdoc */
  @Override
  protected final void bindValues(DatabaseStatement stmt, Progress entity) {
    // Same binding as the SQLiteStatement overload, against greenDAO's statement type; if a column
    // changes, both overloads must change together.
    stmt.clearBindings();
 
    Long _id = entity.get_id();
    if (_id != null) {
      stmt.bindLong(1, _id);
    }
 
    Integer finished = entity.getFinished();
    if (finished != null) {
      stmt.bindLong(2, finished);
    }
 
    Integer total = entity.getTotal();
    if (total != null) {
      stmt.bindLong(3, total);
    }
  }

  /** @inheritdoc */
  @Override
  public Long getKey(Progress entity) {
    if(entity != null) {
      return entity.get_id();
    } else {
      return null;
    }
  }

  /** @inheritdoc */
  @Override    
  public boolean hasKey(Progress entity) {
    return entity.get_id() != null;
  }

  /** @inheritdoc */
  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
  
  /** @inheritdoc */
  @Override    
  public Progress readEntity(Cursor cursor, int offset) {
    // offset is the position of the entity's first column in the cursor, so with offset 3 the id,
    // finished and total come from columns 3, 4 and 5; each isNull test turns SQL NULL into Java
    // null.
    Progress entity = new Progress( //
      cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
      cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // finished
      cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // total
    );
    return entity;
  }
   
  /** @inheritdoc */
  @Override
  public void readEntity(Cursor cursor, Progress entity, int offset) {
    entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    entity.setFinished(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
    entity.setTotal(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
  }
  
  /** @inheritdoc */
  @Override
  protected final Long updateKeyAfterInsert(Progress entity, long rowId) {
    // Gives the entity its key after insert: if the largest id ever used in the table is 7, an
    // entity inserted with a null id gets 8 here.
    entity.set_id(rowId);
    return rowId;
  }
  
  /** @inheritdoc */
  @Override
  public Long readKey(Cursor cursor, int offset) {
    return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
  }    

}
