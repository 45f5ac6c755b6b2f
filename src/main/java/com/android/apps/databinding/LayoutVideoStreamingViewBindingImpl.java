/*
 * Binds the video streaming layout, which includes the controller-wrapper layout, and keeps that
 * include's binding as a child. The HD flag, playback state and size state are forwarded to the
 * child's setters, while the lock flag and size state set the close button's visibility here.
 * Setters set dirty bits (0x1 playback, 0x2 size, 0x4 HD, 0x8 lock, with 0x10 from invalidateAll)
 * and request a rebind. executeBindings clears them under the lock, applies the changes, then runs
 * the child's bindings in the same pass. Invalidation, pending checks and the lifecycle owner are
 * passed on to the child.
 */
package com.android.apps.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.android.apps.R;

public class LayoutVideoStreamingViewBindingImpl extends LayoutVideoStreamingViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots are tracked; setIncludes records that the view in slot 0 holds an include of
        // layout_controller_wrapper whose binding is stored in slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0
            , new String[] {"layout_controller_wrapper"}
            , new int[] {2}
            , new int[] {R.layout.layout_controller_wrapper});

        sViewsWithIds = new android.util.SparseIntArray();
        // The overlay has an id but no expressions, so it is mapped straight to slot 3.
        sViewsWithIds.put(download.music.free.mp3.downloader.R.id.view_overlay, 3);
    }
    @Nullable
    private final com.android.apps.databinding.LayoutControllerWrapperBinding mboundView01;

    public LayoutVideoStreamingViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 sizes the bindings array for slots 0 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private LayoutVideoStreamingViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[3]
            );
        this.frameLayoutPlayerWrapper.setTag(null);
        this.imageButtonClose.setTag(null);
        // The child must be assigned before invalidateAll below, which calls into it.
        this.mboundView01 = (com.android.apps.databinding.LayoutControllerWrapperBinding) bindings[2];
        setContainedBinding(this.mboundView01);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask in executeBindings, so it alone refreshes the close
                // button and all forwarded values; the child is invalidated as well.
                mDirtyFlags = 0x10L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending child also counts, since its bindings run inside this binding's pass.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 4, 14 and 16 are the same ids the child's setVariable accepts, and 12 is the lock
        // flag, which only this binding handles.
        if (4 == variableId) {
            setSizeState((com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState) variable);
        }
        else if (14 == variableId) {
            setIsHD((java.lang.Boolean) variable);
        }
        else if (16 == variableId) {
            setPlaybackState((com.android.apps.realm.model.RealmPlaybackState) variable);
        }
        else if (12 == variableId) {
            setIsLock((java.lang.Boolean) variable);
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
        updateRegistration(0, (Observable) PlaybackState);
        this.mPlaybackState = PlaybackState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setIsLock(@Nullable java.lang.Boolean IsLock) {
        this.mIsLock = IsLock;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same lifecycle owner as this binding.
        mboundView01.setLifecycleOwner(lifecycleOwner);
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
            // Only a whole-object notice dirties the playback state, which is then forwarded to
            // the child again.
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
        // Copied and cleared under the lock so a setter running mid-pass leaves its bit for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState sizeState = mSizeState;
        java.lang.Boolean isHD = mIsHD;
        com.android.apps.realm.model.RealmPlaybackState playbackState = mPlaybackState;
        boolean isLockUnboxed = false;
        boolean maximizeSizeState = false;
        java.lang.Boolean isLock = mIsLock;
        boolean isLockInvisibleGone = false;

        // 0x1a covers invalidate, lock and size; the lock's value is then recorded as local bit
        // 0x40 when true or 0x20 when false, in dirtyFlags only, so the next step knows whether to
        // compute the size check.
        if ((dirtyFlags & 0x1aL) != 0) {
                // read androidx.databinding.ViewDataBinding.safeUnbox(isLock)
                isLockUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isLock);
            if(isLockUnboxed) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        // the size state only matters while the view is locked
        if ((dirtyFlags & 0x40L) != 0) {
                maximizeSizeState = (sizeState) == (com.android.apps.services.music.floating.view.ViewVideoStreaming.SizeState.MAXIMIZE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
                // Example: lock true and size MAXIMIZE give maximizeSizeState true and so false
                // here; a null or false lock skips the size check and gives true.
                isLockInvisibleGone = !((isLockUnboxed) ? (maximizeSizeState) : (false));
        }

        if ((dirtyFlags & 0x1aL) != 0) {
            com.android.apps.components.binding.BindingKt.visibleUnless(this.imageButtonClose, androidx.databinding.ViewDataBinding.safeUnbox(isLockInvisibleGone));
        }
        // 0x14 is invalidate or HD; each child setter sets the child's own dirty bit, so the child
        // rebinds just that value.
        if ((dirtyFlags & 0x14L) != 0) {
            mboundView01.setIsHD(isHD);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            mboundView01.setPlaybackState(playbackState);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            mboundView01.setSizeState(sizeState);
        }
        // Runs the child's pending bindings now, so forwarded values reach its views in this same
        // pass.
        executeBindingsOn(mboundView01);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
