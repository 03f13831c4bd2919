/*
 * Lets the user save the interval timer's current settings as a named preset and lists the presets
 * already saved. onCreate reads two interval lengths in milliseconds and a cycle count from the
 * timer's shared preferences, shows them as a one-line summary, loads saved presets into a
 * RecyclerView and wires the save, back and clear controls. Saving builds a PresetItem from those
 * values plus the typed name, stores it through DataSource, raises a preset counter kept in the
 * same preferences, then restarts the activity so the list is reloaded. The DataSource is opened
 * in onCreate and onResume and closed in onPause.
 */
package app.rallarex.elotimer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.data.Constants;
import app.rallarex.elotimer.adapters.PresetItemAdapter;
import app.rallarex.elotimer.database.DataSource;
import app.rallarex.elotimer.models.PresetItem;

import java.util.List;

public class IntervalTimerPresets extends AppCompatActivity {

    /**
     * back returns to the timer, save and saveBig both call savePreset, and empty deletes every
     * preset; saveBig takes the place of back and empty while the name field has focus.
     */
    ImageView back, save, saveBig, empty;

    EditText editText;
    DataSource mDataSource;
    TextView time1;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Interval lengths in milliseconds; they stay 0 when the timer has stored nothing.
     */
    private long timeOneMilli = 0, timeTwoMilli = 0;
    private int cyclesOrigin = 1;
    private int prefPresetCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interval_timer_presets);

        mDataSource = new DataSource(this);
        mDataSource.open();

        editText = findViewById(R.id.editText);
        time1 = findViewById(R.id.time1);
        save = findViewById(R.id.save);
        back = findViewById(R.id.back);
        saveBig = findViewById(R.id.saveBig);
        empty = findViewById(R.id.empty);

        recyclerView = findViewById(R.id.recyclerView);

        // Hidden at start; only the focus listener below shows it.
        saveBig.setVisibility(View.GONE);

        SharedPreferences sharedData = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE);
        // Cycles default to 1, so a missing value still shows as "1" in the summary.
        cyclesOrigin = sharedData.getInt(Constants.TIMER_PREF_CYCLES, 1);
        timeOneMilli = sharedData.getLong(Constants.TIMER_PREF_ONE_MILLI, 0);
        timeTwoMilli = sharedData.getLong(Constants.TIMER_PREF_TWO_MILLI, 0);
        prefPresetCount = sharedData.getInt(Constants.EXTRA_PREFS_PRESET_COUNT,0);

        // Must run after the preference reads, since updateView formats these fields.
        updateView();

        View view = this.getCurrentFocus();

        if (view != null) {
            view.clearFocus();
        }
        // While the name is being typed, back and empty are hidden and the large save button is
        // shown; losing focus restores them.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(editText.hasFocus()){
                    back.setVisibility(View.GONE);
                    empty.setVisibility(View.GONE);
                    saveBig.setVisibility(View.VISIBLE);

                }else{
                    back.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.VISIBLE);
                    saveBig.setVisibility(View.GONE);


                }
            }
        });
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // && binds tighter than ||, so IME_ACTION_DONE triggers a save even when event is
                // null; KEYCODE_ENTER counts only when an event is present, and only on its
                // key-down, as its key-up comes here too.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    savePreset();
                    handled = true;
                }
                return handled;

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreset();

            }
        });
        saveBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePreset();

            }
        });

        // When this returns null no adapter is attached and the list stays blank.
        List<PresetItem> presetItems =  mDataSource.getAllItems();

        // start adapter actions


        if (presetItems != null) {
            recyclerView.setHasFixedSize(true);

            // use a linear layout manager
            layoutManager = new LinearLayoutManager(this);

            // specify an adapter
            adapter = new PresetItemAdapter(this, presetItems);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        // end adapter code

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh IntervalTimer rather than returning to an existing one, then
                // finishes this screen.
                Intent toIntervalTimer = new Intent(IntervalTimerPresets.this, IntervalTimer.class);
                startActivity(toIntervalTimer);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });
        empty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checking the count first means an empty table gives a toast instead of a
                // confirmation dialog.
                long count = mDataSource.getCount();

                if(count >= 1) {
                    String are_you_sure = getString(R.string.are_you_sure);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    mDataSource.deleteAll();
                                    // Finishing and restarting with the same intent rebuilds the
                                    // screen, so the list reloads empty; the stored preset counter
                                    // is left as it was.
                                    finish();
                                    startActivity(getIntent());
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(IntervalTimerPresets.this);
                    builder.setMessage(are_you_sure).setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                } else {
                    String listEmpty = getString(R.string.list_empty);
                    Toast.makeText(IntervalTimerPresets.this, listEmpty, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void savePreset() {
        // The id is the stored counter plus one, read fresh from preferences: with a counter of 4
        // the new preset gets id 5.
        int presetId = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE).getInt(Constants.EXTRA_PREFS_PRESET_COUNT, 0) + 1;
        PresetItem item = new PresetItem();
        item.setId(presetId);
        // The name is taken exactly as typed and may be empty.
        item.setName(editText.getText().toString());
        item.setCycles(cyclesOrigin);
        item.setMilli1(timeOneMilli);
        item.setMilli2(timeTwoMilli);
        try {
            mDataSource.createItem(item);
            String preset_saved_toast = getString(R.string.preset_saved_toast);
            Toast.makeText(IntervalTimerPresets.this,preset_saved_toast,Toast.LENGTH_LONG).show();
            SharedPreferences preferences2 = getSharedPreferences(Constants.PREF_CAT_TIMER, MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences2.edit();
            // The counter advances only after createItem returns; on an SQLiteException it stays
            // put, the trace is printed and no toast is shown.
            editor.putInt(Constants.EXTRA_PREFS_PRESET_COUNT,presetId);
            editor.apply();

        }catch (SQLiteException se){
            se.printStackTrace();

        }


        // The restart runs whether or not the save succeeded, reloading the list from the
        // database.
        finish();
        startActivity(getIntent());



    }

    /**
     * The View parameter lets this serve as a layout onClick handler; clearing the task leaves the
     * new IntervalTimer as the only activity in it.
     */
    public void cancel(View v) {
        Intent toIntervalTimer = new Intent(this, IntervalTimer.class);
        toIntervalTimer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(toIntervalTimer);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    // update the view
    private void updateView() {
        String separator = getString(R.string.vertical_separator);
        String cyclesSep = getString(R.string.x);

        // For 3,725,000 ms: 3725000 / 3600000 = 1 hour, 3725000 / 60000 = 62, giving 2 minutes,
        // and 3725 % 60 gives 5 seconds, so "01:02:05"; hours wrap at 24.
        int hours1 = (int) (timeOneMilli / (1000 * 60 * 60)) % 24;
        int minutes1 = (int) (timeOneMilli / (1000 * 60)) % 60;
        int seconds1 = (int) (timeOneMilli / 1000) % 60;
        String timeInput = String.format("%02d:%02d:%02d", hours1, minutes1, seconds1);

        int hours2 = (int) (timeTwoMilli / (1000 * 60 * 60)) % 24;
        int minutes2 = (int) (timeTwoMilli / (1000 * 60)) % 60;
        int seconds2 = (int) (timeTwoMilli / 1000) % 60;
        String timeInput2 = String.format("%02d:%02d:%02d", hours2, minutes2, seconds2);
        // The summary reads first interval, separator, second interval, separator, then the cycle
        // count followed by the resource suffix.
        time1.setText(timeInput + " " + separator + " " + timeInput2 + " " + separator + " " + cyclesOrigin + cyclesSep);
    }
    @Override
    public void onBackPressed() {
        // The default handling finishes this activity; a new IntervalTimer is then started in a
        // cleared task.
        super.onBackPressed();
        Intent intent =new Intent(this, IntervalTimer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed while paused; onResume reopens it before the listeners can run again.
        mDataSource.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDataSource.open();
    }
}
