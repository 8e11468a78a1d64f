// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): its GIF decoder is Android
// native code that can't load on this JVM, so this is a plain ImageView (shows a still image).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
