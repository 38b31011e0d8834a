/*
 * Account-and-password check shown as a lazily built view. inflateView sets up the show-password
 * box and a verify button, and verifyRequest validates the fields and subscribes to
 * UserInfoManager.accountVerify. A successful JsonResult calls VerifyListener.onAccountSuccess,
 * while failures and request errors only show a toast. Unlike AccountLoginView, it shows no
 * loading dialog and stores nothing.
 */
package com.ixneren.login;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.widgets.ClearEditText;

import rx.Subscriber;
import rx.Subscription;

public class AccountVerifyView extends LazyView<View,UserInfo> {
    /**
     * Called once a verification succeeds; null is allowed and is checked before use.
     */
    private VerifyListener verifyListener;

    public AccountVerifyView(Context context, VerifyListener verifyListener) {
        super(context);
        this.verifyListener = verifyListener;
    }

    @Override
    protected View inflateView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_account_verify,null,false);
        accountET = (ClearEditText) view.findViewById(R.id.et_account);
        pwdET = (ClearEditText) view.findViewById(R.id.et_pwd);
        pwdCB = (CheckBox) view.findViewById(R.id.cb_pwd);
        verifyTV = (TextView) view.findViewById(R.id.tv_verify);

        //密码显示隐藏
        pwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password is shown as plain text; when unchecked, the masked
                // password input type is restored.
                if(isChecked){
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        verifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyRequest();
            }
        });


        return view;
    }

    private ClearEditText accountET;
    private ClearEditText pwdET;
    private CheckBox pwdCB;
    private TextView verifyTV;

    /**
     * Stops at the first empty field with a toast, so an empty account is reported before any
     * problem with the password.
     */
    private boolean check(String account, String pwd){
        if(TextUtils.isEmpty(account)){
            ToastUtils.showToast("账号不能为空");
            return false;
        }

        if(TextUtils.isEmpty(pwd)){
            ToastUtils.showToast("密码不能为空");
            return false;
        }

        return true;
    }

    private void verifyRequest(){
        // The values are read when the button is tapped and passed straight to accountVerify.
        String account = accountET.getText().toString();
        String pwd = pwdET.getText().toString();

        if(check(account,pwd)){
            verifySub = UserInfoManager.get().accountVerify(account,pwd).subscribe(new Subscriber<JsonResult>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Request or parsing errors arrive here instead of in onNext, so the listener
                    // is not called for them.
                    ToastUtils.showToast("验证失败，请稍后重试");
                }

                @Override
                public void onNext(JsonResult jsonResult) {
                    // Only getSuccess decides the outcome; on failure, the server's error text is
                    // appended to the toast.
                    if(jsonResult.getSuccess()){
                        ToastUtils.showToast("验证成功");
                        if(verifyListener != null){
                            verifyListener.onAccountSuccess();
                        }
                    }else{
                        ToastUtils.showToast("验证失败："+jsonResult.getErrorText());
                    }
                }
            });
        }
    }

    /**
     * Holds the subscription from the most recent verify request.
     */
    private Subscription verifySub;
}
