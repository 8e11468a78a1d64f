package video.crop.create;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * The application. It keeps the app-open ad (unit MySplash.appopen, "11" means none) and shows it
 * when the app comes back to the foreground, unless needToShow says another full-screen ad or the
 * camera has the screen, and never over MySplash, which shows it itself.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    // True while an interstitial or the camera has the screen: no app-open ad then.
    public static boolean needToShow = false;

    public AppOpenAdManager appOpenAdManager;
    private int startedActivities = 0;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        appOpenAdManager = new AppOpenAdManager();
    }

    /**
     * Calls the listener at once (and asks for an ad) when none is loaded; otherwise shows the ad
     * and calls the listener when it is dismissed or fails to show.
     */
    public void showAdIfAvailable(final Activity activity, final OnShowAdCompleteListener listener) {
        if (appOpenAdManager.isShowingAd) {
            return;
        }
        if (!appOpenAdManager.isAdAvailable()) {
            listener.onShowAdComplete();
            appOpenAdManager.loadAd(activity);
            return;
        }
        appOpenAdManager.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            public void onAdDismissedFullScreenContent() {
                appOpenAdManager.appOpenAd = null;
                appOpenAdManager.isShowingAd = false;
                listener.onShowAdComplete();
                appOpenAdManager.loadAd(activity);
            }

            public void onAdFailedToShowFullScreenContent(AdError adError) {
                appOpenAdManager.appOpenAd = null;
                appOpenAdManager.isShowingAd = false;
                listener.onShowAdComplete();
                appOpenAdManager.loadAd(activity);
            }

            public void onAdShowedFullScreenContent() {
            }
        });
        appOpenAdManager.isShowingAd = true;
        appOpenAdManager.appOpenAd.show(activity);
    }

    /**
     * An activity starting while none other is started means the app came back to the foreground.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1 && !needToShow && !(activity instanceof MySplash)) {
            showAdIfAvailable(activity, new OnShowAdCompleteListener() {
                public void onShowAdComplete() {
                }
            });
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public class AppOpenAdManager {
        AppOpenAd appOpenAd = null;
        boolean isLoadingAd = false;
        boolean isShowingAd = false;

        public void loadAd(Context context) {
            if (isLoadingAd || isAdAvailable() || MySplash.appopen.equalsIgnoreCase("11")) {
                return;
            }
            isLoadingAd = true;
            AppOpenAd.load(context, MySplash.appopen, ConsentSDK.getAdRequest(context), new AppOpenAd.AppOpenAdLoadCallback() {
                public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoadingAd = false;
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    isLoadingAd = false;
                }
            });
        }

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }
    }
}
