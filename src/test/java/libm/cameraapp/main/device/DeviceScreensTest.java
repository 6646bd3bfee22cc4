/*
 * Drives the screens for one device under Robolectric against a local CloudServer. Each test seeds
 * the server with users, devices, shares, cloud recordings or firmware versions. It then opens a
 * screen, either by tapping a button on the main screen's first device row or by building the
 * activity with the extras that screen reads. Finally it clicks through the screen and checks both
 * what the server stored and what the screen shows. Setup signs in one owner per test, and
 * teardown closes every page opened through start, then the main screen, before stopping the
 * server and clearing the registered cameras. Server replies arrive asynchronously, so checks poll
 * with awaitTrue or settle instead of asserting right after a click.
 */
package libm.cameraapp.main.device;

import static libm.cameraapp.TestSupport.callBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevo.iotvideo.StandInCamera;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libm.cameraapp.main.MainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragDevicePassBinding;
import libm.cameraapp.main.databinding.MainFragDevicePassClearBinding;
import libm.cameraapp.main.databinding.MainFragDevicePassInputBinding;
import libm.cameraapp.main.device.activity.CloudStorageVideoAct;
import libm.cameraapp.main.device.activity.DeviceInfoAct;
import libm.cameraapp.main.device.activity.DeviceNicknameAct;
import libm.cameraapp.main.device.activity.SharePermissionAct;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;
import libm.cameraapp.main.device.fragment.DeviceRoleFragment;
import libm.cameraapp.main.my.act.webview.WebDeviceSharesAct;
import libm.cameraapp.main.ui.dialog.DialogDeviceUp;
import libm.cameraapp.main.ui.dialog.DialogSd;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.com.ui.ijk.view.ViewIjkVideo;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NCloud;
import libp.camera.player.data.CloudData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.stub.host.ShadowStandInRecording;
import libp.camera.tool.UtilCloudVideoFile;
import libp.camera.tool.UtilGson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import libm.cameraapp.TestSupport;

/**
 * The screens for one device (info, rename, password, share permissions) against the cloud server
 * stand-in, which the app reaches through its env_select setting, and the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private Application app;
    private CloudServer server;
    private long ownerId;
    /**
     * Built lazily by tapRowButton on its first call, so it stays null in tests that open screens
     * directly, which is why stopServer checks it.
     */
    private ActivityController<MainAct> mainController;
    private MainAct main;
    /**
     * Every activity opened through start, kept so stopServer can destroy the ones a test did not
     * finish itself.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server and one signed-in owner, whose id the tests pass wherever
        // a device owner is needed.
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        ownerId = server.addUser("13800000001");
        TestSupport.signIn(server, ownerId);
    }

    @After
    public void stopServer() {
        // the pages a test opened are left, as a user leaves them, so none takes a later test's reports
        for (ActivityController<?> page : pages) if (!page.get().isDestroyed()) page.pause().stop().destroy();
        // The main screen goes after the pages it launched; then the server stops and
        // StandInCamera.clear empties the camera registry so the next test starts without cameras.
        if (mainController != null) mainController.pause().stop().destroy();
        server.stop();
        StandInCamera.clear();
    }

    @Test
    public void renamingFromTheListsSettingButtonShowsTheNewNameInTheList() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        // The intent the settings button launched is kept, because the info screen's result must
        // later be handed back to the main screen under that same intent.
        Intent infoIntent = tapRowButton(R.id.cl_rv_equipment_setting, "Door");
        assertEquals(DeviceInfoAct.class.getName(), infoIntent.getComponent().getClassName());
        DeviceInfoAct info = start(DeviceInfoAct.class, infoIntent);
        // Tapping the name starts the nickname screen for a result; the test builds that screen
        // itself from the recorded intent.
        info.binding.tvEquipmentInfoName.performClick();

        Intent rename = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(DeviceNicknameAct.class.getName(), rename.getComponent().getClassName());
        DeviceNicknameAct nickname = Robolectric.buildActivity(DeviceNicknameAct.class, rename).setup().get();
        assertEquals("Door", nickname.binding.etDeviceName.getText().toString());
        nickname.binding.etDeviceName.setText("Garden");
        nickname.binding.btnConfirm.performClick();
        // Waits for the nickname screen to finish before reading the server's stored devName.
        awaitTrue(nickname::isFinishing);

        assertEquals("Garden", server.device(did).get("devName").getAsString());
        // Robolectric does not pass results between activities, so each result is delivered by
        // hand: nickname to info here, info to main below.
        shadowOf(info).receiveResult(rename, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        assertEquals("Garden", info.binding.tvEquipmentInfoName.getText().toString());
        info.finish();
        shadowOf(main).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // The list reloads after the result arrives, so the row's name is polled instead of read
        // once.
        awaitTrue(() -> "Garden".equals(rowName()));
    }

    @Test
    public void changingThenClearingThePasswordFromTheListsLock() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        // With a password set, the entry page shows change and clear but hides the set button, as
        // the assertion below checks.
        server.setDevicePassword(did, "246810");
        Intent passIntent = tapRowButton(R.id.iv_rv_device_lock, "Door");
        DevicePassAct change = start(DevicePassAct.class, passIntent);
        // page(change) returns the navigation host's current fragment, whose binding type changes
        // as the navigation moves, so each read names its binding type.
        MainFragDevicePassBinding entry = this.<MainFragDevicePassBinding>page(change).binding;
        assertEquals(View.GONE, entry.btnSetPass.getVisibility());
        entry.btnChangePass.performClick();
        // Idling lets the navigation to the input page run before that page's binding is read.
        idle();
        MainFragDevicePassInputBinding input = this.<MainFragDevicePassInputBinding>page(change).binding;
        // A wrong old password comes first: the error toast shows and the server keeps the old
        // password.
        input.etOldPass.setText("111111");
        input.etPass.setText("123456");
        input.btnConfirm.performClick();
        awaitTrue(() -> app.getString(R.string.device_play_pass_dialog_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("246810", server.device(did).get("password").getAsString());
        // Retyping with the correct old password succeeds; confirmDialog waits for the success
        // prompt and dismisses it before the server is read.
        input.etOldPass.setText("246810");
        input.btnConfirm.performClick();
        confirmDialog(page(change));
        assertEquals("123456", server.device(did).get("password").getAsString());
        // Once the main screen has the pass screen's result, the first list item's device carries
        // the new password.
        shadowOf(main).receiveResult(passIntent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        awaitTrue(() -> "123456".equals(homePage().getAdapter().getItem(0).device.getPassword()));

        // A second DevicePassAct opens from the same row, while the first one's controller stays
        // in pages for teardown.
        passIntent = tapRowButton(R.id.iv_rv_device_lock, "Door");
        DevicePassAct clear = start(DevicePassAct.class, passIntent);
        this.<MainFragDevicePassBinding>page(clear).binding.btnClearPass.performClick();
        idle();
        MainFragDevicePassClearBinding code = this.<MainFragDevicePassClearBinding>page(clear).binding;
        // The clear page asks for the current password, now the one set above, in its code field.
        code.verifyCode.setEditTextValue("123456");
        code.btnConfirm.performClick();
        confirmDialog(page(clear));
        // A cleared password is stored as an empty string, and the row's lock icon is hidden
        // afterwards.
        assertEquals("", server.device(did).get("password").getAsString());
        shadowOf(main).receiveResult(passIntent, shadowOf(clear).getResultCode(), shadowOf(clear).getResultIntent());
        awaitTrue(() -> row().findViewById(R.id.iv_rv_device_lock).getVisibility() == View.GONE);
    }

    @Test
    public void turningASharePermissionOffFromTheListsShareButton() throws Exception {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        long friend = server.addUser("friend@mail.example");
        server.shareDevice(did, friend);
        Intent intent = tapRowButton(R.id.cl_rv_equipment_share, "Door");
        assertEquals(WebDeviceSharesAct.class.getName(), intent.getComponent().getClassName());
        WebDeviceSharesAct page = start(WebDeviceSharesAct.class, intent);
        // The page's JavaScript bridge is fetched from the WebView shadow under the name the HTML
        // calls it by, injectedAndroid.
        ShadowWebView web = shadowOf(page.binding.webView);
        Object bridge = web.getJavascriptInterface("injectedAndroid");

        // as sharedList.html calls the page's bridge: the device's shares, then one friend's switches saved
        callBridge(bridge, "requestShareList", "{\"did\":" + did + ",\"devName\":\"Door\"}");
        // The bridge answers by loading a javascript: URL into the WebView, so the last loaded URL
        // is how each reply is observed.
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:shareList("));
        // Before the change, the friend's talk permission reads 1.
        assertEquals(1, loadedAuth(bridge, web, friend).getInt("talk"));
        // authConfig is itself a JSON string inside the JSON argument, hence the doubly escaped
        // quotes; only talk is 0.
        callBridge(bridge, "confirmAuthConfigAction", "{\"uid\":" + friend
                + ",\"authConfig\":\"{\\\"sd_play\\\":1,\\\"cloud_play\\\":1,\\\"push\\\":1,\\\"ptz\\\":1,\\\"talk\\\":0,\\\"setting\\\":1}\"}");
        // onUpdateAuthConfig() with no argument is the page's signal that the save finished.
        awaitTrue(() -> "javascript:onUpdateAuthConfig()".equals(web.getLastLoadedUrl()));
        // Talk is 0 on the server while ptz is still 1, which shows the other switches were saved
        // as sent.
        assertEquals(0, server.shareAuth(did, friend).get("talk").getAsInt());
        assertEquals(1, server.shareAuth(did, friend).get("ptz").getAsInt());
        assertEquals(0, loadedAuth(bridge, web, friend).getInt("talk"));
    }

    // a friend's permissions as the page's bridge answers them (onLoadedAuthConfig), read as the page reads JSON
    private static JSONObject loadedAuth(Object bridge, ShadowWebView web, long friend) throws Exception {
        // The reply arrives as a javascript: call whose single quoted argument is JSON.
        callBridge(bridge, "loadAuthConfig", "{\"uid\":" + friend + "}");
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:onLoadedAuthConfig('"));
        // Strips the call around the argument, so javascript:onLoadedAuthConfig('{...}') leaves
        // {...}.
        String arg = web.getLastLoadedUrl().replaceAll("^javascript:onLoadedAuthConfig\\('|'\\)$", "");
        Matcher escaped = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(arg);
        String text = escaped.replaceAll(m -> Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return new JSONObject(text).getJSONObject("authConfig");
    }

    // SharePermissionAct: nothing in the app opens it (the list's share button opens the web page above)
    @Test
    public void turningASharePermissionOff() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        long friend = server.addUser("friend@mail.example");
        server.shareDevice(did, friend);
        // The share as a list would pass it: the friend as the user, with every permission set to
        // 1.
        UserDevice shared = UtilGson.fromJson("{\"user\":{\"id\":" + friend + ",\"email\":\"friend@mail.example\"},"
                + "\"authConfig\":{\"sd_play\":1,\"cloud_play\":1,\"push\":1,\"ptz\":1,\"talk\":1,\"setting\":1}}", UserDevice.class);
        Intent intent = new Intent(app, SharePermissionAct.class);
        intent.putExtra("EXTRA_USER_DEVICE", shared);
        intent.putExtra("EXTRA_DEVICE_ID", did);
        SharePermissionAct act = Robolectric.buildActivity(SharePermissionAct.class, intent).setup().get();
        assertTrue(act.binding.switchTalk.isChecked());

        act.binding.switchTalk.setChecked(false);
        act.binding.btnConfirm.performClick();
        // Waits for result code 2 before reading the server and the returned extra.
        awaitTrue(() -> shadowOf(act).getResultCode() == 2);

        assertEquals(0, server.shareAuth(did, friend).get("talk").getAsInt());
        // The result extra is the UserDevice with talk now 0.
        UserDevice back = (UserDevice) shadowOf(act).getResultIntent().getSerializableExtra("EXTRA_USER_DEVICE");
        assertEquals(0, back.authConfig.talk);
    }

    // CloudStorageVideoAct: nothing in the app opens it (the list's cloud button opens the purchase page);
    // it is opened here with the extras its own code reads, on the recordings the cloud list call returns
    @Test
    public void cloudVideosPlayAndOneIsDeleted() {
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        // Two recordings, each 30 apart from start to end, whose video addresses point back at
        // this server.
        server.addCloudFile("tid-cam1", 1_700_000_000L, 1_700_000_030L, server.url() + "cloud/a.m3u8");
        server.addCloudFile("tid-cam1", 1_700_000_100L, 1_700_000_130L, server.url() + "cloud/b.m3u8");
        // The list comes through the app's own NCloud call, so the extras hold the objects the app
        // would pass.
        ArrayList<CloudData> videos = cloudList();
        assertEquals(2, videos.size());
        User user = new User();
        user.setId(ownerId);
        Intent intent = new Intent(app, CloudStorageVideoAct.class);
        intent.putExtra("EXTRA_ALBUM_DATA", videos);
        intent.putExtra("EXTRA_USER_DEVICE", userDevice(did, "tid-cam1", 2, ""));
        intent.putExtra("EXTRA_USER", user);
        CloudStorageVideoAct act = start(CloudStorageVideoAct.class, intent);
        // The counter shows position / total, starting on the first of two.
        assertEquals("1 / 2", act.binding.tvBarEventViewCount.getText().toString());

        // The first page's view holder and its player's URI both appear asynchronously, so both
        // are polled.
        awaitTrue(() -> page(act) != null && playing(page(act)) != null);
        // The played address is the stored one with an expire query appended.
        assertTrue(playing(page(act)).startsWith(server.url() + "cloud/a.m3u8?expire="));
        page(act).findViewById(R.id.iv_rv_event_delete).performClick();
        awaitTrue(() -> app.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        // Only the first recording is removed, leaving b.
        assertEquals(1, cloudList().size());
        assertEquals(server.url() + "cloud/b.m3u8", cloudList().get(0).videoURL);
        act.finish();
        // Finishing reports result code 2 and a JSON list of deletions that names the deleted
        // recording's createDate.
        assertEquals(2, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().getStringExtra("EXTRA_DELETE_JSON").contains("\"createDate\":1700000000"));
    }

    // a recording the cloud has one address for plays in the page's one view, not in both
    @Test
    public void aCloudVideoWithOneAddressPlaysInOneView() {
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        server.addCloudFile("tid-cam1", 1_700_000_000L, 1_700_000_030L, server.url() + "cloud/a.m3u8");
        CloudStorageVideoAct act = openCloudVideos(did, cloudList());

        awaitTrue(() -> page(act) != null && playing(page(act)) != null);
        // getIjkVideoView2 is the second camera's player, and with one address it is given no URI.
        assertNull(((ViewIjkVideo) page(act).findViewById(R.id.vui_rv_event_view)).getIjkVideoView2().getUri());
    }

    // a recording of two cameras, swiped away: its page lets both of its players go
    @Test
    public void aTwoCameraCloudVideoSwipedAwayLetsBothPlayersGo() {
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        server.addCloudFile("tid-cam1", 1_700_000_000L, 1_700_000_030L, server.url() + "cloud/a.m3u8");
        server.addCloudFile("tid-cam1", 1_700_000_100L, 1_700_000_130L, server.url() + "cloud/b.m3u8");
        // twoCameras folds the second recording into the first as its second camera, so the first
        // page holds both players.
        CloudStorageVideoAct act = openCloudVideos(did, twoCameras(cloudList()));
        awaitTrue(() -> page(act) != null && playing(page(act)) != null);
        ViewIjkVideo first = page(act).findViewById(R.id.vui_rv_event_view);
        // Once the first player plays, the second camera's player has a media player too.
        assertNotNull(first.getIjkVideoView2().getMediaPlayer());

        // Scrolling one full width moves the pager to the next page; after idling, the first
        // page's second player holds no media player.
        act.binding.rvEventView.scrollBy(act.binding.rvEventView.getWidth(), 0);
        idle();
        assertNull(first.getIjkVideoView2().getMediaPlayer());
    }

    // swiped on before the first recording's address came: that address is not played on the second page
    @Test
    public void anAddressThatComesAfterASwipeIsNotPlayedOnTheNextPage() {
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        server.addCloudFile("tid-cam1", 1_700_000_000L, 1_700_000_030L, server.url() + "cloud/a.m3u8");
        server.addCloudFile("tid-cam1", 1_700_000_100L, 1_700_000_130L, server.url() + "cloud/b.m3u8");
        ArrayList<CloudData> videos = cloudList();
        CloudStorageVideoAct act;
        synchronized (server) { // the server answers once the page is open
            act = openCloudVideos(did, videos);
        }
        // Waits up to 300 rounds of 10 ms for the main looper to have queued work, which shows the
        // opened page has started loading.
        for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) sleep();
        RecyclerView pages = act.binding.rvEventView;
        synchronized (server) { // and the second page's address waits while the first one's is taken
            pages.scrollBy(pages.getWidth(), 0);
            // Position 1 is the second page, laid out by the scroll.
            View second = pages.findViewHolderForAdapterPosition(1).itemView;
            while (!shadowOf(Looper.getMainLooper()).isIdle() && playing(second) == null) shadowOf(Looper.getMainLooper()).runOneTask();
            assertNull(playing(second));
        }
    }

    // a recording of two cameras with the first camera's video saved already: sharing sends each video once
    @Test
    @Config(shadows = {ShadowStandInRecording.Extractor.class, ShadowStandInRecording.Retriever.class})
    public void sharingATwoCameraCloudVideoWithOneVideoSavedSendsEachOnce() throws Exception {
        // Gives the test an external storage directory for the saved video file.
        ShadowEnvironment.addExternalDir("sdcard");
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        server.addCloudFile("tid-cam1", 1_700_000_200L, 1_700_000_225L, server.url() + "cloud/c.m3u8");
        server.addCloudFile("tid-cam1", 1_700_000_300L, 1_700_000_325L, server.url() + "cloud/d.m3u8");
        CloudStorageVideoAct act = openCloudVideos(did, twoCameras(cloudList()));
        awaitTrue(() -> page(act) != null && playing(page(act)) != null);
        // Pre-saves the first camera's file (index 0) for the first recording, so one of the two
        // videos is already on disk.
        File saved = UtilCloudVideoFile.cloudVideoFile(ownerId, did, 1_700_000_200L, 0);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1});

        page(act).findViewById(R.id.iv_rv_event_share).performClick();
        // Waits on the application's shadow with a longer 20 000 limit and a 20 ms step.
        TestSupport.awaitTrue(() -> shadowOf(app).peekNextStartedActivity() != null, 20_000, Duration.ofMillis(20));
        // The started intent is a chooser, and the send intent it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Two streams, one per camera, even though one file was already saved.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void formattingTheSdCardFollowsTheCamerasProgress() {
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        // Registers a camera for this tid so the app's device calls reach it.
        StandInCamera.add("tid-cam1");
        // Opened directly with tVersion 1 extras, not through the list.
        DeviceInfoAct info = startInfo(userDevice(did, "tid-cam1", 1, ""));
        // Waits for the SD usage text, so the page has the card's state before formatting starts.
        awaitTrue(() -> info.binding.tvEquipmentInfoSdUsage.getText().length() > 0);

        askToFormat(info);
        awaitTrue(() -> app.getString(R.string.sd_format_start).equals(ShadowToast.getTextOfLatestToast()));
        // The camera receives the format request as an Action.tfFormat value containing 1.
        assertTrue(StandInCamera.get("tid-cam1").read("Action.tfFormat").contains("1"));
        awaitTrue(() -> info.binding.tvEquipmentInfoNoSd.getText().toString().equals(app.getString(R.string.sd_formatting)));
        // Advances the main looper's clock 2 seconds, so the page's delayed steps run without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitTrue(() -> app.getString(R.string.sd_format_success).equals(ShadowToast.getTextOfLatestToast()));
        // After success, the no-SD note is hidden again.
        assertEquals(View.GONE, info.binding.tvEquipmentInfoNoSd.getVisibility());
    }

    @Test
    public void formattingA20CamerasSdCardFromTheListsSettingButton() {
        server.addDevice(ownerId, "tid-door", "Door");
        // The camera's storage property: state 1, total 32768, remain 16384.
        JsonObject storage = new JsonObject();
        storage.addProperty("state", 1);
        storage.addProperty("total", 32768);
        storage.addProperty("remain", 16384);
        server.properties("tid-door").add("storage", storage);
        // reachable registers the camera and gives it P2P info, so the actions the app sends are
        // recorded by server.actions.
        reachable("tid-door");
        DeviceInfoAct info = start(DeviceInfoAct.class, tapRowButton(R.id.cl_rv_equipment_setting, "Door"));
        awaitTrue(() -> info.binding.tvEquipmentInfoSdUsage.getText().length() > 0);

        askToFormat(info);
        awaitTrue(() -> app.getString(R.string.sd_format_start).equals(ShadowToast.getTextOfLatestToast()));
        // The first recorded action is the format command with its JSON argument.
        assertEquals("tfFormat {\"action\": 1}", server.actions("tid-door").get(0));
        assertEquals(app.getString(R.string.sd_format_start), info.binding.tvEquipmentInfoNoSd.getText().toString());
        // the camera's reports reach the open page: formatting, then the card empty
        awaitTrue(() -> app.getString(R.string.sd_formatting).contentEquals(info.binding.tvEquipmentInfoNoSd.getText()));
        awaitTrue(() -> app.getString(R.string.sd_format_success).equals(ShadowToast.getTextOfLatestToast()));
        // Once the card is reported empty after formatting, both sides of the usage text match.
        assertEquals("0.03G/0.03G", info.binding.tvEquipmentInfoSdUsage.getText().toString());
        assertEquals(View.GONE, info.binding.tvEquipmentInfoNoSd.getVisibility());
    }

    @Test
    public void upgradingA20CamerasFirmwareFromTheListsSettingButton() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        // The camera reports 2.1.0 and the server offers 2.2.0, so opening the info page brings up
        // the upgrade dialog.
        server.properties("tid-door").addProperty("swVer", "2.1.0");
        server.setFirmware(did, "2.1.0", "2.2.0");
        reachable("tid-door");
        DeviceInfoAct info = start(DeviceInfoAct.class, tapRowButton(R.id.cl_rv_equipment_setting, "Door"));
        awaitTrue(() -> find(info.getSupportFragmentManager(), DialogDeviceUp.class) != null);
        DialogDeviceUp up = find(info.getSupportFragmentManager(), DialogDeviceUp.class);
        // Tapping upgrade makes the app send firmwareUpdate with the target version, which the
        // server records.
        up.requireView().findViewById(R.id.btn_upgrade).performClick();

        awaitTrue(() -> server.actions("tid-door").contains("firmwareUpdate 2.2.0"));
        // the camera's reports (download, install, restart on 2.2.0) reach the open page, well before its 5 minutes' timeout
        TestSupport.awaitTrue(up::isProgressVisible, 10_000, Duration.ofMillis(100));
        // These waits pass longer limits with a 100 ms step. On completion the app shows a toast,
        // updates the version text and dismisses the dialog.
        TestSupport.awaitTrue(() -> app.getString(R.string.ver_up_complete).equals(ShadowToast.getTextOfLatestToast()), 20_000, Duration.ofMillis(100));
        assertEquals("2.2.0", info.binding.tvEquipmentInfoVer.getText().toString());
        assertNull(find(info.getSupportFragmentManager(), DialogDeviceUp.class));
        // opened again, the page shows the new version and offers no upgrade
        DeviceInfoAct again = start(DeviceInfoAct.class, tapRowButton(R.id.cl_rv_equipment_setting, "Door"));
        // The second info page, opened on the updated device, reads 2.2.0.
        awaitTrue(() -> "2.2.0".contentEquals(again.binding.tvEquipmentInfoVer.getText()));
        // settle gives the firmware check time to reply before the test asserts that no dialog
        // appeared; a single idle could check before the reply is in.
        settle();
        assertNull(find(again.getSupportFragmentManager(), DialogDeviceUp.class));
    }

    @Test
    public void firmwareCheckPromptsOnlyWhenTheServerOffersANewerVersion() {
        long current = server.addDevice(ownerId, "tid-a", "Hall");
        server.properties("tid-a").addProperty("swVer", "2.1.0");
        // Same version on both sides, so no dialog is expected.
        server.setFirmware(current, "2.1.0", "2.1.0");
        DeviceInfoAct upToDate = startInfo(userDevice(current, "tid-a", 2, ""));
        awaitTrue(() -> upToDate.binding.tvEquipmentInfoVer.getText().toString().equals("2.1.0"));
        // An absent dialog only means something once replies have had time to land, hence settle.
        settle();
        assertNull(find(upToDate.getSupportFragmentManager(), DialogDeviceUp.class));

        long old = server.addDevice(ownerId, "tid-b", "Yard");
        server.properties("tid-b").addProperty("swVer", "2.1.0");
        // Current 2.1.0 and offered 2.2.0: the dialog appears and shows the offered version.
        server.setFirmware(old, "2.1.0", "2.2.0");
        DeviceInfoAct behind = startInfo(userDevice(old, "tid-b", 2, ""));
        awaitTrue(() -> find(behind.getSupportFragmentManager(), DialogDeviceUp.class) != null);
        assertEquals("2.2.0", find(behind.getSupportFragmentManager(), DialogDeviceUp.class).getText());
    }

    // the SD sheet's format button, then the confirmation the page asks first
    private static void askToFormat(DeviceInfoAct info) {
        // The SD icon opens DialogSd; idling before each lookup lets the dialog fragment attach so
        // dialog() can find it.
        info.binding.ivEquipmentInfoSd.performClick();
        idle();
        dialog(info, DialogSd.class).requireView().findViewById(R.id.btn_action).performClick();
        idle();
        // The confirmation is DialogDes_1 from the common module, hence that module's R; its
        // countdown button confirms.
        dialog(info, DialogDes_1.class).requireView().findViewById(libp.camera.com.R.id.btn_countdown).performClick();
    }

    // a 2.0 camera the app's P2P service reaches: online, with its P2P info on the server
    private void reachable(String tid) {
        StandInCamera.add(tid);
        // The P2P info value is built from the tid, so each camera gets its own.
        server.properties(tid).addProperty("_sys_xp2p_info", "XP2P-" + tid);
    }

    // the signed-in main screen (as MainScreenTest opens it), its device list's first row and one of its buttons
    private Intent tapRowButton(int button, String name) {
        // The main screen is built once per test and reused, so later calls tap the same list.
        if (main == null) {
            User user = TestSupport.user(server, ownerId);
            // MainAct reads the signed-in user from EXTRA_USER.
            mainController = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra("EXTRA_USER", user)).setup();
            main = mainController.get();
        }
        // Waiting for the first row to show the named device also waits for the list's first load.
        awaitTrue(() -> name.equals(rowName()));
        row().findViewById(button).performClick();
        idle();
        // Returns the intent the tap launched, taken off the main screen's started-activity queue,
        // or null if none started.
        return shadowOf(main).getNextStartedActivity();
    }

    private DeviceRoleFragment homePage() {
        // The home tab is tagged tab0. Among its child fragments, the DeviceRoleFragment in list
        // mode 0 is the device list, and other modes are skipped.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("tab0");
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceRoleFragment && ((DeviceRoleFragment) f).getListMode() == 0) return (DeviceRoleFragment) f;
        }
        throw new AssertionError("no home page");
    }

    private View row() {
        // The first row of the home list, or null while it is not laid out or the list is empty.
        RecyclerView list = homePage().getView().findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private String rowName() {
        // Null while no row exists, so awaitTrue on a name keeps polling.
        View row = row();
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_rv_equipment_name)).getText().toString();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the activity. It is tracked for teardown, and the main
        // looper is idled so its first posted work runs.
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        pages.add(page);
        idle();
        return page.get();
    }

    // the device's recordings, as the app's cloud list call returns them
    private ArrayList<CloudData> cloudList() {
        // Holds the result the callback hands over, read by the polling wait.
        AtomicReference<List<CloudData>> found = new AtomicReference<>();
        // The tid is fixed, so this helper serves only devices added as tid-cam1; the span from 0
        // to 2 000 000 000 covers the recording times these tests add.
        NCloud.getCloudData("tid-cam1", 0, 2_000_000_000L, "", 20, "", new OnResult1Listener<List<CloudData>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<CloudData> result) {
                found.set(result);
            }

            @Override
            public void onError(int code, String msg) {
                // An error reply fails the test from inside the callback.
                throw new AssertionError(msg);
            }
        }, 2);
        awaitTrue(() -> found.get() != null);
        // Copied into an ArrayList, the list type the intent extra is given.
        return new ArrayList<>(found.get());
    }

    // the cloud video page on these recordings, opened with the extras its own code reads
    private CloudStorageVideoAct openCloudVideos(long did, ArrayList<CloudData> videos) {
        User user = new User();
        user.setId(ownerId);
        Intent intent = new Intent(app, CloudStorageVideoAct.class);
        intent.putExtra("EXTRA_ALBUM_DATA", videos);
        // The device goes in with tVersion 2 and no password.
        intent.putExtra("EXTRA_USER_DEVICE", userDevice(did, "tid-cam1", 2, ""));
        intent.putExtra("EXTRA_USER", user);
        return start(CloudStorageVideoAct.class, intent);
    }

    // the first recording as one of two cameras, the second camera's being the next recording
    private static ArrayList<CloudData> twoCameras(ArrayList<CloudData> videos) {
        // Changes and returns the given list: the first recording takes the second's address and
        // times as its second camera. The second entry stays, so the pager still has two pages.
        videos.get(0).videoURL2 = videos.get(1).videoURL;
        videos.get(0).startTime2 = videos.get(1).startTime;
        videos.get(0).endTime2 = videos.get(1).endTime;
        return videos;
    }

    private static View page(CloudStorageVideoAct act) {
        // The pager's first page, or null before it is laid out; later positions must be looked up
        // directly.
        RecyclerView.ViewHolder holder = act.binding.rvEventView.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    // the address the page's player plays, or null
    private static String playing(View page) {
        // Reads the first camera's player (getIjkVideoView), not the second's.
        Uri uri = ((ViewIjkVideo) page.findViewById(R.id.vui_rv_event_view)).getIjkVideoView().getUri();
        return uri == null ? null : uri.toString();
    }

    // the device as the device list hands it on (role 0: the owner's)
    private UserDevice userDevice(long did, String tid, int tVersion, String password) {
        // nid and devName are read back from the server so the extras match what it stores;
        // devType and productId are fixed values.
        return UtilGson.fromJson("{\"role\":0,\"user\":{\"id\":" + ownerId + "},\"device\":{\"id\":" + did + ",\"tid\":\"" + tid
                + "\",\"nid\":" + server.device(did).get("nid").getAsLong() + ",\"devName\":\"" + server.device(did).get("devName").getAsString()
                + "\",\"devType\":\"J1C1Q0\",\"productId\":\"p1\",\"tVersion\":" + tVersion + ",\"password\":\"" + password + "\"}}", UserDevice.class);
    }

    private DeviceInfoAct startInfo(UserDevice device) {
        // Opens the info page without the list, with the device under EXTRA_USER_DEVICE_INFO.
        Intent intent = new Intent(app, DeviceInfoAct.class);
        intent.putExtra("EXTRA_USER_DEVICE_INFO", device);
        intent.putExtra("EXTRA_DEVICE_ID", ownerId);
        return start(DeviceInfoAct.class, intent);
    }

    // the page the password screen's navigation shows
    @SuppressWarnings("unchecked")
    private <B extends androidx.databinding.ViewDataBinding> ComBindFrag<B> page(DevicePassAct act) {
        // rl_device_pass hosts the navigation, and the page shown is its child manager's primary
        // navigation fragment. The unchecked cast takes the binding type from the caller, so a
        // wrong type fails only when a binding field is read.
        Fragment host = act.getSupportFragmentManager().findFragmentById(R.id.rl_device_pass);
        return (ComBindFrag<B>) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // the success prompt the page shows, confirmed
    private void confirmDialog(Fragment page) {
        // The prompt lives in the page's child fragment manager, not the activity's, and appears
        // after the server reply, so it is polled for.
        awaitTrue(() -> find(page.getChildFragmentManager(), DialogConfirm.class) != null);
        DialogConfirm dialog = find(page.getChildFragmentManager(), DialogConfirm.class);
        // Idled once more so the dialog's view exists before requireView.
        idle();
        dialog.requireView().findViewById(libp.camera.com.R.id.btn_ok).performClick();
        idle();
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity act, Class<T> type) {
        T found = find(act.getSupportFragmentManager(), type);
        // Fails with the dialog's class name when that dialog is not shown.
        assertNotNull(type.getSimpleName() + " shown", found);
        return found;
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        // Returns the first fragment of the class among the manager's current fragments, or null;
        // child managers are not searched.
        for (Fragment f : manager.getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static void idle() {
        // Runs every task due now on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets replies that are on their way arrive
    private static void settle() {
        // Runs for a fixed 1.5 seconds of real time, idling the looper every 10 ms so replies from
        // other threads are handled. Used before asserting that something did not happen.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // The default wait for this file: a 10 000 limit and no step given.
        TestSupport.awaitTrue(condition, 10_000, null);
    }

    private static void sleep() {
        try {
            // A 10 ms pause; an interrupt becomes a test failure.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
