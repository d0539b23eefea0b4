/*
 * Starts the app under Robolectric through ReaderHost and prints a report of the start. The report
 * covers the screens opened, in order, and a PNG of each screen's window. It then shows the React
 * component and fonts of the first screen, the psetup values and stored preferences, the notices,
 * the URL the reader loaded, and the files written under the reader's files folder. Every value is
 * read from the one host after start returns, and host.stop in the finally block runs even when a
 * step of the report throws.
 */
package com.rennotra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.brasavia.android.module.object.Advertisements;
import com.facebook.react.ReactRootView;
import com.lorsavan.PSetup;
import com.library.preferences.SPEnter2;
import com.library.preferences.SPMainValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The start example: `mvn -B test -Dtest=StartApp` starts the program under Robolectric with the
 * content server replacement, prints each screen that opened and what it loaded, and saves a picture
 * of each screen under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the default (legacy) mode draws no text
public class StartApp {

    /**
     * The psetup keys printed one per line under the SplashActivity line, in this order, each with
     * whatever PSetup.get returns for it.
     */
    private static final String[] PSETUP_KEYS = {"pSetup", "paperName", "xpaper", "machine", "siteDomain",
            "layoutStyle", "subPath", "issue", "edition", "machineId"};

    @Test
    public void start() throws Exception {
        ReaderHost host = ReaderHost.start();
        try {
            StringBuilder screens = new StringBuilder();
            // Joins the screens' simple names with an arrow, none before the first because the
            // builder is still empty then, e.g. "MainActivity → SplashActivity → BrasaVia" in the
            // order StartFlowTest asserts.
            for (Activity screen : host.screens)
                screens.append(screens.length() == 0 ? "" : " \u2192 ").append(screen.getClass().getSimpleName());
            System.out.println("content server " + host.server.getBaseUrl() + "\nscreens: " + screens);
            for (Activity screen : host.screens)
                System.out.println("  picture of " + screen.getClass().getSimpleName() + ": " + picture(screen));
            // Index 0 is MainActivity and index 1 SplashActivity in the order host.screens keeps,
            // so the preference reads below go through the first screen as context.
            Activity main = host.screens.get(0);
            // The content frame's first child is cast to ReactRootView, so this throws
            // ClassCastException if MainActivity put any other view there.
            ReactRootView root = (ReactRootView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("MainActivity: React component " + root.getJSModuleName() + ", ActivityStarter.startBrasavia -> Opened");
            // Compared by identity: a font whose typeface is the platform's DEFAULT or
            // DEFAULT_BOLD object is reported as not found, any other as loaded from its
            // assets/fonts file.
            for (FontModel font : new FontModel[]{MainApplication.regular, MainApplication.medium, MainApplication.bold})
                System.out.println("  font " + font.getFont() + ": " + (font.getTypeface() == Typeface.DEFAULT || font.getTypeface() == Typeface.DEFAULT_BOLD
                        ? "not found, platform default" : "assets/fonts/" + font.getFileName()));
            // The splash screen is marked "(finished)" when isFinishing is true on the second
            // screen; the preference keys are used exactly as stored.
            System.out.println("SplashActivity" + (host.screens.get(1).isFinishing() ? " (finished)" : "") + ": psetup " + PSetup.getInstance().active() + " from " + SPMainValues.getString(main, "mainServer")
                    + ", machineId " + SPMainValues.getString(main, "machinedId"));
            for (String key : PSETUP_KEYS)
                System.out.println("  " + key + " = " + PSetup.getInstance().get(key));
            System.out.println("  stored: startupMode = " + SPEnter2.getString(main, "startupMode") + ", paperName = "
                    + SPEnter2.getString(main, "paperName") + ", siteDomain = " + SPEnter2.getString(main, "siteDomain")
                    + ", landingPageURL = " + SPEnter2.getString(main, "landingPageURL"));
            StringBuilder notices = new StringBuilder();
            // A null list of advertisements is taken as empty, so the notices line is then printed
            // with nothing after the colon.
            for (Advertisements ad : MainApplication.allAdvertisements == null ? new ArrayList<Advertisements>() : MainApplication.allAdvertisements)
                notices.append(notices.length() == 0 ? "" : ", ").append(ad.getName()).append(" (").append(ad.getType()).append(')');
            System.out.println("  notices: " + notices);
            System.out.println("BrasaVia: loaded " + host.loadedUrl());
            File files = host.reader.getFilesDir();
            // The same folder is passed as root and start, so every printed name is relative to
            // the reader's files folder.
            list(files, files);
        } finally {
            host.stop();
        }
    }

    /** Prints the files the start wrote, down to the first level below each folder. */
    private static void list(File root, File dir) {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File f : children) {
            // A name without "/" belongs to a top-level folder, so only those are entered: for
            // "exec/" its entries such as "exec/ipad.php" are printed, while a deeper folder is
            // shown only with its file count.
            String name = root.toPath().relativize(f.toPath()).toString();
            if (f.isDirectory()) {
                System.out.println("  " + name + "/  (" + count(f) + " files)");
                if (!name.contains("/"))
                    list(root, f);
            } else {
                System.out.println("  " + name + "  " + f.length() + " bytes");
            }
        }
    }

    /**
     * Counts files at every depth below dir; folders themselves add nothing, and a folder whose
     * listFiles gives null counts as 0.
     */
    private static int count(File dir) {
        int n = 0;
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children)
            n += f.isDirectory() ? count(f) : 1;
        return n;
    }

    /** Draws the screen's window into target/start/<screen>.png; null when nothing was drawn. */
    private static String picture(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // A window not laid out yet has zero size, and Bitmap.createBitmap throws on a zero width
        // or height, so such a screen gets no picture.
        if (root.getWidth() == 0 || root.getHeight() == 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing relies on the class's native graphics mode; in the legacy mode the picture would
        // have no text.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, one file per screen class, so a later
        // run, or a second screen of the same class, overwrites it.
        File out = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(out)) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Gives the path with the window's size, e.g. "target/start/MainActivity.png (WxH)", for
        // the report line.
        return out.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")";
    }
}
