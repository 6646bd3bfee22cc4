package com.hyphenate.helpdesk.manager;

// Stand-in for the help-desk chat SDK's emoji manager (not served): the emoji packages a tenant
// offers come from the service, which is not rebuilt, so it holds none; it keeps the delegates
// told when they change.

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmojiconManager {

    private final List<EmojiconManagerDelegate> delegates = new CopyOnWriteArrayList<>();

    public void addDelegate(EmojiconManagerDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) delegates.add(delegate);
    }

    public void removeDelegate(EmojiconManagerDelegate delegate) {
        delegates.remove(delegate);
    }

    public interface EmojiconManagerDelegate {
        void onEmojiconChanged();
    }
}
