// Stand-in for the camera IoT SDK (not served): the view a player renders into. The stand-in players
// decode no video: while its player plays, the view's picture is a plain frame (grey, a lighter grey for
// the second channel); otherwise it shows nothing.
package com.fenrevo.iotvideo.iotvideoplayer.iotview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.TextureView;

import com.fenrevo.iotvideo.iotvideoplayer.player.IoTVideoPlayer;

public class IoTVideoRenderView extends TextureView {

    private IoTVideoPlayer player;

    public IoTVideoRenderView(Context context) {
        super(context);
    }

    public IoTVideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(IoTVideoPlayer player) {
        this.player = player;
    }

    @Override
    public Bitmap getBitmap(int width, int height) {
        if (player == null || !player.isPlaying() || width <= 0 || height <= 0) return super.getBitmap(width, height);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(player.getChannel() == 0 ? Color.DKGRAY : Color.GRAY);
        return frame;
    }
}
