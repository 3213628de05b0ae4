package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valrovan.SdkTestBase;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.ResourceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdatePromptTest extends SdkTestBase {

    private ValroVanUpdateActivity promptOnLogin(Activity activity) {
        // Set before init, so the update check made during login sees a version newer than the
        // app's 1.0.0.
        server.latestGameVersion = "1.2.0";
        ValroVanSdk sdk = initialized(activity);
        listenForLogin();
        sdk.login(activity);
        // Robolectric only records the start request, so the captured intent is taken here and
        // turned into a real activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ValroVanUpdateActivity.class, intent).setup().get();
    }

    private String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(ResourceHelper.getInstance().getViewId(id))).getText().toString();
    }

    @Test
    public void anOutdatedVersionGetsThePromptAndConfirmOpensTheDownload() {
        Activity activity = gameActivity();
        ValroVanUpdateActivity prompt = promptOnLogin(activity);
        assertEquals("1.0.0", server.last("/update/check").get("game_ver"));
        assertEquals("发现新版本 1.2.0", text(prompt, "tv_update_title"));
        assertEquals("当前版本 1.0.0，请升级到 1.2.0", text(prompt, "tv_update_content"));
        prompt.findViewById(ResourceHelper.getInstance().getViewId("btn_update_confirm")).performClick();
        Intent view = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl() + "/download/game-1.2.0.apk", view.getDataString());
        assertFalse(prompt.isFinishing());
        assertFalse(prompt.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // results stays empty: login has reported neither success nor failure while the prompt is
        // up.
        assertTrue(results.isEmpty());
    }

    @Test
    public void exitGameFinishesTheGameAndThePromptAndEndsTheApp() {
        Activity activity = gameActivity();
        ValroVanUpdateActivity prompt = promptOnLogin(activity);
        assertTrue(exits(() -> prompt.findViewById(ResourceHelper.getInstance().getViewId("btn_update_exit")).performClick()));
        assertTrue(activity.isFinishing());
        assertTrue(prompt.isFinishing());
    }
}
