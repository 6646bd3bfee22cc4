/*
 * Turns JSON push payloads into Android notifications for device alerts, cloud-service expiry,
 * share changes and a support message. The device and expiry handlers decode Base64 fields, fetch
 * the device through UtilMyRoom and build inside its callback; the share handler builds directly
 * from the payload. Each path wraps an intent to the push broadcast activity in an immutable
 * PendingIntent keyed by a random ID, picks a channel and sound, fills shared content and posts
 * through postNotification. That method records IDs in one list shared by the instance and cancels
 * the oldest. Button and SOS alerts also open a push view on the UI thread.
 */
package libp.camera.region;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Future;

import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.Device;
import libp.camera.data.data.User;
import libp.camera.region.wai.R;
import libp.camera.tool.UtilActivity;
import libp.camera.tool.UtilLiveDataBus;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSSLValue;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.bean.ShareMsgBean;
import libp.camera.tool.glide.GlideApp;

import org.json.JSONObject;

public class UtilPush {

    /**
     * Raw list of posted notification IDs (boxed Integers) in posting order, oldest first;
     * postNotification reads and trims it, and the handle methods that reach it are synchronized
     * on the instance.
     */
    private final LinkedList notificationIds = new LinkedList();
    private static UtilPush instance;

    private void launchPushView(Device device, int notificationId, String imageurl) {
        // The lookup goes by the activity's simple name through UtilActivity; a null result means
        // no such activity is registered there.
        Activity calling = UtilActivity.getInstance().getActivity("Stream2Activity");
        // Nothing is launched when Stream2Activity is open and AppUtils.isAppForeground() is true. The
        // notification itself was already posted.
        if (calling != null && AppUtils.isAppForeground()) return;

        Intent intent = new Intent();
        intent.setAction("libm.cameraapp.main.calling.pushview");
        // The explicit component is set only from API 27 up; on API 26 and below the intent
        // resolves by its action alone.
        if (Build.VERSION.SDK_INT > 26) {
            ComponentName component = new ComponentName(Utils.getApp().getApplicationContext().getPackageName(), "libm.cameraapp.main.push.PushAct");
            intent.setComponent(component);
        }
        intent.putExtra("EXTRA_EVENT_IMAGE", imageurl);
        intent.putExtra("EXTRA_NOTIFI_ID", notificationId);
        intent.putExtra("EXTRA_DEVICE_ID", device);
        Activity comMainAct = UtilActivity.getInstance().getActivity("ComMainAct");
        // With no ComMainAct to start from, the launch uses the application context, which Android
        // only allows with FLAG_ACTIVITY_NEW_TASK.
        if (comMainAct == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().getApplicationContext().startActivity(intent);
        } else {
            // Starting from an existing activity keeps the push view in that activity's task, so
            // NEW_TASK is not needed here.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            comMainAct.startActivity(intent);
        }
    }

    private void postNotification(NotificationCompat.Builder builder, NotificationManager manager, int nid) {
        Notification notification = builder.build();
        // Plain assignment, not |=, so FLAG_AUTO_CANCEL is the only flag bit left on the posted
        // notification, replacing those the builder set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // keep at most about ten notifications, dropping the oldest
        if (notificationIds.size() > 10) {
            try {
                // Removal happens only once the list already holds 11 IDs, so after the add it
                // holds 11 again; the unboxing cast and cancel sit in the try so a failure here
                // still lets the new notification post.
                int cancelID = (int) notificationIds.removeFirst();
                manager.cancel(cancelID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        notificationIds.add(nid);
        manager.notify(nid, notification);
    }

    private Intent createPushBroadcastIntent() {
        Intent intent = new Intent();

        // Carried into the PendingIntent, so the target activity is brought forward when it
        // already exists and may start in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("libm.cameraapp.main.broadcast.push.receiver.act");
        if (Build.VERSION.SDK_INT > 26) {
            ComponentName component = new ComponentName(Utils.getApp().getApplicationContext().getPackageName(), "libm.cameraapp.main.push.PushBroadcastAct");
            intent.setComponent(component);
        }

        return intent;
    }

    private NotificationCompat.Builder createNotificationBuilder(Uri uri, String channelId, String channelName, NotificationManager manager) {
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26+ sound, lights and vibration belong to the channel, not the builder;
            // re-creating a channel whose ID already exists does not change its sound or
            // importance.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            if (uri != null) channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setBypassDnd(true);
            manager.createNotificationChannel(channel);
            return new NotificationCompat.Builder(Utils.getApp().getApplicationContext(), channelId);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getApp().getApplicationContext());
        // Below API 26 there are no channels, so the sound goes on the builder; a null uri leaves
        // the default sound untouched.
        if (uri != null) builder.setSound(uri);

        return builder;
    }

    private int generateNotificationId() {
        Random random = new Random();
        // The three bounds are chosen so the sum cannot overflow: the largest values are
        // 2147473535 + 9998 + 98 = 2147483631, below Integer.MAX_VALUE.
        int i1 = random.nextInt(2147473536);
        int i2 = random.nextInt(9999);
        int i3 = random.nextInt(99);
        int notificationId = i1 + i2 + i3;
        // Zero occurs only when all three draws are zero; the retry draws from 0 to MAX_VALUE − 11
        // and adds 1, giving an ID from 1 to 2147483637.
        if (notificationId == 0) {
            notificationId = random.nextInt(Integer.MAX_VALUE - 10) + 1;
        }
        return notificationId;
    }

    private PendingIntent createPendingIntent(int notificationId, Intent intent) {
        // The notification ID doubles as request code, so each notification gets its own
        // PendingIntent rather than reusing an earlier one with old extras; FLAG_IMMUTABLE fixes
        // the extras at creation.
        return PendingIntent.getActivity(Utils.getApp().getApplicationContext(), notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private String getPushMessageText(int messType) {
        if (messType == 104) {
            return Utils.getApp().getString(R.string.push_mess_button_detect);
        } else if (messType == 100) {
            return Utils.getApp().getString(R.string.push_mess_mobile_sensor);
        } else if (messType == 106) {
            return Utils.getApp().getString(R.string.push_mess_equipment_alarm);
        } else if (messType == 105) {
            return Utils.getApp().getString(R.string.push_mess_lowpower_alarm);
        } else if (messType == 103) {
            return Utils.getApp().getString(R.string.push_mess_sos_on);
        }
        // Codes not listed here give an empty body text while the notification is still posted.
        return "";
    }

    public static UtilPush getInstance() {
        // Lazy creation with a second null check inside the class lock, so concurrent first calls
        // still end up sharing one instance.
        if (instance == null) {
            synchronized (UtilPush.class) {
                if (instance == null) {
                    instance = new UtilPush();
                }
            }
        }
        return instance;
    }

    private int sendDeviceNotification(Device device, String notificationMessage, int messType, String imageurl, String type) {
        int notificationId = generateNotificationId();

        Intent intent = createPushBroadcastIntent();
        intent.putExtra("EXTRA_TYPE_PUSH", type);
        intent.putExtra("EXTRA_DEVICE_ID", device);
        PendingIntent pendingIntent = createPendingIntent(notificationId, intent);

        NotificationManager manager = (NotificationManager) Utils.getApp().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = null;
        String channelName = null;
        Uri sound = null;
        // Picks one of three channels by message type: 105 has its own low-battery sound, 103 and
        // 104 share the button sound, and any other code falls into the detection channel.
        if (messType == 105) {
            // The sound URI points at a raw resource of this package by its numeric resource ID.
            sound = Uri.parse("android.resource://" + Utils.getApp().getApplicationContext().getPackageName() + "/" + R.raw.push_low_power);
            channelId = "DEVICE LOW BATTERY NOTIFICATION ID";
            channelName = "Device low battery alarm";
        } else if (messType == 103 || messType == 104) {
            sound = Uri.parse("android.resource://" + Utils.getApp().getApplicationContext().getPackageName() + "/" + R.raw.push_key);
            channelId = "DEVICE SOS ON NOTIFICATION ID";
            channelName = "Device button push";
        } else {
            sound = Uri.parse("android.resource://" + Utils.getApp().getApplicationContext().getPackageName() + "/" + R.raw.push_pir);
            channelId = "DEVICE RINGING NOTIFICATION ID";
            channelName = "Device detection push";
        }

        NotificationCompat.Builder builder = createNotificationBuilder(sound, channelId, channelName, manager);

        if (!TextUtils.isEmpty(imageurl)) {
            // The signature key keeps Glide's cache from serving an image stored under a different
            // key for the same URL.
            Future future = GlideApp.with(Utils.getApp().getApplicationContext()).asBitmap().signature(new ObjectKey(UtilSSLValue.getSignatureKey())).load(new GlideUrl(imageurl)).submit();
            try {
                // get() blocks this thread until the image loads or fails; a failure is caught and
                // the notification is still posted, just without the picture.
                Bitmap bitmap = (Bitmap) future.get();
                if (bitmap != null) {
                    NotificationCompat.Style bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                    builder.setStyle(bigPictureStyle);
                    builder.setLargeIcon(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The title comes from the device, so a devName from the payload, set in handleDevicePush,
        // shows here.
        fillNotificationContent(device.getDevName(), notificationMessage, builder, pendingIntent);
        postNotification(builder, manager, notificationId);
        return notificationId;
    }

    private int sendAppNotification(String title, String message, Intent intent) {
        int notificationId = generateNotificationId();

        PendingIntent pendingIntent = createPendingIntent(notificationId, intent);

        NotificationManager manager = (NotificationManager) Utils.getApp().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // App messages use a fourth channel with a null sound, leaving the channel's default
        // sound.
        NotificationCompat.Builder builder = createNotificationBuilder(null, "DEVICE MESSAGE NOTIFICATION ID", "Application message push", manager);

        fillNotificationContent(title, message, builder, pendingIntent);
        postNotification(builder, manager, notificationId);
        return notificationId;
    }

    private void fillNotificationContent(String title, String message, NotificationCompat.Builder builder, PendingIntent pendingIntent) {
        builder.setSmallIcon(R.drawable.vector_notify)
                .setColor(Color.parseColor("#23d3d4"))
                .setContentText(message)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
    }

    public synchronized void handleDevicePush(String pushmessage) {
        try {
            String did = "";
            String devName = "";
            long deviceId = -1;
            int messType = -1;
            String imageurl = "";
            String type = "";
            // Any missing key, bad Base64 or non-numeric value throws inside this block and ends
            // in the log call below without a notification.
            if (!TextUtils.isEmpty(pushmessage)) {
                JSONObject object = new JSONObject(pushmessage);
                type = object.getString("pushType");
                messType = Integer.parseInt(object.getString("messType"));
                did = new String(Base64.decode(object.getString("did").getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
                deviceId = Long.parseLong(did);
                imageurl = new String(Base64.decode(object.getString("messImage").getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
                // Unlike the expiry and share payloads, devName here is read as plain text, not
                // Base64.
                if (object.has("devName")) {
                    devName = object.getString("devName");
                }
            }
            // Both values stay -1 when the message is empty, which ends the call here.
            if (deviceId == -1 || messType == -1) return;
            // Keeps only the low 8 bits, e.g. a raw 360 (256 + 104) becomes 104 and is handled as
            // a button alert.
            messType = messType & 255;

            // Lambdas can capture only effectively final locals, hence these copies of the
            // reassigned variables.
            String finalType = type;
            String finalDevName = devName;
            String finalImageurl = imageurl;
            int finalMessType = messType;
            // The lock of this synchronized method covers the parsing and this lookup call;
            // whether the callback runs inside it is up to getSingleDevice.
            UtilMyRoom.instance().getSingleDevice(device -> {
                if (!TextUtils.isEmpty(finalDevName)) {
                    device.setDevName(finalDevName);
                }
                int notificationId = sendDeviceNotification(device, getPushMessageText(finalMessType), finalMessType, finalImageurl, finalType);
                if (finalMessType == 104 || finalMessType == 103) {
                    // Only button and SOS alerts open the push view, and the Glide wait has
                    // already finished before it is queued on the UI thread.
                    ThreadUtils.runOnUiThread(() -> launchPushView(device, notificationId, finalImageurl));
                }
            }, Throwable::printStackTrace, deviceId);
        } catch (Exception e) {
            UtilLog.logError(UtilPush.class.getSimpleName(), e.toString());
        }
    }

    /**
     * Builds a support-message notification whose intent carries the identity, queue name and user
     * so the broadcast activity can open that conversation; the random ID is returned to the
     * caller.
     */
    public int sendKefuNotification(String identity, String queuename, User mClient) {
        int notificationId = generateNotificationId();

        Intent intent = createPushBroadcastIntent();
        intent.putExtra("EXTRA_TYPE_PUSH", "KEFU");
        intent.putExtra("EXTRA_KEFU_IDENTITY", identity);
        intent.putExtra("EXTRA_KEFU_QUEUENAME", queuename);
        intent.putExtra("EXTRA_USER", mClient);
        PendingIntent pendingIntent = createPendingIntent(notificationId, intent);

        NotificationManager manager = (NotificationManager) Utils.getApp().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = createNotificationBuilder(null, "DEVICE MESSAGE NOTIFICATION ID", "Application message push", manager);

        fillNotificationContent(Utils.getApp().getString(R.string.kefu), Utils.getApp().getString(R.string.kefu_push_text), builder, pendingIntent);
        postNotification(builder, manager, notificationId);
        return notificationId;
    }

    public synchronized void handleExpirationPush(String pushmessage) {
        try {
            long deviceId = -1;
            int type = -1;
            String devName = "";
            String pushType = "";
            if (!TextUtils.isEmpty(pushmessage)) {
                JSONObject object = new JSONObject(pushmessage);
                pushType = object.getString("pushType");
                type = Integer.parseInt(object.getString("type"));
                String did = new String(Base64.decode(object.getString("did").getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
                deviceId = Long.parseLong(did);
                // devName is required here; getString throws when the key is missing, and the
                // error is only printed.
                devName = new String(Base64.decode(object.getString("devName").getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            if (deviceId == -1 || type == -1) return;

            String finalDevName = devName;
            String finalPushType = pushType;
            int finalType = type;
            UtilMyRoom.instance().getSingleDevice(device -> {
                if (!TextUtils.isEmpty(finalDevName)) {
                    device.setDevName(finalDevName);
                }
                Intent intent = createPushBroadcastIntent();
                intent.putExtra("EXTRA_TYPE_PUSH", finalPushType);
                intent.putExtra("EXTRA_DEVICE_ID", device);
                intent.putExtra("EXTRA_CLOUD_SERVICE_TYPE", finalType);
                // The body text uses the decoded payload name, not the device's stored name, so an
                // empty payload name gives an empty slot in the reminder.
                sendAppNotification(Utils.getApp().getString(R.string.prompt), String.format(Utils.getApp().getString(R.string.package_expiration_reminder), finalDevName), intent);
            }, Throwable::printStackTrace, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public synchronized void handleSharePush(String pushmessage) {
        try {
            String type = "";
            int shareType = -1;
            String devName = "";
            if (!TextUtils.isEmpty(pushmessage)) {
                JSONObject object = new JSONObject(pushmessage);
                type = object.getString("pushType");
                // shareType is read only for SHARE pushes; any other pushType leaves it at -1 and
                // returns below.
                if (type.equals("SHARE")) {
                    devName = new String(Base64.decode(object.getString("devName").getBytes(), Base64.DEFAULT), StandardCharsets.UTF_8);
                    shareType = object.getInt("shareType");
                }
            }
            if (shareType == -1) return;

            String title = Utils.getApp().getString(R.string.push_mess_share_title);
            String content = "";
            if (type.equals("SHARE")) {
                // Marks messages as having news before the in-app broadcast goes out.
                UtilSharedPre.putBoolean("IS_READ_MESSAGE", true);
                // A shareType of 0 means shared; any other value, including negatives other than
                // -1, takes the unshare text.
                if (shareType == 0) {
                    content = String.format(Utils.getApp().getString(R.string.push_mess_share), devName);
                } else {
                    content = String.format(Utils.getApp().getString(R.string.push_mess_unshare), devName);
                }
                ShareMsgBean bean = new ShareMsgBean();
                bean.setType(shareType);
                bean.setContent(content);
                Log.w("ShareTest", "type=" + bean.type + " title=" + bean.title + " content=" + bean.content);
                // postValue hands the bean to LiveData observers on the main thread, so this works
                // from any calling thread.
                UtilLiveDataBus.getInstance().with("action.custom.local.share.push.broadcast").postValue(bean);
            }

            Intent intent = createPushBroadcastIntent();
            intent.putExtra("EXTRA_TYPE_PUSH", type);

            // Reached only for SHARE pushes, so the notification text is the same content sent on
            // the bus.
            sendAppNotification(title, content, intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
