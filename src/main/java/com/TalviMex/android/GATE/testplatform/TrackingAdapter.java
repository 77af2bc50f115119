/*
 * List adapter that binds SaveCurrentState items to rowdialog rows: the section name and attempt
 * string are rendered as HTML, and a drawable resource, when set, fills the mark view. Rows are
 * recycled through a ViewHolder kept in each view's tag. In the attempt HTML, image sources are
 * looked up as drawable resource names in the app's package, so an attempt string can embed icons.
 * The list is held by reference, so changes made by the caller show up after the adapter is
 * refreshed.
 */
package com.TalviMex.android.GATE.testplatform;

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
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class TrackingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Context c;
    public static final String TAG = "TrackingAdapter";

    private ArrayList<SaveCurrentState> searchAttemptedTests;

    /**
     * The caller's list is kept as is, not copied; a null list would fail on the first getCount.
     */
    public TrackingAdapter(Context context, ArrayList<SaveCurrentState> results) {
        searchAttemptedTests = results;
        inflater = LayoutInflater.from(context);
        this.c = context;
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
        // The id is just the position, so it does not stay tied to an item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdialog, null);
            holder = new ViewHolder();
            holder.section = (TextView) convertView.findViewById(R.id.diagtext1);
            holder.attempt = (TextView) convertView.findViewById(R.id.diagtext2);
            holder.image = (ImageView) convertView.findViewById(R.id.markview);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Typefaces are applied on every bind, recycled rows included.
        CommonUtilities.setTypeface(c,holder.section, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(c,holder.attempt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        // API 24 and later use the flagged fromHtml overloads; older versions use the overloads
        // without a mode flag.
        if (Build.VERSION.SDK_INT >= 24) {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName(), Html.FROM_HTML_MODE_LEGACY));
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(), Html.FROM_HTML_MODE_LEGACY,new Html.ImageGetter(){
                @Override
                public Drawable getDrawable(String source) {
                    Drawable d;
                    // Turns an image source name into a drawable id in this package; getIdentifier
                    // returns 0 when no such drawable exists.
                    int id = c.getResources().getIdentifier(source, "drawable", c.getPackageName());
                    // Returning null for an unknown name leaves the image to Html's default
                    // handling instead of calling getDrawable with id 0.
                    if (id == 0) return null;
                    d = ContextCompat.getDrawable(c,id);
                   // Bounds are set to the drawable's own size because a drawable with empty
                   // bounds draws nothing in the text.
                   d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            }, null));
        } else {
            holder.section.setText(Html.fromHtml(searchAttemptedTests.get(position).getSectionName()));
            // Logs the raw attempt string, but only on the pre-24 path.
            CommonUtilities._Log(CommonUtilities.logs.e, " attempt ", " "+ searchAttemptedTests.get(position).getAttempt());
            holder.attempt.setText(Html.fromHtml(searchAttemptedTests.get(position).getAttempt(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Drawable d ;
                    CommonUtilities._Log(CommonUtilities.logs.e, " attempt TESTING ", " "+ source);
                    int id = c.getResources().getIdentifier(source, "drawable", c.getPackageName());
                    CommonUtilities._Log(CommonUtilities.logs.e, " attempt TESTING ", " "+ source + " d "+id);
                    if (id == 0) return null;
                    d = ContextCompat.getDrawable(c,id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                   return d;
                }
            }, null));
        }
        // A nonzero image id is used as the mark view's background.
        if(searchAttemptedTests.get(position).getImage() != 0){
            holder.image.setBackgroundResource(searchAttemptedTests.get(position).getImage());
        }
        else {
            // White is set explicitly so a recycled row does not keep the previous item's icon.
            holder.image.setBackgroundColor(Color.WHITE);
        }
         return convertView;
    }

    static class ViewHolder {
        TextView section;
        TextView attempt;
        ImageView image;
    }

}
