/*
 * A fragment for offline keyword search over the latest downloaded issue. When created it shows
 * the issue date and then reruns the last saved search, or focuses the empty box and raises the
 * keyboard; the keyboard's search action runs a new search. Each search queries the pages database
 * of the current issue and edition, fills the list through SearchModeAdapter, adds a column header
 * once and restores a saved scroll position. It saves the term under "lastSearch" only when there
 * are hits. The host activity must implement OnSearchCallback, which the close button notifies.
 */
package com.brasavia.android.module.searchmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.lorsavan.UtilsLang;
import com.library.preferences.SPEnter2;
import com.library.utilities.DateUtils;
import com.library.views.FontTextView;
import com.maz.usasport.R;
import com.brasavia.android.BrasaVia;
import com.brasavia.android.module.database.DatabaseHandler;
import com.brasavia.android.module.object.Editorial;

import java.util.ArrayList;

public class SearchModeOffline extends Fragment {

	Context mContext;
	DatabaseHandler mDatabaseHandler;
	View inflated;
	ImageButton searchCloseButton;
	EditText searchBox;
	FontTextView searchIssueDate;
	ListView searchResults;
	LinearLayout searchHeader;
	/**
	 * The column header is added on the first search with hits and kept for later searches.
	 */
	Boolean headerAdded = false;

	private OnSearchCallback listener;

	/**
	 * Returns a fragment with an empty arguments bundle.
	 */
	public static final SearchModeOffline newInstance(int position) {
		SearchModeOffline f = new SearchModeOffline();
		Bundle bdl = new Bundle();
		f.setArguments(bdl);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement OnSearchCallback fails here at attach time, with a
			// message naming the activity.
			listener = (OnSearchCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSearchCallback");
		}
	}

	// called whenever the fragment is created
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// set the context
		mContext = this.getActivity();
		inflated = inflater.inflate(R.layout.activity_seachmode, container, false);

		getViews();

		searchCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeSearchModeOffline();
			}
		});

		String currentIssueDate = SharedFunctions.getLastIssue(mContext);
		// An empty issue date means no paper. The dialog cannot be cancelled, its button calls
		// browseButtonFunction, and in this branch the date and search listener are not set.
		if (currentIssueDate.equals("")) {
			new AlertDialog.Builder(BrasaVia.getInstance())
				.setTitle("Error: no paper detected")
				.setMessage("There has been an error. Please try again later").setCancelable(false).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BrasaVia.getInstance().browseButtonFunction();
					}
				}).create().show();
		} else {

			// Formatted for the app language with the DATE_FORMAT setting; the week is shown only
			// when SHOW_WEEK is exactly "1".
			String strDate = DateUtils.formatDateAndDisplay(currentIssueDate, UtilsLang.getLanguage(mContext), PSetup.getInstance().get("DATE_FORMAT"), "1".equals(PSetup.getInstance().get("SHOW_WEEK")));
			searchIssueDate.setText(strDate);

			String lastSearchedKeyword = SPEnter2.getString(mContext, "lastSearch", "");
			searchBox.setHint(mContext.getString(R.string.search_hint));
			// A saved term is restored and searched again, so reopening the fragment brings back
			// the earlier results.
			if (!lastSearchedKeyword.equals("")) {
				searchBox.setText(lastSearchedKeyword);
				searchForEditorials(lastSearchedKeyword);
			} else {
				// Posted so focus and the keyboard request run once the box is attached to the
				// window.
				searchBox.post(new Runnable() {
					@Override
					public void run() {
						searchBox.requestFocus();
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
			}

			searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// A new search drops the saved scroll position, so its results start at
						// the top.
						SPEnter2.remove(mContext, "lastPositionOnSearch");
						searchForEditorials(searchBox.getText().toString());
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
						}
						handled = true;
					}
					// Other editor actions return false and keep their default handling.
					return handled;
				}
			});

		}

		return inflated;
	}

	private void searchForEditorials(final String searchTerm) {
		// A new handler is made on each search, pointed at the pages database of the latest issue
		// and edition.
		mDatabaseHandler = new DatabaseHandler("");
		String resultsSource = mDatabaseHandler.getCurrentPagesDb(mContext, SharedFunctions.getLastIssue(mContext), SharedFunctions.getLastEdition(mContext), false);

		mDatabaseHandler.setPath(resultsSource);
		boolean error = false;
		if (searchResults != null) {
			// The old results are cleared first, so they vanish even if the query fails or finds
			// nothing.
			searchResults.setAdapter(null);
		}
		ArrayList<Editorial> editorials = new ArrayList<>();
		try {
			editorials = mDatabaseHandler.getEditorialsForSearchTerm(searchTerm);
		} catch (Exception e) {
			error = true;
		}

		if (error) {
			Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
		} else {
			// put them on the screen
			if (editorials.size() > 0) {
				// setup adapter
				final SearchModeAdapter sAdapter = new SearchModeAdapter(mContext, searchResults, editorials);
				// Without this flag each search with hits would stack another header.
				if (!headerAdded) {
					headerAdded = true;
					LayoutInflater inflaterHeader = LayoutInflater.from(mContext);
					View header = inflaterHeader.inflate(R.layout.searchresult_header, searchHeader, false);
					FontTextView txtHeaderPage = (FontTextView) header.findViewById(R.id.searchResultHeaderArticlePageNumber);
					FontTextView txtHeaderTitle = (FontTextView) header.findViewById(R.id.searchResultHeaderArticleTitle);
					txtHeaderPage.setText(mContext.getString(R.string.search_page));
					txtHeaderTitle.setText(mContext.getString(R.string.search_title));
					searchHeader.addView(header);
				}
				searchResults.setAdapter(sAdapter);
				// Posted so the saved position is applied after the list has laid out its rows.
				// The key is removed only when it was above 0 and applied.
				searchResults.post(new Runnable() {
					@Override
					public void run() {
						if (SPEnter2.getInteger(mContext, "lastPositionOnSearch", 0) > 0) {
							try {
								searchResults.setSelection(SPEnter2.getInteger(mContext, "lastPositionOnSearch", 0));
								SPEnter2.remove(mContext, "lastPositionOnSearch");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

				// Also applied at once, with 0 (the top) when no position is saved.
				searchResults.setSelection(SPEnter2.getInteger(mContext, "lastPositionOnSearch", 0));

				FontTextView searchQuery = (FontTextView) inflated.findViewById(R.id.searchResultsQueryTerm);
				// Term, hit count and the localized label: "goal" with 12 hits gives "goal - 12 "
				// followed by that label.
				String queryTerm = searchTerm + " - " + String.valueOf(editorials.size()) + " " + mContext.getString(R.string.search_results);
				searchQuery.setText(queryTerm);

				// Saved only when there were hits, so a term with none is not rerun next time.
				SPEnter2.setString(mContext, "lastSearch", searchTerm);
			} else {
				// Zero hits: a dialog names the term and OK just dismisses it; the list stays
				// empty and "lastSearch" is unchanged.
				AlertDialog confirmDialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.title_search_dialog_zero_results)).setMessage(getString(R.string.msg_search_dialog_zero_results) + " " + searchTerm).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();
			}
		}
	}

	/**
	 * Needs inflated to be set first; onCreateView calls it right after inflating.
	 */
	public void getViews() {
		searchHeader = (LinearLayout) inflated.findViewById(R.id.searchHeader);
		searchIssueDate = (FontTextView) inflated.findViewById(R.id.searchIssueDate);
		searchBox = (EditText) inflated.findViewById(R.id.searchBox);
		searchCloseButton = (ImageButton) inflated.findViewById(R.id.searchCloseButton);
		searchResults = (ListView) inflated.findViewById(R.id.searchResults);
	}

	public void closeSearchModeOffline() {
		// The listener is set in onAttach, so before attach the close request is dropped.
		if (listener != null) {
			listener.onSearchClose();
		}
	}
}
