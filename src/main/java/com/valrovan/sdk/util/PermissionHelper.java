/*
 * Runtime-permission support for an SDK, built around a lazily created singleton. The singleton
 * keeps the context, the latest PermissionCallback and display flags between a request and its
 * result. Requests take permission names from the manifest, from the bundled permissions.json
 * asset (entries like "name:label", read on a background thread) or from the caller, and pass them
 * to ActivityCompat.requestPermissions with code 1024. The host activity must forward its result
 * to onRequestPermissionsResult or handlePermissionResult, which sorts names into denied and
 * granted lists, may show a denied dialog and notifies the callback. Other methods open system or
 * vendor settings screens and report grant status as JSON.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.view.CenterDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionHelper {

    /**
     * Created on the first getInstance call and then shared by all callers, so state set by init
     * stays in place until release clears part of it.
     */
    private static PermissionHelper instance = null;

    /**
     * The only request code that handlePermissionResult acts on; openOverlaySettings also uses it
     * for its startActivityForResult.
     */
    private static final int REQUEST_CODE = 1024;
    private static final int SECOND_REQUEST_CODE = 2048;
    /**
     * When true, a result with any counted denial shows the denied-permissions dialog.
     */
    private boolean showDeniedDialog;
    private boolean requestOnStart;
    /**
     * Built on the first denied result and then reused, so its message keeps the labels from that
     * first build until release drops it.
     */
    private AlertDialog permissionDialog;
    private Context context;
    /**
     * Each request method overwrites this, so only the callback from the most recent request hears
     * about a result.
     */
    private PermissionCallback callback;
    /**
     * When true, handlePermissionResult counts only permissions listed in permissions.json;
     * requestPermissionsDirect resets it to false.
     */
    private boolean filterDangerous;
    private String[] pendingPermissions;
    /**
     * After a REQUEST_CODE result, onGranted runs when every counted permission was granted,
     * onDenied runs when the denied count equals the number requested, and onResult always runs
     * last with both lists.
     */
    public interface PermissionCallback {
        void onGranted();
        void onResult(ArrayList<String> denied, ArrayList<String> granted);
        void onDenied();
    }

    /**
     * 获取实例
     */
    public static PermissionHelper getInstance() {
        // The first call creates the instance and later calls return that same object.
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * On API 26 and up this reads the system-alert-window app-op for this process's uid; on lower
     * levels it asks Settings.canDrawOverlays.
     */
    private boolean hasOverlayPermission(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Without the app-ops service the permission is reported as missing.
            if (appOpsManager == null)
                return false;

            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
            // MODE_IGNORED is counted as allowed here, just like MODE_ALLOWED.
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        }
        return Settings.canDrawOverlays(context);
    }

    /**
     * Builds the overlay prompt dialog without showing it, so the caller must call show. The text,
     * buttons and their handlers are attached by OverlayPermissionViewCallback once the dialog
     * creates its content.
     */
    public CenterDialog buildOverlayDialog(Activity activity){
        final StringBuilder builder = new StringBuilder();
        builder.append("为保证您能正常进行游戏请开启悬浮窗权限~");

        // The dialog uses a 0.6 width ratio, the shared permission layout and background, and
        // outside-cancel turned off, so the user has to choose one of the two buttons.
        CenterDialog dialog = new CenterDialog(activity) //
                .setWidthRatio(0.6f) //
                .setContentLayoutId(ResourceHelper.getInstance(activity).getLayoutId("ln_permission_view")) //
                .setBackgroundResId(ResourceHelper.getInstance(activity).getDrawableId("bg_circle_view")) //
                .setCancelOnOutside(false) //
                .setListener(new OverlayPermissionViewCallback(this,activity,builder));
        return dialog;
    }

    /**
     * The "package:" URI scopes the overlay settings screen to this app; the activity later sees
     * the return under request code 1024 in onActivityResult.
     */
    public void openOverlaySettings(final Activity activity){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + activity.getApplicationInfo().packageName));
        intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }

    /**
     * Opens the system details page for this package through the APPLICATION_DETAILS_SETTINGS
     * action; it is also the fallback screen for openVendorPermissionPage and
     * openPermissionSettings.
     */
    public void openAppDetailSettings(final Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getApplicationInfo().packageName));
        intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Returns null when Gson throws, and also when the input is empty, for example after a failed
     * asset read left the text as "".
     */
    private static List<String> parseStringList(String str){
        List<String> retList = null;
        try {
            retList = new Gson().fromJson(str, new TypeToken<List<String>>(){}.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * Expects a JSON object of objects of string arrays; parse errors are not caught here and
     * propagate to the caller.
     */
    private static HashMap<String, HashMap<String, ArrayList<String>>> parsePermissionMap(String str){
        return new Gson().fromJson(str, new TypeToken<HashMap<String, HashMap<String, ArrayList<String>>>>(){}.getType());
    }

    /**
     * Reads and parses permissions.json on a new thread and calls onLoaded on that same thread,
     * not the main thread. A failed open or parse is printed and replaced by an empty list.
     */
    private static void loadPermissionsAsync(final Context context , final PermissionListCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String retString = "";
                try {
                    retString = readStream(context.getResources().getAssets().open("permissions.json"), "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                List<String> retList = null;
                try {
                    retList = new Gson().fromJson(retString, new TypeToken<List<String>>(){}.getType());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The list handed to onLoaded is never null, so callers may call size() on it
                // without checking.
                if(retList != null){
                    callback.onLoaded(retList);
                }else{
                    callback.onLoaded(new ArrayList<String>());
                }
            }
        }).start();
    }

    /**
     * Returns one label per input name, in the same order, with "" when no entry matches. The
     * asset is read once, but it is parsed again for each name. For example, the entry
     * "android.permission.CAMERA:Camera" and the name "android.permission.CAMERA" give "Camera".
     */
    public static ArrayList<String> getPermissionLabels(final Activity activity, ArrayList<String> permissionNames){
        ArrayList<String> labels = new ArrayList<String>();
        String retString = "";
        try {
            retString = readStream(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String name:permissionNames){
            String label = findPermissionEntry(name,parseStringList(retString));
            labels.add(label);
        }
        return labels;
    }

    /**
     * Opens a vendor-specific permission screen chosen by substring tests on the lower-cased
     * device brand. The tests run in the order written, so a brand matching several strings takes
     * the earliest branch. Brands that match none fall back to the app-details page. Launch
     * failures are not caught here, apart from the retry in the second branch;
     * openPermissionSettings catches them.
     */
    public void openVendorPermissionPage(Activity activity){
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = activity.getPackageName();
        String brand = DeviceUtils.getDeviceBrand(activity);
        // Lower-casing makes the brand comparisons case-insensitive.
        brand = brand.toLowerCase();
        if (brand.contains("meizu")) {
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", packageName);
            activity.startActivity(intent);
        }else if (brand.contains("xiaomi")) {
            // If starting the first editor activity throws, the same intent is retried with
            // another activity class in the same package; a second failure propagates.
            try {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
                activity.startActivity(intent);
            } catch (Exception e) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
                activity.startActivity(intent);
            }
        } else if (brand.contains("oppo")) {
            intent.putExtra("packageName", packageName);
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.PermissionManagerActivity"));
            activity.startActivity(intent);
        } else if (brand.contains("le")) {
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("packageName", packageName);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity"));
            activity.startActivity(intent);
        } else if (brand.contains("lg")) {
            intent.setAction("android.intent.action.MAIN");
            intent.putExtra("packageName", packageName);
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$AccessLockSummaryActivity"));
            activity.startActivity(intent);
        } else if(brand.contains("vivo")){
            // Because && binds tighter than ||, this holds when the model contains "Y85" but not
            // "Y85A", or when it contains the third model string. Those models get the tab
            // activity with tabId "1"; all others get the detail activity with its action.
            if(Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A") || Build.MODEL.contains("vivo Y53L")){
                intent.setClassName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity");
                intent.putExtra("packagename", activity.getPackageName());
                intent.putExtra("tabId", "1");
            }else{
                intent.setClassName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", activity.getPackageName());
            }
            activity.startActivity(intent);
        } else {
            openAppDetailSettings(activity);
        }
    }

    /**
     * Every entry is scanned and the last one containing the name wins, so a name that is a
     * substring of another name can match that entry too. The label is the text between the first
     * and second colon; an entry with no colon throws, is printed and leaves the earlier result.
     */
    private static String findPermissionEntry(String permissionName, List<String> permissionEntries){
        String result = "";
        if(permissionEntries!=null) {
            for (String perString : permissionEntries) {
                if (perString.contains(permissionName)) {
                    try{
                        result = perString.split(":")[1];
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads and parses permissions.json on every call; handlePermissionResult calls it once per
     * permission while filterDangerous is set. The match is a substring test, and a null name
     * gives false.
     */
    public static boolean isInPermissionsJson(Activity activity, String permissionName){
        String retString = "";
        try {
            retString = readStream(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> retList = parseStringList(retString);
        if(retList != null){
            for (String perString:retList){
                if(perString != null && permissionName != null && perString.contains(permissionName)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the manifest's uses-permission names. The platform leaves requestedPermissions null
     * when none are declared, so callers check for null. A missing package is rethrown unchecked.
     */
    private String[] getRequestedPermissions(Context context) {
        // 使用PackageManager获取权限
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(),e);
        }
        return info.requestedPermissions;
    }

    /**
     * Maps each manifest permission that has an entry under "danger_permissions" in
     * all_permissions.json to whether it is granted. The key is the matched entry text, not the
     * bare name, and permissions with no entry are left out. The grant check uses the context
     * stored by init, so init must run first.
     */
    public JSONObject getPermissionStatus(Activity context) {
        HashMap<String,Boolean> returnMap = new HashMap<String, Boolean>();
        JSONObject jsonObject = new JSONObject();
        // 获取所有申请过的权限
        String[] permissionNames = getRequestedPermissions(context);
        // 循环遍历权限
        for (int i = 0; permissionNames != null && i < permissionNames.length; i++) {
            String permissionName = permissionNames[i];
            // 根据权限名获取权限信息
            String permissionFullName = findFullPermissionName(context,permissionName);
            if(!permissionFullName.isEmpty()){
                // 查询用户对某个权限的授权情况，授权了返回true，反之返回false
                boolean hasPermission = ContextCompat.checkSelfPermission(this.context,
                        permissionName) == PackageManager.PERMISSION_GRANTED;
                if(hasPermission){
                    returnMap.put(permissionFullName,true);
                    try {
                        jsonObject.put(permissionFullName,true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    returnMap.put(permissionFullName,false);
                    try {
                        jsonObject.put(permissionFullName,false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Joins lines with "\r\n" and drops their own terminators, so a trailing newline is lost.
     * Because the separator is skipped while the buffer is empty, leading blank lines vanish:
     * lines "", "", "a" give "a". Read or close errors become RuntimeException, and closing the
     * reader also closes the given stream.
     */
    public static String readStream(InputStream is, String encoding) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, encoding));
            String line = "";
            while ((line = reader.readLine()) != null) {
                if ("".equals(sb.toString())) {
                    sb.append(line);
                } else {
                    sb.append("\r\n").append(line);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Expects {"danger_permissions": {group: [entries]}} and returns the first entry containing
     * the name, or "" when none matches. HashMap iteration order is unspecified, so when groups
     * share a match, which entry wins is not fixed.
     */
    private static String findFullPermissionName(Activity activity, String permissionName) {
        String retString = "";
        try {
            retString = readStream(activity.getResources().getAssets().open("all_permissions.json"), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        HashMap<String, ArrayList<String>> retMap = parsePermissionMap(retString).get("danger_permissions");
        if(retMap != null) {
            ArrayList<String> arrayList;
            for (Map.Entry<String, ArrayList<String>> entry : retMap.entrySet() ){
                arrayList = entry.getValue();
                for(String permNote : arrayList){
                    if(permNote.contains(permissionName)) {
                        return permNote;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Stores the context that later calls reuse: requestAllWithCallback,
     * requestPermissionsWithCallback, getPermissionStatus and onRequestPermissionsResult all
     * depend on it. Those paths cast it to Activity, so an Activity must be passed.
     */
    public void init(Context context, boolean showDenied, boolean requestOnStart){
        this.context = context;
        this.showDeniedDialog = showDenied;
        this.requestOnStart = requestOnStart;
    }

    /**
     * Requests every manifest permission; the context is cast to Activity. When the manifest
     * declares none, no request is made and the callback is never called. filterDangerous keeps
     * whatever value it had.
     */
    public void requestPermissions(Context context, PermissionCallback callback){
        this.callback = callback;
        String[] requestPermission = getRequestedPermissions(context);
        if(requestPermission != null && requestPermission.length != 0)
            ActivityCompat.requestPermissions((Activity) context,requestPermission ,REQUEST_CODE);
    }

    /**
     * Only stores settings through init; it starts no request by itself.
     */
    public void requestAllPermissions(Context context, boolean showDenied){
        init(context, showDenied, true);
    }

    public void requestAllPermissionsDefault(Context context){
        requestAllPermissions(context, true);
    }

    /**
     * Below API 23, or for a null or empty list, this returns null; otherwise it returns the
     * subset not yet granted, checked against the stored context.
     */
    private ArrayList<String> getDeniedPermissions(ArrayList<String> permissions) {
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            ArrayList<String> denied;
            if(permissions != null && permissions.size() != 0) {
                denied = new ArrayList<String>();
                StringBuilder builder = new StringBuilder("getNoPermission");
                builder.append("\n");
                for (String perm : permissions) {
                    if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        denied.add(perm);
                        builder.append(perm);
                        builder.append("\n");
                    }
                }
            }else{
                denied = null;
            }
            return denied;
        }
        return null;
    }

    /**
     * Despite the name, this collects the permissions for which
     * shouldShowRequestPermissionRationale returns false, as happens before a first request. It
     * returns null for null or empty input and an empty array when none qualify.
     */
    private String[] getPermissionsNeedingRationale(String[] permissions) {
        String[] permissionsNeedingRationale;
        if(permissions != null && permissions.length != 0) {
            ArrayList<String> permissionsList = new ArrayList<String>();
            StringBuilder builder = new StringBuilder("shouldShowRequestPermissions");
            builder.append("\n");
            for (String perm : permissions) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, perm)) {
                    permissionsList.add(perm);
                    builder.append(perm);
                    builder.append("\n");
                }
            }

            //把list类型切换为数组类型
            permissionsNeedingRationale = new String[permissionsList.size()];
            for (int i = 0; i < permissionsList.size(); i++) {
                permissionsNeedingRationale[i] = permissionsList.get(i);
            }
        }else{
            permissionsNeedingRationale = null;
        }
        return permissionsNeedingRationale;
    }

    public void requestAllWithCallback(PermissionCallback callback){
        this.requestPermissions(this.context, callback);
    }

    /**
     * Any exception is printed and swallowed, for example when the stored context is not an
     * Activity; the callback is then never called.
     */
    public void requestPermissionsWithCallback(String[] permissionNames, PermissionCallback callback){
        try {
            requestPermissionsDirect(permissionNames,this.context, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one request from the permissions.json names followed by the caller's names. The array
     * is sized to the total of both lists, so 2 asset entries plus 1 caller name give 3 slots;
     * empty strings are skipped. This runs on the loader thread. Below API 23 the callback reports
     * success at once with empty lists.
     */
    public void requestPermissionsAndCheck(final Context context, final String[] permissionNames, final PermissionCallback permissionCallback){
        loadPermissionsAsync(context, new PermissionListCallback() {
            @Override
            public void onLoaded(List<String> permissionList) {
                String[] permissions = new String[permissionNames.length + permissionList.size()];
                int i = 0;
                for (String per : permissionList) {
                    if (!per.isEmpty()) {
                        // Only the part before the first colon is sent, for example
                        // "android.permission.CAMERA" from "android.permission.CAMERA:Camera".
                        permissions[i++] = per.split(":")[0];
                    }
                }
                for (String name : permissionNames) {
                    if (!name.isEmpty()) {
                        permissions[i++] = name;
                    }
                }
                callback = permissionCallback;
                // The length is 0 only when both sources are empty; success is then reported
                // without a request.
                if (permissions.length == 0) {
                    callback.onGranted();
                    callback.onResult(new ArrayList<String>(), new ArrayList<String>());
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 弹出权限请求框
                    ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
                } else {
                    callback.onGranted();
                    callback.onResult(new ArrayList<String>(), new ArrayList<String>());
                }
            }
        });
    }

    /**
     * Requests only the names from permissions.json, on the loader thread. Unlike
     * requestPermissionsAndCheck, it has no API-level branch before asking.
     */
    public void requestDangerousPermissions(final Context context, final PermissionCallback permissionCallback){
        loadPermissionsAsync(context, new PermissionListCallback() {
            @Override
            public void onLoaded(List<String> permList) {
                String[] permissions = new String[permList.size()];
                int i = 0;
                for (String per : permList) {
                    if (!per.isEmpty()) {
                        permissions[i++] = per.split(":")[0];
                    }
                }
                callback = permissionCallback;
                if (permissions.length == 0) {
                    callback.onGranted();
                    ArrayList<String> denied = new ArrayList<String>();
                    ArrayList<String> granted = new ArrayList<String>();
                    callback.onResult(denied, granted);
                    return;
                }
                // 弹出权限请求框
                ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
            }
        });
    }

    /**
     * Null or empty input returns at once, without calling the callback. Setting filterDangerous
     * to false makes the result handler count every requested permission.
     */
    public void requestPermissionsDirect(String[] permissions, Context context, PermissionCallback permissionCallback) {
        if(permissions == null || permissions.length == 0) return;
        pendingPermissions = permissions;
        callback = permissionCallback;
        filterDangerous = false;
        ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
    }

    /**
     * onLoaded runs on the loader thread and always receives a non-null list.
     */
    interface PermissionListCallback{
        void onLoaded(List<String> permList);
    }

    /**
     * Drops the stored context and the cached dialog, so init must run again before context-based
     * calls. The callback and flags are kept.
     */
    public void release() {
        if(context != null){
            context = null;
        }
        if(permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * The host activity must call this from its own onRequestPermissionsResult; the stored context
     * is cast to Activity.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult((Activity) context, requestCode, permissions, grantResults);
    }

    /**
     * Acts only on REQUEST_CODE; other codes produce no callback. Indexing assumes grantResults is
     * at least as long as permissions.
     */
    public void handlePermissionResult(Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        StringBuilder builder = new StringBuilder("handleRequestPermissionsResult:\n");
        for (int i = 0; i < permissions.length; i++) {
            builder.append(permissions[i]);
            builder.append(":");
            builder.append(grantResults[i]);
            builder.append("\n");
        }
        ArrayList<String> deniedList = new ArrayList<String>();
        ArrayList<String> grantedList = new ArrayList<String>();
        switch (requestCode) {
            case REQUEST_CODE:
                // 若请求被取消，则结果数组为空，为空则需要重新申请
                // 若成功授权，则grantResult为PERMISSION_GRANTED
                boolean hasStatus = true;
                // For example, permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED]
                // give granted [CAMERA] and denied [RECORD_AUDIO]. hasStatus becomes false, so the
                // dialog may show, and onResult follows.
                for (int i = 0; i < grantResults.length; i++) {
                    // With filtering on, a permission absent from permissions.json goes into
                    // neither list and does not affect hasStatus.
                    if(filterDangerous){
                        if(isInPermissionsJson(activity, permissions[i])){
                            hasStatus = hasStatus && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                deniedList.add(permissions[i]);
                            } else {
                                grantedList.add(permissions[i]);
                            }
                        }
                    }else{
                        hasStatus = hasStatus && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permissions[i]);
                        } else {
                            grantedList.add(permissions[i]);
                        }
                    }
                }
                if (!hasStatus) {
                    if(showDeniedDialog) {
                        // The dialog is built only once, so later denials show the labels from the
                        // first denial.
                        if(permissionDialog == null) {
                            permissionDialog  = buildDeniedDialog(activity, getPermissionLabels(activity,deniedList));
                        }
                        permissionDialog.show();
                    }
                    // onDenied needs every requested permission denied; with 1 of 2 denied it is
                    // skipped. The count is compared with all permissions, including filtered
                    // ones.
                    if(deniedList.size() == permissions.length && callback != null) callback.onDenied();
                } else {
                    if(callback != null) callback.onGranted();
                }
                // onResult runs after onGranted or onDenied, even when neither of those ran.
                if(callback != null) callback.onResult(deniedList, grantedList);
                break;
        }
    }

    /**
     * Builds, without showing, a dialog listing the labels as numbered lines under a fixed
     * heading. Labels ["Camera", "Mic"] give "\t\t\t\t1.\tCamera\r\n" then "\t\t\t\t2.\tMic\r\n";
     * an empty label still gets its number.
     */
    public CenterDialog buildDeniedDialog(Activity activity, ArrayList<String> deniedPermissionLabels){
        final StringBuilder builder = new StringBuilder();

        builder.append("您有以下权限未开启：\r\n");

        int index = 1;
        for (String label:deniedPermissionLabels) {
            builder.append("\t\t\t\t");
            builder.append(index++);
            builder.append(".\t");
            builder.append(label);
            builder.append("\r\n");
        }

        CenterDialog dialog = new CenterDialog(activity) //
                .setWidthRatio(0.6f) //
                .setContentLayoutId(ResourceHelper.getInstance(activity).getLayoutId("ln_permission_view")) //
                .setBackgroundResId(ResourceHelper.getInstance(activity).getDrawableId("bg_circle_view")) //
                .setCancelOnOutside(false) //
                .setListener(new DeniedPermissionViewCallback(this,activity,builder));
                return dialog;
    }

    /**
     * Any exception from the vendor page, such as a missing activity, falls back to the standard
     * app-details page.
     */
    public void openPermissionSettings(final Activity activity) {
        try {
            openVendorPermissionPage(activity);
        } catch (Exception e){
            e.printStackTrace();
            //去系统设置页面
            openAppDetailSettings(activity);
        }
    }
}
