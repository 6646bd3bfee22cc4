/*
 * Shows the user's device-sharing messages in a WebView and sends the user's answer to each one.
 * onCreate requests the messages, wraps uid, data and language into tag and loads url, and the
 * page reads tag through getMessages. When the page reports an action, messageAction stores the
 * message JSON and submitMessageAction sends the action. On success, action 1 binds the shared
 * device, switches the main screen to its device tab and closes this screen; action 2 passes the
 * stored message to the page's updateMessageStatus.
 */
package libm.cameraapp.main.my.act.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import libm.cameraapp.main.ComMainAct;
import libm.cameraapp.main.R;

import libp.camera.com.ComWebAct;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.player.NIot;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;

import org.json.JSONException;
import org.json.JSONObject;

public class WebShareEventsAct extends ComWebAct {
    /**
     * Holds the JSON of the message most recently acted on, so the success handler for action 2
     * can hand it back to the page.
     */
    private String messageObjStr = "";

    class H5JspHandler {
        @JavascriptInterface
        public String getMessages() {
            return WebShareEventsAct.this.tag;
        }

        /**
         * Expects an action number and a messageObj carrying id, hostUid, shareUid and did; a
         * missing or mistyped field is caught and printed, and no request is sent.
         */
        @JavascriptInterface
        public void messageAction(String param1String) {
            try {
                JSONObject jsonObject = new JSONObject(param1String);
                int action = jsonObject.getInt("action");
                JSONObject messageObject = jsonObject.getJSONObject("messageObj");
                long messageId = messageObject.getLong("id");
                long hostUid = messageObject.getLong("hostUid");
                long shareUid = messageObject.getLong("shareUid");
                long deviceId = messageObject.getLong("did");
                // Stored before the request, so the reply handler sees the message this action
                // refers to.
                WebShareEventsAct.setMessageObjStr(WebShareEventsAct.this, messageObject.toString());
                WebShareEventsAct.handleMessageAction(WebShareEventsAct.this, messageId, hostUid, shareUid, deviceId, action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static accessors for messageObjStr, used by the bridge and the reply handler.
     */
    static String getMessageObjStr(WebShareEventsAct activity) {
        return activity.messageObjStr;
    }

    static void setMessageObjStr(WebShareEventsAct activity, String msg) {
        activity.messageObjStr = msg;
    }

    static void handleMessageAction(WebShareEventsAct activity,
                                    long messageId,
                                    long hostUid,
                                    long shareUid,
                                    long deviceId,
                                    int action) {
        activity.submitMessageAction(
                messageId, hostUid, shareUid, deviceId, action
        );
    }

    /**
     * Sends the action for one message and reacts to the reply; every id and the action travel as
     * AES-encrypted decimal text.
     */
    private void submitMessageAction(long messageId,
                                     long hostUid,
                                     long shareUid,
                                     long deviceId,
                                     int action) {
        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                if (httpBody.code == -401) return;
                // Every non-zero code except -401 ends here with a toast: -4032, -4038 and -429
                // have their own messages, and any other code is shown after a generic text.
                if (httpBody.code != 0) {
                    switch (httpBody.code) {
                        case -4032:
                            UtilToast.show(WebShareEventsAct.this.getString(R.string.http_code_4032));
                            break;
                        case -4038:
                            UtilToast.show(WebShareEventsAct.this.getString(R.string.http_code_4038));
                            break;
                        case -429:
                            UtilToast.show(WebShareEventsAct.this.getString(R.string.http_code_429));
                            break;
                        default:
                            UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                                    WebShareEventsAct.this.getString(R.string.http_code_other_1), httpBody.code));
                            break;
                    }
                    return;
                }
                if (action == 1) {
                    try {
                        // For action 1, the reply data is parsed as a JSON string that must
                        // contain tid. A devToken is optional, and binding happens only when both
                        // are non-empty. A parse failure is printed, and the tab switch and finish
                        // still happen.
                        JSONObject jSONObject = new JSONObject((String) httpBody.data);
                        String tid = jSONObject.getString("tid");
                        if (jSONObject.has("devToken")) {
                            String devToken = jSONObject.getString("devToken");
                            if (!TextUtils.isEmpty(devToken) && !TextUtils.isEmpty(tid)) {
                                NIot.bindDevice(devToken, tid);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The main activity is looked up by name and is null when it is not open, in
                    // which case only this screen closes.
                    ComMainAct mainActivity = (ComMainAct) UtilActivity.getInstance().getActivity("ComMainAct");
                    if (null != mainActivity) {
                        mainActivity.selectDeviceTab();
                    }
                    WebShareEventsAct.this.finish();
                } else {
                    // Actions other than 1 and 2 do nothing on success.
                    if (action != 2)
                        return;
                    WebShareEventsAct.this.binding.webView.evaluateJavascript("updateMessageStatus(" + JSONObject.quote(WebShareEventsAct.getMessageObjStr(WebShareEventsAct.this)) + ")", null);
                }
            }
        };
        this.disposables.add(httpObserver);
        String str1 = UtilAes.encrypt(String.valueOf(messageId));
        String str2 = UtilAes.encrypt(String.valueOf(hostUid));
        String str3 = UtilAes.encrypt(String.valueOf(shareUid));
        String str4 = UtilAes.encrypt(String.valueOf(deviceId));
        String str5 = UtilAes.encrypt(String.valueOf(action));
        // Arguments are passed in the order messageId, shareUid, hostUid, deviceId, action.
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().updateShareMessage(str1, str3, str2, str4, str5), httpObserver, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the intent has no EXTRA_USER_ID; the value is both sent to the server
        // and placed in tag as uid.
        long uiId = getIntent().getLongExtra("EXTRA_USER_ID", 0L);
        // Registered before loadUrl, so the page can call getMessages as soon as it runs.
        this.binding.webView.addJavascriptInterface(new H5JspHandler(), "injectedAndroid");
        HttpObserver<HttpBody> httpObserver = new HttpObserver<HttpBody>(this, true) {
            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                if (httpBody.code == -401)
                    return;
                if (httpBody.code == 0) {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("uid", uiId);
                        jSONObject.put("data", httpBody.data);
                        jSONObject.put("language", WebShareEventsAct.this.language);
                        // tag is filled before the page loads, so getMessages returns data on the
                        // first call; the reply data is placed as it is, without unescaping.
                        WebShareEventsAct.this.tag = jSONObject.toString();
                        UtilLog.info("megListWeb", "webUrl:" + WebShareEventsAct.this.url);
                        WebShareEventsAct.this.binding.webView.loadUrl(WebShareEventsAct.this.url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (httpBody.code == -429) {
                    UtilToast.show(WebShareEventsAct.this.getString(R.string.http_code_429));
                } else {
                    UtilToast.show(String.format(Locale.ENGLISH, "%s : %d",
                            WebShareEventsAct.this.getString(R.string.http_code_other_1), httpBody.code));
                }
            }
        };
        this.disposables.add(httpObserver);
        String str1 = UtilAes.encrypt(String.valueOf(uiId));
        String str2 = UtilAes.encrypt("1");
        String str3 = UtilAes.encrypt("1500");
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getShareMessages(str1, str2, str3), httpObserver, 1);
    }
}
