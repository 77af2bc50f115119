package com.TalviMex.android.GATE.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows its text cut to a few lines, ending in an ellipsis, and opens to the full
 * text when tapped; a second tap closes it again. New text always starts closed, so a recycled
 * row does not keep the previous row's state.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 2;

    private boolean expanded;
    /**
     * False while TextView's constructor runs, which already calls setText.
     */
    private boolean ready;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ready = true;
        setOnClickListener(this);
        collapse();
    }

    private void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    private void expand() {
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (ready) {
            collapse();
        }
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }
}
