/*
 * Sets, changes or resets a device's 6-digit password, with the mode chosen by the integer
 * "EXTRA_DEVICE_PASS" argument. One text watcher enables confirm only when the required fields
 * each hold exactly 6 characters. On confirm, mode 4 sends the new password and a verified account
 * to setDevicePwdByVerify with type "2". Other modes send the new password and the old one to
 * setDevicePwdByOldPwd, with the mode as the type, and every field is AES-encrypted. Success shows
 * a dialog whose click returns the plain new password with result code 4 and finishes the
 * activity.
 */
package libm.cameraapp.main.device.fragment.pass;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragDevicePassInputBinding;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilToast;

public class DevicePassInputFragment extends ComBindFrag<MainFragDevicePassInputBinding> implements View.OnClickListener {

    // 1: set, 2: change (needs the old password), 4: reset with a verified account
    private int mode;

    /**
     * Created on the first successful response and reused for later ones.
     */
    private DialogConfirm dialog;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_device_pass_input;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        DevicePassAct a = (DevicePassAct) getActivity();
        binding.ivDeviceIcon.setImageResource(a.getDeviceIconRes());
        binding.tvDeviceName.setText(a.getUserDevice().device.getDevName());

        // UI - Mode
        mode = getArguments().getInt("EXTRA_DEVICE_PASS", 0);
        // Only mode 2 reveals the old-password field and the forgot-password link.
        if (mode == 2) {
            binding.etOldPass.setVisibility(View.VISIBLE);
            binding.tvForgetPass.setVisibility(View.VISIBLE);
            binding.ivForgetPass.setVisibility(View.VISIBLE);
        }

        // The same watcher is attached to both fields. It ignores s and rereads both fields, so
        // editing either one rechecks the whole form.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String firstPass = binding.etPass.getText().toString();
                boolean isEnable = false;
                if (mode == 1 || mode == 4) {
                    // "12345" leaves confirm disabled and "123456" enables it.
                    if (!TextUtils.isEmpty(firstPass) && firstPass.length() == 6) {
                        isEnable = true;
                    } else {
                        isEnable = false;
                    }
                } else {
                    // Every mode other than 1 and 4 also requires the old-password field to hold
                    // exactly 6 characters.
                    String secondPass = binding.etOldPass.getText().toString();
                    if (!TextUtils.isEmpty(firstPass) && firstPass.length() == 6 && !TextUtils.isEmpty(secondPass) && secondPass.length() == 6) {
                        isEnable = true;
                    } else {
                        isEnable = false;
                    }
                }
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(),isEnable? R.drawable.shape_button_bg_new: R.color.primaryLight, null));
                binding.btnConfirm.setEnabled(isEnable);
                // Focusability follows the enabled state, along with the background.
                binding.btnConfirm.setFocusable(isEnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        binding.etOldPass.addTextChangedListener(textWatcher);
        binding.etPass.addTextChangedListener(textWatcher);

        // Others
        binding.btnConfirm.setOnClickListener(this);
        binding.tvForgetPass.setOnClickListener(this);
        binding.ivForgetPass.setOnClickListener(this);
    }

    // Click call
    @Override
    public void onClick(View v) {
        if (v == binding.btnConfirm) {
            String pass = binding.etPass.getText().toString();
            // The plain text is kept for the result intent, while the encrypted copy goes into the
            // request.
            String newPass = UtilAes.encrypt(pass);
            if (mode == 4) {
                Bundle bundle = getArguments();
                // The verified account is read from the arguments and defaults to an empty string
                // when absent.
                String email = bundle.getString("EXTRA_VERIFY_ACCOUNT", "");

                final DevicePassAct a = (DevicePassAct) getActivity();
                String deviceId = UtilAes.encrypt(a.getUserDevice().device.getId() + "");
                // The type sent for mode 4 is "2", not the mode value.
                String type = UtilAes.encrypt("2");
                String account = UtilAes.encrypt(email + "");

                HttpObserver observer = new HttpObserver(a, false) {
                    @Override
                    public void onNext(HttpBody t) {
                        super.onNext(t);
                        switch (t.code) {
                            case -401:
                                break;
                            case 0:
                                if (null == dialog) dialog = new DialogConfirm(getString(R.string.prompt), getString(R.string.setting_success), false);
                                // The lambda captures the plain new password, so the activity
                                // receives what the user typed.
                                dialog.setViewClick(view -> finishWithPass(pass, a, view));
                                if (!dialog.isAdded()) dialog.show(getChildFragmentManager(), DevicePassInputFragment.class.getName());
                                break;
                            // Both codes show the same message.
                            case -4012:
                            case -4013:
                                UtilToast.show(getString(R.string.http_code_4012_13));
                                break;
                            case -429:
                                UtilToast.show(getString(R.string.http_code_429));
                                break;
                            default:
                                UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), t.code));
                                break;
                        }
                    }
                };
                disposables.add(observer);
                UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().setDevicePwdByVerify(deviceId, newPass, account, type), observer, 1);
            } else {
                // Set or change
                final DevicePassAct a = (DevicePassAct) getActivity();
                String deviceId = UtilAes.encrypt(a.getUserDevice().device.getId() + "");
                String type = UtilAes.encrypt(mode + "");
                // The ticket holds the old password in mode 2 and is empty otherwise. The new
                // password goes in the second argument and the ticket in the third.
                String ticket = UtilAes.encrypt(mode == 2 ? binding.etOldPass.getText().toString() : "");

                HttpObserver observer = new HttpObserver(getActivity(), false) {
                    @Override
                    public void onNext(HttpBody t) {
                        super.onNext(t);
                        switch (t.code) {
                            case -401:
                                break;
                            case 0:
                                if (null == dialog) dialog = new DialogConfirm(getString(R.string.prompt), getString(R.string.setting_success), false);
                                dialog.setViewClick(view -> finishWithPass(pass, a, view));
                                if (!dialog.isAdded()) dialog.show(getChildFragmentManager(), DevicePassInputFragment.class.getName());
                                break;
                            case -4019:
                                UtilToast.show(getString(R.string.device_play_pass_dialog_error));
                                break;
                            case -429:
                                UtilToast.show(getString(R.string.http_code_429));
                                break;
                            default:
                                UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), t.code));
                                break;
                        }
                    }
                };
                disposables.add(observer);
                UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().setDevicePwdByOldPwd(deviceId, newPass, ticket, type), observer, 1);
            }
        } else if (v == binding.tvForgetPass || v == binding.ivForgetPass) {
            // Go to verify code
            Bundle bundle = new Bundle();
            // Passes 2 to the verification screen, the value this screen uses for "change".
            bundle.putInt("EXTRA_DEVICE_PASS", 2);
            navigate(libm.cameraapp.main.R.id.verify_code_frag, bundle, getNavOptions());
        }
    }

    /**
     * Puts the given password under "EXTRA_DEVICE_PASS" with result code 4, dismisses the dialog,
     * then finishes the activity. The dialog exists here because this runs only from its click.
     */
    private void finishWithPass(String password, DevicePassAct a, View v1) {
        Intent data = new Intent();
        data.putExtra("EXTRA_DEVICE_PASS", password);
        a.setResult(4, data);

        dialog.dismiss();
        a.finish();
    }

    // End life cycle
    @Override
    public void onDestroy() {
        // The dialog is dismissed only when it is attached, so a dialog that was never created or
        // never shown is skipped.
        if (null != dialog && dialog.isAdded()) dialog.dismiss();
        super.onDestroy();
    }
}
