package libp.camera.stub.cloud;

// Part of the cloud-server stand-in (CloudServer): the video of a cloud recording as a camera
// uploads it, which can't be had here. An MPEG transport stream of H.264 pictures, one a second of
// the recording, each a plain grey 16x16 picture (its samples sent raw, I_PCM, so no encoder is
// needed), cut into the segments of the recording's HLS playlist, SEGMENT_SECONDS each.

import java.io.ByteArrayOutputStream;

final class CloudVideo {

    static final int SEGMENT_SECONDS = 10;
    private static final int PMT_PID = 0x1000;
    private static final int VIDEO_PID = 0x100;

    private CloudVideo() {
    }

    /** The number of segments of a recording of this many seconds. */
    static int segments(long seconds) {
        return (int) Math.max(1, (seconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS);
    }

    /** Segment n of a recording of this many seconds: the tables, then its seconds' pictures. */
    static byte[] segment(long seconds, int n) {
        // the packets' continuity counters run on across segments, as in one stream cut in pieces
        int[] counters = new int[3];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int s = 0; s <= n; s++) {
            out.reset();
            packets(out, 0, counters, 0, section(0, 1, new byte[]{0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}), -1);
            packets(out, PMT_PID, counters, 1, section(2, 1, new byte[]{(byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                    0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0}), -1);
            for (long t = (long) s * SEGMENT_SECONDS; t < Math.min(seconds, (s + 1L) * SEGMENT_SECONDS); t++) {
                long pts = t * 90000 + 9000;
                ByteArrayOutputStream pes = new ByteArrayOutputStream();
                pes.write(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5, (byte) (0x21 | pts >> 29 & 0x0E),
                        (byte) (pts >> 22), (byte) (pts >> 14 | 1), (byte) (pts >> 7), (byte) (pts << 1 | 1)}, 0, 14);
                picture(pes, (int) (t & 1));
                packets(out, VIDEO_PID, counters, 2, pes.toByteArray(), t * 90000);
            }
        }
        return out.toByteArray();
    }

    // an access unit: delimiter, sequence and picture parameter sets, one IDR slice of one I_PCM macroblock
    private static void picture(ByteArrayOutputStream out, int idrPicId) {
        nal(out, 0x09, new Bits().u(3, 7).trailing());
        nal(out, 0x67, new Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(0).u(1, 0).ue(0).ue(0).u(4, 0b1100).trailing());
        nal(out, 0x68, new Bits().ue(0).ue(0).u(2, 0).ue(0).ue(0).ue(0).u(3, 0).se0().se0().se0().u(3, 0).trailing());
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(idrPicId).u(2, 0).se0().ue(25).align();
        for (int i = 0; i < 256 + 128; i++) slice.u(8, 128);
        nal(out, 0x65, slice.trailing());
    }

    private static void nal(ByteArrayOutputStream out, int header, byte[] rbsp) {
        out.write(new byte[]{0, 0, 0, 1, (byte) header}, 0, 5);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros == 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    // a PSI section with its CRC, after the pointer field
    private static byte[] section(int tableId, int extension, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[1 + 3 + length];
        s[1] = (byte) tableId;
        s[2] = (byte) (0xB0 | length >> 8);
        s[3] = (byte) length;
        s[4] = (byte) (extension >> 8);
        s[5] = (byte) extension;
        s[6] = (byte) 0xC1;
        System.arraycopy(body, 0, s, 9, body.length);
        int crc = -1;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = crc << 1 ^ (crc < 0 ? 0x04C11DB7 : 0);
        }
        for (int k = 0; k < 4; k++) s[s.length - 4 + k] = (byte) (crc >> 24 - 8 * k);
        return s;
    }

    // the payload in 188-byte packets; the first starts the unit and carries the clock (pcr >= 0)
    private static void packets(ByteArrayOutputStream out, int pid, int[] counters, int counter, byte[] payload, long pcr) {
        for (int pos = 0; pos < payload.length; pcr = -1) {
            int clock = pcr >= 0 ? 8 : 0;
            int take = Math.min(184 - clock, payload.length - pos);
            int adaptation = 184 - take;
            out.write(0x47);
            out.write((pos == 0 ? 0x40 : 0) | pid >> 8);
            out.write(pid);
            out.write((adaptation > 0 ? 0x30 : 0x10) | counters[counter]++ & 0x0F);
            if (adaptation > 0) out.write(adaptation - 1);
            if (adaptation > 1) {
                out.write(clock > 0 ? 0x10 : 0);
                if (clock > 0) out.write(new byte[]{(byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (pcr << 7 | 0x7E), 0}, 0, 6);
                for (int k = clock > 0 ? 8 : 2; k < adaptation; k++) out.write(0xFF);
            }
            out.write(payload, pos, take);
            pos += take;
        }
    }

    private static final class Bits {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int n, int value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | value >> i & 1;
                if (++count == 8) {
                    bytes.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int bits = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(bits - 1, 0).u(bits, value + 1);
        }

        Bits se0() {
            return ue(0);
        }

        Bits align() {
            return count == 0 ? this : u(8 - count, 0);
        }

        byte[] trailing() {
            u(1, 1).align();
            return bytes.toByteArray();
        }
    }
}
