/*
 * Base of the search screen's data binding: final references to five named views, set once in the
 * constructor, plus one bindable view model. FragmentSearchBindingImpl, built by
 * DataBinderMapperImpl for fragment_search, implements the setter; the getter returns the
 * protected field, null until set.
 */
package com.android.apps.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.apps.views.fragments.child.search.SearchFragmentViewModel;

public abstract class FragmentSearchBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageLoading;
    @NonNull
    public final RecyclerView listResults;
    @NonNull
    public final ListView listSuggestions;
    @NonNull
    public final SearchView searchViewFragmentSearch;
    @NonNull
    public final Toolbar toolbarFragmentSearch;

    @Bindable
    protected SearchFragmentViewModel mViewModel;

    /**
     * Views arrive in a fixed positional order; swapping two views of one type would compile but
     * wire the wrong fields.
     */
    protected FragmentSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView imageLoading, RecyclerView listResults, ListView listSuggestions,
            SearchView searchViewFragmentSearch, Toolbar toolbarFragmentSearch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageLoading = imageLoading;
        this.listResults = listResults;
        this.listSuggestions = listSuggestions;
        this.searchViewFragmentSearch = searchViewFragmentSearch;
        this.toolbarFragmentSearch = toolbarFragmentSearch;
    }

    public abstract void setViewModel(@Nullable SearchFragmentViewModel viewModel);

    /**
     * Reads only mViewModel; nothing is taken from the views.
     */
    @Nullable
    public SearchFragmentViewModel getViewModel() {
        return mViewModel;
    }
}
