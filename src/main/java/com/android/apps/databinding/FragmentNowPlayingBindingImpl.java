/*
 * Pushes a RealmPlaybackState and a NowPlayingViewModel into the now-playing screen's views,
 * redoing only the work whose inputs changed. Setters and LiveData change callbacks just OR a bit
 * into mDirtyFlags and ask for a rebind. executeBindings later takes and clears the mask under the
 * lock and tests it against combined masks to pick which values to read and which views to update.
 * Bits 1, 2, 4 and 8 stand for the lyrics, isDownloaded, downloadable and isDownloading LiveData,
 * 16 for the playback state, 32 for the view model and 64 for a full invalidation. Each LiveData
 * is observed through its own local field slot, 0 to 3, whose changes return through
 * onFieldChange.
 */
package com.android.apps.databinding;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.apps.components.binding.BindingKt;
import com.android.apps.realm.model.PlaybackState;
import com.android.apps.realm.model.RealmPlaybackState;
import com.android.apps.realm.model.RepeatMode;
import com.android.apps.views.fragments.child.nowplaying.NowPlayingViewModel;
import com.github.ybq.android.spinkit.SpinKitView;

import download.music.free.mp3.downloader.R;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class FragmentNowPlayingBindingImpl extends FragmentNowPlayingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views without binding expressions, mapped to bindings slots 11 to 18. Slots 0 to 10 hold the
     * root and the ten views the bindings below write to.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 64.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.image_button_back, 11); // ImageView
        sViewsWithIds.put(R.id.image_button_more_action, 12); // ImageView
        sViewsWithIds.put(R.id.image_button_prev, 13); // ImageView
        sViewsWithIds.put(R.id.image_button_next, 14); // ImageView
        sViewsWithIds.put(R.id.view_pager_player_fragment, 15); // ViewPager
        sViewsWithIds.put(R.id.list_queue, 16); // RecyclerView
        sViewsWithIds.put(R.id.frame_wrapper, 17); // FrameLayout
        sViewsWithIds.put(R.id.indicator_player_fragment, 18); // CircleIndicator
    }

    public FragmentNowPlayingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the size of the bindings array, slots 0 to 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private FragmentNowPlayingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 tells the base class how many local field slots this binding observes, matching
        // the four LiveData slots used in executeBindings.
        super(bindingComponent, root, 4, (ImageView) bindings[4], (FrameLayout) bindings[17], (ImageView) bindings[11], (ImageView) bindings[12], (ImageView) bindings[14], (ImageView) bindings[1], (ImageView) bindings[13], (ImageView) bindings[3], (CircleIndicator) bindings[18], (SpinKitView) bindings[2], (RecyclerView) bindings[16], (SeekBar) bindings[6], (ImageView) bindings[5], (TextView) bindings[8], (TextView) bindings[10], (TextView) bindings[9], (TextView) bindings[7], (ViewPager) bindings[15]);
        // Bound views are found by mapBindings through their layout tags; the tags are cleared
        // once mapping is done.
        this.buttonLyrics.setTag(null);
        this.imageButtonPlayback.setTag(null);
        this.imageButtonRepeat.setTag(null);
        this.indicatorView.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.seekbarProgress.setTag(null);
        this.textButtonDownload.setTag(null);
        this.textSubtitle.setTag(null);
        this.textTimingEnd.setTag(null);
        this.textTimingStart.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // Every mask tested in executeBindings includes 64, so this forces every branch to run
            // on the next pass.
            this.mDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other variable id returns false to report that this binding has no such variable.
        if (13 == variableId) {
            setPlaybackState((RealmPlaybackState) variable);
        } else if (14 == variableId) {
            setViewModel((NowPlayingViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPlaybackState(@Nullable RealmPlaybackState PlaybackState) {
        this.mPlaybackState = PlaybackState;
        synchronized (this) {
            // 16 is part of mask 80 only, so just the playback-derived views are redone.
            this.mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable NowPlayingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 32 is part of masks 97, 98 and 108, so every value taken from the view model is read
            // again.
            this.mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Reading and clearing in one locked step means bits set by a change arriving during
            // this pass stay in mDirtyFlags for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        RealmPlaybackState playbackState = this.mPlaybackState;
        NowPlayingViewModel viewModel = this.mViewModel;
        PlaybackState playbackStateValue;
        int timing;
        String title;
        boolean notLoading;
        boolean loading;
        Spanned subtitle;
        RepeatMode repeatModeValue;
        int duration;
        // 80 means playback state changed or a full invalidation.
        if ((dirtyFlags & 80) != 0) {
            String subtitleText;
            if (playbackState != null) {
                playbackStateValue = playbackState.getPlaybackStateValue();
                subtitleText = playbackState.getSubtitle();
                timing = playbackState.getTiming();
                title = playbackState.getTitle();
                duration = playbackState.getDuration();
                repeatModeValue = playbackState.getRepeatModeValue();
            } else {
                // With no playback state, playbackStateValue is null, so notLoading becomes true
                // and loading false below; the numbers fall back to zero.
                repeatModeValue = null;
                playbackStateValue = null;
                subtitleText = null;
                timing = 0;
                title = null;
                duration = 0;
            }
            notLoading = playbackStateValue != PlaybackState.LOADING;
            loading = playbackStateValue == PlaybackState.LOADING;
            subtitle = Html.fromHtml(this.textSubtitle.getResources().getString(com.android.apps.R.string.underline_text, subtitleText));
        } else {
            duration = 0;
            subtitle = null;
            repeatModeValue = null;
            loading = false;
            playbackStateValue = null;
            notLoading = false;
            timing = 0;
            title = null;
        }
        boolean lyricsEmpty;
        Drawable buttonDrawable;
        boolean downloadable;
        // 111 covers every view-model bit. The inner masks narrow it per LiveData: 97 for lyrics,
        // 98 for isDownloaded, and 108 for downloadable or isDownloading.
        if ((dirtyFlags & 111) != 0) {
            if ((dirtyFlags & 97) != 0) {
                LiveData<List<String>> lyrics = viewModel != null ? viewModel.getLyrics() : null;
                // Points local field slot 0 at the current lyrics LiveData so a later change comes
                // back through onFieldChange with id 0. Slots 1 to 3 below work the same way.
                updateLiveDataRegistration(0, lyrics);
                List<String> lyricsText = lyrics != null ? lyrics.getValue() : null;
                // A null view model, LiveData or list counts as size 0, so lyricsEmpty is true; a
                // list of two lines gives false.
                lyricsEmpty = (lyricsText != null ? lyricsText.size() : 0) <= 0;
            } else {
                lyricsEmpty = false;
            }
            long downloadedFlags = dirtyFlags & 98;
            if (downloadedFlags != 0) {
                LiveData<Boolean> isDownloaded = viewModel != null ? viewModel.isDownloaded() : null;
                updateLiveDataRegistration(1, isDownloaded);
                // safeUnbox turns a null Boolean into false, so a missing value shows the download
                // icon.
                boolean downloaded = ViewDataBinding.safeUnbox(isDownloaded != null ? isDownloaded.getValue() : null);
                if (downloadedFlags != 0) {
                    if (downloaded) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }
                if (downloaded) {
                    buttonDrawable = ViewDataBinding.getDrawableFromResource(this.textButtonDownload, com.android.apps.R.drawable.ic_checkmark_blue_svg);
                } else {
                    buttonDrawable = ViewDataBinding.getDrawableFromResource(this.textButtonDownload, com.android.apps.R.drawable.ic_download_svg);
                }
            } else {
                buttonDrawable = null;
            }
            // 108 includes bit 8, so a change in isDownloading alone also re-reads downloadable,
            // because the download button depends on both.
            long downloadableFlags = dirtyFlags & 108;
            if (downloadableFlags != 0) {
                LiveData<Boolean> downloadableData = viewModel != null ? viewModel.getDownloadable() : null;
                updateLiveDataRegistration(2, downloadableData);
                downloadable = ViewDataBinding.safeUnbox(downloadableData != null ? downloadableData.getValue() : null);
                if (downloadableFlags != 0) {
                    if (downloadable) {
                        // 256 records that downloadable is true for this pass; isDownloading is
                        // read below only when this bit is set.
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
            } else {
                downloadable = false;
            }
        } else {
            lyricsEmpty = false;
            buttonDrawable = null;
            downloadable = false;
        }
        boolean notDownloading;
        // When the song is not downloadable, isDownloading is not read and notDownloading stays
        // false.
        if ((dirtyFlags & 256) != 0) {
            LiveData<Boolean> isDownloading = viewModel != null ? viewModel.isDownloading() : null;
            updateLiveDataRegistration(3, isDownloading);
            notDownloading = !ViewDataBinding.safeUnbox(isDownloading != null ? isDownloading.getValue() : null);
        } else {
            notDownloading = false;
        }
        long downloadButtonFlags = dirtyFlags & 108;
        // The download button is shown only when the song is downloadable and not downloading.
        // Downloadable true with isDownloading false gives true, while downloadable false gives
        // false whatever isDownloading holds.
        boolean downloadButtonVisible = (downloadButtonFlags != 0 && downloadable) ? notDownloading : false;
        if ((dirtyFlags & 97) != 0) {
            BindingKt.visibleUnless(this.buttonLyrics, lyricsEmpty);
        }
        if ((dirtyFlags & 80) != 0) {
            // loading and notLoading are computed from the same value, so exactly one of the
            // playback button and the indicator gets true.
            BindingKt.invisibleUntil(this.imageButtonPlayback, notLoading);
            BindingKt.srcWithState(this.imageButtonPlayback, playbackStateValue);
            BindingKt.repeatStateBinding(this.imageButtonRepeat, repeatModeValue);
            BindingKt.invisibleUntil(this.indicatorView, loading);
            // The max is set before the progress so SeekBar does not clamp the new timing against
            // the previous duration.
            this.seekbarProgress.setMax(duration);
            SeekBarBindingAdapter.setProgress(this.seekbarProgress, timing);
            TextViewBindingAdapter.setText(this.textSubtitle, subtitle);
            BindingKt.durationBinding(this.textTimingEnd, duration);
            BindingKt.durationBinding(this.textTimingStart, timing);
            TextViewBindingAdapter.setText(this.textTitle, title);
        }
        if ((dirtyFlags & 98) != 0) {
            // Under mask 98, only an isDownloaded change, a view-model change or a full
            // invalidation replaces the drawable.
            ImageViewBindingAdapter.setImageDrawable(this.textButtonDownload, buttonDrawable);
        }
        if (downloadButtonFlags != 0) {
            BindingKt.invisibleUntil(this.textButtonDownload, downloadButtonVisible);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Routes a LiveData change by slot id to the handler for that LiveData; unknown slots
        // report no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLyrics((LiveData) object, fieldId);
            case 1:
                return onChangeViewModelIsDownloaded((LiveData) object, fieldId);
            case 2:
                return onChangeViewModelDownloadable((LiveData) object, fieldId);
            case 3:
                return onChangeViewModelIsDownloading((LiveData) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeViewModelLyrics(LiveData<List<String>> liveData, int fieldId) {
        // Only fieldId 0 marks the lyrics bit, and returning true lets the base class schedule a
        // rebind. The three handlers below do the same with bits 2, 4 and 8.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        return true;
    }

    private boolean onChangeViewModelIsDownloaded(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        return true;
    }

    private boolean onChangeViewModelDownloadable(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        return true;
    }

    private boolean onChangeViewModelIsDownloading(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        return true;
    }
}
