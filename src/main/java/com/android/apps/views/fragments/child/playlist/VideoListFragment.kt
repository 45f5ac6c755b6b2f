package com.android.apps.views.fragments.child.playlist

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.glideBindImage
import com.android.apps.components.binding.visibleUnless
import com.android.apps.components.lifecycle.attachToLifeCycle
import com.android.apps.components.recyclerview.adapter.SongsAdapter
import com.android.apps.content.song.Song
import com.android.apps.repository.api.ApiRepository
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.views.fragments.BaseFragment
import io.realm.Realm

private const val PREFIX = "com.android.apps.views.fragments.child.playlist"
private const val KEY_ID = "$PREFIX.KEY_ID"
private const val KEY_TITLE = "$PREFIX.KEY_TITLE"
private const val KEY_THUMBNAIL = "$PREFIX.KEY_THUMBNAIL"

internal fun <T : VideoListFragment> T.withArguments(id: String, title: String, thumbnail: String): T =
    apply { arguments = bundleOf(KEY_ID to id, KEY_TITLE to title, KEY_THUMBNAIL to thumbnail) }

/** A header (title, picture, play all) over a list of songs that pages at its end. */
abstract class VideoListFragment : BaseFragment() {

    protected val viewModel: VideoListViewModel by viewModels {
        VideoListViewModel.Factory(ApiRepository.getInstance())
    }

    protected val realm: Realm by lazy { Realm.getDefaultInstance().also { it.attachToLifeCycle(this) } }

    protected val songsAdapter = SongsAdapter()

    protected val contentId: String get() = requireArguments().getString(KEY_ID, "")

    // The songs shown, in the order play all queues them
    private var songs: List<Song> = emptyList()

    // List size when the last page was asked for, so a page is not asked for twice while loading
    private var requestedSize = -1

    // List size when the last load ended; only a load that added songs asks for the next page itself
    private var sizeAtLoadEnd = 0

    override fun getLayoutId(): Int = R.layout.fragment_video_list

    /** Asks for the next page; lists that do not page do nothing. */
    protected open fun loadMore() {}

    protected fun showSongs(items: List<Song>) {
        songs = items
        songsAdapter.submitList(items)
    }

    protected fun setTitle(title: String) {
        requireView().findViewById<TextView>(R.id.text_title).text = title
    }

    private fun requestMore() {
        if (songs.size == requestedSize || viewModel.isLoading.value == true) return
        requestedSize = songs.size
        loadMore()
    }

    private fun playAll() {
        if (songs.isEmpty()) return
        viewModel.updateQueue(songs)
        MusicStreamingServices.sendCommand(
            requireContext(),
            MusicStreamingServices.ACTION_PLAY,
            bundleOf(MusicStreamingServices.KEY_INDEX to 0)
        )
    }

    override fun initialViewComponent() {
        val view = requireView()
        view.findViewById<Toolbar>(R.id.toolbar_fragment_video_list).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        setTitle(requireArguments().getString(KEY_TITLE, ""))
        glideBindImage(view.findViewById(R.id.image_thumbnail), requireArguments().getString(KEY_THUMBNAIL, ""))
        view.findViewById<View>(R.id.btn_play_all).setOnClickListener { playAll() }
        val list = view.findViewById<RecyclerView>(R.id.list_items).apply {
            adapter = songsAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (!recyclerView.canScrollVertically(1)) requestMore()
                }
            })
        }
        // Only the paged lists fill the view model's songs
        viewModel.songs.observe(viewLifecycleOwner) { if (it.isNotEmpty()) showSongs(it) }
        viewModel.isLoading.observe(viewLifecycleOwner) {
            view.findViewById<View>(R.id.indicator_view).visibleUnless(it != true)
            if (it == true) return@observe
            // A load that ended (a failed one too) may be asked for again. When the list cannot
            // scroll further, no scroll asks for the next page, so the load that added songs does.
            val added = songs.size > sizeAtLoadEnd
            sizeAtLoadEnd = songs.size
            requestedSize = -1
            if (added) list.post { if (!list.canScrollVertically(1)) requestMore() }
        }
    }

    override fun load() = requestMore()
}
