// Stand-in for the RangeSeekBar widget: a horizontal bar with two thumbs choosing a left and a
// right value inside a range, drawn as a line and two dots.
package com.jaygoo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Custom XML attributes in attrs go only to View and are never read, unlike the library, which
 * takes its mode, range, colours and thumb look from its rsb_ attributes; this bar always has two
 * thumbs and spans 0 to 100 until setRange is called.
 */
class RangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var min = 0f
    private var max = 100f
    private var low = min
    private var high = max
    private var draggingLeft = true
    private var listener: OnRangeChangedListener? = null
    private val radius = 10 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = radius / 3 }

    /** Sets the bounds; the values are kept inside them. */
    fun setRange(min: Float, max: Float) {
        this.min = min
        this.max = max
        low = low.coerceIn(min, max)
        high = high.coerceIn(low, max)
        invalidate()
    }

    /** Moves both thumbs and reports the new values (not from the user). */
    fun setProgress(leftValue: Float, rightValue: Float) {
        low = minOf(leftValue, rightValue).coerceIn(min, max)
        high = maxOf(leftValue, rightValue).coerceIn(min, max)
        invalidate()
        listener?.onRangeChanged(this, low, high, false)
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((radius * 3).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(radius, y, width - radius, y, paint)
        paint.color = Color.DKGRAY
        canvas.drawCircle(xOf(low), y, radius, paint)
        canvas.drawCircle(xOf(high), y, radius, paint)
    }

    /** A touch takes the nearer thumb and moves it to the finger. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val value = valueAt(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                draggingLeft = abs(value - low) < abs(value - high) || (low == high && value <= low)
                listener?.onStartTrackingTouch(this, draggingLeft)
                moveTo(value)
            }
            MotionEvent.ACTION_MOVE -> moveTo(value)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.actionMasked == MotionEvent.ACTION_UP) moveTo(value)
                listener?.onStopTrackingTouch(this, draggingLeft)
            }
        }
        return true
    }

    private fun moveTo(value: Float) {
        if (draggingLeft) low = value.coerceIn(min, high) else high = value.coerceIn(low, max)
        invalidate()
        listener?.onRangeChanged(this, low, high, true)
    }

    private fun xOf(value: Float) = radius + (value - min) / (max - min) * (width - 2 * radius)

    private fun valueAt(x: Float) = min + ((x - radius) / (width - 2 * radius)).coerceIn(0f, 1f) * (max - min)
}

interface OnRangeChangedListener {
    fun onRangeChanged(view: RangeSeekBar?, leftValue: Float, rightValue: Float, isFromUser: Boolean)
    fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)
    fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean)
}
