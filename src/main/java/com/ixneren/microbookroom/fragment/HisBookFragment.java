/*
 * Shows, in a three-column grid, the shelf history records that PostBookShelfData returns for the
 * locally stored type 0 books, and shows an empty view when there are none or the query fails.
 * initViews builds the adapter over mBookInfoList and then calls initData. The success callback of
 * initData swaps in the returned list, toggles the empty view and posts the count on the
 * "his_book_shelf" LiveEventBus channel. Recover taps from the adapter are passed to the
 * IRecoverBookRefreshUI set through setRefreshUI.
 */
package com.ixneren.microbookroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.adapter.HisBookFragmentRecyclerAdapter;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.RecoverBookHistory;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.listener.IRecoverBookRefreshUI;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.view.MyItemDecoration;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class HisBookFragment extends Fragment implements HisBookFragmentRecyclerAdapter.OnItemClickLitener {

    private final String Tag = "HisBookFragment";
    private RecyclerView rv_bookShelves;
    private RelativeLayout book_nodata;
    /**
     * Static, so the adapter of the latest view can be reached from other code; each initViews
     * replaces it.
     */
    public static HisBookFragmentRecyclerAdapter mAdapter; //适配器
    /**
     * Records shown in the grid; each successful query replaces the list.
     */
    public List<RecoverBookHistory> mBookInfoList; //书架列表数据
    public List<BookInfoNew> mBookInfoNewList;
    private IRecoverBookRefreshUI refreshUI;
    public int currPos;

    public List<RecoverBookHistory> getmBookInfoList() {
        return mBookInfoList;
    }

    public HisBookFragment() {
        mBookInfoList = new ArrayList<>();
        mBookInfoNewList = new ArrayList<>();
        currPos = -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e(Tag, "onCreateView");
        View view = inflater.inflate(R.layout.his_book_view, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        LogUtils.e(Tag, "initViews");
        rv_bookShelves = view.findViewById(R.id.rv_bookShelves);
        // Three books per row.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_bookShelves.setLayoutManager(gridLayoutManager);
        MyItemDecoration itemDecoration = new MyItemDecoration(getActivity());
        rv_bookShelves.addItemDecoration(itemDecoration);
        book_nodata = view.findViewById(R.id.book_nodata);

        // The adapter starts with the current list and is given new data when the query answers.
        mAdapter = new HisBookFragmentRecyclerAdapter(getActivity(), mBookInfoList);
        mAdapter.setListener(this);
        rv_bookShelves.setAdapter(mAdapter);

        initData();
    }

    @Override
    public void onResume() {
        LogUtils.e(Tag, "onResume");
        super.onResume();
    }

    /**
     * 读取本地书籍，查询书架历史数据并刷新列表
     */
    public void initData() {
        LogUtils.e(Tag, "initData");
        // Type 0 books from the database are the input to the history query.
        mBookInfoNewList = DBUtils.getInstance().getAllBookList(0);
        new PostBookShelfData().queryBookShelfData(mBookInfoNewList, new PostBookShelfData.QuerySuccessListen() {
            @Override
            public void success(final List<RecoverBookHistory> mBookInfoList) {
                // The returned list replaces the field, so later notifyBookFragment calls show it.
                HisBookFragment.this.mBookInfoList = mBookInfoList;
                mAdapter.setDatas(mBookInfoList);
                if (mBookInfoList.size() == 0) {
                    book_nodata.setVisibility(View.VISIBLE);
                    rv_bookShelves.setVisibility(View.GONE);
                } else {
                    book_nodata.setVisibility(View.GONE);
                    rv_bookShelves.setVisibility(View.VISIBLE);
                }
                // The count is posted after every successful query, including a count of 0.
                sendMsg(mBookInfoList.size());
            }

            @Override
            public void error(String mMessage) {
                // On error the grid is hidden, and the message is toasted only while an activity
                // is attached.
                book_nodata.setVisibility(View.VISIBLE);
                rv_bookShelves.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setRefreshUI(IRecoverBookRefreshUI refreshUi) {
        refreshUI = refreshUi;
    }

    /**
     * Reloads the local books into mBookInfoNewList but redraws the grid from mBookInfoList, the
     * last query result; no new query is made.
     */
    public void notifyBookFragment() {
        mBookInfoNewList = DBUtils.getInstance().getAllBookList(0);
        LogUtils.e("notifyBookFragment", "mBookInfoNewList.size()=" + mBookInfoNewList.size());
        mAdapter.setDatas(mBookInfoList);
        if (mBookInfoList.size() == 0) {
            book_nodata.setVisibility(View.VISIBLE);
            rv_bookShelves.setVisibility(View.GONE);
        } else {
            book_nodata.setVisibility(View.GONE);
            rv_bookShelves.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int pos) {

    }

    @Override
    public void recoverBook(int pos, RecoverBookHistory recoverBookHistory) {
        // Nothing is forwarded until setRefreshUI has been called.
        if (refreshUI != null) {
            refreshUI.getSelectedBookInfo(recoverBookHistory);
        }
    }

    private void sendMsg(int size) {
        // Listeners on "his_book_shelf" receive the record count as an Integer.
        LiveEventBus
                .get()
                .with("his_book_shelf", Integer.class)
                .post(size);
    }

}
