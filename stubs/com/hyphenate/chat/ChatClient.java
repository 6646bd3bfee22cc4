package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's client (com.hyphenate.chat.ChatClient; the SDK is not
// served). Only what the app's start calls: the options it is set up with and init, which keeps
// them and the application context. The chat screens' members come with the chat issue.

import android.content.Context;
import android.text.TextUtils;

public class ChatClient {

    private static final ChatClient instance = new ChatClient();

    private Context context;
    private Options options;

    public static ChatClient getInstance() {
        return instance;
    }

    /** Sets the client up; an app key is required, as the SDK requires one. */
    public boolean init(Context context, Options options) {
        if (options == null || TextUtils.isEmpty(options.appkey)) return false;
        this.context = context.getApplicationContext();
        this.options = options;
        return true;
    }

    public static class Options {
        private String appkey;
        private String tenantId;
        private boolean consoleLog;

        public Options setAppkey(String appkey) {
            this.appkey = appkey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Options setConsoleLog(boolean consoleLog) {
            this.consoleLog = consoleLog;
            return this;
        }
    }
}
