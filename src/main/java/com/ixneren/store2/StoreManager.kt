/*
 * Wraps the store's network requests in RxJava observables for the store screens. One lazily built
 * instance creates the StoreApi on first use and reuses it, and every request sends the server URL
 * and the user token from UserInfoManager. getHomeInfo runs the home-data and boutique requests on
 * the io scheduler, zips their two replies and turns them into one ordered list of grouped store
 * items on the main thread. Each other public method returns a single request's reply with the
 * same threading.
 */
package com.ixneren.store2

import com.ixneren.login.UserInfoManager
import com.ixneren.microbookroom.foundation.WebParams
import com.ixneren.microbookroom.foundation.network.NetProvider
import com.ixneren.microbookroom.foundation.rxandroid2.schedulers.AndroidSchedulers
import com.ixneren.onlinebookstore.bean.AudioListJson
import com.ixneren.onlinebookstore.bean.BookListJson
import com.ixneren.onlinebookstore.bean.BoutiqueJsonResult
import com.ixneren.onlinebookstore.bean.ClassifyListJson
import com.ixneren.onlinebookstore.bean.HomeJsonResult
import com.ixneren.onlinebookstore.bean.ObjectJsonResult
import com.ixneren.store2.home.banner.StoreBannerGroupItem
import com.ixneren.store2.home.banner.StoreBannerItem
import com.ixneren.store2.home.boutique.StoreBoutiqueGroupItem
import com.ixneren.store2.home.classic.StoreClassicGroupItem
import com.ixneren.store2.home.classic.StoreClassicItem
import com.ixneren.store2.home.newbook.StoreNewBookGroupItem
import com.ixneren.store2.home.newbook.StoreNewBookItem
import com.ixneren.store2.home.rankaudio.StoreRankAudioGroupItem
import com.ixneren.store2.home.rankaudio.StoreRankAudioItem
import com.ixneren.store2.home.rankbook.StoreRankBookGroupItem
import com.ixneren.store2.home.rankbook.StoreRankBookItem
import com.ixneren.store2.home.recaudio.StoreRecAudioGroupItem
import com.ixneren.store2.home.recaudio.StoreRecAudioItem
import com.ixneren.store2.home.recauthor.StoreRecAuthorGroupItem
import com.ixneren.store2.home.recauthor.StoreRecAuthorItem
import com.ixneren.store2.home.recbook.StoreRecBookGroupItem
import com.ixneren.store2.home.recbook.StoreRecBookItem
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class StoreManager private constructor() {

    /**
     * Stays null until getApi first runs, then holds the API used by every request.
     */
    private var storeApi: StoreApi? = null

    /**
     * Builds the API through NetProvider only when the field is still null, so each later call
     * gets the same object; the non-null assertion relies on that assignment.
     */
    private fun getApi(): StoreApi {
        if (storeApi==null) {
            storeApi = NetProvider.get().createApi(StoreApi::class.java)
        }
        return storeApi!!
    }

    companion object {
        /**
         * Synchronized lazy creation means the instance is built once, on the first get() call.
         */
        private val instance: StoreManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { StoreManager() }

        /**
         * JvmStatic lets Java code call StoreManager.get() directly instead of going through
         * Companion.
         */
        @JvmStatic
        fun get():StoreManager = instance
    }

    /**
     * Only subscribeOn is set here because getHomeInfo zips this result and moves delivery to the
     * main thread itself.
     */
    private fun getHomeData(): Observable<HomeJsonResult> {
        return getApi().getHomeData(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Passes the fixed arguments 1 and 5, so every home load makes the same boutique request.
     */
    private fun getMasterPiece(): Observable<BoutiqueJsonResult> {
        return getApi().getMasterPiece(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true),1,5)
                .subscribeOn(Schedulers.io())
    }

    fun getHomeInfo(): Observable<MutableList<StoreItem<*>>> {

        // Zip waits until both requests have emitted and combines them in pairs, so an error from
        // either request fails the whole home list.
        return Observable.zip(
            getHomeData(),
            getMasterPiece(),
            BiFunction<HomeJsonResult,BoutiqueJsonResult,MutableList<StoreItem<*>>> { homeJsonResult, boutiqueJsonResult ->
                val list = mutableListOf<StoreItem<*>>()
                val home = homeJsonResult.`object`
                val recommend = home.bookRecommend.map { StoreRecBookItem(it) }
                val audioRecommend = home.audioRecommend.map { StoreRecAudioItem(it) }
                val authors = home.authors.map { StoreRecAuthorItem(it) }
                val newBooks = home.newBooks.map { StoreNewBookItem(it) }
                // Boutiques are not mapped here because each entry becomes its own group further
                // down.
                val boutiques = boutiqueJsonResult.list
                val banner = home.banner.map { StoreBannerItem(it) }
                val classic = home.classic.map { StoreClassicItem(it) }
                val bookTotalClick = home.bookTotalClick.map { StoreRankBookItem(it) }
                val audioTotalClick = home.audioTotalClick.map { StoreRankAudioItem(it) }


                // The order of these adds is the order of groups in the returned list. A group is
                // added even when its source list is empty.
                list.add(StoreBannerGroupItem(banner))
                list.add(StoreNewBookGroupItem(newBooks))
                list.add(StoreRecBookGroupItem(recommend))
                // The mapped list is copied into a mutable list before it is handed to the group.
                list.add(StoreRecAudioGroupItem(audioRecommend.toMutableList()))
                list.add(StoreRecAuthorGroupItem(authors))
                // only the first boutique group is flagged
                for ((i,boutique) in boutiques.withIndex()) {
                    list.add(StoreBoutiqueGroupItem(boutique,i==0))
                }
                list.add(StoreClassicGroupItem(classic))
                list.add(StoreRankBookGroupItem(bookTotalClick))
                list.add(StoreRankAudioGroupItem(audioTotalClick))
                // The lambda's last expression is the value that zip emits.
                list
            }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * page and pageSize go to the request unchanged. The reply arrives on the main thread.
     */
    fun getLatestBook(page: Int, pageSize: Int): Observable<BookListJson> {
        return getApi().getLatestBook(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true),page,pageSize,"","")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getPopularBook(page: Int, pageSize: Int): Observable<BookListJson> {
        return getApi().getPopularBook(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true),page,pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Same request shape as getLatestBook, but it returns audio lists.
     */
    fun getLatestAudio(page: Int, pageSize: Int): Observable<AudioListJson> {
        return getApi().getLatestAudio(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true),page,pageSize,"","")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getPopularAudio(page: Int, pageSize: Int): Observable<AudioListJson> {
        return getApi().getPopularAudio(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true),page,pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Takes no paging arguments, only the server URL and the user token.
     */
    fun getJournalUrl(): Observable<ObjectJsonResult> {
        return getApi().getJournalUrl(WebParams.SERVER_URL,UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Book and audio classify lists come from separate endpoints, and both are returned as
     * ClassifyListJson.
     */
    fun getBookClassify(): Observable<ClassifyListJson> {
        return getApi().getBookClassify(WebParams.SERVER_URL, UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAudioClassify(): Observable<ClassifyListJson> {
        return getApi().getAudioClassify(WebParams.SERVER_URL, UserInfoManager.get().getUserToken(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

}
