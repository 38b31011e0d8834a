package com.ixneren.microbookroom.listener;

import com.ixneren.microbookroom.bean.BookInfoNew;

/**
 * Identical to IDeleteBookRefreshUI; a class implementing both satisfies each method with one
 * body.
 */
public interface IHisBookRefreshUI {
	/**
	 * item是否处于删除状态，item显示点选样式或去掉点选样式
	 * @param isSelectAll 是否全部选中
	 * @param isDeleting item是否处于删除状态
	 * @param bookInfoNew 如果是全选或者取消全选这是null
	 */
	void refreshUI(boolean isSelectAll, boolean isDeleting, BookInfoNew bookInfoNew);
	/**
	 * 返回选中的Book
	 * @param selectedBook 选中的Book
	 */
	void getSelectedBookInfo(BookInfoNew selectedBook); 
	/**
	 * 删除选中的图书
	 */
	void deleteDialogBooks();
}
