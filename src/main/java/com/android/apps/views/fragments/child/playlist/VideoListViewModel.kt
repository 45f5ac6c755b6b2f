/*
 * Loads a channel's or a playlist's videos one page at a time through ApiRepository, appending
 * each page to songs and setting isLoading around each request. Both loaders share one pageToken,
 * so an instance should page through a single source only. updateQueue replaces the stored Realm
 * play queue with a given list, and Factory builds the model with its repository.
 */
package com.android.apps.views.fragments.child.playlist

import android.annotation.SuppressLint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import com.android.apps.content.song.Song
import com.android.apps.extensions.plusAssign
import com.android.apps.realm.getPlayQueue
import com.android.apps.repository.api.ApiRepository

import io.realm.Realm

class VideoListViewModel(private val apiRepository: ApiRepository)
    : ViewModel() {
    /**
     * Starts as an empty list, so observers never receive null before the first page arrives.
     */
    private val _songs = MutableLiveData<List<Song>>().apply {
        value = emptyList()
    }

    val songs: LiveData<List<Song>> = _songs

    val title = MutableLiveData<String>().apply { value = "" }

    // null once the last page has been loaded
    private var pageToken: String? = ""

    private val _isLoading = MutableLiveData<Boolean>().apply {
        value = false
    }

    val isLoading: LiveData<Boolean> = _isLoading

    @SuppressLint("CheckResult")
    fun getChannelSong(id: String) {
        // pageToken starts as "" to request the first page; once it is null, further calls return
        // at once without a request or any change to isLoading.
        pageToken ?: return

        _isLoading.postValue(true)

        // flatMapIterable and toList gather the page's items into a single list, which is emitted
        // only when the source completes.
        apiRepository
                .getChannelVideos(id, pageToken!!)
                .doOnNext {
                    // If the response repeats the token that was sent, for example "abc" sent and
                    // "abc" returned, paging stops by setting the token to null.
                    pageToken = if (it.nextPageToken == pageToken) null else it.nextPageToken
                }
                .map { it.items }
                .flatMapIterable { it }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _songs += it
                    // On error the list is left unchanged, and only the loading flag is cleared.
                    _isLoading.postValue(false)
                }, Consumer<Throwable> { t -> _isLoading.postValue(false); t.printStackTrace() })
    }

    @SuppressLint("CheckResult")
    fun getPlaylistSong(id: String) {
        pageToken ?: return

        _isLoading.postValue(true)
        apiRepository
                .getPlaylistVideos(id, pageToken!!)
                .doOnNext {
                    pageToken = if (it.nextPageToken == pageToken) null else it.nextPageToken
                }
                .map { it.items }
                .flatMapIterable { it }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _songs += it
                    _isLoading.postValue(false)
                }, Consumer<Throwable> { t -> _isLoading.postValue(false); t.printStackTrace() })
    }

    fun updateQueue(songs: List<Song>) {
        // use closes the Realm instance even if clearing or adding fails, and the queue is cleared
        // first so that the result holds exactly the given songs.
        Realm.getDefaultInstance().use {
            it.getPlayQueue().apply {
                clear()
                addAll(songs)
            }
        }
    }

    /**
     * create ignores modelClass and always builds a VideoListViewModel, so the unchecked cast
     * holds only when this class is the one requested.
     */
    class Factory(private val apiRepository: ApiRepository) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return VideoListViewModel(apiRepository) as T
        }
    }
}
