package app.rallarex.elotimer.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.rallarex.elotimer.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        View layout = activity.findViewById(R.id.swipeLayout);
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

    /**
     * Opens the menu with its button and uses each item, as SimpleTimer and IntervalTimer both
     * offer it.
     */
    void checkMenu(Activity screen) throws Exception {
        clickText(screen, "Menu");
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        Menu menu = popup.getMenu();

        listener.onMenuItemClick(menu.findItem(R.id.menu_settings));
        assertEquals(Settings.class.getName(), started(screen));

        listener.onMenuItemClick(menu.findItem(R.id.menu_share));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=app.rallarex.elotimer"));

        // With no store app to take market: links, rating and more apps fall back to a browser.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        shadowOf(screen.getApplication()).checkActivities(true);
        listener.onMenuItemClick(menu.findItem(R.id.menu_rate));
        assertEquals("http://play.google.com/store/apps/details?id=app.rallarex.elotimer",
                shadowOf(screen).getNextStartedActivity().getDataString());
        listener.onMenuItemClick(menu.findItem(R.id.menu_elo));
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/developer?id="));
        shadowOf(screen.getApplication()).checkActivities(false);

        listener.onMenuItemClick(menu.findItem(R.id.menu_credits));
        assertEquals(context.getString(R.string.credits_dialog), dialogMessage());
        listener.onMenuItemClick(menu.findItem(R.id.menu_contact));
        // OK reloads the screen.
        confirm(context.getString(R.string.contact_us_email));
        assertTrue(screen.isFinishing());
        assertEquals(screen.getClass().getName(), started(screen));
    }

    /** Checks the message of the dialog on screen and presses its positive button. */
    static void confirm(String message) {
        assertEquals(message, dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
