/*
 * Lets the user pick view-history entries, passed in the "booklist" extra, and delete them after a
 * confirmation dialog. The adapter keeps the selected count, which the select-all button and item
 * taps keep in step with the "selected" label. Deletion removes local database rows for selected
 * entries with local flag 0, sends the ids of all selected entries to the server, and on success
 * rebuilds the list from the unselected entries.
 */
package com.ixneren.shelves.view;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.HandleBookDialog;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.shelves.adapter.DeleteViewBookListAdapter;
import com.ixneren.shelves.bean.ViewHisBean;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class MyViewDeleteActivity extends BaseActivity implements View.OnClickListener {
    private TextView text_common_left;
    private TextView text_common_right;
    private TextView deleteTv;
    private TextView select_tv;
    private TextView selectAll_tv;
    private ListView ListView;
    private ArrayList<ViewHisBean> mBookList = new ArrayList<>();
    private DeleteViewBookListAdapter mViewBookListAdapter;
    /**
     * Set and cleared only by the select-all button and by refresh; single item taps leave it
     * unchanged.
     */
    private Boolean selectAllMode = false;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both header buttons simply close the screen.
            case R.id.text_common_right:
            case R.id.text_common_left:
                finish();
                break;
            case R.id.delete_tv:
                deleteRecord();
                break;
            case R.id.allselect_tv:
                // Marks every entry and sets both counts to the list size, so 5 entries give "5";
                // the second press clears every entry and sets both to 0.
                if (!selectAllMode) {
                    for (ViewHisBean bean : mBookList) {
                        bean.setSelected(true);
                    }
                    selectAllMode = true;
                    selectAll_tv.setText("取消全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_selected), null, null, null);
                    setSelectNum(mBookList.size());
                    mViewBookListAdapter.setSelectNum(mBookList.size());
                } else {
                    for (ViewHisBean bean : mBookList) {
                        bean.setSelected(false);
                    }
                    selectAllMode = false;
                    selectAll_tv.setText("全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_noselected), null, null, null);
                    setSelectNum(0);
                    mViewBookListAdapter.setSelectNum(0);
                }
                mViewBookListAdapter.notifyDataSetChanged();
                break;
        }

    }

    private void deleteRecord() {
        // The count comes from the adapter, so taps made through the adapter's own listener are
        // included.
        if (mViewBookListAdapter.getSelectNum()<1){
            ToastUtils.showToast("请选择");
            return;
        }
        HandleBookDialog.Builder builder = new HandleBookDialog.Builder(mContext);
        builder.setTitle("删除浏览记录");
        builder.setSecondTitle("您确定要删除" + mViewBookListAdapter.getSelectNum() + "条浏览记录吗？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Each path of deleteViewHistory closes this progress dialog again.
                showDialg("删除中...");
                dialog.dismiss();
                deleteViewHistory();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_delete_layout);
        ListView = (ListView) bindId(R.id.book_xlistview);
        deleteTv = (TextView) bindId(R.id.delete_tv);
        text_common_right = (TextView) bindId(R.id.text_common_right);
        text_common_left = (TextView) bindId(R.id.text_common_left);
        select_tv = (TextView) bindId(R.id.select_tv);
        selectAll_tv = (TextView) bindId(R.id.allselect_tv);
    }

    @Override
    public void initData() {
        // Replaces the empty list made at construction with the entries handed over by the caller.
        mBookList = (ArrayList<ViewHisBean>) getIntent().getSerializableExtra("booklist");
        mViewBookListAdapter = new DeleteViewBookListAdapter(this, mBookList);
        ListView.setAdapter(mViewBookListAdapter);

    }

    @Override
    public void initListener() {
        deleteTv.setOnClickListener(this);
        text_common_right.setOnClickListener(this);
        text_common_left.setOnClickListener(this);
        selectAll_tv.setOnClickListener(this);
        mViewBookListAdapter.setListener(new DeleteViewBookListAdapter.OnItemClickLitener() {
            public void onItemClick() {
                setSelectNum(mViewBookListAdapter.getSelectNum());
            }
        });
    }

    private void setSelectNum(int size) {
        // Html.fromHtml renders the count in red inside the label.
        String str = "已选择 <font color='#ff0000'>" + size + "</font> 本书！";
        select_tv.setText(Html.fromHtml(str));
    }

    /**
     * Local rows are deleted by book id only for selected entries with local flag 0, while the
     * server gets the history id of every selected entry. Three selected entries, one with flag 1,
     * give two local deletes and three server ids.
     */
    private void deleteViewHistory() {
        List<Long> hisIds = new ArrayList();
        ArrayList<ViewHisBean> mBookList = this.mBookList;
        for (int i = 0; i < mBookList.size(); i++) {
            if (mBookList.get(i).getLocalFlag() == 0
                    && mBookList.get(i).getSelected() == true) {
                DBUtils.getInstance().deleteViewHis(mBookList.get(i).getBookId());
            }
            if (mBookList.get(i).getSelected() == true) {
                hisIds.add(mBookList.get(i).getId());
            }
        }
        // With no ids there is nothing to send, so success is reported and the list refreshed
        // without a network call.
        if (hisIds.size() > 0) {
            Long[] idsLong = new Long[hisIds.size()];
            hisIds.toArray(idsLong);
            NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
            netWorks.deleteAllViewHisBook(FBReaderApplication.token, idsLong, new Observer<JsonResult>() {
                @Override
                public void onCompleted() {}

                @Override
                public void onError(Throwable e) {
                    disMissDialog();
                    ToastUtils.showToast("删除失败");
                }

                @Override
                public void onNext(JsonResult result) {
                    disMissDialog();
                    if (result.getSuccess()) {
                        ToastUtils.showToast("删除成功");
                        refresh();
                    } else {
                        // A rejected request shows the server's error text and keeps the
                        // selection.
                        ToastUtils.showToast(result.getErrorText());
                    }

                }
            });
        } else {
            disMissDialog();
            ToastUtils.showToast("删除成功");
            refresh();
        }
    }

    /**
     * Builds a new list of the unselected entries, hands it to the adapter and resets both counts,
     * the select-all state and its icon, so the next selection starts from zero.
     */
    private void refresh(){
        ArrayList<ViewHisBean> list = new ArrayList<ViewHisBean>();
        for (ViewHisBean bean : mBookList) {
            if (!bean.getSelected()) {
                list.add(bean);
            }
        }
        mBookList = list;
        mViewBookListAdapter.setDatas(mBookList);
        mViewBookListAdapter.setSelectNum(0);
        setSelectNum(0);
        selectAllMode = false;
        selectAll_tv.setText("全选");
        selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_noselected), null, null, null);
    }
}
