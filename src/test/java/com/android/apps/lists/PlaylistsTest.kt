/*
 * Covers opening playlists from home, paging, play-all, and creating, renaming, clearing, deleting
 * and filling Realm playlists through menus and dialogs. Tests launch MainActivity, click rows
 * found by title, and read state back either from the list on screen or from Realm. Helpers pick
 * an entry in the open action-menu bottom sheet, reach the AlertDialog of a dialog fragment, type
 * a playlist name and confirm it, and switch to the playlist tab.
 */
package com.android.apps.lists

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.PlaylistGridClickListener
import com.android.apps.content.playlist.Playlist
import com.android.apps.content.song.Song
import com.android.apps.realm.createPlaylist
import com.android.apps.realm.getPlaybackState
import com.android.apps.realm.getPlaylists
import com.android.apps.realm.getPlayQueue
import com.android.apps.repository.api.ApiRepository
import com.android.apps.stubs.server.ApiServer
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.put
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.views.fragments.child.nowplaying.NowPlayingFragment
import com.android.apps.views.fragments.child.playlist.ChannelVideosFragment
import com.android.apps.views.fragments.child.playlist.PlaylistVideosFragment
import com.android.apps.views.fragments.child.playlist.RealmPlaylistVideosFragment
import com.android.apps.views.fragments.child.playlist.list.ListPlaylistFragment
import com.android.apps.views.fragments.dialog.ActionMenuBottomSheetDialog
import com.android.apps.views.fragments.dialog.AddToPlaylistDialog
import com.android.apps.views.fragments.dialog.SetPlaylistNameDialog
import com.android.apps.views.fragments.main.PlaylistFragment
import com.android.apps.views.fragments.main.home.HomeFragment
import com.google.android.material.tabs.TabLayout
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class PlaylistsTest : ListsBase() {
    /**
     * The expected order of the Indie hits playlist across both of its pages.
     */
    private val indieHits = listOf("Neon Summer", "Open Road", "Golden Hour", "Paper Lanterns", "Coffee Steam", "Moonlit Etude")

    @Test
    fun channelIdAndIdListOpenTheirPlaylists() {
        launch()
        // A channel in the latest list opens the list of its playlists.
        click(frag<HomeFragment>().list(R.id.list_latest).shown("Lofi Studio"))
        val channel = listOf("Lofi mix", "Chill out", "Top tracks")
        assertEquals(channel, (top as ListPlaylistFragment).list().titles())
        recreate() // all pages still shown
        assertEquals(channel, (top as ListPlaylistFragment).list().titles())
        val home = frag<HomeFragment>()
        // A Playlist holding two ids opens a list of those two playlists. The click handler is
        // called directly, with any view.
        PlaylistGridClickListener(Playlist(listOf("PLPianoNight3", "PLIndieHits04"), "Mix", "")).onClick(home.requireView()); idle()
        assertEquals(listOf("Piano nights", "Indie hits"), (top as ListPlaylistFragment).list().titles())
    }

    /**
     * A fixed screen size fixes how many rows fit on screen.
     */
    @Test @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun artistChannelShowsEachPageOnce() {
        launch()
        // Sets the now-playing channel in Realm before the player opens, so navigating to the
        // channel uses this id.
        Realm.getDefaultInstance().use { it.getPlaybackState().update { channelId = "UCLofiStudio01"; subtitle = "Lofi Studio" } }
        NowPlayingFragment.show(act.supportFragmentManager); idle()
        // This broadcast moves from the player to the channel screen.
        act.sendBroadcast(Intent(NowPlayingFragment.ACTION_NAVIGATE_TO_CHANNEL_FRAGMENT)); idle()
        // Four titles with none repeated show that each page was added once.
        assertEquals(listOf("Rainy Window", "Coffee Steam", "Late Bus Home", "Paper Lanterns"), (top as ChannelVideosFragment).list().titles())
    }

    private fun openIndieHits(): PlaylistVideosFragment {
        launch()
        click(frag<HomeFragment>().list(R.id.list_ranks).shown("Indie hits"))
        return top as PlaylistVideosFragment
    }

    @Test @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun playlistPagesTwiceWithoutRepeatsThenStops() {
        launch()
        // a failed first page may be asked for again
        Preferences.default.put(ApiRepository.KEY_API_URL, "http://127.0.0.1:1/")
        click(frag<HomeFragment>().list(R.id.list_ranks).shown("Indie hits"))
        val f = top as PlaylistVideosFragment
        // Nothing loads while the URL points at a closed port.
        assertEquals(0, f.list().adapter!!.itemCount)
        ApiServer.pointAppAt(port)
        // load() is called by hand after the URL is restored, and the failed attempt must not
        // block it.
        f.load(); idle()
        // the first page fits on this screen, so the second is asked for when it has loaded
        assertEquals(indieHits, f.list().titles())
    }

    @Test
    fun playAllFillsQueueAndPlaysFirstSong() {
        val f = openIndieHits()
        click(f.requireView().findViewById(R.id.btn_play_all))
        // The queue in Realm must match the shown list: the same titles in the same order.
        Realm.getDefaultInstance().use { assertEquals(f.list().titles(), it.getPlayQueue().items.map { s -> s.title }) }
        // Drains all started services and keeps the last one, which must be the play command.
        val sent = generateSequence { shadowOf(act.application).nextStartedService }.last()
        assertEquals(MusicStreamingServices.ACTION_PLAY, sent.action)
        // Index 0 means play starts at the first song.
        assertEquals(0, sent.getIntExtra(MusicStreamingServices.KEY_INDEX, -1))
    }

    /**
     * Finds the action menu by its class-name tag in f's child manager and clicks the row titled
     * entry. All rows are bound, so the entry is found even off screen.
     */
    private fun menu(f: Fragment, entry: String) = click(
        (f.childFragmentManager.findFragmentByTag(ActionMenuBottomSheetDialog::class.java.name) as Fragment)
            .list(R.id.list_actions).items().first { it.text() == entry })

    /**
     * single() throws unless exactly one dialog of type T is open.
     */
    private inline fun <reified T : DialogFragment> Fragment.dialog() =
        (childFragmentManager.fragments.filterIsInstance<T>().single()).dialog as AlertDialog

    private fun AlertDialog.name(text: String) {
        // Types into the name field, then presses the positive button.
        findViewById<EditText>(R.id.edit_playlist_name)!!.setText(text); click(getButton(BUTTON_POSITIVE))
    }

    private fun playlistTab(): PlaylistFragment {
        // Tab 1 is the playlist tab.
        act.findViewById<TabLayout>(R.id.tab_layout_main_activity).getTabAt(1)!!.select(); idle()
        return frag()
    }

    /**
     * Clicks the more button on the row shown with title t.
     */
    private fun PlaylistFragment.more(t: String) = click(list().shown(t).findViewById(R.id.image_button_more))

    @Test
    fun createRenameClearAndDeleteAPlaylist() {
        launch()
        val pf = playlistTab()
        click(pf.requireView().findViewById(R.id.btn_create_playlist))
        // A blank name is rejected and the dialog stays open for another try.
        pf.dialog<SetPlaylistNameDialog>().name(" ")
        assertTrue(pf.dialog<SetPlaylistNameDialog>().isShowing)
        pf.dialog<SetPlaylistNameDialog>().name("Road trip")
        // Downloaded exists before any playlist is made, and the new playlist follows it.
        assertEquals(listOf("Downloaded", "Road trip"), pf.list().titles())
        pf.more("Road trip"); menu(pf, "Edit")
        pf.dialog<SetPlaylistNameDialog>().name("Night drive")
        assertEquals(listOf("Downloaded", "Night drive"), pf.list().titles())
        // The song is added directly in Realm, and idle lets the list observe the change.
        Realm.getDefaultInstance().use { it.getPlaylists().last().add(Song("song01", "Rainy Window", "Lofi Studio", "")) }
        idle()
        // The row subtitle counts the songs in the playlist.
        assertEquals("1 songs", pf.list().shown("Night drive").text(R.id.text_subtitle))
        pf.more("Night drive"); menu(pf, "Clear")
        assertEquals("0 songs", pf.list().shown("Night drive").text(R.id.text_subtitle))
        pf.more("Night drive"); menu(pf, "Delete")
        assertEquals(listOf("Downloaded"), pf.list().titles())
        // an open menu is closed when the screen is rebuilt
        pf.more("Downloaded"); recreate()
        // playlistTab returns the rebuilt fragment, whose child manager must hold no action menu.
        assertEquals(0, playlistTab().childFragmentManager.fragments.count { it is ActionMenuBottomSheetDialog })
    }

    @Test
    fun addSongToPlaylistAndRemoveIt() {
        launch()
        // Mix is created in Realm so the add dialog has a playlist to choose.
        Realm.getDefaultInstance().use { it.createPlaylist("Mix") }
        val home = frag<HomeFragment>()
        click(home.list(R.id.list_top_tracks).shown("Rainy Window").findViewById(R.id.image_button_more))
        menu(home, "Add to playlist")
        // Position 1 picks Mix; position 0 is the create entry used below.
        home.dialog<AddToPlaylistDialog>().listView.performItemClick(null, 1, 1); idle()
        val pf = playlistTab()
        click(pf.list().shown("Mix"))
        val rf = top as RealmPlaylistVideosFragment
        assertEquals(listOf("Rainy Window"), rf.list().titles())
        click(rf.list().shown("Rainy Window").findViewById(R.id.image_button_more))
        menu(rf, "Remove from playlist")
        assertEquals(emptyList<String>(), rf.list().titles())
        // the add dialog's create entry makes a playlist holding the song
        click(home.list(R.id.list_top_tracks).shown("Neon Summer").findViewById(R.id.image_button_more))
        menu(home, "Add to playlist")
        // Position 0 opens the name dialog in home's child manager.
        home.dialog<AddToPlaylistDialog>().listView.performItemClick(null, 0, 0); idle()
        home.dialog<SetPlaylistNameDialog>().name("Fresh")
        Realm.getDefaultInstance().use { assertEquals(listOf("Neon Summer"), it.getPlaylists().first { p -> p.title == "Fresh" }.items.map { s -> s.title }) }
        // deleting the open playlist closes it
        click(rf.requireView().findViewById(R.id.btn_more)); menu(rf, "Delete")
        assertTrue(act.supportFragmentManager.fragments.none { it is RealmPlaylistVideosFragment })
    }
}
