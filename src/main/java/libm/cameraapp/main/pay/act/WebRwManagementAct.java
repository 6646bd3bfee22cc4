/*
 * Shows the user's PayPal subscriptions in a web page and carries out the page's cancel, rebuy and
 * filter actions. On start it requests the subscription list for the user. On success it builds
 * one JSON object holding that data, the user's devices, the optional package type, the language
 * and a debug flag, stores it in tag, and only then loads the page. The page reads it through
 * subscriptionData(). When the page calls back, a cancellation is checked against the device list,
 * confirmed in a dialog and sent to the server. A rebuy opens the 4G or cloud purchase screen for
 * the matching device. A type selection updates the header label, and tapping that label asks the
 * page to show its picker.
 */
package libm.cameraapp.main.pay.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.my.act.webview.WebPurchHistoryAct;

import libp.camera.com.ComWebAct;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebRwManagementAct extends ComWebAct {
    private UserDevice userDevice;
    private long userId, accessId;

    private ArrayList deviceList;

    /**
     * Set from the page's formattedPackageName when a cancellation starts. It is used later in the
     * success message.
     */
    private String packageName = "";
    private String packageLabel = "";
    /**
     * -1 means no package type was given. Then the label shows all packages and the page JSON has
     * no packageType.
     */
    private int packageType = -1;


    //退订弹出框
    private DialogDes_1 confirmDialog;

    /**
     * Bridge for the page, registered as injectedAndroid. Its methods run on a background thread,
     * so UI changes are posted to tvAction.
     */
    class H5JspHandler {
        //H5 -> android 取消订阅
        @JavascriptInterface
        public void cancelSubscription(String userJson) {
            UtilLog.logDebug(WebRwManagementAct.class.getSimpleName(), "cancelSubscription : " + userJson);
            // The JSON must contain uid, did, subscriptionId and formattedPackageName. If it is
            // malformed or any key is missing, a RuntimeException is thrown.
            try {
                JSONObject obj = new JSONObject(userJson);
                long uid = obj.getLong("uid");
                long did = obj.getLong("did");
                String subscriptionId = obj.getString("subscriptionId");
                packageName = obj.getString("formattedPackageName");
                showCancelDialog(uid, did, subscriptionId);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

        }

        //复购
        @JavascriptInterface
        public void rebuy(String params) {
            UtilLog.logDebug(WebRwManagementAct.class.getSimpleName(), "rebuy : " + params);
            try {
                JSONObject obj = new JSONObject(params);
                long did = obj.getLong("did");
                // This is the page's package type, not the field. A value of 2 selects the 4G
                // purchase page in openRebuyPurchase.
                int packageType = obj.getInt("packageType");
                openRebuyPurchase(did, packageType);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @JavascriptInterface
        public void didSelectPackageType(String data) {
            UtilLog.logDebug(WebRwManagementAct.class.getSimpleName(), "didSelectPackageType : " + data);
            try {
                JSONObject obj = new JSONObject(data);
                // A missing type key or the string "null" both show "all packages". The string "0"
                // shows the cloud label, and any other value shows the 4G label.
                if (obj.has("type")) {
                    String type = obj.getString("type");
                    if (!type.equals("null")) {
                        String label;
                        if (type.equals("0")) {
                            label = getString(R.string.cloud_package);
                        } else {
                            //TYPE_4G
                            label = getString(R.string.flow_4g_package);
                        }
                        // Posting to tvAction runs the label change on the UI thread, not on the
                        // bridge thread.
                        binding.tvAction.post(() -> setPackageLabel(label));
                    } else {
                        binding.tvAction.post(() -> binding.tvAction.setText(R.string.all_package));

                    }
                } else {
                    binding.tvAction.post(() -> binding.tvAction.setText(getString(R.string.all_package)));
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        private void setPackageLabel(String label) {
            binding.tvAction.setText(label);
        }

        @JavascriptInterface
        public String subscriptionData() {
            UtilLog.logDebug(WebRwManagementAct.class.getSimpleName(), " subscriptionData json :" + tag);
            return tag;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            userDevice = (UserDevice) savedInstanceState.getSerializable("EXTRA_USER_DEVICE");
            userId = savedInstanceState.getLong("EXTRA_USER_ID", 0);
            accessId = savedInstanceState.getLong("EXTRA_ACCESSID", 0);
            packageType = savedInstanceState.getInt("EXTRA_PACKAGE_TYPE", -1);
            deviceList = (ArrayList) savedInstanceState.getSerializable("EXTRA_DEVICE_LIST");
        } else {
            userDevice = (UserDevice) getIntent().getExtras().getSerializable("EXTRA_USER_DEVICE");
            userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0);
            accessId = getIntent().getExtras().getLong("EXTRA_ACCESSID", 0);
            packageType = getIntent().getExtras().getInt("EXTRA_PACKAGE_TYPE", -1);
            deviceList = (ArrayList) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        }

        binding.webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");

        // The page itself is loaded only inside this request's success branch, after tag is
        // filled.
        loadSubscriptionData(userId);
        updatePackageTypeLabel();

        // A tap does not change the label here. It asks the page to show its picker, and the page
        // reports the choice through didSelectPackageType.
        binding.tvAction.setOnClickListener(this::onPackageTypeClicked);
    }

    private void onPackageTypeClicked(View view) {
        binding.webView.loadUrl("javascript:showPackageTypePicker()");
    }

    private void updatePackageTypeLabel() {
        binding.tvAction.setVisibility(View.VISIBLE);
        String label;
        if (packageType > -1) {
            // The field treats 2 as 4G and any other non-negative value as cloud. For example, 0
            // or 1 gives the cloud label.
            int typeStringRes = packageType == 2 ? R.string.flow_4g_package : R.string.cloud_package;
            label = getString(typeStringRes);
        } else {
            label = getString(R.string.all_package);
        }
        binding.tvAction.setText(label);
    }

    private void loadSubscriptionData(long userId) {
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case -401:
                        break;
                    case 0:
                        try {
                            // Starts from the whole response body, then replaces its data member
                            // with the result of parsedData.
                            JSONObject mainJson = new JSONObject(UtilGson.toJson(body));
                            mainJson.put("data", parsedData(body.data));
                            JSONArray devArray = new JSONArray();
                            // Each entry becomes an object with devName, did and devType, in list
                            // order.
                            for (Object item : deviceList) {
                                UserDevice userDevice = (UserDevice) item;
                                JSONObject devObj = new JSONObject();
                                devObj.put("devName", userDevice.device.getDevName());
                                devObj.put("did", userDevice.device.getId());
                                devObj.put("devType", userDevice.device.getDevType());
                                devArray.put(devObj);
                            }
                            mainJson.put("devices", devArray);
                            // packageType is added only when one was given, so the page can apply
                            // that filter.
                            if (packageType > -1) {
                                mainJson.put("packageType", packageType);
                            }
                            mainJson.put("language", language);
                            mainJson.put("debug", UtilHttp.getInstance().isCustomEnv());
                            tag = mainJson.toString();
                            UtilLog.logDebug(WebRwManagementAct.class.getSimpleName(), " mainJson : " + tag);
                            // The URL is loaded after tag is set, so the page never reads the JSON
                            // before it exists.
                            binding.webView.loadUrl(url);
                        } catch (JSONException e) {
                            UtilLog.logDebug(WebRwManagementAct.class.getSimpleName(), " json error : " + e.getMessage());
                        }
                        break;
                    case -4045:
                        UtilToast.showError(getString(R.string.http_code_non_original_sim_card));
                        break;
                    case -429:
                        UtilToast.showError(getString(R.string.http_code_429));
                        break;
                    default:
                        // Locale.ENGLISH keeps the code's digits in ASCII. For example, code -500
                        // shows as the generic message text followed by " : -500".
                        UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                        break;
                }
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getPaypalSubscriptionList(
                        UtilAes.encrypt(String.valueOf(userId))),
                httpObserver,
                1
        );
    }

    private void showCancelDialog(long uid, long did, String subscriptionId) {
        boolean dev_bool = false;
        // The subscription can be cancelled only for a device in this user's list. If the did does
        // not match any device, an error is shown and no dialog opens.
        for (Object item : deviceList) {
            UserDevice dev = (UserDevice) item;
            if (dev.device.getId() == did) {
                dev_bool = true;
                break;
            }
        }
        if (!dev_bool) {
            UtilToast.showError(getString(R.string.http_code_4032));
            return;
        }
        // The dialog is made once and reused. Its listener is set again on each call, so
        // confirming uses the latest uid and subscriptionId.
        if (confirmDialog == null) {
            confirmDialog = new DialogDes_1(getString(R.string.confirm_cancel), null, true);
        }
        confirmDialog.setClickListeners(null, v -> {
            requestCancelSubscription(uid, subscriptionId);
            confirmDialog.dismiss();
        });
        // Checking isAdded stops the same fragment from being shown twice when the page calls
        // again while it is open.
        if (!confirmDialog.isAdded()) {
            confirmDialog.show(getSupportFragmentManager(), "des1Dialog");
        }
    }

    private void requestCancelSubscription(long uid, String subscriptionId) {
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case -401:
                        return;
                    case 0:
                        UtilToast.showSuccess(String.format(getString(R.string.subscription_cancelled_msg), packageName));
                        // After a successful cancel, the web view goes back one page.
                        binding.webView.goBack();
                        break;
                    case -4045:
                        UtilToast.showError(getString(R.string.http_code_non_original_sim_card));
                        break;
                    case -429:
                        UtilToast.showError(getString(R.string.http_code_429));
                        break;
                    default:
                        UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                        break;
                }
            }
        };
        disposables.add(httpObserver);
        // The uid and the subscription id are each encrypted before they are sent.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().cancelPaypalSubscription(
                        UtilAes.encrypt(String.valueOf(uid)),
                        UtilAes.encrypt(subscriptionId)), httpObserver,
                5);
    }

    private void openRebuyPurchase(long did, int packageType) {
        try {
            // A null or empty device list returns without any message.
            if (deviceList == null || deviceList.isEmpty()) {
                return;
            }
            UtilLog.logDebug(WebPurchHistoryAct.class.getSimpleName(), "userDevices >0");
            boolean b_is_4g;
            for (Object item : deviceList) {
                UserDevice dev = (UserDevice) item;
                if (dev.device.getId() == did) {
                    // A packageType of 2 chooses the 4G purchase page and title and sets
                    // EXTRA_DEVICE_IS_4G to 1. Any other value chooses the cloud page and sets it
                    // to 0.
                    b_is_4g = packageType == 2;
                    Intent intent = new Intent(this, WebPurchAct.class);
                    intent.putExtra("EXTRA_USER_DEVICE", dev);
                    intent.putExtra("EXTRA_DEVICE_ID", did);
                    intent.putExtra("EXTRA_USER_ID", userId);
                    intent.putExtra("EXTRA_ACCESSID", accessId);
                    intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(b_is_4g ? R.string.my_4g : R.string.cloud_buy_title));
                    intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl(b_is_4g ? "buy4gflow.html" : "buycloud.html"));
                    intent.putExtra("EXTRA_DEVICE_IS_4G", b_is_4g ? 1 : 0);
                    intent.putExtra("EXTRA_DEVICE_LIST", deviceList);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
                    return;
                }
            }
            // Reached only when no device in the list has the requested did.
            UtilToast.showError(getString(R.string.http_code_4032));
        } catch (Exception e) {
        }
    }


    //系统重建activity时保存数据
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in onCreate, including EXTRA_PACKAGE_TYPE, so a rebuilt
        // activity keeps the same filter and device list.
        outState.putSerializable("EXTRA_USER_DEVICE", userDevice);
        outState.putLong("EXTRA_USER_ID", userId);
        outState.putLong("EXTRA_ACCESSID", accessId);
        outState.putSerializable("EXTRA_DEVICE_LIST", deviceList);
        outState.putInt("EXTRA_PACKAGE_TYPE", packageType);
    }
}
