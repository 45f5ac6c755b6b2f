/*
 * Holds one Facebook Audience Network interstitial ad and a counter that decides when to show it,
 * plus a one-shot native ad loader. prepareInterstitialAd destroys any previous ad and starts
 * loading, and after each dismissal the same ad loads again. Callers raise the counter with
 * increaseAdCounting and call showAd when isReachToDisplayAdCounting is true; showAd runs its
 * callback after dismissal or at once. A double-checked singleton shares this state across the
 * app.
 */
package com.android.apps.repository.fb

import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import io.reactivex.Observable

class FBAdRepository private constructor() {

    private var interstitialAd: InterstitialAd? = null
    private var onAdClosed: (() -> Unit)? = null
    /**
     * Counter values at which an ad is due; while empty, no count matches.
     */
    private var displayCounts = emptyArray<Int>()
    /**
     * Only ever incremented, so each count in displayCounts can match at most once.
     */
    private var adCounting = 0

    fun prepareInterstitialAd(context: Context, placementId: String) {
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, placementId).apply {
            setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDismissed(ad: Ad) {
                    // The callback is cleared after running so a later dismissal doesn't call it
                    // again.
                    onAdClosed?.invoke()
                    onAdClosed = null
                    // Ready the next one
                    loadAd()
                }

                override fun onError(ad: Ad, error: AdError) {
                    Log.w(TAG, "Interstitial: ${error.errorMessage}")
                }

                override fun onInterstitialDisplayed(ad: Ad) = Unit
                override fun onAdLoaded(ad: Ad) = Unit
                override fun onAdClicked(ad: Ad) = Unit
                override fun onLoggingImpression(ad: Ad) = Unit
            })
            loadAd()
        }
    }

    /** The ad shows when the counter reaches one of these counts. */
    fun setDisplayAccountAds(counts: Array<Int>) {
        displayCounts = counts
    }

    fun increaseAdCounting() {
        adCounting++
    }

    /**
     * E.g. counts [3, 10] make this true only while the counter is exactly 3 or 10.
     */
    fun isReachToDisplayAdCounting() = adCounting in displayCounts

    /** onClosed runs when the ad is dismissed, or at once when none is loaded. */
    fun showAd(onClosed: () -> Unit) {
        val ad = interstitialAd
        if (ad != null && ad.isAdLoaded && !ad.isAdInvalidated) {
            onAdClosed = onClosed
            // show returns false when it couldn't display, so the stored callback is dropped and
            // run right away below.
            if (ad.show()) return
            onAdClosed = null
        }
        // Reached when no ad is ready or show failed, so the caller's flow continues without
        // waiting.
        onClosed()
    }

    /** Emits the ad once it loads; errors when none fills. */
    fun loadNativeAdvancedAd(context: Context, placementId: String): Observable<NativeAd> = Observable.create { emitter ->
        val nativeAd = NativeAd(context, placementId)
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdLoaded(ad: Ad) {
                emitter.onNext(nativeAd)
                emitter.onComplete()
            }

            override fun onError(ad: Ad, error: AdError) {
                // tryOnError skips delivery when the subscriber has already disposed, instead of
                // raising an undeliverable error.
                emitter.tryOnError(IllegalStateException("Native ad: ${error.errorMessage}"))
            }

            override fun onMediaDownloaded(ad: Ad) = Unit
            override fun onAdClicked(ad: Ad) = Unit
            override fun onLoggingImpression(ad: Ad) = Unit
        })
        nativeAd.loadAd()
    }

    fun destroy() {
        interstitialAd?.destroy()
        interstitialAd = null
        // Drops any pending callback, so one still waiting for a dismissal never runs.
        onAdClosed = null
    }

    companion object {
        private const val TAG = "FBAdRepository"

        @Volatile
        private var INSTANCE: FBAdRepository? = null

        /**
         * Double-checked locking on the volatile field creates at most one instance.
         */
        fun getInstance(): FBAdRepository = INSTANCE ?: synchronized(this) {
            INSTANCE ?: FBAdRepository().also { INSTANCE = it }
        }
    }
}
