/*
 * Builds the mobile-data warning dialog from a small builder. The builder only stores two button
 * texts and two listeners. create() inflates views_wifi_dialog, binds each stored pair to its
 * TextView and returns a new dialog that is not yet shown, so the caller still has to call show().
 * Each call to create() makes a separate dialog from the current builder values.
 */
package com.ixneren.microbookroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;

/**
 * 非 WiFi 网络提醒弹窗：提示正在使用移动网络，由用户选择是否继续使用流量。
 * Built with {@link Builder}; each button calls its DialogInterface.OnClickListener with
 * BUTTON_POSITIVE / BUTTON_NEGATIVE and the dialog (the listener dismisses it). Back or a tap
 * outside cancels it without calling either listener.
 */
public class WifiDialog extends Dialog {

    /**
     * Uses the same WifiDialogStyle theme that Builder.create passes explicitly.
     */
    public WifiDialog(Context context) {
        super(context, R.style.WifiDialogStyle);
    }

    public WifiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The setters return the builder so calls can be chained; nothing is inflated until create().
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The text decides whether the button is shown at all; a null listener with non-null text
         * gives a button that only dismisses.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public WifiDialog create() {
            // Declared final so the click handlers below can capture it and pass it to the
            // listeners.
            final WifiDialog dialog = new WifiDialog(context, R.style.WifiDialogStyle);
            // Inflated with no parent; setContentView below attaches it to the dialog window.
            View layout = LayoutInflater.from(context).inflate(R.layout.views_wifi_dialog, null);

            TextView positiveTv = (TextView) layout.findViewById(R.id.wifi_dialog_positive);
            TextView negativeTv = (TextView) layout.findViewById(R.id.wifi_dialog_negative);

            if (positiveButtonText != null) {
                positiveTv.setText(positiveButtonText);
                positiveTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a listener is given the dialog stays open unless that listener
                        // dismisses it; without one, a tap simply closes it.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                // A null text removes the button from the layout with GONE, so it takes no space.
                positiveTv.setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                negativeTv.setText(negativeButtonText);
                negativeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                negativeTv.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            // Touching outside cancels the dialog, which calls neither button listener.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
