/*
 * Robolectric check that StickyGridHeadersGridView wraps a sectioned adapter into full grid rows.
 * Each section starts with a header row, the header plus fillers, followed by its items, and ends
 * with fillers that complete the last row. The adapter is set, then the column count, then measure
 * and layout at 300x1000, so child views exist for the geometry checks. The test reads the wrapper
 * through getAdapter and checks the column listener, positions, view types, item mapping, enabled
 * state and where the header and item rows sit.
 */
package com.brasavia.android.views.stickygrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickyGridHeadersGridViewTest {

    /** Two sections of 4 and 2 items, headers 20 px and items 50 px tall. */
    private static class Sections extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        /**
         * getCount must equal the sum of these counts, 4 + 2 = 6.
         */
        private final int[] counts = {4, 2};

        @Override
        public int getCountForHeader(int header) {
            return counts[header];
        }

        @Override
        public int getNumHeaders() {
            return counts.length;
        }

        @Override
        public View getHeaderView(int header, View convertView, ViewGroup parent) {
            return cell(parent.getContext(), "section " + header, 20);
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return "item " + position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return cell(parent.getContext(), "item " + position, 50);
        }

        private static View cell(Context context, String text, int height) {
            TextView view = new TextView(context);
            view.setText(text);
            // AbsListView.LayoutParams gives headers 20 px and items 50 px, which the height
            // assertions below rely on.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            return view;
        }
    }

    @Test
    public void sectionsStartWithFullWidthHeaderRowsAndEndWithFillers() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener hand the column count back to the test.
        final int[] told = new int[1];
        grid.setOnNumColumnsListener(new StickyGridHeadersNumColumnsListener() {
            @Override
            public void onNumberOfColumnsSetted(int numColumns, StickyGridHeadersGridView gridView, StickyGridHeadersBaseAdapterWrapper adapter) {
                told[0] = numColumns;
            }
        });
        Sections sections = new Sections();
        grid.setAdapter(sections);
        grid.setNumColumns(3);
        grid.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 1000);

        // The listener fires with the count set after the adapter.
        assertEquals(3, told[0]);
        ListAdapter cells = grid.getAdapter();
        // getAdapter returns the wrapper, not Sections; getmDelegate gives back the original
        // adapter.
        assertEquals(sections, ((StickyGridHeadersBaseAdapterWrapper) cells).getmDelegate());
        // 0 header, 1-2 fillers, 3-6 items 0-3, 7-8 fillers, 9 header, 10-11 fillers, 12-13 items 4-5, 14 filler
        assertEquals(15, cells.getCount());
        int header = cells.getItemViewType(0);
        int filler = cells.getItemViewType(1);
        int item = cells.getItemViewType(3);
        // Three distinct view types keep headers, fillers and items from reusing each other's
        // views.
        assertTrue(header != filler && header != item && filler != item);
        for (int position : new int[]{0, 9}) {
            assertEquals(header, cells.getItemViewType(position));
        }
        for (int position : new int[]{1, 2, 7, 8, 10, 11, 14}) {
            assertEquals(filler, cells.getItemViewType(position));
            assertNull(cells.getItem(position));
            // Fillers have no item and are disabled, so taps on them do nothing.
            assertFalse(cells.isEnabled(position));
        }
        // The wrapper skips headers and fillers, so position 3 is item 0 and position 12 is item
        // 4.
        assertEquals("item 0", cells.getItem(3));
        assertEquals("item 3", cells.getItem(6));
        assertEquals("item 4", cells.getItem(12));
        assertEquals("item 5", cells.getItem(13));
        assertTrue(cells.isEnabled(13));

        // On screen: the header spans the grid, and the next section's header row starts below
        // the last, partial row of items.
        assertEquals(300, grid.getChildAt(0).getWidth());
        assertEquals(20, grid.getChildAt(0).getHeight());
        // Item 0 starts right under the header, because fillers 1 and 2 share the header's row.
        assertEquals(grid.getChildAt(0).getBottom(), grid.getChildAt(3).getTop());
        // The second header starts below item 3's partial row, which fillers 7 and 8 complete.
        assertEquals(grid.getChildAt(6).getBottom(), grid.getChildAt(9).getTop());
    }
}
