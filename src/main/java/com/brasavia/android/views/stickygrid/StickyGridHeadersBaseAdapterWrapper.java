/*
 * Turns the delegate's sectioned items into the flat list of positions a GridView expects by
 * inserting header and filler cells. The grid view pushes its column count in through
 * setNumColumns after it measures. getCount and every position lookup then walk the sections from
 * the first one using that count, so the two must keep the same arithmetic. getView hands item
 * positions to the delegate and builds header and filler cells itself. Changes in the delegate's
 * data reach the grid through the observer registered in the constructor.
 */
package com.brasavia.android.views.stickygrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Lays the sections of a StickyGridHeadersBaseAdapter out on the grid's columns. Each section
 * takes a header row (the header in the first cell, fillers in the others) and then its items,
 * with fillers completing its last row, so the next header starts a row of its own. For example,
 * with 3 columns and sections of 4 and 2 items the grid positions are: 0 header, 1-2 fillers,
 * 3-6 items 0-3, 7-8 fillers, 9 header, 10-11 fillers, 12-13 items 4-5, 14 filler.
 */
public class StickyGridHeadersBaseAdapterWrapper extends BaseAdapter {
    /**
     * Kinds of Cell; these are internal tags and are distinct from the view types returned by
     * getItemViewType.
     */
    private static final int HEADER = 0;
    private static final int FILLER = 1;
    private static final int ITEM = 2;

    private final Context mContext;
    private final StickyGridHeadersGridView mGridView;
    private final StickyGridHeadersBaseAdapter mDelegate;
    /**
     * Starts at 1 so that positions can be worked out before the grid has measured; setNumColumns
     * is only called with counts above 0, and itemCells divides by this value.
     */
    private int mNumColumns = 1;

    public StickyGridHeadersBaseAdapterWrapper(Context context, StickyGridHeadersGridView gridView,
                                               StickyGridHeadersBaseAdapter delegate) {
        mContext = context;
        mGridView = gridView;
        mDelegate = delegate;
        // Forwards the delegate's change events, so the grid recounts positions whenever the
        // delegate's items change.
        delegate.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public StickyGridHeadersBaseAdapter getmDelegate() {
        return mDelegate;
    }

    /**
     * A new count moves every position after the first row. For example, a section of 4 items
     * takes 3 + 6 = 9 cells with 3 columns but 2 + 4 = 6 cells with 2 columns, so the grid is told
     * the data changed.
     */
    void setNumColumns(int numColumns) {
        if (numColumns != mNumColumns) {
            mNumColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    /** What a grid position shows: a header, a filler or the delegate's item. */
    private static class Cell {
        final int kind;
        final int section;
        /**
         * The item's position in the delegate's flat list across all sections, not its index
         * within the section; -1 for headers and fillers.
         */
        final int item;

        Cell(int kind, int section, int item) {
            this.kind = kind;
            this.section = section;
            this.item = item;
        }
    }

    // A section never holds items past the delegate's count.
    private int itemsIn(int section, int firstItem) {
        // Clamps the count the section claims to the items that are left. For example, a claim of
        // 5 with only 3 items left after firstItem gives 3, and a firstItem past the end gives 0
        // rather than a negative count.
        return Math.max(0, Math.min(mDelegate.getCountForHeader(section), mDelegate.getCount() - firstItem));
    }

    // Cells of a section's item rows: its items rounded up to whole rows.
    private int itemCells(int items) {
        // Rounds up to a multiple of the column count. For example, 4 items with 3 columns gives
        // (4 + 2) / 3 * 3 = 6, and 0 items gives 0, so an empty section is just its header row.
        return (items + mNumColumns - 1) / mNumColumns * mNumColumns;
    }

    /**
     * Skips whole sections by subtracting the size of each one from position. Position 12 with 3
     * columns and sections of 4 and 2 gives 9 after the first header row, then 3 after the 6 item
     * cells; in section 1 that gives 0 after its header row, which is item 4 because firstItem is
     * now 4.
     */
    private Cell cellAt(int position) {
        int firstItem = 0;
        for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
            if (position < mNumColumns) {
                return new Cell(position == 0 ? HEADER : FILLER, section, -1);
            }
            position -= mNumColumns;
            int items = itemsIn(section, firstItem);
            if (position < items) {
                return new Cell(ITEM, section, firstItem + position);
            }
            if (position < itemCells(items)) {
                return new Cell(FILLER, section, -1);
            }
            position -= itemCells(items);
            firstItem += items;
        }
        // Reached when position is at or past getCount, and for every position when the delegate
        // has no sections.
        throw new IndexOutOfBoundsException("No grid position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        int firstItem = 0;
        for (int section = 0; section < mDelegate.getNumHeaders(); section++) {
            int items = itemsIn(section, firstItem);
            // Each section adds one full header row plus its rounded item rows. With 3 columns and
            // sections of 4 and 2, that is (3 + 6) + (3 + 3) = 15.
            count += mNumColumns + itemCells(items);
            firstItem += items;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Cell cell = cellAt(position);
        return cell.kind == ITEM ? mDelegate.getItem(cell.item) : null;
    }

    @Override
    public long getItemId(int position) {
        Cell cell = cellAt(position);
        return cell.kind == ITEM ? mDelegate.getItemId(cell.item) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers and fillers are never enabled, so not all items can be enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Cell cell = cellAt(position);
        return cell.kind == ITEM && mDelegate.isEnabled(cell.item);
    }

    @Override
    public int getViewTypeCount() {
        // Adds one type for headers and one for fillers, numbered just after the delegate's own
        // types so they stay apart from them.
        return mDelegate.getViewTypeCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        Cell cell = cellAt(position);
        if (cell.kind == HEADER) {
            return mDelegate.getViewTypeCount();
        }
        if (cell.kind == FILLER) {
            return mDelegate.getViewTypeCount() + 1;
        }
        return mDelegate.getItemViewType(cell.item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cell cell = cellAt(position);
        if (cell.kind == ITEM) {
            return mDelegate.getView(cell.item, convertView, parent);
        }
        if (cell.kind == FILLER) {
            // A filler is reused only when the recycled view is a filler; otherwise a new one is
            // made.
            View filler = convertView instanceof FillerCell ? convertView : new FillerCell(mContext);
            // Measured again each time: the cell before it may have another height now.
            filler.forceLayout();
            return filler;
        }
        HeaderCell header = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(mContext);
        // The header view already held by a recycled HeaderCell is passed back to the delegate as
        // its convertView.
        View old = header.getChildCount() > 0 ? header.getChildAt(0) : null;
        View view = mDelegate.getHeaderView(cell.section, old, header);
        // When the delegate reuses that view, it is already in place; any other view replaces the
        // old child.
        if (view != old) {
            header.removeAllViews();
            header.addView(view);
        }
        return header;
    }

    /**
     * Holds a header in the first cell of its row and takes the grid's whole width, so the header
     * spans the row (the grid places a cell by its measured width).
     */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width so the header covers every column.
            int width = mGridView.getWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight();
            // Before the grid's first layout its width is 0, so the width in the measure spec is
            // used instead.
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An empty cell as tall as the cell before it in its row, so that the row keeps the height of
     * its header or items (the grid starts the next row below its last cell).
     */
    private static class FillerCell extends View {
        FillerCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the height of the child just before it in the grid. It has no height when it
            // has no parent or is the first child.
            ViewGroup grid = (ViewGroup) getParent();
            int index = grid == null ? -1 : grid.indexOfChild(this);
            View before = index > 0 ? grid.getChildAt(index - 1) : null;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), before == null ? 0 : before.getMeasuredHeight());
        }
    }
}
