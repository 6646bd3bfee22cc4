// Stand-in for the camera IoT SDK (not served): the view a player renders into. The stand-in players
// decode no video, so it shows nothing.
package com.fenrevo.iotvideo.iotvideoplayer.iotview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class IoTVideoRenderView extends TextureView {

    public IoTVideoRenderView(Context context) {
        super(context);
    }

    public IoTVideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
