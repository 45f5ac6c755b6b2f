/*
 * Gives the home screen the playlists from the UI config and loads the songs of the top-track
 * playlist through the API. The nested factory builds the view model from the config and API
 * repositories.
 */
package com.android.apps.views.fragments.main.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.android.apps.content.playlist.Playlist
import com.android.apps.content.song.Song
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.location.LocationRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import io.reactivex.Observable

class HomeFragmentViewModel(
    private val configRepository: UIConfigRepository,
    private val apiRepository: ApiRepository
) : ViewModel() {

    /**
     * Needed because the view model takes constructor arguments, which the default
     * ViewModelProvider cannot supply.
     */
    class HomeFragmentViewModelFactory(
        private val configRepository: UIConfigRepository,
        private val apiRepository: ApiRepository,
        @Suppress("unused") private val locationRepository: LocationRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeFragmentViewModel(configRepository, apiRepository) as T
    }

    /**
     * These are getters, not stored values. Each access reads the config repository again, so a
     * refreshed config shows up on the next read.
     */
    val topTrackPlaylist: Playlist? get() = configRepository.topTrackPlaylist
    val latestPlaylists: List<Playlist> get() = configRepository.latestPlaylists
    val ranksPlaylists: List<Playlist> get() = configRepository.ranksPlaylists
    val categoriesPlaylist: List<Playlist> get() = configRepository.categoriesPlaylists

    // The first page of the top-track playlist; empty when the config has none.
    fun getTopTrackSongs(): Observable<List<Song>> =
        (topTrackPlaylist?.id as? String)
            ?.let { id -> apiRepository.getPlaylistVideos(id, "").map { it.items } }
            ?: Observable.just(emptyList())
}
