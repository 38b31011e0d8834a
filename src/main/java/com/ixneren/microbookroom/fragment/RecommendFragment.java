package com.ixneren.microbookroom.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.adapter.RecommendFragmentAdapter;
import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.microbookroom.download.RecommendBookUtil;
import com.ixneren.microbookroom.listener.IRecoverBookRefreshUI;
import com.ixneren.microbookroom.utils.BadgeUtil;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.RomUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.view.xlist.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Recommended-book list. Pages of 10 are fetched from RecommendBookUtil, with pull-to-refresh and
 * load-more on the XListView.
 */
public class RecommendFragment extends Fragment implements View.OnClickListener {
    private final String Tag = "RecommendFragment";
    private TextView tv_shelves_name;
    private Button back_btn;
    /**
     * This is static, so all instances share it. It is replaced with a new adapter after every
     * successful page load.
     */
    public static RecommendFragmentAdapter mAdapter = null;
    private RelativeLayout book_nodata;
    private ImageView online_bookstore_webbg;
    public List<RecommendBook> mBookInfoList = new ArrayList<RecommendBook>();
    private XListView mXListView;
    private String currenttime = StringUtils.date2String2(new Date());

    private String firstInstallDate;
    private SharedPreferences preferences;
    /**
     * This is the page to request. A refresh or the retry tap resets it to 1, and load-more
     * increments it before the request.
     */
    private Integer pageNum = 1;
    private IRecoverBookRefreshUI refreshUI;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public static RecommendFragment newInstance(String context) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("context", context);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.e(Tag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        initViews(view);
        sp = getActivity().getSharedPreferences("msg", Context.MODE_PRIVATE);
        editor = sp.edit();
        return view;
    }

    private void initViews(View view) {
        LogUtils.e(Tag, "initViews");
        back_btn = (Button) view.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        tv_shelves_name = (TextView) view.findViewById(R.id.tv_shelves_name);
        tv_shelves_name.setText("好书推荐");
        mXListView = (XListView) view.findViewById(R.id.bookshelf_xlistview);
        book_nodata = (RelativeLayout) view.findViewById(R.id.book_nodata);
        online_bookstore_webbg = (ImageView) view.findViewById(R.id.online_bookstore_webbg);
        online_bookstore_webbg.setOnClickListener(this);

        mAdapter = new RecommendFragmentAdapter(getActivity(), mBookInfoList);
        mXListView.setAdapter(mAdapter);

        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                getList();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                getList();
            }
        });

        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of mBookInfoList. For example, position 1 is
                // mBookInfoList index 0.
                RecommendBook recommendBook = mBookInfoList.get(position - 1);
                List<RecommendBook> list = DBUtils.getInstance().getRecommendBook(recommendBook.getDetailUrl());
                // Only the first open of a book, keyed by its detail URL, lowers the unread count.
                // The book is then recorded so later taps do not lower it again. The launcher
                // badge is updated only on EMUI.
                if (list.size() == 0) {
                    GloableParams.notReadMessageCount--;
                    if (RomUtil.isEmui()) {
                        BadgeUtil.setBadge(getActivity(), GloableParams.notReadMessageCount);
                    }
                    DBUtils.getInstance().addRecommendBook(recommendBook);
                }
                Intent intent = new Intent(getActivity(), HomeNewActivity.class);
                intent.putExtra("content", recommendBook.getDetailUrl());  //传值
                intent.putExtra("index", "2");  //传第二页
                // With CLEAR_TOP and SINGLE_TOP, an existing HomeNewActivity is brought forward
                // and gets the intent instead of a new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        LogUtils.e(Tag, "onResume");
        super.onResume();
        preferences = getActivity().getSharedPreferences("phone", Context.MODE_PRIVATE);
        // This is read again on every resume and passed to both the list query and the count
        // query. The default is "" when it is unset.
        firstInstallDate = preferences.getString("first_install_date", "");

        if (ConstantUtil.isNetworkConnected(getActivity())) {
            online_bookstore_webbg.setVisibility(View.GONE);
            // This requests the page currently in pageNum. It is not reset to 1 here.
            initData();
        } else {
            // Offline, only the retry image is shown. Tapping it reloads from page 1 once a
            // network is available.
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
            book_nodata.setVisibility(View.GONE);
        }
    }

    public void initData() {
        LogUtils.e(Tag, "initData");
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);

        getList();

        //设置未读消息数字
        RecommendBookUtil mRecommendBookUtil = new RecommendBookUtil();

        mRecommendBookUtil.getNotReadCount(getActivity(), firstInstallDate, new RecommendBookUtil.QueryCountSuccessListen() {
            @Override
            public void success(Context context, int count) {
                GloableParams.notReadMessageCount = count;
                ((HomeNewActivity) getActivity()).notifyMessage();
            }
        });
    }

    private void getList() {
        RecommendBookUtil mRecommendBookUtil = new RecommendBookUtil();
        // The page size is fixed at 10. pageNum is read when the result arrives, not when the
        // request is sent.
        mRecommendBookUtil.getToken(pageNum, 10, firstInstallDate, new RecommendBookUtil.QuerySuccessListen() {
            @Override
            public void success(List<RecommendBook> recommendBookList, int pages) {

                //判断数据是否获取成功
                if (pages == 0) {
                    book_nodata.setVisibility(View.VISIBLE);
                    mXListView.setVisibility(View.GONE);
                    mXListView.stopLoadMore();
                    mXListView.stopRefresh();
                    return;
                }
                //判断是否还有下一页
                if (pageNum >= pages) {
                    mXListView.setPullLoadEnable(false);
                } else {
                    mXListView.setPullLoadEnable(true);
                }
                // Page 1 replaces the list and stamps the refresh time. Later pages are appended.
                if (pageNum == 1) {
                    mBookInfoList.clear();
                    mXListView.stopRefresh();
                    currenttime = StringUtils.date2String2(new Date());
                    mXListView.setRefreshTime(currenttime);
                }
                mBookInfoList.addAll(recommendBookList);
                // A new adapter is made over the same list each time. The shared static field is
                // updated too.
                mAdapter = new RecommendFragmentAdapter(getActivity(), mBookInfoList);
                mXListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                book_nodata.setVisibility(View.GONE);
                mXListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void netError(String str) {
                // A failed request shows the no-data view and hides the list, whatever was loaded
                // before.
                book_nodata.setVisibility(View.VISIBLE);
                mXListView.setVisibility(View.GONE);
                mXListView.stopLoadMore();
                mXListView.stopRefresh();

                //提示错误信息
                Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setRefreshUI(IRecoverBookRefreshUI mRefreshUI) {
        this.refreshUI = mRefreshUI;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // This fragment is hidden, and the activity's menu fragment is shown. The menu
                // fragment is created and added on first use. The activity then drops its
                // reference to this fragment.
                transaction.hide(this);
                if (((HomeNewActivity) getActivity()).menuFragment == null) {
                    ((HomeNewActivity) getActivity()).menuFragment = MenuFragment.newInstance("更多");
                    transaction.add(R.id.fragment_container, ((HomeNewActivity) getActivity()).menuFragment).show(((HomeNewActivity) getActivity()).menuFragment);
                } else {
                    transaction.show(((HomeNewActivity) getActivity()).menuFragment);
                }
                transaction.commit();
                if (getActivity() instanceof HomeNewActivity) {
                    ((HomeNewActivity) getActivity()).exitBookHisShelfFragment();
                    ((HomeNewActivity) getActivity()).recommendFragment = null;
                }
                break;
            case R.id.online_bookstore_webbg:
                if (ConstantUtil.isNetworkConnected(getActivity())) {
                    online_bookstore_webbg.setVisibility(View.GONE);
                    mXListView.setPullLoadEnable(true);
                    mXListView.setPullRefreshEnable(true);
                    // The retry restarts from page 1 with both pull directions re-enabled.
                    pageNum = 1;
                    getList();
                } else {
                    online_bookstore_webbg.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
