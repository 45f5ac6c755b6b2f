// Stand-in for androidx.databinding.DataBinderMapper (data binding runtime); the app's DataBinderMapperImpl extends it.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    // tag like "layout/fragment_search_0" -> the layout id, 0 when unknown
    public abstract int getLayoutId(String tag);
}
