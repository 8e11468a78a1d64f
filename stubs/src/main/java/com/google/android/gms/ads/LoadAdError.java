// Stand-in for the Google Mobile Ads SDK: the error of a failed load (here always "no fill", code 3).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
