/*
 * Groups the lists behind the bookstore home page: one of BannerBean, seven of BookBean, two of
 * AudioBean and one of AuthorBean. Every accessor stores or returns the list reference itself, so
 * changes made through a returned list show up in this bean. Each list is null until its setter
 * runs.
 */
package com.ixneren.onlinebookstore.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc  网上书店首页
 */
public class HomeBean implements Serializable {
	/**
	 * The fields are package-private, so classes in this package can reach them without the
	 * accessors. Serializing a HomeBean needs BannerBean, BookBean, AudioBean and AuthorBean to be
	 * serializable too, because ArrayList writes out each of its elements.
	 */
	ArrayList<BannerBean> banner;
	ArrayList<BookBean> bookRecommend;
	ArrayList<BookBean> bookTotalClick;
	ArrayList<BookBean> classic;
	ArrayList<BookBean> newBooks;
	ArrayList<AudioBean> audioTotalClick;
	ArrayList<AudioBean> audioRecommend;
	ArrayList<AuthorBean> authors;
	/**
	 * The three prize lists are separate fields, and nothing here keeps any size or order relation
	 * between them.
	 */
	ArrayList<BookBean> prizeFirst;
	ArrayList<BookBean> prizeSecond;
	ArrayList<BookBean> prizeThird;

	public ArrayList<BookBean> getPrizeFirst() {
		return prizeFirst;
	}

	public void setPrizeFirst(ArrayList<BookBean> prizeFirst) {
		this.prizeFirst = prizeFirst;
	}

	public ArrayList<BookBean> getPrizeSecond() {
		return prizeSecond;
	}

	public void setPrizeSecond(ArrayList<BookBean> prizeSecond) {
		this.prizeSecond = prizeSecond;
	}

	public ArrayList<BookBean> getPrizeThird() {
		return prizeThird;
	}

	public void setPrizeThird(ArrayList<BookBean> prizeThird) {
		this.prizeThird = prizeThird;
	}

	public ArrayList<BookBean> getBookRecommend() {
		return bookRecommend;
	}

	public void setBookRecommend(ArrayList<BookBean> bookRecommend) {
		this.bookRecommend = bookRecommend;
	}

	public ArrayList<BookBean> getBookTotalClick() {
		return bookTotalClick;
	}

	public void setBookTotalClick(ArrayList<BookBean> bookTotalClick) {
		this.bookTotalClick = bookTotalClick;
	}

	public ArrayList<BookBean> getClassic() {
		return classic;
	}

	public void setClassic(ArrayList<BookBean> classic) {
		this.classic = classic;
	}

	public ArrayList<BookBean> getNewBooks() {
		return newBooks;
	}

	public void setNewBooks(ArrayList<BookBean> newBooks) {
		this.newBooks = newBooks;
	}

	public ArrayList<AudioBean> getAudioTotalClick() {
		return audioTotalClick;
	}

	public void setAudioTotalClick(ArrayList<AudioBean> audioTotalClick) {
		this.audioTotalClick = audioTotalClick;
	}

	public ArrayList<BannerBean> getBanner() {
		return banner;
	}

	public void setBanner(ArrayList<BannerBean> banner) {
		this.banner = banner;
	}

	public ArrayList<AudioBean> getAudioRecommend() {
		return audioRecommend;
	}

	public void setAudioRecommend(ArrayList<AudioBean> audioRecommend) {
		this.audioRecommend = audioRecommend;
	}

	public ArrayList<AuthorBean> getAuthors() {
		return authors;
	}

	public void setAuthors(ArrayList<AuthorBean> authors) {
		this.authors = authors;
	}

}
