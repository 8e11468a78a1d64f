// Stand-in for UniversalVideoView (com.universalvideoview): the platform VideoView; auto-rotation is
// not used by the app (it is only switched off).
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public UniversalVideoView(Context context) {
        super(context);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoRotation(boolean auto) {
    }
}
