/*
 * Runs a two-phase interval countdown: interval one counts down, then interval two, and the pair
 * repeats for a chosen number of cycles. The durations and cycle count live in the timer
 * preferences. They are loaded in onCreate and again in stopTimer, and each edit from the seek
 * bars, plus/minus buttons or cycle buttons is written back. Per-interval running and paused flags
 * decide what the single start button does. One CountDownTimer per interval refreshes the display
 * every 10 ms. A second one per interval fires a sound and optional vibration 9.9 s before that
 * interval ends. Swiping away, the navigation methods and the back key all call stopTimer first,
 * which cancels all four countdowns and restores the stored settings.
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
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.data.Constants;
import app.rallarex.elotimer.utils.OnSwipeTouchListener;

/**
 * Screen for the interval timer; it also serves as the listener for its own popup menu.
 */
public class IntervalTimer extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    private LinearLayout swipeLayout;
    SeekBar seekBar1, seekBar2;
    TextView timerOneView, timerOneMillis;
    TextView timerTwoView, timerTwoMillis;
    TextView cyclesLeftNumber, cyclesLeftTitle;
    Button start, reset, clear;
    CountDownTimer mpTimerOne, mpTimerTwo;
    Button seekMinus1, seekPlus1, seekMinus2, seekPlus2, cycleMinus, cyclePlus;
    /**
     * Live remaining time of interval one, in ms. onTick overwrites it, and a new countdown starts
     * from it, so a paused interval resumes from where it stopped.
     */
    private long timeOneMilli = 0L;
    /**
     * Configured duration of interval one. resetViewOne copies it back into timeOneMilli when the
     * interval finishes, and the start button does nothing while it is 0.
     */
    private long timeOneMilliOrigin = 0L;
    private long timeTwoMilli = 0L;
    private long timeTwoMilliOrigin = 0L;
    ImageView save;
    /**
     * Pause methods set the paused flag and clear the running flag. onFinish handlers and
     * stopTimer clear both.
     */
    private boolean isRunningOne = false;
    private boolean isRunningTwo = false;
    private boolean isPausedOne = false;
    private boolean isPausedTwo = false;
    private CountDownTimer countDownTimerOne;
    private CountDownTimer countDownTimerTwo;
    private MediaPlayer mp;
    private Vibrator vibrator;
    private boolean soundOn;
    /**
     * cyclesOriginal is the stored count, cycles the pairs still to start, and cyclesCountdown the
     * number shown for the pair in progress.
     */
    private int cyclesOriginal = 1;
    private int cyclesCountdown = 1;
    private int cycles = 1;
    long mpTimerMilli;
    long mpTimerTwoMilli;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_timer);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Written on each creation, so the general preferences name the screen opened most
        // recently.
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_GENERAL, MODE_PRIVATE).edit();
        editor.putString(Constants.GENERAL_PREF_LAST_ACTIVITY, "IntervalTimer");
        editor.apply();

        swipeLayout = findViewById(R.id.swipeLayout);
        seekBar1 = findViewById(R.id.seekBar1);
        seekBar2 = findViewById(R.id.seekBar2);
        timerOneView = findViewById(R.id.timerOneView);
        timerOneMillis = findViewById(R.id.timerOneMillis);
        timerTwoView = findViewById(R.id.timerTwoView);
        timerTwoMillis = findViewById(R.id.timerTwoMillis);
        cyclesLeftNumber = findViewById(R.id.cyclesLeftNumber);
        cyclesLeftTitle = findViewById(R.id.cyclesLeftTitle);
        start = findViewById(R.id.start);
        reset = findViewById(R.id.reset);
        clear = findViewById(R.id.clear);
        seekMinus1 = findViewById(R.id.seekMinus1);
        seekPlus1 = findViewById(R.id.seekPlus1);
        seekMinus2 = findViewById(R.id.seekMinus2);
        seekPlus2 = findViewById(R.id.seekPlus2);
        cycleMinus = findViewById(R.id.cycleMinus);
        cyclePlus = findViewById(R.id.cyclePlus);
        save = findViewById(R.id.save);

        // Initialize MediaPlayer
        mp = new MediaPlayer();

        // Initialize Vibrator
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Shared preferences
        SharedPreferences pref = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE);
        // With nothing stored, the defaults are 1 cycle, 0 ms for both intervals, and sound on.
        // The origins are copied so the start check and the end-of-interval reset see the stored
        // durations.
        cyclesOriginal = pref.getInt(Constants.TIMER_PREF_CYCLES, 1);
        timeOneMilli = pref.getLong(Constants.TIMER_PREF_ONE_MILLI, 0L);
        timeOneMilliOrigin = timeOneMilli;
        timeTwoMilli = pref.getLong(Constants.TIMER_PREF_TWO_MILLI, 0L);
        timeTwoMilliOrigin = timeTwoMilli;
        soundOn = pref.getBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, true);

        // The bars are set before their listeners are attached below, so these setProgress calls
        // trigger no onProgressChanged.
        updateViewOne();
        updateViewTwo();
        updateSeekBar1();
        updateSeekBar2();
        cyclesLeftNumber.setText(String.valueOf(cyclesOriginal));
        // All three counters start at the stored count, so the first start shows the full number.
        cycles = cyclesCountdown = cyclesOriginal;
        // Exactly one cycle takes the singular title; any other count takes the plural.
        if (cyclesCountdown == 1) {
            cyclesLeftTitle.setText(R.string.cycles_left_single);
        } else {
            cyclesLeftTitle.setText(R.string.cycles_left);
        }

        // Seek bar progress is in whole minutes of interval one.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging to another minute sets whole minutes and drops any seconds: progress 5
                // gives 300000 ms. The same minute keeps them, so 90000 ms stays as it is at 1.
                if (progress != timeOneMilli / 60000) {
                    timeOneMilli = progress * 60000;
                    updateViewOne();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pause timer if running
                if (isRunningOne) {
                    pauseTimerOne();
                }
                if (isRunningTwo) {
                    pauseTimerTwo();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Save seekBar minutes value
                timeOneMilliOrigin = timeOneMilli;
                SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                editor.putLong(Constants.TIMER_PREF_ONE_MILLI, timeOneMilliOrigin);
                editor.apply();
            }
        });

        // Same as the first bar, for interval two and its own preference key.
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress != timeTwoMilli / 60000) {
                    timeTwoMilli = progress * 60000;
                    updateViewTwo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pause timer if running
                if (isRunningOne) {
                    pauseTimerOne();
                }
                if (isRunningTwo) {
                    pauseTimerTwo();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Save seekBar minutes value
                timeTwoMilliOrigin = timeTwoMilli;
                SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                editor.putLong(Constants.TIMER_PREF_TWO_MILLI, timeTwoMilliOrigin);
                editor.apply();
            }
        });

        // Steps interval one down by 10 s. Both intervals are paused even when the value is too
        // small to change.
        seekMinus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer if running
                if (isRunningOne) {
                    pauseTimerOne();
                }
                if (isRunningTwo) {
                    pauseTimerTwo();
                }
                // Subtract
                if (timeOneMilli >= 10000) {
                    timeOneMilli -= 10000;
                    // The origin moves with the value, so a paused interval resumes from the
                    // edited time and the end-of-interval reset uses it too.
                    timeOneMilliOrigin = timeOneMilli;
                    updateViewOne();
                    // The bar is refreshed only on exact minute boundaries, and onProgressChanged
                    // keeps the seconds while the minute is unchanged: at 70000 ms the bar stays
                    // at 1 and the value stays 70000.
                    if (timeOneMilli % 60000 == 0) {
                        updateSeekBar1();
                    }

                    // Save seekBar minutes value
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                    // The full millisecond value is stored, not just the minutes, so the seconds
                    // survive a restart.
                    editor.putLong(Constants.TIMER_PREF_ONE_MILLI, timeOneMilli);
                    editor.apply();
                }
            }
        });

        seekPlus1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer if running
                if (isRunningOne) {
                    pauseTimerOne();
                }
                if (isRunningTwo) {
                    pauseTimerTwo();
                }
                // Add
                timeOneMilli += 10000;
                timeOneMilliOrigin = timeOneMilli;
                updateViewOne();
                if (timeOneMilli % 60000 == 0) {
                    updateSeekBar1();
                }

                // Save seekBar minutes value
                SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                editor.putLong(Constants.TIMER_PREF_ONE_MILLI, timeOneMilli);
                editor.apply();
            }
        });

        seekMinus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer if running
                if (isRunningOne) {
                    pauseTimerOne();
                }
                if (isRunningTwo) {
                    pauseTimerTwo();
                }
                // Subtract
                if (timeTwoMilli >= 10000) {
                    timeTwoMilli -= 10000;
                    timeTwoMilliOrigin = timeTwoMilli;
                    updateViewTwo();
                    // Same rule for timer two: the bar moves only when the value is an exact
                    // multiple of 60000.
                    if (timeTwoMilli % 60000 == 0) {
                        updateSeekBar2();
                    }

                    // Save seekBar minutes value
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                    editor.putLong(Constants.TIMER_PREF_TWO_MILLI, timeTwoMilli);
                    editor.apply();
                }
            }
        });

        seekPlus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer if running
                if (isRunningOne) {
                    pauseTimerOne();
                }
                if (isRunningTwo) {
                    pauseTimerTwo();
                }
                // Add
                timeTwoMilli += 10000;
                timeTwoMilliOrigin = timeTwoMilli;
                updateViewTwo();
                if (timeTwoMilli % 60000 == 0) {
                    updateSeekBar2();
                }

                // Save seekBar minutes value
                SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                editor.putLong(Constants.TIMER_PREF_TWO_MILLI, timeTwoMilli);
                editor.apply();
            }
        });

        // Lowers the cycle count, but never below 1.
        cycleMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cyclesOriginal > 1) {
                    cyclesOriginal -= 1;
                    // The running count is reset along with the stored one, so a change in the
                    // middle of a run restarts the cycle count from the new number.
                    cycles = cyclesCountdown = cyclesOriginal;
                    cyclesLeftNumber.setText(String.valueOf(cyclesOriginal));
                    SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                    editor.putInt(Constants.TIMER_PREF_CYCLES, cyclesOriginal);
                    editor.apply();
                    if (cyclesCountdown == 1) {
                        cyclesLeftTitle.setText(R.string.cycles_left_single);
                    } else {
                        cyclesLeftTitle.setText(R.string.cycles_left);
                    }
                }
            }
        });

        // After an increment the count is at least 2, so the plural title is always right here.
        cyclePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cyclesOriginal += 1;
                cycles = cyclesCountdown = cyclesOriginal;
                cyclesLeftNumber.setText(String.valueOf(cyclesOriginal));
                SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
                editor.putInt(Constants.TIMER_PREF_CYCLES, cyclesOriginal);
                editor.apply();
                cyclesLeftTitle.setText(R.string.cycles_left);
            }
        });

        // The start button either starts or resumes one interval, or pauses whichever is running.
        // If nothing runs and interval two isn't paused, interval one starts, either fresh or as a
        // resume. If nothing runs and interval one isn't paused, the paused interval two resumes.
        // Otherwise the running interval is paused.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningOne && !isRunningTwo && !isPausedTwo) {
                    // An empty interval one blocks a fresh start. Interval two can therefore only
                    // run after interval one has finished.
                    if (timeOneMilliOrigin <= 0) {
                        return;
                    }
                    startTimerOne();
                } else if (!isRunningOne && !isRunningTwo && !isPausedOne) {
                    // An empty interval two blocks resuming it.
                    if (timeTwoMilliOrigin <= 0) {
                        return;
                    }
                    startTimerTwo();
                } else if (isRunningOne) {
                    pauseTimerOne();
                } else if (isRunningTwo) {
                    pauseTimerTwo();
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores the stored settings; clear, below, zeros both the settings and
                // what is stored.
                stopTimer();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTimer();
            }
        });

        //Swipe listener
        swipeLayout.setOnTouchListener(new OnSwipeTouchListener(IntervalTimer.this) {
            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                stopTimer();
                Intent i = new Intent(IntervalTimer.this, SimpleTimer.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            public void onSwipeLeft() {
                stopTimer();
                Intent i = new Intent(IntervalTimer.this, Stopwatch.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            public void onSwipeBottom() {
            }

        });

    }


    /**
     * Starts interval one for the next pair, or resumes it. It ends the run when no pairs remain.
     */
    private void startTimerOne() {

        // Cancel vibrate
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        // cycles counts the pairs still to start, and cyclesCountdown is the pair now shown. With
        // 3 cycles the display reads 3, 2, 1 while cycles drops to 2, 1, 0. The next call after
        // that ends the run through stopTimer. Resuming a paused interval one continues its pair,
        // which was counted when it started.
        if (isPausedOne) {
            cycles++;
        }
        // Example with interval two empty and 3 cycles: calls see cycles 3, 2, 1 and show 3, 2, 1.
        // The fourth call sees 0 and goes to the else branch.
        if (cycles >= 1) {

            // Update cycles left number
            cyclesCountdown = cycles;
            // Pause resets the start label.
            cyclesLeftNumber.setText(String.valueOf(cyclesCountdown));
            if (cyclesCountdown == 1) {
                cyclesLeftTitle.setText(R.string.cycles_left_single);
            } else {
                cyclesLeftTitle.setText(R.string.cycles_left);
            }
            cycles--;
            isRunningOne = true;
            isRunningTwo = false;

            // Timer #1
            countDownTimerOne = new CountDownTimer(timeOneMilli, 10) {

                public void onTick(long milliUntilFinished) {
                    // Update view
                    timeOneMilli = milliUntilFinished;
                    updateViewOne();
                    // The bar follows the countdown in whole minutes. Its listener sees the
                    // current minute and leaves timeOneMilli unchanged.
                    updateSeekBar1();
                }

                public void onFinish() {
                    isPausedOne = false;
                    isRunningOne = false;
                    // The full duration is restored before the next interval starts, so the next
                    // startTimerOne, when interval two is empty, counts from the configured value.
                    resetViewOne();
                    resetSeekBar1();
                    // Resets the player to idle so the next alert can set its data source again.
                    mp.reset();
                    // Start timer #2, or timer #1 again if timer #2 is empty
                    if (timeTwoMilliOrigin > 0) {
                        startTimerTwo();
                    } else {
                        startTimerOne();
                    }
                }
            }.start();

            // Sound timer (9.9 sec before countdown ends)
            if (timeOneMilli >= 10000 && soundOn) {
                mpTimerMilli = (timeOneMilli - 9900);
                mpTimerOne = new CountDownTimer(mpTimerMilli, 100) {

                    public void onTick(long milliUntilFinished) {
                        mpTimerMilli = milliUntilFinished;
                    }

                    public void onFinish() {

                        // Get preferences
                        SharedPreferences pref = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE);
                        soundOn = pref.getBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, true);
                        Boolean vibrateOn = pref.getBoolean(Constants.TIMER_PREF_VIBRATE, false);
                        String audioFile = pref.getString(Constants.TIMER_PREF_AUDIO_FILE, Constants.DEFAULT_AUDIO_FILE_INTERVAL);
                        Float volNewFloat = pref.getFloat(Constants.TIMER_PREF_AUDIO_VOLUME, Constants.DEFAULT_VOLUME);

                        if (soundOn) {
                            // The stored file name is looked up among the app's raw resources by
                            // URI.
                            String sound = "android.resource://" + getPackageName() + "/raw/" + audioFile;
                            try {
                                mp.setDataSource(IntervalTimer.this, Uri.parse(sound));
                            } catch (Exception e) {
                            }
                            try {
                                mp.prepare();
                            } catch (Exception e) {
                            }
                            // The stored volume is applied equally to the left and right channels.
                            mp.setVolume(volNewFloat, volNewFloat);
                            mp.start();
                        }

                        //Vibrate
                        if (vibrateOn) {
                            // The pattern waits 0 ms, then alternates 100 ms buzzes with 500 ms
                            // gaps. With repeat index 5, it loops from element 5 until
                            // vibrator.cancel is called by the start, pause, stop or lifecycle
                            // methods.
                            long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                            vibrator.vibrate(pattern, 5);
                        }

                    }
                }.start();
            }

            isRunningOne = true;
            // While an interval runs, the start button offers pause.
            start.setText(R.string.pause);

        } else {
            stopTimer();
        }
    }

    /**
     * Starts or resumes interval two. No cycle is counted here, because the pair was counted when
     * interval one started.
     */
    private void startTimerTwo() {
        isRunningOne = false;
        isRunningTwo = true;

        // Cancel vibrate
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        // Timer #2
        countDownTimerTwo = new CountDownTimer(timeTwoMilli, 10) {

            public void onTick(long milliUntilFinished) {
                // Update view
                timeTwoMilli = milliUntilFinished;
                updateViewTwo();
                updateSeekBar2();
            }

            public void onFinish() {
                // Back to idle, as after timer #1, so the next alert can set its data source.
                mp.reset();
                // Start timer #1 again and reset timer #2
                if (cycles >= 1) {
                    startTimerOne();
                    // Interval two's display and bar return to its full duration while interval
                    // one runs.
                    resetViewTwo();
                    resetSeekBar2();
                    isPausedTwo = false;
                    isRunningTwo = false;
                } else {
                    stopTimer();
                }
            }
        }.start();

        // Sound timer (9.9 sec before countdown ends)
        if (timeTwoMilli >= 10000 && soundOn) {
            mpTimerTwoMilli = (timeTwoMilli - 9900);
            mpTimerTwo = new CountDownTimer(mpTimerTwoMilli, 100) {

                public void onTick(long milliUntilFinished) {
                    mpTimerTwoMilli = milliUntilFinished;
                }

                public void onFinish() {
                    // Get preferences
                    SharedPreferences pref = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE);
                    // Preferences are read at fire time, as for interval one.
                    soundOn = pref.getBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, true);
                    Boolean vibrateOn = pref.getBoolean(Constants.TIMER_PREF_VIBRATE, false);
                    String audioFile = pref.getString(Constants.TIMER_PREF_AUDIO_FILE, Constants.DEFAULT_AUDIO_FILE_INTERVAL);
                    Float volNewFloat = pref.getFloat(Constants.TIMER_PREF_AUDIO_VOLUME, Constants.DEFAULT_VOLUME);

                    // Play sound
                    if (soundOn) {
                        String sound = "android.resource://" + getPackageName() + "/raw/" + audioFile;
                        try {
                            mp.setDataSource(IntervalTimer.this, Uri.parse(sound));
                        } catch (Exception e) {
                        }
                        try {
                            mp.prepare();
                        } catch (Exception e) {
                        }
                        mp.setVolume(volNewFloat, volNewFloat);
                        mp.start();
                    }

                    //Vibrate
                    if (vibrateOn) {
                        long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
                        vibrator.vibrate(pattern, 5);
                    }

                }
            }.start();
        }

        isRunningTwo = true;
        start.setText(R.string.pause);
    }


    /**
     * Splits the remaining time into hours, minutes, seconds and ms. 3723456 ms shows 01:02:03
     * with :456. Hours wrap at 24.
     */
    private void updateViewOne() {
        // Update view
        int hours = (int) (timeOneMilli / (60 * 60 * 1000)) % 24;
        int minutes = (int) (timeOneMilli / (60 * 1000)) % 60;
        int seconds = (int) (timeOneMilli / 1000) % 60;
        int milli = (int) timeOneMilli % 1000;
        String milliFormat = String.format(":%03d", milli);
        timerOneView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        timerOneMillis.setText(milliFormat);
    }

    /**
     * Same formatting as updateViewOne, applied to interval two.
     */
    private void updateViewTwo() {
        // Update view
        int hours = (int) (timeTwoMilli / (60 * 60 * 1000)) % 24;
        int minutes = (int) (timeTwoMilli / (60 * 1000)) % 60;
        int seconds = (int) (timeTwoMilli / 1000) % 60;
        int milli = (int) timeTwoMilli % 1000;
        String milliFormat = String.format(":%03d", milli);
        timerTwoView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        timerTwoMillis.setText(milliFormat);
    }

    /**
     * The bar shows whole minutes only: 90000 ms gives progress 1.
     */
    private void updateSeekBar1() {
        // Update seekbar
        seekBar1.setProgress((int) timeOneMilli / 60000);
    }

    /**
     * Whole minutes of interval two.
     */
    private void updateSeekBar2() {
        // Update seekbar
        seekBar2.setProgress((int) timeTwoMilli / 60000);
    }

    /* CANCEL TIMER */
    public void pauseTimerOne() {
        if (countDownTimerOne != null) {
            countDownTimerOne.cancel();
        }
        if (mpTimerOne != null) {
            mpTimerOne.cancel();
        }

        // Cancel vibration
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        // Stops any playing alert and returns the player to idle for the next one.
        mp.reset();
        isPausedOne = true;
        isRunningOne = false;
        start.setText(R.string.start);
    }

    /**
     * Same as pauseTimerOne, for interval two.
     */
    public void pauseTimerTwo() {
        if (countDownTimerTwo != null) {
            countDownTimerTwo.cancel();
        }
        if (mpTimerTwo != null) {
            mpTimerTwo.cancel();
        }

        // Cancel vibration
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        mp.reset();
        isPausedTwo = true;
        isRunningTwo = false;
        start.setText(R.string.start);
    }

    /**
     * Cancels all four countdowns, the sound and the vibration, then reloads the stored durations,
     * cycle count and sound flag. The next start therefore begins a full run.
     */
    public void stopTimer() {
        isRunningOne = false;
        isRunningTwo = false;
        isPausedOne = false;
        isPausedTwo = false;

        // Cancel countdowns
        if (countDownTimerOne != null) {
            countDownTimerOne.cancel();
        }
        if (countDownTimerTwo != null) {
            countDownTimerTwo.cancel();
        }
        if (mpTimerOne != null) {
            mpTimerOne.cancel();
        }
        if (mpTimerTwo != null) {
            mpTimerTwo.cancel();
        }
        // Cancelling the countdowns doesn't stop a sound already playing; the reset does.
        mp.reset();

        // Cancel vibration
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        // Reset view
        SharedPreferences pref = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE);
        cyclesOriginal = pref.getInt(Constants.TIMER_PREF_CYCLES, 1);
        timeOneMilli = pref.getLong(Constants.TIMER_PREF_ONE_MILLI, 0L);
        timeOneMilliOrigin = timeOneMilli;
        timeTwoMilli = pref.getLong(Constants.TIMER_PREF_TWO_MILLI, 0L);
        timeTwoMilliOrigin = timeTwoMilli;
        soundOn = pref.getBoolean(Constants.TIMER_PREF_SOUND_ON_OFF, true);
        updateViewOne();
        updateViewTwo();
        updateSeekBar1();
        updateSeekBar2();
        // The millisecond fields show the fixed zero text instead of the formatted value.
        timerOneMillis.setText(R.string.t_000);
        timerTwoMillis.setText(R.string.t_000);
        // All cycles are available again for the next start.
        cycles = cyclesOriginal;
        cyclesLeftNumber.setText(String.valueOf(cycles));
        // A count of one or less takes the singular title.
        if (cycles <= 1) {
            cyclesLeftTitle.setText(R.string.cycles_left_single);
        } else {
            cyclesLeftTitle.setText(R.string.cycles_left);
        }
        start.setText(R.string.start);
    }

    /**
     * Cancels everything like stopTimer, but zeros both durations and sets the cycles to 1, in the
     * views and in the stored preferences.
     */
    public void clearTimer() {
        // Cancel countdowns
        if (countDownTimerOne != null) {
            countDownTimerOne.cancel();
        }
        if (countDownTimerTwo != null) {
            countDownTimerTwo.cancel();
        }
        if (mpTimerOne != null) {
            mpTimerOne.cancel();
        }
        if (mpTimerTwo != null) {
            mpTimerTwo.cancel();
        }
        mp.reset();
        // Cancel vibration
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        // Reset view
        isRunningOne = false;
        isRunningTwo = false;
        isPausedOne = false;
        isPausedTwo = false;
        timerOneView.setText(R.string.t_stopwatch);
        timerOneMillis.setText(R.string.t_000);
        timeOneMilli = 0;
        timeOneMilliOrigin = 0;
        timerTwoView.setText(R.string.t_stopwatch);
        timerTwoMillis.setText(R.string.t_000);
        timeTwoMilli = 0;
        timeTwoMilliOrigin = 0;
        updateSeekBar1();
        updateSeekBar2();
        start.setText(R.string.start);
        // Both the stored-count field and the pairs-left counter go back to 1.
        cyclesOriginal = cycles = 1;
        cyclesLeftNumber.setText(R.string.n_1);
        cyclesLeftTitle.setText(R.string.cycles_left_single);

        // Save default time
        SharedPreferences.Editor editor = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).edit();
        // Zeros are stored, so the next onCreate or stopTimer loads the empty settings rather than
        // the previous ones.
        editor.putInt(Constants.TIMER_PREF_CYCLES, 1);
        editor.putLong(Constants.TIMER_PREF_ONE_MILLI, 0L);
        editor.putLong(Constants.TIMER_PREF_TWO_MILLI, 0L);
        editor.apply();
    }

    /**
     * Puts interval one back to its configured duration and shows it with the fixed millisecond
     * text, not the formatted milliseconds.
     */
    private void resetViewOne() {
        // Update view
        timeOneMilli = timeOneMilliOrigin;
        int hours = (int) (timeOneMilli / (60 * 60 * 1000)) % 24;
        int minutes = (int) (timeOneMilli / (60 * 1000)) % 60;
        int seconds = (int) (timeOneMilli / 1000) % 60;
        timerOneView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        timerOneMillis.setText(R.string.t_stopwatch_millis);
    }

    /**
     * Same as resetViewOne, for interval two.
     */
    private void resetViewTwo() {
        // Update view
        timeTwoMilli = timeTwoMilliOrigin;
        int hours = (int) (timeTwoMilli / (60 * 60 * 1000)) % 24;
        int minutes = (int) (timeTwoMilli / (60 * 1000)) % 60;
        int seconds = (int) (timeTwoMilli / 1000) % 60;
        timerTwoView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        timerTwoMillis.setText(R.string.t_stopwatch_millis);
    }

    /**
     * Puts the bar back to the configured minutes of interval one.
     */
    private void resetSeekBar1() {
        // Update seekbar
        seekBar1.setProgress((int) timeOneMilliOrigin / 60000);
    }

    /**
     * Puts the bar back to the configured minutes of interval two.
     */
    private void resetSeekBar2() {
        // Update seekbar
        seekBar2.setProgress((int) timeTwoMilliOrigin / 60000);
    }

    /**
     * stopTimer runs first, so no countdown or alert keeps running behind the next screen.
     */
    public void openStopwatchActivity(View v) {
        stopTimer();
        // Switch to stopwatch timer
        Intent i = new Intent(this, Stopwatch.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Stops everything, then opens the simple timer with the slide-right animation used by the
     * right swipe.
     */
    public void openSimpleTimer(View v) {
        stopTimer();
        // Switch to simple timer
        Intent i = new Intent(this, SimpleTimer.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The run is stopped before the menu opens, whichever item is chosen.
     */
    public void showMenu(View v) {
        stopTimer();
        PopupMenu popup = new PopupMenu(this, v);
        // This activity implements OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.menu_main);
        popup.show();
    }

    /**
     * Stops everything, then opens the presets screen.
     */
    public void openPresets(View v) {
        stopTimer();
        // Open presets
        Intent i = new Intent(this, IntervalTimerPresets.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Returns true for each item handled below, and false for any other id.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent i = new Intent(this, Settings.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            // Any exception while building or starting the share chooser is caught, so the item
            // does nothing instead of crashing.
            case R.id.menu_share:
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=app.rallarex.elotimer" + "\n\n");
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_title)));
                } catch (Exception e) {
                }
                return true;
            // Tries the store app's market scheme first. If no app handles it, the same page opens
            // in a browser.
            case R.id.menu_rate:
                // google play details
                Uri myUri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, myUri);
                // NO_HISTORY keeps the opened page out of the back stack. NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a task of its own.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;
            // Pressing OK finishes the screen and starts it again with the same intent, so
            // onCreate reloads the stored settings.
            case R.id.menu_credits:
                DialogInterface.OnClickListener dialogClickListenerCredits = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Reload activity
                            IntervalTimer.this.finish();
                            startActivity(getIntent());
                        }
                    }
                };
                AlertDialog.Builder builderCredits = new AlertDialog.Builder(this);
                builderCredits.setMessage(R.string.credits_dialog)
                        .setPositiveButton(R.string.ok, dialogClickListenerCredits)
                        .setTitle(R.string.credits_dialog_title)
                        .show();
                return true;
            // Same try-then-fall-back pattern as the rate item, for the list of the developer's
            // apps.
            case R.id.menu_elo:
                // More apps by the developer
                Uri RallaRexUri = Uri.parse("https://play.google.com/store/apps/developer?id=sample+studio");
                Intent eloIntent = new Intent(Intent.ACTION_VIEW, RallaRexUri);
                eloIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(eloIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=samplestudio")));
                }
                return true;
            // Same OK-to-reload behaviour as the credits dialog.
            case R.id.menu_contact:
                DialogInterface.OnClickListener dialogClickListenerContact = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Reload activity
                            IntervalTimer.this.finish();
                            startActivity(getIntent());
                        }
                    }
                };
                AlertDialog.Builder builderContact = new AlertDialog.Builder(this);
                builderContact.setMessage(R.string.contact_us_email)
                        .setPositiveButton(R.string.ok, dialogClickListenerContact)
                        .setTitle(R.string.contact_us_title)
                        .show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // As on every other way off this screen, the countdowns and their alerts are stopped.
        stopTimer();
        super.onBackPressed();
        // The stop and cancel run again after super, covering any sound or buzz still active as
        // the screen closes.
        if (mp.isPlaying()) {
            mp.pause();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /**
     * The countdowns keep running while paused; only the current sound and vibration stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mp.isPlaying()) {
            mp.pause();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A player that isn't playing is left as it is. A playing one is stopped and released, and
        // a fresh one replaces it below.
        if (mp.isPlaying()) {
            mp.stop();
            mp.release();
            // The countdowns go on while the screen is away, so their next alert needs a player.
            mp = new MediaPlayer();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }
}
