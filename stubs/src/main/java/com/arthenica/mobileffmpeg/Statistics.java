// Replacement for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg): one progress line of
// ffmpeg ("frame= 123 fps= 25 q=28.0 ... time=00:00:04.92 ..."), the time in ms.
package com.arthenica.mobileffmpeg;

public class Statistics {

    private final int videoFrameNumber;
    private final float videoFps;
    private final float videoQuality;
    private final int time;

    Statistics(int videoFrameNumber, float videoFps, float videoQuality, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.videoFps = videoFps;
        this.videoQuality = videoQuality;
        this.time = time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    public float getVideoFps() {
        return videoFps;
    }

    public float getVideoQuality() {
        return videoQuality;
    }

    public int getTime() {
        return time;
    }
}
