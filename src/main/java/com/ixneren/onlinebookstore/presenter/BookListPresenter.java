/*
 * Loads paged book lists for a list screen from several server endpoints and passes each page,
 * with its total count, to the view. getMoreBook picks the endpoint: a non-null code wins, then a
 * nonzero category id, then a nonzero author id, and only then the screen title. categoryId and
 * authorId are set through setters after construction, so they must be set before getMoreBook runs
 * for the choice to take them into account. Failed responses show the server's error text, and
 * network errors stop the view's loading indicator.
 */
package com.ixneren.onlinebookstore.presenter;

import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.onlinebookstore.bean.BookListJson;
import com.ixneren.onlinebookstore.contract.BookListContract;
import com.ixneren.retrofit2_rxjava_okhttp3.NetWorks;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;

public class BookListPresenter implements BookListContract.Presenter {

    BookListContract.View iBookListView;
    /**
     * Together with code and authorId, this selects the endpoint in getMoreBook; 0 and null mean
     * unset.
     */
    long categoryId;
    String code;

    long authorId;

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    /**
     * code may be null; a non-null code sends every getMoreBook call to the prize endpoint.
     */
    public BookListPresenter(BookListContract.View iBookListView,  String code) {
        this.iBookListView = iBookListView;
        this.code = code;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void getNewBook(int PageNo, int PageSize) {
        new NetWorks(WebParams.SERVER_URL);
        // Search with empty strings for both filter arguments, which this presenter uses as the
        // new-book list.
        NetWorks.getSearchBookList(FBReaderApplication.token, PageNo, PageSize,"","", new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every list load calls stopLoad on a network error. A successful
                // page does not call stopLoad here.
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    iBookListView.showMessage(bookListJson.getErrorText());
                    // Like the hot list, a failed search response also stops loading; the other
                    // loads only show the message.
                    iBookListView.stopLoad();
                }
            }
        });
    }

    @Override
    public void getHotBook(int PageNo, int PageSize) {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getHotBookList(FBReaderApplication.token, PageNo, PageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    // Loading is stopped before the message is shown, as in the search load.
                    iBookListView.stopLoad();
                    iBookListView.showMessage(bookListJson.getErrorText());

                }
            }
        });
    }

    @Override
    public void getRecommendBook(int PageNo, int PageSize) {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getRecommendBook(FBReaderApplication.token, PageNo, PageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            // Network errors call stopLoad. The new-shelf, prize,
            // category, author and classic loads behave the same way.
            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    // A failed response shows only the message; loading is not stopped here.
                    iBookListView.showMessage(bookListJson.getErrorText());
                }
            }
        });
    }

    public void getNewShelfBook(int pageNo, int pageSize) {
        new NetWorks(WebParams.SERVER_URL);
        NetWorks.getNewBookList(FBReaderApplication.token, pageNo, pageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    iBookListView.showMessage(bookListJson.getErrorText());
                }
            }
        });
    }

    @Override
    public void getMoreBook(String title, int PageNo, int PageSize) {
        // Priority order is code, categoryId, authorId, then title. For example, with code null,
        // categoryId 0 and authorId 7, page 2 goes to getAuthorBook(7, 2, size) whatever the title
        // is.
        if (code != null) {
            getPrizeBook(code, PageNo, PageSize);
            return;
        }


        if (categoryId != 0) {
            getClassifyBook(categoryId,PageNo , PageSize);
            return;
        }

        if (authorId != 0) {
            getAuthorBook(authorId, PageNo, PageSize);
            return;
        }
        // A title that matches none of the three cases sends no request, so the view gets neither
        // data nor stopLoad. A null title throws when the switch evaluates it.
        switch (title) {
            case "新书速递":
                getNewShelfBook(PageNo, PageSize);
                break;
            case "重磅推荐":
                getRecommendBook(PageNo, PageSize);
                break;
            case "新时代经典":
                getClassic(PageNo, PageSize);
                break;
        }
    }

    @Override
    public void getPrizeBook(String prizeCode, int pageNo, int pageSize) {
        new NetWorks(WebParams.SERVER_URL);
        // Called directly, or through getMoreBook with the code given to the constructor.
        NetWorks.getPrizeBook(prizeCode, FBReaderApplication.token, pageNo, pageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    iBookListView.showMessage(bookListJson.getErrorText());
                }
            }
        });
    }

    public void getClassifyBook(long classCode, int pageNo, int pageSize) {
        new NetWorks(WebParams.SERVER_URL);
        // classCode is the category id; getMoreBook passes categoryId here.
        NetWorks.getClassifyBook(classCode, FBReaderApplication.token, pageNo, pageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    iBookListView.showMessage(bookListJson.getErrorText());
                }
             }
        });
    }

    @Override
    public void getAuthorBook(Long authorId, int pageNo, int pageSize) {
        new NetWorks(WebParams.SERVER_URL);
        // getMoreBook's long authorId is autoboxed into this Long parameter.
        NetWorks.getAuthorBook(authorId, FBReaderApplication.token, pageNo, pageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    iBookListView.showMessage(bookListJson.getErrorText());
                }
            }
        });
    }

    public void getClassic(int pageNo, int pageSize) {
        new NetWorks(WebParams.SERVER_URL);
        // Serves the third title case in getMoreBook.
        NetWorks.getClassicBookList(FBReaderApplication.token, pageNo, pageSize, new Observer<BookListJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                iBookListView.stopLoad();
            }

            @Override
            public void onNext(BookListJson bookListJson) {
                if (bookListJson.getSuccess()) {
                    iBookListView.showBookList(bookListJson.getList(), bookListJson.getTotalCount());
                } else {
                    iBookListView.showMessage(bookListJson.getErrorText());
                }
            }
        });
    }
}
