/*
 * Checks SDK initialisation: running without the channel and version asset files, initialising
 * with a null AppInfo, failures coming from the server or from a stopped server, and activation
 * being reported only once. The first test packs every top-level asset except those two files into
 * a temporary apk. An activity whose getAssets returns that apk then lets init, login and charge
 * run with only the AppInfo passed to init.
 */
package com.valrovan.sdk;

import android.app.Activity;
import android.content.res.AssetManager;

import com.valrovan.SdkTestBase;
import com.valrovan.assist.AssistSdk;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.server.SdkServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTestBase {

    /** A game packaged with the SDK's own assets but without the two channel files. */
    public static class NoChannelFilesActivity extends Activity {
        /**
         * Static because Robolectric constructs the activity; the test assigns it before building
         * one.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void initLoginAndChargeRunWithoutTheChannelFiles() throws Exception {
        File apk = File.createTempFile("sdk-assets", ".apk");
        apk.deleteOnExit();
        AssetManager app = RuntimeEnvironment.getApplication().getAssets();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Only the top level of the application's assets is listed.
            for (String name : app.list("")) {
                if (name.equals("channel.properties") || name.equals("ln_version.properties")) {
                    continue;
                }
                // Opening a directory entry throws, and the catch skips it, so subdirectories are
                // not copied.
                try (InputStream in = app.open(name)) {
                    zip.putNextEntry(new ZipEntry("assets/" + name));
                    in.transferTo(zip);
                } catch (IOException directory) {
                    // not a file
                }
            }
        }
        NoChannelFilesActivity.assets = new AssetManager();
        // The new AssetManager reads only from the temporary apk.
        NoChannelFilesActivity.assets.addAssetPath(apk.getPath());
        Activity activity = Robolectric.buildActivity(NoChannelFilesActivity.class).setup().get();
        ValroVanSdk sdk = ValroVanSdk.getInstance(activity);
        listenForLogin();
        // init, login and charge are queued without waiting; idle then runs them all, and the
        // results arrive in call order.
        sdk.init(activity, new AppInfo("5150", "k-xyz"), initListener());
        sdk.login(activity);
        sdk.charge(activity, "cp_1", "60 gems", 600, "s1", "Hero", "10", true, "", "", "", new CallbackHandler.OnChargeListener() {
            @Override
            public void onSuccess(PayResult result) {
                results.add("paid");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("charge failed " + code + " " + msg);
            }
        });
        idle();
        assertEquals("init ok", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("login valrovan_"));
        // The charge still reaches the platform, which reports unpaid by default.
        assertEquals("charge failed -101 unpaid", results.get(2));
    }

    @Test
    public void initInRepackageModeSucceedsOnceAndKeepsTheInitResult() throws Exception {
        Activity activity = gameActivity();
        // With a null AppInfo the app id comes from the SDK's own configuration, and the server
        // sees fusion_app_id 2001.
        sdkOn(activity).init(activity, null, initListener());
        waitForResults(1);
        // The sleep and idle give a late second callback time to arrive, so the check shows init
        // reported exactly once.
        Thread.sleep(200);
        idle();
        assertEquals("[init ok]", results.toString());
        assertTrue(SdkConfig.isInitialized());
        assertNotNull(SdkConfig.initResult.getAccessToken());
        assertEquals("2001", server.last("/init").get("fusion_app_id"));
    }

    @Test
    public void initFailureCarriesTheServersCodeAndMessage() throws Exception {
        server.stop();
        // The replacement server rejects this app's init, and the listener gets the server's code
        // 1001 and message unchanged.
        server = new SdkServerStandIn(0, "9999").start();
        Activity activity = gameActivity();
        sdkOn(activity).init(activity, null, initListener());
        waitForResults(1);
        assertEquals("[init failed 1001 unknown app 2001]", results.toString());
        assertEquals(false, SdkConfig.isInitialized());
    }

    @Test
    public void initWithTheServerDownFails() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        server.stop();
        sdk.init(activity, null, initListener());
        waitForResults(1);
        // A connection failure gives a code starting with -1; the rest varies, so only the prefix
        // is compared.
        assertTrue(results.get(0), results.get(0).startsWith("init failed -1"));
    }

    @Test
    public void activateIsReportedOnlyOnTheFirstInit() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        sdk.init(activity, null, initListener());
        // Both inits report to the listener, but the activate event is recorded only once.
        sdk.init(activity, null, initListener());
        waitForResults(2);
        int activates = 0;
        for (Object[] event : AssistSdk.events) {
            // For reportMethod events, element 2 holds the reported method name.
            if ("reportMethod".equals(event[0]) && "activate".equals(event[2])) {
                activates++;
            }
        }
        assertEquals(1, activates);
    }
}
