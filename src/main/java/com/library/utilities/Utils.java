/*
 * Static device helpers: connectivity, screen size classes and dimensions read from display
 * metrics, and a blocking image download. The download adds a default protocol through
 * StringUtils.addProtocolDefault and logs failures through the app logger.
 */
package com.library.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.lorsavan.Log;

import java.io.InputStream;
import java.net.URL;

public class Utils {

    private static final String TAG = "UTILS";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is not yet connected
        // all give false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * A tablet has a smallest width of at least 600dp, Android's bucket for 7-inch tablets.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * A ten-inch tablet has a smallest width of at least 720dp, Android's bucket for 10-inch
     * tablets.
     */
    public static boolean isTenInchTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * The screen diagonal in inches. Without a context the system's display metrics are used.
     */
    public static double getScreenDiagonalInches(Context context) {
        DisplayMetrics metrics = (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
        // Pixels divided by physical dots per inch give inches per side. For example, 1080 px at
        // 480 dpi is 2.25 in and 1920 px at 480 dpi is 4 in, so the diagonal is sqrt(2.25² + 4²) ≈
        // 4.59.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * Width and height of the screen in pixels.
     */
    public static int[] getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The values follow the current orientation, so width and height swap when the device
        // rotates.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Downloads and decodes an image on the calling thread; null on any failure.
     */
    public static Bitmap drawableFromUrl(String url) {
        // try-with-resources closes the stream on every path, and decodeStream gives null for data
        // that is not an image. On the main thread Android refuses the network call, and the catch
        // returns null.
        try (InputStream in = new URL(StringUtils.addProtocolDefault(url)).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.log(TAG, "drawableFromUrl " + url + " -> " + e.getMessage());
            return null;
        }
    }
}
