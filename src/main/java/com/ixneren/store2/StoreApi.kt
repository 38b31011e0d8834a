/*
 * Declares the store screen's shared constants and the Retrofit endpoints its pages load data
 * from. The integer constants are view-type codes: each group code is a multiple of 256, and its
 * item code is that group plus one, e.g. banner group 256 and banner item 257. The book, audio and
 * classify codes reuse 256, 257, 512 and 513, so they are unique only within one page's list, not
 * across pages. Every request sends host and token as query parameters and returns an RxJava
 * Observable carrying the parsed JSON bean.
 */
package com.ixneren.store2

import com.ixneren.onlinebookstore.bean.AudioListJson
import com.ixneren.onlinebookstore.bean.BookListJson
import com.ixneren.onlinebookstore.bean.BoutiqueJsonResult
import com.ixneren.onlinebookstore.bean.ClassifyListJson
import com.ixneren.onlinebookstore.bean.HomeJsonResult
import com.ixneren.onlinebookstore.bean.ObjectJsonResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

const val STORE_HOME = "store_home"
const val STORE_HOME_BANNER_GROUP = 256
const val STORE_HOME_BANNER_ITEM = 257
const val STORE_HOME_NEW_BOOK_GROUP = 512
const val STORE_HOME_NEW_BOOK_ITEM = 513
const val STORE_HOME_REC_BOOK_GROUP = 768
const val STORE_HOME_REC_BOOK_ITEM = 769
const val STORE_HOME_REC_AUDIO_GROUP = 1024
const val STORE_HOME_REC_AUDIO_ITEM = 1025
const val STORE_HOME_REC_AUTHOR_GROUP = 1280
const val STORE_HOME_REC_AUTHOR_ITEM = 1281
const val STORE_HOME_BOUTIQUE_GROUP = 1536
const val STORE_HOME_BOUTIQUE_ITEM = 1537
const val STORE_HOME_CLASSIC_GROUP = 1792
const val STORE_HOME_CLASSIC_ITEM = 1793
const val STORE_HOME_RANK_BOOK_GROUP = 2048
const val STORE_HOME_RANK_BOOK_ITEM = 2049
const val STORE_HOME_RANK_AUDIO_GROUP = 2304
const val STORE_HOME_RANK_AUDIO_ITEM = 2305

const val STORE_BOOK = "store_book"
const val STORE_BOOK_LATEST = "store_book_LATEST"
const val STORE_BOOK_LATEST_ITEM = 256
const val STORE_BOOK_LATEST_STAR_ITEM = 257
const val STORE_BOOK_POPULAR = "store_book_popular"
const val STORE_BOOK_POPULAR_ITEM = 512
const val STORE_BOOK_POPULAR_STAR_ITEM = 513

const val STORE_AUDIO = "store_audio"
const val STORE_AUDIO_LATEST = "store_audio_latest"
const val STORE_AUDIO_LATEST_ITEM = 256
const val STORE_AUDIO_LATEST_STAR_ITEM = 257
const val STORE_AUDIO_POPULAR = "store_audio_popular"
const val STORE_AUDIO_POPULAR_ITEM = 512
const val STORE_AUDIO_POPULAR_STAR_ITEM = 513

const val STORE_JOURNAL = "store_journal"

const val STORE_CLASSIFY = "store_classify"
const val STORE_CLASSIFY_BOOK_ITEM = 256
const val STORE_CLASSIFY_AUDIO_ITEM = 512

/**
 * Each method only builds a request. With Retrofit's RxJava adapter, nothing is sent until the
 * returned Observable is subscribed.
 */
interface StoreApi {
    @GET("audio/classifyAll")
    fun getAudioClassify(@Query("host") host: String, @Query("token") token: String): Observable<ClassifyListJson>

    @GET("book/classifyAll")
    fun getBookClassify(@Query("host") host: String, @Query("token") token: String): Observable<ClassifyListJson>

    @GET("book/index")
    fun getHomeData(@Query("host") host: String, @Query("token") token: String): Observable<HomeJsonResult>

    @GET("magazine/index")
    fun getJournalUrl(@Query("host") host: String, @Query("token") token: String): Observable<ObjectJsonResult>

    /**
     * Paged endpoints pass page and pageSize straight through as query values. Nothing here checks
     * or clamps them.
     */
    @GET("book/popularity")
    fun getPopularBook(@Query("host") host: String, @Query("token") token: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<BookListJson>

    /**
     * Latest books come from the search endpoint. searchType and searchkey are passed through
     * unchanged, so the caller decides which search produces the latest list.
     */
    @GET("book/search")
    fun getLatestBook(@Query("host") host: String, @Query("token") token: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int,
                      @Query("searchType") searchType: String, @Query("searchkey") searchkey: String): Observable<BookListJson>

    @GET("book/prize")
    fun getMasterPiece(@Query("host") host: String, @Query("token") token: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<BoutiqueJsonResult>

    @GET("audio/popularity")
    fun getPopularAudio(@Query("host") host: String, @Query("token") token: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<AudioListJson>

    /**
     * Mirrors getLatestBook for audio, with the same paging and search parameters.
     */
    @GET("audio/search")
    fun getLatestAudio(@Query("host") host: String, @Query("token") token: String, @Query("page") page: Int, @Query("pageSize") pageSize: Int,
                       @Query("searchType") searchType: String, @Query("searchkey") searchkey: String): Observable<AudioListJson>
}
