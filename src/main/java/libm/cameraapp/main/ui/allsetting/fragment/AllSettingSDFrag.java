/*
 * Shows a camera device's SD card status and usage, and lets the host user switch all-day
 * recording and format the card. initView takes the property data, SD card data, device, player
 * and uid from a StreamHostActivity and draws the first state through initSdState. Later updates
 * come from the NIot model listener (onPropertyChanged), the activity-scoped StreamViewModel
 * (onSdStateChanged) and, under the new format protocol, a LiveDataBus event that triggers
 * queryTfStatus and then onSdCardData. A format starts from the card icon, which opens DialogSd,
 * then the confirm dialog, then resetSdCard, which sends either a JSON command through the player
 * or a "tfFormat" property write.
 */
package libm.cameraapp.main.ui.allsetting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragAllSettingSdBinding;
import libm.cameraapp.main.stream.host.StreamHostActivity;
import libm.cameraapp.main.stream.vm.StreamViewModel;
import libm.cameraapp.main.ui.dialog.DialogSd;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.data.data.UserDevice;
import libp.camera.http.UtilHttp;
import libp.camera.player.NConnection;
import libp.camera.player.NIot;
import libp.camera.player.NPlayer;
import libp.camera.player.data.PropertyData;
import libp.camera.player.data.SdCardData;
import libp.camera.player.listener.OnLiveStatusListener;
import libp.camera.player.listener.OnModelListener;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.player.type.SdState;
import libp.camera.tool.UtilLiveDataBus;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSettingSDFrag extends ComBindFrag<MainFragAllSettingSdBinding> implements View.OnClickListener {

    private PropertyData propertyData;
    private DialogLoading loadingDialog;
    private OnModelListener modelListener;
    private UserDevice userDevice;
    private DialogSd sdDialog;
    private NConnection connection;
    /**
     * User id passed to NConnection when a temporary session has to be opened for formatting.
     */
    private long uid;
    private DialogDes_1 formatDialog;
    private SdCardData sdCardData;
    /**
     * Set when the model listener reports FORMATTING, so a later INSERTED or FORMAT_SUCCESS shows
     * the success toast only for a format this fragment saw start.
     */
    private boolean formatting = false;
    /**
     * Kept so the switch's listener can be put back after a programmatic revert.
     */
    private CompoundButton.OnCheckedChangeListener allDayListener;
    private NPlayer player = null;
    private StreamViewModel streamViewModel;
    /**
     * Main-looper handler created in onCreate; its pending retries are cleared in onDestroyView.
     */
    private Handler handler = null;
    /**
     * Last raw state code; onResume and onHiddenChanged fall back to it when the view model is
     * null.
     */
    private int sdState = 0;
    /**
     * Taken from bit 0x8000000 of the function list in initSdState; it picks the JSON-command
     * format path over the property write.
     */
    private boolean newFormatProtocol = false;

    /**
     * Dismisses only a dialog that exists and is showing, so it can be called from any callback
     * without checking first.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks states in order: FORMATTING and NO_CARD show a status text and stop, NEED_FORMAT only
     * makes the icon clickable, READ_ONLY shows its label and falls through to the usage update
     * like every other state.
     */
    private void updateSdStatus(int state, long total, long remain) {
        sdState = state;
        UtilLog.d("AllSettingSDFrag", "getTFCardInfo view= " + (binding == null) + ", state:" + state + ",total:" + total + ",remain:" + remain);
        // The state is still recorded above when there is no view, so the lifecycle checks can use
        // it later.
        if (binding == null) return;
        if (SdState.fromCode(sdState) == SdState.FORMATTING) {
            binding.tvSdStatus.setText(R.string.sd_formatting);
            binding.tvSdStatus.setVisibility(View.VISIBLE);
            return;
        }

        if (SdState.fromCode(sdState) == SdState.NO_CARD) {
            binding.tvSdStatus.setText(R.string.no_sd);
            binding.tvSdStatus.setVisibility(View.VISIBLE);
            return;
        }

        if (SdState.fromCode(sdState) == SdState.NEED_FORMAT) {
            binding.ivAllSettingSd.setOnClickListener(this);
            return;
        }

        // Unlike the states above, READ_ONLY does not return, so the usage bar is still filled in.
        if (SdState.fromCode(sdState) == SdState.READ_ONLY) {
            binding.tvSdReadOnly.setVisibility(View.VISIBLE);
            binding.ivAllSettingSd.setOnClickListener(this);
        }
        updateStorageUsage(total, remain);
    }

    /**
     * Receives the result of queryTfStatus; it always closes the loading dialog, but redraws only
     * when state, total and remain are all non-null.
     */
    private void onSdCardData(SdCardData data) {
        if (binding == null) return;

        dismissLoadingDialog();

        if (data != null) {
            Long sdState = data.getSdState();
            Long sdTotal = data.getSdTotal();
            Long sdRemain = data.getSdRemain();
            if (sdState != null && sdTotal != null && sdRemain != null) {
                UtilLog.d("AllSettingSDFrag", "getTFStatus: state = " + sdState + ", total = " + sdTotal + ", remain = " + sdRemain);
                updateSdStatus(sdState.intValue(), sdTotal, sdRemain);
            }
        }
    }

    /**
     * 格式化 SD 卡的方法
     */
    private void onFormatDialogConfirm(View view) {
        // A player that is neither playing nor connected counts as no session, so a temporary
        // NConnection is opened and the format waits for it.
        if (player == null || (!player.isPlaying() && !player.isConnected())) {
            connection = new NConnection(getContext(), userDevice.device.getTid(), userDevice.device.getProductId(), userDevice.device.getTVersion(), userDevice.device.getNid(), uid, new OnLiveStatusListener() {
                @Override
                public void onStatus(int status, int extra) {
                    if (binding == null) return;
                    UtilLog.d(AllSettingSDFrag.class.getSimpleName(), String.format(Locale.ENGLISH, "Monitor status %d", status));
                    // Only status code 3 starts the format; every other status is only logged.
                    if (status == 3) {
                        resetSdCard();
                    }
                }

                @Override
                public void onViewerNumber(int number, int extra) {

                }

                @Override
                public void onData(String data) {

                }

                @Override
                public void onError(int code, int extra) {
                    if (binding == null) return;
                    dismissLoadingDialog();
                    UtilToast.show(getString(R.string.sd_format_err));
                    // The temporary connection is stopped on error, so a failed attempt does not
                    // keep the session open.
                    connection.stop();
                }
            });
            connection.play();

        } else {
            resetSdCard();
        }

        // Shown on both paths; the format callbacks dismiss it.
        showLoadingDialog();
        formatDialog.dismiss();
    }

    /**
     * Reached only from DialogSd's click listener, so sdDialog is non-null here. The confirm
     * dialog is built once and reused, but its listener is set again on each call.
     */
    private void showFormatDialog(View view) {
        if (formatDialog == null) {
            formatDialog = new DialogDes_1(getString(R.string.sd_format_des_1), getString(R.string.sd_format_des_2), true);
        }

        formatDialog.setClickListeners(null, this::onFormatDialogConfirm);

        // The card dialog is closed before the confirm dialog opens, so the two never stack.
        if (sdDialog.isAdded()) {
            sdDialog.dismiss();
        }

        // The isAdded check stops a second show of the same fragment dialog.
        if (!formatDialog.isAdded()) {
            formatDialog.show(getChildFragmentManager(), AllSettingSDFrag.class.getName());
        }
    }

    /**
     * Retry send with a null callback, so its result is not reported and it cannot schedule
     * further retries.
     */
    private void sendFormatCommand() {
        if (this.player == null) return;
        String jsonData = "{\"data\":{\"tf_format\":\"set\"}}";
        this.player.sendCommand(jsonData, null);
    }

    /**
     * Posted from onFormatCommandResult; the binding check covers a view destroyed during the
     * delay.
     */
    private void showFormattingState() {
        if (binding == null) return;
        this.sdState = SdState.FORMATTING.getCode();
        binding.tvSdStatus.setText(R.string.sd_formatting);
        binding.tvSdStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Result handler for the new-protocol command. A non-zero code retries once after 600 ms when
     * a handler and player exist, otherwise it shows an error; a zero code parses the JSON
     * "result" field.
     */
    private void onFormatCommandResult(int errorCode, String result) {
        if (binding == null) return;
        UtilLog.d("AllSettingSDFrag", "初始化TF卡，code:" + errorCode + ", data:" + result);
        dismissLoadingDialog();
        if (sdDialog != null && sdDialog.isAdded()) {
            sdDialog.dismiss();
        }
        if (errorCode != 0) {
            if (handler != null && player != null) {
                // The retry goes through sendFormatCommand, which passes no callback, so this
                // branch runs at most once per format attempt.
                handler.postDelayed(this::sendFormatCommand, 600);
            } else {
                UtilToast.show(getString(R.string.sd_format_err));
            }
            return;
        }
        try {
            // A result of "can't start" means the device refused to format, so no formatting state
            // is shown and an error toast is shown instead.
            if ("can't start".equals((new JSONObject(result)).getString("result"))) {
                UtilToast.show(getString(R.string.sd_format_err));
            } else {
                if (streamViewModel != null) {
                    // The shared view model is marked FORMATTING at once, so other screens see the
                    // change before the delayed text update below.
                    streamViewModel.setSdState2(SdState.FORMATTING);
                }
                UtilToast.showLong(getString(R.string.sd_format_start));
                if (binding != null) {
                    // Posted on the status view, so the formatting text appears 2 seconds after
                    // the start toast.
                    binding.tvSdStatus.postDelayed(this::showFormattingState, 2000);
                }
            }
        } catch (JSONException e) {
            // A result with no "result" key, or one that is not JSON, ends here with nothing shown
            // to the user.
            e.printStackTrace();
        }
    }

    /**
     * Writes the all-day-record property. Non-host users get a tip and the switch is flipped back,
     * with its listener detached during the flip so the revert does not call this method again.
     */
    private void onAllDayRecordChanged(CompoundButton buttonView, boolean isChecked) {

        if (userDevice != null && !userDevice.isHost()) {
            UtilToast.show(Utils.getApp().getString(R.string.device_share_setting_tips));
            this.binding.switchAllDayRecord.setOnCheckedChangeListener(null);
            this.binding.switchAllDayRecord.setChecked(!isChecked);
            this.binding.switchAllDayRecord.setOnCheckedChangeListener(allDayListener);
            return;
        }


        showLoadingDialog();

        // Final, 1 when checked and 0 otherwise, so the anonymous callback can read it.
        final int value = 1 == (isChecked ? 1 : 0) ? 1 : 0;

        NIot.writeProperty2(
                userDevice.device.getTid(),
                "allDayRecord",
                isChecked ? 1 : 0,
                propertyData,
                new OnResult1Listener<PropertyData>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final PropertyData p) {
                        dismissLoadingDialog();
                        // The all-day success text is chosen only when the returned data carries
                        // the property and the switch was turned on; turning it off gives the
                        // generic success text.
                        if (p.getAllDayRecord() != null && value == 1) {
                            UtilToast.show(Utils.getApp().getString(R.string.setting_all_day_success));
                        } else {
                            UtilToast.show(Utils.getApp().getString(R.string.setting_success));
                        }


                        // The returned property is pushed into the host activity so its copy
                        // matches the device.
                        FragmentActivity activity = getActivity();
                        if (activity instanceof StreamHostActivity) {
                            UtilLog.d("AllSettingSDFrag", "propertyData =" + p);
                            ((StreamHostActivity) activity).applyProperty(p);
                            ((StreamHostActivity) activity).setProperty(p);
                        }
                    }

                    @Override
                    public void onError(int code, String s) {

                        // On failure the switch is flipped back, again without its listener, so
                        // the UI matches the device's unchanged value.
                        if (binding != null) {
                            binding.switchAllDayRecord.setOnCheckedChangeListener(null);
                            binding.switchAllDayRecord.setChecked(!isChecked);
                            binding.switchAllDayRecord.setOnCheckedChangeListener(allDayListener);
                        }

                        dismissLoadingDialog();
                        UtilToast.show(Utils.getApp().getString(R.string.setting_failed));
                        UtilLog.e(AllSettingSDFrag.class.getSimpleName(), String.format(Locale.ENGLISH, "writeProperty i : %d , s : %s", code, s));
                    }
                }, userDevice.device.getTVersion());
    }

    /**
     * Model-listener callback for all devices. It acts only when the view exists, the tid matches
     * this device, and state, total and remain are all non-null.
     */
    private void onPropertyChanged(PropertyData p) {
        if (binding != null && p != null && userDevice.device.getTid().equals(p.getTid()) && p.getSdState() != null && p.getSdTotal() != null && p.getSdRemain() != null) {
            UtilLog.d("StreamAct", " modelistener getSdState : " + p.getSdState() + " , propertyData : " + p);
            // toIntExact throws if the reported state does not fit in an int.
            sdState = Math.toIntExact(p.getSdState());
            SdState state = SdState.fromCode(sdState);
            if (state == SdState.FORMATTING) {
                formatting = true;
                binding.tvSdStatus.setText(R.string.sd_formatting);
                binding.tvSdStatus.setVisibility(View.VISIBLE);
                return;
            }

            if (state == SdState.NO_CARD) {
                binding.tvSdStatus.setText(R.string.no_sd);
                binding.tvSdStatus.setVisibility(View.VISIBLE);
                return;
            }

            // INSERTED and FORMAT_SUCCESS show the success toast only when formatting was seen
            // before; both redraw usage and clear the flag.
            if (state == SdState.INSERTED) {
                if (formatting) {
                    UtilToast.show(getString(R.string.sd_format_success));
                }
                updateStorageUsage(p.getSdTotal(), p.getSdRemain());
                formatting = false;
                return;
            }

            // FORMAT_FAILED always shows the error toast, whether or not a start was seen.
            if (state == SdState.FORMAT_FAILED) {
                UtilToast.show(getString(R.string.sd_format_err));
                updateStorageUsage(p.getSdTotal(), p.getSdRemain());
                formatting = false;
                return;
            }

            if (state == SdState.FORMAT_SUCCESS) {
                if (formatting) {
                    UtilToast.show(getString(R.string.sd_format_success));
                }
                updateStorageUsage(p.getSdTotal(), p.getSdRemain());
                formatting = false;
                return;
            }
            // OTHER_USER_PLAYBACK shows its own error text and still redraws usage.
            if (state == SdState.OTHER_USER_PLAYBACK) {
                UtilToast.show(getString(R.string.sd_format_err_6));
                updateStorageUsage(p.getSdTotal(), p.getSdRemain());
                formatting = false;
            }
        }
    }

    /**
     * Fired by the "reset.tf.card.status" bus event; the event payload is ignored and the card
     * state is queried again.
     */
    private void onResetTfCardResult(Object result) {
        UtilLog.d("NPlayer", "tFCardResult: ");
        queryTfStatus();
    }

    /**
     * Observer of the view model's SD state; only FORMATTING changes the view, every other state
     * is ignored here.
     */
    private void onSdStateChanged(SdState sdState) {
        if (binding == null || sdState == null) return;
        if (sdState == SdState.FORMATTING) {
            this.sdState = SdState.FORMATTING.getCode();
            binding.tvSdStatus.setText(R.string.sd_formatting);
            binding.tvSdStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Common format entry for both confirm paths. The new protocol sends the JSON command;
     * otherwise "tfFormat" is written as 1.
     */
    private void resetSdCard() {

        if (newFormatProtocol) {
            sendFormatWithCallback();
            return;
        }

        NIot.writeProperty2(userDevice.device.getTid(), "tfFormat", 1, propertyData, new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {
                // onStart marks the view model FORMATTING before the write result arrives; onError
                // below sets it back to UNKNOWN.
                if (streamViewModel != null) {
                    streamViewModel.setSdState2(SdState.FORMATTING);
                }
            }

            @Override
            public void onSuccess(final PropertyData p) {
                if (binding == null) return;
                dismissLoadingDialog();
                if (sdDialog.isAdded()) {
                    sdDialog.dismiss();
                }
                UtilToast.show(getString(R.string.sd_format_start));
                binding.tvSdStatus.setText(R.string.sd_format_start);
                binding.tvSdStatus.setVisibility(View.VISIBLE);
                // The connection is non-null only if a temporary session was opened for this
                // format, and it is stopped and released on both outcomes.
                if (connection != null) {
                    connection.stop();
                    connection.release();
                }

            }

            @Override
            public void onError(int code, String s) {
                if (binding == null) return;
                if (streamViewModel != null) {
                    streamViewModel.setSdState2(SdState.UNKNOWN);
                }
                dismissLoadingDialog();
                UtilToast.show(getString(R.string.sd_format_err));
                UtilLog.e(AllSettingSDFrag.class.getSimpleName(), String.format(Locale.ENGLISH, "resetSdcard error code : %d , content : %s", code, s));
                if (connection != null) {
                    connection.stop();
                    connection.release();
                }
            }
        }, userDevice.device.getTVersion());
    }

    /**
     * 恢复状态
     */

    private void initSdState() {

        // Uses the property's function list when it is above zero, otherwise the value stored
        // under "<tid>_SHARE_FUNC_LIST", default 0. For example, a null or 0 list with 0x8010000
        // stored gives noSd and newFormatProtocol both true.
        long sharedFuncList = (propertyData.getFuncList() == null ? 0L : propertyData.getFuncList()) <= 0L ? UtilSharedPre.getLong(userDevice.device.getTid() + "_SHARE_FUNC_LIST", 0L) : propertyData.getFuncList();

        // With bit 0x10000 set, the all-day-record controls stay hidden and their listener is
        // never attached.
        boolean noSd = (sharedFuncList & 0x10000) != 0;
        boolean allRecord = (sharedFuncList & 0x8000000) != 0;

        newFormatProtocol = allRecord;

        // The bus observer is registered only under the new protocol, so onResetTfCardResult never
        // runs otherwise.
        if (newFormatProtocol) {
            observeResetStatus();
        }

        if (!noSd) {

            this.binding.tvAllDayRecord.setVisibility(View.VISIBLE);
            this.binding.tvAllDayRecordDes.setVisibility(View.VISIBLE);
            this.binding.switchAllDayRecord.setVisibility(View.VISIBLE);
            this.binding.viewAllDayLine.setVisibility(View.VISIBLE);

            // A null value maps to -1, which leaves the switch unchecked.
            int allDayRecord = propertyData.getAllDayRecord() == null ? -1 : propertyData.getAllDayRecord();
            this.binding.switchAllDayRecord.setChecked(allDayRecord == 1);
            // The switch is set before the listener is attached, so drawing the first state does
            // not trigger a property write.
            this.binding.switchAllDayRecord.setOnCheckedChangeListener(allDayListener = (buttonView, isChecked) -> onAllDayRecordChanged(buttonView, isChecked));
        }

        // The read-only label starts hidden; only updateSdStatus shows it again.
        binding.tvSdReadOnly.setVisibility(View.GONE);

        // The card is drawn only when a state is known; a missing total or remain becomes 0, which
        // makes updateStorageUsage skip the bar.
        if (propertyData.getSdState() != null) {
            updateSdStatus(
                    Math.toIntExact(propertyData.getSdState()),
                    propertyData.getSdTotal() == null ? 0L : propertyData.getSdTotal(),
                    propertyData.getSdRemain() == null ? 0L : propertyData.getSdRemain()
            );
        }
    }

    /**
     * The null check keeps repeat initView calls from registering twice; onDestroy removes the
     * listener.
     */
    private void registerModelListener() {
        if (modelListener == null) {
            NIot.addModelListener2(modelListener = p -> onPropertyChanged(p), userDevice.device.getTVersion());
        }
    }

    /**
     * The dialog is built once with the activity and reused.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new DialogLoading.Builder(getActivity())
                    .setMessage(getString(R.string.loading))
                    .create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    /**
     * Calls finishHost on the host activity when the card needs formatting; it does nothing under
     * any other activity.
     */
    private void notifyHostNeedFormat() {
        FragmentActivity activity = getActivity();
        if (activity instanceof StreamHostActivity) {
            ((StreamHostActivity) activity).finishHost();
        }
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.main_frag_all_setting_sd;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilLog.d(getClass().getName(), "-->viewCreated");
        super.initView(savedInstanceState);

        // Scoped to the activity, so the SD state is shared with other fragments of the same host.
        streamViewModel = new ViewModelProvider(requireActivity()).get(StreamViewModel.class);

        FragmentActivity activity = getActivity();


        // Under another activity every field stays null, and initSdState would then fail on
        // propertyData.
        if (activity instanceof StreamHostActivity) {
            propertyData = ((StreamHostActivity) activity).getProperty();
            sdCardData = ((StreamHostActivity) activity).getSdCard();
            userDevice = ((StreamHostActivity) activity).getDevice();
            player = ((StreamHostActivity) activity).getPlayer();
            uid = ((StreamHostActivity) activity).getUid();
        }

        // Fresher card data from the host overwrites the property's SD fields before initSdState
        // reads them.
        if (sdCardData != null) {
            propertyData.setSdState(sdCardData.getSdState());
            propertyData.setSdTotal(sdCardData.getSdTotal());
            propertyData.setSdRemain(sdCardData.getSdRemain());
        }

        initSdState();
        registerModelListener();

        // Tied to the view lifecycle, so the observer stops when the view is destroyed.
        streamViewModel.getSdStateLive().observe(getViewLifecycleOwner(), this::onSdStateChanged);

    }


    @Override
    public void onAttach(Context context) {
        UtilLog.d(getClass().getName(), "-->onAttach");
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // The icon gets this listener only from updateSdStatus or updateStorageUsage, and for a
        // host user. The card dialog is built once and its format listener is set again on each
        // click.
        if (v == binding.ivAllSettingSd) {
            if (sdDialog == null) {
                sdDialog = new DialogSd(true);
            }

            sdDialog.setViewClickListener(this::showFormatDialog);
            if (!sdDialog.isAdded()) {
                sdDialog.show(getChildFragmentManager(), AllSettingSDFrag.class.getName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UtilLog.d(getClass().getName(), "-->onCreate");
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilLog.d(getClass().getName(), "-->onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        UtilLog.d(getClass().getName(), "-->onDestroy");
        // The model listener lives until onDestroy, not onDestroyView, so onPropertyChanged checks
        // binding before touching views.
        if (modelListener != null)
            NIot.removeModelListener(modelListener);
        if (formatDialog != null && formatDialog.isAdded()) {
            formatDialog.dismiss();
        }

        dismissLoadingDialog();

        if (sdDialog != null && sdDialog.isAdded()) {
            sdDialog.dismiss();
        }
        // Ends any temporary format session still open.
        if (connection != null) {
            connection.stop();
            connection.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        UtilLog.d(getClass().getName(), "-->onDestroyView");
        super.onDestroyView();
        // Clears the pending 600 ms retry so it cannot run after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        UtilLog.d(getClass().getName(), "-->onDetach");
        super.onDetach();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        UtilLog.d(AllSettingSDFrag.class.getSimpleName(), String.format(Locale.ENGLISH, "onHiddenChanged %b", hidden));

        if (!hidden) {

            // The view model's state comes first; the local code is used only when there is no
            // view model.
            SdState sdState = streamViewModel != null ? streamViewModel.getSdState() : SdState.fromCode(this.sdState);

            if (sdState == SdState.NEED_FORMAT) {
                //需要格式化 通知主界面
                notifyHostNeedFormat();
            }
        }
    }

    @Override
    public void onPause() {
        UtilLog.d(getClass().getName(), "-->onPause");
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        UtilLog.d(getClass().getName(), "-->onResume");
        // The same need-format check as onHiddenChanged, run again each time the fragment resumes.
        SdState sdState = streamViewModel != null ? streamViewModel.getSdState() : SdState.fromCode(this.sdState);
        if (sdState == SdState.NEED_FORMAT) {
            //需要格式化 通知主界面
            notifyHostNeedFormat();
        }
    }

    @Override
    public void onStart() {
        UtilLog.d(getClass().getName(), "-->onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        UtilLog.d(getClass().getName(), "-->onStop");
        super.onStop();
    }

    /**
     * The observer is tied to the view lifecycle, so it must be called after the view exists,
     * which initView guarantees.
     */
    private void observeResetStatus() {
        UtilLiveDataBus.getInstance().with("reset.tf.card.status").observe(getViewLifecycleOwner(), this::onResetTfCardResult);
    }

    /**
     * Does nothing unless player, device and view model are all set; the result arrives in
     * onSdCardData.
     */
    void queryTfStatus() {
        if (player != null && userDevice != null && streamViewModel != null) {
            streamViewModel.getSdCardStatusForUi(player, userDevice, this::onSdCardData);
        }
    }

    void sendFormatWithCallback() {
        // Without a player session the command has no channel (the temporary connection carries
        // none), so the format is reported as failed rather than leaving the loading dialog up.
        if (player == null) {
            onFormatCommandResult(-1, null);
            return;
        }
        String data = "{\"data\":{\"tf_format\":\"set\"}}";
        player.sendCommand(data, this::onFormatCommandResult);
    }

    /**
     * Draws the usage only when total is above zero and remain is not -1. Non-host users have the
     * icon hidden, and host users get it as a click target. For example total 1048576 and remain
     * 262144 give a used amount of 786432.
     */
    public void updateStorageUsage(long total, long remain) {
        if (total > 0 && remain != -1) {
            UtilLog.d("AllSettingSDFrag", "bind.ivAllSettingSd = " + (binding == null));

            if (binding != null) {
                if (!userDevice.isHost()) {
                    binding.ivAllSettingSd.setVisibility(View.GONE);
                } else {
                    binding.ivAllSettingSd.setOnClickListener(this);
                }
                binding.tvSdStatus.setVisibility(View.GONE);
                // Despite its name this holds the used amount, not a percentage.
                long percent = total - remain;


                // The percentage format is used only when the base URL contains "cloud-cn" and the
                // save label equals the given literal; otherwise the remain/total sizes are shown.
                if (!TextUtils.isEmpty(UtilHttp.getInstance().getBaseUrl()) && UtilHttp.getInstance().getBaseUrl().contains("cloud-cn") && getString(R.string.save).equals("保存")) {
                    // 786432 / 1048576 × 100 gives 75, shown as "75 %"; a share below 1, such as
                    // 5000 of 1000000, truncates to 0 and is shown as "<1 %".
                    int p = (int) (percent * 1.0f / total * 100);

                    if (p < 1) {
                        binding.tvSdUsage.setText("<1 %");
                    } else {
                        binding.tvSdUsage.setText(String.format(Locale.ENGLISH, "%d %%", p));
                    }

                } else {
                    // Each value is divided by 1024 twice, so 262144 and 1048576 are shown as
                    // "0.25G/1.00G".
                    binding.tvSdUsage.setText(String.format(Locale.ENGLISH, "%.2fG/%.2fG", remain / 1024d / 1024d, total / 1024d / 1024d));
                }
                // Both values are divided by 1024 to fit the int bar, so the example gives max
                // 1024 and progress 768.
                binding.progressSd.setMax((int) (total / 1024));
                int progress = (int) (percent / 1024);
                binding.progressSd.setProgress(progress, true);
            }
        }
    }

}
