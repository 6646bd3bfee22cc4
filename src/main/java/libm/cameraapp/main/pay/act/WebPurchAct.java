/*
 * Shows a web page that sells cloud storage or a 4G plan for one device and connects it to the
 * server. onCreate reads the device and user from the saved state or the intent and registers
 * H5JspHandler. For a 4G device it fetches the iccid first. loadPackages then fetches the package
 * list, packs it with the device fields into tag, and only after that loads the page. Calls from
 * the page are posted to the main thread, where server requests run and openPage forwards the
 * shared extras to the result pages.
 */
package libm.cameraapp.main.pay.act;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import libm.cameraapp.main.R;
import libm.cameraapp.main.pay.WebPurchIccidHelper;

import libp.camera.com.ComWebAct;
import libp.camera.com.databinding.ComActWebBinding;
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

/**
 * Buying cloud storage or a 4G data plan for one device: the page (buycloud.html / buy4gflow.html)
 * lists the packages and calls back through injectedAndroid; the result comes back through the pay
 * result pages.
 */
public class WebPurchAct extends ComWebAct {
    /**
     * Restored from the saved bundle when one exists, otherwise taken from the launch intent;
     * openPage passes all of them on.
     */
    private UserDevice userDevice;
    private long userId, accessId;
    /**
     * Only passed on, by openPage and onSaveInstanceState; nothing here reads its elements.
     */
    private ArrayList deviceList;
    /**
     * 1 for a 4G data plan, 0 for cloud storage.
     */
    private int deviceIs4G;
    /**
     * Whether a 4G plan's page offers the data details page; false when that page opened this one.
     */
    private boolean showDataDetails;
    /**
     * The package of the order placed last, and when, which the result page looks the order up by.
     */
    private JSONObject orderPackage;
    /**
     * Seconds since the epoch, taken when the server accepted the order, not when payment
     * finished.
     */
    private long orderTime;

    /**
     * Called on a WebView binder thread.
     */
    class H5JspHandler {
        //H5 -> android 页面数据
        @JavascriptInterface
        public String purchaseData() {
            // tag holds the JSON string built in loadPackages, and the page parses it itself.
            UtilLog.logDebug(WebPurchAct.class.getSimpleName(), "purchaseData : " + tag);
            return tag;
        }

        //H5 -> android 下单：订单号通过 onOrderCreated(orderId) 回传给页面
        @JavascriptInterface
        public void createOrder(String packageJson) {
            UtilLog.logDebug(WebPurchAct.class.getSimpleName(), "createOrder : " + packageJson);
            // Parsing happens on the bridge thread before posting, so malformed JSON throws a
            // RuntimeException there and requestOrder is never reached.
            JSONObject pkg = parse(packageJson);
            ((ComActWebBinding) binding).webView.post(() -> requestOrder(pkg));
        }

        //H5 -> android 支付页面确认后查询订单状态
        @JavascriptInterface
        public void onApprove(String orderId) {
            UtilLog.logDebug(WebPurchAct.class.getSimpleName(), "onApprove : " + orderId);
            ((ComActWebBinding) binding).webView.post(() -> checkOrder(orderId));
        }

        //H5 -> android 订阅套餐
        @JavascriptInterface
        public void subscribe(String packageJson) {
            UtilLog.logDebug(WebPurchAct.class.getSimpleName(), "subscribe : " + packageJson);
            // As in createOrder, the JSON is parsed before the work is posted to the main thread.
            JSONObject pkg = parse(packageJson);
            ((ComActWebBinding) binding).webView.post(() -> requestSubscription(pkg));
        }

        //H5 -> android 领取免费云存
        @JavascriptInterface
        public void freeCloud() {
            ((ComActWebBinding) binding).webView.post(() -> openPage(new Intent(WebPurchAct.this, PayFreeResAct.class)));
        }

        //H5 -> android 4G 流量详情
        @JavascriptInterface
        public void dataDetails() {
            // The intent is built on the bridge thread but started on the main thread, where
            // openPage adds the shared extras.
            Intent intent = new Intent(WebPurchAct.this, WebFlowDetailsAct.class);
            intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.data_details));
            intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("dataDetails.html"));
            ((ComActWebBinding) binding).webView.post(() -> openPage(intent));
        }

        /**
         * Wraps the checked JSONException in an unchecked one, because the bridge methods declare
         * no exceptions.
         */
        private JSONObject parse(String json) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation, the saved bundle holds the keys that onSaveInstanceState writes. On
        // a first launch, EXTRA_USER_DEVICE must be present, because it is cast and used without a
        // check.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        userDevice = (UserDevice) extras.getSerializable("EXTRA_USER_DEVICE");
        userId = extras.getLong("EXTRA_USER_ID", 0);
        accessId = extras.getLong("EXTRA_ACCESSID", 0);
        deviceIs4G = extras.getInt("EXTRA_DEVICE_IS_4G", 0);
        deviceList = (ArrayList) extras.getSerializable("EXTRA_DEVICE_LIST");
        // Defaults to true, so the data details entry is hidden only when a caller explicitly
        // passes false.
        showDataDetails = extras.getBoolean("extra_is_data_details", true);

        ((ComActWebBinding) binding).webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");

        // A 4G plan is bought for the SIM card, whose iccid is read from the server's device list.
        if (deviceIs4G == 1) {
            // An empty result keeps the iccid the device already had; the page load waits for this
            // query whether it finds an iccid or not.
            WebPurchIccidHelper.queryIccid(this, userId, userDevice.device.getId(), disposables, result -> {
                if (!result.isEmpty()) userDevice.device.setIccid(result);
                loadPackages();
            });
        } else {
            loadPackages();
        }
    }

    /**
     * The page is loaded once the packages are known, so it always finds tag set.
     */
    private void loadPackages() {
        // This is a raw HttpObserver, so body.data is cast to String before it is parsed.
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // Code -401 returns silently; any other non-zero code shows a toast with the
                // number, and the page stays unloaded.
                if (body.code == -401) return;
                if (body.code != 0) {
                    UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    // body.data must be a JSON array string. If it or any put throws a
                    // JSONException, the error is only logged and the page is not loaded.
                    data.put("packages", new JSONArray((String) body.data));
                    data.put("did", userDevice.device.getId());
                    data.put("devName", userDevice.device.getDevName());
                    data.put("is4G", deviceIs4G);
                    data.put("iccid", iccid());
                    data.put("freeCloud", userDevice.device.freeCloud);
                    data.put("freeContent", userDevice.device.freeContent);
                    // True only for a 4G plan whose page was not opened from the details page:
                    // is4G 1 with showDataDetails true gives true, while cloud storage always
                    // gives false.
                    data.put("dataDetails", deviceIs4G == 1 && showDataDetails);
                    data.put("language", language);
                    tag = data.toString();
                    ((ComActWebBinding) binding).webView.loadUrl(url);
                } catch (JSONException e) {
                    UtilLog.logDebug(WebPurchAct.class.getSimpleName(), " json error : " + e.getMessage());
                }
            }
        };
        disposables.add(httpObserver);
        // A 4G device asks for package type 2 and any other device for 0; the value is encrypted
        // like every other parameter.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getCloudServices(
                UtilAes.encrypt(String.valueOf(deviceIs4G == 1 ? 2 : 0))), httpObserver, 1);
    }

    /**
     * Builds the order body shared by one-time orders and subscriptions; both callers encrypt its
     * Gson form before buildDataMap.
     */
    private Map<String, String> orderParams(JSONObject pkg) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("accessId", String.valueOf(accessId));
        params.put("did", String.valueOf(userDevice.device.getId()));
        params.put("tid", userDevice.device.getTid());
        // optString gives an empty string for a missing key, so a package without id or newPrice
        // still produces an order body.
        params.put("csid", pkg.optString("id"));
        params.put("sContent", serialOf(pkg));
        params.put("price", pkg.optString("newPrice"));
        params.put("iccid", iccid());
        return params;
    }

    private String iccid() {
        // A null iccid becomes an empty string, so neither the order map nor the page JSON holds
        // null.
        return userDevice.device.getIccid() == null ? "" : userDevice.device.getIccid();
    }

    /**
     * The package's serial: sContent for cloud storage, packageNumber for a 4G plan.
     */
    private static String serialOf(JSONObject pkg) {
        // A package that has sContent uses it even when it also carries packageNumber.
        return pkg.has("sContent") ? pkg.optString("sContent") : pkg.optString("packageNumber");
    }

    private void requestOrder(JSONObject pkg) {
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                if (body.code == -401) return;
                if (body.code != 0) {
                    UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    return;
                }
                // Set only after the server accepts an order; until the first accepted order,
                // checkOrder ignores every reply.
                orderPackage = pkg;
                orderTime = System.currentTimeMillis() / 1000L;
                // The reply data is JSON with an orderId. JSONObject.quote turns it into a valid
                // JavaScript string literal for onOrderCreated.
                String orderId = UtilGson.fromJson((String) body.data, JsonObject.class).get("orderId").getAsString();
                ((ComActWebBinding) binding).webView.evaluateJavascript("onOrderCreated(" + JSONObject.quote(orderId) + ")", null);
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().createPaypalOrder(
                UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(orderParams(pkg))))), httpObserver, 1);
    }

    /**
     * Whether the order was paid decides the result page's start: a paid order is then looked up
     * by its package, an unpaid one ends on the failure result.
     */
    private void checkOrder(String orderId) {
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                // Without an accepted order nothing opens, and a -401 reply also ends silently.
                if (body.code == -401 || orderPackage == null) return;
                // A paid result needs both code 0 and status 1. Any other code, or any other
                // status, opens the result page with false, so a failed lookup still shows a
                // result.
                boolean paid = body.code == 0
                        && UtilGson.fromJson((String) body.data, JsonObject.class).get("status").getAsInt() == 1;
                Intent intent = new Intent(WebPurchAct.this, PayNeiResAct.class);
                intent.putExtra("EXTRA_RESULT", paid);
                intent.putExtra("EXTRA_TIME", orderTime);
                try {
                    // Only the package is sent as result data, with orderTime; the order id is not
                    // passed on.
                    intent.putExtra("EXTRA_RESULT_DATA", new JSONObject().put("package", orderPackage).toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                openPage(intent);
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getPaypalOrderStatus(UtilAes.encrypt(orderId)), httpObserver, 1);
    }

    private void requestSubscription(JSONObject pkg) {
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                if (body.code == -401) return;
                if (body.code != 0) {
                    UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    return;
                }
                // The reply data must be JSON with subscriptionId and status, which the result
                // page receives with the package's packageNumber.
                JsonObject subscription = UtilGson.fromJson((String) body.data, JsonObject.class);
                Intent intent = new Intent(WebPurchAct.this, PayWaiResAct.class);
                intent.putExtra("is_paypal_subscription", true);
                intent.putExtra("subscriptionId", subscription.get("subscriptionId").getAsString());
                intent.putExtra("subscription_status", subscription.get("status").getAsInt());
                // packageNumber is read directly, so a cloud package that has only sContent sends
                // an empty string.
                intent.putExtra("EXTRA_DEVICE_ICCID_PACKAGENUMBER", pkg.optString("packageNumber"));
                openPage(intent);
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().createPaypalSubscription(
                UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(orderParams(pkg))))), httpObserver, 1);
    }

    /**
     * Every page opened from here gets the device, the user and the device list.
     */
    private void openPage(Intent intent) {
        intent.putExtra("EXTRA_USER_DEVICE", userDevice);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_ACCESSID", accessId);
        intent.putExtra("EXTRA_DEVICE_IS_4G", deviceIs4G);
        intent.putExtra("EXTRA_DEVICE_LIST", deviceList);
        // Every page opened this way gets the same slide-in animation.
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }

    //系统重建activity时保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_USER_DEVICE", userDevice);
        outState.putLong("EXTRA_USER_ID", userId);
        outState.putLong("EXTRA_ACCESSID", accessId);
        outState.putInt("EXTRA_DEVICE_IS_4G", deviceIs4G);
        outState.putSerializable("EXTRA_DEVICE_LIST", deviceList);
        // showDataDetails is saved here, although openPage does not forward it to other pages.
        outState.putBoolean("extra_is_data_details", showDataDetails);
    }
}
