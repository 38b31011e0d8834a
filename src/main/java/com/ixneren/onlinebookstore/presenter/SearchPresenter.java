/*
 * Runs book and audio searches against the server and keeps a local search history. Each search
 * first stores the key and the current time through DBUtils, so the history grows even when the
 * request fails. It then sends the shared token, the paging values, the search type and the key. A
 * successful reply goes to the view as a list plus a total count; an unsuccessful reply shows the
 * server's error text, and a failed request shows a fixed message. getSearchResult sends the audio
 * search only after a successful book search, and calls showSearchResult only after both have
 * succeeded.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.onlinebookstore.bean.AudioListJson;
import com.ixneren.onlinebookstore.bean.BookListJson;
import com.ixneren.onlinebookstore.bean.SearchHisBean;
import com.ixneren.onlinebookstore.contract.HomeSearchContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import java.util.Date;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class SearchPresenter implements HomeSearchContract.Presenter {
    HomeSearchContract.View iHomeSearchView;

    /**
     * Read when the presenter is built, then handed to the NetWorks constructor before each
     * request.
     */
    String mBaseurl = WebParams.SERVER_URL;

    public SearchPresenter(HomeSearchContract.View iHomeSearchView) {
        this.iHomeSearchView = iHomeSearchView;
    }

    @Override
    public void getSearchBook(int page, int pageSize, String searchType, String bookName) {
        // The key is recorded before the request is sent, so it is saved whatever the outcome.
        SearchHisBean searchHisBean = new SearchHisBean();
        searchHisBean.setKey(bookName);
        searchHisBean.setDate(new Date());
        DBUtils.getInstance().addSearchHis(searchHisBean);
        new NetWorks(mBaseurl);
        NetWorks.getSearchBookList(FBReaderApplication.token, page, pageSize, searchType, bookName, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows a fixed message, not the exception's own text.
                iHomeSearchView.show("服务器异常");
            }

            @Override
            public void onNext(BookListJson json) {
                if (json.getSuccess()) {
                    iHomeSearchView.showSearchBook(json.getList(), json.getTotalCount());
                }else {
                    // An unsuccessful reply shows the error text that the server returned.
                    iHomeSearchView.show( json.getErrorText());
                }
            }
        });
    }

    @Override
    public void getSearchAudio(int page, int pageSize, String searchType, String AudioName) {
        SearchHisBean searchHisBean = new SearchHisBean();
        searchHisBean.setKey(AudioName);
        searchHisBean.setDate(new Date());
        DBUtils.getInstance().addSearchHis(searchHisBean);
        new NetWorks(mBaseurl);
        NetWorks.getSearchAudioList(FBReaderApplication.token, page, pageSize, searchType, AudioName, new Observer<AudioListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHomeSearchView.show("服务器异常");

            }

            @Override
            public void onNext(AudioListJson json) {
                if (json.getSuccess()) {
                    iHomeSearchView.showSearchAudio(json.getList(), json.getTotalCount());
                }else {
                    iHomeSearchView.show( json.getErrorText());
                }
            }
        });
    }

    @Override
    public void getSearchHistory() {

        List<SearchHisBean> searchHisBeens = DBUtils.getInstance().getSearchHis();
        iHomeSearchView.showSearchHistory(searchHisBeens);

    }

    @Override
    public void deleteSearchHistory() {
        DBUtils.getInstance().deleteSearchHis();
        // The history is read back after the delete, so the view shows exactly what the store
        // still holds.
        List<SearchHisBean> searchHisBeens = DBUtils.getInstance().getSearchHis();
        iHomeSearchView.showSearchHistory(searchHisBeens);
    }

    @Override
    public void getSearchResult(int page, int pageSize, String searchType, String searchKey) {
        SearchHisBean searchHisBean = new SearchHisBean();
        searchHisBean.setKey(searchKey);
        searchHisBean.setDate(new Date());
        DBUtils.getInstance().addSearchHis(searchHisBean);
        new NetWorks(mBaseurl);
        // The book search runs first. The audio search below is sent only from a successful book
        // reply, so the two requests are never in flight at the same time.
        NetWorks.getSearchBookList(FBReaderApplication.token, page, pageSize, searchType, searchKey, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHomeSearchView.show("服务器异常");
            }

            @Override
            public void onNext(BookListJson json) {
                if (json.getSuccess()) {
                    iHomeSearchView.showSearchBook(json.getList(), json.getTotalCount());
                    // Reuses the page, page size, type and key of the book search. The anonymous
                    // observers capture these parameters, so they must not be reassigned in this
                    // method.
                    new NetWorks(mBaseurl);
                    NetWorks.getSearchAudioList(FBReaderApplication.token, page, pageSize, searchType, searchKey, new Observer<AudioListJson>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            iHomeSearchView.show("服务器异常");

                        }

                        // This json parameter shadows the outer book reply.
                        @Override
                        public void onNext(AudioListJson json) {
                            if (json.getSuccess()) {
                                iHomeSearchView.showSearchAudio(json.getList(), json.getTotalCount());
                                // Reached only when both searches succeed; if either one fails,
                                // the view gets a message instead.
                                iHomeSearchView.showSearchResult();
                            }else {
                                iHomeSearchView.show( json.getErrorText());
                            }
                        }
                    });
                }else {
                    iHomeSearchView.show( json.getErrorText());
                }
            }
        });
    }

}
