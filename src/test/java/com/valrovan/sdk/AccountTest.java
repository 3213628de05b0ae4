/*
 * Exercises the account side of the SDK facade against a local server: login after init, a login
 * notice that holds back the login callback, the -104 failure when init cannot reach the server,
 * logout, the exit and mobile verification callbacks, the bindPhone page and lifecycle forwarding.
 * Each test builds a game activity and brings the SDK to the state it needs with the base class
 * helpers sdkOn, initialized and loggedIn. It then checks the strings that listeners append to
 * results, the events recorded in AssistSdk.events, or the activity that Robolectric records as
 * started next.
 */
package com.valrovan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrovan.SdkTestBase;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.assist.AssistSdk;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.view.RebateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends SdkTestBase {

    @Test
    public void loginAfterInitSignsInTheStandInAccount() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = initialized(activity);
        listenForLogin();
        sdk.login(activity);
        waitForResults(1);
        // The message argument makes a failing run print the actual result; the prefix check
        // together with the exact match against SdkConfig.unionUid shows that the callback got the
        // uid the SDK stored.
        assertTrue(results.get(0), results.get(0).startsWith("login valrovan_"));
        assertEquals(results.get(0), "login " + SdkConfig.unionUid);
        // After login, the stored login info must equal what init stored as its result.
        assertEquals(SdkConfig.initResult, SdkConfig.loginInfo);
    }

    @Test
    public void theLoginNoticeShowsFirstAndLoginGoesOnWhenItCloses() {
        // A login notice on the server makes login open the notice screen before any login
        // callback runs.
        server.loginNotice = "维护公告";
        Activity activity = gameActivity();
        ValroVanSdk sdk = initialized(activity);
        listenForLogin();
        sdk.login(activity);
        // The notice activity is started asynchronously, so the test waits until a started
        // activity is recorded before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric only records the intent, so the activity is built from it to see what the
        // user would see.
        FusionNoticeDialogActivity notice = Robolectric.buildActivity(FusionNoticeDialogActivity.class, intent).setup().get();
        TextView content = notice.findViewById(ResourceHelper.getInstance().getViewId("tv_notice_content"));
        assertEquals("维护公告", content.getText().toString());
        // The login callback is held back while the notice is open.
        assertTrue(results.isEmpty());
        // The login callback runs during the close click, since the result is read right after it
        // without waiting.
        notice.findViewById(ResourceHelper.getInstance().getViewId("btn_notice_close")).performClick();
        assertTrue(results.get(0).startsWith("login valrovan_"));
    }

    @Test
    public void loginBeforeAFailingInitReportsMinus104() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        listenForLogin();
        // With the server stopped the SDK cannot initialise; the -104 message carries a
        // parenthesised detail, so only its prefix is compared.
        server.stop();
        sdk.login(activity);
        waitForResults(1);
        assertTrue(results.get(0), results.get(0).startsWith("login failed -104 初始化失败("));
    }

    @Test
    public void logoutClearsTheLogin() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        sdk.logout(activity);
        // Logout clears the uid synchronously, so no wait is needed.
        assertNull(SdkConfig.unionUid);
    }

    @Test
    public void exitAndVerifiMobileCallTheirListenersBack() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = initialized(activity);
        sdk.exit(activity, () -> results.add("exit"));
        sdk.verifiMobile(activity, verified -> results.add("verified " + verified));
        // Both listeners fire synchronously and in call order, and mobile verification reports
        // false for this account.
        assertEquals("[exit, verified false]", results.toString());
    }

    @Test
    public void bindPhoneOpensThePageTheServerResolved() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        sdk.invokeMethod(activity, "bindPhone", "");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The server resolves the bind target into this page URL, with the target percent-encoded
        // in its query.
        String url = server.baseUrl() + "/page.html?target=lnSdkUrl%3A%2F%2Fuc%2Fuser%2Fbind";
        assertEquals(url, intent.getStringExtra("url"));
        FloatWebViewActivity page = Robolectric.buildActivity(FloatWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(ResourceHelper.getInstance().getViewId("ln_float_webview"));
        // The float web view must load exactly the URL passed in the intent extra.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bindPhoneBeforeLoginDoesNothing() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = initialized(activity);
        sdk.invokeMethod(activity, "bindPhone", "");
        // Without a login nothing is started and no /redirect request reaches the server.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.last("/redirect"));
    }

    @Test
    public void lifecycleEventsArePassedOnAndStopCancelsOnlyCancellableRequests() {
        // A pending reward makes checkRebateFinish show a RebateDialog.
        server.rebateRewards.put("tk1", "首充奖励");
        Activity activity = gameActivity();
        ValroVanSdk sdk = loggedIn(activity);
        // Clearing the events leaves only those caused by the calls below.
        AssistSdk.events.clear();
        sdk.onCreate(activity);
        sdk.onStart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.invokeMethod(activity, "bindPhone", "");
        sdk.invokeMethod(activity, "checkRebateFinish", "{\"type\":\"3\"}");
        // onStop comes while the bindPhone redirect and the rebate check are both in flight: the
        // rebate dialog still appears, but no page is started.
        sdk.onStop(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RebateDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        sdk.onRestart(activity);
        sdk.onDestroy(activity);
        List<Object> names = new ArrayList<>();
        for (Object[] event : AssistSdk.events) {
            names.add(event[0]);
        }
        // Every lifecycle call and both invokeMethod calls are forwarded once, in order, and
        // onDestroy adds a final onExit.
        assertEquals("[onCreate, onStart, onResume, onPause, invokeMethod, invokeMethod, onStop, onRestart, onDestroy, onExit]", names.toString());
        // onDestroy also clears the stored uid.
        assertNull(SdkConfig.unionUid);
    }
}
