/*
 * Main screen reached through the route "/master/MasterAct". On creation it copies a stored flag
 * into UtilConst.enabled and shows a warning dialog when Google Play services are not usable. It
 * then asks Firebase Messaging for a push token and calls fetchShareMessage for the current user.
 * The token arrives later through a completion callback, so its upload through pushTokenToServer
 * happens after onCreate has returned.
 */
package libm.cameraapp.main;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import libp.camera.com.ui.DialogConfirm;
import libp.camera.tool.UtilConst;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;

@Route(path = "/master/MasterAct")
public class MainAct extends ComMainAct {

    /**
     * Built lazily and kept so that onDestroy can close it if it is still showing.
     */
    private DialogConfirm confirmDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilConst.enabled = UtilSharedPre.getBoolean2("SHARE_MALL_IS_SHOW", false);

        int googleApiAvailability = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS, such as missing or outdated services, shows the warning.
        if (googleApiAvailability != ConnectionResult.SUCCESS) {
            if (confirmDialog2 == null) {
                confirmDialog2 = new DialogConfirm(getString(R.string.google_service_enable_des_1), getString(R.string.google_service_enable_des_2),  false);
            }
            confirmDialog2.setViewClick((view -> {
                onConfirmDialogClick(view);
            }));
            // Skips show when the dialog is already attached, so it is never added twice.
            if (!confirmDialog2.isAdded()) {
                confirmDialog2.show(getSupportFragmentManager(), MainAct.class.getName());
            }
        }

        //start fcm token 注册
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            onFcmTokenComplete(task);
        });
        //end fcm  token 注册

        fetchShareMessage(user.getId(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (confirmDialog2 != null && confirmDialog2.isAdded()) {
            confirmDialog2.dismiss();
        }
    }

    private void onConfirmDialogClick(View view) {
        confirmDialog2.dismiss();
    }

    private void onFcmTokenComplete(Task<String> task) {
        UtilLog.logError(MainAct.class.getSimpleName(), "fcm FirebaseMessaging getToken isSuccessful : " + task.isSuccessful());
        if (!task.isSuccessful()) {
            UtilLog.logDebug(MainAct.class.getSimpleName(), "fcm FirebaseMessaging getToken task Exception: " + task.getException());
        }
        // On success the live token is sent, so "abc" becomes {"fcm":"abc"}. On failure the stored
        // SHARE_TOKEN_FCM value is sent, which gives {"fcm":""} when nothing is stored.
        pushTokenToServer(String.format("{\"fcm\":\"%s\"}", task.isSuccessful() ? task.getResult() : UtilSharedPre.getString2("SHARE_TOKEN_FCM", "")));
    }
}
