/*
 * Shows a non-cancelable image popup described by a PicPopupResponse and reports the user's choice
 * through PopupCallback. onCreate inflates the layout and bindViews sets up a "don't show again"
 * checkbox according to push_close_type. loadPicture downloads the image on a background thread
 * and hands the bitmap to the UI thread. Tapping the image may open a link, while the close button
 * reports the checkbox state and dismisses the dialog.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.util.ResourceHelper;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PicPopupDialog extends AlertDialog {
    private Activity activity;
    private PicPopupResponse popupData;
    private ImageView picView;
    private ImageView closeButton;
    private CheckBox checkBox;
    private PopupCallback callback;

    public interface PopupCallback {
        void onPopupConfirm(String push_close_type, String ruleId);
        void onPopupConfirmWithCheck(String push_close_type, String ruleId, boolean isCheck);
    }

    public PicPopupDialog(Activity activity, PicPopupResponse popupData, PopupCallback callback) {
        super(activity);
        this.popupData = popupData;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside touches are both disabled, so the close button is the only way this
        // dialog dismisses itself.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        setContentView(ResourceHelper.getInstance(activity).getLayoutId("ln_fusion_picpopup_dialog_layout"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        bindViews();
    }

    private void bindViews() {
        picView = (ImageView) findViewById(ResourceHelper.getInstance(activity).getViewId("img_picpopup_pic"));
        closeButton = (ImageView) findViewById(ResourceHelper.getInstance(activity).getViewId("img_picpopup_close"));
        checkBox = (CheckBox) findViewById(ResourceHelper.getInstance(activity).getViewId("checkbox_picpopup_pic"));
        // "1" and "2" show the checkbox with a different label, and any other value, including
        // null, hides it. isChecked is still read on close when the box is hidden.
        if ("1".equals(popupData.data.getPush_close_type())) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(ResourceHelper.getInstance(activity).getStringId("ln_fusion_not_popup_today"));
        } else if ("2".equals(popupData.data.getPush_close_type())){
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(ResourceHelper.getInstance(activity).getStringId("ln_fusion_not_popup_this_time"));
        } else {
            checkBox.setVisibility(View.GONE);
        }
        loadPicture();
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image opens its url only when is_jump is 1. The confirm callback runs after
                // startActivity, so a failure to start the activity skips it. The dialog stays
                // open after a tap.
                if (popupData.data.getIs_jump() == 1) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(popupData.data.getUrl()));
                        activity.startActivity(intent);
                        callback.onPopupConfirm(popupData.data.getPush_close_type(), popupData.data.getRule_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_jump = 1 且 push_close_type = 0
                if (popupData.data.getIs_jump() == 1 && "0".equals(popupData.data.getPush_close_type())) {

                } else {
                    callback.onPopupConfirmWithCheck(popupData.data.getPush_close_type(), popupData.data.getRule_id(), checkBox.isChecked());
                }
                PicPopupDialog.this.dismiss();
            }
        });
    }

    private void loadPicture() {
        // A network read cannot run on the main thread, so the download and decode happen on a new
        // thread and only setImageBitmap is posted back to the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(popupData.data.getPic_url());
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution. RGB_565 uses 2 bytes per
                    // pixel instead of 4 and drops alpha, so a 1000x1000 image takes about 2 MB.
                    opt.inSampleSize = 1;
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    InputStream stream = url.openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream, null ,opt);
                    stream.close();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            picView.setImageBitmap(bitmap);
                        }
                    });
                } catch (MalformedURLException e) {
                    // A failed download or decode is only printed, and the image view stays empty.
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

}
