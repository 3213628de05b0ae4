/*
 * Tests the SDK's scan and PC-login methods under Robolectric. invokeMethod opens
 * RequestPermissionActivity with request code 10086. That screen asks for the camera and, once
 * granted, launches CaptureActivity. It returns the scanned text with result code 1005, and the
 * game relays it to sdk.onActivityResult, which posts it to the fake server's /qrcode/verify and
 * toasts the reply. permissionScreen must run first in a test, because it sets screenController
 * for the later lifecycle steps.
 */
package com.valrovan.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.ln.client.CaptureActivity;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrovan.SdkTestBase;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.ResourceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends SdkTestBase {

    /**
     * Set only by permissionScreen; the first test uses it to pause, stop and restart the same
     * screen instance it was given, so it is null before that helper runs.
     */
    private ActivityController<RequestPermissionActivity> screenController;

    /** Scan asked for: the permission screen, answered with the camera granted or not. */
    private RequestPermissionActivity permissionScreen(ValroVanSdk sdk, Activity activity, String method, String params, int grant) {
        // The SDK does not open the screen directly; the test reads the start-for-result it
        // recorded on the game activity and rebuilds that intent as a live activity.
        sdk.invokeMethod(activity, method, params);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10086, request.requestCode);
        screenController = Robolectric.buildActivity(RequestPermissionActivity.class, request.intent).setup();
        RequestPermissionActivity screen = screenController.get();
        // The screen asks during setup(), so its last requested permission is already there; only
        // the first entry is checked.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(screen).getNextStartedActivityForResult(); // the system's permission request
        // The screen's own request code is fed back so it can match the answer to its request; the
        // single grant value answers asked[0] only.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, new int[]{grant});
        return screen;
    }

    @Test
    public void aScannedCodeIsVerifiedWithThePayloadAndTheServersMessageShows() throws Exception {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        // The encoded text "qr-login-42" must survive the image round trip; it is the code later
        // expected in the toast and in the verify request.
        BitMatrix matrix = new QRCodeWriter().encode("qr-login-42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set modules become black and clear ones white, giving a plain two-tone picture
                // the stub's decoder can binarise.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The CaptureActivity stub reads exactly this file name from the files directory, so the
        // name and the folder must match it.
        ImageIO.write(image, "png", new File(activity.getFilesDir(), "scan.png"));

        RequestPermissionActivity screen = permissionScreen(sdk, activity, "scan", "{\"room\":\"7\"}", PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner.intent).setup().get();
        // The stub decodes and finishes inside onCreate, so setup() alone leaves its result ready.
        assertTrue(capture.isFinishing());
        screenController.pause().stop().restart(); // back from the scanner: started again, nothing asked or launched
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // Hands the scanner's code and data to the screen as its activity result; the screen is
        // then expected to finish with 1005.
        shadowOf(screen).receiveResult(scanner.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertTrue(screen.isFinishing());
        assertEquals(1005, shadowOf(screen).getResultCode());

        // 10086 is the code the game used to open the screen, so the SDK recognises its own
        // request.
        sdk.onActivityResult(10086, 1005, shadowOf(screen).getResultIntent());
        // Verification goes through the server off the main thread, so the toast appears only
        // later.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已确认登录：qr-login-42", ShadowToast.getTextOfLatestToast());
        // The last parameters posted to that path; code, the caller's JSON params and the fusion
        // key must all be carried.
        Map<String, String> verify = server.last("/qrcode/verify");
        assertEquals("qr-login-42", verify.get("code"));
        assertEquals("{\"room\":\"7\"}", verify.get("params"));
        assertEquals("test_fusion_key", verify.get("fusion_app_key"));

        // A result with no scan_result extra is shown at once as the empty-code message, with no
        // server call awaited.
        sdk.onActivityResult(10086, 1005, new Intent());
        assertEquals("二维码为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeniedCameraShowsTheExplanationAndBackFinishes() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        RequestPermissionActivity screen = permissionScreen(sdk, activity, "scan", "{}", PackageManager.PERMISSION_DENIED);
        // A denied camera must not launch the scanner.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(ResourceHelper.getInstance().getViewId("tv_per_content"));
        assertEquals("扫描二维码需要您开启相机权限", content.getText().toString());
        // Quit is expected to finish the permission screen rather than leave it open.
        dialog.findViewById(ResourceHelper.getInstance().getViewId("btn_per_quit")).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pcLoginSendsTheAccountPayloadForTheCodeAndForTheScan() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        List<String> compat = new ArrayList<>();
        // Records each compat callback as "method json" so the code reply can be matched as one
        // string.
        CallbackHandler.setCompatCallbackListener((channel, source, method, json) -> compat.add(method + " " + json));
        sdk.invokeMethod(activity, "getPcLoginCode", "{\"server_zone\":\"z1\"}");
        waitFor(() -> !compat.isEmpty());
        // The expected payload is eight fields joined by "||", with the server_zone from the
        // params ("z1") last.
        String payload = "1001||test_app_key||test_source||" + SdkConfig.unionUid + "||" + SdkConfig.accountName + "||"
                + SdkConfig.sessionToken + "||" + SdkConfig.initResult.getAccessToken() + "||z1";
        assertEquals(payload, server.last("/pc/code").get("params"));
        // The reply carries a six-digit code, for example {"code":"123456"}.
        assertTrue(compat.get(0), compat.get(0).matches("getPcLoginCode \\{\"code\":\"\\d{6}\"\\}"));

        sdk.invokeMethod(activity, "scanWithSerZone", "{\"server_zone\":\"z1\"}");
        assertEquals(10086, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The scan result is faked as an extra on the intent instead of going through the
        // permission screen and scanner.
        sdk.onActivityResult(10086, 1005, new Intent().putExtra("scan_result", "pc-9"));
        waitFor(() -> server.last("/qrcode/verify") != null);
        // Scan verification must send the same account payload as the code request.
        assertEquals(payload, server.last("/qrcode/verify").get("params"));
    }
}
