/*
 * Draws a centred row of outlined squares sized in dp, plus one filled square whose x comes from
 * the pager's page index and scroll offset. initializeWith must be called first: it registers this
 * view as the pager's page listener. Until then pageCount is 0, so the view measures to its
 * padding plus one square's height and draws nothing. While swiping, onPageScrolled feeds position
 * and offset. onPageScrollStateChanged snaps them to the current item when scrolling stops, and
 * onMeasure and onDraw size the row through pageCount.
 */
package com.TalviMex.android.GATE.splittransformation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Row of small squares, one per page of a ViewPager: the others are drawn as outlines and a
 * filled square follows the current page, sliding along as the pager is swiped.
 * initializeWith attaches it to a pager; reset detaches it again.
 */
public class SquareViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are 8 dp converted to pixels, so at density 2 each square and each gap is 16 px.
     */
    private final float squareSize;
    private final float spacing;

    private ViewPager viewPager;
    /**
     * position is the index of the page at the left of the scroll, and offset is the fraction (0
     * to 1) of the way to the next page. Together they place the filled square.
     */
    private int position = 0;
    private float offset = 0f;

    public SquareViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        squareSize = 8 * density;
        spacing = 8 * density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide, and onDraw insets each outline by half of it.
        outlinePaint.setStrokeWidth(density);
        outlinePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void initializeWith(ViewPager viewPager) {
        // Detaches any earlier pager first, so that pager stops calling back into this view.
        reset();
        this.viewPager = viewPager;
        position = viewPager.getCurrentItem();
        offset = 0f;
        viewPager.addOnPageChangeListener(this);
        // The measured width depends on the new pager's page count, so a new layout pass is
        // needed, not only a redraw.
        requestLayout();
        invalidate();
    }

    public void reset() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        position = 0;
        offset = 0f;
        invalidate();
    }

    private int pageCount() {
        // No pager or no adapter counts as zero pages, which makes onMeasure and onDraw fall back
        // to their empty cases.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Width is the row of squares plus the gaps between them. For example, 3 pages at density
        // 2 give 3*16 + 2*16 = 80 px plus padding. resolveSize then applies the parent's limits.
        int width = Math.round(getPaddingLeft() + getPaddingRight()
                + (count > 0 ? count * squareSize + (count - 1) * spacing : 0));
        int height = Math.round(getPaddingTop() + getPaddingBottom() + squareSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * squareSize + (count - 1) * spacing;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the space inside the padding, so a view wider than its measured size
        // keeps the squares in the middle.
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2f;
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float top = getPaddingTop() + (contentHeight - squareSize) / 2f;
        // A stroke is drawn centred on the rectangle's edge, so insetting by half its width keeps
        // each outline within the square's 8 dp box.
        float half = outlinePaint.getStrokeWidth() / 2f;
        for (int i = 0; i < count; i++) {
            float x = left + i * (squareSize + spacing);
            canvas.drawRect(x + half, top + half, x + squareSize - half, top + squareSize - half, outlinePaint);
        }
        // Slides the fill between squares. For example, position 1 with offset 0.5 at density 2
        // puts it 1.5*32 = 48 px right of the row start, halfway between the second and third
        // squares.
        float x = left + (position + offset) * (squareSize + spacing);
        canvas.drawRect(x, top, x + squareSize, top + squareSize, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the page to the left of the swipe with an offset from 0 to 1, which
        // maps directly onto the square positions.
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The square itself follows onPageScrolled, which the pager also calls for a jump
        // without animation; selecting alone only asks for a redraw.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When motion ends, the current item replaces whatever position and offset the last scroll
        // callback left, so the fill rests exactly on one square.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            position = viewPager.getCurrentItem();
            offset = 0f;
            invalidate();
        }
    }
}
