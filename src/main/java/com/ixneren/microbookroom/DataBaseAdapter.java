/*
 * Reads and writes the reader's local SQLite tables for books, chapters, audio episodes, bookmarks
 * and catalog entries, all through one helper obtained from DBOpenHelper. Each query selects a
 * fixed column list, and a private cursor mapper per table reads those columns by position into a
 * bean. The recentNo column orders books: adding a book, recording reading progress or calling
 * updateRecentNo stores the current maximum plus one, so that book sorts first in the "order by
 * recentNo desc" lists. Most methods catch their own exceptions and return null, an empty list, 0
 * or false instead. The two batch inserts and updateRecentNo let exceptions reach the caller.
 */
package com.ixneren.microbookroom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixneren.microbookroom.bean.AudioEpisode;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookmarkInfo;
import com.ixneren.microbookroom.bean.CatalogInfo;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.utils.LogUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextMark;

/**
 * 数据库适配器，所有sql语句集中管理
 */
public class DataBaseAdapter {
	/**
	 * Log tag passed to LogUtils when reading progress is saved.
	 */
	private static String TAG = "DataBaseAdapter";
	/**
	 * Column order is fixed: getBookInfoByCursor reads indexes 0 to 19 in exactly this order, so
	 * adding or moving a column here means changing that mapper too. Callers append their where
	 * and order clauses to this text.
	 */
	private static final String BOOK_SQL = "SELECT id,bookId,bookName,catalogId,bookPath,recentNo,readNum,readNumPer,bookState,fileSize,downloadSize,bookcoverpath,author,intro,bookType, downloadurl, curChapterId,bookKind,bookFrom,bookDownloadUrl from bookinfo ";
	/**
	 * getChapterByCursor reads these ten columns by index 0 to 9, so this list and that mapper
	 * must change together.
	 */
	private static final String CHAPTER_SQL = "SELECT ID,ChapterId,ChapterName,FileSize,DownloadSize,ChapterPath,BookId,ChapterState,downloadurl,playnum   from ChapterInfo ";
	/**
	 * getCatalogInfoByCursor reads these seven columns by index; getCurrentCatalogInfo and
	 * getCatalogInfoByBookId repeat the same list inline and must stay in this order as well.
	 */
	private static final String CATALOG_SQL = "select id,bookId,catalogName,level,ParagraphIndex,Offset,Length from CatalogInfo ";
	/**
	 * getEpisodeInfoByCursor skips column 0 (Id) and reads only indexes 1 to 3.
	 */
	private static final String EPISODE_SQL = "select Id,EpisodeId,AudioId,EpisodeName from AudioEpisode ";
	/**
	 * Every read and write opens its database through this helper.
	 */
	private DBOpenHelper mDBOpenHelper = null;

	public DataBaseAdapter(Context context) {
		// The helper comes from DBOpenHelper's getInstance factory instead of being built per
		// adapter.
		mDBOpenHelper = DBOpenHelper.getInstance(context);
	}

	// =============================bookinfo表操作==================================================
	public synchronized void addBook(BookInfo book) {
		// Inserts one BookInfo row. readNum and readNumPer always start at 0 and -1, whatever the
		// bean holds. recentNo is set one above the current maximum, so the new book heads the
		// recentNo-ordered lists. For example, a maximum of 7 gives the new row 8.
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(14);
			values.put("bookId", book.getBookId());
			values.put("bookName", book.getBookName());
			values.put("catalogId", book.getCatalogId());
			values.put("bookPath", book.getBookPath());
			// getMaxRecentNo runs as a separate query before the insert. Because this method is
			// synchronized, another synchronized writer on the same adapter cannot run between the
			// two steps.
			values.put("recentNo", this.getMaxRecentNo() + 1);
			values.put("readNum", 0);
			values.put("readNumPer", -1);
			// The state is stored as the int from HttpHandler.State.value(); getBookInfoByCursor
			// turns it back with State.valueOf.
			values.put("bookState", book.getState().value());
			values.put("fileSize", book.getFileSize());
			values.put("downloadSize", book.getDownloadSize());
			values.put("bookcoverpath", book.getBookCoverUrl());
			values.put("author", book.getAuthor());
			values.put("intro", book.getIntro());
			values.put("bookType", book.getBookType());
			values.put("downloadurl", book.getDownloadUrl());
			values.put("curChapterId", book.getCurChapterId());
			values.put("bookKind", book.getBookKind());
			values.put("bookFrom", book.getBookFrom());
			values.put("bookDownloadUrl", book.getBookDownloadURL());
			// SQLiteDatabase.insert returns -1 on failure rather than throwing, and this method
			// returns nothing in either case. The "id" argument is only the null-column hack used
			// when values is empty.
			db.insert("BookInfo", "id", values);
		} catch (Exception e) {
		} finally {

		}
	}

	public synchronized void updateBook(String bookId, ContentValues values) {
		// Writes whatever columns the caller put into values to every row with this bookId. The
		// keys must be BookInfo column names.
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.update("BookInfo", values, "bookId=?",
					new String[] { bookId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {

		}

	}

	public synchronized void updateBookDownloadsize(String bookId,
			long downloadsize) {
		// Overwrites the stored byte count; nothing here compares it with fileSize.
		String sql = "UPDATE BookInfo SET downloadSize=? WHERE bookId=?";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { downloadsize, bookId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {

		}
	}

	public synchronized void updateBookState(String bookId, int state) {
		// state is expected to be an HttpHandler.State value() number, since the mappers decode it
		// with State.valueOf.
		String sql = "UPDATE BookInfo SET bookState=? WHERE bookId=?";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { state, bookId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {

		}
	}

	public synchronized void updateBookReadNum(String bookId, int readnumper,
			int readnum) {
		// Besides progress, this moves the book to the front of the recent order by giving it a
		// fresh recentNo.
		String sql = "UPDATE BookInfo SET readNum=?,recentNo=?,readNumPer=? WHERE bookId=?";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			// Parameters are bound in SQL order, not argument order: readnumper is the second
			// argument but fills the third placeholder. For example, calling with (id, 40, 12)
			// stores readNum=12 and readNumPer=40.
			db.execSQL(sql,
					new Object[] { readnum, this.getMaxRecentNo() + 1, readnumper, bookId });
			LogUtils.i(TAG, bookId + "进度：" + readnum + "，更新已读进度成功");
		} catch (Exception e) {
			e.fillInStackTrace();
			LogUtils.e(TAG, bookId + "进度：" + readnum + "，更新已读进度出错----------->" + e);
		} finally {

		}
	}

	public BookInfo getBookInfobyBookId(String bookId) {
		// Returns the first row with this bookId, or null when there is none or the query throws.
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		BookInfo book = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(BOOK_SQL + " where bookId=?",
					new String[] { bookId });
			// Only the first matching row is mapped; any further rows with the same bookId are
			// ignored.
			if (cursor.moveToNext()) {
				book = getBookInfoByCursor(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return book;
	}

	/**
	 * 获取指定书籍类型的内容(0,1)
	 * 
	 * @param authorized
	 *            书籍类型
	 * @return List
	 */
	public List<BookInfo> getAllBookInfos(int authorized) {
		// Lists books of one bookType, the most recently touched first. getAllBookList below runs
		// the same query with the same arguments.
		List<BookInfo> infoList = new ArrayList<>();
		BookInfo book = null;
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(BOOK_SQL + " where bookType=? order by recentNo desc",
					new String[] { String.valueOf(authorized) });
			while (cursor.moveToNext()) {
				book = getBookInfoByCursor(cursor);
				infoList.add(book);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;
	}
	
	public List<BookInfo> getAllBookList(int authorized){
		// Same query and result as getAllBookInfos; only the argument array and SQL are built
		// before the try block.
		List<BookInfo> infoList = new ArrayList<>();
		BookInfo book = null;
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		String[] param = new String[]{String.valueOf(authorized)};
		String sql = BOOK_SQL + " where bookType=? order by recentNo desc";
		try {
			cursor = db.rawQuery(sql,
					param);
			while (cursor.moveToNext()) {
				book = getBookInfoByCursor(cursor);
				infoList.add(book);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;
	}

	/**
	 * 获取所有未下载完成的书籍
	 * 
	 * @return List<BookInfo>:书籍list
	 */
	public List<BookInfo> getAllNotDownloadBookInfo() {
		List<BookInfo> infoList = new ArrayList<>();
		BookInfo book = null;
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// Picks every book whose bookState is not 5. There are no placeholders, so null
			// selection arguments are passed.
			cursor = db.rawQuery(BOOK_SQL + " where bookstate!=5 order by recentNo desc ",
					null);
			while (cursor.moveToNext()) {
				book = getBookInfoByCursor(cursor);
				// Only type 1 books get their chapter list attached, which means one extra chapter
				// query per type 1 row, on top of the count query getBookInfoByCursor already runs
				// for types 1 and 7.
				if (book.getBookType() == 1) {
					List<Chapter> temp = getNotDownloadChaptersByBookId(book
							.getBookId());
					book.setChapters(temp);
				}
				infoList.add(book);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;
	}

	/**
	 * 
	 * @param bookType
	 *            if(bookType==0)该类型下所有文本和包月类型 if(bookType==1)该类型下所有音频
	 * @return List<BookInfo>书籍list
	 */
	public List<BookInfo> getAlreadyDownloadList(int bookType) {
		// 文本类型为bookType，包月类型为6
		List<BookInfo> infoList = new ArrayList<>();
		BookInfo book = null;
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		String sql = "";
		String[] selectionArgs = null;
		// bookType 0 selects types 0 and 6 and also requires the SUCCESS state. bookType 1 selects
		// types 1 and 7 in any state. Each branch builds its own argument array to match its
		// number of placeholders.
		if (bookType == 0) {
			selectionArgs = new String[] { String.valueOf(bookType), String.valueOf(6), String.valueOf(HttpHandler.State.SUCCESS.value())};
			sql = BOOK_SQL
					+ " where (bookType= ?  or bookType=?) and bookState=? order by recentNo desc ";
		} else if (bookType == 1) {
			selectionArgs = new String[] { String.valueOf(bookType), String.valueOf(7) };
			sql = BOOK_SQL
					+ " where (bookType= ?  or bookType=?) order by recentNo desc ";
		}
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				book = getBookInfoByCursor(cursor);
				infoList.add(book);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;
	}

	private BookInfo getBookInfoByCursor(Cursor cursor) {
		// Maps one row of BOOK_SQL by column position. The cursor must come from a query that
		// starts with BOOK_SQL.
		BookInfo book = new BookInfo();
		book.setId(cursor.getInt(0));
		book.setBookId(cursor.getString(1));
		// The tag is simply the bookId, so two beans for the same book carry equal tags.
		book.setTag(book.getBookId());
		book.setBookName(cursor.getString(2));
		book.setCatalogId(cursor.getInt(3));
		book.setBookPath(cursor.getString(4));
		book.setRecentNo(cursor.getLong(5));
		book.setReadNum(cursor.getInt(6));
		book.setReadNumPer(cursor.getInt(7));
		// Converts the stored int back to an HttpHandler.State, the reverse of value() used when
		// writing.
		book.setState(HttpHandler.State.valueOf(cursor.getInt(8)));
		book.setFileSize(cursor.getLong(9));
		book.setDownloadSize(cursor.getLong(10));
		book.setBookCoverUrl(cursor.getString(11));
		book.setAuthor(cursor.getString(12));
		book.setIntro(cursor.getString(13));
		book.setBookType(cursor.getInt(14));
		book.setDownloadUrl(cursor.getString(15));
		book.setCurChapterId(cursor.getString(16));
		book.setBookKind(cursor.getString(17));
		book.setBookFrom(cursor.getString(18));
		book.setBookDownloadURL(cursor.getString(19));
		// For types 1 and 7, a count query runs for each mapped row while the caller's cursor is
		// still open. showDownloadMng is set only when at least one chapter's state is not 5;
		// otherwise it keeps the bean's default.
		if(book.getBookType() == 1 || book.getBookType() == 7){
			int count = getNotDownloadedCountChapters(book.getBookId());
			if(count > 0){
				book.setShowDownloadMng(true);
			}
		}
		return book;
	}

	// ==========================章节Chapter表操作===========================================================
	/**
	 * 添加包月的一章到数据库
	 * 
	 * @param chapter
	 */
	public synchronized void addChapterInfo(Chapter chapter) {
		// Inserts one chapter row. ChapterPath is filled from the chapter's getBookPath().
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(8);
			values.put("ChapterId", chapter.getChapterId());
			values.put("ChapterName", chapter.getChapterName());
			values.put("BookId", chapter.getBookId());
			values.put("ChapterPath", chapter.getBookPath());
			values.put("ChapterState", chapter.getState().value());
			values.put("FileSize", chapter.getFileSize());
			values.put("DownloadSize", chapter.getDownloadSize());
			// SQLite column names are case-insensitive, so "DownloadUrl" and "PlayNum" are the
			// same columns that CHAPTER_SQL reads as downloadurl and playnum.
			values.put("DownloadUrl", chapter.getDownloadUrl());
			values.put("PlayNum", chapter.getPlaynum());
			db.insert("ChapterInfo", "id",
					values);
		} catch (Exception e) {
		} finally {

		}
	}

	public synchronized void updateChapterDownloadsize(String bookId,
			String chapterId, long downloadsize) {
		// The row is chosen by the pair bookId and ChapterId, not by ChapterId alone.
		String sql = "UPDATE ChapterInfo SET downloadSize=? WHERE bookId=? and ChapterId=?";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { downloadsize, bookId, chapterId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}

	public synchronized void updateChapterState(String bookId,
			String chapterId, int state) {
		// state is an HttpHandler.State value() number, read back with State.valueOf in
		// getChapterByCursor.
		String sql = "UPDATE ChapterInfo SET ChapterState=? WHERE bookId=? and chapterId=?";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { state, bookId, chapterId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}

	/**
	 * 获取所有指定bookId下的chapter信息
	 * 
	 * @param bookId
	 * @return
	 */
	public List<Chapter> getAllChaptersByBookId(String bookId) {
		// -1 is the sentinel that getChaptersByBookId treats as "any state".
		return getChaptersByBookId(bookId, -1);

	}

	public List<Chapter> getChaptersByBookId(String bookId, int state) {
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		List<Chapter> chapterList = new ArrayList<>();
		Chapter chapter = null;
		Cursor cursor = null;
		String sql = "";
		String[] selectionArgs = null;
		// With -1 the rows come back in no set order. Any other state filters on ChapterState and
		// sorts by ChapterId.
		if (state == -1) {
			sql = CHAPTER_SQL + " where bookId=?";
			selectionArgs = new String[] { bookId };
		} else {
			// The state is bound as a string like every rawQuery argument.
			String stateStr = String.valueOf(state);
			selectionArgs = new String[] { bookId, stateStr };
			sql = CHAPTER_SQL
					+ " where bookId=? and ChapterState=? order by ChapterId";
		}
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				chapter = getChapterByCursor(cursor);
				chapterList.add(chapter);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return chapterList;
	}

	public Chapter getChapterInfoById(String bookId, String chapterId) {
		// Returns the chapter matching both ids, or null if there is none or the query fails.
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		Chapter chapter = null;
		try {
			cursor = db.rawQuery(
					CHAPTER_SQL + " where BookId=? AND ChapterId=?",
					new String[] { bookId, chapterId });
			if (cursor.moveToNext()) {
				chapter = getChapterByCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapter;
	}

	private Chapter getChapterByCursor(Cursor cursor) {
		// Maps one row of CHAPTER_SQL by column position.
		Chapter chapter = new Chapter();
		chapter.setId(cursor.getInt(0));
		chapter.setChapterId(cursor.getString(1));
		chapter.setChapterName(cursor.getString(2));
		chapter.setFileSize(cursor.getLong(3));
		chapter.setDownloadSize(cursor.getLong(4));
		chapter.setBookPath(cursor.getString(5));
		chapter.setBookId(cursor.getString(6));
		chapter.setState(HttpHandler.State.valueOf(cursor.getInt(7)));
		chapter.setDownloadUrl(cursor.getString(8));
		chapter.setPlaynum(cursor.getLong(9));
		// The tag is the two ids joined with no separator. For example, bookId "12" and chapterId
		// "3" give "123".
		chapter.setTag(chapter.getBookId() + chapter.getChapterId());
		return chapter;
	}

	// =======================AudioEpisode=====================================================
	public synchronized void addChapterInfo(AudioEpisode folder) {
		// Inserts every episode bean in one transaction, reusing one compiled statement and
		// rebinding its three parameters for each row. Existing rows are not checked, so calling
		// this twice stores the episodes twice.
		List<AudioEpisode.AudioEpisodeBean> folders = folder.list;
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		SQLiteStatement statement = db
				.compileStatement("insert into AudioEpisode(EpisodeId,AudioId,EpisodeName) values(?,?,?)");
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				for (AudioEpisode.AudioEpisodeBean f : folders) {
					// SQLiteStatement.bindString throws on a null value. Then
					// setTransactionSuccessful is skipped, the whole batch rolls back, and the
					// exception reaches the caller.
					statement.bindString(1, f.id);
					statement.bindString(2, f.audioId);
					statement.bindString(3, f.name);
					statement.executeInsert();
				}
				// Marks the transaction for commit only after every insert has run.
				db.setTransactionSuccessful();
			} finally {
				// endTransaction commits if the transaction was marked successful and rolls back
				// otherwise; the statement is closed in both cases.
				db.endTransaction();
				statement.close();
			}
		}
	}
	
	public boolean isEpisodeExistByBookId(String bookId){
		// True as soon as one episode row has AudioId equal to bookId; the rows themselves are not
		// read.
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		boolean lastOne = false;
		try {
			cursor = db.rawQuery(EPISODE_SQL + " where AudioId = ?" ,
					new String[] { bookId });
			if(cursor.moveToNext()){
				lastOne = true;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastOne;
	}

	public List<AudioEpisode.AudioEpisodeBean> getEpisodeInfoByBookId(String bid, int start,
			int end) {
		// end is exclusive: the page is "limit start,count". For example, start 20 and end 40 give
		// "limit 20,20", the 21st to 40th rows. There is no ORDER BY, so page content follows
		// SQLite's scan order. If end is below start the count is negative, and SQLite treats a
		// negative LIMIT as no upper bound.
		int limitSize = end - start;
		String SQL = EPISODE_SQL + " where AudioId = ? limit " + start + ","
				+ limitSize;
		List<AudioEpisode.AudioEpisodeBean> books = new ArrayList<>();
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			books.clear();
			cursor = db.rawQuery(SQL,
					new String[] { bid });
			while (cursor.moveToNext()) {
				books.add(getEpisodeInfoByCursor(cursor));
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return books;
	}

	private AudioEpisode.AudioEpisodeBean getEpisodeInfoByCursor(Cursor cursor) {
		// Column 0 (the row Id) is not copied into the bean.
		AudioEpisode.AudioEpisodeBean fol = new AudioEpisode.AudioEpisodeBean();
		fol.id = cursor.getString(1);
		fol.audioId = cursor.getString(2);
		fol.name = cursor.getString(3);
		return fol;
	}

	// ==========================BookMarkInfo表操作============================================================
	public synchronized void addBookmarkInfo(BookmarkInfo bmi) {
		// Stores only the name, bookId and page; the database assigns the ID that
		// getAllBookmarkInfoByBookId returns as markId and deleteBookmarkInfo takes.
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(14);
			values.put("MarkName", bmi.getMarkName());
			values.put("BookId", bmi.getBookId());
			values.put("PageNum", bmi.getPageNum());
			db.insert("BookMarkInfo", "id",
					values);
		} catch (Exception e) {
		} finally {

		}
	}

	public synchronized void deleteBookmarkInfo(int markId) {
		// markId is the row ID read back into BookmarkInfo.setMarkId.
		String sql = "delete from BookMarkInfo WHERE ID=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { markId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}

	public List<BookmarkInfo> getAllBookmarkInfoByBookId(String bookId) {
		// All bookmarks of one book in no set order; an empty list when there are none.
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		List<BookmarkInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select id,MarkName,PageNum,bookid from bookmarkInfo where bookId=? ",
					new String[] { bookId });
			while (cursor.moveToNext()) {
				BookmarkInfo bmi = new BookmarkInfo();
				bmi.setMarkId(cursor.getInt(0));
				bmi.setMarkName(cursor.getString(1));
				bmi.setPageNum(cursor.getInt(2));
				bmi.setBookId(cursor.getString(3));
				list.add(bmi);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public List<BookmarkInfo> getAllBookmarkInfo() {
		// Every bookmark of every book, mapped the same way as the per-book query.
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		List<BookmarkInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select id,MarkName,PageNum,bookid from bookmarkInfo", null);
			while (cursor.moveToNext()) {
				BookmarkInfo bmi = new BookmarkInfo();
				bmi.setMarkId(cursor.getInt(0));
				bmi.setMarkName(cursor.getString(1));
				bmi.setPageNum(cursor.getInt(2));
				bmi.setBookId(cursor.getString(3));
				list.add(bmi);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	// ============================CatalogInfo========================================================
	public synchronized void addCatalogInfo(CatalogInfo catalogInfo) {
		// Splits the entry's ZLTextMark into the ParagraphIndex, Offset and Length columns;
		// getCatalogInfoByCursor rebuilds the mark from them. A null mark throws inside the try,
		// and the row is not added.
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(8);
			values.put("bookId", catalogInfo.getBookId());
			values.put("catalogName", catalogInfo.getCatalogName());
			values.put("level", catalogInfo.getLevel());
			values.put("ParagraphIndex",
					catalogInfo.getCatalogMark().ParagraphIndex);
			values.put("Offset", catalogInfo.getCatalogMark().Offset);
			values.put("Length", catalogInfo.getCatalogMark().Length);
			db.insert("CatalogInfo", "id",
					values);
		} catch (Exception e) {
		} finally {

		}
	}

	/**
	 * 批量插入数据
	 * 
	 * @param list
	 */
	public synchronized void addCatalogInfoList(List<CatalogInfo> list) {
		// Batch version of addCatalogInfo: one compiled statement rebound for each entry, all
		// inside a single transaction. A null bookId or catalogName makes bindString throw, which
		// rolls back the whole list and propagates to the caller. An empty list commits an empty
		// transaction.
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		String sql = "insert into CatalogInfo(bookId,catalogName,level,ParagraphIndex,Offset,Length) values(?,?,?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);
		db.beginTransaction(); // 手动设置开始事务
		try {
		for (CatalogInfo info : list) {
			statement.bindString(1, info.getBookId());
			statement.bindString(2, info.getCatalogName());
			statement.bindLong(3, info.getLevel());
			statement.bindLong(4, info.getCatalogMark().ParagraphIndex);
			statement.bindLong(5, info.getCatalogMark().Offset);
			statement.bindLong(6, info.getCatalogMark().Length);
			statement.executeInsert();
		}
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
			statement.close();
		}
	}

	/**
	 * 根据章节位置获取下一个点
	 * 
	 * @param bid
	 * @param ParagraphIndex
	 * @param getFirst
	 *            true：获取下一个Pos ，false：获取前一个Pos
	 * @return CatalogInfo
	 */
	public CatalogInfo getCatalogInfoByPos(String bid, int ParagraphIndex,
			boolean getFirst) {
		String sql = "";
		// getFirst=true finds the entry with the smallest ParagraphIndex strictly after the
		// position; false finds the largest strictly before it. For example, with entries at 0, 50
		// and 120 and position 60, true gives 120 and false gives 50.
		if (getFirst) {
			sql = CATALOG_SQL
					+ " where bookId = ? and ParagraphIndex > ? order by ParagraphIndex limit 1";
		} else {
			sql = CATALOG_SQL
					+ " where bookId = ? and ParagraphIndex < ? order by ParagraphIndex desc limit 1";
		}
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { bid,
					String.valueOf(ParagraphIndex) });
			// limit 1 yields at most one row, so the loop returns on its first pass. With no row
			// the method falls through to null.
			while (cursor.moveToNext()) {
				return getCatalogInfoByCursor(cursor);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * 根据书籍的绘制位置获取当前目录
	 * 
	 * @param bid
	 * @param ParagraphIndex
	 * @return
	 */
	public CatalogInfo getCurrentCatalogInfo(String bid, int ParagraphIndex) {
		// Uses <= so an entry that starts exactly at the position counts as current. With entries
		// at 0, 50 and 120, position 50 gives 50, position 49 gives 0, and a position before the
		// first entry gives null.
		String sql = "select id,bookId,catalogName,level,ParagraphIndex,Offset,Length from CatalogInfo "
				+ " where bookId = ? and ParagraphIndex <= ? order by ParagraphIndex desc limit 1";
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { bid,
					String.valueOf(ParagraphIndex) });
			while (cursor.moveToNext()) {
				return getCatalogInfoByCursor(cursor);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;

	}

	/**
	 * 根据bookId获取目录列表
	 * 
	 * @param bookId
	 *            : bookId
	 * @return List<CatalogInfo> 目录列表数据
	 */
	public List<CatalogInfo> getCatalogInfoByBookId(String bookId) {
		List<CatalogInfo> list = new ArrayList<>();
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The whole catalog of one book, with no ORDER BY, so callers get the rows in storage
			// order.
			cursor = db
					.rawQuery(
							"select id,bookId,catalogName,level,ParagraphIndex,Offset,Length from CatalogInfo  where bookId = ? ",
							new String[] { bookId });
			while (cursor.moveToNext()) {
				list.add(getCatalogInfoByCursor(cursor));
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	public synchronized void deleteCatalogInfoByBookId(String bookId) {
		// Removes every catalog row of the book; bookmarks and the book row are left in place.
		String sql = "delete from CatalogInfo WHERE bookId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { bookId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}

	private CatalogInfo getCatalogInfoByCursor(Cursor cursor) {
		// Rebuilds the ZLTextMark from columns 4 to 6, the reverse of how addCatalogInfo and
		// addCatalogInfoList flatten it.
		CatalogInfo info = new CatalogInfo();
		info.setCatalogId(cursor.getInt(0));
		info.setBookId(cursor.getString(1));
		info.setCatalogName(cursor.getString(2));
		info.setLevel(cursor.getInt(3));
		int par = cursor.getInt(4);
		int off = cursor.getInt(5);
		int len = cursor.getInt(6);
		ZLTextMark tem = new ZLTextMark(par, off, len);
		info.setCatalogMark(tem);
		return info;
	}

	// ======================================================================================
	/**
	 * 获取到数据库中最大的recentNo
	 * 
	 * @return long
	 */
	public long getMaxRecentNo() {
		// Reads max(recentno) over all books. Writers call this while holding the adapter's lock,
		// but the method itself is not synchronized.
		SQLiteDatabase sldb = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = sldb.rawQuery(
					String.format("SELECT max(recentno) from bookinfo "), null);
			// An aggregate query yields a single row, so the loop returns on its first pass; 0 is
			// reached only when no row is read or the query throws.
			while (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}

	/**
	 * 获取包月书籍没有下载成功的章节
	 * 
	 * @param bookId
	 *            : bookId
	 * @return List
	 */
	public List<Chapter> getNotDownloadChaptersByBookId(String bookId) {
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		// Same mapping as getChaptersByBookId, but it keeps chapters whose state is anything
		// except 5, in no set order.
		List<Chapter> chapterList = new ArrayList<>();
		Chapter chapter = null;
		String sql = CHAPTER_SQL + " where bookId=? and ChapterState!=5";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { bookId });
			while (cursor.moveToNext()) {
				chapter = getChapterByCursor(cursor);
				chapterList.add(chapter);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return chapterList;
	}
	
	public int getNotDownloadedCountChapters(String bookId){
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		// Count form of the condition in getNotDownloadChaptersByBookId; getBookInfoByCursor uses
		// it to set showDownloadMng.
		String sql = "select count(*) from ChapterInfo where BookId=? AND ChapterState!=5";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { bookId });
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				return count;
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
	
	public boolean isChapterDownloadSuccess(String bookId, String chapterId){
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		// Returns true only if a row for this exact book and chapter exists with ChapterState 5.
		String sql = "select count(*) from ChapterInfo where BookId=? AND ChapterId=? AND ChapterState = 5";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { bookId, chapterId});
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				return count > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public void deleteChaptersByBookId(String bookId) {
		// Deletes every chapter of the book; deleteBookInfo calls it for types 1 and 7.
		String sql = "delete from ChapterInfo WHERE bookId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { bookId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}
	
	public void deleteChapterById(String chapterId){
		// Matches on ChapterId alone, so rows with that ChapterId are removed under every book.
		String sql = "delete from ChapterInfo WHERE ChapterId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { chapterId });
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}

	/**
	 * 删除书籍，类型为1或7时同时删除数据库中对应的章节
	 */
	public synchronized void deleteBookInfo(String bookId, int bookType) {
		// Removes the book row first and then, for types 1 and 7 only, its chapters. The two
		// deletes are separate statements, so an exception in the first skips the second. Catalog
		// rows and bookmarks are not removed here.
		String sql = "delete from bookInfo WHERE bookId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(sql, new Object[] { bookId });
			if(bookType == 1
					|| bookType == 7){
				deleteChaptersByBookId(bookId);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
		}
	}

	// ==============更新书籍的当前章节和最近阅读序号=======================================================================
	public void updateCurrChapterId(String bookId, String chapterId) {
		String sql = "update BookInfo  set curChapterId=? WHERE bookId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		// The single update runs inside its own transaction and commits only if execSQL returns
		// normally.
		db.beginTransaction();
		try {
			db.execSQL(sql, new Object[] { chapterId, bookId });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void updateRecentNo(String bookId) {
		// Moves the book to the front of the recent order. Nothing here catches exceptions, so SQL
		// errors reach the caller.
		String sql = "update BookInfo set recentNo=? WHERE bookId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		db.execSQL(sql, new Object[] { this.getMaxRecentNo() + 1, bookId });
	}
	
	public void updateCurrChapterPlayNum(String bookId, String chapterId, long num){
		// Both updates share one transaction, so the current chapter and its play position are
		// saved together or not at all.
		String sql = "update BookInfo set CurChapterId=? WHERE bookId=? ";
		SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL(sql, new Object[] { chapterId, bookId });
			// playnum is matched by ChapterId only, so chapters with the same id under other books
			// receive the same value.
			db.execSQL("update ChapterInfo set playnum=? where ChapterId=?", new Object[]{num, chapterId});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	//======================查询全部数据========================================
	public List<BookInfo> getBookInfo(){
		// Every book row, unfiltered and unordered; each type 1 or 7 book still triggers the
		// chapter-count query in getBookInfoByCursor.
		List<BookInfo> list = new ArrayList<>();
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							BOOK_SQL,
							null);
			while (cursor.moveToNext()) {
				BookInfo info = getBookInfoByCursor(cursor);
				list.add(info);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
		
	}
	
	public List<CatalogInfo> getCatalogInfos(){
		// Every catalog row of every book, rebuilt with the same mapper as the per-book query.
		List<CatalogInfo> list = new ArrayList<>();
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							CATALOG_SQL,
							null);
			while (cursor.moveToNext()) {
				CatalogInfo info = getCatalogInfoByCursor(cursor);
				list.add(info);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}
	
	public List<Chapter> getChapters(){
		// Every chapter row of every book, in storage order.
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		List<Chapter> chapterList = new ArrayList<>();
		Chapter chapter = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(CHAPTER_SQL, null);
			while (cursor.moveToNext()) {
				chapter = getChapterByCursor(cursor);
				chapterList.add(chapter);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return chapterList;
	}
	
	public List<AudioEpisode.AudioEpisodeBean> getEpisode(){
		// Every audio episode row; as in the paged query, the Id column is not copied.
		List<AudioEpisode.AudioEpisodeBean> list = new ArrayList<>();
		SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							EPISODE_SQL,
							null);
			while (cursor.moveToNext()) {
				AudioEpisode.AudioEpisodeBean info = getEpisodeInfoByCursor(cursor);
				list.add(info);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

}
