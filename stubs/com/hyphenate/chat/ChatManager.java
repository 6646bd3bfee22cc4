package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's chat manager (not served): conversations in memory, one
// per service channel. A message sent is delivered: it lands in the conversation with the status
// SUCCESS (status INPROGRESS while it is on its way) and in the channel's delivered list, which is
// what the service has received (an agent's replies are not invented). As with the SDK, the sent
// status and the listeners come afterwards (posted to the main thread), not inside sendMessage.

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {

    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<String, List<Message>> delivered = new HashMap<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<VisitorWaitListener> waitListeners = new CopyOnWriteArrayList<>();
    private final List<AgentInputListener> inputListeners = new CopyOnWriteArrayList<>();

    public synchronized Conversation getConversation(String id) {
        if (id == null) return null;
        Conversation c = conversations.get(id);
        if (c == null) {
            c = new Conversation(id);
            conversations.put(id, c);
        }
        return c;
    }

    public synchronized void clearConversation(String id) {
        Conversation c = conversations.get(id);
        if (c != null) c.clear();
    }

    synchronized void clearAll() {
        conversations.clear();
        delivered.clear();
    }

    public void sendMessage(Message message) {
        if (message == null || message.to() == null) return;
        Conversation c = getConversation(message.to());
        message.setStatus(Message.Status.INPROGRESS);
        if (c.getMessage(message.messageId()) == null) c.addMessage(message);
        deliver(message);
    }

    public void resendMessage(Message message) {
        if (message == null || message.to() == null) return;
        message.setStatus(Message.Status.INPROGRESS);
        deliver(message);
    }

    private void deliver(Message message) {
        synchronized (this) {
            List<Message> list = delivered.get(message.to());
            if (list == null) {
                list = new ArrayList<>();
                delivered.put(message.to(), list);
            }
            list.add(message);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            message.setStatus(Message.Status.SUCCESS);
            for (MessageListener l : messageListeners) {
                l.onMessageStatusUpdate();
                l.onMessageSent();
            }
        });
    }

    /** The messages the service has received on a channel, oldest first. */
    public synchronized List<Message> deliveredMessages(String to) {
        List<Message> list = delivered.get(to);
        return list == null ? Collections.<Message>emptyList() : new ArrayList<>(list);
    }

    public void asyncMarkAllMessagesAsRead(String appId, String sessionId, Callback callback) {
        for (Conversation c : conversations.values()) c.markAllMessagesAsRead();
        if (callback != null) callback.onSuccess();
    }

    public void addMessageListener(MessageListener l) {
        if (l != null && !messageListeners.contains(l)) messageListeners.add(l);
    }

    public void removeMessageListener(MessageListener l) {
        messageListeners.remove(l);
    }

    /**
     * Wait and agent-input listeners are kept but never called here; the SDK calls them as the
     * queue count changes and as an agent types.
     */
    public void addVisitorWaitListener(VisitorWaitListener l) {
        if (l != null && !waitListeners.contains(l)) waitListeners.add(l);
    }

    public void removeVisitorWaitListener(VisitorWaitListener l) {
        waitListeners.remove(l);
    }

    public void addAgentInputListener(AgentInputListener l) {
        if (l != null && !inputListeners.contains(l)) inputListeners.add(l);
    }

    public void removeAgentInputListener(AgentInputListener l) {
        inputListeners.remove(l);
    }

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageStatusUpdate();

        void onMessageSent();
    }

    public interface VisitorWaitListener {
        void onWaitCountChanged(int count);
    }

    public interface AgentInputListener {
        void onAgentInputting(String content);
    }
}
