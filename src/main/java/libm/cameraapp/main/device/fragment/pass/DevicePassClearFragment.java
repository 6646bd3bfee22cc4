/*
 * Clears a device's password after the user types a 6-digit verification code. The device icon and
 * name come from the hosting DevicePassAct. Confirm sends the AES-encrypted device id, an empty
 * old password, the code and type "3" to setDevicePwdByOldPwd. On code 0 a confirmation dialog
 * appears, and its click returns an empty password to the activity with result code 4 and finishes
 * it. Other codes show toasts, and the forgot link goes to the verification-code screen.
 */
package libm.cameraapp.main.device.fragment.pass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragDevicePassClearBinding;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilToast;
import libp.camera.ui.verify.ViewVerifyCode;

public class DevicePassClearFragment extends ComBindFrag<MainFragDevicePassClearBinding> implements View.OnClickListener {

    /**
     * Created on the first successful response and reused after that. It is dismissed either by
     * finishWithPass or in onDestroy.
     */
    private DialogConfirm dialog;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_device_pass_clear;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The cast requires the host activity to be DevicePassAct.
        DevicePassAct a = (DevicePassAct) getActivity();
        binding.ivDeviceIcon.setImageResource(a.getDeviceIconRes());
        binding.tvDeviceName.setText(a.getUserDevice().device.getDevName());

        // Verify code: the confirm button is enabled once all 6 digits are entered
        binding.verifyCode.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                // The background switches between the button shape and the primaryLight colour.
                // For example, deleting one digit from "123456" leaves "12345" and disables the
                // button again.
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(),content.length()==6? R.drawable.shape_button_bg_new: R.color.primaryLight, null));
                binding.btnConfirm.setClickable(content.length()==6);
                binding.btnConfirm.setEnabled(content.length()==6);
            }

            @Override
            public void onComplete(View view, String content) {
                // The button is enabled here without checking the length of content.
                binding.btnConfirm.setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.shape_button_bg_new, null));
                binding.btnConfirm.setClickable(true);
                binding.btnConfirm.setEnabled(true);
            }
        });

        binding.btnConfirm.setOnClickListener(this);
        binding.tvForgetPass.setOnClickListener(this);
        binding.ivForgetPass.setOnClickListener(this);
    }

    // Click call
    @Override
    public void onClick(View v) {
        if (v == binding.btnConfirm) {
            // Clear password (type 3)
            final DevicePassAct a = (DevicePassAct) getActivity();
            // The numeric id is turned into a string by appending "", and every request field,
            // including the type, is encrypted before sending.
            String deviceId = UtilAes.encrypt(a.getUserDevice().device.getId() + "");
            // This path sends no old password. The verification code is passed in the third
            // argument instead.
            String oldPass = "";
            String verifyCode = UtilAes.encrypt(binding.verifyCode.getResult());
            String type = UtilAes.encrypt("3");

            HttpObserver observer = new HttpObserver(getActivity(), false) {
                @Override
                public void onNext(HttpBody t) {
                    super.onNext(t);
                    switch (t.code) {
                        // Nothing beyond what super.onNext does happens for -401.
                        case -401:
                            break;
                        case 0:
                            if (null == dialog) dialog = new DialogConfirm(getString(R.string.prompt), getString(R.string.setting_success), false);
                            // The click listener is set again on each success, so it always uses
                            // the activity captured for this request.
                            dialog.setViewClick(view -> finishWithPass("", a, view));
                            // The isAdded check keeps a second success from showing the same
                            // dialog twice.
                            if (!dialog.isAdded()) dialog.show(getChildFragmentManager(), DevicePassInputFragment.class.getName());
                            break;
                        case -4019:
                            UtilToast.show(getString(R.string.device_play_pass_dialog_error));
                            break;
                        case -429:
                            UtilToast.show(getString(R.string.http_code_429));
                            break;
                        default:
                            // A code of -500 produces the label, then " : -500". Locale.ENGLISH
                            // keeps the number in plain ASCII digits.
                            UtilToast.show(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), t.code));
                            break;
                    }
                }
            };
            disposables.add(observer);
            UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().setDevicePwdByOldPwd(deviceId, oldPass, verifyCode, type), observer, 1);
        } else if (v == binding.tvForgetPass || v == binding.ivForgetPass) {
            // Go to verify code
            Bundle bundle = new Bundle();
            // Passes 3, the same value this screen sends as the clear type.
            bundle.putInt("EXTRA_DEVICE_PASS", 3);
            navigate(libm.cameraapp.main.R.id.verify_code_frag, bundle, getNavOptions());
        }
    }

    /**
     * Returns the password string under "EXTRA_DEVICE_PASS" with result code 4, dismisses the
     * dialog, then finishes the activity. The dialog is non-null here because this method runs
     * only from the dialog's click.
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
        // The dialog is dismissed only when it is attached, which covers both a dialog never
        // created and one never shown.
        if (null != dialog && dialog.isAdded()) dialog.dismiss();
        super.onDestroy();
    }
}
