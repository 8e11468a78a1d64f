// Replacement for mobile-ffmpeg's StatisticsCallback (com.arthenica.mobileffmpeg): receives the
// progress of a running ffmpeg, on the main thread.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {

    void apply(Statistics newStatistics);
}
