/*
 * Hosts a two-page shelf, with read books on page 0 and listen books on page 1, each a child
 * fragment shown through a ViewPager with tab labels and a sliding cursor. Both children call back
 * into this fragment through IDeleteBookRefreshUI. It keeps the static deleteBooks list and the
 * static delete-mode flags of BookFragment and ListenFragment in step, relabels the select-all
 * button, and forwards the selection to HomeNewActivity.refreshUI. A scan click opens
 * ScanActivity, and the link it returns, or the last scanned link when no data comes back, is
 * handed to DownloadHandle together with both child fragments. initView must run before refreshUI,
 * because refreshUI writes to the views that initView finds.
 */
package com.ixneren.microbookroom.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.foundation.scan.ScanActivity;
import com.ixneren.microbookroom.listener.IDeleteBookRefreshUI;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookShelfFragment extends Fragment implements View.OnClickListener, IDeleteBookRefreshUI {

    /**
     * Static so that other code can reach the current child fragments; each onCreateView replaces
     * them with new instances.
     */
    public static BookFragment bookFragment;
    public static ListenFragment listenFragment;
    private final String mTag = "BookShelfFragment";
    private ViewPager mPager;//页卡内容
    private TextView tabLookBook, tabListenBook;
    private ImageView iv_tab_cursor;// 动画图片
    private int currIndex;// 当前页卡编号
    private List<Fragment> mMainFragments;
    private TextView tv_all_selected;
    private TextView tv_delete_book_finish;
    /**
     * Books marked for deletion on the page in delete mode. The list is shared statically,
     * replaced in initViewPager, and emptied when both delete modes end.
     */
    public static List<BookInfoNew> deleteBooks = new ArrayList<>();
    /**
     * Width of one tab label in pixels, which is the distance the cursor moves per page; it keeps
     * its last value while the label still reports a width of 0.
     */
    private static int textViewWidth;
    private TextView tv_shelves_name;
    private ImageView codeScan;
    /**
     * Request code that lets onActivityResult recognise the scanner's reply.
     */
    public static final int SCANNER_REQUEST_CODE = 0x15;
    /**
     * Last link read from a scan, reused by download when the scanner returns no data.
     */
    private String mUrl;
    /**
     * Time of the last accepted scan click; with MIN_CLICK_DELAY_TIME it drops taps that come
     * within one second, so taps at 0 ms and 400 ms open only one scanner.
     */
    private long lastClickTime = 0;
    final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Whether the page in delete mode counts as fully selected; selectedAll uses it to choose
     * between selecting and clearing, and refreshUI and getSelectedBookInfo recompute it from
     * database counts.
     */
    private boolean isSelectedAllMode = false;

    public BookShelfFragment() {
        currIndex = 0;
    }

    /**
     * The text is stored in the arguments under the key "context".
     */
    public static BookShelfFragment newInstance(String content) {
        BookShelfFragment fragment = new BookShelfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("context", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e(mTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_book_shelves, container, false);
        initView(view);
        return view;
    }

    /**
     * Each time this fragment is shown again, it asks the host to leave the history shelf; the
     * cast expects the host to be HomeNewActivity.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((HomeNewActivity) getActivity()).exitBookHisShelfFragment();
            //展示
        }
    }

    /**
     * 初始化布局
     */
    private void initView(View view) {
        LogUtils.e(mTag, "initView");
        // The pager and both child fragments are built before the header views are looked up.
        initViewPager(view);
        codeScan = view.findViewById(R.id.ib_scan_code);
        codeScan.setOnClickListener(this);
        tv_shelves_name = view.findViewById(R.id.tv_shelves_name);
        tv_shelves_name.setText("书架");

        tv_all_selected = view.findViewById(R.id.tv_all_selected);
        tv_all_selected.setOnClickListener(this);

        tv_delete_book_finish = view.findViewById(R.id.tv_delete_book_finish);
        tv_delete_book_finish.setOnClickListener(this);

        // Tab row whose children setTextTitleSelectedColor recolors by index.
        ll_tabs_menu_parent = view.findViewById(R.id.ll_tabs_menu_parent);
        tabLookBook = (TextView) view.findViewById(R.id.tv_tab_look);
        // Tab labels only move the pager to page 0 or 1; the cursor and colors then follow from
        // onPageSelected.
        tabLookBook.setOnClickListener(new MyOnClickListener(0));
        tabListenBook = (TextView) view.findViewById(R.id.tv_tab_listen);
        tabListenBook.setOnClickListener(new MyOnClickListener(1));
        iv_tab_cursor = (ImageView) view.findViewById(R.id.iv_tab_cursor);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(View view) {

        LogUtils.e(mTag, "initViewPager");

        // A fresh list drops any marks left from an earlier view of this fragment.
        deleteBooks = new ArrayList<>();
        mMainFragments = new ArrayList<>();
        bookFragment = new BookFragment();
        // Both children report selections and mode changes back to this fragment.
        bookFragment.setRefreshUI(this);
        mMainFragments.add(bookFragment);
        listenFragment = new ListenFragment();
        listenFragment.setRefreshUI(this);
        mMainFragments.add(listenFragment);

        mPager = (ViewPager) view.findViewById(R.id.vp_home_pager);
        // The child fragment manager ties both pages to this fragment's lifecycle.
        mPager.setAdapter(new MPagerAdapter(getChildFragmentManager()));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_scan_code:
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // The test is strictly greater than, so a second tap exactly 1000 ms later is
                // still ignored.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    scanCode();
                }
                break;
            case R.id.tv_all_selected:
                // selectedAll ends in refreshUI, which recomputes isSelectedAllMode, and the label
                // is then set from that new value.
                selectedAll();
                if (isSelectedAllMode) {
                    tv_all_selected.setText("取消全选");
                } else {
                    tv_all_selected.setText("全选");
                }
                break;
            // Finish turns off delete mode on both pages; refreshUI with both flags false passes
            // deleteBooks to the host and then empties it.
            case R.id.tv_delete_book_finish:
                BookFragment.bookIsDeleteMode = false;
                ListenFragment.listenIsDeleteMode = false;
                refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
                break;
        }
    }

    /**
     * 根据下载链接下载书籍
     *
     * @param url     下载链接
     * @param context context
     */
    public void downloadBookFirstLoad(String url, Context context) {
        // The link goes to DownloadHandle with both child fragments and the given context, the
        // same call that a scan result makes.
        DownloadHandle.getInstance().handleDownload(url, false, "", bookFragment, listenFragment, context, null);
    }

    /**
     * 全选实现
     */
    private void selectedAll() {
        //在全选和取消全选模式下
        if (isSelectedAllMode) {
            // Clearing walks every group in the active page's mBookInfoList, unmarks each book,
            // and then empties deleteBooks.
            if (BookFragment.bookIsDeleteMode) {
                for (List<BookInfoNew> mBook : bookFragment.mBookInfoList) {
                    for (BookInfoNew bookInfo : mBook) {
                        bookInfo.setSelected(false);
                    }
                }
                deleteBooks.clear();
            } else if (ListenFragment.listenIsDeleteMode) {
                for (List<BookInfoNew> mBook : listenFragment.mBookInfoList) {
                    for (BookInfoNew bookInfo : mBook) {
                        bookInfo.setSelected(false);
                    }
                }
                deleteBooks.clear();
            }
        } else {
            // Selecting adds only books that are not yet marked, so a book picked by hand before
            // select-all is not added twice.
            if (BookFragment.bookIsDeleteMode) {//全选
                for (List<BookInfoNew> mBook : bookFragment.mBookInfoList) {
                    for (BookInfoNew bookInfo : mBook) {
                        if (!bookInfo.isSelected()) {
                            bookInfo.setSelected(true);
                            deleteBooks.add(bookInfo);
                        }
                    }
                }
            } else if (ListenFragment.listenIsDeleteMode) {//全选
                for (List<BookInfoNew> mBook : listenFragment.mBookInfoList) {
                    for (BookInfoNew bookInfo : mBook) {
                        // On the listen page, the book whose id equals
                        // GloableParams.currentPlayBookID is never marked, so select-all there
                        // covers every book except that one.
                        if (bookInfo.getBookId().equals(GloableParams.currentPlayBookID)) {
                            bookInfo.setSelected(false);
                        } else {
                            if (!bookInfo.isSelected()) {
                                bookInfo.setSelected(true);
                                deleteBooks.add(bookInfo);
                            }
                        }
                    }
                }
            }
        }
        // refreshUI recomputes isSelectedAllMode from the new size of deleteBooks, which flips the
        // mode for the next click.
        refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
    }

    /**
     * 启动扫码界面扫码
     */
    private void scanCode() {
        // The reply comes back through onActivityResult under SCANNER_REQUEST_CODE.
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        startActivityForResult(intent, SCANNER_REQUEST_CODE);
    }

    /**
     * 扫码返回后下载
     *
     * @param requestCode code
     * @param resultCode  code
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCANNER_REQUEST_CODE:
                getActivity();
                // A download starts only when the scan returns RESULT_OK; a cancelled scan does
                // nothing.
                if (resultCode == Activity.RESULT_OK) {
                    download(data);
                }
                break;
        }
    }

    /**
     * 根据扫码结果下载，无结果时使用上一次的链接
     *
     * @param data 扫码返回的数据
     */
    private void download(Intent data) {
        String scanResult;
        // Without data, the previous link in mUrl is reused; before the first scan with data, mUrl
        // is still null.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // The link is read from the "result" extra and kept in mUrl for later reuse.
            scanResult = bundle.getString("result");
            mUrl = scanResult;
        } else {
            scanResult = mUrl;
        }
        Log.e(mTag, "scanResult=" + scanResult);
        DownloadHandle.getInstance().handleDownload(scanResult, false, "", bookFragment, listenFragment, getActivity(), null);
    }

    /**
     * Reloads both pages, then recomputes the header and the select-all state for the current
     * modes.
     */
    public void notifyFragment() {
        bookFragment.notifyBookFragment();
        listenFragment.notifyListenFragment();
        refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
    }

    @Override
    public void refreshUI(boolean bookIsDeleteMode, boolean listenIsDeleteMode, BookInfoNew book) {
        // A non-null book is marked for deletion first, except the book now playing, which is only
        // unmarked.
        if (book != null) {
            if (book.getBookId().equals(GloableParams.currentPlayBookID)) {
                book.setSelected(false);
            } else {
                book.setSelected(true);
                deleteBooks.add(book);
            }
        }

        // Both adapters are reached through static fields, so the child views must already have
        // been created when this runs.
        BookFragment.mAdapter.setIsDeleteMode(bookIsDeleteMode);
        ListenFragment.mAdapter.setmIsDeleteMode(listenIsDeleteMode);
        // Leaving delete mode restores the shelf title and the scan button. The host receives
        // deleteBooks before it is cleared, so these steps must stay in this order.
        if (!bookIsDeleteMode && !listenIsDeleteMode) {
            tv_all_selected.setVisibility(View.GONE);
            tv_shelves_name.setText("书架");
            codeScan.setVisibility(View.VISIBLE);
            tv_delete_book_finish.setVisibility(View.GONE);
            if (getActivity() instanceof HomeNewActivity) {
                ((HomeNewActivity) getActivity()).refreshUI(bookIsDeleteMode, listenIsDeleteMode, deleteBooks);
            }
            deleteBooks.clear();
            isSelectedAllMode = false;
        } else {
            tv_all_selected.setVisibility(View.VISIBLE);
            if (bookIsDeleteMode) {
                // The read page counts as all selected when deleteBooks holds as many books as
                // there are type 0 books in the database; for example, with 5 books, 5 marks show
                // clear-all and 4 marks show select-all.
                if (DBUtils.getInstance().getAllBookList(0).size() == deleteBooks.size()) {
                    tv_all_selected.setText("取消全选");
                    isSelectedAllMode = true;
                } else {
                    tv_all_selected.setText("全选");
                    isSelectedAllMode = false;
                }
            } else if (listenIsDeleteMode) {
                // The listen page allows one mark fewer when the playing book is among the type 1
                // books, which matches selectedAll skipping it; with 6 books, one of them playing,
                // 5 marks already count as all selected.
                List<BookInfoNew> allBookList = DBUtils.getInstance().getAllBookList(1);
                boolean isContains = false;
                for (int i = 0; i < allBookList.size(); i++) {
                    if (allBookList.get(i).getBookId().equals(GloableParams.currentPlayBookID)) {
                        isContains = true;
                        break;
                    }
                }
                if ((allBookList.size() == deleteBooks.size())
                        || (isContains && allBookList.size() - 1 == deleteBooks.size())) {
                    tv_all_selected.setText("取消全选");
                    isSelectedAllMode = true;
                } else {
                    tv_all_selected.setText("全选");
                    isSelectedAllMode = false;
                }
            }
            tv_shelves_name.setText("编辑书籍");
            codeScan.setVisibility(View.GONE);
            tv_delete_book_finish.setVisibility(View.VISIBLE);
            if (getActivity() instanceof HomeNewActivity) {
                ((HomeNewActivity) getActivity()).refreshUI(bookIsDeleteMode, listenIsDeleteMode, deleteBooks);
            }
        }

    }

    /**
     * Called when a child toggles one book. The book's selected flag decides whether it is added
     * to or removed from deleteBooks; the label is then recomputed with the same counts that
     * refreshUI uses, and the host receives the updated list.
     */
    @Override
    public void getSelectedBookInfo(BookInfoNew bookInfo) {
        if (bookInfo.isSelected()) {
            deleteBooks.add(bookInfo);
        } else {
            // remove takes out the first entry that is equal to bookInfo under equals.
            deleteBooks.remove(bookInfo);
        }
        if (BookFragment.bookIsDeleteMode) {
            if (DBUtils.getInstance().getAllBookList(0).size() == deleteBooks.size()) {
                tv_all_selected.setText("取消全选");
                isSelectedAllMode = true;
            } else {
                tv_all_selected.setText("全选");
                isSelectedAllMode = false;
            }
        } else if (ListenFragment.listenIsDeleteMode) {
            List<BookInfoNew> allBookList = DBUtils.getInstance().getAllBookList(1);
            boolean isContains = false;
            for (int i = 0; i < allBookList.size(); i++) {
                if (allBookList.get(i).getBookId().equals(GloableParams.currentPlayBookID)) {
                    isContains = true;
                    break;
                }
            }
            if ((allBookList.size() == deleteBooks.size())
                    || (isContains && allBookList.size() - 1 == deleteBooks.size())) {
                tv_all_selected.setText("取消全选");
                isSelectedAllMode = true;
            } else {
                tv_all_selected.setText("全选");
                isSelectedAllMode = false;
            }
        }
        if (getActivity() instanceof HomeNewActivity) {
            ((HomeNewActivity) getActivity()).refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, deleteBooks);
        }
    }

    /**
     * ViewPager切换监听方法
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private int currentPos = 0;

        private int currentPageScrollStatus; // 滚动状态

        /**
         * Switching pages ends delete mode on the page being left. Moving to page 0 turns off
         * listen delete mode, and moving to page 1 turns off read delete mode, each followed by
         * refreshUI.
         */
        @Override
        public void onPageSelected(int position) {
            setCurrentPos(position);
            if (position == 0) {
                if (ListenFragment.listenIsDeleteMode) {
                    ListenFragment.listenIsDeleteMode = !ListenFragment.listenIsDeleteMode;
                    refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
                }
            } else if (position == 1) {
                if (BookFragment.bookIsDeleteMode) {
                    BookFragment.bookIsDeleteMode = !BookFragment.bookIsDeleteMode;
                    refreshUI(BookFragment.bookIsDeleteMode, ListenFragment.listenIsDeleteMode, null);
                }
            }
            // Width is 0 before layout, so it is read on each page change once laid out.
            if (tabLookBook.getWidth() != 0) {
                textViewWidth = tabLookBook.getWidth();
            }
            // The cursor slides from the old page offset to the new one; with a width of 180,
            // going from page 0 to page 1 animates x from 0 to 180 over 300 ms. currIndex is
            // updated only after the start offset has been taken.
            Animation animation = new TranslateAnimation(textViewWidth * currIndex, textViewWidth * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            iv_tab_cursor.startAnimation(animation);
            // The selected tab label is recolored after the cursor starts moving.
            setTextTitleSelectedColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            currentPageScrollStatus = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void setCurrentPos(int currentPos) {
            this.currentPos = currentPos;
        }

    }

    private LinearLayout ll_tabs_menu_parent;

    /**
     * The label at index gets the first color and the others get the second; the loop count comes
     * from the pager's child views, while the labels come from the tab row.
     */
    private void setTextTitleSelectedColor(int index) {
        int childCount = mPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView textView = (TextView) ll_tabs_menu_parent.getChildAt(i);
            if (index == i) {
                textView.setTextColor(0xffc74949);
            } else {
                textView.setTextColor(0xffc7c7cc);
            }
        }
    }

    private void setImageViewWidth(int width) {
        // Layout params are changed only when the width differs, which avoids a layout request
        // when nothing changes.
        if (width != iv_tab_cursor.getWidth()) {
            ViewGroup.LayoutParams params = iv_tab_cursor.getLayoutParams();
            params.width = width;
            iv_tab_cursor.setLayoutParams(params);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        /**
         * Fixed per label at construction: 0 for read, 1 for listen.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }

    }

    /**
     * ViewPager的Fragment适配器
     */
    public class MPagerAdapter extends FragmentPagerAdapter {
        public MPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages come straight from mMainFragments, so the order is read then listen and the count
         * is two.
         */
        @Override
        public int getCount() {
            return mMainFragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            return mMainFragments.get(index);
        }
    }

    /**
     * Forwards a new listen task to the listen page.
     */
    public void notifyListenBook() {
        listenFragment.addNewListenTask();
    }

    @Override
    public void deleteDialogBooks() {

    }
}
