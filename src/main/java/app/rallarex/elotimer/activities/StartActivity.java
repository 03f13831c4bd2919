/*
 * Routes each launch to the timer screen named in the stored last-activity setting, with no
 * transition animation, then finishes so it does not stay in the back stack. With no stored value
 * it opens SimpleTimer.
 */
package app.rallarex.elotimer.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.rallarex.elotimer.data.Constants;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefsLast = getSharedPreferences(Constants.PREF_CAT_GENERAL, MODE_PRIVATE);
        String lastActivity = prefsLast.getString(Constants.GENERAL_PREF_LAST_ACTIVITY, "SimpleTimer");

        Intent intent;

        switch (lastActivity) {
            case "Stopwatch":
                intent = new Intent(this, Stopwatch.class);
                break;
            case "IntervalTimer":
                intent = new Intent(this, IntervalTimer.class);
                break;
            case "SimpleTimer":
                intent = new Intent(this, SimpleTimer.class);
                break;
            // An unrecognised stored name opens IntervalTimer.
            default:
                intent = new Intent(this, IntervalTimer.class);
                break;
        }

        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();

    }
}
