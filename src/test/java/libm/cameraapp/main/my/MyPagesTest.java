package libm.cameraapp.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import libm.cameraapp.main.my.act.webview.WebDeviceSharesAct;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.User;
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
import org.robolectric.shadows.ShadowWebView;

/**
 * The pages of the My tab against the cloud server stand-in, which the app reaches through its
 * env_select setting. The web pages run no script here: the tests drive their JavaScript bridge
 * as the pages do and read what the app hands back to them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    private static final String OWNER = "13800000001";
    private static final String FRIEND = "friend@mail.example";

    private Application app;
    private CloudServer server;
    private long ownerId;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        server = CloudServer.startForApp(app);
        UtilSharedPre.putString("env_select", server.url());
        ownerId = server.addUser(OWNER);
        String token = server.signIn(ownerId);
        UtilSharedPre.putString("SHARE_TOKEN_USER", token);
        UtilHttp.getInstance().setToken(token);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void shareManagementListsTheSharedUsersAndStopsSharing() throws Exception {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        server.shareDevice(did, server.addUser(FRIEND));
        Intent intent = webIntent(WebDeviceSharesAct.class, "sharedList.html");
        intent.putExtra("EXTRA_DEVICE_LIST", devicesOf(did));
        Activity act = Robolectric.buildActivity(WebDeviceSharesAct.class, intent).setup().get();
        ShadowWebView web = shadowOf(webView(act));
        Object bridge = web.getJavascriptInterface("injectedAndroid");

        assertTrue(((String) call(bridge, "getDeviceList")).contains("\"deviceName\":\"Door\""));
        call(bridge, "requestShareList", "{\"did\":" + did + ",\"devName\":\"Door\"}");
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:shareList("));
        assertTrue(web.getLastLoadedUrl().contains(FRIEND));

        call(bridge, "unshareAction", "{\"user\":{\"phone\":\"\",\"email\":\"" + FRIEND + "\"}}");
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:unShareAction("));
        call(bridge, "requestShareList", "{\"did\":" + did + ",\"devName\":\"Door\"}");
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:shareList("));
        assertFalse(web.getLastLoadedUrl().contains(FRIEND));
    }

    private Intent webIntent(Class<? extends ComWebAct> page, String file) {
        Intent intent = new Intent(app, page);
        intent.putExtra("EXTRA_ATC_WEB_TITLE", "page");
        intent.putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl(file));
        intent.putExtra("EXTRA_USER_ID", ownerId);
        return intent;
    }

    // the owner's devices, as the device list hands them on
    private ArrayList<UserDevice> devicesOf(long did) {
        UserDevice userDevice = UtilGson.fromJson(
                "{\"role\":0,\"device\":{\"id\":" + did + ",\"tid\":\"tid-door\",\"devName\":\"Door\",\"devType\":\"J1C1Q0\"}}",
                UserDevice.class);
        ArrayList<UserDevice> list = new ArrayList<>();
        list.add(userDevice);
        return list;
    }

    private static WebView webView(Activity act) {
        return ((ComWebAct) act).binding.webView;
    }

    // a bridge method, called as the page's script calls it
    private static Object call(Object bridge, String name, String... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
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
