/*
 * Runs an HMS Scan Kit RemoteView camera scanner limited to QR codes, and can also decode a QR
 * code picked from the gallery; both feed handleScanResult. That handler pauses scanning and
 * parses the first result's raw text into a bind payload. On failure it shows a toast and resumes
 * scanning after one second. On success it stores the nid in the host BindAct's bind params and
 * navigates to the 4G finish screen with the device id, type and bind position. The RemoteView is
 * built in initView and gets its lifecycle calls forwarded from this fragment's overrides, while
 * errorShown is shared by the failure, resume and stop paths.
 */
package libm.cameraapp.bind.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.ScreenUtils;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.data.BindQrScanPayload;
import libm.cameraapp.bind.databinding.BindFragQrScanBinding;
import libm.cameraapp.bind.qr.BindQrScanPayloadParser;

import libp.camera.com.ComBindFrag;
import libp.camera.com.util.UtilPermissionRequests;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;
import libp.camera.tool.UtilToolBar;

/**
 * Scans bind QR codes and routes to the 4G bind finish screen.
 */
public class BindQRScanFragment extends ComBindFrag<BindFragQrScanBinding> implements View.OnClickListener {
    /**
     * Built in initView; the click handler and lifecycle overrides call it without a null check.
     */
    private RemoteView scanView;
    /**
     * Read from the "EXTRA_BIND_POSITION" argument (default 0) and passed unchanged to the finish
     * screen.
     */
    private int bindPosition;
    /**
     * Kept as a field so every album-permission request on this fragment reuses the same slot.
     */
    private final UtilPermissionRequests.DialogDes1Slot permissionSlot = new UtilPermissionRequests.DialogDes1Slot();
    /**
     * Set when a failure toast is shown and cleared by resumeScan and onStop, so failures that
     * arrive before the delayed resume runs produce one toast.
     */
    private boolean errorShown = false;

    /**
     * Runs one second after a failure; clearing the flag first lets the next failure after
     * resuming show its toast again.
     */
    private void resumeScan() {
        errorShown = false;
        scanView.resumeContinuouslyScan();
    }

    private void onScanResult(HmsScan[] results) {
        handleScanResult(results);
    }

    /**
     * Runs once album permission is granted; the scanFrame view and the 600L value go to the
     * utility, which delivers decoded results to handleScanResult just like the camera path.
     */
    private void pickAlbumImage() {
        UtilPermissionRequests.scanQrCodeFromGallery(this, binding.scanFrame, 600L, this::handleScanResult);
    }

    private void handleScanResult(HmsScan[] results) {
        // Pausing first keeps the camera from delivering more results while this one is handled or
        // the screen navigates away.
        scanView.pauseContinuouslyScan();
        // Only results[0] is used; an empty array, a null first entry or empty raw text all count
        // as a failed scan.
        if (results == null || results.length <= 0 || results[0] == null || TextUtils.isEmpty(results[0].getOriginalValue())) {
            onScanFailed();
            return;
        }
        String scanResult = results[0].getOriginalValue();
        UtilLog.logDebug(BindQRScanFragment.class.getSimpleName(), "onScanQRCodeSuccess :" + scanResult);
        // A null payload means the text was not a usable bind code, so it takes the same failure
        // path, which also restarts scanning.
        BindQrScanPayload payload = BindQrScanPayloadParser.parse(scanResult);
        if (payload == null) {
            onScanFailed();
            return;
        }
        UtilLog.logDebug(BindQRScanFragment.class.getSimpleName(), String.format("nid : %s , devType : %s", payload.nid, payload.devType));
        // With no view binding, nothing else is done and scanning stays paused.
        if (binding == null) {
            return;
        }
        // Only a BindAct host gets the nid; an empty nid removes any value left from an earlier
        // scan so the shared params never hold a stale id.
        if (getActivity() instanceof BindAct) {
            BindAct bindAct = (BindAct) getActivity();
            if (!TextUtils.isEmpty(payload.nid)) {
                bindAct.getBindParams().put("SCAN_QR_NID", payload.nid);
            } else {
                bindAct.getBindParams().remove("SCAN_QR_NID");
            }
        }
        // Keys read by the finish screen; payload fields are passed even when empty.
        Bundle args = new Bundle();
        args.putString("EXTRA_DEVICE_ID", payload.nid);
        args.putString("EXTRA_DEVICE_TYPE", payload.devType);
        args.putInt("EXTRA_BIND_POSITION", bindPosition);
        navigate(R.id.finish_4g_bind_frag, args, getNavOptions());
    }

    /**
     * The toast is skipped when one is already shown, but the resume is always scheduled, so
     * scanning restarts even without a message.
     */
    private void onScanFailed() {
        if (!errorShown) {
            UtilToast.show(getString(R.string.bind_scan_error));
        }
        errorShown = true;
        binding.scanFrame.postDelayed(this::resumeScan, 1000L);
    }


    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.bind_frag_qr_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 0, false);
        super.initView(savedInstanceState);
        bindPosition = getArguments().getInt("EXTRA_BIND_POSITION", 0);
        binding.lightButton.setOnClickListener(this);
        binding.albumButton.setOnClickListener(this);
        binding.backButton.setOnClickListener(this);


        Activity activity = getActivity();
        WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity);
        Rect rect = new Rect();
        // Bounding box with 100 px side margins; its top is at 200 px and its bottom at half of
        // ScreenUtils.getScreenHeight() plus 100.
        rect.left = 100;
        // Worked example: a window 1080 px wide and a screen 2400 px high give the box left 100,
        // right 980, top 200, bottom 1300.
        rect.right = metrics.getBounds().width() - 100;
        rect.top = 200;
        rect.bottom = 100 + ScreenUtils.getScreenHeight() / 2;

        // The bounding box and the QR-only format limit what the scanner decodes.
        scanView = new RemoteView.Builder().setContext(getActivity()).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).build();

        scanView.setOnResultCallback(this::onScanResult);

        // RemoteView needs its own lifecycle calls, starting with onCreate; the overrides below
        // forward start, resume, pause, stop and destroy.
        scanView.onCreate(savedInstanceState);
        // 将自定义view添加到页面布局中。
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // -1 for both sizes is MATCH_PARENT, so the scanner fills the container.
        binding.scanContainer.addView(scanView, params);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.lightButton) {
            // The light's current state picks the branch: when it is on, the button gets the off
            // icon and the turn-on label, then switchLight toggles it; the else branch mirrors
            // this. Bounds are set because setCompoundDrawables draws nothing without them.
            if (scanView.getLightStatus()) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_qr_scan_light_off, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                binding.lightButton.setCompoundDrawables(null, drawable, null, null);
                binding.lightButton.setText(R.string.bind_scan_light_on);
                scanView.switchLight();
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.mip_qr_scan_light_on, null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                binding.lightButton.setCompoundDrawables(null, drawable, null, null);
                binding.lightButton.setText(R.string.bind_scan_light_off);
                scanView.switchLight();
            }
        } else if (v == binding.albumButton) {
            // The gallery picker opens only after album permission is granted.
            UtilPermissionRequests.requestAlbumPermissionFromFragment(this, getString(libp.camera.res.R.string.permission_album_for_scan_qrcode), permissionSlot, binding.getRoot(), this::pickAlbumImage);
        } else if (v == binding.backButton) {
            NavController navController = Navigation.findNavController(getActivity(), R.id.rl_bind_content);
            navController.navigateUp();
        }
    }

    @Override
    public void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        scanView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continuous scanning is resumed here because handleScanResult pauses it, so coming back
        // to this screen restarts decoding.
        scanView.onResume();
        // 继续扫码
        scanView.resumeContinuouslyScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        scanView.onStart();
    }

    @Override
    public void onStop() {
        scanView.onStop();
        // Resetting the flag lets the first failure after the fragment returns show its toast.
        errorShown = false;
        super.onStop();
    }


}
