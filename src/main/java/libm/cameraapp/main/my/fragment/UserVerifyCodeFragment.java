/*
 * Lets the signed-in user confirm a code sent to their phone or email, then moves on to either the
 * password-change screen or the account-removal screen. initView reads the user and the jump
 * target from the saved bundle or the host activity's intent, picks phone or email, and wires the
 * code view to the confirm button. A resend click posts a code request, and a successful reply
 * starts a countdown that keeps resend disabled until it ends. onSaveInstanceState writes back the
 * two keys initView reads, so a re-created fragment gets the same state.
 */
package libm.cameraapp.main.my.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import api.ApiManager;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterFragUserVerifyCodeBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.data.data.User;
import libp.camera.http.HttpBody;
import libp.camera.ui.verify.ViewVerifyCode;

import net.HttpSubscriber;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import util.JsonUtils;
import util.StringCodec;
import util.ThreadPoolUtils;
import util.ToastHelper;

public class UserVerifyCodeFragment extends ComBindFrag<MasterFragUserVerifyCodeBinding> implements View.OnClickListener {

    /**
     * Read from "EXTRA_USER". It must be non-null by the time initView picks the account, because
     * getEmail is called on it directly.
     */
    private User user;
    private int accountType;//0手机1邮箱
    private String account;//手机号|邮箱
    /**
     * Chooses where confirm navigates. Any value other than the two names makes the confirm click
     * do nothing, and a null read is turned into "" so the later equals calls never see null.
     */
    private String jumpTarget = "";//UpdateUserPass | UnRegister

    private DialogConfirm confirmDialog;

    @Override
    public int getLayoutId(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return R.layout.master_frag_user_verify_code;
    }

    @Override
    public void initView(@Nullable Bundle bundle) {
        super.initView(bundle);
        // The saved bundle is used before the intent, so after re-creation the values from
        // onSaveInstanceState replace the launch extras.
        if (bundle != null) {
            user = (User) bundle.getSerializable("EXTRA_USER");
            jumpTarget = bundle.getString("USERVERIFYCODEFRAGMENT_JUMP");
        } else {
            user = (User) getActivity().getIntent().getSerializableExtra("EXTRA_USER");
            jumpTarget = getActivity().getIntent().getStringExtra("USERVERIFYCODEFRAGMENT_JUMP");
        }
        if (jumpTarget == null) {
            jumpTarget = "";
        }
        // An empty or null email falls back to the phone number. A non-empty email is used even if
        // a phone number is also set.
        if (TextUtils.isEmpty(user.getEmail())) {
            accountType = 0;
            account = user.getPhone();
        } else {
            accountType = 1;
            account = user.getEmail();
        }
        binding.verifyCodeView.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                // Confirm is usable only at exactly six characters, so deleting a character greys
                // it out and disables it again.
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(),
                        content.length() == 6 ? R.drawable.shape_bg_confirm_drak : R.drawable.shape_bg_confirm_light, null));
                binding.btnConfirm.setClickable(content.length() == 6);
                binding.btnConfirm.setEnabled(content.length() == 6);
            }

            @Override
            public void onComplete(View view, String content) {
                // Unlocks the button without checking the length.
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.shape_bg_confirm_drak, null));
                binding.btnConfirm.setClickable(true);
                binding.btnConfirm.setEnabled(true);
            }
        });
        // Phone numbers get spaces before the 4th and 8th characters, so "12345678901" shows as
        // "123 4567 8901". Emails are shown unchanged.
        String accountStr = account;
        if (accountType == 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < account.length(); i++) {
                if (i == 3 || i == 7) {
                    builder.append(" ");
                }
                builder.append(account.charAt(i));
            }
            accountStr = builder.toString();
        }
        binding.tvDes.setText(String.format(Locale.ENGLISH, getString(R.string.register_verify_des_3), accountStr));

        binding.tvHelp.setOnClickListener(this);
        binding.tvResend.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.tvHelp) {
            // The help dialog is built once, with text matching the account type, and then reused.
            // The isAdded check stops a second tap from showing it twice.
            if (confirmDialog == null) {
                confirmDialog = new DialogConfirm(getString(R.string.register_verify_code_des_1),
                        getString(accountType == 0 ? R.string.register_verify_code_phone_des_2 : R.string.register_verify_code_email_des_2), true);
                confirmDialog.setViewClick(null);
            }
            if (!confirmDialog.isAdded()) {
                confirmDialog.show(getChildFragmentManager(), UserVerifyCodeFragment.class.getName());
            }
        } else if (v == binding.tvResend) {
            sendVerifyCode();
        } else if (v == binding.btnConfirm) {
            // The code from getResult travels as EXTRA_VERIFY_ACCOUNT. The password route also
            // passes the user id and the account string.
            String code = binding.verifyCodeView.getResult();
            Bundle bundle = new Bundle();
            if (jumpTarget.equals("UpdateUserPass")) {
                bundle.putLong("EXTRA_USER_ID", user.getId());
                bundle.putString("EXTRA_ACCOUNT", account);
                bundle.putString("EXTRA_VERIFY_ACCOUNT", code);
                navigate(R.id.user_pass_frag, bundle, getNavOptions());
            } else if (jumpTarget.equals("UnRegister")) {
                bundle.putString("EXTRA_VERIFY_ACCOUNT", code);
                navigate(R.id.unregister_frag, bundle, getNavOptions());
            }
        }
    }

    /**
     * Counts down 120 seconds for email and 60 for phone in the resend label. interval emits 0, 1,
     * 2 and so on, starting at once; take stops after time ticks, and map turns tick n into time −
     * n. A 60-second run therefore shows 60 down to 1 and then completes. onSubscribe disables
     * resend before the first tick, and both onComplete and onError enable it again.
     */
    private void startCountdown() {
        int time = accountType != 0 ? 120 : 60;
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getExecutor()))
                .take(time)
                .map(aLong -> time - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onNext(@NotNull Long aLong) {
                        // Each callback checks binding first, so ticks that arrive while binding
                        // is null change nothing.
                        if (binding != null) {
                            binding.tvResend.setText(String.format(Locale.ENGLISH,
                                    getString(R.string.register_verify_resend_des_1), aLong));
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable throwable) {
                        if (binding != null) {
                            setResendEnabled(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (binding != null) {
                            setResendEnabled(true);
                        }
                    }

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                        if (binding != null) {
                            setResendEnabled(false);
                        }
                    }
                });
    }

    /**
     * Only enabling resets the label text. While disabled, the countdown's onNext writes the text
     * instead.
     */
    private void setResendEnabled(boolean isEnable) {
        if (isEnable) {
            binding.tvResend.setText(getString(R.string.register_verify_resend_des_2));
        }
        binding.tvResend.setTextColor(getResources().getColor(isEnable ? R.color.colorPrimaryDark : R.color.color99));
        binding.tvResend.setEnabled(isEnable);
        binding.tvResend.setClickable(isEnable);
    }

    /**
     * Puts the phone number or email into a map, turns it into JSON, encodes it with StringCodec
     * and posts it to the matching send-code endpoint. The subscriber is added to disposables.
     */
    private void sendVerifyCode() {
        HttpSubscriber<HttpBody<String>> subscriber = new HttpSubscriber<HttpBody<String>>(getActivity(), true) {
            @Override
            public void onNext(HttpBody<String> stringHttpBody) {
                super.onNext(stringHttpBody);
                // A -401 reply stops here, with no toast and no change to the resend button.
                if (stringHttpBody.code == -401) {
                    return;
                }
                if (stringHttpBody.code == 0) {
                    startCountdown();
                } else {
                    if (stringHttpBody.code == -4035) {
                        ToastHelper.show(getString(R.string.http_code_4035));
                    } else if (stringHttpBody.code == -4039) {
                        ToastHelper.show(getString(R.string.http_code_4039));
                    } else if (stringHttpBody.code == -429) {
                        ToastHelper.show(getString(R.string.http_code_429));
                    } else {
                        // Codes without their own message show the generic text followed by " : "
                        // and the numeric code.
                        ToastHelper.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), stringHttpBody.code));
                    }
                }
                // Every non-zero code that got past the -401 check enables resend again, so the
                // user can retry.
                if (stringHttpBody.code != 0) {
                    setResendEnabled(true);
                }
            }

            @Override
            public boolean onFailed() {
                // A failed request also enables resend again.
                setResendEnabled(true);
                return true;
            }
        };
        disposables.add(subscriber);
        Map<String, String> nodes = new HashMap<>();
        if (accountType == 0) {
            // Phone requests always carry a fixed "country" entry next to the number.
            nodes.put("country", "+86");
            nodes.put("phone", account);
            String json = JsonUtils.toJson(nodes);
            String codeJson = StringCodec.encode(json);
            ApiManager.getInstance().request(ApiManager.getInstance().getApi().sendPhoneCode(ApiManager.getInstance().createBody(codeJson)), subscriber, 0);
        } else {
            nodes.put("email", account);
            String json = JsonUtils.toJson(nodes);
            String codeJson = StringCodec.encode(json);
            ApiManager.getInstance().request(ApiManager.getInstance().getApi().sendEmailCode(ApiManager.getInstance().createBody(codeJson)), subscriber, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the help dialog if it is showing, so it goes away together with this fragment.
        if (confirmDialog != null && confirmDialog.isAdded()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        // Pairs with the bundle branch in initView, so the keys must stay the same on both sides.
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_USER", user);
        outState.putString("USERVERIFYCODEFRAGMENT_JUMP", jumpTarget);
    }
}
