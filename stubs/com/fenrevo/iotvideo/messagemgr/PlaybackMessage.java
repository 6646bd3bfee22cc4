// Stand-in for the camera IoT SDK (not served): recordings on a device's SD card.
package com.fenrevo.iotvideo.messagemgr;

public class PlaybackMessage {

    /** One recording: start and end in seconds, and its record type. */
    public static class PlaybackNode {
        public long startTime;
        public long endTime;
        public String recordType;

        public PlaybackNode(long startTime, long endTime, String recordType) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.recordType = recordType;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getRecordType() {
            return recordType;
        }
    }
}
