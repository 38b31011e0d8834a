/*
 * Fetches the book or audio category list for a parent id and shows it on the classify view. Both
 * requests stop the view's refresh on completion and on error. A response without success shows
 * nothing.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.bean.ClassifyListJson;
import com.ixneren.onlinebookstore.contract.ClassifyContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class ClassifyPresenter implements ClassifyContract.Presenter {

    /**
     * Read once when the presenter is created and used for both requests.
     */
    String mBaseurl = WebParams.SERVER_URL;

    ClassifyContract.View iClassifyView;

    public ClassifyPresenter(ClassifyContract.View iClassifyView) {
        this.iClassifyView = iClassifyView;
    }

    @Override
    public void getBookClassify(int parentId) {
        new NetWorks(mBaseurl);
        NetWorks.getBookClassifyList(FBReaderApplication.token, parentId, new Observer<ClassifyListJson>() {
            @Override
            public void onCompleted() {
                // RxJava calls onCompleted after onNext on a normal finish, and onError instead of
                // it on failure, so each request stops refresh exactly once.
                iClassifyView.stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                iClassifyView.stopRefresh();
            }

            @Override
            public void onNext(ClassifyListJson classifyListJson) {
                // An unsuccessful response leaves the current list unchanged.
                if (classifyListJson.getSuccess()) {
                    iClassifyView.showClassify(classifyListJson.getList());
                }
            }
        });
    }

    @Override
    public void getAudioClassify(int parentId) {
        new NetWorks(mBaseurl);
        // Same flow as getBookClassify, against the audio endpoint.
        NetWorks.getAudioClassifyList(FBReaderApplication.token, parentId, new Observer<ClassifyListJson>() {
            @Override
            public void onCompleted() {
                iClassifyView.stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                iClassifyView.stopRefresh();
            }

            @Override
            public void onNext(ClassifyListJson classifyListJson) {
                if (classifyListJson.getSuccess()) {
                    iClassifyView.showClassify(classifyListJson.getList());
                }
            }
        });
    }
}
