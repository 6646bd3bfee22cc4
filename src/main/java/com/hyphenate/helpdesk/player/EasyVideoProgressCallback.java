/*
 * Receives playback progress updates as the total duration and the current position.
 */
package com.hyphenate.helpdesk.player;

public interface EasyVideoProgressCallback {
  void onVideoProgressUpdate(int duration, int position);
}
