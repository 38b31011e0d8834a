/*
 * Declares the home screen's View and Presenter. The View receives a separate list for each
 * section: authors, banners, new, hot and recommended books, hot and recommended audio, classic
 * books and BoutiqueBean items, plus a stop-loading call. The Presenter requests these sections.
 * Most of its getters take a type and a count, while getBanner and getHome take no arguments.
 */
package com.ixneren.onlinebookstore.contract;

import com.ixneren.onlinebookstore.bean.AudioBean;
import com.ixneren.onlinebookstore.bean.AuthorBean;
import com.ixneren.onlinebookstore.bean.BannerBean;
import com.ixneren.onlinebookstore.bean.BookBean;
import com.ixneren.onlinebookstore.bean.BoutiqueBean;

import java.util.ArrayList;

public interface HomeContract {
    interface View{
        /**
         * 展示创始人
         * @param list
         */
        void showAuthors(ArrayList<AuthorBean> list);

        /**
         * 展示轮播图
         * @param bannerBeens
         */
        void showBanner(ArrayList<BannerBean> bannerBeens);

        /**
         * 新书速递
         * @param bookBeens
         */
        void showNewBook(ArrayList<BookBean> bookBeens);

        /**
         * 热门书籍
         * @param bookBeens
         */
        void showHotBook(ArrayList<BookBean> bookBeens);

        /**
         * 编辑推荐
         * @param bookBeens
         */
        void showRecommendBook(ArrayList<BookBean> bookBeens);

        /**
         * 热门音频
         * @param audioBeens
         */
        void showHotAudio(ArrayList<AudioBean> audioBeens);

        /**
         * 编辑推荐
         * @param audioBeens
         */
        void showRecommendAudio(ArrayList<AudioBean> audioBeens);

        /**
         * Receives BookBean items, the same bean type as the other book sections.
         */
        void showClassic(ArrayList<BookBean> bookBeens);

        void stopLoad();

        /**
         * Receives BoutiqueBean items rather than BookBean, so it cannot share a list with the
         * book sections.
         */
        void showPrice(ArrayList<BoutiqueBean> priceBeans);
    }

    interface Presenter{
        void getAuthors(int type,int num);

        /**
         * 获取轮播图
         */
        void getBanner();

        /**
         * Takes no type or count, unlike the other getters apart from getBanner.
         */
        void getHome();

        /**
         * 获取热门书籍
         * @param type
         * @param num
         */
        void getHotBook(int type,int num);

        void getHotAudio(int type,int num);

        void getRecommendAudio(int type,int num);

        void getPrice(int type, int  num);
    }
}
