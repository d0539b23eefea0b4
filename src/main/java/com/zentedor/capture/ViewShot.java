/*
 * A UIBlock that React Native runs on the UI thread with the native view tree. execute resolves
 * the tag to a view and draws it scaled into a white bitmap. It then compresses the bitmap into
 * the output file and resolves or rejects the promise.
 */
package com.zentedor.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Snapshot of the view with the given tag, written as a JPEG to the output file for printing; the
 * promise resolves with the file's path, or rejects with the error.
 */
public class ViewShot implements UIBlock {

  private final int tag;
  private final double scale;
  private final ReadableMap size;
  private final double pdfQuality;
  private final File output;
  private final Promise promise;

  /**
   * @param scale      the snapshot's pixels per view pixel
   * @param size       {width, height} of the area to capture, in layout units (dp) as JavaScript
   *                   measures it; null captures the view as it is laid out
   * @param pdfQuality JPEG quality, 0 to 1
   */
  public ViewShot(int tag, double scale, ReadableMap size, double pdfQuality, File output, Promise promise) {
    this.tag = tag;
    this.scale = scale;
    this.size = size;
    this.pdfQuality = pdfQuality;
    this.output = output;
    this.promise = promise;
  }

  @Override
  public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
    try {
      View view = nativeViewHierarchyManager.resolveView(tag);
      float density = view.getResources().getDisplayMetrics().density;
      // Example: size {width: 100, height: 50} at density 2 gives 200 x 100 px, and scale 1.5 then
      // makes a 300 x 150 bitmap. The int casts cut off fractions.
      int width = size != null ? (int) (size.getDouble("width") * density) : view.getWidth();
      int height = size != null ? (int) (size.getDouble("height") * density) : view.getHeight();

      Bitmap bitmap = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // JPEG has no alpha: what the view leaves transparent prints white
      canvas.drawColor(Color.WHITE);
      // Scaling after the fill and before draw makes the view paint at scale without a new layout;
      // pdfQuality 0.8 later becomes JPEG quality 80.
      canvas.scale((float) scale, (float) scale);
      view.draw(canvas);

      FileOutputStream out = new FileOutputStream(output);
      try {
        bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (pdfQuality * 100), out);
      } finally {
        out.close();
        // Closed and recycled even if compress throws, and the promise resolves only after the
        // file is closed.
        bitmap.recycle();
      }
      promise.resolve(output.getPath());
    } catch (Exception | OutOfMemoryError e) {
      // An unknown tag, an unwritable file or a bitmap too large for memory all end here as a
      // rejection.
      promise.reject(e);
    }
  }
}
