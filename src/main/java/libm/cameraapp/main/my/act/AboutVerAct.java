/*
 * Shows the app's version screen. The base activity inflates the layout and binding, the toolbar
 * gets an up button, and the version line is built from a localized label plus the installed
 * version name.
 */
package libm.cameraapp.main.my.act;

import android.os.Bundle;

import com.blankj.utilcode.util.AppUtils;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActAboutVerBinding;

import libp.camera.com.ComBindAct;

/**
 * 关于
 */
public class AboutVerAct extends ComBindAct<MasterActAboutVerBinding> {

    @Override
    public int getLayoutId() {
        return R.layout.master_act_about_ver;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the closing screen slides out to the right over a still
        // background.
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, true);
        // The "%s %s" format puts one space between the label and the version name.
        binding.tvVersion.setText(String.format("%s %s", getString(R.string.cur_version), AppUtils.getAppVersionName()));
    }
}
