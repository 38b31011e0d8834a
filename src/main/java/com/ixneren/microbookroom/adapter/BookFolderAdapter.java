/*
 * RecyclerView adapter that shows each group of books as one cell, with up to four cover
 * thumbnails loaded through Glide and a folder label. The label comes from the first book in the
 * group: folder id 0 is shown as the shelf, and any other id is looked up through DBUtils. Tapping
 * a non-empty cell reports that folder id to the Listener. An empty group is labelled as the shelf
 * and reports id 0. The Listener should be set before cells are bound, because non-empty cells
 * only get a click handler at bind time.
 */
package com.ixneren.microbookroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.Folder;
import com.ixneren.microbookroom.utils.DBUtils;

import java.util.List;

/**
 * 按分组显示图书的适配器
 */
public class BookFolderAdapter extends RecyclerView.Adapter<BookFolderAdapter.BookFolderViewHolder> {

    private Context context;
    private Listener listener;
    /**
     * Each inner list is one cell. getItemCount calls size() on the outer list directly, so it
     * must not be null, while onBindViewHolder tolerates a null or empty outer list.
     */
    private List<List<BookInfoNew>> listFolders;

    /**
     * Keeps the caller's list object rather than copying it, so later changes to that list show up
     * after the caller notifies the adapter.
     */
    public BookFolderAdapter(List<List<BookInfoNew>> list, Context context) {
        this.listFolders = list;
        this.context = context;
    }

    /**
     * The listener is read while non-empty cells are bound, so cells bound before it is set get no
     * click handler until they are rebound.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public BookFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the parent's layout params and
        // leaves adding the view to RecyclerView.
        View inflate = LayoutInflater.from(context).inflate(R.layout.shelves_many_book, parent, false);
        BookFolderViewHolder holder = new BookFolderViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookFolderViewHolder holder, final int position) {
        if (listFolders != null && listFolders.size() > 0) {
            List<BookInfoNew> list = listFolders.get(position);
            holder.tv_many_book_num.setVisibility(View.GONE);
            // The group size picks how many cover slots show: 1, 2 or 3 books fill that many
            // slots, and 4 or more fill all four. For a group of 6 books only the covers of books
            // 0 to 3 appear. Each branch sets all four visibilities because a recycled holder may
            // still show slots from an earlier, larger group.
            if (list != null && list.size() >= 1) {
                // Declared final so the click handler below can read its folder id, and every
                // branch assigns it from list.get(0).
                final BookInfoNew bookInfoOne;
                if (list.size() == 1) {
                    bookInfoOne = list.get(0);
                    holder.iv_many_book_one.setVisibility(View.VISIBLE);
                    holder.iv_many_book_two.setVisibility(View.GONE);
                    holder.iv_many_book_three.setVisibility(View.GONE);
                    holder.iv_many_book_four.setVisibility(View.GONE);
                    Glide.with(context).load(bookInfoOne.getBookCoverPath()).into(holder.iv_many_book_one);
                } else if (list.size() == 2) {
                    bookInfoOne = list.get(0);
                    BookInfoNew bookInfoTwo = list.get(1);
                    holder.iv_many_book_one.setVisibility(View.VISIBLE);
                    holder.iv_many_book_two.setVisibility(View.VISIBLE);
                    holder.iv_many_book_three.setVisibility(View.GONE);
                    holder.iv_many_book_four.setVisibility(View.GONE);
                    Glide.with(context).load(bookInfoOne.getBookCoverPath()).into(holder.iv_many_book_one);
                    Glide.with(context).load(bookInfoTwo.getBookCoverPath()).into(holder.iv_many_book_two);
                } else if (list.size() == 3) {
                    bookInfoOne = list.get(0);
                    BookInfoNew bookInfoTwo = list.get(1);
                    BookInfoNew bookInfoThree = list.get(2);
                    holder.iv_many_book_one.setVisibility(View.VISIBLE);
                    holder.iv_many_book_two.setVisibility(View.VISIBLE);
                    holder.iv_many_book_three.setVisibility(View.VISIBLE);
                    holder.iv_many_book_four.setVisibility(View.GONE);
                    Glide.with(context).load(bookInfoOne.getBookCoverPath()).into(holder.iv_many_book_one);
                    Glide.with(context).load(bookInfoTwo.getBookCoverPath()).into(holder.iv_many_book_two);
                    Glide.with(context).load(bookInfoThree.getBookCoverPath()).into(holder.iv_many_book_three);
                } else {
                    bookInfoOne = list.get(0);
                    BookInfoNew bookInfoTwo = list.get(1);
                    BookInfoNew bookInfoThree = list.get(2);
                    BookInfoNew bookInfoFour = list.get(3);
                    holder.iv_many_book_one.setVisibility(View.VISIBLE);
                    holder.iv_many_book_two.setVisibility(View.VISIBLE);
                    holder.iv_many_book_three.setVisibility(View.VISIBLE);
                    holder.iv_many_book_four.setVisibility(View.VISIBLE);
                    Glide.with(context).load(bookInfoOne.getBookCoverPath()).into(holder.iv_many_book_one);
                    Glide.with(context).load(bookInfoTwo.getBookCoverPath()).into(holder.iv_many_book_two);
                    Glide.with(context).load(bookInfoThree.getBookCoverPath()).into(holder.iv_many_book_three);
                    Glide.with(context).load(bookInfoFour.getBookCoverPath()).into(holder.iv_many_book_four);
                }

                // Folder id 0 is labelled as the shelf without a database lookup. Any other id is
                // looked up, and the label is cleared when no folder is found.
                if (bookInfoOne.getFolderId() == 0) {
                    holder.tv_folder_name.setText("书架");
                } else {
                    // The folder lookup returns its result directly, so it runs inside every bind
                    // of a non-default folder.
                    Folder folderByFolderId = DBUtils.getInstance().getFolderByFolderId(bookInfoOne.getFolderId());
                    if (folderByFolderId != null) {
                        holder.tv_folder_name.setText(folderByFolderId.getFolderName());
                    } else {
                        holder.tv_folder_name.setText("");
                    }
                }

                // The first book's folder id stands for the whole group, so the Listener receives
                // that id.
                if (listener != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.OnItemClickListener(bookInfoOne.getFolderId());
                        }
                    });
                }

            } else if (list != null && list.size() == 0) {
                // Unlike the non-empty branch, this handler is always attached and checks the
                // listener only when tapped. A null inner list matches neither branch and leaves
                // the recycled holder's content as it was.
                holder.tv_folder_name.setText("书架");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnItemClickListener(0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return listFolders.size();
    }

    class BookFolderViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_many_book_one, iv_many_book_two, iv_many_book_three, iv_many_book_four;
        TextView tv_folder_name, tv_many_book_num;

        public BookFolderViewHolder(View itemView) {
            super(itemView);
            iv_many_book_one = (ImageView) itemView.findViewById(R.id.iv_many_book_one);
            iv_many_book_two = (ImageView) itemView.findViewById(R.id.iv_many_book_two);
            iv_many_book_three = (ImageView) itemView.findViewById(R.id.iv_many_book_three);
            iv_many_book_four = (ImageView) itemView.findViewById(R.id.iv_many_book_four);
            tv_folder_name = (TextView) itemView.findViewById(R.id.tv_folder_name);
            tv_many_book_num = (TextView) itemView.findViewById(R.id.tv_many_book_num);
        }
    }

    /**
     * Receives the folder id of the tapped cell, with 0 for the shelf and for empty groups.
     */
    public interface Listener {
        public void OnItemClickListener(int id);
    }

}
