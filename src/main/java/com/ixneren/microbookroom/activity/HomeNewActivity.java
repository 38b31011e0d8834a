/*
 * Hosts the app's bottom-tab home screen, switching between a shelf, a bookstore and a user
 * fragment by hiding every created fragment and showing or lazily adding the chosen one in one
 * transaction. On start it may run a one-off data migration on a background thread behind a
 * progress dialog, and on the first install it starts a book download from a URL read from the
 * package. On each resume it handles view intents carrying a DownloadApp link or an "index" tab
 * extra, and five seconds later it posts unsynced shelf additions and deletions to the server.
 * Child fragments drive the bottom edit and recovery bars through the public refresh methods, and
 * event-bus observers update the unread badge or switch tabs.
 */
package com.ixneren.microbookroom.activity;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.login.GlobalUpdateDialog;
import com.ixneren.login.LoginActivity;
import com.ixneren.login.UpdateResult;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.HomeRecoveryUtil;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.BookHistory;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.RecoverBookHistory;
import com.ixneren.microbookroom.bean.UrlInfo;
import com.ixneren.microbookroom.download.PostBookShelfData;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.fragment.BookHisShelfFragment;
import com.ixneren.microbookroom.fragment.MenuFragment;
import com.ixneren.microbookroom.fragment.MineFragment;
import com.ixneren.microbookroom.fragment.RecommendFragment;
import com.ixneren.microbookroom.utils.BadgeUtil;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DataMigration;
import com.ixneren.microbookroom.utils.FileUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.RomUtil;
import com.ixneren.microbookroom.utils.StringUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.HandleBookDialog;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.view.OnLineBookStoreFragment;
import com.ixneren.shelf2.ShelfFragment;
import com.ixneren.shelves.view.ShelvesFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Subscriber;
import rx.Subscription;

public class HomeNewActivity extends BaseActivity implements View.OnClickListener {

    private final String Tag = "HomeNewActivity";
    private TextView txt_bookshelf;
    private TextView txt_bookstore;
    private TextView txt_user;
    /**
     * Static so the static size getters can reach the current window; onDestroy clears it only
     * when it still points at this instance's decor view.
     */
    private static View rootView;
    private View view_line;
    private FrameLayout fm_bottom_view;

    private ShelfFragment shelfFragment;
    private OnLineBookStoreFragment bookStoreFragment;

    public MenuFragment menuFragment;
    public ShelvesFragment bookShelfFragment;
    public RecommendFragment recommendFragment;
    public BookHisShelfFragment bookHisShelfFragment;
    public MineFragment userFragment;

    private SharedPreferences preferences;

    /**
     * Filled from the "phone" preferences in initData, with an empty string when no install date
     * was stored.
     */
    String firstInstallDate;

    //用于处理跳转
    public String FromTag = "";

    /**
     * Set by refreshRecoveryUI; recoveyBookDialog uses its size for the prompt, and recoveryBooks
     * walks it entry by entry.
     */
    private List<RecoverBookHistory> mRecoveryBookList;
    private List<BookInfoNew> mDeleteBookList;
    private LinearLayout tab_menu;
    private LinearLayout ll_delete_book;
    private LinearLayout ll_download_book;
    private TextView txt_selectbook;
    private TextView txt_download;
    private TextView txt_deleteBook;
    private TextView txt_move;
    private ImageView tv_message_num;
    private TextView tv_book_num;
    /**
     * Held so onDestroy can unsubscribe, which stops a late update result from opening a dialog on
     * a finished activity.
     */
    private Subscription updateSub;

    @Override
    protected void onStart() {
        LogUtils.e("HomeNewActivity", "onStart");
        super.onStart();
        // The "dataMigration" preference decides whether the migration dialog and thread run, and
        // firstLoad is called on both paths.
        if (ConstantUtil.getPreference(FBReaderApplication.getApplication(), "dataMigration")) {//数据迁移
            firstLoad();
            showDialg("数据迁移中...");
            // The migration runs off the main thread so the UI can keep drawing the progress
            // dialog while it works.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on the class object makes two migrations, for example from two quick
                    // starts, run one after the other instead of at the same time.
                    synchronized (DataMigration.class) {
                        DataMigration dataMigration = new DataMigration();
                        dataMigration.dataMigration();
                    }
                    // The message goes to a handler built on the main thread, so the dialog is
                    // dismissed on the UI thread once migration returns.
                    handler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            firstLoad();
        }
    }

    public void initView() {
        LogUtils.e("HomeNewActivity", "initView");
        setContentView(R.layout.activity_home_new);
        // Saves the decor view in the static field read by getWindowWidth and getWindowHeight.
        rootView = this.getWindow().getDecorView();
        txt_bookshelf = findViewById(R.id.txt_bookshelf);
        txt_bookstore = findViewById(R.id.txt_bookstore);
        txt_user = findViewById(R.id.txt_user);

        view_line = findViewById(R.id.view_line);
        fm_bottom_view = (FrameLayout) findViewById(R.id.fm_bottom_view);
        // The height is logged after a 500 ms delay because a view reports a height of 0 until its
        // first layout pass has run.
        fm_bottom_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("底部高度：" + fm_bottom_view.getHeight());
            }
        }, 500);

        tab_menu = (LinearLayout) findViewById(R.id.tab_menu);

        ll_delete_book = (LinearLayout) findViewById(R.id.ll_delete_book);
        ll_download_book = (LinearLayout) findViewById(R.id.ll_download_book);

        txt_deleteBook = (TextView) findViewById(R.id.txt_deleteBook);
        tv_book_num = (TextView) findViewById(R.id.tv_book_num);
        txt_move = (TextView) findViewById(R.id.txt_move);

        tv_message_num = (ImageView) findViewById(R.id.tv_message_num);
        txt_selectbook = (TextView) findViewById(R.id.txt_selectbook);
        txt_download = (TextView) findViewById(R.id.txt_download);
    }

    /**
     * Opens the bookstore tab as the default, reads the stored install date, and starts the
     * unread-message load. It also schedules the update check 500 ms later.
     */
    public void initData() {
        //默认显示书城
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        selected();
        txt_bookstore.setSelected(true);
        // The store fragment is only added when the field is still null, so running this again
        // does not stack a second copy in the container.
        if (bookStoreFragment == null) {
            bookStoreFragment = new OnLineBookStoreFragment();
            fragmentTransaction.add(R.id.fragment_container, bookStoreFragment).show(bookStoreFragment);
        } else {
            fragmentTransaction.show(bookStoreFragment);
        }
        fragmentTransaction.commit();

        preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
        firstInstallDate = preferences.getString("first_install_date", "");

        // The 500 ms delay pushes the update request, and any update dialog it brings up, past the
        // first frame of the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 500);
        UserInfoManager.get().loadUnreadMsg(false);
    }

    @Override
    public void initListener() {
        txt_bookshelf.setOnClickListener(this);
        txt_bookstore.setOnClickListener(this);
        txt_user.setOnClickListener(this);
        txt_deleteBook.setOnClickListener(this);
        txt_move.setOnClickListener(this);
        txt_selectbook.setOnClickListener(this);
        txt_download.setOnClickListener(this);
        // The event-bus observers are registered here, together with the click listeners, and are
        // bound to this activity's lifecycle.
        observeSthEvent();
    }

    // 检测是否含有更新
    private void checkUpdate() {
        updateSub = UserInfoManager.get().checkUpdate().subscribe(new Subscriber<UpdateResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(UpdateResult updateResult) {
                if (updateResult != null && updateResult.success) {
                    UserInfoManager.get().saveUpdateResult(updateResult);
                    if (UserInfoManager.get().canShowUpdateDialog()) {
                        GlobalUpdateDialog.get().with(updateResult).show(HomeNewActivity.this);
                        UserInfoManager.get().recordUpdateDialogTime();
                    }
                }
            }
        });
    }

    public HomeNewActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Times of the last handled resume and new intent, compared with MIN_CLICK_DELAY_TIME so that
     * bursts within one second are ignored.
     */
    private long lastResumeTime = 0l;
    private long lastNewIntentTime = 0l;
    /**
     * A separate handler for the delayed shelf sync, so removeCallbacksAndMessages(null) cancels
     * only that sync job and not the migration handler's messages.
     */
    private final Handler syncHandler = new Handler();

    @Override
    protected void onResume() {
        LogUtils.e("HomeNewActivity", "onResume");
        super.onResume();
        // The analytics agent gets a resume call here, matched by its onPause call in onPause.
        MobclickAgent.onResume(this);
        FBReaderApplication.CURRENT_ACTIVITY = this;
        long curTime = System.currentTimeMillis();
        // Example: a resume at 10,000 ms handles the intent, while a second resume at 10,600 ms
        // gives 600, which is not greater than 1000, so the intent is not handled again.
        if (curTime - lastResumeTime > MIN_CLICK_DELAY_TIME) {
            lastResumeTime = curTime;
            downloadFromIntent(getIntent());
        }

        //每次穿后台回来都更新一次信息
        syncHandler.removeCallbacksAndMessages(null);
        syncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("HomeNewActivity", "start to  update  book history");
                // Records whose post flag is "0" are additions the server has not yet received. A
                // non-null book type marks a reading book, which is posted with its type, and the
                // rest go through the listen variant with a chapter id.
                List<BookHistory> bookHistorys = DBUtils.getInstance().getBookHistoryByPostFlag("0");
                for (int i = 0; i < bookHistorys.size(); i++) {
                    if (bookHistorys.get(i).getBookType() != null) {
                        PostBookShelfData postBookShelfData = new PostBookShelfData();
                        postBookShelfData.addBookShelfData(HomeNewActivity.this, bookHistorys.get(i).getBookId(),
                                bookHistorys.get(i).getBookType(), bookHistorys.get(i).getShId());
                    } else {
                        PostBookShelfData postBookShelfData = new PostBookShelfData();
                        postBookShelfData.addListenShelfData(bookHistorys.get(i).getBookId(),
                                bookHistorys.get(i).getChapterId(), bookHistorys.get(i).getShId());
                    }
                }

                // Records whose delete flag is "0" are removals still to be sent, split by book
                // type in the same way into book and audio deletes using the sequence number.
                bookHistorys = DBUtils.getInstance().getBookHistoryByDeleteFlag("0");
                for (int i = 0; i < bookHistorys.size(); i++) {
                    if (bookHistorys.get(i).getBookType() != null) {
                        PostBookShelfData postBookShelfData = new PostBookShelfData();
                        postBookShelfData.deleteBookShelfData(bookHistorys.get(i).getBookId(), bookHistorys.get(i).getSequenceNo());
                    } else {
                        PostBookShelfData postBookShelfData = new PostBookShelfData();
                        postBookShelfData.deleteBookShelfAudioData(bookHistorys.get(i).getBookId(), bookHistorys.get(i).getSequenceNo());
                    }
                }

            }
        }, 5 * 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.e("HomeNewActivity", "onNewIntent");
        super.onNewIntent(intent);
        long curTime = System.currentTimeMillis();
        // Only the stored intent is replaced here; the following onResume reads it through
        // getIntent and acts on it, and an intent arriving within one second of the last one is
        // dropped.
        if (curTime - lastNewIntentTime > MIN_CLICK_DELAY_TIME) {
            lastNewIntentTime = curTime;
            this.setIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Putting null under the support library's fragment-state key drops the saved fragments.
        // After the activity is recreated, no restored fragments can sit in the container
        // alongside the fresh ones the null fields cause to be added.
        outState.putParcelable("android:support:fragments", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        syncHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles two kinds of request. A VIEW intent with a DownloadApp link may start a book
     * download, and an "index" extra on the current intent selects a tab.
     */
    private void downloadFromIntent(Intent intent) {
        LogUtils.e("HomeNewActivity", intent.toString());
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri == null) {//判断一下uri为空的情况
                return;
            } else if (uri.toString().contains("t=1")) {
                return;
            }

            if (!UserInfoManager.get().isLogin()) {
                ToastUtils.showToast("登录后可下载");
                LoginActivity.start(this);
                return;
            }
            String actionUrl = "DownloadApp?";
            int indexOf = uri.toString().indexOf(actionUrl);
            // The check is greater than 0, not at least 0, so a link that starts with the marker
            // is skipped. Example: for ".../DownloadApp?shId=5&bookId=9" the query
            // "shId=5&bookId=9" is appended to the base URL after "DownloadApp/index?".
            if (indexOf > 0) {
                String url = "http:" + WebParams.BASE_URL_WITH_APP + "DownloadApp/index?" + uri.toString().substring(indexOf + actionUrl.length());
                LogUtils.e("-----zjh", url);
                UrlInfo urlInfo = ConstantUtil.handlerUrl(url);

                if (uri.toString().contains("shId")) {
                    if (urlInfo.getBookId() != null && !urlInfo.getBookId().equals("")) {
                        BookInfoNew bookInfo = DBUtils.getInstance().getBookInfobyBookId(urlInfo.getBookId());
                        // The download only starts when the book id is not already in the local
                        // database, so a link shared twice does not add a duplicate entry.
                        if (bookInfo == null) {
                            bookStoreFragment.downloadBookFirstLoad(url, this);
                        } else {
                            ToastUtils.showToast("当前图书已存在，请前往书架查看。");
                        }
                    } else {
                        ToastUtils.showToast("分享的图书内容为空，请刷新浏览器后重试！");
                    }
                } else {
                    ToastUtils.showToast("请在书城中查看活动详情!");
                }

            }
            // Clearing the data stops the same link from being handled again on a later resume,
            // since onResume reads the same intent object every time.
            intent.setData(null);
        } else if (getIntent().getStringExtra("index") != null) {
            String tagItem = getIntent().getStringExtra("index");
            String action;
            // The extra values "1", "2" and "3" map to the shelf, store and user tabs, and any
            // other value maps to an empty action that matches no case below.
            switch (tagItem) {
                case "1": {
                    action = "SHELVES";
                    break;
                }
                case "2": {
                    action = "STORE";
                    break;
                }
                case "3": {
                    action = "USER";
                    break;
                }
                default:
                    action = "";
                    break;
            }
            switch (action) {
                //切换到书架
                case "SHELVES":
                    txt_bookshelf.performClick();
                    break;
                //切换到商城
                case "STORE":
                    if (null != getIntent().getStringExtra("content")) {
                        // An optional "content" extra is stored in GloableParams.tempUrl before
                        // the store tab is shown.
                        GloableParams.tempUrl = getIntent().getStringExtra("content");
                    }
                    txtBookStoreOnclick();
                    break;
                //切换到用户
                case "USER":
                    txtUserOnclick();
                    break;
            }
            // Removing the extra keeps the tab switch from running again on every later resume.
            getIntent().removeExtra("index");
        }

    }

    //第一次安装应用默认加载相应书籍
    private void firstLoad() {
        // After this call the flag is saved as false, so the packaged URL is read and its download
        // started only on the first start after installing.
        boolean firstInstall = ConstantUtil.getPreference(this, "firstInstall");
        if (firstInstall) {
            String url = FileUtils.getUrlFromApk(this);
            if (url != null && !url.isEmpty()) {
                bookStoreFragment.downloadBookFirstLoad(url, this);
            }
        }
        ConstantUtil.savePreference(this, "firstInstall", false);
    }


    /**
     * Hides each of the listed fragments that has been created, so the caller can then show just
     * one; fields that are still null are skipped.
     */
    private void hiddenAllFragment(FragmentTransaction fragmentTransaction) {
        if (shelfFragment != null) {
            fragmentTransaction.hide(shelfFragment);
        }
        if (bookStoreFragment != null) {
            fragmentTransaction.hide(bookStoreFragment);
        }
        if (userFragment != null) {
            fragmentTransaction.hide(userFragment);
        }
        if (menuFragment != null) {
            fragmentTransaction.hide(menuFragment);
        }
        if (bookHisShelfFragment != null)
            fragmentTransaction.hide(bookHisShelfFragment);
        if (recommendFragment != null)
            fragmentTransaction.hide(recommendFragment);
    }

    /**
     * Clears the selected state of all three tab labels; callers then select the one tab that is
     * active.
     */
    public void selected() {
        txt_bookshelf.setSelected(false);
        txt_bookstore.setSelected(false);
        txt_user.setSelected(false);
    }

    /**
     * When the argument is true the label shows the select-all text, and when it is false it shows
     * the cancel text.
     */
    public void setAllSelectMode(Boolean allSelectMode) {
        if (allSelectMode) {
            txt_selectbook.setText("全选");
        } else {
            txt_selectbook.setText("取消全选");
        }
    }

    /**
     * Both sizes come from the last measure pass, so they are 0 before the first layout.
     */
    public static int getWindowWidth() {
        return rootView.getMeasuredWidth();
    }

    public static int getWindowHeight() {
        return rootView.getMeasuredHeight();
    }

    /**
     * Sets the launcher badge only on EMUI systems, while the in-app dot shows whenever the global
     * unread count is above 0.
     */
    public void notifyMessage() {
        if (RomUtil.isEmui()) {
            BadgeUtil.setBadge(this, GloableParams.notReadMessageCount);
        }
        if (GloableParams.notReadMessageCount > 0) {
            tv_message_num.setVisibility(View.VISIBLE);
        } else {
            tv_message_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All fragments are hidden in this transaction before the switch. For the ids that do not
        // switch tabs it is never committed, and an uncommitted transaction changes nothing, so
        // the current fragment stays visible.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hiddenAllFragment(fragmentTransaction);
        switch (v.getId()) {

            //书架
            case R.id.txt_bookshelf:

                exitBookHisShelfFragment();

                selected();
                txt_bookshelf.setSelected(true);
                if (shelfFragment == null) {
                    shelfFragment = new ShelfFragment();
                    fragmentTransaction.add(R.id.fragment_container, shelfFragment).show(shelfFragment);
                } else {
                    fragmentTransaction.show(shelfFragment);
                }
                // commitAllowingStateLoss lets this run even after state has been saved, for
                // example when performClick is triggered from an event observer while the screen
                // is in the background.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            //书城
            case R.id.txt_bookstore:

                exitBookHisShelfFragment();

                selected();
                txt_bookstore.setSelected(true);
                if (bookStoreFragment == null) {
                    bookStoreFragment = OnLineBookStoreFragment.newInstance("书城");
                    fragmentTransaction.add(R.id.fragment_container, bookStoreFragment).show(bookStoreFragment);
                } else {
                    fragmentTransaction.show(bookStoreFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                break;
            //个人中心
            case R.id.txt_user:

                exitBookHisShelfFragment();
                FromTag = "";
                selected();
                txt_user.setSelected(true);
                if (userFragment == null) {
                    userFragment = MineFragment.newInstance("个人中心");
                    fragmentTransaction.add(R.id.fragment_container, userFragment).show(userFragment);
                } else {
                    fragmentTransaction.show(userFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.txt_deleteBook:
                break;
            case R.id.txt_move:
                break;
            case R.id.txt_selectbook:
                // Forwards the select-all action to the history shelf fragment, whose instance is
                // held in the public field.
                bookHisShelfFragment.selectedAll();
                break;
            case R.id.txt_download:
                // A user who is not logged in is sent to login, and no recovery prompt is shown.
                if (!UserInfoManager.get().isLogin()) {
                    LoginActivity.start(this);
                    return;
                }

                // The Wi-Fi confirmation runs first, and the recovery dialog only opens from its
                // allow callback.
                wifiConform(new WifiConformListener() {
                    @Override
                    public void allow() {
                        recoveyBookDialog();
                    }
                });
                break;
        }


    }


    public void recoveyBookDialog() {

        // A null or empty recovery list opens no dialog; otherwise the prompt shows the count, for
        // example 3 books gives "3" in the question.
        if (mRecoveryBookList == null || mRecoveryBookList.size() == 0) {

        } else {
            HandleBookDialog.Builder builder = new HandleBookDialog.Builder(this);
            builder.setTitle("恢复书籍");
            builder.setSecondTitle("您确定要恢复" + mRecoveryBookList.size() + "本书籍吗？");
            builder.setPositiveButton("恢复", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    recoveryBooks();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    //飘窗提示
    public void RecoveryFinish() {
        // Tells the user that recovery has started. Pressing OK switches to the shelf tab, drops
        // the history shelf reference and empties the recovery list.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("书籍恢复中")
                .setMessage("请前往书架查看恢复进度")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txt_bookshelf.performClick();
                        bookHisShelfFragment = null;
                        mRecoveryBookList.clear();
                        dialog.dismiss();

                    }
                })
                .create();
        //9.0兼容
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // On API 28 and above, setting gravity on the button's LinearLayout params centres
                // the single positive button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android 9.0
                    Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    btn.setLayoutParams(params);
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts one recovery request per entry. Entries that have a book type and no episode id are
     * fetched as books, and every other entry is fetched as audio by its episode id.
     */
    private void recoveryBooks() {
        for (int i = 0; i < mRecoveryBookList.size(); i++) {
            if (mRecoveryBookList.get(i).getBookType() != null && mRecoveryBookList.get(i).getEpisodeShId() == null) {
                HomeRecoveryUtil homeRecoveryUtil = new HomeRecoveryUtil(this);
                homeRecoveryUtil.getBookDetail(mRecoveryBookList.get(i).getBookType(),
                        mRecoveryBookList.get(i).getShId(),
                        mRecoveryBookList.get(i).getBookId());
            } else {
                HomeRecoveryUtil homeRecoveryUtil = new HomeRecoveryUtil(this);
                homeRecoveryUtil.getAudioDetail(mRecoveryBookList.get(i).getShId(),
                        mRecoveryBookList.get(i).getEpisodeShId());
            }
        }
        // The finish dialog opens straight after the requests are started, without waiting for
        // them, so it sends the user to the shelf to follow their progress.
        RecoveryFinish();
    }


    /**
     * 进入我的书库
     */
    public void intoBookHisShelfFragment() {
        // While the history shelf is open, the tab bar and the delete bar are hidden and only the
        // download bar is shown.
        tab_menu.setVisibility(View.GONE);
        ll_delete_book.setVisibility(View.GONE);
        ll_download_book.setVisibility(View.VISIBLE);
    }


    /**
     * Restores the normal tab bar and hides both action bars; each tab switch in onClick calls
     * this first.
     */
    public void exitBookHisShelfFragment() {

        tab_menu.setVisibility(View.VISIBLE);
        ll_delete_book.setVisibility(View.GONE);
        ll_download_book.setVisibility(View.GONE);

    }

    /**
     * 隐藏底部条
     *
     * @param hide
     */
    public void hideBottom(Boolean hide) {
        if (hide) {
            ll_download_book.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        } else {
            ll_download_book.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新删除界面UI
     */
    public void refreshUI(boolean allEdit, boolean singleEdit, List<BookInfoNew> mDeleteBookList) {
        this.mDeleteBookList = mDeleteBookList;
        if (allEdit || singleEdit) {
            tab_menu.setVisibility(View.GONE);
            ll_delete_book.setVisibility(View.VISIBLE);
            // With nothing selected, the count is hidden, but its space is kept because INVISIBLE
            // is used, and the delete and move actions are drawn with the unselected icons and a
            // light grey.
            if (mDeleteBookList.size() == 0) {
                tv_book_num.setVisibility(View.INVISIBLE);
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.delete_book_noselected);
                // setCompoundDrawables uses the bounds it is given, so each drawable is sized to
                // its minimum width and height before it is set on top of the label.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_deleteBook.setCompoundDrawables(null, drawable, null, null);
                txt_deleteBook.setTextColor(Color.parseColor("#dddddd"));
                drawable = ContextCompat.getDrawable(this, R.drawable.move_noselected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_move.setCompoundDrawables(null, drawable, null, null);
                txt_move.setTextColor(Color.parseColor("#dddddd"));
            } else {
                tv_book_num.setVisibility(View.VISIBLE);
                // Shows the number of selected books, for example "2" when two books are chosen,
                // next to the active icons in dark grey.
                tv_book_num.setText(mDeleteBookList.size() + "");
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.delete_book_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_deleteBook.setCompoundDrawables(null, drawable, null, null);
                txt_deleteBook.setTextColor(Color.parseColor("#4a4a4a"));
                drawable = ContextCompat.getDrawable(this, R.drawable.move_selected);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                txt_move.setCompoundDrawables(null, drawable, null, null);
                txt_move.setTextColor(Color.parseColor("#4a4a4a"));
            }
        } else {
            tab_menu.setVisibility(View.VISIBLE);
            ll_delete_book.setVisibility(View.GONE);
        }
    }

    public void refreshRecoveryUI(boolean allEdit, boolean singleEdit, List<RecoverBookHistory> mRecoveryBookList) {
        // Keeps the list that recoveyBookDialog and recoveryBooks later read. In edit mode the
        // download label is dark grey when the list is empty and white otherwise.
        this.mRecoveryBookList = mRecoveryBookList;
        if (allEdit || singleEdit) {
            if (mRecoveryBookList.size() == 0) {
                txt_download.setTextColor(Color.parseColor("#4a4a4a"));
            } else {
                txt_download.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            tab_menu.setVisibility(View.VISIBLE);
            ll_delete_book.setVisibility(View.GONE);
        }

    }

    public void refreshAllSelectUI(int deleteset) {
        // A positive count makes the select label white and clickable, and 0 or less greys it and
        // turns off clicks.
        if (deleteset > 0) {
            txt_selectbook.setTextColor(Color.parseColor("#FFFFFF"));
            txt_selectbook.setClickable(true);
        } else {
            txt_selectbook.setTextColor(Color.parseColor("#4a4a4a"));
            txt_selectbook.setClickable(false);
        }
    }

    /**
     * 阅读图书底部隐藏
     */
    public void readBookHideBottom() {
        fm_bottom_view.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
    }

    /**
     * 阅读图书底部显示
     */
    public void readBookShowBottom() {
        fm_bottom_view.setVisibility(View.VISIBLE);
        view_line.setVisibility(View.VISIBLE);
    }

    /*
    "个人中心"
     */
    public void txtUserOnclick() {
        // Does the same switch as the user-tab branch of onClick but calls commit rather than
        // commitAllowingStateLoss, and it neither resets FromTag nor leaves the history shelf.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hiddenAllFragment(fragmentTransaction);
        selected();
        txt_user.setSelected(true);
        if (userFragment == null) {
            userFragment = MineFragment.newInstance("个人中心");
            fragmentTransaction.add(R.id.fragment_container, userFragment).show(userFragment);
        } else {
            fragmentTransaction.show(userFragment);
        }
        fragmentTransaction.commit();
    }

    /*
    "书城"
     */
    public void txtBookStoreOnclick() {
        // Goes through performClick, so the store switch runs the same code as a tap on the label.
        txt_bookstore.performClick();
    }

    /**
     * 复制书籍到本地
     *
     * @param bookFile
     * @param coverFile
     * @param bookId
     */
    private void copyBook(String bookFile, String coverFile, String bookId, String bookName) {
        // The book goes to MicrobookRoom/Books under the SD card path and the cover to the path
        // from getCoverPath. Both copies run on every call, even when the book is already stored.
        String bookPath = ConstantUtil.getSDCardPath() + File.separator + "MicrobookRoom/Books" + File.separator + bookFile;
        FileUtils.copyFileFromAssets(HomeNewActivity.this, bookFile, bookPath);
        String coverPath = ConstantUtil.getCoverPath(coverFile);
        FileUtils.copyFileFromAssets(HomeNewActivity.this, coverFile, coverPath);
        BookInfoNew bookInfo = DBUtils.getInstance().getBookInfobyBookId(bookId);
        // The database row is added only when no book with this id exists, so a repeat call does
        // not insert a duplicate.
        if (bookInfo == null) {
            bookInfo = new BookInfoNew();
            bookInfo.setBookId(bookId);
            bookInfo.setBookCoverPath(coverPath);
            bookInfo.setBookPath(bookPath);
            bookInfo.setReadNumPer(-1);
            bookInfo.setReadNum(-1);
            bookInfo.setBookFrom(4);
            bookInfo.setBookState(4);
            bookInfo.setBookType(0);
            bookInfo.setBookKind("txt");
            bookInfo.setBookName(bookName);
            bookInfo.setDownDate(StringUtils.date2String2(new Date()));
            DBUtils.getInstance().addBook(bookInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles only the key-down of BACK; returning true in both branches consumes the key, so
        // the default back behaviour never finishes the activity here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按下的如果是BACK，同时没有重复

            if (bookHisShelfFragment != null && bookHisShelfFragment.isVisible()) {
                bookHisShelfFragment.hideSelf();
                return true;
            } else {
                TipDialog.get().title("退出提示").tip("您确定要退出微书房吗？").receiver(new TipDialog.EventReceiver() {
                    @Override
                    public void onConfirm() {
                        // Posts false on "exit_success" before finishing the activity, so any
                        // observers hear about the confirmed exit.
                        LiveEventBus.get().with("exit_success",Boolean.class).post(false);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show(this);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the share SDK, which needs them to finish share and login
        // flows it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Window in milliseconds used to throttle both intent handling on resume and intent
     * replacement in onNewIntent.
     */
    final int MIN_CLICK_DELAY_TIME = 1000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending update result from calling back into this activity after
        // it is gone.
        if (updateSub != null && !updateSub.isUnsubscribed()) {
            updateSub.unsubscribe();
        }
        // The static view is cleared only when it is still this instance's decor view, so
        // destroying an older instance does not null the view of a newer one.
        if (rootView == getWindow().getDecorView()) {
            rootView = null;
        }
    }

    /**
     * Created with the main looper while the activity is constructed. The migration thread's empty
     * message arrives here, and the progress dialog is dismissed on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            disMissDialog();
        }

    };

    private void observeSthEvent() {
        // observeSticky also delivers the last value posted before registration, so the badge is
        // correct even when the count arrived before this screen existed.
        LiveEventBus.get().with("unread_msg_count", Integer.class).observeSticky(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                LogUtils.d("消息未读数变化", count.toString());
                GloableParams.notReadMessageCount = count;
                notifyMessage();
            }
        });

        LiveEventBus.get().with("switch_shelf_fragment", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The three collection, view and download keys all switch to the shelf tab, and
                // other values are ignored.
                switch (s) {
                    case "my_collection_fragment":
                    case "my_view_fragment":
                    case "my_download_fragment":
                        txt_bookshelf.performClick();
                        break;
                    default:
                        break;
                }
            }
        });

        // Any value posted on this channel, true or false, switches to the store tab.
        LiveEventBus.get().with("tab_book_store",Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                txtBookStoreOnclick();
            }
        });
    }

    public void notifyListenBook() {

    }

    public void notifyFragment() {
    }

}
