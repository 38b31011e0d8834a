/*
 * Binds a caller-supplied list of ViewHisBean entries to rows of a bookshelf delete/view list,
 * each row showing a cover, a name, a read or listened percentage with a bar, and a
 * selected/unselected marker. Tapping a row flips that bean's selected flag, moves the running
 * selectNum count up or down, calls the OnItemClickLitener and redraws the list. The selection
 * state lives in the beans themselves, while selectNum is a separate counter that only clicks and
 * setSelectNum change.
 */
package com.ixneren.shelves.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.widget.RectProgressBar;
import com.ixneren.microbookroom.view.BookView;
import com.ixneren.shelves.bean.ViewHisBean;

import java.util.List;

/**
 * 书架删除、查看列表适配器
 */
public class DeleteViewBookListAdapter extends BaseAdapter {

	private Context context;
	private List<ViewHisBean> listBook;
	private OnItemClickLitener listener;
	/**
	 * Counts rows switched on minus rows switched off through clicks since the last reset; it
	 * starts at 0 and is not recomputed from the beans, so beans already selected when bound are
	 * not counted.
	 */
	private int selectNum = 0;
	
	public void setListener(OnItemClickLitener listener){
		this.listener = listener;
	}

	public int getSelectNum() {
		return selectNum;
	}
	public void setSelectNum(int selectNum) {
		this.selectNum = selectNum;
	}

	public DeleteViewBookListAdapter(Context context, List<ViewHisBean> listBook) {
		this.context = context;
		this.listBook = listBook;
	}

	/**
	 * Empties the old list only when a different list instance is passed, so passing the same list
	 * keeps its contents; any other holder of the old reference sees it emptied. selectNum is left
	 * unchanged here.
	 */
	public void setDatas(List<ViewHisBean> listBook){
		if (this.listBook != listBook) {
			this.listBook.clear();
		}
		this.listBook = listBook;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listBook.size();
	}

	@Override
	public Object getItem(int position) {
		return listBook.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,final ViewGroup parent) {
		SingleBookViewHolder singleBookViewHolder = null;
		// Inflate and look up child views once, then cache them in the row's tag; recycled rows
		// reuse that holder, so every visibility, text and background below must be set on each
		// bind or values from an earlier row would show.
		if (convertView == null) {
			singleBookViewHolder = new SingleBookViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.delete_view_bookshelves_item, null);
			singleBookViewHolder.bookThumb = (BookView) convertView.findViewById(R.id.shelves_bookcover_img);
			singleBookViewHolder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
			singleBookViewHolder.downloadProgressBar = (RectProgressBar) convertView.findViewById(R.id.shelves_read_progressbar);
			singleBookViewHolder.nameTv = (TextView) convertView.findViewById(R.id.shelves_bookname_tv);
			singleBookViewHolder.bookStateTv = (TextView) convertView.findViewById(R.id.shelves_bookstate_tv);
			singleBookViewHolder.episodeNameTv = (TextView) convertView.findViewById(R.id.shelves_episodesname_tv);
			singleBookViewHolder.selectRadioButton = (RelativeLayout) convertView.findViewById(R.id.rl_book_selected);
			convertView.setTag(singleBookViewHolder);
		} else {
			singleBookViewHolder = (SingleBookViewHolder) convertView.getTag();
		}
		
		final ViewHisBean bookInfo = listBook.get(position);
		Glide.with(context).load(bookInfo.getBookCoverPath()).into(singleBookViewHolder.bookThumb);
		singleBookViewHolder.nameTv.setText(bookInfo.getBookName());
		// equals is called on the bean's value, so a null resource type throws here; "BOOK" rows
		// hide the button and episode name, every other type shows both plus the episode name
		// text.
		if(bookInfo.getResourceType().equals("BOOK")){
			singleBookViewHolder.bookStateTv.setVisibility(View.VISIBLE);
			singleBookViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
			singleBookViewHolder.imageButton.setVisibility(View.GONE);


			int readNumPer = bookInfo.getReadNumPer();
			singleBookViewHolder.episodeNameTv.setVisibility(View.GONE);

			// Zero or negative progress shows the unread label with an empty bar; for example 35
			// shows "已读35%" and sets the bar to 35.
			if(readNumPer <= 0){
				singleBookViewHolder.bookStateTv.setText("未阅读");
				singleBookViewHolder.downloadProgressBar.setProgress(0.0f);
			}else{
				singleBookViewHolder.bookStateTv.setText("已读" + readNumPer +"%");
				singleBookViewHolder.downloadProgressBar.setProgress(readNumPer);
			}
			

		}else{
			singleBookViewHolder.imageButton.setVisibility(View.VISIBLE);
			singleBookViewHolder.episodeNameTv.setVisibility(View.VISIBLE);
			singleBookViewHolder.episodeNameTv.setText(bookInfo.getEpisodeName());
			
			int readNumPer = bookInfo.getReadNumPer();
			// Same rule as the book branch but with listening labels, e.g. 60 gives "已听60%".
			if(readNumPer <= 0){
				singleBookViewHolder.bookStateTv.setText("未听");
				singleBookViewHolder.downloadProgressBar.setProgress(0.0f);
			}else{
				singleBookViewHolder.bookStateTv.setText("已听" + readNumPer +"%" );
				singleBookViewHolder.downloadProgressBar.setProgress(readNumPer);
			}
		}

		// The marker background follows the bean's flag, so after the redraw triggered by a click
		// it reflects the new state.
		if(bookInfo.getSelected()){
			singleBookViewHolder.selectRadioButton.setBackgroundResource(R.drawable.icon_book_selected);
		}else {
			singleBookViewHolder.selectRadioButton.setBackgroundResource(R.drawable.icon_book_noselected);
		}
		
		// A new listener is set on every bind, replacing the one a recycled row held and capturing
		// this position's bean; e.g. with selectNum 2, tapping an unselected row makes it 3 and
		// sets the flag true before the callback runs.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean selected = bookInfo.getSelected();
				if(selected){
					selectNum--;
				}else {
					selectNum++;
				}
				bookInfo.setSelected(!selected);
				if(listener!=null){
					listener.onItemClick();
				}
				DeleteViewBookListAdapter.this.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	/**
	 * Cached child views of one inflated row, stored in its tag.
	 */
	class SingleBookViewHolder {
		BookView bookThumb;
		RectProgressBar downloadProgressBar;
		RelativeLayout selectRadioButton;
		TextView nameTv;
		TextView bookStateTv;
		private ImageButton imageButton;
		TextView episodeNameTv;
	}
	
	/**
	 * 书籍被选中的数量改变时回调
	 **/
	public interface OnItemClickLitener{
		void onItemClick();
	}

}
