/*
 * Bottom dialog for choosing which server environment the app uses. initEnvList reads the saved
 * choice from preferences, defaulting to the first entry, and builds one bean per entry with the
 * saved one flagged. Tapping a row moves that flag and redraws the old and new rows. Cancel just
 * closes the dialog, while confirm writes the pending choice back under the same preference key
 * and closes. onCreateView binds the layout before the list and buttons are set up, and onStart
 * stretches the window to full width at the bottom of the screen.
 */
package libm.cameraapp.login.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterDialogEnvChangeBinding;

import libm.cameraapp.login.bean.EnvDataBean;
import libm.cameraapp.login.ui.country.adapter.EnvChangeAdapter;

import libp.camera.com.ComDialogFragment;
import libp.camera.tool.UtilSharedPre;

public class DialogEnvChange extends ComDialogFragment {

    RegisterDialogEnvChangeBinding binding;
    /**
     * Position of the flagged row; it stays -1 until initEnvList finds the saved value among
     * envUrls.
     */
    private int selectedIndex = -1;
    private EnvChangeAdapter adapter;
    private String selectedEnv;
    /**
     * Raw list that holds EnvDataBean objects, hence the casts when reading from it.
     */
    private ArrayList envList;
    /**
     * The order sets the row positions, and the first entry is the default when nothing has been
     * saved.
     */
    private final String[] envUrls = {"api.service.example", "http://203.0.113.10:8463/", "http://172.16.1.82:8463/"};

    public DialogEnvChange() {
        super(true);
    }

    private void initEnvList() {
        selectedEnv = UtilSharedPre.getString2("env_select", envUrls[0]);
        envList = new ArrayList<>();
        for (int i = 0; i < envUrls.length; i++) {
            // Uses an exact string match; if the stored value matches no entry, no row is flagged
            // and selectedIndex stays -1.
            if (selectedEnv.equals(envUrls[i])) {
                selectedIndex = i;
            }
            EnvDataBean bean = new EnvDataBean(selectedEnv.equals(envUrls[i]), envUrls[i]);
            envList.add(bean);
        }
        adapter = new EnvChangeAdapter(getContext(), envList);
        binding.b.setLayoutManager(new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        binding.b.setAdapter(adapter);
        // Every tap updates selectedEnv, but rows are redrawn only when the position changes. For
        // example, tapping row 2 while row 0 is flagged clears row 0, flags row 2, and refreshes
        // both.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            selectedEnv = envUrls[position];
            if (selectedIndex != position) {
                ((EnvDataBean) envList.get(selectedIndex)).b = false;
                ((EnvDataBean) envList.get(position)).b = true;
                this.adapter.notifyItemChanged(selectedIndex);
                this.adapter.notifyItemChanged(position);
                selectedIndex = position;
            }
        });
    }

    private void initButtons() {
        binding.c.setOnClickListener(v -> dismiss());
        binding.d.setOnClickListener(v -> {
            // The choice is saved only on confirm; closing with the other button discards whatever
            // was tapped.
            UtilSharedPre.putString("env_select", selectedEnv);
            dismiss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.register_dialog_env_change, container, false);
        binding = DataBindingUtil.bind(root);
        // DataBindingUtil.bind returns null when the inflated root is not a data-binding layout.
        // In that case the dialog closes and the list and buttons are never set up.
        if (binding == null) {
            if (isAdded()) {
                this.dismiss();
            }
            return root;
        }

        initEnvList();

        initButtons();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 宽度
        WindowMetricsCalculator calculator = WindowMetricsCalculator.getOrCreate();
        WindowMetrics currentWindowMetrics = calculator.computeCurrentWindowMetrics(getActivity());
        Rect bounds = currentWindowMetrics.getBounds();
        // Takes the width from the activity's current window bounds, so the dialog spans the whole
        // window it is shown in.
        int screenWidth = bounds.width();
        window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
