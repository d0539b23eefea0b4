package com.brasavia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.lorsavan.activity.BaseMainActivity;
import com.library.dialog.DialogButton;
import com.library.dialog.DialogUtils;
import com.library.listener.OnAlertButtonClickListener;
import com.library.preferences.SPUserSettings;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.maz.usasport.R;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.Index;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.optionpagemode.OptionPageOfflineNativeFragment;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.searchmode.SearchModeOffline;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.module.thumbnailmode.ThumbnailMode;
import com.rennotra.MainApplication;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback,
        OnIndexCallback, OnSearchCallback {

    private JavascriptDatabases database;

    public ImageView prevImage;
    public ImageView nextImage;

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

    public CurrentState currentState;

    public static WebView wbvJavascriptCore;
    public boolean clearArticleViewPager;

    public boolean[] doubleTrucks;

    public DatabaseHandler mDatabaseHandler;

    public Map<String, String> map;
    public static TextToSpeech textToSpeech;

    public boolean currentlySpeaking;

    public boolean online;
    public boolean resizeFragments;


    public String getIssueDateFromPath(String mFile) {
        log("getIssueDateFromPath " + mFile);
        String[] string1 = mFile.split("/");
        String date = string1[string1.length - 1];
        try {
            date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        } catch (Exception e) {

        }
        return date;
    }

    public void queryDatabaseForPageNumber(String queryString) {
        log("queryDatabaseForPageNumber " + queryString);
        int index = queryString.indexOf("?");
        String query = queryString.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(query);
        String filename = params.get("filename");
        String xmlId = params.get("xmlid");
        String pageId = params.get("pageid");
        String localStr;
        if (pageId.equals("-1"))
            localStr = "local://openArticle?articleId=" + xmlId + "&pageId=" + mDatabaseHandler.getPageIdFromFilePath(filename);
        else
            localStr = "local://openArticle?articleId=" + xmlId + "&pageId=" + xmlId;
        executeJavascript("pl_enableWebViewScroll();" +
                "xc_gMode = 0;" +
                "pl_exitVm();" +
                "xc_zoomS();" +
                "xc_noopMsg();");

        getInstance().handleLocal(localStr);
    }

    public void openArticle(String args, boolean fromSearch) {
        log("openArticle fromSearch " + fromSearch + " url = " + args);
        int index = args.indexOf("?");
        String query = args.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(query);
        if (params.containsKey("pageId") && params.containsKey("articleId")) {
            if (params.get("pageId").equals("null") || params.get("articleId").equals("null"))
                return;
            int pageId = Integer.parseInt(params.get("pageId"));
            int artId = Integer.parseInt(params.get("articleId"));
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if (fragment == null || fragment instanceof Index ||
                    fragment instanceof ThumbnailMode || fragment instanceof OptionPageOfflineNativeFragment ||
                    fragment instanceof SearchModeOffline || clearArticleViewPager) {
                ArticleMode articleMode = new ArticleMode();
                Bundle args2 = new Bundle();
                args2.putInt("page", pageId);
                args2.putInt("xml", artId);
                args2.putBoolean("fromSearch", fromSearch);
                if (params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
                    args2.putBoolean("showSearchResult", true);
                }
                articleMode.setArguments(args2);
                getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, articleMode).commit();
            } else {
                if (params.containsKey("lastSearch") && !params.get("lastSearch").equals("null") && !params.get("lastSearch").equals("")) {
                    ArticleMode.fromSearch = true;
                    ArticleMode.showResult = true;
                }
                ((ArticleMode) fragment).goToArticle(pageId, artId, fromSearch);
            }
        }
    }

    public void grayIndexIcons() {
        if (prevImage != null) {
            prevImage.setColorFilter(Color.parseColor("#333333"));
            prevImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
        }
        if (nextImage != null) {
            nextImage.setColorFilter(Color.parseColor("#333333"));
            nextImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });
        }
    }

    public void openIndex(String args) {
        log("openIndex " + args);
        if (!MainApplication.isTablet) {
            setupJsonButtons(false, true, false);
            grayIndexIcons();
        }
        executeJavascript("pl_exitVm();" +
                "xc_justRotated=true;" +
                "xc_checkGmode();" +
                "xc_gMode = 0;");
        int index = args.indexOf("?");
        String query = args.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(query);
        if (params.containsKey("issue")) {
            if (params.get("issue").equals("null"))
                return;
            String issue = params.get("issue");
            String openSecondIndexInstead = params.get("openSecondIndexInstead");
            String sectionToOpen = params.get("sectionToOpen");

            String special = "0";
            if (openSecondIndexInstead == null) {
                openSecondIndexInstead = "0";
            }
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);

            if (fragment == null || fragment instanceof ArticleMode || fragment instanceof ThumbnailMode ||
                    fragment instanceof OptionPageOfflineNativeFragment || fragment instanceof SearchModeOffline) {
                Index mIndex = new Index();
                Bundle args2 = new Bundle();
                args2.putString("issue", issue);
                args2.putString("openSecondIndexInstead", openSecondIndexInstead);
                args2.putString("sectionToOpen", sectionToOpen);
                String specialSectionUrl = getIndexSpecialUrl(!PSetup.getInstance().get("specialBeforeIndex").equals("1") ? "1" : special);
                args2.putString("specialSectionUrl", specialSectionUrl);
                mIndex.setArguments(args2);
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, mIndex).commit();
                } catch (IllegalStateException e) {
                    log(e.getMessage());
                }

            } else {
                Index mIndex = (Index) fragment;
                String specialSectionUrl = getIndexSpecialUrl(!PSetup.getInstance().get("specialBeforeIndex").equals("1") ? "1" : special);
                mIndex.updateSpecialSectionUrl(specialSectionUrl);
                mIndex.loadFirstIndex(issue);
            }
        }
    }

    private int getNumberOfDoubleTruckBeforeCurrentPage(int currentPage) {
        int numberOfPages = 0;
        if (doubleTrucks != null && doubleTrucks.length > 0) {
            for (int i = 0; i < currentPage; i++) {
                if (doubleTrucks.length <= i)
                    break;
                if (doubleTrucks[i]) {
                    numberOfPages++;
                }
            }
        }
        return numberOfPages;
    }

    private void openThumbnail(int currentPage) {
        log("openThumbnail " + currentPage);
        final ThumbnailMode thumbnailMode = new ThumbnailMode();
        Bundle args = new Bundle();
        args.putInt("currentPage", currentPage);
        args.putInt("numberOfDoubleTruckBeforePage", getNumberOfDoubleTruckBeforeCurrentPage(currentPage));
        args.putString("specialSectionUrl", getIndexSpecialUrl("0"));
        thumbnailMode.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, thumbnailMode).commit();
        currentState = CurrentState.THUMB;
        resizeFragments = true;
        changeButtonIcon();
        resizeFragments("open", true);
    }


    private void openHelp() {
        log("openHelp");
        if (!this.online) {
            tabUnavailableOffline();
        } else {
            MainApplication.backToRssAfterClose = false;
            executeJavascript("optionPageAction('help');");
        }
    }


    private void tabUnavailableOffline() {
        DialogUtils.simpleAlertOneButton(this, null, getString(R.string.msg_opt_tab_is_unvailable_offline), new DialogButton(getString(R.string.btn_ok), new OnAlertButtonClickListener() {
            @Override
            public void onClickListener() {

            }
        }));
    }

    private void openOptionPageOfflineNative() {
        Fragment fragment = OptionPageOfflineNativeFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.articleFragment, fragment).commit();
    }


    private void openSearchPageOffline() {
        log("openSearchPageOffline");
        currentState = CurrentState.SEARCH;
        String issueDate = SharedFunctions.getLastIssue(mContext);
        if (SharedFunctions.getLastSearch(mContext).equals("") && !issueDate.equals("")) {
            if (MainApplication.isTablet && !isLiteEdition()) {
                resizeFragments = true;
                openIndex("local://openIndex?issue=" + issueDate);
            }
        }
        SearchModeOffline searchModeOffline = new SearchModeOffline();
        Bundle bundle = new Bundle();
        searchModeOffline.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, searchModeOffline).commit();
    }

    private void showPage(String table) {
        log("showPage");
        int index = table.indexOf("?");
        String tableName = table.substring(index + 1);
        HashMap<String, String> params = StringUtils.getParams(tableName);
        int pageId = Integer.parseInt(params.get("pageid")) - 1;
        scrollToPageId(pageId);
    }

    private void localexecuteSqlQuery(String query) {
        String resultCallback = getInstance().sqlHandler.execute(query);
        String[] tmp = resultCallback.split("'");
        String result = tmp[3];
        executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_loadTodoItems(" + result + ");");
    }

    String confirmCallback;
    String confirmTitle;
    String alertTitle;

    private void localAlert(String url) {
        try {
            int index = url.indexOf("?");
            String urlString = url.substring(index + 1);
            HashMap<String, String> params = StringUtils.getParams(urlString);
            String message = params.get("message");
            String title = params.get("title");
            if (title == null)
                title = "";
            if (message == null)
                message = "";

            String script = "alert(" + message + ");";
            alertTitle = title.replaceAll("'", "");
            SharedFunctions.executeJS(wbvJavascriptCore, script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void nativeLocalConfirm(String url) {
        try {
            int index = url.indexOf("?");
            String urlString = url.substring(index + 1);
            HashMap<String, String> params = StringUtils.getParams(urlString);
            String message = params.get("message");
            String title = params.get("title");
            String cancelLabel = params.get("cancelLabel");
            if (title == null)
                title = "";
            if (message == null)
                message = "";
            if (cancelLabel == null)
                cancelLabel = "";
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setMessage(StringUtils.decode(message))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    })
                    .setNegativeButton(StringUtils.decode(cancelLabel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedFunctions.executeJS(wbvJavascriptCore, "xc_showUserTipOfflineModeAgain();");
                        }

                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void localConfirm(String url) {
        try {
            int index = url.indexOf("?");
            String urlString = url.substring(index + 1);
            HashMap<String, String> params = StringUtils.getParams(urlString);
            String message = params.get("message");
            String title = params.get("title");
            String callback = params.get("callback");
            if (title == null)
                title = "";
            if (message == null)
                message = "";
            if (callback == null)
                callback = "";

            String script = "confirm(" + message + ");";
            confirmTitle = title.replaceAll("'", "");
            confirmCallback = callback;
            SharedFunctions.executeJS(wbvJavascriptCore, script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getIssuesDirectory(String type, String issue) {
        return SharedFunctions.getFilesDirPath(this)
                .concat(File.separator).concat("newsmemvol")
                .concat(File.separator).concat(type)
                .concat(File.separator).concat(issue);
    }

    private SQLiteDatabase getIssuesDatabase(String type, String issue) {
        String path = getIssuesDirectory(type, issue);
        File file = new File(path);
        String dbPath = FileUtils.traverseDirectoryAndReturnDatabaseFile(file);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {

        }

        return db;
    }

    private String getArticleContent(String type, String issue, String pageId, String articleId) {
        String query;
        String articleInnerHtml = "";
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            query = "SELECT * FROM articles WHERE pageId = " + Long.parseLong(pageId) + " AND xmlId = " + Long.parseLong(articleId) + " LIMIT 1;";
            sqLiteDatabase = getIssuesDatabase(type, issue);
            cursor = sqLiteDatabase.rawQuery(query, null);
            while (cursor.moveToNext()) {
                articleInnerHtml = cursor.getString(cursor.getColumnIndex("html"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
        }

        return articleInnerHtml;
    }


    public void stopText() {
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            currentlySpeaking = false;
            HashMap<String, String> myHashAlarm = new HashMap();
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public void speakTextBody(String speed, String body) {
        log("speakTextBody");
        if (body == null)
            return;

        Document document = Jsoup.parse(body);

        String elements = document.body().text();
        HashMap<String, String> myHashAlarm = new HashMap();
        StringBuilder s = new StringBuilder();

        textToSpeech.setLanguage(UtilsLang.getLanguage(this));

        try {
            textToSpeech.setSpeechRate(Float.parseFloat(speed) * 5.0f);
        } catch (Exception e) {
            textToSpeech.setSpeechRate(1.0f);
        }

        Elements upTitle = document.select(".uptitle");
        Elements mainTitle = document.select(".maintitle");
        String upTitleText = "";
        String mainTitleText = "";
        if (upTitle != null && upTitle.first() != null) {
            upTitleText = upTitle.first().text();
        }
        if (mainTitle != null && mainTitle.first() != null) {
            mainTitleText = mainTitle.first().text();
        }

        if (upTitle != null && upTitle.first() != null) {
            s.append(upTitleText);
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_FLUSH, null);
            s.delete(0, s.length());
            int sleep = 800;
            String pause = PSetup.getInstance().get("pauseAfterUpTitle");
            if (pause != null) {
                try {
                    sleep = Integer.parseInt(pause);
                } catch (Exception e) {

                }
            }
            textToSpeech.playSilence(sleep, TextToSpeech.QUEUE_ADD, null);
            elements = elements.replace(upTitleText, "");
        }


        if (mainTitle != null && mainTitle.first() != null) {
            s.append(mainTitleText);
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
            s.delete(0, s.length());
            int sleep = 600;
            String pause = PSetup.getInstance().get("pauseAfterMainTitle");
            if (pause != null) {
                try {
                    sleep = Integer.parseInt(pause);
                } catch (Exception e) {

                }
            }
            textToSpeech.playSilence(sleep, TextToSpeech.QUEUE_ADD, null);
            elements = elements.replace(mainTitleText, "");
        }

        // speak the body in chunks of 3000 characters
        for (int i = 0; i < elements.length(); i++) {
            if (i % 3000 == 0 && i != 0) {
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
                s.delete(0, s.length());
            }
            s.append(elements.charAt(i));
        }
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
        currentlySpeaking = true;
        textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, null);
        executeJavascript("art_turnTextToSpeechButtonOn();");
    }




    public void startTextToSpeech(String pageId, String xmlId, String folder, String issue, String speed, String headline, String subTitle) {
        String body = getArticleContent(folder, issue, pageId, xmlId);
        if (body.equals("")) {
            return;
        }

        Document document = Jsoup.parse(body);

        textToSpeech.setLanguage(UtilsLang.getLanguage(this));

        try {
            textToSpeech.setSpeechRate(Float.parseFloat(speed) * 5.0f);
        } catch (Exception e) {
            textToSpeech.setSpeechRate(1.0f);
        }

        String elements = document.body().text();
        String headlineText;
        String subTitleText;
        try {
            headlineText = StringUtils.decode(headline.trim());
        } catch (Exception e) {
            e.printStackTrace();
            headlineText = "";
        }
        try {
            subTitleText = StringUtils.decode(subTitle.trim());
        } catch (Exception e) {
            e.printStackTrace();
            subTitleText = "";
        }
        StringBuilder s = new StringBuilder();
        HashMap<String, String> myHashAlarm = new HashMap();

        if (!headlineText.equals("null") && !headlineText.equals("")) {
            elements = elements.replace(headlineText, "");
            textToSpeech.speak(headlineText, TextToSpeech.QUEUE_ADD, myHashAlarm);
            textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashAlarm);

            if (!subTitleText.equals("null") && !subTitleText.equals("")) {
                elements = elements.replace(subTitleText, "");
                textToSpeech.speak(subTitleText, TextToSpeech.QUEUE_ADD, myHashAlarm);
                textToSpeech.playSilence(1000, TextToSpeech.QUEUE_ADD, myHashAlarm);
            }

        }


        // speak the body in chunks of 3000 characters
        for (int i = 0; i < elements.length(); i++) {
            if (i % 3000 == 0 && i != 0) {
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
                textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashAlarm);
                s.delete(0, s.length());
            }
            s.append(elements.charAt(i));
        }
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
        textToSpeech.speak(s.toString(), TextToSpeech.QUEUE_ADD, myHashAlarm);
        executeJavascript("art_turnTextToSpeechButtonOn();");
    }

    public JSONArray getResultsFromFavorites() {
        log("getResultsFromFavorites");
        JSONArray favoritesResults = null;
        try {
            favoritesResults = getInstance().sqlHandler.executeReturningRows("local://xc_getFavorites?query=" + StringUtils.encode("SELECT * FROM favorites;") + "&databaseName=" + "database.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebView webView = ((OptionPage) Registry.getInstance().get("com.brasavia.android.OptionPage")).webView;
        SharedFunctions.executeJS(webView, "xcj_getPublicationStoredResults('" + favoritesResults + "');");
        return favoritesResults;
    }

    public String deleteResultFromFavorite(String pSetup) {
        log("deleteResultFromFavorite " + pSetup);
        String result = null;
        try {
            result = getInstance().sqlHandler.execute("local://xc_getFavorites?query=" + StringUtils.encode("DELETE FROM favorites where pSetup= " + DatabaseUtils.sqlEscapeString(pSetup) + ";") + "&databaseName=" + "database.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getResultsFromFavorites();
        return result;
    }

    private void getFromKey(String url) {
        String key = StringUtils.getParams(url).get("key");
        String value;
        if (key != null) {
            try {
                value = SPUserSettings.getString(BrasaVia.this, key);
                log("getFromKey key = " + key + " value = " + value);
                executeJavascript("document.getElementById('indexFrame').contentWindow.xcj_getFromKey(" + "'" + value + "','" + key + "');");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
