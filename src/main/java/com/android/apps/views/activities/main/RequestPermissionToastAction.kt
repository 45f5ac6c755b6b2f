/*
 * Shows a toast with string resource s4 when run, using the activity's toast extension.
 */
package com.android.apps.views.activities.main

import com.android.apps.R
import com.android.apps.extensions.toast

internal class RequestPermissionToastAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.toast(messageId = R.string.s4)
    }

}
