/*
 * Loads page bitmaps by looking first at a file on disk, then at an entry with the same name
 * inside an archive.zip next to it, and, for names BrasaViaUtil.isMidResText accepts, finally at a
 * PNG rendered from the page PDF and cached beside it. readImage drives that chain through
 * readImageFromZip and searchPngImage, which may unpack the PDF from the archive and call
 * extractPngFromPdf. readHRImage uses a separate archive whose name ends in text or graph.
 * Exceptions are printed and turn into a null bitmap, and decoding in readImage and
 * readImageFromZip that runs out of memory is tried once more after System.gc.
 */
package com.brasavia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasavia.android.BrasaVia;
import com.zentedor.pdf.RCTPdfUtilityModule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility to read big bitmaps (convert from pdf if necessary)
 */
public class BitmapUtil {

    /**
     * Function to get unscaled ARGB_8888 BitmapFactory.Options (used for the high resolution images)
     *
     * @return  BitmapFactory.Options
     */
    static BitmapFactory.Options getHighResConfig () {
        // Same settings as getImageConfig: inScaled false keeps the decoded size equal to the
        // file's pixels instead of scaling for screen density.
        BitmapFactory.Options config = new BitmapFactory.Options ();
        config.inScaled = false;
        config.inDither = false;
        config.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return config;
    }


    /**
     * Unscaled ARGB_8888 options used for the page images
     */
    private static BitmapFactory.Options getImageConfig () {
        BitmapFactory.Options config = new BitmapFactory.Options ();
        config.inScaled = false;
        config.inDither = false;
        config.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return config;
    }

    /**
     * Convert PDF into Bitmap
     *
     * @param fileWithPagePath
     * @return bitmap
     */
    private static synchronized Bitmap getImageFromPdf(String fileWithPagePath, int pagePosition) {

        // Synchronized on the class, so only one PDF page is rendered at a time. A negative
        // pagePosition makes the array read throw, which is caught and yields null.
        Bitmap bitmap = null;
        try {
            int totalDoubleTruckPages = BrasaVia.getInstance().doubleTrucks.length;
            // Positions past the end of doubleTrucks count as single pages.
            boolean currentPageIsDoubleTruck = pagePosition < totalDoubleTruckPages && BrasaVia.getInstance().doubleTrucks[pagePosition];

            float finalRatio = 1;
            HashMap<String,Integer> size = RCTPdfUtilityModule.getPageSize(BrasaVia.getInstance(), fileWithPagePath, 0);
            int screenWidth = BrasaVia.getInstance ().screenWidth;
            int screenHeight = BrasaVia.getInstance ().screenHeight;
            if (size != null) {
                int sizeWidth = size.get("width");
                int sizeHeight = size.get("height");

                float maxScreen = Math.max (BrasaVia.getInstance ().screenHeight, BrasaVia.getInstance ().screenWidth);
                float minScreen = Math.min (BrasaVia.getInstance ().screenHeight, BrasaVia.getInstance ().screenWidth);

                float ratioWidth =    (minScreen / (float)sizeWidth) * (currentPageIsDoubleTruck ? 2 : 1);
                float ratioHeight =   (maxScreen / (float)sizeHeight);
                finalRatio = Math.min(ratioWidth, ratioHeight);
            }

            int max_page_size = 1080;
            // Renders from fileWithPagePath with 1080 as max_page_size and the double-truck flag.
            bitmap = RCTPdfUtilityModule.generatePngThumbnail(BrasaVia.getInstance (), fileWithPagePath, 0, max_page_size, currentPageIsDoubleTruck);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Extract PNG file from PDF file
     *
     * @param pagePosition
     * @param pathToSavePng
     * @param filePdf pdf file of the page
     */
    public static Bitmap extractPngFromPdf(int pagePosition, String pathToSavePng, String filePdf) {
        // The bitmap is returned even if writing the PNG failed; when it is null nothing is
        // written.
        Bitmap bitmap = getImageFromPdf(filePdf, pagePosition);
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                // Overwrites any existing file at pathToSavePng.
                fos = new FileOutputStream(pathToSavePng);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }


    /**
     * Reads an image from the specified path. It looks for the the image also on the archive folder.
     *
     * @param fileName Image name to load
     * @return Bitmap
     */
    public static Bitmap readHRImage (String fileName) {
        Bitmap bitmap = null;
        try {
            // Example: /x/p1.gif is looked up in /x/archive.ziptext and /x/p1.jpg in
            // /x/archive.zipgraph; a name without a slash yields a bare archive name.
            String barcodePostfix = (fileName.endsWith (".gif")) ? "text" : "graph";
            String zipName = fileName.substring (0, fileName.lastIndexOf ("/")+1) + "archive.zip" + barcodePostfix;
            if (new File (fileName).exists ()) {
                bitmap = BitmapFactory.decodeFile (fileName, BitmapUtil.getHighResConfig());
                // There should be something wrong with the bitmap if it comes like null:
                if (bitmap == null) {
                    // A file that exists but does not decode is deleted, so a later call falls
                    // through to the archive.
                    new File (fileName).delete ();
                }
            } else if (new File (zipName).exists ()) {
                // Archive entries are looked up by bare file name, without folders.
                bitmap =  BitmapUtil.readImageFromZip(zipName, fileName.substring (fileName.lastIndexOf ("/")+1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Reads an image from the specified path. It looks for the the image also on the archive folder.
     *
     * @param fileName Image name to load
     * @param pagePosition
     * @return Bitmap
     */
    public static Bitmap readImage (String fileName, int pagePosition) {
        Bitmap bitmap = null;
        try {
            // Unlike readHRImage, a missing file is looked up in the plain archive.zip of the same
            // folder, e.g. /x/p1.jpg in /x/archive.zip.
            if (!new File(fileName).exists()) {
                // read from the archive
                String zipName = fileName.substring (0, fileName.lastIndexOf ("/")+1) + "archive.zip";
                String file = fileName.substring (fileName.lastIndexOf ("/")+1);
                bitmap = readImageFromZip(zipName, file);
                // Only when the archive gives nothing and the name passes isMidResText does it
                // fall back to rendering from PDF.
                if (bitmap == null && BrasaViaUtil.isMidResText(file)) {
                    try {
                        bitmap = searchPngImage(fileName, pagePosition, zipName);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        // One retry after asking for garbage collection; a second OutOfMemoryError
                        // leaves bitmap null.
                        System.gc();
                        try {
                            bitmap = searchPngImage(fileName, pagePosition, zipName);
                        } catch (OutOfMemoryError i) {
                            i.printStackTrace();
                        }
                    }
                }
            } else { //Load from disk
                try {
                    // A file on disk is decoded directly, with the same one-time retry on
                    // OutOfMemoryError.
                    bitmap = BitmapFactory.decodeFile(fileName, BitmapUtil.getImageConfig());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    try {
                        bitmap = BitmapFactory.decodeFile(fileName, BitmapUtil.getImageConfig());
                    } catch (OutOfMemoryError i) {
                        i.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads an image with specified path from the specified .zip file
     *
     * @param zipName The name of zip to load
     * @param fileName Images file names to load
     * @return Bitmap
     */
    public static Bitmap readImageFromZip (String zipName, String fileName) {
        Bitmap bitmap = null;
        ZipFile zipFile = null;
        try {
            if (!new File (zipName).exists ()) {
                // Checked first so a missing archive returns null without an exception being
                // printed.
                return null;
            }
            zipFile = new ZipFile (zipName);
            ZipEntry ze;
            ze = zipFile.getEntry (fileName);
            if (ze != null) {
                BufferedInputStream readStream = new BufferedInputStream (zipFile.getInputStream(ze));
                // Names ending in .zip come from readImage; the text and graph archives of
                // readHRImage take the high-res branch. Both option sets have the same values.
                if (zipName.endsWith(".zip")) {
                    try {
                        bitmap = BitmapFactory.decodeStream(readStream, null, BitmapUtil.getImageConfig());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        try {
                            bitmap = BitmapFactory.decodeStream(readStream, null, BitmapUtil.getImageConfig());
                        } catch (OutOfMemoryError i) {
                            i.printStackTrace();
                        }
                    }
                } else { // Load HD Images
                    try {
                        bitmap = BitmapFactory.decodeStream(readStream, null, BitmapUtil.getHighResConfig());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                        try {
                            bitmap = BitmapFactory.decodeStream(readStream, null, BitmapUtil.getHighResConfig());
                        } catch (OutOfMemoryError i) {
                            i.printStackTrace();
                        }
                    }
                }
            }
        } catch(Exception ze) {
            ze.printStackTrace();
        } finally {
            // Closing the ZipFile also closes the entry stream opened from it.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }



    /**
     * Extract Bitmap image from PDF file
     *
     * @param pagePosition
     */
    private static Bitmap searchPngImage(String fileName, int pagePosition, String zipName) {
        // The rendered PNG is cached at this path, so later calls decode it directly.
        String fileNamePng = BrasaViaUtil.getPngFileName(fileName);
        if ((!new File (fileNamePng).exists ())) {
            String filePdf = BrasaViaUtil.getPdfFileName(fileName);
            if (!new File (filePdf).exists ()) {
                if (new File (zipName).exists ()) {
                    // The PDF is unpacked from the archive only when it is not already on disk.
                    BrasaViaUtil.extractPdfFromZip (zipName);
                }
            }
            // The result is read back from the saved PNG below, so decodeFile gives null if
            // extraction wrote nothing.
            extractPngFromPdf(pagePosition, fileNamePng, filePdf);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(fileNamePng, getImageConfig());
        return bitmap;
    }

}
