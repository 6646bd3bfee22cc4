/*
 * Walks the app's screen chain from its launch intent. Each activity is built with the intent its
 * predecessor started, allowed to settle, and then its class name and visible texts are printed.
 * The loop ends when a screen starts nothing more. startServer first points the app at a local
 * CloudServer, and when start.account is set, signedInBefore seeds the stored user and token so
 * the launcher sees a signed-in user.
 */
package com.dorroren.niviewapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import libm.cameraapp.TestSupport;
import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.stub.cloud.CloudServer;
import libp.camera.tool.UtilSharedPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the app under Robolectric from its launcher entry, against
 * the cloud server stand-in on this machine (through the app's env_select and mqtt_select settings), follows where
 * each screen leads and prints the screen shown and its visible texts. Not part of the test suite:
 * run it with -Dtest=Start; -Dstart.account=ACCOUNT starts as that user, signed in before.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer server = TestSupport.startServer(app);
        try {
            // An empty property, the default, stores no user, so the walk starts signed out.
            String account = System.getProperty("start.account", "");
            if (!account.isEmpty()) signedInBefore(server, account);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                // The intent's component names the next class; asSubclass throws at once if that
                // class is not an Activity.
                Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle(screen);
                System.out.println("screen: " + screen.getClass().getName());
                print(screen.getWindow().getDecorView());
                // getNextStartedActivity returns null when the screen started nothing, which ends
                // the loop.
                intent = shadowOf(screen).getNextStartedActivity();
            }
        } finally {
            // finally stops the server even when building a screen throws.
            server.stop();
        }
    }

    // the state a sign-in leaves: the user in the local store and its token
    private static void signedInBefore(CloudServer server, String account) {
        long uid = server.addUser(account);
        User user = TestSupport.user(server, uid);
        // The token from the server's sign-in is stored both on the Room user and under
        // SHARE_TOKEN_USER, the same pair SplashActivityTest sets for a signed-in user.
        user.setToken(server.signIn(uid));
        UtilMyRoom.instance().insertUser(user);
        UtilSharedPre.putString("SHARE_TOKEN_USER", user.getToken());
    }

    // lets the screen's work off the main thread come back, until it hands on or 5 s pass
    private static void settle(Activity screen) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        // The do-while idles at least once, even when the screen is already finishing; otherwise
        // the loop ends after 5 s of wall time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!screen.isFinishing() && System.currentTimeMillis() < end);
    }

    private static void print(View view) {
        // A hidden view and its whole subtree are skipped; TextViews with empty text print
        // nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
