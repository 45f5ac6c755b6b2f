/*
 * Runs the app's main screen: a three-page pager kept in step with a tab bar, a bottom player bar
 * whose slide pushes the content up, a like button, an optional in-app purchase banner and a chain
 * of rating dialogs. Setup is split across the base activity's hooks: initialize prepares ads and
 * registers three broadcast receivers, initializeVariable builds the page adapter and starts the
 * music service, and initializeViewComponent wires views to that adapter, so initializeVariable
 * must run first. Shared preferences carry the rating choices across launches, plus a pending
 * video id that onResume queues, plays and then clears. onDestroy unregisters the receivers that
 * initialize registered.
 */
package com.android.apps.views.activities.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.android.apps.R
import com.android.apps.components.binding.visibleUnless
import com.android.apps.components.player.bar.PlayerBarView
import com.android.apps.components.viewpager.adapter.FragmentContentPagerAdapter
import com.android.apps.content.song.Song
import com.android.apps.extensions.SimpleOnTabSelectedListener
import com.android.apps.extensions.goStore
import com.android.apps.extensions.isLollipopAbove
import com.android.apps.extensions.onConfirmed
import com.android.apps.extensions.onDenied
import com.android.apps.extensions.setTabIconTintColor
import com.android.apps.extensions.visible
import com.android.apps.realm.getPlayQueue
import com.android.apps.realm.getSongById
import com.android.apps.repository.api.ApiRepository
import com.android.apps.repository.fb.FBAdRepository
import com.android.apps.repository.iab.BillingRepository
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.utils.admob.AdmobUtils
import com.android.apps.utils.confirm
import com.android.apps.utils.fragment.isFragmentAdded
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.get
import com.android.apps.utils.prefs.put
import com.android.apps.utils.prefs.remove
import com.android.apps.views.activities.BaseActivity
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.child.nowplaying.NowPlayingFragment
import com.android.apps.views.fragments.main.PlaylistFragment
import com.android.apps.views.fragments.main.SettingFragment
import com.android.apps.views.fragments.main.home.HomeFragment
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.realm.Realm
import kotlinx.coroutines.launch
import kotlin.io.use

/**
 * Activity holding the tabbed pages, the player bar and the rating and purchase prompts; page and
 * tab positions must stay in the same order for the two-way sync to work.
 */
class MainActivity: BaseActivity() {

    companion object
    {
        // Prefix that keeps these preference keys and broadcast actions apart from keys and
        // actions defined elsewhere.
        private const val PREFIX = "com.android.apps.views.activities.main"
        const val KEY_KEYWORD = "$PREFIX.KEY_KEYWORD"
        // Set true by the OK button of the back-press rate dialog; once true, back at the root no
        // longer shows that dialog.
        const val KEY_IS_PRESS_OK_ON_RATE_DIALOG = "$PREFIX.IS_PRESS_OK_ON_RATE_DIALOG"
        // Set true by the positive button of the sorry or thankful dialog; while true, the like
        // button starts hidden.
        const val KEY_IS_PRESS_RATING = "$PREFIX.IS_PRESS_RATING"
        // Preference key for a video id that onResume reads, plays and removes; an empty value
        // means nothing is pending.
        const val KEY_NOTIFICATION_VIDEO_ID = "$PREFIX.NOTIFICATION_VIDEO_ID"
        // The three ACTION_ values are the filter actions for the receivers in the receivers map,
        // one receiver per action.
        const val ACTION_CHANGE_ORIENTATION = "$PREFIX.ACTION_CHANGE_ORIENTATION"
        const val ACTION_CLOSE_PLAYER = "$PREFIX.ACTION_CLOSE_PLAYER"
        const val ACTION_REQUEST_PERMISSION = "$PREFIX.ACTION_REQUEST_PERMISSION"
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override val enablePressAgainToExit: Boolean
        get() = true

    /**
     * Assigned in initializeVariable and read in initializeViewComponent; reading it before that
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var pagerAdapter: FragmentContentPagerAdapter

    private val configRepository by lazy { UIConfigRepository.getInstance() }

    /**
     * Same store as Preferences.default, which onResume uses directly.
     */
    private val prefs: SharedPreferences by lazy { Preferences.default }

    // The like button's margin from the layout; the bar's inset is added to it, not to the last one.
    private val fabBaseMargin by lazy { (findViewById<View>(R.id.fab_like_it).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin }

    /**
     * Created on first access; setupIapBanner is the first user in this class, but the property is
     * public, so other code may create it earlier.
     */
    val billingRepository: BillingRepository by lazy(BillingRepositoryProvider(this))

    /**
     * Lazy, so initialize and onDestroy see the same receiver instances; unregisterReceiver only
     * works with the exact objects that were registered.
     */
    private val receivers by lazy {
        mapOf(
            ACTION_CHANGE_ORIENTATION to OrientationReceiver(this),
            ACTION_CLOSE_PLAYER to ClosePlayerReceiver(this),
            ACTION_REQUEST_PERMISSION to PermissionRequireReceiver(this)
        )
    }

    override fun initialize() {

        // When the activity is reopened from recents, Android redelivers the original launch
        // intent; swapping in an empty Intent keeps its old extras from being handled again.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0)
        {
            intent = Intent()
        }

        // Runs after the intent swap, so the base setup and anything after it read the empty
        // intent.
        super.initialize()

        FBAdRepository.getInstance()
            .apply {
                // Prepare interstitial ad unit
                prepareInterstitialAd(
                    this@MainActivity,
                    getString(R.string.fb_interstitial_placement_id)
                )
                // Passes the configured player interstitial list to the ad repository as an array.
                setDisplayAccountAds(configRepository.playerIntersAd.toTypedArray())
            }

        // Each map entry registers one receiver for its single action.
        receivers.forEach { (action, receiver) -> register(receiver, action) }

        // Opens the store page of the first configured app that is not installed.
        AppIdFinder(this)(configRepository.appIds, 0)
            .takeIf { it.isNotEmpty() }
            ?.let { Completable.fromAction(StoreRunnable(it, this)).subscribe({}, { e -> e.printStackTrace() }) }
    }

    private fun register(receiver: BroadcastReceiver, action: String) {
        // On API 33 and above the flag overload is used; RECEIVER_NOT_EXPORTED means only
        // broadcasts from this app reach these receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, IntentFilter(action))
    }

    /**
     * Public, so code outside this class can raise it; confirming runs the overlay permission
     * action and declining shows the permission toast action.
     */
    fun showRequestPermissionDialog() {
        confirm(getString(R.string.text_request_permission), getString(R.string.s4))
            .onConfirmed { ManageOverlayPermissionAction(this)() }
            .onDenied { RequestPermissionToastAction(this)() }
            .show()
    }

    // The banner shows when the UI config has an IAP; a purchase flow that ends in an error, or
    // without that sku verified and purchased, runs PurchaseFailureAction.
    private fun setupIapBanner(iap: UIConfigRepository.Config.IAP) {
        findViewById<TextView>(R.id.text_iab).apply {
            text = iap.text
            visible()
            setOnClickListener(IapClickListener(iap, this@MainActivity))
        }
        // Consume results are ignored; only purchase updates matter for the banner.
        billingRepository.setOnBillingUpdatedListener(object : BillingRepository.OnBillingUpdatesListener {
            override fun onConsumeFinished(token: String, result: BillingResult) {}

            override fun onPurchasesUpdated(purchases: List<Purchase>?, fromAction: Boolean) {
                if (fromAction && !billingRepository.isPurchased(iap.sku)) PurchaseFailureAction(this@MainActivity)()
            }
        })
        // Loads what the user already owns, so a premium user's click only hides the banner
        lifecycleScope.launch { billingRepository.setup(listOf(iap.sku)) }
    }

    override fun initializeVariable() {
        // The pages are added in the same order as the tabs below (home, playlist, settings),
        // because a tab's position is used directly as the page index and the reverse.
        pagerAdapter = FragmentContentPagerAdapter(supportFragmentManager, lifecycle)
            .apply {
                addFragment(HomeFragment())
                addFragment(PlaylistFragment())
                addFragment(SettingFragment())
            }

       AdmobUtils.prepareAd(this, getString(R.string.admob_interstitial))

        // Sends ACTION_INIT to the music service once the adapter is built.
        MusicStreamingServices.sendCommand(this, MusicStreamingServices.ACTION_INIT)
    }

    override fun initializeViewComponent() {
        super.initializeViewComponent()
        findViewById<ViewPager2>(R.id.viewpager_main_activity)
            .apply {
                adapter = pagerAdapter

                // A swipe selects the tab at the same index, and the tab listener below sets that
                // index back on the pager, which is already current, so the two settle on one
                // position.
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        this@MainActivity.findViewById<TabLayout>(R.id.tab_layout_main_activity)
                            ?.selectTab(this@MainActivity.findViewById<TabLayout>(R.id.tab_layout_main_activity).getTabAt(position))
                    }
                })
            }

        // Setup tab Navigation
        findViewById<TabLayout>(R.id.tab_layout_main_activity)
            .apply {

                addTab(
                    newTab().setIcon(R.drawable.ic_search_svg)
                )

                addTab(
                    newTab().setIcon(R.drawable.icon_menu_72px)
                )

                addTab(
                    newTab().setIcon(R.drawable.icon_setting_72px)
                )

                addOnTabSelectedListener(object : SimpleOnTabSelectedListener() {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        this@MainActivity.findViewById<ViewPager2>(R.id.viewpager_main_activity).currentItem = tab.position
                    }
                    // Tapping the tab that is already selected scrolls the current page's fragment
                    // back to its top.
                    override fun onTabReselected(tab: TabLayout.Tab) {
                        pagerAdapter.getFragment(this@MainActivity.findViewById<ViewPager2>(R.id.viewpager_main_activity).currentItem)
                            .also { smoothScrollToTop(it) }
                    }
                })

                // Below Lollipop the tab icons are tinted white here.
                if (!isLollipopAbove()) {
                    this.setTabIconTintColor(R.color.white)
                }
            }

        val playerBar = findViewById<PlayerBarView>(R.id.bottom_player_bar)
        playerBar
            .bottomSheetBehavior
            .addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                }

                // slideOffset scales the bar height into a bottom inset, so content moves up as
                // the sheet opens; see updateMainLayoutPadding for the numbers.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    updateMainLayoutPadding(slideOffset, playerBar.height)
                }
            })

        playerBar
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Opens the now-playing screen only when isFragmentAdded reports none under
                    // NowPlayingFragment's class name, so repeated taps do not stack copies.
                    if (!(supportFragmentManager.isFragmentAdded(NowPlayingFragment::class.java.name)))
                        NowPlayingFragment.show(supportFragmentManager)
                }
            })

        findViewById<FloatingActionButton>(R.id.fab_like_it)
            .apply {
                setOnClickListener {
                    showLikeDialog()
                }
            }
            .let { fab ->
                fab.visibleUnless(prefs.get(KEY_IS_PRESS_RATING, false))
            }

        // The purchase banner and billing listener exist only when the UI config has an IAP entry;
        // otherwise the banner view keeps its layout visibility.
        configRepository.iap?.let { setupIapBanner(it) }
    }

    override fun onBackPressed() {
        // A non-empty back stack means a fragment was pushed over the pages; the root case below
        // handles the rating prompt instead.
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The top pushed fragment may take the back press itself (WebViewFragment goes back).
            val top = supportFragmentManager.findFragmentById(R.id.layout_main_wrapper)
            if (top is BaseFragment) top.onBackPressed() else super.onBackPressed()
        } else {
            // At the root, back opens the rate dialog every time until OK has been pressed; only
            // after that does back go to the default handling.
            val isShown = prefs.getBoolean(KEY_IS_PRESS_OK_ON_RATE_DIALOG, false)
            if (isShown)
                super.onBackPressed()
            else showRateDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the exact receiver objects registered in initialize.
        receivers.values.forEach { unregisterReceiver(it) }
        FBAdRepository.getInstance().destroy()
    }

    override fun onNewIntent(intent: Intent) {
        // Replacing the stored intent makes later getIntent calls return the newest one instead of
        // the intent that first started the activity.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    private fun handleOnReceivedVideoFromNotification(id: String)
    {
        // The Realm block returns the local song when found and null otherwise; only null falls
        // through to the network lookup after the elvis operator.
        Realm.getDefaultInstance().use { realm ->
            realm.getSongById(id)
                ?.also {
                    realm.getPlayQueue()
                        .also { playQueue ->
                            playQueue.add(it, 0, true)
                            // Plays index 0, the slot where the song was just inserted.
                            MusicStreamingServices.sendCommand(
                                this,
                                MusicStreamingServices.ACTION_PLAY,
                                bundleOf(MusicStreamingServices.KEY_INDEX to 0)
                            )
                        }

                }
        }
            ?: ApiRepository.getInstance().getVideos(id)
                .map { videos -> videos.first() }
                .doOnError { it.printStackTrace() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Song> {
                    // Runs on the main thread because of observeOn, so the Realm instance is
                    // opened and closed on that thread; an empty result list makes first() throw
                    // and reaches the error consumer instead.
                    override fun accept(song: Song) {
                        Realm.getDefaultInstance().use {
                            it.getPlayQueue()
                                .also { playQueue ->
                                    playQueue.add(song, 0)
                                    // Uses the application context, which still works if the
                                    // activity is gone when the reply arrives.
                                    MusicStreamingServices.sendCommand(
                                        applicationContext,
                                        MusicStreamingServices.ACTION_PLAY,
                                        bundleOf(MusicStreamingServices.KEY_INDEX to 0)
                                    )
                                }
                        }
                    }
                }, Consumer<Throwable> { it.printStackTrace() })
    }

    /**
     * Like leads to the thankful dialog and dislike to the sorry dialog; either one's positive
     * button hides the like button for good, while Later only closes it and leaves the button in
     * place.
     */
    private fun showLikeDialog() {
        MaterialAlertDialogBuilder(this, R.style.AppAlertDialog)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.text_thank_you_for_using)
            .setMessage(R.string.text_what_do_you_think_about_it)
            .setPositiveButton(
                R.string.text_like_it,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        showThankfulDialog()
                    }
                })
            .setNegativeButton(
                R.string.text_dont_like_it,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        showSorryDialog()
                    }
                })
            .show()
    }

    private fun showRateDialog() {
        MaterialAlertDialogBuilder(this, R.style.AppAlertDialog)
            .setTitle(R.string.text_review_and_rating)
            .setMessage(R.string.text_review_and_rating_description)
            .setPositiveButton(
                android.R.string.ok,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        // OK opens the store page and stores the flag, and the dialog closes
                        // without finishing, so the user stays in the app; the next root back
                        // press skips the dialog.
                        this@MainActivity.goStore("download.music.free.mp3.downloader")
                        prefs.put(KEY_IS_PRESS_OK_ON_RATE_DIALOG, true)
                    }
                })
            .setNegativeButton(
                android.R.string.cancel,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        // Cancel closes the app, which keeps back at the root an exit even when
                        // the rating was refused.
                        finish()
                    }
                })
            .show()
    }

    private fun showSorryDialog() {
        MaterialAlertDialogBuilder(this, R.style.AppAlertDialog)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.text_were_sorry)
            .setMessage(R.string.text_we_would_be_very_grateful)
            .setPositiveButton(
                R.string.text_send_feedback,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        findViewById<FloatingActionButton>(R.id.fab_like_it).hide()
                        prefs.put(KEY_IS_PRESS_RATING, true)
                        this@MainActivity.goStore("download.music.free.mp3.downloader")
                    }
                })
            .setNegativeButton(R.string.text_later) { di, _ -> di.dismiss() }
            .show()
    }

    private fun showThankfulDialog() {
        MaterialAlertDialogBuilder(this, R.style.AppAlertDialog)
            .setIcon(R.mipmap.ic_launcher)
            .setTitle(R.string.text_great_thank_you)
            .setMessage(R.string.text_would_you_like_to_leave_us_a_review)
            .setPositiveButton(
                R.string.text_leave_review,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        findViewById<FloatingActionButton>(R.id.fab_like_it).hide()
                        prefs.put(KEY_IS_PRESS_RATING, true)
                        this@MainActivity.goStore("download.music.free.mp3.downloader")
                    }
                })
            .setNegativeButton(R.string.text_later) { di, _ -> di.dismiss() }
            .show()
    }

    /**
     * Only root views that are a NestedScrollView or a RecyclerView are scrolled; any other root
     * view, or a fragment with no view yet, is left as it is.
     */
    private fun smoothScrollToTop(fragment: Fragment) {
        fragment.view
            ?.takeIf { it is NestedScrollView || it is RecyclerView }
            ?.also {  v ->
                when (v) {
                    is NestedScrollView -> {
                        v.smoothScrollTo(0, 0)
                    }
                    is RecyclerView -> {
                        v.smoothScrollToPosition(0)
                    }
                }
            }
    }

    /**
     * Update the view when the slide of [PlayerBarView] changed
     */
    fun updateMainLayoutPadding(offset: Float, baseSize: Int) = runCatching {

        if (offset == Float.NaN)
            return@runCatching

        // The inset is the slide offset times the bar height, truncated: offset 0.5 with a 168 px
        // bar gives 84 px, and 0.999 with 100 px gives 99 rather than 100.
        val bottomInset = (offset * baseSize).toInt()

        // The wrapper and the pager both get the same bottom padding, so pushed fragments and the
        // pages clear the bar alike.
        findViewById<FrameLayout>(R.id.layout_main_wrapper).setPadding(0, 0, 0, bottomInset)
        findViewById<ViewPager2>(R.id.viewpager_main_activity).setPadding(0, 0, 0, bottomInset)

        findViewById<FloatingActionButton>(R.id.fab_like_it).apply {
            val params = layoutParams as ViewGroup.MarginLayoutParams
            // The margin is rebuilt from the first-read base each time, so at offset 0 the button
            // returns to its layout margin instead of gaining inset on every slide.
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, fabBaseMargin + bottomInset)
            layoutParams = params
        }
    }
    .getOrElse {
        // Errors and other non-Exception throwables are rethrown; ordinary exceptions are only
        // printed, so a layout failure during a slide does not crash the app.
        if (it !is Exception) throw it
        it.printStackTrace()
    }

    override fun onResume() {
        super.onResume()

        // Checked on each resume, so an id stored while the activity was paused is handled on
        // return.
        Preferences.default.get(KEY_NOTIFICATION_VIDEO_ID, "")
            .takeIf { it.isNotEmpty() }
            ?.also {
                handleOnReceivedVideoFromNotification(it)
                // Removing the key right after handing it off keeps the same video from being
                // queued again on the next resume.
                Preferences.default.remove(KEY_NOTIFICATION_VIDEO_ID)
            }
    }
}
