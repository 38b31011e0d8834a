package com.ixneren.onlinebookstore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.ScreenUtil;

/**
 * Holds the shared title bar views of one activity. init() uses linear_common_bar,
 * text_common_title and linear_title_back without null checks, so the activity's layout must
 * contain those ids.
 */
public class ActionBarManager {
	// 标题栏控件
	private TextView text_common_title, text_common_right;
	private ImageView image_common_title_function;
	private LinearLayout linear_title_back;
	private LinearLayout linear_common_bar;
	private Activity activity;

	public ActionBarManager(Activity activity) {
		this.activity = activity;
		this.linear_title_back = (LinearLayout) activity.findViewById(R.id.linear_title_back);
		this.image_common_title_function = (ImageView) activity.findViewById(R.id.image_common_title_function);
		this.text_common_title = (TextView) activity.findViewById(R.id.text_common_title);
		this.text_common_right = (TextView) activity.findViewById(R.id.text_common_right);
		linear_common_bar = (LinearLayout) activity.findViewById(R.id.linear_title_layout);
	}

	/**
	 * 初始化Actionbar
	 * 
	 * @param activity
	 *            what activity are you in
	 * @param title
	 *            title
	 * @param hasBack
	 *            whether has Button back
	 * @param function
	 *            String or ResId(含有显示或监听)
	 * @param listener
	 *            what listener will do after the function view is clicked
	 */
	public static void init(final Activity activity, String title,
			boolean hasBack, Object function, View.OnClickListener listener) {

		ActionBarManager manager = new ActionBarManager(activity);
		// The cast only works when the bar's parent is a LinearLayout, because LayoutParams take
		// the parent's type.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)manager.linear_common_bar.getLayoutParams(); //取标题栏当前的布局参数
		// BaseActivity lets content draw under the status bar, so the bar is pushed down by its
		// height.
		linearParams.topMargin=ScreenUtil.getStatusBarHeight();// 上边距设为状态栏高度
		manager.linear_common_bar.setLayoutParams(linearParams); //使设置好的布局参数应用到标题栏
		// 文字标题
		manager.text_common_title.setText(title);
		// 是否显示返回键
		if (hasBack) {
			manager.linear_title_back.setVisibility(View.VISIBLE);
			// 设置操作
			manager.linear_title_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// If hiding the keyboard throws, for example because edit_common_title is
					// missing, the exception is swallowed and the activity still finishes.
					try{
						((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.findViewById(R.id.edit_common_title).getWindowToken(), 0);
					}catch(Exception e){}
					activity.finish();
				}
			});
		} else {
			manager.linear_title_back.setVisibility(View.GONE);
		}
		// 判断是文字还是图片资源Id
		if(function != null)
		if (function instanceof Integer) {
			int image = (Integer) function;
			// 设置图片显示
			if (image != 0) {
				manager.image_common_title_function.setImageResource(image);
				manager.image_common_title_function.setVisibility(View.VISIBLE);
			}
			// 设置监听
			if (listener != null) {
				manager.image_common_title_function.setOnClickListener(listener);
				manager.image_common_title_function.setVisibility(View.VISIBLE);
			}
		} else if (function instanceof String) {
			String right = (String) function;
			// 设置文字显示
			if (!TextUtils.isEmpty(right)) {
				manager.text_common_right.setText(right);
				manager.text_common_right.setVisibility(View.VISIBLE);
			}
			// 设置监听
			if (listener != null) {
				manager.text_common_right.setOnClickListener(listener);
				manager.text_common_right.setVisibility(View.VISIBLE);
			}
		}
	}

}
