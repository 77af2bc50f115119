/*
 * Renders each SaveCurrentState entry as a ListView row with the section name and attempt text
 * parsed as HTML, plus a marker image. Image tags in the attempt text are resolved by name to
 * drawable resources in the app package. Rows reuse views through a ViewHolder stored in the
 * view's tag.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.SaveCurrentState;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapter extends BaseAdapter {
    public static final String TAG = "TrackingAdapter";
    private LayoutInflater inflater;
    private ArrayList<SaveCurrentState> searchAttemptedTests;
    Context context;
    public TrackingAdapter(Context context, ArrayList<SaveCurrentState> tests) {
        searchAttemptedTests = tests;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated and its lookups cached in the tag only once; a recycled view reuses
        // them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog,
                    parent, false);
            holder = new ViewHolder();
            holder.section = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.attempt = (TextView) convertView.findViewById(R.id.diagtext2);
            holder.image = (ImageView) convertView.findViewById(R.id.markview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommonUtilities.setTypeface(context, holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Android N and later need the mode argument to fromHtml; earlier versions use the older
        // overload with the same image getter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName(), Html.FROM_HTML_MODE_LEGACY));
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(), Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {

                    // The img source value is looked up as a drawable name; getIdentifier returns
                    // 0 for an unknown name, and null is returned then.
                    int imageResource = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if (imageResource == 0) return null;
                    Drawable drawable = ContextCompat.getDrawable(context, imageResource);
                    // The image span draws within the drawable's bounds, so they are set to its
                    // intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null));
        } else {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName()));
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {

                    // Same lookup as the branch above, for versions before N.
                    int imageResource = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
                    if (imageResource == 0) return null;
                    Drawable drawable = ContextCompat.getDrawable(context, imageResource);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                }
            }, null));
        }
        // A nonzero resource id becomes the marker background; 0 sets white, which also clears a
        // recycled row's old marker.
        if (searchAttemptedTests.get(position).getImage() != 0) {
            holder.image.setBackgroundResource(searchAttemptedTests.get(position).getImage());
        } else {
            holder.image.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }
    @Override
    public int getCount() {
        return searchAttemptedTests.size();
    }
    @Override
    public Object getItem(int position) {
        return searchAttemptedTests.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }
    /**
     * Holds the row's views so getView skips repeated findViewById calls.
     */
    static class ViewHolder {
        TextView section, attempt;
        ImageView image;
    }
}
