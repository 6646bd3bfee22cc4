/*
 * Parses a thumbnail reply buffer. The buffer is a 28-byte header (status, file start time, total
 * size, offset and payload length) followed by the thumbnail bytes, which are copied out only when
 * the status is zero and the buffer holds the whole payload.
 */
package com.fenrevo.iotvideo.entity;

import com.fenrevo.iotvideo.utils.ByteUtils;
import com.fenrevo.iotvideo.utils.LogUtils;

/**
 * 缩略图数据
 */
public class ThumbnailDataEntity {
    private static final String TAG = "ThumbnailDataEntity";
    /**
     * Zero means success; it is set to 32 when the buffer is null or shorter than the 28-byte
     * header.
     */
    public final long errStatus;
    public final long fileStartTime;
    public final int dataLength;
    public final int totalSize;
    public final int dataOffset;
    public final byte[] thumbDataBytes;

    public ThumbnailDataEntity(byte[] data) {
        // 28 字节头部：errStatus(8) + fileStartTime(8) + totalSize(4) + dataOffset(4) + dataLength(4)
        if (null == data || 28 > data.length) {
            LogUtils.e(TAG, "parseThumbnailData exception:the length of data is null");
            errStatus = 32;
            fileStartTime = 0;
            dataLength = 0;
            totalSize = 0;
            dataOffset = 0;
            thumbDataBytes = new byte[0];
        } else {
            errStatus = ByteUtils.bytesTolong(data, 0);
            fileStartTime = ByteUtils.bytesTolong(data, 8);
            totalSize = ByteUtils.bytesToInt(data, 16);
            dataOffset = ByteUtils.bytesToInt(data, 20);
            dataLength = ByteUtils.bytesToInt(data, 24);
            // A nonzero status leaves the payload empty instead of copying it, and so does a
            // declared length that runs past the buffer, e.g. dataLength 500 with only 400 bytes
            // after the header.
            if (0 == errStatus && 28 + dataLength <= data.length) {
                thumbDataBytes = new byte[dataLength];
                System.arraycopy(data, 28, thumbDataBytes, 0, dataLength);
            } else {
                thumbDataBytes = new byte[0];
            }
        }
    }

    /**
     * Valid needs both a zero status and a non-empty payload, so a successful header with
     * dataLength 0 still counts as invalid.
     */
    public boolean isValidData() {
        return 0 == errStatus && thumbDataBytes.length > 0;
    }

    @Override
    public String toString() {
        // Prints the copied payload size under the dataLength label, so it shows 0 whenever the
        // payload was skipped.
        return "errStatus:" + errStatus + "\tfileStartTime:" + fileStartTime + "\tdataLength" +
                ":" + thumbDataBytes.length + "\ttotalSize:" + totalSize + "\tdataOffset:" + dataOffset + "\n";
    }
}
