/*
 * Shows a swipeable pager of editorial entries taken from one of six static lists on
 * MainApplication, under a header toolbar that is built from a JSON description. onCreateView
 * inflates a phone or tablet layout and binds its views. It then builds the toolbar with
 * parseJsonArticle, lets determineWhichArrayToUse pick the list and adapter, finds the requested
 * page and xml pair, and moves the pager there. Page changes, toolbar buttons and the translation
 * spinner all fetch the current Editorial from mCurrentPosition and whichArrayToUse, and find
 * per-page views by string tags such as position + "text". State is shared with the BrasaVia
 * singleton (position, adapter index, full-screen flag, speech engine) and with stored values such
 * as the last ids, font size and selected language.
 */
package com.brasavia.android.module.articlemode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baoyz.widget.PullRefreshLayout;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.utilities.Utils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.model.BottomSheetItem;
import com.brasavia.android.module.Share;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.util.BrasaViaUtil;
import com.rennotra.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleMode extends Fragment {


    /**
     * Tag passed to every Log.log call in this class, so its debug lines can be filtered together.
     */
    private static final String TAG = "ARTICLE_MODE";

    /**
     * Argument keys read in onCreateView: the page value and the xml value together pick the entry
     * to open, matched against getPageId and getXmlId of each list item.
     */
    public static final String BUNDLE_PAGE = "page";
    public static final String BUNDLE_XML = "xml";
    /**
     * The from-search flag forces list index 0 in determineWhichArrayToUse; the show-result flag
     * is only stored in the static showResult and returned by getShowResult.
     */
    public static final String BUNDLE_FROM_SEARCH = "fromSearch";
    public static final String BUNDLE_SHOW_SEARCH_RESULT = "showSearchResult";
    /**
     * Set from the host activity in onAttach; closeArticle forwards to it and does nothing while
     * it is null.
     */
    private OnArticleModeCallback listener;
    /**
     * Editorial at mCurrentPosition, refreshed on page change and by goToArticle and read by the
     * print button; it stays null when no list entry matches the requested ids.
     */
    public Editorial mCurrentEditorial;
    public ViewPager mViewPager;
    public ProgressDialog mProgressDialog;
    /**
     * Positions already visited; every add is guarded by a contains check, so each position
     * appears at most once.
     */
    ArrayList<Integer> setupTextModeLinks = new ArrayList<>();

    /**
     * Adapter built over whichever list determineWhichArrayToUse chose; toggleGraphic and
     * translation reach the page contents through its displayGraphic and displayText methods.
     */
    ArticleModeViewPagerAdapter mViewPagerAdapter;

    /**
     * Header views bound in initVars; toolbar buttons are added at run time into leftSectionButton
     * and rightSectionButton, while the page-info text views show section and page data.
     */
    LinearLayout leftSectionButton;
    RelativeLayout leftSectionPaperInfo;
    LinearLayout rightSectionButton;
    LinearLayout pageInfoContainer;
    FontTextView pageInfoSection;
    FontTextView pageInfoTitle;
    RelativeLayout headerContainer;
    ImageView articleHeaderImage;
    /**
     * The host activity, captured in initVars; almost every method reads it, so initVars must run
     * before any of them.
     */
    Context mContext;
    View hrTop;
    View hrBottom;
    /**
     * Containers whose height parseHeightHR sets, while hrTop and hrBottom inside them get colour
     * and width weight from the JSON.
     */
    LinearLayout hrTopContainer;
    LinearLayout hrBottomContainer;
    /**
     * AQuery bound to mContext; loads remote header and button images and downloads custom font
     * files.
     */
    AQuery mAQuery;

    /**
     * Static index of the entry first opened by onCreateView, shared by every instance and read
     * through getInitialPosition.
     */
    public static int initialPosition;

    /**
     * Passed to translateArticle as a sentinel: translateArticle compares against the same literal
     * and redisplays the untranslated text instead of requesting a translation.
     */
    public final String DEFAULT_LANGUAGE_TEXT = "Return to original language";
    /**
     * Set to true when the page-info JSON supplies a non-empty topLine or bottomLine;
     * displayCurrentPageInfo then leaves that text view untouched. Nothing in this class sets them
     * back to false.
     */
    boolean customTopLine = false;
    boolean customBottomLine = false;
    /**
     * Index into the list chosen by whichArrayToUse; every current-editorial lookup and every
     * findViewWithTag key, such as "3text", is built from it.
     */
    public int mCurrentPosition = 0;
    /**
     * Static, so the values written by the latest onCreateView or goToArticle are what
     * getFromSearch and getShowResult return to every caller.
     */
    public static boolean fromSearch = false;
    public static boolean showResult = false;
    /**
     * Captured in parseFunction when the JSON defines buttons for toggleTextToSpeech and
     * toggleGraphic; they stay null when no such button is configured.
     */
    ImageView textToSpeechButton;
    ImageView graphicToggleButton;
    /**
     * Tells toggleTextToSpeechButton whether a tap starts or stops speech; set by
     * startTextSpeaking and cleared by stopTextSpeaking.
     */
    boolean currentlySpeaking = false;
    /**
     * Either "text" or "graphic"; toggleGraphic switches on it, the translate button works only in
     * "text", and it is appended as the mode parameter of the analytics path.
     */
    String currentArticleViewMode = "text";
    /**
     * Static size applied to a page's text WebView by updateWebViewFontAtPosition when isDirty is
     * found set on a page change; the cast to int drops the fraction, so 20.7 becomes 20.
     */
    static float fontSizeAfterPinch = 20;
    static boolean isDirty = false;
    /**
     * Footer markup rebuilt by getCopyrightHTML each time initVars runs; being static, the latest
     * build is what every instance sees.
     */
    static String copyrightHTML = "";
    /**
     * Cached toolbar JSON for phone and tablet; files are read only while the cache is empty, so
     * later parseJsonArticle calls after rotation or full-screen toggles reuse the first read.
     */
    String mButtonsPhone = "";
    String mButtonsTablet = "";
    // 0 search results, 1 editorials, 2 editorials and ads, 3 editorials and graphics,
    // 4 all editorials without page layouts, 5 all editorials
    public int whichArrayToUse = -1;

    /**
     * System audio service, used only by volumeDown to read the music stream volume.
     */
    AudioManager audio;

    /**
     * Set when a spinner entry with function "translate" is built; translateArticle moves it back
     * to position 0 after any failed translation.
     */
    Spinner translationSpinner;

    /**
     * Casts the host to OnArticleModeCallback; a host that does not implement it fails at attach
     * time with a ClassCastException whose message includes the activity's toString.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnArticleModeCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HeadlineListener");
        }
    }

    /**
     * Order matters: initVars binds mContext and the views that parseJsonArticle fills, and
     * determineWhichArrayToUse must set whichArrayToUse and attach an adapter before the chosen
     * list is searched for the requested page and xml pair.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View returnView;
        // MainApplication.isTablet picks the layout; both layouts must provide every view id that
        // initVars looks up, or later calls on those fields throw.
        if (MainApplication.isTablet)
            returnView = inflater.inflate(R.layout.module_activity_article_mode_tablet, container, false);
        else
            returnView = inflater.inflate(R.layout.module_activity_article_mode_phone, container, false);

        initVars(returnView);
        parseJsonArticle();

        // getArguments() must not be null; getInt returns 0 for a missing key, so missing ids
        // search for page 0 and xml 0.
        int page = getArguments().getInt(BUNDLE_PAGE);
        int xml = getArguments().getInt(BUNDLE_XML);
        fromSearch = getArguments().getBoolean(BUNDLE_FROM_SEARCH, false);
        showResult = getArguments().getBoolean(BUNDLE_SHOW_SEARCH_RESULT, false);
        determineWhichArrayToUse(page, xml);

        // Stays null when no entry matches; mCurrentPosition then keeps its previous value and the
        // header, highlight and analytics block at the end is skipped.
        Editorial thisEditorial = null;

        // Each case scans one list for the first entry whose page id and xml id both match,
        // records its index here, in the static initialPosition and in the BrasaVia singleton, and
        // shows its page info. Cases 2 to 5 then build a new adapter over the same list.
        switch (whichArrayToUse) {
            case 0:
                for (int i = 0; i < MainApplication.searchItems.size(); i++) {
                    Editorial currentEditorial = MainApplication.searchItems.get(i);
                    if (currentEditorial.getPageId() == page && currentEditorial.getXmlId() == xml) {
                        mCurrentPosition = i;
                        initialPosition = mCurrentPosition;
                        BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                        thisEditorial = MainApplication.searchItems.get(mCurrentPosition);

                        displayCurrentPageInfo(thisEditorial);
                        // This break only leaves the for loop; the break after the loop leaves the
                        // switch.
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < MainApplication.editorials.size(); i++) {
                    Editorial currentEditorial = MainApplication.editorials.get(i);
                    if (currentEditorial.getPageId() == page && currentEditorial.getXmlId() == xml) {
                        mCurrentPosition = i;
                        initialPosition = mCurrentPosition;
                        BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                        thisEditorial = MainApplication.editorials.get(mCurrentPosition);

                        displayCurrentPageInfo(thisEditorial);
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < MainApplication.editorialsAndAds.size(); i++) {
                    Editorial currentEditorial = MainApplication.editorialsAndAds.get(i);
                    if (currentEditorial.getPageId() == page && currentEditorial.getXmlId() == xml) {
                        mCurrentPosition = i;
                        initialPosition = mCurrentPosition;
                        BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                        thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);

                        displayCurrentPageInfo(thisEditorial);
                        break;
                    }
                }
                // Assigns a new adapter over the same list to mViewPagerAdapter, the object that
                // displayGraphic and displayText are later called on.
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndAds);
                break;
            case 3:
                for (int i = 0; i < MainApplication.editorialsAndGraphic.size(); i++) {
                    Editorial currentEditorial = MainApplication.editorialsAndGraphic.get(i);
                    if (currentEditorial.getPageId() == page && currentEditorial.getXmlId() == xml) {
                        mCurrentPosition = i;
                        initialPosition = mCurrentPosition;
                        BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                        thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);

                        displayCurrentPageInfo(thisEditorial);
                        break;
                    }
                }
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndGraphic);
                break;
            case 4:
                for (int i = 0; i < MainApplication.allEditorialsWithoutPageLayouts.size(); i++) {
                    Editorial currentEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(i);
                    if (currentEditorial.getPageId() == page && currentEditorial.getXmlId() == xml) {
                        mCurrentPosition = i;
                        initialPosition = mCurrentPosition;
                        BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                        thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);

                        displayCurrentPageInfo(thisEditorial);
                        break;
                    }
                }
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorialsWithoutPageLayouts);
                break;
            case 5:
                for (int i = 0; i < MainApplication.allEditorials.size(); i++) {
                    Editorial currentEditorial = MainApplication.allEditorials.get(i);
                    if (currentEditorial.getPageId() == page && currentEditorial.getXmlId() == xml) {
                        mCurrentPosition = i;
                        initialPosition = mCurrentPosition;
                        BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                        thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);

                        displayCurrentPageInfo(thisEditorial);
                        break;
                    }
                }
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorials);
                break;
        }
        // Null when nothing matched, in which case the print button shows its error toast until a
        // page change sets an editorial.
        mCurrentEditorial = thisEditorial;

        // The opened position is recorded once, as every page change and goToArticle do for
        // theirs.
        if (!setupTextModeLinks.contains(mCurrentPosition))
            setupTextModeLinks.add(mCurrentPosition);

        // The first argument asks for reverse drawing order, as the ViewPager API expects when a
        // transformer overlaps pages; ZoomOutSlideTransformer scales and fades neighbours while
        // swiping.
        mViewPager.setPageTransformer(true, new ZoomOutSlideTransformer());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Runs on each page change: stops speech, resolves the new editorial, refreshes the
            // header and page info, applies a pending font size, aligns the page highlight, stores
            // the ids, sends the analytics path and re-applies any selected translation.
            @Override
            public void onPageSelected(final int position) {
                // Copied to the BrasaVia singleton so code outside this fragment sees the same
                // index.
                mCurrentPosition = position;
                BrasaVia.getInstance().mCurrentPositionInArticleArray = mCurrentPosition;
                if (textToSpeechButton != null)
                    setOffState("toggleTextToSpeech", textToSpeechButton);
                // Speech belongs to the previous page, so it is stopped and its button reset
                // before the new page is shown.
                stopTextSpeaking();
                Editorial thisEditorial = null;

                // Each branch checks size > position, so a position past the end leaves
                // thisEditorial null; any index other than 0 to 4 falls through to allEditorials.
                if (whichArrayToUse == 0 && MainApplication.searchItems.size() > position)
                    thisEditorial = MainApplication.searchItems.get(position);
                else if (whichArrayToUse == 1 && MainApplication.editorials.size() > position)
                    thisEditorial = MainApplication.editorials.get(position);
                else if (whichArrayToUse == 2 && MainApplication.editorialsAndAds.size() > position)
                    thisEditorial = MainApplication.editorialsAndAds.get(position);
                else if (whichArrayToUse == 3 && MainApplication.editorialsAndGraphic.size() > position)
                    thisEditorial = MainApplication.editorialsAndGraphic.get(position);
                else if(whichArrayToUse == 4 && MainApplication.allEditorialsWithoutPageLayouts.size() > position){
                    thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(position);
                }
                else if (MainApplication.allEditorials.size() > position)
                    thisEditorial = MainApplication.allEditorials.get(position);

                // The following header and page-info calls read the editorial's type, so they
                // expect the lookup above to have found one.
                mCurrentEditorial = thisEditorial;
                if (!setupTextModeLinks.contains(mCurrentPosition))
                    setupTextModeLinks.add(mCurrentPosition);

                // Reset to text before updateHeaderBar, which switches it to graphic when the
                // page's graphic WebView is already laid out.
                currentArticleViewMode = "text";
                updateHeaderBar(thisEditorial);
                displayCurrentPageInfo(thisEditorial);

                // isDirty marks a font change not yet pushed to other pages; it is cleared first,
                // so only the newly selected page's text WebView gets fontSizeAfterPinch.
                if (isDirty) {
                    isDirty = false;
                    updateWebViewFontAtPosition(position);
                }


                if (thisEditorial != null) {
                    // Moves the page highlight to this entry only when its ids differ from the
                    // stored last ids.
                    checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());
                    // Stores the ids under "lastPageId" and "lastArtId" through SPEnter2 each time
                    // a page is selected.
                    SPEnter2.setInteger(getContext(), "lastPageId", thisEditorial.getPageId());
                    SPEnter2.setInteger(getContext(), "lastArtId", thisEditorial.getXmlId());
                    // The edition parameter keeps only ASCII letters and digits,
                    // case-insensitively, so "New York Ed." becomes "NewYorkEd"; the title is
                    // decoded and the other values are concatenated unchanged.
                    String pathToSend = "local://xc_sendPathToGoogleAnalytics?label=" + thisEditorial.getPage() + "&section=" + thisEditorial.getSection() + "&date=" + thisEditorial.getIssue() + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "") + "&article=" + thisEditorial.getXmlId() + "&title=" + StringUtils.decode(thisEditorial.getTitle()) + "&mode=" + currentArticleViewMode;
                    BrasaVia.getInstance().sendPathToGoogleAnalytics(pathToSend);
                }

                // A language other than "" or "default" stays selected across pages, so each newly
                // selected page is translated again.
                String currentlySelectedLanguage = SharedFunctions.getLanguageCurrentlySelected(mContext);
                if (!currentlySelectedLanguage.equals("") && !currentlySelectedLanguage.equals("default"))
                    translateArticle(currentlySelectedLanguage);

            }

            // Required by the listener interface; scroll progress is not used.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Moves the pager to the found index; the block below performs the header, highlight,
        // storage and analytics steps of onPageSelected for the first entry shown.
        mViewPager.setCurrentItem(mCurrentPosition, true);

        // Skipped when no entry matched, so nothing is stored or sent for an unknown article.
        if (thisEditorial != null) {
            currentArticleViewMode = "text";
            updateHeaderBar(thisEditorial);

            checkHighlight(thisEditorial.getPageId(), thisEditorial.getXmlId());
            SPEnter2.setInteger(getContext(), "lastPageId", thisEditorial.getPageId());
            SPEnter2.setInteger(getContext(), "lastArtId", thisEditorial.getXmlId());
            String pathToSend = "local://xc_sendPathToGoogleAnalytics?label=" + thisEditorial.getPage() + "&section=" + thisEditorial.getSection() + "&date=" + thisEditorial.getIssue() + "&edition=" + thisEditorial.getEditionName().replaceAll("(?i)[^0-9a-z]", "") + "&article=" + thisEditorial.getXmlId() + "&title=" + StringUtils.decode(thisEditorial.getTitle()) + "&mode=" + currentArticleViewMode;
            Log.log(TAG, "googleAnalyticsDebug 1 editorial is not null with path = " + pathToSend);
            BrasaVia.getInstance().sendPathToGoogleAnalytics(pathToSend);
        }

        return returnView;
    }

    /**
     * Runs the page-alignment script whenever the given ids differ from the stored last ids, and
     * also when both stored ids are -1. With stored ids 12 and 340, a call with 12 and 341 runs
     * the script, while a call with 12 and 340 does nothing.
     */
    public void checkHighlight(int pageId, int xmlId) {
        if (SharedFunctions.getLastPageId(mContext) == -1 && SharedFunctions.getLastArticleId(mContext) == -1) {
            // The script sets boxesNeedToBeLoaded and calls xc_alignPageToArticle with the page
            // id, the xml id and false.
            BrasaVia.executeJavascript("boxesNeedToBeLoaded = true; xc_alignPageToArticle(" + pageId + ", " + xmlId + ", false);");

            return;
        }

        if (pageId != SharedFunctions.getLastPageId(mContext) || xmlId != SharedFunctions.getLastArticleId(mContext)) {
            BrasaVia.executeJavascript("boxesNeedToBeLoaded = true; xc_alignPageToArticle(" + pageId + ", " + xmlId + ", false);");

        }
    }

    /**
     * Finds the page's text WebView by tag, for example "3text" at position 3; when that page is
     * not currently instantiated nothing changes.
     */
    public void updateWebViewFontAtPosition(int position) {
        WebView currentTextWebView = (WebView) mViewPager.findViewWithTag(position + "text");
        if (currentTextWebView != null) {
            currentTextWebView.getSettings().setDefaultFontSize((int) fontSizeAfterPinch);
        }
    }

    /**
     * Chooses the view mode and toggle icon from which of the current page's WebViews is laid out.
     * An editorial counts as graphic only when its graphic WebView has a positive measured height;
     * any other type counts as text only when its text WebView does. On an exception, editorials
     * fall back to text and others to graphic.
     */
    public void updateHeaderBar(Editorial thisEditorial) {
        if (textToSpeechButton != null)
            setOffState("toggleTextToSpeech", textToSpeechButton);
        stopTextSpeaking();

        // Tags are the position plus a suffix, so position 4 gives "4text" and "4graphic"; the
        // adapter must tag its views the same way for these lookups to succeed.
        final WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        final WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");

        // getType() must be non-null; a null editorial or type throws before any mode is chosen.
        if (thisEditorial.getType().equalsIgnoreCase("editorial")) {
            try {
                if (currentWebViewGraphic != null && currentWebViewGraphic.getMeasuredHeight() > 0) {
                    currentArticleViewMode = "graphic";
                    // Graphic mode shows the toggle in its off state and text mode in its on
                    // state, both here and in the branch below.
                    setOffState("toggleGraphic", graphicToggleButton);
                } else {
                    currentArticleViewMode = "text";
                    setOnState("toggleGraphic", graphicToggleButton);
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentArticleViewMode = "text";
                setOnState("toggleGraphic", graphicToggleButton);
            }
        } else {
            try {
                if (currentWebViewText != null && currentWebViewText.getMeasuredHeight() > 0) {
                    currentArticleViewMode = "text";
                    setOnState("toggleGraphic", graphicToggleButton);
                } else {
                    currentArticleViewMode = "graphic";
                    setOffState("toggleGraphic", graphicToggleButton);
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentArticleViewMode = "graphic";
                setOffState("toggleGraphic", graphicToggleButton);
            }
        }
    }

    /**
     * Binds views and helpers from the inflated layout; mContext is assigned first because
     * getCopyrightHTML and the AQuery helper need it.
     */
    public void initVars(View view) {
        mContext = getActivity();
        // Read once here; volumeDown is the only user.
        audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        leftSectionPaperInfo = (RelativeLayout) view.findViewById(R.id.leftSectionPaperInfo);
        leftSectionButton = (LinearLayout) view.findViewById(R.id.leftSectionButton);
        rightSectionButton = (LinearLayout) view.findViewById(R.id.rightSectionButton);
        pageInfoContainer = (LinearLayout) view.findViewById(R.id.pageInfoContainer);
        mViewPager = (ViewPager) view.findViewById(R.id.mArticleModeViewPager);
        pageInfoSection = (FontTextView) view.findViewById(R.id.pageInfoSection);
        pageInfoTitle = (FontTextView) view.findViewById(R.id.pageInfoTitle);
        articleHeaderImage = (ImageView) view.findViewById(R.id.articleHeaderImage);
        headerContainer = (RelativeLayout) view.findViewById(R.id.headerContainer);
        hrBottom = (View) view.findViewById(R.id.hrBottom);
        hrTop = (View) view.findViewById(R.id.hrTop);
        hrTopContainer = (LinearLayout) view.findViewById(R.id.hrTopContainer);
        hrBottomContainer = (LinearLayout) view.findViewById(R.id.hrBottomContainer);
        // Built now but not shown by any code in this class.
        mProgressDialog = new ProgressDialog(mContext);
        // Written to the static field, so every instance uses the footer from the latest initVars.
        copyrightHTML = getCopyrightHTML();
        mAQuery = new AQuery(mContext);
    }


    private String getCopyrightHTML() {
        String copyright = PSetup.getInstance().get("copyright");
        String copyrightURL = PSetup.getInstance().get("copyrighturl");

        if (copyright.contains("$$year")) {
            // Uses the first four characters of the last issue string; an issue string shorter
            // than four characters makes substring throw StringIndexOutOfBoundsException.
            copyright = copyright.replace("$$year", (SharedFunctions.getLastIssue(mContext)).substring(0, 4));
        }

        if (copyright.contains("$$edition")) {
            copyright = copyright.replace("$$edition", (SharedFunctions.getLastEdition(mContext)));
        }

        if (StringUtils.isStringNullOrEmpty(copyrightURL)) {
            copyrightURL = "http://www.publisher.example";
        }

        String html = "<hr/>" + "<br/>" + "<div>" + "<div id=\"poweredby\">" + "<a href=\"openurl:" + PSetup.getInstance().get("poweredByurl") + "\">" + PSetup.getInstance().get("poweredBy") + "</a>" + "</div>" + "<div id=\"copyright\">" + "<a href=\"openurl:" + copyrightURL + "\">" + copyright + "</a>" + "</div>" + "</div>" + "<br/>";
        return html;
    }

    /**
     * Marks speech as running, looks up the current editorial and hands its HTML with the
     * configured rate to BrasaVia.speakTextBody. With an index outside 0 to 5 nothing is spoken,
     * although currentlySpeaking is still set to true.
     */
    public void startTextSpeaking() {
        currentlySpeaking = true;
        // get(mCurrentPosition) throws IndexOutOfBoundsException when the index is past the end of
        // the chosen list.
        Editorial thisEditorial = null;
        switch (whichArrayToUse) {
            case 0:
                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
                break;
        }

        // Kept as a string; "0.2" is used unless PSetup has "textToSpeechRate", whose value then
        // replaces it as is.
        String speechRate = "0.2";
        if (PSetup.getInstance().has("textToSpeechRate"))
            speechRate = PSetup.getInstance().get("textToSpeechRate");

        Log.log(TAG, "TTSDEBUG startTextSpeaking ");
        if (thisEditorial != null)
            BrasaVia.getInstance().speakTextBody(speechRate, thisEditorial.getHtml());
    }

    /**
     * Can run when nothing is speaking; it always resets the button, calls stopText and clears the
     * flag, which is why page changes call it unconditionally.
     */
    public void stopTextSpeaking() {
        if (textToSpeechButton != null)
            setOffState("toggleTextToSpeech", textToSpeechButton);
        BrasaVia.getInstance().stopText();
        currentlySpeaking = false;
    }

    /**
     * When the speech engine is null the tap only calls initTTS, so speech starts on a later tap.
     * Otherwise a tap starts speech if idle and stops it if speaking.
     */
    public void toggleTextToSpeechButton(android.widget.ImageView imageView) {
        if (BrasaVia.textToSpeech != null) {
            if (!currentlySpeaking) {

                // Checked before speech starts so the unsupported-language toast can be shown
                // afterwards.
                boolean isLanguageAvailable = isLanguageAvailable();

                // Only a warning: a zero volume shows the centred custom toast, but speaking still
                // starts.
                if (volumeDown()) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.no_volume_toast, null);
                    Toast toast = new Toast(getContext());
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


                if (BrasaVia.textToSpeech != null) {
                    setOnState("toggleTextToSpeech", imageView);
                    startTextSpeaking();
                }

                // The message replaces LANGUAGE_HERE with the locale's toString, such as "fr_FR",
                // and appears after speech has already started.
                if (!isLanguageAvailable)
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.language_not_supported).replace("LANGUAGE_HERE", UtilsLang.getLanguage(getContext()).toString()), Toast.LENGTH_SHORT).show();

            } else {
                setOffState("toggleTextToSpeech", imageView);
                stopTextSpeaking();
            }
        } else
            BrasaVia.getInstance().initTTS();
    }

    /**
     * True only when the music stream volume is exactly 0; a null audio manager or any exception
     * gives false.
     */
    private boolean volumeDown() {
        boolean volumeZero = false;
        try {
            if (audio != null) {
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeZero = currentVolume == 0;
                Log.log(TAG, "volumeDebug with currentVolume = " + currentVolume);
            }
        } catch (Exception e) {
        }

        return volumeZero;
    }

    /**
     * TextToSpeech.isLanguageAvailable returns 1 or 2 when the country variant is supported, 0
     * when only the language is, and negative values for missing data or no support. Only results
     * of 1 or more count as available, so 0 shows the unsupported toast.
     */
    private boolean isLanguageAvailable() {
        Locale loc = UtilsLang.getLanguage(getContext());
        int langAvailable = BrasaVia.textToSpeech.isLanguageAvailable(loc);
        boolean returnResult = true;
        if (langAvailable < TextToSpeech.LANG_COUNTRY_AVAILABLE) {
            returnResult = false;
        }
        Log.log(TAG, "TTSDEBUG with language available = " + returnResult);
        return returnResult;
    }


    /**
     * Steps the text size by 5 and stores it under "articleFontSize". The stored size is
     * preferred, with the current WebView's default only as fallback: with nothing stored and a
     * default of 16, an increase sets 21. There is no upper or lower bound. The current page's
     * text WebView must exist.
     */
    public void increaseOrDecreaseFont(boolean increase) {
        WebView currentWebView = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        int defaultSize = currentWebView.getSettings().getDefaultFontSize();
        int defaultFontSize = SPEnter2.getInteger(mContext, "articleFontSize", defaultSize);

        int fontSizeToIncreaseBy = 5;
        if (!increase)
            fontSizeToIncreaseBy = -5;
        defaultFontSize = defaultFontSize + fontSizeToIncreaseBy;

        try {
            // Neighbours at position plus and minus one also get the size. Both updates share one
            // try, so a missing right neighbour throws and skips the left one as well.
            WebView currentWebViewSecondRight = (WebView) mViewPager.findViewWithTag((mCurrentPosition + 1) + "text");
            WebView currentWebViewSecondLeft = (WebView) mViewPager.findViewWithTag((mCurrentPosition - 1) + "text");
            currentWebViewSecondRight.getSettings().setDefaultFontSize(defaultFontSize);
            currentWebViewSecondLeft.getSettings().setDefaultFontSize(defaultFontSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current page is set after the neighbours, so a neighbour failure does not stop it.
        currentWebView.getSettings().setDefaultFontSize(defaultFontSize);
        // Stored so the next step starts from this value instead of the WebView default.
        SPEnter2.setInteger(mContext, "articleFontSize", defaultFontSize);
    }

    /**
     * Switches from text to graphic only when an editorial was found and the mode is "text"; in
     * graphic mode, or with no editorial, it shows text.
     */
    public void toggleGraphic() {
        Editorial thisEditorial = null;
        switch (whichArrayToUse) {
            case 0:
                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
                break;
        }
        if (thisEditorial != null && "text".equals(currentArticleViewMode)) {
            displayGraphiInWebView(thisEditorial);
        } else {
            displayTextInWebView(thisEditorial);
        }
    }

    /**
     * Sets graphic mode, shows the graphic WebView and its refresh layout, hides the text ones,
     * then asks the adapter to load the graphic with the page's progress bar. Offline, the first
     * call per BrasaVia instance waits for the dialog.
     */
    public void displayGraphiInWebView(final Editorial finalThisEditorial) {

        currentArticleViewMode = "graphic";
        WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        final WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
        final ProgressBar progressBar = (ProgressBar) mViewPager.findViewWithTag(mCurrentPosition + "progress");
        PullRefreshLayout textLayout = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
        PullRefreshLayout graphicLayout = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");

        // Hiding uses zero-size layout params instead of visibility, so updateHeaderBar and
        // determineShareType tell the mode from measured height.
        showWebView(currentWebViewGraphic);
        showLayout(graphicLayout);
        hideWebView(currentWebViewText);
        hideLayout(textLayout);

        // Online, the graphic loads at once; offline it also loads, the only difference being the
        // one-time notice.
        if (Utils.isNetworkAvailable(getContext())) {
            mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
        } else {
            // The offline notice is shown at most once per BrasaVia instance. The graphic loads
            // only after the user presses OK that first time.
            if (BrasaVia.getInstance() != null && !BrasaVia.getInstance().offlineArticleMessageShowed) {
                // The flag is set before the dialog appears, so later offline calls skip straight
                // to loading.
                BrasaVia.getInstance().offlineArticleMessageShowed = true;
                DialogButton dialogButton = new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
                    @Override
                    public void onClickListener() {

                        mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
                    }
                });
                DialogUtils.simpleAlertOneButton(mContext, getString(R.string.title_article_dialog_offline), getString(R.string.msg_article_dialog_offline_graphic), dialogButton);
            } else {
                mViewPagerAdapter.displayGraphic(progressBar, currentWebViewGraphic, finalThisEditorial, mCurrentPosition);
            }
        }

        setOnState("toggleGraphic", graphicToggleButton);
    }

    /**
     * Sets text mode, shows the text WebView and layout, hides the graphic ones and has the
     * adapter reload the editorial text. Translation failures and "Return to original language"
     * use it to bring back the untranslated text.
     */
    public void displayTextInWebView(Editorial thisEditorial) {
        currentArticleViewMode = "text";
        WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
        WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
        PullRefreshLayout textLayout = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "textLayout");
        PullRefreshLayout graphicLayout = (PullRefreshLayout) mViewPager.findViewWithTag(mCurrentPosition + "graphicLayout");
        hideWebView(currentWebViewGraphic);
        hideLayout(graphicLayout);
        showWebView(currentWebViewText);
        showLayout(textLayout);

        mViewPagerAdapter.displayText(currentWebViewText, thisEditorial, -1);

        setOnState("toggleGraphic", graphicToggleButton);
    }

    /**
     * Gives the view new zero-size RelativeLayout params; the parent must be a RelativeLayout for
     * them to take effect, and a null view throws.
     */
    public void hideWebView(WebView currentWebView) {
        currentWebView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * New match-parent params replace the old object, so any layout rules the previous params held
     * are dropped.
     */
    public void showWebView(WebView currentWebView) {
        currentWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Same zero-size hiding as hideWebView, for a PullRefreshLayout.
     */
    public void hideLayout(PullRefreshLayout refreshLayout) {
        refreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Same full-size showing as showWebView, for a PullRefreshLayout.
     */
    public void showLayout(PullRefreshLayout refreshLayout) {
        refreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Static accessor for the index first opened by the latest onCreateView.
     */
    public static int getInitialPosition() {
        return initialPosition;
    }

    public static boolean getShowResult() {
        return showResult;
    }

    /**
     * Forwards to the host through OnArticleModeCallback.onArticleClose; nothing happens before
     * onAttach.
     */
    public void closeArticle() {
        if (listener != null)
            listener.onArticleClose();
    }

    /**
     * Chooses the list index and builds its adapter; resetAdapter decides whether the adapter is
     * attached to the pager. The search path always uses 0. Otherwise the entry's type, found by
     * id, picks 1, 4 or 5. Indexes 2 and 3 are never chosen here but are still handled in the
     * reset block.
     */
    public void determineWhichArrayToUse(int page, int xml) {
        boolean resetAdapter = true;
        if (fromSearch) {
            if (whichArrayToUse != 0)
                resetAdapter = true;
            else
                resetAdapter = false;

            // Forces a reset when the stored previous search term is non-empty and differs from
            // "lastSearch": with "tax" stored and "budget" searched the adapter is reattached,
            // while an empty stored term never forces it.
            if (!SPEnter2.getString(mContext, "oldLastSearchTerm").equals("") && !SPEnter2.getString(mContext, "oldLastSearchTerm", "blank").equals(SPEnter2.getString(mContext, "lastSearch")))
                resetAdapter = true;

            // Set for the search path even when no reset is needed; the BrasaVia singleton gets
            // the same index.
            this.whichArrayToUse = 0;
            BrasaVia.getInstance().mCurrentAdapterInArticleMode = 0;
            mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.searchItems);
        } else {
            Editorial thisEditorial = null;
            // Key order is xml id, then a comma, then page id, so xml 57 on page 3 is looked up as
            // "57,3".
            if (MainApplication.editorialsHash != null)
                thisEditorial = MainApplication.editorialsHash.get(xml + "," + page);
            if ( thisEditorial != null) {
                // Lowercased so "Advertisement" and "advertisement" both match the substring tests
                // below.
                String type = thisEditorial.getType().toLowerCase();
                // Only the exact value "1" enables it; any other value keeps editorials in their
                // own list.
                boolean showAllTypesArticle = PSetup.getInstance().get("showAllTypesArticle").equals("1");
                // Substring tests make the order matter: a type containing "editorial" takes one
                // of the first two branches even when it also contains "graphic".
                if (type.contains("editorial") && !showAllTypesArticle) {
                    if (whichArrayToUse != 1)
                        resetAdapter = true;
                    else
                        resetAdapter = false;

                    this.whichArrayToUse = 1;
                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 1;
                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorials);
                } else if ((type.contains("editorial") && showAllTypesArticle) || type.contains("graphic") || type.contains("advertisement") || type.contains("legenda") || type.contains("table")  ) {

                    // Types containing "graphic", "advertisement", "legenda" or "table", and
                    // editorials while showAllTypesArticle is on, use list 4.
                    if (whichArrayToUse != 4)
                        resetAdapter = true;
                    else
                        resetAdapter = false;

                    this.whichArrayToUse = 4;
                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 4;
                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorialsWithoutPageLayouts);
                } else {
                    if (whichArrayToUse != 5)
                        resetAdapter = true;
                    else
                        resetAdapter = false;

                    this.whichArrayToUse = 5;
                    BrasaVia.getInstance().mCurrentAdapterInArticleMode = 5;
                    mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorials);
                }
            } else {
                // Unknown article: whichArrayToUse keeps its previous value and the adapter is
                // reattached; on the first call the value is still -1, which no branch below
                // matches, so whatever mViewPagerAdapter already holds is attached.
                resetAdapter = true;
            }

            // Mirrored to MainApplication only on the non-search path.
            MainApplication.mWhichArrayToUse = whichArrayToUse;
        }
        // Copied after the comparison above, so the next search-path call compares against this
        // term and forces a reset only if "lastSearch" has changed since.
        String lastSearch = SPEnter2.getString(mContext, "lastSearch");
        if (!lastSearch.equals(""))
            SPEnter2.setString(mContext, "oldLastSearchTerm", lastSearch);

        // Only here is an adapter attached to the pager; an offscreen limit of 1 keeps one page
        // alive on each side, which lets increaseOrDecreaseFont reach the neighbours.
        if (resetAdapter) {
            if (whichArrayToUse == 1)
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorials);
            else if (whichArrayToUse == 2)
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndAds);
            else if (whichArrayToUse == 3)
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.editorialsAndGraphic);
            else if(whichArrayToUse == 4){
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorialsWithoutPageLayouts);
            }
            else if (whichArrayToUse == 5)
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.allEditorials);
            else if (whichArrayToUse == 0)
                mViewPagerAdapter = new ArticleModeViewPagerAdapter(getActivity(), MainApplication.searchItems);
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setOffscreenPageLimit(1);
        }
    }

    /**
     * Jumps an existing fragment to another article: sets header visibility, re-chooses the list,
     * rebuilds the toolbar, finds the entry, moves the pager, aligns the highlight, updates page
     * info and finally stores the new ids as the last ones.
     */
    public void goToArticle(int page, int xml, boolean fromSearch) {
        // Tablets show the header only in landscape; phones hide the header image.
        if (MainApplication.isTablet) {
            if (!BrasaViaUtil.isPortrait()) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        } else {
            articleHeaderImage.setVisibility(View.GONE);
        }

        // Writes the static field, so getFromSearch sees this value everywhere.
        this.fromSearch = fromSearch;
        determineWhichArrayToUse(page, xml);
        // Rebuilt after the list choice; buttons and header are cleared and recreated from the
        // cached JSON.
        parseJsonArticle();
        // falls back to the first item when the article is not found
        mCurrentPosition = 0;
        // Each case takes the first entry matching both ids. When none matches, mCurrentEditorial
        // keeps the previously shown editorial while the position falls back to 0.
        switch (whichArrayToUse) {
            case 0:
                for (int i = 0; i < MainApplication.searchItems.size(); i++) {
                    Editorial thisEditorial = MainApplication.searchItems.get(i);
                    if (thisEditorial.getPageId() == page && thisEditorial.getXmlId() == xml) {
                        mCurrentEditorial = thisEditorial;
                        mCurrentPosition = i;
                        break;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < MainApplication.editorials.size(); i++) {
                    Editorial thisEditorial = MainApplication.editorials.get(i);
                    if (thisEditorial.getPageId() == page && thisEditorial.getXmlId() == xml) {
                        mCurrentEditorial = thisEditorial;
                        mCurrentPosition = i;
                        break;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < MainApplication.editorialsAndAds.size(); i++) {
                    Editorial thisEditorial = MainApplication.editorialsAndAds.get(i);
                    if (thisEditorial.getPageId() == page && thisEditorial.getXmlId() == xml) {
                        mCurrentEditorial = thisEditorial;
                        mCurrentPosition = i;
                        break;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < MainApplication.editorialsAndGraphic.size(); i++) {
                    Editorial thisEditorial = MainApplication.editorialsAndGraphic.get(i);
                    if (thisEditorial.getPageId() == page && thisEditorial.getXmlId() == xml) {
                        mCurrentEditorial = thisEditorial;
                        mCurrentPosition = i;
                        break;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < MainApplication.allEditorialsWithoutPageLayouts.size(); i++) {
                    Editorial thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(i);
                    if (thisEditorial.getPageId() == page && thisEditorial.getXmlId() == xml) {
                        mCurrentEditorial = thisEditorial;
                        mCurrentPosition = i;
                        break;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < MainApplication.allEditorials.size(); i++) {
                    Editorial thisEditorial = MainApplication.allEditorials.get(i);
                    if (thisEditorial.getPageId() == page && thisEditorial.getXmlId() == xml) {
                        mCurrentEditorial = thisEditorial;
                        mCurrentPosition = i;
                        break;
                    }
                }
                break;
        }

        if (!setupTextModeLinks.contains(mCurrentPosition))
            setupTextModeLinks.add(mCurrentPosition);

        mViewPager.setCurrentItem(mCurrentPosition, true);

        // Runs before the ids are stored, so it compares against the previous article; storing
        // first would make the ids always equal and the script would never run.
        checkHighlight(page, xml);

        // Reads the type of mCurrentEditorial, so it needs an editorial from this or an earlier
        // call.
        displayCurrentPageInfo(mCurrentEditorial);

        // Stored through SharedFunctions, which checkHighlight reads on the next call.
        SharedFunctions.setLastPageId(mContext, page);
        SharedFunctions.setLastArticleId(mContext, xml);
    }


    /**
     * Clears both toolbar containers, loads the toolbar JSON for the device type, then builds the
     * left section, the right buttons, the header image and the two rule lines. If no JSON file
     * exists the string stays empty and the Gson parsing in the called methods throws.
     */
    public void parseJsonArticle() {
        // Clearing first keeps repeated calls after rotation or full-screen toggles from
        // duplicating buttons.
        leftSectionButton.removeAllViews();
        rightSectionButton.removeAllViews();
        String json = "";
        if (MainApplication.isTablet) {
            // The file under exec/hybrid takes priority; the exec/layout file is read only when
            // the hybrid one is absent and the cache is still empty.
            File fileHybrid = new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModeTablet.json");
            if (fileHybrid.exists() && mButtonsTablet.equals(""))
                mButtonsTablet = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModeTablet.json");
            else {
                File fileLayout = new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModeTablet.json");
                if (fileLayout.exists() && mButtonsTablet.equals(""))
                    mButtonsTablet = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModeTablet.json");
            }
            json = mButtonsTablet;
        } else {
            File fileHybrid = new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModePhone.json");
            if (fileHybrid.exists() && mButtonsPhone.equals(""))
                mButtonsPhone = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/articleModePhone.json");
            else {
                File fileLayout = new File(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModePhone.json");
                if (fileLayout.exists() && mButtonsPhone.equals(""))
                    mButtonsPhone = FileUtils.readFile(SharedFunctions.getFilesDirPath(mContext) + "/exec/layout/articleModePhone.json");
            }
            json = mButtonsPhone;
        }

        Log.log(TAG, "JSON TO USE = " + json);

        // Must come before the right side, because it decides whether the left area shows buttons
        // or page info.
        decideWhatLeftSectionIsAndParseIt(json);

        // The right side is always parsed as buttons.
        parseSide("right", "button", json);

        // Header visibility is set several times below; the last settings leave it visible only on
        // tablets in landscape and gone everywhere else, overriding any hiding done inside
        // parseImage.
        if (!BrasaViaUtil.isPortrait() && MainApplication.isTablet) {
            headerContainer.setVisibility(View.VISIBLE);
            parseHeaderImage(json);
        } else
            headerContainer.setVisibility(View.GONE);

        // Runs on every device and orientation, so the header image, its click function, padding
        // and alignment are set even while the container is hidden.
        parseHeaderImage(json);

        if (MainApplication.isTablet) {
            if (!BrasaViaUtil.isPortrait()) {
                headerContainer.setVisibility(View.VISIBLE);
            } else {
                headerContainer.setVisibility(View.GONE);
            }
        } else {
            headerContainer.setVisibility(View.GONE);
        }

        if (!MainApplication.isTablet)
            headerContainer.setVisibility(View.GONE);

        // Top and bottom rule lines are configured last, after the header, from the same JSON.
        parseHRTop(json);
        parseHRBottom(json);


    }

    /**
     * Reads headerButtonTablet.headerTop and applies its url, function, padding and alignment to
     * the header image. All four keys must exist, since get() returns null for a missing key and
     * getAsString then throws.
     */
    public void parseHeaderImage(String json) {
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        JsonObject headerTop = jsonObject.getAsJsonObject("headerButtonTablet").getAsJsonObject("headerTop");

        String url = headerTop.get("url").getAsString();
        String function = headerTop.get("function").getAsString();
        String padding = headerTop.get("padding").getAsString();
        String alignment = headerTop.get("alignment").getAsString();

        // Chooses the image source; the remaining calls style the same view whatever the source.
        parseImage(url);
        parseFunction(articleHeaderImage, function);
        parsePaddingImage(articleHeaderImage, padding);
        parseAlignmentImage(articleHeaderImage, alignment);

    }

    /**
     * Filters toolbar entries by function; any function not listed here is allowed.
     * toggleFullScreen is allowed on ten-inch tablets in any orientation and on other tablets only
     * in portrait, never on phones. toggleTextToSpeech is blocked only when PSetup has
     * "enableTextToSpeech" equal to "0".
     */
    private boolean canParseFunction(String function) {

        boolean flag = true;
        switch (function) {
            case "toggleFullScreen":
                // Any ten-inch tablet passes on isTenInchesTablet alone; smaller tablets also need
                // the current configuration to be portrait.
                flag = MainApplication.isTenInchesTablet || (MainApplication.isTablet && !MainApplication.isTenInchesTablet && (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
                break;
            case "toggleTextToSpeech":
                // Without this key, text to speech keeps the default true.
                if (PSetup.getInstance().has("enableTextToSpeech"))
                    flag = PSetup.getInstance().get("enableTextToSpeech").equals("0") ? false : true;
                break;
        }

        Log.log(TAG, "FUNCTION IN CAN PARSE - " + function + " = " + flag);
        return flag;

    }

    /**
     * Picks the header image from three sources. When PSetup "isNNB" is "1", a local GIF named
     * from the last edition is used. Otherwise a URL containing "http" is loaded through AQuery.
     * Anything else uses the local article-banner PNG. A missing local file hides the header
     * container.
     */
    public void parseImage(String url) {

        if ("1".equals(PSetup.getInstance().get("isNNB"))) {
            // The edition loses spaces, lowercase ü becomes u, then it is lowercased: "Nord Süd"
            // gives "nordsud" and the file logo_nordsud.gif under exec/hybrid/header.
            String isNNB = SharedFunctions.getLastEdition(mContext).replace(" ", "").replace("\u00fc", "u");
            isNNB = isNNB.toLowerCase();
            String fullLocalImagePath = "";
            // With an empty edition name nothing is loaded and the container is left as is.
            if (!isNNB.equals("")) {
                fullLocalImagePath = SharedFunctions.getFilesDirPath(mContext) + "/exec/hybrid/" + "header" + "/logo" + "_" + isNNB + ".gif";
                if (new File(fullLocalImagePath).exists()) {
                    Drawable drawable = Drawable.createFromPath(fullLocalImagePath);
                    articleHeaderImage.setImageDrawable(drawable);
                } else {
                    headerContainer.setVisibility(View.GONE);
                }
            }

        } else if (url.contains("http")) {
            // The two true flags ask AQuery to use its memory and file caches; the callback sets
            // whatever bitmap it receives.
            mAQuery.id(articleHeaderImage).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                    imageView.setImageBitmap(bitmap);
                }
            });
        } else {
            // Used for any URL without "http", including an empty one.
            String fullLocalImagePath = SharedFunctions.getFilesDirPath(mContext) + "/exec/code/images/" + "article-banner" + ".png";
            if (new File(fullLocalImagePath).exists()) {
                Drawable drawable = Drawable.createFromPath(fullLocalImagePath);
                articleHeaderImage.setImageDrawable(drawable);
            } else {
                headerContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads headerButtonTablet.hrTop and applies its height, width percentage and colour to the
     * top rule; color, height and percentWidth must all be present or getAsString throws.
     */
    public void parseHRTop(String json) {
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        JsonObject hrTop = jsonObject.getAsJsonObject("headerButtonTablet").getAsJsonObject("hrTop");

        String color = hrTop.get("color").getAsString();
        String height = hrTop.get("height").getAsString();
        // Despite the local name, this value is a percentage turned into a layout weight by
        // parsePaddingHR.
        String padding = hrTop.get("percentWidth").getAsString();

        parseHeightHR(height, "top");
        parsePaddingHR(padding, "top");
        parseColorHR(color, "top");
    }

    /**
     * Same as parseHRTop for the hrBottom entry and the bottom rule.
     */
    public void parseHRBottom(String json) {
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        JsonObject hrBottom = jsonObject.getAsJsonObject("headerButtonTablet").getAsJsonObject("hrBottom");

        String color = hrBottom.get("color").getAsString();
        String height = hrBottom.get("height").getAsString();
        String padding = hrBottom.get("percentWidth").getAsString();

        parseColorHR(color, "bottom");
        parseHeightHR(height, "bottom");
        parsePaddingHR(padding, "bottom");
    }

    /**
     * Sets the container height in raw pixels from an integer string: "2" gives 2 pixels, while a
     * value such as "2px" fails to parse and falls back to 3 pixels.
     */
    public void parseHeightHR(String height, String topOrBottom) {
        RelativeLayout.LayoutParams params;
        try {
            if (topOrBottom.equals("top")) {
                // The container must sit in a RelativeLayout, since its params are cast to
                // RelativeLayout.LayoutParams.
                params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = Integer.parseInt(height);
                hrTopContainer.setLayoutParams(params);
            } else {
                params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = Integer.parseInt(height);
                hrBottomContainer.setLayoutParams(params);
            }

            Log.log(TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING HEIGHT FOR HRTOPORBOTTOM = " + topOrBottom + " " + height);

        } catch (Exception e) {
            if (topOrBottom.equals("top")) {
                params = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                params.height = 3;
                hrTopContainer.setLayoutParams(params);
            } else {
                params = (RelativeLayout.LayoutParams) hrBottomContainer.getLayoutParams();
                params.height = 3;
                hrBottomContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Turns a percentage into the rule view's LinearLayout weight: "80" becomes 0.8. A value that
     * does not parse leaves the weight unchanged, since the exception is swallowed.
     */
    public void parsePaddingHR(String padding, String topOrBottom) {
        try {
            if (topOrBottom.equals("top")) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hrTop.getLayoutParams();
                float weight = Float.parseFloat(padding);
                weight = weight / 100;
                params.weight = weight;
                Log.log(TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRTOP TO BE = " + weight);
                hrTop.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hrBottom.getLayoutParams();
                float weight = Float.parseFloat(padding);
                weight = weight / 100;
                params.weight = weight;
                Log.log(TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING WEIGHT FOR HRBOTTOM TO BE = " + weight);
                hrBottom.setLayoutParams(params);
            }
        } catch (Exception e) {


        }
    }

    /**
     * A plain substring test on the raw JSON text: if "leftSectionPageInfo" appears anywhere, the
     * left area shows page info and its buttons are hidden; otherwise the left buttons are built.
     */
    public void decideWhatLeftSectionIsAndParseIt(String json) {
        if (json.contains("leftSectionPageInfo")) {
            leftSectionPaperInfo.setVisibility(View.VISIBLE);
            leftSectionButton.setVisibility(View.GONE);
            parseSide("left", "pageInfo", json);
        } else {
            leftSectionButton.setVisibility(View.VISIBLE);
            leftSectionPaperInfo.setVisibility(View.GONE);
            parseSide("left", "button", json);
        }
    }

    /**
     * Rebuilds the toolbar on rotation, because canParseFunction, addToParent sizing and header
     * visibility all depend on orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        parseJsonArticle();
    }

    /**
     * Builds one side of the toolbar from headerButtonTablet. Button paths first count the entries
     * canParseFunction allows and then create and add a view for each of them. The page-info path
     * styles the two text views. Each styling step has its own try, so one bad value does not stop
     * the rest.
     */
    public void parseSide(String whichSide, String valueToParse, String json) {
        Log.log(TAG, "ARTICLE parse side - " + json);
        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

        JsonObject headerButton = jsonObject.getAsJsonObject("headerButtonTablet");
        if (whichSide.equalsIgnoreCase("left")) {
            if (valueToParse.equalsIgnoreCase("button")) {
                // This local JsonObject has the same name as the container field; addToParent
                // below still adds to the container field.
                JsonObject leftSectionButton = headerButton.getAsJsonObject("leftSectionButton");
                JsonArray leftButtons = leftSectionButton.getAsJsonArray("leftButtons");
                int size = 0;
                // The count is passed to addToParent, where more than five allowed buttons switch
                // to equal-weight sizing on landscape tablets.
                for (int i = 0; i < leftButtons.size(); i++) {
                    JsonObject current = leftButtons.get(i).getAsJsonObject();
                    String function = current.get("function").getAsString();
                    if (canParseFunction(function)) {
                        size = size + 1;
                    }
                }

                for (int i = 0; i < leftButtons.size(); i++) {
                    ImageView currentButton = new ImageView(getActivity());
                    JsonObject current = leftButtons.get(i).getAsJsonObject();

                    String function = current.get("function").getAsString();
                    Log.log(TAG, "ARTICLE function = " + function);
                    // Left buttons get padding, icon, click function and then placement, in that
                    // order.
                    if (canParseFunction(function)) {
                        String padding = current.get("padding").getAsString();
                        try {
                            parsePaddingImage(currentButton, padding);
                        } catch (Exception e) {
                            Log.log(TAG, "EXCEPTION E WITH parsePaddingImage OF IMAGE WITH E = " + e.getMessage());
                        }

                        try {
                            parseIcon(currentButton, current, true);
                        } catch (Exception e) {
                            Log.log(TAG, "EXCEPTION E WITH parseIcon WITH E = " + e.getMessage());
                        }

                        try {
                            parseFunction(currentButton, function);
                        } catch (Exception e) {
                            Log.log(TAG, "EXCEPTION E WITH parseFunction WITH E = " + e.getMessage());
                        }

                        try {
                            addToParent("left", currentButton, current, size);
                        } catch (Exception e) {
                            Log.log(TAG, "EXCEPTION E WITH addToParent E = " + e.getMessage());
                        }

                    }
                }
            } else {
                // All ten keys below must exist, because a missing key makes getAsString throw
                // outside any try.
                JsonObject leftSectionPageInfo = headerButton.getAsJsonObject("leftSectionPageInfo");
                String direction = leftSectionPageInfo.get("direction").getAsString();
                String color = leftSectionPageInfo.get("color").getAsString();
                String size = leftSectionPageInfo.get("size").getAsString();
                String alignment = leftSectionPageInfo.get("alignment").getAsString();
                String padding = leftSectionPageInfo.get("padding").getAsString();
                String font = leftSectionPageInfo.get("font").getAsString();
                String topLine = leftSectionPageInfo.get("topLine").getAsString();
                String bottomLine = leftSectionPageInfo.get("bottomLine").getAsString();
                String enabled = leftSectionPageInfo.get("enabled").getAsString();
                String deviceEnabled = leftSectionPageInfo.get("deviceEnabled").getAsString();


                Log.log(TAG, "JSON PARSE DEBUG ENABLED = " + enabled + " PLATFORM RESTRICTION = " + deviceEnabled);
                // Applies only when enabled is "1" and deviceEnabled contains "all" or "android"
                // as a substring, so "ios,android" qualifies.
                if (enabled.equalsIgnoreCase("1") && (deviceEnabled.contains("all") || deviceEnabled.contains("android"))) {
                    if (!topLine.equalsIgnoreCase(""))
                        customTopLine = true;

                    if (!bottomLine.equalsIgnoreCase(""))
                        customBottomLine = true;

                    // Custom lines are written once here; displayCurrentPageInfo skips those views
                    // from then on.
                    if (customTopLine || customBottomLine)
                        parseBottomAndTopLine(topLine, bottomLine);


                    // Direction runs first because it sets the container orientation that the
                    // alignment step relies on.
                    try {
                        parseDirection(direction, alignment);
                    } catch (Exception e) {
                        Log.log(TAG, "EXCEPTION WITH parseDirection WITH E = " + e.getMessage());
                    }

                    try {
                        parseColor(color);
                    } catch (Exception e) {
                        Log.log(TAG, "EXCEPTION WITH parseColor WITH E = " + e.getMessage());
                    }

                    try {
                        parseFontSize(size);
                    } catch (Exception e) {
                        Log.log(TAG, "EXCEPTION WITH parseFontSize WITH E = " + e.getMessage());
                    }

                    try {
                        parsePaddingText(padding);
                    } catch (Exception e) {
                        Log.log(TAG, "EXCEPTION WITH parsePaddingText WITH E = " + e.getMessage());
                    }


                    try {
                        parseFont(font);
                    } catch (Exception e) {
                        Log.log(TAG, "EXCEPTION WITH parseFont WITH E = " + e.getMessage());
                    }
                }
            }
        } else {
            if (valueToParse.equalsIgnoreCase("button")) {
                JsonObject rightSectionButton = headerButton.getAsJsonObject("rightSectionButton");
                JsonArray rightButtons = rightSectionButton.getAsJsonArray("rightButtons");

                // When PSetup "translationAvailable" is "1", a new array holds the generated
                // translate entry first, followed by the configured right buttons, so the
                // translate button appears leftmost.
                try {
                    String translationAvailable = PSetup.getInstance().get("translationAvailable");
                    Log.log(TAG, " translationAvailable = " + translationAvailable);
                    if (translationAvailable != null && translationAvailable.equals("1")) {
                        JsonObject translateButton = getTranslateButton();
                        if (translateButton != null){
                            rightButtons = new JsonArray();
                            rightButtons.add(translateButton);
                            rightButtons.addAll(rightSectionButton.getAsJsonArray("rightButtons"));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Counted after the translate entry is inserted, so it counts toward the
                // more-than-five threshold.
                int size = 0;
                for (int i = 0; i < rightButtons.size(); i++) {
                    JsonObject current = rightButtons.get(i).getAsJsonObject();
                    String function = current.get("function").getAsString();
                    if (canParseFunction(function)) {
                        size = size + 1;
                    }
                }
                for (int i = 0; i < rightButtons.size(); i++) {
                    ImageView currentButton = new ImageView(getActivity());
                    // A spinner is created for every entry but only used when the entry's type is
                    // "spinner".
                    Spinner currentSpinner = new Spinner(getActivity());
                    JsonObject current = rightButtons.get(i).getAsJsonObject();
                    final String function = current.get("function").getAsString();
                    String padding = current.get("padding").getAsString();

                    // Entries without a "type" are buttons, and unknown types are treated as
                    // buttons too.
                    String typeToParse = "button";
                    if (current.has("type"))
                        typeToParse = current.get("type").getAsString();

                    if (canParseFunction(function)) {
                        try {
                            switch (typeToParse) {
                                case "button":
                                    parsePaddingImage(currentButton, padding);
                                    break;
                                case "spinner":
                                    parsePaddingImage(currentSpinner, padding);
                                    break;
                                default:
                                    parsePaddingImage(currentButton, padding);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Spinner entries get no click function; their behaviour comes from
                            // parseValuesSpinner.
                            switch (typeToParse) {
                                case "button":
                                    parseFunction(currentButton, function);
                                    break;
                                case "spinner":
                                    break;
                                default:
                                    parseFunction(currentButton, function);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // On this side the view is placed before its icon or values are set, the
                        // reverse of the left side's order.
                        try {
                            switch (typeToParse) {
                                case "button":
                                    addToParent("right", currentButton, current, size);
                                    break;
                                case "spinner":
                                    addToParent("right", currentSpinner, current, size);
                                    break;
                                default:
                                    addToParent("right", currentButton, current, size);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            switch (typeToParse) {
                                case "button":
                                    parseIcon(currentButton, current, true);
                                    break;
                                case "spinner":
                                    parseValuesSpinner(currentSpinner, current);
                                    break;
                                default:
                                    parseIcon(currentButton, current, true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Loads one state of a button's icon, using "iconUrlOn" or "iconUrlOff". A URL containing
     * "http" is fetched through AQuery, with the built-in icon used when the HTTP status is not
     * 200. A "local:" URL names a file under exec/hybrid/buttons/ipad. Anything else, such as the
     * empty URLs of the generated translate entry, uses the built-in icon.
     */
    public void parseIcon(final ImageView currentButton, JsonObject current, boolean on) {
        String idToParse = "iconUrlOn";
        if (!on)
            idToParse = "iconUrlOff";

        final JsonElement jsonElementFunction = current.get("function");
        final JsonElement jsonElementIcon = current.get(idToParse);
        final String function = jsonElementFunction.getAsString();
        final String iconUrl = jsonElementIcon.getAsString();
        // The JSON entry is stored as the tag because setOnState and setOffState cast getTag()
        // back to JsonObject to reload the icons.
        currentButton.setTag(current);

        if (iconUrl.contains("http")) {
            mAQuery.id(currentButton).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                    if (status.getCode() != 200) {
                        setCorrectDrawableForLocalFunction(currentButton, jsonElementFunction.getAsString());
                    } else
                        imageView.setImageBitmap(bitmap);
                }
            });
        } else if (iconUrl.contains("local:")) {
            // "local:share.png" becomes "share.png"; a missing file falls back to the built-in
            // icon.
            String filename = iconUrl.replace("local:", "");
            File path = new File(SharedFunctions.getFilesDirPath(mContext) + File.separator + "/exec/hybrid/buttons/ipad" + "/" + filename);

            if (path.exists()) {
                try {
                    currentButton.setImageBitmap(BitmapFactory.decodeFile(path.getAbsolutePath()));
                } catch (Exception e) {
                    setCorrectDrawableForLocalFunction(currentButton, function);
                }
            } else
                setCorrectDrawableForLocalFunction(currentButton, function);
        } else {
            setCorrectDrawableForLocalFunction(currentButton, function);
        }
    }


    /**
     * Only the "translate" function is handled. It fills parallel name and value lists, starting
     * with "Translate to" and "default", from the language JSON cached for PSetup "udbDatabase".
     * Without cached languages the spinner gets no adapter or listener. The JSON needs a
     * "languages" array of objects with "name" and "language" strings.
     */
    public void parseValuesSpinner(Spinner currentSpinner, final JsonObject current) {
        final String function = current.get("function").getAsString();
        Log.log(TAG, "parseValuesSpinnerDebug with function = " + function);
        switch (function) {
            case "translate":
                translationSpinner = currentSpinner;

                String udbDatabase = PSetup.getInstance().get("udbDatabase");

                final List<String> mSpinnerItemsName = new ArrayList<>();
                final List<String> mSpinnerItemsValue = new ArrayList<>();

                mSpinnerItemsName.add("Translate to");
                mSpinnerItemsValue.add("default");

                if (SharedFunctions.containsUdbLanguages(mContext, udbDatabase)) {
                    String languageJSON = SharedFunctions.getUdbLanguages(mContext, udbDatabase);

                    if (!languageJSON.equals("")) {
                        try {
                            JSONObject jsonObjectUdbLanguages = new JSONObject(languageJSON);
                            JSONArray jsonArrayLanguages = jsonObjectUdbLanguages.getJSONArray("languages");

                            for (int i = 0; i < jsonArrayLanguages.length(); i++) {
                                JSONObject currentLanguageJSONObject = jsonArrayLanguages.getJSONObject(i);
                                String language = currentLanguageJSONObject.getString("name");
                                String value = currentLanguageJSONObject.getString("language");
                                mSpinnerItemsName.add(language);
                                mSpinnerItemsValue.add(value);
                            }

                            // Names are shown and values stored, and both lists are filled in the
                            // same order, so one index addresses both.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mSpinnerItemsName);
                            currentSpinner.setAdapter(dataAdapter);

                            // Preselects the stored language without animation; a stored value not
                            // in the list gives -1 from indexOf and falls back to the first entry.
                            if (SharedFunctions.getLanguageCurrentlySelected(mContext).equals("")) {
                                currentSpinner.setSelection(0, false);
                            } else {
                                String valueToSet = SharedFunctions.getLanguageCurrentlySelected(mContext);
                                int psnOfValueToSet = mSpinnerItemsValue.indexOf(valueToSet);
                                Log.log(TAG, "languageDebug with value and position = " + valueToSet + " " + psnOfValueToSet);
                                if (psnOfValueToSet < 0)
                                    psnOfValueToSet = 0;
                                currentSpinner.setSelection(psnOfValueToSet, false);
                            }

                            currentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(final AdapterView<?> parent, final View view, final int psn, long id) {

                                    // The selection is stored before acting, so onPageSelected
                                    // re-translates later pages with it.
                                    final String lang = mSpinnerItemsValue.get(psn);
                                    SharedFunctions.setLanguageCurrentlySelected(mContext, lang);
                                    Log.log(TAG, "langDebug with lang and psn = " + lang + " " + psn);
                                    // A real language code triggers translation; position 0 with
                                    // "default" reloads the untranslated text of the current
                                    // entry.
                                    if (!lang.equals("") && !lang.equals("default")) {
                                        translateArticle(lang);
                                    } else if (psn == 0 && lang.equals("default")) {
                                        Editorial thisEditorial = null;
                                        switch (whichArrayToUse) {
                                            case 0:
                                                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
                                                break;
                                            case 1:
                                                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
                                                break;
                                            case 2:
                                                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                                                break;
                                            case 3:
                                                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                                                break;
                                            case 4:
                                                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                                                break;
                                            case 5:
                                                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
                                                break;
                                        }
                                        displayTextInWebView(thisEditorial);
                                    }
                                }

                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Binds a click listener for each known function; unknown names, such as "openLiveNews" that
     * has an icon in setCorrectDrawableForLocalFunction, get no listener.
     */
    public void parseFunction(ImageView currentButton, String function) {
        Log.log(TAG, "JSON PARSE DEBUG LEFT SIDE ARTICLE SET FUNCTION = " + function);
        switch (function) {
            case "shareEmail":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The entry and share type are read at click time, so the button follows
                        // page changes; each share function passes its own code to Share.share.
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(4);
                    }
                });
                break;
            case "shareFacebook":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(1);
                    }
                });
                break;

            case "shareTwitter":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(2);
                    }
                });
                break;

            case "shareReddit":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Share(BrasaVia.getInstance(), getCurrentEditorial(), determineShareType()).share(3);
                    }
                });
                break;
            case "share":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The plain "share" function uses the BrasaVia singleton's current
                        // editorial and an empty type instead of this fragment's lookup.
                        new Share(BrasaVia.getInstance(),
                                BrasaVia.getInstance().getCurrentEditorial(), "").share(0);
                    }
                });
                break;
            case "toggleGraphic":
                // Kept so updateHeaderBar and the display methods can change this button's icon.
                graphicToggleButton = currentButton;
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleGraphic();
                    }
                });
                break;
            case "print":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrentEditorial != null) {
                            // HTML and title are concatenated into the local path without encoding
                            // and handed to BrasaVia.handleLocal.
                            String pathToSend = "local://xc_printContent?html=" + mCurrentEditorial.getHtml() + "&title=" + mCurrentEditorial.getTitle();
                            BrasaVia.getInstance().handleLocal(pathToSend);
                        } else
                            Toast.makeText(getContext(), "Something went wrong with printing", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case "fontDecrease":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        increaseOrDecreaseFont(false);
                    }
                });
                break;
            case "fontIncrease":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        increaseOrDecreaseFont(true);
                    }
                });
                break;
            case "closeArticle":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeArticle();
                    }
                });
                break;
            case "toggleFullScreen":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips full-screen mode, stores the choice, resizes the fragments and
                        // rebuilds the toolbar, because addToParent's sizing depends on
                        // currentlyFullScreen.
                        if (!BrasaVia.getInstance().currentlyFullScreen) {
                            SharedFunctions.setOpenInFullScreen(mContext, true);
                            BrasaVia.getInstance().resizeFragments("open", true);
                            BrasaVia.getInstance().currentlyFullScreen = true;
                        } else {
                            SharedFunctions.setOpenInFullScreen(mContext, false);
                            BrasaVia.getInstance().resizeFragments("open", false);
                            BrasaVia.getInstance().currentlyFullScreen = false;
                        }
                        parseJsonArticle();
                    }
                });
                break;

            case "toggleTextToSpeech":
                // Kept so page changes and stopTextSpeaking can reset this button's icon.
                textToSpeechButton = currentButton;
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleTextToSpeechButton(currentButton);
                    }
                });
                break;

            case "translate":
                currentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Translation replaces the text WebView's contents, so the language
                            // list is offered only in text mode.
                            if (currentArticleViewMode.equals("text")) {
                                populateList();
                            }else {
                                Toast.makeText(mContext, "Please switch to text mode", Toast.LENGTH_SHORT).show();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                break;
        }
    }

    /**
     * When a non-empty language list is cached for PSetup "udbDatabase", shows a bottom sheet
     * whose first entry restores the original text; otherwise it fetches the list through
     * getListOfLanguages, which calls back here after caching it. Malformed language JSON shows a
     * toast.
     */
    private void populateList() {
        final String udbDatabase = PSetup.getInstance().get("udbDatabase");
        final List<String> mSpinnerItemsValue = new ArrayList<>();
        if (SharedFunctions.containsUdbLanguages(mContext, udbDatabase) && !SharedFunctions.getUdbLanguages(mContext, udbDatabase).equals("")) {
            String languageJSON = SharedFunctions.getUdbLanguages(mContext, udbDatabase);

            try {
                JSONObject jsonObjectUdbLanguages = new JSONObject(languageJSON);
                JSONArray jsonArrayLanguages = jsonObjectUdbLanguages.getJSONArray("languages");

                List<BottomSheetItem> bottomSheetItems = new ArrayList<>();
                // Stores "default" so onPageSelected stops re-translating, then passes the
                // sentinel text so translateArticle reloads the original.
                bottomSheetItems.add(new BottomSheetItem(null, "Return to original language", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedFunctions.setLanguageCurrentlySelected(mContext, "default");
                        translateArticle(DEFAULT_LANGUAGE_TEXT);
                    }
                }));
                // Index 0 is taken by this entry, so language i from the JSON sits at index i + 1:
                // with languages fr and de the list is ["Return to original language", "fr", "de"]
                // and tapping the second language (i = 1) uses index 2, "de".
                mSpinnerItemsValue.add("Return to original language");
                for (int i = 0; i < jsonArrayLanguages.length(); i++) {
                    JSONObject currentLanguageJSONObject = jsonArrayLanguages.getJSONObject(i);

                    String language = currentLanguageJSONObject.getString("name");
                    final String value = currentLanguageJSONObject.getString("language");
                    final int finalI = i;

                    mSpinnerItemsValue.add(value);

                    bottomSheetItems.add(new BottomSheetItem(null, language, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedFunctions.setLanguageCurrentlySelected(mContext, mSpinnerItemsValue.get(finalI + 1));
                            translateArticle(mSpinnerItemsValue.get(finalI + 1));
                        }
                    }));
                }

                // The sheet is shown by the BrasaVia singleton, not by this fragment.
                BrasaVia.getInstance().displayBottomSheet(bottomSheetItems);
            } catch (Exception e) {
                Toast.makeText(mContext, "Bad format of languages", Toast.LENGTH_SHORT).show();
            }
        } else {
            getListOfLanguages();
        }
    }

    /**
     * Shows the current entry in the requested language. Graphic mode is first switched back to
     * text. For a language code it requests a translation and loads the returned HTML; for the
     * sentinel text it reloads the original. Every exception is swallowed.
     */
    public void translateArticle(final String lang) {
        try {

            if (currentArticleViewMode.equals("graphic"))
                toggleGraphic();

            AQuery aq = new AQuery(getContext());
            String currentVersionDir = PSetup.getInstance().get("versionDir");
            SharedFunctions.getSiteDomainWithDefaultProtocol(mContext);
            String currentPSetup = PSetup.getInstance().get("pSetup");
            Editorial thisEditorial = null;
            // With an index outside 0 to 5 the editorial stays null and nothing happens.
            if (whichArrayToUse == 0)
                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
            else if (whichArrayToUse == 1)
                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
            else if (whichArrayToUse == 2)
                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
            else if (whichArrayToUse == 3)
                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
            else if (whichArrayToUse == 4)
                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
            else if (whichArrayToUse == 5)
                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);

            if (thisEditorial != null) {

                if (!lang.equals("Return to original language")) {
                    final String issue = thisEditorial.getIssue();
                    // Only the edition name is encoded; issue, filename and article id go into the
                    // query as they are.
                    final String ed = StringUtils.encode(thisEditorial.getEditionName());
                    String filename = thisEditorial.getFilename();
                    int artId = thisEditorial.getXmlId();

                    // A request with action=translate, target set to the language code and the
                    // entry's issue, edition, filename and article id.
                    final String urlToCall = SharedFunctions.getServerNameWithDefaultProtocol(mContext) + "/eebrowser/ipad/" + currentVersionDir + "/ajax-request.php?pSetup=" + currentPSetup + "&action=translate&target=" + lang + "&issue=" + issue + "&edition=" + ed + "&filename=" + filename + "&artid=" + artId;
                    Log.log(TAG, "languageDebug with url = " + urlToCall);
                    final WebView currentWebViewText = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "text");
                    // A loading message replaces the text until the callback fills in the result.
                    currentWebViewText.loadDataWithBaseURL(null, mContext.getString(R.string.msg_loading_message), "text/html", "UTF-8", null);
                    final Editorial finalThisEditorial = thisEditorial;
                    aq.ajax(urlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {

                        public void callback(String url, JSONObject response, AjaxStatus status) {
                            Log.log(TAG, "languageDebug callback with status.getCode = " + status.getCode());
                            // A null response or any status other than 200 shows the status code
                            // in a toast, reloads the original text and resets the spinner.
                            if (response != null && status.getCode() == 200) {
                                try {
                                    Log.log(TAG, "languageDebug callback with response = " + response.toString());
                                    // getString throws when "text" or "error" is missing, which
                                    // lands in the catch block and restores the original text.
                                    String text = response.getString("text");
                                    String error = response.getString("error");

                                    // An empty translated text counts as failure: the original
                                    // text returns and the spinner goes back to its first entry.
                                    if (text.equals("") || error == null) {
                                        Toast.makeText(mContext, "Translation error 2", Toast.LENGTH_SHORT).show();
                                        displayTextInWebView(finalThisEditorial);
                                        if (translationSpinner != null)
                                            translationSpinner.setSelection(0);
                                    } else {
                                        // Loads the translated HTML with an empty base URL and
                                        // history URL.
                                        currentWebViewText.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
                                    }
                                } catch (Exception e) {
                                    displayTextInWebView(finalThisEditorial);
                                    if (translationSpinner != null)
                                        translationSpinner.setSelection(0);
                                }
                            } else {
                                Log.log(TAG, "languageDebug else " + status.getCode());
                                Toast.makeText(mContext, "Translation error " + status.getCode(), Toast.LENGTH_SHORT).show();
                                displayTextInWebView(finalThisEditorial);
                                if (translationSpinner != null)
                                    translationSpinner.setSelection(0);
                            }
                        }
                    });
                } else {
                    // The sentinel reloads the untranslated text through the adapter.
                    if (thisEditorial != null && lang.equals("Return to original language")) {
                        displayTextInWebView(thisEditorial);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog and, when translation is enabled and no language list is cached,
     * fetches the list for target "en", caches the response string for PSetup "udbDatabase" and
     * rebuilds the bottom sheet through populateList.
     */
    public void getListOfLanguages() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setTitle(R.string.msg_loading_message);
        pd.show();
        AQuery aq = new AQuery(getContext());
        String currentVersionDir = PSetup.getInstance().get("versionDir");
        String serverName = SharedFunctions.getServerNameWithDefaultProtocol(mContext);
        String currentPSetup = PSetup.getInstance().get("pSetup");
        String translationAvailable = PSetup.getInstance().get("translationAvailable");
        final String udbDatabase = PSetup.getInstance().get("udbDatabase");
        if (translationAvailable != null && translationAvailable.equals("1")) {
            if (!SharedFunctions.containsUdbLanguages(mContext, udbDatabase)) {
                String languageUrlToCall = serverName + "/eebrowser/ipad/" + currentVersionDir + "/ajax-request.php?pSetup=" + currentPSetup + "&action=languages&target=en";

                Log.log(TAG, "translateDebug languageUrlToCall = " + languageUrlToCall);
                aq.ajax(languageUrlToCall, JSONObject.class, new AjaxCallback<JSONObject>() {

                    public void callback(String url, JSONObject response, AjaxStatus status) {
                        if (response != null && status.getCode() == 200) {
                            Log.log(TAG, "translateDebug response = " + response.toString());
                            // Cached before populateList runs, because populateList reads the list
                            // back from SharedFunctions.
                            SharedFunctions.setUdbLanguages(mContext, udbDatabase, response.toString());

                            try {
                                populateList();
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is hidden after the populateList attempt on success, and
                            // at once on failure.
                            pd.hide();
                        } else
                            pd.hide();
                    }
                });
            }
        }
    }

    /**
     * Shows a button's on state: without a tag it uses the built-in drawable for the function (any
     * other function gives a null drawable), and with a JSON tag it reloads the entry's
     * "iconUrlOn" image.
     */
    public void setOnState(String function, ImageView currentButton) {
        JsonObject tag = (JsonObject) currentButton.getTag();
        if (tag == null || "".equals(tag.toString())) {
            Drawable drawable = null;
            switch (function) {
                case "toggleTextToSpeech":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_off_nam);
                    break;
                case "toggleGraphic":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_graphic_nam);
                    break;
            }
            currentButton.setImageDrawable(drawable);
        } else {
            parseIcon(currentButton, tag, true);
        }
    }

    /**
     * Mirror of setOnState for the off state: built-in drawables without a tag, the entry's
     * "iconUrlOff" image otherwise.
     */
    public void setOffState(String function, ImageView currentButton) {
        JsonObject tag = (JsonObject) currentButton.getTag();
        if (tag == null || "".equals(tag.toString())) {
            Drawable drawable = null;
            switch (function) {
                case "toggleTextToSpeech":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_on_nam);
                    break;
                case "toggleGraphic":
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_text_nam);
                    break;
            }
            currentButton.setImageDrawable(drawable);
        } else {
            parseIcon(currentButton, tag, false);
        }
    }

    /**
     * Returns "graphic" only when the current page's graphic WebView has a positive measured
     * height; a missing view or any exception gives "text".
     */
    public String determineShareType() {
        String shareType = "text";
        try {
            WebView currentWebViewGraphic = (WebView) mViewPager.findViewWithTag(mCurrentPosition + "graphic");
            if (currentWebViewGraphic != null && currentWebViewGraphic.getMeasuredHeight() > 0)
                shareType = "graphic";
        } catch (Exception e) {
        }
        return shareType;
    }

    /**
     * Returns the entry at mCurrentPosition in the chosen list; an index outside 0 to 5 gives
     * null, and a position past the list end throws IndexOutOfBoundsException.
     */
    public Editorial getCurrentEditorial() {
        Editorial thisEditorial = null;
        switch (whichArrayToUse) {
            case 0:
                thisEditorial = MainApplication.searchItems.get(mCurrentPosition);
                break;
            case 1:
                thisEditorial = MainApplication.editorials.get(mCurrentPosition);
                break;
            case 2:
                thisEditorial = MainApplication.editorialsAndAds.get(mCurrentPosition);
                break;
            case 3:
                thisEditorial = MainApplication.editorialsAndGraphic.get(mCurrentPosition);
                break;
            case 4:
                thisEditorial = MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPosition);
                break;
            case 5:
                thisEditorial = MainApplication.allEditorials.get(mCurrentPosition);
                break;
        }
        return thisEditorial;
    }


    /**
     * Sizes and places a toolbar view. Width and height come from the JSON in dp and are converted
     * to pixels: 35 dp at density 2.0 gives 70 pixels. With more than five allowed buttons on a
     * landscape tablet outside full screen, width becomes 0 with weight 1 so the buttons share the
     * row equally.
     */
    public void addToParent(final String whichSide, final View currentButton, JsonObject b, int size) {
        // getAsInt also parses numeric strings, so the generated translate entry's "35" works.
        int height = b.get("height").getAsInt();
        int width = b.get("width").getAsInt();

        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, (getResources().getDisplayMetrics()));
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, (getResources().getDisplayMetrics()));

        int orientation = mContext.getResources().getConfiguration().orientation;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((size > 5 && MainApplication.isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE && !BrasaVia.getInstance().currentlyFullScreen) ? 0 : width, height);

        if ((size > 5 && MainApplication.isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE && !BrasaVia.getInstance().currentlyFullScreen))
            params.weight = 1;
        // Centred with 5-pixel side margins; the margins are raw pixels, not dp.
        params.gravity = Gravity.CENTER;
        params.leftMargin = 5;
        params.rightMargin = 5;
        if (whichSide.equalsIgnoreCase("left")) {
            leftSectionButton.addView(currentButton, params);
        } else {
            rightSectionButton.addView(currentButton, params);
        }
    }

    /**
     * Fills the two page-info lines. Editorial types get a section or search label on top and page
     * plus position, or a result count, below; other types get the section and an empty bottom
     * line. Lines set from custom JSON are skipped, and a null editorial throws.
     */
    public void displayCurrentPageInfo(Editorial currentEditorial) {
        if (currentEditorial.getType().toLowerCase().contains("editorial")) {
            if (!customTopLine) {
                // In search mode the container turns vertical and the top line reads the search
                // label, a colon and the stored "lastSearch" term.
                if (whichArrayToUse == 0) {
                    pageInfoContainer.setOrientation(LinearLayout.VERTICAL);
                    String searchResultText = getString(R.string.btn_search) + ": " + SPEnter2.getString(mContext, "lastSearch");
                    pageInfoSection.setText(searchResultText);
                } else if (!MainApplication.isTablet) {
                    // Html.fromHtml strips markup before a trailing space is added; phones and
                    // tablets get the same text here.
                    String section = Html.fromHtml(currentEditorial.getSection()) + " ";
                    pageInfoSection.setText(section);
                } else {
                    String section = Html.fromHtml(currentEditorial.getSection()) + " ";
                    pageInfoSection.setText(section);
                }
            }


            if (!customBottomLine) {
                // In search mode the bottom line counts results: position 2 of 15 gives "3 of 15
                // results".
                if (whichArrayToUse == 0)
                    pageInfoTitle.setText((mCurrentPosition + 1) + " of " + MainApplication.searchItems.size() + " results");
                else {

                    String page = "";

                    // The shown page is preferred, with the raw page as fallback; both pass
                    // through SharedFunctions.normalizePage.
                    if (currentEditorial.getShownPage() != null && !currentEditorial.getShownPage().equals(""))
                        page = getString(R.string.page).concat(" ").concat(SharedFunctions.normalizePage(currentEditorial.getShownPage()));
                    else
                        page = getString(R.string.page).concat(" ").concat(SharedFunctions.normalizePage(currentEditorial.getPage()));

                    int currentArraySize = getCurrentArraySize();
                    // One-based position over the list size: index 4 of 30 entries gives "(5/30)".
                    String currentArrayString = "(" + String.valueOf(mCurrentPosition + 1) + "/" + String.valueOf(currentArraySize) + ")";

                    String page_string = "";
                    // Exactly eight spaces separate the page label from the count; the span
                    // offsets below depend on that number.
                    page_string = page.concat(
                            "        ").concat(currentArrayString);

                    SpannableString spannable = new SpannableString(page_string);

                    spannable.setSpan(new RelativeSizeSpan(1), 0, page.length(), 0);
                    // The span starts at page.length() + 8, right after the spaces, so only the
                    // count is drawn at 85 percent: with "Page 3" it runs from 14 to the end.
                    spannable.setSpan(new RelativeSizeSpan(0.85f), page.length() + 8, spannable.length(), 0);
                    pageInfoTitle.setText(spannable);
                }
            }
        } else {
            if (!customTopLine) {
                try {
                    // Sections may hold HTML, so markup is parsed here with plain text as
                    // fallback.
                    String htmlSection = currentEditorial.getSection() + " ";
                    pageInfoSection.setText(Html.fromHtml(htmlSection));
                } catch (Exception e) {
                    String section = currentEditorial.getSection() + " ";
                    pageInfoSection.setText(section);
                }
            }


            if (!customBottomLine) {
                try {
                    pageInfoTitle.setText("");
                } catch (Exception e) {
                    e.printStackTrace();
                    String title = currentEditorial.getPageId() + " ";
                    pageInfoTitle.setText(title);
                }
            }
        }
    }

    /**
     * Size of the chosen list; index 5 and any other value, including -1, give the size of
     * allEditorials.
     */
    public int getCurrentArraySize() {
        if (whichArrayToUse == 0)
            return MainApplication.searchItems.size();
        else if (whichArrayToUse == 1)
            return MainApplication.editorials.size();
        else if (whichArrayToUse == 2)
            return MainApplication.editorialsAndAds.size();
        else if (whichArrayToUse == 3)
            return MainApplication.editorialsAndGraphic.size();
        else if(whichArrayToUse == 4)
            return MainApplication.allEditorialsWithoutPageLayouts.size();
        return MainApplication.allEditorials.size();
    }


    /**
     * Sets the built-in icon for a function; an unlisted function gives a null drawable, which
     * leaves the button without an image.
     */
    public void setCorrectDrawableForLocalFunction(ImageView currentButton, String function) {
        Drawable drawable = null;
        switch (function) {
            case "shareFacebook":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.facebook_share_icon);
                break;
            case "shareTwitter":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.twitter_share_icon);
                break;
            case "shareReddit":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.reddit_share_icon);
                break;
            case "share":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_share_nam);
                break;
            case "shareEmail":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ipad_email_icon_2);
                break;
            case "fontDecrease":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_font_decrease);
                break;
            case "fontIncrease":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_font_increase);
                break;
            case "openLiveNews":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_rss_nam);
                break;
            case "closeArticle":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_close_nam);
                break;
            // The full-screen icon depends on the orientation at the time the icon is set.
            case "toggleFullScreen":
                if (BrasaViaUtil.isPortrait())
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.new_toggle);
                else
                    drawable = ContextCompat.getDrawable(mContext, R.drawable.new_toggle_left_to_right);
                break;
            case "toggleTextToSpeech":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_tts_on_nam);
                break;
            case "toggleGraphic":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_graphic_toggle_graphic_nam);
                break;
            case "print":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.print_nam);
                break;
            case "translate":
                drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_action_translate);
                break;
        }
        try {
            currentButton.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "leftToRight" makes the container horizontal and aligns the container; "topToBottom" makes
     * it vertical and aligns each text view; any other value changes nothing.
     */
    public void parseDirection(String whichJson, String alignment) {
        if (whichJson.equalsIgnoreCase("leftToRight")) {
            pageInfoContainer.setOrientation(LinearLayout.HORIZONTAL);
            parseAlignment(alignment, "leftToRight");
        } else if (whichJson.equalsIgnoreCase("topToBottom")) {
            pageInfoContainer.setOrientation(LinearLayout.VERTICAL);
            parseAlignment(alignment, "topToBottom");
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and some colour names; an
     * invalid value colours both lines black.
     */
    public void parseColor(String whichColor) {
        try {
            pageInfoSection.setTextColor(Color.parseColor(whichColor));
            pageInfoTitle.setTextColor(Color.parseColor(whichColor));
        } catch (Exception e) {
            pageInfoSection.setTextColor(Color.parseColor("#000000"));
            pageInfoTitle.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Same fallback to black as parseColor, applied to the top or bottom rule's background.
     */
    public void parseColorHR(String whichColor, String topOrBottom) {
        try {
            Log.log(TAG, "PARSE HR TOP DEBUG WITH COLOR AND TOPORBOTTOM = " + whichColor + " " + topOrBottom);
            if (topOrBottom.equals("top")) {

                hrTop.setBackgroundColor(Color.parseColor(whichColor));
            } else {

                hrBottom.setBackgroundColor(Color.parseColor(whichColor));
            }

            Log.log(TAG, "JSON PARSE DEBUG HRTOPORBOTTOM SETTING COLOR FOR HRTOPORBOTTOM = " + topOrBottom + " " + whichColor);
        } catch (Exception e) {
            if (topOrBottom.equals("top")) {
                hrTop.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                hrBottom.setBackgroundColor(Color.parseColor("#000000"));
            }
        }

    }

    /**
     * Writes the custom lines directly; displayCurrentPageInfo leaves them alone afterwards.
     */
    public void parseBottomAndTopLine(String topLine, String bottomLine) {
        pageInfoSection.setText(topLine);
        pageInfoTitle.setText(bottomLine);
    }

    /**
     * The bottom line is drawn 6 sp smaller than the top: "20" gives 20 sp and 14 sp. A
     * non-integer gives 18 sp and 14 sp.
     */
    public void parseFontSize(String fontSize) {
        try {
            pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(fontSize));
            pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(fontSize) - 6);
        } catch (Exception e) {
            pageInfoSection.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            pageInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Accepts "start,top,end,bottom" in pixels, such as "8,4,8,4", or a single value for all four
     * sides; fewer than four parts or a bad number throws before any padding is set, so nothing
     * changes.
     */
    public void parsePaddingText(String padding) {
        try {
            if (padding.contains(",")) {
                String[] s = padding.split(",");
                int left = Integer.parseInt(s[0]);
                int top = Integer.parseInt(s[1]);
                int right = Integer.parseInt(s[2]);
                int bottom = Integer.parseInt(s[3]);

                pageInfoSection.setPaddingRelative(left, top, right, bottom);
                pageInfoTitle.setPaddingRelative(left, top, right, bottom);
            } else {
                int rightAndLeft = Integer.parseInt(padding);
                pageInfoSection.setPaddingRelative(rightAndLeft, rightAndLeft, rightAndLeft, rightAndLeft);
                pageInfoTitle.setPaddingRelative(rightAndLeft, rightAndLeft, rightAndLeft, rightAndLeft);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same format as parsePaddingText, applied to any single view; invalid input leaves the
     * padding unchanged.
     */
    public void parsePaddingImage(View imageView, String padding) {
        try {
            if (padding.contains(",")) {
                String[] s = padding.split(",");
                int left = Integer.parseInt(s[0]);
                int top = Integer.parseInt(s[1]);
                int right = Integer.parseInt(s[2]);
                int bottom = Integer.parseInt(s[3]);
                imageView.setPaddingRelative(left, top, right, bottom);
            } else {
                int rightAndLeft = Integer.parseInt(padding);
                imageView.setPaddingRelative(rightAndLeft, rightAndLeft, rightAndLeft, rightAndLeft);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "family,style". A "custom" family with a URL style loads that font file, downloading
     * it first when it is not on disk. Families serif, sansSerif and default map to system
     * typefaces with bold, italic or normal. An unknown family sets a null typeface; a value
     * without a comma throws and changes nothing.
     */
    public void parseFont(String font) {
        try {
            String fontFamily = font.split(",")[0].trim();
            String fontStyle = font.split(",")[1].trim();
            Typeface tf = null;
            if (fontFamily.equalsIgnoreCase("custom") && fontStyle.contains("http")) {
                // The cache path is the files directory joined with the URL string itself.
                File file = new File(SharedFunctions.getFilesDirPath(getActivity()), fontStyle);
                if (file.exists()) {
                    tf = Typeface.createFromFile(file);
                    pageInfoSection.setTypeface(tf);
                    pageInfoTitle.setTypeface(tf);
                } else {
                    // The download finishes asynchronously; a null file in the callback means no
                    // font, and the text views keep their current typeface.
                    mAQuery.download(fontStyle, file, new AjaxCallback<File>() {
                        @Override
                        public void callback(String url, File object, AjaxStatus status) {
                            if (object == null)
                                return;
                            Typeface tf = Typeface.createFromFile(object);
                            pageInfoSection.setTypeface(tf);
                            pageInfoTitle.setTypeface(tf);
                        }
                    });
                }
            } else {
                if (fontFamily.equalsIgnoreCase("serif")) {
                    if (fontStyle.equalsIgnoreCase("bold"))
                        tf = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                    else if (fontStyle.equalsIgnoreCase("italic"))
                        tf = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                    else
                        tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                } else if (fontFamily.equalsIgnoreCase("sansSerif")) {
                    if (fontStyle.equalsIgnoreCase("bold"))
                        tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
                    else if (fontStyle.equalsIgnoreCase("italic"))
                        tf = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
                    else
                        tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                } else if (fontFamily.equalsIgnoreCase("default")) {
                    if (fontStyle.equalsIgnoreCase("bold"))
                        tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                    else if (fontStyle.equalsIgnoreCase("italic"))
                        tf = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
                    else
                        tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                }
                pageInfoSection.setTypeface(tf);
                pageInfoTitle.setTypeface(tf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * For "topToBottom" each text view gets new wrap-content params whose layout gravity is start,
     * end or centre; an unknown side leaves that gravity unset. For "leftToRight" the container's
     * own gravity is set instead.
     */
    public void parseAlignment(String whichSide, String oldOrNew) {
        if (oldOrNew.equalsIgnoreCase("topToBottom")) {
            try {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (whichSide.equalsIgnoreCase("left")) {
                    params.gravity = Gravity.START;
                } else if (whichSide.equalsIgnoreCase("right")) {
                    params.gravity = Gravity.END;
                } else if (whichSide.equalsIgnoreCase("center")) {
                    params.gravity = Gravity.CENTER;
                }
                pageInfoSection.setLayoutParams(params);
                pageInfoTitle.setLayoutParams(params);
            } catch (Exception e) {
                // On failure both text views fall back to start-aligned text gravity.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.START;
                pageInfoSection.setGravity(Gravity.START);
                pageInfoTitle.setGravity(Gravity.START);
            }
        } else {
            if (whichSide.equalsIgnoreCase("left")) {
                pageInfoContainer.setGravity(Gravity.START);
            } else if (whichSide.equalsIgnoreCase("right")) {
                pageInfoContainer.setGravity(Gravity.END);
            } else if (whichSide.equalsIgnoreCase("center")) {
                pageInfoContainer.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Adds one alignment rule to the image's existing RelativeLayout params; an unknown alignment
     * leaves them unchanged, and the parent must be a RelativeLayout for the cast to work.
     */
    public void parseAlignmentImage(ImageView imageView, String alignment) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        switch (alignment.toLowerCase()) {
            case "left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                break;
            case "right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                break;
            case "center":
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;
        }
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Static accessor for the flag written by onCreateView and goToArticle.
     */
    public static boolean getFromSearch() {
        return fromSearch;
    }

    /**
     * Builds a right-toolbar entry for the translate function: empty icon URLs so parseIcon uses
     * the built-in translate icon, 35 by 35 dp, zero padding and no type, so it is treated as a
     * button.
     */
    public JsonObject getTranslateButton(){
        JsonObject newJsonObject = new JsonObject();
        try {
            newJsonObject.addProperty("text", "Translate");
            newJsonObject.addProperty("iconUrlOn", "");
            newJsonObject.addProperty("iconUrlOff", "");
            newJsonObject.addProperty("iconUrlSpecial", "");
            newJsonObject.addProperty("width", "35");
            newJsonObject.addProperty("height", "35");
            newJsonObject.addProperty("padding", "0,0,0,0");
            newJsonObject.addProperty("function", "translate");
        }catch (Exception e){
            e.printStackTrace();
            newJsonObject = null;
        }

        return newJsonObject;
    }
}
