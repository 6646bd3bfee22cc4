/*
 * Runs the app's HTTP layer end to end against CloudServer, started fresh for each test by
 * TestSupport. Request bodies are JSON encrypted with UtilAes and wrapped by UtilHttp, calls go
 * through UtilHttp.request, and replies pass through HttpObserver before the test sees them. Each
 * test polls the main looper until the observer records a reply. The cases cover SMS sign-in
 * followed by the device list, an expired session, a server error and the coroutine-based
 * ToolHttpService.
 */
package libp.camera.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Observable;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.tool.ToolHttpClient;
import libp.camera.http.tool.ToolHttpService;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilSharedPre;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import libm.cameraapp.TestSupport;

/**
 * The app's requests through UtilHttp/HttpApi and HttpObserver to the cloud server stand-in,
 * which the app reaches through its env_select setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRoundTripTest {

    private static final String PHONE = "13800000001";

    private Application app;
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        // The token is cleared before each test so a token left by an earlier test is never sent
        // with the first request.
        UtilHttp.getInstance().setToken("");
    }

    @After
    public void stopServer() {
        // Stopped after every test, so each test starts with a new server holding only the users
        // and devices it adds.
        server.stop();
    }

    @Test
    public void signInByCodeThenTheDeviceListArrives() {
        long uid = server.addUser(PHONE);
        server.addDevice(uid, "tid-door", "Door");
        HttpApi api = UtilHttp.getInstance().getApi();

        Map<String, String> phone = new HashMap<>();
        phone.put("country", "+86");
        phone.put("phone", PHONE);
        // The field map is turned into JSON, encrypted and wrapped by body() before it is sent.
        HttpBody<String> sent = call(api.sendSmsPhone(body(phone)));
        assertEquals(0, sent.code);
        // The reply data carries the same code the server issued for this phone, read back through
        // JSONObjectHolder.
        assertEquals(server.codeFor(PHONE), UtilGson.fromJson(sent.data, JSONObjectHolder.class).verifyCode);

        Map<String, String> verify = new HashMap<>();
        verify.put("phone", PHONE);
        verify.put("verify", server.codeFor(PHONE));
        HttpBody<String> signedIn = call(api.createUser(body(verify)));
        User user = UtilGson.fromJson(signedIn.data, User.class);
        assertEquals(uid, user.getId());
        assertEquals(PHONE, user.getPhone());
        // The sign-in token is installed on UtilHttp so getDevices below is sent as this user.
        UtilHttp.getInstance().setToken(user.getToken());

        // The user id travels as UtilAes.encrypt of its decimal string.
        HttpBody<String> list = call(api.getDevices(UtilAes.encrypt(String.valueOf(user.getId()))));
        assertEquals(0, list.code);
        List<UserDevice> devices = UtilGson.fromJsonList(list.data, UserDevice.class);
        assertEquals(1, devices.size());
        assertEquals("tid-door", devices.get(0).device.getTid());
        assertEquals("Door", devices.get(0).device.getDevName());
        // The device was added under this user's own id, so the user is reported as its host.
        assertTrue(devices.get(0).isHost());
    }

    @Test
    public void anExpiredTokenEndsTheSession() {
        // Initialised before the call, since the -401 handling navigates with ARouter.
        ARouter.init(app);
        long uid = server.addUser(PHONE);
        TestSupport.signIn(server, uid);
        // The session that signIn created is expired, so the next authorised call is answered with
        // -401.
        server.expireSessions();

        HttpBody<String> reply = call(UtilHttp.getInstance().getApi().getDevices(UtilAes.encrypt(String.valueOf(uid))));

        // the stored token is dropped and the user told; HttpObserver then routes to /register/LoginAc
        assertEquals(-401, reply.code);
        assertEquals("", UtilSharedPre.getString2("SHARE_TOKEN_USER", null));
        // The toast is posted through the main looper, so 200 ms of looper time is run before
        // reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.http_code_401), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorReachesTheCallersErrorBranch() {
        AtomicBoolean errorBranch = new AtomicBoolean();
        AtomicReference<Boolean> done = new AtomicReference<>();
        // Each override records that it ran and still calls super, so the base observer's
        // behaviour is unchanged.
        HttpObserver<HttpBody<String>> observer = new HttpObserver<HttpBody<String>>(null, false) {
            @Override
            public boolean shouldShowErrorToast() {
                errorBranch.set(true);
                return super.shouldShowErrorToast();
            }

            @Override
            public void onNext(HttpBody<String> body) {
                super.onNext(body);
                // done is set on both outcomes, so await returns whether the failure comes as a
                // reply body or as an error.
                done.set(true);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                done.set(true);
            }
        };
        UtilHttp.getInstance().setToken(server.signIn(server.addUser(PHONE)));
        // a user id the server can't read makes it fail with HTTP 500
        UtilHttp.getInstance().request(UtilHttp.getInstance().getApi().getDevices(UtilAes.encrypt("not-a-number")), observer, 0);
        await(done);

        // Reaching shouldShowErrorToast shows the 500 took the observer's error path rather than
        // arriving as a normal body.
        assertTrue(errorBranch.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A server error is shown with the generic network message.
        assertEquals(app.getString(R.string.http_code_net), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theToolServiceReadsTheDeviceListFromTheSameServer() throws Exception {
        long uid = server.addUser(PHONE);
        server.addDevice(uid, "tid-yard", "Yard");
        // Stored under SHARE_TOKEN_USER, the same key the expired-session test checks is cleared,
        // because the tool service is not given UtilHttp's token.
        UtilSharedPre.putString("SHARE_TOKEN_USER", server.signIn(uid));
        ToolHttpService service = ToolHttpClient.INSTANCE.createService(app, "https://cloud.service.example:8463/");

        // runBlocking calls the suspend function from Java: the lambda receives the continuation
        // and passes it as getDevices' last argument.
        HttpBody<Object> reply = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> service.getDevices(String.valueOf(uid), continuation));

        assertEquals(0, reply.code);
        // data comes back as the raw JSON array string, so it is parsed with JSONArray instead of
        // UtilGson.
        JSONObject first = new org.json.JSONArray((String) reply.data).getJSONObject(0);
        assertEquals("tid-yard", first.getJSONObject("device").getString("tid"));
    }

    /**
     * Gson target for the SMS reply data; only verifyCode is read.
     */
    static class JSONObjectHolder {
        String verifyCode;
    }

    private static Map<String, String> body(Map<String, String> fields) {
        // Fields become JSON, the JSON is encrypted, and buildDataMap wraps the ciphertext in the
        // request map the API takes.
        return UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(fields)));
    }

    // runs the call as the app does (UtilHttp.request, HttpObserver) and returns the decrypted reply
    private static HttpBody<String> call(Observable<HttpBody<String>> observable) {
        AtomicReference<HttpBody<String>> reply = new AtomicReference<>();
        // super.onNext runs first, so the app's own reply handling (such as the -401 token reset)
        // has happened before the body is recorded.
        UtilHttp.getInstance().request(observable, new HttpObserver<HttpBody<String>>(null, false) {
            @Override
            public void onNext(HttpBody<String> body) {
                super.onNext(body);
                reply.set(body);
            }
        }, 0);
        return await(reply);
    }

    private static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds, idling the main looper each round so callbacks posted there
        // run; if it is still null, the test fails with "no reply".
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no reply", ref.get());
        return ref.get();
    }
}
