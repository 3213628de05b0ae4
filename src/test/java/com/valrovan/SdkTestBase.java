package com.valrovan;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.assist.AssistSdk;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.logic.CountdownTask;
import com.valrovan.sdk.logic.RebateManager;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.permission.PermissionHelper;
import com.valrovan.sdk.platform.StandInPlatform;
import com.valrovan.server.SdkServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in for each test and clears the SDK's process-wide state, which
 * Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SdkTestBase {

    protected SdkServerStandIn server;
    /**
     * initialized and loggedIn clear this once their own outcome has arrived, so a test body sees
     * only entries made after setup.
     */
    protected final List<String> results = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Empties the SDK's static instance field, so no object from an earlier test is reachable
        // through it.
        setStatic(ValroVanSdk.class, "instance", null);
        CallbackHandler.setLoginListener(null);
        CallbackHandler.setCompatCallbackListener(null);
        // Every public non-primitive field of SdkConfig is set to null by reflection. Primitive
        // fields are skipped, because Field.set with null on a primitive throws
        // IllegalArgumentException.
        for (Field field : SdkConfig.class.getFields()) {
            if (!field.getType().isPrimitive()) {
                field.set(null, null);
            }
        }
        // Reset by hand: the loop leaves cloudGame null and never touches primitive fields.
        SdkConfig.cloudGame = "0";
        SdkConfig.loginBlocked = false;
        ValroVanContext.appInfo = null;
        ValroVanContext.certResult = null;
        ValroVanContext.initResultBean = null;
        CertResult.setCertCallback(null);
        CountdownTask.stop();
        RebateManager.getInstance().reset();
        PermissionHelper.getInstance().reset();
        StandInPlatform.setPaid(false);
        StandInPlatform.lastOrder = null;
        StandInPlatform.lastOrderPlatform = null;
        AssistSdk.events.clear();
        server = new SdkServerStandIn(0, "2001").start();
    }

    @After
    public void stopServer() {
        // The countdown is stopped after each test as well as before, so a countdown a test
        // started does not keep running into the next one.
        CountdownTask.stop();
        server.stop();
    }

    /** A game activity with the SDK created on it, talking to this test's server. */
    protected ValroVanSdk sdkOn(Activity activity) {
        ValroVanSdk sdk = ValroVanSdk.getInstance(activity);
        // Assigned only after getInstance returns, so this address overrides any value set while
        // the SDK was created and is in place before init sends anything.
        SdkConfig.serverUrl = server.baseUrl();
        return sdk;
    }

    protected Activity gameActivity() {
        // setup() takes the activity through create, start and resume, so the SDK gets a live,
        // visible activity.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs an action that ends the app, and tells whether it called System.exit. */
    protected static boolean exits(Runnable action) {
        // Installs a SecurityManager that allows every permission check but turns checkExit into a
        // recorded flag and a thrown SecurityException. System.exit then unwinds the action
        // instead of ending the JVM. The previous manager is always restored in finally.
        SecurityManager previous = System.getSecurityManager();
        // A one-element array lets the anonymous class set the flag, because a plain local would
        // have to be effectively final.
        boolean[] exited = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Queued looper work runs inside the try as well, so an exit that the action only
            // posts is still caught.
            idle();
        } catch (SecurityException e) {
            // the app's System.exit, stopped here
        } finally {
            System.setSecurityManager(previous);
        }
        return exited[0];
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on exactly this class, private ones included but
        // not inherited ones. setAccessible allows a private static field to be written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what is queued on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds of wall time, running the looper and sleeping 10 ms between
        // checks, so background work can post its answer. Once the deadline passes the assert
        // fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForResults(int count) {
        // Waits for at least count entries rather than exactly count, so extra callbacks arriving
        // early do not make it hang.
        waitFor(() -> results.size() >= count);
    }

    /** The SDK on a game activity, initialised against this test's server. */
    protected ValroVanSdk initialized(Activity activity) {
        ValroVanSdk sdk = sdkOn(activity);
        // init is given null instead of an AppInfo. Only success is awaited: if init fails,
        // results holds "init failed code msg" and waitFor ends with "timed out".
        sdk.init(activity, null, initListener());
        waitFor(() -> results.contains("init ok"));
        results.clear();
        return sdk;
    }

    /** The SDK initialised and a stand-in account logged in; results is left empty. */
    protected ValroVanSdk loggedIn(Activity activity) {
        ValroVanSdk sdk = initialized(activity);
        // The listener is set before login is called, so the outcome is recorded.
        // waitForResults(1) accepts success or failure alike, so loggedIn itself does not check
        // that login succeeded.
        listenForLogin();
        sdk.login(activity);
        waitForResults(1);
        results.clear();
        return sdk;
    }

    /** Login results reach results as "login uid" or "login failed code msg". */
    protected void listenForLogin() {
        CallbackHandler.setLoginListener(new CallbackHandler.OnLoginListener() {
            @Override
            public void onSuccess(String unionUid, String accountName, String sessionToken) {
                // For a union uid u1 the entry is "login u1"; the account name and session token
                // are dropped.
                results.add("login " + unionUid);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("login failed " + code + " " + msg);
            }
        });
    }

    protected CallbackHandler.OnInitListener initListener() {
        return new CallbackHandler.OnInitListener() {
            @Override
            public void onSuccess() {
                results.add("init ok");
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("init failed " + code + " " + msg);
            }
        };
    }
}
