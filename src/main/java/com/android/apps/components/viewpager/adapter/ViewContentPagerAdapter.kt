package com.android.apps.components.viewpager.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Pages through the views the layout already put inside the ViewPager. They stay attached, so
 * findViewById finds them before the first layout.
 */
class ViewContentPagerAdapter : PagerAdapter() {

    private val pages = mutableListOf<View>()

    fun attachToViewPager(viewPager: ViewPager) {
        pages += (0 until viewPager.childCount).map { viewPager.getChildAt(it) }
        viewPager.offscreenPageLimit = maxOf(1, pages.size - 1)
        viewPager.adapter = this
    }

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        pages[position].also { if (it.parent == null) container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
