/*
 * TextView subclass whose setCustomTypeface fetches a font from CommonUtilities.getTypeface and
 * applies it with the given style; the constructors only pass through to TextView.
 */
package com.TalviMex.android.GATE.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.TalviMex.android.GATE.util.CommonUtilities;

public class CustomTextviews extends TextView {
	
	
	public CustomTextviews(Context context) {
		super(context);
	}
	public CustomTextviews(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public CustomTextviews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/*
	 * Set Custom Fonts to TextViews
	 */
	
	public void setCustomTypeface(CommonUtilities.TYPE_FACE font,int style)
	{
		Typeface typeface=CommonUtilities.getTypeface(getContext(), font);
		setTypeface(typeface,style);
		// Asks for a redraw so the new font is shown.
		invalidate();
	}

}
