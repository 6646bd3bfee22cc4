/*
 * Wraps an RxJava subscription to one HttpApi call with a modal loading dialog, logging, payload
 * decryption and session-expiry handling. When requested, the dialog is created and shown in the
 * constructor and shown again in onStart only if it is not already visible. It is dismissed and
 * dropped on onComplete or onError, after which it cannot reappear. onNext decrypts body.data in
 * place before logging; on code -401 it clears the stored token and domain and restarts at the
 * login screen. Subclasses tune behavior by overriding shouldHandleUnauthorized and
 * shouldShowErrorToast.
 */
package libp.camera.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import io.reactivex.observers.DisposableObserver;

import libp.camera.tool.UtilARouter;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSharedPre;
import libp.camera.tool.UtilToast;

import libp.camera.ui.DialogLoading;

public class HttpObserver<T extends HttpBody> extends DisposableObserver<T> {

    private final boolean showDialog;
    private DialogLoading loadingDialog = null;
    private boolean dismissOnComplete = true;

    public HttpObserver(Context ctx, boolean showDialog) {
        this.showDialog = showDialog;
        if (showDialog) {
            // The dialog is not cancelable, so the user cannot close it while the request runs. It
            // appears at construction, before subscription.
            loadingDialog = new DialogLoading.Builder(ctx).setMessage(Utils.getApp().getString(R.string.http_loading)).setCancelable(false).create();
            showLoadingDialog();
        }
    }

    private void showLoadingDialog() {
        if (!showDialog) return;
        Dialog dialog = loadingDialog;
        if (null != dialog && !dialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public boolean shouldHandleUnauthorized() {
        return true;
    }

    public void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        if (null != dialog && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean shouldShowErrorToast() {
        return true;
    }

    @Override
    public void onNext(T body) {
        // Empty or null data becomes "" without calling decrypt. Otherwise the decrypted text
        // replaces the ciphertext, so later code and the log lines see plaintext.
        body.data = TextUtils.isEmpty((CharSequence) body.data) ? "" : UtilAes.decrypt((String) body.data);
        if (body.code != 0) {
            UtilLog.logError(HttpObserver.class.getSimpleName(), " !!!! onNext error : " + UtilGson.toJson(body));
        } else UtilLog.logDebug(HttpObserver.class.getSimpleName(), " onNext : " + UtilGson.toJson(body));

        // 处理未授权情况
        if (shouldHandleUnauthorized() && body.code == -401) {
            // The toast is posted to the UI thread 100 ms later because onNext need not run there.
            // The session reset below happens immediately.
            ThreadUtils.runOnUiThreadDelayed(() -> UtilToast.show(Utils.getApp().getString(R.string.http_code_401)), 100);
            UtilHttp.getInstance().setToken("");
            UtilHttp.getInstance().setDomain("", "");
            UtilSharedPre.putString("SHARE_TOKEN_USER", "");
            // NEW_TASK with CLEAR_TASK discards the existing back stack, so back navigation cannot
            // return to screens that relied on the cleared token.
            UtilARouter.build("/register/LoginAc", false, -1, -1).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation();
        }
    }

    @Override
    public void onComplete() {
        if (dismissOnComplete) {
            dismissLoadingDialog();
            loadingDialog = null;
        }
    }

    @Override
    public void onError(Throwable e) {
        UtilLog.logError(HttpObserver.class.getSimpleName(), " onError : " + e.toString());
        if (shouldShowErrorToast()) {
            // Matching on the exception text gives Retrofit HTTP errors with status 429 or 529 the
            // rate-limit message. Every other failure, including timeouts and parse errors, gets
            // the network message.
            if (e.toString().contains("HTTP 429") || e.toString().contains("HTTP 529")) {
                ThreadUtils.runOnUiThreadDelayed(() -> UtilToast.show(Utils.getApp().getString(R.string.http_code_429)), 100);
            } else ThreadUtils.runOnUiThreadDelayed(() -> UtilToast.show(Utils.getApp().getString(R.string.http_code_net)), 100);
        }
        dismissLoadingDialog();
        loadingDialog = null;
    }

    @Override
    public void onStart() {
        showLoadingDialog();
    }
}
