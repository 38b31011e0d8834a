/*
 * Shows a book's table of contents as an indented list and, when an entry is tapped, hands the
 * choice back to the hosting activity and closes it. getInstance stores the arguments in a bundle,
 * and onCreateView reads them back before initData picks a source by book type. Type 0 loads
 * catalog rows from the database on a background task, and type 1 takes outline items from the
 * shared PDF outline data. The adapter reads whichever collection matches the type. onItemClick
 * then sets result code 3 with a catalog entry or code 4 with a page number, and finishes the
 * activity.
 */
package com.ixneren.microbookroom.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.CatalogInfoNew;
import com.ixneren.microbookroom.mupdf.AsyncTask;
import com.ixneren.microbookroom.mupdf.OutlineActivityData;
import com.ixneren.microbookroom.mupdf.OutlineItem;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.fbreader.book.Book;

/**
 * 目录界面
 * 推荐使用
 * getInstance()方法获取实例
 */
@SuppressLint("ValidFragment")
public class BookCatalogsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private Book mBook;
	/**
	 * Starts as an empty list so getCount returns 0 until MyTask replaces it; it is filled only
	 * for book type 0.
	 */
	private List<CatalogInfoNew> catalogInfos;
	private ListView mListView;
	private CatalogsFragmentAdapter mAdapter;
	/**
	 * PDF outline entries, used only for type 1; it stays null for type 0, and getCount checks for
	 * that.
	 */
	private OutlineItem[] mItems;
	private String mFileName;
	private int currentBookType = 0;   //0:FBReader,1:MuPDF(pdf)
	private BookInfoNew mBookInfo;
	private final String mTag = "BookTitlesFragment";

	public BookCatalogsFragment() {
		catalogInfos = new ArrayList<>();
	}

	/**
	 * Arguments go into a bundle, not fields, so they survive the system recreating the fragment
	 * through the no-argument constructor.
	 */
	public static BookCatalogsFragment getInstance(Book book, int mType, String mFileName, BookInfoNew mBookInfo) {
		BookCatalogsFragment mBookCatalogsFragment = new BookCatalogsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mBook", book);
		bundle.putInt("mType", mType);
		bundle.putString("mFileName", mFileName);
		bundle.putSerializable("info", mBookInfo);
		mBookCatalogsFragment.setArguments(bundle);
		return mBookCatalogsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(UIUtils.getContext());
		Bundle arguments = getArguments();
		if (arguments != null) {
			mBook = (Book) arguments.getSerializable("mBook");
			currentBookType = arguments.getInt("mType");
			mFileName = arguments.getString("mFileName");
			mBookInfo = (BookInfoNew) arguments.getSerializable("info");
		}
		initData();
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(getAdapter());
		return mListView;
	}

	private void initData() {
		mAdapter = getAdapter();
		// 根据当前书籍种类不同，读取不同的目录方式。
		if (currentBookType == 0) {
			// The database read runs off the main thread, so the list shows up later, when
			// onPostExecute notifies the adapter.
			MyTask mMyTask = new MyTask();
			mMyTask.execute();
		} else if (currentBookType == 1) {
			// Calling run() rather than start() executes the body on the current thread, so mItems
			// is already set when the notify below runs.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mItems = OutlineActivityData.get().items;
				}
			}).run();
		}
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 选中目录，调转。
	 *
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FragmentActivity mActivity = getActivity();
		if (currentBookType == 0) {
			if (!FBReaderApplication.ISLOGIN) {
				if (mBookInfo.isTry()) {
					// A user who is not logged in and reads a trial book can open only positions 0
					// to 2; tapping the fourth entry or later shows a login prompt and leaves the
					// activity open.
					if (position > 2) {
						Toast toast = Toast.makeText(UIUtils.getContext(), "请登陆后，阅读后续章节！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
			}
			CatalogInfoNew cin = catalogInfos.get(position);
			LogUtils.i(mTag, "点击目录：--------->" + cin.getCatalogName());
			Intent mIntent = new Intent();
			mIntent.putExtra("catalogInfo", cin);
			mActivity.setResult(3, mIntent);
		} else if (currentBookType == 1) {
			// Result code 4 carries only the outline item's page, while type 0 sends code 3 with
			// the whole catalog entry, so the caller can tell the two apart.
			Intent mIntent = new Intent();
			mIntent.putExtra("skipPage", mItems[position].page);
			mActivity.setResult(4, mIntent);
		}
		mActivity.finish();
	}

	//异步类
	private class MyTask extends AsyncTask<Void, Void, Void> {
		private List<CatalogInfoNew> mLoaded;

		@Override
		protected Void doInBackground(Void... params) {
			// 获取目录集合
			mLoaded = DBUtils.getInstance().getCatalogInfoByBookId(mBookInfo.getBookId());
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Assigned on the main thread; the following notifyDataSetChanged makes getCount pick
			// up the new size.
			catalogInfos = mLoaded;
			// 通知数据集改变
			getAdapter().notifyDataSetChanged();
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * 生成适配器
	 *
	 * @return 目录适配器
	 */
	public CatalogsFragmentAdapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new CatalogsFragmentAdapter();
		}
		return mAdapter;
	}

	/**
	 * CatalogsFragment的适配器
	 */
	class CatalogsFragmentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (currentBookType == 0) {
				return catalogInfos.size();
			} else if (currentBookType == 1 && mItems != null) {
				return mItems.length;
			}
			return 0;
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
			Holder mHolder = null;
			// A recycled row keeps its Holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = UIUtils.inflate(R.layout.fragment_bookmarks);
				mHolder.tv_bookmarks_item = (TextView) convertView.findViewById(R.id.tv_bookmarks_item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			if (currentBookType == 0) {
				int mLevel = catalogInfos.get(position).getLevel();
				// Catalog levels indent two spaces per level above 1, capped at 3: level 1 gets no
				// indent, and levels 3 and 5 both get four spaces. The § character is removed from
				// names before display.
				mLevel = mLevel > 3 ? 3 : mLevel;
				String emptyStr = "";
				for (int i = 1; i < mLevel; i++) {
					emptyStr += "  ";
				}

				mHolder.tv_bookmarks_item.setText(emptyStr + catalogInfos.get(position).getCatalogName().replace("§", ""));
			} else if (currentBookType == 1) {
				int level = mItems[position].level;
				// Outline levels indent from level 0 and are capped at 8: level 2 gets four
				// spaces, and level 12 gets sixteen.
				level = level > 8 ? 8 : level;
				String emptyStr = "";
				for (int i = 0; i < level; i++) {
					emptyStr += "  ";
				}
				mHolder.tv_bookmarks_item.setText(emptyStr + mItems[position].title);
			}
			return convertView;
		}

		class Holder {
			TextView tv_bookmarks_item;
		}
	}
}
