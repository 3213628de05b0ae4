/*
 * Shows an agreement dialog with agree and cancel buttons and, when a URL is given, a WebView that
 * loads that URL. onCreate makes the dialog non-cancelable, inflates the layout and calls
 * initViews. initViews configures the WebView, hides any button whose text is null or empty, and
 * routes each button press to the ProtocolCallback before dismissing. While the user browses, a
 * back icon appears once the page differs from the starting URL. Pressing it steps back through
 * WebView history, or calls onClose and closes the dialog when no history is left.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.util.StringUtil;

/**
 * 启动协议
 */

public class ProtocolDialog extends AlertDialog {

    public static final String PROTOCOL_KEY = "agree_protocol";

    private Button agreeButton, cancelButton;

    private ProtocolCallback listener;

    /**
     * Kept apart from the dialog's own context; it is used to resolve resources and to start
     * activities for external links.
     */
    private Activity activity;

    private String url;
    private String agreeText;//同意按钮文案
    private String cancelText;//关闭按钮文案

    private WebView webView;

    private ImageView backView;

    /**
     * When url is null or empty, initViews keeps the WebView hidden; the buttons still close the
     * dialog and call the listener.
     */
    public ProtocolDialog(Activity context, String url, String agreeText
            , String cancelText, ProtocolCallback listener) {
        super(context);
        this.listener = listener;
        this.url = url;
        this.agreeText = agreeText;
        this.cancelText = cancelText;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together these stop outside touches and the back key from closing the dialog, so it
        // closes through its own buttons or the back icon.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        setContentView(ResourceHelper.with(activity).getLayoutId("ln_fusion_protocal_layout"));
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(ResourceHelper.with(activity).getViewId("ln_fusion_notice_content_web"));
        agreeButton = (Button) findViewById(ResourceHelper.with(activity).getViewId("ln_fusion_protocal_agree"));
        cancelButton = (Button) findViewById(ResourceHelper.with(activity).getViewId("ln_fusion_protocal_cancel"));
        backView = (ImageView) findViewById(ResourceHelper.with(activity).getViewId("ln_fusion_imv_protocol_back"));

        // The WebView is hidden by default, and only a non-empty url makes it visible below. The
        // back icon starts INVISIBLE, so it still takes up its space in the layout.
        webView.setVisibility(View.GONE);
        backView.setVisibility(View.INVISIBLE);

        //如果不为空,显示WebView
        if (!StringUtil.isEmpty(this.url)) {
            //显示WebView
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // The app cache files go under the app's private "database" directory.
            String cacheDirPath = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            settings.setAppCachePath(cacheDirPath);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setSupportZoom(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setBuiltInZoomControls(false);

            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });

            //设置网络监听
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String tempUrl) {
                    // An http(s) link stays inside the WebView. Any other link is handed to
                    // another app.
                    if (tempUrl.startsWith("http")) {  //打开的是应用内链接
                        // The back icon is hidden on the starting URL and shown on any other http
                        // page, so it appears only after the user has navigated away.
                        if (tempUrl.equals(url)) {
                            backView.setVisibility(View.GONE);
                        } else {
                            backView.setVisibility(View.VISIBLE);
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {  //打开的是应用外链接,调起第三方应用进行渲染
                        backView.setVisibility(View.GONE);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempUrl + (tempUrl.contains("?") ? "&" : "?") + "appid=" + SdkConfig.appId
                                + "&ad_ver=" + SdkConfig.fusionAdVersion));
                        // If no app can handle the link, the exception is only printed, and the
                        // WebView is still told the load was handled.
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning true stops the WebView from trying to load the non-http link
                        // itself.
                        return true;
                    }
                }
            });

            webView.setDrawingCacheEnabled(false);
            webView.loadUrl(url);
        }

            // A null or empty label hides the button entirely instead of showing it blank.
            if (null == this.agreeText || "".equals(this.agreeText)) {
                agreeButton.setVisibility(View.GONE);
            } else {
                agreeButton.setText(this.agreeText);
            }

            if (null == this.cancelText || "".equals(this.cancelText)) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setText(this.cancelText);
            }

            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; the dialog still closes when none was given.
                    if (null != listener) {
                        listener.onAgree();
                    }
                    ProtocolDialog.this.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onClose();
                    }
                    ProtocolDialog.this.dismiss();
                }
            });

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press goes back one page, and the icon hides once no earlier page
                    // remains. A press with no history acts like the cancel button.
                    if (webView.canGoBack()) {
                        webView.goBack();

                        if (!webView.canGoBack()) {
                            backView.setVisibility(View.GONE);
                        }
                    } else {
                        if (null != listener) {
                            listener.onClose();
                        }
                        ProtocolDialog.this.dismiss();
                    }
                }
            });


    }

    /**
     * Receives the user's choice. onClose is used both for the cancel button and for backing out
     * past the first page.
     */
    public interface ProtocolCallback {
        void onAgree();

        void onClose();
    }
}
