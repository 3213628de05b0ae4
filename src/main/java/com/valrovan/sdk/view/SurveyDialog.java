/*
 * Shows a non-cancelable survey popup with a transparent window background, a picture area and a
 * close icon. onCreate inflates the layout and calls initViews, which binds the clicks. Tapping
 * the picture opens linkUrl in another app through ACTION_VIEW, but only when linkEnabled is true.
 * The close icon is the only view that dismisses the dialog.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrovan.sdk.util.ResourceHelper;

/**
 * 联运玩家运营调查的弹窗界面
 */

public class SurveyDialog extends AlertDialog {

    private boolean linkEnabled;

    private String linkUrl;

    private Activity activity;

    private LinearLayout picLayout;
    private ImageView closeView;

    public SurveyDialog(Activity context, boolean linkEnabled, String linkUrl) {
        super(context);
        this.linkEnabled = linkEnabled;
        this.linkUrl = linkUrl;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        setContentView(ResourceHelper.with(activity).getLayoutId("ln_fusion_wenjuanpopup_dialog_layout"));
        // The transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        initViews();
    }

    private void initViews(){
        picLayout = (LinearLayout) findViewById(ResourceHelper.with(activity).getViewId("ly_wenjuanpopup_pic"));
        closeView = (ImageView) findViewById(ResourceHelper.with(activity).getViewId("img_wenjuanpopup_close"));

        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With linking disabled, the picture ignores taps. Opening the link does not close
                // the dialog.
                if(linkEnabled){
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(linkUrl);
                        intent.setData(url);
                        activity.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SurveyDialog.this.dismiss();
            }
        });
    }

}
