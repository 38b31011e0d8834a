/*
 * Account-and-password login page that is built lazily. inflateView creates the layout, wires the
 * show-password box, the remember toggle, the forgot-password link and the login button, and
 * prefills saved credentials. Tapping login runs loginRequest, which validates the fields, shows
 * the global loading dialog and subscribes to UserInfoManager.loginCheck. A successful result goes
 * to UserInfoManager.loginSuccess and then to the LoginListener. A result with error code 5151
 * opens BindMobileActivity with the same credentials.
 */
package com.ixneren.login;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.view.adapter.LazyView;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.widgets.ClearEditText;

import rx.Subscriber;
import rx.Subscription;

public class AccountLoginView extends LazyView<View,UserInfo> {
    /**
     * Notified after a successful login; it may be null, and onNext checks for that before calling
     * it.
     */
    private LoginListener loginListener;

    public AccountLoginView(Context context, LoginListener loginListener) {
        super(context);
        this.loginListener = loginListener;
    }

    @Override
    protected View inflateView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_account_login,null,false);
        accountET = (ClearEditText) view.findViewById(R.id.et_account);
        pwdET = (ClearEditText) view.findViewById(R.id.et_pwd);
        pwdCB = (CheckBox) view.findViewById(R.id.cb_pwd);
        loginTV = (TextView) view.findViewById(R.id.tv_login);
        rememberCTV = (CheckedTextView) view.findViewById(R.id.ctv_remember);
        forgetTV = (TextView) view.findViewById(R.id.tv_forget_pwd);

        //密码显示隐藏
        pwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password is shown as plain text; when unchecked, the password
                // variation is added so the input is masked again.
                if(isChecked){
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    pwdET.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        //登录
        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginRequest();
            }
        });

        //记住密码
        rememberCTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CheckedTextView does not toggle itself on click, so the state is flipped here;
                // loginRequest reads it at the moment login is tapped.
                rememberCTV.setChecked(!rememberCTV.isChecked());
            }
        });

        //忘记密码
        forgetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.start(context);
            }
        });

        // Prefills only when both a saved user id and a saved cipher are non-empty.
        // BindMobileActivity stores empty strings when remember is off, and this check skips them.
        String account = UserInfoManager.get().getUserId();
        String pwd = UserInfoManager.get().getUserCipher();
        if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)){
            accountET.setText(account);
            pwdET.setText(pwd);
        }

        return view;
    }

    private ClearEditText accountET;
    private ClearEditText pwdET;
    private TextView loginTV;
    private CheckBox pwdCB;
    private CheckedTextView rememberCTV;
    private TextView forgetTV;

    /**
     * Returns false and shows a toast for the first empty field, checking the account before the
     * password.
     */
    private boolean check(String account,String pwd){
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

    private void loginRequest(){
        // These are final so the subscriber below uses the values read at tap time, even if the
        // fields are edited while the request runs.
        final String account = accountET.getText().toString();
        final String pwd = pwdET.getText().toString();
        final boolean remember = rememberCTV.isChecked();

        if(check(account,pwd)){
            GlobalLoadingDialog.get("").show(context);

            // The loading dialog is closed in either onCompleted or onError, whichever ends the
            // stream.
            loginSub = UserInfoManager.get().loginCheck(account,pwd).subscribe(new Subscriber<LoginResult>() {
                @Override
                public void onCompleted() {
                    GlobalLoadingDialog.get("").close();
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast("网络请求失败");
                    GlobalLoadingDialog.get("").close();
                }

                @Override
                public void onNext(LoginResult loginResult) {
                    if(loginResult.success){
                        ToastUtils.showToast("登录成功");

                        // The typed account and password are written into the result only when
                        // remember is checked, so loginSuccess receives them. Otherwise it gets
                        // whatever the server returned in those fields.
                        if(remember){
                            loginResult.result.account.userId = account;
                            loginResult.result.account.cipher = pwd;
                        }

                        UserInfoManager.get().loginSuccess(loginResult.result);

                        if(loginListener != null){
                            loginListener.onAccountSuccess();
                        }
                    }else{
                        // Error code 5151 is the only failure routed to mobile binding. The
                        // account, password and remember flag are passed along so
                        // BindMobileActivity can send them again with the phone number.
                        if(loginResult.errorCode == 5151){
                            ToastUtils.showToast("请绑定手机号");
                            BindMobileActivity.accountBind(context,account,pwd,remember);
                        }else{
                            ToastUtils.showToast("登录失败："+loginResult.errorText);
                        }
                    }
                }
            });
        }


    }

    private Subscription loginSub;
}
