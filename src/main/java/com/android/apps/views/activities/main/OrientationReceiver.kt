/*
 * Applies a screen orientation sent by broadcast to the activity and switches the system bars to
 * match.
 */
package com.android.apps.views.activities.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import com.android.apps.extensions.isAction

class OrientationReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.isAction(MainActivity.ACTION_CHANGE_ORIENTATION)) {
            // A missing extra yields -1, so the check below drops the broadcast without touching
            // the orientation or the system bars.
            val orientation = intent.getIntExtra("com.android.apps.views.activities.main.KEY_ORIENTATION", -1)
            if (orientation > -1) {
                activity.requestedOrientation = orientation
                // Landscape hides the system bars in immersive mode
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // Hides both the status and navigation bars and lays content out behind them.
                    // IMMERSIVE keeps ordinary touches from bringing the bars back, while an edge
                    // swipe still reveals them.
                    activity.window.decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE)
                } else {
                    // Every other accepted orientation, such as portrait or sensor modes, clears
                    // all of those flags and shows the bars again.
                    activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_VISIBLE
                }
            }
        }
    }

}
