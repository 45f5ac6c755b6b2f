package com.android.apps.utils.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.apps.R

/**
 * Adds the fragment on top of what the container shows; the fragments below keep their views.
 */
fun FragmentManager.push(
    fragment: Fragment,
    enterAnim: Int = 0,
    exitAnim: Int = 0,
    containerId: Int = R.id.layout_main_wrapper,
    addToBackStack: Boolean = false
) {
    beginTransaction()
        .setCustomAnimations(enterAnim, exitAnim)
        .add(containerId, fragment, fragment.javaClass.name)
        .apply { if (addToBackStack) addToBackStack(fragment.javaClass.name) }
        .commit()
}

fun FragmentManager.isFragmentAdded(tag: String): Boolean = findFragmentByTag(tag)?.isAdded == true
