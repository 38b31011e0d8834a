/*
 * Base activity that hosts a ProgressWebView with zoom enabled. The toolbar back icon and the back
 * key step back through web history first, and finish the activity when there is no history left.
 * Subclasses can override controlWebBack to return false. The toolbar icon then finishes at once,
 * and the back key goes to the default handling. onDestroy detaches the web view and tears it
 * down.
 */
package com.ixneren.reader;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.ixneren.login.CommonActivity;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.webview.ProgressWebView;

public abstract class BaseWebActivity extends CommonActivity {
    protected LinearLayout mRootLayout;
    protected ProgressWebView mContentView;

    @Override
    public void initView() {
        super.initView();
        mRootLayout = (LinearLayout) findViewById(R.id.layout_root);
        mContentView = (ProgressWebView) findViewById(R.id.wv_content);
        if (null != mBackIV) {
            mBackIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When controlWebBack is false, back finishes at once. Otherwise it finishes
                    // only when there is no web history to go back to.
                    if (!controlWebBack()) {
                        finish();
                    } else {
                        // 处理Webview回退
                        if (!handleWebBack()) finish();
                    }
                }
            });
        }
        WebSettings webSettings = mContentView.getSettings();
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setBuiltInZoomControls(true); //显示放大缩小
    }

    /**
     * Returns true only when it actually stepped back. A missing view or an empty history returns
     * false.
     */
    protected boolean handleWebBack(){
        if (null == mContentView) return false;
        if (mContentView.canGoBack()){
            mContentView.goBack();
            return true;
        }
        return false;
    }

    protected boolean controlWebBack(){
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK;
        // The key is consumed only after a successful web step back. In every other case,
        // including after finish, it goes on to super.
        if (isBackKey && controlWebBack()) {
            if (!handleWebBack()) finish();
            else return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is removed from its parent before it is stopped, cleared and destroyed.
        if (null != mRootLayout) mRootLayout.removeView(mContentView);
        if (null == mContentView) return;
        mContentView.stopLoading();
        mContentView.getSettings().setJavaScriptEnabled(false);
        mContentView.clearHistory();
        mContentView.clearView();
        mContentView.removeAllViews();
        mContentView.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_baseweb;
    }
}
