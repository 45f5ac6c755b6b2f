package com.android.apps.views.activities.main

import com.android.apps.extensions.isAppInstalled

/**
 * Returns the first app id, starting at [index], that is not installed, or an empty string.
 */
internal class AppIdFinder(private val activity: MainActivity) :
    (List<String>, Int) -> String {
    override fun invoke(appIds: List<String>, index: Int): String {
        if (index >= appIds.size) return ""
        val appId = appIds[index]
        // Recurses once per installed id, so depth grows with the list. For example, ids [a, b]
        // with only a installed return b.
        return if (!activity.isAppInstalled(appId)) appId
        else invoke(appIds, index + 1)
    }

}
