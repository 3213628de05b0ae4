/*
 * Shows a rebate claim dialog tied to a floating view, and keeps a static list of registered
 * instances so that they can all be dismissed together. onCreate inflates the layout, and
 * initViews finds the views, prepares a custom toast and calls setListeners, which shows the
 * content text and binds the buttons. The get button sends a claim request built from rebateToken
 * and rebateType through an asynchronous task. The result is shown in the toast, and the dialog
 * then either switches to a next-target message with a know button or closes. Each button path
 * that closes the dialog also re-enables clicks on floatView.
 */
package com.valrovan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.common.ResultCallback;
import com.valrovan.sdk.dto.RedBateGetResponse;
import com.valrovan.sdk.exception.ApiError;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class RebateDialog extends AlertDialog {

    /**
     * The list is static, so it holds instances across the whole process until dismissAll clears
     * it. register adds entries without checking for duplicates.
     */
    private static List<RebateDialog> shownDialogs = new ArrayList<>();

    private Context context;
    private RebateFloatView floatView;
    private TextView contentText;
    private TextView toastText;
    private Button getButton, closeButton, knowButton;
    private Toast toast;
    private View toastView;

    /**
     * 桶内文字
     */
    private String content;
    private String rebateToken;
    private String rebateType;

    public RebateDialog(Context context, String content, RebateFloatView rebateFloatView, String rebateToken, String rebateType, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.content = content;
        this.rebateToken = rebateToken;
        this.rebateType = rebateType;
        this.floatView = rebateFloatView;
    }


    protected RebateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Callers add a dialog here so that dismissAll can close it later; the dialog never registers
     * itself.
     */
    public static void register(RebateDialog dialog) {
        shownDialogs.add(dialog);
        Log.e("lnsdk", "新增显示实例" + dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance().getLayoutId("ln_fusion_rebate_get_dialog"));
        initViews();
    }

    /**
     * Dismisses each registered dialog in list order and then empties the list. A later dismissAll
     * does nothing until new dialogs are registered.
     */
    public static void dismissAll() {
        if (shownDialogs != null) {
            for (int i = 0; i < shownDialogs.size(); i++) {

                shownDialogs.get(i).dismiss();
                Log.e("lnsdk", "关闭已显示的弹窗-" + i + shownDialogs.get(i));
            }
        }
        Log.e("lnsdk", "红包弹窗关闭完毕，清空红包数组");
        shownDialogs.clear();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        closeButton = (Button) findViewById(ResourceHelper.getInstance().getViewId("redBate_get_close"));
        contentText = (TextView) findViewById(ResourceHelper.getInstance().getViewId("dialog_content"));
        getButton = (Button) findViewById(ResourceHelper.getInstance().getViewId("get_redBate_btn"));
        knowButton = (Button) findViewById(ResourceHelper.getInstance().getViewId("get_redBate_know_btn"));

        // The toast uses an inflated custom layout, and toastText inside it is reused for every
        // message the claim request reports.
        toastView = LayoutInflater.from(this.context).inflate(ResourceHelper.getInstance().getLayoutId("ln_fusion_redbate_toast"), null);
        toast = new Toast(this.context);
        toastText = (TextView) toastView.findViewById(ResourceHelper.getInstance().getViewId("toast_content"));

        setListeners();
    }

    /**
     * 绑定数据到控件以及监听方法
     */
    private void setListeners() {

        // The content is set once here; a successful claim may later replace it with the
        // next-target text.
        contentText.setText(content);

        //点击退出弹出框
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Lets the floating view accept clicks again after the dialog closes.
                floatView.setIsCanClick(true);
            }
        });

        //点击知道了按钮退出弹出框
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                floatView.setIsCanClick(true);
            }
        });


        //领取红包
        getButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Each press creates a new task, so repeated presses send repeated claim requests.
                OkHttpAsyncTask redBateGetTask = new OkHttpAsyncTask<>(new ResultCallback<RedBateGetResponse>() {

                    @Override
                    public void onStart() {
                        Log.e("lnsdk", "onStart");
                    }

                    @Override
                    public void onComplete(RedBateGetResponse result) {
                        Log.e("lnsdk", result.data.getMsg());
                        // Code "0" means success. Any other code only shows the message in the
                        // toast and leaves the dialog as it is.
                        if (result.data.getCode().equals("0")) {

                            toast.setView(toastView);
                            toastText.setText(result.data.getMsg());
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(toastView);
                            toast.show();

                            // A non-empty next target keeps the dialog open, shows the target text
                            // and swaps the get button for the know button. A null or empty next
                            // target closes the dialog instead.
                            if (!(result.data.getNext_target() == null || result.data.getNext_target().equals("") || result.data.getNext_target().isEmpty())) {
                                Log.e("lnsdk", "领取-getNext_target-no-null" + result.data.getNext_target());
                                contentText.setText(result.data.getNext_target());
                                getButton.setVisibility(View.GONE);
                                knowButton.setVisibility(View.VISIBLE);
                            } else {
                                Log.e("lnsdk", "领取-getNext_target-null" + result.data.getNext_target());
                                dismiss();
                                floatView.setIsCanClick(true);
                            }

                        } else {
                            toast.setView(toastView);
                            toastText.setText(result.data.getMsg());
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(toastView);
                            toast.show();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        Log.e("lnsdk", error.getMessage());
                        toast.setView(toastView);
                        toastText.setText(error.getMessage());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(toastView);
                        toast.show();
                    }
                }, RedBateGetResponse.class, context, false);
                redBateGetTask.setCancelAble(false);
                // NetMsgHandler builds the request body from the token and type passed to the
                // constructor.
                redBateGetTask.execute(NetMsgHandler.createRedBateGetRequest(rebateToken, rebateType));
            }
        });
    }
}
