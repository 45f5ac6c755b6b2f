/*
 * A bottom-sheet menu that shows a header (title, subtitle, thumbnail) and a list of actions for
 * one object, which may be a download item, a song, a Realm song, a Realm playlist or a play
 * queue. The companion show stores the object and an optional playlist id on a new instance before
 * showing it. onActivityCreated attaches the shared adapter, and setupActionByContent picks a
 * builder by the object's runtime type. Each builder fills the header through the data binding and
 * appends actions that are wrapped by createAction. Queue and database work opens a default Realm
 * for each action and closes it afterwards.
 */
package com.android.apps.views.fragments.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.ActionItemAdapter
import com.android.apps.content.action.Action
import com.android.apps.content.song.Song
import com.android.apps.databinding.LayoutActionMenuBinding
import com.android.apps.extensions.getImageResByType
import com.android.apps.extensions.getThumbnailUrl
import com.android.apps.extensions.getTitleString
import com.android.apps.extensions.onConfirmed
import com.android.apps.extensions.toast
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.isSongDownloaded
import com.android.apps.realm.model.RealmDownloadItem
import com.android.apps.realm.model.RealmPlaylist
import com.android.apps.realm.model.RealmQueue
import com.android.apps.realm.model.RealmSong
import com.android.apps.repository.location.LocationRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.utils.confirm
import com.android.apps.views.fragments.bottomsheet.FullScreenBottomSheetDialogFragment
import com.android.apps.views.fragments.child.nowplaying.NowPlayingFragment
import com.android.apps.views.fragments.child.playlist.RealmPlaylistVideosFragment
import io.realm.Realm

class ActionMenuBottomSheetDialog : FullScreenBottomSheetDialogFragment() {

    companion object {
        /**
         * content and playlistId are kept in plain fields rather than fragment arguments, so only
         * this instance has them. The default empty playlistId means no remove-from-playlist
         * action is offered. The class name serves as the fragment tag.
         */
        fun show(content: Any, playlistId: String = "", fragmentManager: FragmentManager) {
            ActionMenuBottomSheetDialog()
                .also { dialog -> dialog.content = content }
                .also { dialog -> dialog.playlistId = playlistId }
                .also { dialog -> dialog.show(fragmentManager, ActionMenuBottomSheetDialog::class.java.name) }
        }
    }

    /**
     * Typed as Any, because its runtime type alone decides which header and which actions are
     * built.
     */
    private lateinit var content: Any
    private lateinit var playlistId: String

    /**
     * Both repositories are lazy, so they are created only when a country or download rule is
     * checked. locationRepository calls requireContext, so it must not be read before the fragment
     * is attached.
     */
    private val configRepository by lazy { UIConfigRepository.getInstance() }
    private val locationRepository by lazy { LocationRepository.getInstance(requireContext()) }

    /**
     * One adapter is shared by every setup method, which only append actions to it, so it holds
     * exactly the actions of the current content.
     */
    private val actionAdapter = ActionItemAdapter()

    /**
     * The layout is inflated through DataBindingUtil so that getBinding can later recover the
     * binding from the root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        DataBindingUtil
            .inflate<LayoutActionMenuBinding>(inflater, R.layout.layout_action_menu, container, false)
            .root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called here, before the dialog is created, or the sheet style is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogFragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt by the system without show(), the menu has no content and closes.
        if (!::content.isInitialized) return dismiss()
        initialize()
    }

    /**
     * Returns null when the root view carries no binding, and callers use ?. so the header is
     * simply left empty in that case.
     */
    private fun getBinding(): LayoutActionMenuBinding? {
        val rootView = requireView()
        return DataBindingUtil.getBinding(rootView)
    }

    /**
     * Order matters: the adapter is attached first, actions are added next, and
     * notifyDataSetChanged then makes the list draw the actions added after attachment. Nested
     * scrolling is off so the list moves with the sheet.
     */
    private fun initialize() {
        requireView().apply {
            findViewById<RecyclerView>(R.id.list_actions).apply {
                adapter = actionAdapter
            }.also {
                it.isNestedScrollingEnabled = false
            }
        }.also {
            setupActionByContent()
        }.also {
            actionAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Branches are tried in order, so a value matching several types takes the first one, and any
     * other type gets no header and no actions. The explicit casts are needed because content is a
     * mutable property, which Kotlin does not smart-cast.
     */
    private fun setupActionByContent() {
        when (content) {
            is RealmDownloadItem -> setupRealmDownloadItemAction(content as RealmDownloadItem)
            is Song -> setupSongAction(content as Song)
            is RealmSong -> setupRealmSongAction(content as RealmSong)
            is RealmPlaylist -> setupRealmPlaylistAction(content as RealmPlaylist)
            is RealmQueue -> setupQueueAction(content as RealmQueue)
        }
    }

    /**
     * Builds the menu for the queue's current song; when that entry is null the sheet gets no
     * header and no actions.
     */
    private fun setupQueueAction(queue: RealmQueue) {
        val song = queue.items[queue.index] ?: return
        getBinding()?.run {
            setTitle(song.title ?: "Queue")
            setThumbnail(song.thumbnailUrl ?: "")
            setDefaultThumbnail(R.drawable.drawable_music_placeholder)
        }
        actionAdapter.addAction(
                createAction(R.drawable.ic_plus_svg, getString(R.string.text_add_to_playlist)) {
                    AddToPlaylistDialog.show(song, parentFragmentManager)
                }
        )
        // The go-to-artist action is offered only when the config repository treats the current
        // location as a special country; it sends a broadcast intent that NowPlayingFragment
        // handles.
        if (configRepository.isSpecialCountry(locationRepository.location)) {
            actionAdapter.addAction(
                    createAction(R.drawable.ic_lounge_music_playlist_svg, getString(R.string.text_go_to_artist)) {
                        context?.sendBroadcast(Intent(NowPlayingFragment.ACTION_NAVIGATE_TO_CHANNEL_FRAGMENT))
                    }
            )
        }
    }

    /**
     * A download item gets a single delete action, and that action asks for confirmation before
     * deleting.
     */
    private fun setupRealmDownloadItemAction(item: RealmDownloadItem) {
        getBinding()?.apply {
            setTitle(item.song!!.title)
            setSubtitle(item.song!!.subtitle)
            setThumbnail(item.song!!.thumbnailUrl)
        }
        actionAdapter.apply {
            addAction(
                    createAction(R.drawable.icon_minus_60px, getString(R.string.text_delete)) {
                        onDeleteDownloadContentAction(item)
                    }
            )
        }
    }

    /**
     * This overload deletes the item object it was given. The String overload below looks the item
     * up by id, for song menus that only know the id. The delete runs only inside onConfirmed,
     * which fires after createAction has already dismissed the sheet.
     */
    private fun onDeleteDownloadContentAction(item: RealmDownloadItem) {
        val dialog = requireContext().confirm(
                getString(R.string.text_delete_downloaded_content),
                getString(R.string.text_are_you_sure)
        )
        dialog.onConfirmed {
            item.delete()
        }
        dialog.show()
    }

    private fun onDeleteDownloadContentAction(id: String) {
        val dialog = requireContext().confirm(
                getString(R.string.text_delete_downloaded_content),
                getString(R.string.text_are_you_sure)
        )
        dialog.onConfirmed {
            // The Realm is closed by use after the lookup, and an id with no matching item deletes
            // nothing.
            Realm.getDefaultInstance().use { realm ->
                realm.where(RealmDownloadItem::class.java).equalTo("id", id).findFirst()?.delete()
            }
        }
        dialog.show()
    }

    /**
     * Clear is offered for every playlist type. Edit, sort and delete are offered only for NORMAL
     * playlists.
     */
    private fun setupRealmPlaylistAction(playlist: RealmPlaylist) {
        getBinding()?.apply {
            setTitle(playlist.getTitleString(requireContext()))
            setThumbnail(playlist.getThumbnailUrl())
            setDefaultThumbnail(playlist.getImageResByType())
        }
        actionAdapter.apply {
            addAction(
                    createAction(R.drawable.icon_delete_60px, getString(R.string.text_clear)) {
                        playlist.clear()
                    }
            )
            if (playlist.playlistType == RealmPlaylist.PlaylistType.NORMAL) {
                addAction(
                        createAction(R.drawable.icon_edit_60px, getString(R.string.text_edit)) {
                            SetPlaylistNameDialog.show(playlist.id, parentFragmentManager)
                        }
                )
                // Sort appears only when the sheet sits under RealmPlaylistVideosFragment, which
                // receives the toggle as a broadcast; parentFragment is set only when show was
                // given that fragment's child manager.
                if (parentFragment is RealmPlaylistVideosFragment) {
                    addAction(
                            createAction(R.drawable.icon_sorting_60px, getString(R.string.text_sort)) {
                                context?.sendBroadcast(Intent().apply { action = RealmPlaylistVideosFragment.ACTION_TOGGLE_SORTABLE })
                            }
                    )
                }
                addAction(
                        createAction(R.drawable.icon_minus_60px, getString(R.string.text_delete)) {
                            playlist.delete()
                        }
                )
            }
        }
    }

    /**
     * Gives the shared song actions, plus remove-from-playlist when a non-empty playlistId was
     * passed. The playlist is looked up by id when the action is tapped, so a playlist that no
     * longer exists is left untouched.
     */
    private fun setupRealmSongAction(song: RealmSong) {
        getBinding()?.apply {
            setTitle(song.title)
            setSubtitle(song.subtitle)
            setThumbnail(song.thumbnailUrl)
        }
        actionAdapter.apply {
            createSongAction(song).forEach { item ->
                addAction(item)
            }
        }.apply {
            if (::playlistId.isInitialized && playlistId.isNotEmpty()) {
                addAction(
                        createAction(R.drawable.icon_minus_60px, getString(R.string.text_remove_from_playlist)) {
                            Realm.getDefaultInstance().use { realm ->
                                realm.where(RealmPlaylist::class.java).equalTo("id", playlistId).findFirst()?.remove(song)
                            }
                        }
                )
            }
        }
    }

    /**
     * Plain songs get the same shared actions but never a remove-from-playlist action.
     */
    private fun setupSongAction(song: Song) {
        getBinding()?.apply {
            setTitle(song.title)
            setSubtitle(song.subtitle)
            setThumbnail(song.thumbnail)
        }
        actionAdapter.apply {
            createSongAction(song).forEach { item ->
                addAction(item)
            }
        }
    }

    private fun setupPlaylistAction() {}

    /**
     * Takes Any so that one builder serves both Song and RealmSong. It builds play, play next and
     * add-to-playlist, then a download or delete action when downloading is allowed for the
     * location.
     */
    private fun createSongAction(song: Any): List<Action> =
            mutableListOf<Action>().apply {
                add(createAction(R.drawable.icon_play_60, getString(R.string.text_play)) {
                    // Index of the song in the play queue; the song is put at the front when it is not queued yet
                    val playIndex = Realm.getDefaultInstance().use { realm ->
                        val playQueue = realm.getPlayQueue()
                        // A Song is matched by id, a RealmSong by indexOf on the items. Example:
                        // with queue [a,b,c], playing b gives index 1. Playing d, which is not
                        // queued, inserts it at 0 and gives [d,a,b,c] with index 0.
                        when (song) {
                            is Song -> {
                                playQueue.indexOfId(song.id).let {
                                    if (it < 0) {
                                        playQueue.add(song, 0)
                                        0
                                    } else {
                                        it
                                    }
                                }
                            }
                            is RealmSong -> {
                                playQueue.items.indexOf(song).let {
                                    if (it < 0) {
                                        playQueue.add(song, 0)
                                        0
                                    } else {
                                        it
                                    }
                                }
                            }
                            else -> -1
                        }
                    }
                    // -1 arises only for a content type outside the two song types, and then no
                    // play command is sent.
                    if (playIndex < 0) return@createAction

                    // The command carries only the index, so the service must read the queue as
                    // changed above.
                    MusicStreamingServices.sendCommand(
                            requireContext(),
                            MusicStreamingServices.ACTION_PLAY,
                            bundleOf(MusicStreamingServices.KEY_INDEX to playIndex)
                    )
                })

                // Example with current index 2: an unqueued song is inserted at 3, a song at 5 is
                // moved to 3, and the current song itself stays where it is.
                add(createAction(R.drawable.icon_skip_to_next_60, getString(R.string.text_play_next)) {
                    Realm.getDefaultInstance().use { realm ->
                        val playQueue = realm.getPlayQueue()
                        when (song) {
                            is Song -> {
                                val position = playQueue.indexOfId(song.id)
                                if (position < 0) {
                                    playQueue.add(song, playQueue.index + 1)
                                } else if (playQueue.index != position) {
                                    playQueue.move(position, playQueue.index + 1)
                                }
                            }
                            is RealmSong -> {
                                val position = playQueue.items.indexOf(song)
                                if (position < 0) {
                                    playQueue.add(song, playQueue.index + 1)
                                } else if (playQueue.index != position) {
                                    playQueue.move(position, playQueue.index + 1)
                                }
                            }
                        }
                        // The toast is shown in every case, including when the song was already
                        // current and nothing moved.
                        context?.toast(messageId = R.string.text_added_to_queue)
                    }
                })

                add(createAction(R.drawable.ic_plus_svg, getString(R.string.text_add_to_playlist)) {
                    AddToPlaylistDialog.show(song, parentFragmentManager)
                })

                // return@apply ends the builder early for other types, leaving just the three
                // actions above.
                val id = when (song) {
                    is Song -> song.id
                    is RealmSong -> song.id
                    else -> return@apply
                }
                // The downloaded state is read once, while the menu is built, so both the label
                // and the tap behaviour reflect the state at the moment the sheet opened.
                if (configRepository.isDownloadable(locationRepository.location)) {
                    val isDownloaded = Realm.getDefaultInstance().use { r ->
                        r.isSongDownloaded(id)
                    }
                    val label = getString(
                            when (isDownloaded) {
                                true -> R.string.text_delete_downloaded_content
                                else -> R.string.text_download
                            }
                    )
                    add(
                            createAction(
                                    when (isDownloaded) {
                                        true -> R.drawable.icon_minus_60px
                                        else -> R.drawable.ic_download_svg
                                    },
                                    label
                            ) {
                                if (isDownloaded) {
                                    onDeleteDownloadContentAction(id)
                                } else {
                                    DownloadDialog.show(song, parentFragmentManager)
                                }
                            }
                    )
                }
            }

    /**
     * The handler runs before dismiss, so handlers can still use requireContext and
     * parentFragmentManager. Callbacks they register, such as a confirmation, run after the sheet
     * has closed.
     */
    private fun createAction(icon: Int, text: String, handle: () -> Unit) =
            Action(icon, text) {
                handle()
                this@ActionMenuBottomSheetDialog.dismiss()
            }
}
