/*
 * Builds an online bookstore home screen with a banner carousel and its dot indicators, several
 * book and audio grids, a horizontal author strip and up to three boutique shelves. initView binds
 * the views and gives each list its layout manager. initListener wires pull-to-refresh, the "more"
 * links and the banner callbacks, and it needs those views already bound. initData creates a
 * HomePresenter around this view and asks for home and price data; the HomeContract.View show
 * methods then fill each section, and stopLoad ends the refresh spinner. The same two requests run
 * again on pull-to-refresh and on login or logout events, and showPrice stores the boutique groups
 * in BoutiqueBeanList for onClick to read.
 */
package com.ixneren.onlinebookstore.view;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.banner.BannerPanel;
import com.ixneren.microbookroom.foundation.view.carousel.CarouselData;
import com.ixneren.microbookroom.foundation.view.carousel.CarouselIndicator;
import com.ixneren.microbookroom.view.RecyclerViewNoBugLinearLayoutManager;
import com.ixneren.onlinebookstore.BaseFragment;
import com.ixneren.onlinebookstore.adapter.HomeAuthorGridAdapter;
import com.ixneren.onlinebookstore.adapter.HomeBookFragmentRecyclerAdapter;
import com.ixneren.onlinebookstore.adapter.HomeClassizBookGridAdapter;
import com.ixneren.onlinebookstore.adapter.HomeHotAudioGridAdapter;
import com.ixneren.onlinebookstore.adapter.HomeHotBookGridAdapter;
import com.ixneren.onlinebookstore.adapter.HomeNewBookGridAdapter;
import com.ixneren.onlinebookstore.adapter.HomeRecommendAudioGridAdapter;
import com.ixneren.onlinebookstore.adapter.HomeRecommendBookGridAdapter;
import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.AuthorBean;
import com.ixneren.onlinebookstore.bean.BannerBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.BoutiqueBean;
import com.ixneren.onlinebookstore.bean.HomeBannerData;
import com.ixneren.onlinebookstore.contract.HomeContract;
import com.ixneren.onlinebookstore.presenter.HomePresenter;
import com.ixneren.reader.H5WebActivity;
import com.ixneren.widgets.LazyScrollView;
import com.ixneren.widgets.NewRecylerView;
import com.ixneren.widgets.TopSwipeRefreshLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnLineBookStoreHomeFragment extends BaseFragment implements HomeContract.View, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private HomePresenter mHomePresenter;
    private HomeAuthorGridAdapter authorGridAdapter;
    private HomeNewBookGridAdapter newBookGridAdapter;
    private HomeRecommendAudioGridAdapter recommendAudioHomeGridAdapter;
    private HomeRecommendBookGridAdapter recommendbookHomeGridAdapter;
    private HomeClassizBookGridAdapter classicBookGridAdapter;
    private HomeHotAudioGridAdapter homeHotAudioGridAdapter;
    private HomeHotBookGridAdapter homeHotBookGridAdapter;
    private RecyclerView authorRecyclerView;
    private RecyclerView newBookGridView;
    private RecyclerView recommendBookGridView, recommendAudioGridView;
    private RecyclerView classicGridView;
    private RecyclerView hotAudioGridView;
    private RecyclerView hotBookGridView;
    private LazyScrollView myScrollView;
    private NestedScrollView myScrollview;
    private TopSwipeRefreshLayout swiper;
    private TextView author_more_tv;
    private TextView newBook_more_tv;
    private TextView recommendBook_more_tv, recommendAudio_more_tv;
    private TextView classicBook_more_tv;
    private TextView wenxueTitleTv1;
    private TextView wenxueTitleTv2;
    private TextView wenxueTitleTv3;
    private TextView prize1_more_tv;
    private TextView prize2_more_tv;
    private TextView prize3_more_tv;
    /**
     * Carousel panel; showBanner gives it its data, and initListener attaches the indicator and
     * item-click listeners to it.
     */
    private BannerPanel mHomeCP;
    /**
     * Container for the dot views; the indicator listener adds dots to it and removes them, and
     * both that listener and showBanner switch its visibility.
     */
    private LinearLayout mCPIndicator;
    /**
     * Created on the first showBanner call and then cleared and refilled on each later call, so
     * the panel keeps receiving the same list object.
     */
    private List<CarouselData> bannerDatas;
    /**
     * Built when the field is initialised, before any lifecycle callback; onDestroy clears its
     * queue.
     */
    private NewHandler bannerHandler = new NewHandler(parentActivity);
    private RelativeLayout relative_banner;
    /**
     * Starts as an empty list rather than null, so the size checks in onClick hold before any
     * boutique data arrives and taps then do nothing.
     */
    private ArrayList<BoutiqueBean> BoutiqueBeanList = new ArrayList<>();
    /**
     * The three shelf adapters; showPrice sets them on every non-empty result, and a shelf without
     * a group leaves its field null.
     */
    private HomeBookFragmentRecyclerAdapter mAdapter1;
    private HomeBookFragmentRecyclerAdapter mAdapter2;
    private HomeBookFragmentRecyclerAdapter mAdapter3;
    private NewRecylerView wenxue_rv_bookShelves1;
    private NewRecylerView wenxue_rv_bookShelves2;
    private NewRecylerView wenxue_rv_bookShelves3;
    private int index = 0;
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private ImageView hot_book_img, hot_audio_img;

    /**
     * Stores param1 in the arguments bundle rather than in a field, because Android keeps a
     * fragment's arguments when it recreates it; onCreate reads the value back into mParam1.
     */
    public static OnLineBookStoreHomeFragment newInstance(String param1) {
        OnLineBookStoreHomeFragment fragment = new OnLineBookStoreHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
        // Registers the event-bus observers in onCreate, with this fragment as lifecycle owner, so
        // they follow the fragment's lifecycle instead of the view's.
        observeSth();
    }

    @Override
    public void initView() {
        mHomeCP = (BannerPanel) bindId(R.id.cp_home);
        mCPIndicator = (LinearLayout) bindId(R.id.cp_indicator);

        swiper = (TopSwipeRefreshLayout) bindId(R.id.swipe_refresh);
        swiper.setColorSchemeResources(R.color.skin_color_red);
        myScrollview = (NestedScrollView) bindId(R.id.myScrollView);
        swiper.setScrollUpChild(myScrollview);

        newBookGridView = (RecyclerView) bindId(R.id.newbook_gridview);
        // The second argument is the span count the span-size lookups below work against; here
        // each new-book row holds three items.
        RecyclerViewNoBugLinearLayoutManager newLayout = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 3);
        newBookGridView.setLayoutManager(newLayout);
        recommendBookGridView = (RecyclerView) bindId(R.id.recommendbook_gridview);
        RecyclerViewNoBugLinearLayoutManager recommendBookLayout = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 4);
        // With four spans, returning 4 for position 0 gives the first item a row to itself; items
        // 1 to 4 then share the second row, 5 to 8 the third, and so on.
        recommendBookLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //首项占满整行
                if (position == 0) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recommendBookGridView.setLayoutManager(recommendBookLayout);
        relative_banner = (RelativeLayout) bindId(R.id.relative_banner);
        recommendAudioGridView = (RecyclerView) bindId(R.id.audiogridview);
        RecyclerViewNoBugLinearLayoutManager recommendAudioLayout = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 4);
        recommendAudioLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //首项占满整行
                if (position == 0) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recommendAudioGridView.setLayoutManager(recommendAudioLayout);

        authorRecyclerView = (RecyclerView) bindId(R.id.author_recelyerview);
        // Authors scroll sideways in a single row instead of wrapping into a grid.
        LinearLayoutManager LayoutManager = new LinearLayoutManager(getActivity());
        LayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        authorRecyclerView.setLayoutManager(LayoutManager);


        classicGridView = (RecyclerView) bindId(R.id.classic_book_gridview);
        // No span-size lookup, so every classic book takes one span and the books sit four to a
        // row.
        RecyclerViewNoBugLinearLayoutManager classicBookLayout = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 4);
        classicGridView.setLayoutManager(classicBookLayout);

        author_more_tv = (TextView) bindId(R.id.author_more_tv);
        hotAudioGridView = (RecyclerView) bindId(R.id.hot_audio_recelyerview);
        RecyclerViewNoBugLinearLayoutManager hotAudioLayout = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 3);
        hotAudioGridView.setLayoutManager(hotAudioLayout);
        hotBookGridView = (RecyclerView) bindId(R.id.hot_book_recelyerview);
        RecyclerViewNoBugLinearLayoutManager hotBookLayout = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 3);
        hotBookGridView.setLayoutManager(hotBookLayout);

        wenxue_rv_bookShelves1 = (NewRecylerView) bindId(R.id.wenxue_rv_bookShelves1);
        wenxue_rv_bookShelves2 = (NewRecylerView) bindId(R.id.wenxue_rv_bookShelves2);
        wenxue_rv_bookShelves3 = (NewRecylerView) bindId(R.id.wenxue_rv_bookShelves3);

        // Each boutique shelf uses two spans with a full-width first item; for five books that
        // gives book 0 alone, then books 1 and 2, then books 3 and 4.
        RecyclerViewNoBugLinearLayoutManager recycler1 = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 2);
        recycler1.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //首项占满整行
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        RecyclerViewNoBugLinearLayoutManager recycler2 = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 2);
        recycler2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //首项占满整行
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        RecyclerViewNoBugLinearLayoutManager recycler3 = new RecyclerViewNoBugLinearLayoutManager(getActivity(), 2);
        recycler3.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //首项占满整行
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        wenxue_rv_bookShelves1.setLayoutManager(recycler1);
        wenxue_rv_bookShelves2.setLayoutManager(recycler2);
        wenxue_rv_bookShelves3.setLayoutManager(recycler3);

        wenxueTitleTv1 = (TextView) bindId(R.id.wenxue_title1);
        wenxueTitleTv2 = (TextView) bindId(R.id.wenxue_title2);
        wenxueTitleTv3 = (TextView) bindId(R.id.wenxue_title3);
        newBook_more_tv = (TextView) bindId(R.id.newbook_more_tv);
        recommendBook_more_tv = (TextView) bindId(R.id.recommend_book_more_tv);
        recommendAudio_more_tv = (TextView) bindId(R.id.recommend_audio_more_tv);
        classicBook_more_tv = (TextView) bindId(R.id.classic_book_more_tv);
        prize1_more_tv = (TextView) bindId(R.id.wenxue1_more_tv);
        prize2_more_tv = (TextView) bindId(R.id.wenxue2_more_tv);
        prize3_more_tv = (TextView) bindId(R.id.wenxue3_more_tv);
        hot_book_img = (ImageView) bindId(R.id.hot_book_img);
        hot_audio_img = (ImageView) bindId(R.id.hot_audio_img);
    }

    @Override
    public void initData() {
        // The presenter is created here, not in onCreate, so the refresh listener and the event
        // observers work only once this method has run.
        mHomePresenter = new HomePresenter(this);
        mHomePresenter.getHome();
        // The same pair of requests is repeated on pull-to-refresh and on both login events.
        mHomePresenter.getPrice(1, 5);
    }

    @Override
    public void initListener() {
        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until the presenter calls stopLoad.
                swiper.setRefreshing(true);
                mHomePresenter.getHome();
                mHomePresenter.getPrice(1, 5);
            }
        });
        // Every "more" link and both hot images share this fragment's onClick, which dispatches on
        // the view id.
        author_more_tv.setOnClickListener(this);
        newBook_more_tv.setOnClickListener(this);
        recommendBook_more_tv.setOnClickListener(this);
        classicBook_more_tv.setOnClickListener(this);
        prize1_more_tv.setOnClickListener(this);
        prize2_more_tv.setOnClickListener(this);
        prize3_more_tv.setOnClickListener(this);
        recommendAudio_more_tv.setOnClickListener(this);
        hot_book_img.setOnClickListener(this);
        hot_audio_img.setOnClickListener(this);
        mHomeCP.addIndicatorListener(new BannerPanel.IndicatorListener() {

            // State for this listener only: the dot views it has created, the last size it was
            // given and the last selected position.
            private List<CarouselIndicator> indicators;
            private int sourceSize = -1;
            private int curPosition = -1;
            // Each dot is a square of this size, and the gap on each side is half of it by integer
            // division, so an odd pixel size rounds down; 15 px would give 7 px margins.
            private int mIndicatorSize = ScreenUtil.dpToPx(5f);
            private boolean aligned = false;

            @Override
            public boolean hasAligned() {
                return aligned;
            }

            @Override
            public void alignIndicators(int size, int defaultPosition) {
                if (!aligned) {
                    aligned = true;
                }
                // With zero or one banner there is nothing to switch between, so the dots are
                // hidden and the list of dots stays as it was.
                if (size > 1) {
                    sourceSize = size;
                    if (indicators == null) {
                        indicators = new ArrayList<>();
                    }
                    int width = mIndicatorSize;
                    int height = mIndicatorSize;
                    int margin = mIndicatorSize / 2;
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(width,
                                    height);
                    layoutParams.leftMargin = margin;
                    layoutParams.rightMargin = margin;
                    // Every existing dot is reset to status 0 before the list is resized, so no
                    // earlier selection is left showing; onSelected then marks only the default
                    // position.
                    for (CarouselIndicator indicator : indicators) {
                        indicator.updateStatus(0);
                    }
                    // Grows or shrinks the dot list to match size while keeping existing views.
                    // Going from 5 to 3 resets all five, then removes dots 4 and 3 from the
                    // container and from the list; going from 3 to 5 adds two new dots.
                    while (indicators.size() < size) {
                        CarouselIndicator indicator =
                                new CarouselIndicator(
                                        getActivity());
                        indicator.setLayoutParams(
                                layoutParams);
                        indicator.setShape(2);
                        indicator.setSelectedColor(
                                Color.parseColor("#FF7375"));
                        indicators.add(indicator);
                        mCPIndicator.addView(indicator);
                    }
                    while (indicators.size() > size) {
                        CarouselIndicator indicator = indicators.get(indicators.size() - 1);
                        // A dot is removed from the container only when it is still attached, but
                        // it always leaves the list, so the loop ends once the list reaches size.
                        if (null != indicator && indicator.getParent() != null) {
                            mCPIndicator.removeView(indicator);
                        }
                        indicators.remove(indicators.size() - 1);
                    }
                    mCPIndicator.setVisibility(View.VISIBLE);
                    onSelected(defaultPosition);
                } else {
                    mCPIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSelected(int position) {
                // Does nothing before any dots exist. Otherwise position must be below
                // indicators.size(), or get throws.
                if (null != indicators && !indicators.isEmpty()) {
                    indicators.get(position)
                            .updateStatus(1);
                    curPosition = position;
                }
            }
        });
        mHomeCP.addItemListener(new BannerPanel.ItemListener() {
            @Override
            public void onClick(int position, CarouselData data) {
                // Only HomeBannerData items open a page, so other CarouselData types ignore the
                // click.
                if (data instanceof HomeBannerData) {
                    HomeBannerData homeBannerData = (HomeBannerData) data;
                    String url = homeBannerData.getLinkUrl();
                    // Relative links are prefixed with WebParams.URL_INDEX, so "/a.html" becomes
                    // URL_INDEX + "/a.html". Links already starting with "http" (which covers
                    // "https") are used as they are, and an empty or null link is passed on
                    // unchanged.
                    if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                        url = WebParams.URL_INDEX + url;
                    }
                    H5WebActivity.start(getActivity(), url, homeBannerData.getName());
                }
            }
        });
    }


    private static class NewHandler extends Handler {
        private WeakReference<Context> mContext = null;

        public NewHandler(Context context) {
            mContext = new WeakReference<Context>(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on the handler, so nothing
        // queued on it runs after the fragment is destroyed.
        bannerHandler.removeCallbacksAndMessages(null);
    }

    public void onButtonPressed(Uri uri) {
        // Calls the listener only when it is set; onDetach clears it so that a detached fragment
        // holds no reference to it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void stopLoad() {
        // Ends the spinner that onRefresh turned on.
        swiper.setRefreshing(false);
    }

    @Override
    public void showBanner(ArrayList<BannerBean> carousels) {
        if (bannerDatas == null) {
            bannerDatas = new ArrayList<>();
        }
        // Clearing the list and then rebuilding it means a null or empty result leaves an empty
        // source, rather than the previous banners.
        bannerDatas.clear();
        if (carousels != null && carousels.size() != 0) {
            for (BannerBean carousel : carousels) {
                bannerDatas.add(new HomeBannerData(carousel));
            }
        }
        int size = bannerDatas.size();
        mHomeCP.setSource(bannerDatas);
        // Zero items hide the whole panel, one item shows the banner without dots, and two or more
        // show both; alignIndicators makes the same one-versus-many choice for the dots.
        mHomeCP.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        mCPIndicator.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRecommendBook(ArrayList<BookBean> recommendBooks) {
        // A null or empty result returns early and keeps the previous adapter, so a refresh that
        // returns no data does not blank the section; the other list sections below behave the
        // same way.
        if (recommendBooks == null || recommendBooks.size() == 0) {
            return;
        }
        // Each result gets a new adapter rather than an update to the old one, so the grid is
        // rebuilt from the new list.
        recommendbookHomeGridAdapter = new HomeRecommendBookGridAdapter(parentActivity, recommendBooks);
        recommendBookGridView.setAdapter(recommendbookHomeGridAdapter);
    }

    @Override
    public void showRecommendAudio(ArrayList<AudioBean> recommendBooks) {
        if (recommendBooks == null || recommendBooks.size() == 0) {
            return;
        }
        recommendAudioHomeGridAdapter = new HomeRecommendAudioGridAdapter(parentActivity, recommendBooks);
        recommendAudioGridView.setAdapter(recommendAudioHomeGridAdapter);
    }

    @Override
    public void showHotBook(ArrayList<BookBean> recommendBooks) {
        if (recommendBooks == null || recommendBooks.size() == 0)
            return;
        // Swaps the first two entries of the caller's own list before display: [A, B, C] is shown
        // as [B, A, C]. A single-item list is left alone.
        if (recommendBooks != null && recommendBooks.size() >= 2) {
            Collections.swap(recommendBooks, 0, 1);
        }
        homeHotBookGridAdapter = new HomeHotBookGridAdapter(parentActivity, recommendBooks);
        hotBookGridView.setAdapter(homeHotBookGridAdapter);
    }

    @Override
    public void showHotAudio(ArrayList<AudioBean> recommendBooks) {
        if (recommendBooks == null || recommendBooks.size() == 0)
            return;
        // Same reordering as in showHotBook, applied to the audio list: the first two entries
        // trade places.
        if (recommendBooks != null && recommendBooks.size() >= 2) {
            Collections.swap(recommendBooks, 0, 1);
        }
        homeHotAudioGridAdapter = new HomeHotAudioGridAdapter(parentActivity, recommendBooks);
        hotAudioGridView.setAdapter(homeHotAudioGridAdapter);
    }

    @Override
    public void showAuthors(ArrayList<AuthorBean> authorBeans) {
        if (authorBeans == null || authorBeans.size() == 0) {
            return;
        }
        authorGridAdapter = new HomeAuthorGridAdapter(parentActivity, authorBeans);
        authorRecyclerView.setAdapter(authorGridAdapter);
    }

    @Override
    public void showClassic(ArrayList<BookBean> newBooks) {
        if (newBooks == null || newBooks.size() == 0) {
            return;
        }
        classicBookGridAdapter = new HomeClassizBookGridAdapter(parentActivity, newBooks);
        classicGridView.setAdapter(classicBookGridAdapter);
    }

    @Override
    public void showNewBook(ArrayList<BookBean> newBooks) {
        if (newBooks == null || newBooks.size() == 0) {
            return;
        }
        newBookGridAdapter = new HomeNewBookGridAdapter(parentActivity, newBooks);
        newBookGridView.setAdapter(newBookGridAdapter);
    }

    @Override
    public void showPrice(ArrayList<BoutiqueBean> bookBeen) {
        if (bookBeen == null || bookBeen.size() == 0) {
            return;
        }
        // Holds on to the groups so that the wenxue "more" links in onClick can read the title and
        // code of the group at the matching index.
        BoutiqueBeanList = bookBeen;
        // Shelf i shows group i; a shelf without a group (fewer than three) is hidden with its
        // title row, so its "more" link cannot be tapped. Each group's book list feeds its own
        // adapter.
        TextView[] titles = {wenxueTitleTv1, wenxueTitleTv2, wenxueTitleTv3};
        NewRecylerView[] shelves = {wenxue_rv_bookShelves1, wenxue_rv_bookShelves2, wenxue_rv_bookShelves3};
        HomeBookFragmentRecyclerAdapter[] adapters = new HomeBookFragmentRecyclerAdapter[3];
        // Handles exactly three shelves, so groups after the third are not shown. With two groups,
        // shelves 0 and 1 are filled and shelf 2 is hidden, which leaves mAdapter3 null.
        for (int i = 0; i < 3; i++) {
            boolean has = i < bookBeen.size();
            ((View) titles[i].getParent()).setVisibility(has ? View.VISIBLE : View.GONE);
            shelves[i].setVisibility(has ? View.VISIBLE : View.GONE);
            if (has) {
                // Concatenating with "" makes the title into a String before it is set on the
                // view.
                titles[i].setText("" + bookBeen.get(i).getTitle());
                adapters[i] = new HomeBookFragmentRecyclerAdapter(getActivity(), bookBeen.get(i).getBookList());
                shelves[i].setAdapter(adapters[i]);
            }
        }
        mAdapter1 = adapters[0];
        mAdapter2 = adapters[1];
        mAdapter3 = adapters[2];
    }


    @Override
    public int initLayoutId() {
        return R.layout.fragment_on_line_book_store_home;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_more_tv: {
                // Uses the base fragment's class-based start helper; the other cases build an
                // explicit Intent and start it from the host activity.
                startActivity(AuthorListActivity.class);
            }
            break;
            case R.id.newbook_more_tv: {
                Intent intent = new Intent(getActivity(), MoreBookListActivity.class);
                // The first three lists differ only in the fixed typeTitle extra they pass to
                // MoreBookListActivity.
                intent.putExtra("typeTitle", "新书速递");
                getActivity().startActivity(intent);
            }
            break;
            case R.id.recommend_book_more_tv: {
                Intent intent = new Intent(getActivity(), MoreBookListActivity.class);
                intent.putExtra("typeTitle", "重磅推荐");
                getActivity().startActivity(intent);

            }
            break;
            case R.id.classic_book_more_tv: {
                Intent intent = new Intent(getActivity(), MoreBookListActivity.class);
                intent.putExtra("typeTitle", "新时代经典");
                getActivity().startActivity(intent);
            }
            break;
            case R.id.wenxue1_more_tv: {
                // The break inside this block leaves the whole switch, so a tap before showPrice
                // has supplied a first group starts nothing. The checks for the second and third
                // links work the same way with thresholds of 2 and 3.
                if (BoutiqueBeanList.size() < 1) {
                    break;
                }
                Intent intent = new Intent(getActivity(), MoreBookListActivity.class);
                intent.putExtra("typeTitle", BoutiqueBeanList.get(0).getTitle());
                // Boutique lists also pass the group's code, along with its title, as extras.
                intent.putExtra("code", BoutiqueBeanList.get(0).getCode());
                getActivity().startActivity(intent);
            }
            break;
            case R.id.wenxue2_more_tv: {
                if (BoutiqueBeanList.size() < 2) {
                    break;
                }
                Intent intent = new Intent(getActivity(), MoreBookListActivity.class);
                intent.putExtra("typeTitle", BoutiqueBeanList.get(1).getTitle());
                intent.putExtra("code", BoutiqueBeanList.get(1).getCode());
                getActivity().startActivity(intent);
            }
            break;
            case R.id.wenxue3_more_tv: {
                if (BoutiqueBeanList.size() < 3) {
                    break;
                }
                Intent intent = new Intent(getActivity(), MoreBookListActivity.class);
                intent.putExtra("typeTitle", BoutiqueBeanList.get(2).getTitle());
                intent.putExtra("code", BoutiqueBeanList.get(2).getCode());
                getActivity().startActivity(intent);
            }
            break;
            case R.id.recommend_audio_more_tv: {
                Intent intent = new Intent(getActivity(), MoreAudioListActivity.class);
                // Opens the audio list activity with its own fixed title, not
                // MoreBookListActivity.
                intent.putExtra("typeTitle", "精品听书");
                getActivity().startActivity(intent);
            }
            break;
            case R.id.hot_book_img: {
                Intent intent = new Intent(getActivity(), HotBookListActivity.class);
                getActivity().startActivity(intent);
            }
            break;
            case R.id.hot_audio_img: {
                Intent intent = new Intent(getActivity(), HotAudioListActivity.class);
                getActivity().startActivity(intent);
            }
            break;
        }
    }

    private void observeSth() {
        //首页广告点击
        LiveEventBus.get().with("click_adimg", BannerBean.class).observe(this, new Observer<BannerBean>() {
            @Override
            public void onChanged(@Nullable BannerBean o) {
                // Builds the link the same way as a banner click: a relative URL gets the
                // WebParams.URL_INDEX prefix, and a URL starting with "http" goes through
                // unchanged.
                String url = o.getUrl();
                if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                    url = WebParams.URL_INDEX + url;
                }
                H5WebActivity.start(getActivity(), url, o.getName());
            }
        });
        //登录后刷新
        LiveEventBus.get().with("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String o) {
                // Re-issues the same two presenter requests as initData, so the home content is
                // reloaded after the login state changes.
                mHomePresenter.getHome();
                mHomePresenter.getPrice(1, 5);
            }
        });
        //退出登录后刷新
        LiveEventBus.get().with("offline_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String o) {
                // Same reload as after login, this time for the logout event.
                mHomePresenter.getHome();
                mHomePresenter.getPrice(1, 5);
            }
        });
    }

    /**
     * Callback a host can supply through mListener to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
