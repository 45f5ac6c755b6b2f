/*
 * Keeps a single interstitial ad in a process-wide object: prepareAd creates and loads it, and
 * showAd shows it with a callback, which the close listener runs once and then loads the next ad.
 * Native ads are wrapped in an Observable that emits one ad or an error.
 */
package com.android.apps.utils.admob

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import io.reactivex.Observable

object AdmobUtils {

    private var interstitialAd: InterstitialAd? = null
    /**
     * At most one pending callback; it is set only when an ad is shown.
     */
    private var closedAction: (() -> Unit)? = null

    /**
     * Each call replaces the previous interstitial with a new one and starts loading it.
     */
    fun prepareAd(context: Context, adUnitId: String) {
        interstitialAd = InterstitialAd(context).apply {
            this.adUnitId = adUnitId
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    closedAction?.invoke()
                    // Cleared after running, so a callback fires only for the showing it was set
                    // for.
                    closedAction = null
                    // Ready the next one
                    loadAd(AdRequest.Builder().build())
                }
            }
            loadAd(AdRequest.Builder().build())
        }
    }

    /** Emits the ad once it loads; errors when none fills. */
    fun rxLoadNativeAdvance(context: Context, adUnitId: String): Observable<UnifiedNativeAd> = Observable.create { emitter ->
        AdLoader.Builder(context, adUnitId)
            .forUnifiedNativeAd {
                emitter.onNext(it)
                // One ad is emitted and the stream completes.
                emitter.onComplete()
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    // tryOnError does nothing once the subscriber has disposed, rather than
                    // sending the error to the global handler.
                    emitter.tryOnError(IllegalStateException("Native ad failed to load: $errorCode"))
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /** onClosed runs when the ad is closed, or at once when none is loaded. */
    fun showAd(onClosed: () -> Unit) {
        val ad = interstitialAd
        // If prepareAd was never called or the ad has not loaded, the callback runs synchronously.
        if (ad?.isLoaded == true) {
            closedAction = onClosed
            ad.show()
        } else {
            onClosed()
        }
    }
}
