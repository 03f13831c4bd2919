/*
 * Lets the user pick and preview alarm sounds for two timers: the simple timer, with fields ending
 * in 1, and the interval timer, with fields ending in 2. Each choice is saved at once to the
 * settings SharedPreferences. onCreate reads the stored file name, label, sound, loop, vibrate and
 * volume values and puts them into the views before it attaches the listeners. It then wires the
 * checkboxes, seek bars, play buttons and radio groups. Every preview goes through one shared
 * MediaPlayer and a repeating vibration that only cancel() stops, so the completion, stop, back
 * and onStop paths all cancel it. Leaving the screen reads the last activity name from the general
 * preferences and opens that activity.
 */
package app.rallarex.elotimer.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.data.Constants;

import java.io.IOException;

/**
 * Settings screen activity; all its state lives in the fields below and is filled in onCreate from
 * the settings preferences.
 */
public class Settings extends AppCompatActivity{

    /**
     * Raw resource name of the simple timer's sound. The same string is also used to find the
     * radio button with that id, so a stored value must match both a raw file and a view id.
     */
    String fileName1;
    /**
     * Label shown in titleSelected1 and saved next to the file name.
     */
    String displayName1;
    /**
     * Interval timer counterparts of the two fields above, read with their own keys and defaults.
     */
    String fileName2;
    String displayName2;
    /**
     * Preference-backed flags. onCreate replaces the true initializers on the vibrate flags, and
     * there a missing vibrate key reads as false. The vibrate checkboxes also update isVibrate1
     * and isVibrate2, so later previews know whether to vibrate.
     */
    Boolean isSound1, isSound2, isLoop, isVibrate1 = true, isVibrate2 = true;
    /**
     * Volumes as MediaPlayer scalars, derived as seek bar progress divided by 10. They change live
     * while dragging and are written to preferences only when the drag ends.
     */
    Float volume1, volume2;
    //UI
    //SIMPLE TIMER
    TextView titleSelected1;
    /**
     * The stop and play icons are toggled as a pair: one is VISIBLE while the other is GONE.
     */
    ImageView backArrow, player1Stop, player1Play;
    CheckBox soundOnCheck1, soundLoopCheck, soundVibrateCheck1;
    SeekBar soundVolumeSeek1;
    RadioGroup radioSingle;

    //INTERVAL TIMER
    TextView titleSelected2;
    ImageView player2Stop, player2Play;
    CheckBox soundOnCheck2, soundVibrateCheck2;
    SeekBar soundVolumeSeek2;
    RadioGroup radioInterval;

    //Vibrator
    private Vibrator vibrator1;
    /**
     * Both fields hold the same system vibrator service; each section cancels through its own
     * field.
     */
    private Vibrator vibrator2;

    /**
     * One player serves every preview in both sections, so starting any preview resets and
     * replaces whatever was playing. It is created with the activity and released in onDestroy.
     */
    final MediaPlayer mediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_settings);

        //SIMPLE TIMER
        radioSingle = findViewById(R.id.radioSingle);

        backArrow = findViewById(R.id.backArrow);

        player1Stop = findViewById(R.id.player1Stop);
        player1Play = findViewById(R.id.player1Play);

        titleSelected1 = findViewById(R.id.titleSelected1);

        soundOnCheck1 = findViewById(R.id.soundOnCheck1);
        soundLoopCheck = findViewById(R.id.soundLoopCheck);
        soundVibrateCheck1 = findViewById(R.id.soundVibrateCheck1);

        soundVolumeSeek1 = findViewById(R.id.soundVolumeSeek1);

        //INTERVAL TIMER
        radioInterval = findViewById(R.id.radioInterval);

        player2Stop = findViewById(R.id.player2Stop);
        player2Play = findViewById(R.id.player2Play);

        titleSelected2 = findViewById(R.id.titleSelected2);

        soundOnCheck2 = findViewById(R.id.soundOnCheck2);
        soundVibrateCheck2 = findViewById(R.id.soundVibrateCheck2);

        soundVolumeSeek2 = findViewById(R.id.soundVolumeSeek2);

        //Shared Preferences
        SharedPreferences prefsTimer = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);

        // Missing keys fall back to the Constants defaults: sound on, loop on and vibrate off
        // unless stored otherwise.
        fileName1 = prefsTimer.getString(Constants.SIMPLE_TIMER_PREF_AUDIO_FILE, Constants.DEFAULT_AUDIO_FILE);
        displayName1 = prefsTimer.getString(Constants.SIMPLE_TIMER_PREF_AUDIO_NAME, Constants.DEFAULT_AUDIO_NAME);
        isSound1 = prefsTimer.getBoolean(Constants.SIMPLE_TIMER_PREF_SOUND_ON_OFF, true);
        isLoop = prefsTimer.getBoolean(Constants.SIMPLE_TIMER_PREF_AUDIO_LOOP, true);
        isVibrate1 = prefsTimer.getBoolean(Constants.SIMPLE_TIMER_PREF_VIBRATE, false);
        volume1 = prefsTimer.getFloat(Constants.SIMPLE_TIMER_PREF_AUDIO_VOLUME, Constants.DEFAULT_VOLUME);

        // The interval timer has its own default file and label and no loop setting.
        fileName2 = prefsTimer.getString(Constants.TIMER_PREF_AUDIO_FILE, Constants.DEFAULT_AUDIO_FILE_INTERVAL);
        displayName2 = prefsTimer.getString(Constants.TIMER_PREF_AUDIO_NAME, Constants.DEFAULT_AUDIO_NAME_INTERVAL);
        isSound2 = prefsTimer.getBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, true);
        isVibrate2 = prefsTimer.getBoolean(Constants.TIMER_PREF_VIBRATE, false);
        volume2 = prefsTimer.getFloat(Constants.TIMER_PREF_AUDIO_VOLUME, Constants.DEFAULT_VOLUME);

        //Set title of selected radio button
        titleSelected1.setText(displayName1);
        // measure(0, 0) passes an unspecified spec for both dimensions, so getMeasuredWidth gives
        // the natural width of the new text. The width is then fixed to that value plus 2 pixels,
        // while the height stays wrap_content.
        titleSelected1.measure(0, 0);
        titleSelected1.setLayoutParams(new LinearLayout.LayoutParams(titleSelected1.getMeasuredWidth() + 2, LayoutParams.WRAP_CONTENT));

        // Nothing plays when the screen opens, so both sections start with the play icon showing.
        player1Stop.setVisibility(View.GONE);
        player1Play.setVisibility(View.VISIBLE);

        titleSelected2.setText(displayName2);
        titleSelected2.measure(0, 0);
        titleSelected2.setLayoutParams(new LinearLayout.LayoutParams(titleSelected2.getMeasuredWidth() + 2, LayoutParams.WRAP_CONTENT));

        player2Stop.setVisibility(View.GONE);
        player2Play.setVisibility(View.VISIBLE);

        //Vibrator
        vibrator1 = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Same service as vibrator1, kept in a second reference so the interval section cancels
        // through its own field.
        vibrator2 = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //Simple Timer
        //Sound on off
        if (isSound1) {
            // The initial state is applied before the listener is attached, so restoring it writes
            // nothing back to preferences.
            soundOnCheck1.setChecked(true);
            soundLoopCheck.setEnabled(true);
            soundVolumeSeek1.setEnabled(true);

            // Every child of the radio group is enabled or disabled to match the sound switch; the
            // vibrate checkbox stays enabled either way.
            for (int i = 0 ; i < radioSingle.getChildCount(); i++) {
                radioSingle.getChildAt(i).setEnabled(true) ;
            }

        } else {
            soundOnCheck1.setChecked(false);
            soundLoopCheck.setEnabled(false);
            soundVolumeSeek1.setEnabled(false);

            for (int i = 0 ; i < radioSingle.getChildCount(); i++) {
                radioSingle.getChildAt(i).setEnabled(false) ;
            }
        }

        //Sound on off switch
        soundOnCheck1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            // Saves the switch and enables or disables the loop box, the volume bar and every
            // sound choice in the simple timer section. apply() writes asynchronously.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                if (isChecked) {
                    editor.putBoolean(Constants.SIMPLE_TIMER_PREF_SOUND_ON_OFF, true);

                    soundLoopCheck.setEnabled(true);
                    soundVolumeSeek1.setEnabled(true);

                    for (int i = 0 ; i < radioSingle.getChildCount(); i++) {
                        radioSingle.getChildAt(i).setEnabled(true) ;
                    }

                } else {
                    editor.putBoolean(Constants.SIMPLE_TIMER_PREF_SOUND_ON_OFF, false);

                    soundLoopCheck.setEnabled(false);
                    soundVolumeSeek1.setEnabled(false);

                    for (int i = 0 ; i < radioSingle.getChildCount(); i++) {
                        radioSingle.getChildAt(i).setEnabled(false) ;
                    }
                }
                editor.apply();
            }
        });

        //Interval Timer
        //Sound on off
        if (isSound2) {
            // The interval section has no loop box, so only its volume bar and radio children
            // follow this switch.
            soundOnCheck2.setChecked(true);
            soundVolumeSeek2.setEnabled(true);

            for (int i = 0 ; i < radioInterval.getChildCount(); i++) {
                radioInterval.getChildAt(i).setEnabled(true) ;
            }

        } else {
            soundOnCheck2.setChecked(false);
            soundVolumeSeek2.setEnabled(false);

            for (int i = 0 ; i < radioInterval.getChildCount(); i++) {
                radioInterval.getChildAt(i).setEnabled(false) ;
            }
        }

        //Sound on off switch
        soundOnCheck2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            // Same as the simple timer switch but under the interval key, without a loop box.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                if (isChecked) {
                    editor.putBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, true);

                    soundVolumeSeek2.setEnabled(true);

                    for (int i = 0 ; i < radioInterval.getChildCount(); i++) {
                        radioInterval.getChildAt(i).setEnabled(true) ;
                    }

                } else {
                    editor.putBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, false);

                    soundVolumeSeek2.setEnabled(false);

                    for (int i = 0 ; i < radioInterval.getChildCount(); i++) {
                        radioInterval.getChildAt(i).setEnabled(false) ;
                    }
                }
                editor.apply();
            }
        });

        //Loop on off
        if (isLoop){
            // Set before its listener is attached, as with the sound switch, so nothing is
            // rewritten at startup.
            soundLoopCheck.setChecked(true);
        } else {
            soundLoopCheck.setChecked(false);
        }

        //Loop on off switch
        soundLoopCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            // Saves the loop choice only; no preview on this screen reads isLoop.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                if (isChecked) {
                    editor.putBoolean(Constants.SIMPLE_TIMER_PREF_AUDIO_LOOP, true);
                } else {
                    editor.putBoolean(Constants.SIMPLE_TIMER_PREF_AUDIO_LOOP, false);
                }
                editor.apply();
            }
        });

        //Single
        if (isVibrate1){
            soundVibrateCheck1.setChecked(true);
        } else {
            soundVibrateCheck1.setChecked(false);
        }

        // Besides saving, keeps isVibrate1 current and acts at once. Turning it on while any
        // preview plays starts the repeating pattern, and turning it off cancels vibration.
        soundVibrateCheck1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                if (isChecked) {
                    editor.putBoolean(Constants.SIMPLE_TIMER_PREF_VIBRATE, true);
                    isVibrate1 = true;
                    // isPlaying is true for a preview from either section, since both share one
                    // player.
                    if (mediaPlayer.isPlaying()) {
                        // Android vibration pattern: even indices are pauses and odd indices are
                        // vibrations, in milliseconds. After a 0 ms wait it runs 100 ms on and 500
                        // ms off five times. Repeat index 5 then restarts at the 100 ms pulse at
                        // index 5, giving 100 on and 500 off until cancel() is called.
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator1.vibrate(pattern, 5);
                    }
                } else {
                    editor.putBoolean(Constants.SIMPLE_TIMER_PREF_VIBRATE, false);
                    isVibrate1 = false;
                    // hasVibrator keeps cancel from running on a device without a vibrator.
                    if (vibrator1.hasVibrator()) {
                        vibrator1.cancel();
                    }
                }
                editor.apply();
            }
        });

        //Interval
        if (isVibrate2){
            soundVibrateCheck2.setChecked(true);
        } else {
            soundVibrateCheck2.setChecked(false);
        }

        // Interval counterpart of the listener above, using isVibrate2, vibrator2 and the interval
        // key.
        soundVibrateCheck2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                if (isChecked) {
                    editor.putBoolean(Constants.TIMER_PREF_VIBRATE, true);
                    isVibrate2 = true;
                    if (mediaPlayer.isPlaying()) {
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator2.vibrate(pattern, 5);
                    }
                } else {
                    editor.putBoolean(Constants.TIMER_PREF_VIBRATE, false);
                    isVibrate2 = false;
                    if (vibrator2.hasVibrator()) {
                        vibrator2.cancel();
                    }
                }
                editor.apply();
            }
        });

        //Volume
        //Single
        soundVolumeSeek1.setProgress((int)(volume1 * 10));
        // Stored volume maps to progress by multiplying by 10 and truncating, so 0.75 becomes 7
        // and reads back as 0.7. Setting the progress before the listener is attached keeps
        // onProgressChanged from firing here.
        soundVolumeSeek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes only the final volume once the drag ends, not every intermediate step.
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                editor.putFloat(Constants.SIMPLE_TIMER_PREF_AUDIO_VOLUME, volume1);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar starts a preview of the selected sound so the volume can be
                // heard while dragging. The reset stops any earlier preview first, so the sound
                // restarts from the beginning.
                mediaPlayer.reset();
                String packageName = getApplicationContext().getPackageName();
                // getIdentifier returns 0 when no raw resource has this name. Playback is then
                // skipped entirely and the icons stay unchanged.
                int resID = getResources().getIdentifier(fileName1, "raw", packageName);
                // Builds an android.resource URI from the package and raw name; with file name
                // bell_zen the path ends in /raw/bell_zen.
                String resourcePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + fileName1;
                if (resID != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(Settings.this, Uri.parse(resourcePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.start();
                    // Vibration follows the same flag that the vibrate checkbox keeps current.
                    if (isVibrate1) {
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator1.vibrate(pattern, 5);
                    }
                    player1Stop.setVisibility(View.VISIBLE);
                    player1Play.setVisibility(View.GONE);
                }
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 7 gives 0.7. The field and the live player volume change together,
                // whether or not a preview is playing.
                volume1 = progress / 10f;
                mediaPlayer.setVolume(volume1,volume1);
            }
        });
        //IntervaL
        soundVolumeSeek2.setProgress((int)(volume2 * 10));
        // Interval counterpart of the bar above, using fileName2, volume2, isVibrate2 and the
        // interval key.
        soundVolumeSeek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
                Editor editor = prefsEdit.edit();
                editor.putFloat(Constants.TIMER_PREF_AUDIO_VOLUME, volume2);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mediaPlayer.reset();
                String packageName = getApplicationContext().getPackageName();
                // Same raw-resource lookup as the simple timer bar; a 0 id skips playback.
                int resID = getResources().getIdentifier(fileName2, "raw", packageName);
                String resourcePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + fileName2;
                if (resID != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(Settings.this, Uri.parse(resourcePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.start();
                    if (isVibrate2) {
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator2.vibrate(pattern, 5);
                    }
                    player2Stop.setVisibility(View.VISIBLE);
                    player2Play.setVisibility(View.GONE);
                }
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same progress-to-volume mapping as volume1, so progress 3 gives 0.3.
                volume2 = progress / 10f;
                mediaPlayer.setVolume(volume2,volume2);
            }
        });

        // Plays the simple timer's saved sound at its saved volume, vibrates if enabled and shows
        // the stop icon.
        player1Play.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setDataSource needs the player to be idle, so it is reset first, as a preview
                // may have played before.
                mediaPlayer.reset();
                String packageName = getPackageName();
                int resID = getResources().getIdentifier(fileName1, "raw", packageName);
                String resourcePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + fileName1;
                // When the name has no raw resource, nothing plays and the play icon stays
                // visible.
                if (resID != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(Settings.this, Uri.parse(resourcePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Volume is applied after prepare and before start, so the preview begins at
                    // the chosen level.
                    mediaPlayer.setVolume(volume1,volume1);
                    mediaPlayer.start();
                    if (isVibrate1) {
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator1.vibrate(pattern, 5);
                    }
                    player1Stop.setVisibility(View.VISIBLE);
                    player1Play.setVisibility(View.GONE);
                }
            }
        });

        // Interval counterpart of the play button above, using the fileName2, volume2 and
        // isVibrate2 values.
        player2Play.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset puts the shared player back to idle, which also stops a preview from the
                // other section.
                mediaPlayer.reset();
                String packageName = getPackageName();
                int resID = getResources().getIdentifier(fileName2, "raw", packageName);
                String resourcePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + fileName2;
                if (resID != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(Settings.this, Uri.parse(resourcePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.setVolume(volume2,volume2);
                    mediaPlayer.start();
                    if (isVibrate2) {
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator2.vibrate(pattern, 5);
                    }
                    player2Stop.setVisibility(View.VISIBLE);
                    player2Play.setVisibility(View.GONE);
                }
            }
        });

        //Check selected Radios
        // getIdentifier with type "id" turns the stored file name into the radio button of the
        // same name. If no such id exists it returns 0, findViewById finds nothing and setChecked
        // fails.
        RadioButton button1 = findViewById(getResources().getIdentifier(fileName1, "id", getPackageName()));
        button1.setChecked(true);

        RadioButton button2 = findViewById(getResources().getIdentifier(fileName2, "id", getPackageName()));
        button2.setChecked(true);


        // One completion listener for the shared player. When a preview ends on its own, both
        // vibrators are cancelled, because the repeating pattern would otherwise keep going.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    if (vibrator1.hasVibrator()) {
                        vibrator1.cancel();
                    }
                    if (vibrator2.hasVibrator()) {
                        vibrator2.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handler for the simple timer sound radios, with the View-parameter signature Android click
     * handlers use.
     */
    public void onRadioClicked1(View view) {

        // The file name changes only when the clicked button is checked; the label is set either
        // way.
        boolean isChecked = ((RadioButton) view).isChecked();

        // Stops the current preview before a new sound is chosen.
        mediaPlayer.reset();

        SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
        Editor editor = prefsEdit.edit();
        // Maps each radio id to its raw file name and label. An id not listed leaves both as they
        // were, and they are then saved again unchanged.
        switch(view.getId()) {

            case R.id.bell_home:
                if (isChecked)
                    fileName1 = "bell_home";
                displayName1 = "Home";
                break;

            case R.id.bell_sport:
                if (isChecked)
                    fileName1 = "bell_sport";
                displayName1 = "Sport";
                break;

            case R.id.bell_zen:
                if (isChecked)
                    fileName1 = "bell_zen";
                displayName1 = "Zen";
                break;

            case R.id.bell_dog:
                if (isChecked)
                    fileName1 = "bell_dog";
                displayName1 = "Dog";
                break;

            case R.id.song_bliss:
                if (isChecked)
                    fileName1 = "song_bliss";
                displayName1 = "Spiritual";
                break;

            case R.id.song_reggae:
                if (isChecked)
                    fileName1 = "song_reggae";
                displayName1 = "Reggae";
                break;

            case R.id.song_folk:
                if (isChecked)
                    fileName1 = "song_folk";
                displayName1 = "Song Folk";
                break;
        }

        // File name and label are saved under separate keys, and onCreate reads them back the next
        // time the screen opens.
        editor.putString(Constants.SIMPLE_TIMER_PREF_AUDIO_FILE, fileName1);
        editor.putString(Constants.SIMPLE_TIMER_PREF_AUDIO_NAME, displayName1);
        editor.apply();

        //Set title of selected radio button
        titleSelected1.setText(displayName1);
        titleSelected1.measure(0, 0);
        titleSelected1.setLayoutParams(new LinearLayout.LayoutParams(titleSelected1.getMeasuredWidth() + 2, LayoutParams.WRAP_CONTENT));


        // Plays the new choice right away as a preview, using the current volume1 and vibrate
        // flag. When the name has no raw resource, nothing plays.
        String packageName = getApplicationContext().getPackageName();
        int resID = getResources().getIdentifier(fileName1, "raw", packageName);
        String resourcePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + fileName1;
        if (resID != 0) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(Settings.this, Uri.parse(resourcePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setVolume(volume1,volume1);
            mediaPlayer.start();
            if (isVibrate1) {
                long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                vibrator1.vibrate(pattern, 5);
            }
            player1Stop.setVisibility(View.VISIBLE);
            player1Play.setVisibility(View.GONE);
        }
    }

    /**
     * Interval counterpart of onRadioClicked1, covering the four interval sounds and saving under
     * the interval keys.
     */
    public void onRadioClicked2(View view) {

        // As above, only a checked button changes the file name.
        boolean isChecked = ((RadioButton) view).isChecked();

        mediaPlayer.reset();

        SharedPreferences prefsEdit = getSharedPreferences(Constants.PREF_CAT_SETTINGS, MODE_PRIVATE);
        Editor editor = prefsEdit.edit();
        switch(view.getId()) {

            case R.id.int_home:
                if (isChecked)
                    fileName2 = "int_home";
                displayName2 = "Home";
                break;

            case R.id.int_sport:
                if (isChecked)
                    fileName2 = "int_sport";
                displayName2 = "Sport";
                break;

            case R.id.int_dog:
                if (isChecked)
                    fileName2 = "int_dog";
                displayName2 = "Dog";
                break;

            case R.id.int_zen:
                if (isChecked)
                    fileName2 = "int_zen";
                displayName2 = "Zen";
                break;
        }

        // Saved under the interval keys that onCreate reads into fileName2 and displayName2.
        editor.putString(Constants.TIMER_PREF_AUDIO_FILE, fileName2);
        editor.putString(Constants.TIMER_PREF_AUDIO_NAME, displayName2);
        editor.apply();

        //Set title of selected radio button
        titleSelected2.setText(displayName2);
        titleSelected2.measure(0, 0);
        titleSelected2.setLayoutParams(new LinearLayout.LayoutParams(titleSelected2.getMeasuredWidth() + 2, LayoutParams.WRAP_CONTENT));

        // Previews the chosen interval sound at volume2, vibrating when isVibrate2 is set.
        String packageName = getApplicationContext().getPackageName();
        int resID = getResources().getIdentifier(fileName2, "raw", packageName);
        String resourcePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + fileName2;
        if (resID != 0) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(Settings.this, Uri.parse(resourcePath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setVolume(volume2,volume2);
            mediaPlayer.start();
            if (isVibrate2) {
                long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                vibrator2.vibrate(pattern, 5);
            }
            player2Stop.setVisibility(View.VISIBLE);
            player2Play.setVisibility(View.GONE);
        }
    }

    /**
     * Stop handler for the simple timer section. The player is reset and the icons swapped only
     * when something is playing, while vibration is cancelled in every case.
     */
    public void player1Stop (View view) {
        if (mediaPlayer.isPlaying()) {

            // Reset rather than stop returns the player to idle, so the next preview can set a
            // data source directly.
            mediaPlayer.reset();

            player1Stop.setVisibility(View.GONE);
            player1Play.setVisibility(View.VISIBLE);
        }

        if (vibrator1.hasVibrator()) {
            vibrator1.cancel();
        }
    }

    /**
     * Interval counterpart of player1Stop, cancelling through vibrator2.
     */
    public void player2Stop (View view) {
        if (mediaPlayer.isPlaying()) {

            mediaPlayer.reset();

            player2Stop.setVisibility(View.GONE);
            player2Play.setVisibility(View.VISIBLE);
        }

        if (vibrator2.hasVibrator()) {
            vibrator2.cancel();
        }

    }

    //Back to intent
    public void backArrow(View view) {

        //Stop audio if playing
        if (mediaPlayer.isPlaying()) {
            // Only paused here; the player is released in onDestroy after the finish() below.
            mediaPlayer.pause();
        }
        if (vibrator1.hasVibrator()) {
            vibrator1.cancel();
        }
        if (vibrator2.hasVibrator()) {
            vibrator2.cancel();
        }
        //Return to several activities
        SharedPreferences prefsGeneral = getSharedPreferences(Constants.PREF_CAT_GENERAL, MODE_PRIVATE);
        // Name of the screen that opened settings, SimpleTimer when unset. Any value not listed
        // falls to the default branch, which opens IntervalTimer.
        String lastActivity = prefsGeneral.getString(Constants.GENERAL_PREF_LAST_ACTIVITY, "SimpleTimer");
        Intent intent;
        switch (lastActivity) {
            case "SimpleTimer":
                intent = new Intent(this, SimpleTimer.class);
                break;
            case "Stopwatch":
                intent = new Intent(this, Stopwatch.class);
                break;
            case "IntervalTimer":
                intent = new Intent(this, IntervalTimer.class);
                break;
            default:
                intent = new Intent(this, IntervalTimer.class);
                break;
        }
        // The target activity starts before this one finishes. The first overridePendingTransition
        // removes the open animation, and the call after finish() sets the slide used for this
        // exit.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //System Back button
    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the same stop and routing steps as backArrow.
        super.onBackPressed();

        //Stop audio if playing
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (vibrator1.hasVibrator()) {
            vibrator1.cancel();
        }

        //Return to initial activity
        SharedPreferences prefsGeneral = getSharedPreferences(Constants.PREF_CAT_GENERAL, MODE_PRIVATE);
        // Same lookup and fallback as backArrow: unset means SimpleTimer, unknown means
        // IntervalTimer.
        String lastActivity = prefsGeneral.getString(Constants.GENERAL_PREF_LAST_ACTIVITY, "SimpleTimer");
        Intent intent;
        switch (lastActivity) {
            case "SimpleTimer":
                intent = new Intent(this, SimpleTimer.class);
                break;
            case "Stopwatch":
                intent = new Intent(this, Stopwatch.class);
                break;
            case "IntervalTimer":
                intent = new Intent(this, IntervalTimer.class);
                break;
            default:
                intent = new Intent(this, IntervalTimer.class);
                break;
        }

        // Same transition order as backArrow: no animation on start, then the slide after
        // finish().
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    //Kill when app is in background or phone standby.
    @Override
    public void onStop() {
        // Runs when the screen is hidden, either in the background or on standby.
        super.onStop();
        //Stop audio if playing
        if (mediaPlayer.isPlaying()) {
            // The player is stopped and released only when a preview is playing at this moment.
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (vibrator1.hasVibrator()) {
            vibrator1.cancel();
        }
        // Finishing here means returning to the app later does not reopen this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the activity is destroyed.
        mediaPlayer.release();
    }
}
