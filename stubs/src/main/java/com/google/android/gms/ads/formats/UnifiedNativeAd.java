// Stand-in for the Google Mobile Ads SDK's older native ad type (only named as a list's element type).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
