/*
 * Shows the current play queue in a full-screen bottom sheet, reading it from the default Realm.
 * The Realm is opened lazily on first use and tied to the fragment's lifecycle, and the queue is
 * fetched from it once. When the activity is created the list is built and the music service is
 * sent ACTION_INVISIBLE. onDestroy sends ACTION_VISIBLE, so the two commands bracket the sheet's
 * lifetime.
 */
package com.android.apps.views.fragments.child.queue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.lifecycle.attachToLifeCycle
import com.android.apps.components.recyclerview.adapter.RealmQueueAdapter
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.model.RealmQueue
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.views.fragments.bottomsheet.FullScreenBottomSheetDialogFragment
import io.realm.Realm

class QueueFragment : FullScreenBottomSheetDialogFragment() {

    /**
     * First touched through realmQueue in initialize, so the instance opens only once the view
     * exists.
     */
    private val realm: Realm by lazy {
        Realm.getDefaultInstance().also {
            it.attachToLifeCycle(this@QueueFragment)
        }
    }

    private val realmQueue: RealmQueue by lazy {
        realm.getPlayQueue()
    }

    private fun initialize() {
        requireView().findViewById<RecyclerView>(R.id.list_items).also {
            it.adapter = RealmQueueAdapter(realmQueue)
            // Index 0 is already the top of the list, so scrolling is only needed for later
            // positions.
            if (realmQueue.index > 0) {
                requireView().findViewById<RecyclerView>(R.id.list_items).scrollToPosition(realmQueue.index)
            }
            // Keeps up to 50 off-screen rows bound instead of the default small cache.
            it.setItemViewCacheSize(50)
        }

        requireView().findViewById<Toolbar>(R.id.toolbar_fragment_queue).setNavigationOnClickListener { dismiss() }
    }

    companion object {
        fun show(fragmentManager: FragmentManager) =
            QueueFragment().show(fragmentManager, QueueFragment::class.java.name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogFragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView finds the inflated layout.
        initialize()
        MusicStreamingServices.sendCommand(
            requireContext(),
            MusicStreamingServices.ACTION_INVISIBLE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_queue,
            container, false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sends the counterpart of the ACTION_INVISIBLE command from onActivityCreated.
        MusicStreamingServices.sendCommand(
            requireContext(),
            MusicStreamingServices.ACTION_VISIBLE
        )
    }
}
