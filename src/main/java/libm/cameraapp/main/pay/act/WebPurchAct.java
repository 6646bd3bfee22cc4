package libm.cameraapp.main.pay.act;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.webkit.JavascriptInterface;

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
    private UserDevice userDevice;
    private long userId, accessId;
    private ArrayList deviceList;
    /**
     * 1 for a 4G data plan, 0 for cloud storage.
     */
    private int deviceIs4G;
    private String iccid = "";

    /**
     * Called on a WebView binder thread.
     */
    class H5JspHandler {
        //H5 -> android 页面数据
        @JavascriptInterface
        public String purchaseData() {
            UtilLog.logDebug(WebPurchAct.class.getSimpleName(), "purchaseData : " + tag);
            return tag;
        }

        //H5 -> android 购买套餐
        @JavascriptInterface
        public void buy(String packageJson) {
            UtilLog.logDebug(WebPurchAct.class.getSimpleName(), "buy : " + packageJson);
            try {
                JSONObject pkg = new JSONObject(packageJson);
                ((ComActWebBinding) binding).webView.post(() -> createOrder(pkg));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        userDevice = (UserDevice) extras.getSerializable("EXTRA_USER_DEVICE");
        userId = extras.getLong("EXTRA_USER_ID", 0);
        accessId = extras.getLong("EXTRA_ACCESSID", 0);
        deviceIs4G = extras.getInt("EXTRA_DEVICE_IS_4G", 0);
        deviceList = (ArrayList) extras.getSerializable("EXTRA_DEVICE_LIST");

        ((ComActWebBinding) binding).webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");

        // A 4G plan is bought for the SIM card, whose iccid is read from the server's device list.
        if (deviceIs4G == 1) {
            WebPurchIccidHelper.queryIccid(this, userId, userDevice.device.getId(), disposables, result -> {
                iccid = result;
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
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                if (body.code == -401) return;
                if (body.code != 0) {
                    UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                    return;
                }
                try {
                    JSONObject data = new JSONObject();
                    data.put("packages", new JSONArray((String) body.data));
                    data.put("did", userDevice.device.getId());
                    data.put("devName", userDevice.device.getDevName());
                    data.put("is4G", deviceIs4G);
                    data.put("iccid", iccid);
                    data.put("language", language);
                    tag = data.toString();
                    ((ComActWebBinding) binding).webView.loadUrl(url);
                } catch (JSONException e) {
                    UtilLog.logDebug(WebPurchAct.class.getSimpleName(), " json error : " + e.getMessage());
                }
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getCloudServices(
                UtilAes.encrypt(String.valueOf(deviceIs4G == 1 ? 2 : 0))), httpObserver, 1);
    }

    private void createOrder(JSONObject pkg) {
        HttpObserver httpObserver = new HttpObserver(this, true) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                if (body.code == -401) return;
                if (body.code != 0) {
                    UtilToast.showError(String.format(Locale.ENGLISH, "%s : %d", getString(R.string.http_code_other_1), body.code));
                }
            }
        };
        disposables.add(httpObserver);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        params.put("accessId", String.valueOf(accessId));
        params.put("did", String.valueOf(userDevice.device.getId()));
        params.put("tid", userDevice.device.getTid());
        params.put("csid", pkg.optString("id"));
        params.put("sContent", pkg.optString("sContent"));
        params.put("price", pkg.optString("newPrice"));
        params.put("iccid", iccid);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().createPaypalOrder(
                UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(params)))), httpObserver, 1);
    }

    //系统重建activity时保存数据
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistableState) {
        super.onSaveInstanceState(outState, outPersistableState);
        outState.putSerializable("EXTRA_USER_DEVICE", userDevice);
        outState.putLong("EXTRA_USER_ID", userId);
        outState.putLong("EXTRA_ACCESSID", accessId);
        outState.putInt("EXTRA_DEVICE_IS_4G", deviceIs4G);
        outState.putSerializable("EXTRA_DEVICE_LIST", deviceList);
    }
}
