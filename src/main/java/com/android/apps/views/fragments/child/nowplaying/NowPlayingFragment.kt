/*
 * Shows the current track in a full-screen bottom sheet. Its buttons and seek bar send commands to
 * MusicStreamingServices, and the layout is bound to a Realm playback state held by a view model
 * scoped to the activity. onViewCreated builds the queue adapter and registers a broadcast
 * receiver, then setupUI wires the views, attaches Realm listeners to the playback state and to
 * the downloaded items, and starts an ad load. Later Realm changes reach onChange, which refreshes
 * the bindings and, when the track id changes, reloads lyrics, the download check and the ad. The
 * frame_wrapper slot holds either a native ad or the track artwork, and it is cleared before each
 * new view is added.
 */
package com.android.apps.views.fragments.child.nowplaying

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.apps.R
import com.android.apps.components.binding.durationBinding
import com.android.apps.components.binding.glideBindImage
import com.android.apps.components.indicator.sprite.MultiplePulseExtended
import com.android.apps.components.lifecycle.ownRx
import com.android.apps.components.recyclerview.adapter.RealmQueueAdapter
import com.android.apps.components.viewpager.adapter.ViewContentPagerAdapter
import com.android.apps.databinding.FragmentNowPlayingBinding
import com.android.apps.extensions.SimpleOnSeekbarChangeListener
import com.android.apps.extensions.getPx
import com.android.apps.extensions.onConfirmed
import com.android.apps.extensions.toast
import com.android.apps.extensions.visible
import com.android.apps.realm.model.RealmDownloadItem
import com.android.apps.realm.model.RealmPlaybackState
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.fb.FBAdRepository
import com.android.apps.repository.location.LocationRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.services.download.DownloadSongServices
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.utils.confirm
import com.android.apps.utils.fragment.push
import com.android.apps.views.fragments.bottomsheet.FullScreenBottomSheetDialogFragment
import com.android.apps.views.fragments.child.playlist.ChannelVideosFragment
import com.android.apps.views.fragments.dialog.ActionMenuBottomSheetDialog
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.github.ybq.android.spinkit.SpinKitView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.analytics.FirebaseAnalytics

import io.realm.ObjectChangeSet
import io.realm.RealmChangeListener
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults

import me.relex.circleindicator.CircleIndicator

/**
 * Fragment displays as bottom sheet presents the now playing media
 */
class NowPlayingFragment : FullScreenBottomSheetDialogFragment(), RealmObjectChangeListener<RealmPlaybackState> {

    companion object {
        const val ACTION_NAVIGATE_TO_CHANNEL_FRAGMENT = "ACTION_NAVIGATE_TO_CHANNEL_FRAGMENT"

        /**
         * Tags the dialog with the class name, so FragmentManager.findFragmentByTag with that name
         * finds the shown instance.
         */
        fun show(fragmentManager: FragmentManager) {
            NowPlayingFragment().show(fragmentManager, NowPlayingFragment::class.java.name)
        }
    }

    private lateinit var binding: FragmentNowPlayingBinding

    private lateinit var queueAdapter: RealmQueueAdapter

    /**
     * Lazy, because requireActivity throws before the fragment is attached; the lookup is deferred
     * until first use, which happens after attachment.
     */
    private val locationRepository: LocationRepository by lazy {
        LocationRepository.getInstance(requireActivity())
    }

    private val configRepository: UIConfigRepository by lazy {
        UIConfigRepository.getInstance()
    }

    /**
     * Because the model is scoped to the activity, the queue and playback state outlive this
     * sheet, and the factory is used only when the activity has no instance yet.
     */
    internal val nowPlayingViewModel: NowPlayingViewModel by activityViewModels {
        NowPlayingViewModel.NowPlayingViewModelFactory(
            ApiRepository.getInstance(),
            configRepository,
            locationRepository
        )
    }

    private val fbAdRepository = FBAdRepository.getInstance()

    /**
     * Any broadcast matching ACTION_NAVIGATE_TO_CHANNEL_FRAGMENT closes the sheet and opens the
     * channel screen, whatever extras it carries.
     */
    private val navigateChannelFragmentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            navigateToChannelVideoFragment()
        }

    }

    /**
     * Repeats the download check whenever the stored download list changes, so the result tracks
     * downloads that finish or are removed while the sheet is open.
     */
    private val downloadedItemsChanged = RealmChangeListener<RealmResults<RealmDownloadItem>> {
        nowPlayingViewModel.checkDownloadedItem()
    }

    /**
     * Must run before setupUI, which hands queueAdapter to the RecyclerView; reading the lateinit
     * field earlier would throw. The receiver registered here is unregistered in onDestroy.
     */
    private fun initializeVariable() {
        queueAdapter = RealmQueueAdapter(nowPlayingViewModel.queue)
        context?.registerReceiver(
            navigateChannelFragmentReceiver,
            IntentFilter(ACTION_NAVIGATE_TO_CHANNEL_FRAGMENT)
        )
    }

    /**
     * The subscription is passed to ownRx. On success the native ad fills frame_wrapper; on any
     * load error the artwork is shown instead, so the slot is never left to whatever it held
     * before.
     */
    private fun loadAd() {
        ownRx(
            FBAdRepository.getInstance()
                .loadNativeAdvancedAd(requireContext(), getString(R.string.fb_native_placement_id))
                .subscribe(
                    { nativeAd ->
                        renderFBNativeAd(nativeAd)
                    }, {
                        inflateTrackImage()
                    }
                )
        )
    }

    private fun setupUI() {
        val pagerAdapter = ViewContentPagerAdapter()
        pagerAdapter.attachToViewPager(requireView().findViewById(R.id.view_pager_player_fragment))

        requireView().findViewById<SpinKitView>(R.id.indicator_view).setIndeterminateDrawable(
            MultiplePulseExtended()
        )

        requireView().findViewById<RecyclerView>(R.id.list_queue).apply {
            adapter = queueAdapter
            // A negative index means no current item, so the scroll is skipped.
            if (nowPlayingViewModel.queue.index >= 0) {
                scrollToPosition(nowPlayingViewModel.queue.index)
            }
            setItemViewCacheSize(50)
        }

        // The closures below read this same Realm object when they run, so a later click sees the
        // current isPlaying and id, not the values at setup time.
        val playbackState = nowPlayingViewModel.playbackState

        nowPlayingViewModel.fetchLyrics()

        // max and progress both come from playbackState in the same unit, and ACTION_SEEK sends
        // progress back in that unit.
        requireView().findViewById<SeekBar>(R.id.seekbar_progress).max =
            playbackState.duration

        requireView().findViewById<SeekBar>(R.id.seekbar_progress).progress =
            playbackState.timing

        // The variables are set first; executePendingBindings then renders them at once rather
        // than on the next frame.
        binding.playbackState = playbackState
        binding.viewModel = nowPlayingViewModel
        binding.lifecycleOwner = this
        binding.executePendingBindings()

        requireView().findViewById<ImageView>(R.id.image_button_back).apply {
            setOnClickListener {
                dismiss()
            }
        }

        requireView().findViewById<ImageView>(R.id.image_button_prev)
            .setOnClickListener {
                MusicStreamingServices.sendCommand(it.context, MusicStreamingServices.ACTION_PREVIOUS, bundleOf())
            }

        requireView().findViewById<ImageView>(R.id.image_button_playback)
            .setOnClickListener {
                MusicStreamingServices.sendCommand(
                    it.context,
                    if (playbackState.isPlaying) MusicStreamingServices.ACTION_PAUSE else MusicStreamingServices.ACTION_PLAY,
                    bundleOf()
                )
            }

        requireView().findViewById<ImageView>(R.id.image_button_next)
            .setOnClickListener {
                MusicStreamingServices.sendCommand(it.context, MusicStreamingServices.ACTION_NEXT, bundleOf())
            }

        requireView().findViewById<ImageView>(R.id.image_button_repeat)
            .setOnClickListener {
                MusicStreamingServices.sendCommand(it.context, MusicStreamingServices.ACTION_REPEAT, bundleOf())
            }

        requireView().findViewById<SeekBar>(R.id.seekbar_progress).apply {
            setOnSeekBarChangeListener(object :
                SimpleOnSeekbarChangeListener() {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only user drags send ACTION_SEEK, so progress changes made by the binding
                    // don't echo back to the service. The start label is updated at once so it
                    // follows the thumb.
                    if (fromUser) {
                        requireView().findViewById<TextView>(R.id.text_timing_start)
                            .durationBinding(progress)
                        MusicStreamingServices.sendCommand(
                            seekBar.context,
                            MusicStreamingServices.ACTION_SEEK,
                            bundleOf(
                                MusicStreamingServices.KEY_SEEK_TIMING to progress
                            )
                        )
                    }
                }
            })
        }

        requireView().findViewById<ImageView>(R.id.text_button_download)
            .setOnClickListener {
                // A LiveData value of true opens the delete dialog; false or a value not yet set
                // starts a download of the current id.
                if (nowPlayingViewModel.isDownloaded.value == true) {
                    showDeleteDownloadDialog()
                } else {
                    downloadSong(playbackState.id)
                }
            }

        requireView().findViewById<ImageView>(R.id.button_lyrics)
            .setOnClickListener {
                nowPlayingViewModel.fetchLyrics()
            }

        // This fragment is now the object listener; onChange handles every later change to the
        // playback state.
        playbackState.addChangeListener(this)

        nowPlayingViewModel.downloadedItems.addChangeListener(downloadedItemsChanged)

        // Realm listeners fire only on changes, so the first check is run by hand.
        nowPlayingViewModel.checkDownloadedItem()

        requireView().findViewById<TextView>(R.id.text_subtitle).apply {
            setOnClickListener {
                // The subtitle is clickable everywhere, but it navigates only when the config
                // marks the device's location as a special country; otherwise the click does
                // nothing.
                if (configRepository.isSpecialCountry(locationRepository.location)) {
                    navigateToChannelVideoFragment()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.image_button_more_action).apply {
            setOnClickListener {
                ActionMenuBottomSheetDialog.show(
                    nowPlayingViewModel.queue,
                    fragmentManager = childFragmentManager
                )
            }
        }

        requireView().findViewById<CircleIndicator>(R.id.indicator_player_fragment)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager_player_fragment))
        // Lets the indicator redraw its dots when the adapter's page set changes.
        pagerAdapter.registerDataSetObserver(
            requireView().findViewById<CircleIndicator>(R.id.indicator_player_fragment).dataSetObserver
        )
        requireView().findViewById<ViewPager>(R.id.view_pager_player_fragment).apply {
            // Opens on the second page (index 1) with no scroll animation.
            setCurrentItem(1, false)
        }

        loadAd()
    }

    /**
     * The state is read before dismiss. The channel screen is pushed onto the parent manager with
     * a back-stack entry, so Back returns to the screen below the sheet.
     */
    internal fun navigateToChannelVideoFragment() {
        val playbackState = nowPlayingViewModel.playbackState
        dismiss()
        parentFragmentManager.push(
            ChannelVideosFragment.getInstance(
                playbackState.channelId,
                playbackState.subtitle,
                playbackState.thumbnailUrl
            ), containerId = download.music.free.mp3.downloader.R.id.layout_main_wrapper, addToBackStack = true
        )
    }

    /**
     * The delete happens only in the onConfirmed callback; the dialog is built with autoDismiss
     * set to false.
     */
    internal fun showDeleteDownloadDialog() {
        val dialog = requireContext().confirm(
            getString(R.string.text_delete_downloaded_content),
            getString(R.string.text_are_you_sure),
            autoDismiss = false
        )

        dialog.onConfirmed {
            nowPlayingViewModel.deleteDownloadedItem()
        }

        dialog.show()
    }

    /**
     * Shows a toast, logs a "download" analytics event with the song id and the current location,
     * then queues the download job for that id.
     */
    internal fun downloadSong(songId: String) {
        context?.toast(getString(R.string.text_start_downloading))
        FirebaseAnalytics.getInstance(requireContext()).logEvent("download", bundleOf(
            "id" to songId,
            "country" to locationRepository.location
        ))
        DownloadSongServices.enqueue(songId, requireContext())
    }

    /**
     * Each back press raises the ad counter. When the threshold is reached, the sheet closes only
     * inside the ad callback, after the ad; below the threshold it closes at once.
     */
    override fun onBackPressed() {
        fbAdRepository.increaseAdCounting()
        if (fbAdRepository.isReachToDisplayAdCounting()) {
            fbAdRepository.showAd {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set in onCreate, before the dialog is created, so it can take effect.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog places the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_now_playing, container, false)
        return binding.root
    }

    /**
     * The view model outlives this fragment, so the listeners must be removed here; otherwise
     * Realm would call onChange on a destroyed fragment, where requireView throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(navigateChannelFragmentReceiver)
        nowPlayingViewModel.playbackState.removeChangeListener(this)
        nowPlayingViewModel.downloadedItems.removeChangeListener(downloadedItemsChanged)
    }

    /**
     * Order matters: setupUI reads queueAdapter, which initializeVariable creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initializeVariable()
        setupUI()
    }

    /**
     * With no change set the callback returns at once. If timing changed while the seek bar has
     * focus, the refresh is skipped so the drag is not overwritten; any other field changed in the
     * same notification is skipped with it.
     */
    override fun onChange(t: RealmPlaybackState, changeSet: ObjectChangeSet?) {
        if (changeSet == null) {
            return
        }

        if (changeSet.isFieldChanged("timing")) {
            if (requireView().findViewById<SeekBar>(R.id.seekbar_progress).isFocused) {
                return
            }
        }

        binding.invalidateAll()

        // A new id means a new track: lyrics, download status and the ad are all fetched again.
        if (changeSet.isFieldChanged("id")) {
            nowPlayingViewModel.fetchLyrics()
            nowPlayingViewModel.checkDownloadedItem()
            loadAd()
        }
    }

    /**
     * Builds an artwork view filling frame_wrapper, insets it by getPx(64) on every side, raises
     * it by getPx(5), loads the current thumbnail URL into it and makes the slot visible. It does
     * nothing if the fragment has no context.
     */
    internal fun inflateTrackImage() {
        context?.let {
            ImageView(it).apply {
                layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                // Replaces any earlier ad or artwork in the slot.
                requireView().findViewById<FrameLayout>(R.id.frame_wrapper).apply { removeAllViews() }.addView(this)
                // The cast holds because FrameLayout.LayoutParams extends
                // ViewGroup.MarginLayoutParams; the margins are set after addView so they apply to
                // the attached params.
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(
                        getPx(64).toInt(),
                        getPx(64).toInt(),
                        getPx(64).toInt(),
                        getPx(64).toInt()
                    )
                }
                ViewCompat.setElevation(this, getPx(5))
                glideBindImage(imageView = this, url = nowPlayingViewModel.playbackState.thumbnailUrl)
                requireView().findViewById<FrameLayout>(R.id.frame_wrapper).visible()
            }
        }
    }

    /**
     * Inflates the small ad layout inside a UnifiedNativeAdView, fills the headline, body and
     * call-to-action text, and registers each view and a centre-cropped MediaView with the ad
     * view. It then replaces whatever frame_wrapper held.
     */
    private fun renderAdmobAd(nativeAd: UnifiedNativeAd) {
        with (requireView().findViewById<FrameLayout>(R.id.frame_wrapper)) {
            this.visible()
        }

        val adView = UnifiedNativeAdView(context)
        adView.apply {
            addView(LayoutInflater.from(requireContext()).inflate(R.layout.layout_native_ad_small, this, false))
            findViewById<TextView>(R.id.text_headline).text = nativeAd.headline
            setHeadlineView(findViewById(R.id.text_headline))
            findViewById<TextView>(R.id.text_body).text = nativeAd.body
            setBodyView(findViewById(R.id.text_body))
            val v = com.google.android.gms.ads.formats.MediaView(context)
            findViewById<FrameLayout>(R.id.frame_layout_ad_image).addView(v)
            v.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            setMediaView(v)
            findViewById<TextView>(R.id.text_call_to_action).text = nativeAd.callToAction
            setCallToActionView(findViewById(R.id.text_call_to_action))
            setPadding(getPx(4).toInt(), getPx(4).toInt(),
                getPx(4).toInt(), getPx(4).toInt())
        }

        // The asset views are registered above before the ad is bound, so the ad view knows which
        // child shows which asset.
        adView.setNativeAd(nativeAd)

        requireView().findViewById<FrameLayout>(R.id.frame_wrapper).apply {
            removeAllViews()
        }

        requireView().findViewById<FrameLayout>(R.id.frame_wrapper)?.addView(adView)

        ViewCompat.setElevation(adView, getPx(5))
    }

    /**
     * Fills the same small layout from the ad's advertiser name, body and call-to-action, adds a
     * MediaView and an AdOptionsView, swaps the result into frame_wrapper, then registers the
     * views that respond to clicks.
     */
    private fun renderFBNativeAd(nativeAd: NativeAd) {
        with (requireView().findViewById<FrameLayout>(R.id.frame_wrapper)) {
            this.visible()
        }

        val adView: NativeAdLayout = NativeAdLayout(context)
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_native_ad_small, adView, false)
        val mediaView = MediaView(context)
        adView.apply {
            addView(contentView)
            findViewById<TextView>(R.id.text_headline).text = nativeAd.advertiserName
            findViewById<TextView>(R.id.text_body).text = nativeAd.adBodyText
            contentView.findViewById<FrameLayout>(R.id.frame_layout_ad_image).addView(mediaView)

            // The cast holds because the view was just added to a FrameLayout.
            mediaView.layoutParams = (mediaView.layoutParams as FrameLayout.LayoutParams).apply {
                width = FrameLayout.LayoutParams.MATCH_PARENT
                height = FrameLayout.LayoutParams.WRAP_CONTENT
            }
            findViewById<TextView>(R.id.text_call_to_action).text = nativeAd.adCallToAction
            // The wrapper is cleared first so it holds exactly one options view, even if it
            // already had content.
            findViewById<LinearLayout>(R.id.layout_ad_choice_wrapper).apply {
                removeAllViews()
                addView(AdOptionsView(requireContext(), nativeAd, adView))
            }
            setPadding(getPx(16).toInt(), getPx(16).toInt(), getPx(16).toInt(),
                getPx(16).toInt())
        }


        requireView().findViewById<FrameLayout>(R.id.frame_wrapper).apply {
            removeAllViews()
        }

        requireView().findViewById<FrameLayout>(R.id.frame_wrapper)?.addView(adView)

        ViewCompat.setElevation(adView, getPx(5))

        // Only the headline and the call-to-action are clickable; the media view is passed to
        // registerViewForInteraction on its own.
        val clickableViews = ArrayList<View>().apply {
            add(contentView.findViewById(R.id.text_headline))
            add(contentView.findViewById(R.id.text_call_to_action))
        }

        nativeAd.registerViewForInteraction(
            contentView,
            mediaView,
            clickableViews
        )
    }
}
