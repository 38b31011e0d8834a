/*
 * Screen that binds a mobile number, confirmed by an SMS code, in one of three modes chosen by the
 * bizType extra. account_bind follows a password login that was refused, token_bind follows a card
 * login, and revise_bind changes the current number. The static starters put the mode and its data
 * into the intent, parseIntent reads them back into fields, and the bind button dispatches to the
 * matching request. Each request shows the loading dialog, calls UserInfoManager and updates the
 * stored user on success before finishing. Leaving early asks for confirmation, and in token_bind
 * mode it first requests a forced logout with the card token.
 */
package com.ixneren.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.LogUtil;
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

public class BindMobileActivity extends CommonActivity {
    /**
     * Intent extra keys shared by the three starters and parseIntent.
     */
    private static final String ACCOUNT = "account";
    private static final String PWD = "pwd";
    private static final String REMEMBER = "remember";
    private static final String CARD_LOGIN_INFO = "cardLoginInfo";
    private static final String BIZTYPE = "bizType";

    /**
     * Starts as account_bind, but parseIntent overwrites it with the extra. If the extra is
     * missing it becomes null, the title falls back to 绑定手机, and the bind button matches no mode.
     */
    private String bizType = "account_bind";

    /**
     * 账号绑定
     * @param context
     * @param account
     * @param pwd
     * @param remember
     */
    public static void accountBind(Context context,String account, String pwd,boolean remember){
        // The password travels in the intent so accountBindRequest can send it again together with
        // the mobile number and code.
        Intent intent = new Intent(context,BindMobileActivity.class);
        intent.putExtra(ACCOUNT,account);
        intent.putExtra(PWD,pwd);
        intent.putExtra(REMEMBER,remember);
        intent.putExtra(BIZTYPE,"account_bind");
        context.startActivity(intent);
    }

    /**
     * 卡登录绑定
     * @param context
     * @param cardLoginInfo
     */
    public static void tokenBind(Context context,String cardLoginInfo){
        // cardLoginInfo is the login response text, which parseIntent turns into a LoginResult
        // with UserInfoManager.parseLoginResult.
        Intent intent = new Intent(context,BindMobileActivity.class);
        intent.putExtra(CARD_LOGIN_INFO,cardLoginInfo);
        intent.putExtra(BIZTYPE,"token_bind");
        context.startActivity(intent);
    }

    /**
     * 手机号修改绑定
     * @param context
     */
    public static void reviseBind(Context context){
        // Carries only the mode, because reviseBindRequest sends just the mobile number and code.
        Intent intent = new Intent(context,BindMobileActivity.class);
        intent.putExtra(BIZTYPE,"revise_bind");
        context.startActivity(intent);
    }

    /**
     * Filled only in account_bind mode.
     */
    private String account;
    private String pwd;
    private boolean remember = false;

    /**
     * Filled only in token_bind mode. cardUserInfo is the parsed card login flagged with isRdCard,
     * and its token is used both for binding and for the forced logout.
     */
    private String cardLoginInfo;
    private UserInfo cardUserInfo;

    private ClearEditText mobileET;
    private ClearEditText codeET;
    private TextView getCodeTV;
    private TextView bindTV;

    @Override
    protected String getCustomTitle() {
        if(TextUtils.equals(bizType,"revise_bind")){
            return "更换手机";
        }else{
            return "绑定手机";
        }
    }

    @Override
    public void initView() {
        super.initView();
        mobileET = (ClearEditText) findViewById(R.id.et_mobile);
        codeET = (ClearEditText) findViewById(R.id.et_code);
        getCodeTV = (TextView) findViewById(R.id.tv_get_code);
        bindTV = (TextView) findViewById(R.id.tv_bind);

        // mBackIV comes from CommonActivity and is checked for null. When present, the back icon
        // goes through the same exit prompt as the back key.
        if(mBackIV != null){
            mBackIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitTip();
                }
            });
        }
    }

    @Override
    protected void parseIntent() {
        bizType = getIntent().getStringExtra(BIZTYPE);
        if(TextUtils.equals(bizType,"account_bind")){
            account = getIntent().getStringExtra(ACCOUNT);
            pwd = getIntent().getStringExtra(PWD);
            remember = getIntent().getBooleanExtra(REMEMBER,false);
        }else if(TextUtils.equals(bizType,"token_bind")){
            cardLoginInfo = getIntent().getStringExtra(CARD_LOGIN_INFO);
            // The card login is parsed here, not at bind time, so cardUserInfo is ready for both
            // tokenBindRequest and logout.
            LoginResult loginResult = UserInfoManager.get().parseLoginResult(cardLoginInfo);
            cardUserInfo = loginResult.result;
            cardUserInfo.isRdCard = true;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        getCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeRequest();
            }
        });

        bindTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the mode set by parseIntent; an unrecognised mode does nothing.
                if(TextUtils.equals(bizType,"account_bind")){
                    accountBindRequest();
                }else if(TextUtils.equals(bizType,"token_bind")){
                    tokenBindRequest();
                }else if(TextUtils.equals(bizType,"revise_bind")){
                    reviseBindRequest();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键，先提示是否退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitTip();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitTip(){
        TipDialog.get().title("退出提示").tip("您还没有完成绑定，确定退出？").receiver(new TipDialog.EventReceiver() {
            @Override
            public void onConfirm() {
                // In token_bind mode, confirming calls logout, which finishes the activity when
                // the forced-logout call completes or fails. The other modes simply finish.
                if(TextUtils.equals(bizType,"token_bind")){
                    logout();
                }else{
                    finish();
                }
            }

            @Override
            public void onCancel() {

            }
        }).show(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // All three subscriptions are released so that no callback updates views or calls finish
        // after the activity is destroyed.
        if(codeSub != null && !codeSub.isUnsubscribed()){
            codeSub.unsubscribe();
        }

        if(bindSub != null && !bindSub.isUnsubscribed()){
            bindSub.unsubscribe();
        }

        if(countDownSub != null && !countDownSub.isUnsubscribed()){
            countDownSub.unsubscribe();
        }
    }

    /**
     * Checks the mobile number before the code and shows a toast for the first empty one; all
     * three bind requests use it.
     */
    private boolean check(String mobile,String code){
        if(TextUtils.isEmpty(mobile)){
            ToastUtils.showToast("请输入手机号");
            return false;
        }

        if(TextUtils.isEmpty(code)){
            ToastUtils.showToast("请输入验证码");
            return false;
        }

        return true;
    }

    private Subscription codeSub;
    private void codeRequest(){
        // Only an empty number is rejected locally.
        String mobile = mobileET.getText().toString();
        if(TextUtils.isEmpty(mobile)){
            ToastUtils.showToast("请输入手机号");
        }else{
            GlobalLoadingDialog.get("").show(this);

            codeSub = UserInfoManager.get().getCode(mobile,0).subscribe(new Subscriber<JsonResult>() {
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
                    if(jsonResult.getSuccess()){
                        // The countdown starts only after the server accepts the request, so a
                        // failed request leaves the button enabled.
                        codeCountDown();
                        ToastUtils.showToast("验证码获取成功，请注意查收");
                    }else{
                        ToastUtils.showToast("验证码获取失败："+jsonResult.getErrorText());
                    }
                }
            });
        }
    }

    private Subscription countDownSub;
    private void codeCountDown(){
        // The button stays disabled until onCompleted re-enables it, which blocks repeated code
        // requests during the countdown.
        getCodeTV.setEnabled(false);

        //每秒执行一次，共60秒=take(60 + 1) 1对应interval的0L
        countDownSub = Observable.interval(0, 1, TimeUnit.SECONDS).onBackpressureDrop().take(60 + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        //倒计时，每次减一
                        return 60 - aLong;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {//执行完成或者关闭
                        //重置文本框样式
                        getCodeTV.setText("获取验证码");
                        getCodeTV.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        //设置textView显示的内容
                        getCodeTV.setText("(" + aLong + ")重新获取");
                    }
                });
    }

    private Subscription bindSub;
    /**
     * account and pwd were filled by parseIntent from the accountBind extras.
     */
    private void accountBindRequest(){
        String mobile = mobileET.getText().toString();
        String code = codeET.getText().toString();

        if(check(mobile,code)){
            GlobalLoadingDialog.get("").show(this);

            bindSub = UserInfoManager.get().accountBindMobile(account,pwd,mobile,code)
                    .subscribe(new Subscriber<LoginResult>() {
                @Override
                public void onCompleted() {
                    GlobalLoadingDialog.get("").close();
                }

                @Override
                public void onError(Throwable e) {
                    GlobalLoadingDialog.get("").close();
                    ToastUtils.showToast("绑定失败");
                }

                @Override
                public void onNext(LoginResult loginResult) {
                    if(loginResult.success){
                        ToastUtils.showToast("绑定成功");

                        // With remember off, the stored id and cipher are set to empty strings,
                        // which makes AccountLoginView skip prefilling. With remember on, the
                        // original login credentials are kept.
                        if(remember){
                            loginResult.result.account.userId = account;
                            loginResult.result.account.cipher = pwd;
                        }else{
                            loginResult.result.account.userId = "";
                            loginResult.result.account.cipher = "";
                        }

                        // A successful bind also completes the login, so loginSuccess is called
                        // with the returned user before the screen closes.
                        UserInfoManager.get().loginSuccess(loginResult.result);

                        finish();
                    }else{
                        ToastUtils.showToast("绑定失败："+loginResult.errorText);
                    }
                }
            });
        }
    }

    private void tokenBindRequest(){
        // Final because the success callback records this number in the user's bind detail.
        final String mobile = mobileET.getText().toString();
        String code = codeET.getText().toString();

        if(check(mobile,code)){
            GlobalLoadingDialog.get("").show(this);

            bindSub = UserInfoManager.get().tokenBindMobile(cardUserInfo.token,mobile,code)
                    .subscribe(new Subscriber<JsonResult>() {
                @Override
                public void onCompleted() {
                    GlobalLoadingDialog.get("").close();
                }

                @Override
                public void onError(Throwable e) {
                    GlobalLoadingDialog.get("").close();
                    ToastUtils.showToast("绑定失败");
                }

                @Override
                public void onNext(JsonResult jsonResult) {
                    if(jsonResult.getSuccess()){
                        ToastUtils.showToast("绑定成功");

                        // The bind call returns only a JsonResult, so the new mobile number is set
                        // on the card user locally before loginSuccess stores that user.
                        UserInfo.BindDetail bindDetail = new UserInfo.BindDetail();
                        bindDetail.mobile = mobile;
                        cardUserInfo.account.accoAccess = bindDetail;
                        UserInfoManager.get().loginSuccess(cardUserInfo);

                        finish();
                    }else{
                        ToastUtils.showToast("绑定失败："+jsonResult.getErrorText());
                    }
                }
            });
        }
    }

    private void reviseBindRequest(){
        // Final so onNext can pass it to updateMobile.
        final String mobile = mobileET.getText().toString();
        String code = codeET.getText().toString();

        if(check(mobile,code)){
            GlobalLoadingDialog.get("").show(this);

            bindSub = UserInfoManager.get().reviseBindMobile(mobile,code)
                    .subscribe(new Subscriber<JsonResult>() {
                        @Override
                        public void onCompleted() {
                            GlobalLoadingDialog.get("").close();
                        }

                        @Override
                        public void onError(Throwable e) {
                            GlobalLoadingDialog.get("").close();
                            ToastUtils.showToast("修改失败");
                        }

                        @Override
                        public void onNext(JsonResult jsonResult) {
                            if(jsonResult.getSuccess()){
                                ToastUtils.showToast("修改成功");

                                // Unlike the other two modes, which pass a whole user to
                                // loginSuccess, only the new mobile number is handed to
                                // UserInfoManager here.
                                UserInfoManager.get().updateMobile(mobile);
                                finish();
                            }else{
                                ToastUtils.showToast("修改失败："+jsonResult.getErrorText());
                            }
                        }
                    });
        }
    }


    /**
     * Reuses bindSub so onDestroy also cancels a pending logout. The activity finishes whether the
     * logout succeeds or fails, and the result is only logged.
     */
    private void logout(){
        bindSub = UserInfoManager.get().logoutForce(cardUserInfo.token)
                .subscribe(new Subscriber<LoginResult>() {
            @Override
            public void onCompleted() {
                finish();
            }

            @Override
            public void onError(Throwable e) {
                finish();
            }

            @Override
            public void onNext(LoginResult loginResult) {
                if(loginResult != null && loginResult.success){
                    LogUtil.d("登出成功");
                }
            }
        });
    }
}
