/*
 * Loads pages of popular books ranked by day, week, month or all time, and passes each page with
 * the total book count to the view. getHotBook picks one of four fetch methods from a numeric
 * type. Each fetch calls a static NetWorks method with the shared login token and the paging
 * values. A failed request or an unsuccessful reply ends the loading state through stopLoad; a
 * successful reply goes only to showHotBook.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.onlinebookstore.bean.BookListJson;
import com.ixneren.onlinebookstore.contract.HotBookContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class HotBookPresenter implements HotBookContract.Presenter {

    HotBookContract.View iHotBookView;

    /**
     * Leaves iHotBookView null, and each callback below dereferences that field.
     */
    public HotBookPresenter() {
    }

    public HotBookPresenter(HotBookContract.View iHotBookView) {
        this.iHotBookView = iHotBookView;
    }

    /**
     * The four fetches share the same reply handling and differ only in the ranking endpoint, so
     * edits to that handling must be repeated in each one.
     */
    @Override
    public void getTotalHotBook(int rowsPerPage, int pageIndex) {
        NetWorks.getHotBookOrderByTotal(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Completion is ignored; only this path and the unsuccessful-reply branch call
                // stopLoad.
                iHotBookView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    // The page and the server's total count go to the view together.
                    iHotBookView.showHotBook(bookListJson.getList(), bookListJson.getTotalCount());
                }else {
                    iHotBookView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getWeekHotBook(int rowsPerPage, int pageIndex) {
        NetWorks.getHotBookOrderByWeek(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<BookListJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHotBookView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iHotBookView.showHotBook(bookListJson.getList(), bookListJson.getTotalCount());
                }else {
                    iHotBookView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getDayHotBook(int rowsPerPage, int pageIndex) {
        NetWorks.getHotBookOrderByDay(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<BookListJson>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHotBookView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iHotBookView.showHotBook(bookListJson.getList(), bookListJson.getTotalCount());
                }else {
                    iHotBookView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getMonthHotBook(int rowsPerPage, int pageIndex) {
        NetWorks.getHotBookOrderByMonth(FBReaderApplication.token, rowsPerPage, pageIndex, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iHotBookView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iHotBookView.showHotBook(bookListJson.getList(), bookListJson.getTotalCount());
                }else {
                    iHotBookView.stopLoad();
                }
            }
        });
    }

    /**
     * Type 0 is day, 1 week, 2 month and 3 all time; for example, getHotBook(3, 10, 1) runs
     * getTotalHotBook(10, 1). An unknown type sends nothing and never calls stopLoad.
     */
    @Override
    public void getHotBook(int type, int rowsPerPage, int pageIndex) {
        switch (type) {
            case 0:
                getDayHotBook(rowsPerPage,pageIndex);
                break;
            case 1:
                getWeekHotBook(rowsPerPage,pageIndex);
                break;
            case 2:
                getMonthHotBook(rowsPerPage,pageIndex);
                break;
            case 3:
                getTotalHotBook(rowsPerPage,pageIndex);
                break;
        }
    }
}
