package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.android.apps.R;

public abstract class LayoutActionMenuBinding extends ViewDataBinding {
    @NonNull public final ImageView imageThumbnail;
    @NonNull public final RecyclerView listActions;
    @NonNull public final TextView textSubtitle;
    @NonNull public final TextView textTitle;

    @Bindable protected String mTitle;
    @Bindable protected String mSubtitle;
    @Bindable protected String mThumbnail;
    @Bindable protected int mDefaultThumbnail = R.drawable.drawable_music_placeholder;

    protected LayoutActionMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imageThumbnail, RecyclerView listActions, TextView textSubtitle, TextView textTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageThumbnail = imageThumbnail;
        this.listActions = listActions;
        this.textSubtitle = textSubtitle;
        this.textTitle = textTitle;
    }

    public abstract void setTitle(@Nullable String title);

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    public abstract void setSubtitle(@Nullable String subtitle);

    @Nullable
    public String getSubtitle() {
        return mSubtitle;
    }

    public abstract void setThumbnail(@Nullable String thumbnail);

    @Nullable
    public String getThumbnail() {
        return mThumbnail;
    }

    public abstract void setDefaultThumbnail(int defaultThumbnail);

    public int getDefaultThumbnail() {
        return mDefaultThumbnail;
    }
}
