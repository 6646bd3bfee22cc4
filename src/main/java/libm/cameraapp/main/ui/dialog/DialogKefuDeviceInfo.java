/*
 * Lists the given UserDevice entries in a bottom dialog 90% of the screen wide. The device list is
 * fixed at construction and wrapped by an adapter on the first view creation; the item click
 * listener from setOnItemClickListener is attached each time the view is built, so it must be set
 * before the dialog is shown.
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
import libm.cameraapp.main.databinding.MasterDialogKefuDeviceInfoBinding;
import libm.cameraapp.main.ui.adapter.KefuDeviceInfoAdapter;

import libp.camera.com.ComDialogFragment;
import libp.camera.data.data.UserDevice;

import org.jetbrains.annotations.NotNull;

/**
 * Bottom list of user devices; a row click is passed to the item click listener.
 */
public class DialogKefuDeviceInfo extends ComDialogFragment {
    private KefuDeviceInfoAdapter adapter;
    /**
     * Read only when the adapter is first made; with no setter, the shown list is the one given to
     * the constructor.
     */
    private ArrayList<UserDevice> devices;
    private OnItemClickListener itemClickListener;
    MasterDialogKefuDeviceInfoBinding binding;

    public DialogKefuDeviceInfo(ArrayList<UserDevice> arrayList, boolean z) {
        super(z);
        this.devices = arrayList;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setStyle(1, R.style.TranslateDialog);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.master_dialog_kefu_device_info, viewGroup, false);
        this.binding = (MasterDialogKefuDeviceInfoBinding) DataBindingUtil.bind(inflate);
        // The adapter is kept across view rebuilds, so a recreated view reuses it with its
        // existing data and listener.
        if (this.adapter == null) {
            this.adapter = new KefuDeviceInfoAdapter(this.devices);
        }
        // A null listener leaves whatever listener the reused adapter already had.
        OnItemClickListener g_2Var = this.itemClickListener;
        if (g_2Var != null) {
            this.adapter.setOnItemClickListener(g_2Var);
        }
        // The layout manager uses the application context rather than the fragment's.
        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        this.binding.recyclerView.setAdapter(this.adapter);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Width is 90% of the screen width, for example 1080 gives 972; height wraps content.
        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.9d), -2);
    }

    @Override
    public void onDismiss(@NonNull @NotNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public void setOnItemClickListener(OnItemClickListener g_2Var) {
        this.itemClickListener = g_2Var;
    }
}
