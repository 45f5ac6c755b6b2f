// Stand-in for Google Mobile Ads' InterstitialAd: answers no fill unless a test sets testFill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** Test hook: when true, loads fill. */
    public static volatile boolean testFill;
    /** Test hook: the ad last shown; a test closes it with closeShownAd(). */
    public static volatile InterstitialAd lastShown;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return listener;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = testFill;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        lastShown = this;
        if (listener != null) listener.onAdOpened();
    }

    /** Test hook: the user closes the ad last shown. */
    public static void closeShownAd() {
        InterstitialAd ad = lastShown;
        lastShown = null;
        if (ad != null && ad.listener != null) ad.listener.onAdClosed();
    }
}
