package libm.cameraapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import libm.cameraapp.main.device.fragment.DeviceFragment;
import libm.cameraapp.main.device.fragment.DeviceRoleFragment;
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity;
import libm.cameraapp.main.ui.dialog.DialogDevicePass;
import libm.cameraapp.main.ui.dialog.DialogPushDisturb;

import libp.camera.com.ui.DialogConfirm;
import libp.camera.data.data.User;
import libp.camera.http.UtilHttp;
import libp.camera.player.utils.MqttUtil;
import libp.camera.stub.cloud.CloudServer;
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

/**
 * The main screen signed in against the cloud server stand-in (reached through env_select): the
 * device list, the device password prompt, a failed list, do-not-disturb, and what the screen sends
 * on its own (push token, logs).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private CloudServer server;
    private long uid;
    private ActivityController<MainAct> controller;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        server = CloudServer.startForApp(app);
        UtilSharedPre.putString("env_select", server.url());
        uid = server.addUser("13800000008");
        signInAs(uid);
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private void signInAs(long id) {
        String token = server.signIn(id);
        UtilSharedPre.putString("SHARE_TOKEN_USER", token);
        UtilHttp.getInstance().setToken(token);
    }

    private MainAct open(long id) {
        User user = new User();
        user.setId(id);
        user.setPhone("13800000008");
        controller = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra("EXTRA_USER", user)).setup();
        return controller.get();
    }

    private static DeviceFragment deviceTab(MainAct act) {
        return (DeviceFragment) act.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    private static DeviceRoleFragment homePage(MainAct act) {
        for (Fragment f : deviceTab(act).getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceRoleFragment && ((DeviceRoleFragment) f).getListMode() == 0) return (DeviceRoleFragment) f;
        }
        throw new AssertionError("no home page");
    }

    private static View row(MainAct act, int position) {
        RecyclerView list = homePage(act).getView().findViewById(R.id.recycler_view);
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
        MqttUtil.INSTANCE.keepalive(0, uid, "tid-porch", null);
        MqttUtil.INSTANCE.keepalive(0, uid, "tid-garage", null);
        awaitTrue(() -> MqttUtil.INSTANCE.getDeviceStatus("tid-porch") == 1 && MqttUtil.INSTANCE.getDeviceStatus("tid-garage") == 0);

        MainAct act = open(uid);
        awaitTrue(() -> row(act, 1) != null && text(row(act, 0), R.id.tv_rv_equipment_stat).equals(app.getString(R.string.online))
                && text(row(act, 1), R.id.tv_rv_equipment_stat).equals(app.getString(R.string.offline)));
        assertEquals("Porch", text(row(act, 0), R.id.tv_rv_equipment_name));
        assertEquals("Garage", text(row(act, 1), R.id.tv_rv_equipment_name));
        // offline help only on the offline camera
        assertEquals(View.GONE, row(act, 0).findViewById(R.id.clOfflineHelp).getVisibility());
        assertEquals(View.VISIBLE, row(act, 1).findViewById(R.id.clOfflineHelp).getVisibility());
        assertEquals(2, act.getUserDevices().size());
    }

    @Test
    public void tappingADeviceWithAPasswordAsksForItFirst() {
        long did = server.addDevice(uid, "tid-locked", "Locked");
        server.setDevicePassword(did, "246810");
        MainAct act = open(uid);
        awaitTrue(() -> row(act, 0) != null);
        assertEquals(View.VISIBLE, row(act, 0).findViewById(R.id.iv_rv_device_lock).getVisibility());

        row(act, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogDevicePass prompt = find(homePage(act).getChildFragmentManager().getFragments(), DialogDevicePass.class);
        assertTrue(prompt.isAdded());
        assertNull(shadowOf(act).getNextStartedActivity());

        EditText code = findEditText(prompt.getView());
        code.setText("111111");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        code.setText("246810");
        shadowOf(Looper.getMainLooper()).idle();
        Intent live = shadowOf(act).getNextStartedActivity();
        assertEquals(Stream2Activity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void aFailedListShowsTheErrorView() {
        server.addDevice(uid, "tid-porch", "Porch");
        // another account's session asks for this user's devices: the server refuses
        signInAs(server.addUser("13800000009"));
        MainAct act = open(uid);
        awaitTrue(() -> {
            View error = homePage(act).getView().findViewById(R.id.tv_layout_no_data);
            return error != null && ((TextView) error).getText().toString().equals(app.getString(R.string.equipment_other_err));
        });
        assertEquals(0, homePage(act).getAdapter().getData().size());
    }

    @Test
    public void doNotDisturbSendsTheChosenTime() {
        MainAct act = open(uid);
        DeviceFragment tab = deviceTab(act);
        awaitTrue(() -> tab.binding != null);
        tab.binding.ivPushDisturb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogPushDisturb dialog = find(tab.getChildFragmentManager().getFragments(), DialogPushDisturb.class);
        RecyclerView rows = dialog.getView().findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1000, 2000);
        // second row: 30 minutes
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        awaitTrue(() -> server.delayPatternOf(uid) == 1800 && !dialog.isAdded());
    }

    @Test
    public void theScreenSendsThePushTokenAndTheLogsTheServerAsksFor() throws Exception {
        // no Play services here: the notice shows and the token stored by the messaging service is sent
        UtilSharedPre.putString("SHARE_TOKEN_FCM", "fcm-stored-token");
        server.requestLogs(uid);
        File log = new File(UtilConst.logsDir + File.separator + "niview", "app-1.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "log".getBytes());
        // only the newest file of each log folder goes up
        log.setLastModified(System.currentTimeMillis() + 60_000);

        MainAct act = open(uid);
        assertTrue(find(act.getSupportFragmentManager().getFragments(), DialogConfirm.class).isAdded());
        awaitTrue(() -> "{\"fcm\":\"fcm-stored-token\"}".equals(server.pushTokenOf(uid)));
        awaitTrue(() -> server.logUploadsOf(uid).contains("app-1.txt"));
    }

    private static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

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
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
