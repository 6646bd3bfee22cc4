/*
 * Lets a user set a new password after verification. One watcher on both fields enables the
 * confirm button only while each trimmed entry is 1 to 16 characters long. A click then checks the
 * minimum length and that the two entries match before it sends the request. The user id, account
 * and verified account come from the fragment arguments, and each is encrypted with UtilAes
 * together with the new password before the updateUser call. A reply with code 0 closes the
 * hosting activity.
 */
package libm.cameraapp.main.my.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterFragPassUserBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilToast;

/**
 * 修改密码：验证码通过后设置新密码（导航目的地 user_pass_frag）
 */
public class UserPassFragment extends ComBindFrag<MasterFragPassUserBinding> implements View.OnClickListener {

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_pass_user;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // One watcher serves both fields, so an edit in either one re-evaluates both lengths;
        // "abc" and "" leaves the button disabled because the confirm field is empty.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int a = binding.etPass.getText().toString().trim().length();
                int b = binding.etPassConfirm.getText().toString().trim().length();
                // Only the upper bound of 16 is checked here, so a 5-character pair still enables
                // the button; the minimum of 8 is checked in onClick, which reports it with a
                // toast.
                boolean clickable = a > 0 && a <= 16 && b > 0 && b <= 16;
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(), clickable ? R.drawable.shape_bg_confirm_drak : R.drawable.shape_bg_confirm_light, null));
                binding.btnConfirm.setClickable(clickable);
                binding.btnConfirm.setEnabled(clickable);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        binding.etPass.addTextChangedListener(watcher);
        binding.etPassConfirm.addTextChangedListener(watcher);
        binding.btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != binding.btnConfirm) return;
        String pass = binding.etPass.getText().toString().trim();
        String pass2 = binding.etPassConfirm.getText().toString().trim();
        // The length check runs before the equality check, so "abcdefgh" and "abc" get the length
        // toast even though they also differ.
        if (pass.length() < 8 || pass2.length() < 8) {
            UtilToast.show(getString(R.string.change_pass_least_8));
            return;
        }
        if (!pass.equals(pass2)) {
            UtilToast.show(getString(R.string.change_pass_double_dont_match));
            return;
        }
        // The observer is added to disposables, so it is held with the fragment's other
        // subscriptions.
        HttpObserver<HttpBody> observer = new HttpObserver<HttpBody>(getActivity(), true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    // Code -401 shows nothing here; any code not listed shows the generic text
                    // followed by the number, e.g. "…: -500".
                    case -401:
                        break;
                    case 0:
                        UtilToast.show(getString(R.string.change_pass_successful));
                        // The activity can be gone if the fragment was detached before the reply
                        // arrived.
                        if (getActivity() != null) getActivity().finish();
                        break;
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
        // The arguments are dereferenced without a null check, so the caller must set them; a
        // missing EXTRA_USER_ID reads as 0.
        Bundle args = getArguments();
        String uid = UtilAes.encrypt(String.valueOf(args.getLong("EXTRA_USER_ID")));
        String account = UtilAes.encrypt(args.getString("EXTRA_ACCOUNT"));
        String verify = UtilAes.encrypt(args.getString("EXTRA_VERIFY_ACCOUNT"));
        // Only the new password is sent; the confirmation copy is used for the local comparison
        // alone.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updateUser(uid, account, verify, UtilAes.encrypt(pass)), observer, 1);
    }
}
