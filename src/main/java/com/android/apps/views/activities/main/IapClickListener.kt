/*
 * Handles taps on the in-app purchase banner for one configured SKU. If the billing repository
 * already reports that SKU as purchased, the banner text is hidden and the main layout padding is
 * recalculated from the bottom player bar's height. Otherwise the tap is logged to Firebase
 * Analytics with the SKU, and a purchase flow of type "inapp" starts for it.
 */
package com.android.apps.views.activities.main

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.android.apps.R
import com.android.apps.components.player.bar.PlayerBarView
import com.android.apps.extensions.gone
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.google.firebase.analytics.FirebaseAnalytics

internal class IapClickListener(
    private val iap: UIConfigRepository.Config.IAP,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.billingRepository.isPurchased(iap.sku)) {
            activity.updateMainLayoutPadding(
                1f,
                activity.findViewById<PlayerBarView>(R.id.bottom_player_bar).height
            )
            val iapTextView = activity.findViewById<TextView>(R.id.text_iab)
            iapTextView.gone()
        } else {
            val analytics = FirebaseAnalytics.getInstance(v.context)
            analytics.logEvent(
                "click_iap_banner",
                bundleOf("sku" to iap.sku)
            )
            activity.billingRepository.launchPurchase(activity, "inapp", iap.sku)
        }
    }

}
