package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's message (not served): what the app creates and reads. A
// message has an id, a type and direction, its channel (to/from), a body, a status, a time,
// extension attributes (ext) and the visitor/queue/agent contents that go with it.

import android.net.Uri;

import com.hyphenate.helpdesk.model.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Message {

    public enum Type { TXT, IMAGE, VOICE, CUSTOM }

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private String msgId = UUID.randomUUID().toString();
    private final Type type;
    private final Direct direct;
    private String from;
    private String to;
    private EMMessageBody body;
    private Status status = Status.CREATE;
    private long time = System.currentTimeMillis();
    private boolean unread;
    private final Map<String, Object> ext = new HashMap<>();
    private final List<Content> contents = new ArrayList<>();

    private Message(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    private static Message send(Type type, EMMessageBody body, String to) {
        Message m = new Message(type, Direct.SEND);
        m.from = ChatClient.getInstance().currentUserName();
        m.to = to;
        m.body = body;
        return m;
    }

    public static Message createTxtSendMessage(String content, String to) {
        return send(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * sendOriginal is ignored and the picture is kept as given, where the SDK sends a compressed
     * copy unless it is true.
     */
    public static Message createImageSendMessage(Uri uri, boolean sendOriginal, String to) {
        if (uri == null) return null;
        return send(Type.IMAGE, new EMFileMessageBody(uri, 0), to);
    }

    public static Message createImageSendMessage(String filePath, boolean sendOriginal, String to) {
        return send(Type.IMAGE, new EMFileMessageBody(Uri.fromFile(new java.io.File(filePath)), 0), to);
    }

    public static Message createVoiceSendMessage(String filePath, int length, String to) {
        return send(Type.VOICE, new EMFileMessageBody(Uri.fromFile(new java.io.File(filePath)), length), to);
    }

    public static Message createCustomEmojiSendMessage(String url, String to) {
        return send(Type.CUSTOM, new EMFileMessageBody(Uri.parse(url), 0), to);
    }

    public static Message createReceiveMessage(Type type) {
        Message m = new Message(type, Direct.RECEIVE);
        m.unread = true;
        return m;
    }

    public String messageId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public EMMessageBody body() {
        return body;
    }

    public void setBody(EMMessageBody body) {
        this.body = body;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setMessageTime(long time) {
        this.time = time;
    }

    boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public void addContent(Content content) {
        if (content != null && !contents.contains(content)) contents.add(content);
    }

    @Override
    public String toString() {
        return "Message{" + msgId + ", " + type + ", " + direct + ", " + status + ", " + body + "}";
    }
}
