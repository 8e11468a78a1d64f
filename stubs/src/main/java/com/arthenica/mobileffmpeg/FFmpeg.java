// Replacement for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg): runs Debian's "ffmpeg" (found on
// PATH) with exactly the given arguments, stdin closed. execute blocks and returns the exit code;
// executeAsync works on a background thread and calls back on the main thread, as the library's
// AsyncTask did; cancel ends the process and that run reports Config.RETURN_CODE_CANCEL. Progress
// lines become Statistics for Config's statistics callback.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    private static final Pattern PROGRESS = Pattern.compile(
            "frame=\\s*(\\d+)\\s+fps=\\s*([\\d.]+)\\s+q=\\s*(-?[\\d.]+).*time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    private static final AtomicLong lastExecutionId = new AtomicLong(3000);
    private static final Map<Long, Process> processes = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();

    // Blocks until ffmpeg ends and returns its exit code.
    public static int execute(String[] arguments) {
        return runProcess(lastExecutionId.incrementAndGet(), arguments);
    }

    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = lastExecutionId.incrementAndGet();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = runProcess(executionId, arguments);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        executeCallback.apply(executionId, returnCode);
                    }
                });
            }
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    public static void cancel(long executionId) {
        cancelled.add(executionId);
        Process process = processes.get(executionId);
        if (process != null) {
            process.destroy();
        }
    }

    private static int runProcess(long executionId, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectErrorStream(true)
                    .start();
            processes.put(executionId, process);
            if (cancelled.contains(executionId)) {
                process.destroy();
            }
            // ffmpeg ends its progress lines with '\r', the others with '\n'.
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = output.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        Log.d(Config.TAG, line.toString());
                        statistics(line.toString());
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            int returnCode = process.waitFor();
            return cancelled.contains(executionId) ? Config.RETURN_CODE_CANCEL : returnCode;
        } catch (IOException | InterruptedException e) {
            Log.e(Config.TAG, "ffmpeg failed to run", e);
            return cancelled.contains(executionId) ? Config.RETURN_CODE_CANCEL : 1;
        } finally {
            processes.remove(executionId);
        }
    }

    /**
     * The library takes these numbers from ffmpeg's own counters through native code, but this
     * stub only parses ffmpeg's text progress lines, so a line the pattern misses gives no
     * Statistics. For example, time=00:00:04.92 gives (0*60+0)*60+4 = 4 s, plus "92"+"00" cut to
     * "920" ms, so 4920 ms.
     */
    private static void statistics(String line) {
        final StatisticsCallback statisticsCallback = Config.statisticsCallback;
        Matcher m = PROGRESS.matcher(line);
        if (statisticsCallback == null || !m.find()) {
            return;
        }
        int time = ((Integer.parseInt(m.group(4)) * 60 + Integer.parseInt(m.group(5))) * 60 + Integer.parseInt(m.group(6))) * 1000
                + Integer.parseInt((m.group(7) + "00").substring(0, 3));
        // The library's Statistics also carries size, bitrate and speed; this stub keeps only
        // frame, fps, quality and time.
        final Statistics statistics = new Statistics(Integer.parseInt(m.group(1)), Float.parseFloat(m.group(2)),
                Float.parseFloat(m.group(3)), time);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                statisticsCallback.apply(statistics);
            }
        });
    }
}
