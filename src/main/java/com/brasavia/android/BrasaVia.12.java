package com.brasavia.android;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.activity.BaseMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.library.preferences.SPEnter2;
import com.library.utilities.FileUtils;
import com.library.utilities.StringUtils;
import com.library.views.AutofitTextView;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.module.articlemode.OnArticleModeCallback;
import com.brasavia.android.module.articlemode.OnIndexCallback;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.JsonKeys;
import com.brasavia.android.module.searchmode.OnSearchCallback;
import com.brasavia.android.module.thumbnailmode.OnThumbnailListener;
import com.brasavia.android.util.BrasaViaUtil;
import com.rennotra.MainApplication;
import java.io.File;

public class BrasaVia extends BaseMainActivity implements View.OnTouchListener, OnThumbnailListener, OnArticleModeCallback, OnIndexCallback, OnSearchCallback {

    public String lastDisplayedLoadingText = "";
    public static boolean currentlyDownload = false;
    public ImageView thumbnailImage;
    public ImageView indexImage;
    public ImageView browseImage;
    public ImageView fitImage;
    public FontTextView loadingTextViewPercent;
    public ImageView loadingImageView;
    public FontTextView pageNumberTextViewLeft;
    public FontTextView pageNumberTextViewRight;
    public boolean fitMode;

    /**
     * The numbers passed to the constants are stored in state, which is not read anywhere in this
     * class.
     */
    public enum CurrentState {
        NONE(5), THUMB(4), SEARCH(3), ARTICLE(2), BROWSE(1);

        private final int state;

        CurrentState(int state) {
            this.state = state;
        }
    }

    public CurrentState currentState;

    public boolean fragmentsOpen;
    public boolean resizeFragments;
    public boolean containsSpecialSections;
    public DatabaseHandler mDatabaseHandler;
    public RelativeLayout downloadButtonLayout;

    /**
     * Does nothing unless resizeFragments is set. Any openOrClose value not listed below is
     * handled as a close and clears fragmentsOpen.
     */
    public void resizeFragments(String openOrClose, boolean fullScreen) {
        log("resizeFragments openOrClose = " + openOrClose + " fullScreen =  " + fullScreen);

        if (resizeFragments) {

            LinearLayout fragmentContainer = (LinearLayout) findViewById(R.id.fragmentContainer);
            if (fragmentContainer != null) {
                fragmentContainer.setOrientation(BrasaViaUtil.isPortrait() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }

            boolean isPortrait = BrasaViaUtil.isPortrait();

            // The size along the split axis is 0 so that the weight alone decides each share:
            // height in portrait, width in landscape.
            LinearLayout.LayoutParams articleParams = new LinearLayout.LayoutParams(isPortrait ? LinearLayout.LayoutParams.MATCH_PARENT : 0, isPortrait ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(isPortrait ? LinearLayout.LayoutParams.MATCH_PARENT : 0, isPortrait ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams newspaperParams = new LinearLayout.LayoutParams(isPortrait ? LinearLayout.LayoutParams.MATCH_PARENT : 0, isPortrait ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);

            switch (openOrClose) {
                case "open":
                    fragmentsOpen = true;

                    if (fullScreen || !MainApplication.isTablet) {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                        articleParams.weight = 93;
                        buttonParams.weight = 7;
                    } else {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        // On a tablet in landscape only the left page label stays visible next to
                        // the article.
                        setPageLabelVisibility(pageNumberTextViewRight, BrasaViaUtil.isPortrait() ? View.VISIBLE : View.INVISIBLE);

                        articleParams.weight = 44;
                        buttonParams.weight = 7;
                    }
                    break;
                case "openSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    if (BrasaViaUtil.isPortrait()) {
                        setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    }
                    articleParams.weight = 0;
                    buttonParams.weight = 7;
                    break;
                case "openArticleFromSearch":
                    fragmentsOpen = true;
                    setPageLabelVisibility(pageNumberTextViewLeft, View.INVISIBLE);
                    setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                    buttonParams.weight = 7;
                    if (fullScreen || !MainApplication.isTablet) {
                        articleParams.weight = 93;
                    } else {
                        articleParams.weight = 44;
                    }

                    break;
                case "hideButtons":
                    articleParams.weight = 0;
                    buttonParams.weight = 0;
                    break;

                default:
                    // Setting visibility on a page label may throw, for example when the label is
                    // absent. This is caught so the layout weights are still applied.
                    try {
                        setPageLabelVisibility(pageNumberTextViewLeft, View.VISIBLE);
                        if (BrasaViaUtil.isPortrait()) {
                            setPageLabelVisibility(pageNumberTextViewRight, View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragmentsOpen = false;

                    articleParams.weight = 0;
                    buttonParams.weight = 7;
                    break;
            }

            // the newspaper takes whatever share the article and button fragments leave
            newspaperParams.weight = 100 - articleParams.weight - buttonParams.weight;

            FrameLayout newspaperContainer = (FrameLayout) findViewById(R.id.newspaperFragmentContainer);
            if (newspaperContainer != null) {
                newspaperContainer.setLayoutParams(newspaperParams);
            }
            FrameLayout articleFragment = (FrameLayout) findViewById(R.id.articleFragment);
            if (articleFragment != null) {
                articleFragment.setLayoutParams(articleParams);
            }
            FrameLayout buttonFragment = (FrameLayout) findViewById(R.id.buttonFragment);
            if (buttonFragment != null) {
                buttonFragment.setLayoutParams(buttonParams);
            }
        }
    }

    public void parseButtons(int buttons) {
        log("parseButtons");
        // Codes 4, 5 and 6 are the phone article, index and search bars, and they read the
        // "buttonBarPhoneArticle" object. Every other code reads "buttonBarPhoneBrowse".
        boolean isArticle = buttons == 4 || buttons == 5 || buttons == 6;
        parseImages(retrieveJsonButtons(buttons), isArticle);
        changeButtonIcon();
    }


    String jsonButtonsBar;

    private String retrieveJsonButtons(int buttons) {
        log("retrieveJsonButtons " + buttons);
        // A code not listed here leaves jsonButtonsBar unchanged, so the bar content from the
        // previous call is returned again. Before any successful call that content is null.
        switch (buttons) {
            case 9: // phone browseMode
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarBrowsePhone.json");
                break;
            case 5: // phone indexMode
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarIndexPhone.json");
                break;
            case 6: // phone searchMode
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarSearchPhone.json");
                break;
            case 4: // phone article
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarArticlePhone.json");
                break;
            case 3:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletSeven.json");
                break;
            case 2:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletTen.json");
                break;
            case 1:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletLite.json");
                break;
            case 8:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneLite.json");
                break;
            case 0:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarTabletHybrid.json");
                break;
            case 7:
                jsonButtonsBar = getButtonBarContentFromFile("buttonBarPhoneHybrid.json");
                break;
        }

        return jsonButtonsBar;
    }

    private String getButtonBarContentFromFile(String buttonBar) {
        log("getButtonBarContentFromFile " + buttonBar);
        String jsonButtonBar;
        String orderPath = SharedFunctions.getFilesDirPath(this);
        String hybridPath = orderPath + "/exec/hybrid/" + buttonBar;
        String layoutPath = orderPath + "/exec/layout/" + buttonBar;
        File hybridFile = new File(hybridPath);
        File layoutFile = new File(layoutPath);
        // A file under exec/hybrid takes precedence over the one under exec/layout with the same
        // name. If neither exists the result is "", and parseImages then keeps the current
        // buttons.
        if (hybridFile.exists()) {
            jsonButtonBar = FileUtils.readFile(hybridPath);
        } else if (layoutFile.exists()) {
            jsonButtonBar = FileUtils.readFile(layoutPath);
        } else {
            jsonButtonBar = "";
        }
        return jsonButtonBar;
    }

    LinearLayout buttonBarContainer;
    private int footerBackgroundColor;
    private int footerTextColor;

    int buttonHighlightColor;
    int defaultButtonHighlightColor;
    boolean enableHighlighting;

    public void parseImages(String JsonButtonsFragment, boolean parseArticle) {
        log("parseImages " + JsonButtonsFragment);

        // Views are cleared only when there is content to rebuild from, so a missing bar file
        // leaves the old buttons on screen.
        if (!JsonButtonsFragment.equals("")) {
            buttonBarContainer.removeAllViews();
            JsonParser parser = new JsonParser();
            JsonObject mainObject = parser.parse(JsonButtonsFragment).getAsJsonObject();

            JsonObject buttonBar;
            if (parseArticle) {
                buttonBar = mainObject.getAsJsonObject("buttonBarPhoneArticle");
            } else {
                buttonBar = mainObject.getAsJsonObject("buttonBarPhoneBrowse");
            }
            try {
                parseHighlightColor(buttonBar);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonArray buttonsArr = buttonBar.getAsJsonArray("buttons");
            try {
                // The container is recolored only when the color parses. On failure the field
                // falls back to black, but the container keeps its previous background.
                footerBackgroundColor = Color.parseColor(buttonBar.getAsJsonPrimitive("backgroundColor").getAsString());
                buttonBarContainer.setBackgroundColor(footerBackgroundColor);
            } catch (Exception ex) {
                footerBackgroundColor = Color.parseColor("#000000");
            }
            try {
                footerTextColor = Color.parseColor(buttonBar.getAsJsonPrimitive("textColor").getAsString());
            } catch (Exception ex) {
                footerTextColor = Color.parseColor("#FFFFFF");
            }

            for (int i = 0; i < buttonsArr.size(); i++) {
                ImageView v = new ImageView(BrasaVia.this);
                // While a download runs, the downloadEdition button gets no icon from the JSON.
                // addButtonToParent takes that view over as loadingImageView and fills it with the
                // waiting animation.
                if (!buttonsArr.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") || (buttonsArr.get(i).getAsJsonObject().get("function").getAsString().equals("downloadEdition") && !BrasaVia.currentlyDownload)) {
                    parseIcon(v, buttonsArr.get(i).getAsJsonObject());
                }
                JsonObject currentObj = buttonsArr.get(i).getAsJsonObject();
                // Buttons are numbered from 1. The icon takes id i and its label takes id i + 1,
                // which the icon's ABOVE rule refers to within the same cell.
                addButtonToParent(this, v, currentObj, buttonsArr.size(), i + 1, MainApplication.isTablet, footerTextColor);
                parseFunction(v, buttonsArr.get(i).getAsJsonObject().get("function").getAsString());
                if (buttonsArr.get(i).getAsJsonObject().get("function").getAsString().equals("openSpecialSections")
                        && !containsSpecialSections
                        && !SPEnter2.getBoolean(getApplicationContext(), "containSupplements")
                        && !SPEnter2.getBoolean(getApplicationContext(), "isInSpecialSection")) {
                    ((View) v.getParent()).setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Missing or malformed keys fall back to white for the colors and to false for highlighting.
     */
    public void parseHighlightColor(JsonObject currentElement) {
        log("parseHighlightColor " + currentElement);
        JsonPrimitive buttonHighlightC = currentElement.getAsJsonPrimitive("buttonHighlightColor");
        JsonPrimitive defaultButtonHighlightC = currentElement.getAsJsonPrimitive("defaultButtonHighlightColor");
        JsonPrimitive enableHighlightingE = currentElement.getAsJsonPrimitive("enableHighlighting");
        // Zero means "not yet set", so each color is read only once per activity instance. A later
        // bar with different colors does not replace them.
        if (buttonHighlightColor == 0) {
            try {
                buttonHighlightColor = Color.parseColor(buttonHighlightC.getAsString());
            } catch (Exception e) {
                buttonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        if (defaultButtonHighlightColor == 0) {
            try {
                defaultButtonHighlightColor = Color.parseColor(defaultButtonHighlightC.getAsString());
            } catch (Exception e) {
                defaultButtonHighlightColor = Color.parseColor("#FFFFFF");
            }
        }
        try {
            enableHighlighting = Boolean.parseBoolean(enableHighlightingE.getAsString());
        } catch (Exception e) {
            enableHighlighting = false;
        }
    }

    String customBrowseButtonOn, customBrowseButtonOff, customThumbsButtonOn, customThumbsButtonOff, customIndexButtonOn, customIndexButtonOff, customFitButtonOn, customFitButtonOff;
    boolean customBrowseButton;
    boolean customThumbsButton, customIndexButton, customFitButton;

    public void changeFitModeButtonState() {
        log("changeFitModeButtonState");
        if (fitImage != null) {
            if (fitMode) {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOn);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit_on));
                }
            } else {
                if (customFitButton) {
                    JsonKeys.parseIcon(getApplicationContext(), fitImage, customFitButtonOff);
                } else {
                    fitImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.new_fit));
                }
            }
        }
    }

    public void changeButtonIcon() {
        log("changeButtonIcon");
        // Every mode button is first reset to the default tint, then the button for the current
        // state is re-tinted. This keeps exactly one button highlighted. NONE and SEARCH leave all
        // three at the default.
        if (buttonHighlightColor != 0 && defaultButtonHighlightColor != 0 && enableHighlighting) {
            if (indexImage != null) {
                indexImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (browseImage != null) {
                browseImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (thumbnailImage != null) {
                thumbnailImage.setColorFilter(defaultButtonHighlightColor);
            }
            if (currentState == CurrentState.ARTICLE) {
                if (indexImage != null) {
                    indexImage.setColorFilter(buttonHighlightColor);
                }
            } else if (currentState == CurrentState.BROWSE) {
                if (browseImage != null) {
                    browseImage.setColorFilter(buttonHighlightColor);
                }
            } else if (currentState == CurrentState.THUMB) {
                if (thumbnailImage != null) {
                    thumbnailImage.setColorFilter(buttonHighlightColor);
                }
            }
        }

        // Without tinting, custom buttons show state by swapping images. All are set to their
        // "off" image first, then the current one gets its "on" image.
        if (!enableHighlighting) {

            if (customBrowseButton) {
                if (browseImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOff);
                }
            }
            if (customThumbsButton) {
                if (thumbnailImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOff);
                }
            }
            if (customIndexButton) {
                if (indexImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOff);
                }
            }
            // Only buttons flagged as custom are swapped. A stock button keeps whatever image
            // parseIcon gave it.
            if (currentState == CurrentState.ARTICLE && customIndexButton) {
                if (indexImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), indexImage, customIndexButtonOn);
                }
            } else if (currentState == CurrentState.BROWSE && customBrowseButton) {
                if (browseImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), browseImage, customBrowseButtonOn);
                }
            } else if (currentState == CurrentState.THUMB && customThumbsButton) {
                if (thumbnailImage != null) {
                    JsonKeys.parseIcon(getApplicationContext(), thumbnailImage, customThumbsButtonOn);
                }
            }
        }
    }

    /**
     * On phones the label is GONE, so the icon fills the cell. The label is still added, because
     * the icon's ABOVE rule refers to its id.
     */
    private void setupButton(final AutofitTextView buttonText, int i, String finalButtonTextFromJson, int textColor, boolean downloadButton, RelativeLayout layoutButtonText, RelativeLayout.LayoutParams paramsLayoutTextButton) {
        log("setupButton");
        buttonText.setSingleLine(true);
        buttonText.setMaxLines(1);
        // This must equal the id used in paramsIcon's ABOVE rule, i + 1, where i is the 1-based
        // button number.
        buttonText.setId(i + 1);
        if (MainApplication.isTablet) {
            buttonText.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            buttonText.setGravity(Gravity.CENTER);
            buttonText.setText(finalButtonTextFromJson);
            buttonText.setTextColor(textColor);
            if (downloadButton) {
                // On tablets the download button's label doubles as the progress text, which other
                // code updates through loadingTextViewPercent.
                loadingTextViewPercent = buttonText;
            }
        } else {
            buttonText.setVisibility(View.GONE);
        }
        layoutButtonText.addView(buttonText, paramsLayoutTextButton);
    }

    public void addButtonToParent(final Context context, ImageView v, JsonObject currentObj, final int numberOfButtons, int i, boolean isTablet, int textColor) {
        log("addButtonToParent " + i);
        String finalButtonTextFromJson = "";
        v.setId(i);

        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setPaddingRelative(10, 10, 10, 10);
        RelativeLayout layoutButtonText = new RelativeLayout(context);
        boolean downloadButton = false;
        if (isTablet) {
            String customLabel = JsonKeys.checkCustomLabel(currentObj.get("function").getAsString());
            // The condition holds only for the downloadEdition button while a download is in
            // progress. It then restores the last progress text and the animation instead of a
            // label.
            if (currentObj.get("function").getAsString().equals("downloadEdition") && (!currentObj.get("function").getAsString().equals("downloadEdition") || BrasaVia.currentlyDownload)) {

                // With no progress text yet shown, nothing is made visible and the label stays
                // empty.
                if (!"".equals(lastDisplayedLoadingText)) {
                    if (downloadButtonLayout != null) {
                        downloadButtonLayout.setVisibility(View.VISIBLE);
                    }
                    if (loadingTextViewPercent != null) {
                        loadingTextViewPercent.setVisibility(View.VISIBLE);
                        loadingTextViewPercent.setText(lastDisplayedLoadingText);
                    }
                    if (loadingImageView != null) {
                        loadingImageView.setVisibility(View.VISIBLE);
                        try {
                            Glide.with(this).asGif().load("file:///android_asset/waitwhite.gif").into(loadingImageView);
                        } catch (IllegalArgumentException e) {
                            log(e.getMessage());
                        }
                    }
                }
            } else {
                // A forceText of "1" shows the JSON text as is, bypassing both the custom label
                // and the translator.
                if (currentObj.get("forceText").getAsString().equals("1")) {
                    finalButtonTextFromJson = currentObj.get("text").getAsString();
                } else if (!"".equals(customLabel)) {
                    finalButtonTextFromJson = StringUtils.decode(customLabel);
                } else {
                    finalButtonTextFromJson = getTextFromTranslator(currentObj.get("text").getAsString(), currentObj.get("function").getAsString());
                }
                // When RSS is disabled, the live news button gets an empty label.
                if ("0".equals(PSetup.getInstance().get("rssIsEnable")) && currentObj.get("function").getAsString().equals("openLiveNews")) {
                    finalButtonTextFromJson = "";
                }
            }

            if (currentObj.get("function").getAsString().equals("downloadEdition")) {
                downloadButton = true;
            }
        }

        int layoutWidth = 0;
        int layoutHeight = 0;
        // In landscape the bar stands vertically, so each cell fills the width and its height (0)
        // comes from the weight. In portrait it is the other way round.
        if (getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            buttonBarContainer.setOrientation(LinearLayout.VERTICAL);
            layoutWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            buttonBarContainer.setOrientation(LinearLayout.HORIZONTAL);
            layoutHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsIcon.addRule(RelativeLayout.ABOVE, i + 1);
        paramsIcon.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams paramsLayoutTextButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLayoutTextButton.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        paramsLayoutTextButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // The download cell is kept in downloadButtonLayout so its visibility can be changed
        // later. This is reassigned every time the bar is rebuilt.
        if (currentObj.get("function").getAsString().equals("downloadEdition")) {
            loadingImageView = v;
            downloadButtonLayout = layoutButtonText;
            if (mDatabaseHandler != null) {
                int status = mDatabaseHandler.getCurrentDatabaseStatus(this, SharedFunctions.getLastIssue(this), SharedFunctions.getLastEdition(this));
                // The download cell is hidden when defaultConnectivity is the integer 2 or the
                // database status is 5 or 13. INVISIBLE keeps its slot in the bar.
                if ((StringUtils.isInt(PSetup.getInstance().get("defaultConnectivity")) && Integer.valueOf(PSetup.getInstance().get("defaultConnectivity")) == 2) || status == 5 || status == 13) {
                    downloadButtonLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        layoutButtonText.addView(v, paramsIcon);


        AutofitTextView buttonText = new AutofitTextView(context);
        setupButton(buttonText, i, finalButtonTextFromJson, textColor, downloadButton, layoutButtonText, paramsLayoutTextButton);

        if (currentObj.get("function").getAsString().equals("downloadEdition")) {
            String dbPath = SharedFunctions.getFilesDirPath(this) + File.separator + "database.db";
            DatabaseHandler db = new DatabaseHandler("");
            db.setPath(dbPath);
        }

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                layoutWidth, layoutHeight);
        // Each cell gets an equal share, for example 5 buttons give 0.2 each. Only the ratio
        // matters, not the sum.
        params.weight = (float) 1 / (float) numberOfButtons;

        // 2 dp converted to pixels, for example 6 px at density 3.0.
        int paddingPixelButton = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        layoutButtonText.setPaddingRelative(paddingPixelButton, paddingPixelButton, paddingPixelButton, paddingPixelButton);

        // The long-click listener needs an effectively final copy, because finalButtonTextFromJson
        // is reassigned above.
        final String finalButtonTextFromJson1 = finalButtonTextFromJson;
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The label is shown as a toast, which matters on phones where the text view is
                // GONE. The toast is empty when no label was set.
                Toast.makeText(context, finalButtonTextFromJson1, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        buttonBarContainer.addView(layoutButtonText, params);
    }

}
