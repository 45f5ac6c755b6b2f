/*
 * Confirms a download before it starts. show reduces a Song or RealmSong to its id and title in
 * the arguments, and the dialog shows the title as its message. OK shows a toast and enqueues the
 * id with DownloadSongServices. Cancel does nothing.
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
import com.android.apps.realm.model.RealmSong
import com.android.apps.services.download.DownloadSongServices
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Asks before downloading a song (a Song or a RealmSong). */
class DownloadDialog : DialogFragment() {

    companion object {
        private const val PREFIX = "com.android.apps.views.fragments.dialog.DownloadDialog"
        private const val KEY_ID = "$PREFIX.KEY_ID"
        private const val KEY_TITLE = "$PREFIX.KEY_TITLE"

        fun show(song: Any, fragmentManager: FragmentManager) {
            // Any value that is not a RealmSong is cast to Song, so a value of another type throws
            // ClassCastException here.
            val (id, title) = when (song) {
                is RealmSong -> song.id to song.title
                else -> (song as Song).id to song.title
            }
            DownloadDialog()
                .apply { arguments = bundleOf(KEY_ID to id, KEY_TITLE to title) }
                .show(fragmentManager, DownloadDialog::class.java.name)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext(), R.style.AppAlertDialog)
            .setTitle(R.string.text_download)
            .setMessage(requireArguments().getString(KEY_TITLE))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val context = requireContext()
                context.toast(getString(R.string.text_start_downloading))
                // The id is read from the arguments at click time, so a dialog rebuilt after
                // recreation still downloads the same song.
                DownloadSongServices.enqueue(requireArguments().getString(KEY_ID, ""), context)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
}
