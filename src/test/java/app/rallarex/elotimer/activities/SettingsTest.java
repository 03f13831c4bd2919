/*
 * Robolectric tests for the Settings screen that toggle its checkboxes, drag its volume bars and
 * pick its sound radio buttons. Each test then checks the values saved in the "pref cat timer"
 * preferences, which dependent controls are enabled, and what the screen's media player and
 * vibrator are doing. The first sound group (views ending in 1, plus the bell and song choices)
 * saves under "simple timer pref …" keys. The second group (views ending in 2, plus the int_
 * choices) saves under "timer pref …" keys. Helpers read player, vibrator and seek bar state
 * through Robolectric shadows, and reopening the screen checks that saved choices come back.
 */
package app.rallarex.elotimer.activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import app.rallarex.elotimer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTestBase {

    private static boolean enabled(Settings settings, int id) {
        return settings.findViewById(id).isEnabled();
    }

    /**
     * Asks the shadow of the system Vibrator service, so it reflects only vibration the screen
     * started in this test.
     */
    private static boolean vibrating(Settings settings) {
        return shadowOf(settings.getSystemService(Vibrator.class)).isVibrating();
    }

    private static void assertPlays(Settings settings, String sound) {
        assertTrue(settings.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(settings, Uri.parse("android.resource://app.rallarex.elotimer/raw/" + sound)),
                shadowOf(settings.mediaPlayer).getDataSource());
    }

    /**
     * Replays a whole drag on the bar's registered listener (start tracking, set progress, stop
     * tracking), so code that acts only when tracking stops still runs.
     */
    private static void dragVolume(Settings settings, int id, int progress) {
        SeekBar bar = settings.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void timerSoundSwitchLoopVibrateVolumeAndChoiceAreSavedAndPreviewed() {
        SharedPreferences prefs = prefs("pref cat timer");
        Settings settings = open(Settings.class);
        // With nothing saved yet, the first group shows Home with bell_home checked.
        assertEquals("Home", text(settings, R.id.titleSelected1));
        assertTrue(((RadioButton) settings.findViewById(R.id.bell_home)).isChecked());

        // Switching sound off saves false and disables the loop box, the volume bar and the sound
        // choices; switching it on again re-enables them.
        click(settings, R.id.soundOnCheck1);
        assertFalse(prefs.getBoolean("simple timer pref sound on off", true));
        assertFalse(enabled(settings, R.id.soundLoopCheck));
        assertFalse(enabled(settings, R.id.soundVolumeSeek1));
        assertFalse(enabled(settings, R.id.song_folk));
        click(settings, R.id.soundOnCheck1);
        assertTrue(enabled(settings, R.id.song_folk));

        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the assert; here loop starts on and vibrate starts off.
        click(settings, R.id.soundLoopCheck);
        click(settings, R.id.soundVibrateCheck1);
        assertFalse(prefs.getBoolean("simple timer pref audio loop", true));
        assertTrue(prefs.getBoolean("simple timer pref vibrate", false));

        // Progress 3 is saved as 0.3f, one tenth of the bar value. The drag also previews the
        // current choice.
        dragVolume(settings, R.id.soundVolumeSeek1, 3);
        assertPlays(settings, "bell_home");
        assertEquals(0.3f, prefs.getFloat("simple timer pref audio volume", 0), 0.001);

        // Picking a sound saves its resource name and its display name, retitles the group and
        // previews it. Because vibrate was switched on above, the preview also vibrates.
        click(settings, R.id.song_reggae);
        assertEquals("song_reggae", prefs.getString("simple timer pref audio file", null));
        assertEquals("Reggae", prefs.getString("simple timer pref audio name", null));
        assertEquals("Reggae", text(settings, R.id.titleSelected1));
        assertPlays(settings, "song_reggae");
        assertTrue(vibrating(settings));

        // Stop halts both the sound and the vibration, and shows the play button again.
        click(settings, R.id.player1Stop);
        assertFalse(settings.mediaPlayer.isPlaying());
        assertFalse(vibrating(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.player1Play).getVisibility());
        click(settings, R.id.player1Play);
        assertPlays(settings, "song_reggae");

        // A fresh Settings instance has to rebuild every control from the saved values.
        settings = open(Settings.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.song_reggae)).isChecked());
        assertEquals("Reggae", text(settings, R.id.titleSelected1));
        assertFalse(((CheckBox) settings.findViewById(R.id.soundLoopCheck)).isChecked());
        assertEquals(3, ((SeekBar) settings.findViewById(R.id.soundVolumeSeek1)).getProgress());
    }

    @Test
    public void intervalSoundChoicesAreSavedUnderTheirOwnKeys() {
        SharedPreferences prefs = prefs("pref cat timer");
        Settings settings = open(Settings.class);
        // Each pair is a view id name and its expected display name; the name doubles as the raw
        // sound name, and the id is looked up at runtime from the string.
        String[][] choices = {{"int_home", "Home"}, {"int_sport", "Sport"}, {"int_dog", "Dog"}, {"int_zen", "Zen"}};
        for (String[] choice : choices) {
            click(settings, context.getResources().getIdentifier(choice[0], "id", context.getPackageName()));
            assertEquals(choice[0], prefs.getString("timer pref audio file", null));
            assertEquals(choice[1], prefs.getString("timer pref audio name", null));
            assertEquals(choice[1], text(settings, R.id.titleSelected2));
            assertPlays(settings, choice[0]);
        }
        // Interval choices must not touch the first group's file key.
        assertFalse(prefs.contains("simple timer pref audio file"));

        click(settings, R.id.soundVibrateCheck2);
        assertTrue(prefs.getBoolean("timer pref vibrate", false));
        dragVolume(settings, R.id.soundVolumeSeek2, 8);
        // Progress 8 is saved as 0.8f.
        assertEquals(0.8f, prefs.getFloat("timer pref audio volume", 0), 0.001);
        click(settings, R.id.player2Stop);
        assertFalse(settings.mediaPlayer.isPlaying());

        // Turning off the second group's sound disables only that group; bell_home in the first
        // group stays enabled.
        click(settings, R.id.soundOnCheck2);
        assertFalse(prefs.getBoolean("timer pref sound on off", true));
        assertFalse(enabled(settings, R.id.soundVolumeSeek2));
        assertFalse(enabled(settings, R.id.int_zen));
        assertTrue(enabled(settings, R.id.bell_home));
    }

    /**
     * Each play is followed by a 1 s idle for the preview to end; play must then start it again,
     * checked for both groups.
     */
    @Test
    public void playWorksAgainAfterAPreviewEnded() {
        Settings settings = open(Settings.class);
        click(settings, R.id.player1Play);
        idle(1_000);
        click(settings, R.id.player1Play);
        assertPlays(settings, "bell_home");
        click(settings, R.id.player2Play);
        idle(1_000);
        click(settings, R.id.player2Play);
        assertPlays(settings, "int_home");
    }

    /**
     * With no last screen recorded, the back arrow stops the preview, finishes Settings and opens
     * SimpleTimer.
     */
    @Test
    public void backArrowAndSystemBackStopThePreviewAndOpenTheLastScreen() {
        Settings settings = open(Settings.class);
        click(settings, R.id.player1Play);
        click(settings, R.id.backArrow);
        assertFalse(settings.mediaPlayer.isPlaying());
        assertTrue(settings.isFinishing());
        assertEquals(SimpleTimer.class.getName(), started(settings));

        // The record is committed before Settings opens, so the new instance sees it.
        prefs("pref cat general").edit().putString("cat pref last activity", "Stopwatch").commit();
        settings = open(Settings.class);
        click(settings, R.id.backArrow);
        assertEquals(Stopwatch.class.getName(), started(settings));

        prefs("pref cat general").edit().putString("cat pref last activity", "IntervalTimer").commit();
        settings = open(Settings.class);
        // The system back button takes the same path as the arrow.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(IntervalTimer.class.getName(), started(settings));
    }
}
