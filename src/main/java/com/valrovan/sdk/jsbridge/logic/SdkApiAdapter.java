/*
 * Exposes native actions to web pages through methods marked with ValroVanJavascriptInterface,
 * which a reflective dispatcher calls by name. openUrl hands http or https links to an external
 * browser activity. saveImg first asks for both storage permissions; when they are granted,
 * downloadImage fetches the bytes on a new thread and saveImageToGallery decodes them and writes a
 * JPEG into the shared image collection. The bound activity in mActivity is used for the
 * permission prompt, the browser launch and the denial toast, while the gallery write and its
 * success toast use SdkConfig.currentActivity instead.
 */
package com.valrovan.sdk.jsbridge.logic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.valrovan.sdk.common.SdkConfig;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.permission.PermissionHelper;
import com.valrovan.sdk.permission.PermissionRequest;

import java.io.OutputStream;
import java.util.HashMap;

public class SdkApiAdapter {

    protected final static String TAG = "js.method";

    /**
     * Set only by the constructor; openUrl and saveImg dereference it without a null check.
     */
    protected Activity mActivity;



    public SdkApiAdapter(Activity activity){
        this.mActivity = activity;
    }

    /**
     * 打开网址,用系统浏览器打开
     */
    @ValroVanJavascriptInterface
    public void openUrl(String url)
    {
        // Null input is ignored silently; blank or scheme-less strings fall through to the scheme
        // check below, where getScheme returns null and both comparisons reject it.
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Log.w(TAG, "openUrl: unsupported scheme " + scheme);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CATEGORY_BROWSABLE limits resolution to activities that declare they can be opened from
        // a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        mActivity.startActivity(intent);
    }

    /**
     * 保存图片
     */
    @ValroVanJavascriptInterface
    public void saveImg(final String url){

        Log.d(TAG,"saveImg:"+url);
        //请求sd卡读写权限
        PermissionRequest request =  new PermissionRequest();
        // The map pairs each requested permission with a description string, and both permissions
        // go into one request.
        HashMap<String,String> permssionsMap = new HashMap<>();
        permssionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE,"读取外部存储。");
        permssionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,"写入外部存储，用于保存vip客服二维码到本地。");
        request.setPermissions(permssionsMap);
        request.setRequestCode(10015);
        PermissionHelper.getInstance().requestPermissionsCore(mActivity, request, true, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                downloadImage(url);
            }

            @Override
            public void onPermissionDenied(String[] permissions, Boolean[] neverAskAgain) {
                // Only the first entry of neverAskAgain is checked, so the settings hint appears
                // only when that permission was permanently refused; every other denial ends
                // silently with no download.
                if(neverAskAgain[0]){
                    Toast.makeText(mActivity, "您还尚未授予存储权限，无法获取专属客服二维码，您可以在【设置】-【隐私】-【权限管理】-【存储】应用列表中选择该应用并打开存储权限。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void downloadImage(final String url){
        Log.d(TAG,"downloadImage");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client is built for each download; execute() blocks, which is why this
                    // runs on its own thread.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(url).build();
                    Response response = client.newCall(request).execute();
                    // Unsuccessful responses are dropped without a message, and any exception,
                    // including a malformed url rejected by the builder, is only printed.
                    if(response.isSuccessful()){
                        byte[] imgByte = response.body().bytes();
                        // The target activity is read from SdkConfig.currentActivity when the
                        // download finishes, not taken from mActivity.
                        saveImageToGallery(SdkConfig.currentActivity,imgByte);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private void saveImageToGallery(final Activity activity, byte[] imgByte) {
        Log.d(TAG,"saveImageToGallery");
        // decodeByteArray returns null for bytes that are not a decodable image; that null reaches
        // compress inside the try below, is caught there, and the inserted row is deleted.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0,imgByte.length);
        ContentResolver cr = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // Every save uses the same display name; how repeated saves are named is left to the media
        // provider.
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "ln_vip.jpg");// 文件名
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");// 文件类型
        // MediaStore date columns hold seconds, hence the millisecond clock divided by 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis()/1000);// 添加时间
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis()/1000);// 修改时间
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream os = cr.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();


            // The toast has to be posted to the UI thread because this method runs on the download
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "二维码已保存到相册中,请使用微信扫一扫添加客服。", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // On any failure the row inserted above is removed, so no empty gallery entry is left
            // behind.
            cr.delete(uri, null, null);
            e.printStackTrace();
        }
    }

}
