/*
 * Shows a title and a text in a dialog screen and tells a listener when it closes. The listener is
 * held in a static field between show and finish, because an Intent cannot carry it to the new
 * Activity. Only one listener is held at a time, so a second show before the first screen closes
 * replaces it.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the login or pay notice as a dialog; closing it calls the listener given to show.
 */
public class FusionNoticeDialogActivity extends BaseActivity {

    /**
     * Shared by every instance; set by show and cleared by finish.
     */
    private static OnCloseListener closeListener;

    public static void show(Context context, String title, String content, OnCloseListener listener) {
        closeListener = listener;
        Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // Goes through BaseActivity.start, so a non-Activity context also works.
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_fusion_notice_layout"));
        ((TextView) findViewById(id("tv_notice_title"))).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(id("tv_notice_content"))).setText(getIntent().getStringExtra("content"));
        finishOnClick("btn_notice_close");
    }

    @Override
    public void finish() {
        super.finish();
        // The field is read and cleared before the call, so the listener runs at most once per
        // show, even if finish is called again.
        OnCloseListener listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }
}
