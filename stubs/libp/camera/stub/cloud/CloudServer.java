package libp.camera.stub.cloud;

// Stand-in for the app's cloud server (the HTTP API that libp.camera.http.HttpApi calls), which
// can't be had. A small in-memory server on a free loopback port, for the tests and the start
// command: it keeps users, their passwords, verification codes, sessions, devices and their 2.0 property maps,
// shares and share invitations, events and their snapshots, cloud recordings (served as HLS playlists and segments, CloudVideo), orders, the bind reports of cameras and unbind requests,
// and hands out the app's H5 pages (assets/h5) as its H5 package. It speaks the app's protocol: query values and the "data" of JSON
// bodies come AES-encrypted, replies are {"code","msg","data"} with data encrypted, with the key
// and IV of the app's settings (string resources aes_key, aes_iv). Orders stay unpaid unless a
// test calls markOrderPaid, subscriptions pending unless a test calls markSubscriptionPaid; a free
// trial is taken only where a test offered one. The app is pointed at it through its env_select setting (url()).
// Beside it runs an MQTT broker on loopback (Moquette), the app's mqtt_select setting (mqttUrl()): what a
// 2.0 camera reports when its properties change here (an upgrade's stages, a card's format) is published
// there to each account that has the camera, on report/<account>/<tid>.

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {

    private static final long CODE_VALID_MS = 5 * 60 * 1000L;

    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private final Server broker = new Server();
    private final ScheduledExecutorService camera = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cloud-server-camera");
        t.setDaemon(true);
        return t;
    });
    private long nextId = 1000;

    private final Map<Long, JsonObject> users = new LinkedHashMap<>();        // id -> fields of User
    private final Map<String, Long> accounts = new HashMap<>();                // phone or email -> user id
    private final Map<String, String[]> codes = new HashMap<>();               // account -> {code, time sent}
    private final Map<String, Long> sessions = new HashMap<>();                // token -> user id
    private final Map<Long, String> passwords = new HashMap<>();               // user id -> password
    private final Map<Long, JsonObject> devices = new LinkedHashMap<>();       // id -> fields of Device
    private final Map<Long, Long> owners = new HashMap<>();                    // device id -> owner id
    private final Map<String, JsonObject> properties = new HashMap<>();        // tid -> 2.0 property map
    private final Map<String, List<String>> actions = new HashMap<>();        // tid -> actions called
    private final List<JsonObject> shares = new ArrayList<>();                 // {did, uid, authConfig, remark}
    private final List<JsonObject> events = new ArrayList<>();                 // fields of DeviceEvent
    private final List<JsonObject> cloudFiles = new ArrayList<>();             // {tid, StartTime, EndTime, EventId, VideoURL, Thumbnail}
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();      // order id -> order
    private final List<JsonObject> cloudServices = new ArrayList<>();          // packages on sale {id, type, packageName, newPrice, sContent or packageNumber}
    private final Map<String, JsonArray> simUsage = new HashMap<>();          // iccid -> the data used by day {date, usedMB}
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>(); // subscription id -> {subscriptionId, uid, did, status}
    private final List<JsonObject> shareMessages = new ArrayList<>();          // share invitations
    private byte[] h5Zip;                                                      // the H5 package offered, or none
    private final Map<String, JsonObject> bindReports = new HashMap<>();       // "uid time" -> {nid, devType} of the camera
    private final List<JsonObject> unbindRequests = new ArrayList<>();         // {uid, nid}
    private final Map<Long, List<String>> logUploads = new HashMap<>();        // user id -> names of the log files sent
    private final Map<String, byte[]> snapshots = new ConcurrentHashMap<>();   // path -> the event snapshot a camera uploaded
    private final Map<String, byte[]> presetImages = new ConcurrentHashMap<>(); // "tid-pos-N" -> the picture a preset was saved with

    public CloudServer(String aesKey, String aesIv) {
        key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
        iv = new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts a server with the key and IV of the app's settings. */
    public static CloudServer startForApp(Context context) throws IOException {
        CloudServer server = new CloudServer(context.getString(libp.camera.tool.R.string.aes_key),
                context.getString(libp.camera.tool.R.string.aes_iv));
        server.h5Zip = zipAssets(context, "h5");
        return server.start();
    }

    // the app's H5 pages (assets/h5) as the package the server hands out
    private static byte[] zipAssets(Context context, String dir) throws IOException {
        String[] names = context.getAssets().list(dir);
        if (names == null || names.length == 0) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                try (InputStream in = context.getAssets().open(dir + "/" + name)) {
                    zip.write(in.readAllBytes());
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public CloudServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "0");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(config);
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        camera.shutdownNow();
        broker.stopServer();
    }

    /** The broker's address to store in the app's mqtt_select setting. */
    public String mqttUrl() {
        return "tcp://127.0.0.1:" + broker.getPort();
    }

    /** The base URL to store in the app's env_select setting. */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    // ---- calls for tests and the start command

    public synchronized long addUser(String account) {
        Long id = accounts.get(account);
        if (id != null) return id;
        JsonObject user = new JsonObject();
        id = nextId++;
        user.addProperty("id", id);
        user.addProperty(account.contains("@") ? "email" : "phone", account);
        user.addProperty("tAccessId", 100000000L + id);
        user.addProperty("tAccessToken", randomHex(16));
        user.addProperty("isNewUserState", 1);
        user.addProperty("delayPattern", -1);
        user.addProperty("delayTime", 0);
        user.addProperty("logPush", false);
        users.put(id, user);
        accounts.put(account, id);
        return id;
    }

    /** The user's fields, as a sign-in hands them to the app. */
    public synchronized JsonObject user(long uid) {
        return users.get(uid).deepCopy();
    }

    /** A session for the user, as a sign-in gives one. */
    public synchronized String signIn(long uid) {
        String token = randomHex(16);
        sessions.put(token, uid);
        return token;
    }

    /** The user's password, as setting it after a code sign-in does. */
    public synchronized void setPassword(long uid, String pass) {
        passwords.put(uid, pass);
    }

    /** Every session ends, as when tokens expire: the next call gets -401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** The last verification code sent to the account. */
    public synchronized String codeFor(String account) {
        String[] code = codes.get(account);
        return code == null ? null : code[0];
    }

    /** A 2.0 Wi-Fi camera owned by the user, online, with its model's product id. */
    public synchronized long addDevice(long uid, String tid, String devName) {
        long id = nextId++;
        JsonObject device = new JsonObject();
        device.addProperty("id", id);
        device.addProperty("tid", tid);
        device.addProperty("devName", devName);
        device.addProperty("devType", "J1C1Q0");
        device.addProperty("nid", 880000000L + id);
        device.addProperty("productId", productId("J1C1Q0"));
        device.addProperty("tVersion", 2);
        device.addProperty("netMode", 1);
        device.addProperty("canBuyCloud", 1);
        device.addProperty("password", "");
        device.addProperty("online", 1);
        devices.put(id, device);
        owners.put(id, uid);
        properties.put(tid, new JsonObject());
        return id;
    }

    /** The live 2.0 property map of a device, e.g. properties(tid).addProperty("LedIndicator", 1). */
    public synchronized JsonObject properties(String tid) {
        return properties.get(tid);
    }

    public synchronized List<String> actions(String tid) {
        return new ArrayList<>(actions.getOrDefault(tid, new ArrayList<>()));
    }

    public synchronized void shareDevice(long did, long uid) {
        JsonObject share = new JsonObject();
        share.addProperty("did", did);
        share.addProperty("uid", uid);
        share.add("authConfig", fullAuth());
        share.addProperty("remark", "");
        shares.add(share);
    }

    /** An event of the device; createDate and recordLength in seconds. */
    public synchronized long addEvent(long did, int messType, long createDate, long recordLength) {
        return addEvent(did, messType, createDate, recordLength, "");
    }

    /** An event with its snapshot's address. */
    public synchronized long addEvent(long did, int messType, long createDate, long recordLength, String imgUrl) {
        long id = nextId++;
        JsonObject event = new JsonObject();
        event.addProperty("cmsgId", id);
        event.addProperty("uid", owners.get(did));
        event.addProperty("did", did);
        event.addProperty("messType", messType);
        event.addProperty("recordType", recordLength > 0 ? 1 : 0);
        event.addProperty("recordLength", recordLength);
        event.addProperty("createDate", createDate);
        event.addProperty("imgUrl", imgUrl);
        events.add(event);
        return id;
    }

    /** A snapshot (image bytes) a camera uploaded for its events; returns its address, for addEvent's imgUrl. */
    public String addSnapshot(String name, byte[] image) {
        snapshots.put("/snap/" + name, image);
        return url() + "snap/" + name;
    }

    /** The picture the app uploaded for a preset of the camera, or null. */
    public byte[] presetImage(String tid, int pos) {
        return presetImages.get(tid + "-pos-" + pos);
    }

    /** A cloud recording of the device (times in seconds); returns its EventId. */
    public synchronized String addCloudFile(String tid, long startTime, long endTime, String videoUrl) {
        String id = "E" + nextId++;
        JsonObject file = new JsonObject();
        file.addProperty("tid", tid);
        file.addProperty("StartTime", startTime);
        file.addProperty("EndTime", endTime);
        file.addProperty("EventId", id);
        file.addProperty("VideoURL", videoUrl);
        file.addProperty("Thumbnail", "");
        cloudFiles.add(file);
        return id;
    }

    /** The viewing password the owner set on the device ("" for none). */
    public synchronized void setDevicePassword(long did, String password) {
        devices.get(did).addProperty("password", password);
    }

    /** The server asks the app for its logs (logPush in the user's record). */
    public synchronized void requestLogs(long uid) {
        users.get(uid).addProperty("logPush", true);
    }

    /** The push token the app last sent for the user, or null. */
    public synchronized String pushTokenOf(long uid) {
        JsonElement token = users.get(uid).get("pushToken");
        return token == null ? null : token.getAsString();
    }

    /** The user's do-not-disturb pattern (seconds, -1 always, 0 none). */
    public synchronized int delayPatternOf(long uid) {
        return users.get(uid).get("delayPattern").getAsInt();
    }

    /** Names of the log files the app uploaded for the user. */
    public synchronized List<String> logUploadsOf(long uid) {
        return new ArrayList<>(logUploads.getOrDefault(uid, new ArrayList<>()));
    }

    /** The password the user last set, or null. */
    public synchronized String passwordOf(long uid) {
        return passwords.get(uid);
    }

    /** The owner of the device invites the user: a message waits in the user's message centre. */
    public synchronized long inviteShare(long did, long uid) {
        long id = nextId++;
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("hostUid", owners.get(did));
        message.addProperty("shareUid", uid);
        message.addProperty("did", did);
        message.addProperty("devName", devices.get(did).get("devName").getAsString());
        message.addProperty("status", 0);
        message.addProperty("createDate", System.currentTimeMillis() / 1000);
        shareMessages.add(message);
        return id;
    }

    public synchronized String addOrder(long uid, long did, String sContent, String payPrice) {
        String id = "O" + nextId++;
        JsonObject order = new JsonObject();
        order.addProperty("orderId", id);
        order.addProperty("uid", uid);
        order.addProperty("did", did);
        order.addProperty("sContent", sContent);
        order.addProperty("payPrice", payPrice);
        order.addProperty("status", 0);
        orders.put(id, order);
        return id;
    }

    /** A package on sale: type 0 cloud storage (by sContent), type 2 a 4G data plan (by packageNumber). */
    public synchronized long addCloudService(int type, String packageName, String newPrice) {
        long id = nextId++;
        JsonObject service = new JsonObject();
        service.addProperty("id", id);
        service.addProperty("type", type);
        service.addProperty("packageName", packageName);
        service.addProperty("newPrice", newPrice);
        service.addProperty(type == 2 ? "packageNumber" : "sContent", "P" + id);
        cloudServices.add(service);
        return id;
    }

    /** The device is offered a free cloud storage trial of the named package, which it may take once. */
    public synchronized void offerFreeCloud(long did, String freeContent) {
        devices.get(did).addProperty("freeCloud", 1);
        devices.get(did).addProperty("freeContent", freeContent);
    }

    /** The device is a 4G camera with this SIM card. */
    public synchronized void setSim(long did, String iccid) {
        devices.get(did).addProperty("netMode", 2);
        devices.get(did).addProperty("iccid", iccid);
    }

    /** The data a SIM card used on a day, as its network reports it. */
    public synchronized void addSimUsage(String iccid, String date, int usedMB) {
        JsonObject day = new JsonObject();
        day.addProperty("date", date);
        day.addProperty("usedMB", usedMB);
        simUsage.computeIfAbsent(iccid, k -> new JsonArray()).add(day);
    }

    /** The ids of the user's orders, oldest first. */
    public synchronized List<String> ordersOf(long uid) {
        List<String> ids = new ArrayList<>();
        for (JsonObject o : orders.values()) if (o.get("uid").getAsLong() == uid) ids.add(o.get("orderId").getAsString());
        return ids;
    }

    /** The ids of the user's subscriptions, oldest first. */
    public synchronized List<String> subscriptionsOf(long uid) {
        List<String> ids = new ArrayList<>();
        for (JsonObject o : subscriptions.values()) if (o.get("uid").getAsLong() == uid) ids.add(o.get("subscriptionId").getAsString());
        return ids;
    }

    /** Only a test marks a subscription paid (status 101; it stays 100, pending, until then). */
    public synchronized void markSubscriptionPaid(String subscriptionId) {
        subscriptions.get(subscriptionId).addProperty("status", 101);
    }

    /** Only a test marks an order paid: it then runs 30 days from now. */
    public synchronized void markOrderPaid(String orderId) {
        JsonObject order = orders.get(orderId);
        long now = System.currentTimeMillis() / 1000;
        order.addProperty("status", 1);
        order.addProperty("tStartTime", now);
        order.addProperty("tEndTime", now + 30 * 24 * 3600L);
    }

    /**
     * A camera that was given a user's bind request (the user id and the time of the request, by
     * the hotspot exchange or the phone's QR code) has come online and reported to the server.
     */
    public synchronized void cameraOnline(String nid, String devType, long uid, String time) {
        JsonObject camera = new JsonObject();
        camera.addProperty("nid", nid);
        camera.addProperty("devType", devType);
        bindReports.put(uid + " " + time, camera);
    }

    public synchronized List<JsonObject> unbindRequests() {
        return new ArrayList<>(unbindRequests);
    }

    // ---- the protocol

    private void handle(HttpExchange exchange) throws IOException {
        if (h5Zip != null && exchange.getRequestURI().getPath().equals("/h5/h5.zip")) {
            exchange.sendResponseHeaders(200, h5Zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(h5Zip);
            }
            return;
        }
        // preset pictures: /preset_pos/<tid>-pos-<n>.jpg, and AES-encrypted with .encrypt added
        Matcher preset = Pattern.compile("/preset_pos/(.+)\\.jpg(\\.encrypt)?").matcher(exchange.getRequestURI().getPath());
        if (preset.matches()) {
            byte[] image = presetImages.get(preset.group(1));
            if (image != null && preset.group(2) != null) image = crypt(image);
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (image != null) out.write(image);
            }
            return;
        }
        byte[] snapshot = snapshots.get(exchange.getRequestURI().getPath());
        if (snapshot != null) {
            exchange.sendResponseHeaders(200, snapshot.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(snapshot);
            }
            return;
        }
        byte[] video = cloudVideo(exchange.getRequestURI().getPath());
        if (video != null) {
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
            return;
        }
        int status = 200;
        String reply;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                reply = route(request).toString();
            }
        } catch (Exception e) {
            // a request the server can't take apart is a server error, as a real server answers
            status = 500;
            reply = "{\"code\":-500,\"msg\":\"server error\",\"data\":\"\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // a cloud recording's HLS playlist at the path of its VideoURL, naming its segments by absolute
    // address (/cloud/<EventId>/<n>.ts), and those segments (CloudVideo)
    private synchronized byte[] cloudVideo(String path) {
        for (JsonObject f : cloudFiles) {
            long seconds = f.get("EndTime").getAsLong() - f.get("StartTime").getAsLong();
            String id = f.get("EventId").getAsString();
            if (path.equals(URI.create(f.get("VideoURL").getAsString()).getPath())) {
                StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + CloudVideo.SEGMENT_SECONDS + "\n");
                for (int n = 0; n < CloudVideo.segments(seconds); n++) {
                    long length = Math.min(CloudVideo.SEGMENT_SECONDS, seconds - (long) n * CloudVideo.SEGMENT_SECONDS);
                    m3u8.append("#EXTINF:").append(length).append(".0,\n").append(url()).append("cloud/").append(id).append('/').append(n).append(".ts\n");
                }
                return m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
            }
            Matcher segment = Pattern.compile("/cloud/" + id + "/(\\d+)\\.ts").matcher(path);
            if (segment.matches() && Integer.parseInt(segment.group(1)) < CloudVideo.segments(seconds)) {
                return CloudVideo.segment(seconds, Integer.parseInt(segment.group(1)));
            }
        }
        return null;
    }

    private JsonObject route(Request r) {
        switch (r.route) {
            case "GET v1/user/userRegion":
                JsonObject region = new JsonObject();
                region.addProperty("serverDomain", http.getAddress().getHostString());
                return ok(region);
            case "POST v1/cloudService/sms_p":
                return sendCode(r.body("phone"));
            case "POST v1/cloudService/sms_e":
                return sendCode(r.body("email"));
            case "POST v1/user/user":
                return signInByCode(r.body("phone"), r.body("verify"));
            case "POST v1/user/user_e":
                return signInByCode(r.body("email"), r.body("verify"));
            case "GET v1/user/user":
                return signInByPass(r.query("phone"), r.query("pass"));
            case "GET v1/user/user_e":
                return signInByPass(r.query("email"), r.query("pass"));
            case "GET v1/h5Version/getNewVersion":
                if (h5Zip == null) return ok(null); // no H5 package is offered
                JsonObject h5 = new JsonObject();
                h5.addProperty("fileUrl", url() + "h5/h5.zip");
                h5.addProperty("md5", md5(h5Zip));
                return ok(h5);
            case "GET v1/appVersion/appversion":
                return ok(null); // no newer app is offered
            default:
                break;
        }
        Long uid = sessions.get(r.token);
        if (uid == null) return fail(-401, "token expired");
        JsonObject user = users.get(uid);
        switch (r.route) {
            case "GET v1/user/user_t":
                return ok(user);
            case "GET v1/user/user_out":
                sessions.remove(r.token);
                return ok(null);
            case "PUT v1/user/user":
                // a new user sets the first password; anyone else needs a code sent to the account
                if (Long.parseLong(r.query("id")) != uid) return fail(-4030, "not this user");
                String[] sent = codes.get(r.query("account"));
                if (sent != null && sent[0].equals(r.query("verify"))) codes.remove(r.query("account"));
                else if (user.get("isNewUserState").getAsInt() != 1) return fail(-4012, "wrong code");
                passwords.put(uid, r.query("pass"));
                user.addProperty("isNewUserState", 0);
                return ok(user);
            case "DELETE v1/user/unregister":
                return unregister(uid, r.query("account"), r.query("verify"));
            case "PUT v1/user/pushToken":
                if (Long.parseLong(r.query("id")) != uid) return fail(-4030, "not this user");
                user.addProperty("pushToken", r.query("token"));
                return ok(null);
            case "POST v1/user/app_lp":
                // multipart: the uid part and the file part, whose name is kept
                Matcher file = Pattern.compile("filename=\"([^\"]+)\"").matcher(r.text);
                if (!file.find()) return fail(-4035, "no file");
                logUploads.computeIfAbsent(uid, k -> new ArrayList<>()).add(file.group(1));
                return ok(null);
            case "POST v1/user/user_img":
                user.addProperty("avatarUrl", url() + "avatar/" + uid + ".png");
                return ok(user);
            case "GET v1/shareMess/shareMess":
                JsonArray messages = new JsonArray();
                for (JsonObject m : shareMessages) if (m.get("shareUid").getAsLong() == uid) messages.add(m);
                return ok(messages);
            case "PUT v1/shareMess/shareMess":
                return answerShare(uid, Long.parseLong(r.query("sid")), Integer.parseInt(r.query("choose")));
            case "POST v1/device/device_us":
                // the owner stops sharing the device with the account
                if (ownDevice(uid, parseLong(r.body("did"))) == null) return fail(-4041, "no such device");
                Long shareUid = accounts.get(r.body("account"));
                shares.removeIf(sh -> sh.get("did").getAsLong() == parseLong(r.body("did")) && shareUid != null && sh.get("uid").getAsLong() == shareUid);
                return ok(null);
            case "GET v1/device/seller":
                return ok(null); // no seller queue: the default help-desk queue is used
            case "GET v1/user/getDisturbTime":
                return ok(user);
            case "GET v1/user/setDisturbTime":
                int pattern = Integer.parseInt(r.query("delayPattern"));
                user.addProperty("delayPattern", pattern);
                user.addProperty("delayTime", pattern > 0 ? System.currentTimeMillis() / 1000 + pattern : 0);
                return ok(user);
            case "GET v1/device/devices":
                if (Long.parseLong(r.query("uid")) != uid) return fail(-4030, "not this user");
                return ok(deviceList(uid));
            case "PUT v1/device/device":
                JsonObject renamed = ownDevice(uid, Long.parseLong(r.query("did")));
                if (renamed == null) return fail(-4041, "no such device");
                renamed.addProperty("devName", r.query("devName"));
                return ok(null);
            case "DELETE v1/device/device":
                return deleteDevice(uid, Long.parseLong(r.query("did")));
            case "GET v1/device/shares":
                return shareList(uid, Long.parseLong(r.query("did")));
            case "PUT v1/device/set_device_pwd_by_oldpwd":
                return setDevicePassword(uid, Long.parseLong(r.query("did")), r.query("pwd"), r.query("oldpwd"), Integer.parseInt(r.query("type")), false);
            case "PUT v1/device/set_device_pwd_by_verify":
                return setDevicePassword(uid, Long.parseLong(r.query("did")), r.query("pwd"), r.query("verify"), Integer.parseInt(r.query("type")), true);
            case "GET v2/device/appCheckFirmwareUpdate":
                for (JsonObject d : devices.values()) {
                    if (!d.get("nid").getAsString().equals(r.query("nid")) || deviceProperties(uid, d.get("tid").getAsString()) == null) continue;
                    JsonObject check = new JsonObject();
                    check.addProperty("CurrentVersion", d.has("swVer") ? d.get("swVer").getAsString() : "");
                    check.addProperty("DstVersion", d.has("dstVer") ? d.get("dstVer").getAsString() : "");
                    return ok(check);
                }
                return fail(-4041, "no such device");
            case "POST v2/device/appPublishFirmwareUpdateMessage":
                for (JsonObject d : devices.values()) {
                    if (d.get("nid").getAsString().equals(r.body("nid")) && d.has("dstVer")) {
                        String tid = d.get("tid").getAsString(), version = d.get("dstVer").getAsString();
                        actions.computeIfAbsent(tid, t -> new ArrayList<>()).add("firmwareUpdate " + version);
                        // the camera downloads the new firmware, installs it and restarts on it
                        later(1, () -> report(tid, property("hostState", 10)));
                        later(3, () -> report(tid, property("hostState", 30)));
                        later(5, () -> report(tid, property("hostState", 45)));
                        later(7, () -> {
                            JsonObject done = property("hostState", 100);
                            done.addProperty("LastOtaResult", 0);
                            done.addProperty("swVer", version);
                            synchronized (this) {
                                d.addProperty("swVer", version);
                            }
                            report(tid, done);
                        });
                        return ok(null);
                    }
                }
                return fail(-4041, "no update for this device");
            case "PUT v1/device/updateAuthConfig":
                return updateAuthConfig(uid, Long.parseLong(r.query("did")), Long.parseLong(r.query("uid")), r.query("authConfig"));
            case "GET v2/device/describeDeviceData":
                JsonObject props = deviceProperties(uid, r.query("tid"));
                return props == null ? fail(-4041, "no such device") : ok(props);
            case "POST v1/device/device_p_pos":
                // multipart: a preset's picture, for the camera tid (encrypted) and its slot pos
                if (deviceProperties(uid, r.query("tid")) == null) return fail(-4041, "no such device");
                byte[] picture = r.filePart();
                if (picture == null) return fail(-4035, "no file");
                presetImages.put(r.query("tid") + "-pos-" + r.query("pos"), picture);
                return ok(null);
            case "POST v1/device/device_d_pos":
                if (deviceProperties(uid, r.body("tid")) == null) return fail(-4041, "no such device");
                presetImages.remove(r.body("tid") + "-pos-" + r.body("pos"));
                return ok(null);
            case "POST v2/device/controlDeviceData":
                return controlDeviceData(uid, r.body("tid"), r.body("data"));
            case "POST v2/device/callDeviceActionSync":
                if (deviceProperties(uid, r.body("tid")) == null) return fail(-4041, "no such device");
                actions.computeIfAbsent(r.body("tid"), t -> new ArrayList<>()).add(r.body("actionId") + " " + r.body("inputParams"));
                // the camera is formatting its card from the action on, then reports it empty and back in use
                JsonObject storage = "tfFormat".equals(r.body("actionId")) ? deviceProperties(uid, r.body("tid")).getAsJsonObject("storage") : null;
                if (storage != null && storage.has("total")) {
                    String tid = r.body("tid");
                    storage.addProperty("state", 4);
                    JsonObject formatting = storage.deepCopy(), empty = storage.deepCopy();
                    empty.addProperty("state", 1);
                    empty.add("remain", storage.get("total"));
                    later(1, () -> report(tid, property("storage", formatting)));
                    later(3, () -> report(tid, property("storage", empty)));
                }
                JsonObject done = new JsonObject();
                done.addProperty("status", "success");
                return ok(done);
            case "GET v1/devMess/devMess":
                return ok(eventPage(uid, r));
            case "GET v1/devMess/devMessDates":
                return ok(eventDates(uid, r));
            case "DELETE v1/devMess/devMess":
                long delDid = Long.parseLong(r.query("did"));
                if (!devices.containsKey(delDid) || deviceProperties(uid, devices.get(delDid).get("tid").getAsString()) == null) return fail(-4041, "no such device");
                long delDate = Long.parseLong(r.query("createDate"));
                events.removeIf(ev -> ev.get("did").getAsLong() == delDid && ev.get("createDate").getAsLong() == delDate);
                return ok(null);
            case "GET v2/cloudOrder/describeCloudStorageDate":
                return deviceProperties(uid, r.query("tid")) == null ? fail(-4041, "no such device") : ok(cloudDates(r.query("tid")));
            case "GET v2/cloudOrder/describeCloudStorageEvents":
                return deviceProperties(uid, r.query("tid")) == null ? fail(-4041, "no such device") : ok(cloudPage(r));
            case "GET v2/cloudOrder/generateSignedVideoURL":
                // no address given (an event's video): the camera's recording that holds the event's start
                String videoUrl = r.query("videoURL");
                long at = parseLong(r.query("startTime"));
                for (JsonObject f : cloudFiles) {
                    if (videoUrl.isEmpty() && f.get("tid").getAsString().equals(r.query("tid"))
                            && f.get("StartTime").getAsLong() <= at && at < f.get("EndTime").getAsLong()) videoUrl = f.get("VideoURL").getAsString();
                }
                if (videoUrl.isEmpty()) return fail(-4041, "no cloud recording");
                JsonObject signed = new JsonObject();
                signed.addProperty("SignedVideoURL", videoUrl + "?expire=" + r.query("expireTime") + "&sign=" + randomHex(8));
                return ok(signed);
            case "POST v2/cloudOrder/deleteCloudStorageEvent":
                if (deviceProperties(uid, r.body("tid")) == null) return fail(-4041, "no such device");
                JsonArray ids = JsonParser.parseString(r.body("eventIds")).getAsJsonArray();
                cloudFiles.removeIf(f -> f.get("tid").getAsString().equals(r.body("tid")) && ids.contains(f.get("EventId")));
                return ok(null);
            case "POST v1/pay/payPalPayCreateOrder":
            case "POST v1/pay/payPalBankCardPayCreateOrder":
                JsonObject created = new JsonObject();
                created.addProperty("orderId", addOrder(uid, parseLong(r.body("did")), r.body("sContent"), r.body("price")));
                orders.get(created.get("orderId").getAsString()).addProperty("iccid", String.valueOf(r.body("iccid")));
                return ok(created);
            case "GET v1/pay/payPalPayGetOrderStatus":
            case "GET v1/pay/payPalBankCardPayGetOrderStatus":
                JsonObject order = orders.get(r.query("orderId"));
                return order == null ? fail(-4046, "no such order") : ok(order);
            case "GET v1/cloudService/cloudServices":
                JsonArray onSale = new JsonArray();
                for (JsonObject service : cloudServices) if (service.get("type").getAsString().equals(r.query("type"))) onSale.add(service);
                return ok(onSale);
            case "POST v1/pay/payPalPayCreateSubscription":
                if (ownDevice(uid, parseLong(r.body("did"))) == null) return fail(-4041, "no such device");
                JsonObject subscription = new JsonObject();
                subscription.addProperty("subscriptionId", "S" + nextId++);
                subscription.addProperty("uid", uid);
                subscription.addProperty("did", parseLong(r.body("did")));
                subscription.addProperty("status", 100);
                for (JsonObject service : cloudServices) {
                    if (!service.get("id").getAsString().equals(r.body("csid"))) continue;
                    subscription.addProperty("packageName", service.get("packageName").getAsString());
                    subscription.addProperty("packageType", service.get("type").getAsInt());
                }
                subscriptions.put(subscription.get("subscriptionId").getAsString(), subscription);
                return ok(subscription);
            case "GET v1/pay/checkPayPalPaySubscription":
                JsonObject subscribed = subscriptions.get(r.query("subscriptionId"));
                if (subscribed == null || subscribed.get("uid").getAsLong() != uid) return fail(-4046, "no such subscription");
                return ok(subscribed);
            case "POST v1/pay/free_cloud":
                JsonObject trial = ownDevice(uid, parseLong(r.body("did")));
                if (trial == null) return fail(-4041, "no such device");
                if (!trial.has("freeCloud") || trial.get("freeCloud").getAsInt() != 1) return fail(-4059, "no free trial offered");
                String free = addOrder(uid, trial.get("id").getAsLong(), trial.get("freeContent").getAsString(), "$0");
                markOrderPaid(free);
                trial.addProperty("freeCloud", 2);
                trial.addProperty("lastCloudEndTime", orders.get(free).get("tEndTime").getAsLong() * 1000);
                return ok(orders.get(free));
            case "GET v1/sim/get_device_renew_list":
                return ok(simPlans(r.query("iccid")));
            case "GET v1/sim/get_device_current_package_usage":
                JsonArray plans = simPlans(r.query("iccid"));
                if (plans.size() == 0) return fail(-4061, "no data plan");
                JsonObject current = plans.get(plans.size() - 1).getAsJsonObject().deepCopy();
                int used = 0;
                for (JsonElement day : simUsage.getOrDefault(r.query("iccid"), new JsonArray())) used += day.getAsJsonObject().get("usedMB").getAsInt();
                current.addProperty("usedMB", used);
                return ok(current);
            case "GET v1/sim/usagelog":
                return ok(simUsage.getOrDefault(r.query("iccid"), new JsonArray()));
            case "GET v1/pay/pay_result":
                return payResult(uid, Long.parseLong(r.query("did")), r.query("sContent"));
            case "GET v1/cloudOrder/cloudOrders_d_t":
                JsonArray byDevice = new JsonArray();
                for (JsonObject o : orders.values()) if (o.get("uid").getAsLong() == uid && o.get("did").getAsLong() == Long.parseLong(r.query("did"))) byDevice.add(o);
                return ok(byDevice);
            case "POST v1/cloudOrder/send_after_sales_email":
                return orders.containsKey(r.body("orderId")) ? ok(null) : fail(-4046, "no such order");
            case "GET v1/pay/getPayPalPaySubscriptionList":
                JsonArray running = new JsonArray();
                for (JsonObject o : subscriptions.values()) if (o.get("uid").getAsLong() == uid && o.get("status").getAsInt() == 101) running.add(o);
                return ok(running);
            case "POST v1/pay/cancelPaypalSubscription":
                JsonObject cancelled = subscriptions.get(r.query("subscriptionId"));
                if (cancelled == null || cancelled.get("uid").getAsLong() != uid) return fail(-4046, "no such subscription");
                subscriptions.remove(r.query("subscriptionId"));
                return ok(null);
            case "POST v2/device/bind_d_2":
                // the app polls for the camera that reported with its user id and request time
                if (parseLong(r.body("uid")) != uid) return fail(-4030, "not this user");
                JsonObject reported = bindReports.get(uid + " " + r.body("time"));
                if (reported == null) return fail(-4024, "the camera has not reported yet");
                return bindCamera(uid, reported.get("nid").getAsString(), reported.get("devType").getAsString());
            case "POST v1/device/bind_d_4g":
                if (parseLong(r.body("uid")) != uid) return fail(-4030, "not this user");
                return bindCamera(uid, r.body("nid"), r.body("devType"));
            case "POST v1/device/applyUnbind":
                JsonObject unbind = new JsonObject();
                unbind.addProperty("uid", uid);
                unbind.addProperty("nid", r.body("nid"));
                unbindRequests.add(unbind);
                return ok(null);
            case "GET v1/cloudOrder/cloudOrders_t":
                JsonArray list = new JsonArray();
                for (JsonObject o : orders.values()) if (o.get("uid").getAsLong() == uid) list.add(o);
                return ok(list);
            default:
                return fail(-404, "unknown call " + r.route);
        }
    }

    private JsonObject sendCode(String account) {
        if (account == null || account.isEmpty()) return fail(-4035, "no account");
        String code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
        codes.put(account, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // the code goes back in the reply as well: the app fills it in when it is there
        JsonObject sent = new JsonObject();
        sent.addProperty("verifyCode", code);
        return ok(sent);
    }

    private JsonObject signInByCode(String account, String verify) {
        String[] code = account == null ? null : codes.get(account);
        if (code == null || !code[0].equals(verify)) return fail(-4012, "wrong code");
        if (System.currentTimeMillis() - Long.parseLong(code[1]) > CODE_VALID_MS) return fail(-4013, "code expired");
        codes.remove(account);
        return ok(signedIn(addUser(account)));
    }

    private JsonObject signInByPass(String account, String pass) {
        Long uid = account == null ? null : accounts.get(account);
        if (uid == null || pass == null || !pass.equals(passwords.get(uid))) return fail(-4031, "wrong account or password");
        return ok(signedIn(uid));
    }

    // the user as a sign-in answers: with a new session's token and the server that keeps the user
    private JsonObject signedIn(long uid) {
        JsonObject user = users.get(uid).deepCopy();
        user.addProperty("token", signIn(uid));
        user.addProperty("domainName", http.getAddress().getHostString());
        return user;
    }

    // the camera joins the user's devices unless another account has it (-4026, with its nid and
    // that account)
    private JsonObject bindCamera(long uid, String nid, String devType) {
        for (Map.Entry<Long, JsonObject> e : devices.entrySet()) {
            if (!e.getValue().get("nid").getAsString().equals(nid)) continue;
            long owner = owners.get(e.getKey());
            if (owner == uid) return ok(e.getValue());
            JsonObject other = new JsonObject();
            other.addProperty("NID", nid);
            JsonObject account = users.get(owner);
            other.add("ACCOUNT", account.has("email") ? account.get("email") : account.get("phone"));
            JsonObject reply = fail(-4026, "bound to another account");
            reply.addProperty("data", encrypt(gson.toJson(other)));
            return reply;
        }
        JsonObject device = devices.get(addDevice(uid, "tid-" + nid, devType));
        device.addProperty("nid", Long.parseLong(nid));
        device.addProperty("devType", devType);
        device.addProperty("productId", productId(devType));
        device.addProperty("devToken", randomHex(16));
        return ok(device);
    }

    // the cloud gives every 2.0 camera the product id of its model
    private static String productId(String devType) {
        return "P" + Integer.toHexString(devType.hashCode()).toUpperCase(Locale.ROOT);
    }

    private JsonArray deviceList(long uid) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, JsonObject> e : devices.entrySet()) {
            if (owners.get(e.getKey()) == uid) list.add(userDevice(e.getValue(), 0, fullAuth(), ""));
        }
        for (JsonObject share : shares) {
            if (share.get("uid").getAsLong() == uid) {
                list.add(userDevice(devices.get(share.get("did").getAsLong()), 1, share.getAsJsonObject("authConfig"), share.get("remark").getAsString()));
            }
        }
        return list;
    }

    private JsonObject userDevice(JsonObject stored, int role, JsonObject auth, String remark) {
        JsonObject device = stored.deepCopy();
        device.remove("online");
        device.addProperty("role", role);
        device.add("authConfig", auth);
        JsonObject entry = new JsonObject();
        entry.add("device", device);
        entry.addProperty("role", role);
        entry.add("authConfig", auth);
        entry.addProperty("cameraNum", 1);
        entry.add("online", stored.get("online"));
        entry.addProperty("remark", remark);
        return entry;
    }

    private JsonObject ownDevice(long uid, long did) {
        Long owner = owners.get(did);
        return owner != null && owner == uid ? devices.get(did) : null;
    }

    // a 2.0 camera's report of changed properties: they go into its map and, through the broker, to the
    // owner's and each friend's account
    private synchronized void report(String tid, JsonObject change) {
        if (!properties.containsKey(tid)) return;
        for (String name : change.keySet()) properties.get(tid).add(name, change.get(name));
        for (Map.Entry<Long, JsonObject> e : devices.entrySet()) {
            if (!e.getValue().get("tid").getAsString().equals(tid)) continue;
            List<Long> uids = new ArrayList<>(List.of(owners.get(e.getKey())));
            for (JsonObject share : shares) if (share.get("did").getAsLong() == e.getKey()) uids.add(share.get("uid").getAsLong());
            for (long uid : uids) {
                JsonObject user = users.get(uid);
                String account = user.has("phone") ? user.get("phone").getAsString() : user.get("email").getAsString();
                broker.internalPublish(MqttMessageBuilders.publish().topicName("report/" + account + "/" + tid).qos(MqttQoS.AT_MOST_ONCE)
                        .payload(Unpooled.copiedBuffer(change.toString(), StandardCharsets.UTF_8)).build(), "cloud-server");
            }
        }
    }

    private JsonObject property(String name, Object value) {
        JsonObject property = new JsonObject();
        property.add(name, gson.toJsonTree(value));
        return property;
    }

    private void later(int seconds, Runnable step) {
        camera.schedule(step, seconds, TimeUnit.SECONDS);
    }

    // the device's map if the user owns it or has it shared
    private JsonObject deviceProperties(long uid, String tid) {
        for (Map.Entry<Long, JsonObject> e : devices.entrySet()) {
            if (!e.getValue().get("tid").getAsString().equals(tid)) continue;
            boolean shared = false;
            for (JsonObject s : shares) shared |= s.get("did").getAsLong() == e.getKey() && s.get("uid").getAsLong() == uid;
            return owners.get(e.getKey()) == uid || shared ? properties.get(tid) : null;
        }
        return null;
    }

    private JsonObject deleteDevice(long uid, long did) {
        if (ownDevice(uid, did) != null) {
            String tid = devices.remove(did).get("tid").getAsString();
            properties.remove(tid);
            cloudFiles.removeIf(f -> f.get("tid").getAsString().equals(tid));
            owners.remove(did);
            shares.removeIf(s -> s.get("did").getAsLong() == did);
            events.removeIf(ev -> ev.get("did").getAsLong() == did);
            return ok(null);
        }
        // a user a device is shared with only gives up the share
        boolean removed = shares.removeIf(s -> s.get("did").getAsLong() == did && s.get("uid").getAsLong() == uid);
        return removed ? ok(null) : fail(-4041, "no such device");
    }

    private JsonObject unregister(long uid, String account, String verify) {
        String[] sent = codes.get(account);
        if (sent == null || !sent[0].equals(verify) || accounts.get(account) == null || accounts.get(account) != uid) return fail(-4012, "wrong code");
        codes.remove(account);
        for (Long did : new ArrayList<>(owners.keySet())) if (owners.get(did) == uid) deleteDevice(uid, did);
        shares.removeIf(s -> s.get("uid").getAsLong() == uid);
        users.remove(uid);
        accounts.remove(account);
        passwords.remove(uid);
        sessions.values().removeIf(id -> id == uid);
        return ok(null);
    }

    // choose 1 accepts the invitation (the device is shared with the user), 2 refuses it
    private JsonObject answerShare(long uid, long sid, int choose) {
        for (JsonObject m : shareMessages) {
            if (m.get("id").getAsLong() != sid || m.get("shareUid").getAsLong() != uid) continue;
            if (m.get("status").getAsInt() != 0) return fail(-4038, "already answered");
            long did = m.get("did").getAsLong();
            if (!devices.containsKey(did)) return fail(-4038, "no such share");
            m.addProperty("status", choose);
            if (choose != 1) return ok(null);
            shareDevice(did, uid);
            JsonObject bound = new JsonObject();
            bound.addProperty("tid", devices.get(did).get("tid").getAsString());
            bound.addProperty("devToken", randomHex(16));
            return ok(bound);
        }
        return fail(-4038, "no such share");
    }

    private JsonObject shareList(long uid, long did) {
        if (ownDevice(uid, did) == null) return fail(-4041, "no such device");
        JsonArray list = new JsonArray();
        for (JsonObject s : shares) {
            if (s.get("did").getAsLong() != did) continue;
            JsonObject entry = new JsonObject();
            entry.add("user", users.get(s.get("uid").getAsLong()));
            entry.add("authConfig", s.get("authConfig"));
            entry.add("remark", s.get("remark"));
            list.add(entry);
        }
        return ok(list);
    }

    // type 1 sets a password, 2 changes it, 3 clears it; by old password the current one must be
    // given (none to set one), by verification the code last sent to the owner's account
    private JsonObject setDevicePassword(long uid, long did, String pwd, String proof, int type, boolean byVerify) {
        JsonObject device = ownDevice(uid, did);
        if (device == null) return fail(-4041, "no such device");
        String current = device.get("password").getAsString();
        if (byVerify) {
            JsonObject user = users.get(uid);
            boolean sent = false;
            for (String field : new String[]{"phone", "email"}) {
                String[] code = user.has(field) && !user.get(field).isJsonNull() ? codes.get(user.get(field).getAsString()) : null;
                sent |= code != null && code[0].equals(proof);
            }
            if (!sent) return fail(-4012, "wrong code");
        } else if (!(type == 1 && current.isEmpty()) && !current.equals(proof)) {
            return fail(-4019, "wrong password");
        }
        device.addProperty("password", type == 3 ? "" : pwd);
        return ok(null);
    }

    /** The firmware the server offers a device (its current version as the device reported it, and the newest). */
    public synchronized void setFirmware(long did, String current, String newest) {
        devices.get(did).addProperty("swVer", current);
        devices.get(did).addProperty("dstVer", newest);
    }

    /** A copy of the device's fields as the server keeps them. */
    public synchronized JsonObject device(long did) {
        return devices.get(did).deepCopy();
    }

    /** The permissions a device is shared with a user under, null when it is not shared. */
    public synchronized JsonObject shareAuth(long did, long uid) {
        for (JsonObject s : shares) if (s.get("did").getAsLong() == did && s.get("uid").getAsLong() == uid) return s.getAsJsonObject("authConfig").deepCopy();
        return null;
    }

    private JsonObject updateAuthConfig(long uid, long did, long shareUid, String authConfig) {
        if (ownDevice(uid, did) == null) return fail(-4041, "no such device");
        for (JsonObject s : shares) {
            if (s.get("did").getAsLong() == did && s.get("uid").getAsLong() == shareUid) {
                s.add("authConfig", JsonParser.parseString(authConfig).getAsJsonObject());
                return ok(null);
            }
        }
        return fail(-4041, "not shared");
    }

    // the written values join the map; an object value joins the object already there
    private JsonObject controlDeviceData(long uid, String tid, String data) {
        JsonObject props = deviceProperties(uid, tid);
        if (props == null) return fail(-4041, "no such device");
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
            JsonElement old = props.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> inner : e.getValue().getAsJsonObject().entrySet()) {
                    old.getAsJsonObject().add(inner.getKey(), inner.getValue());
                }
            } else {
                props.add(e.getKey(), e.getValue());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("Sent", 1);
        result.addProperty("pushResult", 0);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return ok(reply);
    }

    // the user's events, newest first: did -1 is every device, messType -1 every kind
    private List<JsonObject> events(long uid, Request r) {
        long did = Long.parseLong(r.query("did"));
        int type = Integer.parseInt(r.query("messType"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ev : events) {
            long evDid = ev.get("did").getAsLong();
            if (did != -1 && evDid != did) continue;
            if (type != -1 && (ev.get("messType").getAsInt() & 0xff) != type) continue;
            if (deviceProperties(uid, devices.get(evDid).get("tid").getAsString()) == null) continue;
            found.add(ev);
        }
        found.sort((a, b) -> Long.compare(b.get("createDate").getAsLong(), a.get("createDate").getAsLong()));
        return found;
    }

    private JsonArray eventPage(long uid, Request r) {
        long start = Long.parseLong(r.query("startDate"));
        long end = Long.parseLong(r.query("endDate"));
        int page = Integer.parseInt(r.query("page"));
        int limit = Integer.parseInt(r.query("limit"));
        List<JsonObject> inRange = new ArrayList<>();
        for (JsonObject ev : events(uid, r)) {
            long t = ev.get("createDate").getAsLong();
            if (t >= start && t <= end) inRange.add(ev);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(inRange.size(), page * limit); i++) list.add(inRange.get(i));
        return list;
    }

    // one time (epoch seconds) for each day that has events
    private JsonArray eventDates(long uid, Request r) {
        Set<String> days = new LinkedHashSet<>();
        JsonArray dates = new JsonArray();
        for (JsonObject ev : events(uid, r)) {
            long t = ev.get("createDate").getAsLong();
            if (days.add(Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate().toString())) dates.add(t);
        }
        return dates;
    }

    // the days ("yyyy-MM-dd") that have cloud recordings
    private JsonArray cloudDates(String tid) {
        Set<String> days = new LinkedHashSet<>();
        for (JsonObject f : cloudFiles) {
            if (f.get("tid").getAsString().equals(tid)) days.add(Instant.ofEpochSecond(f.get("StartTime").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().toString());
        }
        JsonArray dates = new JsonArray();
        days.forEach(dates::add);
        return dates;
    }

    // recordings between startTime and endTime, size at a time; Context is where the next page starts
    private JsonObject cloudPage(Request r) {
        long start = Long.parseLong(r.query("startTime"));
        long end = Long.parseLong(r.query("endTime"));
        int size = Integer.parseInt(r.query("size"));
        String context = r.query("context");
        int from = context == null || context.isEmpty() ? 0 : Integer.parseInt(context);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : cloudFiles) {
            long t = f.get("StartTime").getAsLong();
            if (f.get("tid").getAsString().equals(r.query("tid")) && t >= start && t <= end) found.add(f);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            JsonObject event = found.get(i).deepCopy();
            event.remove("tid");
            page.add(event);
        }
        JsonObject reply = new JsonObject();
        reply.add("Events", page);
        reply.addProperty("Context", from + size < found.size() ? String.valueOf(from + size) : "");
        return reply;
    }

    // the paid data plans of a SIM card, oldest first
    private JsonArray simPlans(String iccid) {
        JsonArray plans = new JsonArray();
        for (JsonObject o : orders.values()) {
            if (o.has("iccid") && o.get("iccid").getAsString().equals(iccid) && o.get("status").getAsInt() == 1) plans.add(o);
        }
        return plans;
    }

    private JsonObject payResult(long uid, long did, String sContent) {
        JsonObject last = null;
        for (JsonObject o : orders.values()) {
            if (o.get("uid").getAsLong() == uid && o.get("did").getAsLong() == did && String.valueOf(sContent).equals(o.get("sContent").getAsString())) last = o;
        }
        if (last != null && last.get("status").getAsInt() == 1) return ok(last);
        JsonObject reply = fail(-4058, "not paid");
        if (last != null) reply.addProperty("data", encrypt(gson.toJson(last)));
        return reply;
    }

    private static JsonObject fullAuth() {
        JsonObject auth = new JsonObject();
        for (String k : new String[]{"sd_play", "cloud_play", "push", "ptz", "talk", "setting"}) auth.addProperty(k, 1);
        return auth;
    }

    private JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "success");
        reply.addProperty("data", data == null ? "" : encrypt(gson.toJson(data)));
        return reply;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.addProperty("data", "");
        return reply;
    }

    private static long parseLong(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ENGLISH, "%02x", x));
        return sb.toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format(Locale.ENGLISH, "%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] crypt(byte[] plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            return cipher.doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // encrypted values in either Base64 alphabet; a value that isn't one is taken as it is
    private String decrypt(String value) {
        if (value == null || value.isEmpty()) return value;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] in = Base64.getDecoder().decode(value.replace(' ', '+').replace('-', '+').replace('_', '/'));
            return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    private class Request {
        final String route;
        final String token;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final String text;
        final byte[] raw;

        Request(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            route = exchange.getRequestMethod() + " " + path;
            token = decrypt(exchange.getRequestHeaders().getFirst("token"));
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            this.raw = exchange.getRequestBody().readAllBytes();
            text = new String(this.raw, StandardCharsets.UTF_8);
            JsonObject json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            // a JSON body is {"data": AES(the fields as JSON)}
            body = json.has("data") ? JsonParser.parseString(decrypt(json.get("data").getAsString())).getAsJsonObject() : json;
        }

        String query(String name) {
            return decrypt(query.get(name));
        }

        /** The bytes of a multipart body's file part (between its headers and the next boundary), or null. */
        byte[] filePart() {
            int name = text.indexOf("filename=");
            int start = name < 0 ? -1 : text.indexOf("\r\n\r\n", name);
            if (start < 0) return null;
            int from = text.substring(0, start + 4).getBytes(StandardCharsets.UTF_8).length;
            String boundary = "\r\n" + text.substring(0, text.indexOf("\r\n"));
            byte[] end = boundary.getBytes(StandardCharsets.UTF_8);
            for (int i = from; i + end.length <= raw.length; i++) {
                boolean found = true;
                for (int j = 0; j < end.length && found; j++) found = raw[i + j] == end[j];
                if (found) return java.util.Arrays.copyOfRange(raw, from, i);
            }
            return null;
        }

        String body(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
    }
}
