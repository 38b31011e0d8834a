/*
 * Bottom bar shown while batch-editing the shelf, with a select-all toggle, an action label and a
 * count of selected books. Taps are forwarded to an EventReceiver, and the host pushes state back
 * through setSelectedAll and setCount. The receiver and handle come from chained setters called
 * before the views are built. Dismissing clears the receiver and resets the selection.
 */
package com.ixneren.shelf2;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.dialog.BaseBottomDialog;

public class BatchManagerDialog extends BaseBottomDialog {

    private EventReceiver receiver;
    private String handle;

    private LinearLayout selectLayout;
    private ImageView selectIV;
    private TextView handleTV;
    private TextView countTV;

    private boolean isSelectedAll = false;

    /**
     * Returns this so setup calls can be chained. Because onDismiss sets the receiver to null, it
     * must be set again before the dialog is reused.
     */
    public BatchManagerDialog receiver(BatchManagerDialog.EventReceiver receiver) {
        this.receiver = receiver;
        return this;
    }

    /**
     * Read only in initViews, so a value set after the views are built does not change the label.
     * A null or empty value keeps the layout's own text.
     */
    public BatchManagerDialog handle(String handle) {
        this.handle = handle;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_batch_manager_dialog;
    }

    @Override
    protected void initViews(View view) {

        selectLayout = view.findViewById(R.id.layout_select);
        selectIV = view.findViewById(R.id.iv_select);
        handleTV = view.findViewById(R.id.tv_handle);
        if (!TextUtils.isEmpty(handle)) {
            handleTV.setText(handle);
        }
        countTV = view.findViewById(R.id.tv_count);

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag first, so the receiver sees the new state, then redraws the icon
                // to match it.
                isSelectedAll = !isSelectedAll;
                if (receiver != null) {
                    receiver.onSelectAll(isSelectedAll);
                }
                setSelectImage();
            }
        });

        handleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiver != null) {
                    receiver.onHandle();
                }
            }
        });
        // Shows 已选择 0 本书 until the host reports a count.
        setCount(0);
    }

    @Override
    protected int getDialogHeight() {
        return ScreenUtil.dpToPx(56.0f);
    }

    @Override
    protected boolean notFocusable() {
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        receiver = null;
        isSelectedAll = false;
    }

    private void setSelectImage() {
        if (isSelectedAll) {
            selectIV.setImageResource(R.drawable.ic_round_checked);
        } else {
            selectIV.setImageResource(R.drawable.ic_round_unchecked);
        }
    }

    /**
     * Changes the flag and icon without calling the receiver. This lets the host sync the toggle
     * from list changes without an onSelectAll coming back.
     */
    public void setSelectedAll(boolean isSelectedAll) {
        this.isSelectedAll = isSelectedAll;
        setSelectImage();
    }

    /**
     * Built in three pieces so that only the number takes the #FF7375 colour. For example, count 3
     * gives 已选择 3 本书 with the 3 coloured. It needs initViews to have run, so that countTV exists.
     */
    public void setCount(int count) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("已选择 ");
        SpannableString ss = new SpannableString(String.valueOf(count));
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7375")), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        ssb.append(" 本书");
        countTV.setText(ssb);
    }

    public interface EventReceiver {

        void onSelectAll(boolean isSelectedAll);

        void onHandle();
    }
}
