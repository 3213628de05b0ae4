/*
 * Runs Android runtime permission requests through one shared helper. requestPermissions can first
 * read permission and description pairs from a permissions.json asset on a background thread. It
 * then hands the request to requestPermissionsCore on the main thread, which grants at once, posts
 * a rationale task or asks the system. Only one request waits for an answer at a time: the
 * requesting flag queues later ones until requestNext runs them. onRequestPermissionsResult
 * matches the system answer to the stored callback by request code, and other methods show
 * explanation overlays and dialogs built from the request's descriptions.
 */
package com.valrovan.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.view.CenterDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PermissionHelper {
    private static final int REQUEST_CODE = 10096;
    private static final String TAG = PermissionHelper.class.getSimpleName();
    private static PermissionHelper instance;
    // Callbacks waiting for a permission result, keyed by request code
    private HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    // Requests made while another one waits for its result; requestNext starts them in order
    private LinkedList<Runnable> queuedRequests = new LinkedList<>();
    /**
     * True from the moment a request goes to the rationale task or the system until requestNext or
     * reset clears it; while true, requestPermissionsCore queues new requests instead of running
     * them.
     */
    private boolean requesting;
    /**
     * Overlay added straight to the activity's WindowManager; only one is kept, and the previous
     * one is removed before a new one is shown.
     */
    private PermissionDocsView docsView;
    private CenterDialog dialog;
    /**
     * Activity of the last request that ran; onRequestPermissionsResult uses it to check rationale
     * state, and reset clears it.
     */
    private Activity activity;

    /**
     * Shared instance created on the first call; every request shares its queue, flag and callback
     * map.
     */
    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    /**
     * Errors from removeView, such as a view that is not attached, are printed and ignored, so
     * this can be called whenever docsView is set.
     */
    public void removeDocsView() {
        try {
            if (this.docsView != null)
                this.docsView.getActivity().getWindowManager().removeView(this.docsView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With loadFromConfigFile set, pairs from the asset are put into the request's map before the
     * request runs, so keys already in the map take the file's description; otherwise the request
     * runs at once on the caller's thread.
     */
    public void requestPermissions(Activity activity, final PermissionRequest request, boolean loadFromConfigFile, final boolean showRationale, final PermissionHelper.PermissionCallback callback) {
        if (loadFromConfigFile) {
            this.loadPermissionsAsync(activity, new PermissionHelper.PermissionsLoadCallback() {
                @Override
                public void onPermissionsLoaded(List<String> permissions) {
                    Iterator<String> iterator = permissions.iterator();

                    // Each entry has the form "permission:description"
                    while (iterator.hasNext()) {
                        String s = iterator.next();
                        // For an entry "android.permission.CAMERA:camera", the key is
                        // "android.permission.CAMERA" and the value "camera"; any text after a
                        // second colon is dropped.
                        request.getPermissions().put(s.split(":")[0], s.split(":")[1]);
                    }

                    // The request goes back to the main thread, where the other requests and the
                    // results are handled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PermissionHelper.this.requestPermissionsCore(activity, request, showRationale, callback);
                        }
                    });
                }
            });
        } else {
            this.requestPermissionsCore(activity, request, showRationale, callback);
        }




    }

    /**
     * Chooses among four outcomes: queue behind a running request, grant at once when the map is
     * empty or every permission is held, post the rationale task, or open the system dialog with
     * the request's own code. The callback is stored under that code before any check, so
     * onRequestPermissionsResult can find it later.
     */
    public void requestPermissionsCore(Activity activity, final PermissionRequest request, boolean showRationale, final PermissionHelper.PermissionCallback callback) {
        // The Runnable captures the same arguments and calls this method again from requestNext,
        // where the flag is checked anew.
        if (requesting) {
            queuedRequests.add(new Runnable() {
                @Override
                public void run() {
                    requestPermissionsCore(activity, request, showRationale, callback);
                }
            });
            return;
        }
        this.activity = activity;
        final List<String> permissionList = new ArrayList<>();
        final int requestCode = request.getRequestCode();
        // A second request with the same code replaces the earlier callback.
        this.pendingCallbacks.put(requestCode, callback);
        Iterator<Map.Entry<String, String>> entries = request.getPermissions().entrySet().iterator();

        Iterator<String> permissions;
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            permissionList.add(entry.getKey());
        }

        if (permissionList.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            // Once one permission is missing, allGranted stays false and the rest are not checked;
            // with CAMERA held and RECORD_AUDIO missing, the result is false.
            boolean allGranted = true;
            permissions = permissionList.iterator();

            while (permissions.hasNext()) {
                String permission = permissions.next();
                if (allGranted)
                    allGranted = hasPermission(activity, permission);
            }

            // Immediate grants leave requesting false, so requestNext goes on to the next queued
            // request.
            if (allGranted) {
                callback.onPermissionGranted();
            } else if (showRationale) {
                // Posted rather than run directly, so the task runs after the current main-thread
                // work.
                requesting = true;
                (new Handler(Looper.getMainLooper())).post(new PermissionRationaleTask(this, activity, request, permissionList, requestCode, callback));
            } else {
                requesting = true;
                // The system's answer reaches this helper only through onRequestPermissionsResult,
                // called with this same code.
                ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), requestCode);
            }
        }


    }

    /**
     * Always false below API 23, where no runtime prompt exists.
     */
    public boolean shouldShowRationale(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public void showPermissionDocsView(Activity activity, String permission, String tips, PermissionDocsView.Callback callback) {
        Log.d(TAG, "showPermissionDocsView:" + permission);

        if (this.docsView != null)
            this.removeDocsView();


        // Not touch modal and not focusable, so touches outside the overlay and key input still
        // reach the activity beneath, while outside touches are reported to the view.
        int layoutFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.flags = layoutFlags;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Puts the activity's own window into fullscreen as well.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.docsView = new PermissionDocsView(activity, permission, tips, layoutParams);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindowManager().addView(docsView, layoutParams);
            }
        });
    }

    /**
     * Drops all waiting callbacks and queued requests without calling them, and clears the flag so
     * the next request runs at once.
     */
    public void reset() {
        this.docsView = null;
        this.dialog = null;
        this.pendingCallbacks.clear();
        this.queuedRequests.clear();
        this.requesting = false;
        this.activity = null;
    }

    /**
     * Ends the request in progress and starts the queued ones in order, until one of them waits
     * for an answer or none is left.
     */
    public void requestNext() {
        requesting = false;
        Runnable next;
        // Example: the queue holds A and B, both already granted; A runs and leaves requesting
        // false, so B runs too. If A instead reaches the system dialog, requesting turns true and
        // B stays queued.
        while (!requesting && (next = queuedRequests.poll()) != null) {
            next.run();
        }
    }

    /**
     * Builds the message from the request's descriptions, one bulleted line each, and shows it in
     * a dialog that does not close on outside touches.
     */
    void showDocsDialog(final Activity activity, PermissionRequest request, final DocsDialogCallback callback) {
        StringBuilder message = new StringBuilder("您需要允许我们访问以下权限：\r\n");

        for (Iterator<Map.Entry<String, String>> iterator = request.getPermissions().entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            // Permissions with an empty description stay in the request but get no line in the
            // message.
            if (!entry.getValue().isEmpty()) {
                message.append("\t\t\t\t·\t");
                message.append(entry.getValue());
                message.append("\r\n");
            }
        }

        // Layout, background and view ids are looked up by name through ResourceHelper.
        this.dialog = (new CenterDialog(activity)).setWidthRatio(0.6F).setContentLayoutId(ResourceHelper.getInstance(activity).getLayoutId("ln_permission_docs_dialog"))
                .setBackgroundResId(ResourceHelper.getInstance(activity).getDrawableId("bg_circle_view")).setCancelOnOutside(false).setListener(new CenterDialog.DialogCreateListener() {
                    @Override
                    public void onCreated(CenterDialog dialog) {
                        ((TextView) dialog.findViewById(ResourceHelper.getInstance(activity).getViewId("tv_permission_docs"))).setText(message.toString());
                        ((Button) dialog.findViewById(ResourceHelper.getInstance(activity).getViewId("btn_permission_docs_cancel"))).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each button dismisses the dialog before calling the callback;
                                // the null check covers reset having cleared the field.
                                if (PermissionHelper.this.dialog != null)
                                    PermissionHelper.this.dialog.dismiss();

                                callback.cancel();
                            }
                        });
                        ((Button) dialog.findViewById(ResourceHelper.getInstance(activity).getViewId("btn_permission_docs_confirm"))).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (PermissionHelper.this.dialog != null)
                                    PermissionHelper.this.dialog.dismiss();

                                callback.onConfirm();
                            }
                        });
                    }
                });
        if (this.dialog != null)
            this.dialog.show();

    }

    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the asset on each call, and a read or parse failure gives false. An entry matches when
     * it contains the permission as a substring, so "android.permission.CAMERA:camera" matches
     * "android.permission.CAMERA".
     */
    public boolean isPermissionDeclared(Activity activity, String permission) {
        boolean declared = false;
        String declaredPermissionStr;
        try {
            declaredPermissionStr = this.readStream(activity.getResources().getAssets().open("permissions.json"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            declaredPermissionStr = "";
        }

        List<String> declaredPermissions = this.parseJsonList(declaredPermissionStr);

        if (declaredPermissions != null) {
            Iterator<String> iterator = declaredPermissions.iterator();

            while (iterator.hasNext()) {
                String declaredPermission = iterator.next();
                if (declaredPermission != null && permission != null && declaredPermission.contains(permission)) {
                    declared = true;
                    break;
                }
            }
        }

        return declared;
    }

    /**
     * Returns null on malformed JSON, and Gson also returns null for empty input, so callers
     * handle null.
     */
    private List<String> parseJsonList(String json) {
        try {
            return (new Gson()).fromJson(json, (new TypeToken<List<String>>() {
            }).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The callback runs on the new background thread from the finally block, so it fires once
     * whether or not loading failed.
     */
    private void loadPermissionsAsync(final Activity activity, final PermissionsLoadCallback callback) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> permissions = new ArrayList<>();
                // Falls back to the empty list when the file cannot be read or parsed, or is empty
                List<String> allPermissions = permissions;

                try {
                    InputStream inputStream = activity.getResources().getAssets().open("permissions.json");
                    String jsonPermission = readStream(inputStream, "UTF-8");
                    allPermissions = (new Gson()).fromJson(jsonPermission, (new TypeToken<List<String>>() {
                    }).getType());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onPermissionsLoaded(allPermissions == null ? permissions : allPermissions);
                }
            }
        })).start();
    }

    /**
     * Joins lines with "\r\n": lines "a" and "b" give "a\r\nb". The separator goes in only once
     * the builder holds text, so leading empty lines are dropped. Read and close errors come back
     * as RuntimeException.
     */
    public String readStream(InputStream is, String encoding) {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(is, encoding));

            String line;
            while ((line = br.readLine()) != null) {
                if (!"".equals(sb.toString())) {
                    sb.append("\r\n");
                }

                sb.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }

        }

        return sb.toString();
    }

    /**
     * Shows the dialog only when the system says a rationale should be shown; the negative button
     * just closes it.
     */
    public void showAlertDialog(Activity activity, String permission, String title, String message, DialogInterface.OnClickListener onClickListener) {
        if (shouldShowRationale(activity, permission))
            (new AlertDialog.Builder(activity)).setTitle(title).setMessage(message).setPositiveButton("确定", onClickListener).setNegativeButton("取消", null).create().show();
    }

    /**
     * Results for codes with no stored callback are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.pendingCallbacks.containsKey(requestCode)) {
            PermissionCallback callback = this.pendingCallbacks.get(requestCode);
            boolean permissionGranted = true;
            // An empty grantResults array leaves permissionGranted true and reports a grant.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }

            if (!permissionGranted) {
                List<String> deniedPermissions = new ArrayList<>();
                List<Boolean> neverAskAgain = new ArrayList<>();

                // neverAskAgain gets one entry for every permission in the result, granted ones
                // included, true when the system would not show a rationale; its indexes follow
                // permissions rather than deniedPermissions, and it stays empty when activity is
                // null.
                for (int index = 0; index < permissions.length; ++index) {
                    String permission = permissions[index];
                    if (this.activity != null)
                        neverAskAgain.add(!this.shouldShowRationale(this.activity, permission));

                    if (grantResults[index] != PackageManager.PERMISSION_GRANTED)
                        deniedPermissions.add(permission);
                }

                callback.onPermissionDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]), neverAskAgain.toArray(new Boolean[neverAskAgain.size()]));
            } else {
                callback.onPermissionGranted();
            }
        }

    }

    /**
     * Receives the outcome of one request, either immediately from requestPermissionsCore or later
     * from onRequestPermissionsResult.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied(String[] deniedPermissions, Boolean[] neverAskAgain);
    }

    /**
     * Called on the loader thread with a list that is never null.
     */
    interface PermissionsLoadCallback {
        void onPermissionsLoaded(List<String> permissions);
    }

    /**
     * Answer from the dialog built by showDocsDialog, given after the dialog is dismissed.
     */
    interface DocsDialogCallback {
        void onConfirm();

        void cancel();
    }
}
