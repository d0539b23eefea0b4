/*
 * Shows an issue's table of contents in one of two modes, picked by isNotCustomIndex(): a native
 * ListView backed by IndexAdapter, or a WebView that loads customIndex.html from the files
 * directory. onCreateView inflates the views through initVars, styles the header image and two
 * rule lines from articleModeTablet.json, then reads its arguments to show either the first level
 * or one section's second level. Both levels are built from the shared
 * MainApplication.allIndexItems, which is loaded from the issue database when empty.
 * currentIndexLevel (0 closed, 1 sections, 2 pages and articles) decides what list taps and
 * pull-to-refresh do. The host activity must implement OnIndexCallback, which is told when the
 * index closes.
 */
package com.brasavia.android.module.articlemode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.preferences.SPEnter2;
import com.library.utilities.DateUtils;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.library.views.SwipeRefreshLayoutBottom;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.BrasaViaWebChromeClient;
import com.brasavia.android.module.object.IndexItem;
import com.brasavia.android.module.object.Page;
import com.brasavia.android.util.BrasaViaUtil;
import com.rennotra.MainApplication;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

public class  Index extends Fragment {

    private static final String TAG = "INDEX";
	/**
	 * Created in initVars and used by parseImage to fetch a remote header image.
	 */
	AQuery mAquery;

    Context mContext;
    WebView mIndexWebView;
    ListView mIndexListView;
    FontTextView issueText;
    RelativeLayout headerContainer;
    ImageView headerImage, closeButton;
    SwipeRefreshLayoutBottom mRefreshLayout;
    private IndexAdapter adapter;
    View hrBottom, hrTop, hrTopContainer, hrBottomContainer;

    public static final String BUNDLE_ISSUE = "issue";
    public static final String BUNDLE_SPECIAL_SECTION_URL = "specialSectionUrl";
    public static final String BUNDLE_OPEN_SECOND_INDEX_INSTEAD = "openSecondIndexInstead";
    public static final String BUNDLE_SECTION_TO_OPEN = "sectionToOpen";
    private String specialSectionUrl;
    /**
     * Raw text of articleModeTablet.json, kept so loadFirstIndex can apply the styling again.
     */
    private String json;

    private String date;
    /**
     * 0 after closing, 1 while sections are listed, 2 while one section's pages and articles are
     * listed; taps and refresh branch on it.
     */
    int currentIndexLevel = 0;
    private OnIndexCallback listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any activity that does not implement OnIndexCallback, so attaching to
        // such a host stops with a ClassCastException.
        try {
            listener = (OnIndexCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnIndexCallback");
        }
    }

    private String getDateText(String issue){
        // The week is shown only when the SHOW_WEEK setting is exactly "1"; the language comes
        // from mContext, so this needs initVars to have run.
        return DateUtils.formatDateAndDisplay(	issue, UtilsLang.getLanguage(mContext), PSetup.getInstance().get("DATE_FORMAT"), "1".equals(PSetup.getInstance().get("SHOW_WEEK")));
    }

    private void parseJson(){
        // The three steps share one try, so an exception in an earlier step skips the later ones;
        // for example, a missing headerTop key leaves both rule lines unstyled.
        try {
            parseHeaderImage(json);
            parseHRTop(json);
            parseHRBottom(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("all")
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // initVars must come first: it picks the layout, finds every view and sets mContext, which
        // the steps below depend on.
        final View rootView = initVars(container, inflater);
        String pathJson = SharedFunctions.getFilesDirPath(getContext())+"/exec/layout/articleModeTablet.json";

        json = FileUtils.readFile(pathJson);

        parseJson();
		
		
		// Without arguments, no index content is loaded; the fragment only shows its inflated
		// layout.
		if(getArguments() != null) {
            String issue = getArguments().getString(BUNDLE_ISSUE);
            String openSecondIndexInstead = getArguments().getString(BUNDLE_OPEN_SECOND_INDEX_INSTEAD);
			String sectionToOpen = getArguments().getString(BUNDLE_SECTION_TO_OPEN);
            specialSectionUrl = getArguments().getString(BUNDLE_SPECIAL_SECTION_URL);
            date = getDateText(issue);
            if (issueText != null) {
                issueText.setText(date);
            }
            if (isNotCustomIndex()) {
                adapter = new IndexAdapter(getActivity(), new ArrayList<IndexItem>());
                adapter.setSpecialSectionUrl(specialSectionUrl);
                mIndexListView.setAdapter(adapter);
                // Pulling at level 2 goes back to the section list; at any other level it does
                // nothing. In both cases the spinner is stopped at once.
                mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (currentIndexLevel == 2) {
                            loadFirstIndex(issue);
                        }
                        mRefreshLayout.setRefreshing(false);
                    }});


                mIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {

                        // getItemAtPosition counts the header view added in initVars, so the
                        // position can be passed through unchanged.
                        IndexItem i = (IndexItem) mIndexListView.getItemAtPosition(position);

                        switch (currentIndexLevel) {

                            case 0:
                                break;

                            case 1:

                                if (position >= 0) {
                                    try {
                                        // The page is scrolled by script, and then the list
                                        // switches to that section. If anything throws,
                                        // currentIndexLevel stays at 1, because it is set last.
                                        String toExec = "pl_scrollToPage(" + i.getPageId() + ")";
                                        BrasaVia.getInstance().firstIndexOpened = false;
                                        BrasaVia.executeJavascript(toExec);
                                        filterResults(i.getSection());
                                        currentIndexLevel = 2;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                break;

                            case 2:

                                if (i.isHeader() == true) {

                                    // The header's page id goes to its slot in the page strip.
                                    BrasaVia.getInstance().scrollToPageId(BrasaVia.getInstance().translateId.getOrDefault(String.valueOf(i.getPageId()), i.getPageId() - 1));

                                    if (!MainApplication.isTablet) {
                                        BrasaVia.getInstance().resizeFragments = true;
                                        BrasaVia.getInstance().resizeFragments("close", false);
                                        BrasaVia.getInstance().browseButtonFunctionWithNoAlignToArticle();
                                    }


                                } else {

                                    String deepLink = "local://openArticle?pageId=" + i.getPageId() + "&articleId=" + i.getXmlId();
                                    BrasaVia.getInstance().handleLocal(deepLink);

                                }

                                break;
                        }
                    }
                });
            }

            // Needed here because the second-index path below calls filterResults, which reads
            // allIndexItems but never loads it.
            if (MainApplication.allIndexItems.size() <= 0) {
                BrasaVia.getInstance().mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
                BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
            }

			// A section opens straight at level 2 only when the flag is "1", the section is
			// non-empty and the native list is in use; every other case shows the first level.
			if (openSecondIndexInstead != null && openSecondIndexInstead.equals("1")) {
				if (sectionToOpen==null || sectionToOpen.equals("")|| !isNotCustomIndex()) {
                    loadFirstIndex(issue);
                }
				else{
                    filterResults(sectionToOpen);
                    currentIndexLevel = 2;
				}
			}
			else{
                loadFirstIndex(issue);
			}
		}

        return rootView;
    }

    public boolean isNotCustomIndex() {
        // A null customIndexHTML is not equal to "", so it counts as a custom index, and this
        // method returns false.
        boolean contains = !"".equals(MainApplication.customIndexHTML);
        Log.log(TAG, "isCustomIndex -> " + contains);
        return !contains;
    }

    /**
     * Reads url, padding and alignment from headerButtonTablet.headerTop; a missing key throws,
     * which parseJson catches.
     */
    public void parseHeaderImage(String json){
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();

        JsonObject buttonObject = jsonObject.getAsJsonObject("headerButtonTablet");
        JsonObject headerTop = buttonObject.getAsJsonObject("headerTop");

        String url = headerTop.get("url").getAsString();
        String padding = headerTop.get("padding").getAsString();
        String alignment = headerTop.get("alignment").getAsString();


        parseImage(url);
        parsePaddingImage(headerImage,padding);
        parseAlignmentImage(headerImage, alignment);

    }

    public void parseAlignmentImage(ImageView imageView, String alignment){

        // The image's existing params are changed in place, so rules added on earlier calls stay;
        // a value other than left, right or center adds no rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        if(alignment.equalsIgnoreCase("left")){
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else if(alignment.equalsIgnoreCase("right")){
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else if(alignment.equalsIgnoreCase("center")){
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        imageView.setLayoutParams(params);

    }

    public void parsePaddingImage(ImageView imageView, String padding){
        // "4" sets 4 pixels on every side. "1,2,3,4" sets start 1, top 2, end 3 and bottom 4.
        // Fewer than four parts, or a value that is not a number, throws, and the padding is left
        // unchanged.
        try{
            if(padding.contains(",")){
                String[] paddingSplit = padding.split(",");
                imageView.setPaddingRelative(Integer.parseInt(paddingSplit[0]),Integer.parseInt(paddingSplit[1]),Integer.parseInt(paddingSplit[2]),Integer.parseInt(paddingSplit[3]));
            } else {
                int pading = Integer.parseInt(padding);
                imageView.setPaddingRelative(pading,pading,pading,pading);
            }
        } catch (Exception e){
        }
    }

    public void parseImage(String url){
        // If the store flag is set, no header image is loaded and the whole header container is
        // hidden.
        boolean isStoreisEnable = SPEnter2.getBoolean(getContext(),"storeIsEnable");
        boolean loadCustomHeader = false;

        if(!isStoreisEnable){
            if (url.contains("http")) // is a remote image that has to be downloaded from web
            {

                // AQuery downloads the image asynchronously with memory and file caching and no
                // target width; the callback puts the bitmap on the view it was given.
                mAquery.id(headerImage).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm,
                                            AjaxStatus status) {
                        iv.setImageBitmap(bm);
                    }
                });


            }
            else // image is loaded from the local files, by edition name or as the default banner
            {
                // The edition name is reduced to a file key: spaces removed, lower-cased, then NFD
                // decomposition with the combining accents stripped. For example, "Édition Nord"
                // becomes "editionnord" and is looked up as logo_editionnord.gif.
                String editionName = SharedFunctions.getLastEdition(mContext);
                editionName = editionName.replace(" ","");
                editionName = editionName.toLowerCase();
                String nfdNormalizedString = Normalizer.normalize(editionName, Normalizer.Form.NFD);
                Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
                editionName = pattern.matcher(nfdNormalizedString).replaceAll("");
                if(!editionName.equals("")) {
                    String imagePath = SharedFunctions.getFilesDirPath(getContext()) + "/exec/hybrid/header/logo_" + editionName + ".gif";
                    if(new File(imagePath).exists()) {
                        Drawable d = Drawable.createFromPath(imagePath);
                        headerImage.setImageDrawable(d);
                        loadCustomHeader = true;
                    }
                }
                // Falls back to the generic banner; if that file is also missing, the header
                // container is hidden so no empty space remains.
                if(!loadCustomHeader) {
                    String imagePath = SharedFunctions.getFilesDirPath(getContext()) +File.separator+  "/exec/code/images/article-banner.png";
                    if(new File(imagePath).exists()) {
                        Drawable d = Drawable.createFromPath(imagePath);
                        headerImage.setImageDrawable(d);
                    }
                    else{
                        headerContainer.setVisibility(View.GONE);
                    }
                }
            }

        }else{
            headerContainer.setVisibility(View.GONE);
        }

    }



    public void updateSpecialSectionUrl(String specialSectionUrl) {
        // Only the field changes. The adapter keeps the URL that was passed to it in onCreateView.
        this.specialSectionUrl = specialSectionUrl;
    }

    public void loadFirstIndex(String issue)
    {
        // Clearing the saved article and page ids means the first level does not resume a previous
        // position.
        SharedFunctions.removeLastArticleId(mContext);
        SharedFunctions.removeLastPageId(mContext);

        BrasaVia.getInstance().firstIndexOpened = true;

        // Runs the JSON styling again so the header and rules match the config each time this
        // level is shown.
        parseJson();

        date = getDateText(issue);

        if (isNotCustomIndex()) {
            // Dividers are shown at this level; filterResults sets their height to 0 for the
            // second level.
            issueText.setText(date);
            mIndexListView.setDividerHeight(2);
        }

        ArrayList<IndexItem> indexItems = new ArrayList<IndexItem>();
        String lastPage = "";

        if (MainApplication.allIndexItems.size() <= 0) {
            BrasaVia.getInstance().mDatabaseHandler.setPath(MainApplication.mCurrentIssuePagesDbPath);
            BrasaVia.getInstance().mDatabaseHandler.getIndexItems(issue);
        }

        // Adds one entry each time the section changes from the item before. For example, sections
        // A, A, B, A give A, B, A, so a section that appears again later is listed again.
        for (IndexItem item : MainApplication.allIndexItems) {

            if (!lastPage.equals(item.getSection())) {
                indexItems.add(item);
                lastPage = item.getSection();
            }
        }

        // A placeholder item of type SPECIAL SECTION goes first when the specialBeforeIndex
        // setting is "1", and last otherwise.
        if (BrasaVia.getInstance().containsSpecialSections) {
            IndexItem item = new IndexItem();
            item.setType("SPECIAL SECTION");
            if(PSetup.getInstance().get("specialBeforeIndex").equals("1")) {
                indexItems.add(0, item);
            }
            else{
                indexItems.add(item);
            }
        }

        if (isNotCustomIndex()) {
            adapter.setmLevel("first");
            adapter.setmIndexItems(indexItems);
        } else {
            // In custom mode the HTML page is reloaded, and the list built above is not used.
            String index = SharedFunctions.getFilesDirPath(getContext()).concat("/").concat("customIndex.html");
            File file = new File(index);
            if (file.exists()) {
                mIndexWebView.loadUrl("file://".concat(index));
            }
        }
        // Set in both modes, so refresh and tap handling treat the index as showing its first
        // level.
        currentIndexLevel = 1;
    }

    public View initVars(ViewGroup container, LayoutInflater inflater) {
        View view;

        // The mode is read before any view exists, so the same check must give the same answer
        // later, or the view fields used elsewhere will be null.
        if (isNotCustomIndex()) {
            view = inflater.inflate(R.layout.module_activity_index_mode, container, false);
            View headerView = inflater.inflate(R.layout.module_index_custom_header, null);

            mIndexListView = (ListView) view.findViewById(R.id.indexModeListView);
            mRefreshLayout =  (SwipeRefreshLayoutBottom) view.findViewById(R.id.indexSwipeContainer);
            mRefreshLayout.setTopOrBottom("top");
            // Added as a non-selectable header, so it takes list position 0 and cannot be tapped.
            mIndexListView.addHeaderView(headerView, null, false);
            issueText = (FontTextView) view.findViewById(R.id.indexIssueText);
            closeButton = (ImageView) view.findViewById(R.id.indexCloseButton);
            hrBottom = (View) view.findViewById(R.id.indexHrBottom);
            hrTop = (View) view.findViewById(R.id.indexHrTop);
            hrTopContainer = (View) view.findViewById(R.id.indexHrTopContainer);
            hrBottomContainer = (View) view.findViewById(R.id.indexHrBottomContainer);
            headerContainer = (RelativeLayout) view.findViewById(R.id.headerContainerIndex);
            headerImage = (ImageView) view.findViewById(R.id.articleHeaderImageIndex);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeIndex();
                }
            });
            // Asks for an advertisement slot named above_index and places it in the top banner
            // container.
            String[] positions = {"above_index"};
            LinearLayout layoutBanner = (LinearLayout) view.findViewById(R.id.top_index_advertisement_container);
            BrasaVia.getInstance().checkForAdvertisement(positions, layoutBanner);
        } else {
            view = inflater.inflate(R.layout.module_activity_index_custom, container, false);
            mIndexWebView = (WebView) view.findViewById(R.id.indexModeWebView);
            setupWebview(mIndexWebView);
            mIndexWebView.setWebChromeClient(new BrasaViaWebChromeClient());
            // Taps on links in the custom index are caught here; returning true stops the WebView
            // from loading the URL itself.
            mIndexWebView.setWebViewClient(new CustomWebViewClient(mContext) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading for index Webview with url = " + url);

                    try
                    {
                        if (url.startsWith("local://xc_scrollToPage"))
                        {
                            // pageId arrives as a page label string, which is matched against each
                            // page's string form to find the numeric page id.
                            Map<?, ?> params = BrasaViaUtil.fetchParams(url);
                            String pageParam = (String) params.get("pageId");

                            try {

                                // Page objects are loaded only when allPages is null; if it is
                                // still null, the loop throws and the catch below takes the
                                // digit-only path.
                                if(MainApplication.allPages==null)
                                {
                                   BrasaVia.getInstance().mDatabaseHandler.getPageObjects();
                                }




                                int pageId = -1;
                                // The loop does not stop early, so if several pages share the
                                // label, the last one wins.
                                for(Page page: MainApplication.allPages){

                                    if(pageParam.equals(page.getPageString())){
                                        pageId = page.getPageId();
                                    }

                                }

                                if(pageId != -1){
                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 1 for index Webview with pageId = " + pageId);
                                    String script = "xcj_scrollToPage("+pageId+");";
                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 1 for index Webview with script = " + script);
                                    BrasaVia.executeJavascript(script);
                                }else {
                                    // With no label match, the digits are stripped out of the
                                    // label: "A5" gives 5, which maps through translateId or falls
                                    // back to index 4.
                                    String page = pageParam.replaceAll("[^0-9]","");
                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 3 for index Webview with page = " + page);
                                    int pagePageId = Integer.parseInt(page);
                                    Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 2 for index Webview with pageId = " + pagePageId);
                                    BrasaVia.getInstance().scrollToPageId(BrasaVia.getInstance().translateId.getOrDefault(String.valueOf(pagePageId), pagePageId - 1));
                                }

                                if (!MainApplication.isTablet) {
                                    BrasaVia.getInstance().resizeFragments = true;
                                    BrasaVia.getInstance().resizeFragments("close", false);
                                    BrasaVia.getInstance().browseButtonFunction();
                                }

                            }catch (Exception e){

                                // Same digit-only route as the no-match case. If the label has no
                                // digits, parseInt throws, the outer catch takes over, and the
                                // method returns false.
                                String page = pageParam.replaceAll("[^0-9]","");
                                Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 4 for index Webview with page = " + page);
                                int pagePageId = Integer.parseInt(page);
                                Log.log(TAG, "customIndexDebug in shouldOverrideUrlLoading 5 for index Webview with pageId = " + pagePageId);
                                BrasaVia.getInstance().scrollToPageId(BrasaVia.getInstance().translateId.getOrDefault(String.valueOf(pagePageId), pagePageId - 1));
                            }


                            return true;

                        }
                        else if (url.startsWith("local://art_closeTextArticle"))
                        {
                            // Resets the level before closeIndex, which also sets it to 0 and
                            // notifies the host.
                            currentIndexLevel = 0;
                            closeIndex();
                            return true;
                        }
                        else if (url.startsWith("local:"))
                        {
                            BrasaVia.getInstance().handleLocal(url);
                            return true;
                        }
                        else if(url.startsWith("http"))
                        {
                            // The URL is decoded and then encoded again, so that it is encoded
                            // once when passed as the url parameter of xc_openBrowser. If either
                            // step throws, the URL goes on as received.
                            String toSend = url;

                            try {
                                toSend = StringUtils.decode(toSend);
                                toSend = StringUtils.encode(toSend);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            url = "local://xc_openBrowser?url="+toSend;
                            BrasaVia.getInstance().handleLocal(url);
                            return true;
                        }


                    } catch (Exception e)
                    {
                    }
                    // URLs that are not local: or http, or a failing branch, return false, which
                    // lets the WebView load them normally.
                    return false;
                }
            });
			// The page is loaded only if customIndex.html exists; otherwise the WebView stays
			// empty.
			String index = SharedFunctions.getFilesDirPath(getContext()).concat("/").concat("customIndex.html");
            File file = new File(index);
            if (file.exists()) {
                mIndexWebView.loadUrl("file://".concat(index));
            }
        }
        // mContext is set only at this point, after the WebView client above has already been
        // built with it.
        mAquery = new AQuery(getActivity());
        mContext = getActivity();

        return view;
    }

    private void closeIndex() {
        currentIndexLevel = 0;
        // The listener is null-checked, so closing after detach only resets the level.
        if (listener != null) listener.onIndexClose();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebview(WebView webView) {
		
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    public void filterResults(String section) {

        // First pass keeps only items of type Editorial in the section; the order of allIndexItems
        // is preserved.
        ArrayList<IndexItem> tempResult = new ArrayList<IndexItem>();
        Boolean anyResults = false;

        for (IndexItem i : MainApplication.allIndexItems) {
            if (section.equals(i.getSection()) && i.getType().equals("Editorial")) {
                tempResult.add(i);
                anyResults = true;
            }
        }

        Log.log(TAG, "indexResultsDebug with anyResults = "+anyResults);


        if (anyResults) {
            String lastPage = "";

            ArrayList<IndexItem> results = new ArrayList<IndexItem>();

            // A header row is added each time the page changes, carrying that page as its title
            // and the page id of its first item. For example, items on pages 1, 1, 2 give header
            // 1, two items, header 2, one item.
            for (IndexItem i : tempResult) {

                if (!lastPage.equals(i.getPage())) {
                    lastPage = i.getPage();
                    IndexItem item = new IndexItem();
                    item.setIsHeader(true);
                    item.setTitle(lastPage);
                    item.setPage("");
                    item.setPageId(i.getPageId());
                    results.add(item);
                }

                if (section.equals(i.getSection()))
                    results.add(i);

            }

            // The level counter is not changed here; callers set it to 2 after this returns.
            adapter.setmLevel("second");
            adapter.setmIndexItems(results);
            mIndexListView.setDividerHeight(0);
        } else {
            // With no Editorial items, phones close the panel and go to browsing, unless the
            // up-index button led here.
            if (!MainApplication.isTablet && !BrasaVia.getInstance().comingFromUpIndexButton) {
                BrasaVia.getInstance().resizeFragments = true;
                BrasaVia.getInstance().resizeFragments("close", false);
                BrasaVia.getInstance().browseButtonFunction();
            } else {
                // The flag is used once and cleared here. The list then holds only page headers
                // for the section, one per change of page among matching items.
                BrasaVia.getInstance().comingFromUpIndexButton = false;

                String lastPage = "";
                ArrayList<IndexItem> results = new ArrayList<IndexItem>();

                for (IndexItem i : MainApplication.allIndexItems) {

                    if (!lastPage.equals(i.getPage())) {
                        if(i.getSection().equals(section)) {
                            lastPage = i.getPage();
                            IndexItem item = new IndexItem();
                            item.setIsHeader(true);
                            item.setTitle(lastPage);
                            item.setPage("");
                            item.setPageId(i.getPageId());
                            results.add(item);
                        }
                    }
                }
                adapter.setmLevel("second");
                adapter.setmIndexItems(results);
                mIndexListView.setDividerHeight(0);
            }

        }
    }


    public void parseHRTop(String json){
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();

        JsonObject buttonObject = jsonObject.getAsJsonObject("headerButtonTablet");
        // Reads color, height and percentWidth from headerButtonTablet.hrTop; a missing key throws
        // to parseJson.
        JsonObject hrTop = buttonObject.getAsJsonObject("hrTop");

        String color = hrTop.get("color").getAsString();
        String height = hrTop.get("height").getAsString();
        String percentWidth = hrTop.get("percentWidth").getAsString();

        parseColorHR(color, "top");
        parseHeightHR(height, "top");
        parsePaddingHR(percentWidth, "top");
    }

    public void parseHRBottom(String json){
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();

        JsonObject buttonObject = jsonObject.getAsJsonObject("headerButtonTablet");
        // Same as parseHRTop, but reads headerButtonTablet.hrBottom and styles the bottom line.
        JsonObject hrBottom = buttonObject.getAsJsonObject("hrBottom");

        String color = hrBottom.get("color").getAsString();
        String height = hrBottom.get("height").getAsString();
        String percentWidth = hrBottom.get("percentWidth").getAsString();

        parseColorHR(color, "bottom");
        parseHeightHR(height, "bottom");
        parsePaddingHR(percentWidth, "bottom");
    }

    public void parseColorHR(String color, String position){
        try {
            if(position.equals("top")){
                // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws on
                // anything else.
                hrTop.setBackgroundColor(Color.parseColor(color));
            }else{
                hrBottom.setBackgroundColor(Color.parseColor(color));
            }

        } catch (Exception e){
            // On any failure both lines turn black, not only the one being styled.
            hrTop.setBackgroundColor(Color.parseColor("#000000"));
            hrBottom.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    public void parseHeightHR(String height, String position){
        try {
            if(position.equals("top")){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                // The height is in pixels and is set on the line's container, not on the line
                // itself.
                layoutParams.height = Integer.parseInt(height);
                hrTopContainer.setLayoutParams(layoutParams);
            }else{
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)hrBottomContainer.getLayoutParams();
                layoutParams.height = Integer.parseInt(height);
                hrBottomContainer.setLayoutParams(layoutParams);
            }

        } catch (Exception e){
            if(position.equals("top")){
                // If the height does not parse, it falls back to 3 pixels.
                int height2 = Integer.parseInt("3");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hrTopContainer.getLayoutParams();
                layoutParams.height = height2;
                hrTopContainer.setLayoutParams(layoutParams);
            } else{
                int height2 = Integer.parseInt("3");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)  hrBottomContainer.getLayoutParams();
                layoutParams.height = height2;
                hrBottomContainer.setLayoutParams(layoutParams);
            }

        }
    }

    public void parsePaddingHR(String percentWidth, String position){
        try{
            if(position.equals("top")){
                // The percentage becomes a LinearLayout weight: "80" gives 0.8. If parsing fails,
                // the weight stays unchanged.
                float percent = Float.parseFloat(percentWidth);
                float weight = percent/100;

                LinearLayout.LayoutParams layoutParams = ( LinearLayout.LayoutParams) hrTop.getLayoutParams();
                layoutParams.weight = weight;
                hrTop.setLayoutParams(layoutParams);
            } else {
                float percent = Float.parseFloat(percentWidth);
                float weight = percent/100;

                LinearLayout.LayoutParams layoutParams = ( LinearLayout.LayoutParams) hrBottom.getLayoutParams();
                layoutParams.weight = weight;
                hrBottom.setLayoutParams(layoutParams);
            }


        } catch (Exception e){
            e.getMessage();


        }

    }


}
