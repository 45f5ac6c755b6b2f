package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.apps.R;

public abstract class ItemPlaylistBinding extends ViewDataBinding {
    @NonNull public final ImageView imageButtonMore;
    @NonNull public final ImageView imageThumbnail;
    @NonNull public final TextView textSubtitle;
    @NonNull public final TextView textTitle;

    @Bindable protected String mTitle;
    @Bindable protected String mSubtitle;
    @Bindable protected String mThumbnail;
    @Bindable protected int mDefaultThumbnail = R.drawable.drawable_music_placeholder;

    protected ItemPlaylistBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imageButtonMore, ImageView imageThumbnail, TextView textSubtitle, TextView textTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageButtonMore = imageButtonMore;
        this.imageThumbnail = imageThumbnail;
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
