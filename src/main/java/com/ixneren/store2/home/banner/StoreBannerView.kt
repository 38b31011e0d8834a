/*
 * A RecyclerView that keeps its ancestors from taking over horizontal swipes. On DOWN it tells its
 * direct parent not to intercept. On MOVE it compares the step from the previous event and lets
 * the parent intercept again only when the step is more vertical than horizontal. After any event
 * it also climbs to the nearest ViewPager ancestor and forbids interception there before normal
 * dispatch.
 */
package com.ixneren.store2.home.banner

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewParent

class StoreBannerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var lastX: Float = 0.toFloat()
    private var lastY: Float = 0.toFloat()

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event matches no branch, so the stored position is left unchanged.
        when (ev?.getAction()) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev!!.rawX
                lastY = ev.rawY
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Distances are measured from the last DOWN or MOVE position.
                val xDistance = Math.abs(ev!!.rawX - lastX)
                val yDistance = Math.abs(ev.rawY - lastY)
                // Ties count as horizontal: a step of 10 px right and 4 px down keeps the parent
                // out, while 3 px right and 8 px down lets it scroll vertically.
                if (xDistance >= yDistance) {
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                lastX = ev.rawX
                lastY = ev.rawY
            }
            MotionEvent.ACTION_CANCEL -> {
            }
            MotionEvent.ACTION_UP -> {
            }
            else -> {
            }
        }
        // Keep the enclosing ViewPager from intercepting the banner's swipes
        var parent: ViewParent = this
        // The walk starts at this view and stops at the first ancestor that is a ViewPager.
        while (parent !is ViewPager) {
            parent = parent.parent
        }
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }

}
