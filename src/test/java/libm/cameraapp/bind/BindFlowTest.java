/*
 * Robolectric tests that drive the camera-binding screens end to end: each test opens BindAct for
 * a signed-in user, moves through its navigation graph by clicks or direct navigation, and checks
 * bind parameters, started activities, saved preferences and what the server and camera received.
 * setUp builds the state every test shares: a computation scheduler replaced by a hand-driven
 * clock, a server user whose token the HTTP client sends, a camera whose address sits in
 * preferences, granted permissions, enabled location and a validated Wi-Fi link named HomeWiFi.
 * Each UI helper idles the main looper afterwards so fragment transactions finish before
 * assertions. Only pumpUntil advances the Rx clock and hands out network callbacks, so
 * asynchronous steps must be awaited through it.
 */
package libm.cameraapp.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import libm.cameraapp.bind.act.BindAct;
import libm.cameraapp.bind.act.DeviceDetailActivity;
import libm.cameraapp.bind.act.DeviceNamingActivity;
import libm.cameraapp.bind.act.SaveQrCodeActivity;
import libm.cameraapp.bind.fragment.BindConnectApFragment;
import libm.cameraapp.bind.fragment.BindFinishFragment;
import libm.cameraapp.bind.fragment.BindQRImgFifthFragment;
import libm.cameraapp.bind.fragment.BindQRScanFragment;
import libm.cameraapp.bind.fragment.BindSSIDPwdFragment;
import libm.cameraapp.bind.fragment.BindSecondFragment;
import libm.cameraapp.bind.fragment.BindToUnbindFragment;

import libp.camera.com.ui.DialogConfirm;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.Device;
import libp.camera.data.data.User;
import libp.camera.http.UtilHttp;
import libp.camera.stub.camera.HotspotCamera;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilFile;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import libm.cameraapp.TestSupport;

/**
 * Adding a camera, from BindAct on: the cloud server stand-in answers the app, the hotspot camera
 * stand-in takes the Wi-Fi details, Robolectric's shadows give the phone's Wi-Fi. Rx timers run on
 * a test clock that the pump advances with the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFlowTest {

    private static final String PHONE = "13800000002";
    private static final String AP = "NIVIEW-AP-7788";

    private Application app;
    private CloudServer cloud;
    private HotspotCamera camera;
    /**
     * The TestScheduler moves only when advanceTimeBy is called, so delays and intervals on the
     * computation scheduler never fire on their own; pumpUntil moves it 100 ms per round.
     */
    private final TestScheduler clock = new TestScheduler();
    private ConnectivityManager cm;
    private final Network hotspot = ShadowNetwork.newInstance(77);
    /**
     * Callbacks already told the hotspot is available; set membership keeps pumpUntil from calling
     * onAvailable on the same callback again in later rounds.
     */
    private final Set<ConnectivityManager.NetworkCallback> told = new HashSet<>();
    /**
     * Set true only after the sticker is scanned; until then pumpUntil hands no network to any
     * callback.
     */
    private boolean hotspotUp;
    private User user;
    private BindAct act;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the phone's shared storage, where the album is
        ShadowEnvironment.addExternalDir("sdcard");
        // Routes every later use of the computation scheduler to the test clock, so it must be set
        // before the activity builds any Rx chain.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        cloud = TestSupport.startServer(app);
        long uid = cloud.addUser(PHONE);
        // Requests the app makes to the server are signed in as this user.
        UtilHttp.getInstance().setToken(cloud.signIn(uid));
        user = new User();
        user.setId(uid);
        user.setPhone(PHONE);
        camera = new HotspotCamera();
        // The app's requests to the hotspot camera go to this camera's address.
        UtilSharedPre.putString("bind_ap_address", camera.address());
        // Granted up front so no runtime permission prompt interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone is on its home Wi-Fi, which reaches the internet
        cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network reports Wi-Fi with validated internet, matching the SSID onWifi sets
        // next.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        onWifi("HomeWiFi");
    }

    @After
    public void tearDown() throws Exception {
        // Removes the scheduler handler so later tests get the normal computation scheduler.
        RxJavaPlugins.reset();
        camera.stop();
        cloud.stop();
    }

    @Test
    public void hotspotPathBindsNamesAndSavesTheCameraCard() throws Exception {
        // When the camera receives Wi-Fi details it reports itself online to the server with the
        // uid and time it was sent, which lets the app's bind-result polling end.
        camera.setOnProvisioned(m -> cloud.cameraOnline("880077880", "J1C1Q0", m.optLong("uid"), m.optString("time")));
        startBindAct();
        click(current().getView().findViewById(R.id.item_wifi));
        assertTrue(current() instanceof BindSecondFragment);
        click(current().getView().findViewById(R.id.next_button));
        BindSSIDPwdFragment ssidPwd = (BindSSIDPwdFragment) current();
        assertEquals("HomeWiFi", ssidPwd.binding.tvSsid.getText().toString());
        ssidPwd.binding.etBindQrimgFourthPwd.setText("homepass123");
        click(ssidPwd.binding.btnNext);

        // the camera's QR sticker, in front of the phone's camera
        BindConnectApFragment connectAp = (BindConnectApFragment) current();
        RemoteView scanner = (RemoteView) connectAp.binding.flScanContainer.getChildAt(0);
        // The sticker's JSON gives hotspot name, password and nid; the scan must store the name in
        // the bind params synchronously, as the next line checks at once.
        scanner.showToCamera(qr("{\"apName\":\"" + AP + "\",\"apPwd\":\"camera123\",\"nid\":\"880077880\"}"));
        assertEquals(AP, act.getBindParams().get("SCAN_QR_AP_NAME"));
        // the system joins the hotspot the app asked for
        hotspotUp = true;
        onWifi(AP);
        pumpUntil(() -> current() instanceof BindFinishFragment);

        // The first message the camera received must carry the home Wi-Fi credentials typed
        // earlier, the user id as a string and the same ADD_TIME the activity holds.
        JSONObject sent = camera.received().get(0);
        assertEquals("HomeWiFi", sent.getString("wifiName"));
        assertEquals("homepass123", sent.getString("wifiPwd"));
        assertEquals(String.valueOf(user.getId()), sent.getString("uid"));
        assertEquals(act.getBindParams().get("ADD_TIME"), sent.getString("time"));

        // the bind result is polled until the camera, now on the home Wi-Fi, has reported
        pumpUntil(act::isFinishing);
        // The activity ends with result code 2 and remembers the password under a key built from
        // the SSID.
        assertEquals(2, shadowOf(act).getResultCode());
        assertEquals("homepass123", UtilSharedPre.getString2("bind_wifi_pwd_HomeWiFi", ""));
        Intent detail = shadowOf(act).getNextStartedActivity();
        Device device = (Device) detail.getSerializableExtra("device");
        assertEquals(880077880L, device.getNid());
        assertEquals("880077880", detail.getStringExtra("EXTRA_NID"));

        // Each screen is built from the intent the previous one started, since Robolectric records
        // started activities but does not launch them.
        DeviceDetailActivity detailAct = Robolectric.buildActivity(DeviceDetailActivity.class, detail).setup().get();
        click(detailAct.binding.btnNext);
        DeviceNamingActivity naming = Robolectric.buildActivity(DeviceNamingActivity.class,
                shadowOf(detailAct).getNextStartedActivity()).setup().get();
        click(naming.binding.itemPorch);
        assertEquals(View.VISIBLE, naming.binding.ivCheckPorch.getVisibility());
        // Naming saves through the server, so the test pumps until the naming screen finishes
        // before reading its started intent.
        click(naming.binding.btnNext);
        pumpUntil(naming::isFinishing);
        Intent card = shadowOf(naming).getNextStartedActivity();
        assertEquals("Porch", ((Device) card.getSerializableExtra("device")).getDevName());

        // The user is stored in the local database before the save screen opens; the saved file's
        // name later starts with this user's id.
        UtilMyRoom.instance().insertUser(user);
        SaveQrCodeActivity save = Robolectric.buildActivity(SaveQrCodeActivity.class, card).setup().get();
        // the screen is drawn (laid out) before the user taps save
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(save.binding.layoutQrCode.getWidth() > 0);
        assertEquals("Porch", save.binding.tvQrCodeName.getText().toString());
        // Decoding the card's QR image must give JSON with the nid and the hotspot credentials
        // from the scanned sticker.
        JSONObject onCard = new JSONObject(decode(save.binding.ivQrCode));
        assertEquals("880077880", onCard.getString("nid"));
        assertEquals(AP, onCard.getString("apName"));
        assertEquals("camera123", onCard.getString("apPwd"));
        click(save.binding.btnSave);
        File album = new File(UtilFile.getAlbumDir());
        // Saving finishes asynchronously, so the test polls until exactly one album file starts
        // with the user id followed by _QRCode_.
        pumpUntil(() -> {
            String[] names = album.list((dir, name) -> name.startsWith(user.getId() + "_QRCode_"));
            return names != null && names.length == 1;
        });
    }

    @Test
    public void aCameraBoundToAnotherAccountOffersTheUnbindRequest() throws Exception {
        long owner = cloud.addUser("owner@example.com");
        // The nid is 880000000 plus the id addDevice returns; a returned id of 5 gives
        // "880000005".
        String nid = String.valueOf(880000000L + cloud.addDevice(owner, "tid-gate", "Gate"));
        startBindAct();
        // The earlier screens are skipped by filling the params they would set, then navigating
        // straight to the fifth QR screen.
        act.getBindParams().put("BIND_SSID", "HomeWiFi");
        act.getBindParams().put("BIND_PWD", "homepass123");
        navigate(R.id.fifth_bind_qrimg_frag, null);

        // the camera reads the phone's code: user id and request time, and reports with them
        BindQRImgFifthFragment fifth = (BindQRImgFifthFragment) current();
        String code = decode(fifth.binding.ivQr);
        String time = act.getBindParams().get("ADD_TIME");
        // The phone's code must contain "7", the time's length as two uppercase hex digits, then
        // the time; a 13-character time gives "70D" followed by it.
        assertTrue(code, code.contains("7" + String.format("%02X", time.length()) + time));
        // The camera reports online with this user's id, though the device belongs to another
        // account.
        cloud.cameraOnline(nid, "J1C1Q0", user.getId(), time);
        click(fifth.binding.btnNext);

        // Waits until the dialog exists and its view is inflated, since both arrive after server
        // replies.
        pumpUntil(() -> dialog() != null && dialog().getView() != null);
        View dialogView = dialog().getView();
        assertTrue(dialogView.findViewById(libp.camera.com.R.id.btn_unbind).isShown());
        // The clipboard must hold JSON whose NID and ACCOUNT name the device and its owner.
        String clip = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(nid, new JSONObject(clip).getString("NID"));
        assertEquals("owner@example.com", new JSONObject(clip).getString("ACCOUNT"));

        click(dialogView.findViewById(libp.camera.com.R.id.btn_unbind));
        BindToUnbindFragment unbind = (BindToUnbindFragment) current();
        assertEquals(nid, unbind.binding.etUnbindNid.getText().toString());
        click(unbind.binding.btnUnbindSubmit);
        pumpUntil(act::isFinishing);
        // The submitted unbind request reaches the server with the nid prefilled from the dialog.
        assertEquals(nid, cloud.unbindRequests().get(0).get("nid").getAsString());
    }

    @Test
    public void theWifiPasswordIsSavedPerNetworkAndAShortOneIsRefused() {
        // A password saved for HomeWiFi must prefill the field when that network is current.
        UtilSharedPre.putString("bind_wifi_pwd_HomeWiFi", "saved-pass");
        startBindAct();
        navigate(R.id.ssid_pwd_bind_frag, null);
        BindSSIDPwdFragment ssidPwd = (BindSSIDPwdFragment) current();
        assertEquals("saved-pass", ssidPwd.binding.etBindQrimgFourthPwd.getText().toString());

        // Seven characters leave the button disabled.
        ssidPwd.binding.etBindQrimgFourthPwd.setText("1234567");
        assertFalse(ssidPwd.binding.btnNext.isEnabled());
        // performClick would run the listener even on a disabled button, so tap is used here to
        // prove the button really blocks the step.
        tap(ssidPwd.binding.btnNext);
        assertTrue(current() instanceof BindSSIDPwdFragment);
        assertNull(act.getBindParams().get("BIND_PWD"));

        // an open network has no password
        ssidPwd.binding.etBindQrimgFourthPwd.setText("");
        // An empty field enables the button again.
        assertTrue(ssidPwd.binding.btnNext.isEnabled());
        // Eight characters is the shortest accepted password here, and it is stored as BIND_PWD.
        ssidPwd.binding.etBindQrimgFourthPwd.setText("12345678");
        tap(ssidPwd.binding.btnNext);
        assertEquals("12345678", act.getBindParams().get("BIND_PWD"));
        assertTrue(current() instanceof BindConnectApFragment);
    }

    @Test
    public void aScanned4gCameraIsBoundInOneRequest() throws Exception {
        startBindAct();
        Bundle args = new Bundle();
        args.putInt("EXTRA_BIND_POSITION", 1);
        navigate(R.id.qr_scan_bind_frag, args);
        BindQRScanFragment scan = (BindQRScanFragment) current();
        RemoteView scanner = (RemoteView) scan.binding.scanContainer.getChildAt(0);
        // a 4G camera's sticker: the legacy form, its values encrypted
        scanner.showToCamera(qr("nid=" + UtilAes.encrypt("880044001") + "&devType=" + UtilAes.encrypt("J1C4G0")));

        // hotspotUp stays false, so no network callback fires; the activity must finish from the
        // scan and server replies alone.
        pumpUntil(act::isFinishing);
        assertEquals(2, shadowOf(act).getResultCode());
        assertEquals("880044001", act.getBindParams().get("SCAN_QR_NID"));
        // a failed bind would end with a toast of its code
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHotspotStickerIsReadAfterAPromptPausedTheScreen() throws Exception {
        // The controller is kept so the test can drive the lifecycle itself.
        Intent intent = new Intent(app, BindAct.class).putExtra("EXTRA_USER", user);
        ActivityController<BindAct> controller = Robolectric.buildActivity(BindAct.class, intent).setup();
        act = controller.get();
        navigate(R.id.connect_ap_bind_frag, null);
        // a permission prompt over the screen pauses it without stopping it
        controller.pause().resume();
        BindConnectApFragment connectAp = (BindConnectApFragment) current();
        RemoteView scanner = (RemoteView) connectAp.binding.flScanContainer.getChildAt(0);
        scanner.showToCamera(qr("{\"apName\":\"" + AP + "\",\"apPwd\":\"camera123\"}"));
        assertEquals(AP, act.getBindParams().get("SCAN_QR_AP_NAME"));
    }

    @Test
    public void turningThePhoneKeepsTheBindFlowOpen() {
        Intent intent = new Intent(app, BindAct.class).putExtra("EXTRA_USER", user);
        // recreate destroys and rebuilds the activity as a configuration change does; the rebuilt
        // one must stay open with the same user.
        BindAct turned = Robolectric.buildActivity(BindAct.class, intent).setup().recreate().get();
        assertFalse(turned.isFinishing());
        assertEquals(user.getId(), turned.getCurrentUser().getId());
    }

    // ---- helpers

    private void startBindAct() {
        Intent intent = new Intent(app, BindAct.class).putExtra("EXTRA_USER", user);
        act = Robolectric.buildActivity(BindAct.class, intent).setup().get();
        // Idling lets the start destination attach before current() is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NavHostFragment host() {
        return (NavHostFragment) act.getSupportFragmentManager().findFragmentById(R.id.rl_bind_content);
    }

    private Fragment current() {
        // The primary navigation fragment is the destination now shown in the host.
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private DialogConfirm dialog() {
        // Only the current destination's child fragments are searched, so a dialog shown through
        // any other fragment manager yields null.
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            if (f instanceof DialogConfirm) return (DialogConfirm) f;
        }
        return null;
    }

    private void navigate(int destination, Bundle args) {
        host().getNavController().navigate(destination, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // a finger on the view, which a disabled view ignores
    private void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void onWifi(String ssid) {
        // Only the connection info's SSID changes; the network capabilities stay as setUp set
        // them.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private static Bitmap qr(String text) throws Exception {
        // Builds a 300 by 300 QR bitmap that the scanner view is shown as if seen through the
        // camera.
        return ScanUtil.buildBitmap(text, HmsScanBase.QRCODE_SCAN_TYPE, 300, 300, new HmsBuildBitmapOption.Creator().create());
    }

    private String decode(ImageView view) {
        // Exactly one code must be found; a drawable that is not a BitmapDrawable fails with a
        // ClassCastException.
        HmsScan[] found = ScanUtil.decodeWithBitmap(app, ((BitmapDrawable) view.getDrawable()).getBitmap(), null);
        assertEquals(1, found.length);
        return found[0].getOriginalValue();
    }

    // runs the app's timers, main looper and network callbacks until done (the hotspot, once up,
    // answers every network request the app makes)
    private void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // The 20-second limit is wall-clock time, apart from the test clock, so a flow that never
        // ends fails instead of hanging.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            if (hotspotUp) {
                // The callback list is copied because onAvailable may register or unregister
                // callbacks while it is walked.
                for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                    if (told.add(callback)) callback.onAvailable(hotspot);
                }
            }
            // Each round moves the Rx clock and the main looper by the same 100 ms, keeping both
            // timelines in step; ten rounds give one second of app time.
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A short real sleep lets the servers' threads and other background work progress
            // between rounds.
            Thread.sleep(5);
        }
    }
}
