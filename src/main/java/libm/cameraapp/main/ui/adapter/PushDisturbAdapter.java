/*
 * Holds one checked row index, which setDisturbTime works out from the device's do-not-disturb
 * setting and convert reads as each row binds. The row strings come from the caller and must
 * follow the order that DURATIONS and the fixed rows 4 and 5 assume.
 */
package libm.cameraapp.main.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

import libm.cameraapp.main.R;

/**
 * Rows of the do-not-disturb choices (15 min, 30 min, 2 h, 12 h, always, receive pushes); the row of
 * the setting in force is checked.
 */
public class PushDisturbAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    // seconds of the timed rows, in row order; row 4 is always (-1), row 5 receive pushes (0)
    private static final int[] DURATIONS = {900, 1800, 7200, 43200};

    /**
     * -1 checks no row; it stays that way until setDisturbTime finds a match.
     */
    private int checkedRow = -1;

    public PushDisturbAdapter(ArrayList<String> data) {
        super(R.layout.master_recycle_push_disturb, data);
    }

    /**
     * duration is the pattern of the setting, timestamp (seconds) when a timed one runs out: a
     * timed setting that has run out counts as receiving pushes.
     */
    public void setDisturbTime(int duration, long timestamp) {
        // Reset first, so a duration not in DURATIONS and not -1 or 0 leaves no row checked. The
        // adapter is not refreshed here, so rows show the change only when they bind again.
        checkedRow = -1;
        if (duration == -1) {
            checkedRow = 4;
        } else if (duration == 0) {
            checkedRow = 5;
        } else {
            for (int i = 0; i < DURATIONS.length; i++) {
                // Both sides are in seconds. Example: duration 1800 with a timestamp ten minutes
                // ahead checks row 1; once that moment passes, the same call checks row 5.
                if (DURATIONS[i] == duration) checkedRow = timestamp > System.currentTimeMillis() / 1000 ? i : 5;
            }
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String item) {
        holder.setText(R.id.tv_rv_push_disturb, item);
        // INVISIBLE keeps the check mark's space in the row when it is hidden.
        holder.getView(R.id.iv_rv_push_disturb_check)
                .setVisibility(getItemPosition(item) == checkedRow ? View.VISIBLE : View.INVISIBLE);
    }
}
