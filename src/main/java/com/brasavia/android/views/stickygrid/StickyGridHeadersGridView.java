/*
 * Shows its adapter through a wrapper and keeps the wrapper's column count in step with its own.
 * On each measure pass GridView first works out the columns. Any new count is then pushed into the
 * wrapper and reported to the listener. setRow and setItemHeight only store their values and
 * request a layout, which runs that measure again.
 */
package com.brasavia.android.views.stickygrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView showing a StickyGridHeadersBaseAdapter section by section, each under a full-width
 * header row (see StickyGridHeadersBaseAdapterWrapper). When the grid is not given an exact
 * height it is as tall as setRow item rows of setItemHeight pixels.
 */
public class StickyGridHeadersGridView extends GridView {
    private StickyGridHeadersBaseAdapterWrapper mAdapter;
    private StickyGridHeadersNumColumnsListener mNumColumnsListener;
    private int mNumColumns;
    private int mRow;
    private int mItemHeight;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The adapter must be a StickyGridHeadersBaseAdapter; the grid shows it through a wrapper. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A ListAdapter that is not a StickyGridHeadersBaseAdapter fails on this cast with a
        // ClassCastException.
        mAdapter = new StickyGridHeadersBaseAdapterWrapper(getContext(), this, (StickyGridHeadersBaseAdapter) adapter);
        // Cleared so that the next measure passes the column count to the new wrapper, even if the
        // count has not changed.
        mNumColumns = 0;
        super.setAdapter(mAdapter);
    }

    public void setOnNumColumnsListener(StickyGridHeadersNumColumnsListener listener) {
        mNumColumnsListener = listener;
    }

    public void setRow(int row) {
        mRow = row;
        requestLayout();
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of columns is known once GridView has measured (auto_fit works it out).
        int numColumns = getNumColumns();
        if (mAdapter != null && numColumns > 0 && numColumns != mNumColumns) {
            mNumColumns = numColumns;
            mAdapter.setNumColumns(numColumns);
            if (mNumColumnsListener != null) {
                mNumColumnsListener.onNumberOfColumnsSetted(numColumns, this, mAdapter);
            }
        }
        // An exact height from the parent always wins; otherwise both values must be set.
        if (mRow > 0 && mItemHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // For example, 2 rows of 100 px with 8 px of padding at top and bottom gives 216;
            // resolveSize then caps it at an AT_MOST limit.
            int height = mRow * mItemHeight + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }
}
