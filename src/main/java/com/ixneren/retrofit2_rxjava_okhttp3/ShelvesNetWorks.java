/*
 * Wraps the bookshelf REST endpoints. Each static method forwards its arguments to the matching
 * call on a Retrofit-built NetService, which returns an RxJava 1 Observable. It then hands that
 * Observable to setSubscribe, which runs the request off the main thread and delivers the result
 * to the caller's Observer on the Android main thread. The service lives in static state that only
 * the constructor sets. An instance must therefore be constructed before any static call, and each
 * later construction re-points every caller to the new base URL.
 */
package com.ixneren.retrofit2_rxjava_okhttp3;

import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.shelves.bean.BookShelfJsonResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 书架服务相关
 */
public class ShelvesNetWorks extends RetrofitUtils {
    protected static String API_SERVER = "";
    /**
     * Shared by all the static request methods. It is null until the constructor runs, so calling
     * any of them earlier throws a NullPointerException.
     */
    protected  static NetService service;

    public ShelvesNetWorks(String apiServerUrl) {
        API_SERVER = apiServerUrl;
        // getRetrofit, inherited from RetrofitUtils, builds the client for this base URL, and
        // create generates the NetService implementation from its annotations.
        service = getRetrofit(API_SERVER).create(NetService.class);
    }


    //上传当前阅读进度
    public static void putReadProgress(String bookShId, String bookType, String info, String token, Observer<JsonResult> observer) {
        // bookShId, bookType and info each become one path segment, and token is sent as a query
        // parameter.
        Observable<JsonResult> onservable = service.putReadProgress(bookShId, bookType, info, token);
        setSubscribe(onservable, observer);
    }


    public static void putBookShelf(String sequenceNo, RequestBody body, String token, Observer<JsonResult> observer) {

        // body is sent as the POST payload, using the JSON Content-Type header declared on
        // NetService.putBookShelf.
        Observable<JsonResult> onservable = service.putBookShelf(sequenceNo, body, token);
        setSubscribe(onservable, observer);
    }

    public static void putAudioShelf(String sequenceNo, RequestBody body, String token, Observer<JsonResult> observer) {

        Observable<JsonResult> onservable = service.putAudioShelf(sequenceNo, body, token);
        setSubscribe(onservable, observer);
    }

    /* 首次安装初始化书架同步 */
    public static void putFirstInstall(String sequenceNo, String token, Observer<JsonResult> observer) {

        Observable<JsonResult> onservable = service.putFirstInstall(sequenceNo, token);
        setSubscribe(onservable, observer);
    }


    public static void getBookShelf(String sequenceNo, String token, Observer<BookShelfJsonResult> observer) {
        Observable<BookShelfJsonResult> onservable = service.getBookShelf(sequenceNo, token);
        setSubscribe(onservable, observer);
    }

    public static void getAudioShelf(String sequenceNo, String token, Observer<BookShelfJsonResult> observer) {
        Observable<BookShelfJsonResult> onservable = service.getAudioShelf(sequenceNo, token);
        setSubscribe(onservable, observer);
    }


    public static void deleteBookShelf(String sequenceNo, String ids, String token, Observer<JsonResult> observer) {
        // All ids travel in a single bookIds query value, so the caller passes them as one string.
        Observable<JsonResult> onservable = service.deleteBookShelf(sequenceNo, ids, token);
        setSubscribe(onservable, observer);
    }

    public static void deleteAudioShelf(String sequenceNo, String ids, String token, Observer<JsonResult> observer) {
        Observable<JsonResult> onservable = service.deleteAudioShelf(sequenceNo, ids, token);
        setSubscribe(onservable, observer);
    }


    /**
     * No request is made until subscribe runs here. In RxJava the subscribeOn nearest the source
     * decides where subscription happens, so the call runs on the io scheduler. observeOn then
     * moves onNext, onError and onCompleted to the main thread, so the observer may touch views.
     */
    public static <T> void setSubscribe(Observable<T> ob, Observer<T> observer) {
        ob.subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    private interface NetService {
        //上传当前阅读进度
        @PUT("book/readProgress/{bookShId}/{bookType}/{info}")
        Observable<JsonResult> putReadProgress(@Path("bookShId") String bookShId, @Path("bookType") String bookType, @Path("info") String info, @Query("token") String token);

        //添加
        @Headers("Content-Type: application/json")
        @POST("bookShelf/book/{sequenceNo}")
        Observable<JsonResult> putBookShelf(@Path("sequenceNo") String sequenceNo, @Body RequestBody body, @Query("token") String token);

        @Headers("Content-Type: application/json")
        @POST("bookShelf/audio/{sequenceNo}")
        Observable<JsonResult> putAudioShelf(@Path("sequenceNo") String sequenceNo, @Body RequestBody body, @Query("token") String token);


        /**
         * A POST with no body: only the sequence number and token identify the shelf to
         * initialise.
         */
        @POST("bookShelf/init/{sequenceNo}")
        Observable<JsonResult> putFirstInstall(@Path("sequenceNo") String sequenceNo, @Query("token") String token);


        @GET("bookShelf/book/{sequenceNo}")
        Observable<BookShelfJsonResult> getBookShelf(@Path("sequenceNo") String sequenceNo, @Query("token") String token);

        @GET("bookShelf/audio/{sequenceNo}")
        Observable<BookShelfJsonResult> getAudioShelf(@Path("sequenceNo") String sequenceNo, @Query("token") String token);


        @DELETE("bookShelf/book/{sequenceNo}")
        Observable<JsonResult> deleteBookShelf(@Path("sequenceNo") String sequenceNo, @Query("bookIds") String ids, @Query("token") String token);

        @DELETE("bookShelf/audio/{sequenceNo}")
        Observable<JsonResult> deleteAudioShelf(@Path("sequenceNo") String sequenceNo, @Query("audioIds") String ids, @Query("token") String token);

    }
}
