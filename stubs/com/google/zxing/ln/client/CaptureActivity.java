package com.google.zxing.ln.client;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

/**
 * STAND-IN for the camera QR scanner (a device). The picture that stands in for the camera's view
 * is the file "scan.png" in the app's files directory; its QR code is decoded with zxing core and
 * the text comes back in the String extra "scan_result". No code found: RESULT_CANCELED, no data.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = BitmapFactory.decodeFile(new File(getFilesDir(), "scan.png").getPath());
        try {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("scan_result", text));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        // Finishing inside onCreate, with no camera preview, returns the result at once, whereas a
        // camera scanner stays open until it reads a code; a missing scan.png also ends as
        // RESULT_CANCELED, since the null bitmap throws inside the try.
        finish();
    }
}
