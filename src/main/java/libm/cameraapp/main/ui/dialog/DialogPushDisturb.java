/*
 * Shows a bottom dialog listing six push do-not-disturb choices (15 and 30 minutes, 2 and 12
 * hours, always, and a close option) and hands the adapter a duration and timestamp pair through
 * setDisturbTime. The pair comes from the constructor, setDuration or updateDuration. A dismissed
 * flag, cleared when the view is built or started and set on dismiss, decides whether
 * updateDuration may redraw the rows; row taps go to the listener from setOnItemClickListener.
 */
package libm.cameraapp.main.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogPushDisturbBinding;
import libm.cameraapp.main.ui.adapter.PushDisturbAdapter;

import libp.camera.com.ComDialogFragment;

import org.jetbrains.annotations.NotNull;

public class DialogPushDisturb extends ComDialogFragment {
    /**
     * True between onDismiss and the next onCreateView or onStart; updateDuration checks it before
     * touching the list.
     */
    private boolean dismissed;
    private int duration;
    private PushDisturbAdapter adapter;
    private long timestamp;
    private OnItemClickListener itemClickListener;
    MasterDialogPushDisturbBinding binding;

    public DialogPushDisturb(int i, long j, boolean z) {
        super(z);
        this.duration = i;
        this.timestamp = j;
    }

    /**
     * Always stores the new pair so the next view creation uses it, even when the list is not
     * refreshed.
     */
    public void updateDuration(int i, long j) {
        this.duration = i;
        this.timestamp = j;
        // Only refresh the list while the dialog is showing
        if (!this.dismissed && this.adapter != null) {
            this.adapter.setDisturbTime(i, j);
            // Rebinds every row, from 0 to the item count (6 for the list built here), so each row
            // can reflect the new time.
            this.adapter.notifyItemRangeChanged(0, this.adapter.getData().size());
        }
    }

    /**
     * Stores the pair without refreshing the list; it takes effect when onCreateView next runs.
     */
    public void setDuration(int i, long j) {
        this.duration = i;
        this.timestamp = j;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(1, R.style.TranslateDialog);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.master_dialog_push_disturb, viewGroup, false);
        this.binding = (MasterDialogPushDisturbBinding) DataBindingUtil.bind(inflate);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(String.format("15 %s", getString(R.string.minutes)));
        arrayList.add(String.format("30 %s", getString(R.string.minutes)));
        arrayList.add(String.format("2 %s", getString(R.string.hours)));
        arrayList.add(String.format("12 %s", getString(R.string.hours)));
        arrayList.add(getString(R.string.always));
        arrayList.add(getString(R.string.push_disturb_title_close));
        // The adapter and its labels are made once and kept across view rebuilds, so the labels
        // are those from the first creation.
        if (this.adapter == null) {
            this.adapter = new PushDisturbAdapter(arrayList);
        }
        OnItemClickListener g_2Var = this.itemClickListener;
        if (g_2Var != null) {
            this.adapter.setOnItemClickListener(g_2Var);
        }
        // Pushed on each view creation, so values from setDuration reach the rebuilt list.
        this.adapter.setDisturbTime(this.duration, this.timestamp);
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        this.binding.recyclerView.setAdapter(this.adapter);
        this.dismissed = false;
        return inflate;
    }

    @Override
    public void onDismiss(@NonNull @NotNull DialogInterface dialogInterface) {
        this.dismissed = true;
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Width is 90% of the screen width, for example 1080 gives 972; -2 makes the height wrap
        // content.
        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.9d), -2);
        this.dismissed = false;
    }

    public void setOnItemClickListener(OnItemClickListener g_2Var) {
        this.itemClickListener = g_2Var;
    }
}
