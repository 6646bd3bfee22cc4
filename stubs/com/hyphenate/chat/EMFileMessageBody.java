package com.hyphenate.chat;

// Stand-in for the help-desk chat SDK's file bodies (not served): the picture, voice or emoji a
// message carries, by its address, and a voice's length in seconds.

import android.net.Uri;

public class EMFileMessageBody extends EMMessageBody {

    private final Uri uri;
    private final int length;

    public EMFileMessageBody(Uri uri, int length) {
        this.uri = uri;
        this.length = length;
    }

    public Uri getLocalUri() {
        return uri;
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "file:" + uri;
    }
}
