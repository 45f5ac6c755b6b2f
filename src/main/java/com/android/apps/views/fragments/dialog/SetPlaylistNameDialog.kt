/*
 * Asks for a playlist name in a single-line field and writes it to Realm. With an id, it prefills
 * the current title and renames that playlist. With an empty id, it creates a playlist and adds
 * the optional song from the arguments. The OK handler checks the trimmed name, shows an error on
 * blank input, and dismisses only after the write.
 */
package com.android.apps.views.fragments.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.android.apps.R
import com.android.apps.content.song.Song
import com.android.apps.realm.createPlaylist
import com.android.apps.realm.model.RealmPlaylist
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.realm.Realm

/** Names a playlist: renames the one with the id, or creates one (holding song, if given) when the id is empty. */
class SetPlaylistNameDialog : DialogFragment() {

    companion object {
        private const val PREFIX = "com.android.apps.views.fragments.dialog.SetPlaylistNameDialog"
        private const val KEY_PLAYLIST_ID = "$PREFIX.KEY_PLAYLIST_ID"
        private const val KEY_SONG = "$PREFIX.KEY_SONG"

        fun show(playlistId: String, fragmentManager: FragmentManager, song: Song? = null) {
            SetPlaylistNameDialog()
                .apply { arguments = bundleOf(KEY_PLAYLIST_ID to playlistId, KEY_SONG to song) }
                .show(fragmentManager, SetPlaylistNameDialog::class.java.name)
        }
    }

    private fun findPlaylist(realm: Realm, id: String) =
        realm.where(RealmPlaylist::class.java).equalTo("id", id).findFirst()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val playlistId = requireArguments().getString(KEY_PLAYLIST_ID, "")
        val input = EditText(requireContext()).apply {
            // A fixed id lets the EditText save and restore its text when the dialog is recreated.
            id = R.id.edit_playlist_name
            setSingleLine()
            setHint(R.string.text_playlist_name)
            // When no playlist has the id, the title is null and the field stays empty.
            if (playlistId.isNotEmpty()) setText(Realm.getDefaultInstance().use { findPlaylist(it, playlistId)?.title })
        }
        return MaterialAlertDialogBuilder(requireContext(), R.style.AppAlertDialog)
            .setTitle(if (playlistId.isEmpty()) R.string.text_create_playlist else R.string.text_rename_playlist)
            .setView(input)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create()
            .apply {
                // Set here, so a blank name keeps the dialog open
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        // The name is trimmed first, so a name of only spaces counts as empty, and
                        // "  Rock " is saved as "Rock".
                        val title = input.text.toString().trim()
                        if (title.isEmpty()) {
                            input.error = getString(R.string.text_playlist_name_empty)
                            return@setOnClickListener
                        }
                        // Each click opens its own Realm instance and closes it when use returns.
                        Realm.getDefaultInstance().use { realm ->
                            if (playlistId.isEmpty()) {
                                val playlist = realm.createPlaylist(title)
                                (requireArguments().getSerializable(KEY_SONG) as Song?)?.let { playlist.add(it) }
                            } else {
                                // If the playlist was deleted in the meantime, it is not found:
                                // nothing is renamed, but the dialog still closes.
                                findPlaylist(realm, playlistId)?.rename(title)
                            }
                        }
                        // Inside apply, a plain dismiss would call the AlertDialog's own method.
                        // The qualified call dismisses the DialogFragment, which also removes the
                        // fragment.
                        this@SetPlaylistNameDialog.dismiss()
                    }
                }
            }
    }
}
