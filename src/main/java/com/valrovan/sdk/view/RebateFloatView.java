/*
 * Floating rebate button, added to a WindowManager by the caller with the supplied layout params.
 * It can be dragged, snaps to the nearest side edge on release, and two seconds later collapses
 * into an edge image. onTouch dispatches down, move and up events to restore, moveWindow and
 * onTouchRelease, and all of them write the shared layoutParams and push them with
 * updateViewLayout. A tap, when clicking is allowed, opens the configured url in an
 * LnWebViewDialog. The single-argument constructor builds no view and only runs the first-launch
 * countdown dialog check.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.sdk.util.DeviceUtils;
import com.valrovan.sdk.util.PreferenceHelper;
import com.valrovan.sdk.util.ResourceHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 返利悬浮球
 */
public class RebateFloatView extends LinearLayout implements View.OnTouchListener, View.OnClickListener {

    private static final String TAG = RebateFloatView.class.getSimpleName();

    private boolean onRightSide;
    private boolean dragging;
    // 悬浮窗口规范
    public static final int DEFAULT_WIDTH = 165;
    public static final int DEFAULT_HEIGHT = 176;
    public static final int TOP_MARGIN = 135;
    public static final int BOTTOM_MARGIN = 85;
    /**
     * True once the hide timer has swapped in the edge image. The next ACTION_DOWN restores the
     * normal icon.
     */
    private boolean hidden;
    private float rawX;
    private float rawY;
    /**
     * Raw screen position at ACTION_DOWN, compared with the release point to tell a drag from a
     * tap.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    private RebateDialog rebateDialog;
    private CountdownDialog firstDialog;

    /**
     * Always sets x to 0 or the screen width, depending on onRightSide. Only when moveToRight is
     * true does it also switch to the side-specific edge image, mark the view hidden, and stop the
     * redbag animation.
     */
    private void setHidePosition(boolean moveToRight) {
        layoutParams.x = onRightSide ? DeviceUtils.getScreenWidth(activity) : 0;
        if (moveToRight) {
            if (style.equals("redbag")) {
                icon.setImageResource(ResourceHelper.getInstance().getDrawableId(onRightSide ? "ln_fusion_rebate_small_right" : "ln_fusion_rebate_small_left"));
            } else if (style.equals("default")) {
                icon.setImageResource(ResourceHelper.getInstance().getDrawableId(onRightSide ? "lnfusion_default_float_right" : "lnfusion_default_float_left"));
            }
            hidden = true;
            if (style.equals("redbag")){
                animation.stop();
            }

        }

    }
    private WindowManager windowManager ;
    private WindowManager.LayoutParams layoutParams;
    private Activity activity;

    private float touchY;
    private float touchX;
    private int statusBarHeight;
    private ImageView icon;
    private AnimationDrawable animation;
    private TextView tipsView;
    private int orientation;
    private boolean clickable = true;

    private String url, tipsFlag, dialogTitle, dialogContent, buttonText, style, dialogFlag;

    public RebateFloatView(Activity context, WindowManager.LayoutParams layoutParams, String url, String dialogTitle, String tipsFlag, String dialogContent, String buttonText, String style, String dialogFlag) {
        super(context, null);
        Log.i("RebateFloatView", "url: " + url);
        // The window manager comes from the application context and is used for every position
        // update.
        this.windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.url = url;
        this.tipsFlag = tipsFlag;
        this.dialogTitle = dialogTitle;
        this.dialogContent = dialogContent;
        this.buttonText = buttonText;
        this.style= style;
        this.dialogFlag = dialogFlag;
        init(context, layoutParams);
    }

    public RebateFloatView(Activity activity) {
        super(activity, null);
        // This constructor does not call init, so layoutParams, style and the icon stay unset and
        // no touch or click listeners are attached.
        this.windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        checkFirstShow(activity);
    }

    private void checkFirstShow(Activity activity) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity, "deviceId");

        // The flag lives in the "deviceId" preference store. The countdown dialog appears only
        // while it is false, and the flag is written immediately after showing, so it appears once
        // per install.
        boolean isShowRed = preferenceHelper.getBoolean("isShowRed", false);
        if (isShowRed){
            Log.e("lnsdk", "非首次-红包是否显示-" + preferenceHelper.getBoolean("isShowRed", false));
        }else {
            firstDialog = new CountdownDialog(activity, ResourceHelper.getInstance().getStyleId("MyDialogStyle"));
            firstDialog.show();
            firstDialog.setCancelable(false);
            preferenceHelper.putBoolean("isShowRed",true);
            Log.e("lnsdk", "首次-红包是否显示-" + preferenceHelper.getBoolean("isShowRed", false));
        }
        Log.e("lnsdk", "" + DeviceUtils.getStatusBarHeight(activity));
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Activity context, WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        this.activity = context;
        this.statusBarHeight = DeviceUtils.getStatusBarHeight(context);
        Log.e(TAG,  "悬浮窗样式---" + style);
        // A null style becomes "default". Any value other than "redbag" or "default" inflates no
        // layout and leaves icon and tipsView null, which the touch and click paths would then
        // dereference.
        if (style == null) {
            style = "default";
        }
        if (style.equals("redbag")) {
            inflate(context, ResourceHelper.getInstance().getLayoutId("lnfusion_rebate"), this);
            tipsView = (TextView) findViewById(ResourceHelper.getInstance().getViewId("redbate_red_tips"));
            icon = (ImageView) findViewById(ResourceHelper.getInstance().getViewId("img_rebate"));
            animation = (AnimationDrawable) context.getResources().getDrawable(ResourceHelper.getInstance().getDrawableId("ln_fusion_rebate_gif"));
            animation.start();
            icon.setImageDrawable(animation);
            // The red tip badge is shown only when tipsFlag is exactly "1".
            if (tipsFlag != null && tipsFlag.equals("1")) {
                tipsView.setVisibility(VISIBLE);
            } else {
                tipsView.setVisibility(GONE);
            }
        } else if (style.equals("default")) {
            inflate(context, ResourceHelper.getInstance().getLayoutId("lnfusion_default"), this);
            icon = (ImageView) findViewById(ResourceHelper.getInstance().getViewId("img_float"));
            icon.setImageResource(ResourcesUtil.get().getDrawable("lnfusion_default_float"));
            tipsView = (TextView) findViewById(ResourceHelper.getInstance().getViewId("redbate_red_tips"));
            if (tipsFlag != null && tipsFlag.equals("1")) {
                tipsView.setVisibility(VISIBLE);
            } else {
                tipsView.setVisibility(GONE);
            }
        }
        setOnTouchListener(this);
        setOnClickListener(this);
        // This stored orientation is not used by the drag code, which reads the current
        // orientation on every event.
        orientation = this.activity.getResources().getConfiguration().orientation;//获取屏幕方向
    }

    public RebateFloatView getRebateFloatView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
            showWebDialog();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The return value tells the view whether the event was consumed. Only an ACTION_UP after
        // a real drag returns true.
        if (event == null) {
            return false;
        }
        rawX = event.getRawX();
        // Raw y is shifted by the status bar height so it is measured below the bar.
        rawY = event.getRawY() - statusBarHeight;

        boolean dragMove = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // Touching a collapsed button first snaps it back to its edge with the full icon
                // and restarts the animation before any drag begins.
                if (hidden) {
                    setHidePosition(false);
                    if (style.equals("redbag")) {
                        icon.setImageDrawable(animation);
                    } else if (style.equals("default")) {
                        icon.setImageResource(ResourceHelper.getInstance().getDrawableId("lnfusion_default_float"));
                    }
                    windowManager.updateViewLayout(this, layoutParams);
                    hidden = false;
                    if (style.equals("redbag")) {
                        animation.start();
                    }

                }
                break;

            case MotionEvent.ACTION_MOVE:
                moveWindow(event);
                break;

            case MotionEvent.ACTION_UP:

                onTouchRelease(event);
                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                touchX = touchY = 0;

                float disX = downRawX - upRawX;
                float disY = downRawY - upRawY;

                // Movement over 5 px on either axis counts as a drag. Returning true then consumes
                // the up event, so onClick does not fire. For example, down at (100, 500) and up
                // at (103, 502) is a tap, while up at (120, 500) is a drag.
                if (Math.abs(disX) > 5 || Math.abs(disY) > 5) {
                    dragMove = true;
                }
                break;
        }

        return dragMove;
    }

    public void setIsCanClick(boolean canClick) {
        clickable = canClick;
    }


    /**
     * 更换坐标
     */
    private void moveWindow(MotionEvent event) {
        // While dragging is true, a pending hide timer will not collapse the button.
        dragging = true;

        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the view's right edge follows the finger. y is measured from the
            // screen's vertical middle: rawY 700, touchY 40, screen height 1080 and view height
            // 160 give 700 - 40 - 540 + 80 = 200.
            layoutParams.x = (int) (event.getRawX() - getWidth());
            int windowHalf = DeviceUtils.getScreenHeight(activity) / 2;
            layoutParams.y = (int) (event.getRawY() - touchY - windowHalf + getHeight() / 2);

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the view is centered on the finger horizontally. For y, rawY 600, screen
            // height 2000 and a 60 px status bar give 600 - 1000 - 60 = -460.
            layoutParams.x = (int) (event.getRawX() - getWidth() / 2);
            int windowHalf = DeviceUtils.getScreenHeight(activity) / 2;
            layoutParams.y = (int) (event.getRawY() - windowHalf - statusBarHeight);
        }

        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 触摸释放
     */
    private void onTouchRelease(MotionEvent event) {
        int windowWidth = DeviceUtils.getScreenWidth(activity);
        // The side is chosen by the release point against the screen center. On a 1080 px wide
        // screen, a release at x 700 snaps to the right edge.
        onRightSide = event.getRawX() > windowWidth / 2;
        setHidePosition(false);

        int windowHeight = DeviceUtils.getScreenHeight(activity);

        switch (activity.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutParams.y = (int) (event.getRawY() - touchY - windowHeight / 2 + getHeight() / 2);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                layoutParams.y = (int) (event.getRawY() - windowHeight / 2 - statusBarHeight);
                break;
        }

        windowManager.updateViewLayout(this, layoutParams);
        dragging = false;
        // Every release restarts the two-second countdown to collapse the button.
        startHideTimer();
    }


    public Timer timer;
    public TimerTask timerTask;

    public void startHideTimer() {
        // Cancelling the previous timer means only the most recent release schedules a collapse.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the view update is posted to the main
                // looper. A failed update, such as on a view no longer attached, is only printed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!dragging) {
                            try {
                                setHidePosition(true);
                                windowManager.updateViewLayout(RebateFloatView.this, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 2000);
    }

    public void showWebDialog() {
        // clickable is checked again here because this method is public and can be called
        // directly, not only from onClick.
        if (clickable) {
            if (style.equals("redbag")) {
                tipsView.setVisibility(GONE);
            } else if (style.equals("default")) {
                tipsView.setVisibility(GONE);
            }
            // dialogFlag is passed as the web dialog's fullWidth value, so "1" gives a full-height
            // dialog in portrait.
            LnWebViewDialog dialog = new LnWebViewDialog(this.activity, url, dialogFlag);
            // An empty listener is still required, because LnWebViewDialog calls it
            // unconditionally in onCreate.
            dialog.setCancelOnOutside(false).setOnDialogListener(new LnWebViewDialog.OnWebDialogListener() {
                @Override
                public void onDialogReady(LnWebViewDialog dialog) {

                }
            }).show();
        }
    }

    private void showRebateDialog() {
        // Passes this view to the rebate dialog and makes it non-cancelable right after it is
        // shown.
        rebateDialog = new RebateDialog(this.activity, dialogTitle, this, dialogContent, buttonText, ResourceHelper.getInstance().getStyleId("MyDialogStyle"));
        rebateDialog.show();
        rebateDialog.setCancelable(false);
        Log.e("lnsdk", "" + DeviceUtils.getStatusBarHeight(activity));
    }
}
