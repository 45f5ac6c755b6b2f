/*
 * A search screen that turns typed text into debounced suggestion requests and turns submitted
 * queries into saved history, a results fetch and a pushed copy of itself carrying the keyword and
 * songs in its arguments. The view model holds suggestions, histories and results as observable
 * data, and the observers here swap them into the suggestion list and the song list. A view model
 * state switches between SUGGESTING and IDLE as focus and results change. initialViewComponent
 * reads the view through requireView, so it needs the view to already exist.
 */
package com.android.apps.views.fragments.child.search

import android.content.SharedPreferences
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Bundle
import android.provider.BaseColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.lifecycle.ownRx
import com.android.apps.components.recyclerview.adapter.SongsAdapter
import com.android.apps.content.song.Song
import com.android.apps.databinding.FragmentSearchBinding
import com.android.apps.extensions.getBinding
import com.android.apps.extensions.inflateBinding
import com.android.apps.extensions.setDropdownAnchor
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.location.LocationRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.utils.admob.AdmobUtils
import com.android.apps.utils.fragment.push
import com.android.apps.utils.fromSearchView
import com.android.apps.utils.prefs.prefs
import com.android.apps.utils.prefs.put
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.BaseFragment
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class SearchFragment : BaseFragment() {

  /**
   * Built on first access through requireContext, so the fragment must be attached by then. The
   * view model factory below reads the same store, so saved and read history share one preferences
   * file.
   */
  private val prefs: SharedPreferences by lazy {
    requireContext().prefs(PREFS_NAME)
  }

  private val configRepository: UIConfigRepository by lazy { UIConfigRepository.getInstance() }

  private val locationRepository by lazy {
    LocationRepository.getInstance(requireContext())
  }
  private val viewModel: SearchFragmentViewModel by viewModels {
    SearchFragmentViewModel.SearchFragmentViewModelFactory(
      ApiRepository.getInstance(),
      prefs
    )
  }
  /**
   * Assigned in initialVariable and bound to the suggestion list in initialViewComponent, so
   * initialVariable must run first.
   */
  private lateinit var suggestionAdapter: SimpleCursorAdapter

  private val songAdapter: SongsAdapter = SongsAdapter()

  companion object {
    const val KEY_SONGS = "com.android.apps.views.fragments.child.search.KEY_SONG"
    const val KEY_FROM_HOME = "com.android.apps.views.fragments.child.search.KEY_FROM_HOME"
    const val PREFS_NAME = "com.android.apps.views.fragments.child.search.SearchPrefs"

    private const val PREFS_PREFIX = "com.android.apps.views.fragments.child.search"
    const val PREFS_SEARCH_HISTORY = "${PREFS_PREFIX}.SearchHistory"

    // Kept in the companion, so the count is shared by every instance and lasts for the process
    // rather than for one screen.
    var counterForDisplayAd: Int = 0

    // Songs are stored as a typed array because they are read back with getSerializable and cast
    // to Array<Song> in initialViewComponent.
    fun getInstance(
      keyword: String = "",
      songs: List<Song>,
      fromHome: Boolean = false
    ): SearchFragment {
      return SearchFragment().apply {
        arguments = bundleOf(
          MainActivity.KEY_KEYWORD to keyword,
          KEY_SONGS to songs.toTypedArray(),
          KEY_FROM_HOME to fromHome
        )
      }
    }
  }

  override fun initialVariable() {
    // The cursor starts as null until an observer swaps one in. The "image" and "text" column
    // names must match the columns built in buildSuggestionCursor.
    suggestionAdapter = SimpleCursorAdapter(
      requireContext(),
      R.layout.item_suggestion,
      null,
      arrayOf("image", "text"),
      intArrayOf(android.R.id.icon1, android.R.id.text1),
      CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
    )
  }

  override fun initialViewComponent() {
    // Seeds the history only when the key is missing, so a history the user has emptied is not
    // refilled.
    if (prefs.contains(PREFS_SEARCH_HISTORY).not())
      prefs.put(
        PREFS_SEARCH_HISTORY,
        listOf(
          "Alan Walker", "BTS", "Taylor Swift", "EDM"
        )
      )

    Glide.with(this).asGif().load(R.raw.loading)
      .into(requireView().findViewById<ImageView>(R.id.image_loading))
    getBinding<FragmentSearchBinding>()?.viewModel = viewModel

    requireView().findViewById<RecyclerView>(R.id.list_results).apply {
      adapter = songAdapter
    }
    requireView().findViewById<Toolbar>(R.id.toolbar_fragment_search).setNavigationOnClickListener {
      activity?.onBackPressed()
    }

    val searchView = requireView().findViewById<SearchView>(R.id.search_view_fragment_search)

    getSearchAutoCompleteView()?.run {
      // A threshold of 0 lets the dropdown open before anything is typed. After the first
      // submission it is raised to 3 at the doOnNext step.
      threshold = 0
      setDropDownBackgroundResource(R.color.colorBarBackground)
      setDropDownAnchor(R.id.toolbar_fragment_search)

      val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar_fragment_search)
      searchView.setDropdownAnchor(toolbar)
    }

    searchView.setOnFocusChangeListener { _, hasFocus ->
      if(hasFocus)
        viewModel.updateState(SearchFragmentViewModel.State.SUGGESTING)
      else
        viewModel.updateState(SearchFragmentViewModel.State.IDLE)
    }

    // For triggering suggestions while typing
    val queryPublisher = PublishSubject.create<String>()
    // Waits 300 ms after the last emission and drops blank text and repeats of the previous text.
    // switchMap then drops an unfinished suggestion request once newer text arrives. The
    // subscriber ignores the values because suggestions reach the UI through the view model's
    // observable data.
    fromSearchView(searchView, queryPublisher)
      .observeOn(AndroidSchedulers.mainThread())
      .observeOn(Schedulers.io())
      .debounce(300, TimeUnit.MILLISECONDS, Schedulers.io())
      .filter(Predicate<String> { it.isNotBlank() }).distinctUntilChanged()
      .switchMap(viewModel::getQuerySuggestion)
      .subscribe({ }, { it.printStackTrace() })
      .let { ownRx(it) }

    // For moving to search Result
    queryPublisher.distinctUntilChanged()
      .doOnNext(Consumer<String> {
        getSearchAutoCompleteView()?.threshold = 3
        viewModel.saveQueryToHistory(it)
        requireView().findViewById<SearchView>(R.id.search_view_fragment_search).clearFocus()
      })
      .flatMapSingle(Function { query: String ->
        val isSpecialCountry = configRepository.isSpecialCountry(locationRepository.location)
        viewModel.getSearchResults(query, isSpecialCountry)
      })
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ result ->
        requireView().findViewById<SearchView>(R.id.search_view_fragment_search).let { searchView ->
          performMoveToSearchResult(searchView.query.toString(), result)
        }
      }, { it.printStackTrace() })
      .let { ownRx(it) }

    // The state is IDLE only when focus is lost and results are non-empty. For example, losing
    // focus with no results still leaves the state at SUGGESTING.
    searchView.setOnQueryTextFocusChangeListener { view, hasFocus ->
      viewModel.updateState(
        if (hasFocus.not() && viewModel.searchResults.value.isNullOrEmpty().not())
          SearchFragmentViewModel.State.IDLE
        else
          SearchFragmentViewModel.State.SUGGESTING
      )
    }

    requireView().findViewById<ListView>(R.id.list_suggestions).apply {
      adapter = suggestionAdapter
      onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val suggestion = (suggestionAdapter.getItem(position) as Cursor).getString(2)
        searchView.setQuery(suggestion, true)
      }
    }

    subscribeUI()

    // if keyword available then initial search
    arguments?.getString(MainActivity.KEY_KEYWORD, "")?.takeIf { it.isNotEmpty() }?.let {
      // initial search view
      searchView.setQuery(it, false)
    }

    // if search result contained in bundle
    arguments?.getSerializable(KEY_SONGS)
      ?.let { it as Array<Song> }
      ?.toList()
      ?.takeIf { it.isNotEmpty() }
      ?.also {
        // show song
        viewModel.updateSearchResult(it)
      } ?: run {
      // if opened from home, start suggesting and submit the current query
      if (arguments?.getBoolean(KEY_FROM_HOME, false) == true) {
        viewModel.updateState(SearchFragmentViewModel.State.SUGGESTING)
        searchView.query.takeIf { it.isNotEmpty() }?.let {
          searchView.setQuery(it, true)
        }
      }
    }
  }

  override fun getLayoutId() = R.layout.fragment_search

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflateBinding(inflater, getLayoutId(), container)

  private fun subscribeUI() {
    // Suggestion
    viewModel.suggestions.observe(this) {
      // Search suggestions get the search icon.
      it?.let { suggestions -> buildSuggestionCursor(suggestions, false) }
        ?.let { cursor ->
          suggestionAdapter.swapCursor(cursor)
        }
    }
    // Suggestion from Search Histories
    viewModel.histories.observe(this) {
      // History suggestions get the clock icon. An empty history is skipped, so the previous
      // cursor stays in place.
      if (!it.isNullOrEmpty()) {
        buildSuggestionCursor(it, true).let { cursor ->
          suggestionAdapter.swapCursor(cursor)
          suggestionAdapter.notifyDataSetChanged()
        }
      }
    }
    viewModel.searchResults.observe(this) {
      it?.let { songs -> songAdapter.submitList(songs) }
    }
  }

  private fun buildSuggestionCursor(suggestions: List<String>, isFromHistory: Boolean): Cursor {
    val icon = if(isFromHistory) R.drawable.ic_time_machine_svg else R.drawable.ic_search_svg

    // CursorAdapter needs an _id column, so each row uses its list index as the id.
    return MatrixCursor(arrayOf(BaseColumns._ID, "image", "text")).apply {
      suggestions.forEachIndexed { index, suggestion ->
        addRow(arrayOf(index, icon, suggestion))
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Dropping focus on pause closes the dropdown, and the focus listeners move the state
    // accordingly.
    requireView().findViewById<SearchView>(R.id.search_view_fragment_search)?.clearFocus()
  }

  private fun getSearchAutoCompleteView(): SearchView.SearchAutoComplete? {
    return requireView().findViewById<SearchView>(R.id.search_view_fragment_search)
      .findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
  }

  private fun performMoveToSearchResult(
    searchQuery: String,
    songs: List<Song>
  ) {
    // The counter is incremented before the check. If searchIntersAd contains 3, the third
    // navigation in the process shows the ad and only navigates from its callback.
    counterForDisplayAd++
    if (counterForDisplayAd in configRepository.searchIntersAd) {
      AdmobUtils.showAd {
        navigateToSearchResult(searchQuery, songs)
      }
    } else {
      navigateToSearchResult(searchQuery, songs)
    }
  }

  private fun navigateToSearchResult(
    searchQuery: String,
    songs: List<Song>
  ) {
    // Resets the search box to the keyword this instance was opened with, or to an empty string,
    // so going back shows the earlier query and not the new one.
    arguments?.getString(MainActivity.KEY_KEYWORD, "")?.let {
      requireView().findViewById<SearchView>(R.id.search_view_fragment_search).setQuery(it, false)
    }
    parentFragmentManager.push(
      getInstance(searchQuery, songs),
      containerId = R.id.layout_main_wrapper,
      addToBackStack = true
    )
    // Runs the push right away, so the new fragment is in place before the state update below.
    parentFragmentManager.executePendingTransactions()

    // update local state
    viewModel.searchResults.value?.isEmpty().let {
      // Non-empty results give false here, which leads to IDLE. Empty results or a null value
      // (giving null) lead to SUGGESTING.
      if (it == false)
        viewModel.updateState(SearchFragmentViewModel.State.IDLE)
      else
        viewModel.updateState(SearchFragmentViewModel.State.SUGGESTING)
    }
  }
}
