/*
 * Fragment helpers: an API-level check, dp-to-pixel conversion, data binding lookup, inflation
 * tied to the view lifecycle, and a += that appends to a LiveData list.
 */
package com.android.apps.extensions

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

fun isLollipopAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

/**
 * Reads the fragment's resources, so the fragment must be attached; e.g. 16 dp at density 2.0
 * gives 32 px.
 */
fun Fragment.getPx(dp: Int): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

/**
 * Null before the fragment has a view or after the view is gone.
 */
fun <T : ViewDataBinding> Fragment.getBinding(): T? = view?.let { DataBindingUtil.getBinding<T>(it) }

/**
 * Inflates a data-binding layout whose LiveData follow the fragment's view.
 */
fun Fragment.inflateBinding(inflater: LayoutInflater, layoutId: Int, container: ViewGroup?): View =
    DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, container, false)
        .also { it.lifecycleOwner = viewLifecycleOwner }
        .root

operator fun <T> MutableLiveData<List<T>>.plusAssign(items: List<T>) {
    // Assigning a new list notifies observers, and a null value counts as empty, e.g. null += [a]
    // gives [a].
    value = value.orEmpty() + items
}
