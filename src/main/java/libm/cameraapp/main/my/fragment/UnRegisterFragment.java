/*
 * Account deletion step: the confirm button sends the user id, the login account and a value from
 * the fragment arguments, each through UtilAes.encrypt, to unregisterUser. On code 0, clearSession
 * wipes local data and credentials, closes the main and current screens and routes to login; any
 * other code shows a message.
 */
package libm.cameraapp.main.my.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterFragUnregisterBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;

/**
 * 注销账户：验证码通过后确认注销（导航目的地 unregister_frag）
 */
public class UnRegisterFragment extends ComBindFrag<MasterFragUnregisterBinding> implements View.OnClickListener {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_unregister;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        binding.btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != binding.btnConfirm) return;
        // The user comes from the host activity's intent, not from the fragment arguments.
        User user = (User) getActivity().getIntent().getSerializableExtra("EXTRA_USER");
        // Email is preferred; an empty or null email falls back to the phone number.
        String account = TextUtils.isEmpty(user.getEmail()) ? user.getPhone() : user.getEmail();
        HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(getActivity(), true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case -401:
                        // -401 ends with no message from this screen.
                        break;
                    case 0:
                        clearSession();
                        break;
                    // Both codes share one message.
                    case -4012:
                    case -4013:
                        UtilToast.show(getString(R.string.http_code_4012_13));
                        break;
                    case -429:
                        UtilToast.show(getString(R.string.http_code_429));
                        break;
                    default:
                        UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                        break;
                }
            }
        };
        disposables.add(observer);
        // EXTRA_VERIFY_ACCOUNT is read from the fragment arguments at click time.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().unregisterUser(
                UtilAes.encrypt(String.valueOf(user.getId())),
                UtilAes.encrypt(account),
                UtilAes.encrypt(getArguments().getString("EXTRA_VERIFY_ACCOUNT"))), observer, 1);
    }

    /**
     * The account is gone: the local user, devices and token go too, and the app returns to login.
     */
    private void clearSession() {
        // Local user and device rows go first, then the saved token and the HTTP client's token
        // and domain.
        UtilMyRoom.instance().delAllUser();
        UtilMyRoom.instance().delAllDevice();
        UtilSharedPre.putString("SHARE_TOKEN_USER", "");
        UtilHttp.getInstance().setToken("");
        UtilHttp.getInstance().setDomain("", "");
        // ComMainAct is looked up by that name and closed only if it is still open; the host
        // activity closes next, and the login route is built last.
        Activity main = UtilActivity.getInstance().getActivity("ComMainAct");
        if (main != null) main.finish();
        getActivity().finish();
        UtilARouter.build("/register/LoginAc", false, -1, -1).navigation();
    }
}
