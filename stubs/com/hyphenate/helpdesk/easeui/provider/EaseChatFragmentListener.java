package com.hyphenate.helpdesk.easeui.provider;

// Stand-in for the help-desk chat UI's chat screen hooks (easeui, not served).

import android.view.View;

import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.MessageList;

public interface EaseChatFragmentListener {
    void onAvatarClick(String userName);

    boolean onMessageBubbleClick(Message message);

    void onMessageBubbleLongClick(Message message);

    boolean onExtendMenuItemClick(int itemId, View view);

    CustomChatRowProvider onSetCustomChatRowProvider();

    void onMessageItemClick(Message message, MessageList.ItemAction action);
}
