/*
 * A video render view that can save a bitmap to a JPEG file off the main thread and show a PTZ
 * calibration overlay on top of itself. The snapshot is exposed as an Observable that emits true
 * or false and then completes. The overlay is added lazily on the first request to show it, and it
 * receives the listener held at that moment.
 */
package libm.cameraapp.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fenrevo.iotvideo.iotvideoplayer.iotview.IoTVideoRenderView;

import util.ExecutorHelper;
import util.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import libp.camera.ui.PtzCalibrationLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class ViewJiWeiVideo extends IoTVideoRenderView {

    private PtzCalibrationLayout calibrationLayout;

    private PtzCalibrationLayout.OnPtzCalibrationListener calibrationListener;

    /**
     * Returning false means this view does not consume touches itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public ViewJiWeiVideo(Context context) {
        super(context);
    }

    public ViewJiWeiVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until setCalibrationVisible(true) has been called once.
     */
    public PtzCalibrationLayout getPtzCalibrationLayout() {
        return calibrationLayout;
    }

    /**
     * Passed to the overlay only when it is created, so setting it after the first show does not
     * reach an existing overlay.
     */
    public void setOnPtzCalibrationListener(PtzCalibrationLayout.OnPtzCalibrationListener listener) {
        calibrationListener = listener;
    }

    /**
     * The file is written on ExecutorHelper's executor and the result is delivered on the Android
     * main thread.
     */
    public Observable<Boolean> saveSnapshotRx(Bitmap bitmap, File file) {
        return Observable.create(e -> saveSnapshot(bitmap, file, e))
                .subscribeOn(Schedulers.from(ExecutorHelper.getExecutor()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null bitmap completes with no value. Otherwise it emits true after the JPEG is written at
     * quality 60, or false if any exception occurs. The finally block closes the stream and
     * completes in both cases.
     */
    private static void saveSnapshot(Bitmap bitmap, File file, ObservableEmitter e) throws Exception {
        if (bitmap == null) {
            e.onComplete();
            return;
        }

        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
            output.flush();
            LogHelper.info(ViewJiWeiVideo.class.getName(), " save snap success ");
            e.onNext(true);
        } catch (Exception exception) {
            LogHelper.error(ViewJiWeiVideo.class.getName(), " saveLastSnap e : " + exception.toString());
            e.onNext(false);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            e.onComplete();
        }
    }

    public void setCalibrationVisible(boolean visible) {
        // The overlay is created once on the first show and then only toggled; it fills this view
        // and follows its size.
        if (visible && calibrationLayout == null) {
            calibrationLayout = new PtzCalibrationLayout(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT); // same size as this view
            layoutParams.gravity = Gravity.CENTER;
            calibrationLayout.setLayoutParams(layoutParams);
            addView(calibrationLayout);
            if (this.calibrationListener != null) {
                calibrationLayout.setOnPtzCalibrationListener(this.calibrationListener);
            }
        }
        if (calibrationLayout != null) {
            calibrationLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
