/*
 * Image helpers: a rotation matrix from a photo's EXIF orientation, proportional downscaling, and
 * PNG encoding. The PNG encoder is what SignatureActivity and BitmapFactoryClass use to get bytes.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class StoreImageClass {

    /**
     * The rotation that shows the photo at imagePath upright, from its EXIF orientation.
     */
    public static Matrix rotate(String imagePath) throws IOException {
        // A photo without the orientation tag reads as ORIENTATION_NORMAL and gets the identity
        // matrix.
        int orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        // Only the three pure rotations change the matrix; any other value, including mirrored
        // ones, leaves it as the identity.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        return matrix;
    }

    /**
     * Scales the image so that its larger side is at most maxSize, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (width <= maxSize && height <= maxSize) {
            // An image that already fits is returned as the same instance, not a copy.
            return image;
        }
        // Example: 4000x3000 with maxSize 1024 gives ratio 1.333, so the result is 1024x768. A
        // portrait 3000x4000 has ratio 0.75 and gives 768x1024. A square takes the else branch and
        // becomes 1024x1024.
        float ratio = (float) width / height;
        if (ratio > 1) {
            width = maxSize;
            // Math.max keeps a very wide or tall image from scaling to a zero side.
            height = Math.max(1, (int) (maxSize / ratio));
        } else {
            height = maxSize;
            width = Math.max(1, (int) (maxSize * ratio));
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
