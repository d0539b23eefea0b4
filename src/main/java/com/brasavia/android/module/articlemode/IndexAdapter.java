/*
 * Backs an index list by turning each IndexItem into a row. Ordinary items become inflated text
 * rows: on the first level they show a bulleted section and a page number, and otherwise a
 * bulleted or underlined title. Items of type SPECIAL SECTION all share one WebView that loads a
 * configured URL. The adapter registers itself on that WebView as a JavaScript interface, so the
 * page can report its height through resize, which resizes the row on the UI thread. Callers set
 * the level and the special section URL before rows are drawn, and replace data through
 * setmIndexItems.
 */
package com.brasavia.android.module.articlemode;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.lorsavan.CustomWebViewClient;
import com.lorsavan.Log;
import com.lorsavan.SharedFunctions;
import com.library.utilities.StringUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.OptionPage;
import com.brasavia.android.module.object.IndexItem;

import java.util.ArrayList;

public class IndexAdapter extends ArrayAdapter<IndexItem> {

    private static final String TAG = "INDEX_ADAPTER";

    private Activity mContext;
    private ArrayList<IndexItem> mIndexItems;
    /**
     * mLevel selects the row content: only the value first shows section and page, and anything
     * else, including null, shows titles.
     */
    private String mLevel, specialSectionUrl;
    /**
     * Created by the first special section row drawn and reused for every later one, so the page
     * loads only once per adapter.
     */
    private WebView specialSectionWebView;

    public IndexAdapter(Activity context, ArrayList<IndexItem> indexItems) {
        super(context, R.layout.module_activity_index_item, indexItems);
        this.mContext = context;
        this.mIndexItems = indexItems;
    }

    public void setmIndexItems(ArrayList<IndexItem> indexItems){
        // The items are copied before clear(), because clear() empties the adapter's backing list,
        // which may be the very list passed in; getCount then reads mIndexItems.
        ArrayList<IndexItem> items = new ArrayList<>(indexItems);
        this.mIndexItems = indexItems;
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    public ArrayList<IndexItem> getmIndexItems(){
        return this.mIndexItems;
    }

    public void setmLevel(String level){
        this.mLevel = level;
    }

    public void setSpecialSectionUrl(String url){
        this.specialSectionUrl = url;
    }

    @JavascriptInterface
    public void resize(final float dpHeight){
        // Page JavaScript calls this off the UI thread, so the layout change is posted to it. The
        // reported height is scaled by display density, so 300 at density 2.0 gives a 600 px row.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (specialSectionWebView != null)
                    specialSectionWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (dpHeight * mContext.getResources().getDisplayMetrics().density)));
            }
        });
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View rowView;
        // Rows are built without convertView: special rows return the shared WebView and every
        // other row is inflated fresh.
        if (isItemASpecialSection(mIndexItems.get(position))) {
            if (specialSectionWebView == null) {
                specialSectionWebView = (WebView) inflater.inflate(R.layout.special_index_item, null);
                setupWebview(specialSectionWebView);
            }
            rowView = specialSectionWebView;
        } else {
            if (mIndexItems.get(position).isHeader())
                rowView = inflater.inflate(R.layout.module_activity_index_custom_header, null);
            else
                rowView = inflater.inflate(R.layout.module_activity_index_item, null);
            FontTextView section = rowView.findViewById(R.id.indexItemSection);
            FontTextView pageNumber = rowView.findViewById(R.id.indexItemPageNumber);

            if (isFirstLevel()){
                String item = mIndexItems.get(position).getSection();
                String page = mIndexItems.get(position).getPage();

                // Section and page may hold HTML, which is flattened to plain text here; null
                // values stay null and leave the views empty.
                if (item != null)
                    item = "•" + convertTextFromHtml(item).trim();

                if (page != null)
                    page = SharedFunctions.normalizePage(convertTextFromHtml(page));

                section.setText(item);
                pageNumber.setText(page);
            } else {
                String item = mIndexItems.get(position).getTitle();
                // Headers are underlined, other items get a bullet
                CharSequence content = mIndexItems.get(position).isHeader() ?
                        Html.fromHtml("<u>" + SharedFunctions.normalizePage(item) + "</u>") :
                        Html.fromHtml("•" + item);

                section.setText(content);
                pageNumber.setText("");
            }
        }

        return rowView;
    }

    /**
     * @param item Item
     * @return If it's a special section item
     */
    private boolean isItemASpecialSection(IndexItem item) {
        return item != null && "SPECIAL SECTION".equals(item.getType());
    }

    private boolean isFirstLevel() {
        return "first".equals(mLevel);
    }

    /**
     * Returns the HTML-stripped text, or the input unchanged if Html.fromHtml throws.
     */
    private String convertTextFromHtml(String item) {
        try {
            item = String.valueOf(Html.fromHtml(item));
        } catch (Exception ex) {
            Log.log(TAG, "text is not html");
        }
        return item;
    }

    @Override
    public int getCount() {
        return mIndexItems.size();
    }

    public void setupWebview(WebView webView){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setWebViewClient(new CustomWebViewClient(getContext()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String mUrl) {
                try {
                    if (mUrl.startsWith("local")){
                        OptionPage.HandleLocalUrl.dispatch(view, mUrl);
                        return true;
                    } else if (mUrl.startsWith("http")){
                        if (StringUtils.isUrl(mUrl)) {
                            String localXCOpenBrowser = "local://xc_openBrowser?url=";
                            mUrl = localXCOpenBrowser + mUrl;
                            BrasaVia.getInstance().handleLocal(mUrl);
                        }
                        return true;
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends the rendered body height back through the interface registered below, so
                // the row grows to fit the page.
                SharedFunctions.executeJS(view, "IndexAdapter.resize(document.body.getBoundingClientRect().height)");
                super.onPageFinished(view, url);
            }
        });

        // This name must match the object used in the script above. The URL is read at this point,
        // so setSpecialSectionUrl must be called before the first special row is drawn.
        webView.addJavascriptInterface(this, "IndexAdapter");
        webView.loadUrl(specialSectionUrl);
    }
}
