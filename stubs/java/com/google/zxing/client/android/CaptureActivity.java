package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the barcode scanner app's CaptureActivity (not published; this host has no camera):
 * the user chooses an image, zxing core decodes the barcode in it, and the text is returned in the
 * "_ZXING_BARCODE_" extra with RESULT_OK. Nothing found or nothing chosen gives RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    public static final String EXTRA_BARCODE = "_ZXING_BARCODE_";
    private static final int PICK_IMAGE = 1;

    public static boolean isScannerAvailable(Context context) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String text = null;
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            text = decode(data.getData());
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            // The caller's extras go back with the text: a form reads which field asked from them.
            setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra(EXTRA_BARCODE, text));
        }
        finish();
    }

    private String decode(Uri image) {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (IOException | NotFoundException e) {
            return null;
        }
    }
}
