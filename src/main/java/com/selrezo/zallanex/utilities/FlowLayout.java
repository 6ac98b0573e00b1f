package com.selrezo.zallanex.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping them into rows as wide as the layout.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows only the children in the first maxRows rows, or every child when maxRows is -1, and
     * returns how many children are hidden. The rows are those of the last layout.
     */
    public int applyMaxRows(int maxRows) {
        // Uses the measured widths and the current width, so it gives real rows only after a
        // layout. Unlike placeChildren, it walks GONE children too, so rows can be shown again.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int row = 0, x = 0, hidden = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child first in its row (x > 0 fails) never wraps, so a child wider than the layout
            // still gets a row of its own.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                row++;
                x = 0;
            }
            x += child.getMeasuredWidth();
            // maxRows 0 hides every child. Any negative value shows all of them, not only -1.
            boolean shown = maxRows < 0 || row < maxRows;
            child.setVisibility(shown ? VISIBLE : GONE);
            if (!shown)
                hidden++;
        }
        return hidden;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST caps each child at the layout width, and UNSPECIFIED lets each take its own
        // height.
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The height comes from a dry run of the row walk: rows 40 and 30 high with padding 8 at
        // top and bottom give 86.
        setMeasuredDimension(width, placeChildren(width, false));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Same walk as onMeasure, so rows break at the same children.
        placeChildren(right - left, true);
    }

    /** Walks the visible children row by row, laying them out if asked; returns the height used. */
    private int placeChildren(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout)
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes. With no visible children this is just
        // the vertical padding.
        return y + rowHeight + getPaddingBottom();
    }
}
