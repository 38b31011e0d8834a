package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 精品（获奖）书架：标题、书架代码和书单
 */
public class BoutiqueBean implements Serializable {
	/**
	 * code is passed on as the "code" extra and ends up in book/prizeList?code=.
	 */
	private String title;
	private String code;
	private ArrayList<BookBean> bookList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<BookBean> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<BookBean> bookList) {
		this.bookList = bookList;
	}

}
