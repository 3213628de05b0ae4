/*
 * Gets camera permission, runs the QR scanner activity and passes its result back to whoever
 * started this activity. onCreate sets the splash layout and asks PermissionHelper for all
 * permissions. The first onStart reads the app's target SDK: when both it and the device are at M
 * or later, it requests CAMERA through a PermissionHelper callback, and otherwise it opens
 * CaptureActivity at once. onRequestPermissionsResult hands the system's answer to
 * PermissionHelper; a grant opens the scanner, and a denial shows a dialog that either finishes or
 * opens the app settings page. onActivityResult finishes the activity after any returned request
 * and sets result code 1005 only for a scan that carries a result.
 */
package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.ln.client.CaptureActivity;
import com.valrovan.sdk.util.PermissionHelper;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.view.CenterDialog;

import java.util.ArrayList;

public class RequestPermissionActivity extends Activity {

	/**
	 * Request code for CaptureActivity; onActivityResult copies a scan result back only for this
	 * code.
	 */
	private static final int REQUEST_SCAN = 10014;
	/**
	 * Request code for the app settings page; its return is not checked, so coming back from
	 * settings just finishes the activity.
	 */
	private static final int REQUEST_SETTINGS = 10015;

	/**
	 * This is the fallback if the package lookup fails, so the runtime permission path is still
	 * taken on M and later devices.
	 */
	private int targetSdk = Build.VERSION_CODES.M;

	/**
	 * Set on the first onStart. Returning from the scanner or the settings page starts this
	 * activity again, and that start must not ask or launch the scanner a second time.
	 */
	private boolean started;

	/*
	 * 请求相机权限
	 * @param permissions 权限列表
	 */
	private void requestCameraPermission(String[] permissions) {
		PermissionHelper.getInstance().requestPermissionsWithCallback(permissions,
				new PermissionHelper.PermissionCallback() {
			@Override
			public void onDenied() {
				// Built only on denial; the layout named ln_permission_view must hold views with
				// the ids tv_per_content, btn_per_quit and btn_per_setting, which onCreated looks
				// up by name.
				CenterDialog centerDialog = new CenterDialog(RequestPermissionActivity.this);
				centerDialog.setWidthRatio(0.6F).
						setContentLayoutId(ResourceHelper.getInstance(RequestPermissionActivity.this).getLayout("ln_permission_view")).
						setBackgroundResId(ResourceHelper.getInstance(RequestPermissionActivity.this).getDrawable("bg_circle_view")).
						setCancelOnOutside(false).
						setListener(new CenterDialog.DialogCreateListener() {
					@Override
					public void onCreated(CenterDialog dialog) {
						TextView tv_per_content = (TextView) dialog.findViewById(ResourceHelper.getInstance(RequestPermissionActivity.this).getId("tv_per_content"));
						tv_per_content.setText("扫描二维码需要您开启相机权限");

						Button btn_quit = (Button) dialog.findViewById(ResourceHelper.getInstance(RequestPermissionActivity.this).getId("btn_per_quit"));
						btn_quit.setText("返回");
						btn_quit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Finishes without setResult, so the caller gets the default
								// canceled result.
								RequestPermissionActivity.this.finish();
							}
						});

						Button btn_setting = (Button) dialog.findViewById(ResourceHelper.getInstance(RequestPermissionActivity.this).getId("btn_per_setting"));
						btn_setting.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
								// Opens this app's detail page in the system settings, where the
								// user can grant the camera.
								localIntent.setData(Uri.parse("package:" + getApplicationInfo().packageName));
								RequestPermissionActivity.this.startActivityForResult(localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), REQUEST_SETTINGS);
							}
						});
					}
				}).show();
			}

			@Override
			public void onGranted() {
				RequestPermissionActivity.this.startActivityForResult(
						new Intent(RequestPermissionActivity.this, CaptureActivity.class), REQUEST_SCAN);
			}

			@Override
			public void onResult(ArrayList<String> denied, ArrayList<String> granted) {
				// Left empty; only onDenied and onGranted act.
				;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, including REQUEST_SETTINGS, skips to finish with no result set.
		if (requestCode == REQUEST_SCAN) {
			Intent intent = new Intent();
			if (data != null) {
				String result = data.getStringExtra("scan_result");
				if (result != null) {
					intent.putExtra("scan_result", result);
					// Example: the scanner returns data whose scan_result is "abc", so the caller
					// gets code 1005 and the same extra; null data or a missing extra leaves the
					// default result.
					setResult(1005, intent);
				}
			}
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int resId = getResources().getIdentifier("ln_splash_activity", "layout", getPackageName());
		setContentView(resId);

		//申请权限
		PermissionHelper.getInstance().requestAllPermissions(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls release on the shared PermissionHelper instance as this activity goes away.
		PermissionHelper.getInstance().release();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (started) {
			return;
		}
		started = true;
		try {
			// If the lookup throws, targetSdk keeps its M default and the runtime request below is
			// still taken on M and later devices.
			targetSdk = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException ne) {
			ne.printStackTrace();
		}

		//当targetSdk与系统版本都不低于23时，动态申请权限
		if (targetSdk >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] required_permissions = {Manifest.permission.CAMERA};
			requestCameraPermission(required_permissions);
		} else {
			// Below M on either side, the camera permission comes from install time, so the
			// scanner opens directly; for example, target 22 on an SDK 29 device lands here.
			startActivityForResult(new Intent(RequestPermissionActivity.this, CaptureActivity.class), REQUEST_SCAN);
		}
	}
}
