/*
 * Lays out one render view per lens in a vertical stack and drives two player instances per lens:
 * one for live video and one for SD-card or cloud playback, which take turns on the same view.
 * initDevice must run first; it binds the players to the device and creates the second lens's
 * players and view only when channelNum is above 1. Live and playback entry points stop the other
 * mode before rebinding the views, and most single-channel actions such as talk, snapshot and
 * status checks use only the first lens's players. SDK status callbacks go to the registered
 * listeners tagged with lens number 1 or 2, and one recording timer serves both live and playback
 * recording.
 */
package libp.camera.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenrevo.iotvideo.iotvideoplayer.iotview.IoTVideoRenderView;
import com.fenrevo.iotvideo.iotvideoplayer.player.IoTVideoPlayer;
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage;
import com.fenrevo.iotvideo.utils.rxjava.IResultListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import libp.camera.player.data.PlayBackData;
import libp.camera.player.data.PropertyData;
import libp.camera.player.listener.OnLiveBufferingListener;
import libp.camera.player.listener.OnLiveStatusListener;
import libp.camera.player.listener.OnPlayBackStatusListener;
import libp.camera.player.listener.OnRecordListener;
import libp.camera.player.listener.OnResult1Listener;
import libp.camera.player.listener.OnResult2Listener;
import libp.camera.player.listener.OnUserDataListener;
import libp.camera.player.utils.SDVideoDownObserver;
import libp.camera.player.utils.VideoDownUtil;
import libp.camera.tool.UtilLog;

/**
 * 设备播放器视图：一台设备的直播与 SD 卡回放（每路镜头一个播放器与画面，第二路为 3），
 * 以及属性读取、用户数据指令、对讲、截图、录像、回放下载与云存回放
 */
public class NPlayer extends FrameLayout {

    private static final String TAG = "NPlayer";

    private long uid;
    private String tid = "";
    private String productId = "";
    private int tVersion = 1;
    private String devType = "";
    private int channelNum = 1;
    private long nid;
    /**
     * The live definition, kept so that startLive can apply it again; it defaults to 2 until
     * initLive or changeLiveDefinition sets it.
     */
    private int definition = 2;
    /**
     * Counts how many more successful get_tf_status replies are expected; sendUserDataJson
     * decreases it and never takes it below zero.
     */
    private int tfStatusCount;

    /**
     * Replaced with a new object for the device on every initDevice call, so a reference read
     * before that call goes stale.
     */
    public PropertyData curPropertyData = new PropertyData();

    /**
     * Bound to the main looper so the recording tick always runs on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final IoTVideoRenderView iotPreView2;
    /**
     * The second lens's view and players stay null until initDevice sees channelNum above 1, and
     * every loop reaches them only through livePlayers or playbackPlayers.
     */
    private IoTVideoRenderView iotPreView3;
    private final IoTVideoPlayer iotPlayer2 = new IoTVideoPlayer();
    private IoTVideoPlayer iotPlayer3;
    /**
     * The playback players are separate instances from the live ones but draw into the same views,
     * so only one mode can show at a time.
     */
    private final IoTVideoPlayer playbackPlayer2 = new IoTVideoPlayer();
    private IoTVideoPlayer playbackPlayer3;
    /**
     * Stacks the render views vertically inside this frame.
     */
    private final LinearLayout videoLayout;

    private OnLiveStatusListener onLiveStatusListener;
    private OnLiveBufferingListener onLiveBufferingListener;
    private OnPlayBackStatusListener onPlayBackStatusListener;

    /**
     * The recording last started by startPlayback; playbackSeek compares by reference with it to
     * decide between seeking and starting again.
     */
    private PlayBackData playbackData;
    private boolean playbackSession;
    /**
     * Non-null only while cloud playback is set up; cloudPlaybackSeek refuses to seek without it.
     */
    private List<String> cloudUrls;

    /**
     * One listener and one start time serve both live and playback recording, so stopping either
     * kind ends the tick and clears this listener.
     */
    private OnRecordListener recordListener;
    private long recordStart;
    private boolean playbackRecording;
    /**
     * Reports the elapsed recording time in milliseconds about once a second and schedules itself
     * again; after three ticks it reports roughly 3000. It stops when recordListener is null or
     * when the callbacks are removed.
     */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            if (recordListener == null) return;
            recordListener.onPositionUpdated(System.currentTimeMillis() - recordStart);
            main.postDelayed(this, 1000L);
        }
    };

    public NPlayer(Context context) {
        this(context, null);
    }

    public NPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoLayout = new LinearLayout(context);
        videoLayout.setOrientation(LinearLayout.VERTICAL);
        addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The first lens's view always exists; the second is added later by initDevice.
        iotPreView2 = addRenderView(context);
    }

    /**
     * A height of 0 with weight 1 gives every view an equal share of the height, so two lenses get
     * half each.
     */
    private IoTVideoRenderView addRenderView(Context context) {
        IoTVideoRenderView view = new IoTVideoRenderView(context);
        videoLayout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return view;
    }

    /**
     * 设置设备；多镜头设备（channelNum > 1）增加第二路播放器与画面
     */
    public void initDevice(long uid, String tid, String productId, int tVersion, String devType, int channelNum, long nid) {
        this.uid = uid;
        this.tid = tid;
        this.productId = productId;
        this.tVersion = tVersion;
        this.devType = devType;
        this.channelNum = channelNum;
        this.nid = nid;
        // The second argument is null, so only the device id is set on the new property object.
        curPropertyData = new PropertyData(tid, null);
        // Lens index 0 is the first channel and 1 is the second, while the listeners number them 1
        // and 2 for callers.
        iotPlayer2.setDataResource(tid, 0);
        iotPlayer2.setVideoView(iotPreView2);
        iotPlayer2.setListener(new LiveListener(1));
        playbackPlayer2.setDataResource(tid, 0);
        playbackPlayer2.setListener(new PlaybackListener(1));
        // The null check stops a repeated initDevice from adding a second extra view or set of
        // players.
        if (channelNum > 1 && iotPlayer3 == null) {
            iotPreView3 = addRenderView(getContext());
            iotPlayer3 = new IoTVideoPlayer();
            iotPlayer3.setDataResource(tid, 1);
            iotPlayer3.setVideoView(iotPreView3);
            iotPlayer3.setListener(new LiveListener(2));
            playbackPlayer3 = new IoTVideoPlayer();
            playbackPlayer3.setDataResource(tid, 1);
            playbackPlayer3.setListener(new PlaybackListener(2));
        }
    }

    public void setOnLiveStatusListener(OnLiveStatusListener listener) {
        onLiveStatusListener = listener;
    }

    public void setOnLiveBufferingListener(OnLiveBufferingListener listener) {
        onLiveBufferingListener = listener;
    }

    public void setOnPlayBackStatusListener(OnPlayBackStatusListener listener) {
        onPlayBackStatusListener = listener;
    }

    public PropertyData getCurPropertyData() {
        return curPropertyData;
    }

    public IoTVideoPlayer getIotPlayer2() {
        return iotPlayer2;
    }

    public IoTVideoPlayer getIotPlayer3() {
        return iotPlayer3;
    }

    public TextureView getIotPreView2() {
        return iotPreView2;
    }

    public TextureView getIotPreView3() {
        return iotPreView3;
    }

    /**
     * Lists the first view always and the second only once it exists, in top-to-bottom order.
     */
    public List<TextureView> getRenderViewList() {
        List<TextureView> list = new ArrayList<>();
        list.add(iotPreView2);
        if (iotPreView3 != null) list.add(iotPreView3);
        return list;
    }

    /**
     * Gives loops a list holding the first lens's player always and the second lens's player only
     * once it has been created.
     */
    private List<IoTVideoPlayer> livePlayers() {
        List<IoTVideoPlayer> list = new ArrayList<>();
        list.add(iotPlayer2);
        if (iotPlayer3 != null) list.add(iotPlayer3);
        return list;
    }

    private List<IoTVideoPlayer> playbackPlayers() {
        List<IoTVideoPlayer> list = new ArrayList<>();
        list.add(playbackPlayer2);
        if (playbackPlayer3 != null) list.add(playbackPlayer3);
        return list;
    }

    /**
     * 读取设备全部属性
     */
    public void readAllProperty(OnResult1Listener<PropertyData> listener) {
        // Reads the properties through NIot using this device's tid and tVersion, not through a
        // player connection.
        NIot.readProperty3(tid, "", listener, tVersion);
    }

    // ---------------------------------------------------------------- 直播

    public void initLive(int definition) {
        this.definition = definition;
        for (IoTVideoPlayer player : livePlayers()) {
            // The SDK takes the definition as a byte, so values above 127 would wrap.
            player.changeDefinition((byte) definition);
        }
    }

    public void livePlay() {
        // Playback is stopped first because it shares the views that the live players are about to
        // take back.
        for (IoTVideoPlayer player : playbackPlayers()) {
            player.stop();
        }
        for (IoTVideoPlayer player : livePlayers()) {
            // The view is bound again because initPlayback gave it to the playback player; any
            // live player other than the first is the second lens.
            player.setVideoView(player == iotPlayer2 ? iotPreView2 : iotPreView3);
            player.play();
        }
    }

    public void startLive() {
        // Applies the stored definition again before playing, so a restart keeps the last chosen
        // quality.
        initLive(definition);
        livePlay();
    }

    public void changeLiveDefinition(byte definition) {
        this.definition = definition;
        for (IoTVideoPlayer player : livePlayers()) {
            player.changeDefinition(definition);
        }
    }

    public void liveStop(boolean disconnect) {
        // Recording stops before the players do, so the recording ends and its listener is told
        // before the stream goes.
        stopLiveRecord();
        for (IoTVideoPlayer player : livePlayers()) {
            player.stop();
        }
    }

    public boolean isLivePlaying() {
        // Checks the first lens only; the second lens's state is not considered.
        return iotPlayer2.isPlaying();
    }

    public boolean isConnected() {
        // A paused live stream still counts as connected.
        return iotPlayer2.isPlaying() || iotPlayer2.getStatus() == IoTVideoPlayer.STATUS_PAUSED;
    }

    public boolean isPlaying() {
        // True if either first-lens player is playing, whether live or playback.
        return iotPlayer2.isPlaying() || playbackPlayer2.isPlaying();
    }

    public void setMute(boolean mute) {
        for (IoTVideoPlayer player : livePlayers()) player.setMute(mute);
        for (IoTVideoPlayer player : playbackPlayers()) player.setMute(mute);
    }

    /**
     * 当前接收码率（字节/秒）
     */
    public long getBitrate() {
        long bitrate = 0;
        // Adds up all created players, live and playback, so a stopped player counts for whatever
        // rate it reports.
        for (IoTVideoPlayer player : livePlayers()) bitrate += player.getAvBytesPerSec();
        for (IoTVideoPlayer player : playbackPlayers()) bitrate += player.getAvBytesPerSec();
        return bitrate;
    }

    // ---------------------------------------------------------------- 用户数据指令与对讲

    /**
     * 经直播连接向设备发送 JSON 指令，listener 收到应答码与应答内容
     */
    public void sendUserDataJson(String json, OnUserDataListener listener) {
        // Uses the live connection unless only playback is playing: live playing means live,
        // neither playing means live, playback alone means playback.
        IoTVideoPlayer player = iotPlayer2.isPlaying() || !playbackPlayer2.isPlaying() ? iotPlayer2 : playbackPlayer2;
        player.sendUserData(json, (code, msg) -> {
            // Only a successful reply whose text contains get_tf_status lowers the counter, and
            // only while it is above zero.
            if (code == 0 && msg.contains("get_tf_status") && tfStatusCount > 0) {
                tfStatusCount--;
            }
            // The listener may be null when the caller does not need the reply.
            if (listener != null) listener.onUserData(code, msg);
        });
    }

    public void sendCommand(String json, OnUserDataListener listener) {
        sendUserDataJson(json, listener);
    }

    /**
     * 之后还需转交的 SD 卡状态应答次数
     */
    public void setTfStatusCount(int count) {
        tfStatusCount = count;
    }

    public void liveStartTalk(OnResult2Listener listener) {
        // Talk runs on the first lens's live player only, and the SDK's result goes straight to
        // the listener.
        iotPlayer2.startTalk(listener::onResult);
    }

    public void liveStopTalk(OnResult2Listener listener) {
        iotPlayer2.stopTalk(listener::onResult);
    }

    /**
     * 正在对讲的用户数（msg 为人数）
     */
    public void getTalkerNumber(OnResult2Listener listener) {
        iotPlayer2.getTalkerNumber(listener::onResult);
    }

    // ---------------------------------------------------------------- 截图与录像

    public void liveSnapshot(String path, OnResult2Listener listener) {
        // Snapshots always come from the first lens, for both live and playback.
        iotPlayer2.snapShot(path, listener::onResult);
    }

    public void playbackSnapshot(String path, OnResult2Listener listener) {
        playbackPlayer2.snapShot(path, listener::onResult);
    }

    public void takeLiveSnapshot(String path, OnResult2Listener listener) {
        liveSnapshot(path, listener);
    }

    public void takePlaybackSnapshot(String path, OnResult2Listener listener) {
        playbackSnapshot(path, listener);
    }

    /**
     * 画面截图的来源视图：第一路的画面（预置位截图按第一路的视频尺寸取图，多路时也取第一路）
     */
    public TextureView captureTextureView(boolean isMoreChannel) {
        // The parameter is ignored; the first lens's view is returned for one or two lenses alike.
        return iotPreView2;
    }

    public TextureView captureTextureView() {
        return captureTextureView(iotPreView3 != null);
    }

    private boolean startRecord(List<IoTVideoPlayer> players, String dir, String fileName, String fileName2, OnRecordListener listener) {
        // If the first lens fails to start recording, this returns false with no listener set and
        // no tick scheduled.
        if (!players.get(0).startRecord(dir + File.separator + fileName)) return false;
        // The second lens records only when it exists and has its own non-empty file name
        // different from the first; its start result is not checked.
        if (players.size() > 1 && !TextUtils.isEmpty(fileName2) && !fileName2.equals(fileName)) {
            players.get(1).startRecord(dir + File.separator + fileName2);
        }
        recordListener = listener;
        recordStart = System.currentTimeMillis();
        if (listener != null) listener.onStartRecord();
        // The first tick comes one second after the start, so onStartRecord comes before any
        // position update.
        main.postDelayed(recordTick, 1000L);
        return true;
    }

    private void stopRecord(List<IoTVideoPlayer> players) {
        boolean recorded = false;
        for (IoTVideoPlayer player : players) {
            // A non-null result from stopRecord on any player counts as a finished recording.
            recorded |= player.stopRecord() != null;
        }
        main.removeCallbacks(recordTick);
        OnRecordListener listener = recordListener;
        // The listener is cleared before it is called, so a tick still queued stops and a second
        // stop does not report again.
        recordListener = null;
        // Calling stop when nothing was recording gives no callback.
        if (recorded && listener != null) listener.onResult(0);
    }

    public boolean startLiveRecord(String dir, String fileName, String fileName2, OnRecordListener listener) {
        return startRecord(livePlayers(), dir, fileName, fileName2, listener);
    }

    public boolean startPlaybackRecord(String dir, String fileName, String fileName2, OnRecordListener listener) {
        // Keeps the start result.
        playbackRecording = startRecord(playbackPlayers(), dir, fileName, fileName2, listener);
        return playbackRecording;
    }

    /**
     * 结束当前回放录像段并开始下一段
     */
    public boolean startPlaybackRecordNextSegment(String dir, String fileName, String fileName2, OnRecordListener listener) {
        // The listener gets onResult(0) for the segment just finished before onStartRecord for the
        // new one.
        stopPlaybackRecord();
        return startPlaybackRecord(dir, fileName, fileName2, listener);
    }

    public void stopLiveRecord() {
        stopRecord(livePlayers());
    }

    public void stopPlaybackRecord() {
        playbackRecording = false;
        stopRecord(playbackPlayers());
    }

    public boolean isLiveRecording() {
        return iotPlayer2.isRecording();
    }

    public boolean isPlaybackRecording() {
        return playbackPlayer2.isRecording();
    }

    // ---------------------------------------------------------------- SD 卡回放

    public void initPlayback() {
        // Live recording and live players stop first because the views are about to move to the
        // playback players.
        stopLiveRecord();
        for (IoTVideoPlayer player : livePlayers()) {
            player.stop();
        }
        playbackPlayer2.setVideoView(iotPreView2);
        if (playbackPlayer3 != null) playbackPlayer3.setVideoView(iotPreView3);
    }

    /**
     * 回放：data 为 null 时只建立回放连接；playStartTime 为录像内的起播时间（秒）
     */
    public void playbackPlay(long startTime, long offset, PlayBackData data, boolean forceWakeDevice) {
        // A null data keeps the recording set before, so later seeks still compare against it.
        if (data != null) playbackData = data;
        for (IoTVideoPlayer player : playbackPlayers()) {
            // Both values go to the SDK in seconds: startTime is the recording's start and offset
            // is the distance into it.
            player.playback(startTime, offset);
        }
    }

    public void startPlayback(PlayBackData data, long playStartTime, boolean forceWakeDevice) {
        // PlayBackData and playStartTime are in milliseconds; the SDK plays by seconds.
        long start = data.getStartTime() / 1000;
        // With a recording that starts at 1,000,000 ms and playStartTime 1,030,000 ms, start is
        // 1000 s and offset 30 s; a playStartTime before the start gives offset 0.
        playbackPlay(start, Math.max(0, playStartTime / 1000 - start), data, forceWakeDevice);
    }

    public void startPlaybackSession(PlayBackData data, long playStartTime, boolean userRecordingSession) {
        // The flag is stored before playback starts; playback always runs with forceWakeDevice
        // true here.
        playbackSession = userRecordingSession;
        startPlayback(data, playStartTime, true);
    }

    public void playbackSeek(long time, PlayBackData data) {
        // A different recording object, even one with equal values, or a first-lens player that is
        // not playing, makes the seek start playback again from that time.
        if (data != playbackData || !playbackPlayer2.isPlaying()) {
            startPlayback(data, time, false);
            return;
        }
        for (IoTVideoPlayer player : playbackPlayers()) {
            // The time arrives in milliseconds and the SDK seek takes seconds, so 45,500 ms
            // becomes 45.
            player.seek(time / 1000);
        }
    }

    public void playbackPause() {
        for (IoTVideoPlayer player : playbackPlayers()) player.pause();
    }

    public void playbackResume() {
        for (IoTVideoPlayer player : playbackPlayers()) player.resume();
    }

    public void playbackStop(boolean disconnect) {
        stopPlaybackRecord();
        for (IoTVideoPlayer player : playbackPlayers()) player.stop();
        // Only a disconnect forgets the recording, so the next seek starts playback again instead
        // of seeking.
        if (disconnect) playbackData = null;
    }

    public void stopPlayback() {
        playbackStop(false);
    }

    public long getPlaybackPosition() {
        return playbackPlayer2.getPlaybackTime();
    }

    public boolean isPlaybackPlaying() {
        return playbackPlayer2.isPlaying();
    }

    public boolean isPlaybackConnected() {
        int status = playbackPlayer2.getStatus();
        // A paused playback still counts as connected.
        return status == IoTVideoPlayer.STATUS_PLAYING || status == IoTVideoPlayer.STATUS_PAUSED;
    }

    public boolean isPlaybackConnecting() {
        return playbackPlayer2.isConnecting();
    }

    public void clearPlaybackCache() {
        // After this, playbackSeek always starts again and cloudPlaybackSeek returns false.
        playbackData = null;
        cloudUrls = null;
    }

    public void resetSession() {
        playbackSession = false;
        clearPlaybackCache();
    }

    /**
     * SD 卡录像列表（秒），按开始时间分页
     */
    public void fetchSdPlaybackList(long startTime, long endTime, int page, int pageSize, String recordType,
                                    OnResult1Listener<ArrayList<PlayBackData>> listener) {
        playbackPlayer2.getPlaybackList(startTime, endTime, new IResultListener<List<PlaybackMessage.PlaybackNode>>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(List<PlaybackMessage.PlaybackNode> nodes) {
                ArrayList<PlayBackData> list = new ArrayList<>();
                for (PlaybackMessage.PlaybackNode node : nodes) {
                    // An empty recordType keeps every node; otherwise only nodes whose type
                    // matches exactly are kept.
                    if (TextUtils.isEmpty(recordType) || recordType.equals(node.recordType)) {
                        // The SDK's nodes are in seconds; PlayBackData carries milliseconds, as
                        // the playback list and the timeline read it.
                        list.add(new PlayBackData(new PlaybackMessage.PlaybackNode(node.startTime * 1000, node.endTime * 1000, node.recordType), false));
                    }
                }
                // Pages count from 0 and a negative page is read as 0: page 2 with pageSize 10
                // gives from 20, so a list of 25 returns items 20 to 24, and a page past the end
                // returns an empty list.
                int from = Math.max(0, page) * pageSize;
                listener.onSuccess(new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + pageSize, list.size()))));
            }

            @Override
            public void onError(int errorCode, String msg) {
                listener.onError(errorCode, msg);
            }
        });
    }

    /**
     * 有 SD 卡录像的日期（yyyy.MM.dd），时间为毫秒
     */
    public void fetchSdDateList(long startTime, long endTime, int page, int pageSize, Locale language,
                                OnResult1Listener<ArrayList<String>> listener) {
        // Milliseconds are divided down to the seconds the SDK expects.
        playbackPlayer2.getPlaybackList(startTime / 1000, endTime / 1000, new IResultListener<List<PlaybackMessage.PlaybackNode>>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(List<PlaybackMessage.PlaybackNode> nodes) {
                // The format uses the given locale and the default time zone, so a node near
                // midnight can fall on a different date in another zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", language);
                ArrayList<String> dates = new ArrayList<>();
                for (PlaybackMessage.PlaybackNode node : nodes) {
                    String date = format.format(new Date(node.startTime * 1000));
                    // Each date is kept once, in the order the nodes first show it.
                    if (!dates.contains(date)) dates.add(date);
                }
                // Dates are paged the same way as the recording list, starting at page 0.
                int from = Math.max(0, page) * pageSize;
                listener.onSuccess(new ArrayList<>(dates.subList(Math.min(from, dates.size()), Math.min(from + pageSize, dates.size()))));
            }

            @Override
            public void onError(int errorCode, String msg) {
                listener.onError(errorCode, msg);
            }
        });
    }

    /**
     * 下载 SD 卡录像
     */
    public void downloadPlayback(SDVideoDownObserver observer) {
        // Only the device id is passed; the observer gets the download progress and result.
        VideoDownUtil.getInstance().downloadSdVideo(tid, observer);
    }

    // ---------------------------------------------------------------- 云存回放

    /**
     * 云存回放（第二路地址可为空）：回放播放器播放签名地址，状态、位置（录像内的秒数）与结束经回放监听回调
     */
    public boolean startCloudPlayback(String url, String url2) {
        // An empty first URL returns false before anything is stopped.
        if (TextUtils.isEmpty(url)) return false;
        // Live and SD playback stop before the URLs are set, so cloud video gets both the views
        // and the playback players.
        liveStop(false);
        playbackStop(false);
        cloudUrls = new ArrayList<>();
        cloudUrls.add(url);
        if (!TextUtils.isEmpty(url2)) cloudUrls.add(url2);
        UtilLog.logDebug(TAG, "startCloudPlayback " + cloudUrls);
        List<IoTVideoPlayer> players = playbackPlayers();
        // Each lens plays its own URL; a second URL is ignored on a single-lens device, and the
        // second lens gets no URL when url2 is empty.
        for (int i = 0; i < Math.min(players.size(), cloudUrls.size()); i++) {
            players.get(i).playUrl(cloudUrls.get(i));
        }
        return true;
    }

    public boolean cloudPlaybackSeek(int positionMs) {
        if (cloudUrls == null || positionMs < 0) return false;
        // Milliseconds become whole seconds for the SDK, so 1500 ms seeks to 1 s; a negative
        // position or no cloud URLs returns false.
        for (IoTVideoPlayer player : playbackPlayers()) player.seek(positionMs / 1000);
        return true;
    }

    public void release() {
        // The pending tick is removed first so it cannot run after the players are released.
        main.removeCallbacks(recordTick);
        for (IoTVideoPlayer player : livePlayers()) player.release();
        for (IoTVideoPlayer player : playbackPlayers()) player.release();
        onLiveStatusListener = null;
        onLiveBufferingListener = null;
        onPlayBackStatusListener = null;
    }

    /**
     * Passes live status to the listeners tagged with the lens number given at creation, 1 or 2.
     */
    private class LiveListener implements IoTVideoPlayer.Listener {
        private final int player;

        LiveListener(int player) {
            this.player = player;
        }

        @Override
        public void onStatus(int status) {
            if (onLiveBufferingListener != null) {
                // Buffering is reported as true only while connecting, so any other status ends
                // it.
                onLiveBufferingListener.onBuffering(status == IoTVideoPlayer.STATUS_CONNECTING, player);
            }
            if (onLiveStatusListener != null) onLiveStatusListener.onStatus(status, player);
        }

        @Override
        public void onError(int errorCode) {
            // An error always ends buffering before the error itself is passed on.
            if (onLiveBufferingListener != null) onLiveBufferingListener.onBuffering(false, player);
            if (onLiveStatusListener != null) onLiveStatusListener.onError(errorCode, player);
        }

        @Override
        public void onTime(long timeSec) {
        }
    }

    private class PlaybackListener implements IoTVideoPlayer.Listener {
        private final int player;

        PlaybackListener(int player) {
            this.player = player;
        }

        @Override
        public void onStatus(int status) {
            // Without a listener, every playback status is dropped.
            if (onPlayBackStatusListener == null) return;
            if (status == IoTVideoPlayer.STATUS_FINISHED) {
                // The finished position is always read from the first lens's playback player, even
                // when the second lens finishes.
                onPlayBackStatusListener.onPlaybackFinished(getPlaybackPosition(), player);
            } else {
                onPlayBackStatusListener.onPlaybackStatus(status, player);
            }
        }

        @Override
        public void onError(int errorCode) {
            if (onPlayBackStatusListener != null) onPlayBackStatusListener.onError(errorCode, player);
        }

        @Override
        public void onTime(long timeSec) {
            // Passes each playback time update on unchanged, tagged with the lens number.
            if (onPlayBackStatusListener != null) onPlayBackStatusListener.onPlaybackTime(timeSec, player);
        }
    }
}
