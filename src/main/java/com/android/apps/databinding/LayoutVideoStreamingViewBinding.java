/*
 * Declares the binding for the video streaming layout: three view references, four bindable
 * variables read through getters, and abstract setters that a subclass implements to flag and
 * apply changes. The static bind and inflate methods all resolve to the same layout resource
 * through the data binding library. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the ones that take one.
 */
package com.android.apps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.android.apps.R;
import com.android.apps.realm.model.RealmPlaybackState;
import com.android.apps.services.music.floating.view.ViewVideoStreaming;

public abstract class LayoutVideoStreamingViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayoutPlayerWrapper;

  @NonNull
  public final ImageView imageButtonClose;

  @NonNull
  public final View viewOverlay;

  /**
   * Protected so the implementing subclass's setters can store into them; each getter returns the
   * last value set, or null before any set.
   */
  @Bindable
  protected Boolean mIsHD;

  @Bindable
  protected Boolean mIsLock;

  @Bindable
  protected RealmPlaybackState mPlaybackState;

  @Bindable
  protected ViewVideoStreaming.SizeState mSizeState;

  /**
   * _localFieldCount is how many observable slots the subclass registers objects in.
   */
  protected LayoutVideoStreamingViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameLayoutPlayerWrapper, ImageView imageButtonClose, View viewOverlay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayoutPlayerWrapper = frameLayoutPlayerWrapper;
    this.imageButtonClose = imageButtonClose;
    this.viewOverlay = viewOverlay;
  }

  public abstract void setIsHD(@Nullable Boolean IsHD);

  @Nullable
  public Boolean getIsHD() {
    return mIsHD;
  }

  public abstract void setIsLock(@Nullable Boolean IsLock);

  @Nullable
  public Boolean getIsLock() {
    return mIsLock;
  }

  public abstract void setPlaybackState(@Nullable RealmPlaybackState PlaybackState);

  @Nullable
  public RealmPlaybackState getPlaybackState() {
    return mPlaybackState;
  }

  public abstract void setSizeState(@Nullable ViewVideoStreaming.SizeState SizeState);

  @Nullable
  public ViewVideoStreaming.SizeState getSizeState() {
    return mSizeState;
  }

  @Deprecated
  public static LayoutVideoStreamingViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind returns the generic ViewDataBinding for this layout id, so the result is cast
    // down to this type.
    return (LayoutVideoStreamingViewBinding)bind(component, view, R.layout.layout_video_streaming_view);
  }

  @NonNull
  @Deprecated
  public static LayoutVideoStreamingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters and the new view is not added
    // to it.
    return (LayoutVideoStreamingViewBinding)inflateInternal(inflater, R.layout.layout_video_streaming_view, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutVideoStreamingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutVideoStreamingViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the deprecated overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutVideoStreamingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutVideoStreamingViewBinding)inflateInternal(inflater, R.layout.layout_video_streaming_view, null, false, component);
  }

  public static LayoutVideoStreamingViewBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
}
