/*
 * Scans an access-point QR code, either from the scan kit's live camera view or from an album
 * image, joins the Wi-Fi hotspot named in it, then sends the bind parameters to the device over
 * TCP and opens the finish screen when the reply reports success. onScanResult validates the
 * payload and stores it in the host activity's bind parameters, then requests location permission
 * before connectToWifi. On Android 10 and later, connectToWifi registers a network request whose
 * callback starts pollWifiConnection; on older versions it enables a saved or new
 * WifiConfiguration and polls directly. Each one-second poll compares the current SSID with the
 * target, and a match schedules connectTcp, whose connect, send and receive chain ends in
 * onTcpResult or onTcpError. The flags canScan and tcpBusy, the poll subscription, the registered
 * network callback and the handler queue are shared by these steps, so each exit path resets the
 * ones it touched.
 */
package libm.cameraapp.bind.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.Navigation;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.data.BindQrScanPayload;
import libm.cameraapp.bind.databinding.BindFragConnectApBinding;
import libm.cameraapp.bind.qr.BindQrScanPayloadParser;
import libm.cameraapp.bind.util.UtilSocket;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.com.util.UtilPermissionRequests;
import libp.camera.http.UtilHttp;
import libp.camera.player.type.LanguageEnum;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilNetInfo;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilTime;
import libp.camera.tool.UtilToast;
import libp.camera.tool.UtilToolBar;

import org.json.JSONObject;

public class BindConnectApFragment extends ComBindFrag<BindFragConnectApBinding> implements View.OnClickListener {
    /**
     * Created on the first showApDialog call and reused after that; onDestroy dismisses it and
     * sets it back to null.
     */
    private DialogDes_1 dialog;
    /**
     * The one-second SSID polling stream. It is disposed before a new poll starts, on a match, on
     * timeout, on stop and on destroy; while it is live, onAvailable does not start another poll.
     */
    private Disposable subscription;
    /**
     * A blurred snapshot of the content layout, taken once after initView and set as the mask
     * background while loading; null until loadBlurBackground has run.
     */
    private Drawable blurBackground;
    /**
     * Loading-view changes and the delayed steps (TCP start, retry, navigation, scan reset) are
     * all posted here. onDestroy clears the queue and nulls the field, and dismissLoading checks
     * for that null.
     */
    private Handler handler = new Handler();
    /**
     * Limits the scan-error toast to one per reset window; resetScanAfterError and onStop clear
     * it.
     */
    private boolean scanErrorShown;
    /**
     * Together with scanSsid, holds the scanned credentials while the Wi-Fi settings panel
     * (request 111) is open; an empty scanSsid means nothing is pending.
     */
    private String scanPwd = "";
    private String scanSsid = "";
    /**
     * Built in initView; the lifecycle overrides forward to it, so they depend on initView having
     * run first.
     */
    private RemoteView remoteView;
    private boolean tcpBusy = false;
    /**
     * The location and album requests each get their own slot object, and the same slot is reused
     * on every request of that kind.
     */
    private final UtilPermissionRequests.DialogDes1Slot locationPermissionSlot = new UtilPermissionRequests.DialogDes1Slot();
    private final UtilPermissionRequests.DialogDes1Slot albumPermissionSlot = new UtilPermissionRequests.DialogDes1Slot();
    /**
     * The gate for scan results: onScanResult handles one only while this is true and then clears
     * it, so a single QR code is processed at a time. The failure, cancel and reset paths set it
     * back and resume scanning.
     */
    private boolean canScan = true;
    private boolean canScanBeforePause;
    /**
     * Created by connectTcp on first use and then reused; clearPendingTasks, onTcpError and
     * onDestroy close it.
     */
    private UtilSocket socket;
    /**
     * The callback for the current network request. There is at most one, because a new request
     * unregisters the old one; onUnavailable, unregisterNetworkCallback2 and onDestroy release it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    // 创建WifiNetworkSpecifier实例 准备连接到指定的WiFi网络
    private void connectViaNetworkSpecifier(String ssid, String pwd) {
        // Only the SSID is required. With an empty or null password no passphrase is set, so the
        // request asks for an open network.
        WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                .setSsid(ssid);
        if (!TextUtils.isEmpty(pwd)) {
            specifierBuilder.setWpa2Passphrase(pwd);
        }
        WifiNetworkSpecifier specifier = specifierBuilder.build();
        // 创建NetworkRequest实例,指定网络类型和能力
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .setNetworkSpecifier(specifier)
                .build();
        // 获取ConnectivityManager
        ConnectivityManager connectivityManager =
                (ConnectivityManager) Utils.getApp().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 若已存在网络回调 则取消注册
        if (networkCallback != null) {
            // Drops the earlier request first, so only one callback can fire onAvailable or
            // onUnavailable for this fragment.
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            // 当连接到网络时被调用
            // @param network 连接的网络
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // 显示加载中并轮询检查WiFi连接
                UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "NetworkCallback onAvailable ");
                // 如果binding为空，则直接返回
                if (binding == null) return;
                // While polling or the TCP exchange is running a connection is already being
                // handled, so a repeated onAvailable does not start a second polling loop.
                if (tcpBusy || (subscription != null && !subscription.isDisposed())) return;
                // showLoading posts to the handler, so the view change is queued behind any
                // earlier show or hide.
                showLoading();
                // onAvailable only means the system matched the request; the poll still checks
                // that the reported SSID is the target before any TCP traffic starts.
                pollWifiConnection(ssid);
            }

            // 当连接失败时被调用
            @Override
            public void onUnavailable() {
                super.onUnavailable();
                // 隐藏加载并恢复扫描
                UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "NetworkCallback onUnavailable ");
                // The system gave up on the request or the user declined it: hide loading, reopen
                // the scan gate and release this callback, so the next scan registers a fresh one.
                if (binding == null) return;
                dismissLoading();
                canScan = true;
                remoteView.resumeContinuouslyScan();
                // 显示错误信息
                UtilToast.show(String.format(Locale.ENGLISH,
                        getString(R.string.ap_scan_ap_connect_error), ssid));
                if (networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
            }
        };
        // 请求网络连接
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "connectivityManager requestNetwork");
        // On Android 10 and later the system asks the user to approve a network request like this;
        // the outcome arrives through onAvailable or onUnavailable.
        connectivityManager.requestNetwork(request, networkCallback);
    }

    // 周期性检查是否连接到指定的Wi-Fi
    private void pollWifiConnection(String ssid) {
        // Only one polling stream may run, otherwise two streams would both check the SSID and
        // both schedule the delayed TCP start.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // interval emits 0, 1, 2, … with the first value after one second; each value reaches
        // checkWifiConnect on the main thread as the attempt index.
        subscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        attempt -> checkWifiConnect(ssid, attempt));
    }


    /**
     * Disposes every stream connectTcp added to disposables and closes the socket. The disposed
     * entries stay in the collection and are skipped on later calls.
     */
    private void clearPendingTasks() {
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) disposable.dispose();
        }
        if (socket != null) {
            socket.closeTcp();
        }
    }


    private void requestLocationThenConnect(String ssid, String pwd) {
        // connectToWifi returns silently without fine location permission, so the connection is
        // passed to the helper to run once the permission is in place.
        UtilPermissionRequests.requestLocationPermissions(
                requireContext(),
                getString(libp.camera.res.R.string.bind_request_location_permission),
                true,
                locationPermissionSlot,
                binding.getRoot(),
                () -> connectToWifi(ssid, pwd));
    }

    // 检查是否已经连接到指定的Wi-Fi
    private void checkWifiConnect(String ssid, Long num) {
        // Called once per polling tick; a tick that arrives after the fragment view is gone or
        // after polling was stopped does nothing.
        if (binding == null) return;
        // 如果subscription已被释放，则直接返回
        if (subscription != null && subscription.isDisposed()) {
            return;
        }
        // TCP通信进行中时停止轮询

        if (tcpBusy) {
            // A TCP exchange is already running, so the poll is ended instead of scheduling
            // another connectTcp.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            return;
        }

        String ssidName = UtilNetInfo.getSsid(Utils.getApp().getApplicationContext());
        String ip = UtilNetInfo.getIp(Utils.getApp().getApplicationContext());
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "checkWifiConnect ssidName : " + ssidName + " , ssid : " + ssid +" , ip : " + ip);
        // Target reached: stop polling and wait two seconds before connectTcpAfterWifi opens the
        // socket.
        if (ssidName.equals(ssid)) {
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            handler.postDelayed(this::connectTcpAfterWifi, 2000);
            return;
        }
        // 如果超过20次，则停止轮询并显示错误消息
        if (num.intValue() >= 20) {
            // Reached at attempt index 20, about 21 seconds after polling began, with no SSID
            // match; indices 0 to 19 just keep polling. The attempt then ends and scanning
            // resumes.
            UtilToast.show(String.format(Locale.ENGLISH,
                    getString(R.string.ap_scan_ap_connect_error), ssid));
            dismissLoading();
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            canScan = true;
            remoteView.resumeContinuouslyScan();
        }
    }

    // 已连接到设备热点后开始TCP连接
    private void connectTcpAfterWifi() {
        // Runs two seconds after the SSID matched; it checks again that the view still exists
        // before showing loading and starting TCP.
        if (binding == null) return;
        showLoading();
        connectTcp();
    }

    // 请求连接到指定的Wi-Fi
    private void connectToWifi(String ssid, String pwd) {
        // The caller must have obtained ACCESS_FINE_LOCATION; without it this returns with no
        // toast and no change to loading.
        if (binding == null) return;

        if (ContextCompat.checkSelfPermission(
                Utils.getApp().getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        WifiManager mWifiManager = (WifiManager) Utils.getApp().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT + " , ssid : " + ssid + " , pwd : ***");
        // From Android 10 the app cannot switch Wi-Fi on or add saved networks itself. If Wi-Fi is
        // off, it opens the settings panel and keeps the credentials; onActivityResult matches
        // request code 111 to continue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!mWifiManager.isWifiEnabled()) {
                UtilToast.show(getString(R.string.ap_scan_wifi_open_tips));
                this.scanSsid = ssid;
                this.scanPwd = pwd;
                Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
                startActivityForResult(intent, 111);
                return;
            }
            // Loading is not shown here; onAvailable shows it once the system has matched the
            // network.
            connectViaNetworkSpecifier(ssid, pwd);
            return;
        }
        // Before Android 10: switch Wi-Fi on if needed, enable a saved or newly added
        // configuration, then poll for the SSID.
        showLoading();
        if (!mWifiManager.isWifiEnabled()) {
            // setWifiEnabled returned false, so this attempt is abandoned and scanning resumes.
            if (!mWifiManager.setWifiEnabled(true)) {
                UtilToast.show(getString(R.string.ap_scan_wifi_open_tips));
                dismissLoading();
                canScan = true;
                remoteView.resumeContinuouslyScan();
                return;
            }
        }
        // Saved SSIDs are stored in double quotes, so the quotes are removed before comparing with
        // the scanned name; the first match is used.
        WifiConfiguration oldConfig = null;
        for (WifiConfiguration config : mWifiManager.getConfiguredNetworks()) {
            if (config.SSID.replace("\"", "").equals(ssid)) {
                UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                        "old configuration netId : " + config.networkId);
                oldConfig = config;
                break;//跳出循环
            }
        }
        // A new configuration is built when none is saved or the saved one has status DISABLED;
        // otherwise the saved entry is enabled again.
        if (oldConfig == null || oldConfig.status == android.net.wifi.WifiConfiguration.Status.DISABLED) {
            WifiConfiguration conf = new WifiConfiguration();
            conf.allowedAuthAlgorithms.clear();
            conf.allowedGroupCiphers.clear();
            conf.allowedKeyManagement.clear();
            conf.allowedPairwiseCiphers.clear();
            conf.allowedProtocols.clear();
            conf.status = android.net.wifi.WifiConfiguration.Status.ENABLED;
            // The SSID and the passphrase are wrapped in double quotes, which WifiConfiguration
            // requires for plain text values.
            conf.SSID = "\"" + ssid + "\"";
            if (TextUtils.isEmpty(pwd)) {
                // An empty password means an open network, so the only key management set is NONE.
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                // With a password, WPA-PSK is allowed with both TKIP and CCMP ciphers, and
                // hiddenSSID makes the system probe for the network even if it is not broadcast.
                conf.preSharedKey = "\"" + pwd + "\"";
                conf.hiddenSSID = true;
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.status = android.net.wifi.WifiConfiguration.Status.ENABLED;
            }
            // addNetwork returns -1 on failure; enableNetwork then returns false, which leads to
            // the error toast below.
            int addNetworkId = mWifiManager.addNetwork(conf);
            UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                    "new configuration netId : " + addNetworkId);
            // Passing true for the second argument asks the system to prefer this network over the
            // others while connecting.
            boolean isConnect = mWifiManager.enableNetwork(addNetworkId, true);
            UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                    "new configuration isConnect : " + isConnect);
            if (!isConnect) {
                UtilToast.show(String.format(Locale.ENGLISH,
                        getString(R.string.ap_scan_ap_connect_error), ssid));
                dismissLoading();
            } else {
                pollWifiConnection(ssid);
            }
        } else {
            if (!TextUtils.isEmpty(pwd)) {
                // The password is replaced only on the retrieved configuration object before it is
                // enabled by its networkId.
                oldConfig.preSharedKey = "\"" + pwd + "\"";
            }
            boolean isConnect = mWifiManager.enableNetwork(oldConfig.networkId, true);
            UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                    "old configuration isConnect : " + isConnect);
            if (!isConnect) {
                UtilToast.show(String.format(Locale.ENGLISH,
                        getString(R.string.ap_scan_ap_connect_error), ssid));
                dismissLoading();
            } else {
                pollWifiConnection(ssid);
            }
        }
    }

    @Override
    public int getLayoutId(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout resource the base class inflates into binding.
        return R.layout.bind_frag_connect_ap;
    }

    @Override
    public void initView(Bundle bundle) {
        // The status-bar view is set up on the toolbar before the base initView runs.
        UtilToolBar.setStatusBarView(binding.toolbar, 0, false);
        super.initView(bundle);
        binding.tvQrImg.setOnClickListener(this);
        binding.tvAlbum.setOnClickListener(this);
        binding.tvLight.setOnClickListener(this);
        binding.btnQrImg.setOnClickListener(this);
        binding.ivBack.setOnClickListener(this);
        binding.tvCancelConnect.setOnClickListener(this);
        // onDestroy sets handler to null, so a later initView on the same instance needs a new
        // one.
        if (handler == null) {
            handler = new Handler();
        }
        FrameLayout.LayoutParams layoutParams;
        // Scan box: 100 px in from the left and right edges, from y=200 down to half the screen
        // height plus 100. For example, on a 1080×2400 window it is Rect(100, 200, 980, 1300).
        WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        int screenWidth =  windowMetrics.getBounds().width() - 100;
        Rect rect = new Rect(100, 200, screenWidth, (ScreenUtils.getScreenHeight() / 2) + 100);
        // The view is limited to QR codes only, and results go to onScanResult.
        remoteView = new RemoteView.Builder().setContext(getActivity()).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).build();
        remoteView.setOnResultCallback(this::onScanResult);
        // The remote view gets the fragment's saved state before it is added; the lifecycle
        // overrides below forward the later events.
        remoteView.onCreate(bundle);
        // -1 is MATCH_PARENT in both directions, so the camera view fills the container.
        layoutParams = new FrameLayout.LayoutParams(-1, -1);
        binding.flScanContainer.addView(remoteView, layoutParams);
        // Posted so that the layout is measured and drawn before it is copied to a bitmap.
        handler.post(this::loadBlurBackground);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "onActivityResult requestCode : " + requestCode);
        // Only the Wi-Fi settings panel result (111) is handled here.
        if (requestCode != 111 || binding == null) return;
        // Credentials kept before opening the panel mean a connection is still pending. Without
        // them, the panel was opened for nothing this screen tracks, so scanning simply resumes.
        if (!TextUtils.isEmpty(this.scanSsid)) {
            UtilPermissionRequests.requestLocationPermissions(
                    requireContext(),
                    getString(libp.camera.res.R.string.bind_request_location_permission),
                    true,
                    locationPermissionSlot,
                    binding.getRoot(),
                    this::connectAfterPermission);
        } else {
            canScan = true;
            remoteView.resumeContinuouslyScan();
        }
    }

    // 从WiFi设置面板返回并获得定位权限后连接
    private void connectAfterPermission() {
        // 获取WifiManager实例
        WifiManager mWifiManager = (WifiManager) Utils.getApp().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi state is checked again because the user may have closed the panel without
        // switching Wi-Fi on.
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "onActivityResult scanSsid : " + this.scanSsid + " , scanPwd : ***");
        // Android 10及以上使用WifiNetworkSpecifier连接
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 检查WiFi是否开启
            if (!mWifiManager.isWifiEnabled()) {
                UtilToast.show(getString(R.string.ap_scan_wifi_open_tips));
                this.scanSsid = "";
                this.scanPwd = "";
                canScan = true;
                remoteView.resumeContinuouslyScan();
                return;
            }
            // Loading is shown before the request; onAvailable shows it again, and since both
            // posts show the same views this is harmless.
            showLoading();
            // 连接网络的逻辑
            connectViaNetworkSpecifier(scanSsid, scanPwd);
        }
        // Cleared on every exit path; connectViaNetworkSpecifier has already read the values, and
        // below Android 10 nothing is connected here.
        this.scanSsid = "";
        this.scanPwd = "";
    }

    // 处理取消点击事件
    private void onCancelClick(View view) {
        // Cancel button of the hotspot dialog: restores the scanning that showApDialog paused.
        if (binding == null) return;
        canScan = true;
        remoteView.resumeContinuouslyScan();
        dialog.dismiss();
    }

    // 开始TCP连接
    private void retryTcpDelayed() {
        // Runs one second after the dialog is confirmed for a hotspot the phone is already on, and
        // goes straight to the TCP exchange.
        if (binding == null) return;
        showLoading();
        connectTcp();
    }

    // 处理对话框确认点击事件
    private void onDialogConfirm(boolean isSuccess, String ssid, String pwd, View view) {
        // isSuccess is the isScan flag given to showApDialog. A scanned code (true) still needs
        // permission and a Wi-Fi connection, while the already-connected case from onStart (false)
        // only needs TCP.
        if (isSuccess) {
            requestLocationThenConnect(ssid, pwd);
        } else {
            handler.postDelayed(this::retryTcpDelayed, 1000);
        }
        dialog.dismiss();
    }

    // 显示加载中的视图
    private void showLoadingViews() {
        // A visible blur mask is also what onScanResult checks to ignore results while a
        // connection is in progress.
        if (binding == null) return;
        binding.tvConnectApBlurMask.setBackground(blurBackground);
        binding.tvConnectApBlurMask.setVisibility(View.VISIBLE);
        binding.loadingView.setVisibility(View.VISIBLE);
        binding.tvCancelConnect.setVisibility(View.VISIBLE);
    }

    // 重置扫描错误标志
    private void resetScanAfterError() {
        // Runs one second after onScanError and reopens the gate that the failed result closed.
        if (binding == null) return;
        scanErrorShown = false;
        canScan = true;
        remoteView.resumeContinuouslyScan();
    }

    // 接收TCP响应数据的逻辑
    private ObservableSource sendTcpPayload(int[] retryCount, byte[] receiveData, Boolean success) {
        // This runs after the send succeeded. It zeroes the send counter passed in, so if the
        // receive step fails and the chain is run again, the send step gets its full three tries
        // again.
        retryCount[0] = 0;
        return socket.receive(receiveData);
    }

    // 导航到下一个页面
    private void navigateToFinish() {
        // The flag tells the finish screen that the device was bound through its own hotspot.
        if (binding == null) return;
        dismissLoading();
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_DEVICE_IS_AP", true);
        navigate(R.id.finish_bind_frag, bundle, getNavOptions());
    }

    // 处理TCP响应结果
    private void onTcpResult(byte[] receiveData, Boolean success) {
        // The reply buffer is 1024 zero-filled bytes. trim strips the unused trailing NUL
        // characters because they are below U+0020, leaving only the device's text.
        String sTCPResult = new String(receiveData).trim();
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "sTCPResult : " + sTCPResult);
        if (binding == null) return;

        try {
            JSONObject jsonObject = new JSONObject(sTCPResult);
            int result = jsonObject.getInt("result");

            // result 0 is success; any other value is shown in the toast, for example the error
            // text followed by " : 3".
            if (result == 0) {
                // Tears down the TCP stream and socket and releases the network request before
                // navigating, so no callback or poll outlives the successful bind.
                clearPendingTasks();
                unregisterNetworkCallback2();
                handler.postDelayed(this::navigateToFinish, 500);
            } else {
                dismissLoading();
                UtilToast.show(getString(R.string.ap_scan_ap_error) + " : " + result);
            }
        } catch (Exception e) {
            UtilLog.logError(BindConnectApFragment.class.getSimpleName(),
                    " sTCPResult json error : " + e.getMessage());
            dismissLoading();
            UtilToast.show(getString(R.string.ap_scan_ap_error));
        }
        // Cleared after success, device error and parse failure alike, so a later connectTcp can
        // run.
        tcpBusy = false;
    }

    // 隐藏加载中的视图
    private void dismissLoading() {
        // Hiding is posted like showing, so both go through one queue in call order and a hide
        // cannot be overtaken by an earlier show.
        if (handler != null) {
            handler.post(this::hideLoadingViews);
        }
    }

    // 处理TCP错误
    private void onTcpError(Throwable e) {
        // Reached when a retry predicate gives up or any other stage fails. The socket is closed
        // so the next attempt connects from scratch.
        UtilLog.logError(
                BindConnectApFragment.class.getSimpleName(), " ap配网失败 : " + e.getMessage());
        if (binding == null) {
            return;
        }
        dismissLoading();
        socket.closeTcp();
        UtilToast.show(getString(R.string.ap_scan_ap_error));
        tcpBusy = false;
    }


    // 构建TCP请求的逻辑
    private ObservableSource buildTcpRequest(int[] retryCount, BindAct hostActivity, Boolean success) {
        // Runs once the socket has connected, so it zeroes the connect counter: a rerun triggered
        // by a later stage then gets the full 15 connect tries.
        retryCount[0] = 0;
        String wifiName = (String) hostActivity.getBindParams().get("BIND_SSID");
        String wifiPwd = (String) hostActivity.getBindParams().get("BIND_PWD");
        Log.w("wifiTest","wifiName=" + wifiName);
        Log.w("wifiTest","wifiPwd=***");
        String uid = String.valueOf(hostActivity.getCurrentUser().getId());
        String sTimeZone = UtilTime.getTimeZoneName();

        long currentTime = System.currentTimeMillis();
        String sCurrentTime = String.valueOf(currentTime);
        // The send time is also kept in the bind parameters under ADD_TIME, so later steps use the
        // same value that was sent to the device.
        hostActivity.getBindParams().put("ADD_TIME", sCurrentTime);

        String sLanguage = String.valueOf(LanguageEnum.English.getLanguage());
        // The language code is chosen by comparing the localized "save" label with two fixed
        // strings; anything else falls back to English.
        if (getString(R.string.save).equals("保存")) {
            sLanguage = String.valueOf(LanguageEnum.Chinese.getLanguage());
        }else if(getString(R.string.save).equals("保存する")){
            sLanguage = String.valueOf(LanguageEnum.Japanese.ordinal());
        }

        // The region is the last hyphen-separated part of the first domain label; for example
        // "api-eu.example.com" gives "api-eu" and then "eu". "nc" is kept when no domain is set or
        // parsing throws.
        String host = "nc";
        if (!TextUtils.isEmpty(UtilHttp.getInstance().getDomain())){
            try {
                String[] domains = UtilHttp.getInstance().getDomain().split("\\.");
                String[] s = domains[0].split("-");
                host = s[s.length - 1];
            }catch (Exception e){
                UtilLog.logError(BindConnectApFragment.class.getSimpleName(), e.toString());
            }
        }

        HashMap<String, String> requestData = new HashMap<>();

        requestData.put("wifiName", wifiName);
        requestData.put("wifiPwd", wifiPwd);
        requestData.put("uid", uid);
        requestData.put("timeZone", sTimeZone);
        requestData.put("time", sCurrentTime);
        requestData.put("language", sLanguage);
        requestData.put("region", host);

        // The map becomes one JSON object, and its UTF-8 bytes form the whole request sent to the
        // device.
        JSONObject jsonObject = new JSONObject(requestData);
        String message = jsonObject.toString();
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);

        return socket.send(bytes);
    }

    // 处理扫描结果的逻辑
    private void onScanResult(HmsScan[] results) {
        // Both the camera view and album scanning deliver results here, so both go through the
        // same gate.
        if (binding == null) return;

        // The camera is paused first, so no further results arrive while this one is handled or
        // ignored.
        remoteView.pauseContinuouslyScan();

        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "scanResult tvConnectApBlurMask : " + binding.tvConnectApBlurMask.getVisibility() + " , isCanScan : " + canScan);
        // 加载中或当前不允许扫描时不处理扫描结果
        if (binding.tvConnectApBlurMask.getVisibility() == View.VISIBLE || !canScan) {
            return;
        }
        // Closing the gate here means every rejection below must go through onScanError, which
        // reopens it one second later.
        canScan = false;
        // 解析扫描结果
        if (results == null || results.length <= 0 || results[0] == null
                || TextUtils.isEmpty(results[0].getOriginalValue())) {
            // An empty result array or an empty first value counts as a failed scan.
            onScanError();
            return;
        }

        String json = results[0].getOriginalValue();
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "onScanQRCodeSuccess : " + json);

        if (json == null) {
            onScanError();
            return;
        }

        // Returns null when the text is not an access-point payload.
        BindQrScanPayload payload = BindQrScanPayloadParser.parseAp(json);
        if (payload == null) {
            onScanError();
            return;
        }

        String ssid = payload.apName;
        String pwd = payload.apPwd;
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                "onScanQRCodeSuccess apName : " + ssid + " apPwd : ***");

        // The hotspot name must contain a fixed substring, compared in lower case; any other name
        // is rejected as not a device hotspot.
        if (TextUtils.isEmpty(ssid) || !ssid.toLowerCase().contains("niview")) {
            onScanError();
            return;
        }

        // The scanned values are stored for later bind steps. The nid key is removed when the
        // payload has none, so a value from an earlier scan does not remain.
        if (getActivity() instanceof BindAct) {
            BindAct hostActivity = (BindAct) getActivity();
            hostActivity.getBindParams().put("SCAN_QR_AP_NAME", ssid);
            hostActivity.getBindParams().put("SCAN_QR_AP_PWD", pwd);
            if (!TextUtils.isEmpty(payload.nid)) {
                hostActivity.getBindParams().put("SCAN_QR_NID", payload.nid);
            } else {
                hostActivity.getBindParams().remove("SCAN_QR_NID");
            }
        }

        requestLocationThenConnect(ssid, pwd);
    }



    // 显示AP对话框的逻辑
    private void showApDialog(String ssid, String pwd, boolean isScan) {
        // One dialog instance is reused. The listeners are set again on every call, so confirm
        // always acts on the latest SSID and password.
        if (dialog == null) {
            dialog = new DialogDes_1(getString(R.string.bind_wifi_mode_ap), "", true);
            dialog.setLabel(getString(R.string.ok));
        }
        dialog.setMessage(ssid);

        // 设置点击事件
        dialog.setClickListeners(
                this::onCancelClick,
                view -> this.onDialogConfirm(isScan, ssid, pwd, view));

        // If the dialog is already showing, only its message and listeners change, and scanning is
        // not paused a second time.
        if (!dialog.isAdded()) {
            canScan = false;
            remoteView.pauseContinuouslyScan();
            // 显示对话框
            dialog.show(getChildFragmentManager(), BindConnectApFragment.class.getName());
        }
    }

    // 加载模糊背景的逻辑
    private void loadBlurBackground() {
        // Copies the content layout to a bitmap and blurs it with scale 0.1 and radius 25. The
        // overlay is visible while the copy is made and is hidden only afterwards.
        if (binding == null) return;
        // 加载模糊效果的背景图片
        blurBackground = ConvertUtils.bitmap2Drawable(ImageUtils.fastBlur(
                ImageUtils.view2Bitmap(binding.layoutContent), 0.1f, 25));
        // 截取模糊背景后隐藏该视图
        binding.viewScanOverlay.setVisibility(View.GONE);
    }

    // TCP连接的逻辑
    private void connectTcp() {
        // tcpBusy lets only one TCP exchange run at a time. It is cleared in onTcpResult,
        // onTcpError and stopScanAndTasks, so a stream that is disposed any other way leaves it
        // set. Later calls then return at once, and checkWifiConnect keeps stopping its polling.
        if (tcpBusy) {
            return;
        }
        // Sets up the chain: connect, then build and send the JSON request, then receive into the
        // buffer, then hand the result to the main thread. Each retryUntil re-subscribes
        // everything above it, so a later failure can also redo the connect.
        tcpBusy = true;

        // The socket is created once and reused for later exchanges.
        if (socket == null) {
            socket = new UtilSocket();
        }
        BindAct hostActivity = (BindAct) getActivity();
        // One buffer serves all retries; the receive predicate and onTcpResult both read it.
        byte[] receiveData = new byte[1024];
        // 用于记录重试次数的变量
        int[] retryCount = new int[1];
        // Single-element arrays let the lambdas change the counters.
        int[] sendRetryCount = new int[1];
        int[] receiveRetryCount = new int[1];

        // the camera's hotspot address, a setting: "host:port"
        String[] apAddress = UtilSharedPre.getString2("bind_ap_address", "192.168.120.1:9990").split(":");
        // The saved value is split at ':' into host and port; the second part must be numeric for
        // parseInt.
        Disposable disposable = socket.connect(apAddress[0], Integer.parseInt(apAddress[1]))
                .retryUntil(() -> {
                    // Connect errors: returning true stops retrying and the error reaches
                    // onTcpError. With the limit 15, up to 14 retries run, each after a one-second
                    // sleep.
                    retryCount[0]++;
                    if (retryCount[0] >= 15) {
                        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                                "connectTCP retryutil return true");
                        return true;
                    }
                    SystemClock.sleep(1000L);
                    UtilLog.logError(BindConnectApFragment.class.getSimpleName(),
                            "connectTCP retryutil return false");
                    return false;

                })
                .flatMap(result -> buildTcpRequest(retryCount, hostActivity, (Boolean) result))
                .observeOn(Schedulers.io())
                .retryUntil(() -> {
                    // 重试逻辑
                    sendRetryCount[0]++;
                    // Send errors: after the third failure since the last successful connect, the
                    // error is passed on; before that, a 500 ms sleep and then a rerun from
                    // connect.
                    if (sendRetryCount[0] >= 3) {
                        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                                "sendTCP retryutil return true");
                        return true;
                    }
                    SystemClock.sleep(500L);
                    UtilLog.logError(BindConnectApFragment.class.getSimpleName(),
                            "sendTCP retryutil return false");
                    return false;
                })
                .flatMap(result -> sendTcpPayload(sendRetryCount, receiveData, (Boolean) result))
                .retryUntil(() -> {
                    // 重试逻辑
                    // 检查是否已收到响应数据
                    String sTCPResult = new String(receiveData).trim();
                    receiveRetryCount[0]++;
                    // Receive errors stop being retried on the third one, or at once when some
                    // reply bytes are already in the buffer. This counter is never reset, so it
                    // limits reruns for the whole exchange.
                    if (receiveRetryCount[0] >= 3 || !sTCPResult.equals("")) {
                        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(),
                                "receiveTCP retryutil return true");
                        return true;
                    }
                    SystemClock.sleep(500L);
                    UtilLog.logError(BindConnectApFragment.class.getSimpleName(),
                            "receiveTCP retryutil return false");
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> onTcpResult(receiveData, (Boolean) result),
                        e -> onTcpError((Throwable) e));

        // Tracked so that clearPendingTasks can cancel the exchange from cancel, navigation or
        // success.
        disposables.add(disposable);
    }


    // 解注册网络回调的逻辑
    private void unregisterNetworkCallback2() {
        // Does nothing when no request is registered, so it can be called from several exit paths.
        if (networkCallback != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) Utils.getApp().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    // 隐藏加载中的视图
    private void hideLoadingViews() {
        // The counterpart of showLoadingViews; it skips the work once the view is gone.
        if (binding == null) return;
        binding.tvCancelConnect.setVisibility(View.GONE);
        binding.tvConnectApBlurMask.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);
    }

    // onClick方法处理点击事件
    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view with a binding field, so one listener serves all
        // six buttons.
        if (view == binding.tvLight) {
            // 处理点击事件，如果相机灯光打开，则关闭灯光，否则打开灯光
            if (remoteView.getLightStatus()) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_qr_scan_light_off, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                binding.tvLight.setCompoundDrawables(null, drawable, null, null);
                binding.tvLight.setText(R.string.bind_scan_light_on);
                // 切换灯光状态
                remoteView.switchLight();
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_qr_scan_light_on, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                binding.tvLight.setCompoundDrawables(null, drawable, null, null);
                binding.tvLight.setText(R.string.bind_scan_light_off);
                // 切换灯光状态
                remoteView.switchLight();
            }
        } else if (view == binding.tvQrImg || view == binding.btnQrImg){
            // Everything in progress is stopped before opening the QR-image screen.
            stopScanAndTasks();
            navigate(R.id.fifth_bind_qrimg_frag, null, getNavOptions());
        } else if (view == binding.ivBack) {
            Navigation.findNavController(getActivity(), R.id.rl_bind_content).navigateUp();
        } else if (view == binding.tvAlbum) {
            // Album access is requested first; scanFromAlbum runs only from the helper's callback.
            UtilPermissionRequests.requestAlbumPermissionFromFragment(
                    this,
                    getString(libp.camera.res.R.string.permission_album_for_scan_qrcode),
                    albumPermissionSlot,
                    binding.getRoot(),
                    this::scanFromAlbum);
        } else if (view == binding.tvCancelConnect) {
            // Cancel during loading: stops polling, TCP and the network request, hides loading and
            // lets scanning continue.
            stopScanAndTasks();

            canScan = true;
            remoteView.resumeContinuouslyScan();
        }
    }

    // 从相册扫描
    private void scanFromAlbum() {
        // Album results go through onScanResult, so they are subject to the same gate and checks
        // as camera results.
        UtilPermissionRequests.scanQrCodeFromGallery(
                this,
                binding.albumScanView,
                200L,
                (Consumer<HmsScan[]>) results -> onScanResult(results));
    }

    // 停止扫描和任务的逻辑
    private void stopScanAndTasks() {
        // removeCallbacksAndMessages(null) also drops any queued show or hide, so dismissLoading
        // is posted afterwards to leave the loading views hidden.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        clearPendingTasks();
        tcpBusy = false;
        unregisterNetworkCallback2();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
    }

    // 释放资源及销毁页面的生命周期方法
    @Override public void onDestroy() {
        // Tears down in order: scanner, poll, network request, loading and dialog, socket, and
        // finally the handler queue.
        if (remoteView != null) {
            // 调用onDestroy()方法释放资源
            remoteView.onDestroy();
        }
        if (subscription != null && !subscription.isDisposed()) {
            // 在Fragment被销毁时，取消正在进行的订阅
            subscription.dispose();
        }
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "onDestroy: !!!!!!");
        unregisterNetworkCallback2();
        // 隐藏加载中的视图
        dismissLoading();
        // 关闭对话框
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
        dialog = null;

        if (socket != null) {
            socket.closeTcp();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Once handler is null, later dismissLoading calls do nothing.
            handler = null;
        }

        super.onDestroy();
    }

    // 在页面暂停时执行的逻辑
    @Override
    public void onPause() {
        // The scanner is paused before its own onPause so no result is delivered during the pause.
        super.onPause();
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "onPause");
        // Blocks results that the scanner delivers while the fragment is paused; onResume allows
        // them again if they were allowed before.
        canScanBeforePause = canScan;
        canScan = false;

        // 暂停扫描, 防止重复扫描
        remoteView.pauseContinuouslyScan();

        remoteView.onPause();
    }

    // 在页面恢复时执行的逻辑
    @Override
    public void onResume() {
        // The scanner is always resumed; whether results are handled depends on the canScan value
        // restored here.
        super.onResume();
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "onResume");
        remoteView.onResume();
        // 恢复扫描
        if (canScanBeforePause) canScan = true;
        remoteView.resumeContinuouslyScan();
    }

    // 在页面启动时执行的逻辑
    @Override
    public void onStart() {
        // Opens the gate, then checks whether the phone is already on a device hotspot. If so, it
        // offers the dialog with an empty password, and confirming it goes straight to TCP.
        super.onStart();
        canScan = true;
        remoteView.onStart();
        // 获取当前连接的Wi-Fi SSID
        String ssidName = UtilNetInfo.getSsid(Utils.getApp().getApplicationContext());
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "onStart ssidName : " + ssidName);
        // 如果当前连接的Wi-Fi是niview，则显示对话框
        if (ssidName.toLowerCase().contains("niview")) {
            showApDialog(ssidName, "", false);
        }
    }

    // 在页面停止时执行的逻辑
    @Override
    public void onStop() {
        // Clears the error flag so a scan error after returning shows its toast again.
        UtilLog.logDebug(BindConnectApFragment.class.getSimpleName(), "onStop");
        // 隐藏加载中的视图
        dismissLoading();
        // 重置扫描错误标志
        scanErrorShown = false;
        // After a stop, onStart decides whether scanning is allowed.
        canScanBeforePause = false;
        remoteView.onStop(); super.onStop();
    }

    // 显示加载中的视图的逻辑
    private void showLoading() {
        // Posted to the handler so it runs in order with dismissLoading.
        handler.post(this::showLoadingViews);
    }

    // 处理扫描错误的逻辑
    private void onScanError() {
        // For example, if two bad scans come within a second, only the first shows a toast and
        // schedules the reset; the gate stays closed until that reset runs.
        if (!scanErrorShown) {
            // 提示扫描错误信息
            UtilToast.show(getString(R.string.bind_scan_error));
            handler.postDelayed(this::resetScanAfterError, 1000);
        }
        scanErrorShown = true;
    }
}
