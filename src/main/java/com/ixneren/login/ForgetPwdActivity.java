/*
 * Screen for resetting a forgotten password with a verification code. The user enters a mobile
 * number, requests a code, then submits the code with a new password typed twice. codeRequest and
 * forgetRequest call UserInfoManager and show the global loading dialog until their stream ends. A
 * successful code request starts a 60-second countdown that locks the get-code button. The three
 * Subscription fields hold the live requests and the timer so onDestroy can unsubscribe them; a
 * successful reset shows a toast and finishes the screen.
 */
package com.ixneren.login;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.widgets.ClearEditText;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ForgetPwdActivity extends CommonActivity {

    /**
     * Launches with no extras; parseIntent is not overridden, so nothing is read from the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgetPwdActivity.class));
    }

    private ClearEditText mobileET;
    private ClearEditText codeET;
    private TextView getCodeTV;
    private ClearEditText pwdET;
    private CheckBox pwdCB;
    private ClearEditText pwdAgainET;
    private CheckBox pwdAgainCB;
    private TextView saveTV;

    @Override
    public void initView() {
        // super.initView must run first: it calls setContentView, and before that every lookup
        // below would return null.
        super.initView();
        mobileET = (ClearEditText) findViewById(R.id.et_mobile);
        codeET = (ClearEditText) findViewById(R.id.et_code);
        getCodeTV = (TextView) findViewById(R.id.tv_get_code);
        pwdET = (ClearEditText) findViewById(R.id.et_pwd);
        pwdCB = (CheckBox) findViewById(R.id.cb_pwd);
        pwdAgainET = (ClearEditText) findViewById(R.id.et_pwd_again);
        pwdAgainCB = (CheckBox) findViewById(R.id.cb_pwd_again);
        saveTV = (TextView) findViewById(R.id.tv_save);

    }

    @Override
    public void initListener() {
        // Uses the views bound in initView, so it must run after it.
        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeRequest();
            }
        });
        pwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        pwdAgainCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdAgainET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdAgainET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        saveTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetRequest();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each live subscription is cut, so request callbacks and the countdown no longer touch
        // views or show toasts after the screen is gone.
        if (codeSub != null && !codeSub.isUnsubscribed()) {
            codeSub.unsubscribe();
        }
        if (countDownSub != null && !countDownSub.isUnsubscribed()) {
            countDownSub.unsubscribe();
        }
        if (forgetSub != null && !forgetSub.isUnsubscribed()) {
            forgetSub.unsubscribe();
        }
    }

    private Subscription codeSub;

    private void codeRequest() {
        String mobile = mobileET.getText().toString();
        // An empty number stops here with a toast, before the loading dialog is shown.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        GlobalLoadingDialog.get("").show(this);
        // Reassigned on every tap, so onDestroy reaches only the latest request.
        codeSub = UserInfoManager.get().getCode(mobile, 0)
                .subscribe(new Subscriber<JsonResult>() {
                    // The loading dialog closes on completion or on error, whichever ends the
                    // stream.
                    @Override
                    public void onCompleted() {
                        GlobalLoadingDialog.get("").close();
                    }

                    @Override
                    public void onError(Throwable e) {
                        GlobalLoadingDialog.get("").close();
                        ToastUtils.showToast("验证码获取失败");
                    }

                    @Override
                    public void onNext(JsonResult jsonResult) {
                        // A response with success false still completes normally. The dialog
                        // closes in onCompleted, this branch shows the server error text, and no
                        // countdown starts.
                        if (jsonResult.getSuccess()) {
                            codeCountDown();
                            ToastUtils.showToast("验证码获取成功，请注意查收");
                        } else {
                            ToastUtils.showToast("验证码获取失败：" + jsonResult.getErrorText());
                        }
                    }
                });
    }

    private Subscription countDownSub;

    private void codeCountDown() {
        // Disabled first so a code cannot be requested again while the timer runs.
        getCodeTV.setEnabled(false);
        // interval fires at once and then every second. take(61) keeps ticks 0..60, and 60 - n
        // turns them into 60 down to 0, so the label reads (60), (59) ... (0) over about 60
        // seconds and then completes. onBackpressureDrop skips ticks the consumer cannot take.
        // observeOn moves the label updates to the main thread, because interval emits on a
        // background scheduler.
        countDownSub = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .take(61)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        // Completion restores the original label and re-enables the button.
                        getCodeTV.setText("获取验证码");
                        getCodeTV.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        getCodeTV.setText("(" + aLong + ")重新获取");
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast shows. e.g. a filled
     * number with an empty code gives only the code message. Length and character rules are not
     * checked here.
     */
    private boolean check(String mobile, String code, String pwd, String pwdAgain) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("手机号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("验证码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("新密码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(pwdAgain)) {
            ToastUtils.showToast("请再次输入新密码");
            return false;
        }
        if (!TextUtils.equals(pwd, pwdAgain)) {
            ToastUtils.showToast("两次密码不一致");
            return false;
        }
        return true;
    }

    private Subscription forgetSub;

    private void forgetRequest() {
        String mobile = mobileET.getText().toString();
        String code = codeET.getText().toString();
        String pwd = pwdET.getText().toString();
        String pwdAgain = pwdAgainET.getText().toString();
        // Only the mobile, code and first password go to forgetPwd; pwdAgain is used only by
        // check.
        if (check(mobile,code,pwd,pwdAgain)) {
            GlobalLoadingDialog.get("").show(this);
            forgetSub =  UserInfoManager.get().forgetPwd(mobile, code, pwd)
                    .subscribe(new Subscriber<JsonResult>() {
                        @Override
                        public void onCompleted() {
                            GlobalLoadingDialog.get("").close();
                        }

                        @Override
                        public void onError(Throwable e) {
                            GlobalLoadingDialog.get("").close();
                            ToastUtils.showToast("密码找回失败");
                        }

                        @Override
                        public void onNext(JsonResult jsonResult) {
                            // On success the screen finishes and returns to whatever started it.
                            // On failure it stays open with the server error shown, so the user
                            // can retry.
                            if (jsonResult.getSuccess()) {
                                ToastUtils.showToast("密码找回成功，请使用新密码登录");
                                finish();
                            } else {
                                ToastUtils.showToast("密码找回失败：" + jsonResult.getErrorText());
                            }
                        }
                    });
        }
    }

    /**
     * Read by CommonActivity.initView to fill the header title.
     */
    @Override
    protected String getCustomTitle() {
        return "找回密码";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }
}
