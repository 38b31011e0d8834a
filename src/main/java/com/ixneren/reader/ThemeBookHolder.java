/*
 * Draws one theme book row and opens the book detail screen when the row is tapped. initItemView
 * looks up the cover, name, publisher and intro views and sets the click listener. refreshItemView
 * fills those views from the bound item's dataBean. The click handler reads hostItem when the tap
 * happens, so it acts on whichever item is bound at that moment.
 */
package com.ixneren.reader;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.microbookroom.foundation.thirdlib.EliteFresco;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public class ThemeBookHolder extends AbsViewHolder<ThemeBookItem, ThemeBookAdapter> {
    private SimpleDraweeView mCoverIV;
    private TextView mNameTV;
    private TextView mPublisherTV;
    private TextView mIntroTV;

    public ThemeBookHolder(final View view, final ThemeBookAdapter relatedAdapter) {
        super(view, relatedAdapter);
    }

    @Override
    protected void initItemView() {
        super.initItemView();
        mCoverIV = itemView.findViewById(R.id.iv_cover);
        mNameTV = itemView.findViewById(R.id.tv_name);
        mPublisherTV = itemView.findViewById(R.id.tv_publisher);
        mIntroTV = itemView.findViewById(R.id.tv_intro);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The item is read at tap time, not captured when the listener is created, so
                // recycled rows open the book they currently show.
                final ThemeBook dataBean = hostItem.dataBean;
                if (dataBean != null) {
                    final Context context = itemView.getContext();
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    // The detail screen receives only the book's shId, under the key "shId".
                    intent.putExtra("shId", dataBean.shId);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        final ThemeBook dataBean = hostItem.dataBean;
        // When dataBean is null, the views keep whatever they showed for their previous item.
        if (dataBean != null) {
            EliteFresco.get()
                    .sourceNet(dataBean.coverImgUrl)
                    .build()
                    .intoTarget(mCoverIV);
            mNameTV.setText(dataBean.name);
            // Joins author and publisher with a bar, e.g. "A|B"; a null field is rendered by Java
            // as the text "null".
            mPublisherTV.setText(dataBean.author + "|" + dataBean.publisher);
            mIntroTV.setText(dataBean.intro);
        }
    }
}
