// Stand-in for the Huawei scan kit (com.huawei.hms.hmsscankit; not served by the registry): the
// camera scanning view. There is no camera here, so a picture held up to it (showToCamera) is its
// frame: it is decoded with zxing, and while the view is resumed and continuous scanning runs, the
// codes found go to the result callback. The torch state is kept, there is no torch to light.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class RemoteView extends FrameLayout {

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    private final int format;
    private OnResultCallback callback;
    private boolean resumed;
    private boolean scanning = true;
    private boolean light;

    private RemoteView(Context context, int format) {
        super(context);
        this.format = format;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Empty here: the scan kit's view opens the camera through its lifecycle calls, but this one
     * scans only the pictures passed to showToCamera.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    public void pauseContinuouslyScan() {
        scanning = false;
    }

    public void resumeContinuouslyScan() {
        scanning = true;
    }

    public boolean getLightStatus() {
        return light;
    }

    public void switchLight() {
        light = !light;
    }

    /** A camera frame: the picture in front of the lens. */
    public void showToCamera(Bitmap frame) {
        if (!resumed || !scanning || callback == null) return;
        HmsScan[] found = ScanUtil.decodeWithBitmap(getContext(), frame,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(format).create());
        if (found.length > 0) callback.onResult(found);
    }

    public static class Builder {
        private Activity context;
        private int format;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /**
         * The box is ignored, so the whole frame is decoded; in the scan kit it limits scanning to
         * that area.
         */
        public Builder setBoundingBox(Rect boundingBox) {
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, format);
        }
    }
}
