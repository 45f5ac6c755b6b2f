/*
 * Subclasses its dialog so the back key calls the fragment's open onBackPressed, which subclasses
 * can override to intercept it. The sheet opens expanded, skips the collapsed state when dragged
 * down, and its container is stretched to full height once shown.
 */
package com.android.apps.views.fragments.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet shown expanded at full height; the back key goes to onBackPressed.
 */
open class FullScreenBottomSheetDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                this@FullScreenBottomSheetDialogFragment.onBackPressed()
            }
        }.apply {
            // With skipCollapsed, dragging down hides the sheet instead of stopping at its peek
            // height.
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The sheet container is only laid out once the dialog shows, so its height is changed
            // here.
            setOnShowListener {
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.apply {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    requestLayout()
                }
            }
        }

    /**
     * Default back handling closes the sheet.
     */
    open fun onBackPressed() {
        dismiss()
    }
}
