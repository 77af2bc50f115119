package com.TalviMex.android.GATE.sufficientlysecure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * TextView that shows an HTML string, with its <img> tags filled in by the given ImageGetter.
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows html as styled text; each image is asked of imageGetter.
     */
    public void setHtmlFromString(String html, ImageGetter imageGetter) {
        Html.ImageGetter getter = imageGetter.forView(this);
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, null);
        } else {
            spanned = Html.fromHtml(html, getter, null);
        }
        setText(spanned);
    }

    /**
     * Where the images of the HTML come from; it gets the view so that it can lay the text out
     * again when an image arrives.
     */
    public static abstract class ImageGetter {
        abstract Html.ImageGetter forView(HtmlTextView view);
    }

    /**
     * Loads each image from its URL in the background. The text first shows an empty
     * placeholder; when the picture arrives it is put in, scaled down to the view's width if
     * wider, and the text is laid out again.
     */
    public static class RemoteImageGetter extends ImageGetter {

        public RemoteImageGetter() {
        }

        @Override
        Html.ImageGetter forView(final HtmlTextView view) {
            return new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    final UrlDrawable urlDrawable = new UrlDrawable();
                    Glide.with(view.getContext()).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                            if (available > 0 && width > available) {
                                height = height * available / width;
                                width = available;
                            }
                            Drawable drawable = new BitmapDrawable(view.getResources(), resource);
                            drawable.setBounds(0, 0, width, height);
                            urlDrawable.drawable = drawable;
                            urlDrawable.setBounds(0, 0, width, height);
                            // The image span takes its size from the bounds when the text is
                            // laid out, so the text is set again.
                            view.setText(view.getText());
                        }
                    });
                    return urlDrawable;
                }
            };
        }
    }

    /**
     * Placeholder handed to the text before the picture is loaded; it draws the picture once
     * there.
     */
    static class UrlDrawable extends Drawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (drawable != null) {
                drawable.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
