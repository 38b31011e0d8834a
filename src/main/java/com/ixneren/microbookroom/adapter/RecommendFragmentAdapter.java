/*
 * Supplies rows of recommended books to an AdapterView. Each row shows the cover through Glide,
 * the author, publisher, formatted push date and name, plus an unread flag that is hidden once the
 * local database holds a record for the book's detail URL. Rows reuse a view holder stored in the
 * view's tag. setDatas replaces the backing list and refreshes the view.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DateUtils;

import java.util.List;

/**
 * 功能：  推荐列表
 */
public class RecommendFragmentAdapter extends BaseAdapter{

    private Context context;
    private List<RecommendBook> listBook;

    public RecommendFragmentAdapter(Context context, List<RecommendBook> listBook) {
        this.context = context;
        this.listBook = listBook;
    }


    /**
     * The previous list is cleared before the swap, which also empties the list the caller handed
     * in earlier. If the same instance is passed back, it is kept as it is.
     */
    public void setDatas(List<RecommendBook> recommendBookList) {
        if (this.listBook != recommendBookList) {
            this.listBook.clear();
        }
        this.listBook = recommendBookList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listBook.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleBookViewHolder holder;
        // A fresh view is inflated and its children are looked up once; recycled views already
        // carry the holder in their tag.
        if (null == convertView){
            holder = new SingleBookViewHolder();
            // Inflated with no parent, so the layout params set on the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_book_item,null);
            holder.bookThumb = (ImageView) convertView.findViewById(R.id.cover_img);
            holder.bookNameTv = (TextView) convertView.findViewById(R.id.bookname_tv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.author_tv);
            holder.publishTv = (TextView) convertView.findViewById(R.id.publish_tv);
            holder.pushDateTv = (TextView) convertView.findViewById(R.id.pushdate_tv);
            holder.readFlagImg = (ImageView) convertView.findViewById(R.id.read_img);
            convertView.setTag(holder);
        }else{
            holder = (SingleBookViewHolder) convertView.getTag();
        }

        RecommendBook recommendBook = listBook.get(position);
        Glide.with(context).load(recommendBook.getCoverImgUrl()).into(holder.bookThumb);
        holder.authorTv.setText(recommendBook.getAuthor());
        holder.publishTv.setText(recommendBook.getPublisher());
        holder.pushDateTv.setText(DateUtils.getFormatDate(recommendBook.getPushTime()));
        holder.bookNameTv.setText(recommendBook.getName());
        // books already read are stored locally; hide the unread flag for them
        List<RecommendBook> readbooks = DBUtils.getInstance().getRecommendBook(recommendBook.getDetailUrl() + "");
        if (readbooks.size() > 0){
            holder.readFlagImg.setVisibility(View.GONE);
        }else {
            holder.readFlagImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Plain holder kept in each row's tag; its fields are filled once, when the row is inflated.
     */
    class SingleBookViewHolder{
        ImageView bookThumb;
        TextView bookNameTv;
        TextView authorTv;
        TextView publishTv;
        TextView pushDateTv;
        ImageView readFlagImg;
    }
}
