/*
 * Shows the stored playlists in a list whose adapter receives the Realm query. The create button
 * opens SetPlaylistNameDialog with an empty id, which creates a playlist. The Realm opens on first
 * use and is passed to attachToLifeCycle with this fragment.
 */
package com.android.apps.views.fragments.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.lifecycle.attachToLifeCycle
import com.android.apps.components.recyclerview.adapter.RealmListPlaylistAdapter
import com.android.apps.realm.getPlaylists
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.dialog.SetPlaylistNameDialog
import io.realm.Realm

/** The second tab: the downloads playlist and the user's own (the adapter follows their changes). */
class PlaylistFragment : BaseFragment() {

    private val realm: Realm by lazy { Realm.getDefaultInstance().also { it.attachToLifeCycle(this) } }

    override fun getLayoutId(): Int = R.layout.fragment_playlist

    override fun initialViewComponent() {
        requireView().findViewById<RecyclerView>(R.id.list_items).adapter = RealmListPlaylistAdapter(realm.getPlaylists())
        requireView().findViewById<View>(R.id.btn_create_playlist).setOnClickListener {
            // childFragmentManager keeps the dialog with this fragment.
            SetPlaylistNameDialog.show("", childFragmentManager)
        }
    }
}
