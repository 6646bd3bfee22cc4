package com.hyphenate.helpdesk.callback;

// Stand-in for the help-desk chat SDK's result callback (not served).
public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
