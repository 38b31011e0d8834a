/*
 * Shows one audiobook's detail page and drives its player controls through AudioDetailPresenter.
 * initData reads the audio id and shId from the intent and creates the presenter. onResume calls
 * refresh, which uses that presenter to request the detail, so refresh relies on initData having
 * run first. The presenter calls back through the contract methods to fill texts and covers, flip
 * the collect label, and open the episode list or batch-download dialog, while each button click
 * is routed back to a presenter method. onCreate and onDestroy set and clear the float-window
 * flag, and onDestroy also releases the presenter and closes the episode dialog.
 */
package com.ixneren.onlinebookstore.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.Log;
import com.ixneren.onlinebookstore.adapter.EpisodesDownloadAdapter;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.contract.AudioDetailContract;
import com.ixneren.onlinebookstore.presenter.AudioDetailPresenter;
import com.ixneren.reader.AudioCountDownDialog;
import com.ixneren.reader.AudioEpisodesDialog;
import com.ixneren.reader.AudioReaderService;
import com.ixneren.reader.AudioSeekBar;
import com.ixneren.reader.AudioStateImageView;
import com.ixneren.reader.ReaderBizManager;
import com.ixneren.reader.floatview.FloatWindowManager;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Serves as the contract's View for the presenter and as the one click listener for every control,
 * with onClick dispatching on the view id.
 */
public class AudioDetailActivity extends BaseActivity implements AudioDetailContract.View, View.OnClickListener {

    /**
     * Intent extra key for the shId string passed to getAudioDetail; the numeric id is read under
     * the literal key audioId instead.
     */
    public static final String AUDIO_SHID = "audioShId";
    /**
     * Request code for the login started from the episode dialog; onActivityResult reloads the
     * episode list when it returns.
     */
    public static final int PLAYLIST_LOGIN = 1;
    private TextView downAudioTv;
    private ImageView cover1;
    private ImageView cover2;
    private TextView nameTv;
    private TextView authorTv;
    private TextView broadTV;
    private TextView playingTV;
    private TextView shareTv;
    private TextView collectionTv;
    private TextView bofanglistTv;
    private ExpandableTextView expTv1;
    private ImageView online_bookstore_webbg;
    private RelativeLayout audio_relativelayout;
    private TextView bookNameTv;
    private TextView bookAuthorTv;
    private TextView bookPublishTv;
    private TextView bookPublishDateTv;
    private LinearLayout linear_title_back;
    private TextView countDownTV;
    private ImageView mLastIV;
    private AudioStateImageView mStateIV;
    private ImageView mNextIV;
    private AudioSeekBar mSeekBar;

    /**
     * Select-all state of the batch-download dialog. It is held on the activity and reset each
     * time the dialog opens.
     */
    private Boolean selectAllMode = false;
    /**
     * Defaults to 0 when the intent has no audioId extra; here it is read only to build the
     * placeholder detail for the episode dialog.
     */
    private Long mAudioId;
    private String mAudioShId;
    /**
     * Null until showAudioDetail receives a non-null detail; the collect branch of onClick checks
     * it before use.
     */
    private AudioDetailBean mAudioDetailBean;
    private AudioDetailPresenter mPresenter;
    /**
     * Created lazily on first use and then reused, so its data receiver is registered only once.
     */
    private AudioEpisodesDialog episodesDialog;
    private AudioCountDownDialog countDownDialog;

    @Override
    public void initView() {
        setContentView(R.layout.activity_audiodetail);
        downAudioTv = (TextView) bindId(R.id.down_tv);
        cover1 = (ImageView) bindId(R.id.cover1_img);
        cover2 = (ImageView) bindId(R.id.cover2_img);
        nameTv = (TextView) bindId(R.id.name_tv);
        authorTv = (TextView) bindId(R.id.author_tv);
        broadTV = (TextView) bindId(R.id.tv_broadcast);
        playingTV = (TextView) bindId(R.id.tv_playing);
        shareTv = (TextView) bindId(R.id.share_tv);
        expTv1 = (ExpandableTextView) bindId(R.id.expand_text_view);
        collectionTv = (TextView) bindId(R.id.collection_tv);
        online_bookstore_webbg = (ImageView) bindId(R.id.online_bookstore_webbg);
        audio_relativelayout = (RelativeLayout) bindId(R.id.audio_relativelayout);
        bookNameTv = (TextView) bindId(R.id.bookname_tv);
        bookAuthorTv = (TextView) bindId(R.id.bookauthor_tv);
        bookPublishTv = (TextView) bindId(R.id.bookpublish_tv);
        bookPublishDateTv = (TextView) bindId(R.id.bookpublishdate_tv);
        linear_title_back = (LinearLayout) bindId(R.id.linear_title_back);
        bofanglistTv = (TextView) bindId(R.id.bofanglist_tv);
        countDownTV = (TextView) findViewById(R.id.tv_countdown);
        mLastIV = (ImageView) findViewById(R.id.iv_last);
        mStateIV = (AudioStateImageView) findViewById(R.id.iv_state);
        mNextIV = (ImageView) findViewById(R.id.iv_next);
        mSeekBar = (AudioSeekBar) findViewById(R.id.seekbar_audio);

        // Starts the playback service only when ReaderBizManager reports that it is not already
        // running.
        if (!ReaderBizManager.get().isReaderServiceOn()) {
            Intent intent = new Intent(this, AudioReaderService.class);
            startService(intent);
        }
    }

    /**
     * Hides online_bookstore_webbg, shows the detail layout, then requests the detail and
     * initializes the presenter. Clicking online_bookstore_webbg calls this again, and every
     * onResume also runs it, so returning to the page fetches the detail again.
     */
    public void refresh() {
        //初始化视图
        online_bookstore_webbg.setVisibility(View.GONE);
        audio_relativelayout.setVisibility(View.VISIBLE);

        //获取网络请求
        mPresenter.getAudioDetail(mAudioShId);
        // The loading dialog is closed by showAudioDetail on a non-null detail, or by ShowMessage.
        showDialg();
        mPresenter.init();
    }

    @Override
    public void initData() {
        // Falls back to 0L when the extra is absent.
        mAudioId = getIntent().getLongExtra("audioId", 0L);
        mAudioShId = getIntent().getStringExtra(AUDIO_SHID);
        mPresenter = new AudioDetailPresenter(this, this);
    }

    @Override
    public void initListener() {
        downAudioTv.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        collectionTv.setOnClickListener(this);
        linear_title_back.setOnClickListener(this);
        bofanglistTv.setOnClickListener(this);

        countDownTV.setOnClickListener(this);
        mLastIV.setOnClickListener(this);
        mNextIV.setOnClickListener(this);
        mStateIV.setOnClickListener(this);
        online_bookstore_webbg.setOnClickListener(this);
        // Dragging the seek bar passes the new progress value to the presenter's seekProgress.
        mSeekBar.setChangeListener(new AudioSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChange(float progress) {
                mPresenter.seekProgress(progress);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PLAYLIST_LOGIN is handled and resultCode is not checked, so page 1 of the episode
        // list, up to 1000 items, is requested again whatever the login screen returns.
        switch (requestCode) {
            case PLAYLIST_LOGIN:
                mPresenter.getEpisodesList(1, 1000);
                break;
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.collection_tv:
                // The order matters: a missing detail is reported first, then login is required,
                // and only then does the collected flag choose the action. For example, collected
                // 1 calls CancelCollectionAudio and any other value calls CollectionAudio.
                if (mAudioDetailBean == null) {
                    ToastUtils.showToast("听书详情异常！");
                } else if (!UserInfoManager.get().isLogin()) {
                    ToastUtils.showToast("登录后可操作");
                    LoginActivity.start(this);
                } else if (mAudioDetailBean.getCollected() == 1) {
                    mPresenter.CancelCollectionAudio();
                } else {
                    mPresenter.CollectionAudio();
                }
                break;
            case R.id.share_tv:
                mPresenter.shareAudio();
                break;
            case R.id.down_tv:
                // A logged-in user goes through wifiConform, and the download list is requested
                // only when its listener's allow runs. Otherwise the login screen opens without a
                // request code.
                if (UserInfoManager.get().isLogin()) {
                    wifiConform(new WifiConformListener() {
                        @Override
                        public void allow() {
                            mPresenter.getEpisodesDownloadList();
                        }
                    });
                } else {
                    ToastUtils.showToast("登录后可下载");
                    LoginActivity.start(this);
                }
                break;
            case R.id.bofanglist_tv:
                // Asks for page 1 with size 1000; the reply comes back through ShowEpisodesList,
                // which opens the episode dialog.
                mPresenter.getEpisodesList(1, 1000);
                break;
            case R.id.linear_title_back:
                finish();
                break;
            case R.id.tv_countdown:
                showCountDownDialog();
                break;
            case R.id.iv_last:
                mPresenter.lastEpisode();
                break;
            case R.id.iv_next:
                mPresenter.nextEpisode();
                break;
            case R.id.iv_state:
                // Passes the icon's current state so the presenter can choose the player action
                // for it.
                mPresenter.handlePlayerEvent(mStateIV.mState);
                break;
            case R.id.online_bookstore_webbg:
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void showAudioDetail(AudioDetailBean data) {
        // A null detail leaves the views and mAudioDetailBean unchanged.
        if (data == null) {
            return;
        }

        mAudioDetailBean = data;
        // The same cover URL is loaded twice: blurred with radius 40 into cover1, and unchanged
        // into cover2.
        Glide.with(this).load(data.getCoverImgUrl())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(40)))
                .into(cover1);
        Glide.with(this)
                .load(data.getCoverImgUrl())
                .into(cover2);

        // Each text is set only when its value is non-null and non-empty, so a missing field keeps
        // whatever the layout or an earlier call put there.
        if (data.getName() != null && !data.getName().equals("")) {
            nameTv.setText(data.getName());
            bookNameTv.setText(data.getName());
        }
        if (data.getAuthor() != null && !data.getAuthor().equals("")) {
            authorTv.setText(data.getAuthor());
            bookAuthorTv.setText(data.getAuthor());
        }
        if (data.getAnnouncer() != null && !data.getAnnouncer().equals("")) {
            broadTV.setText(data.getAnnouncer());
        }
        if (data.getIntro() != null && !data.getIntro().equals("")) {
            expTv1.setText(data.getIntro());
        }
        if (data.getPublisher() != null && !data.getPublisher().equals("")) {
            bookPublishTv.setText(data.getPublisher());
        }
        if (data.getPublishDate() != null && !data.getPublishDate().equals("")) {
            bookPublishDateTv.setText(data.getPublishDate());
        }
        // Collected 1 shows the cancel label and any other value shows the collect label, matching
        // the branch test in onClick.
        if (data.getCollected() == 1) {
            collectionTv.setText("取消收藏");
        } else {
            collectionTv.setText("收藏");
        }

        disMissDialog();
    }

    @Override
    public void ShowCollection(Boolean collection) {
        // Updates the label and the cached collected flag together, so the next collect click
        // takes the opposite branch.
        if (collection == true) {
            collectionTv.setText("取消收藏");
            showLongToast("收藏成功");
            mAudioDetailBean.setCollected(1);
        } else {
            collectionTv.setText("收藏");
            showLongToast("取消成功");
            mAudioDetailBean.setCollected(0);
        }
    }

    @Override
    public void ShowEpisodesList(ArrayList<EpisodesBean> episodesBeanArrayList) {
        showEpisodesDialog(episodesBeanArrayList);
    }

    @Override
    public void ShowMessage(String message) {
        // Closes the loading dialog and logs the raw message, but the toast shows a fixed
        // network-error text instead of the message.
        disMissDialog();
        Log.e("showMessage", message);
        ToastUtils.showToast("网络异常！");
    }

    @Override
    public void ShowEpisodesDownLoadList(ArrayList<EpisodesBean> episodesBeanArrayList) {
        // An empty list shows a toast instead of opening the dialog.
        if (episodesBeanArrayList.size() > 0) {
            ShowBatchDownloadDialog(episodesBeanArrayList);
        } else {
            ToastUtils.showToast("下载列表为空");
        }
    }

    // 设置播放状态
    public void setPlayState(int state) {
        mStateIV.setState(state);
    }

    // 设置进度条的总时长
    public void initDuration(int duration) {
        mSeekBar.setDuration(duration);
    }

    // 更新进度条的进度
    public void updateProgress(float progress, int second) {
        mSeekBar.setProgress(progress, second);
    }

    // 返回进度条的进度
    public float getSeekBarValue() {
        return mSeekBar.getProgress();
    }

    public void updatePlayingText(String text) {
        playingTV.setText(text);
    }

    @Override
    public void updateCountDownText(String text) {
        countDownTV.setText(text);
    }

    public void showEpisodesDialog(ArrayList<EpisodesBean> episodesBeanArrayList) {
        // The dialog and its receiver are built once; later calls reuse them and only replace the
        // data.
        if (episodesDialog == null) {
            episodesDialog = new AudioEpisodesDialog();
            episodesDialog.setDataReceiver(new AudioEpisodesDialog.DataReceiver() {
                @Override
                public void onPlayAudio(int position, EpisodesBean item) {
                    mPresenter.playAudio(position);
                }

                @Override
                public void onDownloadAudio(int position, EpisodesBean item) {
                    // Login here uses startActivityForResult with PLAYLIST_LOGIN, so
                    // onActivityResult can reload the episode list afterwards.
                    if (UserInfoManager.get().isLogin()) {
                        mPresenter.downLoadAudio(item);
                    } else {
                        ToastUtils.showToast("登录后可下载");
                        Intent intent = new Intent(AudioDetailActivity.this, LoginActivity.class);
                        startActivityForResult(intent, PLAYLIST_LOGIN);
                    }
                }

                @Override
                public void onClose() {
                    // Pairs with updateListState(true) after show, telling the presenter the list
                    // is no longer open.
                    mPresenter.updateListState(false);
                }
            });
        }
        // Before the detail has loaded, a placeholder bean holding only the intent's shId and id
        // is passed instead.
        if (mAudioDetailBean != null) {
            episodesDialog.setData(mAudioDetailBean, episodesBeanArrayList);
        } else {
            AudioDetailBean detailBean = new AudioDetailBean();
            detailBean.setShId(mAudioShId);
            detailBean.setId(mAudioId);
            episodesDialog.setData(detailBean, episodesBeanArrayList);
        }
        episodesDialog.show(this);

        mPresenter.updateListState(true);
    }

    private void showCountDownDialog() {
        // Created on the first click and reused on later ones.
        if (countDownDialog == null) {
            countDownDialog = new AudioCountDownDialog();
        }
        countDownDialog.show(this);
    }

    /**
     * 批量下载
     */
    public void ShowBatchDownloadDialog(final ArrayList<EpisodesBean> episodesBeanArrayList) {

        // Reset on each opening so the toggle starts in the unselected branch; the beans' own
        // selected flags are not cleared here.
        selectAllMode = false;
        View dialogLayout = LayoutInflater.from(mContext).inflate(R.layout.bottom_batch_down_selector_listview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final TextView selectAllTv = (TextView) dialogLayout.findViewById(R.id.select_all_tv);
        final TextView dismissTv = (TextView) dialogLayout.findViewById(R.id.relation_dismiss);
        final TextView downloadTv = (TextView) dialogLayout.findViewById(R.id.relation_download);
        ListView listView = (ListView) dialogLayout.findViewById(R.id.listview);
        final EpisodesDownloadAdapter adapter = new EpisodesDownloadAdapter(mContext, episodesBeanArrayList);
        listView.setAdapter(adapter);
        builder.setView(dialogLayout);
        // The dialog is shown first, and dialog_window then gives it dialogLayout as content and
        // sizes and places its window.
        final Dialog dialog = (Dialog) new AlertDialog.Builder(mContext).show();
        dialog_window(dialogLayout, dialog);//设置自定義的dialog顯示的位置
        // Tapping any row closes the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
            }
        });

        selectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets or clears every bean's selected flag together with the label, then notifies
                // the adapter so the rows redraw.
                if (!selectAllMode) {
                    for (EpisodesBean bean : episodesBeanArrayList) {
                        bean.setSelected(true);
                    }
                    selectAllMode = true;
                    selectAllTv.setText("取消全选");
                } else {
                    for (EpisodesBean bean : episodesBeanArrayList) {
                        bean.setSelected(false);
                    }
                    selectAllMode = false;
                    selectAllTv.setText("全选");
                }
                adapter.notifyDataSetChanged();
            }
        });

        dismissTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        downloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole list; the chosen episodes are marked by each bean's selected
                // flag.
                dialog.dismiss();
                mPresenter.batchDownload(episodesBeanArrayList);
            }
        });

    }

    /**
     * Docks the dialog full width at the bottom of the screen; the decor padding is zeroed so that
     * MATCH_PARENT reaches the screen edges.
     */
    private void dialog_window(View view, Dialog dialog) {
        //设置触摸dialog外围是否关闭
        dialog.setCanceledOnTouchOutside(true);
        //设置弹出菜单的内容视图
        dialog.setContentView(view);
        //获取dialog的window窗口
        Window window = dialog.getWindow();
        //设置窗口宽高 和 显示位置
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }


    //界面生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the detail page as visible to FloatWindowManager; onDestroy sets it back to false.
        FloatWindowManager.get().setAudioDetailVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and closes the episode dialog, checking each for null because
        // either may never have been created.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.release();
        }
        if (episodesDialog != null) {
            episodesDialog.close();
        }
        FloatWindowManager.get().setAudioDetailVisible(false);
    }
}
