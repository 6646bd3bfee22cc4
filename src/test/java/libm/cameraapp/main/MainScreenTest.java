/*
 * Opens MainAct under Robolectric for a user signed in on a cloud server created for each test,
 * seeds that server with devices, passwords, events, snapshots and cloud files, and checks what
 * the device tab, events tab, dialogs and started activities show. signIn creates the server and
 * user before each test; open builds the activity with the user in EXTRA_USER and keeps its
 * controller so that stop can pause, stop and destroy it before the server stops. Views are
 * reached through the tab fragments by tag and through their child fragment managers, and lists
 * that Robolectric has not laid out are measured by hand before their view holders are looked up.
 * Changes driven by the network are polled with awaitTrue, while purely local clicks only idle the
 * main looper.
 */
package libm.cameraapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevo.iotvideo.StandInCamera;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.main.device.fragment.DeviceFragment;
import libm.cameraapp.main.device.fragment.DeviceRoleFragment;
import libm.cameraapp.main.event.act.EventViewAct;
import libm.cameraapp.main.event.adapter.EventAdapter;
import libm.cameraapp.main.event.adapter.EventTypeAdapter;
import libm.cameraapp.main.event.fragment.EventFragment;
import libm.cameraapp.main.event.fragment.EventTypeFragment;
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity;
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel;
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase;
import libm.cameraapp.main.ui.dialog.DialogDate;
import libm.cameraapp.main.ui.dialog.DialogDevicePass;
import libm.cameraapp.main.ui.dialog.DialogEventOfDevice;
import libm.cameraapp.main.ui.dialog.DialogPushDisturb;

import libp.camera.com.ui.DialogConfirm;
import libp.camera.com.ui.ijk.media.IjkVideoView;
import libp.camera.com.ui.ijk.view.ViewIjkVideo;
import libp.camera.data.data.DeviceEvent;
import libp.camera.data.data.User;
import libp.camera.http.UtilHttp;
import libp.camera.player.utils.MqttUtil;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilSharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import libm.cameraapp.TestSupport;

/**
 * The main screen signed in against the cloud server stand-in (reached through env_select): the
 * device list, the device password prompt, a failed list, do-not-disturb, what the screen sends
 * on its own (push token, logs), the add button into the bind flow, a camera's live view, and the
 * events tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private CloudServer server;
    /**
     * Id of the account signed in by signIn; the devices and events of most tests belong to it.
     */
    private long uid;
    /**
     * Stays null until open is called, which is why stop checks it before tearing the activity
     * down.
     */
    private ActivityController<MainAct> controller;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        uid = server.addUser("13800000008");
        // HTTP calls made from here on use this account's session, unless a test signs in another
        // account, as aFailedListShowsTheErrorView does.
        TestSupport.signIn(server, uid);
    }

    @After
    public void stop() {
        // The activity is destroyed before the server stops, so it does not keep sending requests
        // to a server that is gone.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private MainAct open(long id) {
        // The User is built from the server's record for id and travels in EXTRA_USER, as the
        // sign-in screen passes it.
        User user = TestSupport.user(server, id);
        controller = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra("EXTRA_USER", user)).setup();
        return controller.get();
    }

    private static DeviceFragment deviceTab(MainAct act) {
        // The device tab is found by its fragment tag "tab0", so it only exists after setup() has
        // added the tabs.
        return (DeviceFragment) act.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    private static DeviceRoleFragment homePage(MainAct act) {
        for (Fragment f : deviceTab(act).getChildFragmentManager().getFragments()) {
            // Among the device tab's child fragments, the DeviceRoleFragment whose getListMode()
            // is 0 is taken; if there is none the test fails at once with an AssertionError.
            if (f instanceof DeviceRoleFragment && ((DeviceRoleFragment) f).getListMode() == 0) return (DeviceRoleFragment) f;
        }
        throw new AssertionError("no home page");
    }

    private static View row(MainAct act, int position) {
        RecyclerView list = homePage(act).getView().findViewById(R.id.recycler_view);
        // Returns null while the position has no bound holder, so callers poll until the row
        // exists.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsBothDevicesWithTheirOnlineStates() {
        server.addDevice(uid, "tid-porch", "Porch");
        server.addDevice(uid, "tid-garage", "Garage");
        // the porch camera has P2P info, so the message channel keeps it online; the garage one has none
        server.properties("tid-porch").addProperty("_sys_xp2p_info", "XP2P-porch");
        // Keepalives go out for both cameras, and the test waits for statuses 1 and 0 before
        // opening the screen, so the list sees states that are already settled.
        MqttUtil.INSTANCE.keepalive(0, uid, "tid-porch", null);
        MqttUtil.INSTANCE.keepalive(0, uid, "tid-garage", null);
        awaitTrue(() -> MqttUtil.INSTANCE.getDeviceStatus("tid-porch") == 1 && MqttUtil.INSTANCE.getDeviceStatus("tid-garage") == 0);

        MainAct act = open(uid);
        // row(act, 1) is checked first, because text() would throw on a row that has not been
        // bound yet.
        awaitTrue(() -> row(act, 1) != null && text(row(act, 0), R.id.tv_rv_equipment_stat).equals(app.getString(R.string.online))
                && text(row(act, 1), R.id.tv_rv_equipment_stat).equals(app.getString(R.string.offline)));
        assertEquals("Porch", text(row(act, 0), R.id.tv_rv_equipment_name));
        assertEquals("Garage", text(row(act, 1), R.id.tv_rv_equipment_name));
        // offline help only on the offline camera
        assertEquals(View.GONE, row(act, 0).findViewById(R.id.clOfflineHelp).getVisibility());
        assertEquals(View.VISIBLE, row(act, 1).findViewById(R.id.clOfflineHelp).getVisibility());
        // getUserDevices holds both devices, so the list the screen keeps agrees with the rows
        // shown.
        assertEquals(2, act.getUserDevices().size());
    }

    @Test
    public void tappingADeviceWithAPasswordAsksForItFirst() {
        long did = server.addDevice(uid, "tid-locked", "Locked");
        // The password is set on the device record (did), not on the user.
        server.setDevicePassword(did, "246810");
        MainAct act = open(uid);
        awaitTrue(() -> row(act, 0) != null);
        assertEquals(View.VISIBLE, row(act, 0).findViewById(R.id.iv_rv_device_lock).getVisibility());

        row(act, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The password dialog is a child of the home page fragment, not of the activity.
        DialogDevicePass prompt = find(homePage(act).getChildFragmentManager().getFragments(), DialogDevicePass.class);
        assertTrue(prompt.isAdded());
        assertNull(shadowOf(act).getNextStartedActivity());

        // findEditText returns the first EditText met in a depth-first walk of the dialog's views.
        EditText code = findEditText(prompt.getView());
        // No confirm button is pressed: the entry is checked as its text changes, so a wrong value
        // must start nothing.
        code.setText("111111");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        // Only the matching password lets the tap go on to start Stream2Activity.
        code.setText("246810");
        shadowOf(Looper.getMainLooper()).idle();
        Intent live = shadowOf(act).getNextStartedActivity();
        assertEquals(Stream2Activity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void aFailedListShowsTheErrorView() {
        server.addDevice(uid, "tid-porch", "Porch");
        // another account's session asks for this user's devices: the server refuses
        TestSupport.signIn(server, server.addUser("13800000009"));
        MainAct act = open(uid);
        awaitTrue(() -> {
            View error = homePage(act).getView().findViewById(R.id.tv_layout_no_data);
            return error != null && ((TextView) error).getText().toString().equals(app.getString(R.string.equipment_other_err));
        });
        // After the refusal the home page's adapter holds no devices.
        assertEquals(0, homePage(act).getAdapter().getData().size());
    }

    @Test
    public void doNotDisturbSendsTheChosenTime() {
        MainAct act = open(uid);
        DeviceFragment tab = deviceTab(act);
        // binding is null until the tab has created its view, so the test waits before tapping.
        awaitTrue(() -> tab.binding != null);
        tab.binding.ivPushDisturb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogPushDisturb dialog = find(tab.getChildFragmentManager().getFragments(), DialogPushDisturb.class);
        RecyclerView rows = dialog.getView().findViewById(R.id.recycler_view);
        // The dialog's list is measured 1000 wide and at most 2000 high, then laid out, so
        // findViewHolderForAdapterPosition can return a holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, 2000);
        // second row: 30 minutes
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // 30 minutes equals 1800 seconds, the value the server must record; the dialog must also
        // have closed.
        awaitTrue(() -> server.delayPatternOf(uid) == 1800 && !dialog.isAdded());
    }

    @Test
    public void theScreenSendsThePushTokenAndTheLogsTheServerAsksFor() throws Exception {
        // no Play services here: the notice shows and the token stored by the messaging service is sent
        UtilSharedPre.putString("SHARE_TOKEN_FCM", "fcm-stored-token");
        // The server marks uid as asked for logs, which the screen reads on its own after it
        // opens.
        server.requestLogs(uid);
        // a share invitation waits: the message centre is marked on the my tab
        server.inviteShare(server.addDevice(server.addUser("13800000009"), "tid-shared", "Shared"), uid);
        // The file goes into the niview folder under UtilConst.logsDir.
        File log = new File(UtilConst.logsDir + File.separator + "niview", "app-1.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "log".getBytes());
        // only the newest file of each log folder goes up
        log.setLastModified(System.currentTimeMillis() + 60_000);

        MainAct act = open(uid);
        // The notice is a DialogConfirm added straight to the activity and present right after
        // setup().
        assertTrue(find(act.getSupportFragmentManager().getFragments(), DialogConfirm.class).isAdded());
        // The stored token must reach the server wrapped as the JSON object {"fcm": token}.
        awaitTrue(() -> "{\"fcm\":\"fcm-stored-token\"}".equals(server.pushTokenOf(uid)));
        awaitTrue(() -> server.logUploadsOf(uid).contains("app-1.txt"));
        // The tab at index 2 is the my tab; its custom view's dot appears once the waiting
        // invitation has been read.
        awaitTrue(() -> act.getTabLayout().getTabAt(2).getCustomView().findViewById(R.id.iv_master_tab_dot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theAddButtonOpensTheBindFlowAndTheBoundCameraIsListedAfterIt() {
        MainAct act = open(uid);
        // Waiting for the empty-list view means the first list load has finished before add is
        // tapped.
        awaitTrue(() -> homePage(act).getAdapter().getAddNoEquipmentView() != null);
        deviceTab(act).binding.ivAdd.performClick();
        // The bind flow is started for a result, so receiveResult can answer it later under the
        // same intent.
        ShadowActivity.IntentForResult add = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(BindAct.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(uid, ((User) add.intent.getSerializableExtra("EXTRA_USER")).getId());
        // the flow opens on the choice of the camera's kind (the flow itself: BindFlowTest)
        BindAct bind = Robolectric.buildActivity(BindAct.class, add.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) bind.getSupportFragmentManager().findFragmentById(libm.cameraapp.bind.R.id.rl_bind_content);
        // The first page of the bind flow is identified by its item_wifi view.
        assertNotNull(host.getChildFragmentManager().getPrimaryNavigationFragment().getView().findViewById(libm.cameraapp.bind.R.id.item_wifi));

        // the camera is bound: back on the main screen, the list is read again
        server.addDevice(uid, "tid-new", "Nursery");
        // The result is delivered while the activity is paused and the activity is then resumed,
        // in the order Android uses on return: the result first, then onResume.
        controller.pause();
        // Result code 2 with no data is what makes the screen read the device list again.
        shadowOf(act).receiveResult(add.intent, 2, null);
        controller.resume();
        // The newly bound Nursery camera is the only device, so it must appear in row 0.
        awaitTrue(() -> row(act, 0) != null && row(act, 0).findViewById(R.id.tv_rv_equipment_name) != null
                && text(row(act, 0), R.id.tv_rv_equipment_name).equals("Nursery"));
    }

    @Test
    public void tappingACameraOpensItsLiveViewWhichPlays() {
        long did = server.addDevice(uid, "tid-live", "Garden");
        // StandInCamera.add registers tid-live; StandInCamera.clear at the end removes it again.
        StandInCamera.add("tid-live");
        MainAct act = open(uid);
        awaitTrue(() -> row(act, 0) != null);
        row(act, 0).performClick();
        // Without a device password the tap starts the live view at once, with no prompt.
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Stream2Activity.class.getName(), intent.getComponent().getClassName());

        ActivityController<Stream2Activity> live = Robolectric.buildActivity(Stream2Activity.class, intent).setup();
        // ViewModelProvider with the activity as owner returns the same Stream2ViewModel instance
        // the activity itself uses.
        Stream2ViewModel model = new ViewModelProvider(live.get()).get(Stream2ViewModel.class);
        // Playing is a singleton object, so the phase is compared with its INSTANCE.
        awaitTrue(() -> model.getUiState().getValue().getLivePlayback().getPhase() == LivePlaybackPhase.Playing.INSTANCE);
        assertEquals("Garden", model.getUiState().getValue().getTitle());

        // renamed in the live view: it answers 3 and the list is read again
        UtilHttp.getInstance().getApi().updateDeviceName(UtilAes.encrypt(String.valueOf(did)), UtilAes.encrypt("Yard")).blockingFirst();
        // Result code 3 with EXTRA_DEVICE_NAME is the answer the live view gives after a rename.
        shadowOf(act).receiveResult(intent, 3, new Intent().putExtra("EXTRA_DEVICE_NAME", "Yard"));
        awaitTrue(() -> text(row(act, 0), R.id.tv_rv_equipment_name).equals("Yard"));
        live.pause().stop().destroy();
        // the closed screen's last frames run now: Compose's frame dispatcher outlives the test
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInCamera.clear();
    }

    @Test
    public void theEventsTabListsBothCamerasEventsFilteredByTypeAndByDevice() {
        long porch = server.addDevice(uid, "tid-porch", "Porch");
        long garage = server.addDevice(uid, "tid-garage", "Garage");
        // Midnight today in seconds; the offsets 300, 200 and 100 make porch the newest event and
        // the second garage event the oldest.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent(porch, 100, today + 300, 0);
        server.addEvent(garage, 104, today + 200, 0);
        server.addEvent(garage, 100, today + 100, 0);
        MainAct act = open(uid);
        EventFragment tab = eventsTab(act, 2);
        // The list runs newest first: porch:100 at +300, garage:104 at +200, garage:100 at +100.
        awaitTrue(() -> shownEvents(tab).equals(Arrays.asList(porch + ":100", garage + ":104", garage + ":100")));

        // the second type tab: motion sensor (100)
        userPause();
        // With type 100 selected, the 104 event drops out and the other two keep their order.
        tab.binding.tvTab1.performClick();
        awaitTrue(() -> shownEvents(tab).equals(Arrays.asList(porch + ":100", garage + ":100")));

        // one camera, picked in the device dialog: all, its row, mine, Porch, Garage, shared
        userPause();
        tab.binding.tvDevice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = find(tab.getChildFragmentManager().getFragments(), DialogEventOfDevice.class).getView().findViewById(R.id.recycler_view);
        layOut(devices);
        // Index 4 counts from zero along the dialog order above, so it is the Garage row.
        devices.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_event_qeuipment_switch).performClick();
        assertEquals("Garage", tab.binding.tvDevice.getText().toString());
        awaitTrue(() -> shownEvents(tab).equals(Collections.singletonList(garage + ":100")));
    }

    @Test
    public void anEventDeletedInTheViewerLeavesTheList() throws Exception {
        long porch = server.addDevice(uid, "tid-porch", "Porch");
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // Both events carry snapshots, so their rows show the snap image that opens the viewer.
        server.addEvent(porch, 100, today + 200, 0, server.addSnapshot("porch-2.png", png()));
        server.addEvent(porch, 100, today + 100, 0, server.addSnapshot("porch-1.png", png()));
        MainAct act = open(uid);
        // eventsTab waits until one device is listed before it switches tabs.
        EventFragment tab = eventsTab(act, 1);
        awaitTrue(() -> shown(tab).size() == 2 && eventRow(tab, 0) != null);
        userPause();
        // Row 0 is the newer event, the one at +200.
        eventRow(tab, 0).findViewById(R.id.iv_rv_event_snap).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(EventViewAct.class.getName(), intent.getComponent().getClassName());

        EventViewAct viewer = Robolectric.buildActivity(EventViewAct.class, intent).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.rv_event_view);
        layOut(pages);
        // The delete button on page 0 removes that newer event.
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_rv_event_delete).performClick();
        TextView count = viewer.findViewById(R.id.tv_bar_event_view_count);
        // The counter reads 1 / 1 once one event is left in the viewer.
        awaitTrue(() -> "1 / 1".contentEquals(count.getText()));
        viewer.finish();
        // The viewer's own result code and intent are passed back, so the events tab decides what
        // to remove from them.
        shadowOf(act).receiveResult(intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        awaitTrue(() -> shown(tab).size() == 1);
        // The event left is the older one, at +100.
        assertEquals(today + 100, shown(tab).get(0).createDate);
    }

    @Test
    public void aRecordedEventsCloudVideoPlaysInTheViewerAndOneWithoutARecordingSaysSo() throws Exception {
        long porch = server.addDevice(uid, "tid-porch", "Porch");
        // the camera's free cloud trial, taken as the purchase page takes it
        server.offerFreeCloud(porch, "7 days free");
        // The trial is activated through the API with the JSON {"did": id} encrypted and wrapped
        // by buildDataMap, and blockingFirst waits for the reply.
        UtilHttp.getInstance().getApi().activateFreeCloud(UtilHttp.getInstance().buildDataMap(UtilAes.encrypt("{\"did\":\"" + porch + "\"}"))).blockingFirst();
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        server.addEvent(porch, 100, today + 200, 20, server.addSnapshot("porch-2.png", png()));
        server.addEvent(porch, 100, today + 100, 20, server.addSnapshot("porch-1.png", png()));
        // The cloud file spans +100 to +120, that is 20 seconds, which covers only the older
        // event.
        server.addCloudFile("tid-porch", today + 100, today + 120, server.url() + "cloud/porch-1.m3u8");
        MainAct act = open(uid);
        EventFragment tab = eventsTab(act, 1);
        // Row 1 is the older event at +100, the one with a recording.
        awaitTrue(() -> shown(tab).size() == 2 && eventRow(tab, 1) != null);
        userPause();
        eventRow(tab, 1).findViewById(R.id.iv_rv_event_snap).performClick();
        EventViewAct viewer = Robolectric.buildActivity(EventViewAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
        RecyclerView pages = viewer.findViewById(R.id.rv_event_view);
        layOut(pages);
        // Viewer page 1 matches row 1; its ViewIjkVideo wraps the IjkVideoView that is checked
        // below.
        IjkVideoView video = ((ViewIjkVideo) pages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.vui_rv_event_view)).getIjkVideoView();
        awaitTrue(video::isPlaying);
        // The 20-second file gives a duration of 20,000 ms.
        assertEquals(20_000, video.getDuration());
        // After 3 seconds of looper time the position is at least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(video.getCurrentPosition() >= 3000);
        // Another 18 seconds make 21 in all, past the end: the position stays at 20,000 and
        // playback has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals(20_000, video.getCurrentPosition());
        assertTrue(!video.isPlaying());

        // the newer event: its camera recorded nothing to the cloud then
        pages.scrollToPosition(0);
        layOut(pages);
        awaitTrue(() -> app.getString(R.string.cloud_loading_err).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDayWithoutEventsShowsTheEmptyViewAndAnotherDayCanBePicked() {
        long porch = server.addDevice(uid, "tid-porch", "Porch");
        LocalDate today = LocalDate.now();
        // The other day is yesterday, except on the 1st, when it is the 2nd, so it always stays in
        // the current month and only the day wheel has to change; on the 15th, for example, it is
        // the 14th.
        LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1);
        // Noon on that day, in the system time zone.
        server.addEvent(porch, 100, other.atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), 0);
        MainAct act = open(uid);
        EventFragment tab = eventsTab(act, 1);
        awaitTrue(() -> {
            // binding is null before the shown page has created its view.
            if (shownPage(tab).binding == null) return false;
            EventAdapter adapter = (EventAdapter) shownPage(tab).binding.recyclerView.getAdapter();
            return adapter.hasEmptyView() && app.getString(R.string.no_mess).contentEquals(
                    ((TextView) adapter.getEmptyLayout().findViewById(R.id.tv_layout_no_data)).getText());
        });

        userPause();
        tab.binding.tvDate.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = find(tab.getChildFragmentManager().getFragments(), DialogDate.class).getView();
        NumberPicker day = picker.findViewById(R.id.wheel_day);
        int old = day.getValue();
        // The wheel counts days from zero, so day 14 is value 13; setValue does not notify the
        // listener, which is why onValueChange is called by hand with the old and the new value.
        day.setValue(other.getDayOfMonth() - 1);
        shadowOf(day).getOnValueChangeListener().onValueChange(day, old, other.getDayOfMonth() - 1);
        // Confirming the picked date reloads the list for that day.
        picker.findViewById(R.id.tv_confirm).performClick();
        awaitTrue(() -> shownEvents(tab).equals(Collections.singletonList(porch + ":100")));
    }

    @Test
    public void playingAnSdEventOpensTheLiveViewAtItsTime() {
        long porch = server.addDevice(uid, "tid-porch", "Porch");
        JsonObject storage = new JsonObject();
        // A storage object whose state is 1 is put among the camera's properties.
        storage.addProperty("state", 1);
        server.properties("tid-porch").add("storage", storage);
        long at = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + 100;
        server.addEvent(porch, 100, at, 0);
        MainAct act = open(uid);
        // the device list reads the camera's SD card
        awaitTrue(() -> act.getUserDevices().size() == 1 && act.getUserDevices().get(0).sdState == 1);
        EventFragment tab = eventsTab(act, 1);
        awaitTrue(() -> eventRow(tab, 0) != null && eventRow(tab, 0).findViewById(R.id.iv_rv_event_sd_play).getVisibility() == View.VISIBLE);
        eventRow(tab, 0).findViewById(R.id.iv_rv_event_sd_play).performClick();
        Intent live = shadowOf(act).getNextStartedActivity();
        assertEquals(Stream2Activity.class.getName(), live.getComponent().getClassName());
        // EXTRA_TIME is in milliseconds: the event time in seconds times 1000.
        assertEquals(at * 1000, live.getLongExtra("EXTRA_TIME", 0));
    }

    // the events tab, opened once the device list holds the user's devices
    private static EventFragment eventsTab(MainAct act, int devices) {
        // The events tab is selected only after the device list holds the expected number of
        // devices.
        awaitTrue(() -> act.getUserDevices().size() == devices);
        act.getTabLayout().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The events tab is found by its tag "tab1" after the selection has been processed.
        return (EventFragment) act.getSupportFragmentManager().findFragmentByTag("tab1");
    }

    private static EventTypeFragment shownPage(EventFragment tab) {
        // The page shown is the view pager's current item, taken through
        // EventTypeAdapter.getFragmentAt.
        return ((EventTypeAdapter) tab.binding.viewPager.getAdapter()).getFragmentAt(tab.binding.viewPager.getCurrentItem());
    }

    private static List<DeviceEvent> shown(EventFragment tab) {
        EventTypeFragment page = shownPage(tab);
        // An empty list while the page has no binding lets polling go on instead of throwing.
        return page.binding == null ? Collections.emptyList() : ((EventAdapter) page.binding.recyclerView.getAdapter()).getData();
    }

    private static View eventRow(EventFragment tab, int position) {
        EventTypeFragment page = shownPage(tab);
        RecyclerView.ViewHolder holder = page.binding == null ? null : page.binding.recyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    // the listed events as "did:type"
    private static List<String> shownEvents(EventFragment tab) {
        List<String> out = new ArrayList<>();
        // Only the low eight bits of messType are kept, so the strings match the type values given
        // to addEvent.
        for (DeviceEvent e : shown(tab)) out.add(e.did + ":" + (e.messType & 0xff));
        return out;
    }

    // a user takes a moment between taps (the list's refresh animation ends)
    private static void userPause() {
        // Two seconds of looper time let the list's refresh animation finish before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void layOut(RecyclerView rv) {
        // The list is measured exactly 1080 by 1920 and laid out at that size, so its holders can
        // be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 16 × 16 RGB image written as PNG serves as snapshot content.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        // Returns the first fragment of the type; if there is none the test fails with an
        // AssertionError naming it.
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A depth-first search that returns the view itself if it is an EditText, or null when the
     * tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // A limit of 15_000 is passed, longer than the 10_000 used by the sign-in test, with the
        // same 20 ms step.
        TestSupport.awaitTrue(condition, 15_000, Duration.ofMillis(20));
    }
}
