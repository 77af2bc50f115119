package com.TalviMex.android.GATE.splittransformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Wraps any PagerAdapter so that its pages change with a split transformation: while a page is
 * being swiped in or out it stays in place, is cut into rows x columns pieces and the pieces fly
 * apart (outgoing page) or come together (incoming page), fading as they go. The part of a page
 * above marginTop is not cut; it only fades. The pieces are drawn from a snapshot of the page
 * taken at bitmapScale of its size.
 *
 * The result is both the adapter and the page transformer of the ViewPager:
 * <pre>
 * TransformationAdapterWrapper wrapper = TransformationAdapterWrapper.wrap(context, adapter)
 *         .rows(10).columns(7).marginTop(px).bitmapScale(1f).build();
 * viewPager.setAdapter(wrapper);
 * viewPager.setPageTransformer(false, wrapper);
 * </pre>
 */
public class TransformationAdapterWrapper extends PagerAdapter implements ViewPager.PageTransformer {

    private final Context context;
    private final PagerAdapter adapter;
    private final int rows;
    private final int columns;
    private final int marginTop;
    private final float bitmapScale;

    private TransformationAdapterWrapper(Builder builder) {
        context = builder.context;
        adapter = builder.adapter;
        rows = builder.rows;
        columns = builder.columns;
        marginTop = builder.marginTop;
        bitmapScale = builder.bitmapScale;
    }

    public static Builder wrap(Context context, PagerAdapter adapter) {
        return new Builder(context, adapter);
    }

    public static class Builder {
        private final Context context;
        private final PagerAdapter adapter;
        private int rows = 1;
        private int columns = 1;
        private int marginTop = 0;
        private float bitmapScale = 1f;

        private Builder(Context context, PagerAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        public Builder rows(int rows) {
            this.rows = rows;
            return this;
        }

        public Builder columns(int columns) {
            this.columns = columns;
            return this;
        }

        /**
         * Height in pixels of the band at the top of each page that is not cut into pieces.
         */
        public Builder marginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        /**
         * Size of the page snapshot relative to the page (1 = full size; less saves memory).
         */
        public Builder bitmapScale(float bitmapScale) {
            this.bitmapScale = bitmapScale;
            return this;
        }

        public TransformationAdapterWrapper build() {
            return new TransformationAdapterWrapper(this);
        }
    }

    /**
     * What instantiateItem returns: the split page and the wrapped adapter's own key.
     */
    private static class Item {
        final SplitPage page;
        final Object inner;

        Item(SplitPage page, Object inner) {
            this.page = page;
            this.inner = inner;
        }
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SplitPage page = new SplitPage(context);
        page.setId(View.generateViewId());
        // The wrapped adapter adds its page view to the split page instead of the pager.
        Object inner = adapter.instantiateItem(page, position);
        container.addView(page);
        return new Item(page, inner);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Item item = (Item) object;
        adapter.destroyItem(item.page, position, item.inner);
        container.removeView(item.page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Item) object).page;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Item item = (Item) object;
        adapter.setPrimaryItem(container, position, item == null ? null : item.inner);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void transformPage(View page, float position) {
        SplitPage splitPage = (SplitPage) page;
        if (position <= -1f || position >= 1f || position == 0f) {
            page.setTranslationX(0f);
            splitPage.setProgress(0f);
        } else {
            // Holds the page in place while the pager scrolls; only its pieces move.
            page.setTranslationX(-position * page.getWidth());
            splitPage.setProgress(Math.abs(position));
        }
    }

    /**
     * Page container that draws its content whole, or, while progress is above 0, as pieces
     * moved apart by progress (1 = fully scattered and faded out).
     */
    private class SplitPage extends FrameLayout {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect src = new Rect();
        private final RectF dst = new RectF();
        private float progress = 0f;
        private Bitmap snapshot;

        SplitPage(Context context) {
            super(context);
        }

        void setProgress(float progress) {
            if (this.progress == progress) {
                return;
            }
            this.progress = progress;
            if (progress == 0f && snapshot != null) {
                // The next split takes a fresh snapshot, so content changes are picked up.
                snapshot.recycle();
                snapshot = null;
            }
            invalidate();
        }

        private void takeSnapshot() {
            int w = Math.max(1, Math.round(getWidth() * bitmapScale));
            int h = Math.max(1, Math.round(getHeight() * bitmapScale));
            snapshot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(snapshot);
            canvas.scale(bitmapScale, bitmapScale);
            super.dispatchDraw(canvas);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (progress == 0f || getWidth() == 0 || getHeight() == 0) {
                super.dispatchDraw(canvas);
                return;
            }
            if (snapshot == null) {
                takeSnapshot();
            }
            float width = getWidth();
            float height = getHeight();
            float top = Math.min(marginTop, height);
            paint.setAlpha(Math.round(255 * (1f - progress)));

            // The uncut band at the top only fades.
            if (top > 0) {
                src.set(0, 0, snapshot.getWidth(), Math.round(top * bitmapScale));
                dst.set(0, 0, width, top);
                canvas.drawBitmap(snapshot, src, dst, paint);
            }

            float pieceW = width / columns;
            float pieceH = (height - top) / rows;
            float centerX = width / 2f;
            float centerY = top + (height - top) / 2f;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    float left = c * pieceW;
                    float pieceTop = top + r * pieceH;
                    src.set(Math.round(left * bitmapScale), Math.round(pieceTop * bitmapScale),
                            Math.round((left + pieceW) * bitmapScale), Math.round((pieceTop + pieceH) * bitmapScale));
                    // Each piece moves away from the centre, further the further out it lies,
                    // and sinks by a step that differs from its neighbours, so the grid breaks
                    // up rather than just growing.
                    float dx = (left + pieceW / 2f - centerX) * 1.5f * progress;
                    float dy = (pieceTop + pieceH / 2f - centerY) * 1.5f * progress
                            + ((r * columns + c) % 3 + 1) * pieceH * 2f * progress;
                    float shrink = 1f - 0.5f * progress;
                    float cx = left + pieceW / 2f + dx;
                    float cy = pieceTop + pieceH / 2f + dy;
                    dst.set(cx - pieceW * shrink / 2f, cy - pieceH * shrink / 2f,
                            cx + pieceW * shrink / 2f, cy + pieceH * shrink / 2f);
                    canvas.drawBitmap(snapshot, src, dst, paint);
                }
            }
        }
    }
}
