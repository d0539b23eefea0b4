/*
 * Called from the grid's onMeasure, after the wrapper has taken the new column count, so both
 * arguments are current.
 */
package com.brasavia.android.views.stickygrid;

/**
 * Told each time the grid settles on a new number of columns, once the wrapper lays its sections
 * out for it.
 */
public interface StickyGridHeadersNumColumnsListener {
    void onNumberOfColumnsSetted(int numColumns, StickyGridHeadersGridView gridView,
                                 StickyGridHeadersBaseAdapterWrapper adapter);
}
