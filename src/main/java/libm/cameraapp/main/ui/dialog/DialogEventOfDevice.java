/*
 * Shows a bottom dialog with a scrolling list of event sections, 70% of the screen tall. The
 * section list comes from the constructor or updateEvents and feeds an adapter built in
 * onCreateView; taps on each row's switch icon go to the listener set through setViewClick, which
 * must be set before the view is built.
 */
package libm.cameraapp.main.ui.dialog;

import android.app.Dialog;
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
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.EventSection;
import libm.cameraapp.main.databinding.MasterDialogEventOfEquipmentBinding;
import libm.cameraapp.main.ui.adapter.EventOfEquipmentAdapter;

import libp.camera.com.ComDialogFragment;

public class DialogEventOfDevice extends ComDialogFragment {
    private OnItemChildClickListener clickListener;
    private EventOfEquipmentAdapter adapter;
    private ArrayList<EventSection> events;
    MasterDialogEventOfEquipmentBinding binding;

    public DialogEventOfDevice(ArrayList<EventSection> arrayList, boolean z) {
        super(z);
        this.events = arrayList;
    }

    /**
     * Relies on the adapter, so it may only be called after onCreateView; the list is also stored
     * so a rebuilt view shows the latest sections.
     */
    public void updateEvents(ArrayList<EventSection> arrayList) {
        this.events = arrayList;
        this.adapter.setList(arrayList);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(1, R.style.TranslateDialog);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.master_dialog_event_of_equipment, viewGroup, false);
        this.binding = (MasterDialogEventOfEquipmentBinding) DataBindingUtil.bind(inflate);
        // A new adapter is made on every view creation, wrapping the current events list.
        this.adapter = new EventOfEquipmentAdapter(this.events);
        // Only the switch icon is registered as a clickable child, so only taps on it reach the
        // child click listener.
        this.adapter.addChildClickViewIds(R.id.iv_event_qeuipment_switch);
        this.adapter.setOnItemChildClickListener(this.clickListener);
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        this.binding.recyclerView.setAdapter(this.adapter);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Height is 70% of the screen height, for example 2000 gives 1400; width is the full
        // screen width.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), (int) (ScreenUtils.getScreenHeight() * 0.7d));
    }

    public void setViewClick(OnItemChildClickListener listener) {
        this.clickListener = listener;
    }
}
