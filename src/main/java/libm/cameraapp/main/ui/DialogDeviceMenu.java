/*
 * Menu dialog at the bottom of the screen, full width, with about and delete items and a cancel
 * button. Callers pass the listeners through setClickListeners and the vAboutPoint visibility
 * through setItemVisibility before the view is created, since onCreateView applies them only once.
 * Cancel always dismisses.
 */
package libm.cameraapp.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogEquipmentMenuBinding;

import libp.camera.com.ComDialogFragment;

public class DialogDeviceMenu extends ComDialogFragment {

    /**
     * The first listener goes to the about item and the second to the delete item. A null listener
     * leaves that item without a click handler.
     */
    private View.OnClickListener firstClickListener, secondClickListener;

    public DialogDeviceMenu(boolean isPortrait) {
        super(isPortrait);
    }

    MasterDialogEquipmentMenuBinding binding;
    /**
     * View visibility constant applied to vAboutPoint. It defaults to GONE, and a change after the
     * view exists has no effect until the view is built again.
     */
    private int itemVisibility = View.GONE;

    public void setClickListeners(View.OnClickListener first, View.OnClickListener second) {
        this.firstClickListener = first;
        this.secondClickListener = second;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_equipment_menu, container, false);
        binding = DataBindingUtil.bind(view);

        binding.vAboutPoint.setVisibility(itemVisibility);

        if (secondClickListener != null) {
            binding.tvDelete.setOnClickListener(secondClickListener);
        }
        if (firstClickListener != null) {
            binding.tvAbout.setOnClickListener(firstClickListener);
        }

        binding.btnCancel.setOnClickListener(this::onCloseClick);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full screen width at the bottom, with the height following the content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void onCloseClick(@NonNull View view) {
        dismiss();
    }

    public void setItemVisibility(int itemVisibility) {
        this.itemVisibility = itemVisibility;
    }
}
