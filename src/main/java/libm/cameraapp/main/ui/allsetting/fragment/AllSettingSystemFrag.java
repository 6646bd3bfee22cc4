/*
 * Shows and edits a camera device's system settings. initView takes the property snapshot and the
 * device from a hosting StreamHostActivity, and bindSettings then uses a bit mask from that
 * snapshot, or a value cached per device id, to decide which rows appear and to fill the switches,
 * talk-volume bar, zoom calibration and reboot entries. Each switch change goes through
 * writeProperty, which sends one key and value through NIot.writeProperty2 while a loading dialog
 * is up. On success the host activity gets the returned properties through applyProperty and
 * setProperty; on failure the control is put back without re-triggering its listener. The seek bar
 * and the reboot confirmation follow the same write-then-report path, and a non-host user is
 * stopped before any write.
 */
package libm.cameraapp.main.ui.allsetting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragAllSettingSystemBinding;
import libm.cameraapp.main.stream.host.StreamHostActivity;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;

public class AllSettingSystemFrag extends ComBindFrag<MainFragAllSettingSystemBinding> {

    /**
     * Both fields are filled only when the hosting activity is a StreamHostActivity, and
     * bindSettings and the write paths read them directly, so this fragment needs that host.
     */
    private UserDevice userDevice;
    private PropertyData propertyData;
    private DialogLoading loadingDialog;
    /**
     * The switch listeners are kept in fields so that revertSwitch can reattach the same instance
     * after it silently resets a switch.
     */
    private CompoundButton.OnCheckedChangeListener flipListener;
    private CompoundButton.OnCheckedChangeListener flickerListener;
    private CompoundButton.OnCheckedChangeListener ledListener;
    private CompoundButton.OnCheckedChangeListener cloudPushListener;
    /**
     * Kept in a field so the error path can detach it and reattach it around a programmatic
     * setProgress.
     */
    private SeekBar.OnSeekBarChangeListener talkVolumeListener;
    /**
     * Created on the first reboot request and reused after that; onDestroy dismisses it if it is
     * still added.
     */
    private DialogDes_1 rebootDialog;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return R.layout.main_frag_all_setting_system;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        //
        Activity activity = getActivity();
        // The property snapshot and the device must be read before bindSettings, which builds
        // every row from them.
        if (activity instanceof StreamHostActivity) {
            StreamHostActivity hostActivity = (StreamHostActivity) activity;
            this.propertyData = hostActivity.getProperty();
            this.userDevice = hostActivity.getDevice();
        }
        UtilLog.logDebug(AllSettingSystemFrag.class.getSimpleName(), " viewCreated : " + this.propertyData);
        //
        this.bindSettings();
        //
        this.talkVolumeListener = new SeekBar.OnSeekBarChangeListener() {
            // Progress when the touch began, or -1 before the first touch. It is used to detect a
            // real change and is the value restored on rejection or failure.
            private int progress1 = -1;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                this.progress1 = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A write is sent only when the drag ends on a different value. For example, a
                // drag that starts at 40 and ends at 40 sends nothing.
                if (this.progress1 != seekBar.getProgress()) {
                    // A non-host user gets a toast and the bar snaps back to its starting value.
                    if (AllSettingSystemFrag.this.userDevice != null && !AllSettingSystemFrag.this.userDevice.isHost()) {
                        UtilToast.show(Utils.getApp().getString(R.string.device_share_setting_tips));
                        seekBar.setProgress(this.progress1);
                        return;
                    }
                    showLoading();
                    int p = seekBar.getProgress();
                    // Sends the TalkVolume key with the new progress, the snapshot read in
                    // initView, and the device's getTVersion() as the last argument.
                    NIot.writeProperty2(AllSettingSystemFrag.this.userDevice.device.getTid(), "TalkVolume", p,
                            AllSettingSystemFrag.this.propertyData,
                            new OnResult1Listener<PropertyData>() {
                                @Override
                                public void onSuccess(PropertyData propertyData1) {
                                    dismissLoading();
                                    UtilToast.show(Utils.getApp().getString(R.string.setting_success));
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof StreamHostActivity) {
                                        // 应用属性
                                        StreamHostActivity hostActivity = (StreamHostActivity) activity;
                                        // The returned snapshot goes to the host through
                                        // applyProperty first and then setProperty, the same order
                                        // writeProperty uses.
                                        hostActivity.applyProperty(propertyData1);
                                        hostActivity.setProperty(propertyData1);
                                    }
                                }

                                @Override
                                public void onError(int i, String s) {
                                    // binding may be null if the view is gone when the reply
                                    // arrives. The listener is detached while progress1 is
                                    // restored, then reattached.
                                    if (binding != null) {
                                        binding.talkVolumeSeekBar.setOnSeekBarChangeListener(null);
                                        binding.talkVolumeSeekBar.setProgress(progress1);
                                        binding.talkVolumeSeekBar.setOnSeekBarChangeListener(talkVolumeListener);
                                    }
                                    dismissLoading();
                                    UtilToast.show(Utils.getApp().getString(R.string.setting_failed));
                                    UtilLog.logError(AllSettingSystemFrag.class.getSimpleName(),
                                            String.format(Locale.ENGLISH, "writeProperty i : %d , s : %s", i, s));
                                }

                                @Override
                                public void onStart() {
                                }
                            }, AllSettingSystemFrag.this.userDevice.device.getTVersion());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        };
        this.binding.talkVolumeSeekBar.setOnSeekBarChangeListener(this.talkVolumeListener);
    }

    @Override
    public void onDestroy() {
        // Closes both the loading dialog and the reboot dialog so that neither outlives the
        // fragment.
        this.dismissLoading();
        if (this.rebootDialog != null && this.rebootDialog.isAdded()) {
            this.rebootDialog.dismiss();
        }
        super.onDestroy();
    }

    private void bindSettings() {
        // Feature bits; fall back to the cached list when the device reports none
        long funcIndex = this.propertyData.getFuncList() == null ? 0 : this.propertyData.getFuncList();
        if (funcIndex <= 0) {
            funcIndex = UtilSharedPre.getLong(this.userDevice.device.getTid() + "_SHARE_FUNC_LIST", 0L);
        }
        //
        boolean isUpsideDown = (funcIndex & 0x8000L) != 0;
        //
        boolean hideVideoFlip = (funcIndex & 0x80000L) != 0;
        // Example: funcIndex 0x108000 has the 0x8000 and 0x100000 bits set but not 0x80000. The
        // flip row is shown with the upside-down label, and the LED row is not made visible.
        boolean hideLed = (funcIndex & 0x100000L) != 0;
        //
        boolean hasZoomSupport = (funcIndex & 0x20000L) != 0;
        boolean hideTalking = (funcIndex & 0x200000L) != 0;
        boolean badDevZoom = (funcIndex & 0x400000L) != 0;
        // 云推送
        if (this.propertyData.getCsUpload() != null && this.userDevice.device.is4G() && this.userDevice.device.getCanBuyCloud() == 1) {
            // The cloud-push row needs a reported csUpload value, a 4G device and getCanBuyCloud()
            // == 1. Otherwise it is not shown and gets no listener, so cloudPushListener stays
            // null.
            this.binding.scAllSettingCloudPush.setChecked(this.propertyData.getCsUpload() == 1);
            this.binding.scAllSettingCloudPush.setVisibility(View.VISIBLE);
            this.binding.cloudPushLabel.setVisibility(View.VISIBLE);
            this.binding.cloudPushLine.setVisibility(View.VISIBLE);
            this.cloudPushListener = (buttonView, isChecked) -> this.onCloudUploadChecked(buttonView, isChecked);
            this.binding.scAllSettingCloudPush.setOnCheckedChangeListener(this.cloudPushListener);
        }
        if (!hideVideoFlip) {
            this.binding.videoFlipLabel.setVisibility(View.VISIBLE);
            this.binding.videoFlipLine.setVisibility(View.VISIBLE);
            this.binding.scAllSettingFilp.setVisibility(View.VISIBLE);
            // The 0x8000 bit only swaps the label text; the write still uses the VideoFlip key.
            this.binding.videoFlipLabel.setText(isUpsideDown ? R.string.setting_hang_upsise_down : R.string.setting_video_flip);
            int videoFlip = this.propertyData.getVideoFlip() == null ? -1 : this.propertyData.getVideoFlip();
            // A missing value becomes -1 and shows as unchecked. setChecked runs before the
            // listener is attached, so loading the stored state sends no write.
            this.binding.scAllSettingFilp.setChecked(videoFlip == 1);
            this.flipListener = (buttonView, isChecked) -> this.onVideoFlipChecked(buttonView, isChecked);
            this.binding.scAllSettingFilp.setOnCheckedChangeListener(this.flipListener);
        }
        // flick
        int antiFlicker = this.propertyData.getAntiFlicker() == null ? -1 : this.propertyData.getAntiFlicker();
        // The flicker switch has no bit check and is wired on every bind. It is checked only when
        // 60 is stored, so 50 or a missing value (-1) shows unchecked.
        this.binding.scAllSettingFlicker.setChecked(antiFlicker == 60);
        this.flickerListener = (buttonView, isChecked) -> this.onAntiFlickerChecked(buttonView, isChecked);
        this.binding.scAllSettingFlicker.setOnCheckedChangeListener(this.flickerListener);
        // 隐藏设置
        if (!hideLed) {
            this.binding.ledLabel.setVisibility(View.VISIBLE);
            this.binding.ledLine.setVisibility(View.VISIBLE);
            this.binding.scAllSettingLed.setVisibility(View.VISIBLE);
            int ledIndicator = this.propertyData.getLedIndicator() == null ? -1 : this.propertyData.getLedIndicator();
            this.binding.scAllSettingLed.setChecked(ledIndicator == 1);
            this.ledListener = (buttonView, isChecked) -> this.onLedChecked(buttonView, isChecked);
            this.binding.scAllSettingLed.setOnCheckedChangeListener(this.ledListener);
        }
        if (!hideTalking) {
            int talkVolume = this.propertyData.getTalkVolume() == null ? -1 : this.propertyData.getTalkVolume();
            // A missing value passes -1 to setProgress, which SeekBar clamps to its minimum.
            this.binding.talkVolumeSeekBar.setProgress(talkVolume);
        } else {
            this.binding.talkVolumeSeekBar.setVisibility(View.GONE);
            this.binding.talkVolumeLabel.setVisibility(View.GONE);
        }
        if (hasZoomSupport && !badDevZoom) {
            // A host may always calibrate. A non-host may calibrate when authConfig is null or
            // when its setting field is 1.
            boolean allowSetting = this.userDevice.isHost()
                    || (!this.userDevice.isHost() && this.userDevice.authConfig == null)
                    || (!this.userDevice.isHost() && this.userDevice.authConfig.setting == 1);
            if (allowSetting) {
                this.binding.zoomCalibrationEntry.setVisibility(View.VISIBLE);
                this.binding.zoomCalibrationLabel.setVisibility(View.VISIBLE);
                // 计算倒计时
                Activity activity1 = getActivity();
                if (activity1 instanceof StreamHostActivity) {
                    // The tips text gets the host's getTimeoutSeconds() divided by 60. If the
                    // activity is not a StreamHostActivity, the tips view is still made visible
                    // but with its layout text.
                    this.binding.zoomCalibrationTips.setText(String.format(getString(R.string.zoom_calibration_tips), ((StreamHostActivity) activity1).getTimeoutSeconds() / 60));
                }
                this.binding.zoomCalibrationTips.setVisibility(View.VISIBLE);
                // The same listener on the entry, label and tips makes all three call the host's
                // onAttachHook. activity1 is captured at bind time, not read again on click.
                View.OnClickListener zoomListener = v -> {
                    if (activity1 instanceof StreamHostActivity) {
                        StreamHostActivity hostActivity = (StreamHostActivity) activity1;
                        hostActivity.onAttachHook();
                    }
                };
                this.binding.zoomCalibrationEntry.setOnClickListener(zoomListener);
                this.binding.zoomCalibrationLabel.setOnClickListener(zoomListener);
                this.binding.zoomCalibrationTips.setOnClickListener(zoomListener);
            }
        }
        // 重启
        if (this.propertyData.getDevReboot() != null || this.userDevice.device.getTVersion() == 2) {
            // The reboot row appears when the snapshot reports a DevReboot value or when the
            // device's getTVersion() is 2.
            this.binding.rebootEntry.setVisibility(View.VISIBLE);
            this.binding.rebootLabel.setVisibility(View.VISIBLE);
            View.OnClickListener rebootListener = v -> this.onRebootRequested(v);
            this.binding.rebootEntry.setOnClickListener(rebootListener);
            this.binding.rebootLabel.setOnClickListener(rebootListener);
        }
    }

    private void onRebootRequested(View view) {
        // A non-host user is stopped here, before the confirmation dialog opens, so confirmReboot
        // is reached only by a host or when userDevice is null.
        if (this.userDevice != null && !this.userDevice.isHost()) {
            UtilToast.show(Utils.getApp().getString(R.string.device_share_setting_tips));
            return;
        }
        this.showRebootDialog();
    }

    private void onVideoFlipChecked(CompoundButton button, boolean value) {
        // Each switch handler maps its boolean to the stored value and passes its own switch, so a
        // failure can restore exactly that control.
        this.writeProperty("VideoFlip", value ? 1 : 0, value, this.binding.scAllSettingFilp);
    }

    private void onCloudUploadChecked(CompoundButton button, boolean value) {
        this.writeProperty("csUpload", value ? 1 : 0, value, this.binding.scAllSettingCloudPush);
    }

    private void onAntiFlickerChecked(CompoundButton button, boolean value) {
        // AntiFlicker is the only switch whose values are not 1 and 0: checked writes 60 and
        // unchecked writes 50.
        this.writeProperty("AntiFlicker", value ? 60 : 50, value, this.binding.scAllSettingFlicker);
    }

    private void onLedChecked(CompoundButton button, boolean value) {
        this.writeProperty("LedIndicator", value ? 1 : 0, value, this.binding.scAllSettingLed);
    }

    private void writeProperty(String key, int value, boolean formValue, SwitchCompat switchCompat) {
        // formValue is the state the user just set, and revertSwitch is given it so it can set the
        // opposite. A non-host user is reverted at once with no request sent.
        if (this.userDevice != null && !this.userDevice.isHost()) {
            UtilToast.show(Utils.getApp().getString(R.string.device_share_setting_tips));
            revertSwitch(switchCompat, formValue);
            return;
        }
        this.showLoading();
        // The loading dialog stays up until one of the callbacks dismisses it. Every write passes
        // the snapshot held since initView together with the device's getTVersion().
        NIot.writeProperty2(this.userDevice.device.getTid(), key, value, this.propertyData,
                new OnResult1Listener<PropertyData>() {
                    @Override
                    public void onSuccess(PropertyData propertyData) {
                        dismissLoading();
                        UtilToast.show(Utils.getApp().getString(R.string.setting_success));
                        FragmentActivity activity = getActivity();
                        if (activity instanceof StreamHostActivity) {
                            // 应用属性
                            StreamHostActivity hostActivity = (StreamHostActivity) activity;
                            hostActivity.applyProperty(propertyData);
                            hostActivity.setProperty(propertyData);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Puts the switch back to its state from before the change, then clears
                        // the loading dialog and reports the failure.
                        revertSwitch(switchCompat, formValue);
                        dismissLoading();
                        UtilToast.show(Utils.getApp().getString(R.string.setting_failed));
                        UtilLog.logError(AllSettingSystemFrag.class.getSimpleName(),
                                String.format(Locale.ENGLISH, "writeProperty i : %d , s : %s", i, s));
                    }

                    @Override
                    public void onStart() {
                    }
                }, this.userDevice.device.getTVersion());
    }

    private void revertSwitch(SwitchCompat spCompat, boolean flag) {
        if (spCompat == null) return;
        // Detaching first keeps setChecked(!flag) from firing the handler and sending another
        // write. The listener to reattach is picked by view id, so a switch whose id matches none
        // of the four branches is left with no listener.
        spCompat.setOnCheckedChangeListener(null);
        spCompat.setChecked(!flag);
        if (spCompat.getId() == R.id.sc_all_setting_filp) {
            spCompat.setOnCheckedChangeListener(this.flipListener);
        } else if (spCompat.getId() == R.id.sc_all_setting_flicker) {
            spCompat.setOnCheckedChangeListener(this.flickerListener);
        } else if (spCompat.getId() == R.id.sc_all_setting_led) {
            spCompat.setOnCheckedChangeListener(this.ledListener);
        } else if (spCompat.getId() == R.id.sc_all_setting_cloud_push) {
            spCompat.setOnCheckedChangeListener(this.cloudPushListener);
        }
    }

    private void showRebootDialog() {
        // Built once with the prompt title and reboot message. Later calls reuse it and only set
        // the countdown flag and click listeners again.
        if (this.rebootDialog == null) {
            this.rebootDialog = new DialogDes_1(getString(R.string.prompt),
                    getString(R.string.dev_reboot), true);
            this.rebootDialog.setLabel(getString(R.string.ok));
        }
        this.rebootDialog.setShowCountdown(false);
        this.rebootDialog.setClickListeners(null, v -> this.confirmReboot(v));
        // isAdded keeps the same dialog fragment from being shown twice, for example on a quick
        // double tap.
        if (!this.rebootDialog.isAdded()) {
            this.rebootDialog.show(this.getChildFragmentManager(), AllSettingSystemFrag.class.getName());
        }
    }

    private void confirmReboot(View v) {
        // The dialog closes first, then key dev_reboot is written with value 1. showLoading runs
        // only after the request has been issued.
        this.rebootDialog.dismiss();
        NIot.writeProperty2(this.userDevice.device.getTid(), "dev_reboot", 1, this.propertyData,
                new OnResult1Listener<PropertyData>() {
                    @Override
                    public void onSuccess(PropertyData propertyData1) {
                        // Both callbacks return early when the binding is gone, and onDestroy
                        // dismisses the loading dialog. On success the host refreshes its data
                        // before the rebooting toast is shown.
                        if (binding == null) return;
                        Activity activity = getActivity();
                        if (activity instanceof StreamHostActivity) {
                            StreamHostActivity hostActivity = (StreamHostActivity) activity;
                            // 刷新属性
                            hostActivity.refreshData();
                        }
                        dismissLoading();
                        UtilLog.logDebug(AllSettingSystemFrag.class.getSimpleName(), "dev_reboot : " + propertyData1.toString());
                        UtilToast.show(getString(R.string.dev_rebooting));
                    }

                    @Override
                    public void onError(int i, String s) {
                        if (binding == null) return;
                        dismissLoading();
                        UtilLog.logError(AllSettingSystemFrag.class.getSimpleName(),
                                String.format(Locale.ENGLISH, " dev_reboot onError : %d , s : %s", i, s));
                        UtilToast.show(getString(R.string.equipment_other_err));
                    }

                    @Override
                    public void onStart() {
                    }
                }, this.userDevice.device.getTVersion());
        this.showLoading();
    }

    private void showLoading() {
        // The dialog is built lazily from the current activity and reused. The isShowing check
        // means repeated calls show only one dialog.
        if (this.loadingDialog == null) {
            this.loadingDialog = new DialogLoading.Builder(this.getActivity())
                    .setMessage(this.getString(R.string.loading)).create();
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    private void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden, so every callback
        // path can call it without checks.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

}
