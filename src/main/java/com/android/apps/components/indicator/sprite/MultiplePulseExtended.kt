/*
 * Draws three concentric circles in the sprite bounds, largest first so each smaller one paints
 * over it.
 */
package com.android.apps.components.indicator.sprite

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.github.ybq.android.spinkit.sprite.Sprite

/**
 * Three white rings of pulse, fainter as they widen.
 */
class MultiplePulseExtended : Sprite() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    override fun draw(canvas: Canvas) {
        val radius = minOf(bounds.width(), bounds.height()) / 2f
        for (i in 3 downTo 1) {
            // Opacity runs 1/4, 2/4, 3/4 of the sprite alpha, outer to inner; alpha 255 gives 63,
            // 127 and 191.
            paint.alpha = alpha * (4 - i) / 4
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * i / 3, paint)
        }
    }
}
