package com.android.apps.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.android.apps.R;
import com.android.apps.components.binding.BindingKt;

/**
 * Dirty bits: 1 title, 2 subtitle, 4 thumbnail, 8 default thumbnail, 16 full rebind.
 */
public class ItemPlaylistBindingImpl extends ItemPlaylistBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.image_button_more, 4);
    }

    @NonNull
    private final ViewGroup mboundView0;
    private long mDirtyFlags = -1;

    public ItemPlaylistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ItemPlaylistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[4], (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
        this.imageThumbnail.setTag(null);
        this.textSubtitle.setTag(null);
        this.textTitle.setTag(null);
        this.mboundView0 = (ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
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
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        markDirty(1L, 5);
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        markDirty(2L, 2);
    }

    @Override
    public void setThumbnail(@Nullable String thumbnail) {
        this.mThumbnail = thumbnail;
        markDirty(4L, 3);
    }

    @Override
    public void setDefaultThumbnail(int defaultThumbnail) {
        this.mDefaultThumbnail = defaultThumbnail;
        markDirty(8L, 1);
    }

    private void markDirty(long flag, int variableId) {
        synchronized (this) {
            this.mDirtyFlags |= flag;
        }
        notifyPropertyChanged(variableId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        if ((j & 17) != 0) {
            TextViewBindingAdapter.setText(this.textTitle, this.mTitle);
        }
        if ((j & 18) != 0) {
            TextViewBindingAdapter.setText(this.textSubtitle, this.mSubtitle);
            // An empty subtitle leaves no blank line under the title.
            BindingKt.visibleUnless(this.textSubtitle, this.mSubtitle == null || this.mSubtitle.isEmpty());
        }
        if ((j & 28) != 0) {
            BindingKt.glideBindImage(this.imageThumbnail, this.mThumbnail, this.mDefaultThumbnail);
        }
    }
}
