/*
 * Drives the sign-in activity under Robolectric against a cloud server created for each test,
 * tapping views of the navigation host's current page and checking the destination, the toasts,
 * the stored token and the activity that gets started. setUp clears the HTTP token and initialises
 * ARouter before any activity exists, and stopServer stops the server after each test. Server
 * replies arrive on another thread, so every step that waits on the network goes through
 * waitUntil, while taps handled locally only need idle(). The helpers current and destination both
 * read the NavHostFragment in frag_register, so they work only after setup() has attached it.
 */
package libm.cameraapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alibaba.android.arouter.launcher.ARouter;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import lib.camera.register.R;

import libm.cameraapp.login.act.RegisterAct;
import libm.cameraapp.main.MainAct;
import libm.cameraapp.login.fragment.RegisterSmsCodeFragment;
import libm.cameraapp.login.fragment.RegisterSmsFragment;
import libm.cameraapp.login.fragment.RegisterWithPassFragment;
import libm.cameraapp.login.fragment.UserPassFragment;
import libm.cameraapp.login.ui.country.ViewLetterIndex;

import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.http.UtilHttp;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilSharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import libm.cameraapp.TestSupport;

/**
 * The sign-in screen RegisterAct and its four pages against the cloud server stand-in; signing in
 * opens the main screen (route /master/MasterAct) with the user.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest {

    /**
     * One address serves as the account, as the value typed into the fields and as the key for
     * server.codeFor, which lets a test read back the code the server sent.
     */
    private static final String EMAIL = "ann@example.com";
    private Application app;
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh server from TestSupport, and stopServer stops it, so users and
        // codes added in one test are not carried into the next.
        server = TestSupport.startServer(app);
        // UtilHttp is reached through getInstance and shared across tests, so its token is
        // overwritten here; otherwise a token from an earlier test's sign-in could be sent with
        // the first request.
        UtilHttp.getInstance().setToken("");
        // The success paths start the main screen through ARouter (see mainScreen), so it is
        // initialised with the application before any activity is built.
        ARouter.init(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerByEmailCodeOpensTheMainScreenWithTheUserStored() {
        // setup() runs create, start and resume, so the graph's start page,
        // RegisterWithPassFragment, is already the primary fragment when current is called.
        RegisterAct act = Robolectric.buildActivity(RegisterAct.class).setup().get();
        RegisterSmsCodeFragment code = toCodeScreen(act);
        // toCodeScreen has already filled in the sent code; the check happens on the server, so
        // the test waits for the destination to change instead of simply idling.
        code.binding.btnConfirm.performClick();
        waitUntil(() -> destination(act) == R.id.regster_user_pass_frag);

        UserPassFragment pass = (UserPassFragment) current(act);
        // Fields b and c get the same password before a submits it, so the form passes its local
        // check and the request goes to the server.
        pass.binding.b.setText("secret123");
        pass.binding.c.setText("secret123");
        pass.binding.a.performClick();
        // mainScreen blocks until an activity has been started and asserts that it is MainAct
        // before the user extra is read.
        Intent main = mainScreen();
        User user = (User) main.getSerializableExtra("EXTRA_USER");
        assertEquals(EMAIL, user.getEmail());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.register_set_pass_success)));
        assertTrue(act.isFinishing());
        // The token must also be saved under SHARE_TOKEN_USER, matching the one carried by the
        // user in the intent.
        assertEquals(user.getToken(), UtilSharedPre.getString2("SHARE_TOKEN_USER", ""));
        // storedUser reads the user back from Room asynchronously, so this also shows that the
        // sign-in persisted the account locally.
        assertEquals(user.getId(), storedUser().getId());
    }

    @Test
    public void signInWithAPasswordOpensTheMainScreen() {
        // addUser returns the new id, which later must equal the id of the user handed to the main
        // screen.
        long uid = server.addUser(EMAIL);
        server.setPassword(uid, "secret123");
        RegisterAct act = Robolectric.buildActivity(RegisterAct.class).setup().get();
        RegisterWithPassFragment start = (RegisterWithPassFragment) current(act);
        start.binding.etAccount.setText(EMAIL);
        start.binding.etPass.setText("secret123");
        start.binding.btnLogin.performClick();
        Intent main = mainScreen();
        User user = (User) main.getSerializableExtra("EXTRA_USER");
        assertEquals(uid, user.getId());
        assertTrue(act.isFinishing());
        assertEquals(user.getToken(), UtilSharedPre.getString2("SHARE_TOKEN_USER", ""));
    }

    @Test
    public void anEmptyAccountOrAWrongPasswordStaysOnTheSignInScreen() {
        server.setPassword(server.addUser(EMAIL), "secret123");
        RegisterAct act = Robolectric.buildActivity(RegisterAct.class).setup().get();
        RegisterWithPassFragment start = (RegisterWithPassFragment) current(act);
        // With both fields empty the click is rejected before any request is made, so idle() is
        // enough for the account_hint toast to appear.
        start.binding.btnLogin.performClick();
        idle();
        assertEquals(app.getString(R.string.account_hint), ShadowToast.getTextOfLatestToast());

        start.binding.etAccount.setText(EMAIL);
        // The password is one character off from the one the server holds, so the request is sent
        // and the server refuses it.
        start.binding.etPass.setText("secret124");
        start.binding.btnLogin.performClick();
        // startsWith is used because the toast begins with http_code_other_1 but may carry more
        // text after it.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.http_code_other_1)));

        assertEquals(R.id.register_with_pass_frag, destination(act));
        assertFalse(act.isFinishing());
        // getNextStartedActivity returns null here because neither the empty attempt nor the wrong
        // attempt started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeGivesItsMessageAndStaysOnTheCodeScreen() {
        RegisterAct act = Robolectric.buildActivity(RegisterAct.class).setup().get();
        RegisterSmsCodeFragment code = toCodeScreen(act);
        // This picks a six-digit entry that can never match: 111111 if the server's code is
        // 000000, otherwise 000000.
        code.binding.viewVerifyCode.setEditTextValue(server.codeFor(EMAIL).equals("000000") ? "111111" : "000000");
        code.binding.btnConfirm.performClick();
        // The toast is compared to http_code_4012_13 exactly, and the destination must still be
        // the code page afterwards.
        waitUntil(() -> app.getString(R.string.http_code_4012_13).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(R.id.register_sms_code_frag, destination(act));
        assertFalse(act.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCountryPickedThroughItsIndexLetterMakesItAPhoneRegistration() {
        RegisterAct act = Robolectric.buildActivity(RegisterAct.class).setup().get();
        ((RegisterWithPassFragment) current(act)).binding.tvRegister.performClick();
        idle();
        RegisterSmsFragment sms = (RegisterSmsFragment) current(act);
        // Clicking the country field d opens the dialog that act.getCountryDialog() returns;
        // idling the looper for 100 ms lets that dialog attach and lay out its list.
        sms.binding.d.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // "C" on the index strip brings the countries under C into view
        ViewLetterIndex list = act.getCountryDialog().getView().findViewById(R.id.rv_country);
        // Two pixels in from the right edge lands on the index strip rather than on a country row.
        float x = list.getWidth() - 2;
        // The centre of band 2 out of 27 equal horizontal bands, counted from zero: for a list 540
        // high, y = 2.5 × 540 / 27 = 50.
        float y = (2 + 0.5f) * list.getHeight() / 27;
        // DOWN followed by UP at the same point forms a tap; both events carry time 0 and meta
        // state 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // china stays null unless the China row is among the children laid out after the jump, and
        // assertNotNull then fails.
        View china = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_country_name);
            // getText returns a CharSequence, so contentEquals compares its characters whatever
            // the CharSequence type.
            if ("China".contentEquals(name.getText())) {
                china = list.getChildAt(i).findViewById(R.id.layout_country_content);
            }
        }
        assertNotNull(china);
        china.performClick();
        idle();

        // Picking a country closes the dialog, puts the name into d and switches description j to
        // the phone text.
        assertFalse(act.getCountryDialog().isAdded());
        assertEquals("China", sms.binding.d.getText().toString());
        assertEquals(app.getString(R.string.register_verify_phone_des_1), sms.binding.j.getText().toString());
    }

    // from the start screen's link, through the e-mail page, to the code page with the sent code filled in
    private RegisterSmsCodeFragment toCodeScreen(RegisterAct act) {
        ((RegisterWithPassFragment) current(act)).binding.tvRegister.performClick();
        // Navigation away from the start page is posted to the looper, so current only returns
        // RegisterSmsFragment after idling.
        idle();
        RegisterSmsFragment sms = (RegisterSmsFragment) current(act);
        // the locale's country (United States) makes it an e-mail registration
        assertEquals("United States", sms.binding.d.getText().toString());
        // The address goes into c and checkbox b is ticked before a is clicked; the click then
        // moves to the code page.
        sms.binding.c.setText(EMAIL);
        sms.binding.b.setChecked(true);
        sms.binding.a.performClick();
        idle();
        RegisterSmsCodeFragment code = (RegisterSmsCodeFragment) current(act);
        // The code page fills itself with the code the server sent; codeFor is checked for null
        // first so that equals is never called on null before the code exists.
        waitUntil(() -> server.codeFor(EMAIL) != null && server.codeFor(EMAIL).equals(code.binding.viewVerifyCode.getResult()));
        return code;
    }

    private static Fragment current(RegisterAct act) {
        // The NavHostFragment lives in frag_register; its child manager's primary navigation
        // fragment is the page currently shown.
        NavHostFragment host = (NavHostFragment) act.getSupportFragmentManager().findFragmentById(R.id.frag_register);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static int destination(RegisterAct act) {
        // The id of the current destination, for example regster_user_pass_frag after a correct
        // code has been confirmed.
        return Navigation.findNavController(act, R.id.frag_register).getCurrentDestination().getId();
    }

    private static User storedUser() {
        // getSingleUser answers through a callback that may run on another thread; the
        // AtomicReference carries the user across to the polling loop.
        AtomicReference<User> ref = new AtomicReference<>();
        // The error callback does nothing, so a failed read shows up only when waitUntil runs out
        // of time.
        UtilMyRoom.instance().getSingleUser(ref::set, e -> { });
        waitUntil(() -> ref.get() != null);
        return ref.get();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without waiting for any server reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the server answers on another thread: run the main looper (and its clock) until it has
    private static void waitUntil(BooleanSupplier done) {
        // A limit of 10_000 and a polling step of 20 ms are passed on to TestSupport.awaitTrue.
        TestSupport.awaitTrue(done, 10_000, Duration.ofMillis(20));
    }

    // ARouter starts the main screen once the server has answered
    private Intent mainScreen() {
        AtomicReference<Intent> next = new AtomicReference<>();
        // Each call to getNextStartedActivity removes the intent it returns, so the first non-null
        // intent is kept in next and later polls cannot replace it with null.
        waitUntil(() -> next.updateAndGet(i -> i != null ? i : shadowOf(app).getNextStartedActivity()) != null);
        // Only the target class is checked here; callers read the extras themselves.
        assertEquals(MainAct.class.getName(), next.get().getComponent().getClassName());
        return next.get();
    }
}
