/*
 * Renders one tab and animates it when the selection changes. An observer for the adapter's
 * INDICATOR_CHANGE event is added while the item view is attached to the window and removed on
 * detach. Each posted Pair(old, new) shrinks the holder at old and enlarges the one at new.
 * refreshItemView sets the resting look from curPosition without animation: bold 18sp with the
 * underline, or normal 15sp without it.
 */
package com.ixneren.store2.indicator

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.graphics.Typeface
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus

class StoreIndicatorHolder(itemView: View, adapter: StoreIndicatorAdapter) : AbsViewHolder<StoreIndicatorItem, StoreIndicatorAdapter>(itemView, adapter) {
    private lateinit var indicatorTV: TextView
    private lateinit var lineView: View
    private lateinit var indicatorObserver: Observer<Pair<*, *>>

    override fun initItemView() {
        super.initItemView()
        indicatorTV = itemView.findViewById(R.id.tv_indicator)
        lineView = itemView.findViewById(R.id.view_line)
        // Both Pair values are cast to Int. For Pair(-1, 0), only the holder at 0 reacts, since no
        // holder sits at -1.
        indicatorObserver = Observer { t ->
            val oldPos = t?.first as Int
            val newPos = t.second as Int
            when (position) {
                oldPos -> zoomIn()
                newPos -> zoomOut()
            }
        }
        // observeForever is not tied to a lifecycle, so removing the observer on detach is what
        // stops off-screen holders from reacting and from staying referenced by the bus.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                LiveEventBus.get()
                        .with(hostAdapter.INDICATOR_CHANGE, Pair::class.java)
                        .observeForever(indicatorObserver)
            }

            override fun onViewDetachedFromWindow(v: View) {
                LiveEventBus.get()
                        .with(hostAdapter.INDICATOR_CHANGE, Pair::class.java)
                        .removeObserver(indicatorObserver)
            }
        })
        itemView.setOnClickListener {
            // setCurrentItem runs before the listener, so curPosition is already updated when
            // onIndicatorItemClick fires.
            hostAdapter.setCurrentItem(position)
            hostAdapter.indicatorListener?.onIndicatorItemClick(position)
        }
    }

    override fun refreshItemView() {
        indicatorTV.text = hostItem.title
        if (position == hostAdapter.curPosition) {
            indicatorTV.setTypeface(null, Typeface.BOLD)
            indicatorTV.textSize = 18f
            lineView.visibility = View.VISIBLE
        } else {
            indicatorTV.setTypeface(null, Typeface.NORMAL)
            indicatorTV.textSize = 15f
            lineView.visibility = View.INVISIBLE
        }
    }

    private fun zoomIn() {
        lineView.visibility = View.INVISIBLE
        indicatorTV.setTypeface(null, Typeface.NORMAL)
        // The evaluator writes each interpolated value straight into textSize; at fraction 0.5 the
        // size is 18 + 0.5 × (15 − 18) = 16.5. OvershootInterpolator briefly pushes the fraction
        // past 1, so the text dips below 15 before settling.
        ValueAnimator.ofFloat(18f, 15f).apply {
            interpolator = OvershootInterpolator()
            duration = 500
            setEvaluator(object : TypeEvaluator<Float> {
                override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                    val curValue = startValue!! + fraction * (endValue!! - startValue)
                    indicatorTV.textSize = curValue
                    return curValue
                }
            })
            start()
        }
    }

    private fun zoomOut() {
        lineView.visibility = View.VISIBLE
        indicatorTV.setTypeface(null, Typeface.BOLD)
        // This mirrors zoomIn from 15 up to 18. The overshoot briefly takes the text above 18.
        ValueAnimator.ofFloat(15f, 18f).apply {
            interpolator = OvershootInterpolator()
            duration = 500
            setEvaluator(object : TypeEvaluator<Float> {
                override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
                    val curValue = startValue!! + fraction * (endValue!! - startValue)
                    indicatorTV.textSize = curValue
                    return curValue
                }
            })
            start()
        }
    }
}
