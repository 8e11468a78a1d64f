package video.extra.model;

/**
 * The clip being cut and its chosen range: start and stop in milliseconds, and the position
 * playback had reached.
 */
public class VideoPlayerState {

    private String filename;
    private int start = 0;
    private int stop = 0;
    private int currentTime = 0;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * The length of the range in milliseconds.
     */
    public int getDuration() {
        return stop - start;
    }
}
