package app.rallarex.elotimer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: the app's preferences, the main looper's clock, views by id or by
 * the text they show, swipes and the activity a screen started.
 */
abstract class ScreenTestBase {
    Context context;

    @Before
    public void setUpScreen() {
        context = RuntimeEnvironment.getApplication();
        // A device can play the raw tones; Robolectric has to be told how long each lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, 0);
    }

    static <T extends Activity> T open(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Taps the view that shows this text, as the tab and menu buttons have no id. */
    static void clickText(Activity activity, String text) {
        withText(activity.getWindow().getDecorView(), text).performClick();
        idle(0);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A fast horizontal fling of dx pixels handed to the swipe listener of swipeLayout. */
    static void swipe(Activity activity, float dx) {
        View layout = activity.findViewById(app.rallarex.elotimer.R.id.swipeLayout);
        View.OnTouchListener listener = shadowOf(layout).getOnTouchListener();
        long down = SystemClock.uptimeMillis();
        float x = dx < 0 ? 300 : 50;
        listener.onTouch(layout, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 200, 0));
        listener.onTouch(layout, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx / 2, 200, 0));
        listener.onTouch(layout, MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, 200, 0));
        idle(0);
    }

    /** The class name of the next activity this one started, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
