package com.ixneren.microbookroom.foundation.view.dialog;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog pinned to the bottom of the screen at full width. Subclasses supply the layout and views
 * as for BaseDialogFragment, and may override getDialogHeight and notFocusable.
 */
public abstract class BaseBottomDialog extends BaseDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // The theme's window background may carry padding; without this the dialog would not
            // reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = getDialogHeight();
            params.gravity = Gravity.BOTTOM;
            if (notFocusable()) {
                // 不抢焦点：touches outside the dialog and key events (back) go to the screen
                // behind, which also stays undimmed.
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0;
            }
            window.setAttributes(params);
        }
    }

    /**
     * dialog高度（px），默认 WRAP_CONTENT
     */
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 是否不获取焦点，默认false。When true the dialog works like a bottom bar over a screen the user
     * keeps using.
     */
    protected boolean notFocusable() {
        return false;
    }
}
