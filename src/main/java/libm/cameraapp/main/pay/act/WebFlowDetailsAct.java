/*
 * Shows a device's mobile-data usage page in the web view and links it to the purchase screen.
 * Device, user and device-list values come from the launching intent, or from the saved state when
 * the activity is rebuilt, and are saved again in onSaveInstanceState. Before the page loads, a
 * JSON string with the language, the device ICCID and an admin flag is put in tag, which the page
 * reads through the injected bridge. When loading finishes, loadRenewList runs, and only after it
 * succeeds are the usage log and current package usage fetched. Each result is pushed into the
 * page by calling one of its JavaScript functions.
 */
package libm.cameraapp.main.pay.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;

import libm.cameraapp.main.R;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFlowDetailsAct extends ComWebAct {
    private UserDevice userDevice;
    private long userId, accessId;
    private int deviceIs4G;
    private ArrayList deviceList;

    class H5JspHandler {

        /**
         * Gives the page the JSON built in onCreate. It must be set before loadUrl so the page can
         * read it once it has loaded.
         */
        @JavascriptInterface
        public String data() {
            UtilLog.logDebug(WebFlowDetailsAct.class.getSimpleName(), " data json :" + tag);
            return tag;
        }

        //流量使用详情界面，H5调该方法打开充值界面，所以不需要参数传过来
        @JavascriptInterface
        public void claimFreePackage(String s) {
            // The string from the page is ignored, and the purchase screen opens with this
            // activity's own device and user values.
            openPurchase();
        }

        //流量使用详情界面，H5调该方法打开充值界面，所以不需要参数传过来
        @JavascriptInterface
        public void purchasePackage(String s) {
            openPurchase();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the intent, so a rebuilt activity uses the values
        // written by onSaveInstanceState, under the same keys.
        if (savedInstanceState != null) {
            userDevice = (UserDevice) savedInstanceState.getSerializable("EXTRA_USER_DEVICE");
            userId = savedInstanceState.getLong("EXTRA_USER_ID", 0);
            accessId = savedInstanceState.getLong("EXTRA_ACCESSID", 0);
            deviceIs4G = savedInstanceState.getInt("EXTRA_DEVICE_IS_4G", 0);
            deviceList = (ArrayList) savedInstanceState.getSerializable("EXTRA_DEVICE_LIST");
        } else {
            userDevice = (UserDevice) getIntent().getExtras().getSerializable("EXTRA_USER_DEVICE");
            userId = getIntent().getExtras().getLong("EXTRA_USER_ID", 0);
            accessId = getIntent().getExtras().getLong("EXTRA_ACCESSID", 0);
            deviceIs4G = getIntent().getExtras().getInt("EXTRA_DEVICE_IS_4G", 0);
            deviceList = (ArrayList) getIntent().getExtras().getSerializable("EXTRA_DEVICE_LIST");
        }
        //添加一个可以与H5交互的接口,new的H5JspHandler类用于去实现JS调用Android代码
        binding.webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("language", language);
            jsonObject.put("iccid", userDevice.device.getIccid());
            // isAdmin is true only when the device role is 0.
            jsonObject.put("isAdmin", userDevice.device.getRole() == 0);
            tag = jsonObject.toString();
            // The page is loaded only if the JSON above was built without an exception, because
            // loadUrl sits inside the same try.
            binding.webView.loadUrl(url);
        } catch (JSONException e) {
        }

        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The callback can arrive after the view binding has been released, so it returns
                // early when the binding is null.
                if (binding == null) return;
                //进度条改变后被调用
                if (newProgress != 100) {
                    //加载中
                    if (binding.progressBar.getVisibility() == View.GONE) {
                        binding.progressBar.setVisibility(View.VISIBLE);
                    }
                    binding.progressBar.setProgress(newProgress);
                } else {
                    //加载完成
                    if (binding.progressBar.getVisibility() == View.VISIBLE) {
                        // The bar is visible only while a load is in progress. Checking it means
                        // the data requests run once per load, even if 100 is reported more than
                        // once.
                        loadRenewList();
                    }
                    binding.progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void loadPackageUsage() {
        HttpObserver httpObserver = new HttpObserver(this, false) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case -401:
                        break;
                    case 0:
                        // Turns backslash-escaped quotes into plain quotes, longest run first
                        // (four backslashes, then three, two, one). If the single-backslash form
                        // went first, it would leave stray backslashes in the longer runs. Then
                        // quoted arrays are unwrapped: "[{\"a\":1}]" becomes "[{"a":1}]" and then
                        // [{"a":1}].
                        String dataJson = UtilGson.toJson(body.data).replace("\\\\\\\\\"", "\"").replace("\\\\\\\"", "\"")
                                .replace("\\\\\"", "\"").replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        // substring(2, length-2) drops the first two and last two characters. For
                        // a 10-character string it keeps indices 2 to 7.
                        UtilLog.logDebug(WebFlowDetailsAct.class.getSimpleName(), "get_device_current_package_usage : " + dataJson.substring(2, dataJson.length() - 2));
                        //将Json中的双引号去掉
                        binding.webView.loadUrl(String.format("javascript:loadFlowUsage(%s)", JSONObject.quote(dataJson.substring(2, dataJson.length() - 2))));
                        break;
                    default:
                        break;
                }
            }
        };
        // The observer is added to the shared disposables, so the activity's base class can
        // dispose of it with the other requests.
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDeviceCurrentPackageUsage(
                        UtilAes.encrypt(String.valueOf(userDevice.device.getIccid()))),
                httpObserver,
                1
        );
    }

    private void loadRenewList() {
        HttpObserver httpObserver = new HttpObserver(this, false) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case -401:
                        break;
                    case 0:
                        String dataJson = UtilGson.toJson(body.data).replace("\\\\\\\\\"", "\"").replace("\\\\\\\"", "\"")
                                .replace("\\\\\"", "\"").replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        UtilLog.logDebug(WebFlowDetailsAct.class.getSimpleName(), "get_device_renew_list : " + dataJson.substring(2, dataJson.length() - 2));
                        //将Json中的双引号去掉
                        binding.webView.loadUrl(String.format("javascript:loadSwiperContents(%s)", JSONObject.quote(dataJson.substring(2, dataJson.length() - 2))));
                        //请求数据成功后调用loadUsageLog和loadPackageUsage刷新
                        loadUsageLog();
                        loadPackageUsage();
                        break;
                    default:
                        break;
                }
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDeviceRenewList(
                        UtilAes.encrypt(String.valueOf(userDevice.device.getIccid()))),
                httpObserver,
                1
        );
    }


    private void loadUsageLog() {
        HttpObserver httpObserver = new HttpObserver(this, false) {
            @Override
            public void onNext(HttpBody body) {
                super.onNext(body);
                switch (body.code) {
                    case -401:
                        break;
                    case 0:
                        String dataJson = UtilGson.toJson(body.data).replace("\\\\\\\\\"", "\"").replace("\\\\\\\"", "\"")
                                .replace("\\\\\"", "\"").replace("\\\"", "\"").replace("\"[", "[").replace("]\"", "]");
                        UtilLog.logDebug(WebFlowDetailsAct.class.getSimpleName(), "usagelog : " + dataJson.substring(2, dataJson.length() - 2));
                        //将Json中的双引号去掉
                        binding.webView.loadUrl(String.format("javascript:loadFlowCharts(%s)", JSONObject.quote(dataJson.substring(2, dataJson.length() - 2))));
                        break;
                    default:
                        break;
                }
            }
        };
        disposables.add(httpObserver);
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getSimUsageLog(
                        UtilAes.encrypt(String.valueOf(userDevice.device.getIccid()))),
                httpObserver,
                1
        );
    }

    /**
     * Always opens the 4G data purchase page with EXTRA_DEVICE_IS_4G set to 1, whatever deviceIs4G
     * holds, and with the data-details flag false.
     */
    private void openPurchase() {
        Intent intent = new Intent(this, WebPurchAct.class);
        intent.putExtra("EXTRA_USER_DEVICE", userDevice);
        intent.putExtra("EXTRA_USER_ID", userId);
        intent.putExtra("EXTRA_ACCESSID", accessId);
        intent.putExtra("extra_is_data_details", false);
        intent.putExtra("EXTRA_ATC_WEB_TITLE", getString(R.string.my_4g));
        intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("buy4gflow.html"));
        intent.putExtra("EXTRA_DEVICE_IS_4G", 1);
        intent.putExtra("EXTRA_DEVICE_LIST", deviceList);
        startActivity(intent);
        // Slides the new screen in from the right while this one stays still.
        overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //系统重建activity时保存数据
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads from savedInstanceState. A key renamed in only
        // one place would lose that value when the activity is rebuilt.
        outState.putSerializable("EXTRA_USER_DEVICE", userDevice);
        outState.putLong("EXTRA_USER_ID", userId);
        outState.putLong("EXTRA_ACCESSID", accessId);
        outState.putInt("EXTRA_DEVICE_IS_4G", deviceIs4G);
        outState.putSerializable("EXTRA_DEVICE_LIST", deviceList);
    }
}
