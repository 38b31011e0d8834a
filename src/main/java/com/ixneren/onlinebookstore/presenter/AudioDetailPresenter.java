/*
 * Backs an audio-book detail screen: it loads the book and its episode list from the server, and
 * falls back to chapters and a shelf record stored in the local database when a request fails.
 * Playback is never run here. Each user action becomes an AudioReaderEvent posted on the
 * "audio_client_event" bus channel. Play and resume requests are first parked in pendingEvent and
 * posted to "audio_play_confirm", and are only sent once a reply arrives on "audio_play_response".
 * Player replies on "audio_server_event" update the view, curPosition and mCurPlayData, and the
 * episode list dialog's playing sign. The expected order is the constructor, then getAudioDetail
 * (which sets audioShId and mAudioBean and preloads the list), then init before the first play.
 */
package com.ixneren.onlinebookstore.presenter;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.login.LoginActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.download.OnlineBookstoreDownload;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ShareUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.AudioDetailJson;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.bean.EpisodesListJson;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.onlinebookstore.contract.AudioDetailContract;
import com.ixneren.reader.AudioCountDownConfig;
import com.ixneren.reader.AudioItemEvent;
import com.ixneren.reader.AudioReaderEvent;
import com.ixneren.reader.ReaderBizManager;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Subscriber;
import rx.Subscription;

public class AudioDetailPresenter implements AudioDetailContract.Presenter {
    /**
     * Receives every UI update; shareAudio and the confirm observer also cast it or mContext to
     * Context and BaseActivity.
     */
    AudioDetailContract.View iAudioDetailView;
    /**
     * Set by a successful getAudioDetail or by the local fallback. Most actions refuse to run
     * while it is null.
     */
    AudioDetailBean mAudioBean;
    private Context mContext;

    private Observer<AudioReaderEvent> mAudioEventObserver;
    private Observer<Boolean> mConfirmResObserver;
    private Observer<String> mCountDownObserver;

    private Subscription mPreloadSubscription;

    private DownloadManager downloadManager;
    /**
     * Stored by getAudioDetail; getEpisodesList, the download keys and the local fallbacks read
     * it.
     */
    private String audioShId;
    /**
     * Replaced by whichever list request finishes last (preload, getEpisodesList, the download
     * list or a local fallback). Every AudioReaderEvent carries it as the play list.
     */
    private ArrayList<EpisodesBean> mEpisodeList;
    private OnlineBookstoreDownload mOnOnlineBookstoreDownload;
    /**
     * Base of the per-episode download URL; getEpisodesDownUrl appends the audio and episode
     * shIds.
     */
    private String mDownLoadUr; //剧集下载接口地址
    /**
     * The episode the player last reported; it is null until the first server event arrives.
     */
    private EpisodesBean mCurPlayData;
    /**
     * Set by init and cleared by the first play or resume, so only that first request names a
     * start position.
     */
    private boolean isInit = false;
    /**
     * Whether the episode list dialog is open; it gates the playing-sign events.
     */
    private boolean isListOn = false;
    /**
     * Ensures the "show sign" event is sent only once per dialog opening, even though progress
     * events (516) arrive repeatedly.
     */
    private boolean hasSyncDialogList = false;
    /**
     * Index into mEpisodeList. Every matching server event and readAudioProgress update it, and
     * lastEpisode and nextEpisode step from it.
     */
    private int curPosition = 0;

    /**
     * A request held back until the confirmation reply arrives; it is cleared once sent.
     */
    private AudioReaderEvent pendingEvent = null;

    public AudioDetailPresenter(AudioDetailContract.View iAudioDetailView, Context mContext) {
        this.iAudioDetailView = iAudioDetailView;
        if (WebParams.isTest()) {
            mDownLoadUr = WebParams.HOST_RESOURCES + "/v3/audio/episode/player";
        } else {
            mDownLoadUr = WebParams.HOST_RESOURCES + "/v3/audio/episode/download";
        }
        downloadManager = DownloadManager.getInstance();
        this.mContext = mContext;

        // observeForever is not tied to a lifecycle, so these three registrations stay active
        // until release removes them with the same observer instances.
        LiveEventBus.get().with("audio_server_event", AudioReaderEvent.class).observeForever(getAudioEventObserver());
        LiveEventBus.get().with("audio_countdown_time", String.class).observeForever(getCountDownObserver());
        LiveEventBus.get().with("audio_play_response", Boolean.class).observeForever(getConfirmResObserver());
    }

    @Override
    public void init() {
        isInit = true;
        initPlayerState();
    }

    /**
     * Resets the controls to the idle state for the current login (1 when logged in, 0 when not).
     * It also shows the current episode's duration and labels the countdown button from the saved
     * config type.
     */
    private void initPlayerState() {
        if (UserInfoManager.get().isLogin()) {
            iAudioDetailView.setPlayState(1);
        } else {
            iAudioDetailView.setPlayState(0);
        }
        if (mCurPlayData != null) {
            iAudioDetailView.initDuration(getEpisodeDuration(mCurPlayData));
        }
        if (ReaderBizManager.get().readAudioConfig().type == AudioCountDownConfig.JUST_CURRENT) {
            iAudioDetailView.updateCountDownText("当前剧集");
        } else {
            iAudioDetailView.updateCountDownText("定时关闭");
        }
    }

    @Override
    public void getAudioDetail(final String audioShId) {
        // Stored first so that the error fallback and later list requests can use it even if this
        // request fails.
        this.audioShId = audioShId;
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        netWorks.getAudioDetail(FBReaderApplication.token, audioShId, new rx.Observer<AudioDetailJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure an existing mAudioBean is kept; otherwise the shelf record is used.
                // The view can therefore receive null when no shelf record exists.
                iAudioDetailView.ShowMessage(e.getMessage() != null ? e.getMessage() : e.toString());
                if (mAudioBean == null) {
                    mAudioBean = getLocalAudioDetil(audioShId);
                }
                mEpisodeList = getLocalEpisodesList(audioShId);
                iAudioDetailView.showAudioDetail(mAudioBean);
            }

            @Override
            public void onNext(AudioDetailJson audioDetailJson) {
                if (audioDetailJson.getSuccess()) {
                    iAudioDetailView.showAudioDetail(audioDetailJson.getObject());
                    // mAudioBean must be set before preloadEpisodesList, which refuses to run
                    // while it is null. The page size of 1000 loads the whole list in one page.
                    mAudioBean = audioDetailJson.getObject();
                    preloadEpisodesList(1, 1000);
                } else {
                    iAudioDetailView.ShowMessage(audioDetailJson.getErrorText());
                }
            }
        });
    }

    @Override
    public void shareAudio() {
        // Every field that sharing uses must be present; an id of 0 counts as missing.
        if (mAudioBean == null || mAudioBean.getName() == null || mAudioBean.getId() == 0 || mAudioBean.getCoverImgUrl() == null ||
                mAudioBean.getCoverImgUrl().equals("") || mAudioBean.getShId() == null || mAudioBean.getShId().equals("")) {
            ToastUtils.showToast("资源不完整");
            return;
        }
        final BookInfoNew bin = new BookInfoNew();
        bin.setBookName(mAudioBean.getName());
        bin.setBookId(mAudioBean.getId() + "");
        bin.setBookShId(mAudioBean.getShId());
        bin.setBookFrom(0);
        bin.setBookType(1);
        bin.setBookCoverPath(mAudioBean.getCoverImgUrl());
        // The cast requires the view to be a Context.
        ShareUtil.setShareContent((Context) iAudioDetailView, bin);
    }

    @Override
    public void CollectionAudio() {
        if (mAudioBean == null) {
            ToastUtils.showToast("听书详情异常！");
            return;
        }
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // Uses the bean's shId rather than audioShId, so it works even after a local fallback
        // filled mAudioBean.
        netWorks.putCoolectionAudio(FBReaderApplication.token, mAudioBean.getShId(), new rx.Observer<JsonResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                iAudioDetailView.ShowMessage(e.getLocalizedMessage().toString());
            }

            @Override
            public void onNext(JsonResult jsonResult) {
                if (jsonResult.getSuccess()) {
                    iAudioDetailView.ShowCollection(true);
                } else {
                    iAudioDetailView.ShowMessage(jsonResult.getErrorText());
                }
            }
        });
    }

    @Override
    public void CancelCollectionAudio() {
        if (mAudioBean == null) {
            ToastUtils.showToast("听书详情异常！");
            return;
        }
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // Mirrors CollectionAudio; the view flag is set to false only when the server reports
        // success.
        netWorks.deleteCoolectionAudio(FBReaderApplication.token, mAudioBean.getShId(), new rx.Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iAudioDetailView.ShowMessage(e.getLocalizedMessage().toString());
            }

            @Override
            public void onNext(JsonResult jsonResult) {
                if (jsonResult.getSuccess()) {
                    iAudioDetailView.ShowCollection(false);
                } else {
                    iAudioDetailView.ShowMessage(jsonResult.getErrorText());
                }
            }
        });
    }

    @Override
    public void getEpisodesList(int page, int pageSize) {
        if (this.audioShId == null || this.audioShId.equals("")) {
            ToastUtils.showToast("听书详情异常！");
            return;
        }
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // Unlike preloadEpisodesList, this request shows the list in the view and, on failure,
        // replaces it with the locally finished chapters.
        netWorks.getEpisodesList(FBReaderApplication.token, this.audioShId, page, pageSize, new rx.Observer<EpisodesListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast("网络异常！");
                mEpisodeList = getLocalEpisodesList(audioShId);
                iAudioDetailView.ShowEpisodesList(mEpisodeList);
            }

            @Override
            public void onNext(EpisodesListJson episodesListJson) {
                if (episodesListJson.getSuccess()) {
                    // A successful reply with no list leaves mEpisodeList null, so play and step
                    // actions then report that there is no play list.
                    mEpisodeList = episodesListJson.getList();
                    if (mEpisodeList == null) {
                        ToastUtils.showToast("未获取到播放列表");
                        return;
                    }
                    iAudioDetailView.ShowEpisodesList(episodesListJson.getList());
                } else {
                    iAudioDetailView.ShowMessage(episodesListJson.getErrorText());
                }
            }
        });
    }

    /**
     * The task is looked up under the audio shId plus the episode shId, the key it is queued under,
     * and the shelf record by the episode shId. An unfinished task is refused. A finished task, or a
     * shelf record in state 4, is also refused. getEpisodesDownloadList treats that same value as
     * stored locally.
     */
    @Override
    public void downLoadAudio(final EpisodesBean bean) {
        BookInfoNew mBookInfo = DBUtils.getInstance().getBookInfoByShId(bean.getShId());//在书架的情况处理
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(audioShId + bean.getShId());
        if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
            ToastUtils.showToast("已加入下载列表，请下载其他的");
            return;
        } else if (mBookInfo != null && downloadInfo != null && downloadInfo.getState() == DownloadManager.FINISH) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return;
        } else if (mBookInfo != null && mBookInfo.getBookState() == 4) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return;
        }
        // The field must be set before getEpisodesDownUrl, which reads it to insert the download.
        mOnOnlineBookstoreDownload = new OnlineBookstoreDownload();
        boolean isExist = mOnOnlineBookstoreDownload.listenBookExistOnLocal(audioShId, bean);
        if (!isExist) {
            getEpisodesDownUrl(bean);
        }
    }

    @Override
    public void batchDownload(List<EpisodesBean> batchDownloadList) {
        // A batch task is keyed by audioShId alone, not by audio plus episode shId as a single
        // download is. Its shelf record is also looked up by the audio shId.
        DownloadInfo downloadInfo = downloadManager.getDownloadInfo(audioShId);
        if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
            ToastUtils.showToast("已加入下载列表，请下载其他的");
            return;
        }
        BookInfoNew mBookInfo = DBUtils.getInstance().getBookInfoByShId(audioShId);//在书架的情况处理
        if (mBookInfo != null && downloadInfo != null && downloadInfo.getState() == DownloadManager.FINISH) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return;
        } else if (mBookInfo != null && mBookInfo.getBookState() == 4) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return;
        }
        filterDownload(batchDownloadList);
    }

    /**
     * Checks each episode on the io scheduler and forwards only those that are selected, not
     * marked as stored locally, and not found on disk by listenBookExistOnLocal. For each one it
     * requests a download URL.
     */
    private void filterDownload(final List<EpisodesBean> orgList) {
        if (orgList == null || orgList.isEmpty()) return;
        Observable.create(new ObservableOnSubscribe<EpisodesBean>() {
            @Override
            public void subscribe(ObservableEmitter<EpisodesBean> emitter) throws Exception {
                mOnOnlineBookstoreDownload = new OnlineBookstoreDownload();
                for (int i = 0; i < orgList.size(); i++) {
                    EpisodesBean bean = orgList.get(i);
                    if (!bean.getExistLocal() && bean.getSelected()) {//未下载且选中状态的加入下载队列
                        boolean isExist = mOnOnlineBookstoreDownload.listenBookExistOnLocal(audioShId, bean);
                        if (!isExist) {
                            emitter.onNext(bean);
                        }
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).subscribe(new io.reactivex.Observer<EpisodesBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Runs when the subscription starts, before any episode is checked, so the toast
                // appears even if every episode is filtered out.
                ToastUtils.showToast("选择的剧集已加入下载列表");
            }

            @Override
            public void onNext(EpisodesBean bean) {
                // Called on the io thread for each surviving episode, in list order.
                getEpisodesDownUrl(bean);
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void getEpisodesDownloadList() {
        if (mAudioBean == null) {
            ToastUtils.showToast("听书详情异常！");
            return;
        }
        // A cached list is reused without a network call. The flags are set on the same bean
        // objects, so mEpisodeList reflects them too.
        if (mEpisodeList != null && !mEpisodeList.isEmpty()) {
            ArrayList<EpisodesBean> list = new ArrayList<>();
            downloadManager.getAllTask();
            for (EpisodesBean bean : mEpisodeList) {
                // Local state is looked up by the numeric audio id and episode id. A chapter state
                // of 4 is shown as stored locally; any other state or no record is shown as not
                // stored.
                ChapterInfoNew info = DBUtils.getInstance().getChapterInfoNewByBookId(mAudioBean.getId() + "", bean.getId() + "");
                if (info != null && info.getChapterState() == 4) {
                    bean.setExistLocal(true);
                } else {
                    bean.setExistLocal(false);
                }
                list.add(bean);
            }
            iAudioDetailView.ShowEpisodesDownLoadList(list);
            return;
        }
        NetWorks netWorks = new NetWorks(WebParams.SERVER_URL);
        // Reached only when no list is cached. It fetches page 1 with size 1000 using the bean's
        // shId and caches the result.
        netWorks.getEpisodesList(FBReaderApplication.token, mAudioBean.getShId(), 1, 1000, new rx.Observer<EpisodesListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast("未获取下载列表！");
            }

            @Override
            public void onNext(EpisodesListJson episodesListJson) {
                if (episodesListJson.getSuccess()) {
                    if (episodesListJson.getList() == null) {
                        ToastUtils.showToast("未获取下载列表");
                        return;
                    }
                    mEpisodeList = episodesListJson.getList();
                    ArrayList<EpisodesBean> list = new ArrayList<>();
                    for (EpisodesBean bean : mEpisodeList) {
                        ChapterInfoNew info = DBUtils.getInstance().getChapterInfoNewByBookId(mAudioBean.getId() + "", bean.getId() + "");
                        if (info != null && info.getChapterState() == 4) {
                            bean.setExistLocal(true);
                        } else {
                            bean.setExistLocal(false);
                        }
                        list.add(bean);
                    }
                    iAudioDetailView.ShowEpisodesDownLoadList(list);
                } else {
                    iAudioDetailView.ShowMessage(episodesListJson.getErrorText());
                }
            }
        });
    }

    @Override
    public void preloadEpisodesList(int page, int pageSize) {
        if (mAudioBean == null) {
            ToastUtils.showToast("听书详情异常！");
            return;
        }
        // Kept so that release can cancel the request if the screen closes first.
        mPreloadSubscription = ReaderBizManager.get().getEpisodesList(mAudioBean.getShId(), page, pageSize).subscribe(new Subscriber<EpisodesListJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The fallback list is stored silently, with no toast and no view update.
                mEpisodeList = getLocalEpisodesList(audioShId);
            }

            @Override
            public void onNext(EpisodesListJson episodeListJson) {
                if (episodeListJson.getSuccess()) {
                    LogUtils.d("preloadEpisodesList", "剧集列表预加载成功");
                    mEpisodeList = episodeListJson.getList();
                    if (mEpisodeList != null && !mEpisodeList.isEmpty()) {
                        // Shows the first episode as the default, then readAudioProgress may
                        // replace it with the last episode the user listened to. It still runs
                        // when the list is empty, where it finds no position.
                        iAudioDetailView.initDuration(getEpisodeDuration(mEpisodeList.get(0)));
                        iAudioDetailView.updatePlayingText("当前播放：" + mEpisodeList.get(0).getName());
                    } else {
                        iAudioDetailView.updatePlayingText("当前播放：暂无");
                    }
                    readAudioProgress();
                }
            }
        });
    }

    @Override
    public void handlePlayerEvent(int state) {
        // state is the view's play state as set here: 1 sends 258 and 0 sends 257, both through
        // confirmation. 2 sends 259 directly. 3 sends 260 through confirmation with no list check.
        float seekProgress = iAudioDetailView.getSeekBarValue();
        switch (state) {
            case 1:
                if (mEpisodeList == null || mEpisodeList.isEmpty()) {
                    ToastUtils.showToast("未获取播放列表");
                    return;
                }
                // The first request after init starts at curPosition, which readAudioProgress may
                // have moved to the last listened episode. Later requests pass -1.
                if (isInit) {
                    pendingEvent = buildAudioEvent(258, curPosition, seekProgress);
                    isInit = false;
                } else {
                    pendingEvent = buildAudioEvent(258, -1, seekProgress);
                }
                LiveEventBus.get().with("audio_play_confirm").post(pendingEvent);
                break;
            case 2:
                sendCommand(259, -1, seekProgress);
                break;
            case 0:
                if (mEpisodeList == null || mEpisodeList.isEmpty()) {
                    ToastUtils.showToast("未获取播放列表");
                    return;
                }
                // In this branch the first request after init always starts at index 0.
                if (isInit) {
                    pendingEvent = buildAudioEvent(257, 0, seekProgress);
                    isInit = false;
                } else {
                    pendingEvent = buildAudioEvent(257, -1, seekProgress);
                }
                LiveEventBus.get().with("audio_play_confirm").post(pendingEvent);
                break;
            case 3:
                pendingEvent = buildAudioEvent(260, -1, seekProgress);
                LiveEventBus.get().with("audio_play_confirm").post(pendingEvent);
                break;
        }
    }

    /**
     * Sends 263 at once with no confirmation and no play list check; the slider value is passed as
     * the progress.
     */
    @Override
    public void seekProgress(float seekProgress) {
        sendCommand(263, -1, seekProgress);
    }

    @Override
    public void lastEpisode() {
        if (mEpisodeList == null || mEpisodeList.isEmpty()) {
            ToastUtils.showToast("未获取播放列表");
            return;
        }
        if (!UserInfoManager.get().isLogin()) {
            ToastUtils.showToast("请登录后再操作");
            LoginActivity.start(mContext);
        } else {
            // The target is relative to curPosition, with progress 0, and the range is not checked
            // here.
            sendCommand(261, curPosition - 1, 0f);
        }
    }

    @Override
    public void nextEpisode() {
        if (mEpisodeList == null || mEpisodeList.isEmpty()) {
            ToastUtils.showToast("未获取播放列表");
            return;
        }
        if (!UserInfoManager.get().isLogin()) {
            ToastUtils.showToast("请登录后再操作");
            LoginActivity.start(mContext);
        } else {
            sendCommand(262, curPosition + 1, 0f);
        }
    }

    /**
     * Logged-out users may only play index 0, which goes out as command 257. Logged-in users send
     * 258 with the chosen index. Both paths send directly and skip confirmation.
     */
    @Override
    public void playAudio(int position) {
        if (UserInfoManager.get().isLogin()) {
            hideListPlaySign();
            sendCommand(258, position, 0f);
        } else if (position > 0) {
            ToastUtils.showToast("只能试听第一集，请登录后再试");
            LoginActivity.start(mContext);
        } else {
            hideListPlaySign();
            sendCommand(257, 0, 0f);
        }
    }

    @Override
    public void updateListState(boolean isOn) {
        this.isListOn = isOn;
        // Closing the dialog clears the sync flag, so the next opening gets one "show sign" event
        // on the next progress update.
        if (!isOn) {
            this.hasSyncDialogList = false;
        }
    }

    @Override
    public void release() {
        isInit = false;
        // Cancels a list preload still in flight so that its callbacks do not update a closed
        // screen.
        if (mPreloadSubscription != null && !mPreloadSubscription.isUnsubscribed()) {
            mPreloadSubscription.unsubscribe();
        }
        // removeObserver needs the exact instances passed to observeForever, which the lazy
        // getters return.
        LiveEventBus.get().with("audio_server_event").removeObserver(getAudioEventObserver());
        LiveEventBus.get().with("audio_countdown_time").removeObserver(getCountDownObserver());
        LiveEventBus.get().with("audio_play_response").removeObserver(getConfirmResObserver());
    }

    /**
     * Registers the episode in the download database with a URL of the form mDownLoadUr + "/" +
     * audio shId + "/" + episode shId + "?token=" + token. For example, "a1" and "e7" give
     * ".../a1/e7?token=...". It needs mOnOnlineBookstoreDownload to be assigned beforehand.
     */
    private void getEpisodesDownUrl(EpisodesBean bean) {
        if (mAudioBean == null) {
            ToastUtils.showToast("听书详情异常！");
            return;
        }
        String downLoadUrl = mDownLoadUr + "/" + mAudioBean.getShId() + "/"
                + bean.getShId() + "?token=" + FBReaderApplication.token;
        mOnOnlineBookstoreDownload.insertAudioIntoDB(mAudioBean, bean, downLoadUrl);
    }

    /**
     * Created once and cached, so the constructor and release both refer to the same observer
     * object.
     */
    private Observer getAudioEventObserver() {
        if (mAudioEventObserver == null) {
            mAudioEventObserver = new Observer<AudioReaderEvent>() {
                @Override
                public void onChanged(@Nullable AudioReaderEvent event) {
                    handleAudioServerEvent(event);
                }
            };
        }
        return mAudioEventObserver;
    }

    /**
     * Passes the countdown text from the bus straight to the view.
     */
    private Observer getCountDownObserver() {
        if (mCountDownObserver == null) {
            mCountDownObserver = new Observer<String>() {
                @Override
                public void onChanged(@Nullable String countDown) {
                    iAudioDetailView.updateCountDownText(countDown);
                }
            };
        }
        return mCountDownObserver;
    }

    /**
     * On a true reply the parked event is sent. On false the user is asked through the activity's
     * Wi-Fi dialog, and the event is sent only if they allow it. This requires mContext to be a
     * BaseActivity.
     */
    private Observer getConfirmResObserver() {
        if (mConfirmResObserver == null) {
            mConfirmResObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(@Nullable Boolean isContinue) {
                    if (isContinue) {
                        sendPendingEvent();
                    } else {
                        ((BaseActivity) mContext).wifiConform(new BaseActivity.WifiConformListener() {
                            @Override
                            public void allow() {
                                sendPendingEvent();
                            }
                        });
                    }
                }
            };
        }
        return mConfirmResObserver;
    }

    /**
     * Clearing after sending means a repeated confirmation reply does nothing.
     */
    private void sendPendingEvent() {
        if (pendingEvent != null) {
            sendCommand(pendingEvent.command, pendingEvent.seekPosition, pendingEvent.seekProgress);
            pendingEvent = null;
        }
    }

    /**
     * Every event carries the current detail and the full play list alongside the command, the
     * position and the progress.
     */
    private AudioReaderEvent buildAudioEvent(int command, int seekPosition, float seekProgress) {
        AudioReaderEvent.Builder builder = new AudioReaderEvent.Builder();//发送服务
        builder.audioDetail(mAudioBean)
                .playList(mEpisodeList)
                .seekPosition(seekPosition)
                .seekProgress(seekProgress)
                .command(command);
        return builder.client();
    }

    /**
     * Posts on the channel the player listens to. It is synchronized with handleAudioServerEvent,
     * so an outgoing command and an incoming reply are never processed at the same time.
     */
    private synchronized void sendCommand(int command, int seekPosition, float seekProgress) {
        AudioReaderEvent event = buildAudioEvent(command, seekPosition, seekProgress);
        LiveEventBus.get().with("audio_client_event", AudioReaderEvent.class).post(event);
    }

    private synchronized void handleAudioServerEvent(AudioReaderEvent event) {
        //只接受当前页面的播放信息广播
        if (mAudioBean == null || mAudioBean.getId() != event.audioDetail.getId()) return;
        // Updated for every event about this audio, including commands the switch below does not
        // handle.
        curPosition = event.position;
        switch (event.command) {
            case 513:
                // The hide call runs before mCurPlayData is replaced, so the sign is cleared from
                // the previously playing episode.
                hideListPlaySign();
                LogUtils.d("handleAudioServerEvent", "播放成功");
                iAudioDetailView.initDuration(event.duration);
                mCurPlayData = event.curPlayData;
                iAudioDetailView.setPlayState(2);
                return;
            case 515:
                hideListPlaySign();
                LogUtils.d("handleAudioServerEvent", "播放出错");
                ToastUtils.showToast("资源文件播放出错");
                initPlayerState();
                iAudioDetailView.updateProgress(0f, event.bufferProgress);
                mCurPlayData = event.curPlayData;
                // These branches read the name straight from the event's episode; only the 517
                // branch checks it for null.
                iAudioDetailView.updatePlayingText("当前播放：" + mCurPlayData.getName());
                return;
            case 514:
                hideListPlaySign();
                LogUtils.d("handleAudioServerEvent", "播放结束");
                initPlayerState();
                iAudioDetailView.updateProgress(0f, event.bufferProgress);
                mCurPlayData = event.curPlayData;
                iAudioDetailView.updatePlayingText("当前播放：" + mCurPlayData.getName());
                return;
            case 516:
                LogUtils.d("handleAudioServerEvent", "更新进度");
                // Progress events repeat; showListPlaySign sends its event only once per dialog
                // opening because of hasSyncDialogList.
                iAudioDetailView.updateProgress(event.curProgress, event.bufferProgress);
                iAudioDetailView.initDuration(event.duration);
                mCurPlayData = event.curPlayData;
                iAudioDetailView.setPlayState(2);
                showListPlaySign();
                iAudioDetailView.updatePlayingText("正在播放：" + mCurPlayData.getName());
                return;
            case 517:
                hideListPlaySign();
                LogUtils.d("handleAudioServerEvent", "暂停成功");
                iAudioDetailView.setPlayState(3);
                if (mCurPlayData != null && !TextUtils.isEmpty(mCurPlayData.getName())) {
                    iAudioDetailView.updatePlayingText("暂停播放：" + mCurPlayData.getName());
                }
                return;
            case 520:
                LogUtils.d("handleAudioServerEvent", "移动位置");
                initPlayerState();
                mCurPlayData = event.curPlayData;
                iAudioDetailView.updateProgress(0f, 0);
                // Progress is reset to 0, and the duration comes from the new episode's own "m:s"
                // string rather than from the event.
                iAudioDetailView.initDuration(getEpisodeDuration(mCurPlayData));
                iAudioDetailView.updatePlayingText("当前播放：" + mCurPlayData.getName());
                return;
            case 519:
                hideListPlaySign();
                LogUtils.d("handleAudioServerEvent", "停止成功");
                initPlayerState();
                iAudioDetailView.updateProgress(0f, event.bufferProgress);
                mCurPlayData = event.curPlayData;
                iAudioDetailView.updatePlayingText("当前播放：" + mCurPlayData.getName());
                return;

        }
    }

    /**
     * Acts only while the dialog is open and an episode is known. It clears the sync flag so the
     * next progress event shows the sign again.
     */
    private void hideListPlaySign() {
        if (isListOn && mCurPlayData != null) {
            AudioItemEvent.Builder builder = new AudioItemEvent.Builder();
            builder.playData(mCurPlayData).hideSign();
            LiveEventBus.get().with("audioitemevent", AudioItemEvent.class).post(builder.build());
            hasSyncDialogList = false;
        }
    }

    /**
     * Unlike hideListPlaySign, this does not check mCurPlayData; in the 516 branch it has just
     * been assigned.
     */
    private void showListPlaySign() {
        if (isListOn && !hasSyncDialogList) {
            AudioItemEvent.Builder builder = new AudioItemEvent.Builder();
            builder.playData(mCurPlayData).showSign();
            LiveEventBus.get().with("audioitemevent", AudioItemEvent.class).post(builder.build());
            hasSyncDialogList = true;
        }
    }

    /**
     * Converts an "m:s" string to seconds: "12:05" gives 12*60+5 = 725. A null bean or an empty
     * string gives 0, which is the case for local fallback episodes since they carry no duration.
     */
    private int getEpisodeDuration(EpisodesBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getAudioTimeMi())) return 0;
        //格式为 分:秒，转换为秒数
        String durationStr = bean.getAudioTimeMi();
        String[] ss = durationStr.split(":");
        int duration = Integer.parseInt(ss[0]) * 60 + Integer.parseInt(ss[1]);
        return duration;
    }

    /**
     * Reads both mAudioBean and mCurPlayData without checking for null. The result is only logged,
     * and errors are ignored.
     */
    private void uploadAudioProgress() {
        ReaderBizManager.get().uploadAudioProgress(mAudioBean.getShId(), mCurPlayData.getShId())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {
                        LogUtils.d("uploadAudioProgress", result);
                    }
                });
    }

    /**
     * Restores the last listened episode from the server. curPosition moves to it, and the slider
     * shows timestamp / duration as a percentage.
     */
    private void readAudioProgress() {
        ReaderBizManager.get().readAudioProgressFix(mAudioBean.getShId())
                .subscribe(new Subscriber<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String result) {
                        LogUtil.d("听书进度：" + result);
                        JSONObject resultJson = JSON.parseObject(result);
                        if (resultJson.getBoolean("success")) {
                            JSONObject objectJson = resultJson.getJSONObject("object");
                            JSONObject progressJson = objectJson.getJSONObject("audioProgress");
                            String episodeShId = progressJson.getString("episodeShId");
                            // -1 when the episode is not in the current list, in which case
                            // nothing changes.
                            int position = findTargetPosition(episodeShId);
                            if (position >= 0) {
                                curPosition = position;
                                EpisodesBean bean = mEpisodeList.get(position);
                                LogUtil.d("上次听取的剧集：" + bean.getShId() + "-" + bean.getName());
                                int duration = getEpisodeDuration(mEpisodeList.get(position));
                                iAudioDetailView.initDuration(duration);
                                // Skipped when the duration is 0, which avoids dividing by zero.
                                if (duration > 0) {
                                    long timestamp = progressJson.getLong("timestamp");
                                    // The timestamp is compared with the duration in seconds and
                                    // capped at it. For a "10:00" episode (600 s), 150 gives 25.0
                                    // and 700 is capped to 600, giving 100.0.
                                    if (timestamp > duration) {
                                        timestamp = duration;
                                    }
                                    iAudioDetailView.updateProgress((timestamp * 100f) / duration, 0);
                                }
                                iAudioDetailView.updatePlayingText("当前播放：" + mEpisodeList.get(position).getName());
                            }
                        }
                    }
                });
    }

    /**
     * Returns the first index whose shId equals the target. TextUtils.equals also matches two
     * nulls.
     */
    private int findTargetPosition(String targetShId) {
        if (mEpisodeList == null || mEpisodeList.isEmpty()) return -1;
        for (int i = 0; i < mEpisodeList.size(); i++) {
            if (TextUtils.equals(targetShId, mEpisodeList.get(i).getShId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds beans only from chapters stored in the FINISH state, marked as stored locally with
     * their decoded file path. Id and duration are left unset.
     */
    private ArrayList<EpisodesBean> getLocalEpisodesList(String audioShId) {
        ArrayList<EpisodesBean> list = new ArrayList<>();
        List<ChapterInfoNew> chapterInfoList = DBUtils.getInstance().getChaptersByShId(audioShId, DownloadManager.FINISH);
        for (ChapterInfoNew chapterInfo : chapterInfoList) {
            EpisodesBean episodesBean = new EpisodesBean();
            episodesBean.setAudioId(Long.parseLong(chapterInfo.getBookId()));
            episodesBean.setExistLocal(true);
            episodesBean.setFilePath(chapterInfo.getChapterDecPath(mContext));
            episodesBean.setName(chapterInfo.getChapterName());
            episodesBean.setShId(chapterInfo.getAudioEpisodeShId());
            list.add(episodesBean);
        }
        return list;
    }

    /**
     * Returns null when the audio has no shelf record. Otherwise it fills only the id, shId,
     * cover, name and author.
     */
    private AudioDetailBean getLocalAudioDetil(String shId) {
        BookInfoNew bookInfo = DBUtils.getInstance().getBookInfoByShId(shId);
        AudioDetailBean bean = null;
        if (bookInfo != null) {
            bean = new AudioDetailBean();
            bean.setId(Long.parseLong(bookInfo.getBookId()));
            bean.setShId(shId);
            bean.setCoverImgUrl(bookInfo.getBookCoverPath());
            bean.setName(bookInfo.getBookName());
            bean.setAuthor(bookInfo.getAuthor());
        }
        return bean;
    }
}
