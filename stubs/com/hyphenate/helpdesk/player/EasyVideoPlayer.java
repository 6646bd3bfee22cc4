package com.hyphenate.helpdesk.player;

// Stand-in for the help-desk chat UI's video player view (easeui, not served). Nothing in the app
// plays video in the chat; the player callbacks name it.

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout, unlike the library player, which loads and plays video.
 */
public class EasyVideoPlayer extends FrameLayout {

    public EasyVideoPlayer(Context context) {
        super(context);
    }
}
