/*
 * Draws a SHOW or HIDE word inside the right padding of a password EditText and switches masking
 * when that word is tapped. init reserves the word's space by widening the right padding.
 * onTouchEvent claims any gesture that starts inside that padding and toggles on release there.
 * onDraw paints the current word in the same space, and passwordVisible is the state that toggling
 * and drawing share.
 */
package com.TalviMex.android.GATE.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Password field with a SHOW / HIDE label at its end. Tapping the label shows the typed password
 * as plain text or masks it again; the text, cursor and font stay as they are.
 */
public class ShowHidePasswordEditText extends AppCompatEditText {

    private static final String SHOW = "SHOW";
    private static final String HIDE = "HIDE";

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean passwordVisible = false;
    /**
     * True only while the current gesture began on the label; the later MOVE, UP and CANCEL events
     * read it.
     */
    private boolean labelPressed = false;
    private int labelWidth;
    private int labelGap;

    public ShowHidePasswordEditText(Context context) {
        super(context);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowHidePasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The label is 80% of the field's text size and bold.
        labelPaint.setTextSize(getTextSize() * 0.8f);
        labelPaint.setFakeBoldText(true);
        // Width is taken from the wider of the two words, so the reserved space and the padding do
        // not change when the label flips.
        labelWidth = (int) Math.ceil(Math.max(labelPaint.measureText(SHOW), labelPaint.measureText(HIDE)));
        // 8 dp of gap between text and label, converted to pixels; at density 2.0 this is 16 px.
        labelGap = (int) (8 * getResources().getDisplayMetrics().density);
        // The label sits in extra room at the end, so the text never runs under it.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + labelWidth + labelGap, getPaddingBottom());
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // Selection is read before swapping the transformation method and written back after it; a
        // value below zero means there is no selection, so nothing is restored.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // null shows the raw text; the password transformation masks it again.
        setTransformationMethod(passwordVisible ? null : PasswordTransformationMethod.getInstance());
        if (start >= 0 && end >= 0) {
            setSelection(start, end);
        }
        invalidate();
    }

    private boolean onLabel(MotionEvent event) {
        // getPaddingRight() includes labelWidth and labelGap added in init, so everything from the
        // gap to the right edge counts as the label.
        return event.getX() >= getWidth() - getPaddingRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming DOWN keeps the EditText from placing the cursor or taking the tap when
                // the touch lands on the label.
                labelPressed = onLabel(event);
                if (labelPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (labelPressed) {
                    labelPressed = false;
                    // The toggle runs only if the finger is still over the label on release, so
                    // sliding off cancels the tap.
                    if (onLabel(event)) {
                        togglePasswordVisibility();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (labelPressed) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                labelPressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label follows the current text colour, including state changes such as disabled.
        labelPaint.setColor(getCurrentTextColor());
        String label = passwordVisible ? HIDE : SHOW;
        // The canvas is scrolled with the text, so the label is placed relative to the scroll.
        float x = getScrollX() + getWidth() - getPaddingRight() + labelGap
                + (labelWidth - labelPaint.measureText(label)) / 2f;
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        // The baseline centres the glyphs vertically; for height 100, ascent -30 and descent 8 it
        // is (100 + 30 - 8) / 2 = 61.
        float y = getScrollY() + (getHeight() - fm.ascent - fm.descent) / 2f;
        canvas.drawText(label, x, y, labelPaint);
    }
}
