/*
 * Exposes one static method per backend call of a book and audio service. Each method builds a
 * Retrofit Observable from the shared NetService proxy and passes it to setSubscribe, which runs
 * the request on a background scheduler and delivers the parsed response to the caller's Observer
 * on the Android main thread. The private NetService interface maps each call to an HTTP verb, a
 * relative path and its path or query parameters, and every method there takes the token as a
 * query parameter. The proxy is static and only the constructor sets it, so a NetWorks must be
 * constructed with the server host before any static method is called. A private helper turns a
 * parameter map into a JSON string and logs it.
 */
package com.ixneren.retrofit2_rxjava_okhttp3;

import com.ixneren.onlinebookstore.Log;
import com.ixneren.onlinebookstore.bean.AudioDetailJson;
import com.ixneren.onlinebookstore.bean.AudioListJson;
import com.ixneren.onlinebookstore.bean.AuthorListJson;
import com.ixneren.onlinebookstore.bean.BannerJson;
import com.ixneren.onlinebookstore.bean.BookDetailJson;
import com.ixneren.onlinebookstore.bean.BookListJson;
import com.ixneren.onlinebookstore.bean.BoutiqueJsonResult;
import com.ixneren.onlinebookstore.bean.ChapterJsonResult;
import com.ixneren.onlinebookstore.bean.ClassifyListJson;
import com.ixneren.onlinebookstore.bean.EpisodesListJson;
import com.ixneren.onlinebookstore.bean.HomeJsonResult;
import com.ixneren.onlinebookstore.bean.HotAudioListJson;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.onlinebookstore.bean.ObjectJsonResult;
import com.ixneren.onlinebookstore.bean.ResourceUrlJson;
import com.ixneren.shelves.bean.ViewBookListJson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Apart from the constructor every member is static, so callers reach the network through the
 * class and the constructed instance holds no state of its own.
 */
public class NetWorks extends RetrofitUtils {

    /**
     * Base URL last passed to the constructor; it is empty until the first construction and is
     * overwritten by each later one.
     */
    protected static String API_SERVER = "";

    /**
     * Cache-Control value that accepts only a cached response, up to a day stale. CACHE_STALE_SEC
     * is a compile-time constant, so it is inlined here even though it is declared below, and the
     * text ends in max-stale=86400 rather than 0.
     */
    protected static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + NetWorks.CACHE_STALE_SEC;
    /**
     * Cache-Control value that treats any stored copy as already expired, so a cache must
     * revalidate with the server before reusing it.
     */
    protected static final String CACHE_CONTROL_NETWORK = "max-age=0";
    /**
     * Staleness limit in seconds: 60 * 60 * 24 * 1 = 86400, one day; the 1L factor makes the
     * product a long.
     */
    protected static final long CACHE_STALE_SEC = 60 * 60 * 24 * 1L;

    /**
     * Retrofit proxy shared by every static method. It stays null until a NetWorks is constructed,
     * and any request method called before that throws a NullPointerException.
     */
    protected static NetService service;

    /**
     * Stores the host, builds a Retrofit for it through the inherited getRetrofit and replaces the
     * shared service, so every later call from anywhere goes to this host.
     */
    public NetWorks(String host) {
        API_SERVER = host;
        Retrofit retrofit = getRetrofit(API_SERVER);
        // create returns a dynamic proxy whose methods turn the NetService annotations into
        // requests against the Retrofit base URL.
        service = retrofit.create(NetService.class);
    }

    /*过刊*/
    public static void getJournalUrl(String token, Observer<ObjectJsonResult> observer){
        // Each wrapper only builds the Observable and subscribes the caller's observer. The parsed
        // body arrives in onNext and any failure in onError, both on the main thread.
        Observable<ObjectJsonResult> journalUrl = service.getJournalUrl(token);
        setSubscribe(journalUrl,observer);
    }

    /*热议书单*/
    public static void getHotBookList(String token ,int page,int pageSize, Observer<BookListJson> subscriber){
        // page and pageSize are passed straight through as query parameters with no range check,
        // so zero or negative values reach the server unchanged.
        Observable<BookListJson> hotBookList = service.getHotBookList(token,page,pageSize);
        setSubscribe(hotBookList, subscriber);
    }

    /*有声书详情*/
    public static void getAudioDetail(String token, String audioShId, Observer<AudioDetailJson> observer){
        // The wrapper takes the token first but the service method takes the id first, so the
        // arguments are reordered here. The id fills the {audioShId} path segment, which Retrofit
        // URL-encodes.
        Observable<AudioDetailJson> observable = service.getAudioDetail(audioShId,token);
        setSubscribe(observable,observer);
    }

    /*书籍详情*/
    public static void getBookDetail(String token, long bookId, String shId, Observer<BookDetailJson> observer){
        Observable<BookDetailJson> observable = service.getBookDetail(shId,token);
        setSubscribe(observable,observer);
    }

    /*新书速递*/
    public static void getNewBookList(String token ,int page,int pageSize, Observer<BookListJson> subscriber){
        // Same paging contract as the hot list, but against book/newBooks.
        Observable<BookListJson> hotBookList = service.getNewBookList(token,page,pageSize);
        setSubscribe(hotBookList, subscriber);
    }
    /*新声速递*/
    public static void getNewAudio(String token ,int pageNumber,int pageSize, Observer<AudioListJson> subscriber){
        Observable<AudioListJson> newAuodio = service.getRecommendAudio(token,pageNumber,pageSize);
        setSubscribe(newAuodio, subscriber);
    }
    /*作者列表*/
    public static void getAuthorList(String token ,int page,int pageSize,
                                     Observer<AuthorListJson> subscriber){
        // Same paging parameters against book/authors, parsed into AuthorListJson rather than a
        // book list.
        Observable<AuthorListJson> authorList = service.getAuthorList(token,page,pageSize);
        setSubscribe(authorList, subscriber);
    }
    /*推荐书籍*/
    public static void getRecommendBook(String token ,int page,int pageSize, Observer<BookListJson> subscriber){
        Observable<BookListJson> recommendBook = service.getRecommendBook(token,page,pageSize);
        setSubscribe(recommendBook, subscriber);
    }
    /*推荐有声书*/
    public static void getRecommendAudio(String token ,int page,int pageSize, Observer<AudioListJson> subscriber){
        // Recommended audio comes from audio/recommend and parses into AudioListJson.
        Observable<AudioListJson> recommendAudio = service.getRecommendAudio(token,page,pageSize);
        setSubscribe(recommendAudio, subscriber);
    }

    /*点开分类查询有声书列表*/
    public static void getClassifyAudioList(long parentId,long id,String  token,
                                            int page, int pageSize,Observer<AudioListJson> observer){
        // Both category ids become path segments, parent first. For example, parentId 2 and id 15
        // give the path /audio/2/15, with token, page and pageSize appended as query parameters.
        Observable<AudioListJson> observable = service.getClassifyAudioList(parentId,id,token,page,pageSize);
        setSubscribe(observable,observer);
    }

    /*获取Banner列表*/
    public static void getBannerList(String token,Observer<BannerJson> observer){
        // Only the token is sent; the banner request has no paging parameters.
        Observable<BannerJson> observable = service.getBannerList(token);
        setSubscribe(observable,observer);
    }

    /*获取书籍的分类列表*/
    public static void getBookClassifyList(String token, int pageSize,Observer<ClassifyListJson>observer){
        // The classify lists send pageSize but no page number.
        Observable<ClassifyListJson> observable = service.getBookClassifyList(token,pageSize);
        setSubscribe(observable,observer);
    }

    /* 获取有声书分类列表*/
    public static void getAudioClassifyList(String token,int pageSize,Observer<ClassifyListJson> observer){
        Observable<ClassifyListJson> observable = service.getAudioClassifyList(token,pageSize);
        setSubscribe(observable,observer);
    }

    /*精品书籍*/
    public static void getPrice(String token, int pageNumber, int pageSize, Observer<BoutiqueJsonResult> observer){
        // Queries book/prize through the service method getPrize and yields a BoutiqueJsonResult
        // rather than a BookListJson.
        Observable<BoutiqueJsonResult> category = service.getPrize(token, pageNumber, pageSize);
        setSubscribe(category,observer);
    }
    /*首页信息*/
    public static void getHomeList(String token, Observer<HomeJsonResult> observer){
        // Home data comes from book/index, with only the token as a parameter.
        Observable<HomeJsonResult> observable =  service.getHomeList(token);
        setSubscribe(observable,observer);
    }

    /*经典书籍*/
    public static void getClassicBookList(String token, int page, int pageSize, Observer<BookListJson> observer){
        Observable<BookListJson> classicBook = service.getClassicList(token, page, pageSize);
        setSubscribe(classicBook,observer);
    }
    //根据作者获取书籍列表
    public static void getAuthorBook(Long authorId,String token, int page, int pageSize, Observer<BookListJson> observer){
        // authorId is a boxed Long used as the {authorId} path segment. A null id therefore fails
        // the request, instead of being left out the way a null query value is.
        Observable<BookListJson> classicBook = service.getAuthorBook(authorId,token, page, pageSize);
        setSubscribe(classicBook,observer);
    }

    //获取奖项书籍列表
    public static void getPrizeBook(String code,String token, int page, int pageSize, Observer<BookListJson> observer){
        // code is sent as the code query parameter of book/prizeList, ahead of token and the
        // paging values.
        Observable<BookListJson> classicBook = service.getPrizeBook(code,token, page, pageSize);
        setSubscribe(classicBook,observer);
    }

    //根据分类id 获取书籍列表
    public static void getClassifyBook(Long categoryId,String token, int page, int pageSize, Observer<BookListJson> observer){
        // categoryId fills book/{categoryId}; as with authorId, a null value fails the request
        // rather than being dropped.
        Observable<BookListJson> classicBook = service.getClassifyBook(categoryId,token, page, pageSize);
        setSubscribe(classicBook,observer);
    }



    /*
     * 搜索书籍列表
     * */
    public static void getSearchBookList(String token, int page, int pageSize,String searchType,String searchKey,
                                         Observer<BookListJson> observer){
        // searchType and searchKey go out as the query parameters searchType and searchkey.
        // Retrofit percent-encodes them, so the caller does not need to escape spaces or non-ASCII
        // text, and a null value is left out of the URL.
        Observable<BookListJson> observable = service.getSearchBook(token, page, pageSize, searchType, searchKey);
        setSubscribe(observable,observer);
    }

    /*
     * 搜索有声书列表
     * */
    public static void getSearchAudioList(String token, int page, int pageSize,String searchType,String searchKey,
                                          Observer<AudioListJson> observer){
        // Same parameters as the book search, sent to audio/search and parsed into AudioListJson.
        Observable<AudioListJson> observable = service.getSearchAudio(token, page, pageSize, searchType, searchKey);
        setSubscribe(observable,observer);
    }

    /* 热播有声书列表*/
    public static void getPolularityAudioList(String token, int page, int pageSize, Observer<AudioListJson>observer){
        // Popular audio comes from audio/popularity with the usual token and paging query
        // parameters.
        Observable<AudioListJson> observable = service.getPolularityAudioList(token, page, pageSize);
        setSubscribe(observable,observer);
    }

    //书籍
    /*日榜*/
    public static void getHotBookOrderByDay(String token , int page, int pageSize, Observer<BookListJson> observer){
        Map<String, String> map = new HashMap<>();
        // Daily ranking from book/dayClick. The four book rankings differ only in the path segment
        // (dayClick, weeklyClick, monthClick or totalClick), and all return BookListJson.
        Observable<BookListJson> observable = service.getBookOrderByDayClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }
    /*周榜*/
    public static void getHotBookOrderByWeek(String token, int page, int pageSize, Observer<BookListJson> observer){
        Observable<BookListJson> observable = service.getBookOrderByWeekClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }
    /*月榜*/
    public static void getHotBookOrderByMonth(String token, int page, int pageSize, Observer<BookListJson> observer){
        Observable<BookListJson> observable = service.getBookOrderByMonthClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }

    /*总榜*/
    public static void getHotBookOrderByTotal(String token, int page, int pageSize, Observer<BookListJson> observer){
        Observable<BookListJson> observable = service.getBookOrderTotalClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }
    //有声书
    /*总榜*/
    public static void getHotAudioOrderByTotal(String token, int page, int pageSize, Observer<HotAudioListJson> observer){
        // The audio rankings mirror the book ones under audio/, but parse into HotAudioListJson
        // rather than AudioListJson.
        Observable<HotAudioListJson> observable = service.getAudioOrderTotalClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }
    /*日榜*/
    public static void getHotAudioOrderByDay(String token, int page, int pageSize, Observer<HotAudioListJson> observer){
        Observable<HotAudioListJson> observable = service.getAudioOrderDayClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }
    /*月榜*/
    public static void getHotAudioOrderByMonth(String token, int page, int pageSize, Observer<HotAudioListJson> observer){
        Observable<HotAudioListJson> observable = service.getAudioOrderMonthClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }
    /*周榜*/
    public static void getHotAudioOrderByWeekly(String token, int page, int pageSize, Observer<HotAudioListJson> observer){
        Observable<HotAudioListJson> observable = service.getAudioOrderWeeklyClick(token,page,pageSize);
        setSubscribe(observable,observer);
    }

    /**
     * Fetches a resource URL for one book. Unlike the paged lists, page is a path segment here:
     * shId X, bookType T and page 3 produce book/resourceUrl/X/T/3, with only the token as a query
     * parameter.
     */
    public static void getBookDownUrl(String token, String shId, String bookType ,int page,
                                      Observer<ResourceUrlJson> resourceUrl){
        Observable<ResourceUrlJson> observable = service.getBookDownUrl(shId,bookType,page,token);
        setSubscribe(observable,resourceUrl);
    }
    /*添加一本书到收藏*/
    public static void putCoolectionBook(String token, String shId, Observer<JsonResult> observer){
        // PUT and DELETE on the same book/collection/{shId} path add and remove one favourite, and
        // both answer with a plain JsonResult.
        Observable<JsonResult> observable = service.putCoolectionBook(shId,token);
        setSubscribe(observable,observer);
    }
    /* 取消书籍收藏*/
    public static void deleteCoolectionBook(String token, String shId, Observer<JsonResult> observer){
        Observable<JsonResult> observable = service.deleteCoolectionBook(shId,token);
        setSubscribe(observable,observer);
    }
    /* 批量取消书籍收藏*/
    public static void deleteAllCoolectionBook(String token, ArrayList<Long> ids, Observer<JsonResult> observer){
        // Retrofit expands the list into one ids parameter per element, so [3, 7] becomes
        // ids=3&ids=7. An empty or null list sends no ids parameter at all.
        Observable<JsonResult> observable = service.deleteAllCoolectionBook(ids,token);
        setSubscribe(observable,observer);
    }

    /**
     * Sends a DELETE to book/delete/history. The array is expanded into repeated ids parameters
     * just like the list form above, and a null array sends none.
     */
    public static void deleteAllViewHisBook(String token, Long[] ids, Observer<JsonResult> observer){
        Observable<JsonResult> observable = service.deleteAllViewBook(ids,token);
        setSubscribe(observable,observer);
    }

    /*有声书*/
    /*添加一本有声书到收藏*/
    public static void putCoolectionAudio(String token, String shId, Observer<JsonResult> observer){
        // Audio favourites use the same PUT and DELETE pair, under audio/collection/{shId}.
        Observable<JsonResult> observable = service.putCoolectionAudio(shId,token);
        setSubscribe(observable,observer);
    }
    /* 取消有声书收藏*/
    public static void deleteCoolectionAudio(String token, String shId, Observer<JsonResult> observer){
        Observable<JsonResult> observable = service.deleteCoolectionAudio(shId,token);
        setSubscribe(observable,observer);
    }


    /* 获取有声书的剧集列表*/
    public static void getEpisodesList(String token,String shId,int page,int pageSize, Observer<EpisodesListJson> observer){
        // shId is the path segment of audio/listEpisodes/{shId}, with token, page and pageSize as
        // query parameters.
        Observable<EpisodesListJson> observable = service.getEpisodesList(shId,token,page,pageSize);
        setSubscribe(observable, observer);
    }

    /* 剧集下载链接*/
    public static void getEpisodesDownUrl(String token,String audioShId,String audioEpisodeShId, Observer<ObjectJsonResult>observer){
        // Both ids become path segments of audio/episodeDownloadUrl, the audio id first and then
        // the episode id; the result is wrapped in ObjectJsonResult.
        Observable<ObjectJsonResult> observable = service.getEpisodesDownUrl(audioShId,audioEpisodeShId,token);
        setSubscribe(observable,observer);
    }

    /*获取剧集播放链接*/
    public static void getAudioPlayDownUrl(String token,String aShId,String eShId,Observer<ObjectJsonResult> observer){
        // Same two-id shape as the download link, but under audio/playUrl/{aShId}/{eShId}. The
        // values are bound through the @Path names, not the Java parameter names.
        Observable<ObjectJsonResult> observable = service.getAudioPlayDownUrl(aShId,eShId,token);
        setSubscribe(observable,observer);
    }

    /* 我的收藏列表*/
    public static void getMyCollection(String token,int page,int pageSize,Observer<ViewBookListJson> observer){
        // The collection and history lists both parse into ViewBookListJson and differ only in
        // path: book/collectionList versus book/history.
        Observable<ViewBookListJson> observable = service.getMyCollectionList(token, page, pageSize);
        setSubscribe(observable,observer);
    }
    /* 我的浏览*/
    public static void getMyView(String token,int page,int pageSize,Observer<ViewBookListJson> observer){
        Observable<ViewBookListJson> observable = service.getMyViewList(token, page, pageSize);
        setSubscribe(observable, observer);
    }

    /* 获取章节列表*/
    public static void getBookChapterList(String token , int page,int pageSize,long bookId,String shId,Observer<ChapterJsonResult> observer){
        // Chapters for shId are paged through page and pageSize query parameters against
        // book/chapter/{shId}.
        Observable<ChapterJsonResult> observable = service.getBookChapterList(shId,token,page,pageSize);
        setSubscribe(observable,observer);
    }

    //网络请求接口
    private interface NetService {
        //过刊
        @GET("magazine/index")
        Observable<ObjectJsonResult> getJournalUrl(@Query("token")String token);

        /* 热议书单*/
        @GET("book/popularity")
        Observable<BookListJson> getHotBookList(@Query("token") String token, @Query("page") int page
                , @Query("pageSize") int pageSize);

        /* 获取推荐书籍*/
        @GET("book/recommend")
        Observable<BookListJson> getRecommendBook(@Query("token") String token, @Query("page") int page
                , @Query("pageSize") int pageSize);

        /* 获取推荐有声书*/
        @GET("audio/recommend")
        Observable<AudioListJson> getRecommendAudio(@Query("token") String token, @Query("page") int page
                , @Query("pageSize") int pageSize);

        /* 作者列表*/
        @GET("book/authors")
        Observable<AuthorListJson> getAuthorList(@Query("token") String token, @Query("page") int page
                , @Query("pageSize") int pageSize);
        /* 有声书详情*/
           @GET("audio/{audioShId}")
           Observable<AudioDetailJson> getAudioDetail(@Path("audioShId") String audioShId, @Query("token") String token);
        /* 新书列表*/
        @GET("book/newBooks")
        Observable<BookListJson> getNewBookList(@Query("token") String token,@Query("page") int page
                ,@Query("pageSize") int pageSize);

        /* 获取有声書籍*/
        @GET("/audio/{parentId}/{id}")
        Observable<AudioListJson> getClassifyAudioList(@Path("parentId")long parentId, @Path("id") long id,
                @Query("token") String token,@Query("page") int page ,@Query("pageSize")int pageSize);

        /* 获取书籍的主页*/
        @GET("book/index")
        Observable<HomeJsonResult> getHomeList(@Query("token")String token);


        /* 获取书籍的分类列表*/
        @GET("book/mobileCategoryAll")
        Observable<ClassifyListJson> getBookClassifyList(@Query("token")String token, @Query("pageSize") int pageSize);
        /* 获取有声书的分类列表*/
        @GET("audio/classify")
        Observable<ClassifyListJson> getAudioClassifyList(@Query("token")String token, @Query("pageSize") int pageSize);

        /* 获取Banner*/
        @GET("banner/list")
        Observable<BannerJson> getBannerList(@Query("token")String token);


        /* 精品书籍*/
        @GET("book/prize")
        Observable<BoutiqueJsonResult> getPrize(@Query("token")String token, @Query("page") int page, @Query("pageSize") int pageSize);

        /* 经典书籍*/
        @GET("book/classic")
        Observable<BookListJson> getClassicList(@Query("token")String token, @Query("page") int page,@Query("pageSize") int pageSize);

        /*根据作者id获取书籍列表*/
        @GET("book/authors/{authorId}")
        Observable<BookListJson> getAuthorBook(@Path("authorId") Long authorId,@Query("token")String token, @Query("page") int page,@Query("pageSize") int pageSize);

        /*根据分类id获取书籍列表*/
        @GET("book/{categoryId}")
        Observable<BookListJson> getClassifyBook(@Path("categoryId") Long categoryId,@Query("token")String token, @Query("page") int page,@Query("pageSize") int pageSize);


        /*搜索书籍*/
        @GET("book/search")
        Observable<BookListJson> getSearchBook(@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize,@Query("searchType")String searchType,@Query("searchkey")String searchKey);

        /*搜索有声书*/
        @GET("audio/search")
        Observable<AudioListJson> getSearchAudio(@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize,@Query("searchType")String searchType,@Query("searchkey")String searchKey);


        /**获取奖项首页书籍*/
        @GET("book/prizeFirst")
        Observable<BookListJson> getPrizeFirstList(@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize);

        /**获取奖项列表书籍*/
        @GET("book/prizeList")
        Observable<BookListJson> getPrizeBook(@Query("code")String code,@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize);

        /* 热播有声书列表*/
        @GET("audio/popularity")
        Observable<AudioListJson> getPolularityAudioList(@Query("token")String token,@Query("page")int page,@Query("pageSize")int pageSize);


        /*总榜*/
        @GET("book/totalClick")
        Observable<BookListJson> getBookOrderTotalClick(@Query("token")String token, @Query("page")int page,
                                                        @Query("pageSize")int pageSize);
        /*日榜*/
       @GET("book/dayClick")
        Observable<BookListJson> getBookOrderByDayClick(@Query("token")String token, @Query("page")int page,
                                                        @Query("pageSize")int pageSize);
        /*周榜*/
       @GET("book/weeklyClick")
        Observable<BookListJson> getBookOrderByWeekClick(@Query("token")String token, @Query("page")int page,
                                                         @Query("pageSize")int pageSize);
        /*月榜*/
       @GET("book/monthClick")
        Observable<BookListJson> getBookOrderByMonthClick(@Query("token")String token, @Query("page")int page,
                                                          @Query("pageSize")int pageSize);

        //有声书
       @GET("audio/totalClick")
       Observable<HotAudioListJson> getAudioOrderTotalClick(@Query("token")String token,
               @Query("page")int page, @Query("pageSize")int pageSize);

        /**
         * Audio daily ranking; the weekly and monthly methods below share its signature and differ
         * only in path.
         */
        @GET("audio/dayClick")
        Observable<HotAudioListJson> getAudioOrderDayClick(@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize);

        @GET("audio/weeklyClick")
        Observable<HotAudioListJson> getAudioOrderWeeklyClick(@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize);

        @GET("audio/monthClick")
        Observable<HotAudioListJson> getAudioOrderMonthClick(@Query("token")String token, @Query("page")int page, @Query("pageSize")int pageSize);

        //获取下载链接
        @GET("book/resourceUrl/{shId}/{bookType}/{page}")
        Observable<ResourceUrlJson> getBookDownUrl(@Path("shId")String shId,@Path("bookType")String bookType , @Path("page")int page, @Query("token") String token);

        /* 添加收藏书籍*/
        @PUT("book/collection/{shId}")
        Observable<JsonResult> putCoolectionBook(@Path("shId") String shId, @Query("token") String token);
        /* 取消书籍收藏*/
        @DELETE("book/collection/{shId}")
        Observable<JsonResult> deleteCoolectionBook(@Path("shId") String shId, @Query("token") String token);
        /* 批量取消书籍收藏*/
        @DELETE("book/delete/collectionList")
        Observable<JsonResult> deleteAllCoolectionBook(@Query("ids") ArrayList<Long> ids, @Query("token") String token);

        /**
         * Same repeated ids encoding as the batch collection delete, here taking an array.
         */
        @DELETE("book/delete/history")
        Observable<JsonResult> deleteAllViewBook(@Query("ids") Long[] ids, @Query("token") String token);


        /* 添加收藏有声书*/
        @PUT("audio/collection/{shId}")
        Observable<JsonResult> putCoolectionAudio(@Path("shId") String shId, @Query("token") String token);
        /* 取消有声书收藏*/
        @DELETE("audio/collection/{shId}")
        Observable<JsonResult> deleteCoolectionAudio(@Path("shId") String shId, @Query("token") String token);

        /* 获取章节列表*/
        @GET("book/chapter/{shId}")
        Observable<ChapterJsonResult> getBookChapterList(@Path("shId") String shId, @Query("token")String token, @Query("page") int page, @Query("pageSize") int pageSize);

        /* 获取有声书的剧集列表*/
        @GET("audio/listEpisodes/{shId}")
        Observable<EpisodesListJson> getEpisodesList(@Path("shId") String shId,@Query("token")String token,@Query("page") int page,@Query("pageSize") int pageSize);

        /* 剧集下载链接*/
        @GET("audio/episodeDownloadUrl/{audioShId}/{audioEpisodeShId}")
        Observable<ObjectJsonResult> getEpisodesDownUrl(@Path("audioShId") String audioShId
                ,@Path("audioEpisodeShId") String audioEpisodeShId,@Query("token")String token);

        /*获取剧集播放链接*/
        @GET("audio/playUrl/{aShId}/{eShId}")
        Observable<ObjectJsonResult> getAudioPlayDownUrl(@Path("aShId") String audioShId
                ,@Path("eShId") String audioEpisodeShId,@Query("token")String token);

        /* 我的收藏列表*/
        @GET("book/collectionList")
        Observable<ViewBookListJson> getMyCollectionList(@Query("token")String token,@Query("page") int page,@Query("pageSize") int pageSize);
        /* 我的浏览记录*/
        @GET("book/history")
        Observable<ViewBookListJson> getMyViewList(@Query("token")String token,@Query("page") int page,@Query("pageSize") int pageSize);


        //获取书籍详情
        @GET("book/detail/{shId}")
        Observable<BookDetailJson> getBookDetail(@Path("shId") String shId, @Query("token") String token);

    }

    /*在 io 线程发起请求，主线程回调结果*/
    public static <T> void setSubscribe(Observable<T> observable, Observer<T> observer){
        // subscribeOn moves the subscription, and so the HTTP call, off the caller's thread onto
        // Schedulers.io(). observeOn hands every onNext, onError and onCompleted to the Android
        // main thread, so observers can update views directly.
        observable
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Builds a JSON string from a parameter map. Each entry is first stored under its URL-encoded
     * key with its URL-encoded text value, then stored again under its raw key with the raw value.
     */
    private static String encodeJsonParameters(Map<String, Object> commonParameters) {
        // A null map gives null rather than an empty JSON object.
        if (commonParameters == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Iterator<Map.Entry<String, Object>> entries = commonParameters.entrySet()
                    .iterator();
            while (entries.hasNext()) {
                Map.Entry entry = entries.next();
                // The value is turned into text with + "" before encoding, so a null value is
                // encoded as the text null.
                json.put(URLEncoder.encode((String) entry.getKey(), "UTF-8"),
                        URLEncoder.encode(entry.getValue() + "", "UTF-8"));
                // Example: for key name with value a b, the encoded put stores name → a+b and this
                // put overwrites it with a b. A key that changes under encoding, such as a b, ends
                // up present twice, once as a+b and once as a b.
                json.put((String) entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // Any exception, such as a JSONException from a non-finite number, stops the loop, and
            // the entries stored so far are still returned.
            e.printStackTrace();
        }
        // Logs the result through the app's Log.out under the tag request data, then returns the
        // same text.
        Log.out("request data", json.toString());
        return json.toString();
    }

}
