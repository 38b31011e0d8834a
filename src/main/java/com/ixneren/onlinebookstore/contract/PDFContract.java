/*
 * Declares a reader View that shows, adds or pages through a book by name or path, and a Presenter
 * for downloads, reading progress, screen brightness and download URLs. getScreenBrightness is the
 * only member that returns a value.
 */
package com.ixneren.onlinebookstore.contract;

public interface PDFContract {
    interface View{
        void showBook(String bookName);
        void addBook(String bookPath);
        void showBookbyPage(String s, int id);
        void showLoadError();
    }
    interface Presenter{
        void getDownLoadFile(int y);
        void preDownLoadFile(int y);
        void uploadReadProcess(int isOnline);

        void setScreenBrightness(int mBrightness);

        int getScreenBrightness();
        void getBookDownUrl(String bookPath,int isOnline);
    }
}
