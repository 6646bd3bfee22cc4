package com.hyphenate.util;

// Stand-in for the help-desk chat SDK's path helper (not served): the folders the chat keeps its
// pictures and voices in, under the app's external files dir.

import android.content.Context;

import com.hyphenate.chat.ChatClient;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    private File dir(String name) {
        Context context = ChatClient.getInstance().getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        return new File(base, "helpdesk/" + name);
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }
}
