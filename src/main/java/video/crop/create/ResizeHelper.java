package video.crop.create;

import android.content.Context;
import android.view.View;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds the one preloaded interstitial that the screens show, and the dialog-sizing calls of the
 * two players (the same sizes as Help's).
 */
public class ResizeHelper {

    // The loaded interstitial, or null while none is loaded. Screens set it back to null once shown.
    public static InterstitialAd interstitialAd;

    /**
     * Loads one interstitial with the unit MySplash.fullscreen_admob_First. A unit of "11" means
     * no ad, so nothing is requested.
     */
    public static void loadInterstitial(Context context) {
        if (MySplash.fullscreen_admob_First.equalsIgnoreCase("11")) {
            return;
        }
        InterstitialAd.load(context, MySplash.fullscreen_admob_First, ConsentSDK.getAdRequest(context), new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    public static void getHeightAndWidth(Context context) {
        Help.width = context.getResources().getDisplayMetrics().widthPixels;
        Help.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setSize(View view, int w, int h, boolean unused) {
        Help.setSize(view, w, h, unused);
    }
}
