/*
 * Holds the search screen's state as read-only LiveData, each backed by a private mutable copy:
 * suggestions, search results, search state and saved query history. Suggestion and search calls
 * return Rx streams from the repository that post their results into LiveData and turn errors into
 * empty lists. History is kept as a string set in SharedPreferences and mirrored into LiveData.
 */
package com.android.apps.views.fragments.child.search

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.reactivex.Observable
import io.reactivex.Single
import com.android.apps.content.song.Song
import com.android.apps.repository.api.ApiRepository
import com.android.apps.utils.prefs.get
import com.android.apps.utils.prefs.put

class SearchFragmentViewModel(
    private val apiRepository: ApiRepository,
    private val prefs: SharedPreferences
) : ViewModel() {

    enum class State {
        IDLE,
        SUGGESTING,
        SEARCHING
    }

    class SearchFragmentViewModelFactory(
        private val apiRepository: ApiRepository,
        private val prefRepository: SharedPreferences
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SearchFragmentViewModel(apiRepository, prefRepository) as T
        }
    }

    private val _suggestions by lazy { MutableLiveData<List<String>>() }
    private val _searchResults by lazy { MutableLiveData<List<Song>>() }
    private val _state by lazy { MutableLiveData<State>().apply { value = State.IDLE } }
    /**
     * Reads the saved set once, so the list starts with whatever history was persisted.
     */
    private val _histories by lazy {
        MutableLiveData<List<String>>().apply {
            value = prefs.get<Set<String>>(SearchFragment.PREFS_SEARCH_HISTORY, emptySet()).toList()
        }
    }

    /**
     * Reading each lazy delegate here creates the backing LiveData during construction, including
     * the history load.
     */
    val suggestions: LiveData<List<String>> = _suggestions
    val searchResults: LiveData<List<Song>> = _searchResults
    val state: LiveData<State> = _state
    val histories: LiveData<List<String>> = _histories

    fun getQuerySuggestion(query: String): Observable<List<String>> {
        return apiRepository.getQuerySuggestion(query)
            .onErrorReturnItem(emptyList())
            .doOnNext { _suggestions.postValue(it) }
    }

    fun saveQueryToHistory(query: String) {
        // Works on a mutable copy of the stored set. A query that is already saved causes no write
        // and no post.
        val histories = prefs.get<Set<String>>(SearchFragment.PREFS_SEARCH_HISTORY, emptySet()).toMutableSet()
        if (!histories.contains(query)) {
            histories.add(query)
            prefs.put(SearchFragment.PREFS_SEARCH_HISTORY, histories)
            _histories.postValue(histories.toList())
        }
    }

    fun updateSearchResult(results: List<Song>) {
        _searchResults.postValue(results)
    }

    fun updateState(state: State) {
        _state.postValue(state)
    }

    fun getSearchResults(query: String, isSpecialCountry: Boolean): Single<out List<Song>> {
        // Posted as soon as this is called, even before anyone subscribes to the returned Single.
        _state.postValue(State.SEARCHING)
        return ((if (isSpecialCountry) {
            apiRepository.getSearchResults(query)
                .map { it.songs }
                .onErrorReturn { emptyList() }
        } else {
            apiRepository.searchJamendo(query, "YOUR_JAMENDO_CLIENT_ID")
                .map { it.songs }
                .onErrorReturn { emptyList() }
        }))
            .firstOrError()
            .doFinally { _state.postValue(State.IDLE) }
    }
}
