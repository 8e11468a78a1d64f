// Stand-in for the phone's VideoView playback: once a path or a Uri is set, onPrepared comes on the
// main thread with a MediaPlayer that knows the file's duration and size (ffprobe), and the view
// measures to that size as a phone's does. start, pause,
// seekTo, isPlaying and getCurrentPosition stay Robolectric's.
package video.crop.create.device;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@Implements(VideoView.class)
public class ShadowDeviceVideoView extends ShadowVideoView {

    @Implementation
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        prepare(Device.pathOf(realView.getContext(), path));
    }

    @Implementation
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        prepare(Device.pathOf(realView.getContext(), uri));
    }

    private void prepare(final String path) {
        // A phone's VideoView prepares only once its surface exists, after the first layout, so
        // the posted preparation waits until the view is attached.
        realView.post(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(path);
                    mp.prepare();
                } catch (Exception e) {
                    return;
                }
                setDuration(mp.getDuration());
                // A phone's VideoView learns the clip's size before onPrepared and measures to it.
                ReflectionHelpers.setField(realView, "mVideoWidth", mp.getVideoWidth());
                ReflectionHelpers.setField(realView, "mVideoHeight", mp.getVideoHeight());
                realView.requestLayout();
                if (getOnPreparedListener() != null) {
                    getOnPreparedListener().onPrepared(mp);
                }
            }
        });
    }
}
