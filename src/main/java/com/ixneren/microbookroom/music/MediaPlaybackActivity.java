/*
 * Acts as a trampoline into MediaPlayerActivity. onCreate resolves a book from the new tables:
 * either the one matching the old-database book in the extras, or the one whose id the player
 * service saved under currentBookId. A book absent from the new tables is first migrated through
 * copyToNewTables. If the book or its downloaded chapters are missing, it only shows a toast;
 * otherwise it starts the player with the book and an isTheSameBook flag. finish() is called on
 * both paths, so this screen closes right after onCreate.
 */
package com.ixneren.microbookroom.music;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.activity.MediaPlayerActivity;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.ixneren.microbookroom.service.MediaPlayerService;
import com.ixneren.microbookroom.utils.DBUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版听书播放入口（旧数据库的 BookInfo，extras "mBookInfo"、"isTheSameBook"），
 * 也是通知栏 action com.ixneren.microbookroom.music.PLAYBACK_VIEWER 的目标。
 * Playback now lives in activity.MediaPlayerActivity, which works on the LitePal tables: this
 * screen finds the book there (copying an old-database book and its downloaded chapters over
 * first, as DataMigration does) and hands it on, then finishes. Without an extra it opens the book
 * the player service last opened.
 */
public class MediaPlaybackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BookInfo oldBook = (BookInfo) getIntent().getSerializableExtra("mBookInfo");
        BookInfoNew book;
        if (oldBook != null) {
            // Looking in the new tables first means a book copied on an earlier visit is reused
            // rather than copied again.
            book = DBUtils.getInstance().getBookInfobyBookId(oldBook.getBookId());
            if (book == null) {
                book = copyToNewTables(oldBook);
            }
        } else {
            // When currentBookId was never saved, the lookup uses an empty id; if no book matches,
            // the toast branch below handles it.
            SharedPreferences preferences = getSharedPreferences(MediaPlayerService.CURRENT_OPEN_MEDIA, MODE_PRIVATE);
            book = DBUtils.getInstance().getBookInfobyBookId(preferences.getString("currentBookId", ""));
        }

        // State 4 is the value copyToNewTables writes for chapters that finished downloading in
        // the old table, so a book with none of those cannot be played yet.
        if (book == null || DBUtils.getInstance().getChaptersByBookId(book.getBookId(), 4).isEmpty()) {
            Toast.makeText(this, "下载中，请稍后。", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, MediaPlayerActivity.class);
            intent.putExtra("mBookInfo", book);
            // From the notification the book is the one already playing.
            intent.putExtra("isTheSameBook", getIntent().getBooleanExtra("isTheSameBook", oldBook == null));
            startActivity(intent);
        }
        // Runs after either branch, so the screen closes whether it handed off to the player or
        // showed the toast.
        finish();
    }

    /**
     * 把旧数据库中的书和已下载完成的章节写入新表（字段对应同 DataMigration）
     *
     * @return 新表中的书，没有已下载章节时返回 null
     */
    private BookInfoNew copyToNewTables(BookInfo bi) {
        // Only chapters in the old download-success state are read; if there are none, nothing is
        // written to either new table.
        List<Chapter> chapters = new DataBaseAdapter(this).getChaptersByBookId(bi.getBookId(), HttpHandler.State.SUCCESS.value());
        if (chapters == null || chapters.isEmpty()) {
            return null;
        }
        List<ChapterInfoNew> cins = new ArrayList<>();
        for (Chapter chapter : chapters) {
            ChapterInfoNew cin = new ChapterInfoNew();
            cin.setChapterName(chapter.getChapterName());
            cin.setChapterId(chapter.getChapterId());
            cin.setBookId(chapter.getBookId());
            cin.setFileSize(chapter.getFileSize());
            cin.setPlayNum(chapter.getPlaynum());
            cin.setChapterPath(chapter.getBookPath());
            cin.setDownloadUrl(chapter.getDownloadUrl());
            cin.setDownloadSize(chapter.getDownloadSize());
            // Copied chapters get state 4, which is exactly what onCreate's chapter check looks
            // for.
            cin.setChapterState(4);
            cins.add(cin);
        }
        DBUtils.getInstance().addAllChapterInfo(cins);

        BookInfoNew bin = new BookInfoNew();
        bin.setAuthor(bi.getAuthor());
        bin.setBookCoverPath(bi.getBookCoverUrl());
        bin.setBookId(bi.getBookId());
        bin.setBookName(bi.getBookName());
        bin.setBookPath(bi.getBookPath());
        bin.setCurChapterId(bi.getCurChapterId());
        bin.setFileSize(bi.getFileSize());
        bin.setRecentNo(bi.getRecentNo());
        bin.setBookDownloadUrl(bi.getBookDownloadURL());
        bin.setBookKind(bi.getBookKind());
        bin.setBookType(bi.getBookType());
        bin.setReadNum(bi.getReadNum());
        bin.setReadNumPer(bi.getReadNumPer());
        bin.setDownloadUrl(bi.getDownloadUrl());
        DBUtils.getInstance().addBook(bin);
        return bin;
    }
}
