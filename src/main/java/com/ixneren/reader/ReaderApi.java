/*
 * Declares the Retrofit endpoints for reading: book content, saved reading progress and its
 * reporting, pushed and theme book lists, and audio episode progress, lists and play URLs. Each
 * method returns an RxJava Observable that makes the request when subscribed. Placeholders in the
 * path are filled from the matching @Path arguments, and @Query arguments are appended to the
 * query string. host is sent on every call, and token on all but readBook.
 */
package com.ixneren.reader;

import com.ixneren.onlinebookstore.bean.EpisodesListJson;
import com.ixneren.onlinebookstore.bean.ObjectJsonResult;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ReaderApi {

    /**
     * A leading slash makes Retrofit resolve the path from the host root, dropping any path in the
     * base URL. Paths without it are appended to the base URL's path.
     */
    @GET("/book/booknotice/listPushedBook/{beginDate}")
    Observable<RecomBooksResult> recomBooks(@Path("beginDate") String beginDate,
                                            @Query("host") String host,
                                            @Query("token") String token,
                                            @Query("security") String security,
                                            @Query("page") int page,
                                            @Query("pageSize") int pageSize);

    /**
     * 在线阅读接口
     */
    @GET("book/readBook/{shId}/{bookType}")
    Observable<String> readBook(@Path("shId") String shid,
                                @Path("bookType") String booktype,
                                @Query("host") String host,
                                @Query("index") long index,
                                @Query("read") int read,
                                @Query("returnUrl") String retrunurl
    );

    /**
     * The caller supplies the accept header value, and here page is an int while the other book
     * calls take a long.
     */
    @GET("/v3/book/content/{bookId}/{type}/{page}")
    Observable<String> readBookOnline(@Header("accept") String accept,
                                @Path("bookId") String bookId,
                                @Path("type") String type,
                                @Path("page") int page,
                                @Query("host") String host,
                                @Query("token") String token,
                                @Query("cmptCode") String cmptCode

    );

    /**
     * 获取所有类型的阅读进度
     */
    @GET("book/readProgress/{bookShId}")
    Observable<ReadProgressResult> readProgress(@Path("bookShId") String shid,
                                                @Query("host") String host,
                                                @Query("token") String token,
                                                @Query("security") String security
    );

    /***
     * 阅读上报
     */
    @PUT("book/resourceOperateLog/{bookShId}/{bookType}/{page}")
    Observable<String> uploadBookProgress(@Path("bookShId") String shId,
                                          @Path("bookType") String type,
                                          @Path("page") long page,
                                          @Query("host") String host,
                                          @Query("token") String token,
                                          @Query("security") String security
    );

    /**
     * Sends the same request as getAudioProgress.
     */
    @GET("audio/audioEpisode/{audioShId}")
    Observable<String> getAudioProgress(@Path("audioShId") String audioShId, @Query("host") String host, @Query("token") String token);

    @GET("audio/audioEpisode/{audioShId}")
    Observable<String> getAudioProgressFix(@Path("audioShId") String audioShId, @Query("host") String host, @Query("token") String token);

    /**
     * Stores the given episode as the audio's progress, using PUT with no body.
     */
    @PUT("audio/audioEpisode/{audioShId}/{episodeShId}")
    Observable<String> uploadAudioProgress(@Path("audioShId") String audioShId, @Path("episodeShId") String episodeShId,
                                           @Query("host") String host, @Query("token") String token);

    /**
     * Same PUT as uploadAudioProgress plus a timestamp query parameter from the caller.
     */
    @PUT("audio/audioEpisode/{audioShId}/{episodeShId}")
    Observable<String> uploadAudioProgressFix(@Path("audioShId") String audioShId, @Path("episodeShId") String episodeShId, @Query("timestamp") long t,
                                              @Query("host") String host, @Query("token") String token);

    /**
     * Lists episodes page by page, with page and pageSize sent as query parameters.
     */
    @GET("audio/listEpisodes/{shId}")
    Observable<EpisodesListJson> getEpisodesList(@Path("shId") String shId, @Query("host") String host,
                                                 @Query("token") String token,
                                                 @Query("page") int page,
                                                 @Query("pageSize") int pagesize);

    /**
     * The album and episode ids fill the two path segments in that order.
     */
    @GET("audio/playUrl/{aShId}/{eShId}")
    Observable<ObjectJsonResult> getEpisodesDownUrl(@Path("aShId") String shId, @Path("eShId") String aSeid,
                                                    @Query("host") String host, @Query("token") String token);

    /**
     * 主题书单
     *
     * @param resourceGroup 资源分组
     * @param host          host
     * @param token         认证token
     * @param page          page
     * @param pagesize      pageSize
     */
    @GET("thematic/activity/{resourceGroup}")
    Observable<ThemeBooksResult> loadThemeBooks(@Path("resourceGroup") String resourceGroup,
                                                @Query("host") String host,
                                                @Query("token") String token,
                                                @Query("page") int page,
                                                @Query("pageSize") int pagesize);

}
