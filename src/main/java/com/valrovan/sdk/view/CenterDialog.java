/*
 * Builds a dialog centered on the screen whose content comes from a layout id supplied before it
 * is first shown. The fluent setters only store values; onCreate inflates the layout, calls the
 * optional creation listener, and then applyWindowParams applies the background, size and gravity.
 * Width and height are fixed in pixels when the ratio setters are called, so they must be called
 * before the dialog is created to take effect.
 */
package com.valrovan.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

public class CenterDialog extends AlertDialog {
    //内容布局
    private int contentLayoutId;
    //背景
    private int backgroundResId;

    /**
     * Null means no size was requested, and applyWindowParams then uses WRAP_CONTENT for that
     * dimension.
     */
    private Integer widthPx;
    private Integer heightPx;
    private Context context;

    private DialogCreateListener listener;

    public CenterDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CenterDialog setCancelOnOutside(boolean isCancel) {
        setCanceledOnTouchOutside(isCancel);
        return this;
    }

    public CenterDialog setContentLayoutId(int layoutId) {
        this.contentLayoutId = layoutId;
        return this;
    }

    /**
     * contentLayoutId must be set before show(), because it is inflated here. The listener runs
     * after setContentView, so it can look up views in the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayoutId);
        if (listener != null) {
            listener.onCreated(this);
        }
        applyWindowParams();
    }

    @Override
    public void show() {
        super.show();
        // AlertDialog marks its window as not focusable for input when its content has no editable
        // view. Clearing these flags after super.show() and asking for a visible soft input lets
        // fields in the custom layout open the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public CenterDialog setBackgroundResId(int resId) {
        this.backgroundResId = resId;
        return this;
    }

    /**
     * The screen width is read when this setter is called, for example 1080 px * 0.8 = 864 px. A
     * later rotation does not change the stored value.
     */
    public CenterDialog setWidthRatio(float ratio) {
        this.widthPx = (int) (getScreenWidth(context) * ratio);
        return this;
    }

    private int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public CenterDialog setListener(DialogCreateListener listener) {
        this.listener = listener;
        return this;
    }

    private void applyWindowParams() {

        if (backgroundResId != 0) {
            getWindow().setBackgroundDrawableResource(backgroundResId);
        }
        // A dim amount of 0 together with clearing FLAG_DIM_BEHIND leaves whatever is behind the
        // dialog undimmed.
        getWindow().setDimAmount(0.0f);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Assigning the fallback to the field means WRAP_CONTENT is kept for any later call.
        if (widthPx == null){
            widthPx = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        if (heightPx == null){
            heightPx = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        attr.width = widthPx;
        attr.height = heightPx;
        attr.gravity = Gravity.CENTER;
        getWindow().setAttributes(attr);
    }

    public CenterDialog setHeightRatio(float ratio) {
        this.heightPx = (int) (getScreenHeight(context) * ratio);
        return this;
    }

    private int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    //供外界使用
    public interface DialogCreateListener{
        void onCreated(CenterDialog dialog);
    }


}
