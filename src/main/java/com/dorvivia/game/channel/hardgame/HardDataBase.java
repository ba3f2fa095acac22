/*
 * Keeps the hard channel's user rows in one SQLite table whose columns come from the COLUMNS list.
 * createDataBase opens the database once so the table is created. writeChannelUserInfoToDataBase
 * maps its varargs by position onto COLUMNS and replaces any row with the same unique_id. Each
 * call opens and closes its own helper, and both methods synchronize on the class, so no two
 * writes overlap.
 */
package com.dorvivia.game.channel.hardgame;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivia.game.Constants;

/**
 * The hard channel's local store of signed-in users and their last role: one SQLite table in the
 * application's database "hard_channel.db", one row per unique id.
 */
public final class HardDataBase extends SQLiteOpenHelper {
    private static final String TABLE = "channel_user";
    /**
     * Order matters. onCreate makes the first entry the primary key, and writers pass their values
     * in this order.
     */
    private static final String[] COLUMNS = {"unique_id", "open_id", "channel_name", "user_id", "user_token",
            "user_name", "password", "role_name", "server_name", "user_type", "ext1", "ext2", "ext3", "ext4"};

    private HardDataBase(Context context) {
        super(context, "hard_channel.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With the COLUMNS above, this builds CREATE TABLE channel_user (unique_id TEXT PRIMARY
        // KEY, open_id TEXT, …, ext4 TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (unique_id TEXT PRIMARY KEY");
        for (int i = 1; i < COLUMNS.length; i++) {
            sql.append(", ").append(COLUMNS[i]).append(" TEXT");
        }
        db.execSQL(sql.append(')').toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens (first creates) the store. It is a local copy only: a store that can't be opened is
     * logged and the game goes on, as a failed write is in ChannelGame.
     */
    public static synchronized void createDataBase() {
        try (HardDataBase base = new HardDataBase(Constants.getApplication())) {
            base.getWritableDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one row (values in COLUMNS order), replacing the row of the same unique id.
     */
    public static synchronized void writeChannelUserInfoToDataBase(String... values) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            // Missing trailing values are stored as null, and values past the fourteenth are
            // dropped. For example, three values fill only unique_id, open_id and channel_name.
            row.put(COLUMNS[i], i < values.length ? values[i] : null);
        }
        try (HardDataBase base = new HardDataBase(Constants.getApplication())) {
            // CONFLICT_REPLACE deletes the old row with this unique_id and inserts the new one, so
            // columns left null here clear earlier values. Unlike createDataBase, this method does
            // not catch failures; they reach the caller.
            base.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
