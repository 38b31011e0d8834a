/*
 * Keeps the device's reading and listening shelves in step between the local database and the
 * shelf server, and copies per-book progress into local rows. Each add or delete first writes a
 * BookHistory row matched by book id and the device IMEI, with its post or delete flag at "0". It
 * then sends the same change to the server and sets the flag to "1" only when the reply reports
 * success, so rows still at "0" are changes the server has not accepted. Query methods fetch a
 * remote shelf and return only the entries missing from a given local list. Progress fetches end
 * by announcing the affected book on a LiveEventBus channel.
 */
package com.ixneren.microbookroom.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.bean.BookHistory;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.RecoverBookHistory;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.SystemUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.reader.ReadProgressResult;
import com.ixneren.reader.ReaderBizManager;
import com.ixneren.retrofit2_rxjava_okhttp3.ShelvesNetWorks;
import com.ixneren.shelves.bean.AudioShelfBean;
import com.ixneren.shelves.bean.BookShelfBean;
import com.ixneren.shelves.bean.BookShelfJsonResult;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.geometerplus.android.fbreader.FBReaderApplication;

import rx.Observer;
import rx.Subscriber;

/**
 * Holds no state of its own: each call builds a fresh ShelvesNetWorks from WebParams.SERVER_URL
 * and reads FBReaderApplication.token when it runs, so instances are interchangeable.
 */
public class PostBookShelfData {
    /**
     * Only success is ever invoked by the shown code, and only when the server reply reports
     * success; a failed request or an unsuccessful reply never reaches the listener.
     */
    public interface  QuerySuccessListen {
        void success(List<RecoverBookHistory> list);
        void error(String msg);
    }
    /**
     * bookId must parse as a long, because it is parsed before anything else; a non-numeric id
     * throws NumberFormatException before any event, progress fetch or local write. The local
     * insert comes before the server call, so a failed upload still leaves the book on the local
     * shelf with postFlag "0".
     */
    public void addBookShelfData(Context context, String bookId, String bookType, String shId) {
        //数据提交到本地，然后尝试提交远程服务器，如果成功，更新本地数据
        sendMsg(Long.parseLong(bookId));
        // Only subscribes to the progress fetch for shId; the local page or percent update happens
        // in readProgress's callback, independent of the row written below.
        readProgress(context,Long.parseLong(bookId),shId,bookType);//单本书实时获取阅读进度
        BookHistory bookHistory = new BookHistory();
        bookHistory.setBookId(bookId);
        bookHistory.setBookType(bookType);
        // "0" means the server has not yet accepted this add; postAddBookShelfData changes it to
        // "1" on a successful reply.
        bookHistory.setPostFlag("0");
        // The IMEI doubles as the sequence number and is the second key that the later flag update
        // matches on, together with the book id.
        bookHistory.setSequenceNo(SystemUtils.getIMEI());
        // A null shId throws NullPointerException here, after the event and the progress fetch
        // have started but before the local row is written.
        if(shId.equals("")){
            bookHistory.setShId("");
        }else{
            bookHistory.setShId(shId);
        }
        DBUtils.getInstance().addBookHistory(bookHistory);
        // The token is read at call time, so an add made before login is sent with whatever token
        // is current then.
        postAddBookShelfData(bookHistory,FBReaderApplication.token);
    }

    /**
     * The device IMEI is the sequence number, as in addBookShelfData, so the local update matches
     * rows by book id and that value.
     */
    public void deleteBookShelfData(String bookId, String shId){
        BookHistory bookHistory = new BookHistory();
        bookHistory.setBookId(bookId);
        bookHistory.setSequenceNo(SystemUtils.getIMEI());
        // Marks the row deleted locally with "0" meaning not yet confirmed;
        // postDeleteBookShelfData sets "1" only after the server reports success.
        bookHistory.setDeleteFlag("0");
        DBUtils.getInstance().updateBookHistoryDeleteFlagByBookIdAndSN(bookHistory);
        // The server call is not awaited; if it fails, only a log line is written and the row
        // keeps deleteFlag "0".
        postDeleteBookShelfData(bookHistory);
    }

    /**
     * Unlike the book path, no book type is stored and the chapter id travels with the row;
     * listenProcess looks up progress by shelfId, but its event carries bookId.
     */
    public void addListenShelfData(String bookId, String chapterId, String shelfId){
        listenProcess(bookId,shelfId);
        BookHistory bookHistory = new BookHistory();
        bookHistory.setBookId(bookId);
        bookHistory.setChapterId(chapterId);
        bookHistory.setPostFlag("0");
        bookHistory.setShId(shelfId);
        bookHistory.setSequenceNo(SystemUtils.getIMEI());
        DBUtils.getInstance().addBookHistory(bookHistory);
        postAddListenShelfData(bookHistory,FBReaderApplication.token);
    }

    /**
     * Same local marking as deleteBookShelfData, but the server call goes to the audio shelf.
     */
    public void deleteBookShelfAudioData(String bookId, String shId){
        BookHistory bookHistory = new BookHistory();
        bookHistory.setBookId(bookId);
        bookHistory.setSequenceNo(SystemUtils.getIMEI());
        bookHistory.setDeleteFlag("0");
        DBUtils.getInstance().updateBookHistoryDeleteFlagByBookIdAndSN(bookHistory);
        postDeleteBookShelfAudioData(bookHistory);
    }


    //数据更新把实体类批量添加的
    private void postAddBookShelfData(final BookHistory bookHistory, String token) {
        // The bean carries only type, numeric id and shelf id; fastjson serialises the one-element
        // list as a JSON array, which is the body shape putBookShelf receives.
        BookShelfBean shelfBean = new BookShelfBean();
        shelfBean.setBookType(bookHistory.getBookType());
        shelfBean.setBookId(Long.parseLong(bookHistory.getBookId()));
        shelfBean.setShId(bookHistory.getShId());
        List<BookShelfBean> shelfBeans = new ArrayList<>();
        shelfBeans.add(shelfBean);
        String json= JSON.toJSONString(shelfBeans);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        netWorks. putBookShelf(SystemUtils.getIMEI(),body, token, new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                // The row stays at postFlag "0" and nothing in this class retries the upload.
                LogUtils.e("postAddBookShelfData","远程图书书单记录上传失败");
            }
            @Override
            public void onNext(JsonResult jsonResult) {
                // bookHistory is the same object that was inserted, so the flag update finds that
                // row by its book id and IMEI.
                if(jsonResult.getSuccess()){
                    bookHistory.setPostFlag("1");
                    DBUtils.getInstance().updateBookHistoryAddFlagByBookIdAndSN(bookHistory);
                }
            }
        });
    }

    private void postAddListenShelfData(final BookHistory bookHistory, String token){
        AudioShelfBean shelfBean = new AudioShelfBean();
        // bookId is parsed first, so a null or non-numeric chapterId still leaves the id set and
        // the request is sent without a parsed chapter id; a bad bookId leaves both unset. Either
        // way the failure is only logged and the upload still goes out.
        try {
            shelfBean.setBookId(Long.parseLong(bookHistory.getBookId()));
            shelfBean.setChapterId(Long.parseLong(bookHistory.getChapterId()));
        }catch (Exception e){
            LogUtil.d(e.getMessage());
        }
        List<AudioShelfBean> shelfBeans = new ArrayList<>();
        shelfBeans.add(shelfBean);
        String json= JSON.toJSONString(shelfBeans);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        netWorks.putAudioShelf(SystemUtils.getIMEI(),body, token, new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                LogUtils.e("postAddListenShelfData","远程听书单记录上传失败");
            }
            @Override
            public void onNext(JsonResult jsonResult) {
                // As with books, "1" is written only on a successful reply; errors leave the row
                // at "0".
                if(jsonResult.getSuccess()){
                    bookHistory.setPostFlag("1");
                    DBUtils.getInstance().updateBookHistoryAddFlagByBookIdAndSN(bookHistory);
                }
            }
        });
    }

    private void postDeleteBookShelfData(final BookHistory bookHistory){
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        // The book id is passed as the raw string, with no numeric parsing on the delete path.
        netWorks.deleteBookShelf(SystemUtils.getIMEI(),bookHistory.getBookId(), FBReaderApplication.token, new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                LogUtils.e("postDeleteBookShelfData",String.valueOf(e.getMessage()));
            }
            @Override
            public void onNext(JsonResult jsonResult) {
                // The same update method that marked the row locally now records the server's
                // confirmation with "1".
                if(jsonResult.getSuccess()){
                    bookHistory.setDeleteFlag("1");
                    DBUtils.getInstance().updateBookHistoryDeleteFlagByBookIdAndSN(bookHistory);
                }
            }
        });
    }
    private void postDeleteBookShelfAudioData(final BookHistory bookHistory){
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        netWorks.deleteAudioShelf(SystemUtils.getIMEI(),bookHistory.getBookId(), FBReaderApplication.token, new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                LogUtils.e("postDeleteBookShelfData",String.valueOf(e.getMessage()));
            }
            @Override
            public void onNext(JsonResult jsonResult) {
                // Audio deletes are confirmed the same way as book deletes, through the shared
                // local update.
                if(jsonResult.getSuccess()){
                    bookHistory.setDeleteFlag("1");
                    DBUtils.getInstance().updateBookHistoryDeleteFlagByBookIdAndSN(bookHistory);
                }
            }
        });
    }

    /**
     * Returns remote shelf entries that the caller's local list lacks, so they can be offered for
     * recovery; request errors are swallowed and the listener is not called.
     */
    public void queryBookShelfData(List<BookInfoNew> shows, final QuerySuccessListen listen) {
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        netWorks.getBookShelf(SystemUtils.getIMEI(), FBReaderApplication.token, new Observer<BookShelfJsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BookShelfJsonResult bookShelfJsonResult) {
                // An unsuccessful reply ends here without calling the listener.
                if(bookShelfJsonResult.getSuccess()){
                    List<RecoverBookHistory> shows1=new ArrayList<>();
                    if(bookShelfJsonResult.getSuccess()!=null && bookShelfJsonResult.getList()!=null){
                        // Example: local ids "12" and "30", remote ids 12 and 45 give a result
                        // holding only 45. The inner scan does not stop at the first match, so
                        // each remote entry is compared against every local one.
                        for(BookShelfBean bookShelfBean:bookShelfJsonResult.getList()){
                            boolean isHas=false;
                            for(BookInfoNew bookInfoNew:shows){
                                // The local id string is compared with the remote long turned into
                                // text, so "12" matches 12 but "012" would not.
                                if(bookInfoNew.getBookId().equals(""+bookShelfBean.getBookId())){
                                    isHas=true;
                                }
                            }
                            // Only display fields are copied; for books the type is kept so the
                            // entry can be reopened with the right reader.
                            if(!isHas){
                                RecoverBookHistory bookInfoNew=new RecoverBookHistory();
                                bookInfoNew.setBookId(bookShelfBean.getBookId());
                                bookInfoNew.setCoverImgUrl(bookShelfBean.getCoverImgUrl());
                                bookInfoNew.setShId(bookShelfBean.getShId());
                                bookInfoNew.setName(bookShelfBean.getName());
                                bookInfoNew.setBookType(bookShelfBean.getBookType());//书籍类型
                                shows1.add(bookInfoNew);
                            }
                        }
                    }
                    // When the reply has no list, the listener still gets an empty list.
                    listen.success(shows1);
                }
            }

        });
    }

    /**
     * Works like queryBookShelfData against the audio shelf, except that errors are logged and
     * each entry keeps its episode shelf id instead of a book type.
     */
    public void queryListenShelfData(List<BookInfoNew> shows,final QuerySuccessListen listen) {
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        netWorks.getAudioShelf(SystemUtils.getIMEI(), FBReaderApplication.token, new Observer<BookShelfJsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                LogUtils.e("queryListenShelfData",String.valueOf(e.getMessage()));
            }
            @Override
            public void onNext(BookShelfJsonResult bookShelfJsonResult) {
                if(bookShelfJsonResult.getSuccess()){
                    List<RecoverBookHistory> shows1=new ArrayList<>();
                    if(bookShelfJsonResult.getSuccess()!=null && bookShelfJsonResult.getList()!=null){
                        for(BookShelfBean bookShelfBean:bookShelfJsonResult.getList()){
                            boolean isHas=false;
                            for(BookInfoNew bookInfoNew:shows){
                                if(bookInfoNew.getBookId().equals(""+bookShelfBean.getBookId())){
                                    isHas=true;
                                }
                            }
                            if(!isHas){
                                RecoverBookHistory bookInfoNew=new RecoverBookHistory();
                                bookInfoNew.setBookId(bookShelfBean.getBookId());
                                bookInfoNew.setCoverImgUrl(bookShelfBean.getCoverImgUrl());
                                bookInfoNew.setShId(bookShelfBean.getShId());
                                bookInfoNew.setName(bookShelfBean.getName());
                                bookInfoNew.setEpisodeShId(bookShelfBean.getEpisodeShId());
                                shows1.add(bookInfoNew);
                            }
                        }
                    }

                    // Receives an empty list when every remote entry already exists locally or the
                    // reply has no list.
                    listen.success(shows1);
                }
            }
        });
    }

    /**
     * Registers this device's IMEI with the server; the outcome is only logged, both results at
     * error level, and nothing is stored locally.
     */
    public void insertFirstInstall() {
        ShelvesNetWorks netWorks=new ShelvesNetWorks(WebParams.SERVER_URL);
        netWorks.putFirstInstall(SystemUtils.getIMEI(), FBReaderApplication.token, new Observer<JsonResult>() {
            @Override
            public void onCompleted() {

            }
            @Override
            public void onError(Throwable e) {
                LogUtils.e("insertFirstInstall","app 首次安装标识插入失败");
            }
            @Override
            public void onNext(JsonResult jsonResult) {
                if(jsonResult.getSuccess()){
                    LogUtils.e("insertFirstInstall","app 首次安装标识插入成功");
                }
            }
        });
    }
    //听书进度
    private void listenProcess(final String bookIds, final String audioshId){
        // The response arrives as a raw JSON string, parsed with fastjson rather than mapped to a
        // bean.
        ReaderBizManager.get().readAudioProgressFix(audioshId)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String response) {
                        LogUtil.d("听书进度：" + response);
                        JSONObject object = JSON.parseObject(response);
                        boolean success = object.getBoolean("success");
                        if (success) {
                            JSONObject jobject = object.getJSONObject("object");
                            JSONObject audioProgress = jobject.getJSONObject("audioProgress");
                            String episodeShId = audioProgress.getString("episodeShId");
                            String episodeName = audioProgress.getString("episodeName");
                            long mTime = audioProgress.getLong("episodeLength");
                            long mCurrPostion = audioProgress.getLong("timestamp");
                            Long percent = 0L;
                            // Percent is the position times 100 divided by the length, using
                            // integer division. Example: 30 and 1200 give 3000/1200 = 2; 5 and
                            // 1200 give 0, which is stored as 1. A zero or negative value on
                            // either side skips both the update and the event.
                            if (mTime > 0 && mCurrPostion > 0) {
                                percent = (mCurrPostion * 100) / mTime;
                                if (percent > 0) {
                                    // The listen row is found by the audio shelf id, not by book
                                    // id.
                                    DBUtils.getInstance().updateBookListenProcess(audioshId, episodeShId, episodeName, percent.intValue());
                                } else {
                                    DBUtils.getInstance().updateBookListenProcess(audioshId, episodeShId, episodeName, 1);//不到1%的进度设为1%
                                }
                                // The shelf event uses the book id even though the update above
                                // was keyed by shelf id.
                                sendMsg(bookIds);
                            }

                        }
                    }
                });
    }
    //单本页数信息
    private void  readProgress(Context context, final Long mBookId, final String shId, final String mBookType){
        // Progress is looked up by shelf id, and the result holds a separate section for each book
        // format.
        ReaderBizManager.get().readProgress(shId)
                .subscribe(new Subscriber<ReadProgressResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onNext(ReadProgressResult readProgressResult) {
                        // A null result or an unsuccessful one leaves the local data untouched and
                        // sends no event.
                        if(readProgressResult!=null && readProgressResult.success ){
                            int currentPage=0;
                            int percent=0;
                            // mBookType picks the section of the result to read; any type other
                            // than TXT, PDF or EPUB writes nothing but still sends the event
                            // below.
                            if(TextUtils.equals("TXT",mBookType)){
                                // A non-empty info string takes priority and is read as a page
                                // number; it must parse as a long or the callback throws.
                                if(readProgressResult.object.TXT.info!=null&&!readProgressResult.object.TXT.info.equals("")){
                                    //说明有info，取info的
                                    currentPage=(int) Math.ceil(Long.parseLong(readProgressResult.object.TXT.info));//当前页数
                                    // A page number is passed together with -1 as the third
                                    // argument, while the percent branch passes the index there,
                                    // so the two cases reach updateBookReadNum with different
                                    // meanings.
                                    DBUtils.getInstance().updateBookReadNum("" + String.valueOf(mBookId), currentPage, -1);

                                }else if(readProgressResult.object.TXT.totalPage!=0&&readProgressResult.object.TXT.index!=0){
                                    // Example: index 3 of 250 pages gives 300/250 = 1; index 1 of
                                    // 400 gives 0, which becomes 1 below. Zero for either field
                                    // skips the update entirely.
                                    percent=(int) (readProgressResult.object.TXT.index * 100 / readProgressResult.object.TXT.totalPage);//进度百分比
                                    if(percent==0){
                                        percent=1;//阅读进度不足1%的按1%显示
                                    }
                                    DBUtils.getInstance().updateBookReadNum("" + String.valueOf(mBookId), percent, (int) readProgressResult.object.TXT.index);
                                }
                            }else if(TextUtils.equals("PDF",mBookType)){
                                if(readProgressResult.object.PDF.info!=null&&!readProgressResult.object.PDF.info.equals("")){
                                    // Same rule as TXT: a non-empty info string is read as the
                                    // current page.
                                    currentPage=(int) Math.ceil(Long.parseLong(readProgressResult.object.PDF.info));//当前页数
                                    DBUtils.getInstance().updateBookReadNum("" + String.valueOf(mBookId), currentPage, -1);
                                }else if(readProgressResult.object.PDF.totalPage!=0&&readProgressResult.object.PDF.index!=0){
                                    // Same percent rule as TXT, with a minimum of 1 when the index
                                    // is non-zero.
                                    percent=(int) (readProgressResult.object.PDF.index * 100 / readProgressResult.object.PDF.totalPage);//进度百分比
                                    if(percent==0){
                                        percent=1;//阅读进度不足1%的按1%显示
                                    }
                                    DBUtils.getInstance().updateBookReadNum("" + String.valueOf(mBookId), percent, (int) readProgressResult.object.PDF.index);
                                }
                            }else if(TextUtils.equals("EPUB",mBookType)){
                                // EPUB follows the same info-first, percent-second order as the
                                // other two formats.
                                if(readProgressResult.object.EPUB.info!=null&&!readProgressResult.object.EPUB.info.equals("")){
                                    //说明有info，取info的
                                    currentPage=(int) Math.ceil(Long.parseLong(readProgressResult.object.EPUB.info));//当前页数
                                    DBUtils.getInstance().updateBookReadNum("" + String.valueOf(mBookId), currentPage, -1);
                                }else if(readProgressResult.object.EPUB.totalPage!=0&&readProgressResult.object.EPUB.index!=0){
                                    percent=(int) (readProgressResult.object.EPUB.index * 100 / readProgressResult.object.EPUB.totalPage);//进度百分比
                                    if(percent==0){
                                        percent=1;//阅读进度不足1%的按1%显示
                                    }
                                    DBUtils.getInstance().updateBookReadNum("" + String.valueOf(mBookId), percent, (int) readProgressResult.object.EPUB.index);
                                }
                            }
                            // Sent whenever the result reports success, even if no branch above
                            // wrote anything.
                            sendMsg("" + String.valueOf(mBookId));
                        }
                    }
                });
    }

    //发消息更新书架数据
    private void sendMsg(String bookId){
        // Posts a String id on "read_process_shelf"; both progress callbacks reach this overload.
        LiveEventBus
                .get()
                .with("read_process_shelf", String.class)
                .post(bookId);
    }
    /**
     * Posts a Long on "book_detail"; addBookShelfData reaches this overload because Long.parseLong
     * returns a primitive long, which boxes to Long and cannot match the String version.
     */
    private void sendMsg(Long bookId){
        LiveEventBus
                .get()
                .with("book_detail", Long.class)
                .post(bookId);
    }
}
