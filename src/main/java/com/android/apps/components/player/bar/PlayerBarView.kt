package com.android.apps.components.player.bar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.android.apps.R
import com.android.apps.components.binding.glideBindImage
import com.android.apps.components.binding.srcWithState
import com.android.apps.realm.getPlaybackState
import com.android.apps.realm.model.RealmPlaybackState
import com.android.apps.services.music.MusicStreamingServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.realm.Realm
import io.realm.RealmChangeListener

/**
 * The bar at the bottom of the main screen showing the current track (or that nothing plays). It is
 * a bottom sheet expanded once laid out; the sheet's slide offset is the share of the bar on screen.
 */
class PlayerBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val defaultBehavior = BottomSheetBehavior<View>().apply {
        peekHeight = 0
        isHideable = false
        isDraggable = false
    }

    /** The behavior set in the layout, else one with peek height 0 set here. */
    val bottomSheetBehavior: BottomSheetBehavior<*>
        get() = (layoutParams as CoordinatorLayout.LayoutParams).let { params ->
            params.behavior ?: defaultBehavior.also { params.behavior = it }
        } as BottomSheetBehavior<*>

    private var realm: Realm? = null
    private var playbackState: RealmPlaybackState? = null
    private val stateChanged = RealmChangeListener<RealmPlaybackState> { bind(it) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_player_bar, this, true)
        findViewById<ImageView>(R.id.image_player_bar_playback).setOnClickListener {
            MusicStreamingServices.sendCommand(
                it.context,
                if (playbackState?.isPlaying == true) MusicStreamingServices.ACTION_PAUSE else MusicStreamingServices.ACTION_PLAY
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        realm = Realm.getDefaultInstance().also { r ->
            playbackState = r.getPlaybackState().also {
                it.addChangeListener(stateChanged)
                bind(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        playbackState?.removeChangeListener(stateChanged)
        realm?.close()
        super.onDetachedFromWindow()
    }

    private fun bind(state: RealmPlaybackState) {
        findViewById<TextView>(R.id.text_player_bar_title).text = state.title.ifEmpty { context.getString(R.string.text_nothing_playing) }
        findViewById<TextView>(R.id.text_player_bar_subtitle).text = state.subtitle
        findViewById<ImageView>(R.id.image_player_bar_playback).srcWithState(state.playbackStateValue)
        glideBindImage(imageView = findViewById(R.id.image_player_bar_thumbnail), url = state.thumbnailUrl)
        // Posted, so the first change happens after layout and slides (onSlide sees it).
        post { bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }
    }
}
