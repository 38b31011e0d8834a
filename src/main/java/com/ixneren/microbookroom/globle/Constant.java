/*
 * Shared constants: two string keys, for screen brightness and the e-ink book background, and six
 * int codes from 1 to 6 that mark the entry type as book or listen for each of three sources.
 */
package com.ixneren.microbookroom.globle;

public class Constant {

	//屏幕亮度
	public static final String SCREENBRIGHTNESS = "screenBright";
	//墨水屏书籍设置背景
	public static final String BOOKBACKGROUNG = "background";
	
	
	//入口类型:云馆-book
	public static final int CLOUDBOOK = 1;
	//云馆-listen
	public static final int CLOUDLISTEN = 2;
	//OnlineCloudActivity，online-book
	public static final int ONLINEBOOK = 3;
	//OnlineCloudActivity，online-listen
	public static final int ONLINELISTEN = 4;
	//ScreenCommonActivity，screen-book
	public static final int SCREEBBOOK = 5;
	//ScreenCommonActivity，screen-listen
	public static final int SCREENLISTEN = 6;
}
