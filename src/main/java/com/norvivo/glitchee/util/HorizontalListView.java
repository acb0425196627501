/*
 * Shows a horizontally scrolling row of adapter views with one optional selection mark. A single
 * horizontal LinearLayout inside the scroll view holds one child per adapter item. Each rebuild
 * discards every child and asks the adapter for fresh views, with no recycling. The selected index
 * survives rebuilds, and showMark reapplies it. selectPosition also scrolls the chosen row into
 * view, deferring the scroll until layout when widths are still 0.
 */
package com.norvivo.glitchee.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.norvivo.glitchee.R;

/**
 * Horizontal, scrollable list of adapter rows: a HorizontalScrollView holding one horizontal
 * LinearLayout with a row for every adapter item (no recycling).
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; row i here is adapter item i after each rebuild.
     */
    private final LinearLayout rows;
    private ListAdapter adapter;
    /**
     * Selected row index, with -1 meaning none. It is kept across rebuilds so the mark returns on
     * the new views.
     */
    private int selected = -1;

    /**
     * Registered only on the current adapter; any data change or invalidation rebuilds every row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.HORIZONTAL);
        // LayoutParams resolves to FrameLayout.LayoutParams, which HorizontalScrollView inherits.
        // WRAP_CONTENT width lets the row grow past the screen so it can scroll.
        addView(rows, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Unregisters from the old adapter first, so its later changes no longer rebuild this view. A
     * null adapter leaves the list empty.
     */
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        rows.removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passing null as convertView means the adapter must inflate a new view for every
                // item on every rebuild.
                rows.addView(adapter.getView(i, null, this));
            }
        }
        // The new views need their mark set again, because the old ones were removed.
        showMark();
    }

    /**
     * Marks row {@code index} as selected (its R.id.selected_filter shown, hidden on every other
     * row) and scrolls it into view. {@code count} is the caller's item count; the rows present
     * are what is marked.
     */
    public void selectPosition(int index, int count) {
        selected = index;
        showMark();
        if (index >= 0 && index < rows.getChildCount()) {
            final View row = rows.getChildAt(index);
            // Before the first layout, both widths are 0 and scroll positions would be wrong, so
            // the scroll is posted to run after layout.
            if (getWidth() > 0 && row.getWidth() > 0) {
                scrollToRow(row);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToRow(row);
                    }
                });
            }
        }
    }

    private void showMark() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View mark = rows.getChildAt(i).findViewById(R.id.selected_filter);
            if (mark != null) {
                mark.setVisibility(i == selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Scrolls only when the row is partly hidden. It aligns the row's left edge if the row is off
     * to the left, and its right edge if off to the right. Example: width 300, scrollX 0 and a row
     * spanning 350 to 450 give scrollTo(150, 0).
     */
    private void scrollToRow(View row) {
        int left = row.getLeft();
        int right = row.getRight();
        if (left < getScrollX()) {
            scrollTo(left, 0);
        } else if (right > getScrollX() + getWidth()) {
            scrollTo(right - getWidth(), 0);
        }
    }
}
