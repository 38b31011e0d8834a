/*
 * Supplies the RecyclerView rows of the bookshelf download list from a list of DownloadItem,
 * creating a book download row or an audio download row by view type. Each holder receives this
 * adapter and the context, and the DownFinishListener given at construction is kept in a public
 * field reachable through the adapter.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.template.list.AbsRecyclerViewAdapter;
import com.ixneren.microbookroom.foundation.template.list.AbsViewHolder;
import com.ixneren.shelves.DownFinishListener;
import com.ixneren.shelves.bean.DownloadItem;
import com.ixneren.shelves.view.AudioDownloadHolder;
import com.ixneren.shelves.view.BookDownloadHolder;

import java.util.List;

/**
 *  我的书架 下载列表适配器
 */
public class DownloadAdapter extends AbsRecyclerViewAdapter<DownloadItem> {

    /**
     * Public so holders that receive this adapter can reach the download-finished callback.
     */
    public DownFinishListener listener;

    public DownloadAdapter(Context context, List<DownloadItem> mDatas, DownFinishListener listener) {
        super(context, mDatas);
        this.listener=listener;
    }

    @Override
    protected AbsViewHolder getHolderByType(ViewGroup parent, int viewType) {
        AbsViewHolder holder;
        // View type 0 inflates the book download layout; any other value, including an unexpected
        // one, falls through to the audio layout.
        if(viewType==0){
            holder=new BookDownloadHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_book_download,
                    parent, false),this,context);
        }else{
            holder=new AudioDownloadHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_audio_download,
                    parent, false),this,context);
        }
        return holder;
    }
}
