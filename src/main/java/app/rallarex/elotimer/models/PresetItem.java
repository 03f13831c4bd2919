package app.rallarex.elotimer.models;

import android.content.ContentValues;

import app.rallarex.elotimer.database.PresetsTable;

/**
 * One saved interval timer setting: a name, the two interval lengths in ms and the cycle count.
 */
public class PresetItem {
    private int id;
    private String name;
    private int cycles;
    private long milli1;
    private long milli2;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getCycles() { return cycles; }

    public void setCycles(int cycles) { this.cycles = cycles; }

    public long getMilli1() { return milli1; }

    public void setMilli1(long milli1) { this.milli1 = milli1; }

    public long getMilli2() { return milli2; }

    public void setMilli2(long milli2) { this.milli2 = milli2; }

    /**
     * The row for the presets table, keyed by its column names.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues(5);
        values.put(PresetsTable.COLUMN_ID, id);
        values.put(PresetsTable.COLUMN_NAME, name);
        values.put(PresetsTable.COLUMN_MILLI_1, milli1);
        values.put(PresetsTable.COLUMN_MILLI_2, milli2);
        values.put(PresetsTable.COLUMN_CYCLES, cycles);
        return values;
    }
}
