/*
 * Creates and opens the eloTimer.db SQLite file at version 1, building the presets table on first
 * open; an upgrade drops and recreates that table, so raising DB_VERSION discards all saved
 * presets.
 */
package app.rallarex.elotimer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_FILE_NAME = "eloTimer.db";
    public static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_FILE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PresetsTable.SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(PresetsTable.SQL_DELETE);
        onCreate(db);
    }
}
