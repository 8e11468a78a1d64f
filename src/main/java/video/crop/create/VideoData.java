/*
 * Plain record for one video: id, name, paths, thumbnail Bitmap and Uri.
 */
package video.crop.create;

import android.graphics.Bitmap;
import android.net.Uri;

public class VideoData {
    public long videoId;

    public String videoName;
    public String videoPath;

    public String thvideoPath;
    public Bitmap bmp;
    public Uri videouri;

}
