package com.ixneren.onlinebookstore;

/**
* @Title: CommonParams.java
* @Description: 常量操作类
*/
public class CommonParams {

    /**
     * Private, so only code inside CommonParams can read it.
     */
    private static final String GET_HOT_BOOK = "get_hot_book";

}
