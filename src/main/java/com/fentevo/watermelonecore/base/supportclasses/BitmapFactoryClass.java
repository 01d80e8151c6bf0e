package com.fentevo.watermelonecore.base.supportclasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes image files at a reduced size and converts images to and from Base64.
 */
public class BitmapFactoryClass {

    public static final int REQUIRE_WIDTH = 300;
    public static final int REQUIRE_HEIGHT = 300;
    /**
     * Largest side of an uploaded image.
     */
    private static final int UPLOAD_SIZE = 1024;

    /**
     * Decodes the image file at filePath, sampled down by powers of two to no less than the given
     * size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap decodeSampledBitmapFromResourceForUpload(String filePath) {
        return decodeSampledBitmapFromResource(filePath, UPLOAD_SIZE, UPLOAD_SIZE);
    }

    /**
     * PNG bytes of the bitmap, as Base64.
     */
    public static String ByteToBase64StringConversion(Bitmap bitmap) {
        return ByteToBase64StringConversion(StoreImageClass.convertBitmapToByteArray(bitmap));
    }

    public static String ByteToBase64StringConversion(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public static Bitmap base64StringToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
