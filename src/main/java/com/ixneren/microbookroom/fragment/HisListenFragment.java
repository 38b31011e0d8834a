/*
 * Shows the recoverable history of listen-shelf books as a three-column grid and reports how many
 * there are. Creating the view builds the grid and adapter, then initData sends the local type-1
 * books from DBUtils to PostBookShelfData. That query's callback replaces the list, refreshes the
 * adapter, swaps the grid with the empty-state layout, and posts the count on the
 * "his_listen_shelf" LiveEventBus channel. A recover request from the adapter is passed on to the
 * IRecoverBookRefreshUI set by the host.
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
import com.ixneren.microbookroom.adapter.HisAudioFragmentRecyclerAdapter;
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

public class HisListenFragment extends Fragment implements HisAudioFragmentRecyclerAdapter.OnItemClickLitener {
  private final String Tag = "HisListenFragment";

  private RecyclerView rv_listen_bookShelves;
  private RelativeLayout book_listen_nodata;

  /**
   * Static, so it holds the adapter of whichever instance ran initViews last, and initData's
   * callback writes through this shared reference.
   */
  public static HisAudioFragmentRecyclerAdapter mAdapter;

  /**
   * Starts empty and is the list the adapter is built with; a successful query replaces this
   * reference, so the new list must be handed over through setDatas.
   */
  public List<RecoverBookHistory> mBookInfoList = new ArrayList<>();
  public List<BookInfoNew> mBookInfoNewList = new ArrayList<>();

  public List<RecoverBookHistory> getmBookInfoList() {
    return mBookInfoList;
  }

  public int currPos = -1;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    LogUtils.e(Tag, "onCreateView");
    View view = inflater.inflate(R.layout.his_listen_view, container, false);
    initViews(view);
    return view;
  }

  private void initViews(View view) {
    LogUtils.e(Tag, "initViews");
    // view
    rv_listen_bookShelves = (RecyclerView) view.findViewById(R.id.rv_listen_bookShelves);

    // 设置布局管理器
    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
    rv_listen_bookShelves.setLayoutManager(gridLayoutManager);

    MyItemDecoration myItemDecoration = new MyItemDecoration(getActivity());
    rv_listen_bookShelves.addItemDecoration(myItemDecoration);

    book_listen_nodata = (RelativeLayout) view.findViewById(R.id.book_listen_nodata);
    // adapter
    mAdapter = new HisAudioFragmentRecyclerAdapter(getActivity(), mBookInfoList);
    mAdapter.setListener(this);
    rv_listen_bookShelves.setAdapter(mAdapter);

    initData();
  }

  @Override
  public void onResume() {
    LogUtils.e(Tag, "onResume");
    super.onResume();
  }

  public void initData() {
    LogUtils.e(Tag, "initData");

    mBookInfoNewList = DBUtils.getInstance().getAllBookList(1);
    List<String> bookIDs = new ArrayList<>();


    new PostBookShelfData().queryListenShelfData(mBookInfoNewList, new PostBookShelfData.QuerySuccessListen() {
      @Override
      public void success(List<RecoverBookHistory> mBookInfoList) {
        HisListenFragment.this.mBookInfoList = mBookInfoList;
        mAdapter.setDatas(mBookInfoList);
        // The count is posted on both branches, so observers on the bus receive 0 for an empty
        // history.
        if (mBookInfoList.size() == 0) {
          //没有数据的情况
          book_listen_nodata.setVisibility(View.VISIBLE);
          rv_listen_bookShelves.setVisibility(View.GONE);
        } else {
          //有数据的情况
          book_listen_nodata.setVisibility(View.GONE);
          rv_listen_bookShelves.setVisibility(View.VISIBLE);
        }

        sendMsg(mBookInfoList.size());
      }

      @Override
      public void error(String message) {
        sendMsg(0);
        book_listen_nodata.setVisibility(View.VISIBLE);
        rv_listen_bookShelves.setVisibility(View.GONE);
        if (getActivity() != null) {
          Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  public void setRefreshUI(IRecoverBookRefreshUI refreshUI) {
    this.refreshUI = refreshUI;

  }

  private IRecoverBookRefreshUI refreshUI;

  /**
   * Without a registered refreshUI the recover request is dropped.
   */
  @Override
  public void recoverBook(int position, RecoverBookHistory bookInfoNew) {
    if (refreshUI != null) {
      refreshUI.getSelectedBookInfo(bookInfoNew);
    }
  }

  @Override
  public void onItemClick(View view, int position) {
  }

  /**
   * Observers read the current history count from this channel without holding a reference to this
   * fragment.
   */
  private void sendMsg(int msgNum){
    LiveEventBus.get()
      .with("his_listen_shelf", Integer.class)
      .post(msgNum);
  }
}
