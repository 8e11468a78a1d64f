package video.crop.create;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a video file to one app, the way VideoPlayerEU's Instagram button does.
 */
public class ShareHelper {

    public static final String INSTAGRAM = "com.instagram.android";

    /**
     * The file goes out as a FileProvider content Uri with type video/*, in a chooser limited to
     * the package named by target.
     */
    public static void shareVideo(Activity activity, String path, String target) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, "Video Crop");
        Uri videoUri = FileProvider.getUriForFile(activity, "video.crop.create.provider", new File(path));
        share.setType("video/*");
        share.setPackage(target);
        share.putExtra(Intent.EXTRA_STREAM, videoUri);
        activity.startActivity(Intent.createChooser(share, "Share video using"));
    }
}
