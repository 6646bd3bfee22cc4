/*
 * Hosts the registration flow: a navigation host with several fragments, a toolbar back button,
 * and one shared country picker dialog. Whatever the user picks in the dialog is pushed into the
 * registration fragments that are live at that moment. onCreate builds the dialog before
 * super.onCreate, then adds a destination listener that records the current screen and hides the
 * back button on three destinations. Both the back press and that button pop the navigation stack.
 * The two public static flags are visible to other classes, and policyChecked is reloaded from
 * preferences on every create.
 */
package libm.cameraapp.login.act;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterActBinding;

import libm.cameraapp.login.fragment.RegisterSmsFragment;
import libm.cameraapp.login.fragment.RegisterWithPassFragment;
import libm.cameraapp.login.ui.country.DialogCountry;

import libp.camera.com.ComBindAct;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilSharedPre;

@Route(path = "/register/LoginAc")
public class RegisterAct extends ComBindAct<RegisterActBinding> {
    public static boolean showPolicy = true;
    public static boolean policyChecked = false;
    private DialogCountry countryDialog;
    /**
     * Id of the current navigation destination, written by the listener set up in onCreate and
     * read by onBackPressedRequested.
     */
    private int destinationId;

    @Override
    public int getLayoutId() {
        return R.layout.register_act;
    }

    public DialogCountry getCountryDialog() {
        return countryDialog;
    }

    public void showCountryDialog() {
        // The isAdded check keeps the same dialog fragment from being added a second time while it
        // is already showing.
        if (countryDialog != null && !countryDialog.isAdded()) {
            countryDialog.show(getSupportFragmentManager(), RegisterSmsFragment.class.getName());
        }
    }

    @Override
    protected void onBackPressedRequested() {
        // On the user-pass destination the back press is consumed and nothing happens. Elsewhere
        // navigateUp pops one level, and only when it returns false (at the start destination)
        // does the default back handling run.
        if (destinationId == R.id.regster_user_pass_frag || Navigation.findNavController(this, R.id.frag_register).navigateUp()) {
            return;
        }
        super.onBackPressedRequested();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.b) {
            NavController navController = Navigation.findNavController(RegisterAct.this, R.id.frag_register);
            navController.navigateUp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read on every create, and false when nothing has been stored under the key.
        policyChecked = UtilSharedPre.getBoolean2("POLICY_CHECK", false);
        countryDialog = new DialogCountry(true);
        // The result array holds the Chinese name, English name, dialing code and flag, in that
        // order. The fragment list is walked on each pick because the live fragments change as the
        // user navigates.
        countryDialog.setOnResult(r -> {
            String nameCh = (String) r[0];
            String nameEn = (String) r[1];
            String mobileCode = (String) r[2];
            String flag = (String) r[3];

            List<Fragment> list = getSupportFragmentManager().getFragments();
            if (list.size() > 0) {
                // Treats the first fragment in the activity's manager as the NavHostFragment. The
                // SMS fragment receives all four values, while the password fragment receives only
                // the first three.
                NavHostFragment navHostFragment = (NavHostFragment) list.get(0);
                List<Fragment> frags = navHostFragment.getChildFragmentManager().getFragments();
                if (frags.size() > 0) {
                    for (int i = 0; i < frags.size(); i++) {
                        Fragment frag = frags.get(i);
                        if (frag instanceof RegisterSmsFragment) {
                            ((RegisterSmsFragment) frag).updateCountryInfo(nameCh, nameEn, mobileCode, flag);
                        } else if (frag instanceof RegisterWithPassFragment) {
                            ((RegisterWithPassFragment) frag).setCountryInfo(nameCh, nameEn, mobileCode);
                        }
                    }
                }
            }
        });
        super.onCreate(savedInstanceState);
        setupActionBar(R.id.toolbar, false);
        UtilHttp.getInstance().setDomain("", "");
        NavController navController = Navigation.findNavController(this, R.id.frag_register);
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // Hides the back button on the SMS, with-pass and user-pass destinations and shows it
            // everywhere else.
            binding.b.setVisibility((destination.getId() == R.id.register_sms_frag || destination.getId() == R.id.register_with_pass_frag || destination.getId() == R.id.regster_user_pass_frag) ? View.GONE : View.VISIBLE);
            destinationId = destination.getId();
        });
        setClickListeners(binding.b);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if it is still attached, so it does not remain when the activity is
        // destroyed.
        if (countryDialog != null && countryDialog.isAdded()) {
            countryDialog.dismiss();
        }
        super.onDestroy();
    }
}
