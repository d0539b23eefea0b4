/*
 * Computes ad banner dimensions and an image fit scale from raw pixel sizes, without keeping any
 * state.
 */
package com.library.utilities;

import java.util.HashMap;

/**
 * This class may contain all functions needed to Advertise integration
 *
 */
public class AdUtilities {

    public static HashMap<String, Integer> getAdvertisementSizeParams(float width, float height, float density) {
        int banner_width = (int) (width / density);
        // Pixels become density-independent units and the height loses 40 more; e.g. 1080x1920 at
        // density 3 gives 360 and 600, so "w" and "h" are both 360.
        int banner_height = (int) (height / density) - 40;
        int quadratic_banner = banner_width <= banner_height ? banner_width : banner_height;
        HashMap<String, Integer> params = new HashMap<>();
        params.put("w", banner_width);
        params.put("h", quadratic_banner);
        return params;
    }

    public static int getScaleAboutSize(float widthImg, float heightImg, float widthBox, float heightBox) {
        double percWidth = (widthBox / widthImg) * 100;
        double percHeight = (heightBox / heightImg) * 100;
        // Takes the smaller percentage so the image fits both ways, e.g. a 200x100 image in a
        // 100x100 box gives 50.
        int scale = percWidth > percHeight ? (int) (percHeight) : (int) (percWidth);
        return scale;
    }
}
