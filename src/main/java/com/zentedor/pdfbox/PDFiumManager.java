/*
 * A lazily created singleton around one PdfiumCore, built with the first caller's context.
 * renderBmp opens the file, renders into a bitmap the size of the box and closes the document
 * before returning.
 */
package com.zentedor.pdfbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

/**
 * Crops boxes out of page 0 of a PDF, such as the pictures of an article in graphic mode.
 */
public class PDFiumManager {

  private static PDFiumManager instance;

  private final PdfiumCore core;

  private PDFiumManager(Context context) {
    core = new PdfiumCore(context);
  }

  public static synchronized PDFiumManager getInstance(Context context) {
    if (instance == null) {
      instance = new PDFiumManager(context);
    }
    return instance;
  }

  /**
   * Page 0 is drawn at pageWpx x pageHpx and the box of boxW x boxH at (left, top) is cut out of it,
   * all sizes multiplied by scale. Returns null on any failure.
   */
  public Bitmap renderBmp(Context context, String pdfPath, int left, int top, int pageWpx, int pageHpx, int boxW, int boxH, double scale) {
    try {
      PdfDocument mDoc = core.newDocument(
              context.getContentResolver().openFileDescriptor(Uri.fromFile(new File(pdfPath)), "r")
      );
      try {
        core.openPage(mDoc, 0);
        Bitmap bitmap = Bitmap.createBitmap((int) (boxW * scale), (int) (boxH * scale), Bitmap.Config.ARGB_8888);
        // Drawing the page at minus the box offset puts the box's corner at the bitmap origin, and
        // the rest is clipped. Example: left 100, top 200, box 300 x 150, page 1000 x 1400 and
        // scale 2 give a 600 x 300 bitmap with the page drawn at (-200, -400), sized 2000 x 2800.
        core.renderPageBitmap(mDoc, bitmap, 0,
                (int) (-left * scale), (int) (-top * scale),
                (int) (pageWpx * scale), (int) (pageHpx * scale));
        return bitmap;
      } finally {
        // Runs after the bitmap is chosen as the result, and also when rendering throws.
        core.closeDocument(mDoc);
      }
    } catch (Exception | OutOfMemoryError e) {
      return null;
    }
  }
}
