package com.valrovan.sdk;

import android.app.Activity;

import com.valrovan.SdkTestBase;
import com.valrovan.assist.AssistSdk;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.server.SdkServerStandIn;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTestBase {

    @Test
    public void initInRepackageModeSucceedsOnceAndKeepsTheInitResult() throws Exception {
        Activity activity = gameActivity();
        sdkOn(activity).init(activity, null, initListener());
        waitForResults(1);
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
        assertTrue(results.get(0), results.get(0).startsWith("init failed -1"));
    }

    @Test
    public void activateIsReportedOnlyOnTheFirstInit() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = sdkOn(activity);
        sdk.init(activity, null, initListener());
        sdk.init(activity, null, initListener());
        waitForResults(2);
        int activates = 0;
        for (Object[] event : AssistSdk.events) {
            if ("reportMethod".equals(event[0]) && "activate".equals(event[2])) {
                activates++;
            }
        }
        assertEquals(1, activates);
    }
}
