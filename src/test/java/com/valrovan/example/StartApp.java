package com.valrovan.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.valrovan.activity.SplashActivity;
import com.valrovan.sdk.logic.CountdownTask;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.server.SdkServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric from SplashActivity, with the server stand-in listening where
 * ln_sdk.properties points, and prints each step. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Properties channel = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("channel.properties")) {
            channel.load(in);
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ln_sdk.properties")) {
            channel.load(in);
        }
        // URI.getPort returns -1 when the URL names no port.
        URI serverUrl = URI.create(channel.getProperty("ln_server_url"));
        SdkServerStandIn server = new SdkServerStandIn(serverUrl.getPort(), channel.getProperty("ln_fusion_appid")).start();
        GameActivity.print("server stand-in at " + server.baseUrl());
        try {
            GameActivity.print("first launch: no agreement known yet");
            launch(null);
            GameActivity.print("second launch: the agreement that init saved");
            launch(ShadowDialog.getLatestDialog());
        } finally {
            CountdownTask.stop();
            server.stop();
        }
    }

    private void launch(Dialog previous) throws InterruptedException {
        Intent intent = new Intent().putExtra("launch_source", "demo");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // A dialog counts as new only if it is not the previous launch's object and is still
        // showing.
        if (agreement != null && agreement != previous && agreement.isShowing()) {
            GameActivity.print("agreement shown, agree");
            agreement.findViewById(ResourceHelper.getInstance().getViewId("ln_fusion_protocal_agree")).performClick();
        }
        GameActivity.print("splash shown");
        Intent game = null;
        // Up to 300 rounds of a 10 ms sleep and a looper idle, about 3 seconds. If the splash
        // never starts the game, game stays null and the next print throws.
        for (int i = 0; i < 300 && game == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            game = shadowOf(splash).getNextStartedActivity();
        }
        GameActivity.print("splash done, starting " + game.getComponent().getShortClassName());
        Activity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        // Runs about 2 seconds of looper rounds, so the calls chained from onCreate can get their
        // answers before the activity is finished.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.finish();
    }
}
