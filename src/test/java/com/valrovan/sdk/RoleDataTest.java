/*
 * Tests what follows setRoleData with the enter-game role: the role report, the rebate float and
 * its page, the picture popup, the anti-addiction online tick, the online countdown and rebate
 * rewards. enterGame logs in, forwards onCreate and sends ENTER_GAME, and server flags set before
 * it decide which features the server turns on. Dialogs and toasts are found through Robolectric's
 * shadow registries, and the private countdown singleton is read through reflection.
 */
package com.valrovan.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrovan.SdkTestBase;
import com.valrovan.assist.AssistSdk;
import com.valrovan.sdk.logic.CountdownTask;
import com.valrovan.sdk.logic.PicPopupManager;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.view.LnWebViewDialog;
import com.valrovan.sdk.view.PicPopupDialog;
import com.valrovan.sdk.view.RebateDialog;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RoleDataTest extends SdkTestBase {

    /**
     * The role that every enter-game test reports; the tests check role_1 in the server requests.
     */
    private static final GameRoleBean ENTER_GAME = new GameRoleBean("3", "s1", "role_1", "valrovan", "10", "1700000000", "");

    private ValroVanSdk enterGame(Activity activity) {
        ValroVanSdk sdk = loggedIn(activity);
        sdk.onCreate(activity);
        sdk.setRoleData(activity, ENTER_GAME);
        return sdk;
    }

    private int id(String name) {
        // Resolves a view id by resource name, as the SDK layouts are looked up by name.
        return ResourceHelper.getInstance().getViewId(name);
    }

    @Test
    public void enteringTheGameWithTheRebateOpenAddsTheFloatWhoseTapShowsTheRebatePage() {
        server.rebateOpen = true;
        Activity activity = gameActivity();
        enterGame(activity);
        // The float is added only after the asynchronous rebate check returns.
        waitFor(() -> RebateManager.getInstance().getFloatView() != null);
        RebateFloatView floatView = RebateManager.getInstance().getFloatView();
        assertTrue(floatView.isAttachedToWindow());
        assertEquals("role_1", server.last("/role/report").get("role_id"));
        assertEquals("role_1", server.last("/rebate/activity").get("role_id"));
        floatView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LnWebViewDialog);
        WebView webView = dialog.findViewById(id("ln_webview_webview"));
        // The rebate page URL carries the role id.
        assertEquals(server.baseUrl() + "/rebate.html?role_id=role_1", shadowOf(webView).getLastLoadedUrl());
        dialog.findViewById(id("ln_webview_img_close")).performClick();
        assertTrue(!dialog.isShowing());
        // The flag is set false first; the layout pass dispatched next must not turn it back on.
        dialog.setCanceledOnTouchOutside(false);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue("the closed page still follows the game's layout", !shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void aClosedRebateAddsNoFloat() throws Exception {
        Activity activity = gameActivity();
        enterGame(activity);
        waitFor(() -> server.last("/rebate/activity") != null);
        // A float would only be added after the check, so the sleep and idle give it time and make
        // the null check meaningful.
        Thread.sleep(200);
        idle();
        assertNull(RebateManager.getInstance().getFloatView());
    }

    @Test
    public void thePicturePopupShowsAfterItsDelayAndReportsItWasShown() {
        server.picPopupOn = true;
        Activity activity = gameActivity();
        enterGame(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PicPopupDialog);
        Dialog popup = ShadowDialog.getLatestDialog();
        waitFor(() -> server.last("/popup/behavior") != null);
        // The popup reports behavior type "4" once shown and type "3" after the close click.
        assertEquals("4", server.last("/popup/behavior").get("type"));
        // The picture loads asynchronously, so the close is clicked only after the image is set.
        waitFor(() -> ((ImageView) popup.findViewById(id("img_picpopup_pic"))).getDrawable() != null);
        popup.findViewById(id("img_picpopup_close")).performClick();
        waitFor(() -> "3".equals(server.last("/popup/behavior").get("type")));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void theClosedPicturePopupTellsItsCaller() {
        server.picPopupOn = true;
        Activity activity = gameActivity();
        loggedIn(activity).onCreate(activity);
        // The runnable must run once the popup is closed.
        PicPopupManager.getInstance().requestPicPopup(activity, () -> results.add("popup closed"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PicPopupDialog);
        ShadowDialog.getLatestDialog().findViewById(id("img_picpopup_close")).performClick();
        idle();
        assertEquals("[popup closed]", results.toString());
    }

    /** The anti-addiction dialog on this activity (a countdown of an earlier test may show one too). */
    private static AlertDialog blockingDialog(Activity activity) {
        // Each dialog's context wrappers are unwrapped toward the base context, so a dialog counts
        // only if it was created on this activity and is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog instanceof AlertDialog && context == activity && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void anOnlineTickThatIsNotAllowedShowsTheBlockingDialog() {
        server.antiAddiction = true;
        // A zero online limit with type 1 makes the first online tick disallowed.
        server.onlineLimitSeconds = 0;
        server.antiAddictionType = 1;
        Activity activity = gameActivity();
        enterGame(activity);
        waitFor(() -> blockingDialog(activity) != null);
        AlertDialog dialog = blockingDialog(activity);
        assertEquals("您今日的游戏时间已用完", shadowOf(dialog).getMessage().toString());
        assertEquals("role_1", server.last("/online/upload").get("role_id"));
        // The positive button must both cause the exit that exits detects and finish the activity.
        assertTrue(exits(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOnlineCountdownPausedByStopEndsWhenTheActivityIsDestroyed() throws Exception {
        Activity activity = gameActivity();
        ValroVanSdk sdk = enterGame(activity);
        // The countdown singleton is private, so it is read through reflection after enterGame has
        // started it.
        Field instance = CountdownTask.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CountdownTask countdown = (CountdownTask) instance.get(null);
        // onStop pauses the countdown, and onDestroy must still end it, or the wait below fails.
        sdk.onStop(activity);
        sdk.onDestroy(activity);
        waitFor(() -> countdown.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void roleDataBeforeInitReportsMinus104AndIsStillCollected() throws Exception {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        listenForLogin();
        // Before init, setRoleData reports -104 through the login listener.
        sdk.setRoleData(activity, ENTER_GAME);
        assertEquals("[login failed -104 初始化失败]", results.toString());
        sdk = initialized(activity);
        // After init the same call reaches the assist SDKs as onCollectData, with the role id
        // under roleid.
        sdk.setRoleData(activity, ENTER_GAME);
        Object[] collected = AssistSdk.events.get(AssistSdk.events.size() - 1);
        assertEquals("onCollectData", collected[0]);
        assertEquals("role_1", ((JSONObject) collected[2]).getString("roleid"));
    }

    @Test
    public void checkRebateFinishShowsEachRewardAndAClaimShowsTheServersMessage() throws Exception {
        server.rebateRewards.put("tk1", "首充奖励");
        server.rebateRewards.put("tk2", "累充奖励");
        server.rebateOpen = true;
        Activity activity = gameActivity();
        ValroVanSdk sdk = enterGame(activity);
        waitFor(() -> RebateManager.getInstance().getFloatView() != null);
        // The ext value goes to /rebate/check unchanged, and each pending reward gets its own
        // RebateDialog.
        sdk.invokeMethod(activity, "checkRebateFinish", "{\"type\":\"1\",\"ext\":\"30\"}");
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RebateDialog).count() == 2);
        assertEquals("30", server.last("/rebate/check").get("ext"));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The two newest dialogs are the rewards; the older of them shows tk2's reward.
        Dialog first = shown.get(shown.size() - 2);
        assertEquals("累充奖励", ((TextView) first.findViewById(id("dialog_content"))).getText().toString());
        // Claiming shows the server's success message in a custom toast and closes the dialog.
        first.findViewById(id("get_redBate_btn")).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(id("toast_content"));
        assertEquals("领取成功：累充奖励", toast.getText().toString());
        assertTrue(!first.isShowing());
        // Only the claimed reward is removed on the server; tk1 stays pending.
        assertEquals("[tk1]", server.rebateRewards.keySet().toString());
    }
}
