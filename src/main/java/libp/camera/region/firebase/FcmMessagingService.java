/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the pushType field of its JSON
 * payload. Share and reminder payloads go to UtilPush handlers, and event payloads go there too
 * unless they are stale. Attention payloads become a ShareMsgBean posted on a UtilLiveDataBus
 * channel. A refreshed registration token is saved in shared preferences.
 */
package libp.camera.region.firebase;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import libp.camera.region.UtilPush;
import libp.camera.tool.UtilLiveDataBus;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.bean.ShareMsgBean;

import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Only the data-map entry named payload is read; a message without it is logged and
        // otherwise ignored.
        String payload = message.getData().get("payload");
        UtilLog.logDebug(FcmMessagingService.class.getSimpleName(), " onMessageReceived : " + payload);
        if (payload != null) {
            try {
                int pushType = -1;
                // The string maps to a code from 0 to 3, and any other pushType leaves -1 so
                // nothing below runs. A missing pushType makes getString throw, which the catch at
                // the end swallows.
                switch (new JSONObject(payload).getString("pushType")) {
                    case "SHARE":
                        pushType = 0;
                        break;
                    case "REMINDER":
                        pushType = 1;
                        break;
                    case "EVENT":
                        pushType = 2;
                        break;
                    case "ATTENTION":
                        pushType = 3;
                        break;
                }

                if (pushType == 0) {
                    UtilPush.getInstance().handleSharePush(payload);
                } else if (pushType == 1) {
                    UtilPush.getInstance().handleExpirationPush(payload);
                } else if (pushType == 2) {
                    if (!TextUtils.isEmpty(payload)) {
                        // pushTime is compared in whole seconds against the current epoch time; a
                        // non-numeric value throws and is swallowed by the catch.
                        long pushTime = Long.parseLong(new JSONObject(payload).getString("pushTime"));
                        long bootSecond = System.currentTimeMillis() / 1000L;
                        // Example: pushTime 1000 and now 1200 gives 200, which is over 180, so the
                        // event is dropped; at exactly 180 seconds it is still handled.
                        if (bootSecond - pushTime > 3 * 60) {
                            //超过3分钟不处理
                            return;
                        }
                    }

                    UtilPush.getInstance().handleDevicePush(payload);
                } else if (pushType == 3) {
                    String title = (new JSONObject(payload)).optString("title");
                    String content = (new JSONObject(payload)).optString("content");
                    // optString yields an empty string for absent keys, so both fields must be
                    // present and non-empty before anything is posted.
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) return;

                    ShareMsgBean shareMsgBean = new ShareMsgBean();
                    shareMsgBean.setContent(content);
                    shareMsgBean.setTitle(title);
                    UtilLiveDataBus.getInstance().getChannel("action.custom.attention.push.message")
                            .postValue(shareMsgBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UtilLog.logDebug(FcmMessagingService.class.getSimpleName(), " token : " + token);
        // Stored under SHARE_TOKEN_FCM; each new token overwrites the previous one.
        UtilSharedPre.putString("SHARE_TOKEN_FCM", token);
    }
}
