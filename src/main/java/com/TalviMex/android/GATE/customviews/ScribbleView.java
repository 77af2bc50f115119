package com.TalviMex.android.GATE.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rough-work pad: draws the finger's strokes. The pad has two tools, as its ScribblePad buttons
 * show: the pen (setStroke picks it with a stroke width) and the eraser (delete picks it; its
 * strokes rub out what was drawn). clear wipes the whole pad and goes back to the pen.
 */
public class ScribbleView extends View {

    private static final int PEN_COLOR = Color.BLACK;
    /**
     * Eraser width as a multiple of the pen width.
     */
    private static final float ERASER_FACTOR = 5f;

    private final Paint penPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private boolean erasing = false;
    private float lastX, lastY;

    public ScribbleView(Context context) {
        super(context);
        init();
    }

    public ScribbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScribbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setupStrokePaint(penPaint);
        penPaint.setColor(PEN_COLOR);
        setupStrokePaint(eraserPaint);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setStroke(5f);
    }

    private static void setupStrokePaint(Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Picks the pen with the given stroke width (in pixels).
     */
    public void setStroke(float width) {
        penPaint.setStrokeWidth(width);
        eraserPaint.setStrokeWidth(width * ERASER_FACTOR);
        erasing = false;
    }

    /**
     * Picks the eraser: the next strokes rub out what is under them.
     */
    public void delete() {
        erasing = true;
    }

    /**
     * Wipes everything drawn and goes back to the pen.
     */
    public void clear() {
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        erasing = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = bitmap;
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // What was drawn survives a resize (e.g. the drawer re-laid out).
        if (old != null) {
            bitmapCanvas.drawBitmap(old, 0, 0, bitmapPaint);
            old.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
        // The pen stroke in progress is shown on top until the finger lifts; eraser strokes go
        // straight into the bitmap.
        if (!erasing) {
            canvas.drawPath(path, penPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmapCanvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding drawer or pager from taking the stroke as a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.reset();
                path.moveTo(x, y);
                // A tap leaves a dot.
                path.lineTo(x + 0.1f, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                return true;
        }
        if (erasing) {
            bitmapCanvas.drawPath(path, eraserPaint);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!erasing) {
                bitmapCanvas.drawPath(path, penPaint);
            }
            path.reset();
        }
        invalidate();
        return true;
    }
}
