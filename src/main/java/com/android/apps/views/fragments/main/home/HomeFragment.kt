/*
 * Builds the home screen: a short top-tracks list, a two-column grid of latest playlists, rank and
 * category lists, a search entry, an optional internal ad chosen by location, and a native ad.
 * initialViewComponent attaches adapters and click handlers to the inflated layout, and load then
 * fills the adapters. Top tracks arrive through an Rx stream tied to the fragment by ownRx, while
 * the three playlist lists are read directly from view model fields. Ads try Facebook first and
 * turn to AdMob only when that load errors. onResume can open search with a keyword handed over in
 * the activity intent.
 */
package com.android.apps.views.fragments.main.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.binding.visibleUnless
import com.android.apps.components.lifecycle.ownRx
import com.android.apps.components.recyclerview.adapter.PlaylistGridAdapter
import com.android.apps.components.recyclerview.adapter.PlaylistItemAdapter
import com.android.apps.components.recyclerview.adapter.SongsAdapter
import com.android.apps.extensions.getPx
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.fb.FBAdRepository
import com.android.apps.repository.location.LocationRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.utils.admob.AdmobUtils
import com.android.apps.utils.fragment.push
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.child.playlist.PlaylistVideosFragment
import com.android.apps.views.fragments.child.search.SearchFragment
import com.crashlytics.android.Crashlytics
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import io.reactivex.android.schedulers.AndroidSchedulers

class HomeFragment : BaseFragment() {

    /**
     * Lazy because requireContext only works once the fragment is attached. The same instance
     * feeds the view model factory and the internal ad lookup, so both use one location source.
     */
    private val locationRepository: LocationRepository by lazy { LocationRepository.getInstance(requireContext()) }
    /**
     * The factory is only built on first access, and the view model is scoped to this fragment.
     */
    private val viewModel: HomeFragmentViewModel by viewModels { HomeFragmentViewModel.HomeFragmentViewModelFactory(UIConfigRepository.getInstance(), ApiRepository.getInstance(), locationRepository) }

    private val songsAdapter = SongsAdapter()
    private val latestAdapter = PlaylistGridAdapter()
    private val ranksAdapter = PlaylistItemAdapter()
    /**
     * Ranks and categories use the same adapter class but need separate instances, because each
     * RecyclerView needs its own adapter.
     */
    private val categoriesAdapter = PlaylistItemAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initialVariable() {
        // Limits the top-tracks card to four entries; the see-more button opens the full playlist.
        songsAdapter.setMaxItemDisplayed(4)
    }

    @SuppressLint("InflateParams")
    override fun initialViewComponent() {
        requireView().findViewById<RecyclerView>(R.id.list_top_tracks).apply {
            // Nested scrolling is turned off so each list scrolls with the page and not on its
            // own.
            isNestedScrollingEnabled = false
            adapter = songsAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.list_latest).apply {
            // Visibility is decided once, from what the view model holds now. An empty list hides
            // both the grid and its header, and this is not checked again after load.
            visibleUnless(viewModel.latestPlaylists.isEmpty())
            requireView().findViewById<TextView>(R.id.text_latest).visibleUnless(viewModel.latestPlaylists.isEmpty())
            isNestedScrollingEnabled = false
            adapter = latestAdapter
            // Two columns, so six playlists fill three rows.
            layoutManager = GridLayoutManager(requireContext(), 2)
        }

        requireView().findViewById<RecyclerView>(R.id.list_ranks).apply {
            visibleUnless(viewModel.ranksPlaylists.isEmpty())
            requireView().findViewById<TextView>(R.id.text_ranks).visibleUnless(viewModel.ranksPlaylists.isEmpty())
            isNestedScrollingEnabled = false
            // Rank and category rows are shown without their per-item action button.
            ranksAdapter.setHideActionButton(true)
            adapter = ranksAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.list_categories).apply {
            isNestedScrollingEnabled = false
            categoriesAdapter.setHideActionButton(true)
            adapter = categoriesAdapter
        }

        requireView().findViewById<View>(R.id.btn_see_more).setOnClickListener {
            // If the top-track playlist or its id is null, nothing opens and a
            // NullPointerException is logged to Crashlytics instead of thrown. The first song's
            // thumbnail is used, or an empty string when the adapter has no items.
            viewModel.topTrackPlaylist?.id?.let { playlistId ->
                parentFragmentManager.push(
                    PlaylistVideosFragment.getInstance(
                        playlistId = playlistId as String,
                        title = getString(R.string.text_top_songs),
                        thumbnail = songsAdapter.getItem(0)?.thumbnail ?: ""
                    ),
                    containerId = download.music.free.mp3.downloader.R.id.layout_main_wrapper,
                    addToBackStack = true
                )
            } ?: Crashlytics.logException(NullPointerException("Top Track"))
        }

        // Opens search with an empty keyword.
        requireView().findViewById<View>(R.id.text_search).setOnClickListener { showSearchFragment("") }

        // A null result means no internal ad exists for the current location, so nothing is added.
        val internalAd = UIConfigRepository.getInstance().getInternalAd(locationRepository.location)
        internalAd?.let {
            val adView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_internal_ad, null, false)
            adView.findViewById<TextView>(R.id.text_title).text = it.title
            adView.setOnClickListener { clickedView ->
                clickedView.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.url)))
            }
            // Index 1 puts the ad right after the wrapper's first child, while native ads added in
            // load go to the end.
            requireView().findViewById<LinearLayout>(R.id.layout_wrapper).addView(adView, 1)
        }
    }

    override fun load() {
        // doOnNext runs on the main thread before each list is submitted, so see-more is hidden
        // whenever an emission is empty. Errors are only printed and leave the current list in
        // place.
        ownRx(viewModel.getTopTrackSongs()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { requireView().findViewById<View>(R.id.btn_see_more).visibleUnless(it.isEmpty()) }
            .subscribe({ songsAdapter.submitList(it) }, {
                it.printStackTrace()
            }))

        // These lists are submitted as they stand in the view model, with no loading step.
        latestAdapter.submitList(viewModel.latestPlaylists)
        ranksAdapter.submitList(viewModel.ranksPlaylists)
        categoriesAdapter.submitList(viewModel.categoriesPlaylist)

        // The fallback AdMob subscription is also passed to ownRx, so it has the same lifetime as
        // the first one.
        ownRx(FBAdRepository.getInstance().loadNativeAdvancedAd(requireContext(), getString(R.string.fb_native_placement_id))
            .subscribe(this::renderFBNativeAd, { e ->
                e.printStackTrace()
                // Fall back to an AdMob native ad when the Facebook one fails to load
                ownRx(AdmobUtils.rxLoadNativeAdvance(requireContext(), getString(R.string.admob_native_advanced))
                    .subscribe(this::renderAdmobNativeAd, {
                        it.printStackTrace()
                    }))
            }))
    }

    @SuppressLint("InflateParams")
    private fun renderAdmobNativeAd(admobNativeAd: UnifiedNativeAd) {
        // AdMob needs each asset view registered on the UnifiedNativeAdView before setNativeAd,
        // which is why setNativeAd comes after all of them.
        val adView = UnifiedNativeAdView(requireContext())
        val viewLayout = LayoutInflater.from(requireContext()).inflate(R.layout.layout_native_ad, adView, false)
        adView.addView(viewLayout)

        viewLayout.findViewById<TextView>(R.id.text_headline).text = admobNativeAd.headline
        adView.setHeadlineView(viewLayout.findViewById(R.id.text_headline))

        viewLayout.findViewById<TextView>(R.id.text_body).text = admobNativeAd.body
        adView.setBodyView(viewLayout.findViewById(R.id.text_body))

        // The media view is built in code and placed into the layout's image frame.
        val mediaView = com.google.android.gms.ads.formats.MediaView(requireContext())
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        viewLayout.findViewById<FrameLayout>(R.id.frame_layout_image_ad).addView(mediaView)
        adView.setMediaView(mediaView)

        viewLayout.findViewById<TextView>(R.id.text_call_to_action).text = admobNativeAd.callToAction
        adView.setCallToActionView(viewLayout.findViewById(R.id.text_call_to_action))

        // getPx converts 16 to pixels, giving the same padding on all four sides.
        adView.setPadding(getPx(16).toInt(), getPx(16).toInt(), getPx(16).toInt(), getPx(16).toInt())
        adView.setNativeAd(admobNativeAd)
        // The safe call skips attaching when the fragment has no view, for example after it has
        // been destroyed.
        view?.findViewById<LinearLayout>(R.id.layout_wrapper)?.addView(adView)
        ViewCompat.setElevation(adView, getPx(5))
    }

    private fun renderFBNativeAd(fbNativeAd: NativeAd) {
        // Clears any earlier registration of this ad before it is bound to new views.
        fbNativeAd.unregisterView()

        val nativeAdLayout = NativeAdLayout(requireContext())
        val viewLayout = LayoutInflater.from(requireContext()).inflate(R.layout.layout_native_ad, nativeAdLayout, false)
        nativeAdLayout.addView(viewLayout)
        // The layout is attached to the page first and then filled with content.
        view?.findViewById<LinearLayout>(R.id.layout_wrapper)?.addView(nativeAdLayout)

        val mediaView = MediaView(requireContext())
        viewLayout.findViewById<TextView>(R.id.text_headline).text = fbNativeAd.advertiserName
        viewLayout.findViewById<TextView>(R.id.text_body).text = fbNativeAd.adBodyText

        // The wrapper is emptied first so that only one ad choices view is ever shown.
        viewLayout.findViewById<LinearLayout>(R.id.layout_ad_choice_wrapper).removeAllViews()
        val adChoicesView = AdOptionsView(requireContext(), fbNativeAd, nativeAdLayout)
        viewLayout.findViewById<LinearLayout>(R.id.layout_ad_choice_wrapper).addView(adChoicesView)
        viewLayout.findViewById<FrameLayout>(R.id.frame_layout_image_ad).addView(mediaView)

        viewLayout.findViewById<TextView>(R.id.text_call_to_action).text = fbNativeAd.adCallToAction
        // Only the media view, the headline and the call to action react to clicks; the body text
        // does not.
        fbNativeAd.registerViewForInteraction(
            viewLayout,
            mediaView,
            listOf(viewLayout.findViewById<View>(R.id.text_headline), viewLayout.findViewById(R.id.text_call_to_action))
        )
        ViewCompat.setElevation(nativeAdLayout, getPx(5))
    }

    //region Navigation
    private fun showSearchFragment(keyword: String) {
        // Search starts with no preset songs, and the fromHome flag is set.
        val searchFragment = SearchFragment.getInstance(
            keyword = keyword,
            songs = emptyList(),
            fromHome = true
        )
        // Pushed into the activity's main container and added to the back stack, so pressing back
        // returns to home.
        parentFragmentManager.push(
            searchFragment,
            containerId = download.music.free.mp3.downloader.R.id.layout_main_wrapper,
            addToBackStack = true
        )
    }
    //endregion

    override fun onResume() {
        super.onResume()
        // The keyword is taken from the activity's intent once, so a later resume does not search again.
        activity?.intent?.getStringExtra(MainActivity.KEY_KEYWORD)?.let {
            // The extra is removed before navigating, so a second resume finds nothing to search
            // for.
            activity?.intent?.removeExtra(MainActivity.KEY_KEYWORD)
            showSearchFragment(it)
        }
    }
}
