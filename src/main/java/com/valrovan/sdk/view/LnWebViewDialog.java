/*
 * Shows a web page inside a dialog that is sized and placed by screen orientation, with a progress
 * bar, a close button and an error panel with a retry link. The constructor creates an
 * SdkApiAdapter. initWebView, run from onCreate, registers the adapter with the web view through
 * RxUtil, and cancel and dismiss unregister it. A global layout listener on the host activity's
 * content view turns outside-touch cancel off while the soft keyboard appears to be open. A
 * listener must be set through setOnDialogListener before show(), because onCreate calls it
 * without a null check.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.logic.SdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.util.DeviceUtils;
import com.valrovan.sdk.util.ResourceHelper;
import com.valrovan.sdk.util.WindowUtil;

/**
 * 类说明： webview 弹出 dialog
 */
public class LnWebViewDialog extends AlertDialog {

    private static final String TAG = LnWebViewDialog.class.getSimpleName();
    private View contentView;
    /**
     * Kept in a field so dismiss can detach the same instance from contentView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private OnWebDialogListener listener;
    private String url;
    private Activity activity;
    private LinearLayout errorLayout;
    private TextView retryText;
    /**
     * Only "1" changes behavior: in portrait it gives the dialog full height instead of half. It
     * must not be null when the device is in portrait, because equals is called on it.
     */
    private String fullWidth;
    private ProgressBar progressBar;

    public interface CloseListener {
        void close();
    }



    /**
     * @param activity
     * @param url      链接
     */
    public LnWebViewDialog(Activity activity, String url, String fullWidth) {
        super(activity);
        this.url = url;
        this.activity = activity;
        this.sdkApiAdapter = new SdkApiAdapter(activity);
        this.fullWidth = fullWidth;
        // Called in the constructor so the window is configured before the dialog is created.
        WindowUtil.configure(getWindow());
    }

    @Override
    public void cancel() {
        super.cancel();
        // Detaches the web view bridge registered in initWebView.
        RxUtil.get().unregister(sdkApiAdapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        RxUtil.get().unregister(sdkApiAdapter);
        if (contentView != null) {
            // Without this removal the listener stays on the activity's view tree after the dialog
            // is gone. contentView is null if onCreate never ran.
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    private SdkApiAdapter sdkApiAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 仅在 API 23 以上调用父类 onCreate
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // The check is strictly greater than M, so the parent onCreate runs only from API 24
            // upward.
            super.onCreate(savedInstanceState);
        }

        View v = LayoutInflater.from(activity).inflate(ResourceHelper.getInstance().getLayoutId("lnfusion_webview"), null);
        setContentView(v);

        // This is called with no null check, so showing the dialog without calling
        // setOnDialogListener throws.
        listener.onDialogReady(this);
        initWebView();
        Log.i(TAG, url);

    }

    @Override
    public void show() {
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void initWebView() {

        getWindow().setDimAmount(0.5f);
        setCanceledOnTouchOutside(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //沉浸式
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // In landscape the dialog is pinned top-left, for example 0.52 * 1920 = 998 px wide, at
        // full height. In portrait it sits bottom-left at full width: full height when fullWidth
        // is "1", otherwise half height, for example 2340 * 0.5 = 1170 px. Any other orientation
        // keeps the default size and gravity.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.gravity = Gravity.TOP | Gravity.START;
            params.width = (int) (DeviceUtils.getScreenWidth(activity) * 0.52);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (fullWidth.equals("1")) {
                params.gravity = Gravity.BOTTOM | Gravity.START;
                params.width = DeviceUtils.getScreenWidth(activity);
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.START;
                params.width = DeviceUtils.getScreenWidth(activity);
                params.height = (int) (DeviceUtils.getScreenHeight(activity) * 0.5);
            }


        }
        //虚拟按键隐藏联动：
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The low-profile flag dims the system bars while this window is shown.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // View ids are resolved by name through ResourceHelper, so these names must exist in the
        // lnfusion_webview layout.
        final LnJsWebView webView = findViewById(ResourceHelper.getInstance().getViewId("ln_webview_webview"));
        progressBar = findViewById(ResourceHelper.getInstance().getViewId("ln_webview_progress"));
        ImageView closeImg = findViewById(ResourceHelper.getInstance().getViewId("ln_webview_img_close"));
        retryText = findViewById(ResourceHelper.getInstance().getViewId("ln_webview_retry_connect_tv"));
        errorLayout = findViewById(ResourceHelper.getInstance().getViewId("ln_webview_error_ly"));

        retryText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
                // Reloads whatever page is current, not necessarily the initial url.
                webView.reload();
            }
        });

        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebErrorClient());
        // Connects the page's script bridge to sdkApiAdapter. cancel and dismiss undo this.
        RxUtil.get().register(webView, sdkApiAdapter);
        webView.loadUrl(url);

        // This is the activity's content view, not the dialog's, so keyboard detection measures
        // the activity window.
        contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);


        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the keyboard is judged open, a touch outside does not close the dialog.
                // Once it closes, outside touches cancel again, which overrides any earlier
                // setCancelOnOutside value.
                if (isKeyboardShown(contentView)) {
                    setCanceledOnTouchOutside(false);
                } else {
                    setCanceledOnTouchOutside(true);
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);


    }

    class WebErrorClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only host lookup, connect and timeout failures are handled. Every other error code
            // is ignored here.
            if (errorCode == ERROR_HOST_LOOKUP
                    || errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT) {

                // The error panel appears only while the page shown is the initial url, so
                // failures after navigating away show nothing.
                if (view.getUrl().equals(url)) {
                    Toast.makeText(activity, "加载网页失败 " + errorCode + ",请重试", Toast.LENGTH_SHORT).show();
                    showErrorView();
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Any response of 400 or above, for whatever resource, shows the error panel while
                // the displayed page is the initial url. Below Lollipop this does nothing.
                if (errorResponse.getStatusCode() >= 400) {
                    if (view.getUrl().equals(url))
                        showErrorView();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, url);
            // This single fixed address is handed to an external viewer instead of being loaded in
            // the dialog.
            if ("https://tb.53kf.com/code/client/YOUR_CLIENT_ID/1?custom_channel=hongbao".equals(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                Log.i(TAG, "客服-" + url);
                return true;
            }
            // The "http" prefix test already matches "https". Other schemes go to ACTION_VIEW, and
            // a missing handler only prints the exception.
            if (!url.startsWith("http") && !url.startsWith("https")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Log.i(TAG, "非http-" + url);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                view.loadUrl(url);
                Log.i(TAG, url);
            }
            // Returning true in every branch means the web view never navigates by itself; http(s)
            // links are reloaded explicitly through loadUrl.
            return true;
        }
    }


    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            if (progressBar != null) {
                progressBar.setProgress(progress);
                // The bar is hidden at exactly 100 and shown for any lower value.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
            }
            super.onProgressChanged(webView, progress);
        }
    }

    private void showErrorView() {
        errorLayout.setVisibility(View.VISIBLE);
    }

    public LnWebViewDialog setOnDialogListener(OnWebDialogListener listener) {
        this.listener = listener;
        return this;
    }

    private void hideErrorView() {
        errorLayout.setVisibility(View.GONE);
    }

    public LnWebViewDialog setCancelOnOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Treats the keyboard as shown when the visible frame ends more than 100 dp above the view's
     * bottom. For example, at density 3 the threshold is 300 px, so a 900 px gap counts as shown
     * and a 120 px gap does not.
     */
    private static boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    public interface OnWebDialogListener {
        void onDialogReady(LnWebViewDialog dialog);
    }

}
