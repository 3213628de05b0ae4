/*
 * Shows a dialog with a minutes-and-seconds countdown that closes itself when the minute count
 * reaches zero. onCreate inflates the layout, and initViews finds the text views and buttons,
 * binds the two button listeners and posts the first timer message. The handler then posts itself
 * again every second and writes secondsLeft and minutesLeft into the two text views. Closing
 * through either button or through the timer clears all pending messages, so no later tick touches
 * the views.
 */
package com.valrovan.sdk.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourceHelper;

public class CountdownDialog extends AlertDialog {

    private Context context;
    private Button getButton, closeButton;
    private TextView minuteText, secondText;

    /**
     * Starting at 60 makes the first tick show 59; handleMessage adjusts the minute count on that
     * same tick.
     */
    private int secondsLeft = 60;
    private int minutesLeft = 5;
    private int messageWhat = 0;

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The very first tick lowers 5 to 4, so the display starts at 04:59 rather than 05:59.
            if (minutesLeft == 5) {
                minutesLeft--;
                minuteText.setText("0" + minutesLeft);
            }
            // Reached on the tick after one that showed 00. The seconds restart at 60 and one
            // minute is removed, so 04:00 is followed by 03:59. When the minute count becomes 0
            // the dialog closes instead: after 01:00 the display shows 00 minutes and then closes.
            if (secondsLeft <= 0) {
                secondsLeft = 60;
                minutesLeft--;
                minuteText.setText("0" + minutesLeft);
                if (minutesLeft == 0) {
                    CountdownDialog.this.dismiss();
                    timerHandler.removeCallbacksAndMessages(null);
                    return;
                }
            }
            secondsLeft--;
            // Single-digit seconds are padded with a leading zero. Minutes are always padded
            // because they only take the values 4 down to 0.
            if (secondsLeft >= 10) {
                secondText.setText(String.valueOf(secondsLeft));
            } else {
                secondText.setText("0" + secondsLeft);
            }
            // Scheduling the next tick here keeps the loop going until removeCallbacksAndMessages
            // clears it.
            sendEmptyMessageDelayed(messageWhat, 1000);
        }
    };

    public CountdownDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    protected CountdownDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance().getLayoutId("ln_fusion_rebate_get_dialog_new"));
        initViews();
    }


    /**
     * 绑定监听方法
     */
    private void bindListeners() {

        //点击领取按钮退出弹出框
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without this, the pending tick would keep rescheduling itself and updating the
                // views after the dialog closes.
                timerHandler.removeCallbacksAndMessages(null);
            }
        });

        //点击关闭按钮退出弹出框
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                timerHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        minuteText = (TextView) findViewById(ResourceHelper.getInstance().getViewId("ln_fusion_redbate_min"));
        secondText = (TextView) findViewById(ResourceHelper.getInstance().getViewId("ln_fusion_redbate_sec"));
        getButton = (Button) findViewById(ResourceHelper.getInstance().getViewId("get_redBate_btn_new"));
        closeButton = (Button) findViewById(ResourceHelper.getInstance().getViewId("close_redBate_btn_new"));

        bindListeners();
        // The countdown starts only after the views are found, because handleMessage writes to
        // minuteText and secondText.
        timerHandler.sendEmptyMessage(messageWhat);
    }
}
