/*
 * Confirm/cancel prompt, configured through chained setters on a fresh instance from get() and
 * then shown through BaseDialogFragment.show. The stored strings and flags are applied when the
 * layout is inflated, and each button calls the EventReceiver, if one is set, and then closes the
 * dialog. Every start sizes the window to a fixed fraction of the app's width, and dismissal
 * clears the title, message and receiver.
 */
package com.ixneren.microbookroom.foundation.view.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;

public class TipDialog extends BaseDialogFragment {
    private String title, msg, cancel, confirm;
    private TextView titleTV, msgTV, cancelTV, confirmTV;
    private View handleSeperator;
    /**
     * Both flags default to false, so without cancelable(true) the back key and outside taps do
     * not dismiss the dialog; cancelable is read in onCreate, so set it before showing.
     */
    private boolean noCancel = false, cancelable = false;

    public static TipDialog get() {
        return new TipDialog();
    }

    public TipDialog title(String title) {
        this.title = title;
        return this;
    }
    public TipDialog tip(String msg) {
        this.msg = msg;
        return this;
    }
    public TipDialog cancel(String text) {
        this.cancel = text;
        return this;
    }
    public TipDialog confirm(String text) {
        this.confirm = text;
        return this;
    }
    public TipDialog receiver(EventReceiver receiver) {
        this.receiver = receiver;
        return this;
    }
    public TipDialog noCancel(boolean noCancel) {
        this.noCancel = noCancel;
        return this;
    }
    public TipDialog cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    private EventReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_tip;
    }

    @Override
    protected void initViews(View view) {
        msgTV = (TextView) view.findViewById(R.id.tv_tip);
        titleTV = (TextView) view.findViewById(R.id.tv_title);
        // A null title or message leaves that text empty, whereas the button texts keep the
        // layout's defaults when null or empty.
        titleTV.setText(title);
        msgTV.setText(msg);

        cancelTV = (TextView) view.findViewById(R.id.tv_cancel);
        handleSeperator = view.findViewById(R.id.handle_seperator);
        confirmTV = (TextView) view.findViewById(R.id.tv_confirm);

        if (!TextUtils.isEmpty(cancel))
            cancelTV.setText(cancel);
        if (!TextUtils.isEmpty(confirm))
            confirmTV.setText(confirm);

        // noCancel hides the separator along with the cancel button, leaving only confirm.
        if (noCancel) {
            cancelTV.setVisibility(View.GONE);
            handleSeperator.setVisibility(View.GONE);
        } else {
            cancelTV.setVisibility(View.VISIBLE);
            handleSeperator.setVisibility(View.VISIBLE);
        }

        // 监听器
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiver is notified before the dialog closes; with no receiver, the button
                // only closes it.
                if (receiver != null)
                    receiver.onConfirm();

                close();
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiver != null)
                    receiver.onCancel();

                close();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Multiplying before dividing keeps integer precision: if the first value from
            // ScreenUtil.getAppSize() is 1080, the width is 320 * 1080 / 375 = 921 pixels, set
            // after super.onStart has applied immerse.
            params.width = 320 * ScreenUtil.getAppSize()[0] / 375;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared on dismissal so a reused instance drops its callback; the button texts and the
        // noCancel and cancelable flags are kept.
        title = null;
        msg = null;

        receiver = null;
    }

    @Override
    protected boolean isCancelAble() {
        return cancelable;
    }

    public interface EventReceiver {
        void onConfirm();
        void onCancel();
    }

}
