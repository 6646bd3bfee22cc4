/*
 * Hosts the password-change flow inside the navigation host found at rl_user_pass. It adds a
 * toolbar with an up button and uses the shared slide-out animation on finish.
 */
package libm.cameraapp.main.my.act;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActUserPassBinding;

import libp.camera.com.ComBindAct;

/**
 * 修改密码
 */
public class UserPassAct extends ComBindAct<MasterActUserPassBinding> {
    @Override
    public int getLayoutId() {
        return R.layout.master_act_user_pass;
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
        NavController navController = Navigation.findNavController(this, R.id.rl_user_pass);
        // Back pops an inner destination when one exists. Otherwise navigateUp returns false and
        // the base class handles back, typically closing the screen.
        if (navController.navigateUp()) return;
        super.onBackPressedRequested();
    }
}
