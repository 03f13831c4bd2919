/*
 * Runs a single countdown timer screen. The user sets a duration with a rotary Croller (whole
 * minutes) and two buttons (±10 s), then starts or pauses the countdown. On completion the display
 * blinks while an optional sound and vibration play until cleared. The duration chosen while idle
 * is stored in SharedPreferences; onCreate, resetTimer and the lifecycle callbacks reload it, so
 * it is the start point every reset returns to. timeMilli is the shared state: the controls edit
 * it, CountDownTimer ticks overwrite it with the remaining time, and updateTimeView renders it.
 */
package app.rallarex.elotimer.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.data.Constants;
import app.rallarex.elotimer.utils.OnSwipeTouchListener;

import com.sdsmdg.harjot.crollerTest.Croller;

/**
 * Also listens to its own popup menu and to the finish blink animation, whose callbacks are empty.
 */
public class SimpleTimer extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, Animation.AnimationListener {

    /**
     * Time shown, in milliseconds; while counting it holds the remaining time from the last tick,
     * so a pause keeps it and the next start resumes from it.
     */
    private long timeMilli = 0;
    /**
     * Whether the alarm sound repeats; read once in onCreate from the stored settings, default
     * true.
     */
    private boolean looping = true;
    private boolean isRunning = false;
    private boolean isPaused = false;
    /**
     * Set when a countdown finishes and cleared by resetTimer or clearTimer; the start button and
     * the delayed auto-reset check it.
     */
    private boolean isCompleted = false;
    private TextView timeView, centView;
    private Vibrator vibrator;
    private CountDownTimer countDownTimer;
    CountDownTimer mpTimer;
    Button start, reset, clear;
    Animation animBlink;
    private Button hoursMinus, hoursPlus;
    private Croller croller;
    private MediaPlayer mp;
    private LinearLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_timer);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        swipeLayout = findViewById(R.id.swipeLayout);
        timeView = findViewById(R.id.timeView);
        centView = findViewById(R.id.centView);
        croller = findViewById(R.id.croller);
        hoursMinus = findViewById(R.id.hoursMinus);
        hoursPlus = findViewById(R.id.hoursPlus);
        start = findViewById(R.id.start);
        reset = findViewById(R.id.reset);
        clear = findViewById(R.id.clear);

        // Save current activity
        SharedPreferences prefsLast = getSharedPreferences(Constants.PREF_CAT_GENERAL, MODE_PRIVATE);
        SharedPreferences.Editor editorLast = prefsLast.edit();
        editorLast.putString(Constants.GENERAL_PREF_LAST_ACTIVITY, "SimpleTimer");
        editorLast.apply();

        SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);

        // Restores the last duration chosen on this screen, or 0 on first use.
        timeMilli = prefs.getLong(Constants.SIMPLE_TIMER_PREF_MILLI, 0);
        looping = prefs.getBoolean(Constants.SIMPLE_TIMER_PREF_AUDIO_LOOP, true);

        updateTimeView();
        // The Croller counts whole minutes, so 125000 ms shows as progress 2.
        croller.setProgress((int) (timeMilli / 60000));
        croller.setStartOffset(25);
        croller.setSweepAngle(310);
        croller.setLabelSize(0);
        croller.setProgressPrimaryStrokeWidth(10);
        croller.setProgressSecondaryStrokeWidth(10);

        // Touching the dial pauses a running countdown; returning false leaves the event to the
        // Croller, so the drag still turns it.
        croller.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (isRunning) {
                    pauseTimer();
                }
                return false;
            }
        });

        croller.setOnProgressChangedListener(new Croller.onProgressChangedListener() {
            public void onProgressChanged(int progress) {
                // Only a change of whole minutes rewrites the time, snapping it to the minute:
                // from 125000 ms (progress 2), a turn to 3 gives 180000 ms. A report of the same
                // minute count keeps the seconds.
                if (progress != timeMilli / 60000) {
                    timeMilli = progress * 60000;
                    updateTimeView();
                }
                // The stored start value is written only while no countdown runs, so
                // remaining-time updates never replace the duration that a reset returns to.
                if (!isRunning) {
                    SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(Constants.SIMPLE_TIMER_PREF_MILLI, timeMilli);
                    editor.apply();
                }
            }
        });

        mp = new MediaPlayer();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        hoursMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Editing stops a running countdown first; the step is 10000 ms, clamped so 4000
                // ms goes to 0 rather than below.
                pauseTimer();
                if (timeMilli - 10000 >= 0)
                    timeMilli = timeMilli - 10000;
                else
                    timeMilli = 0;

                updateTimeView();
                croller.setProgress((int) (timeMilli / 60000));

                SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(Constants.SIMPLE_TIMER_PREF_MILLI, timeMilli);
                editor.apply();
            }
        });

        hoursPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseTimer();
                // No upper bound: each press adds 10000 ms, and the new value is stored as the
                // start duration.
                timeMilli = timeMilli + 10000;

                updateTimeView();
                croller.setProgress((int) (timeMilli / 60000));

                SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(Constants.SIMPLE_TIMER_PREF_MILLI, timeMilli);
                editor.apply();
            }
        });

        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With nothing running, a zero time does nothing; otherwise the same button
                // toggles between start and pause.
                if (!isRunning) {
                    if (timeMilli > 0) {
                        startTimer();
                    }
                } else if (isRunning)
                    pauseTimer();

                // After a finish, isRunning is false, so the press first goes through the start
                // branch. resetTimer then cancels any countdown so started, stops sound, vibration
                // and blink, and restores the stored duration.
                if (isCompleted) {
                    resetTimer();
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetTimer();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearTimer();
            }
        });

        // Horizontal swipes reset this timer and move to the neighbouring screens: right to the
        // stopwatch, left to the interval timer, each with a matching slide direction. Vertical
        // swipes do nothing.
        swipeLayout.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeRight() {
                resetTimer();
                Intent intent = new Intent(SimpleTimer.this, Stopwatch.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            public void onSwipeLeft() {
                resetTimer();
                Intent intent = new Intent(SimpleTimer.this, IntervalTimer.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
            }

        });

        timeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // animBlink exists only once a countdown has finished, so before that a tap on the
                // time does nothing; after it, the tap silences the alarm and restores the stored
                // duration.
                if (animBlink != null) {
                    animBlink.cancel();
                    animBlink.reset();
                    timeView.clearAnimation();
                    centView.clearAnimation();

                    if (mp != null && mp.isPlaying())
                        mp.reset();

                    resetTimer();

                    if (vibrator.hasVibrator())
                        vibrator.cancel();
                }
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // A looping player does not report completion, so this ends the alarm on its own only
            // when looping is off; any exception here is printed and ignored.
            public void onCompletion(MediaPlayer player) {
                try {
                    if (!looping) {
                        animBlink.cancel();
                        animBlink.reset();
                        timeView.clearAnimation();
                        centView.clearAnimation();

                        resetTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts down from the current timeMilli, so after a pause it resumes from the remaining time;
     * the 80 ms tick is short enough to keep the hundredths display moving.
     */
    private void startTimer() {
        start.setText(R.string.pause);
        isRunning = true;
        countDownTimer = new CountDownTimer(timeMilli, 80) {

            public void onTick(long millisUntilFinished) {
                // Writing the remaining time back into timeMilli is what lets pauseTimer keep it.
                timeMilli = millisUntilFinished;
                updateTimeView();
                croller.setProgress((int) (millisUntilFinished / 60000));
            }

            public void onFinish() {
                isRunning = false;
                isCompleted = true;
                // The last tick can leave a nonzero hundredths value, so the fraction is set to
                // zero explicitly.
                centView.setText(R.string.t_00c);

                // animation
                animBlink = AnimationUtils.loadAnimation(SimpleTimer.this, R.anim.blink);
                animBlink.setAnimationListener(SimpleTimer.this);
                timeView.startAnimation(animBlink);
                centView.startAnimation(animBlink);
                // The start button now reads stop, and its next press resets.
                start.setText(R.string.stop);

                SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);

                Boolean sound_on = prefs.getBoolean(Constants.SIMPLE_TIMER_PREF_SOUND_ON_OFF, true);
                Boolean vibrate = prefs.getBoolean(Constants.SIMPLE_TIMER_PREF_VIBRATE, false);
                String audioFileName = prefs.getString(Constants.SIMPLE_TIMER_PREF_AUDIO_FILE, Constants.DEFAULT_AUDIO_FILE);
                Float volume = prefs.getFloat(Constants.SIMPLE_TIMER_PREF_AUDIO_VOLUME, Constants.DEFAULT_VOLUME);

                // Sound
                if (sound_on) {
                    // Builds a resource URI to the raw audio file named in the settings.
                    String uri = "android.resource://" + getPackageName() + "/raw/" + audioFileName;

                    try {
                        mp.setDataSource(SimpleTimer.this, Uri.parse(uri));
                    } catch (Exception e) {
                    }
                    try {
                        mp.prepare();
                    } catch (Exception e) {
                    }

                    // With looping on, the sound repeats until pauseTimer, resetTimer or a tap on
                    // the time resets the player.
                    if (looping) {
                        mp.setLooping(true);
                    }

                    // The same volume from the settings is used for the left and right channels.
                    mp.setVolume(volume, volume);
                    mp.start();

                } else {
                    // With sound off and looping off, the finished state clears itself after 10000
                    // ms (10 s), unless it was cleared before, so that a new countdown runs on.
                    if (!looping) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCompleted)
                                    resetTimer();
                            }
                        }, 10000);
                    }
                }

                // Vibrate
                if (vibrate) {
                    // Entries alternate wait and vibrate lengths in ms: no delay, then 100 ms
                    // pulses 500 ms apart.
                    long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};

                    // Start immediately / Repeat from index 5 until cancelled
                    vibrator.vibrate(pattern, 5);
                }
            }
        }.start();
    }

    /**
     * Keeps timeMilli at the last tick's remaining time so start resumes, and silences any alarm
     * sound by resetting the player. It runs on every dial touch and ±10 s press, even when
     * nothing is counting.
     */
    public void pauseTimer() {
        isRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mpTimer != null) {
            mpTimer.cancel();
        }
        mp.reset();

        isPaused = true;
        start.setText(R.string.start);
    }

    /**
     * Splits timeMilli into fields. For example, 3723450 ms gives 1 h, 62 % 60 = 2 min, 3723 % 60
     * = 3 s and 372345 % 100 = 45, shown as "01:02:03" and ":45". Hours wrap at 24.
     */
    private void updateTimeView() {

        int hours = (int) (timeMilli / 3600000) % 24;
        int minutes = (int) (timeMilli / 60000) % 60;
        int seconds = (int) (timeMilli / 1000) % 60;
        int hundreds = (int) (timeMilli / 10) % 100;

        timeView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        centView.setText(String.format(":%02d", hundreds));
    }

    /**
     * Stops everything and returns to the stored duration, which is the value last chosen while
     * idle, not the remaining time; the stored value itself is left unchanged.
     */
    public void resetTimer() {
        isRunning = false;

        // get saved timer value
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
        timeMilli = prefs.getLong(Constants.SIMPLE_TIMER_PREF_MILLI, 0);
        updateTimeView();
        croller.setProgress((int) (timeMilli / 60000));

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mpTimer != null) {
            mpTimer.cancel();
        }
        mp.reset();
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        if (animBlink != null) {
            animBlink.cancel();
            animBlink.reset();

            timeView.clearAnimation();
            centView.clearAnimation();
        }
        start.setText(R.string.start);

        isCompleted = false;
    }

    /**
     * Stops the same things as resetTimer, but sets the time to zero and stores zero, so later
     * resets and restarts also begin from zero.
     */
    public void clearTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mpTimer != null) {
            mpTimer.cancel();
        }
        mp.reset();
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        if (animBlink != null) {
            animBlink.cancel();
            animBlink.reset();

            timeView.clearAnimation();
            centView.clearAnimation();
        }

        timeMilli = 0;

        croller.setProgress(0);
        updateTimeView();

        start.setText(R.string.start);

        isCompleted = false;

        // save timer value
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Constants.SIMPLE_TIMER_PREF_MILLI, 0);
        editor.apply();
    }

    /**
     * Public with a View parameter so a layout can bind it as a click handler; it resets first,
     * like the swipe that leads to the same screen.
     */
    public void openStopwatchActivity(View view) {
        resetTimer();
        startActivity(new Intent(this, Stopwatch.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void openIntervalTimerActivity(View view) {
        resetTimer();
        startActivity(new Intent(this, IntervalTimer.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Resets the timer before the menu opens, so a countdown does not run on behind the menu or
     * any screen it opens.
     */
    public void showMenu(View view) {
        resetTimer();
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.menu_main);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the items it handles and false for any other.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivity(new Intent(SimpleTimer.this, Settings.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            case R.id.menu_share:
                // Any failure while offering the share chooser is ignored.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=app.rallarex.elotimer" + "\n\n");
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_title)));
                } catch (Exception e) {
                }
                return true;
            case R.id.menu_rate:
                // Tries the store app's market link first; if no app handles it, the same page
                // opens over the web.
                Uri uriGoogle = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarketGoogle = new Intent(Intent.ACTION_VIEW, uriGoogle);
                goToMarketGoogle.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarketGoogle);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;
            case R.id.menu_elo:
                Uri uriGoogle1 = Uri.parse("https://play.google.com/store/apps/developer?id=demo+studio");
                Intent goToMarketGoogle1 = new Intent(Intent.ACTION_VIEW, uriGoogle1);
                goToMarketGoogle1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarketGoogle1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=demostudio")));
                }
                return true;
            case R.id.menu_credits:
                DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Pressing OK finishes and restarts this activity from its own
                                // launching intent.
                                finish();
                                startActivity(getIntent());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage(R.string.credits_dialog)
                        .setPositiveButton(R.string.ok, dialogClickListener1)
                        .setTitle(R.string.credits_dialog_title)
                        .show();
                return true;
            case R.id.menu_contact:
                DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                startActivity(getIntent());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage(R.string.contact_us_email)
                        .setPositiveButton(R.string.ok, dialogClickListener2)
                        .setTitle(R.string.contact_us_title)
                        .show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // As on every other way off this screen, the countdown is stopped, so no alarm follows.
        resetTimer();
        super.onBackPressed();
        if (mp.isPlaying())
            mp.stop();

        if (vibrator.hasVibrator())
            vibrator.cancel();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reloads the stored duration into timeMilli without redrawing; onResume draws it.
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
        timeMilli = prefs.getLong(Constants.SIMPLE_TIMER_PREF_MILLI, 0);

        if (mp.isPlaying())
            mp.stop();

        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs before onStop, so any paused remaining time is already replaced by the stored
        // duration when the screen comes back.
        SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
        timeMilli = prefs.getLong(Constants.SIMPLE_TIMER_PREF_MILLI, 0);

        if (mp.isPlaying())
            mp.stop();

        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = getSharedPreferences(Constants.PREF_CAT_SIMPLE_TIMER, MODE_PRIVATE);
        // Returning to the screen always shows the stored duration, not a remaining time.
        timeMilli = prefs.getLong(Constants.SIMPLE_TIMER_PREF_MILLI, 0);
        updateTimeView();
        croller.setProgress((int) (timeMilli / 60000));
    }

    /**
     * The blink animation reports its events here, but no callback acts on them.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
