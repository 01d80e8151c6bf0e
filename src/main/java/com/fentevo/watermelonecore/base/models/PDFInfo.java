/*
 * Plain data holder describing one PDF file: its name and path, a Bitmap image, creation date
 * string, size in a long, and its File.
 */
package com.fentevo.watermelonecore.base.models;

import android.graphics.Bitmap;

import java.io.File;

public class PDFInfo {

    public String PdfSimpleName;

    public String PdfAbsolutePath;

    public Bitmap PdfImage;

    public String PdfCreationDate;

    public long PdfSize;

    public File PdfAbsoluteFile;
}
