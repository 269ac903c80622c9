package com.bribelia.mp3player.ui.editor;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells which files the ringtone cutter can edit, and finds the frames it cuts: the cutter keeps
 * whole MP3 frames, so it edits MP3 files.
 */
public class RingtoneSupport {

    /** Bitrates in kbps by bitrate index: MPEG-1 layers I, II, III, then MPEG-2/2.5 layer I, layers II and III. */
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    public static boolean isSupported(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp3") && new File(path).isFile();
    }

    /**
     * Returns {offset, length, start, end} of each audio frame in the bytes of an MP3 file, the
     * times in microseconds. Tags and the encoder's info frame are left out.
     */
    static List<long[]> readFrames(byte[] data) {
        List<long[]> frames = new ArrayList<>();
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        double time = 0;
        while (pos + 4 <= data.length) {
            int b1 = data[pos + 1] & 0xff, b2 = data[pos + 2] & 0xff;
            int version = (b1 >> 3) & 3, layer = (b1 >> 1) & 3;
            int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3, padding = (b2 >> 1) & 1;
            if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer == 0
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int bitrate = 1000 * BITRATES[mpeg1 ? 3 - layer : layer == 3 ? 3 : 4][bitrateIndex];
            int samples = layer == 3 ? 384 : layer == 2 || mpeg1 ? 1152 : 576;
            int length = layer == 3 ? (12 * bitrate / rate + padding) * 4 : samples / 8 * bitrate / rate + padding;
            if (pos + length > data.length) break;
            if (!isInfoFrame(data, pos, Math.min(length, 48))) {
                double end = time + samples * 1000000.0 / rate;
                frames.add(new long[]{pos, length, Math.round(time), Math.round(end)});
                time = end;
            }
            pos += length;
        }
        return frames;
    }

    private static boolean isInfoFrame(byte[] data, int pos, int length) {
        String head = new String(data, pos, length, Charset.forName("ISO-8859-1"));
        return head.contains("Xing") || head.contains("Info") || head.contains("VBRI");
    }
}
