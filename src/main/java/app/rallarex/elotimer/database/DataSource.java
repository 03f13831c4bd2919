/*
 * Wraps the presets table for the rest of the app: inserting a PresetItem, loading all presets
 * newest first, deleting one or all rows, and counting rows. The constructor already opens a
 * writable database through DBHelper, so open() is optional before the first call. getAllItems
 * maps cursor rows into PresetItem objects and closes its own cursor, but getAllRows hands its
 * cursor to the caller to close. deleteAll is built on getAllRows plus deleteRowLong, one delete
 * per row.
 */
package app.rallarex.elotimer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.rallarex.elotimer.models.PresetItem;

import java.util.ArrayList;
import java.util.List;

public class DataSource {
    private Context mContext;
    private SQLiteDatabase mDatabase;
    SQLiteOpenHelper mDbHelper;

    public DataSource(Context context) {
        mContext = context;
        mDbHelper = new DBHelper(mContext);
        // Opening here means an instance can run queries straight after construction, without
        // open().
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * The helper returns its cached database while it is still open, so calling this again is
     * harmless.
     */
    public void open() { mDatabase = mDbHelper.getWritableDatabase(); }

    public void close() { mDbHelper.close(); }

    public PresetItem createItem(PresetItem item) {
        ContentValues values = item.toValues();
        mDatabase.insert(PresetsTable.TABLE_PRESETS, null, values);

        // Returns the same object it was given; the row id produced by insert is discarded, so the
        // item's id is not updated and a failed insert goes unreported.
        return item;
    }

    public List<PresetItem> getAllItems() {
        List<PresetItem> presetItemList = new ArrayList<>();
        Cursor cursor = mDatabase.query(PresetsTable.TABLE_PRESETS, PresetsTable.ALL_COLUMNS,
                null, null, null, null,
                PresetsTable.COLUMN_ID + " DESC", null);

        while (cursor.moveToNext()) {
            PresetItem presetItem = new PresetItem();
            presetItem.setId(cursor.getInt(cursor.getColumnIndex(PresetsTable.COLUMN_ID)));
            presetItem.setName(cursor.getString(cursor.getColumnIndex(PresetsTable.COLUMN_NAME)));
            presetItem.setCycles(cursor.getInt(cursor.getColumnIndex(PresetsTable.COLUMN_CYCLES)));
            presetItem.setMilli1(cursor.getInt(cursor.getColumnIndex(PresetsTable.COLUMN_MILLI_1)));
            presetItem.setMilli2(cursor.getInt(cursor.getColumnIndex(PresetsTable.COLUMN_MILLI_2)));

            presetItemList.add(presetItem);
        }

        cursor.close();
        return presetItemList;
    }

    /**
     * Deletes by a bound string argument and returns the number of rows removed, which is 0 when
     * no preset has that id.
     */
    public int deleteRow(String id) {
        String where = PresetsTable.COLUMN_ID + " = ?";
        return mDatabase.delete(PresetsTable.TABLE_PRESETS, where, new String[]{id});
    }

    public void deleteAll() {
        Cursor cursor = getAllRows();
        int idColumn = cursor.getColumnIndexOrThrow(PresetsTable.COLUMN_ID);
        // moveToFirst returns false on an empty table, so nothing is deleted and the cursor is
        // still closed.
        if (cursor.moveToFirst()) {
            do {
                deleteRowLong(cursor.getLong(idColumn));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public Cursor getAllRows() {
        String where = null;
        // A distinct query over every column; the primary key makes every row distinct. The caller
        // owns the returned cursor and must close it.
        Cursor presetsCursor = mDatabase.query(true, PresetsTable.TABLE_PRESETS,
                PresetsTable.ALL_COLUMNS,
                where, null, null, null, null, null);

        if (presetsCursor != null) {
            presetsCursor.moveToFirst();
        }

        return presetsCursor;
    }

    public boolean deleteRowLong(long rowId) {
        // The numeric id is joined straight into the where clause; the method returns true when at
        // least one row was removed.
        String where = PresetsTable.COLUMN_ID + "=" + rowId;
        return mDatabase.delete(PresetsTable.TABLE_PRESETS, where, null) != 0;
    }

    public int getCount() {
        String where = null;
        Cursor presetsCursor = mDatabase.query(true, PresetsTable.TABLE_PRESETS,
                PresetsTable.ALL_COLUMNS,
                where, null, null, null, null, null);

        if (presetsCursor != null) {
            presetsCursor.moveToFirst();
        }

        // Loads every row just to count them; the cursor is closed here before the count is
        // returned.
        int count = presetsCursor.getCount();
        presetsCursor.close();
        return count;
    }
}
