package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's conversation (not served): the messages of one service
// channel, in memory, oldest first. All of them are loaded (the history lives in memory), so
// loadMessages answers the ones older than a given message.

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final String id;
    private final List<Message> all = new ArrayList<>();

    Conversation(String id) {
        this.id = id;
    }

    public synchronized List<Message> getAllMessages() {
        return new ArrayList<>(all);
    }

    public synchronized int getAllMsgCount() {
        return all.size();
    }

    /** Up to pageSize messages older than startMsgId (none older than the first one). */
    public synchronized List<Message> loadMessages(String startMsgId, int pageSize) {
        Message m = getMessage(startMsgId);
        int end = m == null ? 0 : all.indexOf(m);
        return new ArrayList<>(all.subList(Math.max(0, end - pageSize), end));
    }

    public synchronized void addMessage(Message message) {
        if (message == null || getMessage(message.messageId()) != null) return;
        all.add(message);
    }

    public synchronized void removeMessage(String msgId) {
        Message m = getMessage(msgId);
        if (m != null) all.remove(m);
    }

    public synchronized Message getMessage(String msgId) {
        if (msgId == null) return null;
        for (Message m : all) {
            if (msgId.equals(m.messageId())) return m;
        }
        return null;
    }

    public synchronized void markAllMessagesAsRead() {
        for (Message m : all) m.setUnread(false);
    }

    synchronized void clear() {
        all.clear();
    }
}
