package com.TalviMex.android.GATE.sufficientlysecure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

public class HtmlLocalImageGetter implements Html.ImageGetter {
	Context c;

	public HtmlLocalImageGetter(Context c) {
		this.c = c;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Looks up source as a drawable resource name, first in the app package, then in the
		// platform "android" package; an id of 0 means not found.
		int id = this.c.getResources().getIdentifier(source, "drawable",
				this.c.getPackageName());
		if (id == 0) {
			// the drawable resource wasn't found in our package, maybe it is a
			// stock android drawable?
			id = this.c.getResources().getIdentifier(source, "drawable",
					"android");
		}
		if (id == 0) {
			// prevent a crash if the resource still can't be found
			Log.e("HtmlTextView", "source could not be found: " + source);
			return null;
		} else {
			Drawable d = this.c.getResources().getDrawable(id);
			// Html draws an image only inside its bounds, so they are set to the drawable's
			// intrinsic pixel size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}
}
