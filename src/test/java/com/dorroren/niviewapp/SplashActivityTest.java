/*
 * Robolectric tests of SplashActivity's routing. Each test sets the saved sign-in state: a token
 * in preferences, with or without a matching Room user. It then launches the screen and compares
 * where it went with where an ARouter path resolves. screenOf and destination both fall back to
 * the bare path when no screen exists, so the two sides always compare the same kind of value.
 */
package com.dorroren.niviewapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.tool.UtilSharedPre;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The start: the launcher sends a saved user to the main screen and anyone else to the login. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // what ARouter says of a path whose screen is not in the build yet
    private static final Pattern NO_ROUTE = Pattern.compile("no route match the path \\[([^\\]]+)\\]");

    @Before
    public void setUp() {
        // Utils.init hands the application to utilcode before any test step uses its helpers.
        Utils.init(RuntimeEnvironment.getApplication());
        // Logging is switched on because destination falls back to ARouter's no-route log line;
        // without that line, the fallback would find nothing.
        ARouter.openLog();
    }

    @Test
    public void withoutSavedUserTheLauncherLeadsToLogin() {
        assertEquals(screenOf("/register/LoginAc"), destination(launch()));
    }

    @Test
    public void aTokenWithoutItsStoredUserLeadsToLogin() {
        UtilSharedPre.putString("SHARE_TOKEN_USER", "token-9");
        // The token is present, but the Room user table is emptied, so the launcher finds no user
        // for that token.
        UtilMyRoom.instance().delAllUser();
        assertEquals(screenOf("/register/LoginAc"), destination(launch()));
    }

    @Test
    public void aSavedUserIsLedToTheMainScreen() {
        User user = new User();
        user.setId(9);
        user.setEmail("nine@example.org");
        user.setToken("token-9");
        UtilMyRoom.instance().insertUser(user);
        UtilSharedPre.putString("SHARE_TOKEN_USER", "token-9");
        assertEquals(screenOf("/master/MasterAct"), destination(launch()));
    }

    @Test
    public void theLauncherIsReachedByItsRoute() {
        // as the screens that go back to it when the main screen is gone
        ARouter.getInstance().build("/app/SplashActivity").navigation();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    // starts the launcher and waits until it has handed on and finished
    private static ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Polling stops after 10 s of wall time; on timeout the controller is returned anyway and
        // the destination assertion decides the result.
        long end = System.currentTimeMillis() + 10_000;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            // idle() runs only what is due on the main looper now; the sleep gives background work
            // time to post its result back.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return controller;
    }

    // the screen a route leads to, or the route itself while its screen is not in the build
    private static String screenOf(String path) {
        Postcard postcard = ARouter.getInstance().build(path);
        try {
            // completion fills in the postcard's destination from the route table, or throws
            // NoRouteFoundException when the path has no screen in this build.
            LogisticsCenter.completion(postcard);
            return postcard.getDestination().getName();
        } catch (NoRouteFoundException e) {
            return path;
        }
    }

    // the screen the launcher started, or the route ARouter found no screen for in the build
    private static String destination(ActivityController<SplashActivity> controller) {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        if (next != null) return next.getComponent().getClassName();
        // Scans the captured log lines and returns the first bracketed path from a no-route
        // message. For example, "no route match the path [/master/MasterAct]" gives
        // "/master/MasterAct".
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = NO_ROUTE.matcher(item.msg);
            if (m.find()) return m.group(1);
        }
        // null when the screen neither started an activity nor logged a missing route, which fails
        // the assertEquals against any expected screen.
        return null;
    }
}
