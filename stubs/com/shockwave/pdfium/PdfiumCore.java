/*
 * Replacement for Pdfium Android's PdfiumCore: the served library needs native code that cannot load on
 * the JVM, so this one hands on to Apache PDFBox to measure pages and render them into Bitmaps.
 * Page sizes are those of the crop box; page rotation is not applied.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfiumCore {

    private final int mDpi;

    public PdfiumCore(Context context) {
        mDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The document keeps the file open; closeDocument closes it. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        FileInputStream file = new FileInputStream(fd.getFileDescriptor());
        return new PdfDocument(PDDocument.load(file), file);
    }

    /** PDFBox reads a page when it renders it, so there is nothing to open. */
    public void openPage(PdfDocument doc, int pageIndex) {
    }

    /**
     * Unlike Pdfium Android, which gives 0 for a page that has not been opened, this works without
     * a prior openPage call. It also works on any index here.
     */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) box(doc, index).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) box(doc, index).getHeight();
    }

    /** In pixels at the screen's density (a point is 1/72 inch). */
    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = box(doc, index);
        return new Size((int) (box.getWidth() * mDpi / 72), (int) (box.getHeight() * mDpi / 72));
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY, its top left corner at (startX, startY) of the
     * bitmap, on white; the bitmap's pixels outside that area stay as they were.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page's area with the background colour before it draws
        graphics.setBackground(Color.WHITE);
        graphics.translate(startX, startY);
        PDRectangle box = box(doc, pageIndex);
        try {
            new PDFRenderer(doc.mDocument).renderPageToGraphics(pageIndex, graphics,
                    drawSizeX / box.getWidth(), drawSizeY / box.getHeight());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            graphics.dispose();
        }

        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.mDocument.close();
            // closes the descriptor's file (ParcelFileDescriptor.close needs JDK internals on the JVM)
            doc.mFile.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static PDRectangle box(PdfDocument doc, int index) {
        return doc.mDocument.getPage(index).getCropBox();
    }
}
