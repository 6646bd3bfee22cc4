/*
 * Drives the cloud-storage purchase flow end to end in Robolectric. Each test signs a user in on a
 * local CloudServer that has one device and one package. It then opens WebPurchAct with an intent
 * built like the device list's and calls the page's injectedAndroid bridge methods directly. The
 * helpers depend on each other in order: purchasePage stores the activity in page, and
 * packageOnSale and resultOf read from that page. buy chains them to create an order, optionally
 * mark it paid, approve it and build the result activity from the intent the page started.
 * Assertions check the result page's views, the main screen's device fields and the properties
 * written to the device on the server.
 */
package libm.cameraapp.main.pay;

import static libm.cameraapp.TestSupport.callBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import libm.cameraapp.main.MainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterActPayResBinding;
import libm.cameraapp.main.pay.act.PayFreeResAct;
import libm.cameraapp.main.pay.act.PayNeiResAct;
import libm.cameraapp.main.pay.act.PayWaiResAct;
import libm.cameraapp.main.pay.act.WebFlowDetailsAct;
import libm.cameraapp.main.pay.act.WebPurchAct;
import libm.cameraapp.main.pay.act.WebRwManagementAct;

import libp.camera.com.ComBindAct;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.data.data.User;
import libp.camera.data.data.UserDevice;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilGson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import libm.cameraapp.TestSupport;

/**
 * Buying cloud storage against the cloud server stand-in, whose payment answers unpaid unless the
 * test marks the order paid. The purchase page runs no script here: the tests call its bridge as
 * the page's buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Application app;
    private CloudServer server;
    /**
     * Id the server gave the user in signIn; pages get it as EXTRA_USER_ID, and orders and
     * subscriptions are looked up by it.
     */
    private long uid;
    /**
     * Id of the single device, put into every device JSON the tests build and into the cancel
     * request.
     */
    private long did;

    /**
     * Runs before each test: a fresh server, one signed-in user owning the device tid-yard named
     * Yard, and one cloud package of type 0 for 30 days at $4.99, whose name and price the paid
     * test expects on its result page.
     */
    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(app);
        uid = server.addUser("13800000011");
        TestSupport.signIn(server, uid);
        did = server.addDevice(uid, "tid-yard", "Yard");
        server.addCloudService(0, "30 days", "$4.99");
    }

    @After
    public void stop() {
        // main is set only by tests that call openMain, so the others skip the teardown; the
        // server is stopped after the activity.
        if (main != null) main.pause().stop().destroy();
        server.stop();
    }

    // the main screen, which the result pages refresh, with its device list loaded
    private ActivityController<MainAct> main;

    private MainAct openMain() {
        User user = TestSupport.user(server, uid);
        // The signed-in user goes in as EXTRA_USER, as the main screen needs it to load its device
        // list.
        main = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra("EXTRA_USER", user)).setup();
        // Waits for the single device from signIn, so later get(0) calls read that device.
        awaitTrue(() -> main.get().getUserDevices().size() == 1);
        return main.get();
    }

    // what the device was told: the 2.0 properties the app wrote to it
    private String written() {
        // With nothing written the properties print as {}, which the unpaid test expects.
        return server.properties("tid-yard").toString();
    }

    @Test
    public void anUnpaidPurchaseEndsOnTheFailureResult() throws Exception {
        // Opened first so that the test can see whether the purchase refreshed the main screen's
        // device.
        MainAct act = openMain();
        MasterActPayResBinding result = buy(false, false);
        // Without markOrderPaid the result page shows pay_err, keeps the repay button and hides
        // the order block.
        assertEquals(app.getString(R.string.pay_err), result.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, result.btnRepay.getVisibility());
        assertEquals(View.GONE, result.layoutOrder.getVisibility());
        // Five seconds of main-looper time let any delayed refresh run, so the two checks below
        // see its effect if there is one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, act.getUserDevices().get(0).device.getLastCloudEndTime());
        assertEquals("{}", written());
    }

    @Test
    public void aPaidPurchaseShowsSuccessAndRefreshesTheDevice() throws Exception {
        MainAct act = openMain();
        MasterActPayResBinding result = buy(true, false);
        // The title changes only after the delayed order lookup, hence the wait instead of a
        // direct assert.
        awaitTrue(() -> result.tvTitle.getText().toString().equals(app.getString(R.string.pay_success)));
        assertEquals("30 days", result.tvPackage.getText().toString());
        // The price appears without its currency sign: $4.99 from signIn shows as 4.99.
        assertEquals("4.99", result.tvPrice.getText().toString());
        assertEquals(View.VISIBLE, result.layoutOrder.getVisibility());
        // the main screen's device has cloud storage now, and the camera was told to upload
        assertTrue(act.getUserDevices().get(0).device.getLastCloudEndTime() > System.currentTimeMillis());
        awaitTrue(() -> written().contains("uploadImgEna"));
    }

    @Test
    public void theFreeTrialIsClaimedOnceAndWritesToTheDevice() throws Exception {
        // The server offers the trial for this device, and purchasePage(1, …) opens the page with
        // freeCloud 1 in the device JSON, which purchaseData reports back.
        server.offerFreeCloud(did, "7 days free");
        MainAct act = openMain();
        ShadowWebView web = purchasePage(1, false);
        Object bridge = web.getJavascriptInterface("injectedAndroid");
        assertTrue(((String) callBridge(bridge, "purchaseData")).contains("\"freeCloud\":1"));

        // Claiming starts PayFreeResAct, which resultOf builds from the intent the purchase page
        // started.
        callBridge(bridge, "freeCloud");
        MasterActPayResBinding claimed = resultOf(PayFreeResAct.class);
        awaitTrue(() -> claimed.tvTitle.getText().toString().equals(app.getString(R.string.pay_free_success)));
        assertEquals("Yard", claimed.tvDevName.getText().toString());
        awaitTrue(() -> written().contains("uploadImgEna"));
        // After the claim the main screen's device holds freeCloud 2.
        assertEquals(2, act.getUserDevices().get(0).device.freeCloud);

        // the trial is gone once taken
        callBridge(bridge, "freeCloud");
        // resultOf consumed the first started intent, so this one is the second claim's result
        // page.
        MasterActPayResBinding again = resultOf(PayFreeResAct.class);
        awaitTrue(() -> again.tvTitle.getText().toString().equals(app.getString(R.string.pay_free_err)));
    }

    @Test
    public void aSubscriptionIsPendingUntilPaidAndCanBeCancelled() throws Exception {
        ShadowWebView web = purchasePage(0, false);
        // The package JSON from purchaseData is passed as the page would pass it.
        callBridge(web.getJavascriptInterface("injectedAndroid"), "subscribe", packageOnSale());
        MasterActPayResBinding result = resultOf(PayWaiResAct.class);
        assertEquals(app.getString(R.string.pay_warn), result.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, result.btnRepay.getVisibility());

        // The user's first subscription is the one just made, as signIn created the user with
        // none.
        String subscription = server.subscriptionsOf(uid).get(0);
        server.markSubscriptionPaid(subscription);
        // Repay asks again once the server holds the subscription as paid, turning the title to
        // pay_success and hiding the button.
        result.btnRepay.performClick();
        awaitTrue(() -> result.tvTitle.getText().toString().equals(app.getString(R.string.pay_success)));
        assertEquals(View.GONE, result.btnRepay.getVisibility());

        // the renewal management page lists it, and cancels it after the confirmation
        Intent intent = new Intent(app, WebRwManagementAct.class)
                .putExtra("EXTRA_USER_ID", uid)
                .putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("subscriptionManagement.html"))
                .putExtra("EXTRA_DEVICE_LIST", page.getIntent().getSerializableExtra("EXTRA_DEVICE_LIST"));
        // The management page gets the same device list the purchase page was opened with, read
        // back from page's intent.
        WebRwManagementAct manage = Robolectric.buildActivity(WebRwManagementAct.class, intent).setup().get();
        ShadowWebView list = shadowOf(manage.binding.webView);
        // the page is loaded once the subscriptions are known
        awaitTrue(() -> String.valueOf(list.getLastLoadedUrl()).endsWith("subscriptionManagement.html"));
        Object bridge = list.getJavascriptInterface("injectedAndroid");
        String shown = (String) callBridge(bridge, "subscriptionData");
        assertTrue(shown.contains(subscription) && shown.contains("30 days"));
        // The argument is the JSON the page would send: user, device, subscription id and package
        // name.
        callBridge(bridge, "cancelSubscription", "{\"uid\":" + uid + ",\"did\":" + did + ",\"subscriptionId\":\"" + subscription
                + "\",\"formattedPackageName\":\"30 days\"}");
        // Idling lets the confirmation dialog be added; it is the activity's first fragment, and
        // its btn_countdown confirms the cancellation.
        shadowOf(Looper.getMainLooper()).idle();
        DialogDes_1 confirm = (DialogDes_1) manage.getSupportFragmentManager().getFragments().get(0);
        confirm.getView().findViewById(R.id.btn_countdown).performClick();
        // The server drops the subscription only after that click.
        awaitTrue(() -> server.subscriptionsOf(uid).isEmpty());
    }

    @Test
    public void theRenewalPageGetsValidJsonWhenADeviceNameHasQuotesAndBraces() throws Exception {
        // An apostrophe, double quotes and braces in the name make subscriptionData fail to parse
        // as JSON unless the bridge escapes them.
        String name = "Mum's \"Yard\" {back}";
        // The device JSON has no name; setDevName sets it afterwards, and the device is the list's
        // only entry.
        UserDevice device = UtilGson.fromJson("{\"role\":0,\"device\":{\"id\":" + did
                + ",\"tid\":\"tid-yard\",\"devType\":\"J1C1Q0\"}}", UserDevice.class);
        device.device.setDevName(name);
        ArrayList<UserDevice> devices = new ArrayList<>();
        devices.add(device);
        Intent intent = new Intent(app, WebRwManagementAct.class)
                .putExtra("EXTRA_USER_ID", uid)
                .putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("subscriptionManagement.html"))
                .putExtra("EXTRA_DEVICE_LIST", devices);
        WebRwManagementAct manage = Robolectric.buildActivity(WebRwManagementAct.class, intent).setup().get();
        ShadowWebView web = shadowOf(manage.binding.webView);
        awaitTrue(() -> String.valueOf(web.getLastLoadedUrl()).endsWith("subscriptionManagement.html"));
        // Parsing with JSONObject is itself part of the check: malformed text throws here.
        JSONObject shown = new JSONObject((String) callBridge(web.getJavascriptInterface("injectedAndroid"), "subscriptionData"));
        assertEquals(name, shown.getJSONArray("devices").getJSONObject(0).getString("devName"));
        // the subscriptions reach the page as a list, as before
        assertEquals(0, shown.getJSONArray("data").length());
    }

    @Test
    public void aBought4gPlanShowsOnTheDataDetailsPage() throws Exception {
        // the SIM card is known to the server only: the purchase page looks it up
        server.setSim(did, "89860000000000000011");
        // A second package, of type 2 for 10 GB at $9.99, and 300 of usage on one day are added
        // for the device's SIM.
        server.addCloudService(2, "10 GB", "$9.99");
        server.addSimUsage("89860000000000000011", "2026-12-01", 300);
        // With is4G true the page is buy4gflow.html and EXTRA_DEVICE_IS_4G is 1.
        MasterActPayResBinding bought = buy(true, true);
        awaitTrue(() -> bought.tvTitle.getText().toString().equals(app.getString(R.string.pay_success)));

        // the 4G purchase page offers the data details page
        Object purchaseBridge = shadowOf(page.binding.webView).getJavascriptInterface("injectedAndroid");
        assertTrue(((String) callBridge(purchaseBridge, "purchaseData")).contains("\"dataDetails\":true"));
        // dataDetails starts WebFlowDetailsAct, built below from the intent page started.
        callBridge(purchaseBridge, "dataDetails");
        awaitTrue(() -> shadowOf(page).peekNextStartedActivity() != null);
        WebFlowDetailsAct details = Robolectric.buildActivity(WebFlowDetailsAct.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ShadowWebView web = shadowOf(details.binding.webView);
        assertTrue(((String) callBridge(web.getJavascriptInterface("injectedAndroid"), "data")).contains("\"isAdmin\":true"));
        // once the page has loaded, its plans, then the usage by day and the current plan's usage reach it
        web.getWebChromeClient().onProgressChanged(details.binding.webView, 10);
        web.getWebChromeClient().onProgressChanged(details.binding.webView, 100);
        // one task at a time (each reply loads one script), so that no call is passed over
        ArrayList<String> calls = new ArrayList<>();
        // Runs one main-looper task at a time for up to ten seconds, keeping each new javascript:
        // URL until three are seen; a URL loaded twice counts once, and the 10 ms sleep gives work
        // on other threads time to post its reply.
        long end = System.currentTimeMillis() + 10_000;
        while (calls.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String last = web.getLastLoadedUrl();
            if (last != null && last.startsWith("javascript:") && !calls.contains(last)) calls.add(last);
            Thread.sleep(10);
        }
        assertEquals(3, calls.size());
        // The plans come first; the usage by day and the current usage may arrive in either order,
        // hence anyMatch.
        assertTrue(calls.get(0).startsWith("javascript:loadSwiperContents(") && calls.get(0).contains("$9.99"));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("javascript:loadFlowCharts(") && c.contains("300")));
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("javascript:loadFlowUsage(") && c.contains("300")));

        // more data: the 4G purchase page
        callBridge(web.getJavascriptInterface("injectedAndroid"), "claimFreePackage", "");
        Intent purchase = shadowOf(details).getNextStartedActivity();
        assertEquals(WebPurchAct.class.getName(), purchase.getComponent().getClassName());
        assertTrue(purchase.getStringExtra("EXTRA_ATC_WEB_URL").endsWith("buy4gflow.html"));
        // The default of true makes this fail if the extra is missing as well as if it is true.
        assertFalse(purchase.getBooleanExtra("extra_is_data_details", true));
    }

    @Test
    public void theDataDetailsPageKeepsItsDeviceWhenRecreated() throws Exception {
        // The device, with its iccid, comes only from the intent.
        UserDevice device = UtilGson.fromJson("{\"role\":0,\"device\":{\"id\":" + did
                + ",\"tid\":\"tid-yard\",\"devName\":\"Yard\",\"iccid\":\"89860000000000000011\"}}", UserDevice.class);
        Intent intent = new Intent(app, WebFlowDetailsAct.class)
                .putExtra("EXTRA_USER_DEVICE", device)
                .putExtra("EXTRA_USER_ID", uid)
                .putExtra("EXTRA_ATC_WEB_TITLE", app.getString(R.string.data_details))
                .putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl("dataDetails.html"));
        ActivityController<WebFlowDetailsAct> details = Robolectric.buildActivity(WebFlowDetailsAct.class, intent).setup();
        // the system recreates the page, as on a rotation, from its saved state
        details.recreate();
        Object bridge = shadowOf(details.get().binding.webView).getJavascriptInterface("injectedAndroid");
        assertTrue(((String) callBridge(bridge, "data")).contains("89860000000000000011"));
    }

    // places an order for the package on sale, pays it or not, and opens the result page
    private MasterActPayResBinding buy(boolean pay, boolean is4G) throws Exception {
        // The steps must run in this order: create the order, read its id from the server, mark it
        // paid or not, then approve it, which starts PayNeiResAct.
        ShadowWebView web = purchasePage(0, is4G);
        Object bridge = web.getJavascriptInterface("injectedAndroid");
        callBridge(bridge, "createOrder", packageOnSale());
        // The page is told of the new order by evaluated JavaScript, not by a loaded URL.
        awaitTrue(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onOrderCreated("));
        String orderId = server.ordersOf(uid).get(0);
        // The exact call, with the server's order id quoted, proves the id reached the page
        // unchanged.
        assertEquals("onOrderCreated(\"" + orderId + "\")", web.getLastEvaluatedJavascript());
        if (pay) server.markOrderPaid(orderId);
        callBridge(bridge, "onApprove", orderId);
        MasterActPayResBinding result = resultOf(PayNeiResAct.class);
        // the paid order is looked up after a short wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return result;
    }

    /**
     * Returns the first package of purchaseData as JSON text, the argument createOrder and
     * subscribe take; page must already be set by purchasePage.
     */
    private String packageOnSale() throws Exception {
        Object data = callBridge(shadowOf(page.binding.webView).getJavascriptInterface("injectedAndroid"), "purchaseData");
        return new JSONObject((String) data).getJSONArray("packages").getJSONObject(0).toString();
    }

    /**
     * The purchase page purchasePage opened last; packageOnSale, resultOf and several tests read
     * it.
     */
    private WebPurchAct page;

    // the purchase page as the device list opens it, once it has loaded its packages
    private ShadowWebView purchasePage(int freeCloud, boolean is4G) {
        // The same device goes in as EXTRA_USER_DEVICE and as the only entry of EXTRA_DEVICE_LIST,
        // with this test's did and the given freeCloud value.
        UserDevice device = UtilGson.fromJson("{\"role\":0,\"device\":{\"id\":" + did
                + ",\"tid\":\"tid-yard\",\"devName\":\"Yard\",\"devType\":\"J1C1Q0\",\"freeCloud\":" + freeCloud + "}}", UserDevice.class);
        ArrayList<UserDevice> list = new ArrayList<>();
        list.add(device);
        // is4G picks both the local page file and the EXTRA_DEVICE_IS_4G value, 1 or 0.
        Intent intent = new Intent(app, WebPurchAct.class)
                .putExtra("EXTRA_USER_DEVICE", device)
                .putExtra("EXTRA_USER_ID", uid)
                .putExtra("EXTRA_ATC_WEB_TITLE", app.getString(R.string.cloud_buy_title))
                .putExtra("EXTRA_ATC_WEB_URL", UtilHttp.getInstance().getLocalFileUrl(is4G ? "buy4gflow.html" : "buycloud.html"))
                .putExtra("EXTRA_DEVICE_IS_4G", is4G ? 1 : 0)
                .putExtra("EXTRA_DEVICE_LIST", list);
        page = Robolectric.buildActivity(WebPurchAct.class, intent).setup().get();
        ShadowWebView web = shadowOf(page.binding.webView);
        // The URL is null until the page loads, hence the null check before endsWith.
        awaitTrue(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().endsWith(is4G ? "buy4gflow.html" : "buycloud.html"));
        return web;
    }

    @SuppressWarnings("unchecked")
    private <T extends ComBindAct<MasterActPayResBinding>> MasterActPayResBinding resultOf(Class<T> resultPage) {
        awaitTrue(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(resultPage.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(resultPage, started).setup().get().binding;
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // Polls for up to ten seconds through TestSupport, with null as the third argument where
        // the album test passes a 50 ms step.
        TestSupport.awaitTrue(condition, 10_000, null);
    }
}
