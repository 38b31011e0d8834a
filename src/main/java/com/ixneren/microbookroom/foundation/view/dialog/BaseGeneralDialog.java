/*
 * Base for plain Dialog subclasses that no fragment manager handles. The default constructor
 * applies the ModalDialog theme, and onCreate sets the subclass's layout and then calls initViews.
 * display(Context) shows the dialog only when it is hidden and the given context is a live
 * Activity.
 */
package com.ixneren.microbookroom.foundation.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixneren.microbookroom.foundation.R;

public abstract class BaseGeneralDialog extends Dialog {

    public BaseGeneralDialog(@NonNull Context context) {
        this(context, R.style.ModalDialog);
    }

    public BaseGeneralDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 获取dialog的布局id
     */
    protected abstract int getLayoutId();

    /**
     * 获取控件
     */
    protected void initViews() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before initViews so that findViewById can reach the layout's
        // views.
        setContentView(getLayoutId());
        initViews();
    }

    public void display(Context context) {
        if (!isShowing() &&
                context instanceof Activity &&
                !((Activity) context).isDestroyed() &&
                !((Activity) context).isFinishing()) {
            show();
        }
    }

}
