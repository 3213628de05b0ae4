/*
 * Tests the queued permission helper in com.valrovan.sdk.permission. Each request carries a code
 * and a map of permissions, and the outcome goes to a PermissionCallback that logs into calls in
 * call order. A rationale dialog built from the config file can come first; cancel denies without
 * a system request, while confirm sends it. Only one system request is open at a time. Results
 * passed through sdk.onRequestPermissionsResult reach the callback and then start the next queued
 * request. The remaining tests cover the docs overlay window, declared permissions and the
 * rationale alert.
 */
package com.valrovan.sdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrovan.SdkTestBase;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.ResourceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionHelperTest extends SdkTestBase {

    /**
     * Each entry is "name granted" or "name denied [perms] [neverAskAgain flags]", in the order
     * the callbacks fire.
     */
    private final List<String> calls = new ArrayList<>();

    private PermissionHelper.PermissionCallback callback(String name) {
        return new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                calls.add(name + " granted");
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, Boolean[] neverAskAgain) {
                calls.add(name + " denied " + Arrays.toString(deniedPermissions) + " " + Arrays.toString(neverAskAgain));
            }
        };
    }

    /**
     * Permissions become the keys of a HashMap with empty values, so their order is not fixed;
     * request(7) with none is also valid.
     */
    private PermissionRequest request(int code, String... permissions) {
        PermissionRequest request = new PermissionRequest();
        HashMap<String, String> map = new HashMap<>();
        for (String permission : permissions) {
            map.put(permission, "");
        }
        request.setPermissions(map);
        request.setRequestCode(code);
        return request;
    }

    @Test
    public void theRationaleExplainsFromTheConfigFileThenCancelDeniesAndConfirmAsks() {
        Activity activity = gameActivity();
        PermissionHelper helper = PermissionHelper.getInstance();
        // With no permissions of its own the request is expected to explain the two listed in the
        // config file, camera and storage.
        helper.requestPermissions(activity, request(7), true, true, callback("a"));
        // The docs dialog appears asynchronously.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog docs = ShadowDialog.getLatestDialog();
        String text = ((TextView) docs.findViewById(ResourceHelper.getInstance().getViewId("tv_permission_docs"))).getText().toString();
        assertTrue(text, text.startsWith("您需要允许我们访问以下权限：\r\n") && text.contains("·\t相机，用于扫码登录") && text.contains("·\t存储，用于保存图片"));
        docs.findViewById(ResourceHelper.getInstance().getViewId("btn_permission_docs_cancel")).performClick();
        // Cancel reports both permissions as denied with neverAskAgain false for each and sends
        // nothing to the system.
        assertTrue(calls.get(0), calls.get(0).startsWith("a denied [android.permission."));
        assertTrue(calls.get(0).endsWith("[false, false]"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        helper.requestPermissionsCore(activity, request(8, Manifest.permission.CAMERA), true, callback("b"));
        // The same dialog class shows again, so the wait is for a new instance rather than any
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != docs);
        // Confirm sends the system request with the request's own code, 8, and only its camera
        // permission.
        ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getInstance().getViewId("btn_permission_docs_confirm")).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
    }

    @Test
    public void resultsReachTheCallbackAndTheNextQueuedRequestStartsAfterIt() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.requestPermissionsCore(activity, request(9, Manifest.permission.CAMERA), false, callback("first"));
        helper.requestPermissionsCore(activity, request(10, Manifest.permission.READ_EXTERNAL_STORAGE), false, callback("second"));
        // Only the first request reaches the system; request 10 waits in the queue.
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial with no rationale due is reported as never-ask-again, hence [true] below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        sdk.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[first denied [android.permission.CAMERA] [true]]", calls.toString());
        // The first callback having run, the queued request 10 is sent next.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        sdk.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("second granted", calls.get(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Camera is already granted, so "third" is called back at once with no system request.
        helper.requestPermissionsCore(activity, request(11, Manifest.permission.CAMERA), false, callback("third"));
        assertEquals("third granted", calls.get(2));

        // A queued request that is granted at once hands on to the one after it
        helper.requestPermissionsCore(activity, request(12, Manifest.permission.RECORD_AUDIO), false, callback("fourth"));
        helper.requestPermissionsCore(activity, request(13, Manifest.permission.READ_CONTACTS), false, callback("fifth"));
        helper.requestPermissionsCore(activity, request(14, Manifest.permission.CAMERA), false, callback("sixth"));
        helper.requestPermissionsCore(activity, request(15, Manifest.permission.ACCESS_FINE_LOCATION), false, callback("seventh"));
        // 12 was sent; 13, 14 and 15 wait. Answering 12 sends 13.
        sdk.onRequestPermissionsResult(12, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
        sdk.onRequestPermissionsResult(13, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Answering 13 grants fifth; 14 is camera, granted already, so sixth follows at once
        // (calls 4 and 5) and 15 is sent straight after.
        assertEquals("[fifth granted, sixth granted]", calls.subList(4, 6).toString());
        assertEquals(15, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theDocsViewShowsOverTheWindowAndGoesAway() {
        Activity activity = gameActivity();
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.showPermissionDocsView(activity, "相机权限", "用于扫码登录", null);
        // Lets the posted add of the docs view run before the window's views are read.
        idle();
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        List<View> views = windowManager.getViews();
        // The newest view added to the window is taken as the docs view; its second child holds
        // the description.
        PermissionDocsView view = (PermissionDocsView) views.get(views.size() - 1);
        assertEquals("用于扫码登录", ((TextView) view.getChildAt(1)).getText().toString());
        // Showing the docs view is expected to leave the activity window in full-screen mode.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        helper.removeDocsView();
        assertFalse(windowManager.getViews().contains(view));
    }

    @Test
    public void declaredPermissionsComeFromTheConfigFileAndTheAlertShowsOnlyWhenARationaleIsDue() {
        Activity activity = gameActivity();
        PermissionHelper helper = PermissionHelper.getInstance();
        assertTrue(helper.isPermissionDeclared(activity, Manifest.permission.CAMERA));
        // Only permissions named in the config file count as declared; audio is not.
        assertFalse(helper.isPermissionDeclared(activity, Manifest.permission.RECORD_AUDIO));
        helper.showAlertDialog(activity, Manifest.permission.CAMERA, "相机", "扫码需要相机", null);
        // With no rationale due the alert shows nothing.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        helper.showAlertDialog(activity, Manifest.permission.CAMERA, "相机", "扫码需要相机", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
