package libm.cameraapp.main.ui;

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

import com.blankj.utilcode.util.t_2;
import com.blankj.utilcode.util.x_2;

import java.util.ArrayList;

import l0.e_2;

import libm.cameraapp.main.R$id;
import libm.cameraapp.main.R$layout;
import libm.cameraapp.main.R$style;
import libm.cameraapp.main.data.EventSection;
import libm.cameraapp.main.databinding.MasterDialogEventOfEquipmentBinding;
import libm.cameraapp.main.ui.adapter.EventOfEquipmentAdapter;

import libp.camera.com.ComDialogFragment;

/**
 * Bottom sheet listing event sections, with a child-click handler for each row's switch view.
 */
public class DialogEventOfDevice extends ComDialogFragment {
    private e_2 clickListener;
    private EventOfEquipmentAdapter adapter;
    private ArrayList<EventSection> events;
    MasterDialogEventOfEquipmentBinding binding;

    public DialogEventOfDevice(ArrayList<EventSection> arrayList, boolean z) {
        super(z);
        this.events = arrayList;
    }

    /**
     * The adapter only exists after onCreateView, so calling this earlier throws a
     * NullPointerException.
     */
    public void updateEvents(ArrayList<EventSection> arrayList) {
        this.events = arrayList;
        this.adapter.Q(arrayList);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(1, R$style.TranslateDialog);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R$layout.master_dialog_event_of_equipment, viewGroup, false);
        this.binding = (MasterDialogEventOfEquipmentBinding) DataBindingUtil.bind(inflate);
        this.adapter = new EventOfEquipmentAdapter(this.events);
        // Only this child id has clicks sent to the listener set through setViewClick.
        this.adapter.c(R$id.iv_event_qeuipment_switch);
        // The listener is read when the view is built, so setViewClick has to be called before the
        // dialog is shown.
        this.adapter.setOnItemChildClickListener(this.clickListener);
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(x_2.a().getApplicationContext()));
        this.binding.recyclerView.setAdapter(this.adapter);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Height is 70% of the value from t_2.b(), for example 2000 gives 1400; width is full
        // t_2.c().
        dialog.getWindow().setLayout(t_2.c(), (int) (t_2.b() * 0.7d));
    }

    public void setViewClick(e_2 e_2Var) {
        this.clickListener = e_2Var;
    }
}
