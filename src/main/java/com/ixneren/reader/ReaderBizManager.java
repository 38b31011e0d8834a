/*
 * Process-wide singleton that wraps the reader network API and a small preference store for the
 * reader and listening screens. Each remote method reads the user token from UserInfoManager at
 * call time, passes it with a fixed host value to a lazily built ReaderApi, and returns a cold
 * Observable whose request runs on the io scheduler. The audio countdown config and the
 * reader-service flag are kept in memory on the single instance. The audio config is also
 * persisted as JSON through the same SpHelper that supplies the first-install date.
 */
package com.ixneren.reader;

import android.text.TextUtils;
import android.util.Pair;

import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.network.NetProvider;
import com.ixneren.microbookroom.foundation.util.SpHelper;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.DateUtils;
import com.ixneren.onlinebookstore.bean.EpisodesBean;
import com.ixneren.onlinebookstore.bean.EpisodesListJson;
import com.ixneren.onlinebookstore.bean.ObjectJsonResult;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReaderBizManager {
    /**
     * Volatile so the double-checked locking in get() never hands out a reference to an instance
     * that is only partly built.
     */
    private static volatile ReaderBizManager instance = null;

    /**
     * Sent as an extra argument with the recommendation, book-progress upload and book-progress
     * read requests.
     */
    private static final String SECURITY = "SECURITY_KEY_PLACEHOLDER";
    private static final String AUDIO_CONFIG = "audioconfig";

    /**
     * In-memory only: it resets to false when the process restarts and is changed only through
     * setReaderServiceState.
     */
    private boolean isReaderServiceOn = false;

    private ReaderApi api;

    private SpHelper spHelper;
    /**
     * Cache of the last saved or restored config; readAudioConfig fills it on first use.
     */
    private AudioCountDownConfig audioConfig;

    private static final String HOST_CAHD = WebParams.SERVER_URL;
    private static final String HOST_RESOURCE = WebParams.ONLINESTORE_RESOURCE_DOWNLOAD_URL_HEADER;
    private static final String HOST_MOBILE = WebParams.URL_INDEX;

    private ReaderBizManager() {
    }

    /**
     * The lock is taken only while instance is still null, so later calls return without
     * synchronizing.
     */
    public static ReaderBizManager get() {
        if (instance == null) {
            synchronized (ReaderBizManager.class) {
                if (instance == null) {
                    instance = new ReaderBizManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built on first use so NetProvider is touched only when a request is made; every call then
     * reuses the same api object.
     */
    private ReaderApi getApi() {
        if (api == null) {
            api = NetProvider.get().createApi(ReaderApi.class);
        }
        return api;
    }

    /**
     * A null config is ignored. The config is written to storage only when isSame reports a
     * difference from the cached one, so repeated saves of an equal config cost no disk write.
     */
    public void saveAudioConfig(AudioCountDownConfig audioConfig) {
        if (audioConfig == null) {
            return;
        }
        if (!audioConfig.isSame(this.audioConfig)) {
            this.audioConfig = audioConfig;
            getSpHelper().putString(AUDIO_CONFIG, audioConfig.toJson());
        }
    }

    /**
     * Lookup order is memory cache, then stored JSON, then the notOpen default; whichever is found
     * is cached, so later calls skip storage.
     */
    public AudioCountDownConfig readAudioConfig() {
        if (audioConfig != null) {
            return audioConfig;
        }
        String jsonConfig = getSpHelper().getString(AUDIO_CONFIG);
        if (!TextUtils.isEmpty(jsonConfig)) {
            audioConfig = AudioCountDownConfig.restore(jsonConfig);
        } else {
            audioConfig = AudioCountDownConfig.notOpen();
        }
        return audioConfig;
    }

    public Observable<String> readBookOnline(String categoryUrl, String shid, int index) {
        String token = UserInfoManager.get().getUserToken(true);
        return getApi().readBookOnline("application/json",
                categoryUrl, shid, index, HOST_RESOURCE, token, "MOBILE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The first-install date falls back to today's date when none is stored; this method does not
     * write that fallback back.
     */
    public Observable<RecomBooksResult> loadRecomBooks(int page, int pageSize) {
        String firstInstallDateDefVal = DateUtils.getCurrentDate();
        String firstInstallDate = getSpHelper().getString("first_install_date", firstInstallDateDefVal);

        String token = UserInfoManager.get().getUserToken(true);
        return getApi().recomBooks(firstInstallDate, HOST_CAHD, token, SECURITY, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<EpisodesListJson> getEpisodesList(String id,
                                                        int pageStart, int pageNumber) {
        String token = UserInfoManager.get().getUserToken(true);
        return getApi().getEpisodesList(id, HOST_CAHD, token, pageStart, pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Has no observeOn, so subscribers get the result on the background thread, not the main
     * thread.
     */
    public Observable<ObjectJsonResult> getEpisodesDownUrl(String bookId, String shId) {
        String token = UserInfoManager.get().getUserToken(true);
        return getApi().getEpisodesDownUrl(bookId, shId, HOST_CAHD, token)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Like the other upload calls, it has no observeOn; results arrive off the main thread.
     */
    public Observable<String> uploadAudioProgress(String bookId, String progress) {
        return getApi().uploadAudioProgress(
                bookId, progress, HOST_CAHD,
                UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io());
    }

    /**
     * 听书进度上传
     */
    public Observable<String> uploadAudioProgressFix(String bookId, String progress, long currTime) {
        return getApi().uploadAudioProgressFix(
                bookId, progress, currTime,
                HOST_CAHD,
                UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io());
    }

    /**
     * read is 1 when logged in, else 0. For example, category "novel", bookId 12, shid "a1", index
     * 3 and a logged-in user give HOST_MOBILE +
     * "/book/readBook/novel/12/a1?index=3&read=1&returnUrl=…".
     */
    public String getReadBookUrl(String categoryName, long bookId, String shid, long index) {
        int read = UserInfoManager.get().isLogin() ? 1 : 0;
        return HOST_MOBILE +
                "/book/readBook/" + categoryName + "/" + bookId + "/" + shid
                + "?index=" + index + "&read=" + read
                + "&returnUrl=http://mobile.bookapp.example/?onlinereadback=yes";
    }

    /**
     * The URL is built before the request so each emitted Pair holds (page URL, response body).
     * Callers can then load or cache the page under the same URL the server saw.
     */
    public Observable<Pair<String, String>> readBook(String categoryUrl, long bookId, String shid, long index) {
        final String url = getReadBookUrl(categoryUrl, bookId, shid, index);

        int read = UserInfoManager.get().isLogin() ? 1 : 0;
        String returnUrl = "http://mock.bookapp.example/?onlinereadback=yes";

        return getApi().readBook(categoryUrl, shid, HOST_MOBILE, index, read, returnUrl)
                .flatMap(new Func1<String, Observable<Pair<String, String>>>() {
                    @Override
                    public Observable<Pair<String, String>> call(String data) {
                        return Observable.just(new Pair<String, String>(url, data));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> uploadBookProgress(String shid, String progress, long currTime) {
        return getApi().uploadBookProgress(shid, progress, currTime,
                HOST_CAHD,
                UserInfoManager.get().getUserToken(true),
                SECURITY)
                .subscribeOn(Schedulers.io());
    }

    public Observable<ReadProgressResult> readProgress(String bookId) {
        return getApi().readProgress(bookId, HOST_CAHD,
                UserInfoManager.get().getUserToken(true), SECURITY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> readAudioProgress(String bookId) {
        return getApi().getAudioProgress(bookId, HOST_CAHD,
                UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> readAudioProgressFix(String bookId) {
        return getApi().getAudioProgressFix(bookId, HOST_CAHD,
                UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ThemeBooksResult> loadThemeBooks(String topicId, int pageStart, int pageNumber) {
        return getApi().loadThemeBooks(topicId, HOST_CAHD,
                UserInfoManager.get().getUserToken(true), pageStart, pageNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Created lazily under the store name "phone"; both the audio config and the first-install
     * date are read from it.
     */
    private SpHelper getSpHelper() {
        if (spHelper == null) {
            spHelper = new SpHelper("phone");
        }
        return spHelper;
    }

    public void setReaderServiceState(boolean isOn) {
        isReaderServiceOn = isOn;
    }

    public boolean isReaderServiceOn() {
        return isReaderServiceOn;
    }

    /**
     * Synchronized so concurrent lookups for the same chapter do not interleave their database
     * reads. A path is returned only if the chapter row has state 4, its path is non-empty and the
     * file still exists on disk; any other case gives null.
     */
    public synchronized String getLocalAudioFilePath(String bookId, EpisodesBean episode) {
        ChapterInfoNew chapterInfo = DBUtils.getInstance().getChapterInfoNewByShId(bookId, episode.getShId());
        // state 4: chapter fully downloaded
        if (chapterInfo == null || chapterInfo.getChapterState() != 4) {
            return null;
        }
        String filePath = chapterInfo.getChapterPath();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return filePath;
        }
        return null;
    }

    /**
     * A local file wins and is emitted at once on the subscribing thread. Otherwise the download
     * URL is fetched on the io scheduler. A failed response emits nothing and just completes, so
     * callers must handle completion without any item.
     */
    public Observable<String> getAudioFilePath(long bookStoreId, String bookServerId, EpisodesBean episode) {
        String localFilePath = getLocalAudioFilePath(bookServerId, episode);
        if (TextUtils.isEmpty(localFilePath)) {
            return getEpisodesDownUrl(bookServerId, episode.getShId())
                    .flatMap(new Func1<ObjectJsonResult, Observable<String>>() {
                        @Override
                        public Observable<String> call(ObjectJsonResult objectJsonResult) {
                            if (objectJsonResult.getSuccess()) {
                                return Observable.just(objectJsonResult.getObject());
                            }
                            return Observable.empty();
                        }
                    });
        } else {
            return Observable.just(localFilePath);
        }
    }
}
