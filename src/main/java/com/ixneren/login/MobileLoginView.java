/*
 * Builds the phone-number quick-login form: the user types a mobile number, asks for a
 * verification code, then logs in with the number and the code. Taps on the two buttons drive
 * codeRequest and loginRequest. Both call UserInfoManager observables and show the global loading
 * dialog until the stream ends. A successful code request starts a 60-second countdown that
 * disables the code button and rewrites its label each second. On a successful login the result
 * goes to UserInfoManager and the LoginListener is told; inflateView must run first, since it
 * fills the widget fields.
 */
package com.ixneren.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.widgets.ClearEditText;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class MobileLoginView extends LazyView<View, UserInfo> {

    private ClearEditText mobileET;
    private ClearEditText codeET;
    private TextView getCodeTV;
    private TextView loginTV;

    /**
     * Handles for the code request, login request and countdown streams; each one is overwritten
     * when its action starts again.
     */
    private Subscription codeSub;
    private Subscription loginSub;
    private Subscription countDownSub;

    /**
     * Told when quick login succeeds; it may be null, and its one use checks for that.
     */
    private LoginListener loginListener;

    public MobileLoginView(Context context, LoginListener loginListener) {
        super(context);
        this.loginListener = loginListener;
    }

    @Override
    protected View inflateView() {
        // Inflated with no parent and not attached, so whatever hosts this LazyView decides where
        // the returned root goes; the root is stored in the inherited view field.
        view = LayoutInflater.from(context).inflate(R.layout.layout_mobile_login, null, false);
        mobileET = (ClearEditText) view.findViewById(R.id.et_mobile);
        codeET = (ClearEditText) view.findViewById(R.id.et_code);
        getCodeTV = (TextView) view.findViewById(R.id.tv_get_code);
        loginTV = (TextView) view.findViewById(R.id.tv_login);

        // Both click handlers are wired here, so the request methods can only run after the
        // widgets above have been looked up.
        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeRequest();
            }
        });
        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginRequest();
            }
        });

        return view;
    }

    /**
     * Reads the typed number and refuses an empty one with a toast; otherwise it asks
     * UserInfoManager for a code, and only a response with its success flag set starts the
     * countdown.
     */
    private void codeRequest() {
        String mobile = mobileET.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        // The dialog is closed in whichever terminal callback runs, onCompleted or onError,
        // because an Rx stream ends with exactly one of them.
        GlobalLoadingDialog.get("").show(context);
        codeSub = UserInfoManager.get().getCode(mobile, 0).subscribe(new Subscriber<JsonResult>() {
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
                if (jsonResult.getSuccess()) {
                    codeCountDown();
                    ToastUtils.showToast("验证码获取成功，请注意查收");
                } else {
                    ToastUtils.showToast("验证码获取失败：" + jsonResult.getErrorText());
                }
            }
        });
    }

    /**
     * Disables the code button and counts down on its label. interval emits 0, 1, 2 and so on once
     * a second, starting at once; take(61) keeps 0 through 60, and the map turns these into 60
     * down to 0. So the label reads (60) first and (0) last, and then onCompleted restores the
     * text and enables the button about 60 seconds later.
     */
    private void codeCountDown() {
        getCodeTV.setEnabled(false);
        // onBackpressureDrop discards ticks the subscriber has not requested rather than failing,
        // and observeOn moves the label updates to the main thread, since interval ticks on a
        // background scheduler.
        countDownSub = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .take(61)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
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
     * The number is checked before the code, so at most one toast appears, and an empty number is
     * reported even when the code is also empty.
     */
    private boolean check(String mobile, String code) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("手机号不能为空");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("验证码不能为空");
            return false;
        }
        return true;
    }

    /**
     * Both fields are read at tap time, and the request is sent only if check passes.
     */
    private void loginRequest() {
        String mobile = mobileET.getText().toString();
        String code = codeET.getText().toString();
        if (!check(mobile, code)) return;
        GlobalLoadingDialog.get("").show(context);
        loginSub = UserInfoManager.get().loginQuick(mobile, code).subscribe(new Subscriber<LoginResult>() {
            @Override
            public void onCompleted() {
                GlobalLoadingDialog.get("").close();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast("登录失败");
                GlobalLoadingDialog.get("").close();
            }

            @Override
            public void onNext(LoginResult result) {
                if (result.success) {
                    ToastUtils.showToast("登录成功");
                    // The login payload goes to UserInfoManager before the listener fires, so
                    // anything the listener does comes after that call.
                    UserInfoManager.get().loginSuccess(result.result);
                    if (loginListener != null) loginListener.onMobileSuccess();
                } else {
                    // the mobile number is not bound to any organisation account
                    if (result.errorCode == 5155) {
                        // This error code gets a dismissable dialog with a single confirm button
                        // instead of a toast; every other failure shows errorText in a toast.
                        TipDialog.get()
                                .title("登录提示")
                                .tip("您的手机号暂未绑定任一机构账号，请使用账号密码登录或登录成功绑定手机号进行快捷登录")
                                .cancelable(true)
                                .noCancel(true)
                                .confirm("知道了")
                                .show(context);
                    } else {
                        ToastUtils.showToast("登录失败：" + result.errorText);
                    }
                }
            }
        });
    }
}
