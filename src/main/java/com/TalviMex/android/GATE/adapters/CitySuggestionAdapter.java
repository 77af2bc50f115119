/*
 * Adapts a list of CityHandler objects to one-line rows, each showing the city's name. The adapter
 * keeps the caller's list itself rather than a copy, so changes to that list appear only after the
 * caller calls notifyDataSetChanged. Each row caches its TextView as the view's tag, so reused
 * rows skip the lookup.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.CityHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

/**
 * City suggestions under the city field of MyFriendsFilter, one name per row. getItem returns the
 * CityHandler, whose id the screen keeps as the chosen filter.
 */
public class CitySuggestionAdapter extends BaseAdapter {

    Context context;
    ArrayList<CityHandler> cities;
    LayoutInflater inflater;

    public CitySuggestionAdapter(Context context, ArrayList<CityHandler> cities) {
        this.context = context;
        this.cities = cities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public CityHandler getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the city's own id, not the row position, so the id argument of an AdapterView
        // click already names the chosen city.
        return cities.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        // A new row is inflated and its font set only here; a recycled row keeps the font from
        // when it was first built.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.city_suggestion_row, parent, false);
            name = (TextView) convertView.findViewById(R.id.city_suggestion_name);
            CommonUtilities.setTypeface(context, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            // The TextView itself serves as the tag, since a row has only one view to cache.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(cities.get(position).getName());
        return convertView;
    }
}
