package com.brasavia.android;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.database.JavascriptDatabases;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.browsemode.BrowseMode;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import java.io.File;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {
    RelativeLayout myLayout;
    RelativeLayout grayContainer;
    LinearLayout buttonBarContainer;
    public FontTextView pageNumberTextViewLeft;
    public FontTextView pageNumberTextViewRight;
    public FontTextView loadingText;
    public ProgressBar editionProgressBar;
    public RelativeLayout editionProgressContainer;
    public static String dbToLoadFrom = "";
    public static String issueDbPath = "";
    static int numOfPagesInDb = -1;
    static SparseArray<String> pagesSectionName;
    static SparseIntArray pageNumbers;
    private JavascriptDatabases database;

    // Reads the page count, section names and page numbers of the current issue database
    public static void getPageNumbersInDb() {
        // Both maps are replaced before any database access, so a failure anywhere below leaves
        // them empty rather than holding the previous issue's data.
        pagesSectionName = new SparseArray<>();
        pageNumbers = new SparseIntArray();
        String filesDirPath = SharedFunctions.getFilesDirPath(BrasaVia.getInstance()) + File.separator;
        String dbPath = filesDirPath + "database.db";
        // The index database.db lists issue files in table databases; only its first row is used,
        // and issueDbPath is set from it even when another file is loaded.
        try (SQLiteDatabase issuesDb = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)) {
            try (Cursor c = issuesDb.rawQuery("SELECT * FROM databases", null)) {
                if (c != null && c.moveToFirst()) {
                    issueDbPath = filesDirPath + c.getString(c.getColumnIndex("db_filename"));
                    String pathToLoadFrom;
                    // An empty dbToLoadFrom means the current issue; otherwise that path is opened
                    // instead.
                    if (dbToLoadFrom.equals("")) {
                        pathToLoadFrom = issueDbPath;
                    } else {
                        // A .zip path is rewritten to the matching .db name and stored back, so
                        // later calls see the .db path. replace changes every ".zip" in the path,
                        // not only the suffix.
                        if (dbToLoadFrom.endsWith(".zip")) {
                            dbToLoadFrom = dbToLoadFrom.replace(".zip", ".db");
                        }
                        pathToLoadFrom = dbToLoadFrom;
                    }

                    try (SQLiteDatabase issueDb = SQLiteDatabase.openDatabase(pathToLoadFrom, null, SQLiteDatabase.OPEN_READONLY)) {
                        // numOfPagesInDb stays -1 if this query throws, and becomes -2 if it
                        // returns no row.
                        try (Cursor c2 = issueDb.rawQuery("SELECT COUNT (*) FROM pages;", null)) {
                            if (c2.moveToFirst()) {
                                numOfPagesInDb = c2.getInt(0);
                            } else {
                                numOfPagesInDb = -2;
                            }
                        } catch (Exception ignored) {
                        }
                        try (Cursor cursor_section = issueDb.rawQuery("select section, pageId, page from pages;", null)) {
                            // On an empty pages table moveToFirst fails, the first read throws,
                            // and the catch leaves both maps empty.
                            cursor_section.moveToFirst();
                            do {
                                // Both maps are keyed by pageId; a repeated pageId keeps the last
                                // row's values.
                                pagesSectionName.put(cursor_section.getInt(1), cursor_section.getString(0));
                                // Page labels that are not integers get no entry in pageNumbers,
                                // so lookups there fall back to the SparseIntArray default.
                                if (StringUtils.isInt(cursor_section.getString(2))) {
                                    pageNumbers.put(cursor_section.getInt(1), Integer.parseInt(cursor_section.getString(2)));
                                }
                            } while (cursor_section.moveToNext());

                        } catch (Exception ignored) {
                        }

                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public void chooseHybrid(View view) {
        executeJavascript("chooseHybrid();");
    }

    public void initVariables() {
        log("initVariables");
        buttonBarContainer = (LinearLayout) findViewById(R.id.buttonBarContainer);
        pageNumberTextViewLeft = (FontTextView) findViewById(R.id.pageLabelLeft);
        pageNumberTextViewRight = (FontTextView) findViewById(R.id.pageLabelRight);
        loadingText = (FontTextView) findViewById(R.id.loadingText);
        editionProgressContainer = findViewById(R.id.edition_progress_bar_container);
        if (editionProgressContainer != null)
            editionProgressContainer.setTag("editionProgressTag");
        editionProgressBar = findViewById(R.id.edition_progress_bar);
        grayContainer = findViewById(R.id.grayContainer);
        if (grayContainer != null)
            grayContainer.setTag("grayContainerTag");
        // grayContainer is dereferenced here even though the tag step above allows for it being
        // null.
        grayContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume the touch event so it doesn't reach the views below
            }
        });
        myLayout = findViewById(R.id.mainContainer);
    }

    public void changeVisibility() {
        // The layout is looked up again so the tags set in initVariables are found even if
        // myLayout was never assigned.
        myLayout = findViewById(R.id.mainContainer);
        // Visibility changes must run on the UI thread, since this may be called from another
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myLayout != null) {
                    // Views are found by tag under mainContainer, so this works only after
                    // initVariables has tagged them.
                    View myView = myLayout.findViewWithTag("grayContainerTag");
                    if (myView != null) {
                        myView.setVisibility(View.GONE);
                        myView.invalidate();
                    }
                    myView = myLayout.findViewWithTag("editionProgressTag");
                    if (myView != null) {
                        myView.setVisibility(View.GONE);
                        myView.invalidate();
                    }
                }
            }
        });
    }

    public void removeViewsFromNewspaperFragment(){
        log("removeViewsFromNewspaperFragment");
        Fragment browseFragmentNew;
        browseFragmentNew = new BrowseMode();
        Bundle bundle = new Bundle();
        // BrowseMode is given an empty argument bundle; replace discards whatever fragment held
        // newspaperFragment.
        browseFragmentNew.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.newspaperFragment, browseFragmentNew).commit();
    }
}
