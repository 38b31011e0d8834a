/*
 * An ImageButton that makes itself focusable; the shorter constructors chain to the three-argument
 * one.
 */
package com.ixneren.microbookroom.music;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 播放页的上一章/下一章按钮（布局中使用），点击通过 setOnClickListener 处理。
 */
public class RepeatingImageButton extends ImageButton {

    public RepeatingImageButton(Context context) {
        this(context, null);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs) {
        // Defaulting to the platform imageButtonStyle keeps the normal image-button look when the
        // button is inflated from a layout.
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
    }
}
