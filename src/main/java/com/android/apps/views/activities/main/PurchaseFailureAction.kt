/*
 * Reports a failed purchase with a toast and, when the purchase banner is present, rewrites the
 * banner's text to the same failure message.
 */
package com.android.apps.views.activities.main

import android.widget.TextView
import com.android.apps.R
import com.android.apps.extensions.toast

internal class PurchaseFailureAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.toast(activity.getString(R.string.text_download_unsuccessfully))
        val textView = activity.findViewById<TextView>(R.id.text_iab)
        textView?.setText(R.string.text_download_unsuccessfully)
    }
}
