// Stand-in for the phone's MediaPlayer on a video file (MediaPlayer.create, setDataSource): the
// file's duration and size come from ffprobe; everything else stays Robolectric's.
package video.crop.create.device;

import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        MediaProbe.Info info = MediaProbe.info(Device.pathOf(RuntimeEnvironment.getApplication(), source));
        if (info != null && getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(info.durationMs, 0));
        }
        super.doSetDataSource(dataSource);
        if (info != null) {
            // A phone's player reports the size as shown, turned by the clip's rotation.
            boolean turned = info.rotation == 90 || info.rotation == 270;
            ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "videoWidth", turned ? info.height : info.width);
            ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "videoHeight", turned ? info.width : info.height);
        }
    }
}
