/*
 * Shows and edits a camera's power settings: battery level and charging state, three power modes,
 * a low-power-protect switch and, when the device advertises support, a work-mode panel with
 * recording-time and seconds-per-frame seek bars. The starting values come from the PropertyData
 * and device held by the StreamHostActivity host, read in bindProperties during initView. Each
 * user change goes through writeProperty, which sends one key to the device through
 * NIot.writeProperty2 and then updates fields, views and the host's copy from the returned
 * PropertyData. powerMode and lpProtect mirror the device state and decide how the switch may be
 * toggled.
 */
package libm.cameraapp.main.ui.allsetting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import com.blankj.utilcode.util.Utils;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragAllSettingConsumptionBinding;
import libm.cameraapp.main.stream.host.StreamHostActivity;

import libp.camera.com.ComBindFrag;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;

public class AllSettingConsumptionFrag extends ComBindFrag<MainFragAllSettingConsumptionBinding> implements View.OnClickListener {
    /**
     * Set only when the host is a StreamHostActivity; its tid and version are used for every
     * property write.
     */
    private UserDevice device;
    private PropertyData propertyData;
    private int powerMode;
    private int lpProtect;

    /**
     * Filled from the host's getChannel value and used only to format the low-power-protect hint
     * strings.
     */
    private int protectSeconds;
    private DialogLoading loadingDialog;

    /**
     * Kept in a field so code that changes the switch programmatically can detach it and then
     * reattach this same instance.
     */
    private CompoundButton.OnCheckedChangeListener lowPowerListener;
    /**
     * Both flags follow the last selectWorkMode call; onClick uses them to skip a write when the
     * tapped mode is already selected.
     */
    private boolean secondModeSelected = false;
    private boolean firstModeSelected = false;

    /**
     * Worked out from bit 26 of the device function list in bindProperties, which runs before
     * initWorkMode reads it.
     */
    private boolean supportsLowPowerProtect = false; // 默认不支持
    private int recordingTime;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_all_setting_consumption;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Must run before initWorkMode, since that reads supportsLowPowerProtect and propertyData
        // set here.
        bindProperties();

        binding.layoutPowerMode0.setOnClickListener(this);
        binding.layoutPowerMode1.setOnClickListener(this);
        binding.layoutPowerMode2.setOnClickListener(this);

        initWorkMode();
    }

    /**
     * Does nothing when either input is -1, which bindProperties passes for a null battery
     * property. Codes 5, 3 and 4 pick their own status text; any other code falls back to the
     * percentage, e.g. 15 with status 0 shows the low-power text and 50 or 100 shows normal.
     */
    private void updateBattery(float progress, int status) {
        if (progress == -1 || status == -1) {
            return;
        }

        // Keeps only the low 8 bits, so a code reported as a sign-extended byte, e.g. -3, becomes
        // 253.
        status = status & 0xFF;  // 适配0xff
        binding.batteryView.setPower(progress / 100f);
        binding.batteryView.setBatteryStatus(status);
        binding.batteryView.refresh();
        binding.tvBatteryPercent.setText(String.format(Locale.ENGLISH, "%d%%", (int) progress));

        if (status == 5) {
            binding.tvBatteryStatus.setText(R.string.setting_battery_usb);
        } else if (status == 3) {
            binding.tvBatteryStatus.setText(R.string.setting_battery_charging);
        } else if (status == 4) {
            binding.tvBatteryStatus.setText(R.string.setting_battery_chargend);
        } else {
            if (progress >= 100) {
                binding.tvBatteryStatus.setText(R.string.setting_battery_normal);
            } else if (progress <= 20) {
                binding.tvBatteryStatus.setText(R.string.setting_battery_lowpower);
            } else {
                binding.tvBatteryStatus.setText(R.string.setting_battery_normal);
            }
        }
    }

    /**
     * Mode 0 selects the first option; any other value, including 1 or 2, selects the second.
     */
    private void selectWorkMode(int mode) {
        if (mode == 0) {
            firstModeSelected = true;
            secondModeSelected = false;
            binding.layoutWorkMode.ivWorkModeFirst.setImageResource(R.drawable.vector_item_select);
            binding.layoutWorkMode.ivWorkModeSecond.setImageResource(R.drawable.vector_item_select_normal);
        } else {
            firstModeSelected = false;
            secondModeSelected = true;
            binding.layoutWorkMode.ivWorkModeFirst.setImageResource(R.drawable.vector_item_select_normal);
            binding.layoutWorkMode.ivWorkModeSecond.setImageResource(R.drawable.vector_item_select);
        }
    }

    /**
     * Without support only the no-work-mode layout is shown, and the seek bars and work-mode icons
     * get no listeners.
     */
    private void initWorkMode() {
        if (supportsLowPowerProtect) {
            binding.layoutWorkMode.layoutWorkModeParams.layoutContainer.setOnClickListener(this);
            binding.layoutWorkMode.layoutContent.setVisibility(View.VISIBLE);
            binding.layoutNoWorkMode.setVisibility(View.GONE);
            binding.layoutWorkMode.tvWorkModeTitle.setText(getString(R.string.setting_work_model) + ":");

            Integer tmpTime = propertyData.getRecordingTime();
            recordingTime = tmpTime == null ? -1 : propertyData.getRecordingTime();

            int tmpAOV = propertyData.getAovSecondPerFrame() == null ? -1 : propertyData.getAovSecondPerFrame();

            if (recordingTime >= 0) {
                // The seek bar runs one step ahead of the device value: recording time 0 is shown
                // at progress 1, and onStopTrackingTouch subtracts one when writing back.
                binding.layoutWorkMode.layoutWorkModeParams.sbRecordingTime.setProgress(recordingTime + 1);
            }
            if (tmpAOV >= 0) {
                // A device value of 1 is shown at progress 0; other values keep their own
                // position, so 5 stays at 5.
                binding.layoutWorkMode.layoutWorkModeParams.sbAovSecondPerFrame.setProgress(tmpAOV == 1 ? 0 : tmpAOV);
            }
            binding.layoutWorkMode.ivWorkModeFirst.setOnClickListener(this);
            binding.layoutWorkMode.ivWorkModeSecond.setOnClickListener(this);

            setSeekBarListeners();
            // Passing true also marks the work-mode icon that matches the current power mode.
            refreshPropertyState(true);
        } else {
            // 当前设备不支持低功耗保护时那的默认处理
            binding.layoutNoWorkMode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes happen only when the user releases the thumb, so dragging sends one request rather
     * than one per step.
     */
    private void setSeekBarListeners() {
        binding.layoutWorkMode.layoutWorkModeParams.sbRecordingTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int tmpProgress = seekBar.getProgress();
                // Undoes the offset set in initWorkMode: progress 1 writes 0 and progress 11
                // writes 10.
                writeSetting("RecordingTime", tmpProgress - 1, 2);
            }
        });

        binding.layoutWorkMode.layoutWorkModeParams.sbAovSecondPerFrame.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int tmpProgress = seekBar.getProgress();
                // Progress 0 and 1 both write 1, so the device never receives 0 seconds per frame.
                int aovSeconds = tmpProgress == 0 ? tmpProgress + 1 : tmpProgress;
                writeSetting("AOVSecondPerFrame", aovSeconds, 2);
            }
        });
    }

    /**
     * Builds the dialog once and reuses it; the isShowing check keeps overlapping writes from
     * showing it twice.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            final DialogLoading.Builder builder = new DialogLoading.Builder(getActivity());
            builder.setMessage(getString(R.string.loading));
            loadingDialog = builder.create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * propertyData, device and protectSeconds are assigned only inside the StreamHostActivity
     * branch, and the rest of this method reads all three.
     */
    private void bindProperties() {
        FragmentActivity activity = getActivity();
        if (activity instanceof StreamHostActivity) {
            StreamHostActivity hostActivity = (StreamHostActivity) activity;
            propertyData = hostActivity.getProperty();
            device = hostActivity.getDevice();
            protectSeconds = hostActivity.getChannel();
        }

        long deviceFunList = 0L;
        if (propertyData.getFuncList() == null) {
            deviceFunList = 0L;
        } else {
            deviceFunList = propertyData.getFuncList();
        }
        // A function list of zero or less counts as missing, and the value stored under the device
        // tid plus "_SHARE_FUNC_LIST" is used, defaulting to 0 (no features).
        if (deviceFunList <= 0) {
            // 如果属性中没有该字段，从shareparref中获取
            deviceFunList = UtilSharedPre.getLong(device.device.getTid() + "_SHARE_FUNC_LIST", 0L);
        }

        supportsLowPowerProtect = (deviceFunList & (1L << 26)) != 0;
        // Used only in the unsupported hint; e.g. protectSeconds 10 gives a delay of 15.
        int delay = protectSeconds + 5;
        if (supportsLowPowerProtect) {
            int channel = protectSeconds;
            String text = String.format(getString(R.string.setting_lowpower_protect_sub), channel);
            binding.tvLowPowerProtectHint.setText(text);
        } else {
            binding.tvLowPowerProtectHint.setText(String.format(getString(R.string.lowpower_protect_hint), protectSeconds, delay));
        }

        float batteryPercent = propertyData.getBatteryPercent() == null ? -1f : propertyData.getBatteryPercent();
        int batteryStat = propertyData.getBatteryStat() == null ? -1 : propertyData.getBatteryStat();
        updateBattery(batteryPercent, batteryStat);


        // -1 for a missing value matches none of the branches below, so every layout keeps its
        // background from the layout file.
        powerMode = propertyData.getPowerMode() == null ? -1 : propertyData.getPowerMode();

        if (powerMode == 0) {
            binding.layoutPowerMode0.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_press, null));
            binding.layoutPowerMode1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
            binding.layoutPowerMode2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
        } else if (powerMode == 1) {
            binding.layoutPowerMode0.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
            binding.layoutPowerMode1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_press, null));
            binding.layoutPowerMode2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
        } else if (powerMode == 2) {
            binding.layoutPowerMode0.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
            binding.layoutPowerMode1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
            binding.layoutPowerMode2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_press, null));
        }


        lpProtect = propertyData.getLpProtect() == null ? -1 : propertyData.getLpProtect();
        //默认switch的状态跟propertyData的值一致，当选择了节能模式时，强制设置为打开状态
        if (powerMode == 2) {
            // The switch is shown on in mode 2 whatever lpProtect says.
            binding.scAllSettingLowpowerProtect.setChecked(true);
        } else {
            binding.scAllSettingLowpowerProtect.setChecked(lpProtect == 1);
        }
        // Attached only after the initial setChecked, so loading the stored state does not send a
        // write to the device.
        lowPowerListener = (compoundButton, checked) -> onLowPowerProtectChanged(compoundButton, checked);
        binding.scAllSettingLowpowerProtect.setOnCheckedChangeListener(lowPowerListener);
    }

    /**
     * Reads from the propertyData field, which writeProperty replaces only after type-2 writes. A
     * missing power mode counts as 0 here, so the first work mode is selected when the device
     * reports none.
     */
    private void refreshPropertyState(boolean workModelChange) {
        int tmpSleep = propertyData.getAovSecondPerFrame() == null ? -1 : propertyData.getAovSecondPerFrame();
        recordingTime = propertyData.getRecordingTime() == null ? -1 : propertyData.getRecordingTime();
        int tmpPowerMode = propertyData.getPowerMode() == null ? 0 : propertyData.getPowerMode();
        showTimeTexts(tmpPowerMode, recordingTime, tmpSleep, workModelChange);

    }

    private void showTimeTexts(int mode, int recording, int sleep, boolean workModelChange) {

        // Posted so the scroll runs after the current layout pass, when the work-mode panel has
        // its full height.
        binding.scrollView.post(this::scrollToBottom);
        // Zero or a missing value (-1) leaves the previous text in place.
        if (recording > 0) {
            binding.layoutWorkMode.layoutWorkModeParams.tvRecordingTime.setText(recording + "s");
        }
        if (sleep > 0) {
            binding.layoutWorkMode.layoutWorkModeParams.tvAovSecondPerFrame.setText(sleep + "s");
        }

        if (workModelChange) {
            selectWorkMode(mode);
        }
    }


    private void scrollToBottom() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * key and value are sent as one property. b is the switch state the user asked for and
     * switchCompat is the switch to revert on error. type picks the follow-up: 0 low-power
     * protect, 1 power mode, 2 work-mode settings reported through listener.
     */
    private void writeProperty(String key, int value, boolean b, SwitchCompat switchCompat, int type, boolean showLoading, onBackListener listener) {
        if (showLoading) {
            showLoading();
        }
        NIot.writeProperty2(device.device.getTid(), key, value, propertyData, new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String message) {
                // b is the new state, so restoreSwitch sets !b, the state before the tap; for
                // calls without a switch this does nothing.
                restoreSwitch(switchCompat, b);
                dismissLoading();
                UtilToast.show(Utils.getApp().getString(R.string.setting_failed));
                UtilLog.log(AllSettingAlarmFrag.class.getSimpleName(),
                        String.format(Locale.ENGLISH, "writeProperty i : %d , s : %s", code, message));
            }

            @Override
            public void onSuccess(PropertyData propertyData1) {
                if (propertyData1.getPowerMode() != null) {
                    powerMode = propertyData1.getPowerMode();
                }
                // Shows the value the device returned rather than the one sent; the binding check
                // covers a reply that arrives after the view is gone.
                if (key.equals("AOVSecondPerFrame") && binding != null) {
                    binding.layoutWorkMode.layoutWorkModeParams.tvAovSecondPerFrame.setText(propertyData1.getAovSecondPerFrame() + "s");
                }

                // 进制提示
                if (type != 2) {
                    dismissLoading();
                    UtilToast.show(Utils.getApp().getString(R.string.setting_success));
                }

                if (type == 1) {      // 设置工作模式
                    // The listener is detached while the switch is reset, so neither lpProtect nor
                    // the forced-on state in mode 2 sends another write.
                    binding.scAllSettingLowpowerProtect.setOnCheckedChangeListener(null);
                    binding.scAllSettingLowpowerProtect.setChecked(lpProtect == 1);
                    if (powerMode == 0) {
                        binding.layoutPowerMode0.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_press, null));
                        binding.layoutPowerMode1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
                        binding.layoutPowerMode2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
                    } else if (powerMode == 1) {
                        binding.layoutPowerMode0.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
                        binding.layoutPowerMode1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_press, null));
                        binding.layoutPowerMode2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
                    } else if (powerMode == 2) {
                        binding.layoutPowerMode0.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
                        binding.layoutPowerMode1.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_normal, null));
                        binding.layoutPowerMode2.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_bg_lowpower_mode_press, null));
                        binding.scAllSettingLowpowerProtect.setChecked(true);
                    }
                    binding.scAllSettingLowpowerProtect.setOnCheckedChangeListener(lowPowerListener);
                } else if (type == 0) {   //进制低功耗保护
                    // Updated only after the device confirms, so a failed write leaves the old
                    // value for later resets of the switch.
                    lpProtect = value;
                } else {
                    //设置录像时长和休眠时长
                    propertyData = propertyData1;
                    // Only type 2 callers pass a listener; types 0 and 1 pass null and never reach
                    // this line.
                    listener.onSuccess();
                }

                FragmentActivity activity = getActivity();
                // The host keeps the latest PropertyData so other screens reading getProperty see
                // the new values.
                if (activity instanceof StreamHostActivity) {
                    ((StreamHostActivity) activity).setProperty(propertyData1);
                }
            }
        }, device.device.getTVersion());
    }

    /**
     * Detaching first keeps the revert from firing the change listener and sending a write. Only
     * the low-power-protect switch gets its listener back.
     */
    private void restoreSwitch(SwitchCompat switchCompat, boolean b) {
        if (switchCompat != null) {
            switchCompat.setOnCheckedChangeListener(null);
            switchCompat.setChecked(!b);

            if (switchCompat.getId() == R.id.sc_all_setting_lowpower_protect) {
                switchCompat.setOnCheckedChangeListener(lowPowerListener);
            }
        }
    }

    /**
     * In power mode 2 the switch cannot be turned off: the user sees a hint and the switch goes
     * back on with no write. Any other change writes lpProtect as 1 or 0.
     */
    private void onLowPowerProtectChanged(CompoundButton compoundButton, boolean b) {
        if (powerMode == 2 && !b) {//处在节能模式时强制开启进制关闭
            UtilToast.show(getString(R.string.setting_lowpower_protect_tips));
            AllSettingConsumptionFrag.this.binding.scAllSettingLowpowerProtect.setOnCheckedChangeListener(null);//防止出现死循环，需要这里设置null,设true
            AllSettingConsumptionFrag.this.binding.scAllSettingLowpowerProtect.setChecked(true);
            AllSettingConsumptionFrag.this.binding.scAllSettingLowpowerProtect.setOnCheckedChangeListener(lowPowerListener);
        } else {
            writeProperty("lpProtect", b ? 1 : 0, b, AllSettingConsumptionFrag.this.binding.scAllSettingLowpowerProtect, 0, true, null);
        }
    }

    /**
     * until goes to onWriteSuccess: 1 refreshes the work-mode icons after the write; 0 and 2 only
     * refresh the time labels.
     */
    private void writeSetting(String type, int value, int until) {
        writeProperty(type, value, false, null, 2, true, () -> onWriteSuccess(until));
    }

    private void onWriteSuccess(int until) {
        dismissLoading();
        UtilToast.show(Utils.getApp().getString(R.string.setting_success));

        // refreshPropertyState reads propertyData, which writeProperty has already replaced with
        // the device reply before calling the listener.
        refreshPropertyState(until == 1);

        // The listener is attached here, so turning the switch on also calls
        // onLowPowerProtectChanged, which writes lpProtect 1.
        if (secondModeSelected && !binding.scAllSettingLowpowerProtect.isChecked()) {
            binding.scAllSettingLowpowerProtect.setChecked(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The three power-mode tiles send a write even when the mode is already active; their
        // backgrounds change only after the device replies.
        if (view == binding.layoutPowerMode0) {
            writeProperty("powerMode", 0, false, null, 1, true, null);
        } else if (view == binding.layoutPowerMode1) {
            writeProperty("powerMode", 1, false, null, 1, true, null);
        } else if (view == binding.layoutPowerMode2) {
            writeProperty("powerMode", 2, false, null, 1, true, null);
        } else if (view == binding.layoutWorkMode.ivWorkModeFirst) {
            if (!firstModeSelected) {
                // The icon is marked at once, before the device confirms; it is not reset in
                // onError.
                selectWorkMode(0);
                writeSetting("powerMode", 0, 0);
            }
        } else if (view == binding.layoutWorkMode.ivWorkModeSecond) {
            if (!secondModeSelected) {
                selectWorkMode(2);
                // until 1 makes onWriteSuccess reselect the icon from the power mode the device
                // returned.
                writeSetting("powerMode", 2, 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the dialog if a write is still pending when the fragment is destroyed.
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Callback that writeSetting passes to writeProperty; it runs after a successful type-2 write
     * once propertyData has been updated.
     */
    interface onBackListener {
        void onSuccess();
    }
}
