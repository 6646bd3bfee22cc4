package com.hyphenate.helpdesk.easeui.provider;

// Stand-in for the help-desk chat UI's custom row provider (easeui, not served): a row's view for
// a message of a kind the list doesn't draw itself, null for the others.

import android.content.Context;
import android.view.View;

import com.hyphenate.chat.Message;

public interface CustomChatRowProvider {
    View getCustomChatRow(Context context, Message message);
}
