/*
 * Shows a list of device events where each row is either a zoomable snapshot loaded with Glide or
 * a cloud-recorded clip played in a ViewIjkVideo. convert only loads images. The image-or-video
 * decision happens when a row is attached to the window. For video rows, the play addresses are
 * fetched once through NCloud, cached on the event, and passed to bindEventView, which starts one
 * or two streams and sets the download icon from files on disk. The field playerView holds the
 * video view of the most recently attached video row, and resumePlayback, stopPlayback and destroy
 * act only on it. Each row's own players are released when it detaches.
 */
package libm.cameraapp.main.event.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.com.ui.ijk.view.ViewIjkVideo;
import libp.camera.data.data.DeviceEvent;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NCloud;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilCloudVideoFile;
import libp.camera.tool.UtilFile;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilSSLValue;
import libp.camera.tool.UtilToast;
import libp.camera.tool.glide.GlideApp;
import libp.camera.ui.photoview.ViewPhoto;

public class EventViewAdapter extends ComAdp<DeviceEvent, BaseViewHolder> {
    /**
     * Points at the video view of the last video row that attached. It is cleared by destroy, or
     * when the image row owning that view attaches, so the adapter-level controls never act on a
     * row that shows an image.
     */
    private ViewIjkVideo playerView;
    private View.OnClickListener playControlClickListener;
    private final Activity activity;
    /**
     * Read only when a row attaches or is bound, so a change reaches rows on the next attach.
     */
    private boolean operationsVisible = true;
    /**
     * Shared by all rows and overwritten only when an entry in devices matches the event's did.
     * When nothing matches, it keeps the device an earlier row matched.
     */
    private UserDevice currentDevice = null;
    /**
     * Declared as a raw list; each element is cast to UserDevice when rows look up their device.
     */
    private final ArrayList devices;

    /**
     * Keeps the caller's devices list by reference, so entries the caller adds later are seen by
     * later lookups.
     */
    public EventViewAdapter(int layoutResId, List<DeviceEvent> data, ArrayList<UserDevice> devices, Activity activity) {
        super(layoutResId, data);
        this.activity = activity;
        this.devices = devices;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DeviceEvent item) {
        super.convert(helper, item);

        // 判断是否为云存视频
        if (item.recordType != 0 && item.recordLength != 0 && item.messType != 105) return;

        // Only rows that are not cloud video reach here. An event with recordType 1, recordLength
        // 30 and messType 105 still counts as an image. When imgUrl is null or empty, no load is
        // started.
        ViewPhoto pvP2 = helper.getView(R.id.iv_rv_event_view);
        if (!TextUtils.isEmpty(item.imgUrl)) {
            // The signature adds UtilSSLValue.getValue() to Glide's cache key, so a different
            // value makes Glide load the same URL again instead of using its cached copy.
            GlideApp
                    .with(Utils.getApp().getApplicationContext())
                    .load(new GlideUrl(item.imgUrl))
                    .signature(new ObjectKey(UtilSSLValue.getValue()))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(pvP2);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The binding position is NO_POSITION for a holder that is not bound, and can be past the
        // end if the data shrank; both cases return before indexing into the data.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= getData().size()) return;
        DeviceEvent item = getData().get(position);
        // 判断是否为云存视频
        if (item.recordType != 0 && item.recordLength != 0 && item.messType != 105) {
            // Video rows first hide the share, download and delete buttons and the image.
            // bindEventView shows the buttons again once play addresses exist and operations are
            // visible.
            holder.setGone(R.id.iv_rv_event_share, true);
            holder.setGone(R.id.iv_rv_event_download, true);
            holder.setGone(R.id.iv_rv_event_delete, true);
            holder.setGone(R.id.iv_rv_event_view, true);
            holder.setVisible(R.id.vui_rv_event_view, true);

            ViewIjkVideo vui_rv_event_view = holder.getView(R.id.vui_rv_event_view);
            // Resets the recycled video view and turns off rounded corners before the view is
            // reused for this event.
            vui_rv_event_view.reset();
            vui_rv_event_view.setRound(false);
            // 给全屏按钮增加点击事件
            vui_rv_event_view.getPlayControlFull().setOnClickListener(playControlClickListener);
            // 获取当前设备
            for (Object o : devices) {
                // The event's did is matched against each device's id; the loop stops at the first
                // match.
                UserDevice device = (UserDevice) o;
                if (device.device.getId() == item.did) {
                    currentDevice = device;
                    break;
                }
            }

            // The most recently attached video row takes over the shared player, even if another
            // video row is still on screen.
            playerView = vui_rv_event_view;
            // Addresses are requested only when none are cached and a device was found. Without a
            // device and without cached addresses, nothing is played.
            if (item.m3u8UrlList == null && currentDevice != null) {
                long sTime = item.createDate;
                // With createDate 1000 and recordLength 30, the range sent is "1000" to "1030", in
                // whatever unit those fields use.
                long fTime = sTime + item.recordLength;

                String sDate = String.valueOf(sTime);
                String fDate = String.valueOf(fTime);
                // 双摄
                if (currentDevice.device.isMoreChanel(currentDevice.cameraNum)) {
                    // A multi-channel device gets one value per channel joined by ';', so the same
                    // example becomes "1000;1000" and "1030;1030".
                    sDate = item.createDate + ";" + item.createDate;
                    fDate = (item.createDate + item.recordLength) + ";" + (item.createDate + item.recordLength);
                }

                // The layout is chosen from the same multi-channel check, so the view's layout
                // matches the number of streams requested.
                playerView.setVideoViewLayout(currentDevice.device.isMoreChanel(currentDevice.cameraNum));
                // Captured here because the currentDevice field may point at another row's device
                // by the time the callback runs.
                final UserDevice rowDevice = currentDevice;
                // A null or zero cmsgId is sent as the encrypted string "0".
                NCloud.getVideoPlayAddress(
                        UtilAes.encrypt(item.cmsgId != null && item.cmsgId != 0 ? String.valueOf(item.cmsgId) : "0"),
                        (currentDevice).device.getTid(),
                        sDate,
                        fDate,
                        "",
                        new OnResult1Listener<List<String>>() {
                            @Override
                            public void onStart() {

                            }

                            // Runs after the request returns.
                            @Override
                            public void onSuccess(List<String> data) {
                                // The callback may arrive after the row was detached or the
                                // adapter destroyed; a playerView that is null or belongs to
                                // another row means there is nothing to play into.
                                if (playerView != vui_rv_event_view) return;
                                // An empty or null result leaves m3u8UrlList null, so the next
                                // attach of this row asks again.
                                if (data == null || data.isEmpty()) {
                                    UtilToast.show(getContext().getString(R.string.cloud_loading_err));
                                    return;
                                }
                                UtilLog.logDebug("hmTest", "云存urlSize : " + data.size());
                                // 保存下地址
                                item.m3u8UrlList = data;
                                bindEventView(item, holder, rowDevice);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // Unlike onSuccess, this checks only that some player still
                                // exists, not that it belongs to this row, before showing the
                                // error toast.
                                if (playerView == null) return;
                                UtilLog.logError(EventViewAdapter.class.getSimpleName(),
                                        String.format(
                                                Locale.ENGLISH,
                                                "getVideoPlayAddress onFail : %d - %s",
                                                code, msg
                                        )
                                );
                                UtilToast.show(getContext().getString(R.string.cloud_loading_err));
                            }
                        },
                        currentDevice.device.getTVersion()
                );
            } else if (item.m3u8UrlList != null) {
                UtilLog.logDebug("hmTest", "item.m3u8UrlList不为空：" + item.m3u8UrlList.size());
                // Cached addresses are bound with whatever device the lookup above left in the
                // field.
                bindEventView(item, holder, currentDevice);
            }
        } else {
            // A holder that shows an image now lets the shared player go if it was its own, so
            // the adapter-level play, pause and destroy calls do not act on a row that no longer
            // shows a video; another video row still on screen keeps it.
            if (playerView == holder.getView(R.id.vui_rv_event_view)) playerView = null;

            // Image rows show the image and operation buttons, hide the video view and spinner,
            // and pick the download icon from a local file.
            holder.setVisible(R.id.vui_rv_event_view, false);
            holder.setGone(R.id.iv_rv_event_share, false);
            holder.setGone(R.id.iv_rv_event_download, false);
            holder.setGone(R.id.iv_rv_event_delete, false);
            holder.setGone(R.id.pb_rv_event_download_loading, true);
            holder.setGone(R.id.iv_rv_event_view, false);
            int iv_rv_event_download = R.id.iv_rv_event_download;
            ImageView iv = holder.getView(iv_rv_event_download);
            // For uid 12, did 34 and createDate 1000, this gives "<snap
            // dir>/12_34_1000_event.png". If that file exists, the download icon shows success.
            String localFilePath = String.format(
                    Locale.ENGLISH,
                    "%s%s%d_%d_%d_event%s",
                    UtilFile.getSnapDir(),
                    File.separator,
                    item.uid,
                    item.did,
                    item.createDate,
                    ".png"
            );
            if (new File(localFilePath).exists()) {
                holder.setImageResource(iv_rv_event_download, R.mipmap.mip_event_download_success);
            } else {
                holder.setImageResource(iv_rv_event_download, R.mipmap.mip_event_download);
            }
        }
        // Hiding operations wins over both branches above; it also hides the spinner.
        if (!operationsVisible) {
            holder.setGone(R.id.iv_rv_event_share, true);
            holder.setGone(R.id.iv_rv_event_download, true);
            holder.setGone(R.id.pb_rv_event_download_loading, true);
            holder.setGone(R.id.iv_rv_event_delete, true);
        }
    }

    /**
     * Plays into the shared playerView rather than the view in helper, so it assumes playerView
     * was just set to this row's view. With two URLs, index 1 goes to the first view and index 0
     * to the second. A view that already has a URI and a media player only switches its URI;
     * otherwise a new player is set up with setVideoUri.
     */
    private void bindEventView(DeviceEvent item, BaseViewHolder helper, @Nullable UserDevice currentDevice) {
        // 判断是单摄还是双摄
        if (item.m3u8UrlList.size() > 1) {
            // 双摄
            Uri uri = Uri.parse(item.m3u8UrlList.get(0));
            Uri uriAux = Uri.parse(item.m3u8UrlList.get(1));


            // 设置背景视频
            if (playerView.getIjkVideoView().getUri() != null
                    && playerView.getIjkVideoView().getMediaPlayer() != null) {
                // 如果当前已经有视频，那么只切换视频而不创建新的播放器
                playerView.getIjkVideoView().changeVideoUri(uriAux);
            } else {
                // 如果当前没有视频，那么就创建一个新的播放器
                playerView.getIjkVideoView().setVideoUri(uriAux, 1.0f, true);

            }

            // 设置前置视频
            if (playerView.getIjkVideoView2().getUri() != null
                    && playerView.getIjkVideoView2().getMediaPlayer() != null) {
                // 如果当前已经有视频，那么只切换视频而不创建新的播放器
                playerView.getIjkVideoView2().changeVideoUri(uri);
            } else {
                // 如果当前没有视频，那么就创建一个新的播放器
                playerView.getIjkVideoView2().setVideoUri(uri, 1.0f, true);
            }

            // Both streams are started one after the other once their sources are set.
            playerView.getIjkVideoView().start();
            playerView.getIjkVideoView2().start();

        } else if (item.m3u8UrlList.size() > 0) {
            // 单摄
            Uri uri = Uri.parse(item.m3u8UrlList.get(0));
            // 设置背景视频
            if (playerView.getIjkVideoView().getUri() != null
                    && playerView.getIjkVideoView().getMediaPlayer() != null) {
                // 如果当前已经有视频，那么只切换视频而不创建新的播放器
                playerView.getIjkVideoView().changeVideoUri(uri);
            } else {
                // 如果当前没有视频，那么就创建一个新的播放器
                playerView.getIjkVideoView().setVideoUri(uri, 1.0f, true);
            }
            playerView.getIjkVideoView().start();
        }

        // Sets the download state by counting finished and in-progress files for each channel.
        if (operationsVisible) {
            helper.setGone(R.id.iv_rv_event_share, false);
            helper.setGone(R.id.iv_rv_event_download, false);
            helper.setGone(R.id.iv_rv_event_delete, false);

            ImageView iv = helper.getView(R.id.iv_rv_event_download);

            /**
             * 单摄下载逻辑
             * item.m3u8UrlList.size() == 1
             * 双摄
             * item.m3u8UrlList.size() == 2
             * 下载的视频数量 != fileSize 显示下载logo
             *
             * */

            int fileSize;
            // 判断 item.m3u8UrlList 是否为 null 或者空
            if (item.m3u8UrlList == null || item.m3u8UrlList.isEmpty()) {
                // 如果 item.m3u8UrlList 为 null 或者空，那么根据 currentDevice.device.isMoreChanel 决定 fileSize 的值
                if (currentDevice.device.isMoreChanel(currentDevice.cameraNum)) {
                    // Reached only when no addresses exist: 2 for a multi-channel device,
                    // otherwise 1. This case dereferences currentDevice.
                    fileSize = 2;
                } else {
                    fileSize = 1;
                }
            } else {
                // 如果 item.m3u8UrlList 不为 null 并且不为空，那么直接将其大小赋值给 fileSize
                fileSize = item.m3u8UrlList.size();
            }
            //用于表示下载的视频数量
            int fileCount = 0;
            // Counts channels whose temporary m3u8 file exists, which is taken as a download in
            // progress.
            int fileCountM3U8 = 0;
            for (int i = 0; i < fileSize; i++) {
                //查看是否下载成功
                File file = UtilCloudVideoFile.cloudVideoFile(
                        item.uid,
                        item.did,
                        item.createDate,
                        i);
                if (file.exists()) {
                    fileCount++;
                }
                //正在下载时
                File m3uFile = UtilCloudVideoFile.m3u8TempFile(
                        item.uid,
                        item.did,
                        item.createDate,
                        i,
                        0);
                if (m3uFile.exists()) {
                    fileCountM3U8++;
                }
            }
            UtilLog.logDebug("hmTest890", "检查是否下载成功222");
            // Order matters. All channels finished shows the success icon. Otherwise any temp file
            // shows the spinner and hides the icon. Otherwise the plain download icon is shown.
            // With fileSize 2, one finished file and one temp file, the spinner shows.
            if (fileCount == fileSize) {
                helper.setGone(R.id.pb_rv_event_download_loading, true);
                iv.setVisibility(View.VISIBLE);
                GlideApp.with(Utils.getApp().getApplicationContext()).load(R.mipmap.mip_event_download_success).into(iv);
            } else if (fileCountM3U8 > 0) {
                helper.setGone(R.id.pb_rv_event_download_loading, false);
                iv.setVisibility(View.INVISIBLE);
            } else {
                helper.setGone(R.id.pb_rv_event_download_loading, true);
                iv.setVisibility(View.VISIBLE);
                GlideApp.with(Utils.getApp().getApplicationContext()).load(R.mipmap.mip_event_download).into(iv);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Holders without a valid position return here without their players being released.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= getData().size()) return;

        // Playback in the row is stopped and released whenever it leaves the window, so a recycled
        // holder never keeps a running player; both video views are released here.
        ViewIjkVideo vui_rv_event_view = holder.getView(R.id.vui_rv_event_view);
        // The handler is released before both players are stopped and released, so a reattached
        // holder starts from fresh players.
        vui_rv_event_view.releaseHandler();
        // 结束播放
        vui_rv_event_view.getIjkVideoView().stopPlayback();
        // 释放资源
        vui_rv_event_view.getIjkVideoView().release(true);
        vui_rv_event_view.getIjkVideoView2().stopPlayback();
        vui_rv_event_view.getIjkVideoView2().release(true);

        ViewPhoto iv_rv_event_view = holder.getView(R.id.iv_rv_event_view);
        // Resets any zoom on the snapshot view so a recycled row starts at scale 1.
        iv_rv_event_view.setScale(1.0f);
    }

    /**
     * Restarts only the shared playerView; rows that are not the shared player are not touched.
     */
    public void resumePlayback() {
        if (playerView != null) {
            playerView.play();
        }
    }

    /**
     * Suspends, stops and releases both views of the shared player, then clears the field, so
     * calling it again does nothing.
     */
    public void destroy() {
        if (playerView != null) {
            playerView.releaseHandler();
            playerView.getIjkVideoView().suspendPlayback();
            // 结束播放
            playerView.getIjkVideoView().stopPlayback();
            // 释放资源
            playerView.getIjkVideoView().release(true);

            playerView.getIjkVideoView2().suspendPlayback();
            // 结束播放
            playerView.getIjkVideoView2().stopPlayback();
            // 释放资源
            playerView.getIjkVideoView2().release(true);
            playerView = null;
        }
    }

    /**
     * Rows already attached are not rebound here.
     */
    public void setOperationsVisible(boolean operationsVisible) {
        this.operationsVisible = operationsVisible;
    }

    /**
     * Pauses both streams instead of releasing them, so resumePlayback can continue them.
     */
    public void stopPlayback() {
        if (playerView != null) {
            playerView.pauseBoth();
        }
    }

    /**
     * Attached to each video row's full-screen button when that row attaches, so rows attached
     * before this call keep the earlier listener.
     */
    public void setActClickListener(View.OnClickListener playControlClickListener) {
        this.playControlClickListener = playControlClickListener;
    }
}
