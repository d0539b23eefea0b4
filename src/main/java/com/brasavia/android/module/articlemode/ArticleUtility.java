/*
 * Turns a "boxes@metrics" string into integer rectangles. The part before '@' holds ';'-separated
 * boxes, each a comma list, and the part after holds comma-separated page metrics. Row 0 of the
 * result holds the scaled page width and height, and each later row holds one box's left, top,
 * right and bottom.
 */
package com.brasavia.android.module.articlemode;

import com.library.utilities.StringUtils;

public class ArticleUtility {
    /**
     * Returns null when coordinates is null or has no '@'. When the metrics have fewer than 19
     * values, every row is left as zeros.
     */
    static int[][] getBoxToExtractBitmapFromPdf(String coordinates) {
        int[][] boxes = null;
        if (coordinates != null) {
            String[] elements = coordinates.split("@");
            if (elements.length > 1) {
                String[] boxCoordinates = elements[0].split(";");
                int[] padding = StringUtils.convertStringArrayToIntArray(elements[1].split(","));
                boxes = new int[boxCoordinates.length + 1][4];
                if (padding != null && padding.length > 18) {
                    int pdLeft = padding[15];
                    int pdTop = padding[16];
                    int pdRight = padding[17];
                    int pdBottom = padding[18];
                    // These offsets are subtracted from each box's x and y before scaling.
                    int xEdi = padding[5] + padding[11] + padding[7];
                    int yEdi = padding[5] + padding[12] + padding[8];
                    // The division runs in floating point and is truncated to two decimals, so a
                    // padding[4] of 150 gives an epsilon of 2.08.
                    double epsilon = Math.floor(((padding[4] / 72.0) * 100)) / 100;
                    // The page is widened by the left and right padding, so rw maps page units to
                    // output pixels. With padding[0] and padding[2] both 612, no padding and an
                    // epsilon of 2.08, pW is 1272 and rw is about 2.078.
                    int wPage = padding[2] + pdLeft + pdRight;
                    int hPage = padding[3] + pdTop + pdBottom;
                    double pW = padding[0] * epsilon;
                    double pH = padding[1] * epsilon;
                    pW = Math.floor(pW);
                    pH = Math.floor(pH);
                    double rw = pW / wPage;
                    double rh = pH / hPage;
                    // Row 0 stores the width at index 1 and the height at index 3, while indexes 0
                    // and 2 stay zero.
                    boxes[0][0] = 0;
                    boxes[0][1] = (int) (pW - Math.floor((pdLeft + pdRight) * rw));
                    boxes[0][2] = 0;
                    boxes[0][3] = (int) (pH - Math.floor((pdBottom + pdTop) * rh));
                    for (int i = 0; i < boxCoordinates.length; i++) {
                        double x1 = 0;
                        double x2 = 0;
                        double y1 = 0;
                        double y2 = 0;
                        int[] coords = StringUtils.convertStringArrayToIntArray(boxCoordinates[i].split(","));
                        // A box needs at least five values, and its first value is not read.
                        // Shorter boxes become all zeros.
                        if (coords.length > 4) {
                            // Each product is floored separately, so the scaled left padding is
                            // removed after rounding down.
                            x1 = Math.floor((coords[1] + pdLeft - xEdi) * rw) - Math.floor(pdLeft * rw);
                            y1 = Math.floor((coords[2] + pdTop - yEdi) * rh) - Math.floor(pdTop * rh);
                            x2 = Math.floor((coords[3] + padding[13]) * rw);
                            y2 = Math.floor((coords[4] + padding[14]) * rh);
                            // A box starting left of the edge is clipped there. If the shifted x
                            // is -10 and coords[3]+padding[13] is 100, left becomes 0 and right
                            // becomes floor(90*rw).
                            if (coords[1] + pdLeft - xEdi < 0) {
                                x1 = 0;
                                x2 = Math.floor((coords[3] + padding[13] + (coords[1] + pdLeft - xEdi)) * rw);
                            }
                            if (coords[2] + pdTop - yEdi < 0) {
                                y1 = 0;
                                y2 = Math.floor((coords[4] + padding[14] + (coords[2] + pdTop - yEdi)) * rh);
                            }
                            int left = (int) x1;
                            int top = (int) y1;
                            int right = (int) x2;
                            int bottom = (int) y2;
                            boxes[i + 1] = new int[]{left, top, right, bottom};
                        } else {
                            boxes[i + 1] = new int[]{0, 0, 0, 0};
                        }
                    }
                }
            }
        }
        return boxes;
    }
}
