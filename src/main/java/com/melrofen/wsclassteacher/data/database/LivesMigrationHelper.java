/*
 * Upgrades the greenDAO schema by hand: a version-2 database has its "lives" rows copied into a
 * new "lives_v3" table with an extra USER_ID column, and the old table is dropped. onUpgrade
 * chains steps by rewriting oldVersion with what each step returns, then checks that the chain
 * reached the target version. Any other starting version fails the upgrade with an
 * SQLiteException.
 */
package com.melrofen.wsclassteacher.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.LiveDao;
import com.melrofen.wsclassteacher.data.models.jobs.DaoMaster;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.SqlUtils;
import org.b.a.h;

public class LivesMigrationHelper extends DaoMaster.OpenHelper {

    LivesMigrationHelper(Context context, String databaseName) {
        super(context, databaseName);
    }

    // Copies the rows of "lives" into "lives_v3" (USER_ID left empty), drops the old table and returns the new version.
    private int migrateLivesTable(Database db) {
        // All rows are buffered in memory before lives_v3 is created, so the whole old table is
        // read before anything is written.
        ArrayList<Live> lives = new ArrayList<>();

        String sql = "SELECT * FROM lives";
        Cursor cursor = db.rawQuery(sql, new String[0]);
        // A null cursor skips the read loop, and the migration still creates lives_v3 and drops
        // lives with no rows copied.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the old table lacks
                    // one of these columns, which aborts the whole upgrade.
                    Live live = new Live(
                            cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("ROOM_ID")),
                            null,
                            cursor.getString(cursor.getColumnIndexOrThrow("NAME")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("STATUS")),
                            cursor.getString(cursor.getColumnIndexOrThrow("REPLAY_MP3_PATH")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("UPLOAD_PROGRESS_ID")));

                    h.b(String.format(Locale.getDefault(), "Exported live: _id = %d, ROOM_ID = %s, NAME = %s, STATUS = %d, REPLAY_MP3_PATH = %s, UPLOAD_PROGRESS_ID = %d",
                            live.get_id(),
                            live.getRoomId(),
                            live.getName(),
                            live.getStatus(),
                            live.getReplayMp3Path(),
                            live.getUploadProgressId()));

                    lives.add(live);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        h.b("Exported table: lives");

        sql = "CREATE TABLE IF NOT EXISTS \"lives_v3\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"ROOM_ID\" TEXT,\"USER_ID\" TEXT,\"NAME\" TEXT,\"STATUS\" INTEGER,\"REPLAY_MP3_PATH\" TEXT,\"UPLOAD_PROGRESS_ID\" INTEGER);";
        db.execSQL(sql);
        for (Live live : lives) {
            // createSqlInsert builds a parameterised INSERT over these seven column names, so the
            // bind array below must list the values in exactly the same order; _id is copied
            // explicitly, so existing ids survive the move.
            db.execSQL(SqlUtils.createSqlInsert("INSERT INTO ", "lives_v3", new String[]{
                            LiveDao.Properties._id.columnName,
                            LiveDao.Properties.RoomId.columnName,
                            LiveDao.Properties.UserId.columnName,
                            LiveDao.Properties.Name.columnName,
                            LiveDao.Properties.Status.columnName,
                            LiveDao.Properties.ReplayMp3Path.columnName,
                            LiveDao.Properties.UploadProgressId.columnName
                    }),
                    new Object[]{
                            live.get_id(),
                            live.getRoomId(),
                            live.getUserId(),
                            live.getName(),
                            live.getStatus(),
                            live.getReplayMp3Path(),
                            live.getUploadProgressId()
                    });
        }
        h.b("Re-imported table: lives_v3");

        // Dropped only after every buffered row has been inserted into lives_v3.
        sql = "DROP TABLE IF EXISTS \"lives\"";
        db.execSQL(sql);
        h.b("Dropped table: lives");
        // Returning 3 lets onUpgrade's final check pass when the target is version 3.
        return 3;
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Example: old 2, new 3 migrates and oldVersion becomes 3; old 2, new 4 migrates to 3 and
        // then fails the check below.
        if (oldVersion == 2) {
            oldVersion = migrateLivesTable(db);
        }

        // Any gap left here throws, for example old 1, new 3 gives "from version 1 to version 3",
        // so the open fails rather than running on an unknown schema.
        if (oldVersion != newVersion) {
            throw new SQLiteException(String.format("Don't know how to upgrade from version %d to version %d", oldVersion, newVersion));
        }
    }
}
