/*
 * Copies records from the older DataBaseAdapter tables into the LitePal tables through DBUtils,
 * but only while the "dataMigration" preference is true. Chapters are copied first because the
 * book step reads them back: only chapters whose old state was SUCCESS are kept, stored with state
 * 4, and a type-1 book is kept only if such chapters exist. Catalog entries and bookmarks are
 * copied in full. Afterwards the flag is saved as false whether or not the copy ran, so later
 * calls skip it.
 */
package com.ixneren.microbookroom.utils;

import com.ixneren.microbookroom.DataBaseAdapter;
import com.ixneren.microbookroom.bean.BookInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.BookMarkInfoNew;
import com.ixneren.microbookroom.bean.BookmarkInfo;
import com.ixneren.microbookroom.bean.CatalogInfo;
import com.ixneren.microbookroom.bean.CatalogInfoNew;
import com.ixneren.microbookroom.bean.Chapter;
import com.ixneren.microbookroom.bean.ChapterInfoNew;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class DataMigration {

	public void dataMigration() {
		// 数据迁移
		if (ConstantUtil.getPreference(FBReaderApplication.getApplication(),
				"dataMigration")) {
			DataBaseAdapter dbAdapter = new DataBaseAdapter(
					FBReaderApplication.getApplication());
			List<Chapter> chapters = dbAdapter.getChapters();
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
				// Old download state maps to 4 only for SUCCESS; a chapter in any other state is
				// not copied at all.
				if (chapter.getState() == HttpHandler.State.SUCCESS) {
					cin.setChapterState(4);
					cins.add(cin);
				}
			}
			DBUtils.getInstance().addAllChapterInfo(cins);
			List<CatalogInfo> catalogInfos = dbAdapter.getCatalogInfos();
			List<CatalogInfoNew> cins2 = new ArrayList<>();
			for (CatalogInfo catalogInfo : catalogInfos) {
				CatalogInfoNew infoNew = new CatalogInfoNew();
				infoNew.setCatalogName(catalogInfo.getCatalogName());
				// The old ZLTextMark is split into offset, paragraph index and length, the columns
				// getCatalogInfoByBookId later rebuilds the mark from.
				infoNew.setOffset(catalogInfo.getCatalogMark().Offset);
				infoNew.setParagraphIndex(catalogInfo.getCatalogMark().ParagraphIndex);
				infoNew.setBookId(catalogInfo.getBookId());
				infoNew.setLength(catalogInfo.getCatalogMark().Length);
				infoNew.setLevel(catalogInfo.getLevel());
				cins2.add(infoNew);
			}
			DBUtils.getInstance().addAllCatalogInfo(cins2);

			List<BookmarkInfo> info = dbAdapter.getAllBookmarkInfo();
			List<BookMarkInfoNew> bookMarkInfoNews = new ArrayList<>();
			for (BookmarkInfo bi : info) {
				BookMarkInfoNew bin = new BookMarkInfoNew();
				bin.setMarkId(bi.getMarkId());
				bin.setBookId(bi.getBookId());
				bin.setMarkName(bi.getMarkName());
				bin.setPageNum(bi.getPageNum());
				bookMarkInfoNews.add(bin);
			}
			DBUtils.getInstance().addAllBookMarkInfo(bookMarkInfoNews);

			List<BookInfo> bookInfos = dbAdapter.getBookInfo();
			List<BookInfoNew> infoNews = new ArrayList<>();
			for (BookInfo bi : bookInfos) {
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
				// Type-0 books in SUCCESS state get state 4. Type-0 books in other states, and
				// books whose type is neither 0 nor 1, are still copied with the default state.
				if (bi.getState() == HttpHandler.State.SUCCESS && bi.getBookType() == 0) {
					bin.setBookState(4);
				} else if (bi.getBookType() == 1) {
					List<ChapterInfoNew> list = new ArrayList<>();
					// This query sees only the chapters that addAllChapterInfo wrote earlier in
					// this method, so the chapter step must run first.
					list = DBUtils.getInstance().getChaptersByBookId(
							bi.getBookId(), 4);
					// 没有已下载章节的书不迁移
					if (list.size() == 0) {
						continue;
					}
				}
				infoNews.add(bin);
			}
			DBUtils.getInstance().addAllBookInfo(infoNews);
		}
		// Runs outside the if, so the flag is cleared even when nothing was copied. An exception
		// thrown earlier leaves the flag set, so the copy is tried again on the next call.
		ConstantUtil.savePreference(FBReaderApplication.getApplication(),
				"dataMigration", false);
	}
}
