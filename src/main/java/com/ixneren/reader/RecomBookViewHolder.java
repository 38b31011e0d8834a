/*
 * Binds one recommendation row. The cover loads through Glide, the text fields are filled, and an
 * unread marker is shown until the book counts as read. A tap is forwarded to the adapter's
 * RecomBookItemListener.
 */
package com.ixneren.reader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.microbookroom.utils.DateUtils;

public class RecomBookViewHolder
        extends AbsViewHolder<RecomBookItem, RecomListAdapter>
        implements View.OnClickListener {

    private ImageView mCoverIV;
    private TextView mNameTV;
    private TextView mAuthorTV;
    private TextView mPublisherTV;
    private TextView mPublishDateTV;

    private ImageView mReadIV;

    public RecomBookViewHolder(View itemView, RecomListAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    protected void initItemView() {
        super.initItemView();
        mCoverIV = (ImageView) itemView.findViewById(R.id.iv_cover);
        mNameTV = (TextView) itemView.findViewById(R.id.tv_name);
        mAuthorTV = (TextView) itemView.findViewById(R.id.tv_author);
        mPublisherTV = (TextView) itemView.findViewById(R.id.tv_publisher);
        mPublishDateTV = (TextView) itemView.findViewById(R.id.tv_push_date);
        mReadIV = (ImageView) itemView.findViewById(R.id.iv_read);

        // The listener sits on the row root, so onClick receives itemView itself.
        itemView.setOnClickListener(this);
    }

    @Override
    protected void refreshItemView() {
        super.refreshItemView();
        RecomBook recomBook = hostItem.dataBean;
        // Glide binds the load to this context and reuses the ImageView, so a recycled row drops
        // the previous cover request.
        Glide.with(itemView.getContext())
                .load(recomBook.coverImgUrl)
                .into(mCoverIV);
        mAuthorTV.setText(recomBook.author);
        mPublisherTV.setText("出版社：" + recomBook.publisher);
        mPublishDateTV.setText(DateUtils.getFormatDate(recomBook.pushTime));
        mNameTV.setText(recomBook.name);

        // The marker state comes from UserInfoManager for the original RecommendBook, not from a
        // field on RecomBook.
        if (UserInfoManager.get().isRecomBookMsgRead(recomBook.originBook)) {
            mReadIV.setVisibility(View.GONE);
        } else {
            mReadIV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Works only if the row layout's root view has the id layout_item; otherwise taps are
        // ignored.
        if (v.getId() == R.id.layout_item) {
            onClickItem(v);
        }
    }

    private void onClickItem(View v) {
        if (hostAdapter != null && hostAdapter.itemViewListener != null) {
            hostAdapter.itemViewListener.onClickRecomBook(hostItem.dataBean);
            // Hidden only in this view. A later refresh shows it again unless isRecomBookMsgRead
            // then returns true.
            mReadIV.setVisibility(View.GONE);
        }
    }
}
