package com.brasavia.android;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;
import com.lorsavan.CustomWebViewClient;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.DateUtils;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.model.EditionItem;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.brasavia.android.views.PageView;
import com.brasavia.android.views.TwoDScrollView;
import com.rennotra.MainActivity;
import com.rennotra.MainApplication;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public enum CurrentState {
        NONE(5),
        THUMB(4),
        SEARCH(3),
        ARTICLE(2),
        BROWSE(1);
        
        private final int state;
        
        CurrentState(int state) {
            this.state = state;
        }
    }
    
    public static Context mContext2;

    public CurrentState currentState;
    
    static String lastLoadedUrlForSearch = "";
    
    public boolean fitMode;
    
    public int screenWidth;
    
    public RelativeLayout downloadButtonLayout;
    
    ProgressBar pgrLandingPage;

    public Boolean killFromOptionPage;
    
    public static boolean javascriptExecDead;
    
    public DatabaseHandler mDatabaseHandler;
    
    String remp;

    EditionItem offlineMenuClickedItem;
    
    public static boolean currentlyDownload;
    
    public boolean dismissAlreadyScheduled;
    
    public RelativeLayout midResView;
    
    public FontTextView loadingTextViewPercent;
    
    public ImageView loadingImageView;
    
    public FontTextView pageNumberTextViewLeft;
    
    public static WebView wbvJavascriptCore;
    
    public TwoDScrollView myScrollView;
    
    public boolean articleCurrentlyOpen;
    
    public boolean firstIndexOpened;

    public boolean resizeFragments;
    
    boolean searchPopupIsShowing;

    public String lastDisplayedLoadingText;
    
    private class SplashPageWebViewClient extends CustomWebViewClient {
        public SplashPageWebViewClient(Context context) {
            super(context);
        }

        public void onPageFinished(WebView view, String url) {
            try {
                if (view.getOriginalUrl().equals(url)) {
                    pgrLandingPage.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("SameReturnValue")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("local")) {
                    BrasaVia.getInstance().handleLocal(url);
                    return true;
                } else {
                    pgrLandingPage.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        public void onLoadResource(WebView view, String url) {
            if (url != null && url.startsWith("local")) {
                BrasaVia.getInstance().handleLocal(url);
            }
        }
    }

    private static class MainViewThreadHandler extends Handler {
        private final WeakReference<BrasaVia> mActivity; 
        
        MainViewThreadHandler(BrasaVia activity) {
            mActivity = new WeakReference<>(activity);
        }
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            final BrasaVia nm = mActivity.get();
            if (nm!=null) {
                switch (msg.what) {
                    case 34:
                        if (nm.searchPopupIsShowing) {
                            nm.searchPopupIsShowing = false;
                            nm.openSearchPopup(lastLoadedUrlForSearch);
                        }
                        break;
                    case 28:
                        HashMap<String,String> hashParams = StringUtils.getParams((String)msg.obj);
                        String issue = hashParams.get("issue");
                        int page = Integer.parseInt(hashParams.get("pageid"));
                        String filename = hashParams.get("filename");
                        String xmlid = hashParams.get("xmlid");
                        String search = hashParams.get("search");
                        executeJavascript("xc_showArticleFromSearch('"+ issue + "'," + page + ",'" + filename + "'," + xmlid +",'"+ search + "');");
                        break;
                    case 29:
                        BrasaVia.getInstance().finish();
                    case 30:
                        break;
                    case 35:
                        int orientation = BrasaViaUtil.getOrientation();
                        executeJavascript("xc_configurationChanged(" + wbvJavascriptCore.getMeasuredWidth() + ", " +
                        		wbvJavascriptCore.getMeasuredHeight() + ", \"" + orientation + "\");");
                        break;
                    case 36:
                        if (nm.remp!=null) {
                            executeJavascript("xc_statisticsStartup('startup','" + DateUtils.formatDateByPattern("yyyyMMdd") + "');");
                        }
                        break;
                    case 39:
                        if (nm.dismissAlreadyScheduled) {
                            nm.dismissAlreadyScheduled = false;
                            try {
                                nm.changeVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;                  
                    case 38:
                        String s = "computeViews1("+nm.screenWidth+","+nm.getMidResHeight()+");";
                        String s2 = s + "pl_showMode(eval('views.iphone_notext_portrait'));";
                        executeJavascript(s2);
                        break;
                    case 40:
                        if (!BrasaViaUtil.isPortrait() && MainApplication.isTablet) {
                            nm.setPageLabelVisibility(nm.pageNumberTextViewLeft, View.VISIBLE);
                        }
                        nm.browseButtonFunction();
                        nm.removeViewsFromNewspaperFragment();
                        if (!nm.fitMode) {
                            nm.fitMode = true;
                            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
                        }
                        else {
                            nm.fitMode = false;
                            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
                        }
                        break;
                    case 1:
                            nm.checkFullPage();
                        break;
                    case 8:  
                        nm.clearPageViewsOnLowMemory(Integer.valueOf(msg.obj.toString()));
                        break;
                    case 9:
                        String lastOption = SharedFunctions.getLastOptionPageUrl(mContext2);
                        String[] urlparts = lastOption.split("/");
                        String url = "";
                        for (int i=0;i<urlparts.length;i++) {
                            if (urlparts[i].contains(".php")) {
                                urlparts[i] = "ipad_subscribe.php" + urlparts[i].substring(urlparts[i].indexOf("?"));
                            }
                            url+=urlparts[i];
                            if (i<urlparts.length-1) {
                                url+="/";
                            }
                        }
                        nm.killFromOptionPage = true;
                        nm.intentOptionPage(url);
                        break;
                	case 2:
                	    try {                	    
                    	    nm.performZoomToScale((HashMap<String, Float>) msg.obj);
                	    }
                	    catch (ClassCastException e) {
                	        e.printStackTrace();
                	    }
                	    break;
                    case 3:                         
                        nm.showSlotsAt(nm.getActualPageId(nm.myScrollView.getAbsScrollX()));
                        nm.checkFullPage();
                        nm.setMidResBorder();
                        break;                    
                    case 10:
                        javascriptExecDead = true;
                        executeJavascript("xc_send_heartbeat()");
                        break;
                    case 4:
                        if (!msg.obj.equals("") && !msg.obj.equals("100%") && !msg.obj.equals("0%") && !msg.obj.equals("hideBar")) {
                            if (MainApplication.isTablet) {
                                if (nm.downloadButtonLayout!=null) {
                                    nm.downloadButtonLayout.setVisibility(View.VISIBLE);
                                }
                                if (nm.loadingImageView!=null) {
                                    nm.loadingImageView.setVisibility(View.VISIBLE);
                                    currentlyDownload =  true;
                                    if (nm.isActivityRunning()) {
                                        Glide
                                                .with(nm)
                                                .asGif()
                                                .load("file:///android_asset/waitwhite.gif")
                                                .into(nm.loadingImageView);
                                    }
                                }
                                if (nm.loadingTextViewPercent!=null) {
                                    nm.loadingTextViewPercent.setVisibility(View.VISIBLE);
                                    nm.lastDisplayedLoadingText = "" + msg.obj;
                                    nm.loadingTextViewPercent.setText(nm.lastDisplayedLoadingText);
                                }
                            }
                            executeJavascript("$('#OfflineActionDownloadText').html('" + msg.obj + "');");
                        }
                        break;
                    // Shows an indeterminate loading dialog
                    case 11:
                        try {
                            ProgressDialog mLoadingDialog = new ProgressDialog(nm.mContext);
                            mLoadingDialog.setIndeterminate(true);
                            mLoadingDialog.setMessage(nm.getString(R.string.msg_loading_message));
                            mLoadingDialog.show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    }


    @Override
    protected String getAppSide() {
        return "epaper";
    }

    
    public void clearHighlight() {
        if (midResView!=null) {
            int count = midResView.getChildCount();
            PageView p;
            for (int childView=count;childView>=0;childView--) {
                p = (PageView) midResView.getChildAt(childView);
                if (p!=null) {
                    p.deleteHighlight();                    
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void onThumbnailPageClick(final int page) {
        resizeFragments = true;
        String section;
        if (firstIndexOpened) {
            currentState = CurrentState.ARTICLE;
            changeButtonIcon();
            resizeFragments("open",false);
            section = MainApplication.editorialsHash.get("0," + page).getSection();
            openIndex("local://openIndex?issue=" + SharedFunctions.getLastIssue(mContext) + "&openSecondIndexInstead=1&sectionToOpen=" + section);
        }
        else if (articleCurrentlyOpen) {
            firstIndexOpened = false;
            articleCurrentlyOpen = false;
            currentState = CurrentState.BROWSE;
            changeButtonIcon();
            executeJavascript("graphicModeAction();lastHighlightedArticle = 0;lastHighlightedPage = 0;");
            resizeFragments("close",false);
        }
        else {
            currentState = CurrentState.BROWSE;
            changeButtonIcon();
            resizeFragments("close",false);
        }
        executeJavascript("xcj_scrollToPageS("+page+");");    
    }
    
    @SuppressWarnings("unchecked")
    public void onIndexClose() {
        firstIndexOpened = false;
        resizeFragments = true;
        resizeFragments("close",false);
        resizeFragments = false;
        executeJavascript("art_closeTextArticle()");
        currentState = CurrentState.BROWSE;
        setupJsonButtons(false, false, false);
        changeButtonIcon();
        if (!fitMode) {
            fitMode = true;
            executeJavascript("xc_fitPage=1;xc_fitPageWidthToggle();");
        }
        else {
            fitMode = false;
            executeJavascript("xc_fitPage=0;xc_fitPageWidthToggle();");
        }
        if (!MainApplication.isTablet) {
            checkIfRotationHappenedAndResizeWindows();
        }
    }
                
    public void onThumbnailHandleLocal(String data) {
        handleLocal(data);
    }

    public List<EditionItem> getStoredIssues() {
        return mDatabaseHandler.getStoredIssues(this, PSetup.getInstance().getPaperNamesFromStoredPsetup());
    }

    public void showOfflineMenu() {
        AlertDialog.Builder builder = getAlertDialogStoredIssuesExist();

        if(builder!= null && isActivityRunning()) {
            builder.create().show();
        }
    }

    private CharSequence[] getFormattedIssuesFromStoredIssuesList(List<EditionItem> items) {
        List<String> namesList = new ArrayList<>();
        for(EditionItem item : items) {
            namesList.add(item.getFormattedDate(this));
            
        }
        return namesList.toArray(new CharSequence[namesList.size()]);
    }
    
    private int getIndexOfCurrentStoredIssue(List<EditionItem> items) {
        String currentIssue = SharedFunctions.getLastIssue(this);
        String currentEdition = SharedFunctions.getLastEdition(this);
        
        for(int x=0; x< items.size();x++) {
            if(items.get(x).getDbEdition().equals(currentEdition)&&items.get(x).getDbIssue().equals(currentIssue))
                return x;
        }
        return 0;
    }
    
    private AlertDialog.Builder getAlertDialogStoredIssuesExist() {
        final List<EditionItem> storedIssues = getStoredIssues();
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);

        if(storedIssues.size()>0) {

            int currentItemIndex = getIndexOfCurrentStoredIssue(storedIssues);
            offlineMenuClickedItem = storedIssues.get(currentItemIndex);
            
            alertdialog.setCancelable(true);
            alertdialog.setTitle(this.getString(R.string.prompt_offline_issues));
            alertdialog.setSingleChoiceItems(getFormattedIssuesFromStoredIssuesList(storedIssues), currentItemIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    offlineMenuClickedItem = storedIssues.get(whichButton);
                }
            });
            alertdialog.setPositiveButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PSetup.getInstance().change(offlineMenuClickedItem.getpSetup());
                    executeJavascript("xc_setNewspaperAndRead('" + offlineMenuClickedItem.getpSetup() + "','" + PSetup.getInstance().get("siteDomain")+ "','" + offlineMenuClickedItem.getDbIssue() + "','" + offlineMenuClickedItem.getDbEdition() + "','" + offlineMenuClickedItem.getXpaper() + "','" + offlineMenuClickedItem.getXpaper() + "');art_closeTextArticle();");
                }
            });

            alertdialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
        } 
        else {
            alertdialog.setMessage(this.getString(R.string.offline_no_issues));
            alertdialog.setPositiveButton(this.getString(R.string.btn_exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        
        return alertdialog;
    }

    public boolean closeBrasaVia() {
        try{
            sendBrasaViaBroadcast("com.rennotra.brasavia.onclose");
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }  
    public boolean openRss() {
    	try{
    		sendBrasaViaBroadcast("com.rennotra.brasavia.ongotorss");
    		Intent intent = new Intent(this, MainActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(intent);
    		finish();
    		return true;
    	} catch (Exception e) {
    		return false;
    	}
    }
    private void setPageLabelVisibility(View view,int visibility) {
        if (view!=null) {
            if (PSetup.getInstance().get("hidePageLabel").equals("1")) {
                view.setVisibility(View.INVISIBLE);
            }
            else {
                view.setVisibility(visibility);
            }
        }
    }

    public String getTag() {
        return "NEWS_MEMORY";
    }

}
