/*
 * Holds one video's name, path, duration, size and content Uri as public fields, with getters that
 * return them unchanged.
 */
package video.extra.createvideo;

import android.net.Uri;

public class CraeteVideoData {

    public String videoname;
    public String videopath;
    public String videoduration;
    public String videosize;
    public Uri uri;

    /**
     * Stores every argument as given, with no checks, so null or empty strings pass straight
     * through to the getters.
     */
    public CraeteVideoData(String videoname, String videopath, String videoduration, String videosize, Uri uri) {
        this.videoname = videoname;
        this.videopath = videopath;
        this.videoduration = videoduration;
        this.videosize = videosize;
        this.uri=uri;
    }

    public String getVideoName() {
        return this.videoname;
    }

    public String getVideoPath() {
        return this.videopath;
    }

    public String getDuration() {
        return this.videoduration;
    }

    public String getSize() {
        return this.videosize;
    }
    public Uri getURI() {
        return this.uri;
    }
}
