/*
 * Abstract data binding for a playlist row: it adds a more-options image to the thumbnail, title
 * and subtitle views that HeaderBinding already holds.
 */
package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

public abstract class ItemPlaylistBinding extends HeaderBinding {
    @NonNull public final ImageView imageButtonMore;

    protected ItemPlaylistBinding(Object _bindingComponent, View _root, ImageView imageButtonMore, ImageView imageThumbnail, TextView textSubtitle, TextView textTitle) {
        super(_bindingComponent, _root, imageThumbnail, textSubtitle, textTitle);
        this.imageButtonMore = imageButtonMore;
    }
}
