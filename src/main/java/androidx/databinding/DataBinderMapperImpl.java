/*
 * Resolves the app's six data-binding layouts: getDataBinder turns a layout resource id into a new
 * binding over the given view, and getLayoutId turns a root view's tag back into that layout id.
 * The two methods name the same six layouts, so a layout added to one belongs in the other too.
 */
package androidx.databinding;

import android.view.View;

import com.android.apps.R;
import com.android.apps.databinding.FragmentNowPlayingBindingImpl;
import com.android.apps.databinding.FragmentSearchBindingImpl;
import com.android.apps.databinding.ItemPlaylistBindingImpl;
import com.android.apps.databinding.LayoutActionMenuBindingImpl;
import com.android.apps.databinding.LayoutControllerWrapperBindingImpl;
import com.android.apps.databinding.LayoutVideoStreamingViewBindingImpl;

/**
 * The app's mapper from a data-binding layout to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Plain equality on resource ids, tried in order; any other id, including 0, yields null.
        if (layoutId == R.layout.fragment_search) return new FragmentSearchBindingImpl(component, view);
        if (layoutId == R.layout.fragment_now_playing) return new FragmentNowPlayingBindingImpl(component, view);
        if (layoutId == R.layout.layout_video_streaming_view) return new LayoutVideoStreamingViewBindingImpl(component, view);
        if (layoutId == R.layout.layout_controller_wrapper) return new LayoutControllerWrapperBindingImpl(component, view);
        if (layoutId == R.layout.layout_action_menu) return new LayoutActionMenuBindingImpl(component, view);
        if (layoutId == R.layout.item_playlist) return new ItemPlaylistBindingImpl(component, view);
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A tag maps only in the form layout/<name>_0; null or any other shape gives 0, which is
        // never a layout id.
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) return 0;
        // Cuts the 7-character prefix and the 2-character suffix, so layout/item_playlist_0
        // becomes item_playlist; layout/_0 becomes empty and falls to default.
        switch (tag.substring(7, tag.length() - 2)) {
            case "fragment_search": return R.layout.fragment_search;
            case "fragment_now_playing": return R.layout.fragment_now_playing;
            case "layout_video_streaming_view": return R.layout.layout_video_streaming_view;
            case "layout_controller_wrapper": return R.layout.layout_controller_wrapper;
            case "layout_action_menu": return R.layout.layout_action_menu;
            case "item_playlist": return R.layout.item_playlist;
            default: return 0;
        }
    }
}
