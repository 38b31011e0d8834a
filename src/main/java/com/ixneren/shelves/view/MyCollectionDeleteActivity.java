/*
 * Lets the user pick collected books and delete them on the server in one request. The list
 * arrives as the intent's booklist extra in initData and is shared with the adapter. Selections
 * are flags on each ViewBookBean, set per item by the adapter or all at once by the select-all
 * button, and the adapter's item callback refreshes the count label. Delete gathers the selected
 * ids, asks for confirmation, then sends them. On success only unselected items stay and the
 * select-all state, label, icon and counts reset. initListener needs the adapter that initData
 * creates.
 */
package com.ixneren.shelves.view;

import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.LoadingDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.HandleBookDialog;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.ixneren.shelves.adapter.DeleteCollectionBookListAdapter;
import com.ixneren.shelves.bean.ViewBookBean;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

/**
 * description ： 我的收藏删除
 */
public class MyCollectionDeleteActivity extends BaseActivity implements View.OnClickListener {

    private ListView ListView;
    private TextView deleteTv, text_common_left, text_common_right;
    private DeleteCollectionBookListAdapter mCollectionBookListAdapter;
    private TextView   select_tv, selectAll_tv;
    private ArrayList<ViewBookBean> mBookList = new ArrayList<>();
    /**
     * Created on the first confirmed delete and reused afterwards; the response observer dismisses
     * it whatever the outcome.
     */
    private LoadingDialog loadingDialogdialog;// 加载进度对话框
    /**
     * Only the select-all button and a successful delete change this, so selecting every row one
     * by one through the adapter leaves it false and the button still offers select all.
     */
    private Boolean selectAllMode = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allselect_tv:
                // 全选时
                if (selectAllMode == false) {
                    for (ViewBookBean bin : mBookList) {
                        bin.setSelected(true);
                    }
                    selectAllMode = true;
                    selectAll_tv.setText("取消全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_selected),
                            null, null, null);
                    //选中数量
                    setSelectNum(mBookList.size());
                    // The adapter keeps its own count, which the item callback in initListener
                    // reads back, so the label and adapter are set together to stay equal; with 5
                    // items both become 5.
                    mCollectionBookListAdapter.setSelectNum(mBookList.size());

                } else {// 取消全选时

                    for (ViewBookBean bin : mBookList) {
                        bin.setSelected(false);
                    }
                    selectAllMode = false;
                    selectAll_tv.setText("全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_noselected),
                            null, null, null);
                    //选中数量
                    setSelectNum(0);
                    mCollectionBookListAdapter.setSelectNum(0);

                }
                // Redraws the rows so each checkmark matches the flags just changed.
                mCollectionBookListAdapter.notifyDataSetChanged();
                break;
            case R.id.delete_tv:
                deleteRecord();
                break;
            case R.id.text_common_left:
                finish();
                break;
            case R.id.text_common_right:
                finish();
                break;
        }
    }

    /**
     * Gathers the ids of selected items in list order; with none selected only a toast appears and
     * no dialog or request follows. For example, with items 7, 9 and 12 and only 7 and 12
     * selected, ids is [7, 12] and the prompt asks about 2 records.
     */
    private void deleteRecord() {
        //删除收藏书籍
        final ArrayList<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < mBookList.size(); i++) {
            if (mBookList.get(i).getSelected() ) {
                ids.add(mBookList.get(i).getId());
            }
        }
        if (ids.size() > 0) {
            HandleBookDialog.Builder builder = new HandleBookDialog.Builder(mContext);
            builder.setTitle("删除收藏记录");
            builder.setSecondTitle("您确定要删除" + ids.size() + "条收藏记录吗？");
            builder.setPositiveButton("删除",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // The loading dialog is shown before the confirmation closes and the
                            // request starts, so it covers the wait until the observer dismisses
                            // it.
                            if (loadingDialogdialog == null) {
                                loadingDialogdialog = new LoadingDialog(mContext, R.style.dialog);
                            }
                            loadingDialogdialog.setMessage("删除中...");
                            loadingDialogdialog.show();
                            dialog.dismiss();
                            deleteCollectionBooks(ids);
                        }
                    });
            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            ToastUtils.showToast("请选择");
        }

    }

    /**
     * Sends every id in one call with the stored session token.
     */
    private void deleteCollectionBooks(ArrayList<Long> ids) {
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        Observer<JsonResult> observer = new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadingDialogdialog.dismiss();
                ToastUtils.showToast("删除失败");
            }

            @Override
            public void onNext(JsonResult jsonResult) {
                // On a false success flag nothing is removed locally and the server's error text
                // is shown instead.
                disMissDialog();
                if (jsonResult.getSuccess()) {
                    // The local list is rebuilt from items whose flag is still false rather than
                    // from the sent ids; for example, of 5 items with 2 selected, the other 3
                    // remain.
                    ArrayList<ViewBookBean> newBookList = new ArrayList<>();
                    for (ViewBookBean bookInfoNew : mBookList) {
                        if (bookInfoNew.getSelected() == false) {
                            newBookList.add(bookInfoNew);
                        }
                    }
                    // The field now points at a new list, so it is handed to the adapter through
                    // setDatas.
                    mBookList = newBookList;
                    mCollectionBookListAdapter.setDatas(mBookList);
                    ToastUtils.showToast("删除成功");
                    loadingDialogdialog.dismiss();
                    //选中数量
                    setSelectNum(0);

                    //设置选中数量
                    mCollectionBookListAdapter.setSelectNum(0);
                    //全选恢复初始
                    selectAllMode = false;
                    // Since no item is selected any more, the select-all button goes back to its
                    // starting label and icon.
                    selectAll_tv.setText("全选");
                    selectAll_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_book_noselected),
                            null, null, null);


                } else {
                    loadingDialogdialog.dismiss();
                    ToastUtils.showToast(jsonResult.getErrorText());
                }
            }
        };
        netWorks.deleteAllCoolectionBook(FBReaderApplication.token, ids, observer);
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
        // The caller must put an ArrayList of ViewBookBean under booklist; the cast relies on
        // that.
        mBookList = (ArrayList<ViewBookBean>) getIntent().getSerializableExtra("booklist");
        mCollectionBookListAdapter = new DeleteCollectionBookListAdapter(this, mBookList);
        ListView.setAdapter(mCollectionBookListAdapter);
    }

    @Override
    public void initListener() {
        deleteTv.setOnClickListener(this);
        text_common_right.setOnClickListener(this);
        text_common_left.setOnClickListener(this);
        selectAll_tv.setOnClickListener(this);
        // A tap on a row only refreshes the label from the adapter's own count; selectAllMode is
        // not touched here.
        mCollectionBookListAdapter.setListener(new DeleteCollectionBookListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick() {
                setSelectNum(mCollectionBookListAdapter.getSelectNum());
            }
        });
    }

    private void setSelectNum(int num) {
        // The count is wrapped in a font tag so Html.fromHtml turns it into red text; for 3 the
        // label reads 已选择 3 本书！ with the 3 in red.
        String text = "已选择 <font color='#ff0000'>"+num+"</font> 本书！";
        select_tv.setText(Html.fromHtml(text));

    }

}
