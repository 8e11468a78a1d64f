// Stand-in for the phone's MediaMetadataRetriever: metadata from ffprobe, frames from ffmpeg, for a
// path, a (Context, Uri) and a FileDescriptor (Glide's way in).
package video.crop.create.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    private String path;
    private MediaProbe.Info info;

    @Implementation
    protected void setDataSource(String path) {
        open(path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        open(Device.pathOf(context, uri));
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        int number = ReflectionHelpers.getField(fd, "fd");
        try {
            // The offset and length arguments are ignored and the whole file behind the descriptor
            // is opened, unlike Android, which reads only that byte range.
            open(new File("/proc/self/fd/" + number).getCanonicalPath());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void open(String path) {
        info = MediaProbe.info(path);
        if (info == null) {
            throw new IllegalArgumentException("not a video: " + path);
        }
        this.path = path;
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (info == null) {
            return null;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(info.durationMs);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(info.width);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(info.height);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(info.rotation);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT:
                return String.valueOf(info.frameCount);
            case MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE:
                return String.valueOf(info.frameRate);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return "yes";
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return info.hasAudio ? "yes" : null;
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option argument is ignored here, unlike Android, where it picks the previous, next
        // or closest sync frame or the exact closest frame.
        return path == null ? null : MediaProbe.frame(path, timeUs, 0, 0);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        // The option argument is ignored here as well.
        return path == null ? null : MediaProbe.frame(path, timeUs, dstWidth, dstHeight);
    }

    @Implementation
    protected void release() {
        path = null;
        info = null;
    }
}
