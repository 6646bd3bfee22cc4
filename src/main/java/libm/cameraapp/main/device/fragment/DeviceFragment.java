/*
 * Shows the signed-in user's cameras in a two-page pager, owned devices on the first page and
 * shared ones on the second, and keeps each row's online, battery, signal and network state
 * current from device property pushes and an MQTT state cache. The list comes from the server, or
 * from the local database when that fails, through fetchDeviceList. parseDeviceList splits it and
 * applyDeviceList hands it to the pages, then may open the stream or purchase screen named in the
 * launching intent. A pull-to-refresh also runs a generation-numbered round of per-device online
 * queries (startRequest, onRequestDone, finishRequest), merging replies and any pushes that arrive
 * meanwhile before the list is shown. The fragment also manages the push do-not-disturb setting
 * and its expiry timer, a password dialog before streaming, the tab indicator, and log upload on
 * request.
 */
package libm.cameraapp.main.device.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.Utils.GuideViewUtils;
import libm.cameraapp.main.databinding.MasterFragEquipmentBinding;
import libm.cameraapp.main.device.adapter.DeviceRoleAdapter;
import libm.cameraapp.main.pay.act.PayFreeResAct;
import libm.cameraapp.main.pay.act.WebPurchAct;
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity;
import libm.cameraapp.main.ui.dialog.DialogDevicePass;
import libm.cameraapp.main.ui.dialog.DialogPushDisturb;

import libp.camera.com.ComBindFrag;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.Device;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.listener.OnModelListener;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.player.utils.DeviceWakeUpDebouncer;
import libp.camera.player.utils.MqttUtil;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLiveDataBus;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;
import libp.camera.tool.UtilToolBar;
import libp.camera.tool.bean.ShareMsgBean;
import libp.camera.ui.verify.ViewVerifyCode;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements the click listener itself so one onClick handles the add button, the do-not-disturb
 * icon and the two tab titles.
 */
public class DeviceFragment extends ComBindFrag<MasterFragEquipmentBinding> implements View.OnClickListener {
    /**
     * Every device from the latest load, owned and shared. parseDeviceList appends to it and each
     * load path clears it first. Push handlers, updateOnlineStatus, applyCloudPurchase and
     * openPurchase search it by tid or role.
     */
    private final ArrayList<UserDevice> userDevices = new ArrayList<>();
    /**
     * Set when the add-device screen is opened; onResume consumes it to reload the list once, with
     * jumping allowed, after returning.
     */
    public boolean returnedFromAdd;
    private DeviceRoleAdapter roleAdapter;
    /**
     * Current do-not-disturb pattern as the server reports it: 0 receives pushes, -1 blocks them
     * with no end, and a positive count of seconds (900, 1800, 7200, 43200) blocks them until
     * delayTime. It stays -100 until the first reply arrives.
     */
    private int delayPattern = -100;
    /**
     * Epoch seconds at which a timed pattern ends; every check compares it with
     * System.currentTimeMillis() / 1000.
     */
    private long delayTime;
    private DialogPushDisturb pushDisturbDialog;
    /**
     * True when the current load was started by showTab with pull set. It is passed once to the
     * first page's setDevices and then cleared by applyDeviceList.
     */
    private boolean refreshing = false;
    /**
     * Last page selected in the pager, 0 for owned devices and 1 for shared, as returned by
     * getCurrentTab.
     */
    private int currentTab = 0;
    private float baseX;  // 基础偏移量
    private float distanceX;  // 两个页签间指示条移动的距离
    private float indicatorX;  // 指示条的x坐标
    /**
     * Handle of the single pending expiry timer; startDisturbTimer disposes the previous one, so
     * at most one runs.
     */
    private Disposable delayDisposable;
    /**
     * Created once and reused so that onDestroy unregisters the same instance that was added.
     */
    private OnModelListener modelListener;
    /**
     * Starts true and is set false by a successful server load; onResume only reloads after an add
     * once it is false.
     */
    private boolean listLoaded = true;

    /**
     * Given to DeviceWakeUpDebouncer in initView and removed in onDestroy; kept in a field so add
     * and remove use one instance.
     */
    private final Runnable statusChecker = this::refreshOnlineStatus;

    /**
     * Held so onDestroyView can cancel a guide that is still queued on the pager.
     */
    private final Runnable guideTask = this::showGuide;

    /**
     * observeForever is not tied to the lifecycle, so this exact instance has to be removed in
     * onDestroyView.
     */
    private final Observer<Object> shareObserver = this::onShareMessage;

    /**
     * Generation number of the online-query round. It is bumped when a round starts, when one is
     * cancelled and when one ends, so callbacks carrying an older id are dropped.
     */
    private int requestId = 0;
    /**
     * True from startRequest until endRefresh. While set, pushes are cached instead of shown and
     * refreshOnlineStatus does nothing.
     */
    private boolean requesting = false;
    /**
     * Online queries of the current round still outstanding; the round finishes when this reaches
     * zero.
     */
    private int pendingCount = 0;
    /**
     * Maps tid to the resolved online value gathered during a round, from query replies and from
     * pushes.
     */
    private final Map<String, Integer> onlineCache = new HashMap<>();
    /**
     * tids whose value came from a query reply in this round; a later push does not overwrite
     * their cached value.
     */
    private final Set<String> reportedTids = new HashSet<>();
    /**
     * tids whose cached value came only from a push during the round.
     */
    private final Set<String> pendingTids = new HashSet<>();
    /**
     * Posted 2000 ms after a round starts so that a device that never answers cannot hold the list
     * back.
     */
    private final Runnable refreshTimeoutTask = this::onRefreshTimeout;

    /**
     * Play or pay target found for the round, held until finishRequest applies the list.
     */
    private UserDevice pendingDevice;
    /**
     * Snapshots of the owned and shared lists for the round, kept until finishRequest shows them.
     */
    private final List<UserDevice> hostList = new ArrayList<>();
    private final List<UserDevice> guestList = new ArrayList<>();

    /**
     * Uploads the newest matching log file from each of four folders under UtilConst.logsDir, one
     * request per folder, and identifies the user by the encrypted id. fetchDisturbSetting
     * triggers it when the server reply asks for logs. Nothing is sent if UtilActivity has no main
     * activity registered.
     */
    private void uploadLogs() {
        UtilLog.enabled = true;
        // 上传日志
        ComMainAct activity = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
        if (activity == null) return;
        String userId = "" + activity.user.getId();
        String aesId = UtilAes.encrypt(userId);
        // 从本地查找最新的日志文件并上传
        for (int i = 0; i < 4; i++) {  //  因为要上传四个文件夹的日志
            String logDirPath;
            String finalSearchStr;
            if (i == 0) { //  crash
                logDirPath = String.format("%s%scrash", UtilConst.logsDir, File.separator);
                finalSearchStr = "xcrash";
            } else if (i == 1) {
                logDirPath = String.format("%s%sjw_iot", UtilConst.logsDir, File.separator);
                finalSearchStr = "xlog";
            } else if (i == 2) {
                logDirPath = String.format("%s%sniview", UtilConst.logsDir, File.separator);
                finalSearchStr = "txt";
            } else {
                logDirPath = String.format("%s%sp2p_logs", UtilConst.logsDir, File.separator);
                finalSearchStr = "log";
            }
            // file stays null when the folder is missing or holds no matching file, and that
            // folder is then skipped.
            File file = null;
            File dir = new File(logDirPath);
            if (dir.exists()) {
                // Subfolders are excluded. The substring may appear anywhere in the name, not only
                // as an extension.
                File[] logFiles = dir.listFiles(pathname -> !pathname.isDirectory() && pathname.getName().contains(finalSearchStr));
                // 将查找到的文件，按照最后一次修改时间，由最新到最旧进行排序
                if (logFiles != null && logFiles.length > 0) {
                    // Comparing f2 with f1 sorts newest first, so index 0 is the most recently
                    // modified file.
                    Arrays.sort(logFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                    file = new File(logFiles[0].getAbsolutePath()); // 只上传最新的文件
                }
            }
            if (file != null) {
                // Error toasts are turned off. A success reply only logs which folder's file went
                // up, and other codes do nothing here beyond super.onNext.
                HttpObserver o = new HttpObserver(activity, false) {
                    @Override
                    public boolean shouldShowErrorToast() {
                        return false;
                    }

                    @Override
                    public void onNext(HttpBody httpBody) {
                        super.onNext(httpBody);
                        switch (httpBody.code) {
                            case -401:
                                break;
                            case 0:
                                UtilLog.d(DeviceFragment.class.getSimpleName(), finalSearchStr + " logPush" + " success ");
                                break;
                        }
                    }
                };
                // Registered in disposables alongside the fragment's other requests.
                disposables.add(o);
                // The whole file is sent as the form part "file" with a wildcard media type.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(file, MediaType.parse("*/*")));
                UtilHttp.getInstance().upload(1, o, 1, filePart,aesId);
            }
        }
    }

    private DialogDevicePass passDialog;

    /**
     * Handles the launch-intent extras after a list has been shown. With no matched playDevice it
     * returns and leaves the extras in place. Otherwise it strips the play, pay and id extras so
     * later reloads do not reopen the target. It then opens the purchase page, opens the stream
     * directly, or asks for the device password first.
     */
    private void verifyAndOpen(List<UserDevice> host, List<UserDevice> guest, UserDevice playDevice, ComMainAct act) {
        if (playDevice == null) return;
        Intent launchIntent = act.getIntent();
        boolean startPay = launchIntent.getBooleanExtra("EXTRA_START_ACT_PAY", false);
        int type = launchIntent.getIntExtra("EXTRA_CLOUD_SERVICE_TYPE", -1);
        // Removal happens before any branch, so a password dialog that is dismissed is not
        // reopened by the next refresh.
        launchIntent.removeExtra("EXTRA_START_ACT_PLAY");
        launchIntent.removeExtra("EXTRA_START_ACT_PAY");
        launchIntent.removeExtra("EXTRA_TENCENT_ID");

        // type 1 opens the 4G data purchase page; any other value, including the -1 default, opens
        // cloud storage.
        if (startPay) {
            // 区分 4g 和 云存，跳转之。
            openPurchase(act, playDevice, type == 1);
            return;
        }

        // A device without a password streams at once, still marked as verified.
        if (TextUtils.isEmpty(playDevice.device.getPassword())) {
            openStream(act, playDevice, host, guest, true);
            return;
        }

        // The dialog is created once and reused; each call replaces the listener so it captures
        // the current device and lists.
        if (passDialog == null) passDialog = new DialogDevicePass(true);
        passDialog.setOnCodeFinishListener(new ViewVerifyCode.OnCodeFinishListener() {
            @Override
            public void onTextChange(View view, String content) {
                // unused.
            }

            @Override
            public void onComplete(View view, String content) {
                // Exact string match with the stored password. On a mismatch the typed code is
                // cleared and an error toast shown while the dialog stays open.
                if (content.equals(playDevice.device.getPassword())) {
                    openStream(act, playDevice, host, guest, true);
                    passDialog.dismiss();
                } else {
                    passDialog.clearCodeLater();
                    UtilToast.show(getString(R.string.device_play_pass_dialog_error));
                }
            }
        });
        // post 到视图队列后再截图并显示弹窗
        binding.viewPager.post(() -> showBlurPassDialog(act));
    }

    /**
     * Runs 2000 ms after a round starts. If the round is still open it finishes with whatever
     * replies and pushes have arrived, and the remaining devices take their MQTT cached or
     * previous state.
     */
    private void onRefreshTimeout() {
        if (!requesting) return;
        finishRequest(requestId, (ComMainAct) getActivity());
    }

    /**
     * Counts one reply for round id and ignores stale ids, so an old round cannot finish a newer
     * one. Example: three queried devices give pendingCount 3, and the third reply brings it to 0
     * and calls finishRequest.
     */
    private void onRequestDone(int id, ComMainAct act) {
        if (id != requestId) return;
        if (--pendingCount <= 0) {
            finishRequest(id, act);
        }
    }

    /**
     * Debouncer callback. It is skipped while a round is open so the round's merged result is not
     * overtaken, and also when the view or adapter is gone.
     */
    private void refreshOnlineStatus() {
        if (isAdded() && getView() != null && roleAdapter != null && !requesting) {
            updateOnlineStatus();
        }
    }

    /**
     * Hands the split lists to both pages and handles follow-ups. Edit mode is set from
     * requesting, which is still true when finishRequest calls here; in that case it is cleared
     * 2500 ms later, and for a plain load it ends false at once. Both lists empty schedules the
     * guide after 500 ms, and only shared devices switches to the second page. The launch intent
     * is processed last.
     */
    private void applyDeviceList(List<UserDevice> host, List<UserDevice> guest, UserDevice playDevice, ComMainAct act) {
        if (binding == null || roleAdapter == null) return;

        roleAdapter.getFirstFragment().setEditMode(requesting);
        roleAdapter.getSecondFragment().setEditMode(requesting);

        roleAdapter.getFirstFragment().setDevices(host, refreshing, false);
        roleAdapter.getSecondFragment().setDevices(guest, false, true);
        // refreshing is consumed by this one call and reset, so a later load is not treated as a
        // pull.
        refreshing = false;

        if (host.isEmpty() && guest.isEmpty()) {
            binding.viewPager.postDelayed(guideTask, 500);
        }
        if (host.isEmpty() && !guest.isEmpty()) {
            binding.viewPager.post(this::switchToMyDevices);
        } else {
            UtilLog.d("DeviceFragment", "切换到我的设备");
        }
        if (requesting) {
            binding.viewPager.postDelayed(this::resetAdapterStates, 2500);
        } else {
            roleAdapter.getFirstFragment().setEditMode(false);
            roleAdapter.getSecondFragment().setEditMode(false);
        }

        verifyAndOpen(host, guest, playDevice, act);
    }

    /**
     * Marks the device with this tid as having cloud storage after a purchase, without a reload.
     * The end time is set 30 days ahead, freeCloud becomes 2, the row is redrawn on the first
     * page, and the device is told to upload alarm images. Only the first match changes; an
     * unknown tid does nothing.
     */
    public void applyCloudPurchase(String tid) {
        for (UserDevice userDevice : userDevices) {
            if (!userDevice.device.getTid().equals(tid)) continue;

            // The (long) cast makes the product 2,592,000,000 ms. Computed in int it would exceed
            // Integer.MAX_VALUE (2,147,483,647) and wrap negative.
            userDevice.device.setLastCloudEndTime(System.currentTimeMillis() + (long) 24 * 60 * 60 * 1000 * 30);
            userDevice.device.freeCloud = 2;
            roleAdapter.getFirstFragment().refreshItemState(userDevice, false, false, true, false, false);
            NIot.writeProperty2(userDevice.device.getTid(), "ProWritable._almEvtSetting.setVal.uploadImgEna", "1",
                    null, new OnResult1Listener<PropertyData>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(PropertyData propertyData) {
                            UtilLog.d(DeviceFragment.class.getSimpleName(), "writeProperty onSuccess : " + propertyData);
                        }

                        @Override
                        public void onError(int i, String s) {
                            UtilLog.e(DeviceFragment.class.getSimpleName(), String.format(Locale.ENGLISH, "%s writeProperty i: %d , s : %s", userDevice.device.getDevName(), i, s));
                        }
                    }, userDevice.device.getTVersion());

            // A 4G device that can also buy cloud storage additionally gets csUpload set to 1. The
            // replies of both writes are only logged.
            if (userDevice.device.is4G() && userDevice.device.getCanBuyCloud() == 1) {
                NIot.writeProperty2(userDevice.device.getTid(), "csUpload", 1, null, new OnResult1Listener<PropertyData>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(PropertyData propertyData) {
                        UtilLog.d(PayFreeResAct.class.getSimpleName(), String.format(Locale.ENGLISH, "writeProperty csUpload onSuccess"));
                    }

                    @Override
                    public void onError(int i, String s) {
                        UtilLog.e(PayFreeResAct.class.getSimpleName(), String.format(Locale.ENGLISH, "writeProperty csUpload onError i : %d , s : %s", i, s));
                    }
                }, userDevice.device.getTVersion());
            }
            break;
        }
    }

    /**
     * Re-reads the MQTT cached state for version 1 and 2 devices and redraws only rows whose
     * resolved value changed, on the page that matches the device's role. A negative raw state
     * means nothing is cached, and that row is left alone.
     */
    private void updateOnlineStatus() {
        for (UserDevice userDevice : userDevices) {
            if (userDevice.device == null || TextUtils.isEmpty(userDevice.device.getTid())) continue;
            int version = userDevice.device.getTVersion();
            if (version != 1 && version != 2) continue;
            int rawState = MqttUtil.INSTANCE.getOnlineState(userDevice.device.getTid());
            if (rawState < 0) continue;
            int online = DeviceWakeUpDebouncer.resolveOnline(userDevice.device.getTVersion(), userDevice.device.getTid(), rawState);
            if (userDevice.online == online) continue;
            userDevice.online = online;
            if (!userDevice.isHost()) {
                roleAdapter.getSecondFragment().refreshItemState(userDevice, true, false, false, false, false);
            } else {
                roleAdapter.getFirstFragment().refreshItemState(userDevice, true, false, false, false, false);
            }
        }
    }

    /**
     * Reads the device's properties for round id. A reply with an online value is resolved and
     * cached, and its tid is marked as reported. A reply without one, or an error, only counts as
     * done, so that device falls back in applyCachedOnline. Replies for an older id are dropped
     * without counting.
     */
    private void queryDeviceOnline(int id, UserDevice userDevice, ComMainAct act) {
        NIot.readProperty2(userDevice.device.getTid(), "", new OnResult1Listener<PropertyData>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(PropertyData propertyData) {
                if (id != requestId) return;
                Integer rawOnline = propertyData.getOnline();
                if (rawOnline != null) {
                    int online = DeviceWakeUpDebouncer.resolveOnline(userDevice.device.getTVersion(), userDevice.device.getTid(), rawOnline);
                    onlineCache.put(userDevice.device.getTid(), online);
                    reportedTids.add(userDevice.device.getTid());
                }
                onRequestDone(id, act);
            }

            @Override
            public void onError(int head, String msg) {
                if (id != requestId) return;
                // 查询失败不计入离线，保持原状态，只计数完成
                onRequestDone(id, act);
            }
        }, userDevice.device.getTVersion());
    }

    /**
     * Starts an online-query round for a pull-to-refresh. Without a binding there is nowhere to
     * post the timeout, so the list is applied at once. Otherwise the lists and play target are
     * snapshotted, the 2000 ms timeout is rearmed, and every device with a tid is queried. Devices
     * lacking one are neither queried nor counted.
     */
    private void startRequest(List<UserDevice> host, List<UserDevice> guest, UserDevice playDevice, ComMainAct act) {
        if (binding == null) {
            applyDeviceList(host, guest, playDevice, act);
            return;
        }
        // A fresh id makes every callback from earlier rounds stale.
        int id = ++requestId;
        requesting = true;
        pendingCount = 0;
        onlineCache.clear();
        reportedTids.clear();
        pendingTids.clear();
        hostList.clear();
        guestList.clear();
        hostList.addAll(host);
        guestList.addAll(guest);
        pendingDevice = playDevice;

        // Removing first keeps at most one pending timeout.
        binding.refreshLayout.removeCallbacks(refreshTimeoutTask);
        binding.refreshLayout.postDelayed(refreshTimeoutTask, 2000);

        List<UserDevice> allDevices = new ArrayList<>(host.size() + guest.size());
        allDevices.addAll(host);
        allDevices.addAll(guest);

        for (UserDevice userDevice : allDevices) {
            if (userDevice.device == null || TextUtils.isEmpty(userDevice.device.getTid())) continue;
            pendingCount++;
            queryDeviceOnline(id, userDevice, act);
        }
        // With no device to query, the round finishes immediately instead of waiting for the
        // timeout.
        if (pendingCount == 0) finishRequest(id, act);
    }

    /**
     * Selects page index with animation. With pull set, autoRefresh on the refresh layout starts
     * the pull-to-refresh path, and the next list marks the first page as refreshing.
     */
    public void showTab(boolean pull, int index) {
        refreshing = pull;
        if (refreshing) {
            binding.refreshLayout.autoRefresh();
        }
        binding.viewPager.setCurrentItem(index, true);
    }

    /**
     * Sends the chosen pattern, encrypted, to the server. On success the reply's pattern and end
     * time replace the local ones and the open dialog is updated and dismissed. The icon is
     * highlighted for any pattern other than 0, and a timed pattern still in the future restarts
     * the expiry timer. Code -429 shows a rate-limit toast; other failures show a generic error.
     */
    private void requestPushDisturb(int timePattern) {
        ComMainAct activity = (ComMainAct) getActivity();
        HttpObserver o = new HttpObserver(activity, false) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                switch (httpBody.code) {
                    case 0:
                        User userData = UtilGson.fromJson((String) httpBody.data, User.class);
                        if (userData != null) {
                            delayPattern = userData.getDelayPattern();
                            delayTime = userData.getDelayTime();
                            pushDisturbDialog.setDuration(delayPattern, delayTime);
                            if (pushDisturbDialog != null && pushDisturbDialog.isAdded()) {
                                pushDisturbDialog.updateDuration(delayPattern, delayTime);
                            }
                            binding.ivPushDisturb.setBackground(ResourcesCompat.getDrawable(getResources(), timePattern != 0 ? R.mipmap.mip_push_disturb_select : R.mipmap.mip_push_disturb_normal, null));
                            UtilToast.show(getString(timePattern != 0 ? R.string.push_disturb_reject : R.string.push_disturb_accept));
                            // Example: pattern 900 with delayTime 900 s ahead starts the timer,
                            // while pattern 0 or -1 never does.
                            if (delayPattern != 0 && delayPattern != -1 && delayTime > System.currentTimeMillis() / 1000) { // 非推送，/非永久推送，倒计时未结束,开启定时器
                                startDisturbTimer();
                            }
                        }
                        if (pushDisturbDialog.isAdded()) {
                            pushDisturbDialog.dismiss();
                        }
                        break;
                    case -401:
                        break;
                    case -429:
                        UtilToast.show(getString(R.string.http_code_429));
                        break;
                    default:
                        // 获取失败 error
                        UtilToast.show(getString(R.string.equipment_other_err));
                        break;
                }
            }
        };
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().setDisturbTime(UtilAes.encrypt("" + activity.user.getId()), UtilAes.encrypt(timePattern + "")), o, 1);
    }

    /**
     * Registers the shared listener for device versions 1 and 2. It is called from initView and
     * every onResume and removed in onDestroy.
     */
    private void registerModelListener() {
        if (modelListener == null) {
            modelListener = this::onPropertyUpdate;
        }
        NIot.addModelListener2(modelListener, 1);
        NIot.addModelListener2(modelListener, 2);
    }

    /**
     * The selected title gets 20 sp bold and the other 15 sp normal; any position other than 0
     * counts as the second tab.
     */
    private void updateTabStyle(int pos) {
        binding.tvHome.setTextSize(pos == 0 ? 20 : 15);
        binding.tvHome.setTypeface(Typeface.defaultFromStyle(pos == 0 ? Typeface.BOLD : Typeface.NORMAL));

        binding.tvDevice.setTextSize(pos != 0 ? 20 : 15);
        binding.tvDevice.setTypeface(Typeface.defaultFromStyle(pos != 0 ? Typeface.BOLD : Typeface.NORMAL));
    }

    /**
     * Shows the first-run guide, pointing at the device title, the first and third bottom tab
     * icons and the current page's empty-list add icon. It runs only while the fragment is
     * attached, visible and laid out, and only when that page is in list mode 0 with the add view
     * present. In every other case it does nothing.
     */
    private void showGuide() {
        ComMainAct activity = (ComMainAct) getActivity();
        if (binding == null || !isAdded() || activity == null
                || getView() == null || isHidden()) return;
        if (isHidden()) return;
        View tabView1 = activity.getTabLayout().getTabAt(0).getCustomView();
        View tabView2 = activity.getTabLayout().getTabAt(2).getCustomView();
        if (tabView1 == null || tabView2 == null) return;
        AppCompatImageView homeIcon = tabView1.findViewById(R.id.iv_master_tab);
        AppCompatImageView myIcon = tabView2.findViewById(R.id.iv_master_tab);
        int currentItem = binding.viewPager.getCurrentItem();
        DeviceRoleAdapter adapter = (DeviceRoleAdapter) binding.viewPager.getAdapter();
        if (adapter == null) return;
        DeviceRoleFragment fragment = (DeviceRoleFragment) adapter.getItem(currentItem);
        ImageView iconView = (fragment).getListMode() == 0 ? (fragment).getAdapter().getAddNoEquipmentView() : null;
        if (iconView == null) {
            return;
        }
        GuideViewUtils.Companion.getOrCreateInstance().showDeviceGuide(activity, binding.tvDevice, homeIcon, iconView, myIcon);
    }

    /**
     * Opens the live view for playDevice. When isVerified, the device's index in its own role list
     * is marked selected first; indexOf gives -1 if the device is not in that list.
     */
    void openStream(ComMainAct act, UserDevice playDevice, List<UserDevice> host, List<UserDevice> guest, boolean isVerified) {
        // 跳转播放页面
        if (playDevice.isHost()) {
            if (isVerified) {
                roleAdapter.getFirstFragment().setSelectedPosition(host.indexOf(playDevice));
            }
        } else {
            if (isVerified) {
                roleAdapter.getSecondFragment().setSelectedPosition(guest.indexOf(playDevice));
            }
        }
        Stream2Activity.Companion.start(act, playDevice, act.user.getId(), act.user.getTAccessId());
        act.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }

    /**
     * Sets online from the MQTT cache only and is used while parsing a plain load. A missing tid
     * or a negative cached state leaves the parsed value untouched.
     */
    private static void refreshDeviceOnline(UserDevice userDevice) {
        if (userDevice.device == null || TextUtils.isEmpty(userDevice.device.getTid())) return;
        int rawState = MqttUtil.INSTANCE.getOnlineState(userDevice.device.getTid());
        if (rawState < 0) return; // 缓存没有则保持原状态
        userDevice.online = DeviceWakeUpDebouncer.resolveOnline(
                userDevice.device.getTVersion(), userDevice.device.getTid(), rawState);
    }

    /**
     * Final merge of a round before display. A tid that had a query reply or a push during the
     * round takes the cached value. A tid with neither falls back to the MQTT cache, and if that
     * is negative too it keeps its previous value.
     */
    private void applyCachedOnline(List<UserDevice> devices) {
        for (UserDevice userDevice : devices) {
            if (userDevice.device == null || TextUtils.isEmpty(userDevice.device.getTid())) continue;
            String tid = userDevice.device.getTid();
            if (reportedTids.contains(tid) || pendingTids.contains(tid)) {
                // 期间有推送或查询结果，以缓存的结果为准
                Integer cached = onlineCache.get(tid);
                if (cached != null) userDevice.online = cached;
            } else {
                // 期间无数据，用 MQTT 缓存的状态
                int rawState = MqttUtil.INSTANCE.getOnlineState(tid);
                if (rawState >= 0) {
                    userDevice.online = DeviceWakeUpDebouncer.resolveOnline(
                            userDevice.device.getTVersion(), tid, rawState);
                }
            }
        }
    }

    /**
     * Cancels any open round before a plain load. The id bump makes outstanding replies and the
     * timeout stale, the round state is cleared and the refresh animation stops.
     */
    private void resetRequest() {
        requestId++;
        pendingCount = 0;
        onlineCache.clear();
        reportedTids.clear();
        pendingTids.clear();
        hostList.clear();
        guestList.clear();
        pendingDevice = null;
        endRefresh();
    }

    /**
     * Ends round id by merging cached states into the snapshots and showing them. applyDeviceList
     * runs while requesting is still true, and endRefresh then closes the round. A stale id is
     * ignored.
     */
    private void finishRequest(int id, ComMainAct act) {
        if (id != requestId) return;
        applyCachedOnline(hostList);
        applyCachedOnline(guestList);
        applyDeviceList(hostList, guestList, pendingDevice, act);
        endRefresh();
    }

    /**
     * Closes the current round. requestId is bumped only when a round is open, which makes its
     * late replies stale. The timeout is also cancelled and the spinner stopped; with no round
     * open it only resets the counter and stops the animation.
     */
    private void endRefresh() {
        if (requesting) requestId++;
        pendingCount = 0;
        if (binding != null) {
            binding.refreshLayout.removeCallbacks(refreshTimeoutTask);
            binding.refreshLayout.finishRefresh();
        }
        requesting = false;
    }

    /**
     * Loads the do-not-disturb setting at startup and sets the icon: normal for 0 and highlighted
     * for -1. A timed pattern is highlighted only while delayTime is still ahead, and then the
     * expiry timer starts too. The reply's log-push flag triggers uploadLogs. Failures are silent.
     */
    private void fetchDisturbSetting() {
        // 获取推送防打扰时间
        ComMainAct activity = (ComMainAct) getActivity();
        HttpObserver o = new HttpObserver(activity, false) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                switch (httpBody.code) {
                    case 0:
                        User userData = UtilGson.fromJson((String) httpBody.data, User.class);
                        if (userData != null) {
                            delayPattern = userData.getDelayPattern();
                            delayTime = userData.getDelayTime();
                            if (delayPattern == 0) { // 非推送
                                binding.ivPushDisturb.setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_push_disturb_normal, null));
                            } else if (delayPattern == -1) {// 永久推送
                                binding.ivPushDisturb.setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_push_disturb_select, null));
                            } else { // 其他时间段
                                binding.ivPushDisturb.setBackground(ResourcesCompat.getDrawable(getResources(), delayTime > System.currentTimeMillis() / 1000 ? R.mipmap.mip_push_disturb_select : R.mipmap.mip_push_disturb_normal, null));
                                if (delayTime > System.currentTimeMillis() / 1000) { // 当前时间和生效的时间比较，大于等于说明还在生效间隔内，启动定时器
                                    startDisturbTimer();
                                }
                            }
                            if (userData.isLogPush()) {    //上传日志
                                uploadLogs();
                            }
                        }
                        break;
                    case -401:
                        break;
                    case -429:
                        // 请求过于频繁 error
                        break;
                    default:
                        // 获取失败 error
                        break;
                }
            }
        };
        disposables.add(o);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDisturbTime(UtilAes.encrypt("" + activity.user.getId())), o, 1);
    }

    /**
     * Schedules one callback at the pattern's end that sets the icon back to normal. The initial
     * delay is delayTime minus now plus one second, so delayTime 120 s ahead fires after 121 s,
     * just past expiry. Period 0 with take(1) gives a single emission, delivered on the main
     * thread.
     */
    private void startDisturbTimer() {
        // 启动定时器,当结束的时间到的时候，将按钮的状态变为不推送
        if (delayDisposable != null && !delayDisposable.isDisposed()) { // 如果已经在运行，则销毁
            delayDisposable.dispose();
        }
        delayDisposable = Observable.interval(delayTime - System.currentTimeMillis() / 1000 + 1, 0, TimeUnit.SECONDS)
                .take(1) // 设置发送的数据量
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::resetDisturbIcon);
    }

    /**
     * Opens the in-app web purchase page for 4G data or cloud storage from a local HTML file under
     * UtilConst.h5Dir. It passes the chosen device and the owned devices eligible for that
     * purchase. Shared devices are never offered.
     */
    void openPurchase(ComMainAct act, UserDevice device, boolean buy4g) {
        Intent intent2 = new Intent(getActivity(), WebPurchAct.class);
        intent2.putExtra("EXTRA_USER_DEVICE", device);
        intent2.putExtra("EXTRA_USER_ID", act.user.getId());
        intent2.putExtra("EXTRA_ACCESSID", act.user.getTAccessId());
        intent2.putExtra("EXTRA_ATC_WEB_TITLE", buy4g ? getString(R.string.my_4g) : getString(R.string.cloud_buy_title));
        intent2.putExtra("EXTRA_ATC_WEB_URL", buy4g ? String.format("file://%s%ssouce/buy4gflow.html", UtilConst.h5Dir, File.separator) :
                String.format("file://%s%ssouce/buycloud.html", UtilConst.h5Dir, File.separator));
        intent2.putExtra("EXTRA_DEVICE_IS_4G", buy4g ? 1 : 0);
        ArrayList<UserDevice> deviceList = new ArrayList<>();
        for (UserDevice d : userDevices) {
            if (d.isHost()) { // 主人的
                boolean is4G = d.device.is4G();
                // Example: an owned 4G device with getCanBuyCloud() equal to 1 appears in both
                // lists, one with 0 only in the 4G list, and a non-4G device only in the cloud
                // list.
                if (!buy4g && (!is4G || d.device.getCanBuyCloud() == 1)) { // 云存：非4G设备，或可购买云存的4G设备
                    deviceList.add(d);
                } else if (buy4g && is4G) { // 4G
                    deviceList.add(d);
                }
            }
        }
        intent2.putExtra("EXTRA_DEVICE_LIST", deviceList);
        startActivity(intent2);
        act.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }

    /**
     * Timer callback; the emitted value is ignored.
     */
    private void resetDisturbIcon(Long aLong) {
        binding.ivPushDisturb.setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_push_disturb_normal, null));
    }

    /**
     * Uses a blurred bitmap of the whole window (scale 0.1, radius 25) as the dialog background,
     * and shows the dialog unless it is already added.
     */
    private void showBlurPassDialog(ComMainAct act) {
        Drawable backgroundDrawable = ConvertUtils.bitmap2Drawable(ImageUtils.fastBlur(ImageUtils.view2Bitmap(act.getWindow().getDecorView().getRootView()), 0.1f, 25));
        passDialog.setBackgroundImage(backgroundDrawable);
        if (!passDialog.isAdded()) {
            passDialog.show(getChildFragmentManager(), DeviceFragment.class.getName());
        }
    }

    /**
     * Maps the dialog row to a pattern: rows 0–3 give 900, 1800, 7200 and 43200 seconds, row 4
     * gives -1 and row 5 gives 0. Re-choosing a timed pattern that has not expired, or the current
     * -1 or 0, sends nothing. Any other row sends -100.
     */
    private void onDisturbItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
        // item 点击
        int type;
        long now = System.currentTimeMillis() / 1000;
        if (pos == 0) { // 不打扰 15 分钟
            if (delayPattern == 900 && delayTime > now) return;
            type = 900;
        } else if (pos == 1) { // 不打扰 30 分钟
            if (delayPattern == 1800 && delayTime > now) return;
            type = 1800;
        } else if (pos == 2) { // 不打扰 2 小时
            if (delayPattern == 7200 && delayTime > now) return;
            type = 7200;
        } else if (pos == 3) { // 不打扰 12 小时
            if (delayPattern == 43200 && delayTime > now) return;
            type = 43200;
        } else if (pos == 4) { // 永久不打扰
            if (delayPattern == -1) return;
            type = -1;
        } else if (pos == 5) { // 接收打扰
            if (delayPattern == 0) return;
            type = 0;
        } else {
            type = -100;
        }
        // 请求网络
        requestPushDisturb(type);
    }

    /**
     * Posted from applyDeviceList when only shared devices exist. It checks binding again because
     * the view may be gone by the time it runs.
     */
    private void switchToMyDevices() {
        if (binding != null) binding.viewPager.setCurrentItem(1, true);
    }

    /**
     * Posted 2500 ms after a round's list is shown; it checks roleAdapter again for the same
     * reason.
     */
    private void resetAdapterStates() {
        if (roleAdapter != null) {
            roleAdapter.getFirstFragment().setEditMode(false);
            roleAdapter.getSecondFragment().setEditMode(false);
        }
    }

    /**
     * Handles property pushes for versions 1 and 2. A push carrying none of online, battery, MCC
     * info or net mode is dropped. For the matching device only the first applicable branch is
     * applied, in the order online, net mode, MCC info, battery, sdState. A tid not in the list is
     * ignored.
     */
    private void onPropertyUpdate(PropertyData data) {
        if (data == null) return;
        if (data.getOnline() == null && data.getBatteryStat() == null
                && data.getBatteryPercent() == null && data.getMccInfo() == null && data.getDeviceNetMode() == null)
            return;
        for (UserDevice userDevice : userDevices) {
            if (!userDevice.device.getTid().equals(data.getTid())) continue;
            if (data.getOnline() != null) {
                int rawStatus = data.getOnline();
                int tVersion = userDevice.device.getTVersion();
                String tid = userDevice.device.getTid();
                UtilLog.d(DeviceFragment.class.getSimpleName(), "device onlineStatus:" + rawStatus);
                // Raw 0 while the row shows 1 or 2 starts the debouncer for this tid, and raw 1
                // cancels it. resolveOnline below then maps the raw state to the value kept and
                // shown.
                if ((tVersion == 1 || tVersion == 2) && rawStatus == 0 && (userDevice.online == 2 || userDevice.online == 1))
                    DeviceWakeUpDebouncer.startDebounce(tid);
                if ((tVersion == 1 || tVersion == 2) && rawStatus == 1)
                    DeviceWakeUpDebouncer.cancel(tid);
                int online = DeviceWakeUpDebouncer.resolveOnline(tVersion, tid, rawStatus);
                // During a round a push never touches the row. Its value is cached unless a query
                // reply for that tid has already arrived, in which case the reply wins.
                if (requesting) {
                    if (!reportedTids.contains(tid)) {
                        // 请求期间尚无查询结果，只记录缓存
                        onlineCache.put(tid, online);
                        pendingTids.add(tid);
                    }
                    // 请求期间不直接更新界面
                    return;
                }
                // An unchanged value skips the redraw.
                if (userDevice.online == online) return;
                userDevice.online = online;
                if (!userDevice.isHost()) {
                    roleAdapter.getSecondFragment().refreshItemState(userDevice, true, false, false, false, false);
                } else {
                    roleAdapter.getFirstFragment().refreshItemState(userDevice, true, false, false, false, false);
                }
            } else if (data.getDeviceNetMode() != null) {
                UtilLog.d(DeviceFragment.class.getSimpleName(), "onModeChanged 222 getNetMode:" + userDevice.device.getNetMode() + ", netMode:" + data.getDeviceNetMode());
                // The stored mode is one more than the reported one, so reported 0 matches stored
                // 1. A mismatch reloads the whole list as a plain load.
                if (userDevice.device.getNetMode() != data.getDeviceNetMode() + 1) { // 本地的网络模式和上报的模式不一致时刷新列表
                    refreshDeviceList(false);
                }
            } else if (data.getMccInfo() != null) {
                userDevice.mccInfo = data.getMccInfo();
                if (!userDevice.isHost()) {
                    roleAdapter.getSecondFragment().refreshItemState(userDevice, true, false, false, true, false);
                } else {
                    roleAdapter.getFirstFragment().refreshItemState(userDevice, true, false, false, true, false);
                }
            } else if (data.getBatteryPercent() != null && data.getBatteryStat() != null) {
                userDevice.batteryPercent = data.getBatteryPercent();
                userDevice.batteryStatus = data.getBatteryStat();
                if (!userDevice.isHost()) {
                    roleAdapter.getSecondFragment().refreshItemState(userDevice, false, true, false, false, false);
                } else {
                    roleAdapter.getFirstFragment().refreshItemState(userDevice, false, true, false, false, false);
                }
            } else if (data.getSdState() != null) {
                // 只更新 sdState，界面不变动
                userDevice.sdState = data.getSdState();
            }
            break;
        }
    }

    /**
     * Posted from initView so positions and widths are measured. baseX is the indicator's resting
     * x, and distanceX is the gap from its centre to the device title's centre, plus 1. Example:
     * indicator x 40, width 20 (centre 50) and title x 200, width 80 (centre 240) give 191.
     */
    private void measureIndicator() {
        if (binding == null) return;
        baseX = binding.vIndicator.getX();
        distanceX = binding.tvDevice.getWidth() * 1f / 2 + binding.tvDevice.getX() + 1 - (binding.vIndicator.getWidth() * 1f / 2 + binding.vIndicator.getX());
        updateTabStyle(0);
    }

    /**
     * Pull-to-refresh path: reloads without opening any launch target, then runs an online-query
     * round.
     */
    private void onRefresh(RefreshLayout refresh) {
        fetchDeviceList(false, true);    // 只刷新设备列表，不跳转
    }

    /**
     * Reloads the list when a share message with a non-empty text and a non-zero type arrives;
     * anything else on the channel is ignored.
     */
    private void onShareMessage(Object m) {
        //分享更新数据
        if (m instanceof ShareMsgBean) {
            ShareMsgBean smb = (ShareMsgBean) m;
            if (!TextUtils.isEmpty(smb.getMessage()) && smb.getType() != 0) {
                refreshDeviceList(false);
            }
        }
    }

    /**
     * Plain load that cancels any open round first; isJump allows the launch-intent target to
     * open.
     */
    public void refreshDeviceList(boolean isJump) {
        fetchDeviceList(isJump, false);
    }

    /**
     * Loads the device list from the server. With mqRefresh false it cancels any open round and
     * shows the list directly; with true it shows the list through an online-query round. On
     * failure, if no devices are held yet, the list is rebuilt from the local database and the
     * error toast is suppressed. If devices are already shown, the old list stays.
     */
    public void fetchDeviceList(boolean isJump, boolean mqRefresh) {
        UtilLog.d(DeviceFragment.class.getSimpleName(), "getDeviceList: isJump");
        // 设备列表
        ComMainAct activity = (ComMainAct) getActivity();
        if (activity == null) return;
        if (!mqRefresh) resetRequest();
        HttpObserver o = new HttpObserver(activity, false) {
            // Besides answering whether to toast, this override stops a plain refresh and, when
            // the list is empty, loads from the database instead.
            @Override
            public boolean shouldShowErrorToast() {
                UtilLog.d(DeviceFragment.class.getSimpleName(), "getDeviceList: errTips");
                if (!mqRefresh) binding.refreshLayout.finishRefresh();
                if (userDevices.isEmpty()) { // 刷新失败，且设备列表为空，从本地加载
                    // Database rows carry role and authConfig, which are copied into new
                    // UserDevice wrappers. The local list shadows the field, which is cleared here
                    // and refilled by parseDeviceList. updateDb is false so rows just read are not
                    // written back. On a database error both pages show the load error.
                    disposables.add(UtilMyRoom.instance().queryDeviceList(devices -> {
                        userDevices.clear();
                        ArrayList<UserDevice> host = new ArrayList<>();
                        ArrayList<UserDevice> guest = new ArrayList<>();
                        List<UserDevice> userDevices = new ArrayList<>();
                        for (Device device : devices) {
                            UserDevice device1 = new UserDevice();
                            device1.device = device;
                            device1.role = device.getRole();
                            device1.authConfig = device.getAuthConfig();
                            userDevices.add(device1);
                        }
                        UserDevice playDevice = parseDeviceList(host, guest, userDevices, isJump, false, !mqRefresh);
                        if (mqRefresh) {
                            startRequest(host, guest, playDevice, activity);
                        } else {
                            applyDeviceList(host, guest, playDevice, activity);
                        }
                    }, e -> {
                        roleAdapter.getFirstFragment().showLoadError();
                        roleAdapter.getSecondFragment().showLoadError();
                        if (mqRefresh && binding != null) endRefresh();
                    }));
                    // false suppresses the toast because the local fallback covers the failure.
                    // true lets the toast show while the current list stays.
                    return false;
                } else {
                    if (mqRefresh) endRefresh();
                    return true;
                }
            }

            @Override
            public void onNext(HttpBody httpData) {
                super.onNext(httpData);
                switch (httpData.code) {
                    case 0: {
                        userDevices.clear();
                        // Marks a successful server load, which onResume requires before the
                        // reload after an add.
                        listLoaded = false;
                        ArrayList<UserDevice> host = new ArrayList<>();
                        ArrayList<UserDevice> guest = new ArrayList<>();
                        // 数据、播放界面
                        UserDevice playDevice = null;
                        UtilLog.d(DeviceFragment.class.getSimpleName(), "getDeviceData: " + httpData);
                        // An empty body still goes on with two empty lists, and showing them
                        // schedules the guide.
                        if (!TextUtils.isEmpty((CharSequence) httpData.data)) {
                            List<UserDevice> userDevices = UtilGson.fromJsonList((String) httpData.data, UserDevice.class);
                            UtilLog.d(DeviceFragment.class.getSimpleName(), "getDeviceList: " + (String) httpData.data);
                            playDevice = parseDeviceList(host, guest, userDevices, isJump, true, !mqRefresh);
                        }
                        if (mqRefresh) {
                            startRequest(host, guest, playDevice, activity);
                        } else {
                            applyDeviceList(host, guest, playDevice, activity);
                        }
                        break;
                    }
                    // Returns before the refresh animation is finished below; only an open round
                    // is closed.
                    case -401:
                        if (mqRefresh) endRefresh();
                        return;
                    case -429:
                        UtilToast.show(getString(R.string.http_code_429));
                        break;
                    default:
                        roleAdapter.getFirstFragment().showLoadError();
                        roleAdapter.getSecondFragment().showLoadError();
                        break;
                }
                // A plain load stops the animation here. A round that succeeded is closed later by
                // finishRequest, and one that failed is closed right away.
                if (!mqRefresh) {
                    binding.refreshLayout.finishRefresh();
                } else if (httpData.code != 0) {
                    endRefresh();
                }
            }
        };
        disposables.add(o);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDevices(UtilAes.encrypt("" + activity.user.getId())), o, 1);
    }

    /**
     * 解析设备列表 纯数据处理，不更新UI
     *
     * @param checkPlay 是否检查播放参数
     * @param updateDb  是否写入数据库
     */
    private UserDevice parseDeviceList(List<UserDevice> host, List<UserDevice> guest,
                                       List<UserDevice> userDevices, boolean checkPlay, boolean updateDb,
                                       boolean refreshOnline) {
        // Fills host and guest from userDevices by role and appends all of them to the field list,
        // which callers clear first. Each device's role and authConfig are copied into its Device
        // so database rows carry them. Returns the device whose tid equals the launch extra when
        // the intent asks to play or pay, else null. A null or empty list leaves the outputs empty
        // and returns null.
        boolean isPlayDevice = false;
        boolean isPayDevice = false;
        String extraTencentId = "";
        UserDevice playDevice = null;

        if (checkPlay) {
            isPlayDevice = getActivity().getIntent().getBooleanExtra("EXTRA_START_ACT_PLAY", false);
            isPayDevice = getActivity().getIntent().getBooleanExtra("EXTRA_START_ACT_PAY", false);
            extraTencentId = getActivity().getIntent().getStringExtra("EXTRA_TENCENT_ID");

            if (isPayDevice) {
                getActivity().getIntent().getIntExtra("EXTRA_CLOUD_SERVICE_TYPE", -1);
            }
        }
        if (userDevices != null && !userDevices.isEmpty()) {
            // 设备列表
            this.userDevices.addAll(userDevices);
            // 数据库
            List<Device> devices = new ArrayList<>();
            for (UserDevice userDevice : userDevices) {
                if (userDevice.isHost()) {
                    // 主人
                    host.add(userDevice);
                } else {
                    // 访客
                    guest.add(userDevice);
                }

                userDevice.device.setRole(userDevice.role);
                userDevice.device.setAuthConfig(userDevice.authConfig);
                devices.add(userDevice.device);

                // Set only for plain loads; a round resolves online itself in applyCachedOnline.
                if (refreshOnline) refreshDeviceOnline(userDevice);

                // 播放界面
                if ((isPlayDevice || isPayDevice) && userDevice.device.getTid().equals(extraTencentId)) {
                    playDevice = userDevice;
                }
            }
            // Only server data is written, and the database insert is tracked in disposables.
            if (updateDb) {
                disposables.add(UtilMyRoom.instance().insertDevices(devices));
            }
        }
        return playDevice;
    }

    public ArrayList<UserDevice> getUserDevices() {
        return userDevices;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onClick(View view) {
        // Opens the add-device screen for a result with request code 1 and flags returnedFromAdd
        // so onResume reloads afterwards.
        if (view == binding.ivAdd) {
            // 添加设备
            returnedFromAdd = true;
            ComMainAct activity = (ComMainAct) getActivity();
            UtilARouter.build("/bind/AddAct", true, R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
                    .withSerializable("EXTRA_USER", activity.user)
                    .navigation(activity, 1);
        } else if (view == binding.ivPushDisturb) {
            // 推送防打扰
            if (pushDisturbDialog == null) {
                // Created once with the pattern known at that moment; later changes reach it
                // through setDuration and updateDuration.
                pushDisturbDialog = new DialogPushDisturb(delayPattern, delayTime, true);
                pushDisturbDialog.setOnItemClickListener((adapter, v, position) -> onDisturbItemClick(adapter, v, position));
            }

            if (!pushDisturbDialog.isAdded()) {
                pushDisturbDialog.show(getChildFragmentManager(), DeviceRoleFragment.class.getName());
            }
        } else if (view == binding.tvHome) {
            // 我的家庭
            binding.viewPager.setCurrentItem(0, true);
        } else if (view == binding.tvDevice) {
            // 我的设备
            binding.viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Returning to portrait snaps to the first page without animation and puts the indicator
        // back at baseX to match.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && binding != null) {
            // 竖屏防护
            binding.viewPager.setCurrentItem(0, false);
            binding.vIndicator.setX(baseX);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what outlives the view: open dialogs, the expiry timer, the property listener
        // and the debouncer callback.
        super.onDestroy();
        if (passDialog != null && passDialog.isAdded()) {
            passDialog.dismiss();
        }
        if (pushDisturbDialog != null && pushDisturbDialog.isAdded()) {
            pushDisturbDialog.dismiss();
        }
        if (delayDisposable != null && !delayDisposable.isDisposed()) {
            delayDisposable.dispose();
        }
        if (modelListener != null) {
            NIot.removeModelListener(modelListener);
        }
        DeviceWakeUpDebouncer.removeListener(statusChecker);
    }

    @Override
    public void onDestroyView() {
        // A guide still queued would run against a destroyed view, so it is cancelled before the
        // binding goes away.
        if (binding != null) {
            binding.viewPager.removeCallbacks(guideTask);
        }
        UtilLiveDataBus.getInstance().getChannel("action.custom.local.share.push.broadcast").removeObserver(shareObserver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerModelListener();
        // After the add screen, a reload that may jump to the launch target runs once, provided a
        // server list has loaded.
        if (!listLoaded && returnedFromAdd) {
            returnedFromAdd = false;
            UtilLog.d("DeviceFragment", "执行获取列表");
            refreshDeviceList(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.master_frag_equipment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        fetchDisturbSetting();

        // The indicator follows the drag at baseX plus distanceX times positionOffset. With
        // distanceX 191 and offset 0.5 it sits 95.5 px right of baseX. Calls with offset 0 are
        // skipped.
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 偏移为0时不处理
                if (positionOffset == 0) return;
                // positionOffset的范围是0-1，因为只有两个页签，这个正好等于页面滚动的百分比
                // 手指滚动的偏移量占总长度的百分比 * 从左边到右边滚动的距离 + 基础的距离
                float distance = distanceX * positionOffset;
                UtilLog.d("DeviceFragment", "onPageScrolled,distanceX:" + distanceX);
                indicatorX = baseX + distance;
                binding.vIndicator.setX(indicatorX);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyle(position);
                UtilLog.d("DeviceFragment", "切换到第" + position + "个tab");
                // Only the page index is stored; the indicator position comes from onPageScrolled.
                currentTab = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The adapter also gets the refresh layout. It is set before the first load so
        // applyDeviceList has pages to fill.
        roleAdapter = new DeviceRoleAdapter(getChildFragmentManager(), binding.refreshLayout);
        binding.viewPager.setAdapter(roleAdapter);

        // 指示器相关，获取移动指示器的宽度，一个tab的宽度，两个tab间的间隔
        binding.vIndicator.post(this::measureIndicator);

        binding.ivAdd.setOnClickListener(DeviceFragment.this);
        binding.ivPushDisturb.setOnClickListener(DeviceFragment.this);
        binding.tvHome.setOnClickListener(DeviceFragment.this);
        binding.tvDevice.setOnClickListener(DeviceFragment.this);

        registerModelListener();

        // Debouncer changes call refreshOnlineStatus through statusChecker until onDestroy removes
        // it.
        DeviceWakeUpDebouncer.addListener(statusChecker);

        // Shows the spinner for the initial load. The refresh listener is attached only after this
        // load has started, so the load runs as a plain load.
        binding.refreshLayout.autoRefreshAnimationOnly();
        refreshDeviceList(true);

        binding.refreshLayout.setOnRefreshListener(this::onRefresh);

        // Listens on the app-wide share channel until onDestroyView removes the observer.
        UtilLiveDataBus.getInstance().getChannel("action.custom.local.share.push.broadcast").observeForever(shareObserver);
    }
}
