/*
 * Static helpers that read device facts (brand, screen size, status bar height, emulator and root
 * checks, ids) and schedule a daily local notification. scheduleNotification takes times already
 * turned into milliseconds by parseDate and parseTime and rejects their -1 results. It then sets a
 * repeating alarm aimed at NotificationReceiver. The receiver posts each day's notification and
 * cancels the alarm once the last send time has passed.
 */
package com.valrovan.sdk.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device, and the local notifications the game schedules.
 */
public class DeviceUtils {

    /**
     * One day in milliseconds. It is both the alarm's repeat interval and the step used when
     * today's time has already passed.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;

    public static String getDeviceBrand(Context context) {
        // The context is not used, and a null brand becomes "".
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the platform's resources; an id of 0 means not found, and the
        // method then returns 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * The advertising extension a cloud phone sends with init: the host device's make and model.
     */
    public static String getCloudPhoneAdverExt() {
        JSONObject json = new JSONObject();
        try {
            json.put("cloud_phone", "1");
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException is only logged, so the result holds whichever fields were put before it.
        return json.toString();
    }

    public static boolean checkEmulator(Context context) {
        // Any single match counts. All values come from Build, so the context is not read.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }

    public static boolean checkRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su"};
        // Stops at the first su path found; only its existence is checked.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random id made on first use and kept, so it stays the same for this install.
     */
    public static String getDeviceUUID(Context context) {
        PreferenceHelper preferences = new PreferenceHelper(context, "deviceId");
        String uuid = preferences.getString("uuid", "");
        // An empty value means no id has been stored yet.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.putString("uuid", uuid);
        }
        return uuid;
    }

    /**
     * @return the time in milliseconds, or -1 when the text does not match the pattern
     */
    public static long parseDate(String text, String pattern) {
        try {
            // The device's default locale is used to read names in the pattern, such as month
            // names.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * @param hhmm a time of day such as "20:30"
     * @return milliseconds after midnight, or -1 when the text is no time of day
     */
    public static long parseTime(String hhmm) {
        // Only the first two parts are read, so "20:30:15" gives the same as "20:30":
        // (20·60+30)·60000 = 73,800,000.
        String[] parts = hhmm.split(":");
        try {
            int hours = Integer.parseInt(parts[0].trim());
            int minutes = Integer.parseInt(parts[1].trim());
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
                return -1;
            }
            return (hours * 60L + minutes) * 60000L;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Shows a notification at pushTime every day from the start date to the end date (both
     * included). Nothing is scheduled when a value could not be parsed or the end has passed.
     */
    public static void scheduleNotification(Context context, String title, String content, long start, long end, long pushTime) {
        // Rejects the -1 failures of parseDate and parseTime, and a range that ends before it
        // starts.
        if (start < 0 || end < start || pushTime < 0) {
            return;
        }
        // today becomes local midnight, so a start date in the past counts from today.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // For example, with start at midnight three days ago and pushTime for 20:30, trigger is
        // today at 20:30. If it is already 21:00, trigger moves to 20:30 tomorrow.
        long trigger = Math.max(start, today.getTimeInMillis()) + pushTime;
        if (trigger < System.currentTimeMillis()) {
            trigger += DAY;
        }
        // With end at the start of the end date, the last allowed send is that day at pushTime. A
        // later trigger means the range is over.
        if (trigger > end + pushTime) {
            return;
        }
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // The receiver gets the last send time rather than the end date, and stops the alarm after
        // it.
        intent.putExtra("end", end + pushTime);
        // Request code 0 and the same receiver make every call share one PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras and setRepeating replaces the earlier alarm, so
        // only the latest schedule stays.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires on wall-clock time and wakes the device. The alarm repeats every DAY
        // until the receiver cancels it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, DAY, pendingIntent);
    }

    /**
     * Posts the scheduled notification; after the last day it cancels the alarm instead.
     */
    public static class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Allows one minute past the last send time so the final day's alarm still posts. A
            // missing extra reads as 0, which has always passed.
            if (System.currentTimeMillis() > intent.getLongExtra("end", 0) + 60000L) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Built from the delivered intent so it matches the scheduled PendingIntent and
                // cancels that alarm.
                alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return;
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Build.VERSION_CODES.O on, a notification needs a channel; creating the same
                // channel again has no effect.
                manager.createNotificationChannel(new NotificationChannel("ln_push", "ln_push", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, "ln_push");
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("content"))
                    .setAutoCancel(true);
            // The fixed id 1 means each day's notification replaces the one before.
            manager.notify(1, builder.build());
        }
    }
}
