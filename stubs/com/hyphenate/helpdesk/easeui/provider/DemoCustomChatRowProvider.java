package com.hyphenate.helpdesk.easeui.provider;

// Stand-in for the help-desk chat UI's sample row provider (easeui, not served): it adds no kind
// of row of its own, so the list draws every message.

import android.content.Context;
import android.view.View;

import com.hyphenate.chat.Message;

public class DemoCustomChatRowProvider implements CustomChatRowProvider {

    public DemoCustomChatRowProvider(Context context) {
    }

    @Override
    public View getCustomChatRow(Context context, Message message) {
        return null;
    }
}
