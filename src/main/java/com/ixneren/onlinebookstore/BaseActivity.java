/*
 * Base activity for the app's screens. onCreate makes the status bar transparent with dark icons
 * across API levels and two vendor ROMs, records the context and class name, then calls the
 * subclass hooks initView, initData and initListener in that order. It also offers toast,
 * navigation, loading-dialog and sizing helpers. wifiConform is a network gate that calls the
 * listener's allow when Wi-Fi is on or mobile data has been approved, and asks through a dialog
 * when it has not. getResources is overridden so text ignores the system font scale.
 */
package com.ixneren.onlinebookstore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.OSUtil;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.utils.ConstantUtil;
import com.ixneren.microbookroom.utils.SharedPreferenceUtil;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.microbookroom.view.WifiDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * 
 * Scope activity基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Static, so it is shared by all activities and holds the simple class name of whichever
	 * subclass ran onCreate last.
	 */
	public static String Tag="BaseActivity";
	/**
	 * Created in wifiConform; the dialog's "always allow" button writes through it, so it is set
	 * before that dialog can appear.
	 */
	public SharedPreferenceUtil sp;
	/**
	 * The return type is inferred from the assignment target, so a wrong view type surfaces as a
	 * ClassCastException at the call site.
	 */
	protected <T extends View> T bindId(int id) {
		return findViewById(id);
	}

	protected <T extends View> T bindId(View view, int id) {
		return view.findViewById(id);
	}

	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guarded at API 23 because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 内容延伸到状态栏，状态栏使用深色图标
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// 顶部状态栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if(Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the setStatusBarColor call below
			// to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			if(Build.VERSION.SDK_INT >= 24){
				//获取window下的DecorView
				try {
					// A private field of the internal DecorView class, named for the
					// semi-transparent status bar color, is set to 0 by reflection. If the class
					// or field is not found, the stack trace is printed and setup carries on.
					Class clazz = Class.forName("com.android.internal.policy.DecorView");
					Field field = clazz.getDeclaredField("mSemiTransparentStatusBarColor");
					field.setAccessible(true);
					field.setInt(window.getDecorView(),0x00000000); //改为透明
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

			// The color is resolved through the overridden getResources below, so the font-scale
			// reset has already run by this point.
			window.setStatusBarColor(getResources().getColor(R.color.menu_fonts_color));
		}

		// The else-if means that at most one vendor hook is applied, either MIUI 6+ or Flyme 4+.
		if (OSUtil.isMIUI6Later()) {
			OSUtil.setMiuiStatusBarDarkMode(getWindow(), true);
		} else if (OSUtil.isFlymeOS4Later()) {
			OSUtil.setMeizuStatusBarDarkIcon(getWindow(), true);

		}
		// mContext and Tag are set before the three hooks so subclass setup code may use them.
		// initData and initListener run after whatever initView prepares.
		mContext = this;
		Tag = getClass().getSimpleName();
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化View
	 */
	public abstract void initView();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 初始化监听器
	 */
	public abstract void initListener();

	/**
	 * 设置透明系统栏
	 * 
	 * @param on
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit and leaves the other window flags
		// untouched, then reapplies the attributes.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void showShortToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	public void showLongToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds an explicit Intent with no extras.
	 */
	public void startActivity(Class<? extends Activity> target) {
		Intent intent = new Intent(mContext, target);
		startActivity(intent);
	}

	/**
	 * 显示进度条
	 */
	public void showDialg() {
		GlobalLoadingDialog.get("").show(BaseActivity.this);
	}

	/**
	 * 显示进度条
	 */
	public void showDialg(String message) {
		GlobalLoadingDialog.get( message).show(BaseActivity.this);
	}

	/**
	 * With no network, a toast is shown and allow is never called. On Wi-Fi, allow runs at once.
	 * On any other connection, allow runs if the saved "wifi" preference is true or the static
	 * noWifiEnable flag is set; otherwise the confirmation dialog decides.
	 */
	public void wifiConform(WifiConformListener wifiConformLisener) {
		sp = new SharedPreferenceUtil(BaseActivity.this);
		if (!ConstantUtil.isNetworkConnected(BaseActivity.this)) {
			ToastUtils.showToast("网络异常！");
		} else if (!ConstantUtil.isWifi(BaseActivity.this)) {
			if (!sp.getData("wifi", false)) {
				if (!FBReaderApplication.noWifiEnable) {
					showWifiDialg(wifiConformLisener);
				} else {
					wifiConformLisener.allow();
				}
			} else {
				wifiConformLisener.allow();
			}
		} else {
			wifiConformLisener.allow();
		}
	}

	private void showWifiDialg(final WifiConformListener wifiConformLisener) {
		WifiDialog.Builder builder = new WifiDialog.Builder(mContext);
		// "Always allow" stores wifi=true through sp, so later wifiConform calls skip the dialog.
		builder.setPositiveButton("总是允许", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sp.saveData("wifi", true);
				ToastUtils.showToast("可前往‘我的’页面,在设置中关闭流量使用");
				wifiConformLisener.allow();
			}
		});

		// "Allow this time" only sets the static flag, which is held in memory and not written to
		// preferences.
		builder.setNegativeButton("允许本次", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FBReaderApplication.noWifiEnable = true;
				wifiConformLisener.allow();
			}
		});
		builder.create().show();
	}

	public interface WifiConformListener {
		public void allow();
	}

	/**
	 * 取消进度条
	 */
	public void disMissDialog() {
		GlobalLoadingDialog.get("").close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void backgroundAlpha(float alpha) {
		// Alpha applies to the whole window: 1.0 is opaque and 0.5 is half transparent.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is cast to
	 * 28.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 是否存在导航栏
	 * 
	 * @return
	 */
	public static boolean isHaveNavigationBar(Activity activity) {
		// Starts from the framework's config_showNavigationBar value, then lets the
		// qemu.hw.mainkeys property override it: "1" forces false, "0" forces true, and any other
		// value keeps the config result. Reflection failures go to this package's debug-gated Log.
		boolean isHaveBar = false;
		Resources res = activity.getResources();
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (resourceId > 0) {
			isHaveBar = res.getBoolean(resourceId);
		}
		try {
			Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				isHaveBar = false;
			} else if ("0".equals(navBarOverride)) {
				isHaveBar = true;
			}
		} catch (Exception e) {
			Log.w("TAG", e.getMessage().toString());
		}
		return isHaveBar;
	}

	@Override
	public Resources getResources() {//还原字体大小
		Resources resources = super.getResources();
		// Forcing fontScale to 1.0 keeps text sizes independent of the system font setting. Once
		// the configuration is updated, later calls find 1.0 and skip the update.
		if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
			Configuration c = resources.getConfiguration();
			c.fontScale = 1.0f;
			resources.updateConfiguration(c, resources.getDisplayMetrics());
		}

		return resources;
	}
}
