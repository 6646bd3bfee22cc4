package libp.camera.stub.camera;

// Stand-in for a camera in hotspot (AP) mode, a device that can't be had here: its TCP listener.
// On the camera it listens on the hotspot's own address (192.168.120.1:9990 in the app); this one
// listens on a free loopback port, address(), which the app's "bind_ap_address" setting names.
// Each connection carries one provisioning message, the JSON with the Wi-Fi name and password,
// user id, time zone, time, language and region. The camera answers {"result":0} when the message
// names a Wi-Fi network and {"result":1} otherwise; then, as the camera does once it has joined
// that network, it reports to its cloud (the onProvisioned listener).

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class HotspotCamera {

    private final ServerSocket server;
    private final List<JSONObject> received = new ArrayList<>();
    private volatile Consumer<JSONObject> onProvisioned;

    public HotspotCamera() throws IOException {
        server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "hotspot-camera");
        thread.setDaemon(true);
        thread.start();
    }

    /** "host:port", the form of the app's bind_ap_address setting. */
    public String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    public void setOnProvisioned(Consumer<JSONObject> onProvisioned) {
        this.onProvisioned = onProvisioned;
    }

    /** The provisioning messages taken so far. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(15000);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int length = in.read(buffer);
                if (length <= 0) continue;
                JSONObject message;
                try {
                    message = new JSONObject(new String(buffer, 0, length, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    message = null;
                }
                boolean taken = message != null && !message.optString("wifiName").isEmpty();
                OutputStream out = socket.getOutputStream();
                out.write(("{\"result\":" + (taken ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (taken) {
                    synchronized (this) {
                        received.add(message);
                    }
                    Consumer<JSONObject> listener = onProvisioned;
                    if (listener != null) listener.accept(message);
                }
            } catch (IOException e) {
                // the listener was stopped, or the phone went away mid-message
            }
        }
    }
}
