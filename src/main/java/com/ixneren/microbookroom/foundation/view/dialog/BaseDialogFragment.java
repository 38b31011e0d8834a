/*
 * Base class for the app's fragment-hosted dialogs. Subclasses supply a layout id and bind their
 * views in initViews, while this class applies a no-title modal style, inflates the layout and, on
 * every start, makes the window's system bars transparent and edge-to-edge. show(Context) and
 * close() refuse to show on a finishing or destroyed activity, refuse to add an instance that
 * already has a manager, and refuse to dismiss twice. Subclasses tune the behavior through the
 * darkFont, isNoDim and isCancelAble hooks, and can attach the InputFilter fields here to text
 * inputs.
 */
package com.ixneren.microbookroom.foundation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixneren.microbookroom.foundation.R;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.util.OSUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Both show and close lock on this instance, so concurrent calls on a shared dialog run one at
     * a time.
     */
    public synchronized void show(Context context) {
        // Dismisses this instance first if its dialog is currently visible.
        close();

        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

            FragmentActivity activity = (FragmentActivity) context;
            // A fragment has its manager as soon as a transaction adds it, while isAdded() stays
            // false until that add has run; checking the manager stops the same instance from being
            // added a second time, pending or not.
            if (activity.isDestroyed() || activity.isFinishing() || getFragmentManager() != null || fm == null) {
                // Each failing condition only logs; nothing is thrown to the caller.
                LogUtil.d(getTAG(), "cannot show dialog");
            } else
                show(fm, getTAG());
        } else
            LogUtil.d(getTAG(), "context is not FragmentActivity");
    }

    public synchronized void close() {
        // Skips dismissal when there is no visible dialog or a removal is already under way, so
        // repeated calls do nothing more.
        if (getDialog() != null && getDialog().isShowing() && !isRemoving()) {
            if (getFragmentManager() != null) {
                try {
                    // The state-loss variant allows dismissal after the activity has saved its
                    // state, where a plain dismiss would throw; any other exception is logged and
                    // swallowed.
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    LogUtil.d(getTAG(), e.getMessage());
                }
            }
        }
    }

    // 可以重写改变dialog的默认样式
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the framework creates the dialog, to take effect;
        // cancelability is also read from the hook at this point, so a subclass's value must be
        // ready before the fragment is created.
        setStyle(STYLE_NO_TITLE, R.style.ModalDialog);
        setCancelable(isCancelAble());
    }

    /**
     * 获取dialog的布局id
     */
    protected abstract int getLayoutId();

    // 获取控件
    protected void initViews(View view) {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null container, as dialog fragments usually receive, inflate returns the layout
        // root unattached; initViews runs before the view is returned.
        View view = inflater.inflate(getLayoutId(), container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart because the dialog and its window exist and are showing by
        // then.
        immerse();
    }

    // 日志打印对象
    protected String getTAG() {
        return getClass().getSimpleName();
    }

    // 沉浸式设置
    protected void immerse() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // On API 24 and up, reflection sets the private DecorView field
                    // mSemiTransparentStatusBarColor to transparent; if the class or field is
                    // missing or inaccessible, the exception is printed and the remaining steps
                    // still run.
                    Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                    Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                    field.setAccessible(true);
                    field.setInt(window.getDecorView(), Color.TRANSPARENT);  //改为透明
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!isNoDim()) {
                // An alpha of 00 makes both bars fully transparent; this step is skipped when
                // isNoDim returns true.
                window.setStatusBarColor(Color.parseColor("#00ffffff"));
                window.setNavigationBarColor(Color.parseColor("#00ffffff"));
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont()) {
                // setSystemUiVisibility replaces the earlier flags rather than adding to them;
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and the
                // light-status-bar flag turns its icons dark.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }

        // The OSUtil helpers are tried in order, at most one runs, and each receives the same
        // darkFont choice.
        if (OSUtil.isMIUI6Later()) {
            OSUtil.setMiuiStatusBarDarkMode(window, darkFont());
        } else if (OSUtil.isFlymeOS4Later()) {
            OSUtil.setMeizuStatusBarDarkIcon(window, darkFont());
        }

        if (isNoDim()) {
            // dim去除
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0 removes the darkening behind the dialog.
            params.dimAmount = 0;
            window.setAttributes(params);
        }
    }

    /**
     * 字体颜色，默认返回false
     */
    protected boolean darkFont() {
        return false;
    }

    /**
     * 处理dialog的window
     */
    protected Window getWindow() {
        Dialog dialog = getDialog();
        if (dialog != null)
            return dialog.getWindow();
        else
            return null;
    }

    /** 输入框过滤 **/

    //input限制，账号和昵称限制为字母、数字、下划线、汉字
    protected Pattern accountPattern = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");

    protected InputFilter accountFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // The whole inserted source, not just start..end, is tested against the anchored
            // pattern, so the insertion passes only when every character in it is allowed and is
            // otherwise dropped entirely: pasting "ab!" inserts nothing. A deletion has an empty
            // source, fails the match and returns "", which leaves the deletion as it was.
            Matcher m1 = accountPattern.matcher(source);

            if (m1.find()) return null;
            else return "";
        }
    };

    /** 限制input长度 **/
    protected InputFilter lengthFilter(int maxLength) {
        // Returns a new LengthFilter on each call, capping the text at maxLength characters.
        return new InputFilter.LengthFilter(maxLength);
    }

    // emoji限制
    protected Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
    // 密码过滤
    protected String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    protected Pattern spePattern = Pattern.compile(speChat);
    protected InputFilter pwdFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher m1 = emoji.matcher(source);
            Matcher m2 = spePattern.matcher(source);

            // An insertion is dropped when it is exactly one space or one newline, or when it
            // contains any character from the emoji or special-character patterns; null keeps it
            // as typed, so "a b" inserted at once still passes while a lone space does not.
            if (TextUtils.equals(source, " ") || source.toString().contentEquals("\n"))
                return "";
            else if (m1.find()) return "";
            else if (m2.find()) return "";

            else return null;
        }
    };

    /** 是否去除遮盖层 **/
    protected boolean isNoDim() {
        return false;
    }

    /** 设置是否可以取消 **/
    protected boolean isCancelAble() {
        return true;
    }
}
