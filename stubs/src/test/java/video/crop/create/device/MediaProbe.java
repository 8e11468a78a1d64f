// Stand-in for the phone's media decoders: a video's facts from Debian's ffprobe, its frames from
// Debian's ffmpeg (PNG, decoded through BitmapFactory).
package video.crop.create.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MediaProbe {

    static class Info {
        int width;
        int height;
        int rotation;
        int durationMs;
        int frameCount;
        float frameRate;
        boolean hasAudio;
    }

    private static final Map<String, Info> cache = new HashMap<>();

    /** The first video stream's facts, or null when ffprobe finds none. */
    static synchronized Info info(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String key = path + ":" + file.lastModified() + ":" + file.length();
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        Info info = probe(path);
        cache.put(key, info);
        return info;
    }

    private static Info probe(String path) {
        byte[] out = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height,nb_frames,avg_frame_rate:stream_side_data=rotation:format=duration",
                "-of", "flat", path));
        if (out == null) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (String line : new String(out).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", "").trim());
            }
        }
        Info info = new Info();
        String video = null;
        for (int i = 0; values.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String type = values.get("streams.stream." + i + ".codec_type");
            if (type.equals("video") && video == null) {
                video = "streams.stream." + i + ".";
            } else if (type.equals("audio")) {
                info.hasAudio = true;
            }
        }
        if (video == null) {
            return null;
        }
        info.width = Integer.parseInt(values.get(video + "width"));
        info.height = Integer.parseInt(values.get(video + "height"));
        info.durationMs = (int) Math.round(number(values.get("format.duration")) * 1000);
        String[] rate = values.get(video + "avg_frame_rate").split("/");
        if (number(rate[1]) > 0) {
            info.frameRate = (float) (number(rate[0]) / number(rate[1]));
        }
        info.frameCount = (int) number(values.get(video + "nb_frames"));
        if (info.frameCount == 0) {
            info.frameCount = Math.round(info.durationMs * info.frameRate / 1000);
        }
        // ffprobe gives the display matrix counter-clockwise; Android reports degrees clockwise.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().startsWith(video + "side_data_list.") && entry.getKey().endsWith(".rotation")) {
                info.rotation = ((-(int) number(entry.getValue())) % 360 + 360) % 360;
            }
        }
        return info;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The frame at timeUs (negative means the first), scaled when width > 0; null when none. */
    static Bitmap frame(String path, long timeUs, int width, int height) {
        // A negative time is read as 0, the first frame, where the platform may return any frame
        // it finds representative. With -ss before -i, ffmpeg decodes up to the exact time, while
        // MediaMetadataRetriever's default OPTION_CLOSEST_SYNC gives the nearest sync frame.
        String seconds = String.format(Locale.US, "%.6f", Math.max(timeUs, 0) / 1000000.0);
        byte[] png = run(frameCommand(Arrays.asList("-ss", seconds), path, width, height));
        if (png == null || png.length == 0) {
            // Past the last frame a phone answers with the closest one: take the clip's end.
            png = run(frameCommand(Arrays.asList("-sseof", "-1"), path, width, height));
        }
        if (png == null || png.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static List<String> frameCommand(List<String> seek, String path, int width, int height) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        cmd.addAll(seek);
        cmd.addAll(Arrays.asList("-i", path, "-frames:v", "1"));
        // ffmpeg's scale stretches the frame to exactly width x height, where the platform's
        // getScaledFrameAtTime keeps the aspect ratio.
        if (width > 0 && height > 0) {
            cmd.addAll(Arrays.asList("-vf", "scale=" + width + ":" + height));
        }
        cmd.addAll(Arrays.asList("-f", "image2pipe", "-vcodec", "png", "-"));
        return cmd;
    }

    private static byte[] run(List<String> cmd) {
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process process = builder.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return process.waitFor() == 0 ? out.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
