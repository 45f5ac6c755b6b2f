package com.android.apps.views.activities.main

import android.content.Intent
import android.net.Uri
import android.provider.Settings

internal class ManageOverlayPermissionAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${activity.packageName}")
        )
        // Opens the overlay-permission settings for this app. The result returns under
        // request code 9123.
        activity.startActivityForResult(intent, 9123)
    }

}
