/*
 * Supplies the rows of a navigation drawer list: the constructor builds a label list and a
 * parallel icon array once, and getView pairs them by position in a recycled row layout. Which
 * labels appear depends on a stored integer preference that is read only at construction, so a
 * later change to that preference shows only in a newly built adapter. getCount follows the label
 * list, so every position it reports must also be a valid index into the icon array.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends BaseAdapter{
	
	// Declare Variables
	Context context;
	int[] item_icons;
	ArrayList<String> nav_items;
	LayoutInflater inflater;
	
	public NavigationDrawerAdapter(Context context)
	{
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		nav_items = new ArrayList<>();
		nav_items.add("My Products");
		nav_items.add("Plans & Pricing");
		
		// "Refer a Friend" is inserted at index 2 only when the show_refer preference is non-zero.
		// Its icon sits at index 2 of the longer array, so both lists stay the same length (10 or
		// 11) and aligned. Adding or reordering an item means editing the labels and both icon
		// arrays together.
		if(SharedPrefManager.getIntPrefVal(context, "show_refer") == 0)
			item_icons = new int[]{R.drawable.my_products_icon, R.drawable.plan_pricing, R.drawable.bell, 
					R.drawable.feedback_icon, R.drawable.contact_us, R.drawable.settings_icon, R.drawable.already_friends, R.drawable.discussion_icon, R.drawable.offline, R.drawable.logout_icon};
		else{
			nav_items.add("Refer a Friend");
			item_icons = new int[]{R.drawable.my_products_icon, R.drawable.plan_pricing, R.drawable.refer_friend_icon, 
					R.drawable.bell, R.drawable.feedback_icon, R.drawable.contact_us, R.drawable.settings_icon, R.drawable.already_friends, R.drawable.discussion_icon, R.drawable.offline, R.drawable.logout_icon};
		}
		
		nav_items.add("Exam Alerts");
		nav_items.add("Feedback");
		nav_items.add("Contact Us");
		nav_items.add("Settings");
		nav_items.add("My Friends");
		nav_items.add("Discussions");
		nav_items.add("My Offline Tests");
		nav_items.add("Logout");
	}
	
	@Override
	public int getCount() {
		return nav_items.size();
	}

	@Override
	public Object getItem(int position) {
		return nav_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions; the list is built once in the constructor and never
		// changed, so ids stay stable for the adapter's life.
		return position;
	}

	// View Holder Class
	class ViewHolder{
		CustomTextviews nav_item_name;
		ImageView nav_item_icon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// two child views are cached in a ViewHolder tag; later calls reuse that tag and skip the
		// findViewById lookups.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.navigation_drawer_row, parent, false);
			holder = new ViewHolder();
			holder.nav_item_name =  (CustomTextviews) convertView.findViewById(R.id.item_name);
			holder.nav_item_icon = (ImageView)convertView.findViewById(R.id.item_icon);
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Forced visible on every bind, so a recycled row shows whatever state it arrived in.
		convertView.setVisibility(View.VISIBLE);
		holder.nav_item_name.setText(nav_items.get(position));		
		// Uses the same position for the icon as for the label: with the preference set there are
		// 11 labels and 11 icons, and position 2 gets the refer icon.
		holder.nav_item_icon.setImageResource(item_icons[position]);
		return convertView;
	}

}
