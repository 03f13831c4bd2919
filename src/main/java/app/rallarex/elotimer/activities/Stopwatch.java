/*
 * Counts time up from zero on a screen kept awake and shows it as hours, minutes and seconds plus
 * milliseconds. The start button switches between startStopwatch and pauseStopwatch. While
 * running, a tick on the handler redraws every 10 ms from the stored total plus the time since
 * startedAt. Pausing adds the current run to that total, and reset clears both the tick and the
 * total. Each route to another screen resets first, and onDestroy removes the tick so it stops
 * posting.
 */
package app.rallarex.elotimer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.data.Constants;
import app.rallarex.elotimer.utils.OnSwipeTouchListener;

/**
 * Stopwatch screen: counts up while running, holds while paused and goes back to zero on reset.
 * Swiping left opens SimpleTimer and swiping right opens IntervalTimer.
 */
public class Stopwatch extends AppCompatActivity {

    private TextView timeView, millisView;
    Button start, reset;
    private LinearLayout swipeLayout;
    private boolean isRunning = false;
    /**
     * Time counted before the current run, in ms. A run adds the time since startedAt to it.
     */
    private long elapsedMilli = 0;
    private long startedAt;
    private final Handler handler = new Handler();
    /**
     * The tick posts itself again every 10 ms until it is removed. It reads startedAt, so it may
     * only be posted after startedAt is set. Example: a total of 5000 with 1200 ms since startedAt
     * shows 6200.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateTimeView(elapsedMilli + SystemClock.elapsedRealtime() - startedAt);
            handler.postDelayed(this, 10);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stopwatch);

        // The flag holds only while this window is showing, so the display stays lit during a run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        swipeLayout = findViewById(R.id.swipeLayout);
        timeView = findViewById(R.id.timeView);
        millisView = findViewById(R.id.millisView);
        start = findViewById(R.id.start);
        reset = findViewById(R.id.reset);

        // Records this screen so that StartActivity reopens it on the next launch.
        SharedPreferences.Editor editorLast = getSharedPreferences(Constants.PREF_CAT_GENERAL, MODE_PRIVATE).edit();
        editorLast.putString(Constants.GENERAL_PREF_LAST_ACTIVITY, "Stopwatch");
        editorLast.apply();

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRunning alone picks the branch, and each branch sets the button label to match
                // the next tap.
                if (isRunning) {
                    pauseStopwatch();
                } else {
                    startStopwatch();
                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStopwatch();
            }
        });

        swipeLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeLeft() {
                openSimpleTimer(swipeLayout);
            }

            public void onSwipeRight() {
                openIntervalTimerActivity(swipeLayout);
            }
        });
    }

    private void startStopwatch() {
        // elapsedRealtime is not moved by wall-clock changes and keeps counting in deep sleep, so
        // a run keeps its length through both.
        startedAt = SystemClock.elapsedRealtime();
        isRunning = true;
        // post rather than postDelayed, so the first redraw comes at once instead of 10 ms later.
        handler.post(tick);
        start.setText(R.string.pause);
    }

    private void pauseStopwatch() {
        // Removing the tick first stops any later redraw from replacing the paused value below.
        handler.removeCallbacks(tick);
        // Example: 5000 ms from earlier runs plus a 1200 ms run gives 6200. The next start takes a
        // fresh startedAt, so no time is counted twice.
        elapsedMilli += SystemClock.elapsedRealtime() - startedAt;
        isRunning = false;
        // Redraws the exact total, since the last tick may have shown a value up to 10 ms old.
        updateTimeView(elapsedMilli);
        start.setText(R.string.start);
    }

    private void resetStopwatch() {
        handler.removeCallbacks(tick);
        isRunning = false;
        elapsedMilli = 0;
        // Shows the zero text from resources rather than calling updateTimeView(0). startedAt is
        // left as it is, because the next start sets it again.
        timeView.setText(R.string.t_stopwatch);
        millisView.setText(R.string.t_stopwatch_millis);
        start.setText(R.string.start);
    }

    private void updateTimeView(long milli) {
        // 3723456 ms shows "01:02:03" and ":456". Hours wrap at 24, as on the timers.
        int hours = (int) (milli / (60 * 60 * 1000)) % 24;
        int minutes = (int) (milli / (60 * 1000)) % 60;
        int seconds = (int) (milli / 1000) % 60;
        timeView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        millisView.setText(String.format(":%03d", milli % 1000));
    }

    /**
     * Like the timers, the stopwatch is reset before another screen opens.
     */
    public void openSimpleTimer(View view) {
        resetStopwatch();
        startActivity(new Intent(this, SimpleTimer.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Slides the opposite way to openSimpleTimer, matching the right swipe that calls this.
     */
    public void openIntervalTimerActivity(View view) {
        resetStopwatch();
        startActivity(new Intent(this, IntervalTimer.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending tick would otherwise keep posting itself after the screen is gone.
        handler.removeCallbacks(tick);
    }
}
