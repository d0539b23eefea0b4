/*
 * Replacement for Pdfium Android's PdfDocument (the served library needs native code that cannot load on
 * the JVM; see PdfiumCore here): an open document, read by Apache PDFBox.
 */
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.FileInputStream;

public class PdfDocument {

    final PDDocument mDocument;
    final FileInputStream mFile;

    PdfDocument(PDDocument document, FileInputStream file) {
        mDocument = document;
        mFile = file;
    }
}
