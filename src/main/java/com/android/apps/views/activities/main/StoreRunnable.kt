/*
 * An RxJava Action that opens the store page for one fixed app id when run.
 */
package com.android.apps.views.activities.main

import com.android.apps.extensions.goStore
import io.reactivex.functions.Action

internal class StoreRunnable(private val appId: String, private val activity: MainActivity) :
    Action {
    override fun run() {
        activity.goStore(appId)
    }

}
