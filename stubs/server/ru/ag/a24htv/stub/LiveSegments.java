package ru.ag.a24htv.stub;

import java.io.ByteArrayOutputStream;

/**
 * The segments and HLS media playlists every stand-in stream serves: a segment is an MPEG-TS of
 * three packets, the PAT, the PMT of one ADTS AAC stream (PID 0x100) and one PES of ten silent AAC
 * frames, whose PTS is the segment's start on a 90 kHz clock, so consecutive segments run on. A
 * playlist names its 6 s segments {prefix}{sequence}.ts: live, the last three of the clock; VOD, all
 * of its length from 0.
 */
final class LiveSegments {
    private LiveSegments() {}

    static String live(String prefix) {
        long first = System.currentTimeMillis() / 6000 - 3;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        m3u8.append("#EXT-X-PROGRAM-DATE-TIME:").append(java.time.Instant.ofEpochMilli(first * 6000)).append("\n");
        for (long i = first; i < first + 3; i++) m3u8.append("#EXTINF:6.0,\n").append(prefix).append(i).append(".ts\n");
        return m3u8.toString();
    }

    static String vod(String prefix, int seconds) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (int i = 0; i * 6 < seconds; i++) m3u8.append("#EXTINF:").append(Math.min(6, seconds - i * 6)).append(".0,\n").append(prefix).append(i).append(".ts\n");
        return m3u8.append("#EXT-X-ENDLIST\n").toString();
    }

    static byte[] ts(long sequence, int seconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int counter = (int) (sequence & 0xf);
        packet(out, 0, counter, section(0x00, new byte[]{0, 1, (byte) 0xf0, 0}));
        packet(out, 0x1000, counter, section(0x02, new byte[]{(byte) 0xe1, 0, (byte) 0xf0, 0, 0x0f, (byte) 0xe1, 0, (byte) 0xf0, 0}));
        long pts = sequence * seconds * 90000L % (1L << 33);
        byte[] pes = new byte[14 + 80];
        System.arraycopy(new byte[]{0, 0, 1, (byte) 0xc0, 0, (byte) (pes.length - 6), (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >> 29) & 0x0e), (byte) (pts >> 22), (byte) ((pts >> 14) & 0xfe | 1), (byte) (pts >> 7), (byte) ((pts << 1) & 0xfe | 1)}, 0, pes, 0, 14);
        // ADTS frames of 8 bytes: AAC LC, 44.1 kHz, stereo, one zero byte each.
        for (int i = 14; i < pes.length; i += 8) {
            System.arraycopy(new byte[]{(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x01, 0x1f, (byte) 0xfc}, 0, pes, i, 7);
        }
        packet(out, 0x100, counter, pes);
        return out.toByteArray();
    }

    /** A PSI section of program (or stream) 1, with its pointer field and CRC. */
    private static byte[] section(int table, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] section = new byte[1 + 3 + length];
        System.arraycopy(new byte[]{0, (byte) table, (byte) (0xb0 | length >> 8), (byte) length, 0, 1, (byte) 0xc1, 0, 0}, 0, section, 0, 9);
        System.arraycopy(body, 0, section, 9, body.length);
        int crc = 0xffffffff;
        for (int i = 1; i < section.length - 4; i++) {
            crc ^= (section[i] & 0xff) << 24;
            for (int bit = 0; bit < 8; bit++) crc = crc < 0 ? crc << 1 ^ 0x04c11db7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) section[section.length - 4 + i] = (byte) (crc >> (24 - 8 * i));
        return section;
    }

    /** One 188-byte packet that starts a unit, its payload followed by 0xff stuffing. */
    private static void packet(ByteArrayOutputStream out, int pid, int counter, byte[] payload) {
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xff);
        System.arraycopy(new byte[]{0x47, (byte) (0x40 | pid >> 8), (byte) pid, (byte) (0x10 | counter)}, 0, packet, 0, 4);
        System.arraycopy(payload, 0, packet, 4, payload.length);
        out.write(packet, 0, packet.length);
    }
}
