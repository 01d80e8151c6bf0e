/*
 * Names timestamped JPEG files in a Pictures/eCore folder, creating the folder first.
 * getOutputMediaFileUri wraps the file as a file URI and turns a folder failure into null.
 */
package com.fentevo.watermelonecore.base.supportclasses;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names the files the camera writes its photos to, in the public Pictures folder.
 */
public class ImageCaptureClass {

    /**
     * The only media type that gets a file; any other value gives null once the folder exists.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    private static final String IMAGE_DIRECTORY_NAME = "eCore";

    public Uri getOutputMediaFileUri(int mediaType) {
        try {
            return Uri.fromFile(getOutputMediaFile(mediaType));
        } catch (IOException e) {
            // The caller gets null when the folder can't be created.
            return null;
        }
    }

    public File getOutputMediaFile(int mediaType) throws IOException {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        // Exists is checked first because mkdirs returns false for a folder that is already there.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            throw new IOException("Cannot create " + mediaStorageDir);
        }
        if (mediaType != MEDIA_TYPE_IMAGE) {
            return null;
        }
        // The name has one-second resolution, so two calls in the same second give the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
    }
}
