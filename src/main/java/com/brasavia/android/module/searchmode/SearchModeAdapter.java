package com.brasavia.android.module.searchmode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.lorsavan.Log;
import com.library.preferences.SPEnter2;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.object.Editorial;
import com.rennotra.MainApplication;

import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class SearchModeAdapter extends BaseAdapter {
	/**
	 * Kept as passed in; count, items and rows are all read from it on each call.
	 */
	ArrayList<Editorial> mSearchResultsList;
	private LayoutInflater mInflater;
	Context mContext;
	/**
	 * Read only on tap, to save the scroll position.
	 */
	ListView mSearchReultsListView;
	AQuery aq;

	SearchModeAdapter searchAdapter;

	public SearchModeAdapter(Context c, ListView mListView, ArrayList<Editorial> searchResultsList) {
		mContext = c;
		searchAdapter = this;
		this.mSearchReultsListView = mListView;
		this.mSearchResultsList = searchResultsList;
		aq = new AQuery(mContext);
		mInflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return mSearchResultsList.size();
	}

	public Object getItem(int position) {
		return mSearchResultsList.get(position);
	}

	/**
	 * The position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		final Editorial currentEditorial = mSearchResultsList.get(i);

		// A fresh row is inflated on each call.
		View v = mInflater.inflate(R.layout.searchresult_item, viewgroup, false);

		ViewHolder holder = new ViewHolder();

		holder.searchResultContainer = (LinearLayout) v.findViewById(R.id.searchResultContainer);
		holder.searchResultArticlePageNumber = (FontTextView) v.findViewById(R.id.searchResultArticlePageNumber);
		holder.searchResultArticleTitle = (FontTextView) v.findViewById(R.id.searchResultArticleTitle);

		holder.searchResultArticlePageNumber.setText(currentEditorial.getPage());
		holder.searchResultArticlePageNumber.setTextColor(mContext.getResources().getColor(R.color.red));

		if (BrasaVia.getInstance().isLiteEdition()) {
			// For page "5" the title reads "∙ View results on Page 5".
			holder.searchResultArticleTitle.setText("∙ ".concat("View results on Page ").concat(currentEditorial.getPage()));
		} else {
			// HTML entities in the stored title are decoded, so "&amp;" shows as "&".
			holder.searchResultArticleTitle.setText("∙ ".concat(StringEscapeUtils.unescapeHtml(currentEditorial.getTitle())));
		}
		holder.searchResultArticleTitle.setTextColor(mContext.getResources().getColor(R.color.red));

		holder.searchResultContainer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Read back by SearchModeOffline after results are rebuilt, to restore this scroll
				// position.
				SPEnter2.setInteger(mContext, "lastPositionOnSearch", mSearchReultsListView.getFirstVisiblePosition());
				Log.log("D", "xcGmodeDebug 49 setting to 0");
				// The mode-reset script runs before the script that aligns the page to the article
				// by page id and XML id.
				BrasaVia.executeJavascript("pl_enableWebViewScroll();xc_gMode = 0;pl_exitVm();xc_zoomS();xc_noopMsg();");
				BrasaVia.executeJavascript("xc_alignPageToArticle(" + currentEditorial.getPageId() + ", " + currentEditorial.getXmlId() + ", false);");
				// Carries the article id, page id and the saved search term, e.g.
				// articleId=12&pageId=3&lastSearch=goal.
				String localIntent = "local://openArticle?articleId=" + currentEditorial.getXmlId() + "&pageId=" + currentEditorial.getPageId() + "&lastSearch=" + SPEnter2.getString(mContext, "lastSearch", "");
				Log.log("D", "Alex Search local to send = " + localIntent);

				// Only on phones in the full edition are the JSON buttons set up here.
				if (!MainApplication.isTablet && !BrasaVia.getInstance().isLiteEdition()) {
					BrasaVia.getInstance().setupJsonButtons(false, false, true);
				} else {
					BrasaVia.getInstance().getSupportFragmentManager().findFragmentById(R.id.newspaperFragment).getClass().toString().contains("SearchModeOffline");
				}
				// The flag is set before the resize call that reads it.
				BrasaVia.getInstance().resizeFragments = true;
				if (!BrasaVia.getInstance().isLiteEdition()) {
					BrasaVia.getInstance().resizeFragments("openArticleFromSearch", false);
					BrasaVia.getInstance().openArticle(localIntent, true);
				} else {
					// Lite edition: nothing is opened directly; message 40 is sent to the main
					// activity after 500 ms.
					BrasaVia.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BrasaVia.getInstance().sendMainThreadMessageDelayed(40, 500, null);
						}
					});
				}
			}

		});

		return v;

	}

	/**
	 * Groups the three views found for one row while it is filled in.
	 */
	private class ViewHolder {
		public LinearLayout searchResultContainer;
		public FontTextView searchResultArticlePageNumber;
		public FontTextView searchResultArticleTitle;

	}

}
