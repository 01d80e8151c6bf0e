/*
 * Lets the user draw a signature with a finger and returns it to the caller as PNG bytes.
 * SignatureView gathers every touch into one Path, which onDraw strokes. The Done button reads
 * that same path field to refuse an empty signature. It then renders the whole view, background
 * included, into an ARGB_8888 bitmap of the view's current size and returns it through setResult.
 */
package com.fentevo.watermelonecore.base.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fentevo.watermelonecore.R;
import com.fentevo.watermelonecore.base.app.Application;
import com.fentevo.watermelonecore.base.supportclasses.StoreImageClass;


/**
 * The user signs with a finger. Done returns RESULT_OK with "status" "done" and "draw", the
 * drawing as PNG bytes; back returns nothing.
 */
public class SignatureActivity extends AppCompatActivity {

    /**
     * Bound in onCreate so the Done listener can read its path field directly.
     */
    SignatureView signature_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Signature");
        }
        signature_view = findViewById(R.id.signature_view);
        findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path nothing has been added to reports empty, so Done does nothing but toast
                // until the user has touched the view.
                if (signature_view.path.isEmpty()) {
                    Application.showToast("please sign signature");
                    return;
                }
                Bitmap bitmap = Bitmap.createBitmap(signature_view.getWidth(), signature_view.getHeight(), Bitmap.Config.ARGB_8888);
                // View.draw paints the background and then onDraw's strokes, and the bitmap
                // matches the view's size, so the stroke coordinates map one to one.
                signature_view.draw(new Canvas(bitmap));
                Intent data = new Intent();
                data.putExtra("status", "done");
                // PNG keeps the strokes lossless and keeps any transparent background.
                data.putExtra("draw", StoreImageClass.convertBitmapToByteArray(bitmap));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Draws the finger's strokes in black on its background.
     */
    public static class SignatureView extends View {
        /**
         * One path holds every stroke and is never reset, so strokes pile up for as long as the
         * view lives.
         */
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new stroke with moveTo so it isn't joined to the last one.
            // MOVE, UP and any other action extend it with lineTo.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the MOVE and UP events that follow DOWN keep
            // arriving here.
            return true;
        }
    }
}
