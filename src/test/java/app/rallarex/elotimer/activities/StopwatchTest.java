/*
 * Robolectric tests for the Stopwatch screen. One test checks that the stopwatch counts while
 * running, holds still while paused, resumes from the held time and resets to zero. The other
 * checks that its swipes and tabs open the two timers, and opening the screen records it as the
 * last screen.
 */
package app.rallarex.elotimer.activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.rallarex.elotimer.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StopwatchTest extends ScreenTestBase {

    @Test
    public void countsWhileRunningHoldsWhilePausedAndResets() {
        Stopwatch stopwatch = open(Stopwatch.class);
        assertEquals("Stopwatch", prefs("pref cat general").getString("cat pref last activity", null));

        click(stopwatch, R.id.start);
        assertEquals("Pause", text(stopwatch, R.id.start));
        // 61.25 s of running reads 00:01:01, with the extra 250 ms shown only in the millis view,
        // which is kept for comparison.
        idle(61_250);
        click(stopwatch, R.id.start);
        assertEquals("00:01:01", text(stopwatch, R.id.timeView));
        String millis = text(stopwatch, R.id.millisView);

        // Five paused seconds must change neither the time view nor the millis view.
        idle(5_000);
        assertEquals("00:01:01", text(stopwatch, R.id.timeView));
        assertEquals(millis, text(stopwatch, R.id.millisView));

        // Resuming adds 2 s to the held 61.25 s, reading 00:01:03.
        click(stopwatch, R.id.start);
        idle(2_000);
        click(stopwatch, R.id.start);
        assertEquals("00:01:03", text(stopwatch, R.id.timeView));

        // Reset zeroes both views and stops the stopwatch, so the next start counts from zero.
        click(stopwatch, R.id.reset);
        assertEquals("00:00:00", text(stopwatch, R.id.timeView));
        assertEquals(":000", text(stopwatch, R.id.millisView));
        assertEquals("Start", text(stopwatch, R.id.start));
        click(stopwatch, R.id.start);
        idle(1_000);
        assertEquals("00:00:01", text(stopwatch, R.id.timeView));
    }

    @Test
    public void swipesAndTabsOpenTheTimers() {
        Stopwatch stopwatch = open(Stopwatch.class);
        // The swipe directions here are the reverse of SimpleTimer's: negative opens SimpleTimer
        // and positive opens IntervalTimer.
        swipe(stopwatch, -250);
        assertEquals(SimpleTimer.class.getName(), started(stopwatch));
        swipe(stopwatch, 250);
        assertEquals(IntervalTimer.class.getName(), started(stopwatch));
        clickText(stopwatch, "Timer");
        assertEquals(SimpleTimer.class.getName(), started(stopwatch));
        clickText(stopwatch, "Interval");
        assertEquals(IntervalTimer.class.getName(), started(stopwatch));
    }
}
