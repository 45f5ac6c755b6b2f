/*
 * Abstract data binding for an action menu: it adds a RecyclerView of actions to the thumbnail,
 * title and subtitle views that HeaderBinding already holds.
 */
package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LayoutActionMenuBinding extends HeaderBinding {
    @NonNull public final RecyclerView listActions;

    protected LayoutActionMenuBinding(Object _bindingComponent, View _root, ImageView imageThumbnail, RecyclerView listActions, TextView textSubtitle, TextView textTitle) {
        super(_bindingComponent, _root, imageThumbnail, textSubtitle, textTitle);
        this.listActions = listActions;
    }
}
