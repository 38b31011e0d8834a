/*
 * Profile screen that shows the signed-in user's nickname and masked phone number, and lets the
 * user change the nickname or password or go to identity verification before changing the phone.
 * Values come from the UserInfoManager singleton. Edit dialogs hand their input to the revise
 * methods, which subscribe to UserInfoManager's Rx calls, show a toast for each outcome and store
 * the change locally on success. A password change also stores the new password, opens the login
 * screen and logs out. Bus events refresh the shown data or close the screen, and onDestroy closes
 * the dialogs and cancels the pending request.
 */
package com.ixneren.login;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.jeremyliao.liveeventbus.LiveEventBus;

import rx.Subscriber;
import rx.Subscription;

public class UserInfoActivity extends CommonActivity implements View.OnClickListener {
    private ImageView mAvatarIV;
    private TextView mNickChangeTV;
    private TextView mPwdChangeTV;
    private TextView mMobileTV;
    private TextView mMobileChangeTV;

    private RelativeLayout mMobileLayout;
    private View mMobileSeperator;

    /**
     * Both dialogs are created on the first tap and reused afterwards; onDestroy closes whichever
     * ones exist.
     */
    private EditNickDialog mEditNickDialog;
    private EditPwdDialog mEditPwdDialog;

    /**
     * Holds whichever request was started last, whether nick, password or logout; each new call
     * overwrites it, so onDestroy can cancel only that latest one.
     */
    private Subscription mReviseSubscription;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getCustomTitle() {
        return "修改资料";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    protected boolean showHeaderSeperator() {
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        mAvatarIV = (ImageView) findViewById(R.id.iv_avatar);
        mNickChangeTV = (TextView) findViewById(R.id.tv_nick_change);
        mPwdChangeTV = (TextView) findViewById(R.id.tv_pwd_change);
        mMobileTV = (TextView) findViewById(R.id.tv_mobile);
        mMobileChangeTV = (TextView) findViewById(R.id.tv_mobile_change);

        mMobileLayout = (RelativeLayout) findViewById(R.id.layout_mobile);
        mMobileSeperator = findViewById(R.id.seperator_mobile);
    }

    /**
     * Also rerun whenever a user_info_update event arrives, so it rebuilds every label from
     * UserInfoManager with a fresh builder instead of adding to what is shown.
     */
    @Override
    public void initData() {
        String nick = UserInfoManager.get().getUserNick();
        mNickChangeTV.setText(nick);

        String mobile = UserInfoManager.get().getUserMobile();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("手机号 ");
        if (!TextUtils.isEmpty(mobile)) {
            SpannableStringBuilder partBuilder = new SpannableStringBuilder();
            // Masks the middle of the number by keeping the first three characters and everything
            // from index 7, so 13812345678 shows as 138 **** 5678.
            partBuilder.append(mobile.substring(0, 3));
            partBuilder.append(" **** ");
            partBuilder.append(mobile.substring(7));
            // Only the masked number is gray, because the span covers partBuilder alone; the
            // leading label keeps the TextView's own color.
            partBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#BBBBBB")),
                    0, partBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(partBuilder);
            mMobileTV.setText(builder);
            mMobileLayout.setVisibility(View.VISIBLE);
            mMobileSeperator.setVisibility(View.VISIBLE);
        } else {
            mMobileLayout.setVisibility(View.GONE);
            mMobileSeperator.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        observeSth();
        mNickChangeTV.setOnClickListener(this);
        mPwdChangeTV.setOnClickListener(this);
        mMobileChangeTV.setOnClickListener(this);
        mAvatarIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                break;
            case R.id.tv_pwd_change:
                showPwdDialog();
                break;
            case R.id.tv_nick_change:
                showNickDialog();
                break;
            // The phone is not changed here; the user is told to verify identity first and is sent
            // to VerifyActivity, which moves on to rebinding on success.
            case R.id.tv_mobile_change:
                ToastUtils.showToast("请先进行身份验证");
                VerifyActivity.start(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEditNickDialog != null) {
            mEditNickDialog.close();
        }

        if (mEditPwdDialog != null) {
            mEditPwdDialog.close();
        }

        // Only the last stored request is cancelled; the check skips one that has already ended.
        if (mReviseSubscription != null && !mReviseSubscription.isUnsubscribed()) {
            mReviseSubscription.unsubscribe();
        }
    }

    private void showNickDialog() {
        if (mEditNickDialog == null) {
            mEditNickDialog = new EditNickDialog();
            // The receiver is set once at creation, so every later show of the same dialog still
            // reports to reviseNick.
            mEditNickDialog.setDataReceiver(new EditNickDialog.DataReceiver() {
                @Override
                public void onReceiveNick(String nick) {
                    reviseNick(nick);
                }
            });
        }

        mEditNickDialog.show(this);
    }

    private void showPwdDialog() {
        if (mEditPwdDialog == null) {
            mEditPwdDialog = new EditPwdDialog();
            mEditPwdDialog.setDataReceiver(new EditPwdDialog.DataReceiver() {
                @Override
                public void onReceivePwd(String old, String newPwd) {
                    // The isSXFT account type uses a different call that answers with a JsonResult
                    // instead of a LoginResult; both paths end in updateCipher on success.
                    if (UserInfoManager.get().isSXFT()) {
                        reviseThirdPwd(old, newPwd);
                    } else {
                        revisePwd(old, newPwd);
                    }
                }
            });
        }

        mEditPwdDialog.show(this);
    }

    private void reviseNick(final String nick) {
        // The dialog opened here is closed in onCompleted or onError, whichever ends the stream.
        showDialg();
        mReviseSubscription = UserInfoManager.get()
                .reviseNick(nick)
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("昵称修改失败：请检查网络");
                    }

                    @Override
                    public void onNext(LoginResult loginResult) {
                        // A null result and a false success flag are handled apart, so the toast
                        // shows either a data error or the server's errorText; only success writes
                        // the nick locally.
                        if (loginResult != null) {
                            if (loginResult.success) {
                                ToastUtils.showToast("昵称修改成功");
                                updateNick(nick);
                            } else {
                                ToastUtils.showToast("昵称修改失败：" + loginResult.errorText);
                            }
                        } else {
                            ToastUtils.showToast("昵称修改失败：返回数据错误");
                        }
                    }
                });
    }

    /**
     * Same flow as reviseNick, but success leads to updateCipher, which ends the session instead
     * of just updating one field.
     */
    private void revisePwd(final String old, final String newPwd) {
        showDialg();
        mReviseSubscription = UserInfoManager.get()
                .revisePwd(old, newPwd)
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("密码修改失败：请检查网络");
                    }

                    @Override
                    public void onNext(LoginResult loginResult) {
                        if (loginResult != null) {
                            if (loginResult.success) {
                                ToastUtils.showToast("密码修改成功");
                                updateCipher(newPwd);
                            } else {
                                ToastUtils.showToast("密码修改失败：" + loginResult.errorText);
                            }
                        } else {
                            ToastUtils.showToast("密码修改失败：返回数据错误");
                        }
                    }
                });
    }


    private void reviseThirdPwd(final String old, final String newPwd) {
        showDialg();
        mReviseSubscription = UserInfoManager.get()
                .reviseThirdPwd(old, newPwd)
                .subscribe(new Subscriber<JsonResult>() {
                    @Override
                    public void onCompleted() {
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("密码修改失败：请检查网络");
                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // Success and error text are read through getters here, since JsonResult
                        // is a different type from LoginResult.
                        if (jsonResult.getSuccess()) {
                            ToastUtils.showToast("密码修改成功");
                            updateCipher(newPwd);
                        } else {
                            ToastUtils.showToast("密码修改失败：" + jsonResult.getErrorText());
                        }
                    }
                });
    }


    private void updateNick(String nick) {
        UserInfoManager.get().updateNick(nick);
    }

    /**
     * Saves the new password locally, opens the login screen, then logs out on the server; the
     * logout result, not this method, decides whether UserInfoManager goes offline.
     */
    private void updateCipher(String cipher) {
        UserInfoManager.get().updateCipher(cipher);
        LoginActivity.start(this);
        logout();
    }

    /**
     * No loading dialog is shown for logout. It reuses mReviseSubscription, replacing the password
     * request that led here.
     */
    private void logout() {
        mReviseSubscription = UserInfoManager.get()
                .logout()
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast("登出失败：请检查网络");
                    }

                    @Override
                    public void onNext(LoginResult loginResult) {
                        if (loginResult != null) {
                            if (loginResult.success) {
                                ToastUtils.showToast("登出成功");
                                // Local login state is cleared only after the server confirms the
                                // logout.
                                UserInfoManager.get().offline();
                            } else {
                                ToastUtils.showToast("登出失败：" + loginResult.errorText);
                            }
                        } else {
                            ToastUtils.showToast("登出失败：返回数据错误");
                        }
                    }
                });
    }

    /**
     * LiveEventBus ties both observers to this activity's lifecycle. A user_info_update event
     * redraws the labels through initData, and an offline_success event closes this screen;
     * neither uses the payload string.
     */
    private void observeSth() {
        LiveEventBus.get().with("user_info_update", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                initData();
            }
        });
        LiveEventBus.get().with("offline_success", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                finish();
            }
        });
    }

}
