/*
 * Retrofit declaration of the shelf, history and collection endpoints, returning RxJava 2
 * Observables, plus string keys naming list kinds. Every request sends host and token as query
 * parameters. The history and collection lists are fetched one page at a time through page and
 * pageSize.
 */
package com.ixneren.shelf2;

import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.shelves.bean.BookShelfJsonResult;
import com.ixneren.shelves.bean.ViewBookListJson;

import io.reactivex.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShelfApi {

    // 本地记录
    String LOCAL_BOOK = "local_book";

    String LOCAL_AUDIO = "local_audio";

    // 在线书城
    String TAB_BOOK_STORE = "tab_book_store";

    // 阅读记录
    String RECORD_BOOK = "record_book";
    String RECORD_AUDIO = "record_book";

    // 回收站
    String RESTORE_BOOK = "restore_book";
    String RESTORE_AUDIO = "restore_audio";

    // 收藏夹
    String COLLECTION_BOOK = "collection_book";
    String COLLECTION_AUDIO = "collection_audio";

    // 本地书架
    @GET("bookShelf/book/{sequenceNo}")
    Observable<BookShelfJsonResult> getLocalBookRecords(@Path("sequenceNo") String sequenceNo,
                                                        @Query("host") String host,
                                                        @Query("token") String token);

    /**
     * Same path parameter and query parameters as getLocalBookRecords, but under the audio path,
     * and it returns the same BookShelfJsonResult type.
     */
    @GET("bookShelf/audio/{sequenceNo}")
    Observable<BookShelfJsonResult> getLocalAudioRecords(@Path("sequenceNo") String sequenceNo,
                                                         @Query("host") String host,
                                                         @Query("token") String token);

    // 浏览记录
    @GET("book/history")
    Observable<ViewBookListJson> getViewRecords(@Query("host") String host,
                                                @Query("token") String token,
                                                @Query("page") int page,
                                                @Query("pageSize") int pageSize);

    /**
     * Retrofit expands the Long[] into one ids query parameter per element; for example, {4, 9}
     * becomes ids=4&ids=9.
     */
    @DELETE("book/delete/history")
    Observable<JsonResult> deleteViewRecords(@Query("host") String host,
                                             @Query("ids") Long[] ids,
                                             @Query("token") String token);

    // 收藏列表
    @GET("book/collectionList")
    Observable<ViewBookListJson> getCollections(@Query("host") String host,
                                                @Query("token") String token,
                                                @Query("page") int page,
                                                @Query("pageSize") int pageSize);


    /**
     * Same id encoding as deleteViewRecords; only the path differs.
     */
    @DELETE("book/delete/collectionList")
    Observable<JsonResult> deleteCollections(@Query("host") String host,
                                             @Query("ids") Long[] ids,
                                             @Query("token") String token);

}
