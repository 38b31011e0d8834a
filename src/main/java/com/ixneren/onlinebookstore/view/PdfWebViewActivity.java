/*
 * Shows a book as a series of single-page PDF files, each downloaded separately and rendered by a
 * WebView that loads the bundled pdf.js viewer page. Each WebView goes into a PdfViewFlipper keyed
 * by its 1-based page number. The PDFContract presenter fetches page files and reports back
 * through showBook, addBook, showBookbyPage and showLoadError, which may arrive off the UI thread.
 * Every touch passes through a GestureDetector: a centre press toggles an overlay menu, side taps
 * and horizontal flings turn pages, and each turn is reported back to the presenter. The overlay
 * holds a page slider and a brightness slider in mutually exclusive panels, plus a
 * screen-orientation toggle that is stored in the FBReader orientation option.
 */
package com.ixneren.onlinebookstore.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixneren.BASE64Encoder;
import com.ixneren.microbookroom.GloableParams;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.DeviceAttribute;
import com.ixneren.microbookroom.utils.DownloadUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.BaseActivity;
import com.ixneren.onlinebookstore.bean.BookDetailBean;
import com.ixneren.onlinebookstore.contract.PDFContract;
import com.ixneren.onlinebookstore.presenter.PDFPresenter;
import com.ixneren.widgets.PdfViewFlipper;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.geometerplus.android.fbreader.OrientationUtil;
import org.geometerplus.zlibrary.core.library.ZLibrary;

public class PdfWebViewActivity extends BaseActivity implements PDFContract.View, GestureDetector.OnGestureListener {


    /**
     * Intent extra key shared by start() and initData(), so the BookDetailBean written by start()
     * is the one read back.
     */
    private static final String BOOKDETAIL = "bookdetail";
    private static String Tag = "PdfWebViewActivity";
    public ProgressDialog dialog;
    GestureDetector detector;
    /**
     * Current page, 1-based; kept between 1 and the book's total page count by showNext/showPre,
     * and used as the flipper key for page views.
     */
    private int page = 1;
    private PdfViewFlipper flipper;
    /**
     * Slide animations: 0 left_in, 1 left_out, 2 right_in, 3 right_out; showNext pairs 1 and 2,
     * showPre pairs 3 and 0.
     */
    Animation[] animations = new Animation[4];
    private View mPdfView;
    private RelativeLayout layout;
    private BookDetailBean mBookDetailBean;
    private PDFContract.Presenter mPresent;
    //------------------------------------------按钮和状态变量
    private View mButtonsView;
    /**
     * True while the top back button and bottom menu are shown; showButtons/hideButtons test it
     * first, so repeated calls do nothing.
     */
    private boolean mButtonsVisible;
    private LinearLayout ll_menu_bottom_pdf;
    private SeekBar mPageSlider;
    private TextView mPageNumberView;
    private Button bt_goto_back_pdf;                 //返回按钮
    private RelativeLayout bt_read_progress_pdf;     //阅读进度按钮
    private ImageView iv_read_progress_pdf;          //阅读进度图标
    private RelativeLayout bt_read_light_pdf;        //阅读亮度设置界面
    private ImageView iv_read_light_pdf;             //阅读亮度设置图标
    private Button bt_book_mark_pdf;                 //添加书签按钮  新的图标
    private RelativeLayout mOutlineButton;           //图片描述按钮
    private RelativeLayout bt_revolve_screen_pdf;    //旋转屏幕
    private RelativeLayout bt_share_to_pdf;          //分享按钮
    private LinearLayout pdf_ll_brightness;          //ll的布局亮度设置总界面
    private SeekBar pdf_sb_brightness_control;       //亮度控制页面
    /**
     * Static so the value outlives this instance; onResume reapplies it on every return, and
     * screenOption flips it between "portrait" and "landscape".
     */
    public static String screenOptionValue;             //屏幕旋转一个静态数值对应于值"portrait"和"landscape"

    //mPageSlider的比例系数
    private int mPageSliderRes;
    /**
     * Reading percentage last computed by updatePageNumView, rounded up; it is mirrored into
     * GloableParams.pre.
     */
    private int mPre;
    /**
     * Only one of these two panel flags is true at a time; showProgressBar and showLight each
     * clear the other.
     */
    private boolean mProgressVisible = false;
    private boolean mLightVisible = false;

    /**
     * Launches the reader with the book serialized into the intent; initData reads it back and
     * needs its shId and total page count.
     */
    public static void start(Context context, BookDetailBean bookDetail) {
        Intent intent = new Intent();
        intent.putExtra(BOOKDETAIL, bookDetail);
        intent.setClass(context, PdfWebViewActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // The inflated page layout is wrapped in a RelativeLayout so the button overlay can be
        // stacked on top later in initData; initView must therefore run before initData.
        mPdfView = getLayoutInflater().inflate(R.layout.activity_pdfwebview, null);
        layout = new RelativeLayout(this);
        layout.addView(mPdfView);
        setContentView(layout);
        // The detector only receives events because dispatchTouchEvent forwards every one to it.
        detector = new GestureDetector(this);
        flipper = (PdfViewFlipper) findViewById(R.id.flipper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OrientationUtil.setOrientation(this,screenOptionValue);
    }

    @Override
    public void initData() {
        // Everything below depends on this bean, so starting the activity without the extra fails
        // here.
        mBookDetailBean = (BookDetailBean) getIntent().getSerializableExtra(BOOKDETAIL);
        // The presenter is created before makeButtonsView because that method reads the current
        // screen brightness from it.
        mPresent = new PDFPresenter(this, this, mBookDetailBean.getShId());
        makeButtonsView();
        screenOptionValue = ZLibrary.Instance().getOrientationOption().getValue();
        layout.addView(mButtonsView);
        animations[0] = AnimationUtils.loadAnimation(this, R.anim.left_in);
        animations[1] = AnimationUtils.loadAnimation(this, R.anim.left_out);
        animations[2] = AnimationUtils.loadAnimation(this, R.anim.right_in);
        animations[3] = AnimationUtils.loadAnimation(this, R.anim.right_out);
        // Requests page 1; the result comes back through showBook or showBookbyPage, and either
        // path closes the dialog opened next.
        mPresent.getBookDownUrl(mBookDetailBean.getShId(), page);
        showDialg();//进入后显示dialog一段时间，直到初始化第一页，然后被回调disMissDialog取消；
        // Slider units per page: at least 2, more for short books so the thumb still moves
        // smoothly. Example: 5 pages gives pager 4, (4 + 9) / 4 = 3, times 2 = 6 units per page
        // and a slider max of 24. A 100-page book gives 2 units per page; max with 1 keeps the
        // division from reaching zero for a one-page book.
        int pager = Math.max(mBookDetailBean.getTotalPage() - 1, 1);
        mPageSliderRes = ((pager + 10 - 1) / pager) * 2;
    }


    @Override
    public void initListener() {
        bt_book_mark_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Clicks closer than MIN_CLICK_DELAY_TIME to the last recorded one are ignored;
                // this button and the outline button share lastClickTime, so a click on one also
                // blocks the other for a second.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                }

            }
        });
        mOutlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//图片大纲

                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {

                    lastClickTime = currentTime;

                }
            }
        });
        bt_goto_back_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回按钮
                //退出阅读界面
                finish();
            }
        });
        bt_read_progress_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//阅读进度
                showProgressBar();
            }
        });
        bt_read_light_pdf.setOnClickListener(new View.OnClickListener() {        //阅读亮度设置界面
            @Override
            public void onClick(View v) {
                showLight();
            }
        });
        bt_revolve_screen_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//旋转屏幕
                screenOption();
            }
        });
        bt_share_to_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//分享按钮

            }
        });
        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Rounds slider units to the nearest zero-based page index: with 6 units per page,
                // progress 10 gives (10 + 3) / 6 = 2, shown as page 3.
                updatePageNumView((progress + mPageSliderRes / 2) / mPageSliderRes);//保持progress的正中间，确定分辨率
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the same rounding plus 1 to get a 1-based page, so progress 10 with 6
                // units requests page 3; only the release loads a page, not each drag step.
                mPresent.getDownLoadFile((seekBar.getProgress() + mPageSliderRes / 2) / (mPageSliderRes) + 1);
                showDialg();
            }
        });


    }


    @Override
    public void showBook(String path) {

        // Here the path is a remote URL; DownLoadFile saves it locally and then shows it at the
        // current page.
        DownLoadFile(path);
    }

    @Override
    public void addBook(final String path) {
        // Callbacks can arrive off the UI thread, so flipper changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the prefetched file as the page after the current one, so showNext finds
                // it ready.
                PdfWebViewActivity.this.flipper.addViewByPage(addWebView("file:///" + path), page + 1);
            }
        });

    }

    @Override
    public void showBookbyPage(final String path, final int currentPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disMissDialog();
                // The page field is updated on the UI thread together with the flipper, so taps
                // and the menu see the new page.
                PdfWebViewActivity.this.page = currentPage;
                PdfWebViewActivity.this.flipper.addViewByPage(addWebView("file:///" + path), currentPage);
                PdfWebViewActivity.this.flipper.showPage(currentPage);
            }
        });

        // Runs at once on the calling thread; it uses the currentPage argument, so it does not
        // wait for the posted update to the page field.
        mPresent.preDownLoadFile(currentPage);

    }

    @Override
    public void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disMissDialog();
                ToastUtils.showToast("下载失败");
            }
        });
    }

    /**
     * Saves the file as external storage /temp/ followed by the shId and then the page number with
     * no separator, e.g. shId 7 and page 12 give 712.pdf. The value of page when the callback runs
     * decides which flipper slot receives the view.
     */
    private void DownLoadFile(final String url) {
        DownloadUtil.download(url,
                Environment.getExternalStorageDirectory().toString() + "/temp/" +
                        mBookDetailBean.getShId() + page + ".pdf", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(final String path) {
                        Log.d(Tag, "onDownloadSuccess: " + path);
                        PdfWebViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PdfWebViewActivity.this.flipper.addViewByPage(addWebView("file:///" + path), page);
                                disMissDialog();
                                // Once the current page is shown, the following page is fetched
                                // ahead of time.
                                mPresent.preDownLoadFile(page);
                            }
                        });

                    }           //下载成功

                    @Override
                    public void onDownloading(int progress) {

                        Log.d(Tag, "onDownloading: " + progress);
                    }              //在下载时候更新进度

                    @Override
                    public void onDownloadFailed(String msg) {
                        Log.d(Tag, "onDownloadFailed: " + msg);
                        PdfWebViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disMissDialog();
                                ToastUtils.showToast("下载失败");
                            }
                        });
                    }                 //下载失败
                });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before normal dispatch; its return value is ignored, so
        // WebView zoom and scrolling still get the event.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Centre zone: middle third of the width and the band between 1/5 and 4/5 of the height.
        // The menu toggles on the press itself, so a swipe that starts here toggles it as well.
        if (e.getX() > DeviceAttribute.getScreenWidth(this)  / 3 * 1 && e.getX() < DeviceAttribute.getScreenWidth(this) / 3 * 2 && e.getY() > DeviceAttribute.getScreenHeight(this)  / 5 && e.getY() < DeviceAttribute
				.getScreenHeight(this) * 4 / 5) {
            if (mButtonsVisible) {
                hideButtons();
            } else {
                showButtons();

            }
        }
        // Returning false leaves the tap and fling detection of the detector unchanged.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Left third of the middle height band goes back a page; the right third, checked next,
        // goes forward; the centre third is handled by onDown.
        if (e.getX() < DeviceAttribute.getScreenWidth(this)  / 3 && e.getY() > DeviceAttribute.getScreenHeight(this)  / 5 && e.getY() < DeviceAttribute
				.getScreenHeight(this)  * 4 / 5) {
            showPre();
            return true;
        }
        if (e.getX() > DeviceAttribute.getScreenWidth(this)  / 3 * 2 && e.getY() > DeviceAttribute.getScreenHeight(this)  / 5 && e.getY() < DeviceAttribute
				.getScreenHeight(this) * 4 / 5) {
            showNext();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float x = Math.abs(e1.getX() - e2.getX());
        float y = Math.abs(e1.getY() - e2.getY());
        // A leftward drag of more than 100 px that is more horizontal than vertical, with both
        // ends above the bottom fifth where the menu sits, turns to the next page.
        if (e1.getX() - e2.getX() > 100 && x > y && e1.getY() < DeviceAttribute
                .getScreenHeight(this)  * 4 / 5 && e2.getY() < DeviceAttribute
				.getScreenHeight(this) * 4 / 5) {//点击屏幕的100以为为滑动，显示效果的节点
            //左滑
            showNext();
            return true;
        }
        // The mirrored rightward drag of more than 100 px turns back a page.
        if (e1.getX() - e2.getX() < -100 && x > y && e1.getY() < DeviceAttribute
                .getScreenHeight(this)  * 4 / 5 && e2.getY() < DeviceAttribute
				.getScreenHeight(this) * 4 / 5) {//点击屏幕的100以为为滑动，显示效果的节点
            //右滑
            showPre();
            return true;
        }
        return false;
    }

    private void showNext() {
        // Stops at the last page; for a book reported with 0 pages this check never matches.
        if (page == mBookDetailBean.getTotalPage()) {
            ToastUtils.showToast("已经是最后一页了");
            return;
        }
        page++;
        // Asks the presenter to prefetch around the new page before it is shown; showPre has no
        // such call because earlier pages have already been visited.
        mPresent.preDownLoadFile(page);

        flipper.setOutAnimation(animations[1]);
        flipper.setInAnimation(animations[2]);
        flipper.showPage(page);
        // Reading progress is reported on every successful turn in either direction.
        mPresent.uploadReadProcess(page);
    }

    private void showPre() {
        if (page == 1) {
            ToastUtils.showToast("已经是第一页了");
            return;
        }
        page--;
        flipper.setOutAnimation(animations[3]);
        flipper.setInAnimation(animations[0]);
        flipper.showPage(page);
        mPresent.uploadReadProcess(page);
    }


    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private void initVebView(WebView WebView) {
        WebSettings webSettings = WebView.getSettings();
        // Settings are applied to each new page WebView: file access so it can open the local PDF,
        // JavaScript for pdf.js, and pinch zoom without on-screen zoom buttons.
        webSettings.setSavePassword(false);

        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setBuiltInZoomControls(true);//缩放
        webSettings.setDisplayZoomControls(false);


        webSettings.setJavaScriptEnabled(true);

        //当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true，否则返回false。
        //使用该方法回重定向
        WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads every navigation in this same WebView rather than handing it to another
                // app.
                view.loadUrl(url);
                return true;

            }
        });
        WebView.setWebChromeClient(new WebChromeClient());
    }


    private void pdfview(WebView webview, String url) {
        // From KitKat on, the file URI goes into the viewer's file query parameter unchanged; on
        // older versions its UTF-8 bytes are Base64-encoded first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //传入一个FileUri
            webview.loadUrl("file:///android_asset/pdfjs-2.0.943-dist/web/viewer.html?file=" + url);
        } else {
            if (!TextUtils.isEmpty(url)) {
                byte[] enbyte = null;
                try {
                    enbyte = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (enbyte != null) {

                    url = new BASE64Encoder().encode(enbyte);

                }
            }
            webview.loadUrl("file:///android_asset/pdfjs-2.0.943-dist/web/viewer.html?file=" + url);
        }
    }

    private WebView addWebView(String url) {
        // Each page gets its own WebView, filled to the flipper's size through MATCH_PARENT.
        WebView webview = new WebView(PdfWebViewActivity.this);

        initVebView(webview);
        pdfview(webview, url);


        webview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return webview;
    }

    private void makeButtonsView() {
        // The overlay starts fully hidden: bottom menu, brightness panel, page number and slider
        // are all set to GONE at the end of this method.
        mButtonsView = getLayoutInflater().inflate(R.layout.buttons_pdf, null);
        ll_menu_bottom_pdf = (LinearLayout) mButtonsView.findViewById(R.id.ll_menu_bottom_pdf);
        bt_goto_back_pdf = (Button) mButtonsView.findViewById(R.id.bt_goto_back_pdf);
        bt_book_mark_pdf = (Button) mButtonsView.findViewById(R.id.bt_book_mark_pdf);
        mOutlineButton = (RelativeLayout) mButtonsView.findViewById(R.id.bt_outlineButton);
        bt_read_progress_pdf = (RelativeLayout) mButtonsView.findViewById(R.id.bt_read_progress_pdf);
        iv_read_progress_pdf = (ImageView) mButtonsView.findViewById(R.id.iv_read_progress_pdf);
        bt_revolve_screen_pdf = (RelativeLayout) mButtonsView.findViewById(R.id.bt_revolve_screen_pdf);
        bt_share_to_pdf = (RelativeLayout) mButtonsView.findViewById(R.id.bt_share_to_pdf);
        mPageSlider = (SeekBar) mButtonsView.findViewById(R.id.pageSlider);
        mPageNumberView = (TextView) mButtonsView.findViewById(R.id.pageNumber);
        bt_read_light_pdf = (RelativeLayout) mButtonsView.findViewById(R.id.bt_read_light_pdf);
        iv_read_light_pdf = (ImageView) mButtonsView.findViewById(R.id.iv_read_light_pdf);
        pdf_ll_brightness = (LinearLayout) mButtonsView.findViewById(R.id.pdf_ll_brightness);
        pdf_sb_brightness_control = (SeekBar) mButtonsView.findViewById(R.id.pdf_sb_brightness_control);
        // The brightness scale is 0 to 100; its start position comes from the presenter, and every
        // change is sent back to it.
        pdf_sb_brightness_control.setMax(100);
        pdf_sb_brightness_control.setProgress(mPresent.getScreenBrightness());
        pdf_sb_brightness_control.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pdf_sb_brightness_control.setProgress(progress);
                mPresent.setScreenBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ll_menu_bottom_pdf.setVisibility(View.GONE);
        pdf_ll_brightness.setVisibility(View.GONE);

        mPageNumberView.setVisibility(View.GONE);
        mPageSlider.setVisibility(View.GONE);
    }

    final int MIN_CLICK_DELAY_TIME = 1000;
    long lastClickTime = 0;

    private void showButtons() {
        if (!mButtonsVisible) {

            mButtonsVisible = true;
            int page = PdfWebViewActivity.this.page;
            // updatePageNumView takes a zero-based index, so the 1-based page is reduced by 1.
            updatePageNumView(page - 1);                  //页码处理

            // The slider range and position are rebuilt on every show, so they follow the current
            // page; page 3 of 5 with 6 units per page gives progress 12 of 24.
            mPageSlider.setMax((mBookDetailBean.getTotalPage() - 1) * mPageSliderRes);
            mPageSlider.setProgress((page - 1) * mPageSliderRes);
            // Slides the top bar down from above by its own height; a view not yet measured has
            // height 0 and just appears.
            final Animation showAnim = new TranslateAnimation(0, 0, -bt_goto_back_pdf.getHeight(), 0);
            showAnim.setDuration(200);

            showAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bt_goto_back_pdf.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            bt_goto_back_pdf.startAnimation(showAnim);

            /**设置跟随view显现的动画
             *
             */
            final Animation showAnims = new TranslateAnimation(0, 0, ll_menu_bottom_pdf.getHeight(), 0);
            showAnims.setDuration(200);

            showAnims.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_menu_bottom_pdf.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            ll_menu_bottom_pdf.startAnimation(showAnims);

            /**
             * 用过 visiable控制 顶部和低端 view的动画结束
             * */
            ll_menu_bottom_pdf.setVisibility(View.VISIBLE);

            bt_goto_back_pdf.setVisibility(View.VISIBLE);
        }
    }

    private void hideButtons() {
        if (mButtonsVisible) {

            mButtonsVisible = false;

            Animation hideAnim = new TranslateAnimation(0, 0, 0, -bt_goto_back_pdf.getHeight());

            hideAnim.setDuration(200);

            hideAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bt_goto_back_pdf.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            bt_goto_back_pdf.startAnimation(hideAnim);

            final Animation hideAnims = new TranslateAnimation(0, 0, 0, ll_menu_bottom_pdf.getHeight());
            hideAnims.setDuration(200);

            hideAnims.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // When the bottom bar starts hiding, any open panel is closed; the toggles
                    // turn off whichever panel is open, because the flag is true.
                    if (mProgressVisible) {
                        showProgressBar();
                    }
                    if (mLightVisible){
                        showLight();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {



                    ll_menu_bottom_pdf.setVisibility(View.GONE);
                    // The brightness panel is also hidden at the end, so it stays closed when the
                    // menu is next shown.
                    pdf_ll_brightness.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            /**
             * 跟随控制bottom的view同时隐藏pageslider的进度条的view
             * */
            mPageSlider.startAnimation(hideAnims);
            ll_menu_bottom_pdf.startAnimation(hideAnims);
            // Set to GONE right away; the listeners set the same state again when the animations
            // finish.
            ll_menu_bottom_pdf.setVisibility(View.GONE);
            bt_goto_back_pdf.setVisibility(View.GONE);
        }
    }

    /**
     * 更新tv中的页码显示
     *
     * @param page
     */
    private void updatePageNumView(int page) {

        // Shows the index as 1-based against the total, e.g. index 2 of 5 reads "3 / 5" and gives
        // ceil(300 / 5) = 60 percent.
        mPageNumberView.setText(String.format("%d / %d", page + 1, mBookDetailBean.getTotalPage()));

        mPre = (int) Math.ceil((page + 1) * 100.0 / mBookDetailBean.getTotalPage());
        GloableParams.pre = mPre;


    }

    /**
     * 屏幕的旋转
     */
    private void screenOption() {
        // Any value other than "portrait", including null on first use, switches to portrait.
        if ("portrait".equals(screenOptionValue)) {
            screenOptionValue = "landscape";
            OrientationUtil.setOrientation(this,"landscape");
        } else {
            screenOptionValue = "portrait";
            OrientationUtil.setOrientation(this,"portrait");
        }
        // Stored in the shared FBReader option so initData picks the same orientation on the next
        // launch.
        ZLibrary.Instance().getOrientationOption().setValue(screenOptionValue);
    }

    private void showProgressBar() {
        // Toggles the page-number slider panel; both branches hide the brightness panel and clear
        // its flag and icon, so only one panel is open at a time.
        if (mProgressVisible) {
            mProgressVisible = false;
            mLightVisible = false;
            mPageNumberView.setVisibility(View.GONE);
            mPageSlider.setVisibility(View.GONE);
            pdf_ll_brightness.setVisibility(View.GONE);
            iv_read_progress_pdf.setBackgroundResource(R.drawable.icon_r_progress_n);
            iv_read_light_pdf.setBackgroundResource(R.drawable.barbottom_light_no);
        } else {
            mProgressVisible = true;
            mLightVisible = false;
            mPageNumberView.setVisibility(View.VISIBLE);
            mPageSlider.setVisibility(View.VISIBLE);
            pdf_ll_brightness.setVisibility(View.GONE);
            iv_read_progress_pdf.setBackgroundResource(R.drawable.icon_r_progress_f);
            iv_read_light_pdf.setBackgroundResource(R.drawable.barbottom_light_no);

        }
    }

    private void showLight() {
        // Toggles the brightness panel and always hides the page slider, mirroring
        // showProgressBar.
        if (mLightVisible) {
            mLightVisible = false;
            mProgressVisible = false;
            mPageNumberView.setVisibility(View.GONE);
            mPageSlider.setVisibility(View.GONE);
            pdf_ll_brightness.setVisibility(View.GONE);
            iv_read_light_pdf.setBackgroundResource(R.drawable.barbottom_light_no);
            iv_read_progress_pdf.setBackgroundResource(R.drawable.icon_r_progress_n);
        } else {
            mLightVisible = true;
            mProgressVisible = false;
            mPageNumberView.setVisibility(View.GONE);
            mPageSlider.setVisibility(View.GONE);
            pdf_ll_brightness.setVisibility(View.VISIBLE);
            iv_read_light_pdf.setBackgroundResource(R.drawable.barbottom_light);
            iv_read_progress_pdf.setBackgroundResource(R.drawable.icon_r_progress_n);

        }
    }
}
