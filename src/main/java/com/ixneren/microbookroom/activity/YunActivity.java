/*
 * Hosts the online bookstore in a WebView and turns certain page links into local book and audio
 * downloads instead of letting the page load them. onCreate picks a start page from the "webView"
 * extra, and onPause saves the current page to GloableParams.tempUrl so the next launch can reopen
 * it. MyWebViewClient reads the book, single-episode and batch-episode download links. Audio
 * downloads first fetch a token, then episode details or a list, and only then pass a
 * HandleOnLineDownload to DownloadHandle. MyWebChromeClient shows page alerts and confirms as
 * native dialogs and copies page titles into titleButton.
 */
package com.ixneren.microbookroom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.bean.AudioDownloadInfo;
import com.ixneren.microbookroom.bean.AudioEpisodeNew;
import com.ixneren.microbookroom.bean.AudioInfo;
import com.ixneren.microbookroom.bean.BookInfoNew;
import com.ixneren.microbookroom.bean.HandleOnLineDownload;
import com.ixneren.microbookroom.bean.OnlineAudioBookList;
import com.ixneren.microbookroom.bean.Token;
import com.ixneren.microbookroom.download.DownloadHandle;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.DBUtils;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import okserver.download.DownloadInfo;
import okserver.download.DownloadManager;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class YunActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tag used both for log lines and as the page name reported to the analytics agent in
	 * onResume/onPause.
	 */
	private static final String mTag = "YunActivity";

	private DownloadManager downloadManager;

	private ImageView iv_yun_left;

	private ImageView mShelfBtn;

	private Button titleButton;

	private ImageView mWebErrorBg;

	public WebView mWebView;

	private String name;

	/**
	 * Title shown before the most recent onReceivedTitle; the back key restores it, so only one
	 * level of title history is kept.
	 */
	private String mPreviousTitle="";

	/**
	 * Start mode from the "webView" extra: 1 opens the store page (or the cached URL), any other
	 * value opens the user center.
	 */
	private int mCurrentWebView=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yun);
		downloadManager = DownloadManager.getInstance();
		initViews();
		setListeners();
		// The extra defaults to 1, so a launch without it behaves like store mode.
		Intent intent=getIntent();
		if(intent!=null)
			mCurrentWebView=intent.getIntExtra("webView",1);
		if(1==mCurrentWebView) {
			// GloableParams.tempUrl is written by onPause, so a page left earlier is reopened in
			// preference to the store home.
			if(GloableParams.tempUrl!=null){
				LogUtils.i(mTag, "打开缓存URL-------》" +GloableParams.tempUrl);
				switchFun(GloableParams.tempUrl);
			}else{
				switchFun("http://portal.bookhub.example/app/6RvYd");
			}
		}
		else {
			switchFun("http://portal.bookhub.example/app/6RvYd/user/center");
		}
	}

	@Override
	public int getMenuTag() {
		// Reads the same "webView" extra as onCreate, so the menu tag matches the page chosen at
		// start (1 when absent).
		return getIntent().getIntExtra("webView",1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mTag);
		MobclickAgent.onResume(this);
		// Registers this activity as the current one on the application each time it returns to
		// the foreground.
		FBReaderApplication.CURRENT_ACTIVITY = this;
	}

	private void configWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);//启用JS脚本
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 网页内容的缩放比例
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		// Focus is requested so the page can take keyboard input without a tap first.
		mWebView.requestFocus();
		settings.setCacheMode(2);// 设置webview缓存模式  2>>LOAD_NO_CACHE
		// These two clients carry all link interception, error display, JS dialogs and title
		// handling; without them the WebView would use its default behavior.
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
	}

	private void initViews() {
		titleButton = (Button) findViewById(R.id.web_title_btn);
		mWebView=(WebView)findViewById(R.id.online_bookstore_webview);
		mWebErrorBg=(ImageView)findViewById(R.id.online_bookstore_webbg);
		configWebView();
	}

	private void setListeners() {
		// 这两个按钮不在布局中初始化，可能为空
		if (this.mShelfBtn != null)
			this.mShelfBtn.setOnClickListener(this);
		if (this.iv_yun_left != null)
			this.iv_yun_left.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only a "personal_url" extra with an http or https scheme is loaded; other schemes or a
		// missing extra leave the current page as it is.
		String url=intent.getStringExtra("personal_url");
		if(url!=null && isWebUrl(url))
			mWebView.loadUrl(url);
		super.onNewIntent(intent);
	}

	/**
	 * Uri.getScheme returns null for a string with no scheme, and equalsIgnoreCase(null) is false,
	 * so such input yields false.
	 */
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key other than back is passed to the superclass; back is always consumed.
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(mWebView.canGoBack()) {
				// Going back in history restores only the one saved title, so after two back steps
				// the button still shows the title saved before the last change.
				mWebView.goBack();
				titleButton.setText(mPreviousTitle);
			}
			else{
				// With no page history the activity closes and HomeActivity is started.
				finish();
				Intent i = new Intent(this, HomeActivity.class);
				startActivity(i);
			}
		}
		else
			result=super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mTag);
		MobclickAgent.onPause(this);
		// getUrl can be null when no page has loaded, in which case the cached URL is left
		// unchanged.
		String tempUrl=mWebView.getUrl();
		LogUtils.i(mTag,"为截取之前的路径-----》" +tempUrl);
		if(tempUrl!=null) {
			if (tempUrl.contains("download")) {
				if (tempUrl.contains("http://shelf.bookhub.example/interface/abookshelf/audio/")) {
					// Keeps the id between "audio/" and "/download": for
					// ".../abookshelf/audio/123/download/x" the substring is "audio/123", and
					// element [1] of its split is "123", which then goes into the play-page URL.
					tempUrl = tempUrl.substring(tempUrl.indexOf("audio/"), tempUrl.indexOf("/download")).split("/")[1];
					tempUrl = "http://listen.audiotree.example/play.php?tingid=" + tempUrl + "&from=test1";
				}
				if (tempUrl.contains("http://shelf.bookhub.example/interface/abookshelf/book/")) {
					// Same extraction for book links: ".../abookshelf/book/77/download/..." gives
					// "77", which is put into the cover-page URL.
					tempUrl = tempUrl.substring(tempUrl.indexOf("book/"), tempUrl.indexOf("/download")).split("/")[1];
					tempUrl = "http://cover.audiotree.example/index.php/book/cover/bid=" + tempUrl + "/";
				}
				LogUtils.i(mTag, "截取之后的路径------》" +tempUrl);
			}
			GloableParams.tempUrl=tempUrl;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private void switchFun(String url) {
		mWebView.loadUrl(url);
	}

	/*********************************
	 * 网页监听事件
	 **********************************/

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Undoes onReceivedError: a page that starts loading hides the error image and shows
			// the WebView again.
			if (mWebView.getVisibility() != View.VISIBLE) {
				mWebErrorBg.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.e("ltt", "url--->" + url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself; each branch that starts a
			// download or shows a message returns true so the page stays where it is.
			boolean returnTag = false;
			LogUtils.e("ltt", "yun url=1" + url);

			// readBook links fall through with false, so the page loads them normally.
			if (url.contains("readBook")) {
				// 交给网页自行处理
			}

			/*   批量下载听书  */
			else if (url.contains("batchDown?")) {
				int length = "batchDown?".length();
				int index = url.indexOf("batchDown?");
				String handleUrl = url.substring(index + length);
				// The query after "batchDown?" is split on "&" into a key/value map; shId,
				// chapterFrom and chapterTo are read from it.
				HashMap<String, String> map = ConstantUtil.getBookInfoMap(handleUrl, "&");

				String shId = map.get("shId");
				int start;
				int end;
				try {
					// A missing or non-numeric chapter value makes parseInt throw; the user gets a
					// message and the link is consumed.
					start = Integer.parseInt(map.get("chapterFrom"));
					end = Integer.parseInt(map.get("chapterTo"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(YunActivity.this, "请输入正确的剧集数", Toast.LENGTH_LONG).show();
					return true;
				}
				// Inclusive episode count: chapterFrom 3 and chapterTo 10 give 10 - 3 + 1 = 8;
				// counts above 200 are refused.
				int total = end - start + 1;
				if (total > 200) {
					ToastUtils.showToast("请输入小于200的剧集数量");
					returnTag = true;
				} else {
					downloadAudioBooks(shId, start, end);
					returnTag = true;
				}
			} else if (url.contains("download")) {

				/*  下载图书资源
				*   网址形式：.../book/{id}/download/{shId}/{bookKind}?...
				* */
				if (url.contains("/book/")) {
					// For ".../book/7/download/42/epub?x=1" the text after "download/" is
					// "42/epub?x=1", so id is "42" and bookKind is "epub" (the part before "?").
					int length = "download/".length();
					int index = url.indexOf("download/");
					String handleUrl = url.substring(index + length);
					String result[] = handleUrl.split("/");
					String id = result[0];
					// result[1] needs a "?"; without one indexOf returns -1 and substring throws.
					String bookKind = result[1].substring(0, result[1].indexOf("?"));

					BookInfoNew bookInfoNew = DBUtils.getInstance().getBookInfoByShId(id);
					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(id);
					// The download manager is keyed by this id, so an entry that is still in
					// progress blocks a second request.
					if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
						ToastUtils.showToast("已加入下载列表，请下载其他的");
						returnTag = true;
					} else if (bookInfoNew != null && downloadInfo != null && downloadInfo.getState() == DownloadManager.FINISH) {
						ToastUtils.showToast("无需再次下载，请直接到书架查看");
						returnTag = true;
					} else if (bookInfoNew != null && bookInfoNew.getBookState() == DownloadManager.FINISH) {
						ToastUtils.showToast("无需再次下载，请直接到书架查看");
						returnTag = true;
					} else {
						//在此处开始下载
						HandleOnLineDownload onLineDownloadInfo = new HandleOnLineDownload();
						// Takes the text between "/book/" and the character before "download/": in
						// the example above, "7".
						onLineDownloadInfo.id = url.substring(url.indexOf("/book/") + "/book/".length(), index - 1);
						onLineDownloadInfo.shId = id;
						onLineDownloadInfo.bookKind = bookKind;

						String url1 = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_BOOK;
						DownloadHandle.getInstance().handleDownload(url1, false, "", HomeActivity.bookFragment, null, YunActivity.this, onLineDownloadInfo);

						returnTag = true;
					}

				}
				/*  下载听书资源
				*   网址形式：.../audio/{audioShId}/download/{episodeShId}?...
				* */
				else if (url.contains("/audio/")) {
					int length = "download/".length();
					int index = url.indexOf("download/");
					String handleUrl = url.substring(index + length);
					String result[] = handleUrl.split("/");
					// The first segment after "download/" is the id and the second is dirName;
					// both together make the download manager key, so one id with different
					// dirName values is tracked separately.
					String id = result[0];
					String dirName = result[1];
					boolean isChapDown = DBUtils.getInstance().isChapterDownloadSuccessByShId(id, dirName);
					//本地已经下载了

					DownloadInfo downloadInfo = downloadManager.getDownloadInfo(id + dirName);

					if (downloadInfo != null && downloadInfo.getState() != DownloadManager.FINISH) {
						ToastUtils.showToast("已加入下载列表，请下载其他的");
						returnTag = true;
					} else if (isChapDown) {
						ToastUtils.showToast("无需再次下载，请直接到书架查看");
						returnTag = true;
					} else {
						downloadAudioBook(id, dirName);
						returnTag = true;
					}
				}
			}
			return returnTag;

		}

		private void downloadAudioBook(final String audioShid, final String episodeShId) {

			// Token first; on success the token is passed to getAudioName. A response whose
			// success flag is false gives no message.
			OkGo.get("http://api.bookhub.example/interface/abookshelf/token/getToken")
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							Token myToken = JSONObject.parseObject(s, Token.class);
							if (myToken.success) {
								String token = myToken.result.token;
								// The token is carried into the episode detail request and also
								// saved on the download info.
								getAudioName(token, audioShid, episodeShId);
							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.showToast("获取token失败");
						}
					});

		}

		private void getAudioName(final String token, final String audioShid, final String episodeShId) {
			Map<String, String> map = new HashMap<>();
			map.put("token", token);
			map.put("audioShId", audioShid);
			map.put("audioEpisodeShId", episodeShId);
			// ConstantUtil.getURL builds the detail request from base URL and parameter map.
			String url = ConstantUtil.getURL("https://open.bookhub.example/openapi/audio/episode/detail", map);
			OkGo.get(url)
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							AudioInfo audioInfo = JSONObject.parseObject(s, AudioInfo.class);
							// Only a successful response with an object starts a download; the
							// episode name becomes the download's display name.
							if (audioInfo != null && audioInfo.success && audioInfo.object != null) {
								String name = audioInfo.object.name;
								HandleOnLineDownload onLineDownloadInfo = new HandleOnLineDownload();
								// audioId and episode id come from the server reply, while the two
								// shIds come from the link that was clicked.
								onLineDownloadInfo.id = audioInfo.object.audioId;
								onLineDownloadInfo.episodeId = audioInfo.object.id;
								onLineDownloadInfo.token = token;
								onLineDownloadInfo.shId = audioShid;
								onLineDownloadInfo.episodeShId = episodeShId;
								String url2 = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO;
								DownloadHandle.getInstance().handleDownload(url2, false, name, HomeActivity.bookFragment, null, YunActivity.this, onLineDownloadInfo);
							} else {
								ToastUtils.showToast("获取听书名字失败");
							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.showToast("获取听书名字失败");
						}
					});
		}

		private void downloadAudioBooks(final String shId, final int start, final int end) {

			// Same token step as downloadAudioBook, then getAudioList is given the requested
			// range.
			OkGo.get("http://api.bookhub.example/interface/abookshelf/token/getToken")
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							Token myToken = JSONObject.parseObject(s, Token.class);
							if (myToken.success) {
								String token = myToken.result.token;
								getAudioList(token, shId, start, end);

							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.showToast("获取token失败");
						}
					});

		}

		private void getAudioList(final String token, final String audioShId, final int start, final int end) {
			Map<String, String> map = new HashMap<>();
			map.put("token", token);
			map.put("audioShId", audioShId);
			// Asks for one page of size end, so the reply holds at most the first end episodes and
			// the wanted range lies inside it.
			map.put("page", "1");
			map.put("pageSize", "" + end);
			String url = ConstantUtil.getURL("https://open.bookhub.example/openapi/audio/episode/list", map);
			OkGo.get(url)
					.execute(new StringCallback() {
						@Override
						public void onSuccess(String s, Call call, Response response) {
							OnlineAudioBookList audioBookList = JSONObject.parseObject(s, OnlineAudioBookList.class);
							if (audioBookList != null && audioBookList.success && audioBookList.list != null) {
								List<OnlineAudioBookList.OnlineAudioListBean> listBeen = audioBookList.list;
								// Starts at zero-based index start-1 and stops at the list size:
								// start 3 and end 10 with a full page download indices 2 to 9,
								// which are episodes 3 to 10. A shorter reply ends the loop early.
								for (int i = start - 1; i < listBeen.size(); i++) {
									OnlineAudioBookList.OnlineAudioListBean listBean = listBeen.get(i);
									HandleOnLineDownload onLineDownloadInfo = new HandleOnLineDownload();
									onLineDownloadInfo.id = listBean.audioId;
									onLineDownloadInfo.episodeId = listBean.id;
									onLineDownloadInfo.token = token;
									onLineDownloadInfo.shId = audioShId;
									onLineDownloadInfo.episodeShId = listBean.shId;
									String url2 = WebParams.ONLINESTORE_DOWNLOAD_URL_HEADER_AUDIO;
									// One handleDownload call per episode, each with its own
									// HandleOnLineDownload that shares the token and the audio
									// shId.
									DownloadHandle.getInstance().handleDownload(url2, false, listBean.name, HomeActivity.bookFragment, null, YunActivity.this, onLineDownloadInfo);
								}

							}
						}

						@Override
						public void onError(Call call, Response response, Exception e) {
							super.onError(call, response, e);
							ToastUtils.showToast("获取听书列表失败");
						}
					});

		}

		private void getAudioBookDownloadUrl(List<AudioEpisodeNew> listBean, String bookId) {
			// Posts all episode ids as repeated "episodeIds[]" URL parameters and gets back a list
			// of direct download URLs.
			String url = "http://shelf.bookhub.example/interface/abookshelf/audio/" + bookId + "/downloadurl";
			List<String> list = new ArrayList<>();
			for (AudioEpisodeNew bean : listBean) {
				list.add(bean.getEpisodeId());
			}
			String key = "episodeIds[]";
			PostRequest request = OkGo.post(url).addUrlParams(key, list);
			request.execute(new StringCallback() {


				@Override
				public void onSuccess(String s, Call call, Response response) {
					AudioDownloadInfo info = JSONObject.parseObject(s, AudioDownloadInfo.class);
					if (info.success) {
						List<AudioDownloadInfo.AudioDownloadBean> audioDownloadBean = info.list;
						for (AudioDownloadInfo.AudioDownloadBean bean : audioDownloadBean) {
							String downLoadurl = bean.downloadUrl;
							String name = bean.name;
							// Each returned URL is downloaded directly under its own name, with no
							// HandleOnLineDownload attached.
							DownloadHandle.getInstance().handleDownload(downLoadurl, false, name, HomeActivity.bookFragment, null, YunActivity.this, null);

						}

					}

				}

				@Override
				public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

				}

			});
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogUtils.i(mTag, "加载失败："+failingUrl);
			// Shows the error image in place of the WebView; onPageStarted turns it back when a
			// new load begins.
			mWebErrorBg.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// false keeps key events with the WebView, so the back key still reaches the page.
			return false;
		}
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The page's alert call stays blocked until result.confirm is called, so the only
			// button must confirm.
			AlertDialog.Builder b = new AlertDialog.Builder(YunActivity.this);
			b.setTitle(R.string.net_alert_title);
			b.setMessage(message);
			b.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// Not cancelable, because closing the dialog without confirm or cancel would leave the
			// page's JS call without an answer.
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b2 = new AlertDialog.Builder(YunActivity.this);
			b2.setTitle(YunActivity.this.getString(R.string.net_alert_title));
			b2.setMessage(message);
			b2.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// Cancel calls result.cancel, which makes the page's confirm return false; OK returns
			// true.
			b2.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b2.setCancelable(false);
			b2.create();
			b2.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// The message is only shown as a toast; the superclass then handles the prompt.
			Toast.makeText(YunActivity.this, message, Toast.LENGTH_SHORT).show();
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// WebView progress runs from 0 to 100 and the window progress scale from 0 to 10000,
			// so 45 becomes 4500.
			YunActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The old title is saved before the new one is set, so the back key can restore it.
			mPreviousTitle=titleButton.getText().toString();
			titleButton.setText(title);
		}
	}
}
