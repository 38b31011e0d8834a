/*
 * Builds the phone verification form for a user whose mobile number UserInfoManager already holds:
 * the number is shown masked and cannot be edited, and the user only requests a code and types it
 * in. codeRequest and verifyRequest both read the number from UserInfoManager rather than from the
 * field, because the field holds the masked text. A successful code request runs the same
 * 60-second countdown on the code button, and a successful verification tells the VerifyListener.
 * inflateView must run first, since it fills the widget fields that the click handlers use.
 */
package com.ixneren.login;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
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

public class MobileVerifyView extends LazyView<View, UserInfo> {

    /**
     * A plain EditText used only to display the masked number; it is disabled after inflation.
     */
    private EditText mobileET;
    private ClearEditText codeET;
    private TextView getCodeTV;
    private TextView verifyTV;

    private Subscription codeSub;
    private Subscription verifySub;
    private Subscription countDownSub;

    /**
     * Told when verification succeeds; it may be null, which is checked before the call.
     */
    private VerifyListener verifyListener;

    public MobileVerifyView(Context context, VerifyListener verifyListener) {
        super(context);
        this.verifyListener = verifyListener;
    }

    @Override
    protected View inflateView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_mobile_verify, null, false);
        mobileET = (EditText) view.findViewById(R.id.et_mobile);
        codeET = (ClearEditText) view.findViewById(R.id.et_code);
        getCodeTV = (TextView) view.findViewById(R.id.tv_get_code);
        verifyTV = (TextView) view.findViewById(R.id.tv_verify);

        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeRequest();
            }
        });
        verifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyRequest();
            }
        });

        // show the stored mobile number with its middle digits masked
        String mobile = UserInfoManager.get().getUserMobile();
        // For an 11-digit number such as 13812345678, substring(0, 3) gives 138 and substring(7)
        // gives 5678, so the field shows 138 **** 5678 with the four middle digits hidden.
        if (!TextUtils.isEmpty(mobile)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(mobile.substring(0, 3));
            ssb.append(" **** ");
            ssb.append(mobile.substring(7));
            mobileET.setText(ssb);
        }
        // Disabled whether or not a number was found, so the user can never type into this field.
        mobileET.setEnabled(false);

        return view;
    }

    private void codeRequest() {
        // Taken from UserInfoManager and not from mobileET, because the field holds the masked
        // text with stars and spaces.
        String mobile = UserInfoManager.get().getUserMobile();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast("请输入手机号");
            return;
        }
        GlobalLoadingDialog.get("").show(context);
        // The dialog closes in whichever terminal callback runs; only a response with its success
        // flag set starts the countdown.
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
     * The same countdown as the login form: ticks 0 to 60 map to 60 down to 0, so the label runs
     * from (60) to (0) before the text is restored and the button is enabled again. The updates
     * are moved to the main thread because interval ticks on a background scheduler.
     */
    private void codeCountDown() {
        getCodeTV.setEnabled(false);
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
     * The number is checked before the code, so at most one toast is shown per tap.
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
     * Sends the stored number with the typed code; this path shows no loading dialog, so
     * onCompleted has nothing to close.
     */
    private void verifyRequest() {
        String mobile = UserInfoManager.get().getUserMobile();
        String code = codeET.getText().toString();
        if (!check(mobile, code)) return;
        verifySub = UserInfoManager.get().mobileVerify(mobile, code).subscribe(new Subscriber<JsonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast("验证失败");
            }

            @Override
            public void onNext(JsonResult result) {
                // Only a response with its success flag set reaches the listener. A false flag
                // shows the server's error text, while a thrown error shows a generic toast.
                if (result.getSuccess()) {
                    ToastUtils.showToast("验证成功");
                    if (verifyListener != null) verifyListener.onMobileSuccess();
                } else {
                    ToastUtils.showToast("验证失败：" + result.getErrorText());
                }
            }
        });
    }
}
