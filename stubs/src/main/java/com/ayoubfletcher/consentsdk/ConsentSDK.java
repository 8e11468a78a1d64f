// Stand-in for ConsentSDK (com.ayoubfletcher.consentsdk), the GDPR consent helper: no consent service
// is asked; the user is outside the EEA, so no form is needed and ads are requested without consent extras.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    private final Context context;

    ConsentSDK(Context context) {
        this.context = context;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return false;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    // Outside the EEA no form is shown: the (never shown) dialog is made for the caller to dismiss,
    // and the result is reported at once.
    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new Dialog(context);
        callback.onResult(false);
    }

    public abstract static class ConsentCallback {

        public abstract void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {

        public static Dialog dialog;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String customLogTag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyUrl) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }
}
