/*
 * Shows a barcode scanner whose framing rectangle is as wide as the screen. Two image buttons
 * raise or lower its height in 10-pixel steps. The chosen height is kept as a string under
 * "height" in the ZoomPreference preferences and is reapplied the next time the screen opens. A
 * CaptureManager does the scanning. onCreate sets it up from the launching intent and starts
 * decoding, and each lifecycle callback is forwarded to it so the camera follows the activity.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.Size;
import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.app.Application;

public class CustomScannerActivity extends AppCompatActivity implements View.OnClickListener {
    BarcodeView zxing_barcode_surface;
    /**
     * Screen size in pixels, read once in onCreate; every frame size set here uses width as its
     * width.
     */
    int width = 0, height = 0;
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    ImageView imgZoomIn, imgZoomOut;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        try {
            sharedPreferences =this.getSharedPreferences(
                    "ZoomPreference", Context.MODE_PRIVATE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
            zxing_barcode_surface = findViewById(R.id.zxing_barcode_surface);
            imgZoomOut = findViewById(R.id.imgZoomOut);
            imgZoomIn = findViewById(R.id.imgZoomIn);
            if(sharedPreferences.contains("height")){
                // The height stored by an earlier zoom is applied at start.
                zxing_barcode_surface.setFramingRectSize(new Size(width, Integer.parseInt(sharedPreferences.getString("height", ""))));
            } else {
                // Without a stored height, the frame starts at the full screen height.
                zxing_barcode_surface.setFramingRectSize(new Size(width, height));
            }

            capture = new CaptureManager(this, barcodeScannerView);
            // Reads the scan options from the launching intent and any saved state before decode
            // starts scanning.
            capture.initializeFromIntent(getIntent(), savedInstanceState);
            capture.decode();
            imgZoomIn.setOnClickListener(this);
            imgZoomOut.setOnClickListener(this);

        } catch (Exception e) {
            Application.showToast("Exception: " + e.getMessage());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // capture is created in onCreate. These forwards keep its camera and scanning in step with
        // the activity.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; only keys it does not handle reach the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgZoomIn:
                // Capture is paused during the change and resumed after it, so the camera restarts
                // with the new frame size. Example: a frame 1920 high becomes 1930, and "1930" is
                // stored.
                capture.onPause();
                editor = sharedPreferences.edit();
                editor.remove("ZoomPreference");
                editor.commit();
                int totalheight = zxing_barcode_surface.getFramingRectSize().height;
                int largerHeight=totalheight+10;
                zxing_barcode_surface.setFramingRectSize(new Size(width, largerHeight));
                SharedPreferences.Editor editor = getSharedPreferences(
                        "ZoomPreference", Context.MODE_PRIVATE).edit();
                editor.putString("height", String.valueOf(zxing_barcode_surface.getFramingRectSize().height));
                editor.commit();
                capture.onResume();
                break;
            case R.id.imgZoomOut:
                capture.onPause();
                int height = zxing_barcode_surface.getFramingRectSize().height;
                int  smallerHeight=height-10;
                // Shrinking applies only while the result stays above the screen height. Example
                // with a 1920-pixel screen: 1940 becomes 1930, but 1925 would give 1915, so the
                // frame and the stored value stay unchanged. Capture is still paused and resumed
                // either way.
                if(smallerHeight>getResources().getDisplayMetrics().heightPixels) {
                    this.editor = sharedPreferences.edit();
                    this.editor.remove("ZoomPreference");
                    this.editor.commit();
                    zxing_barcode_surface.setFramingRectSize(new Size(width, smallerHeight));
                    SharedPreferences.Editor editor1 = getSharedPreferences(
                            "ZoomPreference", Context.MODE_PRIVATE).edit();
                    editor1.putString("height", String.valueOf(zxing_barcode_surface.getFramingRectSize().height));
                    editor1.commit();
                }
                capture.onResume();
                break;
        }
    }
}
