/*
 * Feeds an ExpandableListView with text groups whose children each show HTML text and, when a
 * saved test exists, a resume button. children is indexed by group and then by child, and each
 * child is a list of strings whose first entry is the display text; childids has the same shape
 * with the test id first. The two longer constructors supply childids and set sec_const, and only
 * the five-argument one can set hideResumeButton. getGroupView and getChildView reuse rows through
 * holder objects stored as view tags. getChildView also asks the local database whether a
 * resume_test row matches the child's id.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> groups;

	private ArrayList<ArrayList<ArrayList<String>>> children;

	private boolean hideResumeButton = false;

	/**
	 * Stays null with the two-argument constructor, in which case getChildAlertId throws
	 * NullPointerException.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> childids =null;
	boolean sec_const=false;

	private Context mContext;
	LayoutInflater infalInflater ;
	public ExpandableAdapter(Context context, ArrayList<String> groups,
			List<ArrayList<ArrayList<String>>> children) {
		sec_const=false;
		this.mContext = context;
		this.groups = groups;
		// The List is cast to ArrayList, so callers must pass an ArrayList or construction throws
		// ClassCastException.
		this.children = (ArrayList<ArrayList<ArrayList<String>>>) children;
		infalInflater = LayoutInflater.from(context);
	}


	public ExpandableAdapter(Context context, ArrayList<String> groups,
			List<ArrayList<ArrayList<String>>> children,List<ArrayList<ArrayList<String>>> childid) {
		sec_const=true;
		this.mContext = context;
		this.groups = groups;
		this.children = (ArrayList<ArrayList<ArrayList<String>>>) children;
		this.childids = (ArrayList<ArrayList<ArrayList<String>>>) childid;
		infalInflater = LayoutInflater.from(context);
	}

	public ExpandableAdapter(Context context, ArrayList<String> groups,
							 List<ArrayList<ArrayList<String>>> children,List<ArrayList<ArrayList<String>>> childid, boolean hideResumeButton) {
		sec_const=true;
		this.mContext = context;
		this.groups = groups;
		this.children = (ArrayList<ArrayList<ArrayList<String>>>) children;
		this.childids = (ArrayList<ArrayList<ArrayList<String>>>) childid;
		infalInflater = LayoutInflater.from(context);
		this.hideResumeButton = hideResumeButton;
	}

	@Override
	public ArrayList<String> getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public String getChildAlertId(int groupPosition, int childPosition) {
		// Takes the first entry of the matching childids item; group 1, child 0 reads
		// childids.get(1).get(0).get(0).
		return childids.get(groupPosition).get(childPosition).get(0);
	}

	public String getChildAlertName(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition).get(0);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions, so they are unique only within one group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HoldViews holdViews = null;
		String group = getGroup(groupPosition);
		// The first time, inflate the row and store its views in a HoldViews tag; recycled rows
		// fetch that tag instead of calling findViewById again.
		if (convertView == null) {

			holdViews = new HoldViews();
			convertView = infalInflater.inflate(R.layout.group_parent,
					parent, false);
			holdViews.catGroup = (LinearLayout) convertView
					.findViewById(R.id.catgroup);
			holdViews.groupText = (TextView) convertView
					.findViewById(R.id.TextViewGroup);
			convertView.setTag(holdViews);
		} else {
			holdViews = (HoldViews) convertView.getTag();
		}
		CommonUtilities.setTypeface(mContext,holdViews.groupText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);

		holdViews.groupText.setText(group);
		CommonUtilities.setTypeface(mContext,holdViews.groupText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

		// Both branches set background, text colour and arrow, so a recycled row never keeps the
		// other state's look.
		if (isExpanded) {
			holdViews.catGroup.setBackgroundColor(Color.parseColor("#039bd6"));
			holdViews.groupText.setTextColor(Color.WHITE);
			holdViews.groupText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.expand_arrow, 0);
		} else {

			holdViews.catGroup.setBackgroundColor(Color.TRANSPARENT);
			holdViews.groupText.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.cate_arrow, 0);

			holdViews.groupText.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	class HoldViews {
		public LinearLayout catGroup;
		public TextView groupText;
	}

	class ChildViewHolder {
		public TextView childText;
		public Button resumeButton;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		try {
			ChildViewHolder holder;

			// Reads the first string of the child entry; an index out of range here is caught by
			// the outer handler.
			String childTextValue = (String) getChild(groupPosition,
					childPosition).get(0);

			if (convertView == null) {
				holder = new ChildViewHolder();

				convertView = infalInflater.inflate(R.layout.child,
						parent, false);
				holder.childText = (TextView) convertView
						.findViewById(R.id.textViewChild);

				holder.resumeButton = (Button) convertView.findViewById(R.id.resume_test_tp);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// With the two-argument constructor childids is null, so getChildAlertId throws and
			// this catch leaves the resume button's visibility as it was.
			try {
				// quotes in the id are doubled so they stay inside the SQL literal
				if (CommonUtilities.getDBObject(mContext).getFullCount("resume_test", "test_id like '"
								+ String.valueOf(getChildAlertId(groupPosition, childPosition)).replace("'", "''")
								+ "'") > 0) {
					// resume Test
					if(!hideResumeButton){
						// Shown only when hideResumeButton is false; any count above zero counts
						// as a saved test.
						holder.resumeButton.setVisibility(View.VISIBLE);
					}

				} else {
					holder.resumeButton.setVisibility(View.GONE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			CommonUtilities.setTypeface(mContext,holder.resumeButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

			// FROM_HTML_MODE_LEGACY needs Android N, so older versions use the single-argument
			// fromHtml.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

				holder.childText.setText(Html.fromHtml(childTextValue, Html.FROM_HTML_MODE_LEGACY));

			else

				holder.childText.setText(Html.fromHtml(childTextValue));
			CommonUtilities.setTypeface(mContext,holder.childText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
			CommonUtilities.setTypeface(mContext,holder.childText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
		}
		catch (Exception e){
			// Any failure while building the row makes the method return null instead of a view.
			convertView = null;
			return convertView;
		}
		return convertView;
	}

}
