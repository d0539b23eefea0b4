/*
 * Shows the pages of the latest issue as thumbnails and reports a tapped page to the hosting
 * activity. onCreateView reads the current page and special-section URL from the arguments, loads
 * thumbnails from the database through initVars, and groups them into sections by the letters of
 * their page strings. With three or more sections, or two on a phone, each section becomes a
 * labelled horizontal strip; otherwise pages are paired into spreads and shown in a sticky-header
 * grid. Either way the view is then scrolled to the current page, and an optional WebView loads
 * the special section.
 */
package com.brasavia.android.module.thumbnailmode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.OptionPage;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.MultiPageViews;
import com.brasavia.android.module.object.PageThumbnail;
import com.brasavia.android.module.object.ThumbnailSections;
import com.brasavia.android.views.stickygrid.StickyGridHeadersBaseAdapterWrapper;
import com.brasavia.android.views.stickygrid.StickyGridHeadersGridView;
import com.brasavia.android.views.stickygrid.StickyGridHeadersNumColumnsListener;
import com.rennotra.MainApplication;

import java.util.ArrayList;

/**
 * Must be attached to an activity that implements OnThumbnailListener and must be given an
 * arguments Bundle holding the keys below, since onCreateView reads getArguments() without a null
 * check.
 */
public class ThumbnailMode extends Fragment {
    public static final String BUNDLE_CURRENT_PAGE = "currentPage";
    public static final String BUNDLE_SPECIAL_SECTION_URL = "specialSectionUrl";
    /**
     * The page offset stored under this key is subtracted from the current page before the
     * fragment looks for it among the thumbnails.
     */
    public static final String BUNDLE_NUMBER_OF_DOUBLE_TRACK_BEFORE_PAGE = "numberOfDoubleTruckBeforePage";
    private static final String TAG = "THUMBNAIL_MODE";
    private Context mContext;
    /**
     * All thumbnails returned by the database for the current issue, in database order; both
     * layouts and every section lookup are built from this list.
     */
    private ArrayList<PageThumbnail> mThumbnails;
    /**
     * Sections computed in initVars; they only decide which layout is inflated.
     */
    private ArrayList<ThumbnailSections> mThumbSections;
    /**
     * Spread rows of the grid layout. getPositionInGridView searches this list, so it must be
     * filled before the posted scroll runnable runs.
     */
    private ArrayList<MultiPageViews> mMultiPageViews;
    private AQuery mAQuery;
    private int mCurrentPage;
    private String mExternalBaseUrl;
    /**
     * Set in onAttach; receives page taps and links opened from the special-section WebView.
     */
    private OnThumbnailListener listener;

    private String specialSectionUrl;
    /**
     * Defaults to 0 when the argument is missing.
     */
    private int numberOfDoubleTruckBeforePage;

    SharedPreferences mPrefs;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            // Parent activity must implement OnThumbnailListener
            listener = (OnThumbnailListener) a;
        } catch (ClassCastException e) {
            // Fails fast at attach time so that a host without the callbacks is caught before any
            // thumbnail can be tapped.
            throw new ClassCastException(a.toString() + " must implement HeadlineListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mCurrentPage = getArguments().getInt(BUNDLE_CURRENT_PAGE);
        specialSectionUrl = getArguments().getString(BUNDLE_SPECIAL_SECTION_URL);
        numberOfDoubleTruckBeforePage = getArguments().getInt(BUNDLE_NUMBER_OF_DOUBLE_TRACK_BEFORE_PAGE, 0);
        // Must run after mCurrentPage is read, because the thumbnail query passes the current
        // page.
        initVars();

        View v = null;

        String layout = "";

        // Example: a tablet with two sections gets the grid, a phone with two sections gets the
        // strips, and one section or none always gets the grid.
        if (mThumbSections.size() >= 2) {
            if (mThumbSections.size() >= 3 || !MainApplication.isTablet) {
                v = inflater.inflate(R.layout.activity_thumbnails_scrollers, container, false);
                layout = "sectionScrollers";
            } else {
                v = inflater.inflate(R.layout.activity_thumbnails_multisections, container, false);
                layout = "multiSections";
            }
        } else {
            v = inflater.inflate(R.layout.activity_thumbnails_multisections, container, false);
            layout = "multiSections";
        }

        switch (layout) {
            case "multiSections":
                final StickyGridHeadersGridView gridview = (StickyGridHeadersGridView) v.findViewById(R.id.thumbnailGridView);

                gridview.setOnNumColumnsListener(new StickyGridHeadersNumColumnsListener() {
                    @Override
                    public void onNumberOfColumnsSetted(int numColumns, StickyGridHeadersGridView gridView, StickyGridHeadersBaseAdapterWrapper adapter) {
                        // Once the grid knows its column count, the adapter converts it into row
                        // positions for the section headers, so the headers follow the column
                        // count.
                        gridView.setRow(((ThumbnailAdapterSections) adapter.getmDelegate()).getRowForSections(numColumns));
                    }
                });

                // Every grid cell is 220 dp tall, converted to pixels for the current screen
                // density.
                gridview.setItemHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getContext().getResources().getDisplayMetrics()));

                // A fresh section list is built instead of reusing mThumbSections, because
                // getMultiPageViewsSections writes a spread count into each section, and the
                // adapter reads those counts.
                ArrayList<ThumbnailSections> gridSections = getThumbnailSections(mThumbnails);
                mMultiPageViews = getMultiPageViewsSections(mThumbnails, gridSections);

                Log.log(TAG, "thumbnailSpecialUrlDebug mMultiPageViews.size() before = " + mMultiPageViews.size());

                gridview.setAdapter(new ThumbnailAdapterSections(mContext, gridSections, mMultiPageViews, listener));

                // Posting defers the scroll until the grid has been laid out and knows its item
                // count.
                gridview.post(new Runnable() {
                    @Override
                    public void run() {
                        // This method is called when the gridview layout is ready.
                        int scrollToPosition = mCurrentPage + 1 - numberOfDoubleTruckBeforePage;
                        Log.log(TAG, "scrollToPositionDebug with tempPage = " + scrollToPosition);
                        // The grid also counts its header and filler cells: the item's cell has its id.
                        int item = getPositionInGridView(scrollToPosition);
                        int position = 0;
                        // The scan stops at the last cell, so when no cell carries the id the grid
                        // scrolls to the end.
                        while (position < gridview.getCount() - 1 && gridview.getItemIdAtPosition(position) != item)
                            position++;
                        gridview.smoothScrollToPosition(position);
                        gridview.setSelection(position);
                    }
                });
                break;
            case "sectionScrollers":
                ArrayList<ThumbnailSections> scrollerSections = getThumbnailSections(mThumbnails);
                LinearLayout sectionContainer = (LinearLayout) v.findViewById(R.id.thumbnailSectionContainer);

                for (int i = 0; i < scrollerSections.size(); i++) {
                    // A section whose name is three spaces is shown as an empty spacer strip with
                    // no thumbnails.
                    if ("   ".equals(scrollerSections.get(i).getSectionName())) {
                        View thumbEmpty = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_scroller_empty, sectionContainer, false);

                        sectionContainer.addView(thumbEmpty);
                    } else {
                        View thumbScroller = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_scroller, sectionContainer, false);
                        FontTextView sectionLabel = (FontTextView) thumbScroller.findViewById(R.id.thumbnailSectionLabel);

                        sectionLabel.setText(scrollerSections.get(i).getSectionName());

                        // A section's page id is the page string of its first page, so this
                        // collects every page sharing that page's section letters.
                        final ArrayList<PageThumbnail> thumbnailsForSectionNew = getThumbnailsForSectionNew(scrollerSections.get(i).getmPageId(), mThumbnails);

                        final LinearLayout scrollerLayout = (LinearLayout) thumbScroller.findViewById(R.id.thumnailScrollerLinearLayout);


                        for (int j = 0; j < thumbnailsForSectionNew.size(); j++) {

                            final PageThumbnail currentThumbnail = thumbnailsForSectionNew.get(j);
                            View tn = null;
                            ImageView iv = null;


                            if (thumbnailsForSectionNew.get(j).getDoubleTruck()) {
                                tn = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_item_doubletruck, scrollerLayout, false);

                            } else {
                                tn = LayoutInflater.from(mContext).inflate(R.layout.thumnail_item, scrollerLayout, false);
                            }

                            LinearLayout ll = (LinearLayout) tn.findViewById(R.id.thumbnailItemBase);

                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            LinearLayout.LayoutParams params = null;
                            if (thumbnailsForSectionNew.get(j).getDoubleTruck()) {
                                Log.log(TAG, "Dana Thumbnails DOUBLE TRUCK");
                                // A double truck spans two pages, so it is 200 dp wide against 100
                                // dp for a single page; both are 200 dp tall.
                                params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                            } else {
                                params = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics));
                            }

                            ll.setLayoutParams(params);

                            if (thumbnailsForSectionNew.get(j).getSelected()) {
                                Log.log(TAG, "Dana Thumbnails item selected");
                                ll.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
                            }
                            // The boxed page id is the tag that findViewWithTag matches after the
                            // loop to locate the current page.
                            ll.setTag(Integer.valueOf(currentThumbnail.getPageId()));
                            ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null)
                                        listener.onThumbnailPageClick(currentThumbnail.getPageId());
                                }
                            });

                            iv = (ImageView) tn.findViewById(R.id.thumbnailItemImage);
                            // Uses the downloaded image when its file exists and otherwise loads
                            // the remote URL.
                            if (FileUtils.exists(thumbnailsForSectionNew.get(j).getlocalURL())) {
                                mAQuery.id(iv).image(thumbnailsForSectionNew.get(j).getlocalURL());
                            } else {
                                mAQuery.id(iv).image((thumbnailsForSectionNew.get(j).getRemoteURL()));
                            }

                            //Display Page Number
                            FontTextView tv = (FontTextView) tn.findViewById(R.id.thumbnailItemText);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            // Falls back to the raw page string when there is no shown page label.
                            if (thumbnailsForSectionNew.get(j).getShownPage() != null && !thumbnailsForSectionNew.get(j).getShownPage().equals("")) {
                                tv.setText(thumbnailsForSectionNew.get(j).getShownPage());
                            } else {
                                tv.setText(thumbnailsForSectionNew.get(j).getPageString());
                            }

                            if (thumbnailsForSectionNew.get(j).getDoubleTruck()) {

                                // A double truck also labels its second page, using the shown page
                                // that follows; an empty result leaves the second label unset.
                                String page2 = (SharedFunctions.getNextShownPage(thumbnailsForSectionNew.get(j).getShownPage()));
                                if (!page2.equals("")) {
                                    FontTextView tv2 = (FontTextView) tn.findViewById(R.id.thumbnailItemText2);
                                    tv2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                                    tv2.setText(page2);
                                }
                            }

                            scrollerLayout.addView(tn);
                        }


                        sectionContainer.addView(thumbScroller);
                    }
                }

                // findViewWithTag compares with equals, so the autoboxed Integer here matches the
                // Integer tag set on an item whose page id is the same number.
                final LinearLayout thumbnailItemBase = (LinearLayout) v.findViewWithTag(mCurrentPage + 1 - numberOfDoubleTruckBeforePage);

                if (thumbnailItemBase != null && thumbnailItemBase.getParent() != null) {
                    // Relies on the layout nesting item, row, HorizontalScrollView, then section
                    // container; any other nesting makes these casts fail.
                    final HorizontalScrollView scrollView = (HorizontalScrollView) thumbnailItemBase.getParent().getParent();
                    if (scrollView != null) {
                        final LinearLayout scrollerContainer = (LinearLayout) scrollView.getParent();
                        final NestedScrollView thumbnailScrollView = (NestedScrollView) v.findViewById(R.id.thumbnailScrollView);

                        // Posting waits for layout, so the item and the section container report
                        // real positions.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                // getRight minus getWidth is the item's left edge, so the strip
                                // scrolls until the current page starts at its left side.
                                scrollView.smoothScrollTo(thumbnailItemBase.getRight() - thumbnailItemBase.getWidth(), 0);
                                // scrollToPosition the vertical ScrollView
                                if (scrollerContainer != null) {
                                    // Scrolls the outer vertical scroller to the top of the strip
                                    // that holds the current page.
                                    thumbnailScrollView.smoothScrollTo(0, scrollerContainer.getTop());
                                }
                            }
                        });


                    }
                }
                break;
        }


        // Only layouts that contain this WebView show a special section.
        WebView wbvSpecialSection = (WebView) v.findViewById(R.id.wbvSpecialSection);
        if (wbvSpecialSection != null) {
            loadSpecialSection(wbvSpecialSection);
        }

        return v;
    }

    /**
     * Returns the index in mMultiPageViews of the spread holding the given page id, checking the
     * left page, right page and double-truck slot in turn, or 0 when none match. The adapter's
     * item ids are compared against this index.
     */
    private int getPositionInGridView(int pageNumber) {
        for (int i = 0; i < mMultiPageViews.size(); i++) {
            final PageThumbnail thumbnail1 = mMultiPageViews.get(i).getThumbnail1();
            final PageThumbnail thumbnail2 = mMultiPageViews.get(i).getThumbnail2();
            final PageThumbnail thumbnail3 = mMultiPageViews.get(i).getThumbnailDoubleTruck();


            // Spreads are built with null in their unused slots, so an exception from one slot is
            // logged and the next slot is still checked.
            try {
                if (thumbnail1.getPageId() == pageNumber) {
                    Log.log(TAG, "Dana Thumbnail scroll to position 1 i = " + i);
                    return i;
                }

            } catch (Exception e) {
                Log.log(TAG, "Null Object");
            }

            try {
                if (thumbnail2.getPageId() == pageNumber) {
                    Log.log(TAG, "Dana Thumbnail scroll to position 2 i = " + i);
                    return i;
                }
            } catch (Exception e) {
                Log.log(TAG, "Null Object");
            }

            try {
                if (thumbnail3.getPageId() == pageNumber) {
                    Log.log(TAG, "Dana Thumbnail scroll to position 3 i = " + i);
                    return i;
                }
            } catch (Exception e) {
                Log.log(TAG, "Null Object");
            }
        }


        return 0;
    }

    /*****************************************
     * LOCAL
     ****************************************/
    private void initVars() {
        mContext = getActivity();
        // The preferences are loaded here and stored in mPrefs.
        mPrefs = mContext.getSharedPreferences("enter2", Context.MODE_PRIVATE);
        mAQuery = new AQuery(mContext);

        // The thumbnail query below depends on mExternalBaseUrl and mCurrentPage, so this method
        // must run after mCurrentPage is set.
        DatabaseHandler db = new DatabaseHandler("");

        try {
            final String SITE_DOMAIN = SharedFunctions.getSiteDomainWithDefaultProtocol(mContext);
            final String BASE_URL = PSetup.getInstance().get("baseUrl");
            final String EPAPER = PSetup.getInstance().get("xpaper");
            final String LAST_ISSUE = SharedFunctions.getLastIssue(mContext);
            // The issue URL is domain + baseUrl + "/" + xpaper + "/" + last issue.
            mExternalBaseUrl = SITE_DOMAIN.concat(BASE_URL)
                    .concat("/")
                    .concat(EPAPER)
                    .concat("/")
                    .concat(LAST_ISSUE);
        } catch (Exception e) {
            // If any part is missing, the stack trace is printed and the query below runs with
            // whatever mExternalBaseUrl already holds.
            e.printStackTrace();
        }

        mThumbnails = db.getThumbnails(mExternalBaseUrl, mCurrentPage);

        mThumbSections = getThumbnailSections(mThumbnails);
    }

    /**
     * Opens a new section at each page whose page string does not share section letters with the
     * page before it. Its name comes from that first page, and its count is the number of matching
     * pages in the whole list. Example: "A1", "A2", "B1" gives A with 2 pages and B with 1. A
     * letter group that appears again after a break opens a second section with the same total.
     */
    private ArrayList<ThumbnailSections> getThumbnailSections(ArrayList<PageThumbnail> thumbnails) {
        Log.log(TAG, "THUMBNAIL SECTION DEBUG");
        ArrayList<ThumbnailSections> thumbnailSections = new ArrayList<>();
        // Starting from an empty string makes the first page always open a section, because
        // shareSameSectionLetter returns false for an empty first argument.
        String lastPageString = "";
        for (int i = 0; i < thumbnails.size(); i++) {
            PageThumbnail thumbTemp = thumbnails.get(i);

            String sectionName = thumbTemp.getSectionName();
            String pageString = thumbTemp.getPageString();
            if (!shareSameSectionLetter(lastPageString, pageString)) {
                int NumberOfPages = 0;
                for (int j = 0; j < thumbnails.size(); j++) {
                    if (shareSameSectionLetter(pageString, thumbnails.get(j).getPageString())) {
                        NumberOfPages++;
                    }
                }
                ThumbnailSections ts = new ThumbnailSections(sectionName, NumberOfPages);
                ts.setmPageId(pageString);
                thumbnailSections.add(ts);
            }
            lastPageString = pageString;
        }
        return thumbnailSections;
    }

    /**
     * Decides whether two page strings belong to the same section. Two strings that start with
     * non-letters always match, so all-numeric pages form one section. Otherwise letters at the
     * same index must be equal, and the first pair of non-letters ends the check as a match.
     * Examples: "A1" and "A12" match, "AB3" and "AC3" do not, "A1" and "AB" do not, and "A" and
     * "AB" match because only the shorter length is compared.
     */
    private boolean shareSameSectionLetter(String pageNumber1, String pageNumber2) {

        try {
            if (pageNumber1.equals("")) {
                return false;
            }

            // A leading letter against a leading digit means different sections, whatever follows.
            if (pageNumber1.length() > 0 && pageNumber2.length() > 0) {
                char char1 = pageNumber1.charAt(0);
                char char2 = pageNumber2.charAt(0);
                if (!Character.isLetter(char1) && !Character.isLetter(char2)) {
                    return true;
                } else if (Character.isLetter(char1) && !Character.isLetter(char2)) {
                    return false;
                } else if (!Character.isLetter(char1) && Character.isLetter(char2)) {
                    return false;
                }
            }

            int length = Math.min(pageNumber1.length(), pageNumber2.length());
            for (int index = 0; index < length; index++) {
                /*
                 * Letters at the same index must match; a letter against a
                 * non-letter means a different section.
                 */
                char char1 = pageNumber1.charAt(index);
                char char2 = pageNumber2.charAt(index);

                if (!(Character.isLetter(char1) && Character.isLetter(char2))) {
                    if (Character.isLetter(char1) && !Character.isLetter(char2)) {
                        return false;
                    } else if (!Character.isLetter(char1) && Character.isLetter(char2)) {
                        return false;
                    } else if (Character.isLetter(pageNumber1.charAt(0)) && Character.isLetter(pageNumber2.charAt(0))) {
                        return true;
                    }
                } else if (char1 != char2) {
                    return false;
                }
            }
        } catch (Exception e) {

        }

        return true;
    }

    /**
     * Matches are collected from the whole list, so the result keeps database order even when the
     * pages of a section are not contiguous.
     */
    private ArrayList<PageThumbnail> getThumbnailsForSectionNew(String pageString, ArrayList<PageThumbnail> thumbnails) {
        ArrayList<PageThumbnail> thumbnailsForSection = new ArrayList<>();
        for (int i = 0; i < thumbnails.size(); i++) {
            if (shareSameSectionLetter(pageString, thumbnails.get(i).getPageString())) {
                thumbnailsForSection.add(thumbnails.get(i));
            }
        }
        return thumbnailsForSection;
    }

    /**
     * Turns each section's pages into grid rows: two single pages share a row, a single page
     * before a double truck or at the end is paired with a blank page, and each double truck fills
     * a row of its own. Each section's row count is written back into thumbSections.
     */
    private ArrayList<MultiPageViews> getMultiPageViewsSections(ArrayList<PageThumbnail> thumbnails, ArrayList<ThumbnailSections> thumbSections) {
        ArrayList<MultiPageViews> mMultiPageViews = new ArrayList<>();

        for (int j = 0; j < thumbSections.size(); j++) {
            String sectionName = thumbSections.get(j).getSectionName();
            ArrayList<PageThumbnail> thumbnailsForSection = getThumbnailsForSectionNew(thumbSections.get(j).getmPageId(), thumbnails);

            // The blank page at the front puts the section's first page in the right-hand slot of
            // its first row. Example: pages 1, 2, 3D, 4 become (blank, 1), (2, blank), (3D), (4,
            // blank), four rows in all.
            thumbnailsForSection.add(0, new PageThumbnail("", "", "", "", 0, false, false));

            int splits = 0;
            for (int i = 0; i < thumbnailsForSection.size(); i++) {
                PageThumbnail tt = thumbnailsForSection.get(i);
                if (!tt.getDoubleTruck()) {
                    if (i + 1 < thumbnailsForSection.size()) {
                        PageThumbnail tt2 = thumbnailsForSection.get(i + 1);
                        if (!tt2.getDoubleTruck()) {
                            mMultiPageViews.add(new MultiPageViews(tt, tt2, null, false, sectionName));
                            splits++;
                            // The extra increment skips the page just used as the right-hand slot.
                            i++;
                        } else {
                            mMultiPageViews.add(new MultiPageViews(tt, new PageThumbnail("", "", "", "", 0, false, false), null, false, sectionName));
                            splits++;
                        }
                    } else {
                        mMultiPageViews.add(new MultiPageViews(tt, new PageThumbnail("", "", "", "", 0, false, false), null, false, sectionName));
                        splits++;
                    }
                } else if (tt.getDoubleTruck()) {
                    mMultiPageViews.add(new MultiPageViews(null, null, tt, true, sectionName));
                    splits++;
                }
            }

            // The grid adapter reads this count per section, so it must be set before the adapter
            // is created.
            thumbSections.get(j).setNumberMulitPageViewsPerSection(splits);
        }
        return mMultiPageViews;
    }

    /***************************************
     * SPECIAL SECTION
     ***************************************/
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView wbv) {
        // JavaScript, DOM and database storage and file access are enabled for the special-section
        // page, while LOAD_NO_CACHE makes every load skip the HTTP cache.
        final WebSettings webSettings = wbv.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wbv.setVerticalScrollBarEnabled(false);
        wbv.setHorizontalScrollBarEnabled(false);

    }

    private void loadSpecialSection(WebView webview) {
        setupWebview(webview);

        webview.setWebChromeClient(new BrasaViaWebChromeClient());

        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new CustomWebViewClient(mContext) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {

                    // URLs with the "local" prefix are app commands handled in the app, and
                    // returning true stops the WebView from navigating.
                    if (url.startsWith("local")) {
                        OptionPage.HandleLocalUrl.dispatch(view, url);
                        return true;
                    } else if (url.startsWith("http")) {
                        try {
                            // The URL is decoded twice, covering links that were encoded twice; a
                            // failed decode keeps the last good value.
                            url = StringUtils.decode(url);
                            url = StringUtils.decode(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            // An http link is not loaded in this view; it is handed to the host as
                            // a local openBrowser command carrying the decoded URL.
                            listener.onThumbnailHandleLocal("local://xc_openBrowser?url=" + url);
                        }
                        return true;
                    }
                } catch (Exception ev) {
                    ev.printStackTrace();
                }
                // Any other scheme, or an exception while routing, returns false so the WebView
                // loads the URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error hides the special section instead of showing an error page.
                view.setVisibility(View.GONE);
            }
        });

        webview.loadUrl(specialSectionUrl);
    }
}
