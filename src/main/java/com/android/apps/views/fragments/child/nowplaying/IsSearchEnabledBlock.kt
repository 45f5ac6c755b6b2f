package com.android.apps.views.fragments.child.nowplaying

import androidx.lifecycle.LiveDataScope

// Emits whether search is enabled in the UI configuration.
internal class IsSearchEnabledBlock(
    private val model: NowPlayingViewModel
) : suspend (LiveDataScope<Boolean>) -> Unit {

    /**
     * Emits a single value each time the block runs; later config changes are not followed.
     */
    override suspend operator fun invoke(liveDataScope: LiveDataScope<Boolean>) {
        liveDataScope.emit(model.configRepository.searchEnable())
    }
}
