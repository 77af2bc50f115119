/*
 * Shows a list of RemoveTestModel rows, each with the test's name and a remove icon. A row and its
 * ViewHolder are built only when no recycled view is offered. The icon image and the font are set
 * once at that point, and each bind after that sets only the name. The adapter adds no listeners;
 * the dialog that uses it attaches them to the icon.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.RemoveTestModel;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

/**
 * The stored tests offered for removal when the download limit is reached: the test name and a
 * remove icon (R.id.remove_tests) per row. The callers arm the icon of the tapped row and read the
 * row's RemoveTestModel through getItem.
 */
public class RemoveTestsAdapter extends BaseAdapter {

    Context context;
    ArrayList<RemoveTestModel> tests;
    LayoutInflater inflater;

    public RemoveTestsAdapter(Context context, ArrayList<RemoveTestModel> tests) {
        this.context = context;
        this.tests = tests;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tests.size();
    }

    @Override
    public RemoveTestModel getItem(int position) {
        return tests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; callers read the test through getItem, not through the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.remove_test_row, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.remove_test_name);
            holder.remove = (ImageView) convertView.findViewById(R.id.remove_tests);
            // The icon's image is set here, not in the layout, and only once per inflated row.
            holder.remove.setImageResource(R.drawable.search_close_icon);
            CommonUtilities.setTypeface(context, holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the name is set again on reuse, so anything a caller set on a recycled row's icon
        // view stays on it when that view shows another test.
        holder.name.setText(tests.get(position).getTestName());
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        ImageView remove;
    }
}
