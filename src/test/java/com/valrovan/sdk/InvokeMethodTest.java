/*
 * Covers invokeMethod, the string-keyed entry point that either returns a value or answers through
 * the compat callback. withCompat logs in and registers a compat listener that records "channel
 * method json" lines, so a test can check both the return value and what was pushed to the game.
 * The tests cover query methods, permission docs, the daily notification alarm, power save
 * tracking, reports to the assist SDKs and the uid attached to role reports.
 */
package com.valrovan.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.valrovan.SdkTestBase;
import com.valrovan.assist.AssistSdk;
import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvokeMethodTest extends SdkTestBase {

    /**
     * Filled by the compat listener; tests clear it after login so that only their own calls
     * remain.
     */
    private final List<String> compat = new ArrayList<>();

    private ValroVanSdk withCompat(Activity activity) {
        ValroVanSdk sdk = loggedIn(activity);
        CallbackHandler.setCompatCallbackListener((channel, source, method, json) -> compat.add(channel + " " + method + " " + json));
        return sdk;
    }

    @Test
    public void queryMethodsReturnAndReportWhatTheSdkKnows() throws Exception {
        Activity activity = gameActivity();
        // Before init the access token is the empty string, not null.
        assertEquals("", sdkOn(activity).invokeMethod(activity, "getAccessToken", ""));
        ValroVanSdk sdk = withCompat(activity);
        assertEquals("valrovan", sdk.invokeMethod(activity, "getChannelLabel", ""));
        assertEquals(SdkConfig.initResult.getVertifyKey(), sdk.invokeMethod(activity, "getVertifyKey", ""));
        assertEquals(false, sdk.invokeMethod(activity, "isVertify", ""));
        assertEquals(server.baseUrl() + "/h5.html?appid=2001", sdk.invokeMethod(activity, "getH5Url", ""));
        assertEquals(false, sdk.invokeMethod(activity, "isEmulator", ""));
        assertEquals("1.0.0", sdk.invokeMethod(activity, "getAdId", ""));
        assertEquals(false, sdk.invokeMethod(activity, "isRoot", ""));
        assertEquals(SdkConfig.initResult.getAccessToken(), sdk.invokeMethod(activity, "getAccessToken", ""));
        String uuid = (String) sdk.invokeMethod(activity, "getDeviceUUIDSpec", "");
        // The device UUID must be the same on every call.
        assertEquals(uuid, sdk.invokeMethod(activity, "getDeviceUUIDSpec", ""));
        JSONObject unionUid = (JSONObject) sdk.invokeMethod(activity, "getLnUnionUid", "");
        assertEquals(SdkConfig.unionUid, unionUid.getString("ln_union_uid"));
        compat.clear();
        // These methods return null and answer only through the compat callback, one line each and
        // in call order.
        for (String method : new String[]{"getChannelParm", "isSupportPc", "isSupportOneTapPay", "getIpInfo", "getDeviceUUID", "is_show_redbate"}) {
            assertNull(sdk.invokeMethod(activity, method, ""));
        }
        // getIpInfo echoes the address the server saw on /init; isSupportOneTapPay sends its flag
        // as a string, while is_show_redbate sends a JSON boolean.
        assertEquals("[valrovan getChannelParm {\"ln_fusion_ad_ver\":\"1.0.0\",\"ln_appid\":\"1001\",\"ln_fusion_ver\":\"1.0.0\","
                + "\"ln_fusion_appkey\":\"test_fusion_key\",\"ln_appkey\":\"test_app_key\",\"ln_fusion_appid\":\"2001\",\"ln_channel\":\"valrovan\"}, "
                + "valrovan isSupportPc {\"isSupport\":\"1\"}, valrovan isSupportOneTapPay {\"isSupportOneTapPay\":\"false\"}, "
                + "valrovan getIpInfo {\"ip_info\":\"" + server.last("/init").get("remote_addr") + "\"}, valrovan getDeviceUUID {\"uuid\":\"" + uuid + "\"}, "
                + "valrovan is_show_redbate {\"is_show_redbate\":false}]", compat.toString());
    }

    @Test
    public void showPermissionDocsAnswersOnlyWithTitleAndDocs() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = withCompat(activity);
        compat.clear();
        sdk.invokeMethod(activity, "showPermissionDocs", "{\"title\":\"相机\"}");
        // Without docs the call sends nothing.
        assertTrue(compat.isEmpty());
        sdk.invokeMethod(activity, "showPermissionDocs", "{\"title\":\"相机\",\"docs\":\"扫码\"}");
        assertEquals("[valrovan showPermissionDocs {\"is_show\":\"true\"}]", compat.toString());
    }

    @Test
    public void setNotificationSchedulesADailyAlarmAndMalformedJsonSchedulesNothing() throws Exception {
        Activity activity = gameActivity();
        ValroVanSdk sdk = withCompat(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // A payload with only a title schedules no alarm.
        sdk.invokeMethod(activity, "setNotification", "{\"title\":\"体力已满\"}");
        assertNull(alarms.getNextScheduledAlarm());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar tomorrow = Calendar.getInstance();
        // A start date of tomorrow keeps the 20:30 trigger in the future whatever time the test
        // runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String date = day.format(tomorrow.getTime());
        sdk.invokeMethod(activity, "setNotification", "{\"title\":\"体力已满\",\"content\":\"快来领取\",\"startTime\":\"" + date
                + "\",\"endTime\":\"" + date + "\",\"pushTime\":\"20:30\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger is local midnight of the start date plus pushTime: 20:30 is (20*60+30)*60000
        // = 73,800,000 ms, repeating every day.
        assertEquals(day.parse(date).getTime() + (20 * 60 + 30) * 60000L, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent carries the notification content.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("快来领取", fired.getStringExtra("content"));
    }

    @Test
    public void isPowerSaveModeReportsNowAndAgainOnEachChange() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = withCompat(activity);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsPowerSaveMode(true);
        compat.clear();
        // "1" means power save is on; the same answer is pushed to compat as the first expected
        // line.
        assertEquals("1", sdk.invokeMethod(activity, "isPowerSaveMode", ""));
        shadowOf(powerManager).setIsPowerSaveMode(false);
        // The standard broadcast causes a second report, with saveMode "0".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.os.action.POWER_SAVE_MODE_CHANGED"));
        waitFor(() -> compat.size() == 2);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION"));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("miui.intent.action.POWER_SAVE_MODE_CHANGED"));
        idle(); // without extras the vendor actions report nothing
        assertEquals("[valrovan isPowerSaveMode {\"saveMode\":\"1\"}, valrovan isPowerSaveMode {\"saveMode\":\"0\"}]", compat.toString());
    }

    @Test
    public void eventMethodsAreReportedToTheAssistSdks() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = withCompat(activity);
        AssistSdk.events.clear();
        // An event method records reportMethod with the method name and the raw JSON, then the
        // forwarded invokeMethod event.
        sdk.invokeMethod(activity, "selectServer", "{\"server_id\":\"s1\"}");
        assertEquals("reportMethod", AssistSdk.events.get(0)[0]);
        assertEquals("selectServer", AssistSdk.events.get(0)[2]);
        assertEquals("{\"server_id\":\"s1\"}", AssistSdk.events.get(0)[3]);
        assertEquals("invokeMethod", AssistSdk.events.get(1)[0]);
    }

    @Test
    public void sendValrovanUidAttachesTheUidToTheMatchingRoleAndIgnoresMalformedJson() {
        Activity activity = gameActivity();
        ValroVanSdk sdk = withCompat(activity);
        // The uid is stored for role_1, and the malformed call that follows leaves it unchanged.
        sdk.invokeMethod(activity, "sendValrovanUid", "{\"uid\":\"u7\",\"role_id\":\"role_1\"}");
        sdk.invokeMethod(activity, "sendValrovanUid", "{\"uid\":");
        GameRoleBean role = new GameRoleBean("2", "s1", "role_1", "valrovan", "1", "0", "");
        sdk.setRoleData(activity, role);
        waitFor(() -> server.last("/role/report") != null);
        assertEquals("u7", server.last("/role/report").get("uid"));
        // A role with another id is reported with an empty uid, so the stored uid applies only to
        // its own role.
        sdk.setRoleData(activity, new GameRoleBean("2", "s1", "role_2", "valrovan", "1", "0", ""));
        // Waits on role_id because the earlier role_1 report is already present.
        waitFor(() -> "role_2".equals(server.last("/role/report").get("role_id")));
        assertEquals("", server.last("/role/report").get("uid"));
    }
}
