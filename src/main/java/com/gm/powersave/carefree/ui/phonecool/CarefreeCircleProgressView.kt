/*
 * Draws a progress ring that fills the view. onDraw insets an oval by half the stroke width so the
 * whole stroke stays inside the bounds, paints the full ring, then sweeps an arc that grows with
 * progress. setProgress clamps to 0..MAX and either redraws at once or runs a one-second animator
 * whose updates write progress and invalidate. That animator is the only shared state: it is
 * cancelled before a new one starts and when the view leaves the window.
 */
package com.gm.powersave.carefree.ui.phonecool

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring in the background colour with an arc in the progress colour over it, clockwise from the
 * top; progress runs from 0 to MAX.
 */
class CarefreeCircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {
    /**
     * Stroke width is 10 dp in pixels, for example 30 px at density 3, and both paints and the
     * oval inset use it.
     */
    private val ringWidth = 10 * resources.displayMetrics.density
    private val backgroundPaint = ringPaint(Color.LTGRAY)
    private val progressPaint = ringPaint(Color.GREEN)
    private val oval = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ringWidth
        this.color = color
    }

    /**
     * Sets the progress, moving there from the current one when animate is true.
     */
    fun setProgress(progress: Float, animate: Boolean) {
        val target = progress.coerceIn(0f, MAX)
        // Cancelling first stops an older animation from writing progress after this call.
        animator?.cancel()
        if (animate) {
            // The animation starts from the current value, which may be mid-animation, so a new
            // target continues from where the arc is.
            animator = ValueAnimator.ofFloat(this.progress, target).setDuration(1000).apply {
                addUpdateListener {
                    this@CarefreeCircleProgressView.progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            this.progress = target
            invalidate()
        }
    }

    fun setBackgroundCircleColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = ringWidth / 2
        oval.set(half, half, width - half, height - half)
        canvas.drawOval(oval, backgroundPaint)
        // -90 degrees is twelve o'clock, so progress 25 sweeps 90 degrees clockwise to three
        // o'clock.
        canvas.drawArc(oval, -90f, 360f * progress / MAX, false, progressPaint)
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val MAX = 100f
    }
}
