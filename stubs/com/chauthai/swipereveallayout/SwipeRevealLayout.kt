// Stand-in for the SwipeRevealLayout library: a row whose main layer is dragged aside to reveal the layer under it.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The last child is the main layer, the first child the secondary layer, laid at the end edge.
 * Dragging the main layer toward the start reveals the secondary one; on release it snaps open
 * past half the secondary width, else closed.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var startTranslation = 0f
    private var dragging = false

    private val mainView get() = getChildAt(childCount - 1)
    private val secondaryView get() = getChildAt(0)

    /** -1 when the secondary layer sits at the right (left-to-right layout), 1 when at the left. */
    private val openSign get() = if (layoutDirection == LAYOUT_DIRECTION_RTL) 1 else -1

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount < 2) return
        val secondary = secondaryView
        val x = if (openSign < 0) width - paddingRight - secondary.measuredWidth else paddingLeft
        secondary.layout(x, secondary.top, x + secondary.measuredWidth, secondary.bottom)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (childCount < 2) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> if (!dragging && abs(ev.x - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (childCount < 2) return super.onTouchEvent(ev)
        val range = secondaryView.width.toFloat()
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> {
                val moved = (startTranslation + ev.x - downX) * openSign
                mainView.translationX = moved.coerceIn(0f, range) * openSign
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val open = abs(mainView.translationX) > range / 2
                mainView.translationX = if (open) range * openSign else 0f
                dragging = false
            }
        }
        return true
    }

    /** Closes the row: the main layer goes back over the secondary one. */
    fun close(animate: Boolean) {
        val main = mainView ?: return
        main.animate().cancel()
        if (animate) main.animate().translationX(0f) else main.translationX = 0f
    }

    private fun startDrag(ev: MotionEvent) {
        downX = ev.x
        startTranslation = mainView.translationX
        dragging = false
    }
}
