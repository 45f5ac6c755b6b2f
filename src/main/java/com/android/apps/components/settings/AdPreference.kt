/*
 * A settings row that shows one native ad inside its bound item view, either an AdMob unified
 * native ad or a Facebook Audience Network native ad. Each bind clears the item view and then
 * renders the AdMob ad if there is one, otherwise the Facebook ad. Both paths inflate the same
 * native ad layout, fill in the headline, body and call-to-action text, add a media view and
 * register the views with the ad SDK. If both ads are null, the row stays empty.
 */
package com.android.apps.components.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import com.android.apps.R
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.MediaView as AdmobMediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class AdPreference(context: Context,
                   private val ad: UnifiedNativeAd?,
                   private val nativeAd: NativeAd?) : Preference(context) {

    init {
        // The root of this layout is cast to ViewGroup in onBindViewHolder, so it must be a
        // ViewGroup or binding throws.
        this.layoutResource = R.layout.layout_prefs
    }

    private fun renderAdmob(parentView: ViewGroup, ad: UnifiedNativeAd){

        val unifiedNativeAdView = UnifiedNativeAdView(context)

        // Passing false for attachToRoot makes inflate return the inflated layout rather than the
        // wrapper, so it is added by hand on the next line.
        val adView = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, unifiedNativeAdView, false)
        unifiedNativeAdView.addView(adView)
        parentView.addView(unifiedNativeAdView)

        adView.findViewById<TextView>(R.id.text_headline).text = ad.headline
        // The SDK tracks impressions and clicks through the asset views assigned to the wrapper,
        // not through the text set on them.
        unifiedNativeAdView.headlineView = adView.findViewById<TextView>(R.id.text_headline)
        adView.findViewById<TextView>(R.id.text_body).text = ad.body
        unifiedNativeAdView.bodyView = adView.findViewById<TextView>(R.id.text_body)

        adView.findViewById<FrameLayout>(R.id.frame_layout_image_ad).apply {
            val mediaView = AdmobMediaView(this@AdPreference.context).apply {
                setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            }
            addView(mediaView)
            unifiedNativeAdView.mediaView = mediaView
        }

        adView.findViewById<TextView>(R.id.text_call_to_action).text = ad.callToAction
        unifiedNativeAdView.callToActionView = adView.findViewById<TextView>(R.id.text_call_to_action)

        // This is called last, after every asset view has been assigned.
        unifiedNativeAdView.setNativeAd(ad)
    }

    private fun renderFbAd(parentView: ViewGroup, ad: NativeAd){
        // Unregister last ad
        ad.unregisterView()

        val adView = NativeAdLayout(context)
        val adContentView = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, adView, false)
        adView.addView(adContentView)
        parentView.addView(adView)

        val mediaView = MediaView(context)

        // Set the Text.
        adContentView.findViewById<TextView>(R.id.text_headline).text = ad.advertiserName
        adContentView.findViewById<TextView>(R.id.text_body).text = ad.adBodyText

        // Replace the ad choices view.
        adContentView.findViewById<LinearLayout>(R.id.layout_ad_choice_wrapper).removeAllViews()
        // AdOptionsView is given the NativeAdLayout as its container, so the two must be the same
        // view tree.
        val adOptionsView = AdOptionsView(adContentView.context, ad, adView)
        adContentView.findViewById<LinearLayout>(R.id.layout_ad_choice_wrapper).addView(adOptionsView)
        adContentView.findViewById<FrameLayout>(R.id.frame_layout_image_ad).addView(mediaView)
        adContentView.findViewById<TextView>(R.id.text_call_to_action).apply {
            text = ad.adCallToAction
        }
        // Clickable areas of the ad.
        val clickableViews = listOf(
                adContentView.findViewById<TextView>(R.id.text_headline),
                adContentView.findViewById<TextView>(R.id.text_call_to_action)
        )

        // Only the headline and call-to-action are clickable; the media view is passed separately
        // so the SDK can fill it.
        ad.registerViewForInteraction(adContentView, mediaView, clickableViews)

    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // A bound item view may be bound again; the earlier ad is removed first.
        (holder.itemView as ViewGroup).removeAllViews()

        ad?.also {
            renderAdmob(holder.itemView as ViewGroup, it)
            // Returning here keeps the Facebook ad from also rendering when both ads are set.
            return
        }

        nativeAd?.also {
            renderFbAd(holder.itemView as ViewGroup, it)
        }
    }
}
