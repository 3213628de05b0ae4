/*
 * Shows an update prompt with a title, text and two buttons. The static startUpdate stores its
 * arguments in static fields and starts this activity, and onCreate reads those fields into the
 * views, so the values shown are those of the latest startUpdate call. Exit finishes the calling
 * activity and this one, then ends the process. Confirm passes the URL to UpdateManager.openUrl
 * and leaves the prompt open.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.logic.UpdateManager;

/**
 * 升级的activity
 * 
 */
public class ValroVanUpdateActivity extends BaseActivity {

	private static String titleText;
	private static String contentText;

	private static String updateUrl;

	/**
	 * Kept static so the exit button can finish the caller; it holds that activity until the next
	 * startUpdate replaces it.
	 */
	private static Activity parentActivity;

	private TextView titleView = null;
	private TextView contentView = null;
	private Button exitButton = null;
	private Button confirmButton = null;

	/**
	 * 重写基类函数，该函数作用为展示升级框
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layout("ln_fusion_update_activity_layout"));

		titleView = (TextView) findViewById(id("tv_update_title"));
		contentView = (TextView) findViewById(id("tv_update_content"));
		exitButton = (Button) findViewById(id("btn_update_exit"));
		confirmButton = (Button) findViewById(id("btn_update_confirm"));

		// 设置底部“退出游戏”按钮的点击事件
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The caller is finished first, then this activity, and System.exit then ends the
				// whole process.
				parentActivity.finish();
				ValroVanUpdateActivity.this.finish();
				System.exit(0);
			}
		});

		// 设置底部“立即升级”按钮的点击事件
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The prompt stays open after openUrl, so the user can tap again.
				UpdateManager.getInstance().openUrl(ValroVanUpdateActivity.this, updateUrl);
			}
		});
		
		titleView.setText(titleText);
		contentView.setText(contentText);
	}

	/**
	 * 重写基类函数，处理“返回键”等按键事件，不消费事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		// Returns false for every key without calling the base onKeyDown.
		return false;
	}

	/**
	 * 供外部调用的静态方法，用于启动升级
	 * 
	 * @param activity 弹出框所依附的Activity
	 * @param url 升级地址
	 * @param title 升级主标题
	 * @param content 升级内容
	 */
	public static void startUpdate(Activity activity, String url, String title, String content) {
		// 提示框的标题
		titleText = title;

		// 提示框的内容
		contentText = content;
		
		updateUrl = url;

		// 弹出提示框所依附的Activity
		parentActivity = activity;

		// 创建升级界面
		Intent intent = new Intent(activity, ValroVanUpdateActivity.class);
		// The intent carries no flags and is started from the caller's own context.
		activity.startActivity(intent);
	}

}
