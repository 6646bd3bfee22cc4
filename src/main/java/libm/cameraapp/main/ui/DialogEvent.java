/*
 * Bottom dialog that lets the user pick one string from a list in a picker view and confirm it.
 * The caller sets the items, the starting position and the confirm listener before the view is
 * built; each picker change is stored in position, which the confirm listener can read through
 * getPosition.
 */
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
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;

import libm.cameraapp.main.R$layout;
import libm.cameraapp.main.R$style;
import libm.cameraapp.main.databinding.MasterDialogEventBinding;

import libp.camera.com.ComDialogFragment;

public class DialogEvent extends ComDialogFragment {
    private ArrayList<String> items;
    private View.OnClickListener clickListener;
    private int position;
    MasterDialogEventBinding binding;


    /**
     * Must be called before onCreateView, which copies these into the picker; later calls change
     * the stored position but not the shown list.
     */
    public void setItemsAndPosition(ArrayList<String> items, int position) {
        this.items = items;
        this.position = position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R$style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R$layout.master_dialog_event, container, false);
        this.binding = DataBindingUtil.bind(view);

        this.binding.eventPicker.setData(this.items, this.position);
        // Each selection from the picker overwrites position, so getPosition returns the last
        // choice, or the starting position if the picker never reported one.
        this.binding.eventPicker.setListener(position -> onItemSelected(position));

        // The confirm listener from setViewClickListener is read only at view creation, so it must
        // be set before the dialog is shown.
        if (this.clickListener != null) {
            this.binding.btnConfirm.setOnClickListener(this.clickListener);
        }

        this.binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(v);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width from ScreenUtils.getScreenWidth(), pinned to the bottom, with height wrapping content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DialogEvent(boolean owner) {
        super(owner);
    }

    private void onItemSelected(int position) {
        this.position = position;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public int getPosition() {
        return this.position;
    }

    public void setViewClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }
}
