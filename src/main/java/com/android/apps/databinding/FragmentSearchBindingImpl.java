/*
 * Switches the search screen between its results list, suggestions list, a container tied to
 * searching and an empty-results text, driven by the state LiveData of a SearchFragmentViewModel.
 * Setters and LiveData callbacks OR a bit into mDirtyFlags: 1 for the state LiveData, 2 for the
 * search-results LiveData, 4 for the view model and 8 for a full invalidation. executeBindings
 * takes and clears the mask and reads the state. It reads the results list only while the state is
 * IDLE.
 */
package com.android.apps.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.android.apps.components.binding.BindingKt;
import com.android.apps.content.song.Song;
import com.android.apps.views.fragments.child.search.SearchFragmentViewModel;

import download.music.free.mp3.downloader.R;

import java.util.List;

public class FragmentSearchBindingImpl extends FragmentSearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    @NonNull
    private final CoordinatorLayout mboundView0;

    @NonNull
    private final LinearLayout mboundView1;

    @NonNull
    private final TextView mboundView2;
    /**
     * Every bit is set until the constructor's invalidateAll replaces it with 8.
     */
    private long mDirtyFlags = -1;

    static {
        sViewsWithIds.put(R.id.image_loading, 5); // ImageView
        sViewsWithIds.put(R.id.toolbar_fragment_search, 6); // Toolbar
        sViewsWithIds.put(R.id.search_view_fragment_search, 7); // SearchView
    }

    public FragmentSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array; slots 5 to 7 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local field slots: 0 for state, 1 for search results.
        super(bindingComponent, root, 2, (ImageView) bindings[5], (RecyclerView) bindings[4], (ListView) bindings[3], (SearchView) bindings[7], (Toolbar) bindings[6]);
        this.listResults.setTag(null);
        this.listSuggestions.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized (this) {
            // 8 is in every mask tested by executeBindings, so the next pass redoes everything.
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (14 != variableId) {
            return false;
        }
        setViewModel((SearchFragmentViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(@Nullable SearchFragmentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        boolean notSearching;
        boolean notSuggesting;
        boolean notIdle;
        boolean idle;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SearchFragmentViewModel viewModel = this.mViewModel;
        // 15 includes bit 2, so a results change alone still re-reads the state. The idle check
        // below needs the state to decide whether results are read.
        long stateFlags = dirtyFlags & 15;
        if (stateFlags != 0) {
            LiveData<SearchFragmentViewModel.State> state = viewModel != null ? viewModel.getState() : null;
            updateLiveDataRegistration(0, state);
            // With no view model or value, the state is null, so every not-flag below is true and
            // idle is false.
            SearchFragmentViewModel.State value = state != null ? state.getValue() : null;
            // 13 leaves out bit 2, so a results change alone does not touch the list visibilities.
            if ((dirtyFlags & 13) != 0) {
                notSearching = value != SearchFragmentViewModel.State.SEARCHING;
                notSuggesting = value != SearchFragmentViewModel.State.SUGGESTING;
                notIdle = value != SearchFragmentViewModel.State.IDLE;
            } else {
                notSearching = false;
                notSuggesting = false;
                notIdle = false;
            }
            idle = value == SearchFragmentViewModel.State.IDLE;
            if (stateFlags != 0) {
                if (idle) {
                    // 32 marks an IDLE state for this pass and gates the results read below.
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
        } else {
            idle = false;
            notSearching = false;
            notSuggesting = false;
            notIdle = false;
        }
        boolean noResults;
        if ((32 & dirtyFlags) != 0) {
            LiveData<List<Song>> searchResults = viewModel != null ? viewModel.getSearchResults() : null;
            updateLiveDataRegistration(1, searchResults);
            List<Song> results = searchResults != null ? searchResults.getValue() : null;
            // A null list or an empty one gives noResults true.
            noResults = (results != null ? results.size() : 0) <= 0;
        } else {
            noResults = false;
        }
        long emptyTextFlags = dirtyFlags & 15;
        // The empty text is visible only when the state is IDLE and results are empty. IDLE with
        // an empty list gives true; IDLE with one song, or SEARCHING, gives false.
        boolean emptyTextVisible = (emptyTextFlags == 0 || !idle) ? false : noResults;
        if ((dirtyFlags & 13) != 0) {
            // Each view gets the negation of its own state, so with state SUGGESTING only
            // listSuggestions receives false; mboundView1 is tied to SEARCHING.
            BindingKt.visibleUnless(this.listResults, notIdle);
            BindingKt.visibleUnless(this.listSuggestions, notSuggesting);
            BindingKt.visibleUnless(this.mboundView1, notSearching);
        }
        if (emptyTextFlags != 0) {
            BindingKt.invisibleUntil(this.mboundView2, emptyTextVisible);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Slot 0 is the state LiveData and slot 1 the results LiveData; any other slot reports no
        // change.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeViewModelSearchResults((LiveData) object, fieldId);
        }
        return onChangeViewModelState((LiveData) object, fieldId);
    }

    private boolean onChangeViewModelState(LiveData<SearchFragmentViewModel.State> liveData, int fieldId) {
        // Only fieldId 0 sets bit 1, and returning true lets the base class schedule a rebind.
        // onChangeViewModelSearchResults does the same with bit 2.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        return true;
    }

    private boolean onChangeViewModelSearchResults(LiveData<List<Song>> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        return true;
    }
}
