/*
 * Fetches the sections of the store's home screen from the server and hands each list to the view
 * held in iHomeView. Every method sends one request with the shared login token from
 * FBReaderApplication and handles the reply in an anonymous RxJava Observer. A reply reaches the
 * view only when its success flag is true. getHome fills eight sections from a single reply, while
 * each other method refreshes one section. Only getHome and getPrice end the view's loading state,
 * both on completion and on error; the other methods ignore failures.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.bean.AudioListJson;
import com.ixneren.onlinebookstore.bean.AuthorListJson;
import com.ixneren.onlinebookstore.bean.BannerJson;
import com.ixneren.onlinebookstore.bean.BookListJson;
import com.ixneren.onlinebookstore.bean.BoutiqueJsonResult;
import com.ixneren.onlinebookstore.bean.HomeJsonResult;
import com.ixneren.onlinebookstore.bean.HotAudioListJson;
import com.ixneren.onlinebookstore.contract.HomeContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class HomePresenter implements HomeContract.Presenter {
    /**
     * Set by the constructor and called from every reply callback.
     */
    HomeContract.View iHomeView;
    /**
     * Read once when the presenter is built, then passed to the NetWorks constructor before each
     * request.
     */
    String mBaseurl = WebParams.SERVER_URL;

    public HomePresenter(HomeContract.View iHomeView) {
        this.iHomeView = iHomeView;
    }

    @Override
    public void getRecommendAudio(final int rowsPerPage, final int pageIndex) {
        // The new instance is not kept; the request itself goes through the static call below,
        // which gets the token and the paging values unchanged.
        new NetWorks(mBaseurl);
        NetWorks.getRecommendAudio(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<AudioListJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(AudioListJson listJson) {
                // An unsuccessful reply is dropped, so the recommended-audio section keeps
                // whatever it showed before.
                if (listJson.getSuccess()) {
                    iHomeView.showRecommendAudio(listJson.getList());
                }
            }
        });
    }

    @Override
    public void getHotBook(final int rowsPerPage, final int pageIndex) {
        // Errors and completion are ignored here, so a failed request leaves both the hot-book
        // section and the loading state as they were.
        new NetWorks(mBaseurl);
        NetWorks.getHotBookOrderByTotal(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iHomeView.showHotBook(bookListJson.getList());
                }
            }
        });
    }

    @Override
    public void getHotAudio(final int rowsPerPage, final int pageIndex) {
        new NetWorks(mBaseurl);
        NetWorks.getHotAudioOrderByTotal(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<HotAudioListJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(HotAudioListJson audioListJson) {
                if (audioListJson.getSuccess()) {
                    iHomeView.showHotAudio(audioListJson.getList());
                }
            }
        });
    }

    @Override
    public void getAuthors(final int rowsPerPage, final int pageIndex) {
        new NetWorks(mBaseurl);
        NetWorks.getAuthorList(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<AuthorListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AuthorListJson authorListJson) {
                if (authorListJson.getSuccess()) {
                    iHomeView.showAuthors(authorListJson.getList());
                }
            }
        });
    }

    /**
     * Unlike the four single-section fetches above, this one ends the loading state in onCompleted
     * and in onError, so it ends whether the request succeeds or fails.
     */
    @Override
    public void getPrice(int rowsPerPage, int pageIndex) {
        new NetWorks(mBaseurl);
        NetWorks.getPrice(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<BoutiqueJsonResult>() {

            @Override
            public void onCompleted() {
                iHomeView.stopLoad();
            }

            @Override
            public void onError(Throwable e) {
                iHomeView.stopLoad();
            }

            @Override
            public void onNext(BoutiqueJsonResult boutiqueJsonResult) {
                if (boutiqueJsonResult.getSuccess()) {
                    iHomeView.showPrice(boutiqueJsonResult.getList());
                }
            }
        });
    }

    @Override
    public void getHome() {
        new NetWorks(mBaseurl);
        // stopLoad runs in onCompleted after onNext has filled the sections, and also in onError.
        NetWorks.getHomeList(FBReaderApplication.token, new Observer<HomeJsonResult>() {

            @Override
            public void onCompleted() {
                iHomeView.stopLoad();
            }

            @Override
            public void onError(Throwable e) {
                iHomeView.stopLoad();
            }

            @Override
            public void onNext(HomeJsonResult homeJsonResult) {
                // When the success flag is false no section is updated, but the loading state is
                // still ended by onCompleted or onError.
                if (homeJsonResult.getSuccess()) {
                    // getObject() is called once per section, and the view receives the eight
                    // lists in the order written below.
                    iHomeView.showBanner(homeJsonResult.getObject().getBanner());
                    iHomeView.showNewBook(homeJsonResult.getObject().getNewBooks());
                    iHomeView.showRecommendBook(homeJsonResult.getObject().getBookRecommend());
                    iHomeView.showRecommendAudio(homeJsonResult.getObject().getAudioRecommend());
                    iHomeView.showAuthors(homeJsonResult.getObject().getAuthors());
                    iHomeView.showClassic(homeJsonResult.getObject().getClassic());
                    iHomeView.showHotBook(homeJsonResult.getObject().getBookTotalClick());
                    iHomeView.showHotAudio(homeJsonResult.getObject().getAudioTotalClick());
                }
            }
        });
    }

    @Override
    public void getBanner() {
        new NetWorks(mBaseurl);
        // Banner-only refresh; errors and completion are ignored, so it never ends the loading
        // state.
        NetWorks.getBannerList(FBReaderApplication.token, new Observer<BannerJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BannerJson bannerJson) {
                if (bannerJson.getSuccess()) {
                    iHomeView.showBanner(bannerJson.getList());
                }
            }
        });
    }
}
