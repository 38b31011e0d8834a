/*
 * Registration screen that collects an organization, account and password, registers the user,
 * then logs in and returns the result to the caller. Text watchers on the three fields call
 * checkRegister to enable the register button. Tapping that button runs showConfirmDialog, which
 * checks the organization, the terms box and that the passwords match, and the dialog's confirm
 * then calls register. A successful register swaps to the success layout and starts a countdown
 * whose completion calls login; the login button can trigger login early. A successful login
 * stores the user through UserInfoManager and finishes with RESULT_OK and LOGIN_SUCCESS set to
 * true, while the three Rx subscriptions are kept in fields so onDestroy can cancel them.
 */
package com.ixneren.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.widgets.ClearEditText;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RegisterActivity extends CommonActivity implements View.OnClickListener {

    private RelativeLayout mEditLayout;
    private TextView mOrgTV, mChooseOrgTV;
    private ClearEditText mAccountET, mPwdET, mCheckPwdET;
    private TextView mRegisterTV;
    private CheckBox mShowPwdCB, mShowCheckPwdCB;
    private CheckedTextView mRuleCTV;

    private LinearLayout mSuccessLayout;
    private TextView mLoginTV, mAutoLoginTV;

    /**
     * Request code used both to launch this screen and to accept the organization choice in
     * onActivityResult.
     */
    public final static int REQ_REGISTER = 1;
    /**
     * Boolean extra key, set to true in the result intent after a login succeeds.
     */
    public final static String LOGIN_SUCCESS = "loginsuccess";


    /**
     * Chosen organization, null until onActivityResult receives one; showConfirmDialog refuses to
     * go on while it is null, so register can read atiak from it.
     */
    private OrgInfo mCurOrg;
    /**
     * Created on the first valid confirm and reused after that.
     */
    private RegisterConfirmDialog mConfirmDialog;
    /**
     * Held so onDestroy can cancel pending network calls and the countdown.
     */
    private Subscription mRegisterSubscription, mLoginSubscription, mCountDownSubscription;


    /**
     * The caller gets the outcome in its onActivityResult with REQ_REGISTER and can read the
     * LOGIN_SUCCESS extra.
     */
    public static void startForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, RegisterActivity.class), REQ_REGISTER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected String getCustomTitle() {
        return "注册";
    }

    @Override
    public void initView() {
        super.initView();
        mEditLayout = findViewById(R.id.layout_register_edit_erea);
        mOrgTV = findViewById(R.id.et_org);
        mChooseOrgTV = findViewById(R.id.tv_choose_org);
        mAccountET = findViewById(R.id.et_account);
        mPwdET = findViewById(R.id.et_pwd);
        mCheckPwdET = findViewById(R.id.et_check_pwd);
        mShowPwdCB = findViewById(R.id.cb_show_pwd);
        mShowCheckPwdCB = findViewById(R.id.cb_show_check_pwd);
        mRegisterTV = findViewById(R.id.tv_register);
        mRuleCTV = findViewById(R.id.ctv_agree_rule);

        mSuccessLayout = findViewById(R.id.layout_register_success);
        mLoginTV = findViewById(R.id.tv_login);
        mAutoLoginTV = findViewById(R.id.tv_auto_login);

        //账号和密码的输入框输入规则
        InputFilter lengthFilter = lengthFilter(16);
        // All three fields share the one filter from lengthFilter(16); the account field adds
        // accountFilter, while both password fields add pwdFilter.
        mAccountET.setFilters(new InputFilter[]{accountFilter, lengthFilter});
        mPwdET.setFilters(new InputFilter[]{pwdFilter, lengthFilter});
        mCheckPwdET.setFilters(new InputFilter[]{pwdFilter, lengthFilter});
    }

    @Override
    public void initData() {
        //设置提示文本大小
        SpannableString orgHint = new SpannableString("选择所属机构(注册成功后将不可更改)");
        // Shrinks only the note in brackets to 11dp: the prefix 选择所属机构 is 6 chars and the 12-char
        // note runs from index 6 to the end at 18.
        orgHint.setSpan(new AbsoluteSizeSpan(11, true), 6, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mOrgTV.setHint(orgHint);

        SpannableString accountHint = new SpannableString("输入账号(4-16位，只能包含中文、字母、数字、下划线)");
        // Same pattern: 输入账号 is 4 chars, and the 24-char note spans indexes 4 to 28.
        accountHint.setSpan(new AbsoluteSizeSpan(11, true), 4, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAccountET.setHint(accountHint);

        SpannableString pwdHint = new SpannableString("设置新密码(6-16位字符)");
        // 设置新密码 is 5 chars and the note spans 5 to 14; the confirm-password field gets no hint
        // here.
        pwdHint.setSpan(new AbsoluteSizeSpan(11, true), 5, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPwdET.setHint(pwdHint);
    }

    @Override
    public void initListener() {
        mChooseOrgTV.setOnClickListener(this);
        // Each of the three watchers checks again after every edit, so the register button follows
        // the current input.
        mAccountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRegister();
            }
        });
        mPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRegister();
            }
        });
        mCheckPwdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkRegister();
            }
        });
        mShowPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The plain text class alone shows the password, and adding the password
                    // variation masks it again.
                    mPwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        mShowCheckPwdCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckPwdET.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mCheckPwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        mRegisterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        mRuleCTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checked state on each tap; showConfirmDialog reads this state before
                // allowing registration.
                mRuleCTV.setChecked(!mRuleCTV.isChecked());
            }
        });
        mLoginTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_org:
                OrgListActivity.startForResult(this);
                break;
            // Lets the user skip the rest of the countdown and log in right away.
            case R.id.tv_login:
                login();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog and cancelling the subscriptions keeps late callbacks from touching
        // this destroyed screen.
        super.onDestroy();
        if (mConfirmDialog != null) {
            mConfirmDialog.close();
        }
        if (mRegisterSubscription != null && !mRegisterSubscription.isUnsubscribed()) {
            mRegisterSubscription.unsubscribe();
        }
        if (mLoginSubscription != null && !mLoginSubscription.isUnsubscribed()) {
            mLoginSubscription.unsubscribe();
        }
        if (mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed()) {
            mCountDownSubscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code REQ_REGISTER counts as an organization pick, and the
        // org arrives as a Serializable under the key chooseorg.
        if (resultCode == RESULT_OK && requestCode == REQ_REGISTER) {
            OrgInfo orgInfo = (OrgInfo) data.getSerializableExtra("chooseorg");
            if (orgInfo != null) {
                mCurOrg = orgInfo;
                mOrgTV.setText(mCurOrg.name);
                // checkRegister ignores the org, so this only syncs the button again; the org
                // itself is checked in showConfirmDialog.
                checkRegister();
            }
        }
    }

    /**
     * Enables the register button when the account is 4–16 chars, the password is 6–16 chars and
     * the confirm field is not empty. For example, account abcd with password 12345 (5 chars)
     * leaves the button disabled. Whether the two passwords match is left to showConfirmDialog.
     */
    private void checkRegister() {
        String account = mAccountET.getText().toString();
        String pwd = mPwdET.getText().toString();
        String checkPwd = mCheckPwdET.getText().toString();

        boolean accountLegal = false, pwdLegal = false;
        if (!TextUtils.isEmpty(account) && account.length() >= 4 && account.length() <= 16) {
            accountLegal = true;
        }
        if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 16) {
            if (!TextUtils.isEmpty(checkPwd)) {
                pwdLegal = true;
            }
        }
        if (accountLegal && pwdLegal) {
            mRegisterTV.setEnabled(true);
        } else {
            mRegisterTV.setEnabled(false);
        }
    }

    /**
     * Reached only through the confirm dialog, after showConfirmDialog has checked that mCurOrg is
     * set, the terms are accepted and both passwords match.
     */
    private void register() {
        final String pwd = mPwdET.getText().toString();
        final String account = mAccountET.getText().toString();
        // The progress dialog is dismissed on either completion or error.
        showDialg();
        mRegisterSubscription = UserInfoManager.get().register(mCurOrg.atiak, account, pwd)
                .subscribe(new Subscriber<RegisterResult>() {
                    @Override
                    public void onCompleted() {
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("注册失败：请检查网络");
                    }

                    @Override
                    public void onNext(RegisterResult registerResult) {
                        if (registerResult != null) {
                            if (registerResult.success) {
                                ToastUtils.showToast("注册成功");
                                // A successful registration does not log in by itself; the
                                // countdown started in showRegisterSuccess does that.
                                showRegisterSuccess();
                            } else {
                                ToastUtils.showToast("注册失败：" + registerResult.errorText);
                            }
                        } else {
                            ToastUtils.showToast("注册失败：返回数据错误");
                        }
                    }
                });
    }

    private void showRegisterSuccess() {
        mEditLayout.setVisibility(View.GONE);
        mSuccessLayout.setVisibility(View.VISIBLE);
        mTitleTV.setText("注册成功");
        // interval(0, 1s) ticks 0,1,2,… starting at once; take(4) keeps 0..3 and the map turns
        // them into 3,2,1,0. The text therefore reads 03, 02, 01, 00 about one second apart, and
        // login runs on completion after the 00 tick.
        mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .take(4)
                .map(new Func1<Long, Long>() {//0...3 →  3...0
                    @Override
                    public Long call(Long aLong) {
                        return 3 - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        // Auto-login fires once the last value has been shown.
                        login();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Pads to two digits, so 3 becomes 03; the values here never go above 3.
                        String countDown = aLong < 10 ? "0" + aLong.toString() : aLong.toString();
                        SpannableString spannableString = new SpannableString(String.format(getResources().getString(R.string.auto_login_count_down), countDown));
                        // Colors characters 0 to countDown.length() of the formatted
                        // auto_login_count_down text, which is two characters for 03.
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7375")), 0, countDown.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mAutoLoginTV.setText(spannableString);
                    }
                });
    }

    /**
     * Reads the account and password still held in the edit fields, which stay filled after the
     * edit layout is hidden.
     */
    private void login() {
        final String userAccount = mAccountET.getText().toString();
        final String pwd = mPwdET.getText().toString();
        showDialg();
        mLoginSubscription = UserInfoManager.get().loginCheck(userAccount, pwd)
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        disMissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        disMissDialog();
                        ToastUtils.showToast("登录失败：请检查网络");
                    }

                    @Override
                    public void onNext(LoginResult loginResult) {
                        if (loginResult != null) {
                            if (loginResult.success) {
                                ToastUtils.showToast("登录成功");
                                UserInfo userInfo = loginResult.result;
                                // The typed account and password are written onto the returned
                                // user before it is stored.
                                userInfo.account.userId = userAccount;
                                userInfo.account.cipher = pwd;
                                loginSuccess(userInfo);
                            } else {
                                ToastUtils.showToast("登录失败：" + loginResult.errorText);
                            }
                        } else {
                            ToastUtils.showToast("登录失败：返回数据错误");
                        }
                    }
                });
    }

    /**
     * Hands the user to UserInfoManager, then returns RESULT_OK with LOGIN_SUCCESS to the activity
     * that started this one.
     */
    private void loginSuccess(UserInfo userInfo) {
        UserInfoManager.get().loginSuccess(userInfo);
        Intent data = new Intent();
        data.putExtra(LOGIN_SUCCESS, true);
        setResult(RESULT_OK, data);
        finish();

    }

    /**
     * The checks run in order: organization chosen, terms accepted, passwords equal. The first one
     * that fails shows a toast and stops.
     */
    private void showConfirmDialog() {
        if (mCurOrg == null) {
            ToastUtils.showToast("请先选择所属机构");
            return;
        }
        if (!mRuleCTV.isChecked()) {
            ToastUtils.showToast("请先同意底部条款");
            return;
        }
        String pwd = mPwdET.getText().toString();
        String checkPwd = mCheckPwdET.getText().toString();
        if (!TextUtils.equals(pwd, checkPwd)) {
            ToastUtils.showToast("两次密码不一致");
            return;
        }
        if (mConfirmDialog == null) {
            mConfirmDialog = new RegisterConfirmDialog();
            mConfirmDialog.setDataReceiver(new RegisterConfirmDialog.DataReceiver() {
                @Override
                public void onConfirm() {
                    register();
                }
            });
        }
        // The org is set before every show, so the tip reflects the latest choice even when the
        // dialog is reused.
        mConfirmDialog.setOrgInfo(mCurOrg);
        mConfirmDialog.show(this);
    }
}
