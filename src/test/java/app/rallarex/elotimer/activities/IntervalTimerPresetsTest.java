/*
 * Tests the presets screen against its real database and preferences. Setup stores 1:30, 0:20 and
 * 3 cycles as the interval timer settings and opens a DataSource, through which seed writes rows
 * directly. Saving and deleting make the screen start itself again, so the tests check that start
 * and open a fresh screen, mostly through reopened. The tests cover the three ways to save, ids
 * taken from the preset count, loading a preset, deleting one or all presets, and three ways back.
 */
package app.rallarex.elotimer.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.database.DataSource;
import app.rallarex.elotimer.models.PresetItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntervalTimerPresetsTest extends ScreenTestBase {
    private DataSource database;

    @Before
    public void setUpTimer() {
        // commit rather than apply, so the values are stored before the screen reads them. 90_000
        // and 20_000 ms give the 00:01:30 and 00:00:20 asserted below.
        prefs("pref cat timer").edit().putLong("timer pref one milli", 90_000)
                .putLong("timer pref two milli", 20_000).putInt("timer pref cycles", 3).commit();
        database = new DataSource(context);
    }

    private void seed(int id, String name, long one, long two, int cycles) {
        PresetItem item = new PresetItem();
        item.setId(id);
        item.setName(name);
        item.setMilli1(one);
        item.setMilli2(two);
        item.setCycles(cycles);
        database.createItem(item);
    }

    private static View row(IntervalTimerPresets screen, int position, int id) {
        // getChildAt counts the rows the RecyclerView has laid out, so a position works only while
        // every row is on screen; these tests use at most three.
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(position).findViewById(id);
    }

    private static String rowText(IntervalTimerPresets screen, int position, int id) {
        return ((TextView) row(screen, position, id)).getText().toString();
    }

    /** Saving restarts the screen to reload the list: open it again as Android would. */
    private static IntervalTimerPresets reopened(IntervalTimerPresets screen) {
        // A save passes only if the screen both finished and started itself again.
        assertTrue(screen.isFinishing());
        assertEquals(IntervalTimerPresets.class.getName(), started(screen));
        return open(IntervalTimerPresets.class);
    }

    @Test
    public void savesWithEachControlAndListsNewestFirst() {
        IntervalTimerPresets screen = open(IntervalTimerPresets.class);
        // Before anything is saved, the line shows the current interval timer settings in the same
        // form a preset row uses.
        assertEquals("00:01:30 | 00:00:20 | 3x", text(screen, R.id.time1));
        ((EditText) screen.findViewById(R.id.editText)).setText("Legs");
        click(screen, R.id.save);
        assertEquals("Preset saved", ShadowToast.getTextOfLatestToast());

        screen = reopened(screen);
        EditText name = screen.findViewById(R.id.editText);
        // Focusing the name field is what switches the controls, so saveBig is the second way to
        // save.
        name.requestFocus();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveBig).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.back).getVisibility());
        name.setText("Arms");
        click(screen, R.id.saveBig);

        screen = reopened(screen);
        ((EditText) screen.findViewById(R.id.editText)).setText("Core");
        ((EditText) screen.findViewById(R.id.editText)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        screen = reopened(screen);
        // Saved in the order Legs, Arms, Core and listed in the reverse order, so the newest comes
        // first.
        assertEquals("Core", rowText(screen, 0, R.id.nameView));
        assertEquals("Arms", rowText(screen, 1, R.id.nameView));
        assertEquals("Legs", rowText(screen, 2, R.id.nameView));
        assertEquals("00:01:30 | 00:00:20 | 3x", rowText(screen, 2, R.id.timeView));
    }

    @Test
    public void savedIdsFollowThePresetCountAndAnEmptyNameSaves() {
        // With a count of 41, the next preset gets id 42 and the count is stored as 42, so the
        // count holds the last id given out.
        prefs("pref cat timer").edit().putInt("prefs preset count", 41).commit();
        IntervalTimerPresets screen = open(IntervalTimerPresets.class);
        // No name is typed, yet the save still goes through with an empty name.
        click(screen, R.id.save);
        List<PresetItem> items = database.getAllItems();
        assertEquals(1, items.size());
        assertEquals(42, items.get(0).getId());
        assertEquals("", items.get(0).getName());
        assertEquals(42, prefs("pref cat timer").getInt("prefs preset count", 0));
    }

    @Test
    public void loadingAPresetMakesItTheIntervalTimersSettings() {
        seed(1, "Run", 60_000, 30_000, 4);
        IntervalTimerPresets screen = open(IntervalTimerPresets.class);
        // Loading starts IntervalTimer. A fresh IntervalTimer then reads 60_000 and 30_000 ms as
        // 00:01:00 and 00:00:30 from the settings the load wrote.
        row(screen, 0, R.id.setView).performClick();
        assertEquals(IntervalTimer.class.getName(), started(screen));
        IntervalTimer timer = open(IntervalTimer.class);
        assertEquals("00:01:00", text(timer, R.id.timerOneView));
        assertEquals("00:00:30", text(timer, R.id.timerTwoView));
        assertEquals("4", text(timer, R.id.cyclesLeftNumber));
    }

    @Test
    public void deletesOnePresetAfterConfirmingButNotOneAlreadyGone() {
        seed(1, "Run", 60_000, 30_000, 4);
        seed(2, "Swim", 60_000, 30_000, 4);
        IntervalTimerPresets screen = open(IntervalTimerPresets.class);
        // Row 0 holds Swim, as the confirm message shows, so only that one goes and one row
        // remains.
        row(screen, 0, R.id.deleteView).performClick();
        confirm("Delete Swim");
        assertEquals("Preset deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, database.getCount());
        assertEquals(IntervalTimerPresets.class.getName(), started(screen));

        screen = open(IntervalTimerPresets.class);
        // The row is removed directly in the database while the screen still lists it.
        database.deleteRow("1");
        // Clears earlier toasts, so the assertNull below checks only this delete.
        ShadowToast.reset();
        row(screen, 0, R.id.deleteView).performClick();
        confirm("Delete Run");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void deletesAllAfterConfirmingAndSaysWhenThereIsNothing() {
        seed(1, "Run", 60_000, 30_000, 4);
        seed(2, "Swim", 60_000, 30_000, 4);
        IntervalTimerPresets screen = open(IntervalTimerPresets.class);
        // The empty button deletes every preset once the dialog is confirmed.
        click(screen, R.id.empty);
        confirm("Delete all presets?");
        assertEquals(0, database.getCount());

        screen = reopened(screen);
        // With the list now empty, the tap gives a toast instead of a dialog.
        click(screen, R.id.empty);
        assertEquals("There are no presets.", ShadowToast.getTextOfLatestToast());
        // Deleting from an already empty table leaves the count at 0.
        database.deleteAll();
        assertEquals(0, database.getCount());
    }

    @Test
    public void backIconCancelAndSystemBackReturnToTheIntervalTimer() {
        IntervalTimerPresets screen = open(IntervalTimerPresets.class);
        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
        assertEquals(IntervalTimer.class.getName(), started(screen));

        screen = open(IntervalTimerPresets.class);
        // Cancel starts IntervalTimer with FLAG_ACTIVITY_CLEAR_TASK, where the back icon and
        // system back instead finish this screen and start it.
        clickText(screen, "Cancel");
        Intent cancel = shadowOf(screen).getNextStartedActivity();
        assertEquals(IntervalTimer.class.getName(), cancel.getComponent().getClassName());
        assertTrue((cancel.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        screen = open(IntervalTimerPresets.class);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(IntervalTimer.class.getName(), started(screen));
    }
}
