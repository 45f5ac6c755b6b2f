/*
 * Binds a playback controller layout to three variables, a size state, an HD flag and a
 * playback-state object, through a bit set of dirty flags. Each setter stores its value, sets one
 * bit and requests a rebind. executeBindings later takes and clears the bits and updates only the
 * views whose inputs changed. The bits are 0x1 for playback, 0x2 for size and 0x4 for HD, while
 * 0x8 from invalidateAll is in every mask. The playback object sits in observable slot 0, so its
 * own whole-object change notices set 0x1 again.
 */
package com.android.apps.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.android.apps.R;

public class LayoutControllerWrapperBindingImpl extends LayoutControllerWrapperBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views with ids but no expressions go to fixed slots 7, 8 and 9 of the array mapBindings
     * fills, and the casts in the constructor below read those same slots.
     */
    @Nullable private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image_button_minimize, 7);
        sViewsWithIds.put(R.id.image_button_lock, 8);
        sViewsWithIds.put(R.id.toolbar_controller, 9);
    }

    public LayoutControllerWrapperBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 sizes the bindings array for slots 0 to 9, matching the highest slot the next
        // constructor casts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private LayoutControllerWrapperBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable slots, used only by the playback state at slot 0; the
        // casts pass slots to the superclass in its parameter order, so slot 0 is the root layout
        // and slot 9 the toolbar.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[9]
            );
        this.imageButtonFullscreen.setTag(null);
        this.imageButtonHd.setTag(null);
        this.imagePlayButton.setTag(null);
        this.layoutControllerWrapper.setTag(null);
        this.seekBarProgress.setTag(null);
        this.textDuration.setTag(null);
        this.textTiming.setTag(null);
        setRootTag(root);
        // Schedules a first full bind, so the views get values even if no variable is ever set;
        // for example, a null size state counts as not fullscreen.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, because 0x8 alone already matches every mask in
                // executeBindings.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 4, 14 and 16 select size state, HD flag and playback state; any other id changes
        // nothing and returns false.
        if (4 == variableId) {
            setSizeState((com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState) variable);
        }
        else if (14 == variableId) {
            setIsHD((java.lang.Boolean) variable);
        }
        else if (16 == variableId) {
            setPlaybackState((com.android.apps.realm.model.RealmPlaybackState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSizeState(@Nullable com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState SizeState) {
        this.mSizeState = SizeState;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setIsHD(@Nullable java.lang.Boolean IsHD) {
        this.mIsHD = IsHD;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setPlaybackState(@Nullable com.android.apps.realm.model.RealmPlaybackState PlaybackState) {
        // Registering before storing moves observable slot 0 from the old object to the new one,
        // so changes to a replaced object stop dirtying this binding.
        updateRegistration(0, (Observable) PlaybackState);
        this.mPlaybackState = PlaybackState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePlaybackState((com.android.apps.realm.model.RealmPlaybackState) object, fieldId);
        }
        return false;
    }
    private boolean onChangePlaybackState(com.android.apps.realm.model.RealmPlaybackState PlaybackState, int fieldId) {
        // field id 0 stands for a change of the whole object
        if (fieldId == 0) {
            // Only a whole-object notice marks the playback views dirty; notices for single
            // properties return false and cause no rebind.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and clear under the lock so a setter that runs during this pass sets a fresh bit
        // for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState sizeState = mSizeState;
        java.lang.Boolean isHD = mIsHD;
        com.android.apps.realm.model.RealmPlaybackState playbackState = mPlaybackState;
        // These defaults apply when playbackState is null: the seek bar gets max 0 and progress 0,
        // and the play button gets a null state.
        int playbackStateDuration = 0;
        boolean sizeStateNotFullscreen = false;
        int playbackStateTiming = 0;
        com.android.apps.realm.model.PlaybackState playbackStatePlaybackStateValue = null;

        // Example: after setSizeState alone the flags are 0x2; 0x2 & 0xa is nonzero so the size
        // views update, while 0x2 & 0x9 is 0 and the playback views are skipped.
        if ((dirtyFlags & 0xaL) != 0) {
            sizeStateNotFullscreen = (sizeState) != (com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState.FULLSCREEN);
        }
        if ((dirtyFlags & 0x9L) != 0) {
                if (playbackState != null) {
                    // read playbackState.duration
                    playbackStateDuration = playbackState.getDuration();
                    // read playbackState.timing
                    playbackStateTiming = playbackState.getTiming();
                    // read playbackState.playbackStateValue
                    playbackStatePlaybackStateValue = playbackState.getPlaybackStateValue();
                }
        }
        if ((dirtyFlags & 0xaL) != 0) {
            com.android.apps.components.binding.BindingKt.fullscreenBinding(this.imageButtonFullscreen, sizeState);
            com.android.apps.components.binding.BindingKt.visibleUnless(this.layoutControllerWrapper, sizeStateNotFullscreen);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // safeUnbox turns a null HD flag into false.
            com.android.apps.components.binding.BindingKt.hdBinding(this.imageButtonHd, androidx.databinding.ViewDataBinding.safeUnbox(isHD));
        }
        if ((dirtyFlags & 0x9L) != 0) {
            com.android.apps.components.binding.BindingKt.srcWithState(this.imagePlayButton, playbackStatePlaybackStateValue);
            // Max is set before progress because the seek bar clamps progress to its current max;
            // with an old max of 100 and a new timing of 250 out of 300, the reverse order would
            // leave progress at 100.
            this.seekBarProgress.setMax(playbackStateDuration);
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBarProgress, playbackStateTiming);
            com.android.apps.components.binding.BindingKt.durationBinding(this.textDuration, playbackStateDuration);
            com.android.apps.components.binding.BindingKt.durationBinding(this.textTiming, playbackStateTiming);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
