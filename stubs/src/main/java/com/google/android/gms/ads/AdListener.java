// Stand-in for the Google Mobile Ads SDK: the listener an AdLoader reports its failure to.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
