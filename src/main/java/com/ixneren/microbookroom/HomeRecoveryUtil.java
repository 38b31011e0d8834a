/*
 * Restarts downloads for a book or for audio episodes that are not stored locally. getBookDetail
 * checks the local database and the DownloadManager, then asks the server for the book detail and
 * passes it to OnlineBookstoreDownload. The audio path is a chain of callbacks: getAudioDetail
 * stores the audio in mAudioBean and calls getEpisodesList. That calls getEpisodesDownUrl for each
 * requested episode not yet queued or stored, which inserts the episode into the database.
 * getEpisodesList and getEpisodesDownUrl read mAudioBean, so they need getAudioDetail to have
 * succeeded first.
 */
package com.ixneren.microbookroom;

import android.content.Context;

import com.ixneren.microbookroom.activity.HomeNewActivity;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.download.OnlineBookstoreDownload;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.AudioDetailBean;
import com.ixneren.onlinebookstore.bean.AudioDetailJson;
import com.ixneren.onlinebookstore.bean.BookDetailJson;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.bean.EpisodesListJson;
import com.ixneren.onlinebookstore.bean.ObjectJsonResult;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import java.util.ArrayList;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;
import okserver.download.DownloadService;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class HomeRecoveryUtil {

    /**
     * Taken from DownloadService in the constructor. Downloads are looked up by book shId, or by
     * audio shId joined to episode shId.
     */
    private DownloadManager downloadManager;

    /**
     * Replaced on each getEpisodesDownUrl call. A pending callback reads the field when its reply
     * arrives, so it uses the latest instance.
     */
    private OnlineBookstoreDownload mOnOnlineBookstoreDownload;

    private AudioDetailBean mAudioBean;
    private Context mContext;

    /**
     * When the Context is the HomeNewActivity, getBookDetail hands its old shelf's download list to
     * the download as listeners; from any other screen the download starts without them.
     */
    public HomeRecoveryUtil(Context mContext) {
        downloadManager = DownloadService.getDownloadManager();
        this.mContext = mContext;
    }

    /**
     * 图书不在本地时，获取图书信息。
     **/
    public void getBookDetail(final String bookType, final String bookShId, Long bookId) {
        // 判断本地是否包含这本，是否已下载成功
        BookInfoNew book = DBUtils.getInstance().getBookInfoByShId(bookShId);
        // The checks run in order. An existing download whose state is not 4 stops here. A local
        // book stops when either its download state or its own BookState is 4. A download at 4
        // with no local book still fetches the detail again.
        DownloadInfo info = downloadManager.getDownloadInfo(bookShId);
        if (info != null && info.getState() != 4) {
            ToastUtils.showToast("已加入下载列表，请下载其他的");
            return;
        }
        if (book != null && info != null && info.getState() == 4) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return;
        }
        if (book != null && book.getBookState() == 4) {
            ToastUtils.showToast("无需再次下载，请直接到书架查看");
            return;
        }

        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getBookDetail(FBReaderApplication.token, bookId, bookShId, new Observer<BookDetailJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Shows the exception message, or its toString when there is no message.
                ToastUtils.showToast(e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onNext(BookDetailJson json) {
                if (json.getSuccess()) {
                    if (!(mContext instanceof HomeNewActivity) || ((HomeNewActivity) mContext).bookShelfFragment == null) {
                        new OnlineBookstoreDownload().download(false, bookType, json.getObject(), null, null, mContext);
                    } else {
                        new OnlineBookstoreDownload().download(false, bookType, json.getObject(), ((HomeNewActivity) mContext).bookShelfFragment.myDownLoadFragment, ((HomeNewActivity) mContext).bookShelfFragment.myDownLoadFragment, mContext);
                    }
                } else {
                    ToastUtils.showToast(json.getErrorText());
                }
            }
        });
    }

    /**
     * 音频
     *
     * @param audioId
     * @param episodeShId
     */
    public void getAudioDetail(final String audioId, final ArrayList<String> episodeShId) {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getAudioDetail(FBReaderApplication.token, audioId, new Observer<AudioDetailJson>() {
            @Override
            public void onCompleted() {
            }

            // Errors in the audio chain are dropped without any message.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(AudioDetailJson json) {
                if (json.getSuccess()) {
                    mAudioBean = json.getObject();
                    // Only the first page of up to 100 episodes is checked, so a requested episode
                    // beyond it is never found.
                    getEpisodesList(1, 100, episodeShId);
                } else {
                    ToastUtils.showToast(json.getErrorText());
                }
            }
        });
    }

    /**
     * 图书不在本地时，获取音频的剧集信息
     */
    public void getEpisodesList(int page, int pageSize, final ArrayList<String> episodeShId) {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getEpisodesList(FBReaderApplication.token, mAudioBean.getShId(), page, pageSize, new Observer<EpisodesListJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(EpisodesListJson json) {
                if (json.getSuccess()) {
                    for (EpisodesBean episodesBean : json.getList()) {
                        // Episodes not named in episodeShId are ignored.
                        if (episodeShId.contains(episodesBean.getShId())) {
                            boolean isExic = DBUtils.getInstance().isChapterDownloadSuccessByShId(mAudioBean.getShId(), episodesBean.getShId());
                            // The download key is the audio shId followed by the episode shId; for
                            // example, A1 and E2 give A1E2.
                            DownloadInfo info = downloadManager.getDownloadInfo(mAudioBean.getShId() + episodesBean.getShId());
                            if (info != null && info.getState() != 4) {
                                ToastUtils.showToast("已加入下载列表，请下载其他的");
                                // continue skips only this episode, so later requested episodes are
                                // still processed.
                                continue;
                            }
                            // An episode the database already records as downloaded is skipped
                            // with a notice.
                            if (isExic) {
                                ToastUtils.showToast("无需再次下载，请直接到书架查看");
                                continue;
                            }
                            getEpisodesDownUrl(episodesBean);
                        }
                    }
                } else {
                    ToastUtils.showToast(json.getErrorText());
                }
            }
        });
    }

    /**
     * 图书不在本地，获取音频剧集的下载信息
     */
    private void getEpisodesDownUrl(final EpisodesBean episodesBean) {
        mOnOnlineBookstoreDownload = new OnlineBookstoreDownload();
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getEpisodesDownUrl(FBReaderApplication.token, mAudioBean.getShId(), episodesBean.getShId(), new Observer<ObjectJsonResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(ObjectJsonResult result) {
                if (result.getSuccess()) {
                    // The server's result object is passed with the audio and the episode to
                    // insertAudioIntoDB.
                    mOnOnlineBookstoreDownload.insertAudioIntoDB(mAudioBean, episodesBean, result.getObject());
                } else {
                    ToastUtils.showToast(result.getErrorText());
                }
            }
        });
    }
}
