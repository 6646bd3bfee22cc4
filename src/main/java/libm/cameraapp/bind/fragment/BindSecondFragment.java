/*
 * Second bind step: the next button branches on the bind position taken from the fragment
 * arguments. Position 0 requests location permission, then requires location services and a
 * network state of 3 before opening the SSID/password screen; otherwise it shows a dialog leading
 * to location or Wi-Fi settings. Any other position requests camera permission and opens the QR
 * scan screen with the position attached. For position 0, onResume repeats the location checks on
 * every return. Dialogs are created lazily, reused, shown only when not already added, and
 * dismissed in onDestroy.
 */
package libm.cameraapp.bind.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.databinding.BindFragSecondBinding;
import libm.cameraapp.bind.ui.DialogBindDes;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.com.util.UtilPermissionRequests;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilOther;
import libp.camera.tool.UtilToolBar;
import libp.camera.tool.def.DefNetState;

/**
 * Second bind step that resolves location/Wi-Fi prerequisites and routes to the proper scan flow.
 */
public class BindSecondFragment extends ComBindFrag<BindFragSecondBinding> implements View.OnClickListener {
    /**
     * Created on the first tap of the red-light help and reused afterwards.
     */
    private DialogBindDes redLightDialog;

    /**
     * Created on first need and reused; showLocationDialog's isAdded check keeps it from being
     * shown twice.
     */
    private DialogDes_1 locationDialog;
    private DialogDes_1 ssidDialog;
    /**
     * 0 selects the location/Wi-Fi path and any other value the camera/QR path, both in onClick
     * and onResume.
     */
    private int bindPosition;
    /**
     * The permission-request helper keeps its explanation dialog here; onDestroy dismisses it if
     * it is still attached.
     */
    private final UtilPermissionRequests.DialogDes1Slot locationSlot = new UtilPermissionRequests.DialogDes1Slot();
    private final UtilPermissionRequests.DialogDes1Slot cameraSlot = new UtilPermissionRequests.DialogDes1Slot();
    /**
     * Gates the automatic location permission request in onResume.
     */
    private boolean checkLocationOnResume = true;

    /**
     * startActivity can throw when no activity handles the settings intent; the exception is only
     * logged and the screen stays as it is.
     */
    private void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            UtilLog.logError(BindSecondFragment.class.getSimpleName(), " OpenLocation e : " + e);
        }
    }

    /**
     * Location counts as disabled only when both the GPS and network providers are off; either one
     * enabled is enough.
     */
    private boolean isLocationDisabled() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetProviderEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return !isGPSProviderEnabled && !isNetProviderEnabled;

    }

    private void onSsidDialogCancel(View view) {
        ssidDialog.dismiss();
    }

    /**
     * Opens Wi-Fi settings; returning does not recheck Wi-Fi, because onResume checks only
     * location, so the user taps next again.
     */
    private void onSsidDialogConfirm(View view) {
        ssidDialog.dismiss();
        UtilOther.openWifiSettings(getActivity());
    }

    /**
     * Location services are rechecked even after permission is granted, and that dialog takes
     * priority over the Wi-Fi one.
     */
    private void checkWifiAndProceed() {
        if (isLocationDisabled()) {
            showLocationDialog();
            return;
        }
        int wifiStatus = DefNetState.getNetState(Utils.getApp().getApplicationContext());
        // Any network state other than 3 shows the Wi-Fi dialog; only 3 moves on to the
        // SSID/password screen.
        if (wifiStatus != 3) {
            if (ssidDialog == null) {
                ssidDialog = new DialogDes_1(getString(R.string.bind_second_ssid_des), null, false);
                ssidDialog.setClickListeners(this::onSsidDialogCancel, this::onSsidDialogConfirm);
            }
            if (!ssidDialog.isAdded()) {
                ssidDialog.show(getChildFragmentManager(), BindAct.class.getName());
            }
        } else {
            navigate(R.id.ssid_pwd_bind_frag, null, getNavOptions());
        }
    }

    /**
     * The bind position is forwarded so the QR screen can pass it on to the finish screen.
     */
    private void goToQrScan() {
        Bundle args = new Bundle();
        args.putInt("EXTRA_BIND_POSITION", bindPosition);
        navigate(R.id.qr_scan_bind_frag, args, getNavOptions());
    }

    /**
     * Leaves this step by popping the rl_bind_content navigation stack instead of opening
     * settings.
     */
    private void onLocationDialogConfirm(View view) {
        locationDialog.dismiss();
        NavController navController = Navigation.findNavController(getActivity(), R.id.rl_bind_content);
        navController.navigateUp();
    }

    private void onLocationDialogCancel(View view) {
        locationDialog.dismiss();
        openLocationSettings();
    }

    private void navigateBack(View view) {
        NavController navController = Navigation.findNavController(getActivity(), R.id.rl_bind_content);
        navController.navigateUp();
    }

    /**
     * Called from both checkWifiAndProceed and onResume; the isAdded guard stops a second copy
     * when both fire.
     */
    private void showLocationDialog() {
        if (locationDialog == null) {
            locationDialog = new DialogDes_1(getString(R.string.bind_open_location), null, false);
            // The first listener leaves the step and the second opens location settings, the same
            // order as the SSID dialog, where the second listener opens Wi-Fi settings.
            locationDialog.setClickListeners(this::onLocationDialogConfirm, this::onLocationDialogCancel);
        }
        if (!locationDialog.isAdded()) {
            locationDialog.show(getChildFragmentManager(), BindAct.class.getName());
        }
    }

    /**
     * The callback is empty, so a grant from this automatic request does not proceed; the Wi-Fi
     * check runs only from the next button.
     */
    private void requestLocationPermission() {
        UtilPermissionRequests.requestLocationPermissions(
                requireContext(),
                getString(libp.camera.res.R.string.bind_request_location_permission),
                false,
                locationSlot,
                binding.getRoot(),
                () -> {
                }
        );
    }

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.bind_frag_second;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        super.initView(savedInstanceState);
        binding.titleText.setText(R.string.bind_second);

        binding.redLightHelp.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);

        // Read after the listeners are set but before any click can use it.
        bindPosition = getArguments().getInt("EXTRA_BIND_POSITION", 0);

        binding.backButton.setOnClickListener(this::navigateBack);
    }

    @Override
    public void onClick(View v) {
        if (v == binding.redLightHelp) {
            if (redLightDialog == null) {
                redLightDialog = new DialogBindDes(getString(R.string.bind_second_red_light), getString(R.string.bind_second_red_light_des), true);
            }
            if (!redLightDialog.isAdded()) {
                redLightDialog.show(getChildFragmentManager(), BindSecondFragment.class.getName());
            }
        } else if (v == binding.nextButton) {
            // Each branch runs its follow-up only after its permission is granted.
            if (bindPosition == 0) {
                UtilPermissionRequests.requestLocationPermissions(
                        requireContext(),
                        getString(libp.camera.res.R.string.bind_request_location_permission),
                        false,
                        locationSlot,
                        binding.getRoot(),
                        this::checkWifiAndProceed
                );
            } else {
                UtilPermissionRequests.requestCameraPermissionFromFragment(
                        this,
                        getString(libp.camera.res.R.string.scan_qrcode_permission_camera),
                        cameraSlot,
                        binding.getRoot(),
                        this::goToQrScan
                );
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each dialog still attached is dismissed before the fragment is destroyed, including the
        // one held by the location permission slot.
        if (redLightDialog != null && redLightDialog.isAdded()) {
            redLightDialog.dismiss();
        }
        if (locationDialog != null && locationDialog.isAdded()) {
            locationDialog.dismiss();
        }
        if (ssidDialog != null && ssidDialog.isAdded()) {
            ssidDialog.dismiss();
        }
        Fragment previous = locationSlot.dialog;
        if (previous != null && previous.isAdded()) {
            locationSlot.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only position 0 needs location, so other positions skip these checks.
        if (bindPosition != 0) return;
        // 页面恢复时，读取当前 GPS/Location 开关状态
        if (isLocationDisabled()) {
            // 提示去打开定位
            showLocationDialog();
            return;
        }
        // 位置权限未授权时，进行权限申请
        boolean locGranted = PermissionUtils.isGranted(UtilPermissionRequests.getLocationPermissions(true));
        // The permission request runs only when location services are on, the permission is
        // missing and the flag allows it; location being off returns earlier.
        if (!locGranted && checkLocationOnResume) {
            requestLocationPermission();
        }
    }
}
