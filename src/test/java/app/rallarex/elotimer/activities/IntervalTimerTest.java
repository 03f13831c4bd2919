/*
 * Tests IntervalTimer through its saved settings and the main looper's clock. openWith commits
 * both interval lengths and the cycle count before the screen opens, and idle moves time forward.
 * player reads the screen's private media player by reflection, and assertShows checks both
 * intervals, the cycle count and the start label. The tests cover the setting controls, runs
 * across intervals and cycles, pausing, an empty second interval, alert timing, the player across
 * lifecycle changes, back, reset, clear and navigation.
 */
package app.rallarex.elotimer.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.rallarex.elotimer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntervalTimerTest extends ScreenTestBase {

    private IntervalTimer openWith(long one, long two, int cycles) {
        prefs("pref cat timer").edit().putLong("timer pref one milli", one)
                .putLong("timer pref two milli", two).putInt("timer pref cycles", cycles).commit();
        return open(IntervalTimer.class);
    }

    private static MediaPlayer player(IntervalTimer timer) {
        // The field is read by the name "mp", so renaming it in IntervalTimer breaks these tests.
        return ReflectionHelpers.getField(timer, "mp");
    }

    private void assertShows(IntervalTimer timer, String one, String two, String cycles, String start) {
        assertEquals(one, text(timer, R.id.timerOneView));
        assertEquals(two, text(timer, R.id.timerTwoView));
        assertEquals(cycles, text(timer, R.id.cyclesLeftNumber));
        assertEquals(start, text(timer, R.id.start));
    }

    @Test
    public void barsButtonsAndCyclesSetTheSavedSettings() {
        IntervalTimer timer = openWith(0, 0, 1);
        // Opening the screen records it as the last one used.
        assertEquals("IntervalTimer", prefs("pref cat general").getString("cat pref last activity", null));

        SeekBar bar = timer.findViewById(R.id.seekBar1);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Wrapping setProgress in start and stop tracking is how a user drag reaches the listener.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(5);
        drag.onStopTrackingTouch(bar);
        click(timer, R.id.seekPlus1);
        click(timer, R.id.seekMinus2);
        click(timer, R.id.seekPlus2);
        click(timer, R.id.seekPlus2);
        click(timer, R.id.cyclePlus);
        click(timer, R.id.cyclePlus);
        // These values follow from starting at 0, 0 and 1 cycle; two pluses take the cycles from 1
        // to 3.
        assertShows(timer, "00:05:10", "00:00:20", "3", "Start");
        assertEquals("cycles left", text(timer, R.id.cyclesLeftTitle));
        for (int i = 0; i < 3; i++) {
            // Three minuses from 3 still leave 1, so the cycles never drop below 1, and the title
            // turns singular.
            click(timer, R.id.cycleMinus);
        }
        assertEquals("cycle left", text(timer, R.id.cyclesLeftTitle));

        // A fresh screen shows the same values, so each control saves as it changes; 00:05:10 is
        // 310_000 ms.
        assertShows(open(IntervalTimer.class), "00:05:10", "00:00:20", "1", "Start");
        assertEquals(310_000, prefs("pref cat timer").getLong("timer pref one milli", 0));
    }

    @Test
    public void runsBothIntervalsForEachCycleAndEndsWithTheSettingsShown() {
        IntervalTimer timer = openWith(90_000, 20_000, 3);
        click(timer, R.id.start);
        // At 95 s, interval one (90 s) is done and interval two is 5 s in, showing 15 s left.
        // Interval one shows its full length again.
        idle(95_000);
        assertShows(timer, "00:01:30", "00:00:15", "3", "Pause");
        idle(20_000);
        // At 115 s the first cycle (110 s) has ended, so 2 cycles are left.
        assertEquals("2", text(timer, R.id.cyclesLeftNumber));
        // Every cycle runs the full 1:30, so three take 330 s.
        idle(210_000);
        // At 325 s, the third cycle began at 220 s and its interval two at 310 s, so 15 s have
        // passed and 5 s are left.
        assertShows(timer, "00:01:30", "00:00:05", "1", "Pause");
        idle(10_000);
        // At 335 s all three cycles (330 s) are over, so the settings are shown again and the
        // button reads Start.
        assertShows(timer, "00:01:30", "00:00:20", "3", "Start");
    }

    @Test
    public void pausedIntervalsResumeWithTheirTimeLeftAndCycle() {
        prefs("pref cat timer").edit().putBoolean("timer pref sound on off", false).commit();
        IntervalTimer timer = openWith(30_000, 20_000, 2);
        click(timer, R.id.start);
        idle(10_000);
        click(timer, R.id.start);
        // While paused, 60 s of idle time change nothing: 10 s of the 30 s interval one ran, so 20
        // s remain.
        idle(60_000);
        assertShows(timer, "00:00:20", "00:00:20", "2", "Start");
        click(timer, R.id.start);
        assertEquals("2", text(timer, R.id.cyclesLeftNumber));

        // The remaining 20 s end interval one, and 5 s run into interval two, whose 15 s left stay
        // frozen during the next pause.
        idle(25_000);
        click(timer, R.id.start);
        idle(60_000);
        assertShows(timer, "00:00:30", "00:00:15", "2", "Start");
        click(timer, R.id.start);
        // 15 s end cycle one, 30 s run cycle two's interval one, and 15 s run interval two,
        // leaving 5 s and 1 cycle.
        idle(60_000);
        assertShows(timer, "00:00:30", "00:00:05", "1", "Pause");
        idle(10_000);
        assertEquals("Start", text(timer, R.id.start));
    }

    @Test
    public void anEmptyIntervalTwoRepeatsIntervalOne() {
        IntervalTimer timer = openWith(20_000, 0, 2);
        click(timer, R.id.start);
        // With interval two at 0, a cycle is just 20 s: at 25 s the second cycle is 5 s in. At 45
        // s both are over, since 40 s is the end.
        idle(25_000);
        assertShows(timer, "00:00:15", "00:00:00", "1", "Pause");
        idle(20_000);
        assertShows(timer, "00:00:20", "00:00:00", "2", "Start");
    }

    @Test
    public void alertComesBeforeTheEndOfIntervalsOfTenSecondsOrMore() {
        prefs("pref cat timer").edit().putBoolean("timer pref vibrate", true).commit();
        IntervalTimer timer = openWith(30_000, 5_000, 1);
        MediaPlayer player = player(timer);
        Vibrator vibrator = timer.getSystemService(Vibrator.class);
        click(timer, R.id.start);
        // At 20 s into a 30 s interval there is no alert yet; by 20.2 s it vibrates and the player
        // holds the tone at volume 0.6.
        idle(20_000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());

        idle(200);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(DataSource.toDataSource(timer, Uri.parse("android.resource://app.rallarex.elotimer/raw/int_home")),
                shadowOf(player).getDataSource());
        assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0.001);

        // Interval two is shorter than 10 s: no alert.
        idle(13_000);
        // 20.2 s plus 13 s is 33.2 s, which is 3.2 s into the 5 s interval two, shown as 00:00:01.
        assertEquals("00:00:01", text(timer, R.id.timerTwoView));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
    }

    @Test
    public void anAlertThatStartsWhileTheScreenIsPausedLeavesAPlayerForTheNextOne() {
        prefs("pref cat timer").edit().putLong("timer pref one milli", 30_000).putInt("timer pref cycles", 2).commit();
        // A controller built by hand lets the test pause, stop and restart the screen itself.
        ActivityController<IntervalTimer> screen = Robolectric.buildActivity(IntervalTimer.class).setup();
        IntervalTimer timer = screen.get();
        // As on a device, a released player throws when it is used again.
        shadowOf(player(timer)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(timer, R.id.start);
        // Paused but still visible (split screen), the alert starts; then the screen is left.
        screen.pause();
        // 20.2 s is the point in a 30 s interval where the previous test saw the alert start.
        idle(20_200);
        screen.stop().restart().start().resume();
        // By now a later alert is due, and it has to find a player that can still play.
        idle(30_000);
        assertTrue(player(timer).isPlaying());
    }

    @Test
    public void backStopsRunningIntervalsSoNoAlertFollows() {
        prefs("pref cat timer").edit().putBoolean("timer pref vibrate", true).commit();
        IntervalTimer timer = openWith(30_000, 0, 1);
        click(timer, R.id.start);
        timer.onBackPressed();
        // 25 s passes the 20 s point where a 30 s interval's alert would start, yet nothing
        // vibrates.
        idle(25_000);
        assertFalse(shadowOf(timer.getSystemService(Vibrator.class)).isVibrating());
        assertEquals("Start", text(timer, R.id.start));
    }

    @Test
    public void resetReloadsTheSavedSettingsAndClearSavesEmptyOnes() {
        IntervalTimer timer = openWith(90_000, 20_000, 3);
        click(timer, R.id.start);
        idle(40_000);
        click(timer, R.id.reset);
        // Idle time after reset checks that nothing keeps counting.
        idle(5_000);
        assertShows(timer, "00:01:30", "00:00:20", "3", "Start");

        click(timer, R.id.clear);
        // Clear sets both intervals to 0 and the cycles to 1, and the fresh screen below shows
        // they were saved.
        assertShows(timer, "00:00:00", "00:00:00", "1", "Start");
        assertEquals("cycle left", text(timer, R.id.cyclesLeftTitle));
        assertShows(open(IntervalTimer.class), "00:00:00", "00:00:00", "1", "Start");
    }

    @Test
    public void presetsSwipesTabsAndMenuOpenTheOtherScreens() throws Exception {
        IntervalTimer timer = openWith(0, 0, 1);
        click(timer, R.id.save);
        assertEquals(IntervalTimerPresets.class.getName(), started(timer));
        // A negative dx moves the finger left, so onSwipeLeft opens Stopwatch. The fling covers
        // 250 px in 100 ms, far past the 100 px and 100 px/s limits.
        swipe(timer, -250);
        assertEquals(Stopwatch.class.getName(), started(timer));
        swipe(timer, 250);
        assertEquals(SimpleTimer.class.getName(), started(timer));
        // The tab buttons have no id, so they are found by their text.
        clickText(timer, "Stopwatch");
        assertEquals(Stopwatch.class.getName(), started(timer));
        clickText(timer, "Timer");
        assertEquals(SimpleTimer.class.getName(), started(timer));
        checkMenu(timer);
    }
}
