package com.android.apps.components.viewpager.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentContentPagerAdapter(private val fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {

    private val fragments = mutableListOf<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments += fragment
    }

    // After recreation ViewPager2 shows the fragments the manager restored (tagged "f" + item id),
    // not the new ones added here.
    fun getFragment(position: Int): Fragment = fm.findFragmentByTag("f${getItemId(position)}") ?: fragments[position]

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
