// Stand-in for WaveLoadingView (me.itangqi.waveloadingview): a plain View; the app only declares a field of it.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
