/*
 * Checks NCloud.getCloudData against a JDK HttpServer on a loopback port that answers
 * describeCloudStorageEvents with one event. The handler decrypts and records each request's tid,
 * startTime and context, so the test can see exactly what NCloud sent. The reply wraps the event
 * JSON in the app's code/msg/data envelope, with data encrypted by UtilAes. The test then polls
 * the main looper until the listener reports, and checks that the fields land in CloudData.
 */
package libp.camera.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import libp.camera.http.UtilHttp;
import libp.camera.player.data.CloudData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilSharedPre;

/** A cloud event list through NCloud and UtilHttp, from a small local server set in env_select. */
@RunWith(RobolectricTestRunner.class)
public class NCloudTest {

    private HttpServer server;
    private final List<String> queries = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build env_select.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/cloudOrder/describeCloudStorageEvents", exchange -> {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            // Query values arrive encrypted, so they are decrypted and joined with spaces into one
            // string per request for a single comparison later.
            queries.add(UtilAes.decrypt(uri.getQueryParameter("tid")) + " " + UtilAes.decrypt(uri.getQueryParameter("startTime"))
                    + " " + UtilAes.decrypt(uri.getQueryParameter("context")));
            String data = "{\"Events\":[{\"StartTime\":100,\"EndTime\":130,\"EventId\":\"e1\",\"VideoURL\":\"v1\",\"Thumbnail\":\"t1\"}],\"Context\":\"next\"}";
            // Follows the app's reply envelope: code 0 for success, and data holding the encrypted
            // event JSON as a string.
            byte[] body = ("{\"code\":0,\"msg\":\"\",\"data\":\"" + UtilAes.encrypt(data) + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The declared length is the exact byte count of the body, and try-with-resources
            // closes the stream to finish the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Pointing env_select at this server sends UtilHttp's requests here; the trailing slash
        // keeps it usable as a base for the request path.
        UtilSharedPre.putString("env_select", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        UtilHttp.getInstance().setAppName("app");
        UtilHttp.getInstance().setToken("token");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void cloudEventsArriveAsCloudData() throws Exception {
        List<List<CloudData>> lists = new ArrayList<>();
        String[] error = new String[1];
        // Of these arguments the server sees tid-5, the start 100 and the empty context, as the
        // recorded query shows.
        NCloud.getCloudData("tid-5", 100, 200, "", 20, "", new OnResult1Listener<List<CloudData>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<CloudData> data) {
                lists.add(data);
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }
        }, 2);
        // Waits up to 200 rounds of 25 ms, idling the main looper each time so the listener's
        // callback runs, until data or an error arrives.
        for (int i = 0; i < 200 && lists.isEmpty() && error[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, error[0]);
        assertNotNull(lists.get(0));
        // Exactly one request was sent, carrying the decrypted tid, start time and the empty
        // context.
        assertEquals(List.of("tid-5 100 "), queries);
        CloudData event = lists.get(0).get(0);
        assertEquals(100, event.startTime);
        assertEquals(130, event.endTime);
        assertEquals("e1", event.eventId);
        assertEquals("v1", event.getVideoURL());
        // The reply's Context value "next" is copied onto the event.
        assertEquals("next", event.context);
    }
}
