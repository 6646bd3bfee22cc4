/*
 * Hosts the account-deletion flow inside the navigation host found at rl_unregister. It adds a
 * toolbar with an up button and uses the shared slide-out animation on finish.
 */
package libm.cameraapp.main.my.act;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActUnregisterBinding;

import libp.camera.com.ComBindAct;

/**
 * 注销账户
 */
public class UnRegisterAct extends ComBindAct<MasterActUnregisterBinding> {
    @Override
    public int getLayoutId() {
        return R.layout.master_act_unregister;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(R.id.toolbar, true);

    }

    @Override
    protected void onBackPressedRequested() {
        NavController navController = Navigation.findNavController(this, R.id.rl_unregister);
        // Back first steps up within the navigation graph. Only when navigateUp returns false, at
        // the graph's start, does the base back handling run and leave the flow.
        if (navController.navigateUp()) return;
        super.onBackPressedRequested();
    }
}
