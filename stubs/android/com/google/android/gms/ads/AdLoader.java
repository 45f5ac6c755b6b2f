// Stand-in for Google Mobile Ads' native AdLoader: answers no fill unless a test sets testAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Each load answers on the main looper, giving the static testAd to the native-ad listener or,
 * failing that, no fill; nothing is fetched, and the context and ad unit id go unused.
 */
public class AdLoader {
    /** Test hook: when set, every native load delivers this ad. */
    public static volatile UnifiedNativeAd testAd;

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
    private final AdListener listener;

    private AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded, AdListener listener) {
        this.onLoaded = onLoaded;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final UnifiedNativeAd ad = testAd;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null && onLoaded != null) {
                onLoaded.onUnifiedNativeAdLoaded(ad);
            } else if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoaded) {
            this.onLoaded = onLoaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onLoaded, listener);
        }
    }
}
