/*
 * Tests the PDF utility native module as React holds it after MainActivity starts. pdfToPng must
 * render a PDF's page to a PNG scaled to a width limit, or hand back a PNG already in the
 * destination's folder, and reject when there is neither. print must snapshot the view with a
 * given tag into an image at the given size times the scale. The PDFs are built with PDFBox in a
 * temporary folder, options go in as native maps as JavaScript would send them, and each result is
 * read from a JsPromise's value or rejection.
 */
package com.zentedor.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.rennotra.JsPromise;
import com.rennotra.MainActivity;
import com.rennotra.MainApplication;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RCTPdfUtilityModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by pdfUtility, so a test must call it before using the activity, as the print test does
     * to add its view.
     */
    private MainActivity activity;

    /** The module as JavaScript reaches it, once MainActivity has started React. */
    private RCTPdfUtilityModule pdfUtility() {
        // setup runs the activity through create, start and resume, after which the React context
        // the module is taken from is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RCTPdfUtilityModule.class);
    }

    /** One red page of the given size in points. */
    private File pdf(String name, float width, float height) throws Exception {
        File file = folder.newFile(name);
        try (PDDocument document = new PDDocument()) {
            // PDRectangle sizes are in PDF points, so 400 by 600 gives a page with a 2:3 shape.
            PDPage page = new PDPage(new PDRectangle(width, height));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                // The non-stroking colour is the fill colour; with RGB 1, 0, 0 the rectangle
                // covering the whole page makes every rendered pixel red.
                content.setNonStrokingColor(1f, 0f, 0f);
                content.addRect(0, 0, width, height);
                content.fill();
            }
            document.save(file);
        }
        return file;
    }

    /**
     * Numbers go in as doubles, the way JavaScript numbers reach a native map; the returned
     * promise carries either the resolved path or the rejection.
     */
    private static JsPromise pdfToPng(RCTPdfUtilityModule module, String source, String destination, boolean doubleTruck) throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("source", source);
        options.put("destination", destination);
        options.put("isDoubleTruck", doubleTruck);
        options.put("pngWidthLimit", 200.0);
        JsPromise promise = new JsPromise();
        module.pdfToPng(Arguments.makeNativeMap(options), promise);
        return promise.await();
    }

    @Test
    public void pdfToPngRendersPageZeroAtTheWidthLimit() throws Exception {
        RCTPdfUtilityModule module = pdfUtility();
        // the screen's short side is 320 px: the limit of 200 sets the width, twice that for a double truck,
        // and the height keeps the page's proportions
        String[] sources = {pdf("page.pdf", 400, 600).getPath(), pdf("truck.pdf", 800, 600).getPath()};
        // The index is both the source and the flag: 0 renders page.pdf (400x600) alone, 200 wide
        // and 200*600/400 = 300 high; 1 renders truck.pdf (800x600) as a double truck, 400 wide
        // and 400*600/800 = 300 high.
        for (int doubleTruck = 0; doubleTruck < 2; doubleTruck++) {
            // Each case writes into its own folder, since a PNG already in the destination's
            // folder would be returned instead of rendered, as the next test shows.
            String destination = new File(folder.getRoot(), "png" + doubleTruck + "/low.png").getPath();
            JsPromise promise = pdfToPng(module, sources[doubleTruck], destination, doubleTruck == 1);
            assertEquals(destination, promise.value);
            Bitmap png = BitmapFactory.decodeFile(destination);
            assertEquals(200 * (doubleTruck + 1), png.getWidth());
            assertEquals(300, png.getHeight());
            // The centre lies inside the filled rectangle, so it must be pure red.
            assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        }
    }

    @Test
    public void pdfToPngReturnsAnExistingPngAndRejectsAMissingPdf() throws Exception {
        RCTPdfUtilityModule module = pdfUtility();
        // The PDF is never created, so every call below can only succeed by finding a PNG.
        String missingPdf = new File(folder.getRoot(), "missing.pdf").getPath();
        File page = folder.newFolder("page");
        File destination = new File(page, "low.png");
        // With no PDF and an empty folder there is nothing to return, so the promise is rejected.
        assertNotNull(pdfToPng(module, missingPdf, destination.getPath(), false).rejection);

        // Any PNG name in the destination's folder counts, even one holding plain text, and is
        // returned while low.png does not exist yet.
        File textPng = new File(page, "text.png");
        Files.write(textPng.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        assertEquals(textPng.getPath(), pdfToPng(module, missingPdf, destination.getPath(), false).value);

        // Once the destination itself exists it is returned in preference to text.png, and its
        // bytes are left as they were.
        Files.write(destination.toPath(), "low".getBytes(StandardCharsets.UTF_8));
        assertEquals(destination.getPath(), pdfToPng(module, missingPdf, destination.getPath(), false).value);
        assertEquals("low", new String(Files.readAllBytes(destination.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the view draws itself only with real graphics
    public void printSnapshotsTheViewWithTheTagAtTheGivenSize() throws Exception {
        RCTPdfUtilityModule module = pdfUtility();
        // the view JavaScript laid out under tag 9
        View view = new View(activity);
        // print's target of 9 must find this view by its id, as the view JavaScript laid out under
        // that tag.
        view.setId(9);
        view.setBackgroundColor(Color.BLUE);
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .addView(view, new ViewGroup.LayoutParams(100, 50));
        // Idling the main looper lets the layout give the view its 100 by 50 size before print
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> size = new HashMap<>();
        size.put("width", 100.0);
        size.put("height", 50.0);
        Map<String, Object> data = new HashMap<>();
        // A size of 100 by 50 at scale 2 is expected to give an image of 200 by 100 pixels.
        data.put("target", 9.0);
        data.put("scale", 2.0);
        data.put("size", size);
        data.put("pdfQuality", 0.9);
        JsPromise promise = new JsPromise();
        module.print(Arguments.makeNativeMap(data), promise);
        // Idling again lets work that print posted to the main thread finish before the promise is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(promise.rejection);
        byte[] bytes = Files.readAllBytes(new File((String) promise.value).toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(200, jpeg.getWidth());
        assertEquals(100, jpeg.getHeight());
        // The centre pixel of the 200 by 100 image; ranges rather than an exact Color.BLUE allow
        // for a lossy encoding at quality 0.9.
        int pixel = jpeg.getPixel(100, 50);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50 && Color.green(pixel) < 50);
    }
}
