/*
 * Shows a bottom sheet of quick device settings for one device and writes each change to it
 * through IoTVideoSdk's message manager. A row's button tap or value change picks a property path
 * and a `{"setVal":N}` payload, shows a blocking progress dialog, then calls writeProperty2. Only
 * when the device confirms the write is the matching row's param_1 or param_2 updated and redrawn,
 * and the hosting StreamAct told of the new value. Row types are recognised by comparing each
 * entity's getMode() with localized string resources.
 */
package libm.cameraapp.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrevo.iotvideo.IoTVideoSdk;
import com.fenrevo.iotvideo.messagemgr.ModelMessage;
import com.fenrevo.iotvideo.utils.rxjava.IResultListener;

import util.LogHelper;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.Locale;

import dialog.LoadingDialog;

import libm.cameraapp.main.R;
import libm.cameraapp.main.data.DataModuleSetting;
import libm.cameraapp.main.databinding.MasterDialogQuickSettingBinding;
import libm.cameraapp.main.stream.act.StreamAct;
import libm.cameraapp.main.ui.adapter.QuickSettingAdapter;

import libp.camera.com.ComDialogFragment;

public class DialogQuickSetting extends ComDialogFragment {

    /**
     * Device every property write in this dialog is sent to.
     */
    private final String deviceId;

    private QuickSettingAdapter adapter;

    /**
     * Sheet height in pixels; 0 asks onStart to pick a default from the screen height.
     */
    private int dialogHeight;

    /**
     * Built lazily by showProgress and reused for every write.
     */
    private LoadingDialog progressDialog;

    /**
     * Backing rows for the adapter; filled by setSettingList and handed to the adapter as this
     * same instance.
     */
    private final ArrayList<DataModuleSetting> settingList = new ArrayList<>();

    public DialogQuickSetting(String deviceId, int height, boolean cancelable) {
        super(cancelable);
        this.deviceId = deviceId;
        this.dialogHeight = height;
    }

    /**
     * Flips the on/off value behind a push path: pirPostCfg reads param_1 and keyPostCfg reads
     * param_2, so param_2 == 1 gives 0 and param_2 == 0 gives 1. Any other path gives 0.
     */
    private int getToggledValue(DataModuleSetting entity, String mode) {
        if (mode.equalsIgnoreCase("ProWritable.pirPostCfg")) {
            return entity.param_1 == 1 ? 0 : 1;
        } else if (mode.equalsIgnoreCase("ProWritable.keyPostCfg")) {
            return entity.param_2 == 1 ? 0 : 1;
        }
        return 0;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Maps a tap on a row's first or second button to a property write for that row. Switch rows
     * send 1 from the first button and 0 from the second, and anti-flicker rows send 50 or 60.
     * Push rows toggle the value for the path taken from the button's tag.
     */
    private void onItemChildClicked(BaseQuickAdapter adapter,
            View view,
            int position) {

        DataModuleSetting settingEntity = (DataModuleSetting) adapter.getData().get(position);

        int param = 0;
        String model = "";
        // Push rows are not matched in getModelPath, so for them this stays empty until a push
        // branch below sets it.
        String path = getModelPath(settingEntity);

        int viewId = view.getId();
        if (viewId == R.id.tv_rv_stream_setting_1) {
            if (isSpecialMode(settingEntity)) {
                // Tapping the value that is already set returns here, so no progress dialog is
                // shown and nothing is written.
                if (settingEntity.param_1 == 1) {
                    return;
                }
                param = 1;
                model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", param);
            } else if (isAntiFlicker(settingEntity)) {
                if (settingEntity.param_1 == 50) {
                    return;
                }
                param = 50;
                model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", param);
            } else if (isPush(settingEntity)) {
                // A tag on the button overrides the path; an untagged first button falls back to
                // pirPostCfg.
                path = view.getTag() == null ? "ProWritable.pirPostCfg" : (String) view.getTag();
                param = getToggledValue(settingEntity, path);
                model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", param);
            }
        } else if (viewId == R.id.tv_rv_stream_setting_2) {
            if (isSpecialMode(settingEntity)) {
                if (settingEntity.param_1 == 0) {
                    return;
                }
                param = 0;
                model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", param);
            } else if (isAntiFlicker(settingEntity)) {
                if (settingEntity.param_1 == 60) {
                    return;
                }
                param = 60;
                model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", param);
            } else if (isPush(settingEntity)) {
                // An untagged second button falls back to keyPostCfg, whose current value lives in
                // param_2.
                path = view.getTag() == null ? "ProWritable.keyPostCfg" : (String) view.getTag();
                param = getToggledValue(settingEntity, path);
                model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", param);
            }
        }

        showProgress();
        writeProperty2(path, model, settingEntity, param, position);
    }

    /**
     * Picks the property path from the row type, testing in this order; a row matching none of
     * these gets an empty path.
     */
    private String getModelPath(DataModuleSetting settingEntity) {
        String path = "";
        if (isSpecialMode1(settingEntity)) {
            path = "ProWritable.ledIndicator";
        } else if (isSpecialMode2(settingEntity)) {
            path = "ProWritable.videoFlip";
        } else if (isSpecialMode3(settingEntity)) {
            path = "ProWritable.allDayRecord";
        } else if (isAntiFlicker(settingEntity)) {
            path = "ProWritable.antiFlicker";
        } else if (isLowPowerMode(settingEntity)) {
            path = "ProWritable.lowpowerPostCfg";
        } else if (isPersonMode(settingEntity)) {
            path = "ProWritable.smdActive";
        } else if (isHumanIndicatorMode(settingEntity)) {
            path = "ProWritable.humanIndicator";
        }
        return path;
    }

    /**
     * True for rows whose value is a plain 0/1 switch written by the first and second buttons.
     */
    private boolean isSpecialMode(DataModuleSetting settingEntity) {
        return isSpecialMode1(settingEntity) || isSpecialMode2(settingEntity)
                || isSpecialMode3(settingEntity) || isLowPowerMode(settingEntity)
                || isPersonMode(settingEntity) || isHumanIndicatorMode(settingEntity);
    }

    private boolean isSpecialMode1(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_led));
    }

    private boolean isSpecialMode2(DataModuleSetting entity) {
        // Both the video-flip and upside-down labels write the same videoFlip property.
        return entity.getMode().equals(getString(R.string.setting_video_flip))
                || entity.getMode().equals(getString(R.string.setting_hang_upsise_down));
    }

    private boolean isSpecialMode3(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_all_time));
    }

    private boolean isLowPowerMode(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_push_low_power));
    }

    private boolean isPersonMode(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_person_track));
    }

    private boolean isHumanIndicatorMode(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_human_indicator));
    }

    private boolean isAntiFlicker(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_anti_flicker));
    }

    private boolean isPush(DataModuleSetting entity) {
        return entity.getMode().equals(getString(R.string.setting_push));
    }

    /**
     * Registered with the adapter as a value-change callback, so volume is whatever the row
     * reports and goes into the payload unchanged.
     */
    private void setTalkVolume(DataModuleSetting entity,
            int volume,
            int position) {

        showProgress();
        String path = "ProWritable.talkVolume";
        String model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", volume);
        writeProperty2(path, model, entity, volume, position);
    }

    /**
     * Same write path as setTalkVolume, but the reported value goes to pirSensit.
     */
    private void setPirSensitivity(DataModuleSetting entity,
            int volume,
            int position) {

        showProgress();
        String path = "ProWritable.pirSensit";
        String model = String.format(Locale.ENGLISH, "{\"setVal\":%d}", volume);
        writeProperty2(path, model, entity, volume, position);
    }

    /**
     * The progress dialog is not cancelable, so it stays up until writeProperty2 reaches onSuccess
     * or onError. The isShowing check keeps repeated calls from showing it twice.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog.Builder(getActivity())
                    .setMessage(getString(R.string.loading))
                    .setCancelable(false)
                    .build();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hides any open progress dialog first, then uses dismissAllowingStateLoss, which does not
     * throw if the host's state has already been saved.
     */
    @Override
    public void dismiss() {
        dismissProgress();
        super.dismissAllowingStateLoss();
    }

    /**
     * A null or empty list is ignored and keeps the rows already held. Nothing here notifies the
     * adapter.
     */
    public void setSettingList(ArrayList<DataModuleSetting> list) {
        if (list != null && list.size() > 0) {
            settingList.clear();
            settingList.addAll(list);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, libm.cameraapp.main.R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.master_dialog_quick_setting, container, false);
        MasterDialogQuickSettingBinding binding = DataBindingUtil.bind(view);

        // The adapter survives view re-creation, so listeners are registered only once and later
        // views reuse the same rows.
        if (adapter == null) {
            adapter = new QuickSettingAdapter(settingList);
            adapter.addChildClickViewIds(
                    R.id.tv_rv_stream_setting_1,
                    R.id.tv_rv_stream_setting_2,
                    R.id.tv_rv_stream_setting_3);

            adapter.setOnItemChildClickListener(this::onItemChildClicked);
            adapter.setValueChangeListeners(this::setTalkVolume, this::setPirSensitivity);
        }

        binding.recyclerView.setLayoutManager(
                new LinearLayoutManager(Utils.getApp().getApplicationContext()));
        binding.recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Height 0 means "use the default": 60% of the value from ScreenUtils.getScreenHeight(), e.g. 2000
        // becomes 1200.
        if (dialogHeight == 0) {
            dialogHeight = (int) (ScreenUtils.getScreenHeight() * 0.6);
        }

        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // No dimming behind the sheet; it takes effect when these params are set back on the
        // window below.
        layoutParams.dimAmount = 0f;

        // Full screen width, anchored to the bottom edge.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), dialogHeight);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Sends the JSON payload to path on deviceId. On success, modeArg is stored into the row for
     * the path the device echoes back, which is param_2 for keyPostCfg and param_1 for the others
     * listed. position is the adapter row to redraw.
     */
    private void writeProperty2(String path,
            String jsonObject,
            DataModuleSetting data,
            final int modeArg,
            final int position) {

        IoTVideoSdk.getMessageMgr().writeProperty(deviceId, path, jsonObject,
                new IResultListener<ModelMessage>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ModelMessage modelMessage) {

                        if ("ProWritable.ledIndicator".equals(modelMessage.path) ||
                                "ProWritable.videoFlip".equals(modelMessage.path) ||
                                "ProWritable.nightFillMode".equals(modelMessage.path) ||
                                "ProWritable.allDayRecord".equals(modelMessage.path) ||
                                "ProWritable.antiFlicker".equals(modelMessage.path) ||
                                "ProWritable.talkVolume".equals(modelMessage.path) ||
                                "ProWritable.pirSensit".equals(modelMessage.path) ||
                                "ProWritable.pirPostCfg".equals(modelMessage.path) ||
                                "ProWritable.lowpowerPostCfg".equals(modelMessage.path) ||
                                "ProWritable.smdActive".equals(modelMessage.path) ||
                                "ProWritable.humanIndicator".equals(modelMessage.path)) {
                            // The row changes only after the device confirms, so a failed write
                            // leaves the old value showing.
                            data.param_1 = modeArg;
                        } else if ("ProWritable.keyPostCfg".equals(modelMessage.path)) {
                            data.param_2 = modeArg;
                        }

                        dismissProgress();

                        // Turning all-day recording on gets its own message; every other success,
                        // including turning it off, gets the generic one.
                        if ("ProWritable.allDayRecord".equals(modelMessage.path)
                                && modeArg == 1) {
                            ToastHelper.show(Utils.getApp().getApplicationContext()
                                    .getString(R.string.setting_all_day_success));
                        } else {
                            ToastHelper.show(Utils.getApp().getApplicationContext()
                                    .getString(R.string.setting_success));
                        }

                        // Runs after the fragment may be detached; the activity call below is
                        // null-guarded.
                        adapter.notifyItemChanged(position);

                        String screenSize = "";

                        // Assumes the host activity is a StreamAct; screenSize is always passed
                        // empty here.
                        StreamAct act = (StreamAct) getActivity();
                        if (act != null) {
                            act.onPropertyWritten(modelMessage.path, modeArg, screenSize);
                        }
                    }

                    // The progress dialog is dismissed and the error code and text are logged; the
                    // row keeps its previous value.
                    @Override
                    public void onError(int i, String s) {
                        dismissProgress();
                        ToastHelper.show(Utils.getApp().getApplicationContext()
                                .getString(R.string.setting_failed));
                        LogHelper.error(DialogQuickSetting.class.getName(),
                                String.format(Locale.ENGLISH, "writeProperty i : %d , s : %s", i, s));
                    }
                });
    }
}
