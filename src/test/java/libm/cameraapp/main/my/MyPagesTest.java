/*
 * Robolectric tests that walk a signed-in user through the main screen's my tab and the screens it
 * opens, each against a CloudServer started fresh for the test. signIn runs before every test: it
 * fills app, server, ownerId and token, and puts the owner into the local store. A test then adds
 * server data, opens MainAct through openMyTab, and taps views. It builds each next screen from
 * the intent its parent recorded, using start, and checks the UI, shared preferences, the local
 * store or server replies fetched through call. Asynchronous work is drained with idle or polled
 * with awaitTrue, and every activity built goes into controllers so stop can tear it down.
 */
package libm.cameraapp.main.my;

import static libm.cameraapp.TestSupport.callBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenrevo.iotvideo.StandInCamera;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.EaseChatInputMenu;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import libm.cameraapp.kefu.act.KefuActivity;
import libm.cameraapp.main.MainAct;
import libm.cameraapp.main.R;
import libm.cameraapp.main.my.act.AboutVerAct;
import libm.cameraapp.main.my.act.GuideSettingAct;
import libm.cameraapp.main.my.act.MySettingAct;
import libm.cameraapp.main.my.act.UnRegisterAct;
import libm.cameraapp.main.my.act.UserPassAct;
import libm.cameraapp.main.my.act.webview.WebDeviceSharesAct;
import libm.cameraapp.main.my.act.webview.WebPurchHistoryAct;
import libm.cameraapp.main.my.act.webview.WebShareEventsAct;
import libm.cameraapp.main.my.fragment.MyFragment;
import libm.cameraapp.main.my.fragment.UnRegisterFragment;
import libm.cameraapp.main.my.fragment.UserPassFragment;
import libm.cameraapp.main.my.fragment.VerifyCodeFragment;
import libm.cameraapp.main.ui.dialog.DialogKefuDeviceInfo;
import libm.cameraapp.phonealbum.act.AlbumActivity;
import libm.cameraapp.phonealbum.data.DataAlbumSection;
import libm.cameraapp.phonealbum.fragment.AlbumFragment;

import libp.camera.com.ComWebAct;
import libp.camera.com.ui.DialogDes_1;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilConst;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import libm.cameraapp.TestSupport;

/**
 * The my tab of the main screen and the pages it opens, signed in against the cloud server
 * stand-in (reached through env_select), as a user taps through them. The web pages run no script
 * here: the tests drive their JavaScript bridge as the pages do and read what the app hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

    /**
     * Phone account that is signed in; enterCode looks up its verification code, and the password
     * tests sign in with it again.
     */
    private static final String OWNER = "13800000001";
    /**
     * E-mail account on the other side of a share, either receiving the owner's device or hosting
     * the device offered to the owner.
     */
    private static final String FRIEND = "friend@mail.example";

    private Application app;
    private CloudServer server;
    /**
     * Server id of OWNER; it forms part of the avatar and snapshot file names and goes into the
     * share message payloads.
     */
    private long ownerId;
    /**
     * Kept after sign-in so the logout test can put it back on the HTTP client and see what the
     * server now says to it.
     */
    private String token;
    /**
     * Every activity built through track, so stop can close those the app has not already
     * destroyed.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set by openMyTab; most tests read the screens started from it with getNextStartedActivity.
     */
    private MainAct main;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        server = TestSupport.startServer(app);
        ownerId = server.addUser(OWNER);
        // as a sign-in leaves it: the token stored, the user in the local store
        token = TestSupport.signIn(server, ownerId);
        // The stored user is what the logout test later expects to find gone.
        UtilMyRoom.instance().insertUser(owner());
    }

    @After
    public void stop() {
        // Activities the app already finished and destroyed are skipped; the rest are taken down
        // in lifecycle order.
        for (ActivityController<?> c : controllers) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        StandInCamera.clear();
        // Stopped after the activities have been torn down.
        server.stop();
    }

    @Test
    public void logoutEndsOnTheLoginScreenWithTheLocalDataCleared() {
        // No device was added, so the device list must arrive empty.
        MyFragment my = openMyTab(0);
        assertEquals(OWNER, my.binding.tvAccount.getText().toString());
        my.binding.tvLogout.performClick();
        idle();
        // The confirmation dialog is a child fragment of the my tab, so it is looked up there.
        DialogDes_1 confirm = find(my.getChildFragmentManager().getFragments(), DialogDes_1.class);
        confirm.requireView().findViewById(libp.camera.com.R.id.btn_countdown).performClick();
        // MainAct finishing marks the end of the logout flow.
        awaitTrue(main::isFinishing);

        assertTrue(startedOnApp().contains("libm.cameraapp.login.act.RegisterAct"));
        // With null as the default, an empty string shows the token key was overwritten with ""
        // rather than removed.
        assertEquals("", UtilSharedPre.getString2("SHARE_TOKEN_USER", null));
        assertFalse(ChatClient.getInstance().isLoggedInBefore());
        AtomicReference<Object> stored = new AtomicReference<>();
        // Both callbacks write to one reference: a user object means the row is still there, and a
        // Throwable means the lookup failed because no user is stored.
        UtilMyRoom.instance().getSingleUser(stored::set, stored::set);
        awaitTrue(() -> stored.get() != null);
        assertTrue("the stored user is gone", stored.get() instanceof Throwable);
        // the server ended the session
        UtilHttp.getInstance().setToken(token);
        assertEquals(-401, call(UtilHttp.getInstance().getApi().getUserToken()).code);
    }

    @Test
    public void aPickedAvatarIsUploaded() throws Exception {
        MyFragment my = openMyTab(0);
        // Granted before the tap so the avatar tap opens the selector rather than asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // a while after the screen shows (the selector ignores a tap within 600 ms of the last)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        my.binding.ivAvatar.performClick();
        idle();
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // the picture selector hands back the picked image
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);

        awaitTrue(() -> my.getString(R.string.avatar_uploaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The name is the id followed by the access id and ".png". For example, ownerId 5 with
        // access id "ab" gives "5ab.png".
        assertTrue(new File(UtilConst.avatarDir, "" + ownerId + owner().getTAccessId() + ".png").exists());
    }

    @Test
    public void theSettingsShowTheVersionPrivacyAndTerms() throws Exception {
        MyFragment my = openMyTab(0);
        // The about row opens MySettingAct, which holds version, privacy, terms and unregister
        // entries.
        MySettingAct settings = start(MySettingAct.class, tapMenu(my, R.string.about));

        settings.binding.layoutAboutVer.performClick();
        AboutVerAct about = start(AboutVerAct.class, shadowOf(settings).getNextStartedActivity());
        assertTrue(about.binding.tvVersion.getText().toString().startsWith(about.getString(R.string.cur_version)));

        settings.binding.layoutPrivacy.performClick();
        // webUrl builds the web screen that settings started and reads the URL its WebView loaded.
        assertEquals("file:///android_asset/html/privacy-en.html", webUrl(settings));
        settings.binding.layoutServiceAgreement.performClick();
        assertEquals("file:///android_asset/html/termsofservice-en.html", webUrl(settings));
    }

    @Test
    public void appGuidanceShowsTheGuidesAgainAndTheReminderIsKept() {
        MyFragment my = openMyTab(0);
        // Forced to false first, so reading true afterwards proves the tap wrote it.
        UtilSharedPre.putBoolean("show_device_guide", false);
        GuideSettingAct guide = start(GuideSettingAct.class, tapMenu(my, R.string.app_guidance));
        guide.binding.layoutItem.performClick();
        awaitTrue(() -> guide.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UtilSharedPre.getBoolean2("show_device_guide", false));

        // The same activity class is reached from a second menu row, where it shows the reminder
        // switch instead.
        GuideSettingAct reminder = start(GuideSettingAct.class, tapMenu(my, R.string.reminder_settings));
        assertTrue(reminder.binding.switchItem.isChecked());
        reminder.binding.switchItem.performClick();
        // The default of true means false can only come from the tap having stored it.
        assertFalse(UtilSharedPre.getBoolean2("is_show_reminder", true));
    }

    @Test
    public void changePasswordThroughCodeAndNewPassword() {
        UserPassAct act = start(UserPassAct.class, tapMenu(openMyTab(0), R.string.change_pass));

        // The verification page comes first in the nav host; after confirming, the same host shows
        // the password page.
        enterCode(act, R.id.rl_user_pass);
        UserPassFragment pass = (UserPassFragment) shownPage(act, R.id.rl_user_pass);
        pass.binding.etPass.setText("newpass123");
        pass.binding.etPassConfirm.setText("newpass123");
        pass.binding.btnConfirm.performClick();
        // The activity closing signals that the server accepted the change.
        awaitTrue(act::isFinishing);

        assertEquals(app.getString(R.string.change_pass_successful), ShadowToast.getTextOfLatestToast());
        // Credentials are encrypted with UtilAes as the app sends them; a 0 reply code is what the
        // new password must produce.
        HttpBody<String> signIn = call(UtilHttp.getInstance().getApi().getUserByPhone(UtilAes.encrypt(OWNER), UtilAes.encrypt("newpass123")));
        assertEquals(0, signIn.code);
    }

    @Test
    public void deletingTheAccountEndsTheSessionAndReturnsToLogin() {
        MySettingAct settings = start(MySettingAct.class, tapMenu(openMyTab(0), R.string.about));
        settings.binding.layoutUnregister.performClick();
        // The unregister screen is started by the settings screen, not by main.
        UnRegisterAct act = start(UnRegisterAct.class, shadowOf(settings).getNextStartedActivity());

        enterCode(act, R.id.rl_unregister);
        ((UnRegisterFragment) shownPage(act, R.id.rl_unregister)).binding.btnConfirm.performClick();
        awaitTrue(act::isFinishing);

        assertEquals("", UtilSharedPre.getString2("SHARE_TOKEN_USER", null));
        // The login screen is started on the application context some time after the activity
        // finishes, so the test waits for it.
        awaitTrue(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(startedOnApp().contains("libm.cameraapp.login.act.RegisterAct"));
        // Signing in as the deleted account with any password must now give this reply code.
        assertEquals(-4031, call(UtilHttp.getInstance().getApi().getUserByPhone(UtilAes.encrypt(OWNER), UtilAes.encrypt("x"))).code);
    }

    @Test
    public void shareManagementListsTheSharedUsersAndStopsSharing() throws Exception {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        // The friend is created and given a share of the owner's device in one step; openMyTab(1)
        // then waits for that single device.
        server.shareDevice(did, server.addUser(FRIEND));
        MyFragment my = openMyTab(1);
        my.binding.tvShareManagement.performClick();
        WebDeviceSharesAct act = start(WebDeviceSharesAct.class, shadowOf(main).getNextStartedActivity());
        ShadowWebView web = shadowOf(webView(act));
        // The object the page script would call as injectedAndroid; callBridge invokes its methods
        // by name with string arguments.
        Object bridge = web.getJavascriptInterface("injectedAndroid");

        assertTrue(((String) callBridge(bridge, "getDeviceList")).contains("\"deviceName\":\"Door\""));
        callBridge(bridge, "requestShareList", "{\"did\":" + did + ",\"devName\":\"Door\"}");
        // Replies to the page are loaded as javascript: URLs, so the last loaded URL is the answer
        // to the latest request.
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:shareList("));
        assertTrue(web.getLastLoadedUrl().contains(FRIEND));

        // The user to unshare is identified by e-mail, with the phone left empty.
        callBridge(bridge, "unshareAction", "{\"user\":{\"phone\":\"\",\"email\":\"" + FRIEND + "\"}}");
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:unShareAction("));
        // The list is asked for again to confirm the friend has left it.
        callBridge(bridge, "requestShareList", "{\"did\":" + did + ",\"devName\":\"Door\"}");
        awaitTrue(() -> web.getLastLoadedUrl().startsWith("javascript:shareList("));
        assertFalse(web.getLastLoadedUrl().contains(FRIEND));
    }

    @Test
    public void aShareInvitationMarksTheMessageCentreAndAcceptingItAddsTheDevice() throws Exception {
        long host = server.addUser(FRIEND);
        long did = server.addDevice(host, "tid-gift", "Gift");
        // The returned message id is what messageAction must name to accept this invitation.
        long message = server.inviteShare(did, ownerId);
        MyFragment my = openMyTab(0);
        // Tab 2 is the my tab, the one openMyTab selects; its dot and the message centre row's dot
        // both mark the unread invitation.
        View tabDot = main.getTabLayout().getTabAt(2).getCustomView().findViewById(R.id.iv_master_tab_dot);
        awaitTrue(() -> tabDot.getVisibility() == View.VISIBLE && menuRow(my, R.string.mess_center).findViewById(R.id.iv_rv_my_point).getVisibility() == View.VISIBLE);

        WebShareEventsAct messages = start(WebShareEventsAct.class, tapMenu(my, R.string.mess_center));
        // Opening the message centre clears the tab dot.
        assertEquals(View.GONE, tabDot.getVisibility());
        Object bridge = shadowOf(webView(messages)).getJavascriptInterface("injectedAndroid");
        // getMessages is polled until the fetched invitation shows up; the checked exception from
        // callBridge is rethrown as an AssertionError because a BooleanSupplier cannot throw it.
        awaitTrue(() -> {
            try {
                return ((String) callBridge(bridge, "getMessages")).contains("Gift");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Action 1 carries the ids of the invitation; on success the message screen closes and the
        // device joins main's device list.
        callBridge(bridge, "messageAction", "{\"action\":1,\"messageObj\":{\"id\":" + message + ",\"hostUid\":" + host
                + ",\"shareUid\":" + ownerId + ",\"did\":" + did + "}}");
        awaitTrue(() -> messages.isFinishing() && main.getUserDevices().stream().anyMatch(d -> "tid-gift".equals(d.device.getTid())));
    }

    @Test
    public void theOrderListShowsTheServersOrdersUnpaid() {
        long did = server.addDevice(ownerId, "tid-door", "Door");
        String order = server.addOrder(ownerId, did, "P7", "9.99");
        MyFragment my = openMyTab(1);
        my.binding.tvMyCloud.performClick();
        WebPurchHistoryAct act = start(WebPurchHistoryAct.class, shadowOf(main).getNextStartedActivity());
        // orderData is polled until the page data includes the server's order.
        awaitTrue(() -> tag(act).contains(order));
        // The order is expected with status 0, as the server created it.
        assertTrue(tag(act).contains("\"status\":0"));
    }

    @Test
    public void theOrderListPageGetsValidJsonWhenADeviceNameHasQuotesAndBraces() throws Exception {
        // Apostrophe, quotes and braces: if any reached the page unescaped, parsing the orderData
        // string with JSONObject would fail or change the name.
        String name = "Mum's \"Yard\" {back}";
        long did = server.addDevice(ownerId, "tid-yard", name);
        String order = server.addOrder(ownerId, did, "P7", "9.99");
        MyFragment my = openMyTab(1);
        my.binding.tvMyCloud.performClick();
        WebPurchHistoryAct act = start(WebPurchHistoryAct.class, shadowOf(main).getNextStartedActivity());
        awaitTrue(() -> tag(act).contains(order));
        JSONObject shown = new JSONObject(tag(act));
        assertEquals(name, shown.getJSONArray("devices").getJSONObject(0).getString("devName"));
        // the orders reach the page as a list, as before
        assertEquals(order, shown.getJSONArray("data").getJSONObject(0).getString("orderId"));
    }

    @Test
    public void theChatEntryOpensTheChatOfThePickedDevice() {
        server.addDevice(ownerId, "tid-yard", "Yard");
        StandInCamera.add("tid-yard");
        MyFragment my = openMyTab(1);
        // With one device on the account, the chat entry is shown.
        assertEquals(View.VISIBLE, my.binding.layoutKefu.getVisibility());
        my.binding.layoutKefu.performClick();
        idle();
        DialogKefuDeviceInfo dialog = find(my.getChildFragmentManager().getFragments(), DialogKefuDeviceInfo.class);
        RecyclerView rows = dialog.getDialog().findViewById(R.id.recycler_view);
        // Position 0 is the only device, so its row text must be that device's name.
        TextView yard = (TextView) rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Yard", yard.getText().toString());
        yard.performClick();
        // Picking a row starts the chat screen asynchronously.
        awaitTrue(() -> shadowOf(main).peekNextStartedActivity() != null);

        KefuActivity chat = start(KefuActivity.class, shadowOf(main).getNextStartedActivity());
        EaseChatInputMenu input = chat.binding.inputMenu;
        input.getEditText().setText("Hello, the camera keeps beeping");
        input.getSendButton().performClick();
        idle();
        ListView history = chat.binding.messageList.getListView();
        StringBuilder texts = new StringBuilder();
        // Each history row is built anew through getView, and collect gathers all of its texts, so
        // the sent text is found whatever row layout shows it.
        for (int i = 0; i < history.getAdapter().getCount(); i++) collect(history.getAdapter().getView(i, null, history), texts);
        assertTrue(texts.toString().contains("Hello, the camera keeps beeping"));
        // The last message delivered to that recipient must carry the typed text.
        List<Message> sent = ChatClient.getInstance().chatManager().deliveredMessages("YOUR_KEFU_IM_NUMBER");
        assertEquals("Hello, the camera keeps beeping", ((EMTextMessageBody) sent.get(sent.size() - 1).body()).getMessage());
    }

    @Test
    public void theAlbumEntryListsTheUsersFilesByDay() throws Exception {
        // The file name starts with ownerId; the album check reads only its path and modification
        // date, not its bytes.
        File snap = new File(UtilFile.getSnapDir(), ownerId + "_snap.jpg");
        try (FileOutputStream out = new FileOutputStream(snap)) {
            out.write(new byte[]{1, 2, 3});
        }
        MyFragment my = openMyTab(0);
        my.binding.tvCloudAlbum.performClick();
        AlbumActivity album = start(AlbumActivity.class, shadowOf(main).getNextStartedActivity());
        ViewPager pager = album.findViewById(libm.cameraapp.phonealbum.R.id.vp_album);
        AlbumFragment snaps = (AlbumFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Two sections are expected: a header for the file's day and one item for the file itself.
        awaitTrue(() -> snaps.getSections() != null && snaps.getSections().size() == 2);
        List<DataAlbumSection> s = snaps.getSections();
        assertTrue(s.get(0).isHeader());
        // The header date is the file's last-modified time formatted as yyyy-MM-dd.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(snap.lastModified()), s.get(0).date);
        assertEquals(snap.getAbsolutePath(), s.get(1).albumItem.cover);
    }

    // the main screen of the signed-in owner, on the my tab once the device list has come
    private MyFragment openMyTab(int devices) {
        // MainAct gets the owner, token included, through EXTRA_USER.
        Intent intent = new Intent(app, MainAct.class).putExtra("EXTRA_USER", owner());
        main = track(Robolectric.buildActivity(MainAct.class, intent).setup()).get();
        // The tab is switched only once the device list exists and has the expected count, so
        // tests that add devices see them.
        awaitTrue(() -> main.getUserDevices() != null && main.getUserDevices().size() == devices);
        main.getTabLayout().getTabAt(2).select();
        idle();
        // The my tab fragment is registered under the tag "tab2".
        return (MyFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
    }

    private User owner() {
        // Rebuilt from the server each time, then given the saved token, so every caller gets a
        // user matching the current sign-in.
        User user = TestSupport.user(server, ownerId);
        user.setToken(token);
        return user;
    }

    private <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        controllers.add(c);
        return c;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if no screen was started or a different screen was started, before building
        // the expected one.
        assertNotNull("nothing was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T act = track(Robolectric.buildActivity(type, intent).setup()).get();
        idle();
        return act;
    }

    private static View menuRow(MyFragment my, int title) {
        RecyclerView menu = my.binding.rvMenu;
        // Without a measure and layout pass the RecyclerView holds no view holders, and
        // findViewHolderForAdapterPosition would return null. The exact 1000 width and the height
        // of up to 3000 let all rows be laid out.
        menu.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1000, 3000);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_rv_my_text)).getText().toString().equals(my.getString(title))) return row;
        }
        throw new AssertionError("no menu row " + my.getString(title));
    }

    // taps a row of the my tab's menu and returns the screen it starts
    private Intent tapMenu(MyFragment my, int title) {
        menuRow(my, title).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each tap reads only what that
        // tap started.
        return shadowOf(main).getNextStartedActivity();
    }

    private String webUrl(Activity from) {
        ComWebAct web = start(ComWebAct.class, shadowOf(from).getNextStartedActivity());
        return shadowOf(webView(web)).getLastLoadedUrl();
    }

    // the class names of the screens started on the application's context
    private List<String> startedOnApp() {
        List<String> names = new ArrayList<>();
        // Drains the application's queue of started intents in order until it is empty.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    // the verification page: the code is sent to the account, typed in and confirmed
    private void enterCode(AppCompatActivity act, int navHost) {
        VerifyCodeFragment code = (VerifyCodeFragment) shownPage(act, navHost);
        // Confirm stays disabled until a code has been entered.
        assertFalse(code.binding.btnConfirm.isEnabled());
        code.binding.tvResend.performClick();
        // The server has a code for the account only after resend is tapped.
        awaitTrue(() -> server.codeFor(OWNER) != null);
        code.binding.viewVerifyCode.setEditTextValue(server.codeFor(OWNER));
        assertTrue(code.binding.btnConfirm.isEnabled());
        code.binding.btnConfirm.performClick();
        idle();
    }

    private static Fragment shownPage(AppCompatActivity act, int navHost) {
        // The nav host's primary navigation fragment is the page it currently shows.
        return act.getSupportFragmentManager().findFragmentById(navHost).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    // runs the call as the app does and returns the decrypted reply
    private static HttpBody<String> call(Observable<HttpBody<String>> observable) {
        AtomicReference<HttpBody<String>> reply = new AtomicReference<>();
        UtilHttp.getInstance().request(observable, new HttpObserver<HttpBody<String>>(null, false) {
            @Override
            public void onNext(HttpBody<String> body) {
                // super.onNext runs first so the reply goes through the app's own handling before
                // it is captured.
                super.onNext(body);
                reply.set(body);
            }
        }, 0);
        awaitTrue(() -> reply.get() != null);
        return reply.get();
    }

    private static String tag(WebPurchHistoryAct act) {
        try {
            // The page data is read through the bridge's orderData method, the same way the page
            // script gets it.
            return (String) callBridge(shadowOf(webView(act)).getJavascriptInterface("injectedAndroid"), "orderData");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static WebView webView(Activity act) {
        // Every activity passed must be a ComWebAct, or the cast throws.
        return ((ComWebAct) act).binding.webView;
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        // The first fragment of the given type wins.
        for (Fragment f : fragments) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void collect(View v, StringBuilder texts) {
        // Each text is followed by a '|' separator; groups are searched recursively so nested rows
        // are covered.
        if (v instanceof TextView) texts.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static void idle() {
        // Runs the main looper tasks that are due now, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitTrue(BooleanSupplier condition) {
        // Polls the condition every 20 ms, failing once TestSupport's limit of 10_000 is reached.
        TestSupport.awaitTrue(condition, 10_000, java.time.Duration.ofMillis(20));
    }
}
