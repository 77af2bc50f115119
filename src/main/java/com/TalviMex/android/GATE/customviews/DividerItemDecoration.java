/*
 * Gives a vertical RecyclerView horizontal dividers. getItemOffsets reserves a dividerHeight() gap
 * below each row, and above row 0 when asked, and onDraw paints the drawable into exactly those
 * gaps. Both methods must therefore share the same height and the same first and last rules. Rows
 * without an adapter position get neither a gap nor a divider. Dividers span the width inside the
 * list's left and right padding.
 */
package com.TalviMex.android.GATE.customviews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a horizontal divider between the rows of a vertical list.
 * showFirstDivider adds one above the first row, showLastDivider one below the last row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    /**
     * A shape drawable without a size reports -1; such a divider is drawn one pixel high.
     */
    private int dividerHeight() {
        int height = mDivider.getIntrinsicHeight();
        // For example, a reported height of -1 or 0 gives 1, and 3 stays 3.
        return height > 0 ? height : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or is not yet bound has no adapter position and keeps the
        // default offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int height = dividerHeight();
        if (position == 0 && mShowFirstDivider) {
            outRect.top = height;
        }
        // With 5 items, rows 0 to 3 always get a bottom gap, and row 4 gets one only when
        // mShowLastDivider is set.
        if (position < state.getItemCount() - 1 || mShowLastDivider) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        // This is the adapter's total count, not the visible child count, so the last-row test
        // compares adapter positions with it.
        int itemCount = state.getItemCount();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the translation makes dividers follow rows while item animations move them.
            int translation = Math.round(child.getTranslationY());

            if (position == 0 && mShowFirstDivider) {
                // The divider sits just above the child's top margin, in the gap getItemOffsets
                // reserved for row 0.
                int bottom = child.getTop() - params.topMargin + translation;
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(c);
            }
            if (position < itemCount - 1 || mShowLastDivider) {
                // The divider starts below the child's bottom margin, filling the bottom gap
                // reserved for this row.
                int top = child.getBottom() + params.bottomMargin + translation;
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(c);
            }
        }
    }
}
