/*
 * Gives the now-playing screen its data: playback state, queue and downloaded items are read from
 * a single Realm instance that opens on first use and is closed in onCleared. Lyrics come from the
 * API for the current playback id, are split into lines and posted to LiveData. Download status is
 * cached in LiveData and updated only through checkDownloadedItem. Search, downloadability and
 * in-progress download flags are emitted by coroutine-built LiveData. The nested factory passes
 * the three repositories in.
 */
package com.android.apps.views.fragments.child.nowplaying

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import com.android.apps.realm.getDownloadedItemBySongId
import com.android.apps.realm.getDownloadedItems
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.getPlaybackState
import com.android.apps.realm.isSongDownloaded
import com.android.apps.realm.model.RealmDownloadItem
import com.android.apps.realm.model.RealmPlaybackState
import com.android.apps.realm.model.RealmQueue
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.location.LocationRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import io.realm.Realm
import io.realm.RealmResults

class NowPlayingViewModel(
    private val apiRepository: ApiRepository,
    internal val configRepository: UIConfigRepository,
    private val locationRepository: LocationRepository
) : ViewModel() {

    /**
     * Every Realm-backed member uses this instance; opening it lazily puts off the Realm call
     * until a member first needs it.
     */
    private val _realm by lazy {
        Realm.getDefaultInstance()
    }

    val playbackState: RealmPlaybackState by lazy {
        _realm.getPlaybackState()
    }

    val queue: RealmQueue by lazy {
        _realm.getPlayQueue()
    }

    private var _lyrics = MutableLiveData<List<String>>().apply {
        value = listOf()
    }
    val lyrics: LiveData<List<String>> = _lyrics

    val downloadedItems: RealmResults<RealmDownloadItem> by lazy {
        _realm.getDownloadedItems()
    }

    private val _isDownloaded: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>().apply {
            value = _realm.isSongDownloaded(playbackState.id)
        }
    }
    val isDownloaded: LiveData<Boolean> = _isDownloaded

    val isSearchEnabled: LiveData<Boolean> = liveData(block = IsSearchEnabledBlock(this))


    /**
     * postValue lets this run off the main thread; it posts only on a change, so observers get no
     * repeat notifications.
     */
    fun checkDownloadedItem() {
        val isSongDownloaded = _realm.isSongDownloaded(playbackState.id)
        if (isSongDownloaded != isDownloaded.value) {
            _isDownloaded.postValue(isSongDownloaded)
        }
    }

    /**
     * If the current song has no download record, nothing is deleted.
     */
    fun deleteDownloadedItem() {
        val downloadItem = _realm.getDownloadedItemBySongId(playbackState.id)
        if (downloadItem != null) {
            downloadItem.delete()
        }
    }

    @SuppressLint("CheckResult")
    fun fetchLyrics() {
        // An empty id skips the request and leaves the previous lyrics in place.
        if (playbackState.id.isEmpty()) {
            return
        }
        // For example, "a\nb" becomes ["a", "b"]; any error posts an empty list, which clears
        // lyrics from an earlier song.
        apiRepository.getLyrics(playbackState.id)
            .map { it.split("\n") }
            .subscribe({ lyricsList ->
                _lyrics.postValue(lyricsList)
            }, {
                _lyrics.postValue(listOf())
            })
    }

    override fun onCleared() {
        super.onCleared()
        _realm.close()
    }

    // A new LiveData is built on every access.
    val downloadable: LiveData<Boolean>
        get() = liveData {
            emit(configRepository.isDownloadable(locationRepository.location))
        }

    // A new LiveData is built on every access.
    val isDownloading: LiveData<Boolean>
        get() = liveData {
            // A missing record counts as not downloading, so the LiveData emits false.
            val downloadItem = _realm.getDownloadedItemBySongId(playbackState.id)
            emit(downloadItem?.state == RealmDownloadItem.DownloadState.DOWNLOADING)
        }

    class NowPlayingViewModelFactory(
        private val apiRepository: ApiRepository,
        private val configRepository: UIConfigRepository,
        private val locationRepository: LocationRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NowPlayingViewModel(
                apiRepository,
                configRepository,
                locationRepository
            ) as T
        }
    }
}
