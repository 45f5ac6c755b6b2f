/*
 * Offers to add one song to a playlist. show turns a RealmSong into a Song, so the argument bundle
 * holds a Song that getSerializable reads back. onCreateDialog takes the NORMAL playlists and
 * lists their titles after a create entry. Picking the create entry passes the song to
 * SetPlaylistNameDialog; picking a playlist adds the song to it and shows a toast.
 */
package com.android.apps.views.fragments.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.apps.R
import com.android.apps.content.song.Song
import com.android.apps.extensions.toast
import com.android.apps.realm.getPlaylists
import com.android.apps.realm.model.RealmPlaylist
import com.android.apps.realm.model.RealmSong
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.realm.Realm

/** Lists the user's playlists after a "create playlist" entry; the one picked gets the song. */
class AddToPlaylistDialog : DialogFragment() {

    companion object {
        private const val KEY_SONG = "com.android.apps.views.fragments.dialog.AddToPlaylistDialog.KEY_SONG"

        /** song is a Song or a RealmSong. */
        fun show(song: Any, fragmentManager: FragmentManager) {
            AddToPlaylistDialog()
                .apply { arguments = bundleOf(KEY_SONG to if (song is RealmSong) song.toSong() else song as Song) }
                .show(fragmentManager, AddToPlaylistDialog::class.java.name)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val song = requireArguments().getSerializable(KEY_SONG) as Song
        val playlists = Realm.getDefaultInstance().use { realm ->
            realm.getPlaylists().filter { it.playlistType == RealmPlaylist.PlaylistType.NORMAL }
        }
        // The create entry goes first, so each title sits one place after its playlist's index.
        val names = listOf(getString(R.string.text_create_playlist)) + playlists.map { it.title }
        return MaterialAlertDialogBuilder(requireContext(), R.style.AppAlertDialog)
            .setTitle(R.string.text_add_to_playlist)
            .setItems(names.toTypedArray()) { _, which ->
                if (which == 0) {
                    // The empty id tells SetPlaylistNameDialog to create a new playlist, which
                    // receives this song.
                    SetPlaylistNameDialog.show("", parentFragmentManager, song)
                } else {
                    // Because index 0 is the create entry, list position which maps to
                    // playlists[which - 1]; for example, the second playlist sits at which 2.
                    playlists[which - 1].add(song)
                    context?.toast(messageId = R.string.text_added_to_playlist)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
