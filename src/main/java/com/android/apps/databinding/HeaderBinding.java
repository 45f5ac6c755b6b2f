/*
 * Binds a title, subtitle and thumbnail into three views. Each setter stores its value, ORs its
 * bit into mDirtyFlags, notifies the property and asks for a rebind; executeBindings then takes
 * and clears the flags and updates only the views whose bits are set. Flags start all set, so the
 * first pass binds every view.
 */
package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.android.apps.R;
import com.android.apps.components.binding.BindingKt;

/**
 * The header that layout_action_menu and item_playlist both bind: title, subtitle and thumbnail.
 * Dirty bits: 1 title, 2 subtitle, 4 thumbnail, 8 default thumbnail, 16 full rebind.
 */
public abstract class HeaderBinding extends ViewDataBinding {
    @NonNull public final ImageView imageThumbnail;
    @NonNull public final TextView textSubtitle;
    @NonNull public final TextView textTitle;

    @Bindable protected String mTitle;
    @Bindable protected String mSubtitle;
    @Bindable protected String mThumbnail;
    @Bindable protected int mDefaultThumbnail = R.drawable.drawable_music_placeholder;
    /**
     * -1 sets every bit, so hasPendingBindings is true and the first executeBindings binds
     * everything.
     */
    private long mDirtyFlags = -1;

    protected HeaderBinding(Object _bindingComponent, View _root, ImageView imageThumbnail, TextView textSubtitle, TextView textTitle) {
        super(_bindingComponent, _root, 0);
        this.imageThumbnail = imageThumbnail;
        this.textSubtitle = textSubtitle;
        this.textTitle = textTitle;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getSubtitle() {
        return mSubtitle;
    }

    @Nullable
    public String getThumbnail() {
        return mThumbnail;
    }

    public int getDefaultThumbnail() {
        return mDefaultThumbnail;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed: the full-rebind bit alone covers every view.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids 1, 2, 3 and 5 map to default thumbnail, subtitle, thumbnail and title; others return
        // false. A null for id 1 throws when unboxed.
        if (1 == variableId) {
            setDefaultThumbnail((Integer) variable);
        } else if (2 == variableId) {
            setSubtitle((String) variable);
        } else if (3 == variableId) {
            setThumbnail((String) variable);
        } else if (5 == variableId) {
            setTitle((String) variable);
        } else {
            return false;
        }
        return true;
    }

    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        markDirty(1L, 5);
    }

    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        markDirty(2L, 2);
    }

    public void setThumbnail(@Nullable String thumbnail) {
        this.mThumbnail = thumbnail;
        markDirty(4L, 3);
    }

    public void setDefaultThumbnail(int defaultThumbnail) {
        this.mDefaultThumbnail = defaultThumbnail;
        markDirty(8L, 1);
    }

    /**
     * The OR happens under the same lock that executeBindings uses to read and clear, so a bit set
     * between those steps is never lost.
     */
    private void markDirty(long flag, int variableId) {
        synchronized (this) {
            this.mDirtyFlags |= flag;
        }
        notifyPropertyChanged(variableId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // No observable fields are tracked (count 0 in the constructor), so nothing ever reports a
        // change here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Masks add the full-rebind bit 16: 17 title, 18 subtitle, 28 thumbnail or default
        // thumbnail. After setTitle and setThumbnail the flags are 5: title and image update,
        // subtitle is skipped.
        if ((j & 17) != 0) {
            TextViewBindingAdapter.setText(this.textTitle, this.mTitle);
        }
        if ((j & 18) != 0) {
            TextViewBindingAdapter.setText(this.textSubtitle, this.mSubtitle);
            // An empty subtitle leaves no blank line under the title.
            BindingKt.visibleUnless(this.textSubtitle, this.mSubtitle == null || this.mSubtitle.isEmpty());
        }
        if ((j & 28) != 0) {
            // A new default thumbnail alone also reloads the image, since bit 8 is in the mask.
            BindingKt.glideBindImage(this.imageThumbnail, this.mThumbnail, this.mDefaultThumbnail);
        }
    }
}
