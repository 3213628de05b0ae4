/*
 * Shows a title-less, centered loading dialog with a transparent window background and a localized
 * "loading" text, built entirely in the constructor.
 */
package com.valrovan.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourceHelper;

public class ProgressDialog extends Dialog {
    public ProgressDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before content is set, which is why this runs before
        // initViews.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        initViews(context);
    }

    public void initViews(Context context) {
        // The layout is inflated with the application context and looked up through ResourceHelper
        // by name.
        View layout = View.inflate(context.getApplicationContext(), ResourceHelper.getInstance().getLayoutId("lnfusion_progress_layout"), null);
        setContentView(layout);
        // The back key dismisses the dialog, but touches outside it do not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        TextView textView = layout.findViewById(ResourceHelper.getInstance().getViewId("lnfusion_progress_txt"));
        textView.setText(ResourceHelper.getInstance().getContext().getString(ResourceHelper.getInstance().getStringId("lnfusion_loading")));
    }
}
