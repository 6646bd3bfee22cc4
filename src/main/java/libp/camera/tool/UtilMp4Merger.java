/*
 * Validates MP4 candidates and joins several into one MP4 by remuxing, without re-encoding.
 * filterValidFiles keeps the files the metadata retriever can read and deletes the rest from disk.
 * mergeFiles picks the first video and first audio track formats found across the inputs. muxFiles
 * then copies every input's samples into one muxer track of each kind, shifting timestamps so the
 * clips play back to back, and deletes the inputs it wrote.
 */
package libp.camera.tool;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UtilMp4Merger {

    /**
     * The order of the surviving paths is preserved. Invalid files are deleted, not just dropped
     * from the list, so callers must not pass files they still need.
     */
    public static List<String> filterValidFiles(List<String> list) {
        ArrayList<String> validFiles = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String path = (String) it.next();
            if (isMp4Valid(path).booleanValue()) {
                validFiles.add(path);
            } else {
                new File(path).delete();
            }
        }
        return validFiles;
    }

    public static Boolean isMp4Valid(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), " isMp4Valid path: " + path);
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            // A file counts as valid when setDataSource succeeds and metadata key 9 returns a
            // value; any exception, such as one from a missing or truncated file, gives false.
            boolean valid = mediaMetadataRetriever.extractMetadata(9) != null;
            return valid;
        } catch (Exception e) {
            UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), " isMp4Valid e : " + e.getMessage());
            return false;
        } finally {
            // The retriever is released on every path, including the early returns above.
            if (mediaMetadataRetriever != null) {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), " retriever.release e : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns false for a null or empty list, copies a single file, and otherwise remuxes. At
     * least one input must expose a video track and one an audio track, or the result is false.
     */
    public static boolean mergeFiles(List list, String outputPath) {
        MediaExtractor mediaExtractor;
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), "fileList size : " + list.size());
        // A single file is copied rather than remuxed.
        if (list.size() == 1) {
            return FileUtils.copy((String) list.get(0), outputPath);
        }
        MediaFormat mediaFormat = null;
        MediaFormat audioFormat = null;

        // Files are probed in order only until both formats are known, so the two may come from
        // different files, for example video from the first file and audio from the second. An
        // unreadable file is logged and skipped.
        for (String path : (List<String>) list) {
            UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), "111 fileList index : " + list.indexOf(path) + " path : " + path);
            mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(path);
                if (mediaFormat == null) {
                    int videoTrackIndex = findTrackIndex(mediaExtractor, "video/");
                    UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), "videoTrackIndex : " + videoTrackIndex);
                    if (videoTrackIndex >= 0) {
                        mediaExtractor.selectTrack(videoTrackIndex);
                        mediaFormat = mediaExtractor.getTrackFormat(videoTrackIndex);
                    }
                }
                if (audioFormat == null) {
                    int audioTrackIndex = findTrackIndex(mediaExtractor, "audio/");
                    UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), "audioTrackIndex : " + audioTrackIndex);
                    if (audioTrackIndex >= 0) {
                        mediaExtractor.selectTrack(audioTrackIndex);
                        audioFormat = mediaExtractor.getTrackFormat(audioTrackIndex);
                    }
                }
            } catch (Exception e) {
                UtilLog.logError(UtilMp4Merger.class.getSimpleName(), "setDataSource e : " + e);
            }
            // Released after every probe, whether or not setDataSource threw.
            mediaExtractor.release();
            if (mediaFormat != null && audioFormat != null) {
                // muxFiles receives the whole list, so files already probed here are also written.
                return muxFiles(mediaFormat, audioFormat, list, outputPath);
            }
        }
        return false;
    }

    private static boolean muxFiles(MediaFormat videoFormat, MediaFormat audioFormat, List list, String outputPath) {
        // One 1 MiB buffer is reused for every sample of both tracks; readSampleData fills it from
        // position 0, and it is rewound before each write.
        ByteBuffer buffer = ByteBuffer.allocate(1048576);
        MediaMuxer mediaMuxer = null;
        try {
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Tracks must be added before start(). The output always has exactly one video and one
            // audio track, with video added first.
            int videoTrack = mediaMuxer.addTrack(videoFormat);
            int audioTrack = mediaMuxer.addTrack(audioFormat);
            mediaMuxer.start();
            // running offsets so each file continues where the previous one ended
            long videoOffsetUs = 0;
            long audioOffsetUs = 0;
            List<String> mergedFiles = new ArrayList<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                try {
                    // Separate extractors for video and audio let each track be read at its own
                    // pace from the same file.
                    MediaExtractor videoExtractor = new MediaExtractor();
                    videoExtractor.setDataSource(path);
                    int videoTrackIndex = findTrackIndex(videoExtractor, "video/");
                    boolean hasVideo = videoTrackIndex >= 0;
                    if (hasVideo) {
                        videoExtractor.selectTrack(videoTrackIndex);
                    }
                    MediaExtractor audioExtractor = new MediaExtractor();
                    audioExtractor.setDataSource(path);
                    int audioTrackIndex = findTrackIndex(audioExtractor, "audio/");
                    boolean hasAudio = audioTrackIndex >= 0;
                    if (hasAudio) {
                        audioExtractor.selectTrack(audioTrackIndex);
                    }
                    UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), "hasVideo : " + hasVideo + " , hasAudio : " + hasAudio);

                    long videoUs = 0;
                    long audioUs = 0;
                    // Each pass writes at most one video sample and one audio sample, interleaving
                    // the two until both are exhausted.
                    while (hasVideo || hasAudio) {
                        if (hasVideo) {
                            int sampleSize = videoExtractor.readSampleData(buffer, 0);
                            if (sampleSize <= 0) {
                                hasVideo = false;
                            } else {
                                long sampleTime = videoExtractor.getSampleTime();
                                // invalid timestamps or gaps over 128 ms advance by a fixed step
                                if (sampleTime < 0 || sampleTime - videoUs > 128000) {
                                    // Example: with videoUs at 40000 and a sample stamped 500000,
                                    // the jump of 460000 exceeds the limit, so videoUs becomes
                                    // 168000. Later samples take this branch until their timestamp
                                    // is within 128000 of the running value.
                                    videoUs += 128000;
                                } else {
                                    videoUs = sampleTime;
                                }
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                info.offset = 0;
                                info.size = sampleSize;
                                info.presentationTimeUs = videoOffsetUs + videoUs;
                                int sampleFlag = videoExtractor.getSampleFlags();
                                // Only the sync flag is carried over; other extractor flags are
                                // not copied into info.flags.
                                if ((sampleFlag & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
                                    info.flags = MediaExtractor.SAMPLE_FLAG_SYNC;
                                }
                                buffer.rewind();
                                mediaMuxer.writeSampleData(videoTrack, buffer, info);
                                videoExtractor.advance();
                            }
                        }
                        if (hasAudio) {
                            int sampleSize = audioExtractor.readSampleData(buffer, 0);
                            if (sampleSize <= 0) {
                                hasAudio = false;
                            } else {
                                long sampleTime = audioExtractor.getSampleTime();
                                if (sampleTime < 0 || sampleTime - audioUs > 128000) {
                                    audioUs += 128000;
                                } else {
                                    audioUs = sampleTime;
                                }
                                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                                info.offset = 0;
                                info.size = sampleSize;
                                info.presentationTimeUs = audioOffsetUs + audioUs;
                                buffer.rewind();
                                mediaMuxer.writeSampleData(audioTrack, buffer, info);
                                audioExtractor.advance();
                            }
                        }
                    }
                    // videoUs and audioUs hold the last timestamp written for this file and serve
                    // as its length. The video offset advances by the video length, or by the
                    // audio length if the file had no video. The audio offset advances by the
                    // audio length, or by the video length if there was no audio. Example: video
                    // ending at 10000000 and audio at 9980000 move the offsets by those amounts.
                    videoOffsetUs += videoUs > 0 ? videoUs : audioUs;
                    if (audioUs > 0) {
                        videoUs = audioUs;
                    }
                    audioOffsetUs += videoUs;
                    videoExtractor.release();
                    audioExtractor.release();
                    mergedFiles.add(path);
                } catch (Exception e) {
                    UtilLog.logError(UtilMp4Merger.class.getSimpleName(), "for write e : " + e.getMessage());
                }
            }
            // Inputs that were fully muxed are deleted once the loop ends; files that failed are kept.
            Iterator it2 = mergedFiles.iterator();
            while (it2.hasNext()) {
                new File((String) it2.next()).delete();
            }
            UtilLog.logDebug(UtilMp4Merger.class.getSimpleName(), "join finished");
            // Returns true when some input produced samples timestamped after zero.
            return videoOffsetUs > 0 || audioOffsetUs > 0;
        } catch (Exception e) {
            UtilLog.logError(UtilMp4Merger.class.getSimpleName(), "MediaMuxer e : " + e);
            return false;
        } finally {
            // stop() finalises the MP4 and runs on success and failure alike; an error from stop
            // is logged and does not change the value already being returned.
            if (mediaMuxer != null) {
                try {
                    mediaMuxer.stop();
                    mediaMuxer.release();
                } catch (Exception e) {
                    UtilLog.logError(UtilMp4Merger.class.getSimpleName(), "muxer.stop e : " + e);
                }
            }
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, such as video/ or audio/, or
     * -1 when none does.
     */
    private static int findTrackIndex(MediaExtractor mediaExtractor, String mimePrefix) {
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            String mime = mediaExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mime) && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }
}
