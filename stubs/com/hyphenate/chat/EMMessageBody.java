package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's message body base class (not served).
public abstract class EMMessageBody {
}
