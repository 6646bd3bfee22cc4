/*
 * Handles the reply to a request for all cloud orders on behalf of WebPurchHistoryAct. On success
 * it turns the response body into JSON, swaps in the parsed data, and adds the activity's device
 * list, language and package type. It then stores the resulting string on the activity and passes
 * it to the page's loadAllOrderList function. Other codes show a toast. The activity field is used
 * in every branch except -401, so it must be set before a response arrives.
 */
package libm.cameraapp.main.my.act.webview;

import java.util.ArrayList;
import java.util.Locale;

import libm.cameraapp.main.R;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;

import org.json.JSONArray;
import org.json.JSONObject;

class AllOrderListObserver extends HttpObserver<HttpBody> {
    /**
     * The activity whose WebView and private state this observer reaches through the activity's
     * static package-level accessors.
     */
    WebPurchHistoryAct activity;

    @Override
    public void onNext(HttpBody body) {
        super.onNext(body);
        // For -401 the method returns right after super.onNext, so nothing is stored, shown or
        // toasted.
        if (body.code == -401) return;
        if (body.code == 0)
            try {
                JSONObject jsonObject = new JSONObject(UtilGson.toJson(body));
                jsonObject.put("data", ComWebAct.parsedData(body.data));
                // The devices key is added only for a non-null, non-empty list, so an empty list
                // sends a payload without devices.
                if (WebPurchHistoryAct.getDeviceList(this.activity) != null && !WebPurchHistoryAct.getDeviceList(this.activity).isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    ArrayList list = WebPurchHistoryAct.getDeviceList(this.activity);
                    for (Object o : list) {
                        UserDevice device = (UserDevice) o;
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("devName", device.device.getDevName());
                        jsonObject1.put("did", device.device.getId());
                        jsonObject1.put("devType", device.device.getDevType());
                        jsonArray.put(jsonObject1);
                    }
                    jsonObject.put("devices", jsonArray);
                }
                jsonObject.put("language", this.activity.language);
                jsonObject.put("packageType", WebPurchHistoryAct.getPackageType(this.activity));
                WebPurchHistoryAct.setAllOrderStr(this.activity, jsonObject.toString());
                UtilLog.debug(WebPurchHistoryAct.class.getSimpleName(), " allOrderStr : " + WebPurchHistoryAct.getAllOrderStr(this.activity));
                // JSONObject.quote escapes the whole JSON text into one JavaScript string literal,
                // so the page receives a string it must parse itself.
                this.activity.binding.webView.evaluateJavascript("loadAllOrderList(" + JSONObject.quote(WebPurchHistoryAct.getAllOrderStr(this.activity)) + ")", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else if (body.code == -429) {
            UtilToast.show(this.activity.getString(R.string.http_code_429));
        } else {
            // For example, code 500 shows the http_code_other_1 text followed by " : 500".
            // Locale.ENGLISH keeps the digits ASCII.
            UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                    this.activity.getString(R.string.http_code_other_1), body.code));
        }
    }

    protected AllOrderListObserver() {
        super(null, false);
    }
}
