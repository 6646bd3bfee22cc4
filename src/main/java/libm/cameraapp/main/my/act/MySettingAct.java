/*
 * Settings list screen that routes each tapped row to another activity. About opens the version
 * screen. Privacy and service agreement open the shared web activity on a bundled HTML asset,
 * choosing the language from the current locale's strings. Unregister opens UnRegisterAct with the
 * user held by the running main activity. Every forward navigation uses the slide-in-right
 * animation, and finish uses the matching slide-out.
 */
package libm.cameraapp.main.my.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActMySettingBinding;

import libp.camera.com.ComBindAct;
import libp.camera.com.ComWebAct;
import libp.camera.data.data.User;
import libp.camera.tool.UtilActivity;

/**
 * 设置页面
 */
public class MySettingAct extends ComBindAct<MasterActMySettingBinding> {

    @Override
    public int getLayoutId() {
        return R.layout.master_act_my_setting;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_no_move, R.anim.anim_slide_right_out);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the binding, so only the four views registered in
        // onCreate lead anywhere.
        if (v == binding.layoutAboutVer) {
            Intent intent = new Intent(this, AboutVerAct.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (v == binding.layoutPrivacy) {
            Intent intent = new Intent(this, ComWebAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.privacy_polocy));
            // The language is inferred by checking whether the localized "save" string is the
            // Chinese text. Any other locale gets the English asset.
            if (getString(R.string.save).equals("保存")) {
                intent.putExtra("EXTRA_ATC_WEB_URL", "file:///android_asset/html/privacy.html");
            } else {
                intent.putExtra("EXTRA_ATC_WEB_URL", "file:///android_asset/html/privacy-en.html");
            }
            intent.putExtra("EXTRA_ATC_WEB_URL_LOAD", true);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (v == binding.layoutServiceAgreement) {
            Intent intent = new Intent(this, ComWebAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.service_agreement));
            // Same locale check as the privacy branch, choosing between the two terms-of-service
            // assets.
            if (getString(R.string.save).equals("保存")) {
                intent.putExtra("EXTRA_ATC_WEB_URL", "file:///android_asset/html/termsofservice.html");
            } else {
                intent.putExtra("EXTRA_ATC_WEB_URL", "file:///android_asset/html/termsofservice-en.html");
            }
            intent.putExtra("EXTRA_ATC_WEB_URL_LOAD", true);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
        } else if (v == binding.layoutUnregister) {
            // Borrows the user from the main activity registered under "ComMainAct". If that
            // activity is not found, the tap does nothing.
            ComMainAct comMainAct = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
            if (comMainAct != null) {
                User user = comMainAct.user;
                Intent intent = new Intent(this, UnRegisterAct.class);
                // The user travels as an extra, together with the "UnRegister" tag under
                // EXTRA_VERIFY_CODE_JUMP, for the destination to read.
                intent.putExtra("EXTRA_USER", user);
                intent.putExtra("EXTRA_VERIFY_CODE_JUMP", "UnRegister");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar(R.id.toolbar, true);
        // These four views are the ones onClick compares against. A row added to the layout must
        // be listed here and handled there.
        setClickListeners(binding.layoutAboutVer, binding.layoutPrivacy, binding.layoutServiceAgreement, binding.layoutUnregister);
    }

}
