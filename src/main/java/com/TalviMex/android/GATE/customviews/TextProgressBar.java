package com.TalviMex.android.GATE.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar with a line of text drawn centred over the bar (e.g. "Success Rate:
 * 40%").
 */
public class TextProgressBar extends ProgressBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // Without a style in the layout the bar is the determinate horizontal kind.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public synchronized void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    /**
     * A bar without a fixed width is made at least wide enough for its text.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int textWidth = (int) Math.ceil(textPaint.measureText(text)) + getPaddingLeft() + getPaddingRight();
            if (textWidth > getMeasuredWidth()) {
                setMeasuredDimension(resolveSize(textWidth, widthMeasureSpec), getMeasuredHeight());
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float x = getWidth() / 2f;
        float y = (getHeight() - fm.ascent - fm.descent) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }
}
