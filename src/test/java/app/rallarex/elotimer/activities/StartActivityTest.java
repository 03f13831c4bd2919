/*
 * Robolectric tests that StartActivity finishes at once and starts the screen named in "cat pref
 * last activity". launch seeds that record unless given null, then returns the class name that was
 * started.
 */
package app.rallarex.elotimer.activities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ScreenTestBase {

    private String launch(String recorded) {
        if (recorded != null) {
            prefs("pref cat general").edit().putString("cat pref last activity", recorded).commit();
        }
        StartActivity start = open(StartActivity.class);
        assertTrue(start.isFinishing());
        return started(start);
    }

    @Test
    public void opensTheLastRecordedScreen() {
        // With nothing recorded SimpleTimer opens, while an unrecognised name such as "Unknown"
        // opens IntervalTimer.
        assertEquals(SimpleTimer.class.getName(), launch(null));
        assertEquals(IntervalTimer.class.getName(), launch("IntervalTimer"));
        assertEquals(Stopwatch.class.getName(), launch("Stopwatch"));
        assertEquals(SimpleTimer.class.getName(), launch("SimpleTimer"));
        assertEquals(IntervalTimer.class.getName(), launch("Unknown"));
    }
}
