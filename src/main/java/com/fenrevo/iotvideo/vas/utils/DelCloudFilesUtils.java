/*
 * Deletes a device's cloud video files within a time range and, when asked, its event records for
 * the same range. Without events, one service call uses the caller's listener directly. With
 * events, the video deletion runs first and the event deletion is chained from its success
 * callback, with both requests reporting through one decorator wrapped around the caller's
 * listener.
 */
package com.fenrevo.iotvideo.vas.utils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.fenrevo.iotvideo.utils.LogUtils;
import com.fenrevo.iotvideo.utils.rxjava.SBListenerStartDecorator;
import com.fenrevo.iotvideo.utils.rxjava.SubscriberListener;
import com.fenrevo.iotvideo.vas.VasMgr;
import com.fenrevo.iotvideo.vas.VasService;

import java.util.Locale;

public class DelCloudFilesUtils {

    private static final String TAG = DelCloudFilesUtils.class.getSimpleName();

    /**
     * 删除确定时间范围内的视频和事件列表
     *
     * @param devId     设备id
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param listener
     */
    public static void deleteVideoFiles(
        final String devId,
        final long startTime,
        final long endTime,
        final boolean isIncludeEvents,
        SubscriberListener listener) {
        LogUtils.i(TAG, String.format(Locale.CHINA,
            "deleteVideoFilesWithDeviceId : isIncludeEvents = %s devId = %s startTime = %d endTime = %d",
            isIncludeEvents,
            devId,
            startTime,
            endTime));
        final VasService vasService = VasMgr.getVasService();
        if (!isIncludeEvents) {
            // The caller's listener receives the video deletion result directly, with no extra
            // checks.
            vasService.deleteVideoFilesWithDeviceId(devId, startTime, endTime, listener);

        } else {
            // Both chained requests share this decorator, so the caller's start, failure and final
            // event-deletion result all pass through one object.
            final SBListenerStartDecorator startDecorator = new SBListenerStartDecorator(listener, 1);
            SubscriberListener<JsonObject> subscriberListener = new SubscriberListener<JsonObject>() {
                @Override
                public void onSuccess(@NonNull JsonObject response) {
                    LogUtils.i(TAG, "deleteVideoFilesWithDeviceId onSuccess : response = " + response);
                    // Events are deleted only when the video response has a code field equal to 0.
                    // A missing or nonzero code fails with "invalid data", so events are not
                    // removed after an unsuccessful video deletion.
                    if (response.has("code") && response.get("code").getAsInt() == 0) {
                        //删除事件列表
                        vasService.deleteEventsWithDeviceId(devId, startTime, endTime, null, startDecorator);
                    } else {
                        startDecorator.onFail(new Throwable("invalid data"));
                    }
                }

                @Override
                public void onFail(@NonNull Throwable e) {
                    LogUtils.e(TAG, "deleteVideoFilesWithDeviceId onFail : e = " + e.getMessage());
                    // A failed video request ends the chain here, and no event deletion is
                    // attempted.
                    startDecorator.onFail(e);
                }

                @Override
                public void onStart() {
                    // The video request's start is forwarded, so the decorator sees the beginning
                    // of the first call in the chain.
                    startDecorator.onStart();
                }
            };
            //删除视频列表
            vasService.deleteVideoFilesWithDeviceId(devId, startTime, endTime, subscriberListener);
        }
    }
}
