/*
 * Hands out one lazily created instance that answers the shelf's book and chapter queries by
 * delegating to DBUtils and passing each result through notNull, so a null query result becomes an
 * empty list.
 */
package com.ixneren;

import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架(shelf2)读取本地 LitePal 数据的入口，查询交给 DBUtils。
 * Every method returns a list, never null: ShelfManager passes the results to Observable.just and
 * iterates them without a null check.
 */
public class LitePalKit {

    /**
     * volatile lets the unlocked first check in get() see a fully constructed instance published
     * by another thread.
     */
    private static volatile LitePalKit instance;

    private LitePalKit() {
    }

    public static LitePalKit get() {
        if (instance == null) {
            synchronized (LitePalKit.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first to take the lock constructs.
                if (instance == null) {
                    instance = new LitePalKit();
                }
            }
        }
        return instance;
    }

    /**
     * 全部书籍（电子书和听书），最近阅读的在前（recentNo 倒序）
     */
    public List<BookInfoNew> getAllBooks() {
        return notNull(DBUtils.getInstance().getAllBookList());
    }

    /**
     * 电子书（bookType = 0），包括尚未下载完成的，最近阅读的在前
     */
    public List<BookInfoNew> referAllTextBooks() {
        return notNull(DBUtils.getInstance().getAllBookListContainNotDown(0));
    }

    /**
     * 听书（bookType = 1），包括尚未下载完成的，最近阅读的在前
     */
    public List<BookInfoNew> referAllAudioBooks() {
        return notNull(DBUtils.getInstance().getAllBookListContainNotDown(1));
    }

    /**
     * 某本听书的全部章节（任意下载状态）
     */
    public List<ChapterInfoNew> referAudioChapters(String bookId) {
        // A null id gets an empty list without querying DBUtils.
        if (bookId == null) {
            return new ArrayList<>();
        }
        return notNull(DBUtils.getInstance().getAllChaptersByBookId(bookId));
    }

    /**
     * Returns the same list object when non-null; only a null result is replaced by a new empty
     * list.
     */
    private static <T> List<T> notNull(List<T> list) {
        return list != null ? list : new ArrayList<T>();
    }
}
