/*
 * Asks the server at /rebate/activity whether a rebate activity is open and, if so, builds a
 * RebateFloatView. Both public requests go through requestActivity, which reaches its listener
 * only for an open answer while the activity is alive. The one float added to a window is kept in
 * floatView, and ValroVanContext.is_show_yf is set while it is there. removeFloatView and reset
 * clear both, and showRebateFloat reopens the float's page.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.view.RebateFloatView;

/**
 * The rebate activity: the first-time countdown cover and the float over the game's window.
 */
public class RebateManager {

    private static RebateManager instance;
    /**
     * The float currently in a window, or null. requestRebate replaces it, and removeFloatView or
     * reset clears it.
     */
    private RebateFloatView floatView;

    public static synchronized RebateManager getInstance() {
        if (instance == null) {
            instance = new RebateManager();
        }
        return instance;
    }

    /**
     * params are name/value pairs for NetMsgHandler.createRequest. The task is not cancellable, so
     * OkHttpAsyncTask.stopAllHttpTask leaves it running.
     */
    private void requestActivity(final Activity activity, final RebateListener listener, String... params) {
        OkHttpAsyncTask<RebateActResponse> task = new OkHttpAsyncTask<>(new ResultCallback<RebateActResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(RebateActResponse response) {
                // Only data with open "1" counts. A closed activity, an error (onError does
                // nothing) or a finishing activity all end silently, so no view is built for a
                // window that is going away.
                if (response.data != null && "1".equals(response.data.getOpen()) && !activity.isFinishing()) {
                    listener.onOpen(response.data);
                }
            }

            @Override
            public void onError(ApiError error) {

            }
        }, RebateActResponse.class, activity, false);
        task.execute(NetMsgHandler.createRequest("/rebate/activity", params));
    }

    /**
     * When the app's rebate activity is open, the countdown cover shows (once per install).
     */
    public void requestCountDownCover(final Activity activity, String fusionAppId) {
        requestActivity(activity, new RebateListener() {
            @Override
            public void onOpen(RebateActResponse.Data data) {
                new RebateFloatView(activity);
            }
        }, "app_id", fusionAppId);
    }

    /**
     * When the role's rebate activity is open, the float is added to the activity's window;
     * auto_popup "1" opens its page at once.
     */
    public void requestRebate(final Activity activity, GameRoleBean role) {
        requestActivity(activity, new RebateListener() {
            @Override
            public void onOpen(RebateActResponse.Data data) {
                // Drops any earlier float first, so the window never holds two.
                removeFloatView(activity);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // TYPE_APPLICATION ties the float to the activity's own window. FLAG_NOT_FOCUSABLE
                // keeps key input with the game, and FLAG_LAYOUT_NO_LIMITS lets the float reach
                // past the screen edges.
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.y = RebateFloatView.TOP_MARGIN;
                // A missing popup_info gives an empty button text rather than a null.
                String buttonText = data.getPopup_info() == null ? "" : data.getPopup_info().getType();
                floatView = new RebateFloatView(activity, layoutParams, data.getUrl(), data.getReg_content(), data.getIs_red(),
                        data.getTk(), buttonText, data.getStyle(), data.getIs_vertical_open());
                activity.getWindowManager().addView(floatView, layoutParams);
                // Set only after addView succeeds; removeFloatView and reset clear it again.
                ValroVanContext.is_show_yf = true;
                if ("1".equals(data.getAuto_popup())) {
                    floatView.showWebDialog();
                }
            }
        }, "role_id", role.getRoleid(), "server_id", role.getServer_id(), "level", role.getLevel());
    }

    public void removeFloatView(Activity activity) {
        if (floatView != null) {
            // removeView can throw, for example when the view is no longer attached. The error is
            // logged and the state is cleared anyway.
            try {
                activity.getWindowManager().removeView(floatView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        reset();
    }

    /**
     * Forgets the float, whose activity is gone.
     */
    public void reset() {
        floatView = null;
        ValroVanContext.is_show_yf = false;
    }

    /**
     * Does nothing when no float is showing.
     */
    public void showRebateFloat() {
        if (floatView != null) {
            floatView.showWebDialog();
        }
    }

    public RebateFloatView getFloatView() {
        return floatView;
    }

    private interface RebateListener {
        void onOpen(RebateActResponse.Data data);
    }
}
