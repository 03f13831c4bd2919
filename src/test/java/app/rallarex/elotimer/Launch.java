/*
 * Runs the app under Robolectric the way a device launch would. Preferences kept under
 * target/device are first copied into the emulated app's preference folder. The launcher activity
 * is then found through the package manager, opened, and followed one hop if it finishes and
 * starts another screen. print walks the view tree for visible texts and image descriptions, and
 * find does a depth-first search for the view to tap. The run ends by waiting for queued
 * preference writes and copying the folder back.
 */
package app.rallarex.elotimer;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (no surefire pattern matches it): mvn test -Dtest=Launch
 * [-Dclick=TEXT]. It starts the launcher activity as Android would, follows it to the screen it
 * opens and prints that screen. With -Dclick it then taps the view showing TEXT and prints the
 * screen that opens. The app's preferences are kept in target/device between runs, as a phone keeps
 * them between launches.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file name does not matter: only the parent folder is used, which is where every
        // preference file of the app lives.
        File prefs = context.getSharedPreferencesPath("any").getParentFile();
        File kept = new File("target/device/shared_prefs");
        // On the first run the kept folder does not exist yet, so copy does nothing and the app
        // starts with no preferences.
        copy(kept, prefs);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The same lookup a home screen makes: the activity in this package that answers MAIN with
        // the LAUNCHER category.
        String launcher = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setClassName makes the intent explicit, which open needs because it loads the class
        // named by the component.
        Activity screen = follow(open(main.setClassName(context, launcher)));
        print(screen);

        String click = System.getProperty("click");
        if (click != null) {
            View target = find(screen.getWindow().getDecorView(), click);
            if (target == null) {
                System.out.println("Nothing on screen shows \"" + click + "\"");
            } else {
                System.out.println("Tapped \"" + click + "\"");
                target.performClick();
                // Runs the work the click posted, so an activity it starts is recorded before it
                // is read below.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                // If the tap starts nothing, the same screen is printed again, showing whatever
                // the tap changed.
                print(next == null ? screen : follow(open(next)));
            }
        }

        // Blocks until writes queued with apply() reach disk; without it the copy back could miss
        // the last one, such as the screen record Stopwatch writes.
        QueuedWork.waitToFinish();
        copy(prefs, kept);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** StartActivity shows nothing and hands on at once: follow it to the screen it opens. */
    private static Activity follow(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop: a screen that finishes and starts another is replaced by the new one,
        // while a screen that starts something but stays open is kept.
        return activity.isFinishing() && next != null ? open(next) : activity;
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // GONE and INVISIBLE views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text, including a Button's label, is printed and not searched further.
        // An empty one prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view instanceof ImageView && text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Children are searched in order and the first match wins. Unlike print, hidden views are
        // searched too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void copy(File from, File to) throws Exception {
        File[] files = from.listFiles();
        // listFiles gives null when the folder is missing, as on a first run.
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            // Files are copied only from directly inside the folder, and existing ones are
            // overwritten. Files that exist only in the target folder stay.
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
