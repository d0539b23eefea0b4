package com.brasavia.android;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.library.preferences.SPEnter2;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.callback.JsonDownloadImageCallback;
import com.brasavia.android.model.BottomSheetItem;
import com.brasavia.android.module.articlemode.ArticleMode;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.object.Editorial;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.rennotra.MainApplication;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener,
        OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    AQuery aq;

    //buttons
    public ImageView fitImage;
    public ImageView prevImage;
    public ImageView nextImage;
    public ImageView indexImage;
    public ImageView upImage;
    public ImageView browseImage;
    public ImageView thumbnailImage;
    public ImageView calendarImage;
    public ImageView searchImage;
    public ImageView imgSpecialSections;

    public boolean containsSpecialSections;

    private int footerBackgroundColor;
    private int footerTextColor;

    //screen dimensions
    public int screenHeight;
    public int screenWidth;

    public boolean shouldUseDefaultCalendarIcon;
    public boolean firstIndexOpened;

    //position and adapter of the current article in article mode
    public int mCurrentPositionInArticleArray;
    public int mCurrentAdapterInArticleMode;

    // true while an article is open
    public boolean articleCurrentlyOpen;

    //custom button icons
    boolean customBrowseButton;
    String customBrowseButtonOn;
    String customBrowseButtonOff;
    String customBrowseButtonSpecial;
    boolean customThumbsButton;
    String customThumbsButtonOn;
    String customThumbsButtonOff;
    boolean customIndexButton;
    String customIndexButtonOn;
    String customIndexButtonOff;
    boolean customFitButton;
    String customFitButtonOn;
    String customFitButtonOff;

    public CurrentState currentState;
    public boolean justRotatedScreenResizeBug;

    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);
        private final int state;

        CurrentState(int i) {
            this.state = i;
        }
    }

    public String getTextFromTranslator(String text, String function) {
        String translatedString = JsonKeys.returnTranslatorBasedOffFunction(function, mContext);
        return "".equals(translatedString) ? StringUtils.decode(StringEscapeUtils.unescapeHtml(text)) : translatedString;
    }

    public void parseIcon(final ImageView indexImage, final JsonObject object) {
        log("parseIcon");
        JsonElement iconUrlOn = object.get("iconUrlOn");
        // The orientation-neutral key wins; the portrait or landscape key is read only when it is
        // absent, so an icon chosen this way fits the orientation current at parse time.
        if (iconUrlOn == null) {
            iconUrlOn = BrasaViaUtil.isPortrait() ? object.get("iconUrlOnPortrait") : object.get("iconUrlOnLandscape");
        }
        JsonElement iconUrlOff = object.get("iconUrlOff");
        if (iconUrlOff == null) {
            iconUrlOff = BrasaViaUtil.isPortrait() ? object.get("iconUrlOffPortrait") : object.get("iconUrlOffLandscape");
        }
        // The special-section icon is read only in its orientation-specific form; there is no
        // orientation-neutral fallback as there is for the on and off icons.
        final JsonElement specialSectionIcon = BrasaViaUtil.isPortrait() ? object.get("iconUrlPortraitSpecial") : object.get("iconUrlLandscapeSpecial");
        final JsonElement function = object.get("function");
        // A missing on-icon becomes an empty string, which matches neither branch below and ends
        // in the default drawable.
        String iconUrl = iconUrlOn != null ? iconUrlOn.getAsString() : "";

        if (iconUrl.contains("http")) {
            // remote icon
            aq.id(indexImage).image(iconUrl, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
        } else if (iconUrl.contains("local:")) {
            iconUrl = iconUrl.replace("local:", "");
            // Icons marked "local:" are looked up by bare file name under the app's
            // exec/hybrid/buttons/ipad folder; if the file is missing, the built-in drawable for
            // the button's function is used instead.
            File file = new File(SharedFunctions.getFilesDirPath(this) + "/exec/hybrid/buttons/ipad/" + iconUrl);

            if (file.exists()) {
                try {
                    indexImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    // This runs after the bitmap is set, so if any getAsString below throws (for
                    // example no "function" key, or an absent off-icon), the catch swaps in the
                    // default drawable and the custom flags set so far stay as they are.
                    if (function.getAsString().equals("openOptionPageEditions")) {
                        shouldUseDefaultCalendarIcon = false;
                    }
                    // A button counts as custom only when an off-state icon is given, because
                    // changeButtonIcon needs both states to toggle between.
                    if (function.getAsString().equals("openBrowse") && !iconUrlOff.getAsString().equals("")) {
                        customBrowseButton = true;
                        customBrowseButtonOff = iconUrlOff.getAsString();
                        customBrowseButtonOn = iconUrlOn.getAsString();
                        customBrowseButtonSpecial = specialSectionIcon.getAsString();
                    }
                    if (function.getAsString().equals("openThumbnail") && !iconUrlOff.getAsString().equals("")) {
                        customThumbsButton = true;
                        customThumbsButtonOff = iconUrlOff.getAsString();
                        customThumbsButtonOn = iconUrlOn.getAsString();
                    }
                    if (function.getAsString().equals("openIndex") && !iconUrlOff.getAsString().equals("")) {
                        customIndexButton = true;
                        customIndexButtonOff = iconUrlOff.getAsString();
                        customIndexButtonOn = iconUrlOn.getAsString();
                    }
                    if (function.getAsString().equals("fitPageToggle") && !iconUrlOff.getAsString().equals("")) {
                        customFitButton = true;
                        customFitButtonOff = iconUrlOff.getAsString();
                        customFitButtonOn = iconUrlOn.getAsString();
                    }
                } catch (Exception e) {
                    indexImage.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
                }
            } else {
                indexImage.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
            }
        } else {
            indexImage.setImageDrawable(JsonKeys.setCorrectDrawableForLocalFunction(getApplicationContext(), function.getAsString()));
        }
    }

    public void parseFunction(final ImageView button, final String function) {
        log("parseFunction " + function);
        switch (function) {
            case "openIndex":
                indexImage = button;
                break;
            case "openOptionPageEditions":
                calendarImage = button;
                break;
            case "fitPageToggle":
                fitImage = button;
                break;
            case "openBrowse":
                browseImage = button;
                break;
            case "openThumbnail":
                thumbnailImage = button;
                break;
            case "openIndexAlt":
                upImage = button;
                break;
            case "nextArticle":
                nextImage = button;
                break;
            case "previousArticle":
                prevImage = button;
                break;
            case "openSearch":
                searchImage = button;
                break;
            case "openSpecialSections":
            case "openOptionPageSS":
                imgSpecialSections = button;
                break;
            default:
                break;
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parseAndCallFunction(function);
            }
        });
    }

    public Editorial getCurrentEditorial() {
        // The index picks the global list the article pager was built from; each value must stay
        // in step with the code that sets mCurrentAdapterInArticleMode, and any other value
        // returns null.
        switch (mCurrentAdapterInArticleMode) {
            case 0:
                // The get call throws if mCurrentPositionInArticleArray is outside the chosen
                // list.
                return MainApplication.searchItems.get(mCurrentPositionInArticleArray);
            case 1:
                return MainApplication.editorials.get(mCurrentPositionInArticleArray);
            case 2:
                return MainApplication.editorialsAndAds.get(mCurrentPositionInArticleArray);
            case 3:
                return MainApplication.editorialsAndGraphic.get(mCurrentPositionInArticleArray);
            case 4:
                return MainApplication.allEditorialsWithoutPageLayouts.get(mCurrentPositionInArticleArray);
            case 5:
                return MainApplication.allEditorials.get(mCurrentPositionInArticleArray);
            default:
                return null;
        }
    }

    public String getCurrentArticleSection() {
        try {
            // Any failure, such as an editorial with no section, is turned into an empty string so
            // callers never see an exception.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
            if (currentFragment instanceof ArticleMode) {
                ArticleMode instance = (ArticleMode) currentFragment;
                return instance.mCurrentEditorial.getSection();
            }
        } catch (Exception e) {
            return "";
        }

        return "";
    }

    /**
     * Moves the article pager forward or back in Article Mode
     */
    public void changeArticle(int increment) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.articleFragment);
        // Only the sign matters: any positive value moves one page forward, zero or a negative
        // value moves one page back.
        if (increment > 0) {
            if (currentFragment instanceof ArticleMode) {
                ArticleMode instance = (ArticleMode) currentFragment;
                instance.mViewPager.setCurrentItem(instance.mViewPager.getCurrentItem() + 1);
            }
        } else {
            if (currentFragment instanceof ArticleMode) {
                ArticleMode instance = (ArticleMode) currentFragment;
                instance.mViewPager.setCurrentItem(instance.mViewPager.getCurrentItem() - 1);
            }
        }
    }

    public void openSpecialSectionsOptionPage() {
        // Opening is skipped only when there are no special sections and the user is already
        // inside one.
        if (containsSpecialSections || !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
            executeJavascript("try{ openSpecialSectionsPage(); } catch( err ){ console.log(err); }");
        }
    }

    /**
     * Browse button handling
     */
    public void browseButtonFunction() {
        log("browseButtonFunction");
        try {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
            // The fragment class is compared by name; if no fragment is present the null is
            // swallowed by the catch, and browse handling still goes on below.
            if (currentFragment.getClass().toString().contains("SearchModeOffline")) {
                getInstance().removeViewsFromNewspaperFragment();
            }
        } catch (Exception ignored) {
        }
        // Coming from the index and coming from an article need different close paths.
        if (firstIndexOpened) {
            onIndexClose();
        } else {
            onArticleClose();
        }
    }

    public void browseButtonFunctionWithNoAlignToArticle() {
        try {
            // Dropping the stored article and page ids first keeps graphic mode from realigning to
            // the last article.
            SharedFunctions.removeLastArticleId(mContext);
            SharedFunctions.removeLastPageId(mContext);
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.newspaperFragment);
            if (currentFragment.getClass().toString().contains("SearchModeOffline")) {
                getInstance().removeViewsFromNewspaperFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On phones the page may still need the post-rotation relayout before graphic mode is
        // shown.
        if (!MainApplication.isTablet) {
            getInstance().checkIfRotationHappenedAndResizeWindows();
        }
        firstIndexOpened = false;
        articleCurrentlyOpen = false;
        currentState = CurrentState.BROWSE;
        changeButtonIcon();
        executeJavascript("graphicModeAction();");
    }

    /**
     * After a rotation, re-lays out the page once: in portrait a delayed message is posted,
     * otherwise the landscape views are recomputed.
     */
    public void checkIfRotationHappenedAndResizeWindows() {
        // The flag is cleared first so the relayout happens once per rotation.
        if (justRotatedScreenResizeBug) {
            justRotatedScreenResizeBug = false;
            // Orientation value 1 is portrait in Android's Configuration constants.
            if (getResources().getConfiguration().orientation == 1) {
                sendMainThreadMessageDelayed(38, 500, null);
            } else {
                FrameLayout buttonFragment = (FrameLayout) findViewById(R.id.buttonFragment);
                if (buttonFragment != null) {
                    // In landscape the button bar's width is taken off the screen height before
                    // the view sizes go to the page script; for example, a height of 1080 and a
                    // bar 120 wide give computeViews1(960,<width>).
                    String element = "computeViews1(" + (screenHeight - buttonFragment.getWidth()) + "," + screenWidth + ");";
                    executeJavascript(element + "pl_showMode(eval('views.iphone_notext_landscape'));");
                }
            }
        }
    }

    public void parseAndDisplaySheet(final String jsonString) {
        try {
            final JSONObject jsonData = new JSONObject(jsonString);
            final JSONArray buttonsArray = jsonData.getJSONObject("moreMenu").getJSONArray("buttons");
            final List<BottomSheetItem> lines = new ArrayList<>();
            for (int i = 0; i < buttonsArray.length(); i++) {
                final JSONObject button = buttonsArray.getJSONObject(i);
                String function = button.getString("function");
                // The special-sections entry is left out of the sheet when this edition has none.
                boolean dontAddSpecialSections = !containsSpecialSections && function.equals("openSpecialSections");
                if (!dontAddSpecialSections) {
                    final int id = button.getInt("id");
                    // With no icon URL the function name is passed as the icon key, so
                    // getDrawableIcon can fall back to a built-in icon.
                    String iconUrlOn = function;
                    if (button.has("iconUrlOn") && !button.getString("iconUrlOn").isEmpty()) {
                        iconUrlOn = StringUtils.decode(StringEscapeUtils.unescapeHtml(button.getString("iconUrlOn")));
                    }

                    String labelText = JsonKeys.checkCustomLabel(button.getString("function"));

                    final String text;
                    // The label is chosen in order: forced text from the JSON, then a custom label
                    // for the function, then the translator, which itself falls back to the
                    // decoded text.
                    if (button.has("forceText") && button.getString("forceText").equals("1")) {
                        text = StringUtils.decode(StringEscapeUtils.unescapeHtml(button.getString("text")));
                    } else if (!"".equals(labelText)) {
                        text = StringUtils.decode(labelText);
                    } else {
                        text = getTextFromTranslator(button.getString("text"), button.getString("function"));
                    }

                    // Rows are added in the icon callback, so only icons that arrive before
                    // displayBottomSheet runs below appear in the sheet, and in the order their
                    // callbacks fire.
                    JsonKeys.getDrawableIcon(getApplicationContext(), iconUrlOn, new JsonDownloadImageCallback() {
                        @Override
                        public void callback(Drawable d) {
                            lines.add(new BottomSheetItem(d, text, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideBottomSheet();
                                    // The row keeps only the id, and the function is looked up
                                    // again by id when the row is clicked.
                                    getMoreMenuIdFunction(buttonsArray, id);
                                }
                            }));
                        }
                    }, false);
                }
            }
            displayBottomSheet(lines);
        } catch (Exception e) {
            log("sheetDebug in exception with e = " + e.getMessage());
            Toast.makeText(getInstance(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    private ScrollView scvBottomSheet;
    private LinearLayout llyBottomSheet;

    private boolean isBottomSheetVisible() {
        return scvBottomSheet != null && scvBottomSheet.getVisibility() == View.VISIBLE;
    }

    public void displayBottomSheet(final List<BottomSheetItem> lines) {
        if (llyBottomSheet == null) {
            llyBottomSheet = (LinearLayout) findViewById(R.id.rly_bottom_sheet);
        }
        if (scvBottomSheet == null) {
            scvBottomSheet = (ScrollView) findViewById(R.id.scv_bottom_sheet);
            // Touching the scroll area outside a row closes the sheet; returning false lets the
            // touch carry on to the view.
            scvBottomSheet.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    hideBottomSheet();
                    return false;
                }
            });
        }
        // Views are looked up lazily; if the layout lacks them, or there is no list, nothing is
        // shown.
        if (lines == null || scvBottomSheet == null || llyBottomSheet == null) {
            return;
        }
        // Old rows are cleared so that showing the sheet again does not repeat entries.
        llyBottomSheet.removeAllViews();
        try {
            llyBottomSheet.setBackgroundColor(footerBackgroundColor);
        } catch (Exception e) {
            llyBottomSheet.setBackgroundColor(getResources().getColor(R.color.black));
        }
        for (final BottomSheetItem line : lines) {
            final View row = LayoutInflater.from(this).inflate(R.layout.epaper_bottom_sheet_line, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideBottomSheet();
                    if (line.getOnClick() != null) {
                        line.getOnClick().onClick(view);
                    }
                }
            });
            ImageView imv_epaper_bottom_sheet_line_icon = (ImageView) row.findViewById(R.id.imv_epaper_bottom_sheet_line_icon);
            FontTextView utv_epaper_bottom_sheet_line_text = (FontTextView) row.findViewById(R.id.imv_epaper_bottom_sheet_line_text);

            try {
                utv_epaper_bottom_sheet_line_text.setTextColor(footerTextColor);
            } catch (Exception e) {
                utv_epaper_bottom_sheet_line_text.setTextColor(getResources().getColor(R.color.white));
            }

            if (line.getD() != null) {
                imv_epaper_bottom_sheet_line_icon.setImageDrawable(line.getD());
            } else {
                // INVISIBLE rather than GONE keeps the text lined up with rows that do have icons.
                imv_epaper_bottom_sheet_line_icon.setVisibility(View.INVISIBLE);
            }
            utv_epaper_bottom_sheet_line_text.setText(line.getText());
            llyBottomSheet.addView(row);
        }
        scvBottomSheet.setVisibility(View.VISIBLE);
        llyBottomSheet.setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        llyBottomSheet.startAnimation(slideUpAnimation);
    }

    private void hideBottomSheet() {
        if (isBottomSheetVisible()) {
            // The list is hidden at once and the scroll view stays visible until the slide-down
            // ends; only then are the rows dropped, so a tap during the animation still counts as
            // the sheet being open.
            llyBottomSheet.setVisibility(View.GONE);
            final Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llyBottomSheet.removeAllViews();
                    scvBottomSheet.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            llyBottomSheet.startAnimation(slideDownAnimation);
        }
    }

    private void getMoreMenuIdFunction(JSONArray buttons, int id) {
        try {
            for (int i = 0; i < buttons.length(); i++) {
                final JSONObject button = buttons.getJSONObject(i);
                // Every button with a matching id runs, so duplicate ids call more than one
                // function; an unknown id does nothing.
                if (id == button.getInt("id")) {
                    parseAndCallFunction(button.getString("function"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
