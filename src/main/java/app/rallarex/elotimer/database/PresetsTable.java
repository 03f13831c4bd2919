/*
 * Names the presets table and its columns, and builds the SQL that DBHelper runs to create and
 * drop the table. ALL_COLUMNS is the projection used by every DataSource query, so a new column
 * must be added both there and to SQL_CREATE.
 */
package app.rallarex.elotimer.database;

public class PresetsTable {
    public static final String TABLE_PRESETS = "presets";
    public static final String COLUMN_ID = "presetId";
    public static final String COLUMN_NAME = "presetName";
    public static final String COLUMN_MILLI_1 = "milli_1";
    public static final String COLUMN_MILLI_2 = "milli_2";
    public static final String COLUMN_CYCLES = "cycles";

    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_NAME,
            COLUMN_MILLI_1, COLUMN_MILLI_2, COLUMN_CYCLES};

    public static final String SQL_CREATE = "CREATE TABLE " + TABLE_PRESETS +
            "(" + COLUMN_ID + " INTEGER PRIMARY KEY," +
            COLUMN_NAME + " TEXT," +
            COLUMN_MILLI_1 + " BIGINT," +
            COLUMN_MILLI_2 + " BIGINT," +
            COLUMN_CYCLES + " INTEGER" +
            ");";

    public static final String SQL_DELETE = "DROP TABLE " + TABLE_PRESETS;


}
