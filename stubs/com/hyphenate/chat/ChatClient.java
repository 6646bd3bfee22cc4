package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's client (com.hyphenate.chat.ChatClient; the SDK is not
// served). Only what the app calls: the options it is set up with, init, the chat manager, the
// emoji manager, connection listeners and the visitor's session. The help-desk service is a
// sign-in and messaging service and is not rebuilt: once set up, the client counts as signed in
// as the app's visitor until logout, and its chat manager keeps conversations in memory.

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.manager.EmojiconManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatClient {

    private static final ChatClient instance = new ChatClient();
    // the disconnection code a signed-out session reports
    private static final int USER_LOGGED_OUT = 207;

    private Context context;
    private Options options;
    private String userName;
    private final ChatManager chatManager = new ChatManager();
    private final EmojiconManager emojiconManager = new EmojiconManager();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    public static ChatClient getInstance() {
        return instance;
    }

    /** Sets the client up; an app key is required, as the SDK requires one. */
    public boolean init(Context context, Options options) {
        if (options == null || TextUtils.isEmpty(options.appkey)) return false;
        this.context = context.getApplicationContext();
        this.options = options;
        // No login call is needed: the user name comes from the app key's hash, while the SDK
        // signs a user in through login.
        userName = "visitor_" + options.appkey.hashCode();
        return true;
    }

    public Context getContext() {
        return context;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public EmojiconManager emojiconManager() {
        return emojiconManager;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
            if (isLoggedInBefore()) listener.onConnected();
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** The visitor's user name, null when signed out. */
    public String currentUserName() {
        return userName;
    }

    public boolean isLoggedInBefore() {
        return userName != null;
    }

    /** Signs the visitor out; the in-memory conversations go with the session. */
    public void logout(boolean unbindToken, Callback callback) {
        userName = null;
        chatManager.clearAll();
        for (ConnectionListener l : connectionListeners) l.onDisconnected(USER_LOGGED_OUT);
        if (callback != null) callback.onSuccess();
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorCode);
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
