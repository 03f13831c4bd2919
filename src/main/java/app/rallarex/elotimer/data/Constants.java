/*
 * Holds the SharedPreferences file names, preference keys, intent extra names and default audio
 * settings used across the app. All entries are compile-time constants, and a value stored under a
 * key can only be read back through the same file name and key string.
 */
package app.rallarex.elotimer.data;

public class Constants {
    // Preference categories
    public static final String PREF_CAT_GENERAL = "pref cat general";
    public static final String PREF_CAT_TIMER = "pref cat timer";
    /**
     * This value and PREF_CAT_SETTINGS are both the same string as PREF_CAT_TIMER, so all three
     * open one preferences file, and keys stored under any of them share one namespace.
     */
    public static final String PREF_CAT_SIMPLE_TIMER = "pref cat timer";
    public static final String PREF_CAT_SETTINGS = "pref cat timer";

    public static final String EXTRA_PREFS_PRESET_COUNT = "prefs preset count";
    public static final String EXTRA_PRESET_ID = "preset id";

    // General timer settings preferences
    public static final String GENERAL_PREF_LAST_ACTIVITY = "cat pref last activity";
    public static final String TIMER_PREF_VIBRATE = "timer pref vibrate";
    public static final String TIMER_PREF_SOUND_ON_OFF = "timer pref sound on off";
    public static final String TIMER_PREF_AUDIO_FILE = "timer pref audio file";
    public static final String TIMER_PREF_AUDIO_NAME = "timer pref audio name";
    public static final String TIMER_PREF_AUDIO_VOLUME = "timer pref audio volume";
    /**
     * Boxed Float rather than a primitive; default playback volume on a 0 to 1 scale.
     */
    public static final Float DEFAULT_VOLUME = 0.6f;


    // Settings Constants
    public static final String DEFAULT_AUDIO_FILE = "bell_home";
    public static final String DEFAULT_AUDIO_NAME = "Home";
    public static final String DEFAULT_AUDIO_FILE_INTERVAL = "int_home";
    public static final String DEFAULT_AUDIO_NAME_INTERVAL = "Home";


    /**
     * Set by the preset adapter when a preset is chosen: first interval in milliseconds, second
     * interval in milliseconds, and the cycle count.
     */
    public static final String TIMER_PREF_ONE_MILLI = "timer pref one milli";
    public static final String TIMER_PREF_TWO_MILLI = "timer pref two milli";
    public static final String TIMER_PREF_CYCLES = "timer pref cycles";

    //Simple Timer
    public static final String SIMPLE_TIMER_PREF_MILLI = "simple timer pref milli";
    public static final String SIMPLE_TIMER_PREF_HOURS = "simple timer pref hours";
    public static final String SIMPLE_TIMER_PREF_AUDIO_FILE = "simple timer pref audio file";
    public static final String SIMPLE_TIMER_PREF_AUDIO_LOOP = "simple timer pref audio loop";
    public static final String SIMPLE_TIMER_PREF_AUDIO_NAME = "simple timer pref audio name";
    public static final String SIMPLE_TIMER_PREF_AUDIO_VOLUME = "simple timer pref audio volume";
    public static final String SIMPLE_TIMER_PREF_VIBRATE = "simple timer pref vibrate";
    public static final String SIMPLE_TIMER_PREF_SOUND_ON_OFF = "simple timer pref sound on off";
}
