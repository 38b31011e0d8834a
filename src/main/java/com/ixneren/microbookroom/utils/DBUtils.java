/*
 * Wraps LitePal's DataSupport calls in one place for storing and reading the app's local records:
 * books, chapters and audio episodes, table-of-contents entries, bookmarks, folders, reading
 * history, recommendations, search history and view history. Callers reach it through
 * getInstance(). The instance holds no data, so each method just builds a where clause,
 * ContentValues or raw SQL and passes it to LitePal. Books are looked up either by BookId or by
 * the ShId columns used for audio. A book's recency is a counter in recentNo, which
 * getMaxRecentNo() supplies to the update methods. Chapter state 4 is the value the download
 * checks look for.
 */
package com.ixneren.microbookroom.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixneren.microbookroom.bean.AudioEpisode;
import com.ixneren.microbookroom.bean.AudioEpisodeNew;
import com.ixneren.microbookroom.bean.BookHistory;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.BookMarkInfoNew;
import com.ixneren.microbookroom.bean.CatalogInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.bean.Folder;
import com.ixneren.microbookroom.bean.RecommendBook;
import com.ixneren.onlinebookstore.bean.SearchHisBean;
import com.ixneren.shelves.bean.ViewHisBean;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.litepal.crud.DataSupport;

public class DBUtils {

    /**
     * Lazily created shared instance; it carries no data, only access to the static LitePal API.
     */
    private static DBUtils dbUtils;

    private DBUtils() {

    }

    /**
     * Double-checked creation: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static DBUtils getInstance() {
        if (dbUtils == null) {
            synchronized (DBUtils.class) {
                if (dbUtils == null) {
                    dbUtils = new DBUtils();
                }
            }
        }
        return dbUtils;
    }

    /**
     * Inserts the whole list in one LitePal batch without looking up existing rows, unlike
     * addChapterInfo, which matches on BookId and ChapterId through saveOrUpdate.
     */
    public void addAllChapterInfo(List<ChapterInfoNew> chapters) {
        DataSupport.saveAll(chapters);
    }

    public void addAllCatalogInfo(List<CatalogInfoNew> catalogInfos) {
        DataSupport.saveAll(catalogInfos);
    }

    public void addAllAudioEpisode(List<AudioEpisodeNew> episodes) {
        DataSupport.saveAll(episodes);
    }

    public void addAllBookInfo(List<BookInfoNew> bookInfos) {
        DataSupport.saveAll(bookInfos);
    }

    public void addAllBookMarkInfo(List<BookMarkInfoNew> bookmarks) {
        DataSupport.saveAll(bookmarks);
    }

    /**
     * Only books of the given type, newest downDate first. The int is turned into a string because
     * LitePal where arguments are strings. updateDownDate writes downDate as a String, so this is
     * a text ordering.
     */
    public List<BookInfoNew> getAllBookList(int bookType) {
        return DataSupport.where("bookType = ?", bookType + "").order("downDate desc").find(BookInfoNew.class);
    }

    /**
     * All books regardless of type, most recent first, because updateRecentNo and
     * updateBookReadNum give the book they touch the highest recentNo.
     */
    public List<BookInfoNew> getAllBookList() {
        return DataSupport.order("recentNo desc").find(BookInfoNew.class);
    }

    /**
     * 按下载时间从晚到早到 批量获取书籍
     * @param pageNo
     */
    public List<BookInfoNew> getAllBookListOrderByDownDate(int pageNo) {
        // Pages hold 10 books and pageNo starts at 1: pageNo 3 gives offset (3 - 1) * 10 = 20,
        // which is rows 21 to 30.
        return  DataSupport.order("downDate desc").limit(10).offset((pageNo - 1) * 10).find(BookInfoNew.class);
    }

    /**
     * Same filter as getAllBookList(int), but ordered by recentNo instead of downDate.
     */
    public List<BookInfoNew> getAllBookListContainNotDown(int bookType) {
        return DataSupport.where("bookType = ?", bookType + "").order("recentNo desc").find(BookInfoNew.class);
    }

    public BookInfoNew getBookInfobyBookId(String bookId) {
        // When several rows share the id, the last one in the returned list is used; an empty
        // result gives null instead of an exception.
        List<BookInfoNew> list = DataSupport.where("bookid = ?", bookId).find(BookInfoNew.class);
        if (list.size() == 0) {
            return null;
        } else {
            return list.get(list.size() - 1);
        }
    }

    /**
     * 通过ShId 查询对应的BookInfoNew
     *
     * @param bookShId
     */
    public BookInfoNew getBookInfoByShId(String bookShId) {
        // Same last-row rule as getBookInfobyBookId, but keyed on bookShId, the column
        // updateBookListenProcess matches audio books by.
        List<BookInfoNew> list = DataSupport.where("bookShId = ?", bookShId).find(BookInfoNew.class);

        if (list.size() == 0) {
            return null;
        } else {
            return list.get(list.size() - 1);
        }
    }

    public void addBook(BookInfoNew bin) {
        // saveOrUpdate updates the rows whose BookId matches, or inserts a new row when none does,
        // so adding the same book again does not add a second record.
        bin.saveOrUpdate("BookId = ?", bin.getBookId());
    }

    public void addChapterInfo(ChapterInfoNew cin) {
        // Keyed on both BookId and ChapterId, so the same chapter id under different books stays a
        // separate row.
        cin.saveOrUpdate("BookId = ? and ChapterId = ?", cin.getBookId(), cin.getChapterId());
    }

    public void addChapterInfo(AudioEpisode audioEpisode) {
        // Copies each bean into a new AudioEpisodeNew (audioId, name as the episode name, id as
        // the episode id) and saves the batch without checking existing rows. An empty list saves
        // nothing; a null list throws NullPointerException in the loop.
        List<AudioEpisode.AudioEpisodeBean> chaps = audioEpisode.list;
        List<AudioEpisodeNew> episodeNews = new ArrayList<>();
        for (AudioEpisode.AudioEpisodeBean bean : chaps) {
            AudioEpisodeNew episodeNew = new AudioEpisodeNew();
            episodeNew.setAudioId(bean.audioId);
            episodeNew.setEpisodeName(bean.name);
            episodeNew.setEpisodeId(bean.id);
            episodeNews.add(episodeNew);
        }
        DataSupport.saveAll(episodeNews);
    }

    public void updateChapterState(String bookId, String chapterId, int state) {
        // Only the ChapterState column changes on the matching chapter rows; if no row matches,
        // nothing is written.
        ContentValues values = new ContentValues();
        values.put("ChapterState", state);
        DataSupport.updateAll(ChapterInfoNew.class, values, "BookId = ? and ChapterId = ?", bookId, chapterId);
    }

    public boolean isChapterDownloadSuccess(String bookId, String chapterId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // findBySQL returns a raw Cursor with one count column, and its first row gives the
            // number of state-4 rows for this book and chapter. Any exception is printed and false
            // is returned, and the finally block closes the cursor on every path.
            cursor = DataSupport
                    .findBySQL("select count(*) from chapterinfonew where BookId = ? AND ChapterId = ? AND ChapterState = 4", bookId, chapterId);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 通过ShId查询章节或剧集是否下载成功
     */
    public boolean isChapterDownloadSuccessByShId(String bookShId, String chapterShId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Same count check, but the book and chapter are matched through audioShId and
            // audioEpisodeShId.
            cursor = DataSupport
                    .findBySQL("select count(*) from chapterinfonew where audioShId = ? AND audioEpisodeShId = ? AND ChapterState = 4", bookShId, chapterShId);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean isEpisodeDownloaded(String bookShId, String chapterShId) {
        // A null or empty id returns false before any query runs.
        if(TextUtils.isEmpty(bookShId)||TextUtils.isEmpty(chapterShId)){
            return false;
        }
        // Same criteria as isChapterDownloadSuccessByShId, but through LitePal's where/find, so
        // matching rows are loaded as objects instead of counted.
        List<ChapterInfoNew> chapterInfos = DataSupport
                .where("audioShId = ? AND audioEpisodeShId = ? AND ChapterState = 4", bookShId, chapterShId)
                .find(ChapterInfoNew.class);
        if (chapterInfos != null && !chapterInfos.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 通过BookShId查询ChaperInfo对象
     */
    public ChapterInfoNew getChapterInfoNewByShId(String audioShId, String audioEpisodeShId) {
        // Returns the last matching chapter, or null when there is none.
        List<ChapterInfoNew> list = DataSupport.where("audioShId = ? and audioEpisodeShId = ?", audioShId, audioEpisodeShId).find(ChapterInfoNew.class);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public ChapterInfoNew getChapterInfoNewByBookId(String bookId, String chapterId) {
        List<ChapterInfoNew> list = DataSupport.where("BookId = ? and ChapterId = ?", bookId, chapterId).find(ChapterInfoNew.class);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public List<ChapterInfoNew> getAllChaptersByBookId(String bookId) {
        // Every chapter of the book in any state, with no ordering clause.
        return DataSupport.where("bookId = ?", bookId).find(ChapterInfoNew.class);
    }

    /**
     * With canDelChapter equal to 1, the book's chapter rows are also removed; any other value
     * leaves them in place.
     */
    public void deleteBookInfo(String bookId, int canDelChapter) {
        DataSupport.deleteAll(BookInfoNew.class, "bookId = ?", bookId);
        if (canDelChapter == 1) {
            deleteChaptersByBookId(bookId);
        }
    }

    public void deleteChaptersByBookId(String bookId) {
        DataSupport.deleteAll(ChapterInfoNew.class, "bookId = ?", bookId);
    }

    public List<ChapterInfoNew> getChaptersByBookId(String bookId, int state) {
        // Chapters of one book in one state, sorted by chapterid. DataMigration calls this with
        // state 4 to decide whether to keep a book.
        return DataSupport.where("bookId = ? and chapterstate = ?", bookId, state + "").order("chapterid").find(ChapterInfoNew.class);
    }

    /**
     * 通过bookShId 查询章节
     */
    public List<ChapterInfoNew> getChaptersByShId(String audioShId, int state) {
        // Same query keyed on audioShId instead of bookId.
        return DataSupport.where("audioShId = ? and chapterstate = ?", audioShId, state + "").order("chapterid").find(ChapterInfoNew.class);
    }

    public void updateBookReadNum(String bookId, int readNumPer, int readNum) {
        // Takes the current largest recentNo and adds one, so this book sorts first in
        // getAllBookList; for example, a max of 7 gives this book 8.
        long recentNo = getMaxRecentNo() + 1;
        ContentValues values = new ContentValues();
        values.put("readNum", readNum);
        values.put("recentno", recentNo);
        values.put("readNumPer", readNumPer);
        // Every row with this BookId gets all three values.
        DataSupport.updateAll(BookInfoNew.class, values, "BookId = ?", bookId);
    }

    /**
     * 更新听书进度
     *
     * @param readNumPer
     */
    public void updateBookListenProcess(String bookShId, String CurChapterShId, String CurChapterName, int readNumPer) {
        getMaxRecentNo();
        // Writes bookShId back into the same rows it matches on, together with the current episode
        // id, its name and the progress.
        ContentValues values = new ContentValues();
        values.put("bookShId", bookShId);
        values.put("CurChapterShId", CurChapterShId);
        values.put("CurChapterName", CurChapterName);
        values.put("readNumPer", readNumPer);
        DataSupport.updateAll(BookInfoNew.class, values, "bookShId = ?", bookShId);
    }

    /**
     * 更新收听进度
     *
     * @param bookId
     * @param readNumPer
     * @param chapterCurName
     */
    public void updateListenViewHis(String bookId, int readNumPer, String chapterCurName) {
        // Progress goes to the view-history table, not the book table, along with the name of the
        // episode now playing.
        ContentValues values = new ContentValues();
        values.put("readNumPer", readNumPer);
        values.put("episodeName", chapterCurName);

        DataSupport.updateAll(ViewHisBean.class, values, "BookId = ?", bookId);
    }

    /**
     * 更新阅读进度
     *
     * @param bookId
     * @param readNumPer
     */
    public void updateBookViewHis(String bookId, int readNumPer) {
        // Same view-history update as updateListenViewHis, but without an episode name.
        ContentValues values = new ContentValues();
        values.put("readNumPer", readNumPer);
        DataSupport.updateAll(ViewHisBean.class, values, "BookId = ?", bookId);
    }

    public void updateBookIsTry(String bookId, boolean isTry) {
        ContentValues values = new ContentValues();
        values.put("isTry", isTry);
        DataSupport.updateAll(BookInfoNew.class, values, "BookId = ?", bookId);
    }

    /**
     * Reads max(recentNo) over all books, and the loop returns on the first row. An exception or
     * an empty cursor falls through to 0, so callers that add one start at 1.
     */
    public long getMaxRecentNo() {
        Cursor cursor = null;
        try {
            cursor = DataSupport.findBySQL("select max(recentNo) from bookinfonew");
            while (cursor.moveToNext()) {
                long max = cursor.getLong(0);
                return max;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public List<CatalogInfoNew> getCatalogInfoByBookId(String bookId) {
        // The ZLTextMark is not stored as such; it is rebuilt for each row from the three int
        // columns that addCatalogInfoList split it into.
        List<CatalogInfoNew> list = DataSupport.where("bookid = ?", bookId).find(CatalogInfoNew.class);
        int paragraphIndex;
        int offset;
        int length;
        for (CatalogInfoNew info : list) {
            paragraphIndex = info.getParagraphIndex();
            offset = info.getOffset();
            length = info.getLength();
            info.setCatalogMark(new ZLTextMark(paragraphIndex, offset, length));
        }
        return list;
    }

    public void addCatalogInfoList(List<CatalogInfoNew> infonews) {
        // Before saving, each entry's mark is split into paragraph index, length and offset
        // columns. An entry whose getCatalogMark() is null throws NullPointerException here.
        for (CatalogInfoNew ci : infonews) {
            ci.setParagraphIndex(ci.getCatalogMark().ParagraphIndex);
            ci.setLength(ci.getCatalogMark().Length);
            ci.setOffset(ci.getCatalogMark().Offset);
        }
        DataSupport.saveAll(infonews);
    }

    /**
     * getNext true finds the nearest entry after pos (smallest paragraphindex greater than pos);
     * false finds the nearest one before it. With entries at 0, 40 and 90 and pos 50, next gives
     * 90 and previous gives 40; an entry exactly at pos is never returned.
     */
    public CatalogInfoNew getCatalogInfoByPos(String bookId, int pos, boolean getNext) {
        List<CatalogInfoNew> list = null;
        if (getNext) {
            list = DataSupport.where("bookId = ? and paragraphindex > ?", bookId, pos + "").order("paragraphindex").limit(1).find(CatalogInfoNew.class);
        } else {
            list = DataSupport.where("bookId = ? and paragraphindex < ?", bookId, pos + "").order("paragraphindex desc").limit(1).find(CatalogInfoNew.class);
        }
        // The mark is rebuilt the same way as in getCatalogInfoByBookId; with no neighbour the
        // result is null.
        if (list.size() > 0) {
            CatalogInfoNew info = list.get(0);
            int paragraphIndex = info.getParagraphIndex();
            int offset = info.getOffset();
            int length = info.getLength();
            info.setCatalogMark(new ZLTextMark(paragraphIndex, offset, length));
            return info;
        } else {
            return null;
        }
    }

    public void deleteCatalogInfoByBookId(String bookId) {
        DataSupport.deleteAll(CatalogInfoNew.class, "bookId = ?", bookId);
    }

    public void updateRecentNo(String bookId) {
        // Same +1 scheme as updateBookReadNum, but only the recency changes.
        long recentNo = getMaxRecentNo() + 1;
        ContentValues values = new ContentValues();
        values.put("recentno", recentNo);
        DataSupport.updateAll(BookInfoNew.class, values, "bookid = ?", bookId);
    }

    public void updateDownDate(String bookId, String downDate) {
        ContentValues values = new ContentValues();
        values.put("downDate", downDate);
        DataSupport.updateAll(BookInfoNew.class, values, "bookId = ?", bookId);
    }

    public void updateCurrChapterPlayNum(String bookId, String chapterId, long playNum) {
        // Two updates: the book's current chapter becomes chapterId, then the play position is
        // stored on that chapter's own row.
        ContentValues values = new ContentValues();
        values.put("curchapterid", chapterId);
        DataSupport.updateAll(BookInfoNew.class, values, "bookId = ?", bookId);
        // values is reused, so clear() is needed; without it curchapterid would also be sent to
        // the chapter table.
        values.clear();
        values.put("playnum", playNum);
        // playnum is matched by bookId and chapterid, so only this book's chapter is updated.
        DataSupport.updateAll(ChapterInfoNew.class, values, "bookId = ? and chapterid = ?", bookId, chapterId);
    }

    public void addBookmarkInfo(BookMarkInfoNew bmin) {
        // A plain save, so each call inserts a new bookmark row.
        bmin.save();
    }

    public List<BookMarkInfoNew> getAllBookmarkInfoByBookId(String bookId) {
        return DataSupport.where("bookId = ?", bookId).find(BookMarkInfoNew.class);
    }

    public void deleteBookmarkInfo(int markId) {
        // The int markId is passed as a string argument, like the other int keys in this class.
        DataSupport.deleteAll(BookMarkInfoNew.class, "markId = ?", markId + "");
    }

    public boolean isEpisodeExistByBookId(String audioId) {
        // Loads all episodes of the audio only to test whether there is at least one.
        List<AudioEpisodeNew> episodes = DataSupport.where("AudioId = ?", audioId).find(AudioEpisodeNew.class);
        if (episodes != null && episodes.size() > 0) {
            return true;
        }
        return false;
    }

    public List<AudioEpisodeNew> getEpisodeInfoByBookId(String audioId, int start, int end) {
        // start is the offset and end is exclusive: start 20 and end 30 ask for 10 episodes,
        // positions 20 to 29, in LitePal's default row order.
        int count = end - start;
        return DataSupport.where("AudioId = ?", audioId)
                .limit(count)
                .offset(start)
                .find(AudioEpisodeNew.class);
    }

    public void deleteChapterById(String bookId, String chapterId) {
        DataSupport.deleteAll(ChapterInfoNew.class, "bookId = ? and chapterid = ?", bookId, chapterId);
    }

    public int getChapterCountByBookId(String bookId) {
        // Counts by loading every chapter row of the book and taking the list size.
        List<ChapterInfoNew> list = DataSupport.where("BookId = ?", bookId).find(ChapterInfoNew.class);
        return list.size();
    }

    public void createFolder(Folder folder) {
        // The folder's int id becomes the string key; a matching row is updated, otherwise a new
        // row is inserted.
        folder.saveOrUpdate("id = ?", folder.getId() + "");
    }

    public void deleteAllDataFolder() {
        DataSupport.deleteAll(Folder.class, "");
    }

    public void updateBookFolderByBookId(String bookId, int folderId) {
        ContentValues values = new ContentValues();
        values.put("folderId", folderId);
        // Moving a book into a folder only sets the book's folderId; the Folder rows are not
        // touched.
        DataSupport.updateAll(BookInfoNew.class, values, "BookId = ?", bookId);
    }

    public void deleteFolderById(int id) {
        DataSupport.deleteAll(Folder.class, "id = ?", id + "");
    }

    public void updateFolderNameById(String name, int id) {
        ContentValues values = new ContentValues();
        values.put("folderName", name);
        DataSupport.updateAll(Folder.class, values, "id = ?", id + "");
    }

    public Folder getFolderByFolderId(int folderId) {
        // Last matching folder, or null when there is none.
        List<Folder> list = DataSupport.where("id = ?", folderId + "").find(Folder.class);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public List<BookInfoNew> getBookListByFolderId(int folderId, int bookType) {
        // Books in one folder and of one type, most recent first.
        return DataSupport.where("folderId = ? and bookType = ?", folderId + "", bookType + "").order("recentNo desc").find(BookInfoNew.class);
    }

    public List<Folder> getFolderList(int bookType) {
        return DataSupport.where("bookType = ?", bookType + "").find(Folder.class);
    }

    /**
     * 当前阅读记录插入数据库
     *
     * @param bookHistory
     */
    public void addBookHistory(BookHistory bookHistory) {
        // One history row per bookId: saving again for the same book updates that row.
        bookHistory.saveOrUpdate("bookId = ?", bookHistory.getBookId());
    }

    /**
     * 通过bookId，sequenceNo更新BookHistory对象的postFlag字段
     * @param bookHistory
     */
    public void updateBookHistoryAddFlagByBookIdAndSN(BookHistory bookHistory) {
        ContentValues values = new ContentValues();
        // Only rows matching both bookId and sequenceNo get the new postFlag, which
        // getBookHistoryByPostFlag later filters on.
        values.put("postFlag", bookHistory.getPostFlag());
        DataSupport.updateAll(BookHistory.class, values, "bookId = ? and sequenceNo = ?", bookHistory.getBookId(), bookHistory.getSequenceNo());
    }

    public void updateBookHistoryDeleteFlagByBookIdAndSN(BookHistory bookHistory) {
        // Same pattern as the postFlag update, for deleteFlag.
        ContentValues values = new ContentValues();
        values.put("deleteFlag", bookHistory.getDeleteFlag());
        DataSupport.updateAll(BookHistory.class, values, "bookId = ? and sequenceNo = ?", bookHistory.getBookId(), bookHistory.getSequenceNo());
    }

    public List<BookHistory> getBookHistoryByPostFlag(String postFlag) {
        return DataSupport.where("postFlag = ?", postFlag).find(BookHistory.class);
    }

    public List<BookHistory> getBookHistoryByDeleteFlag(String deleteFlag) {
        return DataSupport.where("deleteFlag = ?", deleteFlag).find(BookHistory.class);
    }

    public void addRecommendBook(RecommendBook book) {
        // Keyed by detailUrl alone; the + "" turns a null url into the text "null".
        book.saveOrUpdate("detailUrl = ?", book.getDetailUrl() + "");
    }

    public void addRecomBookByTime(RecommendBook book) {
        // Unlike addRecommendBook, the same url with a different pushTime gets its own row.
        book.saveOrUpdate("detailUrl = ? and pushTime = ?", book.getDetailUrl(), book.getPushTime());
    }

    public void addSearchHis(SearchHisBean bean) {
        // One row per search key, so repeating a search updates its row; a null key becomes the
        // text "null".
        bean.saveOrUpdate("key = ?", bean.getKey() + "");
    }

    public List<SearchHisBean> getSearchHis() {
        // An empty where() selects every row, newest date first.
        return DataSupport.where().order("date desc").find(SearchHisBean.class);
    }

    public void deleteSearchHis() {
        DataSupport.deleteAll(SearchHisBean.class);
    }

    public void deleteViewHis(String bookId) {
        DataSupport.deleteAll(ViewHisBean.class, "bookId = ?", bookId);
    }

    public List<RecommendBook> getRecommendBook(String detailUrl) {
        return DataSupport.where("detailUrl = ?", detailUrl).find(RecommendBook.class);
    }

    public List<RecommendBook> getRecomBookByTime(String detailUrl, String pushTime) {
        return DataSupport.where("detailUrl = ? and pushTime = ?", detailUrl, pushTime).find(RecommendBook.class);
    }

    public boolean addViewHis(ViewHisBean bean) {
        // Returns LitePal's result from saveOrUpdate, keeping one row per bookId.
        return bean.saveOrUpdate("bookId = ?", bean.getBookId());
    }

    public List<ViewHisBean> getViewHis() {
        // All view-history rows, with no ordering clause.
        return DataSupport.where().find(ViewHisBean.class);
    }

    public ViewHisBean getViewHis(String bookId) {
        // Last matching row, or null when there is none.
        List<ViewHisBean> list = DataSupport.where("bookId = ?", bookId).find(ViewHisBean.class);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(list.size() - 1);
    }
}
