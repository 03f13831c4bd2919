/*
 * Robolectric tests for the SimpleTimer countdown. They cover setting the duration with the dial
 * and the buttons, the duration saved in milliseconds under "simple timer pref milli", start,
 * pause and resume, and the alarm's sound, loop and vibration settings. Further tests cover reset
 * and clear, stopping on back, switching screens and the shared menu check. Each test seeds its
 * duration before opening the screen and reads back what the screen saved.
 */
package app.rallarex.elotimer.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.sdsmdg.harjot.crollerTest.Croller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.rallarex.elotimer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleTimerTest extends ScreenTestBase {

    private SimpleTimer openWith(long milli) {
        prefs("pref cat timer").edit().putLong("simple timer pref milli", milli).commit();
        return open(SimpleTimer.class);
    }

    /**
     * Returns -1 when the key is missing, so a saved zero can be told apart from nothing saved.
     */
    private long saved() {
        return prefs("pref cat timer").getLong("simple timer pref milli", -1);
    }

    /**
     * The timer's alarm player is private, so it is read by reflection from the field "mp".
     */
    private static MediaPlayer player(SimpleTimer timer) {
        return ReflectionHelpers.getField(timer, "mp");
    }

    @Test
    public void dialAndButtonsSetTheSavedDuration() {
        SimpleTimer timer = openWith(0);
        // Opening the timer records it as the last screen.
        assertEquals("SimpleTimer", prefs("pref cat general").getString("cat pref last activity", null));

        // The top of the dial is the middle of its sweep: 30 minutes.
        View dial = timer.findViewById(R.id.croller);
        // In the dial's touch math the top is 180°; (180 − 30 offset) / 300 sweep = 0.5, and 0.5 ×
        // 60 = 30, giving 1_800_000 ms.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 0, 0));
        assertEquals("00:30:00", text(timer, R.id.timeView));
        assertEquals(1_800_000, saved());

        // Here each hoursPlus click adds 10 s and each hoursMinus click takes 10 s away: 1_800_000
        // + 10_000 − 20_000 = 1_790_000.
        click(timer, R.id.hoursPlus);
        click(timer, R.id.hoursMinus);
        click(timer, R.id.hoursMinus);
        assertEquals("00:29:50", text(timer, R.id.timeView));
        assertEquals(1_790_000, saved());
        assertEquals("00:29:50", text(open(SimpleTimer.class), R.id.timeView));
    }

    @Test
    public void dialMinutesDropTheSecondsButTheSameMinuteKeepsThem() {
        // 150_000 ms is 2:30. Setting the dial to the same minute keeps the 30 s, while minute 3
        // drops them and saves 180_000.
        SimpleTimer timer = openWith(150_000);
        Croller dial = timer.findViewById(R.id.croller);
        dial.setProgress(2);
        assertEquals("00:02:30", text(timer, R.id.timeView));
        dial.setProgress(3);
        assertEquals("00:03:00", text(timer, R.id.timeView));
        assertEquals(180_000, saved());
    }

    @Test
    public void minusStopsAtZeroAndZeroNeverStarts() {
        // 5 s minus the 10 s step clamps at zero instead of going negative, and a zero duration
        // leaves the button on Start.
        SimpleTimer timer = openWith(5_000);
        click(timer, R.id.hoursMinus);
        assertEquals("00:00:00", text(timer, R.id.timeView));
        assertEquals(0, saved());
        click(timer, R.id.start);
        assertEquals("Start", text(timer, R.id.start));
    }

    @Test
    public void runsPausesResumesAndAlarmsUntilTheTimeIsTapped() {
        // Vibration is switched on so the alarm can be checked for it; 65 s shows 1:00 after 5 s
        // of running.
        prefs("pref cat timer").edit().putBoolean("simple timer pref vibrate", true).commit();
        SimpleTimer timer = openWith(65_000);
        click(timer, R.id.start);
        assertEquals("Pause", text(timer, R.id.start));
        idle(5_000);
        assertEquals("00:01:00", text(timer, R.id.timeView));

        click(timer, R.id.start);
        assertEquals("Start", text(timer, R.id.start));
        idle(10_000);
        assertEquals("00:01:00", text(timer, R.id.timeView));

        click(timer, R.id.start);
        idle(61_000);
        // After resuming, 61 s covers the remaining 60 s. The alarm then shows Stop and ":00",
        // animates the time, and loops bell_home at volume 0.6 with no sound preferences saved.
        assertEquals("Stop", text(timer, R.id.start));
        assertEquals(":00", text(timer, R.id.centView));
        assertNotNull(timer.findViewById(R.id.timeView).getAnimation());
        MediaPlayer player = player(timer);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0.001);
        assertEquals(DataSource.toDataSource(timer, Uri.parse("android.resource://app.rallarex.elotimer/raw/bell_home")),
                shadowOf(player).getDataSource());
        Vibrator vibrator = timer.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Tapping the time silences the alarm and restores the set 1:05.
        click(timer, R.id.timeView);
        assertFalse(player.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals("00:01:05", text(timer, R.id.timeView));
        assertEquals("Start", text(timer, R.id.start));
    }

    @Test
    public void withoutLoopTheAlarmPlaysOnceAndWithoutSoundItClearsAfterTenSeconds() {
        // With loop off, the 1 s countdown plus the sound's end within 2 s already brings the
        // timer back to Start.
        prefs("pref cat timer").edit().putBoolean("simple timer pref audio loop", false).commit();
        SimpleTimer timer = openWith(1_000);
        click(timer, R.id.start);
        idle(2_000);
        // The end of the sound stopped the alarm and brought the set duration back.
        assertFalse(player(timer).isLooping());
        assertEquals("Start", text(timer, R.id.start));
        assertEquals("00:00:01", text(timer, R.id.timeView));

        // With sound off, the alarm shows Stop without playing and clears itself only after a
        // further 10 s.
        prefs("pref cat timer").edit().putBoolean("simple timer pref sound on off", false).commit();
        click(timer, R.id.start);
        idle(2_000);
        assertFalse(player(timer).isPlaying());
        assertEquals("Stop", text(timer, R.id.start));
        idle(10_000);
        assertEquals("Start", text(timer, R.id.start));
    }

    @Test
    public void aNewCountdownIsNotCutShortByTheSilentAlarmsTenSecondClear() {
        // The first silent alarm's 10 s clear falls due inside the 9.5 s wait of the new 11 s
        // countdown (1 s restored plus 10 s), so it must not end that countdown.
        prefs("pref cat timer").edit().putBoolean("simple timer pref audio loop", false)
                .putBoolean("simple timer pref sound on off", false).commit();
        SimpleTimer timer = openWith(1_000);
        click(timer, R.id.start);
        idle(2_000);
        click(timer, R.id.start);
        click(timer, R.id.hoursPlus);
        click(timer, R.id.start);
        idle(9_500);
        assertEquals("Pause", text(timer, R.id.start));
    }

    @Test
    public void backStopsARunningCountdownSoNoAlarmFollows() {
        // 10 s passes beyond the 5 s duration, so any alarm left scheduled would have fired.
        prefs("pref cat timer").edit().putBoolean("simple timer pref vibrate", true).commit();
        SimpleTimer timer = openWith(5_000);
        click(timer, R.id.start);
        timer.onBackPressed();
        idle(10_000);
        assertFalse(player(timer).isPlaying());
        assertFalse(shadowOf(timer.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void resetShowsTheSavedDurationAndClearSavesZero() {
        // Reset after 2 s of running shows the saved 1:05 and stays stopped through the next 3 s;
        // clear then saves zero.
        SimpleTimer timer = openWith(65_000);
        click(timer, R.id.start);
        idle(2_000);
        click(timer, R.id.reset);
        idle(3_000);
        assertEquals("00:01:05", text(timer, R.id.timeView));
        assertEquals("Start", text(timer, R.id.start));

        click(timer, R.id.clear);
        assertEquals("00:00:00", text(timer, R.id.timeView));
        assertEquals(0, saved());
    }

    @Test
    public void swipesAndTabsOpenTheOtherScreens() {
        // A negative swipe opens IntervalTimer and a positive one opens Stopwatch; the tabs are
        // found by their text.
        SimpleTimer timer = openWith(0);
        swipe(timer, -250);
        assertEquals(IntervalTimer.class.getName(), started(timer));
        swipe(timer, 250);
        assertEquals(Stopwatch.class.getName(), started(timer));
        clickText(timer, "Interval");
        assertEquals(IntervalTimer.class.getName(), started(timer));
        clickText(timer, "Stopwatch");
        assertEquals(Stopwatch.class.getName(), started(timer));
    }

    @Test
    public void menuOpensSettingsSharingStoreAndDialogs() throws Exception {
        checkMenu(openWith(0));
    }
}
