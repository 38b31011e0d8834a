/*
 * Fetches one page of authors for the View given to the constructor. getAuthors builds a NetWorks
 * client on mBaseurl, which is copied from WebParams.SERVER_URL when the presenter is created, and
 * sends FBReaderApplication.token with page and pageSize. Only a successful AuthorListJson reaches
 * showAuthors.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.bean.AuthorListJson;
import com.ixneren.onlinebookstore.contract.AuthorContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class AuthorPresenter implements AuthorContract.Presenter {

    String mBaseurl = WebParams.SERVER_URL;
    AuthorContract.View iAuthorView;
    public AuthorPresenter(AuthorContract.View iAuthorView) {
        this.iAuthorView = iAuthorView;
    }

    @Override
    public void getAuthors(int page, final int pageSize) {
        NetWorks netWorks = new NetWorks(mBaseurl);
        netWorks.getAuthorList(FBReaderApplication.token, page, pageSize, new Observer<AuthorListJson>() {
            @Override
            public void onCompleted() {

            }

            // A failed request makes no call on the View, and an unsuccessful response is dropped
            // the same way in onNext.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AuthorListJson authorJson) {
                if(authorJson.getSuccess()) {
                    // The server's count of all authors, not the size of this page.
                    iAuthorView.showAuthors(authorJson.getList(), authorJson.getTotalCount());
                }
            }
        });
    }
}
