/*
 * Base of the now-playing screen's data binding: it keeps one final reference per named view in
 * the layout and two bindable variables, the playback state and the view model. The subclass
 * FragmentNowPlayingBindingImpl, which DataBinderMapperImpl creates for fragment_now_playing,
 * supplies both setters; the getters here only return the protected fields it fills, null until
 * set. Views are handed in once through the constructor and cannot change for the life of the
 * binding.
 */
package com.android.apps.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.apps.realm.model.RealmPlaybackState;
import com.android.apps.views.fragments.child.nowplaying.NowPlayingViewModel;
import com.github.ybq.android.spinkit.SpinKitView;

import me.relex.circleindicator.CircleIndicator;

public abstract class FragmentNowPlayingBinding extends ViewDataBinding {
    @NonNull public final ImageView buttonLyrics;
    @NonNull public final FrameLayout frameWrapper;
    @NonNull public final ImageView imageButtonBack;
    @NonNull public final ImageView imageButtonMoreAction;
    @NonNull public final ImageView imageButtonNext;
    @NonNull public final ImageView imageButtonPlayback;
    @NonNull public final ImageView imageButtonPrev;
    @NonNull public final ImageView imageButtonRepeat;
    @NonNull public final CircleIndicator indicatorPlayerFragment;
    @NonNull public final SpinKitView indicatorView;
    @NonNull public final RecyclerView listQueue;
    @NonNull public final SeekBar seekbarProgress;
    @NonNull public final ImageView textButtonDownload;
    @NonNull public final TextView textSubtitle;
    @NonNull public final TextView textTimingEnd;
    @NonNull public final TextView textTimingStart;
    @NonNull public final TextView textTitle;
    @NonNull public final ViewPager viewPagerPlayerFragment;

    /**
     * Read by the getter below; protected so the subclass setter can store into it.
     */
    @Bindable
    protected RealmPlaybackState mPlaybackState;

    @Bindable
    protected NowPlayingViewModel mViewModel;

    /**
     * The views are positional arguments, most of them ImageView or TextView, so passing two of
     * one type in swapped order would compile yet wire buttons to the wrong fields.
     */
    protected FragmentNowPlayingBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView buttonLyrics, FrameLayout frameWrapper, ImageView imageButtonBack,
            ImageView imageButtonMoreAction, ImageView imageButtonNext, ImageView imageButtonPlayback,
            ImageView imageButtonPrev, ImageView imageButtonRepeat, CircleIndicator indicatorPlayerFragment,
            SpinKitView indicatorView, RecyclerView listQueue, SeekBar seekbarProgress,
            ImageView textButtonDownload, TextView textSubtitle, TextView textTimingEnd,
            TextView textTimingStart, TextView textTitle, ViewPager viewPagerPlayerFragment) {
        // _localFieldCount tells ViewDataBinding how many observable fields to track for this
        // layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonLyrics = buttonLyrics;
        this.frameWrapper = frameWrapper;
        this.imageButtonBack = imageButtonBack;
        this.imageButtonMoreAction = imageButtonMoreAction;
        this.imageButtonNext = imageButtonNext;
        this.imageButtonPlayback = imageButtonPlayback;
        this.imageButtonPrev = imageButtonPrev;
        this.imageButtonRepeat = imageButtonRepeat;
        this.indicatorPlayerFragment = indicatorPlayerFragment;
        this.indicatorView = indicatorView;
        this.listQueue = listQueue;
        this.seekbarProgress = seekbarProgress;
        this.textButtonDownload = textButtonDownload;
        this.textSubtitle = textSubtitle;
        this.textTimingEnd = textTimingEnd;
        this.textTimingStart = textTimingStart;
        this.textTitle = textTitle;
        this.viewPagerPlayerFragment = viewPagerPlayerFragment;
    }

    /**
     * Abstract: the subclass decides how a new state is stored and applied.
     */
    public abstract void setPlaybackState(@Nullable RealmPlaybackState playbackState);

    @Nullable
    public RealmPlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Same pattern as the playback state: abstract setter, getter reading mViewModel.
     */
    public abstract void setViewModel(@Nullable NowPlayingViewModel viewModel);

    @Nullable
    public NowPlayingViewModel getViewModel() {
        return mViewModel;
    }
}
