/*
 * initView wires the three clicks and shows the country already selected in the host's dialog, if
 * there is one; the host must be a RegisterAct. onClick opens that dialog, passes the typed
 * account on to the SMS screen, or runs signIn, which checks the input locally before sending one
 * request. A good reply stores the user's session and replaces this activity with the master
 * screen; any other reply ends in a toast.
 */
package libm.cameraapp.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.RegexUtils;

import java.util.Locale;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterFragWithPassBinding;

import libm.cameraapp.login.act.RegisterAct;
import libm.cameraapp.login.ui.country.data.DataCountry;

import libp.camera.com.ComBindFrag;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.http.HttpApi;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;

/**
 * Start screen of the sign-in flow: an account (e-mail, or a phone number) and its password
 * sign in and open the master screen; the link leads to registering or signing in by a code.
 */
public class RegisterWithPassFragment extends ComBindFrag<RegisterFragWithPassBinding> implements View.OnClickListener {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.register_frag_with_pass;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        binding.tvCountry.setOnClickListener(this);
        binding.tvRegister.setOnClickListener(this);
        binding.btnLogin.setOnClickListener(this);
        DataCountry country = ((RegisterAct) getActivity()).getCountryDialog().getSelectedCountry();
        if (country != null) {
            // With no selection yet, the country text is left unchanged.
            setCountryInfo(country.getCountryCn(), country.getCountryEn(), country.getDialCode());
        }
    }

    /** The country picked in the country dialog; the name follows the app's language. */
    public void setCountryInfo(String nameCh, String nameEn, String code) {
        // The Chinese name is shown when R.string.save resolves to 保存; otherwise the English one
        // is shown.
        binding.tvCountry.setText(getString(R.string.save).equals("保存") ? nameCh : nameEn);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.tvCountry) {
            ((RegisterAct) getActivity()).showCountryDialog();
        } else if (v == binding.tvRegister) {
            Bundle bundle = new Bundle();
            // The trimmed account goes along even when it is empty; this path checks nothing.
            bundle.putString("EXTRA_ACCOUNT", binding.etAccount.getText().toString().trim());
            navigate(R.id.register_sms_frag, bundle, getNavOptions());
        } else if (v == binding.btnLogin) {
            signIn(binding.etAccount.getText().toString().trim(), binding.etPass.getText().toString().trim());
        }
    }

    private void signIn(String account, String pass) {
        // Checks run in order and stop at the first failure: an empty account, then a format that
        // is neither an e-mail nor an exact mobile number, then an empty password. For example
        // "abc" fails the format check before the password is looked at.
        if (TextUtils.isEmpty(account)) {
            UtilToast.show(getString(R.string.account_hint));
            return;
        }
        boolean isEmail = RegexUtils.isEmail(account);
        if (!isEmail && !RegexUtils.isMobileExact(account)) {
            UtilToast.show(getString(R.string.account_format_err));
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            UtilToast.show(getString(R.string.register_pass_hint));
            return;
        }
        HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(getActivity(), true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 ends here with no toast of its own, while -429 gets its own message.
                if (body.code == -401) {
                    return;
                }
                if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                    return;
                }
                // A non-zero code, or a code 0 whose data parses to no user, ends in the generic
                // text with the code appended, such as " : 3".
                User user = body.code == 0 ? UtilGson.fromJson((String) body.data, User.class) : null;
                if (user == null) {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    return;
                }
                // as after a code sign-in: the user's token and server first, then the stored user
                String userCurrentAccount = !TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : user.getEmail();
                UtilHttp.getInstance().setToken(user.getToken());
                UtilHttp.getInstance().setDomain(user.domainName, userCurrentAccount);
                UtilMyRoom.instance().insertUser(user);
                UtilSharedPre.putString("SHARE_TOKEN_USER", user.getToken());
                UtilSharedPre.putString("SHARE_LOGIN_USER_ACCOUNT_", userCurrentAccount);
                UtilARouter.build("/master/MasterAct", false, -1, -1)
                        .withSerializable("EXTRA_USER", user)
                        .navigation();
                // Finishing the host after the navigation keeps Back on the master screen from
                // returning to sign-in.
                getActivity().finish();
            }
        };
        disposables.add(observer);
        HttpApi api = UtilHttp.getInstance().getApi();
        // Account and password are encrypted one by one. The isEmail result from the checks picks
        // loginByEmail; anything else has passed as a mobile number and goes to getUserByPhone.
        String enAccount = UtilAes.encrypt(account);
        String enPass = UtilAes.encrypt(pass);
        UtilHttp.getInstance().request(isEmail ? api.loginByEmail(enAccount, enPass) : api.getUserByPhone(enAccount, enPass), observer, 1);
    }
}
