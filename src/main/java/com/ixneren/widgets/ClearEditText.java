/*
 * Adds a clear button to EditText by swapping the right compound drawable in and out. init picks
 * and sizes the icon. The text watcher and onFocusChanged decide when the icon shows, and
 * onTouchEvent empties the field on a tap near the right edge. mHasFocus is set in onFocusChanged
 * and gates the watcher, so text changes in an unfocused field never show the icon.
 */
package com.ixneren.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixneren.microbookroom.R;

/**
 * 带清除按钮的输入框（登录、注册、搜索机构等）。
 * The clear icon is the right compound drawable given in XML (android:drawableRight /
 * drawableEnd), or views_ic_clear_edit when none is given. It shows only while the field has
 * focus and text; a tap on it empties the field.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;
    private boolean mHasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right icon;
        // in the relative array, index 2 is the end icon.
        Drawable[] drawables = getCompoundDrawables();
        mClearDrawable = drawables[2];
        if (mClearDrawable == null) {
            Drawable[] relative = getCompoundDrawablesRelative();
            mClearDrawable = relative[2];
        }
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.views_ic_clear_edit);
        }
        // setCompoundDrawables draws each drawable with its own bounds, so empty bounds would
        // leave the icon invisible. For example, at density 2.0 the fallback for an unknown
        // intrinsic size is 18 * 2 = 36 px.
        if (mClearDrawable != null && (mClearDrawable.getBounds().isEmpty())) {
            int size = (int) (18 * context.getResources().getDisplayMetrics().density);
            int w = mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth() : size;
            int h = mClearDrawable.getIntrinsicHeight() > 0 ? mClearDrawable.getIntrinsicHeight() : size;
            mClearDrawable.setBounds(0, 0, w, h);
        }
        // Starting hidden also removes any icon given in XML until focus and text are both
        // present.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mHasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        mHasFocus = focused;
        // Text set while the field was unfocused shows no icon, so the icon is recomputed here
        // when focus returns.
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checks the right drawable currently shown, so a tap clears only while the icon is
        // visible. Example: width 300, right padding 10, icon 36, drawable padding 8 gives right
        // 290 and left 246, so an UP at any x from 246 to 300 clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            int left = right - getCompoundDrawables()[2].getBounds().width() - getCompoundDrawablePadding();
            if (event.getX() >= left && event.getX() <= getWidth()) {
                setText("");
                // Returning true skips super.onTouchEvent for this UP event.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = visible ? mClearDrawable : null;
        // Changes the drawables only when the right one actually differs, so setCompoundDrawables
        // is not called on every keystroke.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
