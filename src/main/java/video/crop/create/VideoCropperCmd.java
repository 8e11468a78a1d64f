package video.crop.create;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.Arrays;

public class VideoCropperCmd {

    /**
     * Runs an ffmpeg command line and returns when it ends. The first word, "ffmpeg", is the
     * program's name and is not passed on.
     */
    public static void videoCrop(String[] cmdline) {
        FFmpeg.execute(Arrays.copyOfRange(cmdline, 1, cmdline.length));
    }
}
