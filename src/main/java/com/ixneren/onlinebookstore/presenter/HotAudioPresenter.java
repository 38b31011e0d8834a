/*
 * Loads pages of popular audio items ranked by day, week, month or all time, and passes each page
 * to the view with the total item count. getHotAudio maps a numeric type to one of four fetch
 * methods. Each fetch sends the shared login token and the paging values through a static NetWorks
 * call. A fetch ends the view's loading state itself only on a failed request or an unsuccessful
 * reply; on success it calls only showHotAudio.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.onlinebookstore.bean.HotAudioListJson;
import com.ixneren.onlinebookstore.contract.HotAudioContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class HotAudioPresenter implements HotAudioContract.Presenter {
    HotAudioContract.View iHotAudioView;

    /**
     * Leaves iHotAudioView null, and every callback below dereferences that field.
     */
    public HotAudioPresenter() {
    }

    public HotAudioPresenter(HotAudioContract.View iHotAudioView) {
        this.iHotAudioView = iHotAudioView;
    }

    /**
     * The four fetch methods differ only in the NetWorks method they call, so a change to reply
     * handling has to be made in each of them.
     */
    @Override
    public void getTotalHotAudio(int rowsPerPage, int pageIndex) {
        NetWorks.getHotAudioOrderByTotal(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<HotAudioListJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // onCompleted does nothing, so the failure paths are the only places this
                // presenter calls stopLoad.
                iHotAudioView.stopLoad();
            }

            @Override
            public void onNext(HotAudioListJson audioListJson) {
                if (audioListJson.getSuccess()) {
                    // The list and its total count go to the view in one call.
                    iHotAudioView.showHotAudio(audioListJson.getList(), audioListJson.getTotalCount());
                }else {
                    iHotAudioView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getWeekHotAudio(int rowsPerPage, int pageIndex) {
        NetWorks.getHotAudioOrderByWeekly(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<HotAudioListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHotAudioView.stopLoad();
            }

            @Override
            public void onNext(HotAudioListJson audioListJson) {
                if (audioListJson.getSuccess()) {
                    iHotAudioView.showHotAudio(audioListJson.getList(), audioListJson.getTotalCount());
                }else {
                    iHotAudioView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getDayHotAudio(int rowsPerPage, int pageIndex) {
        NetWorks.getHotAudioOrderByDay(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<HotAudioListJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHotAudioView.stopLoad();
            }

            @Override
            public void onNext(HotAudioListJson audioListJson) {
                if (audioListJson.getSuccess()) {
                    iHotAudioView.showHotAudio(audioListJson.getList(), audioListJson.getTotalCount());
                }else {
                    iHotAudioView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getMonthHotAudio(int rowsPerPage, int pageIndex) {
        NetWorks.getHotAudioOrderByMonth(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<HotAudioListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHotAudioView.stopLoad();
            }

            @Override
            public void onNext(HotAudioListJson audioListJson) {
                if (audioListJson.getSuccess()) {
                    iHotAudioView.showHotAudio(audioListJson.getList(), audioListJson.getTotalCount());
                }else {
                    iHotAudioView.stopLoad();
                }
            }
        });
    }

    /**
     * Type 0 is day, 1 week, 2 month and 3 all time; for example, getHotAudio(1, 20, 2) runs
     * getWeekHotAudio(20, 2). Any other type sends no request and calls nothing on the view, so
     * stopLoad is not called either.
     */
    @Override
    public void getHotAudio(int type, int rowsPerPage, int pageIndex) {
        switch (type) {
            case 0:
                getDayHotAudio(rowsPerPage, pageIndex);
                break;
            case 1:
                getWeekHotAudio(rowsPerPage, pageIndex);
                break;
            case 2:
                getMonthHotAudio(rowsPerPage, pageIndex);
                break;
            case 3:
                getTotalHotAudio(rowsPerPage, pageIndex);
                break;
        }
    }
}
