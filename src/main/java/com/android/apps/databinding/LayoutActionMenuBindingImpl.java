/*
 * Concrete binding for the action menu that maps the inflated view tree into a five-slot array and
 * passes the slots to the base constructor. Slots filled from data binding tags have those tags
 * cleared afterwards. The root is tagged with this binding.
 */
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
import androidx.recyclerview.widget.RecyclerView;
import com.android.apps.R;

public class LayoutActionMenuBindingImpl extends LayoutActionMenuBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The action list goes in slot 4, the one slot found by view id instead of by binding tag;
        // the private constructor casts it to RecyclerView.
        sViewsWithIds.put(R.id.list_actions, 4);
    }

    @NonNull
    private final ViewGroup mboundView0;

    public LayoutActionMenuBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the slot count: the root in slot 0 plus the four views cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private LayoutActionMenuBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[1], (RecyclerView) bindings[4], (TextView) bindings[3], (TextView) bindings[2]);
        this.imageThumbnail.setTag(null);
        this.textSubtitle.setTag(null);
        this.textTitle.setTag(null);
        this.mboundView0 = (ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks every binding dirty so the first pending-bindings pass sets all views.
        invalidateAll();
    }
}
