/*
 * greenDAO entry point for schema version 3, covering the Progress and Live tables. Constructing
 * it registers ProgressDao and LiveDao, and newSession then hands their configs to a DaoSession.
 * OpenHelper creates every table on first open. DevOpenHelper handles any version change by
 * dropping all tables and recreating them, so stored rows are lost on upgrade.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrofen.wsclassteacher.data.models.LiveDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

  /**
   * Passed to both AbstractDaoMaster and the open helpers; raising it sends an existing database
   * through onUpgrade.
   */
  public static final int SCHEMA_VERSION = 3;

  public DaoMaster(SQLiteDatabase db) {
    this(new StandardDatabase(db));
  }

  public DaoMaster(Database db) {
    super(db, SCHEMA_VERSION);
    registerDaoClass(ProgressDao.class);
    registerDaoClass(LiveDao.class);
  }

  @Override
  public DaoSession newSession() {
    // The default scope caches entity identities per session.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

  /**
   * ifNotExists lets repeated calls run without failing on tables that already exist.
   */
  public static void createAllTables(Database db, boolean ifNotExists) {
    ProgressDao.createTable(db, ifNotExists);
    LiveDao.createTable(db, ifNotExists);
  }

  public static void dropAllTables(Database db, boolean ifExists) {
    ProgressDao.dropTable(db, ifExists);
    LiveDao.dropTable(db, ifExists);
  }

  public static abstract class OpenHelper extends DatabaseOpenHelper {

    public OpenHelper(Context context, String name) {
      super(context, name, SCHEMA_VERSION);
    }

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(Database db) {
      Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
      // Passing false means creation fails if a table already exists; onCreate only runs on a
      // freshly created database.
      createAllTables(db, false);
    }
  }

  public static DaoSession newDevSession(Context context, String name) {
    // Opens a writable database on each call, creating or upgrading it as needed.
    Database db = new DevOpenHelper(context, name).getWritableDb();
    return new DaoMaster(db).newSession();
  }

  public static class DevOpenHelper extends OpenHelper {

    public DevOpenHelper(Context context, String name) {
      super(context, name);
    }

    public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
      super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
      Log.i("greenDAO",
          "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
      // Drops with ifExists true so a partial schema doesn't stop the upgrade, then rebuilds
      // through onCreate.
      dropAllTables(db, true);
      onCreate(db);
    }
  }
}
