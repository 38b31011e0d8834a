/*
 * Builds a themed dialog with a bold title, a text field and up to two buttons, so the user can
 * type a name. Callers set the title and the button texts with their listeners on the Builder,
 * call create, then show the dialog. After the user has typed, getResult returns the latest text
 * from the field. A button row is hidden when its text was never set. A tap on a row calls the
 * matching listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons never
 * close the dialog themselves, so a listener must call dismiss.
 */
package com.ixneren.microbookroom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;

public class CreateFolderDialog extends Dialog {
    public CreateFolderDialog(@NonNull Context context) {
        super(context);
    }
    public CreateFolderDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
    /**
     * create reads the title and button texts only once. The listener fields are read again at tap
     * time, but a tap handler is attached only if its listener was non-null when create ran.
     */
    public static class Builder{
        private Context context;
        /**
         * Holds the text last typed into the name field. It is null until the first edit and
         * becomes an empty string once the field is cleared, so callers must check for both.
         */
        private String result;
        private String title;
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
         * Returns the value kept current by the text watcher installed in create, so it stays null
         * until a created dialog has been edited.
         */
        public String getResult() {
            return result;
        }

        /**
         * Builds a new dialog on every call, and each dialog's text watcher writes into the same
         * result field of this builder.
         */
        public CreateFolderDialog create(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CreateFolderDialog dialog = new CreateFolderDialog(context, R.style.myalterstyle);
            View layout = inflater.inflate(R.layout.create_folder_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            ((TextView) layout.findViewById(R.id.tv_create_folder_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_create_folder_title)).getPaint().setFakeBoldText(true);
            ((EditText) layout.findViewById(R.id.et_edite_folderName)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String temp = s.toString();
                    // Every edit overwrites result, including deleting back to nothing, so the
                    // field always matches the text box.
                    result = temp;
                    // Swaps the background of the right-hand label on each edit. For example,
                    // typing "a" switches it to delete_book_right, and deleting that "a" switches
                    // it back to edit_folder_right.
                    if(TextUtils.isEmpty(temp)){
                        layout.findViewById(R.id.tv_edit_right).setBackgroundResource(R.drawable.edit_folder_right);
                    }else {
                        layout.findViewById(R.id.tv_edit_right).setBackgroundResource(R.drawable.delete_book_right);
                    }
                }
            });
            // A null text hides the whole right row. A text with a null listener leaves the row
            // visible, but taps on it do nothing.
            if (confirm_btnText != null){
                ((TextView) layout.findViewById(R.id.tv_edit_right)).setText(confirm_btnText);
                if (confirm_btnClickListener != null){
                    ((RelativeLayout) layout.findViewById(R.id.rl_edit_right)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes this dialog to the listener so the listener can dismiss it.
                            confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }else {
                layout.findViewById(R.id.rl_edit_right).setVisibility(View.GONE);
            }
            // The left row follows the same rules as the right one, using the cancel text and
            // listener.
            if (cancel_btnText != null){
                ((TextView) layout.findViewById(R.id.tv_edit_left)).setText(cancel_btnText);
                if (cancel_btnClickListener != null){
                    ((RelativeLayout) layout.findViewById(R.id.rl_edit_left)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }else {
                layout.findViewById(R.id.rl_edit_left).setVisibility(View.GONE);
            }
            // Installs the inflated layout as the dialog's content before the dialog is returned
            // for showing.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
