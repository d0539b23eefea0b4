/*
 * Implements the PdfUtility bridge module: pdfToPng renders a PDF page into a PNG file on a
 * background executor, and print snapshots a view into a cache file through a UI block. For
 * rendering, generatePngThumbnail opens the document with PdfiumCore and sizes a bitmap from the
 * screen width and a caller limit, getPageBitmap draws the page into it, and saveImage writes the
 * PNG and recycles the bitmap. The executor has one thread, so pdfToPng requests run one at a time
 * in arrival order, and one request's existence check and file write never overlap another's.
 */
package com.zentedor.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.zentedor.capture.ViewShot;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RCTPdfUtilityModule extends ReactContextBaseJavaModule {

  private ExecutorService executors = Executors.newFixedThreadPool(1);

  /**
   * print always writes to this one cache file name, and createTempFile deletes the previous file
   * first.
   */
  private static final String TEMP_FILE = "PrintArticleGraph.jpeg";


  public RCTPdfUtilityModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PdfUtility";
  }

  @ReactMethod
  public void pdfToPng(final ReadableMap options, final Promise promise){
    executors.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String source = options.getString("source");
          String destination = options.getString("destination");
          // pngWidthLimit caps the output width in pixels, and when isDoubleTruck is set both this
          // limit and the screen width are doubled.
          boolean isDoubleTruck = options.getBoolean("isDoubleTruck");
          int pngWidthLimit = options.getInt("pngWidthLimit");

          File destinationPng = new File(destination);

          // a "text.png" in the same folder is used instead when present
          String textPngPath = destination.replace(destinationPng.getName(), "text.png");
          File textPngFile = new File(textPngPath);

          // Existing files are returned without rendering, so a file left by an earlier call is
          // reused as it is.
          if(destinationPng.exists()){
            promise.resolve(destination);
          }else if(textPngFile.exists()){
            promise.resolve(textPngPath);
          }else {
            long startTime = System.currentTimeMillis();
            Log.d(getName(),"Start to generate png for " + source);
            Bitmap bitmap = generatePngThumbnail(getReactApplicationContext(), source, 0, pngWidthLimit, isDoubleTruck);
            long thumbnailGeneratedTime = System.currentTimeMillis();
            Log.d(getName(),"generated png for " + source + " in " + (float) (thumbnailGeneratedTime - startTime)/1000);

            // A null bitmap means generatePngThumbnail caught an exception or OutOfMemoryError and
            // returned null.
            if(bitmap != null) {
              saveImage(bitmap, destination);
              promise.resolve(destination);
            } else {
              promise.reject(new NullPointerException("Bitmap null"));
            }

            final long endTimeFunction = System.currentTimeMillis();
            Log.d(getName(),"finish to generate png for " + source + " in " + (float) (endTimeFunction - startTime)/1000);
          }

        } catch (Exception | OutOfMemoryError e) {
          promise.reject(e);
        }
      }
    });
  }

  /**
   * Returns the width and height of page 0 under the keys width and height, or null on any
   * exception or OutOfMemoryError.
   */
  public static HashMap<String, Integer> getPageSize(Context context, String pathFile, int pageIndex) {
    try {
      HashMap<String, Integer> pageSize = new HashMap<>();
      PdfiumCore core = new PdfiumCore(context);
      PdfDocument mDoc = core.newDocument(
              context.getContentResolver().openFileDescriptor(android.net.Uri.fromFile(new File(pathFile)), "r")
      );

      Size size = core.getPageSize(mDoc, 0);
      pageSize.put("width", size.getWidth());
      pageSize.put("height", size.getHeight());
      core.closeDocument(mDoc);
      return pageSize;
    } catch (Exception | OutOfMemoryError e){
      return null;
    }
  }

  public static Bitmap generatePngThumbnail(Context context, String pathFile, int pageIndex, int pngLimit, boolean isDoubleTruck) {
    try {
      PdfiumCore core = new PdfiumCore(context);
      PdfDocument mDoc = core.newDocument(
              context.getContentResolver().openFileDescriptor(android.net.Uri.fromFile(new File(pathFile)), "r")
      );

      // Pdfium needs the page opened before it can render it, and the page dimensions below are
      // read in points.
      core.openPage(mDoc, pageIndex);
      int renderWidth = core.getPageWidthPoint(mDoc, 0);
      int renderHeight = core.getPageHeightPoint(mDoc, 0);

      int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
      // Taking the smaller display side makes the base width the portrait width whatever the
      // current orientation.
      int screenWidth = Math.min( context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels);

      if(isDoubleTruck){
        screenWidth *= 2;
        pngLimit *= 2;
      }

      // Example: a 1080x1920 display with pngLimit 800 and isDoubleTruck gives min(1600, 2160) =
      // 1600 px wide, and a 612x792 pt page then gets scale 1600/612 ≈ 2.614 and height
      // (int)(2.614×792) = 2070.
      screenWidth = Math.min(pngLimit, screenWidth);

      float scale = (float) screenWidth / renderWidth;

      screenHeight = (int) (scale * renderHeight);

      // The limits equal the hints and the scale is 1, so the page is rendered to fill the bitmap
      // exactly.
      Bitmap bitmap = getPageBitmap(core, mDoc, pageIndex, screenWidth, screenHeight, screenWidth, screenHeight, 1);
      core.closeDocument(mDoc);
      return bitmap;
    } catch (Exception | OutOfMemoryError e){
      return null;
    }
  }

  /**
   * Creates an ARGB_8888 bitmap of the limit size times scale and renders the page at 0,0 with the
   * hint size times scale, so a hint smaller than the limit leaves the rest of the bitmap
   * transparent.
   */
  private static Bitmap getPageBitmap(PdfiumCore core, PdfDocument mDoc, int pageIndex, int spWidthLimit, int spHeightLimit, int dpWidthHintPx, int dpHeightHintPx, float scale) {
    Bitmap bitmap = Bitmap.createBitmap(
            (int) (spWidthLimit * scale),
            (int) (spHeightLimit * scale),
            Bitmap.Config.ARGB_8888
    );
    core.renderPageBitmap(
            mDoc, bitmap, pageIndex,
            0, 0,
            (int) (dpWidthHintPx * scale),
            (int) (dpHeightHintPx * scale)
    );

    return bitmap;
  }


  @ReactMethod
  public void print(ReadableMap data, Promise promise) {
    try {
      // Any earlier snapshot in the cache file is deleted before the UI block is queued.
      File tempFile = createTempFile(getReactApplicationContext());
      UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
      int viewTag = data.getInt("target");
      double quality = data.getDouble("scale");
      ReadableMap sizeOptions = data.getMap("size");
      double tmpPdfQuality = data.getDouble("pdfQuality");
      // The snapshot is taken later on the UI manager's queue, and ViewShot receives the cache
      // file and the promise.
      uiManager.addUIBlock(new ViewShot(viewTag, quality, sizeOptions, tmpPdfQuality, tempFile, promise));

    } catch (Throwable ex) {
      ex.printStackTrace();
      promise.reject("Failed to snapshot view tag ");
    }
  }



  public static void saveImage(Bitmap final_bitmap, String path) throws Exception {
    FileOutputStream out = null;
    Exception exception  = null;
    // An exception from writing, closing or recycling is held and rethrown after cleanup, and a
    // failure during cleanup replaces an earlier write failure.
    try {
      File file = new File(path);
      File directoryToCreate = new File(file.getParent());
      // Missing parent directories are created first so the output stream can open the file.
      if (!directoryToCreate.exists()) {
        directoryToCreate.mkdirs();
      }

      out = new FileOutputStream(file);
      // Alpha is enabled and premultiplication turned off before the lossless PNG encode, which
      // ignores the quality value of 100.
      final_bitmap.setHasAlpha(true);
      final_bitmap.setPremultiplied(false);
      final_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (Exception e) {
      exception = e;
    } finally {
      try {
        if (null != out) {
          out.close();
        }
        // The bitmap is recycled even when writing fails, so callers must not use it after this
        // method returns.
        if(final_bitmap != null && !final_bitmap.isRecycled()){
          final_bitmap.recycle();
        }
      } catch (Exception e) {
        exception = e;
      }
    }
    if (exception != null) throw exception;
  }

  @NonNull
  private File createTempFile(@NonNull Context context) {
    // Only the path is built here: the file is not created, and an earlier one is deleted if it
    // exists.
    String tmpFilePath = context.getCacheDir().getPath() + "/" + TEMP_FILE;
    File tmpFile = new File(tmpFilePath);
    if(tmpFile.exists())
      tmpFile.delete();
    return tmpFile;
  }


}
