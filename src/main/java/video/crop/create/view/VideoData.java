/*
 * Plain holder for one video entry: media store id, thumbnail and video paths, display name,
 * content URI and bitmap.
 */
package video.crop.create.view;

import android.graphics.Bitmap;
import android.net.Uri;

public class VideoData {

	public long videoId;
	public String thvideoPath;
	public String videoPath;
	public String videoName;
	public Uri videouri;
	public Bitmap bmp;

	public VideoData() {
		super();
	}

}
