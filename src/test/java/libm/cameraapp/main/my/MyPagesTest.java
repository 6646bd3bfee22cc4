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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import libm.cameraapp.main.R;
import libm.cameraapp.main.my.act.UnRegisterAct;
import libm.cameraapp.main.my.act.UserPassAct;
import libm.cameraapp.main.my.act.webview.WebDeviceSharesAct;
import libm.cameraapp.main.my.fragment.UnRegisterFragment;
import libm.cameraapp.main.my.fragment.UserPassFragment;
import libm.cameraapp.main.my.fragment.VerifyCodeFragment;

import libp.camera.com.ComWebAct;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilSharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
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

    @Test
    public void changePasswordThroughCodeAndNewPassword() {
        UserPassAct act = Robolectric.buildActivity(UserPassAct.class, verifyIntent(UserPassAct.class, "UpdateUserPass")).setup().get();

        enterCode(act, R.id.rl_user_pass);
        UserPassFragment pass = (UserPassFragment) shownPage(act, R.id.rl_user_pass);
        pass.binding.etPass.setText("newpass123");
        pass.binding.etPassConfirm.setText("newpass123");
        pass.binding.btnConfirm.performClick();
        awaitTrue(act::isFinishing);

        assertEquals(app.getString(R.string.change_pass_successful), ShadowToast.getTextOfLatestToast());
        HttpBody<String> signIn = call(UtilHttp.getInstance().getApi().getUserByPhone(UtilAes.encrypt(OWNER), UtilAes.encrypt("newpass123")));
        assertEquals(0, signIn.code);
    }

    @Test
    public void deletingTheAccountEndsTheSessionAndReturnsToLogin() {
        UnRegisterAct act = Robolectric.buildActivity(UnRegisterAct.class, verifyIntent(UnRegisterAct.class, "UnRegister")).setup().get();

        enterCode(act, R.id.rl_unregister);
        ((UnRegisterFragment) shownPage(act, R.id.rl_unregister)).binding.btnConfirm.performClick();
        awaitTrue(act::isFinishing);

        assertEquals("", UtilSharedPre.getString2("SHARE_TOKEN_USER", null));
        awaitTrue(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("libm.cameraapp.login.act.RegisterAct", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(-4031, call(UtilHttp.getInstance().getApi().getUserByPhone(UtilAes.encrypt(OWNER), UtilAes.encrypt("x"))).code);
    }

    // the verification page: the code is sent to the account, typed in and confirmed
    private void enterCode(AppCompatActivity act, int navHost) {
        VerifyCodeFragment code = (VerifyCodeFragment) shownPage(act, navHost);
        assertFalse(code.binding.btnConfirm.isEnabled());
        code.binding.tvResend.performClick();
        awaitTrue(() -> server.codeFor(OWNER) != null);
        code.binding.viewVerifyCode.setEditTextValue(server.codeFor(OWNER));
        assertTrue(code.binding.btnConfirm.isEnabled());
        code.binding.btnConfirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent verifyIntent(Class<?> page, String jump) {
        User user = new User();
        user.setId(ownerId);
        user.setPhone(OWNER);
        Intent intent = new Intent(app, page);
        intent.putExtra("EXTRA_USER", user);
        intent.putExtra("EXTRA_VERIFY_CODE_JUMP", jump);
        return intent;
    }

    private static Fragment shownPage(AppCompatActivity act, int navHost) {
        return act.getSupportFragmentManager().findFragmentById(navHost).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // runs the call as the app does and returns the decrypted reply
    private static HttpBody<String> call(Observable<HttpBody<String>> observable) {
        AtomicReference<HttpBody<String>> reply = new AtomicReference<>();
        UtilHttp.getInstance().request(observable, new HttpObserver<HttpBody<String>>(null, false) {
            @Override
            public void onNext(HttpBody<String> body) {
                super.onNext(body);
                reply.set(body);
            }
        }, 0);
        awaitTrue(() -> reply.get() != null);
        return reply.get();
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
