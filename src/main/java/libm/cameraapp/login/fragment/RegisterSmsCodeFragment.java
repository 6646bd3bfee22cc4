/*
 * Drives the verification-code step of sign-up for a phone number or email address taken from the
 * fragment arguments. On setup it resets the shared HTTP client to its default host and asks the
 * server which region the account belongs to. It then points the client at that region's domain,
 * or at one picked from the continent argument when the lookup fails, and requests a code. A
 * successful send starts a countdown that keeps resend disabled, and six entered characters enable
 * confirm. Confirm submits the code through the phone or email endpoint, and one shared observer
 * stores the returned user and token, then opens password setup for new users or the main screen
 * for others.
 */
package libm.cameraapp.login.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lib.camera.register.R;
import lib.camera.register.databinding.RegisterFragSmsCodeBinding;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.Region;
import libp.camera.data.data.User;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.ui.verify.ViewVerifyCode;

import org.json.JSONObject;

/**
 * 验证码
 */
public class RegisterSmsCodeFragment extends ComBindFrag<RegisterFragSmsCodeBinding> implements View.OnClickListener {
    /**
     * 0 selects the phone flow; any other value takes the email branch everywhere it is tested
     * (countdown length, help text, send and verify endpoints).
     */
    private int verifyType;//0电话
    private String account;
    private DialogConfirm confirmDialog;
    private String continent = "";

    private void selectServerDomain() {
        // The argument may be null, and TextUtils.isEmpty covers that before the String switch.
        // Any value other than the four cases keeps the current domain, which fetchUserRegion has
        // already reset to the default host.
        if (!TextUtils.isEmpty(continent)) {
            switch (continent) {
                case "us":
                    UtilHttp.getInstance().setDomain("cloud-us1.example", "");
                    break;
                case "ap":
                    UtilHttp.getInstance().setDomain("cloud-ap1.example", "");
                    break;
                case "eur":
                    UtilHttp.getInstance().setDomain("cloud-eur1.example", "");
                    break;
                case "cn":
                    UtilHttp.getInstance().setDomain("cloud-cn1.example", "");
                    break;
            }
        }
        UtilLog.logDebug(RegisterSmsCodeFragment.class.getSimpleName(), " continent : " + continent + " , SecDomain : " + UtilHttp.getInstance().getDomain());
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return R.layout.register_frag_sms_code;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // getArguments() must be non-null, and account must be non-null because its length is read
        // below for the phone layout.
        account = getArguments().getString("EXTRA_VERIFY_ACCOUNT");
        verifyType = getArguments().getInt("EXTRA_TYPE_VERIFY");
        continent = getArguments().getString("EXTRA_ACCOUNT_CONTINENT");
        // Starts the lookup-then-send chain, so a code is requested as soon as the screen is set
        // up, without a tap.
        fetchUserRegion();

        binding.viewVerifyCode.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                // Confirm is enabled only at exactly six characters, and deleting a digit disables
                // it again.
                boolean isClickable = content.length() == 6;
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(), (isClickable ? R.drawable.shape_bg_confirm_drak : R.drawable.shape_bg_confirm_light), null));
                binding.btnConfirm.setClickable(isClickable);
                binding.btnConfirm.setEnabled(isClickable);
            }

            @Override
            public void onComplete(View view, String content) {
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_confirm_drak, null));
                binding.btnConfirm.setClickable(true);
                binding.btnConfirm.setEnabled(true);
            }
        });

        String des_3 = account;
        // Phone numbers are shown in groups: for "13800138000" a space goes before index 3 and
        // before index 7, giving "138 0013 8000". Emails are shown unchanged.
        if (verifyType == 0) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < account.length(); i++) {
                if (i == 3 || i == 7) { //第3个字符后和第7个字符后插入空格，可根据需要修改
                    result.append(" ");
                }
                result.append(account.charAt(i));
            }
            des_3 = result.toString();
        }
        String des = String.format(Locale.ENGLISH, getString(R.string.register_verify_des_3), des_3);
        binding.tvDescription.setText(des);

        binding.tvCodeHelp.setOnClickListener(this);
        binding.tvResend.setOnClickListener(this);
        binding.btnConfirm.setOnClickListener(this);
    }

    /**
     * 倒计时
     */
    final void startCountdown() {

        // Email codes get a 120-second wait before resend, phone codes 60.
        final int seconds = (verifyType != 0) ? 120 : 60;
        // interval(0, 1s) emits 0, 1, 2… starting at once, take(seconds) stops after that many
        // ticks, and map turns each tick into seconds remaining, so a phone countdown shows 60
        // down to 1 before onComplete restores resend. Each callback returns early when binding is
        // null so no view is touched once it is cleared.
        Observable.interval(0, 1, TimeUnit.SECONDS).take(seconds).map(count -> seconds - count).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable mDisposable) {
                        if (binding == null) return;
                        // Runs at subscription, before the first tick, so resend is disabled from
                        // the start of the countdown.
                        setResendEnabled(false);
                    }

                    @Override
                    public void onNext(Long times) {
                        if (binding == null) return;
                        binding.tvResend.setText(String.format(Locale.ENGLISH, getString(R.string.register_verify_resend_des_1), times));
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (binding == null) return;
                        setResendEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        if (binding == null) return;
                        setResendEnabled(true);
                    }
                });
    }

    final void setResendEnabled(boolean resend) {


        // The label is reset only when enabling; while disabled, the countdown's onNext supplies
        // the text.
        if (resend) {
            binding.tvResend.setText(getString(R.string.register_verify_resend_des_2));
        }
        binding.tvResend.setTextColor(getResources().getColor(resend ? R.color.colorPrimaryDark : R.color.color99));
        binding.tvResend.setEnabled(resend);
        binding.tvResend.setClickable(resend);

    }

    @Override
    public void onClick(View v) {
        if (v == binding.tvCodeHelp) {
            // Built once and reused; the isAdded check keeps the same dialog fragment from being
            // shown a second time while it is already attached.
            if (confirmDialog == null) {
                confirmDialog = new DialogConfirm(getString(R.string.register_verify_code_des_1), getString(verifyType == 0 ? R.string.register_verify_code_phone_des_2 : R.string.register_verify_code_email_des_2), true);
                confirmDialog.setViewClick(null);
            }
            if (!confirmDialog.isAdded()) {
                confirmDialog.show(getChildFragmentManager(), RegisterSmsCodeFragment.class.getName());
            }
        } else if (v == binding.tvResend) {
            requestSmsCode();
        } else if (v == binding.btnConfirm) {
            // Reached only when confirm is enabled, that is after six characters or after the view
            // reports completion.
            String code = binding.viewVerifyCode.getResult();
            if (verifyType != 0) {
                verifyEmailCode(code);
                return;
            }
            verifyPhoneCode(code);
        }
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        HttpObserver observer = new HttpObserver(getActivity(), true) {
            @Override
            public boolean shouldShowErrorToast() {
                // Whenever the base observer consults this hook, resend is re-enabled first, then
                // the base class's decision is returned unchanged.
                setResendEnabled(true);
                return super.shouldShowErrorToast();
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 ends handling with no toast and without re-enabling resend; every other
                // non-zero code reaches the re-enable below.
                if (body.code == -401) {
                    return;
                } else if (body.code == -4035) {
                    UtilToast.show(getString(R.string.http_code_4035));
                } else if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else if (body.code == -4039) {
                    UtilToast.show(getString(R.string.http_code_4039));
                } else if (body.code == 0) {
                    try {
                        // body.data is cast to String. If the response carries verifyCode, it is
                        // typed into the input 500 ms later. Errors inside that delayed step are
                        // ignored.
                        if (!TextUtils.isEmpty((CharSequence) body.data)) {
                            JSONObject jsonObject = new JSONObject((String) body.data);
                            UtilLog.logDebug(RegisterSmsCodeFragment.class.getName(), "sms success");
                            if (jsonObject.has("verifyCode")) {
                                binding.viewVerifyCode.postDelayed(() -> {
                                    try {
                                        binding.viewVerifyCode.setEditTextValue(jsonObject.getString("verifyCode"));
                                    } catch (Exception e) {
                                    }
                                }, 500);
                            }
                        }
                        // On code 0 the countdown alone decides when resend comes back, so the
                        // check below does not re-enable it.
                        startCountdown();
                    } catch (Exception e) {
                    }
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
                if (body.code != 0) {
                    setResendEnabled(true);
                }
            }
        };
        // Registered in disposables so the fragment can dispose it along with its other requests.
        disposables.add(observer);
        HashMap<String, String> params = new HashMap<>();
        if (verifyType != 0) {
            params.put("email", account);
            // The map is serialized to JSON, AES-encrypted and wrapped by buildDataMap. Email goes
            // to sendCloudSms, while phone goes to sendSmsPhone with the country fixed at "+86".
            UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().sendCloudSms(UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(params)))), observer, 0);
        } else {
            params.put("country", "+86");
            params.put("phone", account);
            UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().sendSmsPhone(UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(params)))), observer, 0);
        }

    }

    private void fetchUserRegion() {
        UtilLog.logDebug(RegisterSmsCodeFragment.class.getSimpleName(), " continent : " + continent);

        // Resetting first makes the region lookup go to the default host, not to a domain set by
        // an earlier request.
        UtilHttp.getInstance().setDomain(UtilHttp.getInstance().getDefaultHost(), "");

        HttpObserver o = new HttpObserver(getActivity(), true) {
            @Override
            public boolean shouldShowErrorToast() {
                // Used as the failure path of the lookup: a domain is picked from continent, the
                // code is still requested, and returning false suppresses the error toast.
                selectServerDomain();
                requestSmsCode();
                return false;
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 stops the chain, so no code is requested.
                if (body.code == -401) {
                    return;
                }

                if (body.code == 0) {
                    Region region = UtilGson.fromJson((String) body.data, Region.class);
                    if (region != null) {
                        UtilLog.logDebug(RegisterSmsCodeFragment.class.getSimpleName(), " continent : " + continent + " , userRegion : " + region.serverDomain);
                        // The server's region domain takes precedence over continent and is set
                        // together with the account, whereas selectServerDomain passes an empty
                        // account.
                        UtilHttp.getInstance().setDomain(region.serverDomain, account);
                    } else {
                        selectServerDomain();
                    }
                } else {
                    selectServerDomain();
                }

                // Every outcome here except -401 ends with one code request, whichever domain was
                // chosen.
                requestSmsCode();
            }
        };
        // Only the account is encrypted and sent, directly rather than inside a JSON map.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getUserRegion(UtilAes.encrypt(account)), o, 1);
    }

    // 验证邮箱验证码
    private void verifyEmailCode(String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", account);
        params.put("verify", verifyCode);
        // Email codes go to submitUserEmail; phone codes go to createUser in verifyPhoneCode. Both
        // share createVerifyObserver, so success handling is the same.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().submitUserEmail(UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(params)))), createVerifyObserver(verifyCode), 1);

    }


    // 验证短信验证码
    private void verifyPhoneCode(String verifyCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", account);
        params.put("verify", verifyCode);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().createUser(UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(params)))), createVerifyObserver(verifyCode), 1);

    }

    private HttpObserver createVerifyObserver(String verifyCode) {
        HttpObserver observer = new HttpObserver(getActivity(), true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 is deliberately left without a toast or navigation.
                if (body.code == -401) {
                } else if (body.code == -4012 || body.code == -4013) {
                    UtilToast.show(getString(R.string.http_code_4012_13));
                } else if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                } else if (body.code == 0) {
                    // 请求成功，校验当前用户是否完成注册
                    User user = UtilGson.fromJson((String) body.data, User.class);
                    if (user == null) {
                        UtilToast.show(getString(R.string.http_code_other_1));
                        return;
                    }
                    // Phone is preferred over email as the saved account, and it is also the
                    // account passed to setDomain.
                    String userCurrentAccount = !TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : user.getEmail();
                    // Token and domain are set on the shared client before the user is saved and
                    // the screen changes, so later requests carry the token and go to the user's
                    // domain.
                    UtilHttp.getInstance().setToken(user.getToken());
                    UtilHttp.getInstance().setDomain(user.domainName, userCurrentAccount);
                    // not tied to this view: it is left at once (next screen or finish), and the save must still run
                    UtilMyRoom.instance().insertUser(user);
                    UtilSharedPre.putString("SHARE_TOKEN_USER", user.getToken());
                    UtilSharedPre.putString("SHARE_LOGIN_USER_ACCOUNT_", userCurrentAccount);
                    // Only isNewUserState 1 leads to password setup, with the entered code passed
                    // under the EXTRA_VERIFY_ACCOUNT key. Any other value opens the main screen.
                    if (user.isNewUserState == 1) {
                        //跳转设置用户名密码
                        Bundle bundle = new Bundle();
                        bundle.putString("EXTRA_ACCOUNT", account);
                        bundle.putString("EXTRA_VERIFY_ACCOUNT", verifyCode);
                        bundle.putSerializable("EXTRA_USER", user);
                        RegisterSmsCodeFragment.this.navigate(R.id.regster_user_pass_frag, bundle, RegisterSmsCodeFragment.this.getNavOptions());
                    } else {
                        //跳转首页 MasterAct
                        UtilARouter.build("/master/MasterAct", false, -1, -1)
                                .withSerializable("EXTRA_USER", user)
                                .navigation();
                        // Finishing the host activity removes the sign-up screens from the back
                        // stack once the main screen is opened.
                        getActivity().finish();
                    }
                } else {
                    // Unlisted codes show the generic message followed by the number, for example
                    // "<message> : -500".
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
            }
        };
        disposables.add(observer);
        return observer;
    }

    @Override
    public void onDestroy() {
        // The help dialog is dismissed only if it was created and is still attached, before the
        // fragment is destroyed.
        if (confirmDialog != null && confirmDialog.isAdded()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }
}
