package com.hyphenate.helpdesk.easeui.recorder;

// Stand-in for the help-desk chat UI's voice player (easeui, not served): one player for the
// voice messages of the chat, paused and resumed with the screen and released when the chat is
// cleared.

import android.media.MediaPlayer;

public class MediaManager {

    private static MediaPlayer player;
    private static boolean paused;

    public static void playSound(String path) {
        release();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> release());
            player.prepare();
            player.start();
        } catch (Exception e) {
            release();
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public static void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        paused = false;
    }
}
