// Replacement for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg): its tag, return codes and the
// statistics callback that FFmpeg feeds from Debian's ffmpeg progress lines.
package com.arthenica.mobileffmpeg;

public class Config {

    public static final String TAG = "mobile-ffmpeg";

    public static final int RETURN_CODE_SUCCESS = 0;

    public static final int RETURN_CODE_CANCEL = 255;

    static StatisticsCallback statisticsCallback;

    public static void enableStatisticsCallback(StatisticsCallback statisticsCallback) {
        Config.statisticsCallback = statisticsCallback;
    }
}
