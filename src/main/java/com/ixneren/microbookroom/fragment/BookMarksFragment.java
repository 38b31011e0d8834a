/*
 * Lists the bookmarks of one book in a plain ListView and lets the user jump to a bookmark or
 * delete it. For type 1, entries come from the local database through DBUtils by book id. For type
 * 0, they are read in pages of 50 from a bound BookCollectionShadow. mList holds the shown text,
 * and its positions line up with markInfos (type 1) or mMarkList (type 0). Tapping an entry opens
 * the reader at the bookmark (type 0) or returns the page to the calling activity (type 1), then
 * finishes the activity. Long pressing asks before deleting.
 */
package com.ixneren.microbookroom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookMarkInfoNew;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;

public class BookMarksFragment extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    private final String mTag = "BookMarksFragment";

    /**
     * 书的类型：在线书籍 本地书籍
     */
    private int currentBookType;

    private Book mBook;
    private String mBookID;
    private ListView mListView;
    /**
     * Filled only for type 0, in the same order as mList, so a list position indexes both.
     */
    private List<Bookmark> mMarkList = new LinkedList<>();
    /**
     * Display text for every row; the adapter reads only this list.
     */
    private List<String> mList = new ArrayList<>();
    private String mFileName;

    private BookMarksFragmentAdapter mAdapters;

    /**
     * Created and bound only for type 0, so it stays null for type 1 and onDestroyView checks for
     * that.
     */
    private BookCollectionShadow collections;

    /**
     * Filled only for type 1, aligned by position with mList.
     */
    List<BookMarkInfoNew> markInfos = new ArrayList<>();

    /**
     * Packs the book, its type, file name and id into arguments, which onCreateView reads back.
     */
    public static BookMarksFragment getInstance(Book book,int bookType,String fileName,String bookID){
        BookMarksFragment bookMarksFragment = new BookMarksFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mBook",book);
        bundle.putInt("mType",bookType);
        bundle.putString("mFileName",fileName);
        bundle.putString("bookID",bookID);
        bookMarksFragment.setArguments(bundle);
        return  bookMarksFragment;
    }

    /**
     * The list view is built in code, and the arguments are read before initData because its
     * branching depends on currentBookType and mBookID.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mListView = new ListView(UIUtils.getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBook = (Book) bundle.getSerializable("mBook");
            currentBookType = bundle.getInt("mType");
            mFileName = bundle.getString("mFileName");
            mBookID = bundle.getString("bookID");
        }
        /**
         * 页面数据初始化
         */
        initData();
        //实例化Adapter
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // getAdapter creates the adapter on first call and stores it in mAdapters, so the next
        // line reassigns the same instance.
        mListView.setAdapter(getAdapter());
        mAdapters = getAdapter();
        return mListView;
    }


    /**
     * 初始化数据
     */
    private void initData() {

        // Clears both lists first so a repeated load does not duplicate rows.
        mList.clear();
        mMarkList.clear();
        // Any type other than 0 or 1 loads nothing and leaves the list empty.
        if (1==currentBookType){
            markInfos  = DBUtils.getInstance().getAllBookmarkInfoByBookId(mBookID);
            for (BookMarkInfoNew bmin:markInfos){
                mList.add(bmin.getMarkName());
            }

        }else if(0==currentBookType){
            collections = new BookCollectionShadow();
            // Loading waits for the service bind callback, which runs the Initializer.
            collections.bindToService(UIUtils.getContext(), new Runnable() {
                @Override
                public void run() {
                    new Thread(new Initializer()).run();
                }
            });
        }

        // For type 1 the rows are already filled here; for type 0 the Initializer refreshes again
        // after loading.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Unbinds only when a collection was created, which happens for type 0.
        if (collections != null) {
            collections.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = BookMarksFragment.this.getActivity();
        if(currentBookType==0) {
            // The position is checked against mMarkList because the loaded bookmarks can be fewer
            // than the rows shown.
            if (position < mMarkList.size()) {
                gotoBookmark(mMarkList.get(position));
            }
        }else if(1==currentBookType){
            int pageNum = markInfos.get(position).getPageNum();
            Intent retIntent = new Intent();
            // Stored pages are sent back one lower: a bookmark on page 5 returns skipPage 4, with
            // result code 5.
            retIntent.putExtra("skipPage",pageNum-1);
            activity.setResult(5,retIntent);
        }
        // The activity finishes for every type, even when no bookmark was opened or no result was
        // set.
        activity.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        showDeleteDialog(position);
        return true;
    }

    /**
     * 显示是否删除标签对话框
     */
    private void showDeleteDialog(final int position) {
        SweetAlertDialog.OnSweetClickListener confirmListener = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Bookmark bookmark;
                //本地书籍
                if (0==currentBookType){
                    // Deletes from the collection service, then from mMarkList, keeping mMarkList
                    // aligned with mList.
                    bookmark = mMarkList.get(position);
                    collections.deleteBookmark(bookmark);
                    if (mMarkList != null) {
                        mMarkList.remove(bookmark);
                    }
                }else if (1==currentBookType){
                    DBUtils.getInstance().deleteBookmarkInfo(markInfos.get(position).getMarkId());
                    // remove(int) drops by index, keeping markInfos aligned with mList.
                    markInfos.remove(position);
                }

                // The display row is removed in every case so the list view matches the data.
                mList.remove(position);
                mAdapters.notifyDataSetChanged();

                sweetAlertDialog.dismiss();
            }
        };
        SweetAlertDialog.OnSweetClickListener cancelListener = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };

        ConstantUtil.showMyAlertDialog(getActivity(),"删除提示","是否删除该标签？","删除","取消",confirmListener,cancelListener,true);

    }

    private void gotoBookmark(final Bookmark bookmark) {
        LogUtils.i(mTag,"打开标签："+bookmark.getText());
        // The bookmark is marked as accessed before the book is looked up by its id.
        bookmark.markAsAccessed();
        final Book book = collections.getBookById(bookmark.getBookId());
        // The reader opens only if the collection knows the book; otherwise the tap does nothing
        // here.
        if (book != null) {
            FBReader.openBookActivity(UIUtils.getContext(), book, bookmark,false);
        }
    }

    /**
     * Reads every bookmark of mBook page by page and appends each one's trimmed text to mList in
     * the same order as mMarkList.
     */
    class Initializer implements Runnable {
        @Override
        public void run() {

            if(mBook != null){
                // 分页读取全部书签
                BookmarkQuery query = new BookmarkQuery(mBook, 50);
                for (;;) {
                    final List<Bookmark> thisBookBookmarks =
                            collections.bookmarks(query);
                    // An empty page ends the loop, so a book with no bookmarks leaves both lists
                    // empty.
                    if (thisBookBookmarks.isEmpty()) {
                        break;
                    }
                    mMarkList.addAll(thisBookBookmarks);
                    for (Bookmark bmk : thisBookBookmarks) {
                        mList.add(bmk.getText().trim());
                    }
                    query = query.next();
                }
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Creates the adapter lazily, so every caller shares one instance.
     */
    public BookMarksFragmentAdapter getAdapter() {
        if (mAdapters == null) {
            mAdapters = new BookMarksFragmentAdapter();
        }

        return mAdapters;
    }

    class BookMarksFragmentAdapter extends BaseAdapter {

        /**
         * The row count comes only from mList.
         */
        @Override
        public int getCount() {
            if(mList!=null){
                return mList.size();
            }else{
                return 0;
            }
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Inflates a new row only when there is none to reuse, and keeps its text view in a
            // Holder tag for later reuse.
            if(convertView == null){
                holder = new Holder();
                convertView = UIUtils.inflate(R.layout.fragment_bookmarks);

                holder.tv_bookmarks_item = (TextView) convertView.findViewById(R.id.tv_bookmarks_item);

                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            holder.tv_bookmarks_item.setText(mList.get(position));

            return convertView;
        }

        class Holder{
            TextView tv_bookmarks_item;
        }
    }

}
