package com.ixneren.microbookroom.fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.exam.TestDialog;
import com.ixneren.login.LoginActivity;
import com.ixneren.login.LoginResult;
import com.ixneren.login.UserInfo;
import com.ixneren.login.UserInfoActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.activity.SetListActivity;
import com.ixneren.microbookroom.foundation.EnvConfig;
import com.ixneren.microbookroom.foundation.WebParams;
import com.ixneren.microbookroom.foundation.util.AppUtil;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;
import com.ixneren.microbookroom.foundation.view.fragment.BaseLazyFragment;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.reader.H5WebActivity;
import com.ixneren.reader.RecomBookActivity;
import com.ixneren.shelf2.localrestore.LocalRestoreActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;

import rx.Subscriber;
import rx.Subscription;

/**
 * The "mine" page. It shows the login state, the app version and an unread-message dot, and it
 * links to settings, recommendations, restore, profile, about and logout.
 */
public class MineFragment extends BaseLazyFragment implements View.OnClickListener {

    private ImageView mSettingIV;
    private TextView mHelpTV;
    private TextView mAboutTV;
    private TextView mLogoutTV;
    private TextView mUserInfoTV;
    private TextView mRecomTV;
    private TextView mRestoreTV;

    private ImageView mAvatar;
    private TextView mNickTV;
    private TextView mOrgTV;

    private ImageView mUnreadIV;

    private TextView mVersionTV;

    private RelativeLayout infoLayout;

    private Subscription mLogoutSubscription;

    /**
     * 生成Fragment实例
     *
     * @param context 传入的字符串
     */
    public static MineFragment newInstance(String context) {
        // The argument is stored under the "context" key.
        MineFragment fragment = new MineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("context", context);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This cancels a logout that is still running, so its callbacks never set text or show
        // toasts after the fragment is gone.
        if (mLogoutSubscription != null && !mLogoutSubscription.isUnsubscribed()) {
            mLogoutSubscription.unsubscribe();
        }
    }

    @Override
    protected void initViews(View view){
        super.initViews(view);
        infoLayout = view.findViewById(R.id.layout_info);
        int statusBarHeight = ScreenUtil.getStatusBarHeight();
        // The info block is padded by the status bar height at both top and bottom.
        infoLayout.setPadding(0,statusBarHeight,0,statusBarHeight);
        mSettingIV = (ImageView) view.findViewById(R.id.iv_setting);
        mSettingIV.setOnClickListener(this);

        mAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mAvatar.setOnClickListener(this);

        mNickTV = (TextView) view.findViewById(R.id.tv_nick);
        mNickTV.setOnClickListener(this);

        mOrgTV = (TextView) view.findViewById(R.id.tv_org);

        mRecomTV = (TextView) view.findViewById(R.id.tv_recom);
        mRecomTV.setOnClickListener(this);

        mRestoreTV = (TextView) view.findViewById(R.id.tv_restore);
        mRestoreTV.setOnClickListener(this);

        mUserInfoTV = (TextView) view.findViewById(R.id.tv_userinfo);
        mUserInfoTV.setOnClickListener(this);

        mAboutTV = (TextView) view.findViewById(R.id.tv_about);
        mAboutTV.setOnClickListener(this);

        mHelpTV = (TextView) view.findViewById(R.id.tv_help);
        mHelpTV.setOnClickListener(this);

        mLogoutTV = (TextView) view.findViewById(R.id.tv_logout);
        mLogoutTV.setOnClickListener(this);

        mUnreadIV = (ImageView) view.findViewById(R.id.iv_unread);
        mVersionTV = (TextView) view.findViewById(R.id.tv_version);
        Pair<String, String> pair = AppUtil.getVersion();
        // If no version is available, the label keeps its layout text.
        if (pair != null){
            // Debug builds put the server environment in front of the version. WebParams.isTest()
            // picks the test label; otherwise the online label is shown.
            if (EnvConfig.DEBUG){
                String temp = "线上环境";
                if (WebParams.isTest()){
                    temp = "测试环境";
                }
                mVersionTV.setText(temp + " 当前版本：" + pair.first);
            }else {
                mVersionTV.setText("当前版本：" + pair.first);
            }
        }

        // The bus observers are tied to this fragment's lifecycle, so they stop when it is
        // destroyed. They are registered before the first state check.
        observeSth();

        checkToken();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Login state may have changed on another screen, so it is checked again each time the
        // page becomes visible.
        checkToken();
    }

    private void checkToken() {
        // The expiry toast does not depend on the login branch below. It appears on every check
        // while the token is invalid, including each time the page becomes visible.
        if (UserInfoManager.get().isTokenInValid()) {
            ToastUtils.showToast("身份认证已过期，请重新登录");
        }

        if (UserInfoManager.get().isLogin()) {
            online();
        } else {
            offline();
        }
    }

    private void online() {
        // This expects the stored user info to exist with account and appInfo set. A null at any
        // level throws here.
        UserInfo info = UserInfoManager.get().readUserInfo();
        mNickTV.setText(info.account.nick);
        mOrgTV.setText(info.appInfo.name);
    }

    private void offline() {
        // These placeholders must match the ones the logout success path sets.
        mNickTV.setText("点击登录");
        mOrgTV.setText("暂无机构");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // Tapping the avatar does nothing in release builds.
                if (EnvConfig.DEBUG){
                    TestDialog.get().show(getActivity());
                }
                break;
            case R.id.iv_setting:
                SetListActivity.start(getActivity());
                break;
            case R.id.tv_about:
                H5WebActivity.start(getActivity(), "http://www.publisher.example/jjtheme/readCardLogin/about.html", "关于我们");
                break;
            case R.id.tv_help:
                ToastUtils.showToast("敬请期待");
                break;
            case R.id.tv_logout:
                if (UserInfoManager.get().isLogin()){
                    logout();
                } else {
                    ToastUtils.showToast("您还未登录");
                }
                break;
            case R.id.tv_nick:
                // When logged out, the nickname acts as the login button. When logged in, it opens
                // the profile.
                if (!UserInfoManager.get().isLogin()) {
                    LoginActivity.start(getActivity());
                } else {
                    UserInfoActivity.start(getActivity());
                }
                break;
            case R.id.tv_recom:
                RecomBookActivity.start(getActivity());
                break;
            case R.id.tv_restore:
                LocalRestoreActivity.start(getActivity());
                break;
            case R.id.tv_userinfo:
                if (UserInfoManager.get().isLogin()){
                    UserInfoActivity.start(getActivity());
                } else {
                    ToastUtils.showToast("您还未登录");
                }
                break;
        }
    }

    private void logout() {
        // Only the latest subscription is kept. A second tap cancels the earlier one before
        // replacing the field, so onDestroy has only that one to cancel.
        if (mLogoutSubscription != null && !mLogoutSubscription.isUnsubscribed()) {
            mLogoutSubscription.unsubscribe();
        }
        mLogoutSubscription = UserInfoManager.get().logout().subscribe(new Subscriber<LoginResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every error, not only network failures, shows the same network message.
                ToastUtils.showToast("登出失败：请检查网络");
            }

            @Override
            public void onNext(LoginResult result) {
                // A null result and success == false are reported separately. Local login state is
                // cleared only on success.
                if (result != null) {
                    if (result.success) {
                        ToastUtils.showToast("登出成功");
                        UserInfoManager.get().offline();
                        mNickTV.setText("点击登录");
                        mOrgTV.setText("暂无机构");
                    } else {
                        ToastUtils.showToast("登出失败：" + result.errorText);
                    }
                } else {
                    ToastUtils.showToast("登出失败：返回数据错误");
                }
            }
        });
    }

    private void observeSth() {
        LiveEventBus.get().with("unread_msg_count", Integer.class).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // The count is unboxed. A null value posted on this key throws; zero or less hides
                // the dot.
                mUnreadIV.setVisibility(integer > 0 ? View.VISIBLE : View.GONE);
            }
        });

        LiveEventBus.get().with("login_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The payload is ignored; only the event arrival matters.
                online();
            }
        });

        LiveEventBus.get().with("offline_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                offline();
            }
        });
    }
}
