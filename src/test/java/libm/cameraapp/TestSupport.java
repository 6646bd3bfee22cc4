/*
 * Shared helpers for the Robolectric tests. startServer and signIn set up a CloudServer together
 * with the preference values and HTTP token the app reads. user turns the server's record into the
 * app's User through Gson. awaitTrue drives the main looper until a condition holds, and
 * callBridge invokes a bridge method by name through reflection.
 */
package libm.cameraapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import libp.camera.data.data.User;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilSharedPre;

/** What the app's tests share: the server the app is pointed at, a signed-in user, waits on the main looper, page bridges. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The user as a sign-in hands it to the app (the server's fields, the SDKs' access token among them). */
    public static User user(CloudServer server, long uid) {
        // The server's JSON for the uid is turned into text and parsed again with the app's own
        // Gson, so only fields whose names match User's are filled.
        return UtilGson.fromJson(server.user(uid).toString(), User.class);
    }

    /** Starts the cloud-server stand-in and points the app at it through its own settings (env_select, mqtt_select). */
    public static CloudServer startServer(Application app) throws IOException {
        Utils.init(app);
        CloudServer server = CloudServer.startForApp(app);
        // Both URLs are written before any screen starts, so the app picks them up from its own
        // settings.
        UtilSharedPre.putString("env_select", server.url());
        UtilSharedPre.putString("mqtt_select", server.mqttUrl());
        return server;
    }

    /** Signs a user in as a sign-in leaves it: the token stored and sent with the app's calls. */
    public static String signIn(CloudServer server, long uid) {
        String token = server.signIn(uid);
        UtilSharedPre.putString("SHARE_TOKEN_USER", token);
        // The token goes to two places: preferences, for code that reads SHARE_TOKEN_USER, and
        // UtilHttp, for calls made from now on.
        UtilHttp.getInstance().setToken(token);
        return token;
    }

    /**
     * Runs the main looper until the condition holds: its clock moves by step between two looks (null: only
     * what is due runs); fails after timeoutMs, with state's words when given.
     */
    public static void awaitTrue(BooleanSupplier condition, long timeoutMs, Duration step, Supplier<String> state) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition that is already true
            // returns at once, even with a timeoutMs of 0.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out" + (state == null ? "" : state.get()));
            if (step == null) shadowOf(Looper.getMainLooper()).idle();
            else shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void awaitTrue(BooleanSupplier condition, long timeoutMs, Duration step) {
        awaitTrue(condition, timeoutMs, step, null);
    }

    /** Calls a method of a page's script bridge, as the page's script calls it. */
    public static Object callBridge(Object bridge, String name, String... args) throws Exception {
        // getDeclaredMethods lists only the bridge class's own methods, private ones included, so
        // inherited methods are never found. The first method matching both name and argument
        // count wins, and every argument is passed as a String.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, (Object[]) args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
