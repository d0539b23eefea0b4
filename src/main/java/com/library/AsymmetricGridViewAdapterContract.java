/*
 * A list adapter contract that adds row recalculation, a grid-mode flag, and state saved to and
 * restored from a Bundle.
 */
package com.library;

import android.os.Bundle;
import android.widget.ListAdapter;

public interface AsymmetricGridViewAdapterContract extends ListAdapter {

    void recalculateItemsPerRow();

    boolean isGridMode();

    void notifyDataSetChanged();

    void restoreState(Bundle savedInstanceState);

    Bundle saveState();
}
