/*
 * Shows a six-digit code entry for the signed-in user, lets them request a code by SMS or email
 * with a resend countdown, and on confirm routes the entered code to the next step chosen by
 * jumpTarget. initView loads the User and jumpTarget, either from saved state or from the activity
 * intent, then picks phone or email as the account and wires the listeners. onClick handles help,
 * resend and confirm: resend goes through sendVerifyCode, whose success starts startCountdown, and
 * that keeps the resend label disabled until the timer ends. accountType is set once in initView
 * and later decides the help text, the countdown length and which send endpoint is called. The
 * single confirmDialog field is shared by the help dialog and the device-password success dialog.
 */
package libm.cameraapp.main.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragVerifyCodeBinding;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;
import libm.cameraapp.main.device.fragment.pass.DevicePassInputFragment;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.data.data.User;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilThreadPool;
import libp.camera.tool.UtilToast;
import libp.camera.ui.verify.ViewVerifyCode;

/**
 *验证码
 */
public class VerifyCodeFragment extends ComBindFrag<MainFragVerifyCodeBinding> implements View.OnClickListener {

    /**
     * 索要验证吗的地址
     */
    private String jumpTarget = "";
    /**
     * 用户信息
     */
    private User user;
    /**
     * 获取验证码的账户类型
     */
    private int accountType = 0;
    /**
     * 提示框
     */
    private DialogConfirm confirmDialog;
    /**
     * 账户
     */
    private String account;


    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_verify_code;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Saved state wins over the intent so the values survive recreation; onSaveInstanceState
        // writes the same two keys.
        if (savedInstanceState != null) {
            user = (User) savedInstanceState.getSerializable("EXTRA_USER");
            jumpTarget = savedInstanceState.getString("EXTRA_VERIFY_CODE_JUMP");
        } else {
            user = (User) getActivity().getIntent().getSerializableExtra("EXTRA_USER");
            jumpTarget = getActivity().getIntent().getStringExtra("EXTRA_VERIFY_CODE_JUMP");
        }


        // The confirm button gets the clear-password label only on the DevicePass route with
        // fragment argument EXTRA_DEVICE_PASS equal to 3; the same argument later picks the
        // confirm action.
        if (jumpTarget.equals("DevicePass")) {
            if (getArguments().getInt("EXTRA_DEVICE_PASS", 0) == 3) {
                binding.btnConfirm.setText(R.string.device_play_pass_clear_confirm);
            }
        }


        // A null or empty email selects the phone (accountType 0); otherwise the email is used
        // (accountType 1).
        if (TextUtils.isEmpty(user.getEmail())) {
            accountType = 0;
            account = user.getPhone();
        } else {
            accountType = 1;
            account = user.getEmail();
        }

        // onTextChange enables the confirm button and gives it the dark background only at exactly
        // six characters, and turns it light and disabled otherwise; onComplete forces it enabled.
        binding.viewVerifyCode.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(), content.length() == 6 ? R.drawable.shape_bg_confirm_drak : R.drawable.shape_bg_confirm_light, null));
                binding.btnConfirm.setClickable(content.length() == 6);
                binding.btnConfirm.setEnabled(content.length() == 6);
            }

            @Override
            public void onComplete(View view, String content) {
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_confirm_drak, null));
                binding.btnConfirm.setClickable(true);
                binding.btnConfirm.setEnabled(true);
            }
        });

           // Phone numbers get a space before index 3 and before index 7, so "13812345678" is
           // shown as "138 1234 5678"; email addresses are shown unchanged.
           String str = account;
           if(accountType == 0){
               // 手机号按 3-4-4 分段显示
               StringBuilder builder = new StringBuilder();
               for (int i = 0; i < account.length(); i++) {
                   if(i == 3 || i == 7){
                       builder.append(" ");
                   }
                   builder.append(account.charAt(i));
               }
               str = builder.toString();
           }
        binding.tvDes.setText(String.format(Locale.ENGLISH,getString(R.string.register_verify_des_3),str));
        binding.tvHelp.setOnClickListener(this);
        binding.tvResend.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The help dialog is built once and reused; the isAdded check keeps repeated taps from
        // showing the same dialog fragment twice.
        if (v == binding.tvHelp) {
            if (confirmDialog == null) {
                confirmDialog = new DialogConfirm(getString(R.string.register_verify_code_des_1), getString(accountType == 0? R.string.register_verify_code_phone_des_2:R.string.register_verify_code_email_des_2),true);
                confirmDialog.setViewClick(null);
            }

            if (!confirmDialog.isAdded()) {
                confirmDialog.show(getChildFragmentManager(), VerifyCodeFragment.class.getName());
            }
        } else if (v == binding.tvResend) {
            sendVerifyCode();
        } else if (v == binding.btnConfirm) {
            // The entered code, not the account, goes under EXTRA_VERIFY_ACCOUNT; only the
            // UpdateUserPass route also passes the user id and the account.
            String verifyCode = binding.viewVerifyCode.getResult();
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_VERIFY_ACCOUNT", verifyCode);
            if (jumpTarget.equals("UpdateUserPass")) {
                bundle.putLong("EXTRA_USER_ID", user.getId());
                bundle.putString("EXTRA_ACCOUNT", account);
                navigate(R.id.user_pass_frag, bundle, getNavOptions());
            } else if (jumpTarget.equals("UnRegister")) {
                navigate(R.id.unregister_frag, bundle, getNavOptions());
            } else if (jumpTarget.equals("DevicePass")) {
                // EXTRA_DEVICE_PASS 2 moves on to password input with the value rewritten to 4, 3
                // asks the server directly, and any other value does nothing. The device id, the
                // mode and the code are each AES-encrypted as strings before this branch, though
                // only mode 3 sends them.
                int dp = getArguments().getInt("EXTRA_DEVICE_PASS", 0);
                DevicePassAct act = (DevicePassAct) getActivity();
                String deviceId = UtilAes.encrypt("" + act.getUserDevice().device.getId());
                String dpValue = UtilAes.encrypt("" + dp);
                String accountValue = UtilAes.encrypt(verifyCode);
                if (dp == 2) {
                    bundle.putInt("EXTRA_DEVICE_PASS", 4);
                    navigate(R.id.device_pass_input_frag, bundle, getNavOptions());

                } else if (dp == 3) {
                    HttpObserver observer = new HttpObserver(act, false) {
                        @Override
                        public void onNext(HttpBody body) {
                            super.onNext(body);

                            // Code 0 shows a success dialog, known error codes show their own
                            // message, -401 is ignored here, and any other code shows a generic
                            // message with the number.
                            switch (body.code) {
                                case 0: {
                                    // confirmDialog may already hold the help dialog built
                                    // earlier. If so it is dismissed and a new dialog is built.
                                    if (confirmDialog != null && confirmDialog.isAdded()) {
                                        confirmDialog.dismiss();
                                    }
                                    // The success dialog is non-cancelable per its last argument
                                    // in the same way the help dialog passes true; its button ends
                                    // the activity through finishWithResult.
                                    confirmDialog = new DialogConfirm(getString(R.string.prompt), getString(R.string.setting_success), false);
                                    confirmDialog.setViewClick(view -> finishWithResult(act, view));

                                    if (!confirmDialog.isAdded()) {
                                        confirmDialog.show(getChildFragmentManager(), DevicePassInputFragment.class.getName());
                                    }
                                }
                                break;
                                case -4012:
                                case -4013: {
                                    UtilToast.show(getString(R.string.http_code_4012_13));
                                }
                                break;
                                case -429: {
                                    UtilToast.show(getString(R.string.http_code_429));
                                }
                                break;
                                case -401:
                                    break;
                                default: {
                                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                                }
                                break;
                            }
                        }

                        // Returns result code 4 with an empty EXTRA_DEVICE_PASS extra to the
                        // caller, closes the dialog and finishes DevicePassAct.
                        private void finishWithResult(DevicePassAct act, View view) {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_DEVICE_PASS", "");
                            act.setResult(4, intent);
                            confirmDialog.dismiss();
                            act.finish();
                        }
                    };
                    // The observer is kept in the inherited disposables collection before the
                    // request starts.
                    disposables.add(observer);
                    UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().setDevicePwdByVerify(deviceId, "", accountValue, dpValue), observer, 1);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses whichever dialog confirmDialog holds, help or success, if it is still attached
        // before the fragment is destroyed.
        Fragment dFragment = confirmDialog;
        if (dFragment != null) {
            if (confirmDialog.isAdded()) {
                confirmDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only user and jumpTarget are saved; accountType and account are rebuilt from user in
        // initView.
        outState.putSerializable("EXTRA_USER", user);
        outState.putString("EXTRA_VERIFY_CODE_JUMP", jumpTarget);
    }

    /**
     * The countdown lasts 60 seconds for phone and 120 for email. interval emits 0, 1, 2, … each
     * second starting at once, take stops after the given count, and map turns m into finalTimes -
     * m, so a phone countdown shows 60 down to 1 and never 0; completion then restores the resend
     * label.
     */
    private void startCountdown() {
        int times = 120;
        if (accountType == 0) {
            times = 60;
        }
        // A separate variable is needed because the anonymous Function can only capture an
        // effectively final local.
        int finalTimes = times;
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.from(UtilThreadPool.getExecutor()))
                .take(times)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long m) throws Exception {
                        return finalTimes - m;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each callback checks binding before touching views, since the timer may
                        // still be emitting when the view is gone.
                        if(binding != null){
                            updateResendButton(false);
                        }
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if(binding != null){
                            binding.tvResend.setText(String.format(Locale.ENGLISH, getString(R.string.register_verify_resend_des_1), aLong));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(binding != null){
                            updateResendButton(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(binding != null){
                            updateResendButton(true);
                        }
                    }
                });
    }

    /**
     * 更新请求验证码按钮
     */
    private void updateResendButton(boolean boo) {
       // true restores the resend text, primary colour and clickability; false greys out and
       // disables the label, leaving its text for the countdown to fill.
       if(boo){
           binding.tvResend.setText(getString(R.string.register_verify_resend_des_2));
       }
        binding.tvResend.setTextColor(getResources().getColor(boo? R.color.colorPrimaryDark:R.color.color99));
        binding.tvResend.setEnabled(boo);
        binding.tvResend.setClickable(boo);
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // On the error path the resend label is re-enabled before the default error toast is
        // allowed.
        HttpObserver observer = new HttpObserver(getActivity(), true) {
            @Override
            public boolean shouldShowErrorToast() {
                updateResendButton(true);
                return true;
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 returns before any toast or button change.
                if (body.code == -401) {
                    return;
                }
                switch (body.code) {
                    case 0: {
                        startCountdown();
                    }
                    break;
                    case -4035: {
                        UtilToast.show(getString(R.string.http_code_4035));
                    }
                    break;
                    case -4039: {
                        UtilToast.show(getString(R.string.http_code_4039));
                    }
                    break;
                    case -429: {
                        UtilToast.show(getString(R.string.http_code_429));
                    }
                    break;
                    default: {
                        UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    }
                    break;
                }
                // Every failure code re-enables resend, since no countdown was started to do it.
                if (body.code != 0) {
                    updateResendButton(true);
                }
            }
        };
        // The observer is added to the inherited disposables collection, like the device-pass
        // request above.
        disposables.add(observer);

        // Phone requests carry a fixed "+86" country code plus the phone; email requests carry
        // only the email. The map is serialised to JSON, AES-encrypted and wrapped by buildDataMap
        // before it goes to the matching endpoint.
        Map<String, String> map = new HashMap<>();
        if (accountType == 0) {
            map.put("country", "+86");
            map.put("phone", account);
            String obj = UtilAes.encrypt(UtilGson.toJson(map));
            UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().sendSmsPhone(UtilHttp.getInstance().buildDataMap(obj)), observer, 0);

        } else {
            map.put("email", account);
            String obj = UtilAes.encrypt(UtilGson.toJson(map));
            UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().sendCloudSms(UtilHttp.getInstance().buildDataMap(obj)), observer, 0);
        }
    }
}
