package libm.cameraapp.main.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.fenrevo.iotvideo.StandInCamera;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainFragDevicePassBinding;
import libm.cameraapp.main.databinding.MainFragDevicePassClearBinding;
import libm.cameraapp.main.databinding.MainFragDevicePassInputBinding;
import libm.cameraapp.main.device.activity.DeviceInfoAct;
import libm.cameraapp.main.device.activity.DeviceNicknameAct;
import libm.cameraapp.main.device.activity.SharePermissionAct;
import libm.cameraapp.main.device.activity.pass.DevicePassAct;
import libm.cameraapp.main.ui.dialog.DialogDeviceUp;
import libm.cameraapp.main.ui.dialog.DialogSd;

import libp.camera.com.ComBindFrag;
import libp.camera.com.ui.DialogConfirm;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.data.data.UserDevice;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilSharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens for one device (info, rename, password, share permissions) against the cloud server
 * stand-in, which the app reaches through its env_select setting, and the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private Application app;
    private CloudServer server;
    private long ownerId;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        server = CloudServer.startForApp(app);
        UtilSharedPre.putString("env_select", server.url());
        ownerId = server.addUser("13800000001");
        String token = server.signIn(ownerId);
        UtilSharedPre.putString("SHARE_TOKEN_USER", token);
        UtilHttp.getInstance().setToken(token);
    }

    @After
    public void stopServer() {
        server.stop();
        StandInCamera.clear();
    }

    @Test
    public void renamingTheDeviceSavesTheNameAndHandsItBack() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        DeviceInfoAct info = startInfo(userDevice(did, "tid-door", 2, ""));
        info.binding.tvEquipmentInfoName.performClick();

        Intent rename = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(DeviceNicknameAct.class.getName(), rename.getComponent().getClassName());
        DeviceNicknameAct nickname = Robolectric.buildActivity(DeviceNicknameAct.class, rename).setup().get();
        assertEquals("Door", nickname.binding.etDeviceName.getText().toString());
        nickname.binding.etDeviceName.setText("Garden");
        nickname.binding.btnConfirm.performClick();
        awaitTrue(nickname::isFinishing);

        assertEquals("Garden", server.device(did).get("devName").getAsString());
        assertEquals(2, shadowOf(nickname).getResultCode());
        Intent named = shadowOf(nickname).getResultIntent();
        shadowOf(info).receiveResult(rename, 2, named);
        assertEquals("Garden", info.binding.tvEquipmentInfoName.getText().toString());
        info.finish();
        assertEquals(2, shadowOf(info).getResultCode());
        assertEquals("Garden", shadowOf(info).getResultIntent().getStringExtra("EXTRA_DEVICE_NAME"));
    }

    @Test
    public void settingThenClearingTheDevicePassword() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        DevicePassAct set = startPass(userDevice(did, "tid-door", 2, ""));
        MainFragDevicePassBinding entry = this.<MainFragDevicePassBinding>page(set).binding;
        assertEquals(View.GONE, entry.btnClearPass.getVisibility());
        entry.btnSetPass.performClick();
        idle();
        MainFragDevicePassInputBinding input = this.<MainFragDevicePassInputBinding>page(set).binding;
        input.etPass.setText("123456");
        assertTrue(input.btnConfirm.isEnabled());
        input.btnConfirm.performClick();
        confirmDialog(page(set));
        assertEquals("123456", server.device(did).get("password").getAsString());
        assertEquals(4, shadowOf(set).getResultCode());
        assertEquals("123456", shadowOf(set).getResultIntent().getStringExtra("EXTRA_DEVICE_PASS"));

        DevicePassAct clear = startPass(userDevice(did, "tid-door", 2, "123456"));
        this.<MainFragDevicePassBinding>page(clear).binding.btnClearPass.performClick();
        idle();
        MainFragDevicePassClearBinding code = this.<MainFragDevicePassClearBinding>page(clear).binding;
        code.verifyCode.setEditTextValue("654321");
        code.btnConfirm.performClick();
        awaitTrue(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.device_play_pass_dialog_error), ShadowToast.getTextOfLatestToast());
        assertEquals("123456", server.device(did).get("password").getAsString());

        code.verifyCode.setEditTextValue("123456");
        code.btnConfirm.performClick();
        confirmDialog(page(clear));
        assertEquals("", server.device(did).get("password").getAsString());
        assertEquals(4, shadowOf(clear).getResultCode());
        assertEquals("", shadowOf(clear).getResultIntent().getStringExtra("EXTRA_DEVICE_PASS"));
    }

    @Test
    public void turningASharePermissionOff() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        long friend = server.addUser("friend@mail.example");
        server.shareDevice(did, friend);
        UserDevice shared = UtilGson.fromJson("{\"user\":{\"id\":" + friend + ",\"email\":\"friend@mail.example\"},"
                + "\"authConfig\":{\"sd_play\":1,\"cloud_play\":1,\"push\":1,\"ptz\":1,\"talk\":1,\"setting\":1}}", UserDevice.class);
        Intent intent = new Intent(app, SharePermissionAct.class);
        intent.putExtra("EXTRA_USER_DEVICE", shared);
        intent.putExtra("EXTRA_DEVICE_ID", did);
        SharePermissionAct act = Robolectric.buildActivity(SharePermissionAct.class, intent).setup().get();
        assertTrue(act.binding.switchTalk.isChecked());

        act.binding.switchTalk.setChecked(false);
        act.binding.btnConfirm.performClick();
        awaitTrue(() -> shadowOf(act).getResultCode() == 2);

        assertEquals(0, server.shareAuth(did, friend).get("talk").getAsInt());
        assertEquals(1, server.shareAuth(did, friend).get("ptz").getAsInt());
        UserDevice back = (UserDevice) shadowOf(act).getResultIntent().getSerializableExtra("EXTRA_USER_DEVICE");
        assertEquals(0, back.authConfig.talk);
    }

    @Test
    public void formattingTheSdCardFollowsTheCamerasProgress() {
        long did = server.addDevice(ownerId, "tid-cam1", "Porch");
        StandInCamera.add("tid-cam1");
        DeviceInfoAct info = startInfo(userDevice(did, "tid-cam1", 1, ""));
        awaitTrue(() -> info.binding.tvEquipmentInfoSdUsage.getText().length() > 0);

        info.binding.ivEquipmentInfoSd.performClick();
        idle();
        DialogSd sheet = dialog(info, DialogSd.class);
        sheet.requireView().findViewById(R.id.btn_action).performClick();
        idle();
        DialogDes_1 confirm = dialog(info, DialogDes_1.class);
        confirm.requireView().findViewById(libp.camera.com.R.id.btn_countdown).performClick();

        awaitTrue(() -> app.getString(R.string.sd_format_start).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInCamera.get("tid-cam1").read("Action.tfFormat").contains("1"));
        awaitTrue(() -> info.binding.tvEquipmentInfoNoSd.getText().toString().equals(app.getString(R.string.sd_formatting)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitTrue(() -> app.getString(R.string.sd_format_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, info.binding.tvEquipmentInfoNoSd.getVisibility());
    }

    @Test
    public void firmwareCheckPromptsOnlyWhenTheServerOffersANewerVersion() {
        long current = server.addDevice(ownerId, "tid-a", "Hall");
        server.properties("tid-a").addProperty("swVer", "2.1.0");
        server.setFirmware(current, "2.1.0", "2.1.0");
        DeviceInfoAct upToDate = startInfo(userDevice(current, "tid-a", 2, ""));
        awaitTrue(() -> upToDate.binding.tvEquipmentInfoVer.getText().toString().equals("2.1.0"));
        settle();
        assertNull(find(upToDate.getSupportFragmentManager(), DialogDeviceUp.class));

        long old = server.addDevice(ownerId, "tid-b", "Yard");
        server.properties("tid-b").addProperty("swVer", "2.1.0");
        server.setFirmware(old, "2.1.0", "2.2.0");
        DeviceInfoAct behind = startInfo(userDevice(old, "tid-b", 2, ""));
        awaitTrue(() -> find(behind.getSupportFragmentManager(), DialogDeviceUp.class) != null);
        assertEquals("2.2.0", find(behind.getSupportFragmentManager(), DialogDeviceUp.class).getText());
    }

    // the device as the device list hands it on (role 0: the owner's)
    private UserDevice userDevice(long did, String tid, int tVersion, String password) {
        return UtilGson.fromJson("{\"role\":0,\"user\":{\"id\":" + ownerId + "},\"device\":{\"id\":" + did + ",\"tid\":\"" + tid
                + "\",\"nid\":" + server.device(did).get("nid").getAsLong() + ",\"devName\":\"" + server.device(did).get("devName").getAsString()
                + "\",\"devType\":\"J1C1Q0\",\"productId\":\"p1\",\"tVersion\":" + tVersion + ",\"password\":\"" + password + "\"}}", UserDevice.class);
    }

    private DeviceInfoAct startInfo(UserDevice device) {
        Intent intent = new Intent(app, DeviceInfoAct.class);
        intent.putExtra("EXTRA_USER_DEVICE_INFO", device);
        intent.putExtra("EXTRA_DEVICE_ID", ownerId);
        ActivityController<DeviceInfoAct> controller = Robolectric.buildActivity(DeviceInfoAct.class, intent).setup();
        idle();
        return controller.get();
    }

    private DevicePassAct startPass(UserDevice device) {
        Intent intent = new Intent(app, DevicePassAct.class);
        intent.putExtra("EXTRA_USER_DEVICE_INFO", device);
        DevicePassAct act = Robolectric.buildActivity(DevicePassAct.class, intent).setup().get();
        idle();
        return act;
    }

    // the page the password screen's navigation shows
    @SuppressWarnings("unchecked")
    private <B extends androidx.databinding.ViewDataBinding> ComBindFrag<B> page(DevicePassAct act) {
        Fragment host = act.getSupportFragmentManager().findFragmentById(R.id.rl_device_pass);
        return (ComBindFrag<B>) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // the success prompt the page shows, confirmed
    private void confirmDialog(Fragment page) {
        awaitTrue(() -> find(page.getChildFragmentManager(), DialogConfirm.class) != null);
        DialogConfirm dialog = find(page.getChildFragmentManager(), DialogConfirm.class);
        idle();
        dialog.requireView().findViewById(libp.camera.com.R.id.btn_ok).performClick();
        idle();
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity act, Class<T> type) {
        T found = find(act.getSupportFragmentManager(), type);
        assertNotNull(type.getSimpleName() + " shown", found);
        return found;
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets replies that are on their way arrive
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
            sleep();
        }
    }

    private static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
