/*
 * Drives the last step of device binding. A one-second timer moves the progress bar and decides
 * when to start polling. The poll asks every five seconds whether the device is now bound to the
 * current user. The first successful answer starts a fast progress animation that ends the flow
 * and opens the device detail screen. Failures become one confirm dialog whose buttons copy a
 * message, close the activity or open the unbind screen. The three Rx subscriptions live in
 * fields, check each other's disposed state, and are all disposed in onDestroy.
 */
package libm.cameraapp.bind.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.act.DeviceDetailActivity;
import libm.cameraapp.bind.databinding.BindFragFinishBinding;
import libm.cameraapp.bind.util.BindWifiStore;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.com.ui.DialogInput;
import libp.camera.data.data.Device;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.NIot;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;
import libp.camera.tool.UtilToolBar;
import libp.camera.tool.def.DefNetState;

import org.json.JSONObject;

public class BindFinishFragment extends ComBindFrag<BindFragFinishBinding> {

    /**
     * deviceDisposable drives the 10 ms finishing animation once a device is found;
     * statusDisposable is the five-second bind-status poll.
     */
    private Disposable deviceDisposable, statusDisposable;

    /**
     * One-second timer started in initView; it is disposed once a device is found or the failure
     * dialog shows.
     */
    private  Disposable tickDisposable;
    /**
     * Threshold on getPercent at which both the one-second timer and the finishing animation stop.
     */
    private final int maxProgress = 100;
    /**
     * Set once polling starts and never cleared, so the timer and the probe reply start polling at
     * most once per fragment instance.
     */
    private boolean pollStarted = false;
    /**
     * Set by the first successful bind reply; the next timer tick then disposes the timer so it no
     * longer competes with the finishing animation for the progress bar.
     */
    private boolean deviceFound = false;
    /**
     * True while the probe request in queryDeviceActive is in flight, so the one-second timer
     * cannot stack requests.
     */
    private boolean checking = false;

    @Override
    public int getLayoutId(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        return R.layout.bind_frag_finish;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        UtilToolBar.setStatusBarView(binding.statusBar, 255, true);
        super.initView(savedInstanceState);

        BindAct bindAct = (BindAct) getActivity();
        // The QR screen passes false; in onTick this decides whether polling starts at once or
        // waits for a network probe.
        boolean isAp = getArguments().getBoolean("EXTRA_DEVICE_IS_AP", false);
        binding.progress.setProgress(0);
        // interval emits 0, 1, 2, ... once per second, and the count is passed on as the elapsed
        // seconds; it is observed on the main thread because onTick touches views.
        tickDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(along -> onTick(isAp, along));

        binding.ivBack.setOnClickListener(v -> {
            if (bindAct != null)
                bindAct.getOnBackPressedDispatcher().onBackPressed();
        });
    }

    /**
     * Sends one bindDevice2 request and acts on the reply; along is the poll count (0 to 8) and
     * decides whether a failure is shown now or silently retried on the next poll.
     */
    private void queryBindStatus(long along) {
        BindAct bindAct = (BindAct) getActivity();
        HttpObserver deviceBindObserver = new HttpObserver(getActivity(), false) {

            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                switch (httpBody.code) {
                    // -401 stops polling and shows nothing.
                    case -401:
                        if (statusDisposable != null && !statusDisposable.isDisposed())
                            statusDisposable.dispose();
                        break;
                    case 0:
                        // If parsing yields null, control falls through into the failure handling
                        // below.
                        Device device = (Device) UtilGson.fromJson((String) httpBody.data, Device.class);
                        if (device != null) {
                            // Lets onTick dispose the one-second timer on its next tick.
                            deviceFound = true;
                            if (statusDisposable != null && !statusDisposable.isDisposed())
                                statusDisposable.dispose();

                            if (!TextUtils.isEmpty(device.getTid()))
                                UtilSharedPre.saveTid(device.getTid());

                            // Every 10 ms the bar advances by one until getPercent reaches
                            // maxProgress. Only then does the hand-off run: NIot registration,
                            // saving the Wi-Fi password, finishing with result 2 and opening the
                            // detail screen.
                            deviceDisposable = Observable.interval(10, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(along -> {
                                        if (binding == null)
                                            return;
                                        if (binding.progress.getPercent() >= maxProgress) {
                                            // The isDisposed return and the dispose make the
                                            // finish path run once even if another tick was
                                            // already delivered.
                                            if (deviceDisposable != null) {
                                                if (deviceDisposable.isDisposed())
                                                    return;
                                                deviceDisposable.dispose();
                                            }
                                            // NIot binding is skipped when the token or tid is
                                            // empty; the rest of the hand-off still runs.
                                            if (!TextUtils.isEmpty(device.devToken) && !TextUtils.isEmpty(device.getTid()))
                                                NIot.bindDevice(device.devToken, device.getTid());

                                            String apName = (String) bindAct.getBindParams().get("SCAN_QR_AP_NAME");
                                            String apPwd = (String) bindAct.getBindParams().get("SCAN_QR_AP_PWD");
                                            BindWifiStore.savePassword((String) bindAct.getBindParams().get("BIND_SSID"),
                                                    (String) bindAct.getBindParams().get("BIND_PWD"));

                                            // Result 2 goes to whoever started the bind activity.
                                            BindFinishFragment.this.getActivity().setResult(2);
                                            BindFinishFragment.this.getActivity().finish();

                                            Intent intent = new Intent(BindFinishFragment.this.getActivity(), DeviceDetailActivity.class);
                                            intent.putExtra("device", device);
                                            intent.putExtra("apName", apName);
                                            intent.putExtra("apPwd", apPwd);
                                            // The NID from a scanned QR is passed only when
                                            // present.
                                            String nid = (String) bindAct.getBindParams().get("SCAN_QR_NID");
                                            if (!TextUtils.isEmpty(nid))
                                                intent.putExtra("EXTRA_NID", nid);
                                            startActivity(intent);
                                        } else
                                            binding.progress.setProgress(binding.progress.getProgress() + 1);
                                    });
                            return;
                        }
                    default:
                        // copyStr starts as an empty, non-null string, and every recognised code
                        // keeps it non-null, which stops polling and shows the dialog at once;
                        // only the final else sets it to null, so unknown codes are retried until
                        // the last poll.
                        String showStr, copyStr = "", nidStr = null;
                        if (httpBody.code == -4022) {
                            showStr = getString(R.string.http_code_4022);
                        } else if (httpBody.code == -4026) {
                            showStr = getString(R.string.http_code_4026);
                            try {
                                // -4026 data is read as JSON with NID and ACCOUNT, and the NID
                                // becomes the dialog's unbind target; if parsing fails, the raw
                                // data is shown instead and no unbind option is offered.
                                JSONObject object = new JSONObject((String) httpBody.data);
                                nidStr = object.getString("NID");
                                showStr = String.format(Locale.ENGLISH, getString(R.string.http_code_4026),
                                        object.getString("ACCOUNT")) +
                                        " : \n" + nidStr + "\n" + getString(R.string.copied_to_clipboard);
                            } catch (Exception ex) {
                                UtilLog.logError(BindFinishFragment.class.getSimpleName(), ex.toString());
                                showStr = String.format(Locale.ENGLISH,
                                        getString(R.string.http_code_4026), "") +
                                        " : \n" + httpBody.data + "\n" + getString(R.string.copied_to_clipboard);
                            }
                            // The whole data string, not only the NID, is copied and becomes the
                            // copy button's text.
                            ClipboardUtils.copyText((CharSequence) httpBody.data);
                            copyStr = (String) httpBody.data;
                        } else if (httpBody.code == -4023) {
                            showStr = getString(R.string.http_code_4023);
                        } else if (httpBody.code == -4056) {
                            showStr = getString(R.string.http_code_4056);
                        } else if (httpBody.code == -303) {
                            showStr = getString(R.string.http_code_303);
                        } else if ((httpBody.code <= -304) &&
                                (httpBody.code >= -307)) {
                            showStr = String.format(Locale.ENGLISH, "%s : %d",
                                    getString(R.string.http_code_304_5_6_7), httpBody.code);
                        } else if (httpBody.code == -1003) {
                            UtilLog.logDebug(BindFinishFragment.class.getSimpleName(), "bind httpBody : " + httpBody);
                            // When data is present, it is sent as the nid to clear the device's
                            // active code and polling stops; the reply to that request decides
                            // what the user sees.
                            if (httpBody.data != null) {
                                HttpObserver httpObserver = new HttpObserver(BindFinishFragment.this.getActivity(), true) {
                                    @Override
                                    public void onNext(HttpBody clearBody) {
                                        super.onNext(clearBody);
                                        if (clearBody.code == -401) {
                                            return;
                                        } else if (clearBody.code == 0) {
                                            showResultDialog(getString(R.string.cleardeviceactivecode), null, "");
                                        } else {
                                            // The failure text uses the original bind reply's code
                                            // and data, not clearBody's.
                                            showResultDialog(String.format(Locale.ENGLISH, "%s : %d - %s",
                                                    getString(R.string.bind_failed),
                                                    httpBody.code,
                                                    httpBody.data == null ? "" : httpBody.data), null, "");
                                        }
                                    }
                                };
                                disposables.add(httpObserver);

                                Map<String, String> inputMap = new HashMap<>();
                                // The nid is encrypted on its own, then the whole map is encrypted
                                // again, as with every request here.
                                inputMap.put("nid", UtilAes.encrypt((String) httpBody.data));

                                UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().clearDeviceActiveCode(
                                        UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(inputMap)))),
                                        httpObserver, 1);

                                if (statusDisposable != null && !statusDisposable.isDisposed())
                                    statusDisposable.dispose();

                                return;
                            }
                            // -1003 without data lands here and, with copyStr still empty, is
                            // shown at once.
                            showStr = String.format(Locale.ENGLISH, "%s : %d - %s",
                                    getString(R.string.bind_failed),
                                    httpBody.code,
                                    httpBody.data == null ? "" : httpBody.data);
                        } else {
                            showStr = String.format(Locale.ENGLISH, "%s : %d",
                                    getString(R.string.bind_failed_normal), httpBody.code);
                            copyStr = null;
                        }
                        // Known codes end polling immediately so no more bind requests are sent.
                        if ((copyStr != null) && (statusDisposable != null) && !statusDisposable.isDisposed())
                            statusDisposable.dispose();
                        // On the final poll (along 8) an unknown code is shown with the -4023
                        // message instead of the generic one.
                        if ((copyStr == null) && (along >= 8)) {
                            showStr = getString(R.string.http_code_4023);
                        }
                        // Unknown codes on polls 0 to 7 show nothing; the next poll retries.
                        if ((copyStr != null) || (along >= 8))
                            showResultDialog(showStr, copyStr, nidStr);
                        break;
                }
            }

            @Override
            public boolean shouldShowErrorToast() {
                // Transport errors are ignored until the final poll, which reports a generic
                // failure.
                if (along >= 8) {
                    showResultDialog(getString(R.string.bind_failed_normal), null, "");
                }
                return false;
            }
        };
        disposables.add(deviceBindObserver);
        Map<String, String> deviceMap = new HashMap<>();
        deviceMap.put("uid", String.valueOf(bindAct.getCurrentUser().getId()));
        // ADD_TIME is the same timestamp the QR screen encoded into the code the camera scanned.
        deviceMap.put("time", (String) bindAct.getBindParams().get("ADD_TIME"));

        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().bindDevice2(
                UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(deviceMap)))),
                deviceBindObserver, 0);
    }

    /**
     * The first query fires immediately and then every 5 seconds; onPollTick stops after the query
     * with count 8, giving nine queries over 40 seconds.
     */
    private void startPolling() {
        if (statusDisposable != null &&
                statusDisposable.isDisposed()) {
            statusDisposable.dispose();
        }

        statusDisposable = Observable.interval(0, 5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(along -> onPollTick(along));
        pollStarted = true;
    }

    /**
     * Sends a getAppVersion request. Any reply other than -401 starts polling whatever its
     * content, while an error only clears checking so a later tick may try again.
     */
    private void queryDeviceActive() {
        if (checking) return;  // Prevent concurrent requests
        checking = true;

        HttpObserver activeObserver = new HttpObserver(getActivity(), false) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                checking = false;

                if (httpBody.code != -401 && !pollStarted) {
                    startPolling();
                }
            }

            @Override
            public boolean shouldShowErrorToast() {
                checking = false;
                return false;
            }

        };
        disposables.add(activeObserver);

        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getAppVersion("", ""), activeObserver, 0);
    }

    private void onPollTick(Long along) {
        // Ticks delivered after the view is gone are ignored.
        if (binding == null) return;

        UtilLog.logDebug(BindFinishFragment.class.getSimpleName(),
                "bindDisposable along : " + along);
        if ((statusDisposable != null) && statusDisposable.isDisposed())
            return;

        queryBindStatus(along);
        if (along.intValue() >= 8) {
            // stop polling after the last query
            if ((statusDisposable != null) && !statusDisposable.isDisposed())
                statusDisposable.dispose();
        }
    }

    /**
     * Each tick stops when a device is found, shows the failure dialog once getPercent reaches
     * maxProgress, or sets the bar to the elapsed seconds. In the QR flow it starts polling at
     * once; in the AP flow only after more than 5 seconds and when the network type is neither 0
     * nor 1.
     */
    private void onTick(boolean isAp, Long along) {
        if (binding == null || (tickDisposable != null && tickDisposable.isDisposed())) {
            return;
        }

        if (deviceFound) {
            if (tickDisposable != null && !tickDisposable.isDisposed()) {
                tickDisposable.dispose();
            }
            return;
        }

        if (binding.progress.getPercent() >= maxProgress) {
            showFailureDialog();
            return;
        }

        // Progress follows elapsed seconds, e.g. tick 30 sets it to 30.
        binding.progress.setProgress(along.intValue());

        if (isAp) {
            if (along.intValue() > 5 && !pollStarted) {
                int connectType = DefNetState.getNetType(Utils.getApp().getApplicationContext());
                if (connectType != 1 &&
                        connectType != 0) {
                    // Repeats each tick until polling starts; checking prevents overlapping
                    // requests.
                    queryDeviceActive();
                }
            }
        } else if (!pollStarted) {
            startPolling();
        }
    }

    /**
     * inputDialog is only touched in onDestroy; confirmDialog is created on first use and reused
     * for later results.
     */
    private DialogInput inputDialog;
    private DialogConfirm confirmDialog;

    /**
     * An empty copyMsg gives an OK button that closes the activity; a non-empty nid adds the
     * unbind action. Later calls only update buttons and listeners on the existing dialog.
     */
    private void showResultDialog(String resultStr, String copyMsg, String nid) {
        if (confirmDialog == null)
            confirmDialog = new DialogConfirm(getString(R.string.bind_failed),
                    resultStr, false);

        if (!TextUtils.isEmpty(copyMsg)) {
            confirmDialog.setOkText(getString(R.string.copy));
            confirmDialog.setViewClick(v -> onCopyClick(copyMsg, v));
        } else {
            confirmDialog.setOkText("");
            confirmDialog.setViewClick(this::onCloseClick);
        }

        if (!TextUtils.isEmpty(nid))
            confirmDialog.setOnUnbindListener(v -> onUnbindClick(nid, v));
        // isAdded keeps repeated failures from showing the dialog twice.
        if (!confirmDialog.isAdded())
            confirmDialog.show(getChildFragmentManager(), BindQRImgFifthFragment.class.getName());
    }

    /**
     * Copies the message, confirms with a toast and ends the bind activity.
     */
    private void onCopyClick(String msg, View v) {
        ClipboardUtils.copyText(msg);
        UtilToast.show(getString(R.string.copied_to_clipboard));
        getActivity().finish();
    }

    private void onCloseClick(View v) {
        getActivity().finish();
    }

    /**
     * Opens the unbind screen for the NID reported with -4026.
     */
    private void onUnbindClick(String nid, View v) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DEVICE_ID", nid);
        navigate(R.id.to_unbind_frag, args, getNavOptions());
    }

    /**
     * Stopping the timer first keeps onTick from calling this again every second.
     */
    private void showFailureDialog() {
        if (tickDisposable != null && !tickDisposable.isDisposed()) {
            tickDisposable.dispose();
        }
        showResultDialog(getString(R.string.bind_failed_normal), null, "");
    }

    /**
     * Disposing all three subscriptions stops callbacks that would touch the binding or activity
     * after destruction; open dialogs are closed too.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (statusDisposable != null && !statusDisposable.isDisposed()) {
            statusDisposable.dispose();
        }
        if (tickDisposable != null && !tickDisposable.isDisposed()) {
            tickDisposable.dispose();
        }
        if (deviceDisposable != null && !deviceDisposable.isDisposed()) {
            deviceDisposable.dispose();
        }

        if (confirmDialog != null && confirmDialog.isAdded())
            confirmDialog.dismiss();
        if (inputDialog != null && inputDialog.isAdded())
            inputDialog.dismiss();
    }
}
