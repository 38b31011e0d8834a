/*
 * Builds a themed confirmation dialog with a bold title, a second line of text and up to two
 * buttons. Callers set the texts and listeners on the Builder, call create, then show the dialog.
 * A button row disappears when its text is null. A tap on a row calls that row's listener with the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the dialog stays open unless the listener
 * dismisses it.
 */
package com.ixneren.microbookroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;

public class HandleBookDialog extends Dialog{
    public HandleBookDialog(@NonNull Context context) {
        super(context);
    }

    public HandleBookDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * create reads the titles and button texts only once. The listener fields are read again at
     * tap time, but a tap handler is attached only if its listener was non-null when create ran.
     */
    public static class Builder{
        private Context context;
        private String title;
        /**
         * Fills the tv_handle_book_ask line below the title. If it is never set, setText receives
         * null and the line shows no text.
         */
        private String second_title;
        private String confirm_btnText;
        private String cancel_btnText;
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * Unlike the title, this has only a String overload and no resource-id variant.
         */
        public Builder setSecondTitle(String str) {
            this.second_title = str;
            return this;
        }
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.confirm_btnText = (String) context.getText(textId);
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.confirm_btnText = text;
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context.getText(textId);
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.cancel_btnText = text;
            this.cancel_btnClickListener = listener;
            return this;
        }
        /**
         * Each call builds a separate dialog from the current field values, and the builder keeps
         * no reference to it.
         */
        public HandleBookDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final HandleBookDialog dialog = new HandleBookDialog(context, R.style.myalterstyle);
            // Inflated without a parent, so the layout gets its size only from the params passed
            // when it is added to the dialog.
            View layout = inflater.inflate(R.layout.handle_book_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            ((TextView) layout.findViewById(R.id.tv_handle_book_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_handle_book_title)).getPaint().setFakeBoldText(true);
            ((TextView) layout.findViewById(R.id.tv_handle_book_ask)).setText(second_title);
            // 显示确定按钮
            if (confirm_btnText != null){
                ((TextView) layout.findViewById(R.id.tv_assign_right)).setText(confirm_btnText);
                // With a text but no listener, the row is visible but ignores taps.
                if (confirm_btnClickListener != null){
                    ((RelativeLayout) layout.findViewById(R.id.rl_assign_right)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes this dialog to the listener so the listener can dismiss it.
                            confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }else {
                // GONE removes the row from the layout entirely instead of leaving an empty gap.
                layout.findViewById(R.id.rl_assign_right).setVisibility(View.GONE);
            }
            // The left row follows the same rules as the right one, using the cancel text and
            // listener.
            if (cancel_btnText != null){
                ((TextView) layout.findViewById(R.id.tv_assign_left)).setText(cancel_btnText);
                if (cancel_btnClickListener != null){
                    ((RelativeLayout) layout.findViewById(R.id.rl_assign_left)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }else {
                layout.findViewById(R.id.rl_assign_left).setVisibility(View.GONE);
            }
            // Installs the inflated layout as the dialog's content before the dialog is returned
            // for showing.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
