package com.bribelia.mp3player.pservices.util;

public class SampleSizes {

    /**
     * The largest power of two by which the smaller side can be divided and still be at least
     * targetSize; 1 for a bitmap that is already small.
     */
    public static int calculateSampling(int width, int height, int targetSize) {
        int sample = 1;
        int side = Math.min(width, height);
        while (side / (sample * 2) >= targetSize) {
            sample *= 2;
        }
        return sample;
    }
}
