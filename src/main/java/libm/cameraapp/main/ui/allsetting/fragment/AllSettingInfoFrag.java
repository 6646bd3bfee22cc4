/*
 * Shows a camera device's details and lets the user rename or delete the device from a settings
 * screen inside StreamHostActivity. initView takes the device and its reported properties from the
 * host activity and fills the rows through bindDeviceInfo, hiding rows that have no value. Tapping
 * the name opens an input dialog, and updateDeviceName sends the AES-encrypted id and name to the
 * server. Confirming delete runs unbindDevice: a host device first gets an unbind command over
 * NIot, and after a short delay sendUnbindRequest removes the device on the server. Either success
 * writes extras into the host's launch intent and sets result code 3.
 */
package libm.cameraapp.main.ui.allsetting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.blankj.utilcode.util.ClipboardUtils;

import java.util.Locale;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragAllSettingInfoBinding;
import libm.cameraapp.main.stream.host.StreamHostActivity;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.com.ui.DialogInput;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.NIot;
import libp.camera.player.data.PropertyData;
import libp.camera.player.data.SendResponseData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilOther;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.ui.DialogLoading;

public class AllSettingInfoFrag extends ComBindFrag<MainFragAllSettingInfoBinding> implements View.OnClickListener {
    /**
     * Device record taken from the host activity in initView; every later method reads it without
     * a null check.
     */
    private UserDevice device;
    /**
     * Last property snapshot from the host activity; bindDeviceInfo renders it once, when the view
     * is created.
     */
    private PropertyData property;
    /**
     * Rename dialog, built on the first tap and reused afterwards; its text and listener are set
     * again on every tap.
     */
    private DialogInput inputDialog;
    /**
     * Delete confirmation, built once with a countdown; only its confirm listener is set again on
     * each tap.
     */
    private DialogDes_1 deleteDialog;
    /**
     * Progress dialog built on first use by showLoading; it is shown while an unbind is running.
     */
    private DialogLoading loadingDialog;

    @Override
    public int getLayoutId(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return R.layout.main_frag_all_setting_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // device and property are used from here on without checks, so the fragment must be hosted
        // by StreamHostActivity.
        super.initView(savedInstanceState);

        Activity act = getActivity();
        if (act instanceof StreamHostActivity) {
            StreamHostActivity hostAct = (StreamHostActivity) act;
            property = hostAct.getProperty();
            device = hostAct.getDevice();
        }

        binding.tvDeviceName.setText(device.device.getDevName());
        // Only a host device can be renamed: the name label gets the click listener, while for
        // other roles its drawables are removed and taps do nothing.
        if (!device.isHost()) {
            binding.tvDeviceName.setCompoundDrawables(null, null, null, null);
        } else {
            binding.tvDeviceName.setOnClickListener(this);
        }

        binding.tvDelete.setOnClickListener(this);

        // Caps the Wi-Fi name label at half the current window width minus 10 px, e.g. a 1080 px
        // window gives 530 px.
        WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        int width = metrics.getBounds().width();
        binding.tvWifiName.setMaxWidth(width / 2 - 10);

        bindDeviceInfo();
        // The NID can be copied with a long press, even when bindDeviceInfo has hidden the row.
        binding.tvNid.setOnLongClickListener(this::onCopyLongClick);
    }

    private boolean onCopyLongClick(View v) {
        ClipboardUtils.copyText(binding.tvNid.getText());
        UtilToast.show(getString(R.string.copied_to_clipboard));
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still attached so none outlives the fragment; dismissLoading runs
        // before super.onDestroy.
        if (inputDialog != null && inputDialog.isAdded()) {
            inputDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isAdded()) {
            deleteDialog.dismiss();
        }
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == binding.tvDeviceName) {
            String deviceName = TextUtils.isEmpty(binding.tvDeviceName.getText().toString()) ? "" : binding.tvDeviceName.getText().toString();
            if (inputDialog == null) {
                // The constructor text is only used the first time; setInitialText below refreshes
                // it with the current name on later taps.
                inputDialog = new DialogInput(getString(R.string.bind_equipment_name), deviceName, true);
            }
            inputDialog.setInitialText(deviceName);
            inputDialog.setFixedBackground(true);
            inputDialog.setViewClickListener(this::onNameConfirmed);
            // The isAdded guard keeps a second tap from showing the same dialog instance again
            // while it is already attached.
            if (!inputDialog.isAdded()) {
                inputDialog.show(getChildFragmentManager(),
                        AllSettingInfoFrag.class.getName());
            }
        } else if (v == binding.tvDelete) {
            if (deleteDialog == null) {
                deleteDialog = new DialogDes_1(getString(R.string.confirm_delete),
                        getString(R.string.equipment_host_delete_des), true);
                deleteDialog.setLabel(getString(R.string.ok));
                deleteDialog.setShowCountdown(true);
            }
            // The cancel action gets a null listener; only confirm is wired, to onDeleteConfirmed.
            deleteDialog.setClickListeners(null, this::onDeleteConfirmed);
            if (!deleteDialog.isAdded()) {
                deleteDialog.show(getChildFragmentManager(),
                        AllSettingInfoFrag.class.getName());
            }
        } else if (v == binding.tvHelp) {
            UtilOther.openHelp(requireActivity());
        }
    }

    private void dismissLoading() {
        // Safe to call when no dialog was ever created or when it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        // The dialog is built once against the activity, then reused.
        if (loadingDialog == null) {
            loadingDialog = new DialogLoading.Builder(getActivity())
                    .setMessage(getString(R.string.loading))
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void onDeleteConfirmed(View v) {
        // unbindDevice only starts the work; the server call runs later, so the dialog closes
        // before any result arrives.
        unbindDevice(device);
        deleteDialog.dismiss();
    }

    private void onNameConfirmed(View v) {
        // Input is trimmed, e.g. "  Door  " becomes "Door"; a blank or whitespace-only entry
        // closes the dialog and sends no request.
        String inputName = inputDialog.getInput().trim();
        if (TextUtils.isEmpty(inputName)) {
            inputDialog.dismiss();
            return;
        }
        updateDeviceName(String.valueOf(device.device.getId()), inputName);
    }

    private void updateDeviceName(String deviceId, String name) {
        // The observer closes over name, so on success the label and host are updated with the
        // trimmed value that was sent.
        HttpObserver observer = new HttpObserver(getActivity(), true) {
            @Override
            public boolean shouldShowErrorToast() {
                // On a transport error the dialog is closed and a generic toast shown, and false
                // is returned.
                if (inputDialog.isAdded()) {
                    inputDialog.dismiss();
                }
                UtilToast.show(getString(R.string.http_code_other_1));
                return false;
            }

            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // -401 returns before anything else, leaving the dialog open and the name
                // unchanged.
                if (body.code == -401) {
                    return;
                }
                // -429 shows the rate-limit toast but keeps the dialog open so the user can retry.
                if (body.code == -429) {
                    UtilToast.show(getString(R.string.http_code_429));
                    return;
                }
                if (inputDialog.isAdded()) {
                    inputDialog.dismiss();
                }
                // Any other non-zero code shows the generic text with the code, e.g. code 500
                // gives "<message> : 500".
                if (body.code != 0) {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                            getString(R.string.http_code_other_1), body.code));
                    return;
                }
                Activity act = getActivity();
                // On success the new name goes into the host's launch intent with result code 3,
                // so the screen that started the host can pick it up; selectDevice then updates
                // the host too.
                if (act instanceof StreamHostActivity) {
                    ((StreamHostActivity) act).getLaunchIntent().putExtra("EXTRA_DEVICE_NAME", name);
                    act.setResult(3, ((StreamHostActivity) act).getLaunchIntent());

                    StreamHostActivity hostAct = (StreamHostActivity) act;
                    hostAct.selectDevice(name);
                }
                // The local model is updated only after the server accepts the name, keeping model
                // and label in step.
                device.device.setDevName(name);
                binding.tvDeviceName.setText(name);
            }
        };
        // The observer is added to the fragment's disposables so the request is tracked with the
        // fragment.
        disposables.add(observer);

        String encryptedId = UtilAes.encrypt(deviceId);
        String aesName = UtilAes.encrypt(name);

        // The rename request goes through the shared UtilHttp instance, and its result comes back
        // through the observer above.
        UtilHttp.getInstance()
                .request(UtilHttp
                                .getInstance()
                                .getApi()
                                .renameDevice(encryptedId, aesName),
                        observer,
                        1);
    }

    private void sendUnbindRequest(UserDevice device, HttpObserver observer) {
        // This runs 600 ms after unbindDevice; if the view has been destroyed by then, it returns
        // without sending.
        if (binding == null) {
            return;
        }
        // The loading dialog closes when the server request is sent, not when it finishes.
        dismissLoading();

        // The user is read from ComMainAct, found by name through UtilActivity, so that activity
        // must still exist.
        ComMainAct mainAct = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
        User user = mainAct.getUser();
        // Each field is turned into a string and AES-encrypted on its own before it goes to
        // deleteDevice.
        String uid = UtilAes.encrypt(String.valueOf(user.getId()));
        String tAccessId = UtilAes.encrypt(String.valueOf(user.getTAccessId()));
        String tid = UtilAes.encrypt(device.device.getTid());
        String id = UtilAes.encrypt(String.valueOf(device.device.getId()));
        String role = UtilAes.encrypt(String.valueOf(device.role));

        UtilHttp.getInstance()
                .request(UtilHttp
                                .getInstance()
                                .getApi()
                                .deleteDevice(uid, tAccessId, tid, id, role),
                        observer,
                        1);
    }

    private void unbindDevice(UserDevice ud) {
        showLoading();
        // Only a host device is sent a device-side unbind command; other roles are only removed on
        // the server.
        if (ud.isHost()) {
            // TVersion 1 devices get an "unBindDevice" message through sendDeviceData; any other
            // version gets the "unBindDevice" property written as 1 through writeProperty2.
            if (ud.device.getTVersion() == 1) {
                NIot.sendDeviceData(ud.device.getTid(), "unBindDevice", new OnResult1Listener<SendResponseData>() {
                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(SendResponseData data) {
                    }

                    @Override
                    public void onStart() {
                    }
                });
            } else {
                NIot.writeProperty2(ud.device.getTid(), "unBindDevice", 1, null, new OnResult1Listener<PropertyData>() {
                    @Override
                    public void onError(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(PropertyData data) {

                    }

                    @Override
                    public void onStart() {

                    }
                }, 2);
            }
        }

        // The server result alone decides what happens next; the device command's result is not
        // waited for.
        HttpObserver observer = new HttpObserver(getActivity(), true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case 0:
                        // On success -1 is stored under the device id as key, e.g. "1234", then
                        // EXTRA_DELETE and result 3 are set and the host finishes.
                        UtilSharedPre.putInt(Long.toString(ud.device.getId()), -1);
                        Activity act = getActivity();
                        if (act instanceof StreamHostActivity) {
                            ((StreamHostActivity) act).getLaunchIntent().putExtra("EXTRA_DELETE", true);
                            act.setResult(3, ((StreamHostActivity) act).getLaunchIntent());
                            act.finish();
                        }
                        break;
                    case -429:
                        UtilToast.show(getString(R.string.http_code_429));
                        break;
                    // -401 exits with no toast; any code other than 0, -429 and -401 shows the
                    // generic error.
                    case -401:
                        break;
                    default:
                        UtilToast.show(getString(R.string.http_code_other_1));
                }
            }
        };

        // Give the device a moment to handle the unbind command before removing it on the server
        binding.tvDeviceName.postDelayed(() -> {
            // The runnable is posted on the name label, so it runs on the main thread.
            sendUnbindRequest(ud, observer);
        }, 600);
    }

    private void bindDeviceInfo() {
        // Firmware shows the software version, plus "|" and the firmware version when that is
        // non-empty, e.g. "2.1.0|5.3".
        binding.tvFirmwareVersion.setText(property.getSwVer());
        if (property.getFwVer() != null && !TextUtils.isEmpty(property.getFwVer())) {
            binding.tvFirmwareVersion.append("|" + property.getFwVer());
        }
        // The timezone is set only when it is non-null; otherwise the label keeps its layout text.
        if (property.getTimezone() != null) {
            binding.tvTimezone.setText(property.getTimezone());
        }
        // Fall back to the cached NID when the device did not report one
        String nid = UtilSharedPre.getString2(device.device.getTid() + "_SHARE_PRE_NID", "");
        // A reported NID replaces the cached value under "<tid>_SHARE_PRE_NID"; with neither, the
        // NID row and its divider are hidden.
        if (property.getNid() != null && !TextUtils.isEmpty(property.getNid())) {
            nid = property.getNid();
            UtilSharedPre.putString(device.device.getTid() + "_SHARE_PRE_NID", nid);
        }
        if (!TextUtils.isEmpty(nid)) {
            binding.tvNid.setText(nid);
        } else {
            binding.tvNid.setVisibility(View.GONE);
            binding.tvNidTitle.setVisibility(View.GONE);
            binding.lineNid.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty covers null too, so a missing or empty MAC hides the whole row.
        if (TextUtils.isEmpty(property.getWirelessMac())) {
            binding.lineWirelessMac.setVisibility(View.GONE);
            binding.tvWirelessMac.setVisibility(View.GONE);
            binding.tvWirelessMacTitle.setVisibility(View.GONE);
        } else {
            binding.tvWirelessMac.setText(property.getWirelessMac());
        }

        // A null IP and an empty IP both hide the same three views.
        if (property.getWirelessIp() != null) {
            if (TextUtils.isEmpty(property.getWirelessIp())) {
                binding.lineWirelessIp.setVisibility(View.GONE);
                binding.tvWirelessIp.setVisibility(View.GONE);
                binding.tvWirelessIpTitle.setVisibility(View.GONE);
            } else {
                binding.tvWirelessIp.setText(property.getWirelessIp());
            }
        } else {
            binding.lineWirelessIp.setVisibility(View.GONE);
            binding.tvWirelessIp.setVisibility(View.GONE);
            binding.tvWirelessIpTitle.setVisibility(View.GONE);
        }

        // MCU views are only turned on here; with no version they keep their layout visibility.
        if (!TextUtils.isEmpty(property.getMcuVersion())) {
            binding.tvMcuVersionTitle.setVisibility(View.VISIBLE);
            binding.tvMcuVersion.setVisibility(View.VISIBLE);
            binding.lineMcuVersion.setVisibility(View.VISIBLE);
            binding.tvMcuVersion.setText(property.getMcuVersion());
        }

        if (!device.device.is4G()) {
            // A missing Wi-Fi RSSI shows as 0%; a negative value has 100 added, e.g. -45 gives
            // 55%, while 60 stays 60%.
            int rssi = property.getRssiWifi() == null ? 0 : property.getRssiWifi();
            // Negative RSSI values are shown as a percentage
            if (rssi < 0) {
                rssi = 100 + rssi;
            }
            binding.tvSignal.setText(String.format(Locale.ENGLISH, "%d%%", rssi));
            // An empty module name also hides the MCU divider along with the module row.
            if (TextUtils.isEmpty(property.getModWifi())) {
                binding.lineMcuVersion.setVisibility(View.GONE);
                binding.lineModule.setVisibility(View.GONE);
                binding.tvModule.setVisibility(View.GONE);
                binding.tvModuleTitle.setVisibility(View.GONE);
            } else {
                binding.tvModule.setText(property.getModWifi());
            }

            // The Wi-Fi name row only appears when a name is reported.
            if (!TextUtils.isEmpty(property.getWifiName())) {
                binding.lineWifiName.setVisibility(View.VISIBLE);
                binding.tvWifiName.setVisibility(View.VISIBLE);
                binding.tvWifiNameTitle.setVisibility(View.VISIBLE);
                binding.tvWifiName.setText(property.getWifiName());
            }
        } else {
            // Same conversion for the 4G RSSI, e.g. -70 gives 30%, and null gives 0%.
            int rssi = property.getRssi4g() == null ? 0 : property.getRssi4g();
            // Negative RSSI values are shown as a percentage
            if (rssi < 0) {
                rssi = 100 + rssi;
            }
            binding.tvSignal.setText(String.format(Locale.ENGLISH, "%d%%", rssi));
            if (TextUtils.isEmpty(property.getMod4g())) {
                binding.lineMcuVersion.setVisibility(View.GONE);
                binding.lineModule.setVisibility(View.GONE);
                binding.tvModule.setVisibility(View.GONE);
                binding.tvModuleTitle.setVisibility(View.GONE);
            } else {
                binding.tvModule.setText(property.getMod4g());
            }

            // IMEI views are only shown here, never hidden, so they keep their layout default when
            // empty.
            if (!TextUtils.isEmpty(property.getImei())) {
                binding.tvImei.setText(property.getImei());
                binding.lineImei.setVisibility(View.VISIBLE);
                binding.tvImei.setVisibility(View.VISIBLE);
                binding.tvImeiTitle.setVisibility(View.VISIBLE);
            }

            // Prefer the reported ICCID, then the cached one, then the one stored on the device record
            String iccid = UtilSharedPre.getString2(device.device.getTid() + "_SHARE_PRE_ICCID", "");
            if (!TextUtils.isEmpty(property.getIccid())) {
                iccid = property.getIccid();
                UtilSharedPre.putString(device.device.getTid() + "_SHARE_PRE_ICCID", iccid);
            }

            // With neither a reported nor a cached ICCID, the one stored on the device record is
            // used; if that is empty too, the row stays at its layout default.
            if (TextUtils.isEmpty(iccid)) {
                iccid = device.device.getIccid();
            }
            if (!TextUtils.isEmpty(iccid)) {
                binding.tvIccid.setText(iccid);
                binding.lineIccid.setVisibility(View.VISIBLE);
                binding.tvIccid.setVisibility(View.VISIBLE);
                binding.tvIccidTitle.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(property.getOperator())) {
                String opr = property.getOperator();
                // Localize well-known carrier names when the UI language is Chinese
                if (getString(R.string.save).equals("保存")) {
                    switch (opr) {
                        case "CHINA MOBILE":
                            opr = "中国移动";
                            break;
                        case "CHINA UNICOM":
                            opr = "中国联通";
                            break;
                        case "CHINA TELECOM":
                            opr = "中国电信";
                            break;
                    }
                }
                binding.tvOperator.setText(opr);
                binding.lineOperator.setVisibility(View.VISIBLE);
                binding.tvOperator.setVisibility(View.VISIBLE);
                binding.tvOperatorTitle.setVisibility(View.VISIBLE);
            }
        }

        // The Ethernet header shows if either value exists; each row below shows only when its own
        // value is present.
        if (!TextUtils.isEmpty(property.getEthInforMac()) ||
                !TextUtils.isEmpty(property.getEthInforIp())) {
            binding.tvEthernet.setVisibility(View.VISIBLE);
            binding.lineEthernet.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(property.getEthInforIp())) {
                binding.tvEthIp.setText(property.getEthInforIp());
                binding.tvEthIp.setVisibility(View.VISIBLE);
                binding.tvEthIpTitle.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(property.getEthInforMac())) {
                binding.lineEthMac.setVisibility(View.VISIBLE);
                binding.tvEthMac.setText(property.getEthInforMac());
                binding.tvEthMac.setVisibility(View.VISIBLE);
                binding.tvEthMacTitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
