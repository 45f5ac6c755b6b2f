/*
 * Shows the activity's permission request dialog when a broadcast with the request-permission
 * action arrives; broadcasts with any other action are ignored.
 */
package com.android.apps.views.activities.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class PermissionRequireReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == MainActivity.ACTION_REQUEST_PERMISSION) {
            activity.showRequestPermissionDialog()
        }
    }
}
