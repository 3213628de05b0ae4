/*
 * Shows the server's real-name message and the play time left, then reports how the screen closed.
 * showCertUI turns the two server times into seconds left and packs everything into the Intent.
 * onCreate reads the values back into fields. finish hands them to the static callback kept in
 * CertResult, which must be set before the screen closes for anyone to hear of it.
 */
package com.valrovan.official.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valrovan.activity.BaseActivity;
import com.valrovan.official.vo.CertResult;

/**
 * The real-name (anti-addiction) notice: the server's message and the play time left. Closing it
 * calls the callback kept by CertResult.setCertCallback.
 */
public class CertActivity extends BaseActivity {

    private String certMsg;
    private boolean forbidOnline;
    private boolean showCertUi;

    /**
     * @param currentTime  the server's time, in seconds
     * @param expireTime   when the play time ends, in seconds
     * @param forbidOnline true when the player may not stay online
     * @param showCertUi   passed back to the callback as its first argument
     */
    public static void showCertUI(Context context, String certMsg, long currentTime, long expireTime, boolean forbidOnline, boolean showCertUi) {
        Intent intent = new Intent(context, CertActivity.class);
        intent.putExtra("cert_msg", certMsg);
        // The value is clamped at zero, so an expiry already past shows 0:00. For example, current
        // 1000 and expire 4725 give 3725 seconds.
        intent.putExtra("time_left", Math.max(0L, expireTime - currentTime));
        intent.putExtra("forbid_online", forbidOnline);
        intent.putExtra("show_cert_ui", showCertUi);
        start(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_cert_layout"));
        certMsg = getIntent().getStringExtra("cert_msg");
        forbidOnline = getIntent().getBooleanExtra("forbid_online", false);
        // The default is true when no extra is present, matching what showCertUI always sends.
        showCertUi = getIntent().getBooleanExtra("show_cert_ui", true);
        // Always stored, so the default 0 is used only when the screen was started without
        // showCertUI.
        long timeLeft = getIntent().getLongExtra("time_left", 0L);
        ((TextView) findViewById(id("tv_cert_msg"))).setText(certMsg);
        ((TextView) findViewById(id("tv_cert_time"))).setText(String.format("剩余游戏时间 %d:%02d", timeLeft / 60, timeLeft % 60));
        // Seconds are split into minutes and zero-padded seconds, so 3725 seconds shows as 62:05.
        finishOnClick("btn_cert_close");
    }

    /**
     * A close is normal only when the player may stay online.
     */
    @Override
    public void finish() {
        super.finish();
        CertResult.CertCallback callback = CertResult.getCertCallback();
        if (callback != null) {
            // The arguments are passed in order showCertUi, closeFloat = forbidOnline, nomalClose
            // = !forbidOnline, then certMsg. A player who may not stay online gets closeFloat true
            // and nomalClose false.
            callback.onClose(showCertUi, forbidOnline, !forbidOnline, certMsg);
        }
    }
}
