/*
 * Runs the launch flow for the game: it reads channel and version properties from assets into
 * SdkConfig and shows ProtocolManager's agreement dialog. Once the user agrees, it shows
 * splash.png for two seconds and then starts the game's main activity. The game activity's class
 * name comes from the mainActivity meta-data of this activity in the manifest, and any extras on
 * the launch intent are copied to it. Calls go onCreate, initSdk, onAgree, showSplash, a Timer,
 * then launchGame on the UI thread; closing the dialog ends the process instead.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.util.ResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页及游戏启动界面入口
 */
public class SplashActivity extends Activity {

	private static final String MAIN_ACTIVITY_KEY = "mainActivity";
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate before initSdk; if the lookup found nothing, showSplash throws on it
	 * and falls back to launching at once.
	 */
	private ImageView splashImage = null;
	private int targetSdk = Build.VERSION_CODES.M;
	private String pendingValue;

	/**
	 * 初始化SDK，主要是初始化本地参数和渠道信息，并且请求用户协议弹窗
	 * */
	private void initSdk() {
		Properties properties = new Properties();
		// 获取渠道信息
		try {
			AssetManager assetManager = getAssets();
			// If channel.properties is missing, the version file is not read either, and both
			// SdkConfig values below fall back to empty strings.
			InputStream inputStream = assetManager.open("channel.properties");
			properties.load(inputStream);
			inputStream.close();

			InputStream versionStream = assetManager.open("ln_version.properties");
			// Keys loaded from the version file replace any same-named keys from the channel file.
			properties.load(versionStream);
			versionStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		SdkConfig.appId = properties.getProperty("ln_fusion_appid", "");
		SdkConfig.version = properties.getProperty("ln_fusion_ver", "");

		//展示协议框
		ProtocolManager.getInstance().showProtocolDialog(this, SdkConfig.appId, SdkConfig.version, new ProtocolManager.ProtocolCallback() {
			@Override
			public void onAgree() {
				showSplash();
			}

			@Override
			public void onClose() {
				SplashActivity.this.finish();
				// Ends the whole process, not only this activity.
				System.exit(0);
			}
		});
	}

	/*
	 * 读取APP启动图并展示，闪屏的时间为2秒
	 */
	private void showSplash() {
		try {
			AssetManager assetManager = getAssets();
			InputStream inputStream = assetManager.open("splash.png");
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			splashImage.setImageBitmap(bitmap);
			inputStream.close();

			launchGameDelayed(2000);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing splash.png, skips the two-second wait and launches
			// straight away.
			launchGame();
		}
	}

	/*
	 * 初始化页面并展示app启动界面
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int resId = getResources().getIdentifier("ln_splash_activity", "layout", getPackageName());
		setContentView(resId);

		// 初始化ResourceHelper
		ResourceHelper.getInstance(this);

		splashImage = (ImageView) findViewById(getResources().getIdentifier("ln_splash_img", "id", getPackageName()));

		initSdk();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	}

	/** 
     * 启动游戏Activity，读取AndroidManifest.xml中meta-data mainActivity所指定的Activity。
     */
    public void launchGame() {
    	try {
            // GET_META_DATA is needed for metaData to be filled; with no meta-data at all,
            // metaData is null and the catch below shows the toast.
            ActivityInfo ai = this.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String targetClazz = ai.metaData.getString(MAIN_ACTIVITY_KEY);

            Intent from = getIntent();
            Intent to = new Intent();
            // 支持透传已有的bundle数据给游戏主Activity
            Bundle bundle = from.getExtras();
            Log.d(TAG, "intent:" + from + ",bundle:" + bundle);
            if (null != bundle){
                to.putExtras(bundle);
            }

            // A missing mainActivity key gives null and an unknown name throws
            // ClassNotFoundException; both end in the toast.
            to.setClass(this, Class.forName(targetClazz));
            // 页面未结束时才启动游戏主Activity
            if (!this.isFinishing()){
                // If the user left during the two-second wait, the activity is finishing and the
                // game is not started.
                startActivity(to);
                finish();
            }
        } catch (Exception e) {
			// On failure the splash stays on screen and nothing else is tried.
			Toast.makeText(this, "No entry for game",
					Toast.LENGTH_SHORT).show();
		}
    }
    
    public void launchGameDelayed(long delayedTime) {

        // run() executes on the Timer's thread; launchGame, and the toast it may show, run on
        // the main thread.
        TimerTask task = new TimerTask() {
             public void run() {
            	 runOnUiThread(new Runnable() {
            		 public void run() {
            			 launchGame();
            		 }
            	 });
                 
             }
        };
        // Each call makes its own daemon Timer thread for one run of the task.
        Timer timer = new Timer(true);
        timer.schedule(task, delayedTime);
        
   }

}
