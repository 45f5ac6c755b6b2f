/*
 * Open no-op adapters for the TabLayout and SeekBar listener interfaces, so a subclass overrides
 * only the callbacks it needs.
 */
package com.android.apps.extensions

import android.widget.SeekBar
import com.google.android.material.tabs.TabLayout

open class SimpleOnTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {}
    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
}

open class SimpleOnSeekbarChangeListener : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
