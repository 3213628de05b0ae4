/*
 * Tests the JS bridge of the SDK's web view dialog. openPage shows LnWebViewDialog on a page from
 * the fake server and returns its LnJsWebView. call() feeds a function name, a JSON array of
 * arguments and a callback name to callNative, then lets the looper run so the effects can be
 * checked. The checks cover built-in functions (openUrl, saveImg) and a listener registered
 * through RxUtil. A callback answers by evaluating the callback name with the quoted result.
 */
package com.valrovan.sdk.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.valrovan.SdkTestBase;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.view.LnWebViewDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class JsBridgeTest extends SdkTestBase {

    /** A page's listener with a callback class, as RxUtil expects them. */
    public static class EchoListener {
        /**
         * A JSON null argument must arrive here as an empty string, since the test expects "!" and
         * Java would make null + "!" into "null!".
         */
        @ValroVanJavascriptInterface
        public void echo(String text, Answer answer) {
            answer.answer(text + "!");
        }

        /**
         * The annotation marks this as the callback type, so the bridge builds an instance for the
         * call's callback name; callJs then produces onAnswer("...") in the web view.
         */
        @ValroVanJavascriptCallback
        public static class Answer extends CallJsHandler {
            void answer(String result) {
                callJs(result);
            }
        }
    }

    /**
     * Set by openPage and dismissed after every test, so each test must open a page or closePage
     * fails.
     */
    private LnWebViewDialog dialog;

    @After
    public void closePage() {
        dialog.dismiss();
    }

    private LnJsWebView openPage(Activity activity) {
        dialog = new LnWebViewDialog(activity, server.baseUrl() + "/rebate.html", "0");
        dialog.setOnDialogListener(d -> { }).show();
        // The web view is found by resource id inside the shown dialog, so the dialog must be
        // showing first.
        return dialog.findViewById(ResourceHelper.getInstance().getViewId("ln_webview_webview"));
    }

    private void call(LnJsWebView webView, String func, String params, String callback) {
        webView.callNative(func, params, callback);
        // Runs the posted main-looper work so the started intents and evaluated JavaScript can be
        // checked right after the call.
        idle();
    }

    @Test
    public void openUrlOpensHttpLinksInTheBrowserAndRefusesOtherSchemes() {
        Activity activity = gameActivity();
        sdkOn(activity);
        LnJsWebView webView = openPage(activity);
        // An ftp link starts nothing; only the https link below opens an ACTION_VIEW intent with
        // the URL as data.
        call(webView, "openUrl", "[\"ftp://files.example/a\"]", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        call(webView, "openUrl", "[\"https://www.example.org/help\"]", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.example.org/help", intent.getDataString());
    }

    @Test
    public void saveImgWithStorageGrantedSavesThePictureToTheGallery() {
        Activity activity = gameActivity();
        sdkOn(activity);
        // Storage is granted in advance so saveImg goes straight to the download and save without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LnJsWebView webView = openPage(activity);
        call(webView, "saveImg", "[\"" + server.baseUrl() + "/vip_qr.png\"]", "");
        // The image is downloaded from the fake server off the main thread, so the toast comes
        // later.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("二维码已保存到相册中,请使用微信扫一扫添加客服。", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // Exactly one insert into the external images store, with the display name "ln_vip.jpg".
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("ln_vip.jpg", values.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
    }

    @Test
    public void aCallReachesOnlyTheListenerMethodOfItsNameAndAnswersTheCallback() {
        Activity activity = gameActivity();
        sdkOn(activity);
        LnJsWebView webView = openPage(activity);
        EchoListener listener = new EchoListener();
        // The registry is shared, so the finally block must unregister, or the listener would
        // still receive calls in later tests.
        RxUtil.get().register(webView, listener);
        try {
            call(webView, "noSuchMethod", "[\"x\"]", "onAnswer");
            // A name with no matching listener method evaluates no JavaScript at all.
            assertNull(shadowOf(webView).getLastEvaluatedJavascript());
            call(webView, "echo", "[\"hi\"]", "onAnswer");
            assertEquals("onAnswer(\"hi!\")", shadowOf(webView).getLastEvaluatedJavascript());
            call(webView, "echo", "[null]", "onAnswer");
            assertEquals("onAnswer(\"!\")", shadowOf(webView).getLastEvaluatedJavascript());
        } finally {
            RxUtil.get().unregister(listener);
        }
    }
}
