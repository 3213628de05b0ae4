/*
 * Tests the permission helper in com.valrovan.sdk.util. It is a singleton set up by
 * requestAllPermissions, which may ask for the permission list on its own, and release() in @After
 * clears it between tests. A denial reports denied and granted lists through onResult and can show
 * a dialog that leads to the app's settings or quits. The remaining tests cover the status JSON
 * with each permission's label, the overlay permission dialog and the per-brand settings page.
 */
package com.valrovan.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.valrovan.SdkTestBase;
import com.valrovan.sdk.view.CenterDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionHelperTest extends SdkTestBase {

    private final List<String> calls = new ArrayList<>();
    /**
     * Records each callback as it fires, so the assertions also check the order of onDenied or
     * onGranted and onResult.
     */
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onGranted() {
            calls.add("onGranted");
        }

        @Override
        public void onResult(ArrayList<String> denied, ArrayList<String> granted) {
            calls.add("onResult " + denied + " " + granted);
        }

        @Override
        public void onDenied() {
            calls.add("onDenied");
        }
    };

    @After
    public void release() {
        PermissionHelper.getInstance().release();
    }

    private String text(Dialog dialog, String id) {
        // Looks views up with getId, not the getViewId used by the other tests.
        return ((TextView) dialog.findViewById(ResourceHelper.getInstance().getId(id))).getText().toString();
    }

    @Test
    public void theListedPermissionsAreAskedAndADenialShowsTheirLabels() {
        Activity activity = gameActivity();
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.requestAllPermissions(activity, true);
        helper.requestPermissionsAndCheck(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, callback);
        // The combined request is sent asynchronously.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        helper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, PackageManager.PERMISSION_GRANTED, denied});
        // Answers are matched by index: camera denied, storage granted, notifications denied,
        // giving denied [CAMERA, POST_NOTIFICATIONS] and granted [WRITE_EXTERNAL_STORAGE].
        assertEquals("[onResult [android.permission.CAMERA, android.permission.POST_NOTIFICATIONS] [android.permission.WRITE_EXTERNAL_STORAGE]]", calls.toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each denied permission takes a numbered line indented by four tabs, ending in "\r\n".
        assertEquals("您有以下权限未开启：\r\n\t\t\t\t1.\t相机，用于扫码登录\r\n\t\t\t\t2.\t\r\n", text(dialog, "tv_per_content"));
        dialog.findViewById(ResourceHelper.getInstance().getId("btn_per_setting")).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent targets this app's package through a package: data URI.
        assertEquals("package:com.valrovan.game.lyjlianyun54", settings.getDataString());
        dialog.show();
        // exits comes from SdkTestBase; quit is expected to exit and finish the activity.
        assertTrue(exits(() -> dialog.findViewById(ResourceHelper.getInstance().getId("btn_per_quit")).performClick()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callbacksFollowTheAnswerAndAnEmptyListAsksNothing() {
        Activity activity = gameActivity();
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.requestAllPermissions(activity, false);
        helper.requestPermissionsWithCallback(new String[0], callback);
        // An empty array sends no system request at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        String[] camera = {Manifest.permission.CAMERA};
        helper.requestPermissionsWithCallback(camera, callback);
        helper.onRequestPermissionsResult(1024, camera, new int[]{PackageManager.PERMISSION_DENIED});
        helper.onRequestPermissionsResult(1024, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // A denial calls onDenied then onResult, a grant calls onGranted then onResult, and
        // neither shows a dialog here.
        assertEquals("[onDenied, onResult [android.permission.CAMERA] [], onGranted, onResult [] [android.permission.CAMERA]]", calls.toString());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void aCenterDialogWithOnlyItsLayoutShows() {
        Activity activity = gameActivity();
        // Only a content layout is set; showing must still work without any other setup.
        CenterDialog dialog = new CenterDialog(activity).setContentLayoutId(ResourceHelper.getInstance(activity).getLayoutId("ln_permission_view"));
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theStatusJsonMarksTheGrantedDangerousPermissions() throws Exception {
        Activity activity = gameActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.requestAllPermissions(activity, false);
        // Keys are "permission:label" in config order and values tell whether each is granted;
        // only camera was granted.
        assertEquals("{\"android.permission.CAMERA:相机\":true,\"android.permission.READ_EXTERNAL_STORAGE:读取存储\":false,"
                        + "\"android.permission.WRITE_EXTERNAL_STORAGE:写入存储\":false,\"android.permission.POST_NOTIFICATIONS:通知\":false}",
                helper.getPermissionStatus(activity).toString());
    }

    @Test
    public void theOverlayDialogAndTheVendorPageLeadToTheRightSettings() {
        Activity activity = gameActivity();
        PermissionHelper helper = PermissionHelper.getInstance();
        Dialog dialog = helper.buildOverlayDialog(activity);
        dialog.show();
        assertEquals("为保证您能正常进行游戏请开启悬浮窗权限~", text(dialog, "tv_per_content"));
        dialog.findViewById(ResourceHelper.getInstance().getId("btn_per_setting")).performClick();
        // The overlay setting is opened for a result with the system overlay action.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        ShadowBuild.setBrand("Xiaomi");
        helper.openVendorPermissionPage(activity);
        // The brand decides the page: Xiaomi gets the MIUI permission editor and other brands,
        // such as Samsung, the app details settings.
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(activity).getNextStartedActivity().getAction());
        ShadowBuild.setBrand("Samsung");
        helper.openVendorPermissionPage(activity);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
