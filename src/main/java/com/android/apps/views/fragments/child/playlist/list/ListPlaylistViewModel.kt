/*
 * Loads playlists page by page and appends each page to one LiveData list. loadPage holds the
 * paging rules. It returns an already complete Completable when the last page has arrived or a
 * load is running. Otherwise it sends the request with the saved token, flags loading while
 * subscribed, stores the next token, and prints and swallows errors. Nothing loads until the
 * caller subscribes to the returned Completable.
 */
package com.android.apps.views.fragments.child.playlist.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.apps.content.playlist.Playlist
import com.android.apps.repository.api.ApiRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ListPlaylistViewModel : ViewModel() {

    private val apiRepository = ApiRepository.getInstance()

    private val _playlist = MutableLiveData<List<Playlist>>()

    /** Every playlist loaded so far, so a recreated screen shows them all. */
    val playlist: LiveData<List<Playlist>> = _playlist

    private val loading = MutableLiveData(false)

    // null once the last page has been loaded
    private var pageToken: String? = ""

    fun isLoading(): LiveData<Boolean> = loading

    fun getChannelPlaylists(channelId: String): Completable = loadPage { token ->
        apiRepository.getChannelPlaylists(channelId, token).map { it.nextPageToken to it.items }
    }

    /** The ids come in one page. */
    fun getPlaylists(ids: Array<String>): Completable = loadPage {
        apiRepository.getPlaylists(ids.toList()).map { null to it }
    }

    private fun loadPage(request: (String) -> Observable<Pair<String?, List<Playlist>>>): Completable {
        val token = pageToken
        if (token == null || loading.value == true) return Completable.complete()
        return request(token)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loading.value = true }
            .doOnNext { (next, items) ->
                pageToken = next?.takeIf(String::isNotEmpty)
                _playlist.value = _playlist.value.orEmpty() + items
            }
            .doFinally { loading.value = false }
            .ignoreElements()
            .doOnError(Throwable::printStackTrace)
            .onErrorComplete()
    }
}
