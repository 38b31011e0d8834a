/*
 * Holds the network endpoints and a few string constants used for requests. Several endpoints are
 * built at class initialisation by concatenating a base constant with a path. Others are format
 * templates with %s or %d slots that callers fill via String.format. All fields are final except
 * GET_BOOKINFO_FROMYUN_URL, DOWNLOAD_FROMYUN_URL and URL_VIEWBOOKINFO, which any code can reassign
 * at runtime.
 */
package com.ixneren.microbookroom.utils;

public class WebParams {

	/**
	 * Not final, so readers see whatever value was last assigned to this field.
	 */
	public static String GET_BOOKINFO_FROMYUN_URL = "http://yun.readershelf.example/book/info/";
	public static String DOWNLOAD_FROMYUN_URL = "http://yun.readershelf.example/download/";
	public static final String SERVER_URL = "https://cloud.readershelf.example/";
	public static final String SERVER_ADDRESS = "https://cloud.readershelf.example/openapi/";
	/**
	 * These six endpoints are built from SERVER_ADDRESS, so each one carries the "openapi/"
	 * segment.
	 */
	public static final String CLOUD_BOOK_DETAIL = SERVER_ADDRESS + "book/detail";
	public static final String CLOUD_BOOK_DOWNLOAD = SERVER_ADDRESS + "book/downloadurl";
	public static final String CLOUD_AUDIO_DETAIL = SERVER_ADDRESS + "audio/detail";
	public static final String CLOUD_AUDIO_DOWNLOAD = SERVER_ADDRESS + "audio/episode/downloadurl";
	public static final String CLOUD_AUDIO_LIST = SERVER_ADDRESS + "audio/episode/list";
	public static final String GET_AUDIO_NAME = SERVER_ADDRESS + "audio/episode/detail";
	/**
	 * Built from SERVER_URL rather than SERVER_ADDRESS, so this path has no "openapi/" segment.
	 */
	public static final String ADVERT = SERVER_URL + "advert/mobilecurrent";
	public static final String APP_UPDARE = SERVER_URL + "app/cmpt/version/mobileandroidcurrent";
	public static final String GET_TOKEN = "http://www.readershelf.example/interface/abookshelf/token/getToken";
	/**
	 * Ends in a slash so an id can be appended directly.
	 */
	public static final String GET_BOOK_SHID = "http://www.readershelf.example/interface/abookshelf/book/";
	public static final String GET_LISTEN_SHID = "http://www.readershelf.example/interface/abookshelf/audio/";
	public static final String SERVER_INTERFACE_URL = "http://www.readershelf.example/";
	
	/**
	 * 主页地址
	 */
	public static final String URL_INDEX = "http://mobile.readershelf.example/app/6RvYd";
	
	/**
	 * 个人中心
	 */
	public static final String URL_PERSONAL = "http://mobile.readershelf.example/app/6RvYd/user/center";
	
	public static final String URL_SEARCH = "http://campus.readershelf.example/interface/abookshelf/book/search";
	public static final String URL_CATALOG = "http://campus.readershelf.example/interface/abookshelf/book/classify";
	public static final String URL_RANK = " http://campus.readershelf.example/interface/abookshelf/book/ranking";
	public static final String URL_ADD_MESSAGE = "http://campus.readershelf.example/interface/abookshelf/addmessage.jsps";
	public static final String URL_ABOUT_US = "http://campus.readershelf.example/interface/aboutus.html";
	public static final String URL_CONTACT_US = "http://campus.readershelf.example/interface/contactus.html";
	public static final String URL_UPFATE = "http://campus.readershelf.example/interface/update.html";
	public static final String URL_LAGOUT = "http://campus.readershelf.example/interface/abookshelf/logout.jsps";
	
	/**
	 * 书架ID获取图书
	 */
	public static final String URL_DOWNLOADBOOK_HEAD = "http://campus.readershelf.example/interface/abookshelf/book/";
	public static final String URL_DOWNLOADAUDIO_HEAD = "http://campus.readershelf.example/interface/abookshelf/audio/";
	
	public static final String URL_DOWNLOADBOOK_INDEX = "readershelf.example/interface/abookshelf/book/";
	public static final String URL_DOWNLOADTINGBOOK_INDEX = "readershelf.example/interface/abookshelf/audio/";
	/**
	 * Slots are jsessionId (%s), bookId (%s) and bookType (%d). For example,
	 * format(URL_VIEWBOOKINFO, "abc", "42", 1) gives "...jsessionId=abc&bookId=42&bookType=1".
	 * Passing a String for %d throws IllegalFormatConversionException.
	 */
	public static String URL_VIEWBOOKINFO = "http://campus.readershelf.example/book/bookshelf/viewBookInfo.jsps?jsessionId=%s&bookId=%s&bookType=%d";
	
	/**
	 * 获取单本图书的高清下载地址
	 */
	public static final String YUN_BOOKINFO_DOWNLOAD_HIGH_URL = "http://campus.readershelf.example/interface/abookshelf/book/%s/detail";
	/**
	 * Same path as the constant above but on the SERVER_INTERFACE_URL host; the single %s takes
	 * the book id.
	 */
	public static final String YUN_BOOKINFO_DOWNLOAD_URL = SERVER_INTERFACE_URL + "interface/abookshelf/book/%s/detail";
	public static final String URL_DOWNLOADBOOK_LOW = SERVER_INTERFACE_URL + "interface/abookshelf/book/";
	
	/**
	 * 获取书籍真正的下载地址
	 */
	public static final String YUN_BOOK_DOWNLOAD_URL = SERVER_INTERFACE_URL + "interface/abookshelf/book/%s/download";
	public static final String YUN_TINGINFO_DOWNLOAD_URL = SERVER_INTERFACE_URL + "interface/abookshelf/audio/%s/detail";
	/**
	 * Takes two %s values, the audio id and then the segment after "download/". For example, ids
	 * "7" and "3" give ".../audio/7/download/3".
	 */
	public static final String YUN_TING_DOWNLOAD_URL = SERVER_INTERFACE_URL + "interface/abookshelf/audio/%s/download/%s";
	
	/**
	 * A plain key string, not a URL.
	 */
	public static final String SESSION_CHUPING = "session_chuping";
	public static final String URL_APK = "http://update.readershelf.example/android/apk/partner_latest.apk";
	
	/**
	 * HTTP method names as plain strings, meant for comparison or for passing to a request method
	 * setter.
	 */
	public static final String REQUEST_POST = "POST";
	public static final String REQUEST_GET  = "GET";
	/**
	 * Ends in "bid=", so the book id is appended with no separator.
	 */
	public static final String URL_READ = "http://reader.chapterhub.example/index.php/book/chapter/bid=";
    public static final String URL_CHECKVERSION = "https://app99.readershelf.example/version-android.json";
	
}
