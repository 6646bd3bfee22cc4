/*
 * Downloads recorded video to local files in two ways: SD-card recordings through a per-device
 * PlaybackFileDownloader, and cloud recordings from an M3U8 playlist over HTTP. For SD recordings,
 * downloadSdVideo queues observers per device, keyed by start time. The downloader's listener
 * writes incoming bytes to the current observer's temp file, reports success or failure to that
 * observer, and then starts the next queued one. For cloud recordings, downloadCloudVideo calls
 * fetchM3u8 and fetches every listed .ts segment. mergeTsFiles then joins them and converts the
 * result to MP4 with a Media3 Transformer, falling back to MediaExtractor plus MediaMuxer when the
 * Transformer output fails isPlayableMp4. The cloud path blocks its calling thread, and its
 * Transformer step only succeeds off the main thread.
 */
package libp.camera.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.fenrevo.iotvideo.IPlaybackDownloadListener;
import com.fenrevo.iotvideo.iotvideoplayer.player.PlaybackFileDownloader;
import com.fenrevo.iotvideo.messagemgr.DownloadFileHead;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import libp.camera.player.data.M3U8;
import libp.camera.tool.UtilCloudVideoFile;
import libp.camera.tool.UtilFile;
import libp.camera.tool.UtilLog;

/**
 * Lazily created singleton; both maps are built on first use inside downloadSdVideo.
 */
public class VideoDownUtil {

    private static VideoDownUtil instance;
    /**
     * One downloader per tid, created on the first request for that tid and reused afterwards, so
     * its listener is attached only once.
     */
    private HashMap<String, PlaybackFileDownloader> downloaders;
    /**
     * Per tid, a queue of pending SD downloads keyed by recording start time; LinkedHashMap
     * insertion order decides which entry the listener starts next, and the entry matching the
     * downloader's current start time is the one that receives data.
     */
    private HashMap<String, LinkedHashMap<Long, SDVideoDownObserver>> observersByTid;

    /**
     * The second null check inside the class lock keeps two racing first callers from each
     * building an instance.
     */
    public static VideoDownUtil getInstance() {
        if (instance == null) {
            synchronized (VideoDownUtil.class) {
                if (instance == null) {
                    instance = new VideoDownUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Queues observer o for tid and starts a transfer only when the downloader's state is neither
     * 1 nor 2; results arrive later through the listener callbacks, not through a return value.
     */
    public void downloadSdVideo(final String tid, final SDVideoDownObserver o) {
        if (downloaders == null) {
            downloaders = new HashMap<>();
        }
        PlaybackFileDownloader fileDownloader = downloaders.get(tid);
        if (fileDownloader == null) {
            fileDownloader = new PlaybackFileDownloader();
            fileDownloader.initDownloader(tid, (byte) 0);
            PlaybackFileDownloader finalFileDownloader = fileDownloader;
            // The listener is bound to this downloader through finalFileDownloader. Each callback
            // finds its queue by getDeviceId() and its entry by getDownloadFileStartTime(), so
            // these must equal the tid and the start time used as keys further down.
            fileDownloader.setDownloadListener(new IPlaybackDownloadListener() {
                @Override
                public void onPrepared(DownloadFileHead downloadFileHead) {
                    UtilLog.info(VideoDownUtil.class.getSimpleName(), " fileDownloader onPrepared ：" + downloadFileHead.toString());
                }

                @Override
                public void onSuccess() {
                    LinkedHashMap<Long, SDVideoDownObserver> linkedHashMap = observersByTid.get(finalFileDownloader.getDeviceId());
                    if (linkedHashMap != null) {
                        // The entry is removed before reporting, so the next-download step below
                        // cannot pick the finished observer again.
                        SDVideoDownObserver sdVideoDownObserver = linkedHashMap.remove(finalFileDownloader.getDownloadFileStartTime());
                        if (sdVideoDownObserver != null) {
                            //判断文件下载是否完整
                            boolean isSuccess = false;
                            // Completeness check: the temp file is moved to the target only when
                            // its length equals the total size from the file head; e.g. 1,048,576
                            // bytes received against a head total of 1,048,576 passes, while
                            // anything shorter leaves isSuccess false.
                            if (FileUtils.getLength(sdVideoDownObserver.getTempFile()) == finalFileDownloader.getFileHeadInfo().getFileTotalSize()) {
                                isSuccess = FileUtils.move(sdVideoDownObserver.getTempFile(), sdVideoDownObserver.getToFile());
                                if (isSuccess) {
                                    UtilFile.scanMedia(sdVideoDownObserver.getToFile().getAbsolutePath());
                                }
                            }
                            // The temp file is deleted whether or not the move happened, so a
                            // short or failed download leaves no partial temp file.
                            FileUtils.delete(sdVideoDownObserver.getTempFile());
                            // A disposed observer gets no callback, but the file work above has
                            // already been done for it.
                            if (!sdVideoDownObserver.isDisposed()) {
                                sdVideoDownObserver.onNext(isSuccess);
                            }
                        }
                        // Starts the oldest remaining entry in insertion order, so each device's
                        // queue drains one download at a time, driven by each success or failure.
                        if (linkedHashMap.size() > 0) {
                            Iterator<Map.Entry<Long, SDVideoDownObserver>> iterator = linkedHashMap.entrySet().iterator();
                            SDVideoDownObserver next = iterator.next().getValue();
                            finalFileDownloader.downloadPlaybackFile(next.getVideoInfo().getStartTime(), 0);
                        }
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // Mirrors onSuccess: the current entry is removed, its temp file deleted, the
                    // error carries the code and message, and the next queued start time is
                    // requested.
                    LinkedHashMap<Long, SDVideoDownObserver> linkedHashMap = observersByTid.get(finalFileDownloader.getDeviceId());
                    UtilLog.error(VideoDownUtil.class.getSimpleName(), " fileDownloader onFailure i : " + i + " , s : " + s + ",  linkedMap is null : " + (linkedHashMap == null));
                    if (linkedHashMap != null) {
                        SDVideoDownObserver sdVideoDownObserver = linkedHashMap.remove(finalFileDownloader.getDownloadFileStartTime());
                        UtilLog.error(VideoDownUtil.class.getSimpleName(), " fileDownloader onFailure observer is null : " + (sdVideoDownObserver == null));
                        if (sdVideoDownObserver != null) {
                            FileUtils.delete(sdVideoDownObserver.getTempFile());
                            UtilLog.info(VideoDownUtil.class.getSimpleName(), " fileDownloader onSuccess isDisposed : " + sdVideoDownObserver.isDisposed());
                            if (!sdVideoDownObserver.isDisposed()) {
                                sdVideoDownObserver.onError(new Throwable("i : " + i + " , s : " + s));
                            }
                        }
                        if (linkedHashMap.size() > 0) {
                            Iterator<Map.Entry<Long, SDVideoDownObserver>> iterator = linkedHashMap.entrySet().iterator();
                            SDVideoDownObserver next = iterator.next().getValue();
                            finalFileDownloader.downloadPlaybackFile(next.getVideoInfo().getStartTime(), 0);
                        }
                    }
                }

                @Override
                public void onReceiveFileData(byte[] bytes) {
                    // Appends each chunk to the temp file of the entry matching the current start
                    // time; chunks with no matching entry are discarded.
                    LinkedHashMap<Long, SDVideoDownObserver> linkedHashMap = observersByTid.get(finalFileDownloader.getDeviceId());
                    if (linkedHashMap != null) {
                        SDVideoDownObserver sdVideoDownObserver = linkedHashMap.get(finalFileDownloader.getDownloadFileStartTime());
                        if (sdVideoDownObserver != null) {
                            FileIOUtils.writeFileFromBytesByStream(sdVideoDownObserver.getTempFile(), bytes, true);
                        }
                    }
                }

                @Override
                public void onPause() {
                    UtilLog.info(VideoDownUtil.class.getSimpleName(), " fileDownloader onPause ");
                }
            });
            downloaders.put(tid, fileDownloader);
        }

        UtilLog.info(VideoDownUtil.class.getSimpleName(), " downSDVideo tid ：" + tid + " , startTime : " + o.getVideoInfo().getStartTime() + " , DownloadState : " + fileDownloader.getDownloadState());
        // Creates the queue map and the per-tid queue on first use.
        if (observersByTid == null) {
            observersByTid = new HashMap<>();
        }
        LinkedHashMap<Long, SDVideoDownObserver> linkedHashMap = observersByTid.get(tid);
        if (linkedHashMap == null) {
            linkedHashMap = new LinkedHashMap<>();
            observersByTid.put(tid, linkedHashMap);
        }
        // Keyed by start time: a second request for the same start time replaces the earlier
        // observer but keeps the original queue position, and the replaced observer is never
        // called back.
        linkedHashMap.put(o.getVideoInfo().getStartTime(), o);
        // When the state is 1 or 2 the new entry only waits in the queue; the listener starts it
        // after the earlier entries finish.
        if (fileDownloader.getDownloadState() != 2
                && fileDownloader.getDownloadState() != 1) {
            fileDownloader.downloadPlaybackFile(o.getVideoInfo().getStartTime(), 0);
        }

    }

    /**
     * 下载云录
     * @param url 云录M3U8地址
     * @param startSec 云录片段的起始时间戳(单位：秒)
     * @param channelIndex 云录通道
     * @return 下载成功后生成的文件路径
     */
    public String downloadCloudVideo(String url, long deviceNum, long timeZone, long startSec, int channelIndex) {
        // Failures are reported as an empty string instead of a path, never as an exception from
        // the segment loop.
        if (TextUtils.isEmpty(url)) return "";
        UtilLog.info("BackFragment", " startTimeSec : " + startSec + " , channelIndex : " + channelIndex);

        //解析M3U8文件
        M3U8 m3u8 = fetchM3u8(url);

        if (m3u8 == null) return "";

        //逐个下载M3U8文件内包含的ts文件
        ArrayList<File> sourceTsFiles = new ArrayList<>();
        // Ensures an m3u8_temp folder exists under the album directory.
        File m3u8ParentFile = new File(String.format(Locale.ENGLISH, "%s%sm3u8_temp", UtilFile.getAlbumDir(), File.separator));
        if (!m3u8ParentFile.exists()) {
            m3u8ParentFile.mkdirs();
        }
        // Counts segments saved after an HTTP 200 reply; compared against the segment count after
        // the loop.
        int downloadOkCount = 0;
        for (int i = 0; i < m3u8.tsList.size(); i++) {
            // Each segment gets its own temp file from the same recording keys plus its index i,
            // and is added to the list even if its download later fails.
            File file = UtilCloudVideoFile.m3u8TempFile(deviceNum, timeZone, startSec, channelIndex, i);
            sourceTsFiles.add(file);

            FileOutputStream os = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                // For each segment the address prefix starts again from baseUrl and the full
                // appendUrl.
                StringBuilder baseUrlBuilder = new StringBuilder(m3u8.baseUrl);
                String appendUrl = m3u8.appendUrl;

                // Retry loop for one segment. Absolute segment entries are used as they are;
                // relative ones are joined to the current prefix. A non-200 reply moves one path
                // part from appendUrl into the prefix and tries again; e.g. with appendUrl /p/q
                // the tries use baseUrl, then baseUrl/p, then baseUrl/p/q, and after that the
                // segment is given up.
                while (true) {
                    M3U8.Ts ts = m3u8.tsList.get(i);
                    URL resolveUrl;
                    if (ts.file.contains("https://") || ts.file.contains("http://")) {
                        resolveUrl = new URL(ts.file);
                    } else {
                        resolveUrl = new URL(baseUrlBuilder + ts.file);
                    }
                    conn = (HttpURLConnection) resolveUrl.openConnection();
                    // 15-second connect and 60-second read timeouts; a timeout throws, is caught
                    // below, and leaves the segment uncounted.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);

                    int responseCode = conn.getResponseCode();
                    // Streams the body into the segment file with a 1 KB buffer; the segment
                    // counts as downloaded only once the stream ends without an exception.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        os = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) != -1) {
                            os.write(buffer, 0, length);
                        }
                        downloadOkCount++;
                        break;
                    } else if (!TextUtils.isEmpty(appendUrl)) {
                        //这种情况下载一次M3U8地址会有多种地址，从中选择正确的ts文件地址下载
                        if (appendUrl.indexOf("/", 1) > 0) {
                            String whichAppendUrl = appendUrl.substring(0, appendUrl.indexOf("/", 1));
                            baseUrlBuilder.append(whichAppendUrl);
                            appendUrl = appendUrl.substring(whichAppendUrl.length());
                        } else {
                            baseUrlBuilder.append(appendUrl);
                            appendUrl = "";
                        }
                        // Closes only this attempt's connection before the next try; no stream has
                        // been opened on this path.
                        closeQuietly(null, null, conn);
                    } else {
                        // A non-200 reply with no path parts left ends the attempts for this
                        // segment without counting it.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the streams and the last connection for the segment whether it
                // succeeded or not.
                closeQuietly(os, is, conn);
            }
        }

        // A single uncounted segment fails the whole download.
        if (downloadOkCount < m3u8.tsList.size()) return "";

        UtilLog.info(VideoDownUtil.class.getSimpleName(), "m3u8文件下载完成");

        //合并文件
        String mergeTsFilePath = UtilCloudVideoFile.mergedTsPath(deviceNum, timeZone, startSec, channelIndex);
        String mp4Path = UtilCloudVideoFile.cloudVideoPath(deviceNum, timeZone, startSec, channelIndex);
        // mergeTsFiles writes the joined segments to mergeTsFilePath and the MP4 to mp4Path,
        // deleting the joined file afterwards and the MP4 too when the step fails.
        boolean mergeSuc = mergeTsFiles(sourceTsFiles, mergeTsFilePath, mp4Path);
        //删除无用文件
        for (int i = sourceTsFiles.size() - 1; i >= 0; i--) {
            // Removes the segment temp files; the exists check covers a single-segment download,
            // where mergeTsFiles has already deleted the lone segment.
            File file = sourceTsFiles.get(i);
            if (file.exists()) file.delete();
        }
        if (mergeSuc) {
            // The new MP4 is handed to the media scanner only on success.
            UtilFile.scanMedia(mp4Path);
        }
        return mergeSuc ? mp4Path : "";
    }

    /**
     * Downloads the playlist and splits its final address into the baseUrl and appendUrl used by
     * the segment retry loop; returns null on a non-200 reply or an IOException.
     */
    private M3U8 fetchM3u8(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // Read after the response, so it holds the address reached after any redirects
            // HttpURLConnection followed.
            String realUrl = conn.getURL().toString();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Drops the playlist file name. The part up to .com or .cn becomes baseUrl and the
            // rest appendUrl; e.g. a directory part X.com/p/q gives baseUrl ending in X.com and
            // appendUrl /p/q. With neither marker, baseUrl stays empty and appendUrl is the whole
            // directory part.
            String realUrlIndex = realUrl.substring(0, realUrl.lastIndexOf("/"));
            String baseUrl = "";
            if (realUrlIndex.contains(".com/")) {
                baseUrl = realUrlIndex.substring(0, realUrlIndex.indexOf(".com/") + ".com".length());
            } else if (realUrlIndex.contains(".cn/")) {
                baseUrl = realUrlIndex.substring(0, realUrlIndex.indexOf(".cn/") + ".cn".length());
            }
            String appendUrl = realUrlIndex.replace(baseUrl, "");

            M3U8 m3u8 = new M3U8();
            m3u8.appendUrl = appendUrl;
            m3u8.baseUrl = baseUrl;

            String line;
            while ((line = reader.readLine()) != null) {
                // Lines starting with # are skipped; any other line containing .ts anywhere
                // becomes a segment, so text after the extension is kept.
                if (line.startsWith("#")) continue;
                if (line.lastIndexOf(".ts") != -1) {
                    m3u8.addTs(new M3U8.Ts(line));
                }
            }
            reader.close();
            conn.disconnect();
            return m3u8;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only when an MP4 at mp4FilePath passes the checks. Once the remux step is
     * reached, the joined input is deleted in every case and mp4FilePath is deleted when the step
     * fails; the early returns before that step skip this cleanup.
     */
    private boolean mergeTsFiles(ArrayList<File> tsFiles, String outMergedFilePath, String mp4FilePath) {
        // A null or empty list, or any entry that is not an existing regular file, fails before
        // anything is written.
        if (tsFiles == null || tsFiles.size() < 1) return false;
        for (int i = 0; i < tsFiles.size(); i++) {
            if (!tsFiles.get(i).exists() || !tsFiles.get(i).isFile()) return false;
        }

        File mergeFile;
        // With one segment there is nothing to join, so the segment itself is the remux input and
        // is deleted by the finally block below.
        if (tsFiles.size() == 1) {
            mergeFile = tsFiles.get(0);
        } else {
            mergeFile = new File(outMergedFilePath);
            // A leftover merge file is removed first; if that fails the method returns false
            // rather than writing into it.
            if (mergeFile.exists() && !mergeFile.delete()) return false;
            ArrayList<FileInputStream> fileInputStreams = new ArrayList<>();
            ArrayList<FileChannel> fileChannels = new ArrayList<>();
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(mergeFile);
                FileChannel outputChannel = outputStream.getChannel();
                for (int i = 0; i < tsFiles.size(); i++) {
                    FileInputStream inputStream = new FileInputStream(tsFiles.get(i));
                    fileInputStreams.add(inputStream);

                    FileChannel inputChannel = inputStream.getChannel();
                    fileChannels.add(inputChannel);

                    // Each transfer writes at the output's current size, so segments are appended
                    // in list order; e.g. segments of 100 and 250 bytes land at offsets 0 and 100.
                    outputChannel.transferFrom(inputChannel, outputChannel.size(), inputChannel.size());

                    inputStream.close();
                    inputChannel.close();

                    // Closed handles leave the tracking lists, so the finally block only closes
                    // handles left open by a transfer that threw.
                    fileInputStreams.remove(inputStream);
                    fileChannels.remove(inputChannel);
                }
                outputChannel.close();
                UtilLog.info(VideoDownUtil.class.getSimpleName(), "合并ts文件完成");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    for (FileInputStream inputStream : fileInputStreams) {
                        inputStream.close();
                    }
                    for (FileChannel inputChannel : fileChannels) {
                        inputChannel.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean isMp4Step = false;
        try {
            // The Transformer is tried first. The muxer fallback runs only when the Transformer
            // reports success but its file fails isPlayableMp4; a Transformer error or timeout
            // ends the step with false.
            boolean ok = remuxWithTransformer(mergeFile, mp4FilePath);
            if (ok && !isPlayableMp4(mp4FilePath)) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "Transformer remux produced unreadable mp4, fallback remux: " + mp4FilePath);
                FileUtils.delete(new File(mp4FilePath));
                ok = remuxWithMuxer(mergeFile, mp4FilePath) && isPlayableMp4(mp4FilePath);
            }
            isMp4Step = ok;
        } catch (Exception e) {
            e.printStackTrace();
            isMp4Step = false;
        } finally {
            // The joined file, or the single segment, is deleted whatever the outcome, and a
            // failed step also deletes any partial MP4.
            if (mergeFile != null) {
                mergeFile.delete();
            }
            if (!isMp4Step) {
                FileUtils.delete(new File(mp4FilePath));
            }
        }
        return isMp4Step;
    }

    /**
     * Runs the Media3 Transformer on the main looper and blocks the caller on a latch until a
     * listener callback or a start failure counts it down, or 45 minutes pass.
     */
    private boolean remuxWithTransformer(File mergeFile, String mp4FilePath) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The transformer runs on the main looper, so waiting for it here would deadlock.
            return false;
        }
        // Application context from the utility library, so no Activity is needed.
        final Context context = Utils.getApp().getApplicationContext();
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element array so the listener and the catch block can write the result; the
        // countDown and await pair makes that write visible to the waiting thread.
        final boolean[] success = new boolean[]{false};

        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Transformer transformer = new Transformer.Builder(context)
                        .addListener(new Transformer.Listener() {
                            @Override
                            public void onCompleted(Composition composition, ExportResult exportResult) {
                                success[0] = true;
                                latch.countDown();
                            }

                            @Override
                            public void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
                                UtilLog.error(VideoDownUtil.class.getSimpleName(), "Transformer remux error: " + exportException.getMessage());
                                success[0] = false;
                                latch.countDown();
                            }
                        })
                        .build();
                transformer.start(MediaItem.fromUri(Uri.fromFile(mergeFile)), mp4FilePath);
            } catch (Throwable throwable) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "Transformer remux start failed: " + throwable.getMessage());
                success[0] = false;
                latch.countDown();
            }
        });

        // A timeout is reported as failure.
        if (!latch.await(45, TimeUnit.MINUTES)) {
            UtilLog.error(VideoDownUtil.class.getSimpleName(), "Transformer remux timeout");
            return false;
        }
        return success[0];
    }

    /**
     * Copies compressed samples into an MP4 container without decoding, reading with
     * MediaExtractor and writing with MediaMuxer; returns false on any exception or when no audio
     * or video track exists.
     */
    private boolean remuxWithMuxer(File sourceFile, String mp4FilePath) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(sourceFile.getAbsolutePath());

            // Maps source track index to muxer track index; only audio and video tracks are added
            // and selected, so samples without a mapping are skipped below.
            HashMap<Integer, Integer> trackIndexMap = new HashMap<>();
            muxer = new MediaMuxer(mp4FilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            boolean hasVideo = false;
            boolean hasAudio = false;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (TextUtils.isEmpty(mime)) continue;
                if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                    int dstTrackIndex = muxer.addTrack(format);
                    trackIndexMap.put(i, dstTrackIndex);
                    extractor.selectTrack(i);
                    hasVideo = hasVideo || mime.startsWith("video/");
                    hasAudio = hasAudio || mime.startsWith("audio/");
                }
            }

            if (!hasVideo && !hasAudio) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "Fallback remux found no audio/video track: " + sourceFile.getAbsolutePath());
                return false;
            }

            muxer.start();
            // Each sample is read into this single 2 MiB buffer.
            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            while (true) {
                buffer.clear();
                bufferInfo.offset = 0;
                // A negative size means no samples remain.
                bufferInfo.size = extractor.readSampleData(buffer, 0);
                if (bufferInfo.size < 0) break;

                Integer dstTrackIndex = trackIndexMap.get(extractor.getSampleTrackIndex());
                if (dstTrackIndex == null) {
                    extractor.advance();
                    continue;
                }

                long pts = extractor.getSampleTime();
                // Negative timestamps are clamped to 0 before writing.
                if (pts < 0) pts = 0;
                bufferInfo.presentationTimeUs = pts;
                bufferInfo.flags = extractor.getSampleFlags();

                // Position and limit cover exactly the sample bytes, so writeSampleData reads
                // nothing beyond them.
                buffer.position(0);
                buffer.limit(bufferInfo.size);
                muxer.writeSampleData(dstTrackIndex, buffer, bufferInfo);
                extractor.advance();
            }
            return true;
        } catch (Exception e) {
            UtilLog.error(VideoDownUtil.class.getSimpleName(), "Fallback remux error: " + e.getMessage());
            return false;
        } finally {
            // Each release step has its own try, so a failure in one still lets the others run;
            // stopping a muxer that never started throws and is only logged.
            try {
                extractor.release();
            } catch (Exception e) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "Fallback extractor release error: " + e.getMessage());
            }

            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    UtilLog.error(VideoDownUtil.class.getSimpleName(), "Fallback muxer stop error: " + e.getMessage());
                }
                try {
                    muxer.release();
                } catch (Exception e) {
                    UtilLog.error(VideoDownUtil.class.getSimpleName(), "Fallback muxer release error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * True as soon as any track has a video MIME type; false when there is none, and false on any
     * extractor error.
     */
    private boolean hasReadableVideoTrack(String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (TextUtils.isEmpty(mime)) continue;
                if (mime.startsWith("video/")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            UtilLog.error(VideoDownUtil.class.getSimpleName(), "hasReadableVideoTrack error: " + e.getMessage());
            return false;
        } finally {
            try {
                extractor.release();
            } catch (Exception e) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "hasReadableVideoTrack release error: " + e.getMessage());
            }
        }
    }

    /**
     * Treats a file as playable only if it exists and is non-empty, has duration metadata, has a
     * video track, and yields a decoded frame.
     */
    private boolean isPlayableMp4(String mp4FilePath) {
        File file = new File(mp4FilePath);
        if (!file.exists() || file.length() <= 0) {
            UtilLog.error(VideoDownUtil.class.getSimpleName(), "isPlayableMp4 invalid file: " + mp4FilePath);
            return false;
        }

        MediaMetadataRetriever retriever = null;
        Bitmap bitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mp4FilePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(duration)) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "isPlayableMp4 empty duration: " + mp4FilePath);
                return false;
            }
            if (!hasReadableVideoTrack(mp4FilePath)) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "isPlayableMp4 unreadable video track: " + mp4FilePath);
                return false;
            }

            // Frame at the sync point closest to 1,000,000 µs (1 s); when none comes back, a time
            // of -1 lets the retriever pick any representative frame.
            bitmap = retriever.getFrameAtTime(1000_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                bitmap = retriever.getFrameAtTime(-1L);
            }
            if (bitmap == null) {
                UtilLog.error(VideoDownUtil.class.getSimpleName(), "isPlayableMp4 frame extract failed: " + mp4FilePath);
                return false;
            }
            return true;
        } catch (Exception e) {
            UtilLog.error(VideoDownUtil.class.getSimpleName(), "isPlayableMp4 error: " + e.getMessage());
            return false;
        } finally {
            // The bitmap serves only as a check and is recycled at once; release failures are
            // logged, not thrown.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    UtilLog.error(VideoDownUtil.class.getSimpleName(), "isPlayableMp4 release error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Closes input, output, then connection; an IOException is printed instead of thrown.
     */
    private void closeQuietly(FileOutputStream os, InputStream is, HttpURLConnection conn) {
        try {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
