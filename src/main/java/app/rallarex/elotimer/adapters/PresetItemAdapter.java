/*
 * Shows saved interval presets as RecyclerView rows, each with the preset's name and a summary of
 * its two durations and its cycle count. Each row has two controls. The delete control asks for
 * confirmation, removes the preset's database row through DataSource and then restarts the presets
 * screen. The set control copies the preset's values into the timer preferences and opens the
 * interval timer. The list given to the constructor is read by position, and a DataSource is
 * opened on every bind for the delete handler to use.
 */
package app.rallarex.elotimer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.rallarex.elotimer.R;
import app.rallarex.elotimer.activities.IntervalTimer;
import app.rallarex.elotimer.activities.IntervalTimerPresets;
import app.rallarex.elotimer.data.Constants;
import app.rallarex.elotimer.database.DataSource;
import app.rallarex.elotimer.models.PresetItem;

import java.util.List;

public class PresetItemAdapter extends RecyclerView.Adapter<PresetItemAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder both index into this same
     * list.
     */
    private List<PresetItem> mPresetItems;
    /**
     * Reassigned on every bind, so a delete handler uses the instance from the most recent bind,
     * not one tied to its own row.
     */
    DataSource mDataSource;

    public PresetItemAdapter(Context context, List<PresetItem> presetItemList) {
        mContext = context;
        mPresetItems = presetItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.preset_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mDataSource = new DataSource(mContext);
        mDataSource.open();

        PresetItem item = mPresetItems.get(position);
        final int itemId = item.getId();
        final String name = item.getName();
        final int cycles = item.getCycles();
        final long milli1 = item.getMilli1();
        final long milli2 = item.getMilli2();

        String verticalSeparator = mContext.getString(R.string.vertical_separator);
        String x = mContext.getString(R.string.x);

        // Each part is truncated integer division followed by a modulo, so 90061000 ms gives 25 %
        // 24 = 1 hour, 1501 % 60 = 1 minute and 90061 % 60 = 1 second, shown as "01:01:01"; any
        // duration of a day or more shows only what is left over.
        int hours1 = (int) (milli1 / (1000 * 60 * 60)) % 24;
        int minutes1 = (int) (milli1 / (1000 * 60)) % 60;
        int seconds1 = (int) (milli1 / 1000) % 60;
        String time1 = String.format("%02d:%02d:%02d", hours1, minutes1, seconds1);

        int hours2 = (int) (milli2 / (1000 * 60 * 60)) % 24;
        int minutes2 = (int) (milli2 / (1000 * 60)) % 60;
        int seconds2 = (int) (milli2 / 1000) % 60;
        String time2 = String.format("%02d:%02d:%02d", hours2, minutes2, seconds2);

        holder.nameView.setText(name);
        // Summary reads first time, separator, second time, separator, then the cycle count
        // followed by the x resource string.
        holder.timeView.setText(time1 + " " + verticalSeparator + " " + time2 + " " + verticalSeparator + " " + cycles + x);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deleteMsg = mContext.getString(R.string.delete) + " " + name;

                DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button is handled; a press on "No" matches no case,
                        // and the dialog just closes.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The id is sent as a bound string argument; deleteRow returns the
                                // number of rows removed, so the toast appears only when a row was
                                // actually deleted.
                                if (mDataSource.deleteRow(String.valueOf(itemId)) >= 1) {
                                    String deletedToast = mContext.getString(R.string.preset_deleted_toast);
                                    Toast.makeText(mContext, deletedToast, Toast.LENGTH_LONG).show();
                                }
                                // Runs whether or not the delete succeeded; clearing the task
                                // rebuilds the presets screen, so the list is read again from the
                                // database instead of being updated in this adapter.
                                Intent intent = new Intent(mContext, IntervalTimerPresets.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                holder.setView.getContext().startActivity(intent);
                                break;
                        }
                    }
                };

                AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(mContext);
                mAlertBuilder.setMessage(deleteMsg)
                        .setPositiveButton("Yes", alertListener)
                        .setNegativeButton("No", alertListener).show();
            }
        });

        holder.setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three values are written to the PREF_CAT_TIMER file under the interval timer
                // keys before the timer screen is launched.
                SharedPreferences.Editor mPrefEditor = mContext.getSharedPreferences(Constants.PREF_CAT_TIMER,
                        Context.MODE_PRIVATE).edit();
                mPrefEditor.putLong(Constants.TIMER_PREF_ONE_MILLI, milli1);
                mPrefEditor.putLong(Constants.TIMER_PREF_TWO_MILLI, milli2);
                mPrefEditor.putInt(Constants.TIMER_PREF_CYCLES, cycles);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the activity started next already reads the new values.
                mPrefEditor.apply();

                Intent intent = new Intent(mContext, IntervalTimer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                holder.setView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPresetItems.size();
    }

    /**
     * Looks up the row's four child views once when the row is inflated, so binding only sets text
     * and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public ImageView deleteView;
        public ImageView setView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.nameView);
            timeView = itemView.findViewById(R.id.timeView);
            deleteView = itemView.findViewById(R.id.deleteView);
            setView = itemView.findViewById(R.id.setView);
        }
    }
}
