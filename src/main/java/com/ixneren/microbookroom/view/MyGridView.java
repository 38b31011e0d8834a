/*
 * Turns a tap on empty grid space into one listener call, and leaves every other touch to the
 * normal GridView handling. onTouchEvent follows one gesture using the DOWN point and a flag that
 * records whether that point missed every cell. A MOVE beyond the system touch slop, or a CANCEL,
 * clears the flag. On UP the listener fires only if the flag is still set and the release point
 * also misses every cell. With no listener set, each event goes straight to GridView.
 */
package com.ixneren.microbookroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 书架网格。
 * A GridView that reports a tap on its blank area (no item under the finger when it goes down
 * and when it comes up, and the finger did not move like a scroll) to an
 * {@link OnTouchBlankPositionListener}; MyBookFragment uses it to leave delete mode.
 */
public class MyGridView extends GridView {

    /**
     * 点击空白区域的回调
     */
    public interface OnTouchBlankPositionListener {
        void onTouchBlankPosition();
    }

    private OnTouchBlankPositionListener mTouchBlankPosListener;

    /**
     * Holds only within one gesture: it is set on DOWN and cleared on UP, on CANCEL and on any
     * move past the slop.
     */
    private boolean mDownOnBlank = false;
    private float mDownX, mDownY;
    /**
     * Scaled for the screen density, so a finger that drifts a few pixels still counts as a tap
     * and not as a scroll.
     */
    private final int mTouchSlop;

    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mTouchBlankPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchBlankPosListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    // pointToPosition gives INVALID_POSITION when the point lies over no child,
                    // for example in the space after the last book.
                    mDownOnBlank = pointToPosition((int) mDownX, (int) mDownY) == INVALID_POSITION;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The distance is measured from the DOWN point, not from the previous MOVE, so
                    // slow drift that adds up past the slop also cancels the tap.
                    if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
                        mDownOnBlank = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mDownOnBlank && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
                        mDownOnBlank = false;
                        // GridView still gets the UP so its own gesture handling can finish before
                        // the listener runs; returning true then ends the dispatch.
                        super.onTouchEvent(event);
                        mTouchBlankPosListener.onTouchBlankPosition();
                        return true;
                    }
                    mDownOnBlank = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mDownOnBlank = false;
                    break;
                default:
                    break;
            }
        }
        // Also reached for blank taps that fail the checks, so scrolling and item clicks behave as
        // in a plain GridView.
        return super.onTouchEvent(event);
    }
}
