/*
 * Feeds data messages to FcmMessagingService the way Firebase would, on a worker thread, and
 * checks the notification posted, the activity its tap reaches and the doorbell call screen
 * PushAct. signIn puts a user with one device, "Front door", on a local CloudServer, stores the
 * user in the Room database and opens MainAct, then waits until both the stored device and
 * MainAct's list of host devices are ready, since the push handling and the tap read them.
 * Payloads are JSON strings whose ids and names are Base64 encoded. A tap runs the notification's
 * content intent, which reaches the target through PushBroadcastAct, and awaitStarted drains the
 * application's queue of started activities to find it.
 */
package libm.cameraapp.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;

import com.dorroren.niviewapp.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import libm.cameraapp.main.MainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.my.act.webview.WebShareEventsAct;
import libm.cameraapp.main.pay.act.WebPurchAct;
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity;

import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.region.firebase.FcmMessagingService;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilSharedPre;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import libm.cameraapp.TestSupport;

/**
 * Pushes as Firebase hands them to the app's messaging service, with the main screen signed in
 * against the cloud server stand-in: the notification, its tap, and the doorbell call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private CloudServer server;
    private long uid;
    private long did;
    private ActivityController<MainAct> main;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        uid = server.addUser("13800000016");
        did = server.addDevice(uid, "tid-door", "Front door");
        // signIn returns the session token, which the stored user must carry.
        String token = TestSupport.signIn(server, uid);
        User user = TestSupport.user(server, uid);
        user.setToken(token);
        // The user row in Room is what the push handling reads the signed-in user from.
        UtilMyRoom.instance().insertUser(user);
        main = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra("EXTRA_USER", user)).setup();
        // the device list has stored the device, as the push looks it up there (an earlier test's device may have had its id),
        // and the main screen lists it as the user's own, as a tap reads that list
        AtomicBoolean stored = new AtomicBoolean();
        // Both conditions are polled together, since the device is saved in the background and
        // MainAct fills its list from the server separately.
        awaitTrue(() -> {
            // Each look starts a new query whose callback sets the flag; errors are ignored, so a
            // missing row just means polling again.
            UtilMyRoom.instance().getSingleDevice(d -> stored.set("Front door".equals(d.getDevName())), e -> { }, did);
            return stored.get() && main.get().getUserDevices().stream().anyMatch(d -> d.isHost() && "tid-door".equals(d.device.getTid()));
        });
    }

    @After
    public void stop() {
        // main is null here when a test destroyed it itself.
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void anEventPushPostsANotificationWhoseTapOpensTheLiveView() throws Exception {
        // pushTime is in seconds, as the push carries it, and stamped now so it is not dropped as
        // stale.
        receive(devicePush(100, System.currentTimeMillis() / 1000));
        Notification n = awaitNotification();
        assertEquals("Front door", n.extras.getString(Notification.EXTRA_TITLE));
        // Type 100 posts the mobile-sensor message under the device's name as title.
        assertEquals(app.getString(R.string.push_mess_mobile_sensor), n.extras.getString(Notification.EXTRA_TEXT));

        Intent live = startedAfterTap(n, Stream2Activity.class);
        assertEquals("tid-door", ((UserDevice) live.getSerializableExtra("EXTRA_USER_DEVICE")).device.getTid());
        // The default 0 would fail, so the user id must be passed on to the live view.
        assertEquals(uid, live.getLongExtra("EXTRA_USER_ID", 0));
    }

    @Test
    public void withoutTheMainScreenTheTapGoesThroughTheLauncherToTheLiveView() throws Exception {
        receive(devicePush(100, System.currentTimeMillis() / 1000));
        Notification n = awaitNotification();
        // With MainAct gone, the tap cannot use its device list; main is cleared so teardown does
        // not destroy it twice.
        main.pause().stop().destroy();
        main = null;

        Intent splash = startedAfterTap(n, SplashActivity.class);
        // The launcher is told to go on to the live view once signed in.
        assertTrue(splash.getBooleanExtra("EXTRA_START_ACT_PLAY", false));
        ActivityController<SplashActivity> launcher = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // The launcher starts MainAct with the signed-in user; the test builds MainAct itself from
        // that intent.
        Intent toMain = awaitStarted(MainAct.class);
        launcher.destroy();
        main = Robolectric.buildActivity(MainAct.class, toMain).setup();
        // The rebuilt MainAct starts the live view because the launcher passed the request on.
        Intent live = awaitStarted(Stream2Activity.class);
        assertEquals("tid-door", ((UserDevice) live.getSerializableExtra("EXTRA_USER_DEVICE")).device.getTid());
    }

    @Test
    public void aStaleEventPushIsDropped() throws Exception {
        // A push stamped 181 seconds ago is dropped, while the pushes stamped now in the other
        // tests are shown.
        receive(devicePush(100, System.currentTimeMillis() / 1000 - 181));
        // Gives the service's work and any posted main-looper tasks time to run before asserting
        // nothing was posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aDoorbellPushShowsTheCallScreenAndAnsweringOpensTheLiveView() throws Exception {
        // Type 104 both posts a notification and starts the call screen.
        receive(devicePush(104, System.currentTimeMillis() / 1000));
        Notification n = awaitNotification();
        assertEquals(app.getString(R.string.push_mess_button_detect), n.extras.getString(Notification.EXTRA_TEXT));

        Intent call = awaitStarted(PushAct.class);
        ActivityController<PushAct> screen = Robolectric.buildActivity(PushAct.class, call).setup();
        PushAct act = screen.get();
        assertEquals("Front door\n" + app.getString(R.string.doorbell_incoming_cal), act.binding.tvPushDeviceName.getText().toString());
        // it rings and vibrates after a second, and counts down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The countdown has started and shows 00:10 to 00:14 while the test watches.
        awaitTrue(() -> act.binding.tvPushTime.getText().toString().matches("00:1[0-4]"));

        // Answering starts the live view, finishes the call screen and removes the notification.
        act.binding.ivPushEquipmentOpen.performClick();
        Intent live = shadowOf(act).getNextStartedActivity();
        assertEquals(Stream2Activity.class.getName(), live.getComponent().getClassName());
        assertEquals("tid-door", ((UserDevice) live.getSerializableExtra("EXTRA_USER_DEVICE")).device.getTid());
        assertTrue(act.isFinishing());
        assertTrue(notifications().isEmpty());
        screen.pause().stop().destroy();
        // Destroying the screen stops the vibration it started.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aSharePushOpensTheMessageCentre() throws Exception {
        // A share push names the device in Base64, like the device pushes.
        JSONObject share = new JSONObject().put("pushType", "SHARE").put("shareType", 0).put("devName", base64("Front door"));
        receive(share.toString());
        Notification n = awaitNotification();
        assertEquals(app.getString(R.string.push_mess_share_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(String.format(app.getString(R.string.push_mess_share), "Front door"), n.extras.getString(Notification.EXTRA_TEXT));
        // Receiving the share sets the IS_READ_MESSAGE flag in shared preferences as well as
        // posting.
        assertTrue(UtilSharedPre.getBoolean2("IS_READ_MESSAGE", false));

        Intent messages = startedAfterTap(n, WebShareEventsAct.class);
        assertEquals(uid, messages.getLongExtra("EXTRA_USER_ID", 0));
        // The message centre page is the local message.html under the "souce" folder.
        assertTrue(messages.getStringExtra("EXTRA_ATC_WEB_URL").endsWith("souce/message.html"));
    }

    @Test
    public void aPlanReminderOpensThePurchasePageForTheHostDevices() throws Exception {
        // type "0" gives the cloud plan reminder, whose tap opens the cloud purchase page.
        JSONObject reminder = new JSONObject().put("pushType", "REMINDER").put("type", "0")
                .put("did", base64(String.valueOf(did))).put("devName", base64("Front door"));
        receive(reminder.toString());
        Notification n = awaitNotification();
        assertEquals(String.format(app.getString(R.string.package_expiration_reminder), "Front door"), n.extras.getString(Notification.EXTRA_TEXT));

        Intent purchase = startedAfterTap(n, WebPurchAct.class);
        assertTrue(purchase.getStringExtra("EXTRA_ATC_WEB_URL").endsWith("souce/buycloud.html"));
        // -1 as default makes a missing extra fail; the reminder opens the non-4G page.
        assertEquals(0, purchase.getIntExtra("EXTRA_DEVICE_IS_4G", -1));
        // The list comes from MainAct's host devices, which signIn waited for.
        assertEquals("tid-door", ((List<UserDevice>) purchase.getSerializableExtra("EXTRA_DEVICE_LIST")).get(0).device.getTid());
    }

    private String devicePush(int messType, long pushTime) throws Exception {
        // All fields are strings, as data messages carry them; did is the id the server gave the
        // device.
        return new JSONObject().put("pushType", "EVENT").put("messType", String.valueOf(messType))
                .put("did", base64(String.valueOf(did))).put("messImage", base64("")).put("pushTime", String.valueOf(pushTime)).toString();
    }

    private static String base64(String s) {
        // NO_WRAP keeps the encoded value free of line breaks inside the JSON.
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // as Firebase does: a data message handed to the service on a worker thread
    private static void receive(String payload) throws InterruptedException {
        // A new service instance per message, created but not bound, as the system would start it.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // The whole JSON goes under the single "payload" data key.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("payload", payload).build();
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        // join returns once onMessageReceived is done; anything it posted to the main looper still
        // has to run, which the awaits give it.
        worker.join();
    }

    private List<Notification> notifications() {
        // Robolectric's NotificationManager records every notification posted and not cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification awaitNotification() {
        // Exactly one is expected; a second notification would keep this waiting until it times
        // out.
        awaitTrue(() -> notifications().size() == 1);
        return notifications().get(0);
    }

    // taps the notification: its pending intent starts the trampoline, which hands it to the receiver
    private Intent startedAfterTap(Notification n, Class<?> target) throws Exception {
        // Sending the pending intent records the started activity instead of opening it.
        n.contentIntent.send();
        Intent trampoline = awaitStarted(PushBroadcastAct.class);
        // create is enough: the trampoline forwards the tap in onCreate.
        Robolectric.buildActivity(PushBroadcastAct.class, trampoline).create();
        return awaitStarted(target);
    }

    private Intent awaitStarted(Class<?> target) {
        Intent[] found = new Intent[1];
        awaitTrue(() -> {
            // Each call removes one intent from the queue; every one is drained, and intents for
            // other activities are thrown away, keeping the last match.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // 15 seconds, longer than the purchase tests, as each push goes through the service,
        // database and server.
        TestSupport.awaitTrue(condition, 15_000, null);
    }
}
