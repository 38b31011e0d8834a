/*
 * Lists a book's chapters in a vertical RecyclerView, taking the book detail and the chapter list
 * from the Intent extras "bookDetail" and "chapterList". initView must run before initData,
 * because initData sets the layout manager and adapter on the view that initView binds.
 */
package com.ixneren.onlinebookstore.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.onlinebookstore.ActionBarManager;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.adapter.ChapterListAdapter;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.ChapterBean;

import java.util.ArrayList;
import java.util.Date;

public class ChapterListActivity extends BaseActivity {

    private RecyclerView xListView;
    private BookDetailBean mBookDetailBean;
    private ArrayList<ChapterBean> chapterList;
    private ImageView online_bookstore_webbg;
    private String currenttime = StringUtils.date2String2(new Date());


    @Override
    public void initView() {
       setContentView(R.layout.activity_chapter_list_layout);
       xListView = (RecyclerView) bindId(R.id.xlistview);
    }

    @Override
    public void initData() {
        mBookDetailBean = (BookDetailBean) getIntent().getSerializableExtra("bookDetail");
        chapterList = (ArrayList<ChapterBean>) getIntent().getSerializableExtra("chapterList");
        xListView.setLayoutManager(new LinearLayoutManager(this));
        // The action bar title is set only when a book detail came with the Intent; the chapter
        // list is shown either way.
        if(mBookDetailBean!=null){
            ActionBarManager.init(this, mBookDetailBean.getName(), true, null, null);
        }
        xListView.setAdapter(new ChapterListAdapter(this,chapterList));
    }

    @Override
    public void initListener() {

    }
}
