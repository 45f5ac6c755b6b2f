/*
 * Abstract binding for a player controller overlay. It holds the buttons, seek bar, timing texts
 * and toolbar of the layout, plus three bindable variables: an HD flag, the playback state and the
 * size state. Getters return the protected fields directly, and the setters are left abstract for
 * a subclass. Each variable stays null until it is set.
 */
package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.apps.realm.model.RealmPlaybackState;
import com.android.apps.services.music.floating.view.ViewVideoStreaming;

public abstract class LayoutControllerWrapperBinding extends ViewDataBinding {
    @NonNull public final ImageView imageButtonFullscreen;
    @NonNull public final ImageView imageButtonHd;
    @NonNull public final ImageView imageButtonLock;
    @NonNull public final ImageView imageButtonMinimize;
    @NonNull public final ImageView imagePlayButton;
    @NonNull public final ConstraintLayout layoutControllerWrapper;
    @NonNull public final AppCompatSeekBar seekBarProgress;
    @NonNull public final TextView textDuration;
    @NonNull public final TextView textTiming;
    @NonNull public final Toolbar toolbarController;

    @Bindable
    protected Boolean mIsHD;

    /**
     * The playback state is a RealmPlaybackState, which is itself a data binding Observable that
     * reports whole-object changes after each Realm commit.
     */
    @Bindable
    protected RealmPlaybackState mPlaybackState;

    @Bindable
    protected ViewVideoStreaming.SizeState mSizeState;

    /**
     * _localFieldCount tells ViewDataBinding how many observed fields its subclass tracks; the
     * views arrive already found in the inflated tree.
     */
    protected LayoutControllerWrapperBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imageButtonFullscreen, ImageView imageButtonHd, ImageView imageButtonLock,
            ImageView imageButtonMinimize, ImageView imagePlayButton, ConstraintLayout layoutControllerWrapper,
            AppCompatSeekBar seekBarProgress, TextView textDuration, TextView textTiming, Toolbar toolbarController) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageButtonFullscreen = imageButtonFullscreen;
        this.imageButtonHd = imageButtonHd;
        this.imageButtonLock = imageButtonLock;
        this.imageButtonMinimize = imageButtonMinimize;
        this.imagePlayButton = imagePlayButton;
        this.layoutControllerWrapper = layoutControllerWrapper;
        this.seekBarProgress = seekBarProgress;
        this.textDuration = textDuration;
        this.textTiming = textTiming;
        this.toolbarController = toolbarController;
    }

    /**
     * Abstract, while getIsHD only returns mIsHD, so an implementation must store the value in
     * that field for the getter to see it.
     */
    public abstract void setIsHD(@Nullable Boolean isHD);

    @Nullable
    public Boolean getIsHD() {
        return mIsHD;
    }

    public abstract void setPlaybackState(@Nullable RealmPlaybackState playbackState);

    @Nullable
    public RealmPlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    public abstract void setSizeState(@Nullable ViewVideoStreaming.SizeState sizeState);

    @Nullable
    public ViewVideoStreaming.SizeState getSizeState() {
        return mSizeState;
    }
}
