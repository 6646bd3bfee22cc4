/*
 * Lets the user enter a new password twice and submits it as an encrypted user update. One watcher
 * on both fields enables confirm only while each trimmed entry is 1 to 16 characters long, and the
 * tap then requires at least 8 characters and equal entries. The user id, account, verified
 * account and password are each encrypted with UtilAes before updateUser is requested. Every
 * response code except -401 and -429 ends by opening the master screen with the user and finishing
 * this activity.
 */
package libm.cameraapp.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterFragPassUserBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.data.data.User;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilToast;

public class UserPassFragment extends ComBindFrag<RegisterFragPassUserBinding> implements View.OnClickListener {
    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.register_frag_pass_user;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Shared by both fields, so editing either one re-reads both lengths. For example, entries
        // of 5 and 12 characters enable the button, which the tap later rejects, while 17
        // characters in either field disables it.
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence consequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence consequence, int start, int before, int count) {
                String pass = UserPassFragment.this.binding.b.getText().toString().trim();
                String pass2 = UserPassFragment.this.binding.c.getText().toString().trim();
                int a = pass.length();
                int b = pass2.length();
                boolean clickable = a > 0 && a <= 16 && b > 0 && b <= 16;
                UserPassFragment.this.binding.a.setBackground(ResourcesCompat.getDrawable(UserPassFragment.this.getResources(), clickable ? R.drawable.shape_bg_confirm_drak : R.drawable.shape_bg_confirm_light, null));
                UserPassFragment.this.binding.a.setClickable(clickable);
                UserPassFragment.this.binding.a.setEnabled(clickable);
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        };
        this.binding.b.addTextChangedListener(mTextWatcher);
        this.binding.c.addTextChangedListener(mTextWatcher);
        this.binding.a.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.binding.a) {
            final String newPass = this.binding.b.getText().toString().trim();
            final String newPass2 = this.binding.c.getText().toString().trim();
            // The 8-character minimum is checked before equality, so short entries get the length
            // toast even when they differ.
            if (newPass2.length() >= 8 && newPass.length() >= 8) {
                if (!newPass2.equals(newPass)) {
                    UtilToast.show(getString(R.string.change_pass_double_dont_match));
                    return;
                }
                // The arguments must carry EXTRA_USER, since its id is read here and the user is
                // forwarded to the master screen.
                final User mUser = (User) getArguments().getSerializable("EXTRA_USER");
                String account = getArguments().getString("EXTRA_ACCOUNT");
                String mEnAccount = UtilAes.encrypt(account);
                String toeknAccount = getArguments().getString("EXTRA_VERIFY_ACCOUNT");
                String mEnKeyToken = UtilAes.encrypt(toeknAccount);
                String mEnNewPass = UtilAes.encrypt(newPass);
                String mEnUserId = UtilAes.encrypt(String.valueOf(mUser.getId()));
                HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(getActivity(), true) {
                    @Override
                    public void onNext(HttpBody o) {
                        super.onNext(o);
                        // -401 returns with no toast or navigation, and -429 shows the
                        // http_code_429 message and stays. Any other code shows success only for 0
                        // and then leaves for the master screen either way.
                        int code = o.code;
                        if (code == -401) {
                            return;
                        }
                        if (code == -429) {
                            UtilToast.show(UserPassFragment.this.getString(R.string.http_code_429));
                            return;
                        }
                        if (code == 0) {
                            UtilToast.show(UserPassFragment.this.getString(R.string.register_set_pass_success));
                        } else {
                            UtilToast.show(UserPassFragment.this.getString(R.string.register_set_pass_failed));
                        }
                        UtilARouter.build("/master/MasterAct", false, -1, -1).withSerializable("EXTRA_USER", mUser).navigation();
                        UserPassFragment.this.getActivity().finish();
                    }
                };
                // The observer is added to the fragment's disposables before the request starts.
                this.disposables.add(httpObserver);
                UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updateUser(mEnUserId, mEnAccount, mEnKeyToken, mEnNewPass), httpObserver, 1);
                return;
            }
            UtilToast.show(getString(R.string.change_pass_least_8));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
