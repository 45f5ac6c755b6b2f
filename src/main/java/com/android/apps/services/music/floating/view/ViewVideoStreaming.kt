/*
 * A FrameLayout added straight to the WindowManager as an overlay by attach and removed by detach,
 * both called by the music service. It binds the shared RealmPlaybackState into its layout, and
 * its play and seek controls send commands to MusicStreamingServices instead of driving a player.
 * Size changes rebind the layout, resize the window when attached, and broadcast an orientation
 * request to MainActivity when fullscreen is entered or left. The HD and lock flags are local:
 * both only rebind the layout, and lock also stops taps from growing the player.
 */
package com.android.apps.services.music.floating.view

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.android.apps.R
import com.android.apps.databinding.LayoutControllerWrapperBinding
import com.android.apps.databinding.LayoutVideoStreamingViewBinding
import com.android.apps.extensions.SimpleOnSeekbarChangeListener
import com.android.apps.realm.model.RealmPlaybackState
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.views.activities.main.MainActivity

/**
 * The floating player the music service shows over other apps. A tap grows it from MINIMIZE to
 * MAXIMIZE and then FULLSCREEN; the controller's buttons leave FULLSCREEN.
 */
class ViewVideoStreaming(
    context: Context,
    private val playbackState: RealmPlaybackState,
    private val onClose: () -> Unit
) : FrameLayout(ContextThemeWrapper(context, R.style.AppTheme)) {

    enum class SizeState { MINIMIZE, MAXIMIZE, FULLSCREEN }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Inflated with getContext(), the AppTheme wrapper, so theme attributes resolve in the overlay
     * as they do in activities.
     */
    private val binding = LayoutVideoStreamingViewBinding.inflate(LayoutInflater.from(getContext()))
    /**
     * Taken from the included controller layout's binding; the !! throws at construction if that
     * view has no data binding.
     */
    private val controller: LayoutControllerWrapperBinding =
        DataBindingUtil.getBinding(binding.root.findViewById(R.id.layout_controller_wrapper))!!
    /**
     * Starts minimized, and attach uses whatever size state is current.
     */
    private var sizeState = SizeState.MINIMIZE
    private var isHD = false
    private var isLock = false
    /**
     * Guards removeView and updateViewLayout, since WindowManager throws for a view that was never
     * added.
     */
    private var attached = false

    init {
        addView(binding.root)
        binding.playbackState = playbackState
        // Pushes the initial size, HD and lock flags so the first frame matches them.
        bindStates()
        // MainActivity hears of the close first, then onClose lets the service pause and detach
        // this view.
        binding.imageButtonClose.setOnClickListener {
            broadcast(Intent(MainActivity.ACTION_CLOSE_PLAYER))
            onClose()
        }
        binding.frameLayoutPlayerWrapper.setOnClickListener {
            // While locked, taps do nothing; in FULLSCREEN a tap also does nothing, and only the
            // controller's buttons shrink it.
            if (!isLock) when (sizeState) {
                SizeState.MINIMIZE -> setSize(SizeState.MAXIMIZE)
                SizeState.MAXIMIZE -> setSize(SizeState.FULLSCREEN)
                SizeState.FULLSCREEN -> Unit
            }
        }
        controller.imageButtonFullscreen.setOnClickListener {
            // From MINIMIZE or MAXIMIZE this goes straight to FULLSCREEN; from FULLSCREEN it
            // returns to MAXIMIZE.
            setSize(if (sizeState == SizeState.FULLSCREEN) SizeState.MAXIMIZE else SizeState.FULLSCREEN)
        }
        controller.imageButtonMinimize.setOnClickListener { setSize(SizeState.MINIMIZE) }
        controller.imagePlayButton.setOnClickListener {
            // The command depends on the current state; PLAY carries no index, so the service
            // resumes the current track.
            MusicStreamingServices.sendCommand(
                it.context,
                if (playbackState.isPlaying) MusicStreamingServices.ACTION_PAUSE else MusicStreamingServices.ACTION_PLAY
            )
        }
        controller.imageButtonHd.setOnClickListener {
            isHD = !isHD
            bindStates()
        }
        controller.imageButtonLock.setOnClickListener {
            isLock = !isLock
            bindStates()
        }
        controller.seekBarProgress.setOnSeekBarChangeListener(object : SimpleOnSeekbarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user send SEEK, so progress set by data binding does not loop
                // back; progress is treated as seconds.
                if (fromUser) MusicStreamingServices.sendCommand(
                    seekBar.context, MusicStreamingServices.ACTION_SEEK,
                    bundleOf(MusicStreamingServices.KEY_SEEK_TIMING to progress)
                )
            }
        })
    }

    fun attach() {
        windowManager.addView(this, layoutParamsOf(sizeState))
        attached = true
    }

    /**
     * Safe to call repeatedly; removeView runs only when the view is attached.
     */
    fun detach() {
        if (attached) windowManager.removeView(this)
        attached = false
    }

    // Entering or leaving FULLSCREEN asks MainActivity for landscape or portrait.
    private fun setSize(state: SizeState) {
        // MAXIMIZE to FULLSCREEN or FULLSCREEN to MINIMIZE gives true, while MINIMIZE to MAXIMIZE
        // gives false and broadcasts nothing.
        val fullscreenChanged = (sizeState == SizeState.FULLSCREEN) != (state == SizeState.FULLSCREEN)
        sizeState = state
        bindStates()
        // When detached, only the state changes; the next attach builds params from it.
        if (attached) windowManager.updateViewLayout(this, layoutParamsOf(state))
        if (fullscreenChanged) broadcast(
            Intent(MainActivity.ACTION_CHANGE_ORIENTATION).putExtra(
                "com.android.apps.views.activities.main.KEY_ORIENTATION",
                if (state == SizeState.FULLSCREEN) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            )
        )
    }

    private fun bindStates() {
        binding.sizeState = sizeState
        binding.isHD = isHD
        binding.isLock = isLock
        // Applies the bound values at once, so the new layout shows before the window is resized.
        binding.executePendingBindings()
    }

    private fun broadcast(intent: Intent) = context.sendBroadcast(intent.setPackage(context.packageName))

    /**
     * MINIMIZE is a fixed-size box at bottom-end, MAXIMIZE is full width with a fixed height at
     * the top, and FULLSCREEN fills both ways. FLAG_NOT_FOCUSABLE keeps key input with the app
     * behind; TYPE_PHONE is only used below Android O.
     */
    @Suppress("DEPRECATION")
    private fun layoutParamsOf(state: SizeState) = WindowManager.LayoutParams(
        if (state == SizeState.MINIMIZE) resources.getDimensionPixelSize(R.dimen.floating_player_min_width) else ViewGroup.LayoutParams.MATCH_PARENT,
        when (state) {
            SizeState.MINIMIZE -> resources.getDimensionPixelSize(R.dimen.floating_player_min_height)
            SizeState.MAXIMIZE -> resources.getDimensionPixelSize(R.dimen.floating_player_max_height)
            SizeState.FULLSCREEN -> ViewGroup.LayoutParams.MATCH_PARENT
        },
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = if (state == SizeState.MINIMIZE) Gravity.BOTTOM or Gravity.END else Gravity.TOP }
}
