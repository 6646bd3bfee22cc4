package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's message helper (not served): a message's service session
// id, read from its "session_id" attribute (null when it has none).
public class AgoraMessage {

    public static String getSessionIdFromMessage(Message message) {
        Object id = message == null ? null : message.ext().get("session_id");
        return id == null ? null : String.valueOf(id);
    }
}
