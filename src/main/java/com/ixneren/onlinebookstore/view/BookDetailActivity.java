/*
 * Shows one book's details, fetched by BookDetailPresenter from the bookId and shId extras, and
 * offers collect, download, read, share and chapter-list actions. refresh runs on every onResume
 * while connected, so the details reload each time the screen comes back to the front. The
 * presenter answers through showBookDetail, ShowChapterResult, ShowCollection and ShowMessage.
 * mBookDetailBean stays null until the first showBookDetail and guards the collect, download and
 * read actions. Two LiveEventBus observers keep the read and download labels current after a login
 * or a download that finishes elsewhere.
 */
package com.ixneren.onlinebookstore.view;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.Log;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.bean.ChapterBean;
import com.ixneren.onlinebookstore.contract.BookDetailContract;
import com.ixneren.onlinebookstore.presenter.BookDetailPresenter;
import com.ixneren.reader.OnlineReaderActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class BookDetailActivity extends BaseActivity implements BookDetailContract.View, View.OnClickListener {

    private ImageView cover1, cover2;
    private TextView readBookTv, nameTv, authorTv, shareTv, collectionTv,
            bookNameTv, bookAuthorTv, bookPublishTv, bookPublishDateTv, downloadTv, chapterMoreTv;
    private ExpandableTextView expTv1;

    /**
     * Read in initData, with 0 when the extra is absent; it is sent together with shId on every
     * detail request.
     */
    private Long bookId;
    private String shId;
    private LinearLayout linear_title_back;
    private RelativeLayout book_relativelayout;
    private ImageView online_bookstore_webbg;
    private BookDetailPresenter mPresenter;
    /**
     * Null until the presenter delivers details. The collected flag inside it decides whether the
     * collect button collects or cancels.
     */
    private BookDetailBean mBookDetailBean;

    @Override
    public void initView() {
        setContentView(R.layout.activity_bookdetail);
        readBookTv = (TextView) bindId(R.id.read_tv);
        cover1 = (ImageView) bindId(R.id.cover1_img);
        cover2 = (ImageView) bindId(R.id.cover2_img);
        nameTv = (TextView) bindId(R.id.name_tv);
        authorTv = (TextView) bindId(R.id.author_tv);
        shareTv = (TextView) bindId(R.id.share_tv);
        expTv1 = (ExpandableTextView) bindId(R.id.expand_text_view);
        collectionTv = (TextView) bindId(R.id.collection_tv);
        bookNameTv = (TextView) bindId(R.id.bookname_tv);
        bookAuthorTv = (TextView) bindId(R.id.bookauthor_tv);
        bookPublishTv = (TextView) bindId(R.id.bookpublish_tv);
        bookPublishDateTv = (TextView) bindId(R.id.bookpublishdate_tv);
        linear_title_back = (LinearLayout) bindId(R.id.linear_title_back);
        downloadTv = (TextView) bindId(R.id.download_tv);
        chapterMoreTv = (TextView) bindId(R.id.chapter_more_tv);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        book_relativelayout = (RelativeLayout) bindId(R.id.book_relativelayout);
    }

    /**
     * Shows a loading dialog that showBookDetail, ShowChapterResult or ShowMessage later dismiss.
     * Offline, the detail body is hidden behind the retry image, and tapping that image calls back
     * here.
     */
    public void refresh() {
        if (ConstantUtil.isNetworkConnected(this)) {
            online_bookstore_webbg.setVisibility(View.GONE);
            book_relativelayout.setVisibility(View.VISIBLE);
            mPresenter.getBookDetail(bookId, shId);
            showDialg();
        } else {
            online_bookstore_webbg.setVisibility(View.VISIBLE);
            book_relativelayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so labels such as the download state are rebuilt
        // from fresh details after coming back from the reader or from login.
        refresh();
    }

    @Override
    public void initData() {
        bookId = getIntent().getLongExtra("bookId", 0);
        shId = getIntent().getStringExtra("shId");
        // The presenter gets this activity both as its view and as its context. It must exist
        // before onResume calls refresh.
        mPresenter = new BookDetailPresenter(this, this);
        // The sticky observer can deliver a download event posted before this screen opened. Such
        // an event is ignored while no detail has loaded.
        observeSwitchEvent();
    }

    @Override
    public void initListener() {
        downloadTv.setOnClickListener(this);
        readBookTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        collectionTv.setOnClickListener(this);
        linear_title_back.setOnClickListener(this);
        chapterMoreTv.setOnClickListener(this);
        online_bookstore_webbg.setOnClickListener(this);
        observeSth();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chapter_more_tv:
                // Sends the detail along with whatever chapter list has arrived so far. Before
                // ShowChapterResult runs, that list is the empty one created with the field.
                Intent intent = new Intent(this, ChapterListActivity.class);
                intent.putExtra("bookDetail", mBookDetailBean);
                intent.putExtra("chapterList", mChapterList);
                startActivity(intent);
                break;
            case R.id.collection_tv:// 收藏,取消收藏


                if (mBookDetailBean == null) {
                    ToastUtils.showToast("图书详情异常！");
                    return;
                }
                if (UserInfoManager.get().isLogin()) {
                    // A collected value of 1 means the book is already collected, so the tap
                    // cancels; any other value collects. ShowCollection then flips the flag so the
                    // next tap does the opposite.
                    if (mBookDetailBean.getCollected() == 1) {
                        mPresenter.CancelCollectionBook();
                    } else {
                        mPresenter.CollectionBook();
                    }
                } else {
                    ToastUtils.showToast("登录后可操作");
                    LoginActivity.start(BookDetailActivity.this);
                }

                break;

            case R.id.download_tv:// 下载


                if (mBookDetailBean == null) {
                    ToastUtils.showToast("图书详情异常！");
                    return;
                }
                if (UserInfoManager.get().isLogin()) {
                    // A null type list means there is nothing to download. Otherwise the default
                    // type is downloaded only after wifiConform calls allow.
                    if (mBookDetailBean.getBookResourceVo().getBookTypes() != null) {
                        wifiConform(new WifiConformListener() {
                            @Override
                            public void allow() {
                                mPresenter.DownLoad(mBookDetailBean.getBookResourceVo().getDefaultType());
                            }
                        });

                    } else {
                        ToastUtils.showToast("没有可下载的文件！");
                    }
                } else {
                    ToastUtils.showToast("登录后可下载");
                    LoginActivity.start(BookDetailActivity.this);
                }
                break;

            case R.id.share_tv:// 分享图书
                mPresenter.shareBook();
                break;
            case R.id.read_tv:// 立即阅读
                // The short-circuit keeps getBookResourceVo from being read before the details
                // have loaded.
                if (mBookDetailBean == null || mBookDetailBean.getBookResourceVo().getBookTypes() == null) {
                    ToastUtils.showToast("没有可读的文件！");
                    return;
                }
                readByType(mBookDetailBean.getBookResourceVo().getDefaultType());
                break;
            case R.id.linear_title_back:
                finish();
                break;
            case R.id.online_bookstore_webbg:
                refresh();
                break;
        }

    }

    @Override
    public void showBookDetail(BookDetailBean bean) {
        disMissDialog();
        if (bean == null) {
            return;
        }
        mBookDetailBean = bean;
        // A blurred copy with radius 40 fills cover1 as the backdrop, while cover2 shows the cover
        // sharp.
        Glide.with(this).load(bean.getCoverImgUrl()).apply(RequestOptions.bitmapTransform(new BlurTransformation(40))).into(cover1);
        Glide.with(this).load(bean.getCoverImgUrl()).into(cover2);
        // A null or empty name leaves the existing text in place. The same rule applies to author,
        // publisher and publish date, but the intro is always set.
        if (bean.getName() != null && !bean.getName().equals("")) {
            nameTv.setText(bean.getName());
            bookNameTv.setText(bean.getName());
        }
        if (bean.getAuthor() != null && !bean.getAuthor().equals("")) {
            authorTv.setText(bean.getAuthor());
            bookAuthorTv.setText(bean.getAuthor());
        }
        expTv1.setText(bean.getIntro());
        if (bean.getPublisher() != null && !bean.getPublisher().equals("")) {
            bookPublishTv.setText(bean.getPublisher());
        }
        if (bean.getPublishDate() != null && !bean.getPublishDate().equals("")) {
            bookPublishDateTv.setText(bean.getPublishDate());
        }

        // A collected value of 1 gets the cancel label and the selected icon; any other value gets
        // the collect label and the plain icon.
        if (bean.getCollected() == 1) {
            collectionTv.setText("取消收藏");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.xuanzhongshoucang);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectionTv.setCompoundDrawables(null, drawable, null, null);
        } else {
            collectionTv.setText("收藏此书");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.shoucangcishu);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectionTv.setCompoundDrawables(null, drawable, null, null);
        }
        // Logged-in users, and anyone whose book isExist reports as already downloaded, see the
        // read label; everyone else sees the trial label.
        if (UserInfoManager.get().isLogin()) {
            readBookTv.setText("立即阅读");
        } else {
            if (mPresenter.isExist()) {
                readBookTv.setText("立即阅读");
            } else {
                readBookTv.setText("立即试读");
            }
        }
        // A downloaded book gets a grey, unclickable download label. Otherwise the label is red
        // and made clickable again, because an earlier load or the download event may have
        // disabled it.
        if (mPresenter.isExist()) {
            downloadTv.setText("已下载");
            downloadTv.setClickable(false);
            downloadTv.setTextColor(Color.parseColor("#B6B6B6"));
        } else {
            this.downloadTv.setClickable(true);
            downloadTv.setText("全书下载");
            downloadTv.setTextColor(Color.parseColor("#FF0000"));
        }

    }

    @Override
    public void ShowCollection(Boolean result) {
        // True means the book is now collected. The flag written into mBookDetailBean makes the
        // next tap on the button call the opposite presenter method.
        if (result) {
            collectionTv.setText("取消收藏");
            showLongToast("收藏成功");
            mBookDetailBean.setCollected(1);
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.xuanzhongshoucang);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectionTv.setCompoundDrawables(null, drawable, null, null);
        } else {
            collectionTv.setText("收藏此书");
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.shoucangcishu);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            collectionTv.setCompoundDrawables(null, drawable, null, null);
            showLongToast("取消成功");
            mBookDetailBean.setCollected(0);
        }
    }

    @Override
    public void ShowMessage(String msg) {
        // The real message goes only to the log; the user always gets the same network error
        // toast, and the loading dialog is closed.
        Log.e("showMessage", msg);
        ToastUtils.showToast("网络异常！");
        disMissDialog();
    }

    /**
     * Starts empty so the chapter button can open ChapterListActivity before any results arrive.
     */
    ArrayList<ChapterBean> mChapterList = new ArrayList<>();

    @Override
    public void ShowChapterResult(List<ChapterBean> chapterBeans) {
        // The label shows the count of chapters received, for example 35 chapters gives the
        // total-chapters text with 35 in it.
        chapterMoreTv.setText("共" + chapterBeans.size() + "章节");
        // The cast requires the presenter to pass an ArrayList, which is also the type that the
        // intent extra in onClick needs.
        mChapterList = (ArrayList<ChapterBean>) chapterBeans;
        disMissDialog();
    }

    private void observeSth() {
        // The string payload is unused. On each login event the read label is recomputed with the
        // same rule that showBookDetail uses.
        LiveEventBus.get().with("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                if (UserInfoManager.get().isLogin()) {
                    readBookTv.setText("立即阅读");
                } else {
                    if (mPresenter.isExist()) {
                        readBookTv.setText("立即阅读");
                    } else {
                        readBookTv.setText("立即试读");
                    }
                }
            }
        });
    }

    private void readByType(String typeStr) {
        // Local types open the downloaded copy, looked up in the database by shId. Any other type
        // is read through OnlineReaderActivity with the shId, id and type.
        if (mPresenter.isLocalBook(typeStr)) {
            mPresenter.openLocalBook(DBUtils.getInstance().getBookInfoByShId(mBookDetailBean.getShId()));
        } else {
            OnlineReaderActivity.start(this,
                    mBookDetailBean.getShId(), mBookDetailBean.getId(), typeStr);
        }
    }

    private void observeSwitchEvent() {
        // Sticky, so a download that finished before this observer registered is still delivered.
        LiveEventBus.get().with("book_detail", Long.class).observeSticky(this, new Observer<Long>() {
            @Override
            public void onChanged(@Nullable Long aLong) {
                // Acts only when details are loaded and the posted id equals this book's id. It
                // then sets the same read label and disabled download state that showBookDetail
                // sets for a book that already exists.
                if (mBookDetailBean != null && aLong.equals(mBookDetailBean.getId())) {
                    downloadTv.setText("已下载");
                    readBookTv.setText("立即阅读");
                    downloadTv.setClickable(false);
                    downloadTv.setTextColor(Color.parseColor("#B6B6B6"));
                }
            }
        });
    }
}
