/*
 * Chooses the first screen from the saved session. With no stored token, or a failed read of the
 * stored user, it opens /register/LoginAc. With a stored user, it restores that user into the HTTP
 * client and opens /master/MasterAct. Either way this activity then finishes.
 */
package com.dorroren.niviewapp;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

import io.reactivex.disposables.CompositeDisposable;

import libp.camera.data.UtilMyRoom;
import libp.camera.data.data.User;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilSharedPre;

/**
 * The launcher. A saved user (a stored token and the user in the local store) goes on to the main
 * screen, with the extras this screen was started with (e.g. a push asking to open a camera);
 * anyone else goes to the login screen.
 */
@Route(path = "/app/SplashActivity")
public class SplashActivity extends AppCompatActivity {

    /**
     * Holds the user lookup so that onDestroy can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing token reads as the empty default, so it also goes straight to login without
        // touching the store.
        if (TextUtils.isEmpty(UtilSharedPre.getString2("SHARE_TOKEN_USER", ""))) {
            toLogin();
            return;
        }
        disposables.add(UtilMyRoom.instance().getSingleUser(this::toMain, e -> toLogin()));
    }

    private void toMain(User user) {
        // the session of the saved user, as the login sets it: its token and its own server
        UtilHttp.getInstance().setToken(user.getToken());
        // The account name passed along is the phone number when one is set, and otherwise the
        // email.
        UtilHttp.getInstance().setDomain(user.domainName, !TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : user.getEmail());
        // Forwarding the launch extras lets whatever started the app reach the main screen along
        // with the user.
        UtilARouter.build("/master/MasterAct", false, -1, -1)
                .with(getIntent().getExtras())
                .withSerializable("EXTRA_USER", user)
                .navigation(this);
        // Finishing keeps this activity out of the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    private void toLogin() {
        UtilARouter.build("/register/LoginAc", false, -1, -1).navigation(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops a lookup still in flight from calling toMain or toLogin on
        // a destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }
}
