/*
 * Drives the home and search screens of a launched MainActivity. It covers the home lists and the
 * see-more button, suggestions while typing, submitted searches whose source changes with the
 * locale and which are saved to history, and a keyword passed in the launch intent. Helpers open
 * search from the home search field, read suggestion rows from the cursor-backed adapter, and
 * submit a query and then read titles from whatever SearchFragment is on top.
 */
package com.android.apps.lists

import android.content.Intent
import android.database.Cursor
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import com.android.apps.R
import com.android.apps.repository.api.ApiRepository
import com.android.apps.stubs.server.ApiServer
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.get
import com.android.apps.utils.prefs.put
import com.android.apps.utils.prefs.prefs
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.child.playlist.PlaylistVideosFragment
import com.android.apps.views.fragments.child.search.SearchFragment
import com.android.apps.views.fragments.main.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

class HomeSearchTest : ListsBase() {
    @Test
    fun homeShowsTopTracksAndPlaylistsAndSeeMoreOpensPlaylist() {
        launch()
        val home = frag<HomeFragment>()
        val top4 = listOf("Rainy Window", "Moonlit Etude", "Neon Summer", "Coffee Steam")
        // Each list is read by binding every adapter item, so rows off screen count too.
        assertEquals(top4, home.list(R.id.list_top_tracks).titles())
        assertEquals(listOf("Lofi Studio", "Piano nights", "Indie Wave", "Editor's picks"), home.list(R.id.list_latest).titles())
        assertEquals(listOf("Indie hits", "Lofi mix"), home.list(R.id.list_ranks).titles())
        assertEquals(listOf("Chill out", "Piano"), home.list(R.id.list_categories).titles())
        click(home.requireView().findViewById(R.id.btn_see_more))
        // The opened playlist may hold more songs, so only its first four are compared with the
        // home top tracks.
        assertEquals(top4, (top as PlaylistVideosFragment).list().titles().take(4))
    }

    private fun openSearch(): SearchFragment {
        launch()
        click(frag<HomeFragment>().requireView().findViewById(R.id.text_search))
        return top as SearchFragment
    }

    private val SearchFragment.box get() = requireView().findViewById<SearchView>(R.id.search_view_fragment_search)

    /**
     * Each suggestion row is a Cursor, and the third column holds the text shown.
     */
    private fun SearchFragment.suggestions() = requireView().findViewById<ListView>(R.id.list_suggestions).adapter.let { a ->
        (0 until a.count).map { (a.getItem(it) as Cursor).getString(2) }
    }

    @Test
    fun typingShowsSuggestions() {
        val search = openSearch()
        search.box.setQuery("mo", false)
        // A real 400 ms sleep sits between two idle calls, so any wait measured in wall-clock time
        // has passed before the suggestions are read.
        idle(1); Thread.sleep(400); idle()
        // Each of the three titles contains mo, ignoring case, including inside Morning.
        assertEquals(listOf("Moonlit Etude", "Acoustic Morning", "Morning Run"), search.suggestions())
    }

    private fun history() = act.prefs(SearchFragment.PREFS_NAME).get(SearchFragment.PREFS_SEARCH_HISTORY, emptySet<String>())

    private fun SearchFragment.submit(q: String): List<String> {
        // true submits the query. Results are read from the SearchFragment on top afterwards,
        // since a submit may open a new one.
        box.setQuery(q, true); idle()
        return (top as SearchFragment).list(R.id.list_results).titles()
    }

    /**
     * vi-rVN makes the device country VN, so searches first go to the special-country API.
     */
    @Test @Config(qualifiers = "vi-rVN")
    fun submittedQueryShowsResultsByCountryAndLandsInHistory() {
        val first = openSearch()
        // opened from home without a keyword, then a blank submit: nothing searched or saved
        assertEquals(emptyList<String>(), first.submit(" "))
        // There is still one back-stack entry, so the blank submit added no results screen.
        assertEquals(1, act.supportFragmentManager.backStackEntryCount)
        // The history holds only its preset entries, and nothing was saved.
        assertEquals(setOf("Alan Walker", "BTS", "Taylor Swift", "EDM"), history())

        assertEquals(listOf("Rainy Window"), first.submit("rain"))
        assertTrue("rain" in history())
        // Switching to en-rUS makes the country not special, so the same query goes to the other
        // source and returns a different song.
        RuntimeEnvironment.setQualifiers("en-rUS")
        assertEquals(listOf("Electric Rain"), (top as SearchFragment).submit("rain"))
        // a failed Jamendo search leaves the search box working
        Preferences.default.put(ApiRepository.KEY_JAMENDO_URL, "http://127.0.0.1:1/")
        // Nothing listens on port 1 of localhost, so this submit fails; its result is not checked.
        first.submit("morning")
        // Points the app back at the stub server on port before the next search.
        ApiServer.pointAppAt(port)
        assertEquals(listOf("Morning Run"), first.submit("run"))
    }

    @Test
    fun intentKeywordSearchesOnce() {
        // The keyword comes in as a launch intent extra.
        launch(Intent().putExtra(MainActivity.KEY_KEYWORD, "rain"))
        // Pausing and resuming must not search the keyword a second time.
        ctl!!.pause().resume(); idle()
        // Two search fragments exist. The one opened first stays empty and only the second shows
        // results, so the keyword was searched once.
        assertEquals(listOf(emptyList(), listOf("Electric Rain")),
            act.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().map { it.list(R.id.list_results).titles() })
    }
}
