/*
 * Shows one page of the strip as stacked layers: three mid-resolution images, a layer for
 * full-resolution images, a highlight view, and hotspot views added on top. setPageId resets every
 * layer for a new page. setScale positions and sizes the slot from BrasaVia's slot width, page
 * height and double-truck flags. Mid-resolution images are read synchronously in drawImage, while
 * full-resolution ones are queued on hrQueue and come back through handler, which drops results
 * meant for another page. The highlight and the hotspots are kept in page units and placed again
 * whenever the scale changes.
 */
package com.brasavia.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsavan.SharedFunctions;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.HighlightColor;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.MessageHandlerID;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One page slot of the reader's page strip. BrasaVia keeps three of them (view ids 0 to 2) and
 * hands each the page it shows; the web app then sends the page's images, highlight and hotspots.
 * Sizes and positions are in page units at scale 1 (slotWidth, pageHeight), times the scale.
 */
public class PageView extends RelativeLayout {
    // Mid-resolution image types (xcj_loadImage's imgtype), bottom to top: low, graphics, text.
    private static final String[] MID_RES_TYPES = {"LL", "LG", "LT"};

    /**
     * -1 means no page yet; setScale then treats the page as single width and gives it a negative
     * margin of one slot.
     */
    public int pageId = -1;
    public int pageWidth;
    public int pageHeight;
    public boolean isFullPage;
    public Rect clickedArea;

    private final ImageView[] midResImages = new ImageView[MID_RES_TYPES.length];
    private final RelativeLayout fullPageLayout;
    private final View highlight;
    private float[] highlightArea;
    private HashMap<String, String> fullPageParams;
    private boolean fullPageLoaded;

    // Full-resolution images are read on BrasaVia's hrQueue and shown here on the UI thread,
    // unless the slot has moved to another page or left full-page mode meanwhile.
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // arg1 is the page and arg2 the layer index, both captured when the read was queued. A
            // result is dropped if it belongs to an old page, arrives after full-page mode ended,
            // or targets a layer that clearFullPage has already removed.
            if (msg.what == MessageHandlerID.PAGEVIEW_ADD_FULL_PAGE_IMAGE && msg.arg1 == pageId && isFullPage
                    && msg.arg2 < fullPageLayout.getChildCount()) {
                ((ImageView) fullPageLayout.getChildAt(msg.arg2)).setImageBitmap((Bitmap) msg.obj);
            }
            return true;
        }
    });

    public PageView(Context context) {
        super(context);
        // Added first, so they sit below the full-page layer, the highlight and the hotspots,
        // which are added later and drawn over them.
        for (int i = 0; i < midResImages.length; i++) {
            midResImages[i] = addImageLayer(this);
        }
        fullPageLayout = new RelativeLayout(context);
        addView(fullPageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        highlight = new View(context);
        highlight.setVisibility(GONE);
        addView(highlight);
    }

    private static ImageView addImageLayer(ViewGroup parent) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        parent.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return image;
    }

    /**
     * Takes page pageId (an index into BrasaVia.pages) and drops what the slot showed before.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
        for (ImageView image : midResImages) {
            image.setImageDrawable(null);
        }
        // Cleared before clearFullPage, so a later setFullPage(true) has nothing stale to reload
        // until this page's full-resolution list arrives.
        fullPageParams = null;
        clearFullPage();
        removeExtras();
        deleteHighlight();
        // Comes last, so the slot moves to the new page's place and width once everything else has
        // been reset.
        setScale(BrasaVia.getInstance().actualScale);
    }

    /**
     * Places the page in the strip at the given scale: slot pageId, two slots wide for a double
     * truck. Margins are set as start margins too, so the strip runs from the right in RTL.
     */
    public void setScale(float scale) {
        BrasaVia nm = BrasaVia.getInstance();
        boolean doubleTruck = pageId >= 0 && pageId < nm.doubleTrucks.length && nm.doubleTrucks[pageId];
        pageWidth = nm.slotWidth * (doubleTruck ? 2 : 1);
        pageHeight = nm.pageHeight;
        // Example: slotWidth 500 at scale 0.5 with page 2 as a double truck gives a width of 1000
        // units, 500 pixels on screen, and a left margin of 2 × 500 × 0.5 = 500.
        int left = (int) (pageId * nm.slotWidth * scale);
        LayoutParams lp = new LayoutParams((int) (pageWidth * scale), (int) (pageHeight * scale));
        lp.setMargins(left, 0, 0, 0);
        lp.setMarginStart(left);
        setLayoutParams(lp);
        if (highlightArea != null) {
            placeHighlight(scale);
        }
        // Hotspots are given the page size in page units, not in pixels.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Extra) {
                ((Extra) getChildAt(i)).setStyle(pageWidth, pageHeight);
            }
        }
    }

    public void setFullPage(boolean fullPage) {
        isFullPage = fullPage;
        if (fullPage) {
            // Null reloads the last full-page list, if there is one, so entering full-page mode
            // again reads back the images that clearFullPage dropped.
            handleFullPage(null);
        } else {
            clearFullPage();
        }
    }

    /**
     * Draws a mid-resolution image (local://xc_getImage_draw): imgtype LL, LG or LT and localUrl,
     * the file as xcj_loadImage names it ("./newsmemvol/…"), read through BitmapUtil.readImage.
     */
    public void drawImage(HashMap<String, String> params) {
        // The type picks the layer, with LL at the bottom and LT on top. An unknown type or a
        // missing localUrl is ignored, and a null bitmap keeps the previous image.
        int layer = Arrays.asList(MID_RES_TYPES).indexOf(params.get("imgtype"));
        if (layer < 0 || params.get("localUrl") == null) {
            return;
        }
        Bitmap bitmap = BitmapUtil.readImage(localPath(params.get("localUrl")), pageId);
        if (bitmap != null) {
            midResImages[layer].setImageBitmap(bitmap);
        }
    }

    /**
     * Full-resolution images (local://xcj_loadFullpage): localUrl lists them, comma-separated and
     * bottom to top, each read through BitmapUtil.readHRImage (the file, or the page's
     * archive.ziptext / archive.zipgraph that xcj_loadFullPage fetched). They are shown while the
     * page is in full-page mode (zoom at zoomForHR or more); null shows the last ones given.
     */
    public void handleFullPage(HashMap<String, String> params) {
        if (params != null) {
            fullPageParams = params;
            clearFullPage();
        }
        // fullPageLoaded stops repeated calls from stacking a second set of layers; only
        // clearFullPage resets it.
        if (!isFullPage || fullPageLoaded || fullPageParams == null || fullPageParams.get("localUrl") == null) {
            return;
        }
        fullPageLoaded = true;
        // Example: "./x/a.jpg,./x/b.jpg" gives layer 0 below layer 1, and each is read by its own
        // queued task.
        String[] images = fullPageParams.get("localUrl").split(",");
        for (int i = 0; i < images.length; i++) {
            // Each layer is added here on the UI thread, so index i is its child index when its
            // image arrives.
            addImageLayer(fullPageLayout);
            final String path = localPath(images[i]);
            // Captured now because pageId may change before the task runs; the handler compares it
            // with the page the slot shows by then.
            final int page = pageId;
            final int layer = i;
            BrasaVia.getInstance().hrQueue.addTask(new Thread() {
                @Override
                public void run() {
                    handler.obtainMessage(MessageHandlerID.PAGEVIEW_ADD_FULL_PAGE_IMAGE, page, layer,
                            BitmapUtil.readHRImage(path)).sendToTarget();
                }
            });
        }
    }

    private void clearFullPage() {
        fullPageLayout.removeAllViews();
        fullPageLoaded = false;
    }

    // BrasaVia hands the parameters on decoded.
    private String localPath(String localUrl) {
        // substring(2) drops the leading "./", so "./newsmemvol/p.jpg" becomes the files
        // directory, a separator and "newsmemvol/p.jpg".
        return SharedFunctions.getFilesDirPath(getContext()) + File.separator + localUrl.substring(2);
    }

    /**
     * Highlights the area x, y, w, h (local://xc_highlight) in BrasaVia's highlight colour.
     */
    public void handleHighlight(HashMap<String, String> params) {
        try {
            // A missing value makes parseFloat throw just as a malformed one does; either way the
            // highlight is removed instead.
            highlightArea = new float[]{Float.parseFloat(params.get("x")), Float.parseFloat(params.get("y")),
                    Float.parseFloat(params.get("w")), Float.parseFloat(params.get("h"))};
        } catch (Exception e) {
            deleteHighlight();
            return;
        }
        HighlightColor color = BrasaVia.getInstance().highlightColor;
        if (color == null) {
            color = new HighlightColor();
        }
        highlight.setBackgroundColor(Color.argb(color.alpha, color.red, color.green, color.blue));
        placeHighlight(BrasaVia.getInstance().actualScale);
        highlight.setVisibility(VISIBLE);
    }

    private void placeHighlight(float scale) {
        // Example: x 100, y 50, w 200, h 40 at scale 0.5 gives a 100 × 20 pixel box at margins 50
        // and 25.
        LayoutParams lp = new LayoutParams((int) (highlightArea[2] * scale), (int) (highlightArea[3] * scale));
        lp.setMargins((int) (highlightArea[0] * scale), (int) (highlightArea[1] * scale), 0, 0);
        // The start margin copies the left one, so in RTL the box is measured from the right edge,
        // like the slot itself.
        lp.setMarginStart(lp.leftMargin);
        highlight.setLayoutParams(lp);
    }

    public void deleteHighlight() {
        highlightArea = null;
        highlight.setVisibility(GONE);
    }

    /**
     * Shows the page's hotspots (local://xc_showExtra): extralinks holds one hotspot per
     * ";"-separated entry, each "type,x,y,w,h,pageW,pageH,url[,icon]" as views.Extra reads it.
     */
    public void handleExtra(String extralinks, String issuePath, String label, String date, String edition) {
        removeExtras();
        for (String extraLink : extralinks.split(";")) {
            // Skips empty entries, such as the one between ";;", so an empty extralinks string
            // only clears the hotspots.
            if (extraLink.isEmpty()) {
                continue;
            }
            Extra extra = new Extra(extraLink.split(","), issuePath, BrasaVia.getInstance().highlightColor, label, edition, date);
            extra.setStyle(pageWidth, pageHeight);
            extra.setOnClickListener(extra);
            addView(extra);
        }
    }

    private void removeExtras() {
        // Walks backwards so that removing a child does not shift the ones still to be checked.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof Extra) {
                removeViewAt(i);
            }
        }
    }

    /**
     * Frees the full-resolution images; they are read again while the page stays in full-page
     * mode (BrasaVia.checkFullPage).
     */
    public void clearOnLowMemory() {
        clearFullPage();
    }
}
