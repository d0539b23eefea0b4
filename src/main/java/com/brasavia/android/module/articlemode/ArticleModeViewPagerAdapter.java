package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.baoyz.widget.PullRefreshLayout;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.maz.usasport.R;
import com.brasavia.android.InAppBrowser;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.advertisements.AdvertisementService;
import com.brasavia.android.module.object.Advertisements;
import com.brasavia.android.module.object.ArticleModeFunctions;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.util.BitmapUtil;
import com.brasavia.android.util.BrasaViaUtil;
import com.zentedor.pdfbox.PDFiumManager;
import com.rennotra.MainApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

public class ArticleModeViewPagerAdapter extends PagerAdapter {

    /**
     * The list reference is kept as given, not copied. instantiateItem indexes it directly by
     * position, so it must not shrink while the pager is showing pages.
     */
    private ArrayList<Editorial> mPages;
    private Context mContext;
    private static final String TAG = "ARTICLE_MODE_ADAPTER";
    /**
     * Last font size set by a pinch or a double-tap reset. It is shared by every page of this
     * adapter and is also copied into ArticleMode.fontSizeAfterPinch.
     */
    private float fontSizeAfterPinch = 20;
    /**
     * Running product of pinch scale factors, kept in [0.1, 5.0] by ScaleListener. It is only
     * saved as "lastScaleFactor" and never feeds into the font size.
     */
    private float mScaleFactor = 0.1f;
    /**
     * Preferences file "enter2". This class reads and writes "articleFontSize", writes
     * "lastScaleFactor" and reads "lastSearch".
     */
    private SharedPreferences mPrefs;
    /**
     * Base font size for article mode
     */
    private final int BASE_FONT_SIZE = 12;
    /**
     * Passed as a string to ArticleModeFunctions.getPhoneImage when the lead image is built on
     * phones.
     */
    private final String BASE_IMAGE_SIZE = "150";
    /**
     * Both CSS strings are fetched on the first displayText call. An empty string means "not
     * loaded yet", so a loader that returns "" is called again on every text page.
     */
    private String defaultArticleCSS = "";
    private String customCss = "";

    /**
     * Static, so the flags are shared by all adapter instances and keyed only by page position.
     * SparseBooleanArray.get returns false for a missing key, so a position never seen counts as
     * not loaded. Only the graphic flag is read, in displayGraphic, where it stops a second load.
     */
    private static SparseBooleanArray graphicWebViewAlreadyLoaded = new SparseBooleanArray();
    private static SparseBooleanArray textWebViewAlreadyLoaded = new SparseBooleanArray();
    private int zoomFactor = -1;

    /**
     * Package-private. The preferences are opened once here and used by every page and gesture
     * listener.
     */
    ArticleModeViewPagerAdapter(Context context, ArrayList<Editorial> pages) {
        mContext = context;
        mPages = pages;
        mPrefs = mContext.getSharedPreferences("enter2", 0);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return mPages != null ? mPages.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page key, so matching by
        // identity is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.module_view_pager_article_mode, container, false);

        Editorial editorial = mPages.get(position);
        editorial.setHtml(editorial.getHtml());

        View viewContainerView = itemView.findViewById(R.id.rlyArticleParent);
        // When a page's root leaves the window, for example after the pager drops an off-screen
        // page, both flags for the position captured at creation are reset. A later
        // instantiateItem for that position then loads graphic mode again.
        viewContainerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                //do nothing
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ArticleModeViewPagerAdapter.graphicWebViewAlreadyLoaded.put(position, false);
                ArticleModeViewPagerAdapter.textWebViewAlreadyLoaded.put(position, false);
            }
        });

        final ProgressBar pgrLoading = itemView.findViewById(R.id.pgrLoading);
        // Views are tagged with the position plus a suffix, for example position 3 gives
        // "3progress", "3text", "3graphic", "3textLayout" and "3graphicLayout". The tags are not
        // read anywhere in this class.
        pgrLoading.setTag(position + "progress");

        WebView mWebviewText = itemView.findViewById(R.id.mArticleModeWebViewText);
        PullRefreshLayout swipeRefreshLayoutText = itemView.findViewById(R.id.swipeRefreshLayoutText);
        PullRefreshLayout swipeRefreshLayoutGraphic = itemView.findViewById(R.id.swipeRefreshLayoutGraphic);

        swipeRefreshLayoutText.setRefreshDrawable(new RefreshDrawable(mContext, swipeRefreshLayoutText));
        swipeRefreshLayoutGraphic.setRefreshDrawable(new RefreshDrawable(mContext, swipeRefreshLayoutGraphic));

        // Pulling to refresh on either layout does not reload the article. It opens the section
        // index through openSecondIndex.
        swipeRefreshLayoutGraphic.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openSecondIndex();
            }
        });

        swipeRefreshLayoutText.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                openSecondIndex();
            }
        });

        WebView mWebviewGraphic = itemView.findViewById(R.id.mArticleModeWebViewGraphic);
        // Only the graphic WebView gets built-in zoom. The text WebView scales through font size
        // changes made in setPinchToZoom.
        setupWebview(mWebviewGraphic, true);
        setupWebview(mWebviewText, false);

        mWebviewText.setTag(position + "text");
        mWebviewGraphic.setTag(position + "graphic");
        swipeRefreshLayoutText.setTag(position + "textLayout");
        swipeRefreshLayoutGraphic.setTag(position + "graphicLayout");

        // A new pair of detectors is made for each page, but ScaleListener writes into the
        // adapter-wide mScaleFactor. The GestureDetector takes the BrasaVia instance as its
        // context.
        final ScaleGestureDetector mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
        final GestureDetector mGestureDetector = new GestureDetector(BrasaVia.getInstance(), new ArticleModeGestureDetector());
        // The saved font size, or BASE_FONT_SIZE (12) when the user has never pinched or
        // double-tapped.
        int initialfontSizeAfterPinch = mPrefs.getInt("articleFontSize", BASE_FONT_SIZE);

        WebSettings mWebSettings = mWebviewText.getSettings();
        mWebSettings.setDefaultFontSize(initialfontSizeAfterPinch);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        setPinchToZoom(mWebviewText, editorial, mScaleDetector, mGestureDetector);
        mWebviewText.setWebViewClient(new ArticleWebViewClient(mContext));
        mWebviewText.setWebChromeClient(new ArticleWebChromeClient());

        // The type is matched ignoring case, so "Editorial" and "EDITORIAL" both go to text mode.
        // The unused layout is hidden by giving it 0x0 layout params, not by changing its
        // visibility.
        if (editorial.getType().equalsIgnoreCase("editorial")) {
            hideLayout(swipeRefreshLayoutGraphic);
            showLayout(swipeRefreshLayoutText);
            displayText(mWebviewText, editorial, position);
        } else {
            showLayout(swipeRefreshLayoutGraphic);
            hideLayout(swipeRefreshLayoutText);
            displayGraphic(pgrLoading, mWebviewGraphic, editorial, position);
        }
        // The view must be added to the container and then returned as the key, because
        // isViewFromObject compares by identity.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Candidate slots are tried in order, and only the first non-null one receives the ad; the
     * loop then breaks. The slot is emptied and sized to the ad width + 20 and height + 10, so a
     * 300x250 ad gives width 320 and height 260. An object element with the same size, loading the
     * ad URL and calling onLoadframe on load, is then appended. Non-numeric ad sizes throw
     * NumberFormatException, which displayText catches.
     */
    private void addToElementTheInstoryAdd(Advertisements instoryAd, Element... element) {
        if (element == null || instoryAd == null) {
            return;
        }
        for (int i = 0; i < element.length; i++) {
            if (element[i] != null) {
                element[i].empty();
                Log.log(TAG, "addToElementTheInstoryAdd " + instoryAd.getType());
                int marginTop = Integer.parseInt(instoryAd.getHeight()) + 10;
                int width = Integer.parseInt(instoryAd.getWidth()) + 20;
                element[i].attr("width", String.valueOf(width));
                element[i].attr("height", String.valueOf(marginTop));
                element[i].attr("style", "display:block;");
                Element nElement = new Element(Tag.valueOf("object"), "");
                nElement.attr("width", String.valueOf(width));
                nElement.attr("height", String.valueOf(marginTop));
                nElement.attr("onLoad", "onLoadframe(this)");
                nElement.attr("data", instoryAd.getAd_url());
                element[i].appendChild(nElement);
                break;
            }
        }
    }

    /**
     * Each enabled ad position is placed by element id. The middle ad falls back to
     * "articleAds_bot" when "articleAds_mid" is missing. If the bottom ad is also enabled, it
     * empties that same element and replaces the middle ad there. The result is Jsoup's
     * serialization of the whole parsed document.
     */
    private String loadInStoryAds(String text) {
        Document doc = Jsoup.parse(text);
        if (AdvertisementService.instory_top) {
            addToElementTheInstoryAdd(AdvertisementService.getInstoryAdTop(), doc.getElementById("articleAds_top"));
        }
        if (AdvertisementService.instory_middle) {
            addToElementTheInstoryAdd(AdvertisementService.getInstoryAdMiddle(), doc.getElementById("articleAds_mid"), doc.getElementById("articleAds_bot"));
        }
        if (AdvertisementService.instory_bottom) {
            addToElementTheInstoryAdd(AdvertisementService.getInstoryAdBottom(), doc.getElementById("articleAds_bot"));
        }
        return doc.toString();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast expects the page root to be a RelativeLayout. instantiateItem returns exactly
        // that root as the key.
        container.removeView((RelativeLayout) object);
    }

    private void hideLayout(PullRefreshLayout swipeRefreshLayout) {
        // 0x0 RelativeLayout params collapse the layout while it stays VISIBLE. showLayout undoes
        // this with MATCH_PARENT in both directions.
        swipeRefreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    private void showLayout(PullRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Flags are set on the BrasaVia singleton before openIndex runs. The local URL carries the
     * last issue, openSecondIndexInstead=1 and the section of the current article.
     */
    private void openSecondIndex() {
        BrasaVia.getInstance().comingFromUpIndexButton = true;
        String openSecondIndexInstead = BrasaVia.getInstance().getCurrentArticleSection();
        BrasaVia.getInstance().resizeFragments = true;
        BrasaVia.getInstance().openIndex("local://openIndex?issue=" + SharedFunctions.getLastIssue(mContext) + "&openSecondIndexInstead=" + "1" + "&sectionToOpen=" + openSecondIndexInstead);
    }

    private void setPinchToZoom(final WebView mWebViewText, final Editorial editorial, final ScaleGestureDetector mScaleDetector, final GestureDetector mGestureDetector) {
        mWebViewText.setOnTouchListener(new View.OnTouchListener() {
            // These fields belong to each page's touch listener, so each page tracks its own
            // previous pinch span.
            float lastScaleFactor = 0.1f;
            float lastDistance = 0;

            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors are fed first, so getCurrentSpan reflects this event before the
                // delta is computed.
                mScaleDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                float currentDistance = mScaleDetector.getCurrentSpan();
                float delta = 0;
                if (editorial.getType().equalsIgnoreCase("editorial")) {
                    // On the first event lastDistance is still 0, so the delta stays 0 and the
                    // size does not jump.
                    if (lastDistance != 0) {
                        delta = currentDistance - lastDistance;
                    }

                    Log.log("D", "SCALE DEBUG IN ARTICLE MODE WITH lastScaleFactor, lastDistance, type, delta,currentDistance = " +lastScaleFactor + " " + lastDistance + " " + editorial.getType() + " " + delta + " " + currentDistance);
                    Log.log("D", "SCALE DEBUG IN ARTICLE MODE CHECKING POINTER COUNT = " + event.getPointerCount());

                    // The span is stored on every event, including single-finger ones, so the next
                    // delta is measured from this event.
                    lastDistance = currentDistance;

                    // Changes of 10 pixels or more are dropped, so a sudden span jump, such as
                    // when a finger lands or lifts, does not resize the text.
                    if (delta < 10 && delta > -10) {
                        if (event.getPointerCount() >= 2) {
                            // The new size is the WebView's current default size plus the delta
                            // cast to int and divided by 3. For example, delta 8.7 gives 8, then
                            // 2, so the size grows by 2. Delta 2.5 gives 2, then 0, so small moves
                            // change nothing. Each event therefore moves the size by at most 3
                            // either way, and this code sets no lower or upper limit.
                            fontSizeAfterPinch = ((WebView) v).getSettings().getDefaultFontSize() + ((int) (delta) / 3);
                            Log.log("D", "Eric Retouch fontSizeAfterPinch = " + fontSizeAfterPinch + " mScaleFactor = " + mScaleFactor);
                            ((WebView) v).getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
                            // The size is saved on every qualifying move event.
                            // ArticleMode.isDirty and the static size let ArticleMode pick up the
                            // change.
                            mPrefs.edit().putInt("articleFontSize", (int) fontSizeAfterPinch).apply();

                            ArticleMode.isDirty = true;
                            ArticleMode.fontSizeAfterPinch = fontSizeAfterPinch;

                            // Stores the clamped cumulative scale, which is not used to compute
                            // the font size.
                            lastScaleFactor = mScaleFactor;
                            mPrefs.edit().putFloat("lastScaleFactor", lastScaleFactor).apply();
                        }
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work during pinches.
                return false;
            }
        });

        // A double tap resets this page and the saved preference to BASE_FONT_SIZE (12) and marks
        // ArticleMode dirty. Every callback returns false, so the WebView still receives the taps.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mWebViewText.getSettings().setDefaultFontSize(BASE_FONT_SIZE);
                fontSizeAfterPinch = BASE_FONT_SIZE;
                ArticleMode.fontSizeAfterPinch = BASE_FONT_SIZE;
                mPrefs.edit().putInt("articleFontSize", BASE_FONT_SIZE).apply();
                ArticleMode.isDirty = true;

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    /**
     * Sends JavaScript console output from the text WebView to the app log. Returning true marks
     * each message as handled.
     */
    public class ArticleWebChromeClient extends WebChromeClient {
        private static final String TAG = "JS_CONSOLE_ARTICLE_MSG";

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.log(TAG, consoleMessage.message());
            return true;
        }
    }

    /**
     * Because onScale returns false, ScaleGestureDetector keeps measuring from the last handled
     * event, which here is the gesture start. Each call therefore multiplies in the ratio since
     * the gesture began. The clamp keeps the product in range: for example, 0.1 × 0.5 = 0.05
     * becomes 0.1.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
            return false;
        }
    }

    /**
     * Handles links tapped in both WebViews and always returns true, so the WebView never loads a
     * tapped URL itself. The checks run in order. ".pdf" and ".doc" go to an external viewer, and
     * a missing handler is ignored. "mailto:" opens an email intent addressed to the text after
     * the prefix. "openurl:" opens the rest externally with a default protocol added, and an empty
     * rest is ignored. "http" and "https" open in InAppBrowser when the setup value
     * "openLinksInAppBrowser" is "1", otherwise externally. Any other URL goes to
     * BrasaVia.handleLocal.
     */
    private boolean overrideUrlMethod(String url) {
        if (url.endsWith(".pdf") || url.endsWith(".doc")) {

            Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                BrasaVia.getInstance().startActivity(download);
            } catch (ActivityNotFoundException ignored) {
            }

        } else if (url.startsWith("mailto:")) {
            mContext.startActivity(Share.getEmailIntent(mContext, "", "", new String[]{url.replaceFirst("mailto:", "")}));
        } else if (url.startsWith("openurl:")) {

            Log.log("D", "urlDebugOpenUrl = " + url);
            String tempUrlToSeDeeplinking = url.replaceFirst("openurl:", "");
            if (!tempUrlToSeDeeplinking.equals("")) {
                try {
                    BrasaVia.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.addProtocolDefault(tempUrlToSeDeeplinking))));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            String openLinksInAppBrowser = PSetup.getInstance().get("openLinksInAppBrowser");
            if ("1".equals(openLinksInAppBrowser)) {
                Intent openInappbrowser = new Intent(mContext, InAppBrowser.class);
                MainApplication.shouldSetTriggerFlag = false;
                openInappbrowser.putExtra("URLTOLOAD", url);
                BrasaVia.getInstance().startActivity(openInappbrowser);
            } else {

                Intent weblinks = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                BrasaVia.getInstance().startActivity(weblinks);

            }
        } else if (!(url.startsWith("http") || url.startsWith("https"))) {
            BrasaVia.getInstance().handleLocal(url);
        }
        return true;
    }

    /**
     * Used by the text WebView. The graphic WebView uses its own CustomWebViewClient, which routes
     * links through the same overrideUrlMethod.
     */
    private class ArticleWebViewClient extends CustomWebViewClient {

        public ArticleWebViewClient(Context context) {
            super(context);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlMethod(url);
        }

    }

    /**
     * Settings shared by both WebViews. zoomEnabled switches both zoom support and the built-in
     * zoom gestures. On-screen zoom buttons and both scrollbars are always hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebview(WebView view, boolean zoomEnabled) {
        WebSettings mWebSettings = view.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setSupportZoom(zoomEnabled);
        mWebSettings.setBuiltInZoomControls(zoomEnabled);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setAllowFileAccess(true);
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Every callback is empty or returns false. Double-tap font reset comes from the
     * OnDoubleTapListener that setPinchToZoom attaches to the same detector.
     */
    private class ArticleModeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Description : Function used to populate the text mode
     */
    void displayText(WebView mWebViewText, Editorial editorial, int position) {

        Log.log(TAG, "display text");
        if (customCss.equals("")) {
            customCss = ArticleModeFunctions.getCustomArticleCSS(mContext);
        }
        if (defaultArticleCSS.equals("")) {
            defaultArticleCSS = ArticleModeFunctions.getDefaultArticleCSS();
        }
        boolean networkAvailable = Utils.isNetworkAvailable(mContext);
        if (!networkAvailable) {
            Jsoup.parse(editorial.getHtml()).select("img").remove();
        }
        String idealImageTest = "";

        try {
            // Runs only on phones with a network connection. It picks the widest img whose width
            // attribute is at least 200; ties keep the first one found, because the test is a
            // strict greater-than. For widths 150, 480 and 320 it picks 480. That image is removed
            // from the document and rebuilt at the top by getPhoneImage, followed by the rest of
            // the document.
            if (!MainApplication.isTablet && Utils.isNetworkAvailable(mContext)) {
                Document doc = Jsoup.parse(editorial.getHtml());
                Elements img = doc.getElementsByTag("img");
                int bigestImage = 0;
                Element bigestImageElement = null;
                for (Element element : img) {

                    if (!element.attr("width").equals("")) {
                        // A width that is not a plain integer, such as "100%", throws
                        // NumberFormatException. The catch below then falls back to the unchanged
                        // article HTML.
                        if ((Integer.parseInt(element.attr("width")) > bigestImage) && Integer.parseInt(element.attr("width")) >= 200) {
                            bigestImage = Integer.parseInt(element.attr("width"));
                            bigestImageElement = element;
                        }
                    }

                }

                if (bigestImageElement != null) {
                    String caption = ArticleModeFunctions.getPhoneCaption(doc, bigestImageElement.attr("src"), bigestImageElement);
                    String caption2 = "";
                    // The short caption is cut to the first 30 characters. The full caption is
                    // passed alongside it.
                    if (caption.length() > 30) {
                        caption2 = caption.substring(0, 30);
                    } else {
                        caption2 = caption;
                    }
                    idealImageTest = ArticleModeFunctions.getPhoneImage(mContext, bigestImageElement.attr("src"), caption2, caption, BASE_IMAGE_SIZE);
                    bigestImageElement.remove();
                    // doc.html() serializes the whole parsed document, including the html, head
                    // and body wrappers Jsoup adds.
                    idealImageTest += doc.html();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears the built lead-image HTML, so the original article HTML is shown
            // instead.
            idealImageTest = "";
        }

        StringBuilder sb = new StringBuilder();
        // The head loads jQuery from a remote CDN, so the script is fetched only when the device
        // is online.
        sb.append("<head><script  src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.3/jquery.min.js\"></script>");
        sb.append("<style>");
        sb.append(defaultArticleCSS.trim());
        // Custom CSS comes after the default CSS, so its rules win over default rules of equal
        // specificity.
        sb.append(customCss.trim());

        if (MainApplication.regular != null) {
            sb.append("@font-face { font-family: '")
                    .append(MainApplication.regular.getFontWeb()).append("';")
                    .append(" font-weight: normal;")
                    .append(" src: url('fonts/")
                    .append(MainApplication.regular.getFileName())
                    .append("') ")
                    .append("} ");
        }
        if (MainApplication.bold != null) {
            sb.append("@font-face { font-family: '")
                    .append(MainApplication.bold.getFontWeb()).append("';")
                    .append(" font-weight: bold;")
                    .append(" src: url('fonts/")
                    .append(MainApplication.bold.getFileName())
                    .append("') ")
                    .append("} ");
        }
        sb.append("</style></head>");

        // Tablets, and phones where no lead image was built, show the original HTML. dir="auto"
        // lets the WebView pick the text direction from the content.
        if ((MainApplication.isTablet) || (idealImageTest.equals(""))) {
            sb.append("<div dir=\"auto\">").append(editorial.getHtml()).append("</div>");
        } else {
            sb.append("<div dir=\"auto\">").append(idealImageTest).append("</div>");
        }

        String htmlContentText = ArticleModeFunctions.replaceLinksInTextMode(sb.toString());

        if (MainApplication.isHTTPS) {
            htmlContentText = replaceHttpWithHttps(htmlContentText);
        }
        // append the copyright message
        htmlContentText = htmlContentText + ArticleMode.copyrightHTML;
        // If ad placement throws, for example on a non-numeric ad size, the page keeps the HTML
        // built so far without ads.
        try {
            htmlContentText = loadInStoryAds(htmlContentText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // highlight search keyword
        if ((ArticleMode.getInitialPosition() == position || ArticleMode.getFromSearch()) && ArticleMode.getShowResult()) {
            String regexSearchText = "(?i)(" + Pattern.quote(mPrefs.getString("lastSearch", "")) + "(?![^<>]*>))";
            htmlContentText = htmlContentText.replaceAll(regexSearchText, "<a style='color:red;'>$0</a>");
        }

        if (!Utils.isNetworkAvailable(mContext)) {
            // When offline, every img tag is stripped at this late step, including a lead image
            // built earlier.
            htmlContentText = htmlContentText.replaceAll("<img[^>]*>", "");
        }

        String mimeType = "text/html; charset=utf-8";
        String encoding = "utf-8";
        String htmlContentEncoded = Base64.encodeToString(htmlContentText.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                // The asset base URL lets relative paths such as the font files load from the
                // app's assets. Only the text-loaded flag is set here, and nothing in this class
                // reads it.
                mWebViewText.loadDataWithBaseURL("file:///android_asset/", htmlContentText, mimeType, encoding, null);
                textWebViewAlreadyLoaded.put(position, true);
    }

    private String replaceHttpWithHttps(String htmlContentText) {
        String expression = "http:\\/\\/([a-zA-Z0-9\\.]+)\\.newsmemory\\.com";
        Pattern pattern = Pattern.compile(expression, Pattern.MULTILINE);
        Matcher matqcher = pattern.matcher(htmlContentText);
        while (matqcher.find()) {
            String urlOriginal = matqcher.group(0);
            String domainOriginal = matqcher.group(1);
            String domainReplaced = domainOriginal.replaceAll("\\.", "-");
            String urlReplaced = urlOriginal.replace("http", "https");
            urlReplaced = urlReplaced.replace(domainOriginal, domainReplaced);
            htmlContentText = htmlContentText.replace(urlOriginal, urlReplaced);
        }
        return htmlContentText;
    }

    private String getPdfPath(Editorial editorial) {
        // Produces <filesDir>/newsmemvol/<edition>/<issue>/<filename>/pagetext.pdf. This is the
        // same issue folder that displayGraphic searches for loose images and zip archives.
        return SharedFunctions.getFilesDirPath(mContext) + File.separator +
                "newsmemvol" +
                File.separator +
                editorial.getEdition() +
                File.separator +
                editorial.getIssue() +
                File.separator +
                editorial.getFilename() +
                File.separator +
                "pagetext.pdf";
    }

    /**
     * Description : Function used to populate the graphic mode
     */
    void displayGraphic(final ProgressBar pgrLoading, WebView mWebviewGraphic, final Editorial pEditorial2, final int position) {
        Log.log(TAG, "display graphic");
        // Does nothing when the graphic flag for this position is already set. The flag is cleared
        // only when the page's view detaches.
        if (!graphicWebViewAlreadyLoaded.get(position)) {
            // Only the boxes, issue, edition, file name, XML id and page id are copied. The JSON
            // handed to the template therefore leaves out the article HTML and type, and Gson by
            // default leaves out fields that are null.
            Editorial pEditorial = new Editorial();
            pEditorial.setBoxes(pEditorial2.getBoxes());
            pEditorial.setIssue(pEditorial2.getIssue());
            pEditorial.setEdition(pEditorial2.getEdition());
            pEditorial.setFilename(pEditorial2.getFilename());
            pEditorial.setXmlId(pEditorial2.getXmlId());
            pEditorial.setPageId(pEditorial2.getPageId());

            // The graphic page template gets its placeholders replaced with the article data
            String graphicHtml;
            String serverNameUrl;
            String filePath;
            String boxesJSON;

            Gson gson = new Gson();
            boxesJSON = gson.toJson(pEditorial);
            JsonElement jsonTree = gson.toJsonTree(pEditorial);
            JsonObject jsonObject = jsonTree.getAsJsonObject();
            // When there are no boxes, nothing is loaded, but the position is still marked as
            // loaded further down.
            JsonElement jsonBoxes = jsonObject.get("boxes");

            if (jsonBoxes != null) {
                String boxJsonString = jsonBoxes.toString();
                // Every double quote is removed before the box string is handed to ArticleUtility.
                boxJsonString = boxJsonString.replaceAll("[\"]", "");
                
                String anchorsHtml = "";

                boolean isOnLine = Utils.isNetworkAvailable(mContext);

                // Row 0 of this table is read for page-level values, and image box N is read from
                // row N + 1. When the table is null, no image-serving client is installed, but the
                // template below is still loaded.
                final int[][] boxToExtractBitmapFromPdf = ArticleUtility.getBoxToExtractBitmapFromPdf(boxJsonString);
                if (boxToExtractBitmapFromPdf != null) {

                    mWebviewGraphic.setWebChromeClient(new WebChromeClient() {

                        public void onProgressChanged(WebView view, final int newProgress) {
                            super.onProgressChanged(view, newProgress);
                            if (pgrLoading != null) {
                                pgrLoading.setProgress(newProgress);
                            }
                        }
                    });
                    mWebviewGraphic.setWebViewClient(new CustomWebViewClient(mContext) {

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            if (pgrLoading != null) {
                                pgrLoading.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (pgrLoading != null) {
                                pgrLoading.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onScaleChanged(WebView view, float oldScale, float newScale) {
                            super.onScaleChanged(view, oldScale, newScale);
                        }

                        // Only URLs containing "gif" or "jpg" are served from here; "gif" is
                        // checked first, so a URL containing both takes the gif path. Everything
                        // else, and any image that yields no bitmap, falls back to the superclass
                        // handling.
                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            WebResourceResponse response = null;

                            if ((StringUtils.isStringNullOrEmpty(url))) {
                                return super.shouldInterceptRequest(view, url);
                            }

                            Bitmap myBitmap = null;
                            Log.log("Article graphic mode load resource, start: -> " + url);
                            long l = System.currentTimeMillis();

                            if (url.contains("gif")) {
                                // When the setup value "highResInGraphicArticle" is "1", gif
                                // requests are rendered from the page PDF instead of being read
                                // from image files.
                                String highResInGraphicArticle = PSetup.getInstance().get("highResInGraphicArticle");
                                if ("1".equals(highResInGraphicArticle)) {
                                    //Use high resolution images from PDF on graphic mode articles and pages
                                    try {
                                        String id = (String) StringUtils.fetchParams(url).get("boxId");
                                        int imageBoxId;
                                        if (id != null) {
                                            // The box id comes from the "boxId" query parameter
                                            // when present. The +1 offset skips row 0, so boxId 0
                                            // reads row 1.
                                            imageBoxId = Integer.parseInt(id) + 1;
                                        } else {
                                            // box id is taken from the file name, e.g. "..._3.gif"
                                            imageBoxId = Integer.parseInt(url.substring(url.lastIndexOf("_") + 1, url.length() - 4)) + 1;
                                        }

                                        // The index must be below the table length. Any parse or
                                        // render exception is caught and leaves the bitmap null,
                                        // so the request falls through to the superclass.
                                        if ((boxToExtractBitmapFromPdf.length > imageBoxId) && (mContext != null)) {
                                            myBitmap = PDFiumManager.getInstance(BrasaVia.getInstance()).renderBmp(
                                                    mContext,
                                                    getPdfPath(pEditorial2),
                                                    boxToExtractBitmapFromPdf[imageBoxId][0],
                                                    boxToExtractBitmapFromPdf[imageBoxId][1],
                                                    boxToExtractBitmapFromPdf[0][1],
                                                    boxToExtractBitmapFromPdf[0][3],
                                                    boxToExtractBitmapFromPdf[imageBoxId][2],
                                                    boxToExtractBitmapFromPdf[imageBoxId][3],
                                                    1d
                                            );
                                        }
                                    } catch (Exception imageException) {
                                        imageException.printStackTrace();
                                    }
                                } else {
                                    // The image is looked up first as a loose file named after the
                                    // URL's last path segment in the issue folder, then inside
                                    // archive.ziptext. If it is in neither place and the device is
                                    // offline, a 10x10 white bitmap is served instead. If it is
                                    // missing but the device is online, the bitmap stays null and
                                    // the request goes to the superclass.
                                    if (mContext != null) {
                                        //Normal images from the local issue folder
                                        String imagePath_ = SharedFunctions.getFilesDirPath(mContext) + File.separator +
                                                "newsmemvol" + File.separator +
                                                pEditorial2.getEdition() + File.separator +
                                                pEditorial2.getIssue() + File.separator +
                                                pEditorial2.getFilename() + File.separator

                                                + Uri.parse(url).getLastPathSegment();
                                        File fileIMG = new File(imagePath_);
                                        if (fileIMG.exists()) {
                                            myBitmap = BitmapFactory.decodeFile(fileIMG.getPath());
                                        }
                                        // If not exist, get from archive.ziptext
                                        else {
                                            String archivePathText = SharedFunctions.getFilesDirPath(mContext) + File.separator +
                                                    "newsmemvol" +
                                                    File.separator +
                                                    pEditorial2.getEdition() +
                                                    File.separator +
                                                    pEditorial2.getIssue() +
                                                    File.separator +
                                                    pEditorial2.getFilename() +
                                                    File.separator +
                                                    "archive.ziptext";
                                            if (FileUtils.zipContainsFile(archivePathText, Uri.parse(url).getLastPathSegment())) {
                                                myBitmap = BitmapUtil.readImageFromZip(archivePathText, Uri.parse(url).getLastPathSegment());
                                            } else if (!isOnLine) {
                                                //Cause image not present from local storage, show default
                                                myBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                                                Canvas canvas = new Canvas(myBitmap);
                                                Resources resources = mContext.getResources();
                                                canvas.drawColor(resources.getColor(R.color.white));
                                            }
                                        }
                                    }
                                }
                            } else if (url.contains("jpg")) {
                                // Same lookup order as the gif branch, except that the archive
                                // searched is archive.zipgraph.
                                if (mContext != null) {
                                    String imagePath_ = SharedFunctions.getFilesDirPath(mContext) + File.separator +
                                            "newsmemvol" + File.separator +
                                            pEditorial2.getEdition() + File.separator +
                                            pEditorial2.getIssue() + File.separator +
                                            pEditorial2.getFilename() + File.separator

                                            + Uri.parse(url).getLastPathSegment();
                                    File fileIMG = new File(imagePath_);
                                    if (fileIMG.exists()) {
                                        myBitmap = BitmapFactory.decodeFile(fileIMG.getPath());
                                    }
                                    // If not exist, get from archive.zipgraph
                                    else {
                                        String archiveImg = SharedFunctions.getFilesDirPath(mContext) + File.separator +
                                                "newsmemvol" +
                                                File.separator +
                                                pEditorial2.getEdition() +
                                                File.separator +
                                                pEditorial2.getIssue() +
                                                File.separator +
                                                pEditorial2.getFilename() +
                                                File.separator +
                                                "archive.zipgraph";
                                        if (FileUtils.zipContainsFile(archiveImg, Uri.parse(url).getLastPathSegment())) {
                                            myBitmap = BitmapUtil.readImageFromZip(archiveImg, Uri.parse(url).getLastPathSegment());
                                        } else if (!isOnLine) {
                                            //Cause image not present from local storage, show default
                                            myBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(myBitmap);
                                            Resources resources = mContext.getResources();
                                            canvas.drawColor(resources.getColor(R.color.white));
                                        }
                                    }
                                }
                            }

                            // Elapsed time is logged in whole seconds using integer division, so
                            // 1500 ms logs "1s".
                            Log.log("Article graphic mode load resource: loaded -> " + ((System.currentTimeMillis() - l) / 1000) + "s");
                            if (myBitmap != null) {
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                // Every bitmap is re-encoded as PNG, a lossless format for which
                                // Android ignores the quality value. The bytes are then returned
                                // with the MIME type "text/html".
                                myBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(outputStream.toByteArray());
                                Log.log("Article graphic mode load resource: to stream -> " + ((System.currentTimeMillis() - l) / 1000) + "s");
                                response = new WebResourceResponse("text/html", "UTF-8", byteArrayInputStream);
                            }

                            if (response != null) {
                                return response;
                            } else {
                                return super.shouldInterceptRequest(view, url);
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return overrideUrlMethod(url);
                        }
                    });
                }

                try {
                    // The server base is "machineForHR" when set, otherwise "machine", with a
                    // default protocol added and a trailing slash. An optional "subPath" is
                    // appended with its own slash, for example "…/sp/".
                    String hostReplace = PSetup.getInstance().has("machineForHR") ? PSetup.getInstance().get("machineForHR") : PSetup.getInstance().get("machine");
                    serverNameUrl = StringUtils.addProtocolDefault(hostReplace) + "/";
                    if (PSetup.getInstance().has("subPath")) {
                        serverNameUrl += (PSetup.getInstance().get("subPath") + "/");
                    }
                    // With "baseUrl" set, the file path is baseUrl + "/" + "xpaper" when "xpaper"
                    // exists, otherwise baseUrl + "/" + "pa1". Without "baseUrl" it is empty.
                    filePath = PSetup.getInstance().has("baseUrl") ? (PSetup.getInstance().has("xpaper") ?
                            PSetup.getInstance().get("baseUrl") + "/" + PSetup.getInstance().get("xpaper") :
                            PSetup.getInstance().get("baseUrl") + "/" + PSetup.getInstance().get("pa1")) : "";

                    // The link list from the article HTML is placed before the template, and the
                    // two are loaded together.
                    anchorsHtml = ArticleModeFunctions.getLinksListForGraphicMode(pEditorial2.getHtml());
                    graphicHtml = FileUtils.readFileFromAssets("graphic.html", mContext);

                    // The page row is looked up by page id only to work out the high-resolution
                    // CDN base URL.
                    Page page = BrasaVia.getInstance().mDatabaseHandler.getPage(String.valueOf(pEditorial2.getPageId()));
                    String cdnURLBasePath = BrasaViaUtil.getCDNHighResBaseUrl(mContext, page, pEditorial2.getXmlId());

                    graphicHtml = graphicHtml.replace("~FITGRAPHICARTICLE~", isGraphicArticleAndMustFitThePage(pEditorial2));
                    graphicHtml = graphicHtml.replace("~BOXESFROMDB~", boxesJSON);
                    graphicHtml = graphicHtml.replace("~FILEPATH~", filePath);
                    graphicHtml = graphicHtml.replace("~SERVERNAME~", serverNameUrl);
                    // The CDN placeholder is filled only when DateUtils.isCDNEnabled() is true;
                    // otherwise it becomes an empty string.
                    graphicHtml = graphicHtml.replace("~CDNURL~", !DateUtils.isCDNEnabled() ? "" : cdnURLBasePath);

                    mWebviewGraphic.loadDataWithBaseURL(null, anchorsHtml + graphicHtml, "text/html", "utf-8", null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            graphicWebViewAlreadyLoaded.put(position, true);
        }
    }

    /**
     * Returns "1" only when the setup value "fitGraphicArticle" is "1" and the item's type is not
     * exactly "Editorial"; this comparison is case-sensitive. This method is called only from
     * displayGraphic, which instantiateItem reaches only for types that do not match "editorial"
     * in any case. So the type test always passes there, and the result depends on the setting
     * alone.
     */
    private String isGraphicArticleAndMustFitThePage(Editorial pEditorial) {
        String enableFitGraphicArticle = PSetup.getInstance().get("fitGraphicArticle");
        boolean isNotEditorialArticle = pEditorial != null && !pEditorial.getType().equals("Editorial");
        enableFitGraphicArticle = ((enableFitGraphicArticle != null && "1".equals(enableFitGraphicArticle) && isNotEditorialArticle) ? "1" : "0");
        return enableFitGraphicArticle;
    }

}
