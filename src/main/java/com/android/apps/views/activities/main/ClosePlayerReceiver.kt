/*
 * Closes the now-playing sheet when a close-player broadcast arrives. It looks the fragment up by
 * the tag NowPlayingFragment's class name and routes the close through its back-press handling.
 */
package com.android.apps.views.activities.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.android.apps.extensions.isAction
import com.android.apps.views.fragments.bottomsheet.FullScreenBottomSheetDialogFragment
import com.android.apps.views.fragments.child.nowplaying.NowPlayingFragment

class ClosePlayerReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, and nothing happens if no fragment has that tag or it is not
        // a full-screen sheet.
        if (intent.isAction(MainActivity.ACTION_CLOSE_PLAYER)) {
            (activity.supportFragmentManager.findFragmentByTag(NowPlayingFragment::class.java.name) as? FullScreenBottomSheetDialogFragment)
                ?.onBackPressed()
        }
    }

}
