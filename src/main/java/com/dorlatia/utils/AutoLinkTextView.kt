/*
 * A text view that consumes the finger-up of any press held longer than 500 ms, so the superclass
 * never sees that release. Every other event, including a null one, goes to the superclass
 * unchanged.
 */
package com.dorlatia.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

// Moment of the last ACTION_DOWN, used to ignore long presses on links
var lastDownTime = 0L

class AutoLinkTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            if (action == MotionEvent.ACTION_DOWN) {
                // Written to the file-level lastDownTime, which every instance shares.
                lastDownTime = System.currentTimeMillis()
            } else if (action == MotionEvent.ACTION_UP) {
                // With one instance getting a down at time t and an up at t+600, the difference is
                // 600 and the up is consumed; an up at t+300 reaches super.
                val pressDuration = System.currentTimeMillis() - lastDownTime
                if (pressDuration > 500)
                    return true
            }
        }
        return super.onTouchEvent(event)
    }
}
