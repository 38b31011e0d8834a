/*
 * Lets the user select downloaded books and delete them through a presenter, with this activity as
 * the contract's view. The list comes from the intent's booklist extra and is shown in a
 * RecyclerView whose adapter marks each BookInfoNew selected and reports back through deleteBook.
 * Delete copies the selected books into mDeleteBookList and passes it to the presenter, which
 * calls deleteSuccess or deleteCancel; both empty that list. After success the list is reloaded
 * from the local database and the selection state resets. initListener needs the adapter made in
 * initData.
 */
package com.ixneren.shelves.view;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.shelves.adapter.DeleteMyDownBookRecyclerAdapter;
import com.ixneren.shelves.contract.MyDownBookListContract;
import com.ixneren.shelves.presenter.MyDownloadPresenter;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadManager;

public class MyDownLoadDeleteActivity extends BaseActivity implements View.OnClickListener, MyDownBookListContract.View {

    private RecyclerView rv_bookShelves;
    private TextView deleteTv, text_common_left, text_common_right;
    public DeleteMyDownBookRecyclerAdapter mAdapter;
    public List<BookInfoNew> mBookInfoList = new ArrayList<>();
    private TextView   select_tv, selectAll_tv;
    private MyDownBookListContract.Presenter mPresenter;
    /**
     * Changed only by the select-all button and reset by deleteSuccess, not by selecting single
     * rows.
     */
    private Boolean selectAllMode = false;
    private DownloadManager downloadManager;
    /**
     * Books waiting for the presenter. Each delete tap appends to it, so it holds just the current
     * selection only when the previous delete ended in deleteSuccess or deleteCancel.
     */
    public List<BookInfoNew> mDeleteBookList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allselect_tv:
                // 全选时
                if (selectAllMode == false) {
                    for (BookInfoNew bin : mBookInfoList) {
                        bin.setSelected(true);
                    }
                    selectAllMode = true;
                    selectAll_tv.setText("取消全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_selected),
                            null, null, null);
                    //选中数量
                    setSelectNum(mBookInfoList.size());
                    // The adapter keeps its own count, read back in the deleteBook callback, so
                    // the label and adapter are set together.
                    mAdapter.setSelectNum(mBookInfoList.size());

                } else {// 取消全选时

                    for (BookInfoNew bin : mBookInfoList) {
                        bin.setSelected(false);
                    }
                    selectAllMode = false;
                    selectAll_tv.setText("全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_noselected),
                            null, null, null);
                    //选中数量
                    setSelectNum(0);
                    mAdapter.setSelectNum(0);

                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.delete_tv:
                //调用删除方法
                //添加选择出来的对象
                for (BookInfoNew bin : mBookInfoList){
                    // Selection is read from the flags on the shown items, set either by the
                    // adapter or by select all.
                    if (bin.isSelected()){
                        mDeleteBookList.add(bin);
                    }
                }
                // The outcome comes back through deleteSuccess or deleteCancel below.
                mPresenter.deleteBookList(mDeleteBookList);
                break;
            case R.id.text_common_left:
                finish();
                break;
            case R.id.text_common_right:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_down_delete_layout);
        rv_bookShelves = (RecyclerView) bindId(R.id.rv_bookShelves);
        deleteTv = (TextView) bindId(R.id.delete_tv);
        text_common_right = (TextView) bindId(R.id.text_common_right);
        text_common_left = (TextView) bindId(R.id.text_common_left);
        select_tv = (TextView) bindId(R.id.select_tv);
        selectAll_tv = (TextView) bindId(R.id.allselect_tv);
    }

    @Override
    public void initData() {
        mPresenter = new MyDownloadPresenter(this, mContext);
        // The caller must put an ArrayList of BookInfoNew under booklist; the cast relies on that.
        mBookInfoList = (ArrayList<BookInfoNew>) getIntent().getSerializableExtra("booklist");
        mAdapter = new DeleteMyDownBookRecyclerAdapter(this, mBookInfoList);
        RecyclerViewNoBugLinearLayoutManager recyclerViewNoBugLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(this, 1);
        rv_bookShelves.setLayoutManager(recyclerViewNoBugLinearLayoutManager);
        rv_bookShelves.setAdapter(mAdapter);
    }

    @Override
    public void initListener() {
        deleteTv.setOnClickListener(this);
        text_common_right.setOnClickListener(this);
        text_common_left.setOnClickListener(this);
        selectAll_tv.setOnClickListener(this);
        mAdapter.setListener(new DeleteMyDownBookRecyclerAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int pos) {

            }

            @Override
            public void deleteBook(int pos, BookInfoNew bookInfo) {
                // The adapter reports selection changes through this callback, and it only
                // refreshes the label from the adapter's count.
                setSelectNum(mAdapter.getSelectNum());
            }
        });
    }

    private void setSelectNum(int num) {
        String text = "已选择 <font color='#ff0000'>"+num+"</font> 本书！";
        select_tv.setText(Html.fromHtml(text));

    }

    @Override
    public void deleteSuccess() {
        //清空数据
        mDeleteBookList.clear();
        //从数据库重新读取书籍列表
        mBookInfoList = DBUtils.getInstance().getAllBookList();
        // The list is reloaded from the database rather than filtered, so it shows what is left
        // after the presenter's removal; the new list replaces the field and goes to the adapter.
        mAdapter.setDatas(mBookInfoList);
        //提示删除成功
        mAdapter.setSelectNum(0);
        ToastUtils.showToast("删除成功");
        setSelectNum(0);
        // With nothing selected now, the select-all button returns to its starting label and icon.
        selectAllMode = false;
        selectAll_tv.setText("全选");
        selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_noselected),
                null, null, null);

    }

    @Override
    public void deleteCancel() {
        //清空待删除数据
        mDeleteBookList.clear();
    }

}
