package com.dorvivia.game.channel.hardgame;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvivia.game.Constants;

/**
 * The hard channel's local store of signed-in users and their last role: one SQLite table, one row
 * per unique id.
 */
public final class HardDataBase {
    static final String NAME = "hard_channel.db";
    static final String TABLE = "channel_user";
    private static final String[] COLUMNS = {"unique_id", "open_id", "channel_name", "user_id", "user_token",
            "user_name", "password", "role_name", "server_name", "user_type", "ext1", "ext2", "ext3", "ext4"};
    private static SQLiteOpenHelper sHelper;

    private HardDataBase() {
    }

    public static synchronized void createDataBase() {
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(Constants.getApplication(), NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (unique_id TEXT PRIMARY KEY");
                    for (int i = 1; i < COLUMNS.length; i++) {
                        sql.append(", ").append(COLUMNS[i]).append(" TEXT");
                    }
                    db.execSQL(sql.append(')').toString());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        sHelper.getWritableDatabase();
    }

    /**
     * Writes one row, replacing the row of the same unique id.
     */
    public static synchronized void writeChannelUserInfoToDataBase(String... values) {
        createDataBase();
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], i < values.length ? values[i] : null);
        }
        sHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
