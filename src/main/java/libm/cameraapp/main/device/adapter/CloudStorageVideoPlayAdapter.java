/*
 * Binds cloud-storage recordings to list rows and plays whichever row was attached last, using one
 * or two players depending on how many stream URLs there are. On attach, the row's video view is
 * reset and becomes the adapter's current ijkVideoView. It then either plays the item's m3u8 URL
 * at once or asks NCloud for play addresses, joining a second clip's times and URL with ";" when
 * present. playVideoUrls starts the players and, when actions are shown, sets the download icon
 * from local files. Detach releases both players of that row; destroy, pauseVideo and resumeVideo
 * act only on the current view.
 */
package libm.cameraapp.main.device.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.io.File;
import java.util.List;

import libm.cameraapp.main.R;

import libp.camera.com.ComAdp;
import libp.camera.com.ui.ijk.view.ViewIjkVideo;
import libp.camera.data.data.UserDevice;
import libp.camera.player.NCloud;
import libp.camera.player.data.CloudData;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.tool.UtilCloudVideoFile;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilToast;
import libp.camera.tool.glide.GlideApp;

public class CloudStorageVideoPlayAdapter extends ComAdp<CloudData, BaseViewHolder> {
    // 只有一个播放控件，页面一划出去，播放控件就要销毁，所以绑定在开始播放的item上
    private ViewIjkVideo ijkVideoView;
    private final UserDevice userDevice;
    private Long userId;
    private View.OnClickListener actClickListener;
    /**
     * When false, the share, download, progress and delete controls stay hidden for every row.
     */
    private boolean showActions = true;

    public CloudStorageVideoPlayAdapter(int layout_id, List<CloudData> data, UserDevice dev, Long userId) {
        super(layout_id, data);
        this.userId = userId;
        this.userDevice = dev;
    }

    private void playSingleUrl(String  url, BaseViewHolder holder, CloudData cloudData) {
        // An empty second URL selects the single-player path in playVideoUrls.
        playVideoUrls(url,  "", holder, cloudData);
    }

    private void playVideoUrls(String url,String url1, BaseViewHolder holder, CloudData cloudData) {
        Uri uri = Uri.parse(url);
        Uri uri2 = null;
        float ratio = 1.0f;

        // A second URL switches ratio from 1.0 to 5.0, and that value is passed to both players.
        if (!url1.isEmpty()) {
            uri2 = Uri.parse(url1);
            ratio = 5.0f;
        }

        // A player with no URI or no media player is set up fresh; otherwise its source is swapped
        // with changeVideoUri. With two URLs, the first goes to the second player and the second
        // to the main one. Only the main player gets true as the last setVideoUri argument.
        if (ijkVideoView.getIjkVideoView().getUri() == null || ijkVideoView.getIjkVideoView().getMediaPlayer() == null) {
            if (uri2 != null) {
                ijkVideoView.getIjkVideoView2().setVideoUri(uri, ratio, false);
                ijkVideoView.getIjkVideoView().setVideoUri(uri2, ratio, true);
            } else {
                ijkVideoView.getIjkVideoView().setVideoUri(uri, ratio, true);
            }
        } else {
            if (uri2 != null) {
                ijkVideoView.getIjkVideoView2().changeVideoUri(uri);
                ijkVideoView.getIjkVideoView().changeVideoUri(uri2);
            } else {
                ijkVideoView.getIjkVideoView().changeVideoUri(uri);
            }
        }

        ijkVideoView.getIjkVideoView().start();
        if (uri2 != null) {
            ijkVideoView.getIjkVideoView2().start();
        }

        // Share, download and delete were hidden on attach and are shown again only here, once
        // playback has started.
        if (showActions) {
            holder.setGone(R.id.iv_rv_event_share, false);
            holder.setGone(R.id.iv_rv_event_download, false);
            holder.setGone(R.id.iv_rv_event_delete, false);

            ImageView ivEventDownload = holder.getView(R.id.iv_rv_event_download); //下载ICON

            // 已下载的文件数量与通道数相同，说明下载成功
            int len = 1; //默认下载一路
            // Expected file count is one per play address when addresses are known. Otherwise it
            // is 2 for a multi-channel device and 1 for any other. For example, two m3u8 URLs give
            // len 2, so both channel files must exist.
            if (cloudData.m3u8UrlList != null && !cloudData.m3u8UrlList.isEmpty()) { //按播放地址的个数
                len = cloudData.m3u8UrlList.size();
            } else { //按设备的通道数
                if (userDevice.device.isMoreChanel(userDevice.cameraNum)) {
                    len = 2;
                } else {
                    len = 1;
                }
            }

            int fileNums = 0; //已下载完成的文件个数
            int fileNums1 = 0; //正在下载的缓存文件个数
            // For each channel index i, both the finished file and the temp file for that index
            // are checked.
            for (int i = 0; i < len; i++) {
                File file = UtilCloudVideoFile.cloudVideoFile(userId, userDevice.device.getId(), cloudData.startTime, i);
                if (file.exists()) {
                    fileNums++;
                }
                //通过命名缓存文件名来区分是那个路的下载目录
                File file1 = UtilCloudVideoFile.m3u8TempFile(userId, userDevice.device.getId(), cloudData.startTime, i, 0);
                if (file1.exists()) {
                    fileNums1++;
                }
            }
            UtilLog.logDebug("hmTest890", "检查是否下载成功222");
//            下载文件都存在, 下载成功
            if (fileNums == len) {
                holder.setGone(R.id.pb_rv_event_download_loading, true);
                ivEventDownload.setVisibility(View.VISIBLE);
                GlideApp.with(Utils.getApp().getApplicationContext()).load(R.mipmap.mip_event_download_success).into(ivEventDownload);
            } else if (fileNums1 > 0) {
                holder.setGone(R.id.pb_rv_event_download_loading, false);
                ivEventDownload.setVisibility(View.INVISIBLE);
            } else {
                holder.setGone(R.id.pb_rv_event_download_loading, true);
                ivEventDownload.setVisibility(View.VISIBLE);
                GlideApp.with(Utils.getApp().getApplicationContext()).load(R.mipmap.mip_event_download).into(ivEventDownload);
            }

        }

    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position is -1 when the holder is no longer bound. Such rows, and stale positions
        // past the end of the list, are skipped.
        int pos = holder.getBindingAdapterPosition();
        if (pos == -1 || pos >= getData().size()) {
            return;
        }

        holder.setGone(R.id.iv_rv_event_share, true);
        holder.setGone(R.id.iv_rv_event_download, true);
        holder.setGone(R.id.iv_rv_event_delete, true);
        holder.setVisible(R.id.vui_rv_event_view, true);
        ViewIjkVideo ijkVideo = holder.getView(R.id.vui_rv_event_view);
        // The view is reset and configured before any playback, because row views can be recycled
        // from other items.
        ijkVideo.reset();
        ijkVideo.setRound(false);
        if (userDevice != null && userDevice.device != null) {
            // The two-view layout follows the device's channel count, and the single layout is
            // used when device data is missing.
            ijkVideo.setVideoViewLayout(userDevice.device.isMoreChanel(userDevice.cameraNum));
        } else {
            ijkVideo.setVideoViewLayout(false);
        }

        ijkVideo.getPlayControlFull().setOnClickListener(actClickListener);
        // The newest attached row becomes the only tracked player, replacing any earlier one. The
        // async callback below compares against this reference.
        ijkVideoView = ijkVideo;

        CloudData item = getData().get(pos);
        // An item that already has an m3u8 URL plays directly, without asking NCloud.
        if (!TextUtils.isEmpty(item.getM3u8Url())) {
            playSingleUrl(item.getM3u8Url(), holder, item);
        } else {
            String startTime = String.valueOf(item.getStartTime());
            String endTime = String.valueOf(item.getEndTime());
            String flag = item.getVideoURL();
            // With a second clip, start times, end times and URLs are each joined with ";", e.g.
            // starts 100 and 160 become "100;160". getVideoURL2 must not be null.
            if(!item.getVideoURL2().isEmpty()){
                startTime = startTime + ";" + item.getStartTime2();
                endTime = endTime  + ";" + item.getEndTime2();
                flag = flag + ";" + item.getVideoURL2();
            }
            NCloud.getVideoPlayAddress(userDevice.device.getTid(), startTime, endTime, flag, new OnResult1Listener<List<String>>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(List<String> result) {
                    // 如果ijkVideoView 为null时，说明该页面已经销毁了，
                    // and another view means the user has moved on to another item.
                    if (ijkVideoView != ijkVideo) {
                        return;
                    }

                    // A null or empty list shows an error toast and leaves the players untouched.
                    if (result == null || result.isEmpty()) {
                        UtilToast.show(getContext().getString(R.string.cloud_loading_err));
                        return;
                    }
                    // 直接把当前的item设置到这里 然后就是直接播放就可以了 用holder 进行更新界面
                    item.m3u8UrlList = result;
                    // The list is stored on the item, so the download check in playVideoUrls
                    // counts channels by its size.
                    String url_1 = result.get(0); 
                    // When the service returns one URL, url1 is empty and the one-view path runs.
                    String url_2 = result.size() > 1 ? result.get(1) : ""; 
                    playVideoUrls(url_1, url_2, holder, item);
                }

                @Override
                public void onError(int errCode, String msg) {
                    // 如果ijkVideoView 为null时，说明该页面已经销毁了，
                    if (ijkVideoView == null) {
                        return;
                    }

                    UtilToast.show(getContext().getString(R.string.cloud_loading_err));
                    UtilLog.logError(CloudStorageVideoPlayAdapter.class.getSimpleName(), "getVideoPlayAddress error : " + errCode + " , msg ： " + msg);
                }
            }, userDevice.device.getTVersion());
        }
        // When actions are off, the controls are hidden again, including the progress bar.
        if (!showActions) {
            holder.setGone(R.id.iv_rv_event_share, true);
            holder.setGone(R.id.iv_rv_event_download, true);
            holder.setGone(R.id.pb_rv_event_download_loading, true);
            holder.setGone(R.id.iv_rv_event_delete, true);
        }

    }

    public void destroy() {
        // Releases both players of the current view and drops the reference. After that, pause and
        // resume do nothing, and pending address callbacks return early.
        if (ijkVideoView != null) {
            ijkVideoView.releaseHandler();
            ijkVideoView.getIjkVideoView().stopPlayback();
            ijkVideoView.getIjkVideoView().releaseWithoutStop();
            ijkVideoView.getIjkVideoView().release(true);
            ijkVideoView.getIjkVideoView2().stopPlayback();
            ijkVideoView.getIjkVideoView2().releaseWithoutStop();
            ijkVideoView.getIjkVideoView2().release(true);
            ijkVideoView = null;
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int pos = holder.getBindingAdapterPosition();
        if (pos == -1 || pos >= getData().size()) {
            return;
        }
        // The holder's own view is released, whether or not it is the one held in ijkVideoView.
        ViewIjkVideo ijkVideo = holder.getView(R.id.vui_rv_event_view);
        // Both players are released on detach.
        ijkVideo.releaseHandler();
        ijkVideo.getIjkVideoView().releaseWithoutStop();
        ijkVideo.getIjkVideoView().release(true);
        ijkVideo.getIjkVideoView2().releaseWithoutStop();
        ijkVideo.getIjkVideoView2().release(true);
    }

    public void pauseVideo() {
        if (ijkVideoView != null) {
            // Does nothing before any row has attached or after destroy.
            ijkVideoView.pauseBoth();
        }
    }

    public void setShowActions(boolean show) {
        this.showActions = show;
    }

    public void resumeVideo() {
        if (ijkVideoView != null) {
            // Like pauseVideo, this acts only on the current view and does nothing when there is
            // none.
            ijkVideoView.play();
        }
    }

    public void setActClickListener(View.OnClickListener actClickListener) {
        this.actClickListener = actClickListener;
    }

}
