/*
 * Base screen for the login-area activities. initView runs the parseIntent hook, inflates the
 * subclass layout and sets the status-bar mode, then wires the back button, title and separator
 * from the overridable hooks if the layout has a header block. Subclasses supply getLayoutId,
 * initData and initListener, and may override darkMode, showHeader, showHeaderSeperator and
 * getCustomTitle. accountFilter, pwdFilter and lengthFilter are ready for subclasses to attach to
 * edit fields.
 */
package com.ixneren.login;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.OSUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.utils.LogUtils;
import com.ixneren.onlinebookstore.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommonActivity extends BaseActivity {

    /**
     * Header views: the back icon, title and separator are looked up only when layout_header
     * exists, so all four stay null without it.
     */
    protected LinearLayout mHeaderLayout;
    protected ImageView mBackIV;
    protected TextView mTitleTV;
    protected View mHeaderSeperator;

    /**
     * Matches the whole string: one or more letters, digits, underscores or characters in the
     * listed Unicode range.
     */
    protected Pattern accountPattern = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");
    protected InputFilter accountFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Runs on the full inserted text, so pasting "ab-c" fails on '-' and is dropped whole,
            // while "ab_c" passes. A deletion arrives with an empty source, which never matches
            // this one-or-more pattern; returning "" still removes the range, so deleting works.
            Matcher matcher = accountPattern.matcher(source);
            if (matcher.find()) {
                return null;
            } else {
                return "";
            }
        }
    };

    protected Pattern emoji = Pattern.compile(
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    /**
     * One character class, so a single hit anywhere in an insertion is enough for pwdFilter to
     * reject it.
     */
    protected String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    protected Pattern spePattern = Pattern.compile(speChat);
    protected InputFilter pwdFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);

            Matcher speMatcher = spePattern.matcher(source);
            // Only an insertion that is exactly one space or one newline is caught here; a space
            // inside a longer paste goes on to the pattern checks. Each rejecting branch returns
            // "" and drops the whole insertion, e.g. pasting "ab#c" inserts nothing. Deletions
            // have an empty source, match nothing and reach null.
            if (TextUtils.equals(source, " ") || source.toString().contentEquals("\n")) {
                return "";
            } else if (emojiMatcher.find()) {
                return "";
            } else if (speMatcher.find()) {
                return "";
            } else {
                return null;
            }
        }
    };

    @Override
    public void initView() {
        // Runs before setContentView, so an override of parseIntent must not touch views.
        parseIntent();
        setContentView(getLayoutId());
        // The flags need API 23. LAYOUT_FULLSCREEN draws content under the status bar, and
        // darkMode true also adds LIGHT_STATUS_BAR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkMode()) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        if (OSUtil.isMIUI6Later()) {
            OSUtil.setMiuiStatusBarDarkMode(getWindow(), darkMode());
        } else if (OSUtil.isFlymeOS4Later()) {
            OSUtil.setMeizuStatusBarDarkIcon(getWindow(), darkMode());
        }
        mHeaderLayout = (LinearLayout) findViewById(R.id.layout_header);
        if (mHeaderLayout != null) {
            mBackIV = (ImageView) findViewById(R.id.iv_back);
            mTitleTV = (TextView) findViewById(R.id.tv_title);
            mHeaderSeperator = findViewById(R.id.header_split_line);
            if (showHeader()) {
                // The window is laid out fullscreen, so the header is pushed down by the status
                // bar height. The cast needs the header's parent to be a LinearLayout.
                LinearLayout.LayoutParams set = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
                set.topMargin = ScreenUtil.getStatusBarHeight();
                mHeaderLayout.setLayoutParams(set);
                mHeaderLayout.setVisibility(View.VISIBLE);
            } else {
                mHeaderLayout.setVisibility(View.GONE);
            }
            // A layout with layout_header must also contain header_split_line, since the separator
            // is used without a null check.
            if (showHeaderSeperator()) {
                mHeaderSeperator.setVisibility(View.VISIBLE);
            } else {
                mHeaderSeperator.setVisibility(View.GONE);
            }
        }
        // Null when the header is missing, so the listener and title are skipped.
        if (mBackIV != null) {
            mBackIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (mTitleTV != null) {
            mTitleTV.setText(getCustomTitle());
        }
    }

    protected void changeTitle(String str) {
        if (mTitleTV != null) {
            mTitleTV.setText(str);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disMissDialog();
    }

    protected void showSoftInputFromWindow(Activity activity, EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // Acts on the window of the given activity, which need not be this one.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    protected Pair<Integer, Integer> getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;		 //屏幕宽度（像素）
        int screenHeight = dm.heightPixels;	 //屏幕高度（像素）
        float density = dm.density;			 //屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;		 //屏幕密度dpi（120 / 160 / 240）

        LogUtils.d("h_bl", "屏幕宽度（像素）：" + screenWidth);
        LogUtils.d("h_bl", "屏幕高度（像素）：" + screenHeight);
        LogUtils.d("h_bl", "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        LogUtils.d("h_bl", "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);

        // Truncated px / density, e.g. 1080 px at density 3.0 gives 360 dp. These values are only
        // logged; the pair returned is (width, height) in pixels.
        int screenWidthDip = (int) (screenWidth / density);	//屏幕宽度(dp)
        int screenHeightDip = (int) (screenHeight / density);	//屏幕高度(dp)
        LogUtils.d("h_bl", "屏幕宽度（dp）：" + screenWidthDip);
        LogUtils.d("h_bl", "屏幕高度（dp）：" + screenHeightDip);
        return new Pair<>(screenWidth, screenHeight);
    }

    protected boolean darkMode() {
        return true;
    }

    protected void parseIntent() {
    }

    protected boolean showHeader() {
        return true;
    }

    protected boolean showHeaderSeperator() {
        return true;
    }

    protected String getCustomTitle() {
        return "微书房";
    }

    protected abstract int getLayoutId();

    @Override
    public abstract void initData();

    @Override
    public abstract void initListener();

    /**
     * Builds a new filter on each call.
     */
    protected InputFilter lengthFilter(int max) {
        return new InputFilter.LengthFilter(max);
    }
}
