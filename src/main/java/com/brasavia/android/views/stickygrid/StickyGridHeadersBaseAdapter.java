/*
 * Declares the sectioned contract that StickyGridHeadersBaseAdapterWrapper reads on top of
 * ListAdapter's flat item list: how many sections there are, how many items each holds, and a view
 * for each header.
 */
package com.brasavia.android.views.stickygrid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose items fall into sections: the first getCountForHeader(0) items belong to
 * section 0, the next ones to section 1, and so on. StickyGridHeadersGridView shows each section
 * under a full-width header row made by getHeaderView.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int header, View convertView, ViewGroup parent);
}
