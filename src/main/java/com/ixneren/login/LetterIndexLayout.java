/*
 * Builds a side index of letters: refreshLetters fills the layout with one centered TextView per
 * letter, and touches are fed to a GestureDetector whose down and scroll callbacks hit-test the
 * children and report the letter under the finger. When the detector declines the up event, the
 * listener's onTouchUp is called instead. The listener is optional, and every callback checks it
 * for null.
 */
package com.ixneren.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.utils.LogUtils;

import java.util.List;

public class LetterIndexLayout extends LinearLayout {

    public interface OnLetterListener{
        void onLetter(String letter);

        void onTouchUp();
    }

    private List<String> letters;
    private OnLetterListener mLetterListener;

    private GestureDetector mGestureDetector;

    public LetterIndexLayout(Context context) {
        this(context, null);
    }

    public LetterIndexLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    /**
     * Down and scroll both report the letter under the current pointer; an empty result, from a
     * gap between children or a point outside them, is not passed on.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onDown(MotionEvent e) {
            LogUtils.d("onDown", getTouchLetter(e));
            String letter = getTouchLetter(e);
            if (mLetterListener != null && !TextUtils.isEmpty(letter)){
                mLetterListener.onLetter(letter);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The default implementation returns false, which lets a plain tap's up event fall
            // through to the onTouchUp branch in onTouchEvent.
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtils.d("onScroll", getTouchLetter(e2));
            String letter = getTouchLetter(e2);
            if (mLetterListener != null && !TextUtils.isEmpty(letter)){
                mLetterListener.onLetter(letter);
            }
            return true;
        }
    };

    /**
     * Null or empty input removes all children and hides the layout. Otherwise a "#" entry is
     * inserted at the front of the given list when it is absent, so ["A","B"] becomes
     * ["#","A","B"] and produces three rows.
     */
    public void refreshLetters(List<String> letters){
        removeAllViews();
        this.letters = letters;
        if (this.letters == null || this.letters.isEmpty()){
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (!this.letters.contains("#")){
            this.letters.add(0, "#");
        }
        for (int i = 0, len = this.letters.size(); i < len; i++){
            TextView tvLetter = new TextView(getContext());
            tvLetter.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            tvLetter.setGravity(Gravity.CENTER);
            tvLetter.setTextColor(Color.parseColor("#A39B9B"));
            tvLetter.setText(this.letters.get(i));
            addView(tvLetter);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops ancestors from intercepting this gesture, so a drag along the index is not taken
        // over by a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean up = false;
        if (event.getAction() == MotionEvent.ACTION_UP){
            up = true;
        }
        if (!mGestureDetector.onTouchEvent(event)) {
            if (up) { /* 如果事件分发到GestureDetector上，则此处不会被调用。所以此处用up标志位判断处理*/
                LogUtils.d("autoseekbar", "手指移开：");
                if (mLetterListener != null){
                    mLetterListener.onTouchUp();
                }
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view, whatever the
        // detector returned.
        return true;
    }

    /**
     * Hit-tests each TextView child with its hit rectangle, which is in this layout's coordinates
     * like the event's x and y, and returns the first match's text; a null event or a miss gives
     * an empty string.
     */
    private String getTouchLetter(MotionEvent event){
        if (event == null){
            return "";
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++){
            if (getChildAt(i) instanceof TextView){
                TextView tvLetter = (TextView) getChildAt(i);
                Rect rect = new Rect();
                tvLetter.getHitRect(rect);
                if (rect.contains((int)event.getX(), (int)event.getY())){
                    return tvLetter.getText().toString();
                }
            }
        }
        return "";
    }


    public void setLetterListener(OnLetterListener letterListener) {
        mLetterListener = letterListener;
    }
}
