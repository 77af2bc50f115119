/*
 * Backs two kinds of list on the generate-new-test screen. The main-list constructor gives
 * single-choice radio rows for main categories. The other constructor gives one drill-down level
 * of checkbox rows, where tapping a row asks the listener to open the next level. Per-row checked
 * flags live in saveCheckBox, seeded from testGen for this file and screen and saved back before
 * drilling down. Checking a row also updates the static GenNewTest.cids/cnames lists and the
 * zero-padded count shown in GenNewTest.selected.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.fragments.GenNewTest;
import com.TalviMex.android.GATE.listener.OnTestGeneratorListItemSelected;
import com.TalviMex.android.GATE.model.Xml_Item_Data;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

/**
 *  Displays list of exams, Subject categories and subcategories in the generate new test page.
 *  This can also handles the check box selections and hiding/Showing drop down icons.
 */
public class ListAdapter extends BaseAdapter implements ViewPager.OnPageChangeListener {
	/**
	 * Row data in display order; each position indexes both this list and saveCheckBox.
	 */
	public ArrayList<Xml_Item_Data> tagData;
	Context mContext;
	/**
	 * Static, so every construction through the first constructor replaces filePassed for all
	 * instances, and fileName carries over from one screen to the next.
	 */
	static String fileName, filePassed;
	GenNewTest testGen;
	/**
	 * One flag per row, created only by the first constructor; it stays null in main-list mode,
	 * which never reads it.
	 */
	public boolean saveCheckBox[];
	/**
	 * selectedIndex of -1 matches no position, so until setSelectedIndex is called radio state
	 * comes only from the stored preference.
	 */
	int currentScreen = 0, selectedIndex = -1;
	boolean mainListType = false, selectStatus = false;
	OnTestGeneratorListItemSelected listener;

	public ListAdapter(Context mContext, String filePassed,
			ArrayList<Xml_Item_Data> tagData, int currentScreen,
			OnTestGeneratorListItemSelected listener, GenNewTest testGen) {
		super();
		this.tagData = tagData;
		this.testGen = testGen;
		this.mContext = mContext;
		this.currentScreen = currentScreen;
		ListAdapter.filePassed = filePassed;

		this.listener = listener;
		// A new boolean array is all false, which is the state kept when nothing has been saved
		// yet.
		saveCheckBox = new boolean[tagData.size()];

		try {
			ArrayList<Boolean> tempState = testGen.getChecked(filePassed,
					currentScreen);

			// If tempState is null or shorter than the row count, an exception lands in the catch,
			// which clears every flag again, so a partial copy never survives.
			if (testGen.saveCheckState.size() > 0) { // If atleast one list and
														// its values checked
				for (int x = 0; x < saveCheckBox.length; x++) { // Copy the
																// checked state
																// of the
																// category
																// list
					saveCheckBox[x] = tempState.get(x);
				}
			}
		} catch (Exception e) {
			// If no category list available just set the values to false which
			// is full of 0's array
			if (testGen.saveCheckState.size() > 0) { // If atleast one list and
														// its values checked
				for (int x = 0; x < saveCheckBox.length; x++) {
					saveCheckBox[x] = false;
				}
			}
		}
	}

	class ViewHolder {
		TextView listItem, listItemId;
		CustomTextviews navigation_icon;
		RelativeLayout mainItemData, genRowCont;
		CheckBox checkItem;
		CheckedTextView cTextView;
		RadioButton radioItem;
	}

	/**
	 * Main-list mode leaves testGen, listener and saveCheckBox null, so only the radio branch of
	 * getView may run.
	 */
	public ListAdapter(Context context, ArrayList<Xml_Item_Data> tagData) {
		super();
		this.mContext = context;
		this.tagData = tagData;
		mainListType = true;
	}

	@Override
	public int getCount() {
		return tagData.size(); // returns total of items in the list
	}

	@Override
	public Object getItem(int position) {
		return tagData.get(position); // returns list item at the specified
										// position
	}

	@Override
	public long getItemId(int position) {
		return position; // returns list item position
	}

	/**
	 * To set radio button selection
	 */
	public void setSelectedIndex(int index, boolean check) {
		selectedIndex = index;
		selectStatus = check;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		LayoutInflater inflater = LayoutInflater.from(mContext);

		if (!mainListType) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gen_row, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.mainItemData = (RelativeLayout) convertView
						.findViewById(R.id.mainItemData);
				viewHolder.genRowCont = (RelativeLayout) convertView
						.findViewById(R.id.gen_row_container);

				viewHolder.navigation_icon = (CustomTextviews) convertView
						.findViewById(R.id.navigation_icon);

				viewHolder.listItem = (TextView) convertView
						.findViewById(R.id.listText);
				viewHolder.listItemId = (TextView) convertView
						.findViewById(R.id.saveId);
				viewHolder.checkItem = (CheckBox) convertView
						.findViewById(R.id.listCheckBox);

				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			// Whichever row is bound at position 0 last is published to GenNewTest's static
			// fields; with recycling this may be a different view each time.
			if (position == 0) {
				GenNewTest.cb = viewHolder.checkItem;
				GenNewTest.listText = viewHolder.listItem;
				GenNewTest.navy_icon = viewHolder.navigation_icon;
			}

			viewHolder.navigation_icon.setCustomTypeface(
					CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

			// A row shows the drill-down icon only when its next-level array has a non-zero
			// length.
			if (tagData.get(position).getJsonarrnextlevel().length() <= 0) {
				viewHolder.navigation_icon.setVisibility(View.GONE);
			} else
				viewHolder.navigation_icon.setVisibility(View.VISIBLE);

			viewHolder.mainItemData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A checked row cannot be opened; its subcategories are covered by the parent
					// being added.
					if (saveCheckBox[position]) {
						CommonUtilities.showToast(mContext, mContext
								.getString(R.string.cat_already_added));
						return;
					}
					/* Save the state of adapter */
					ArrayList<Boolean> checkState = new ArrayList<Boolean>();
					for (int x = 0; x < tagData.size(); x++)
						checkState.add(x, saveCheckBox[x]);
					testGen.setCheckedValue(filePassed, currentScreen,
							checkState);

					String listId = tagData.get(position).getListItemId();
					// On screen 0 of "catlist", tapping an item with id 12 sets fileName to "12";
					// deeper screens reuse the value set on screen 0.
					if (currentScreen == 0 && filePassed.contains("catlist")) {
						fileName = tagData.get(position).getListItemId();
					} else if (currentScreen == 0
							&& !filePassed.contains("catlist")) {
						fileName = filePassed;
					}

					if (tagData.get(position).getJsonarrnextlevel().length() <= 0) {
						CommonUtilities.showToast(mContext,
								mContext.getString(R.string.no_subcat_found));
						return;
					}
					String title = tagData.get(position).getListItemText();
					// The next level gets index currentScreen + 1 plus the tapped row's own
					// next-level array.
					listener.nextScreen(currentScreen + 1, title, fileName,
							listId, tagData.get(position)
									.getJsonarrnextlevel());
				}
			});

			// The anonymous listener needs a final reference to this row's holder.
			final ViewHolder holder = viewHolder;

			// This listener is attached before the setChecked call at the end of getView, so
			// binding a recycled view whose check state differs also fires it, with this row's
			// position.
			viewHolder.checkItem
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							/*
							 * if Parent category added and trying to add its
							 * sub category
							 */
							if (GenNewTest.cnames.contains(filePassed)
									&& !filePassed.equalsIgnoreCase("catlist")) {
								CommonUtilities.showToast(mContext,
										mContext.getString(R.string.parent_added));
								holder.checkItem.setChecked(false);
								return;
							}

							// Both the adapter flag and the model item record the new state.
							saveCheckBox[position] = isChecked;
							tagData.get(position).setListItemCheckedValue(
									isChecked);
							if (isChecked) {
								holder.genRowCont.setBackgroundColor(Color.rgb(
										238, 238, 238));
								holder.navigation_icon.setVisibility(View.GONE);
								// The id/name pair is appended unless both are already present.
								if (!(GenNewTest.cids.contains(tagData
										.get(position).getListItemId())
										&& GenNewTest.cnames.contains(tagData
												.get(position).getListItemText()))) {
									GenNewTest.cids
											.add(tagData.get(position)
													.getListItemId());
									GenNewTest.cnames.add(tagData.get(position)
											.getListItemText());
								}
								// The listener is told the checked item's text, id and screen.
								listener.removePage(tagData.get(position)
										.getListItemText(), tagData
										.get(position).getListItemId(),
										currentScreen);
							} else {
								holder.genRowCont.setBackgroundColor(Color.TRANSPARENT);
								holder.navigation_icon.setVisibility(tagData.get(position)
										.getJsonarrnextlevel().length() <= 0 ? View.GONE
										: View.VISIBLE);
								// Removes the first matching id and name from the shared lists.
								try {
									GenNewTest.cids.remove(tagData.get(position)
											.getListItemId());
									GenNewTest.cnames.remove(tagData.get(position)
												.getListItemText());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// With no names, the counter is cleared and hidden. Otherwise a count
							// below 10 gets a leading zero, so 3 shows "03" and 12 shows "12".
							if (GenNewTest.cnames.size() == 0) { // If no values
																	// in the
																	// list
																	// then
																	// hide the
																	// textview
																	// and reset
																	// the text
																	// values
								GenNewTest.selected.setText("");
								GenNewTest.selected.setVisibility(View.GONE);
							} else { // If atleast one category added then
										// update the quantity
								GenNewTest.selected.setVisibility(View.VISIBLE);
								if (GenNewTest.cnames.size() < 10) // If
																	// quantity
																	// has only
																	// one digit
																	// then add
																	// 0 in
																	// prefix
									GenNewTest.selected
											.setText("0"
													+ GenNewTest.cnames.size());
								else
									// else leave as its two digit
									GenNewTest.selected
											.setText(""
													+ GenNewTest.cnames.size());

							}
						}
					});

			String listValue = tagData.get(position).getListItemText();
			String listValueId = tagData.get(position).getListItemId();

			viewHolder.listItem.setText(listValue);
			viewHolder.listItemId.setText(listValueId);

			CommonUtilities.setTypeface(mContext, viewHolder.listItem,
					CommonUtilities.VIEW_TYPE.TEXTVIEW,
					CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
			CommonUtilities.setTypeface(mContext, viewHolder.listItemId,
					CommonUtilities.VIEW_TYPE.TEXTVIEW,
					CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

			// The shared id list takes precedence, so a category added elsewhere shows checked
			// even if this level's flag is false.
			if (GenNewTest.cids.contains(listValueId))
				viewHolder.checkItem.setChecked(true);
			else
				viewHolder.checkItem.setChecked(saveCheckBox[position]);
		} else { // If List Type to display main category
			// Main-list rows are inflated fresh on every call; convertView is not reused.
			convertView = inflater.inflate(R.layout.main_cat_list_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.listItem = (TextView) convertView
					.findViewById(R.id.list_item_text);
			viewHolder.radioItem = (RadioButton) convertView
					.findViewById(R.id.single_selection);
			convertView.setTag(viewHolder);

			// The stored id is compared with the item's text, trimmed and case-insensitive.
			String mainCatId = SharedPrefManager.getPrefVal(mContext,
					"main_cat_id");

			// An explicit selection decides its own position, and can even uncheck it when
			// selectStatus is false; only other positions fall back to the preference match.
			if (selectedIndex == position) { // If the item is selected in the
												// list view then set radio
												// button checked
				viewHolder.radioItem.setChecked(selectStatus);
			} else if (mainCatId.trim().equalsIgnoreCase(
					tagData.get(position).getListItemText().trim())) {
				viewHolder.radioItem.setChecked(true);
			} else {
				// Otherwise if the selected item in any other list view is not
				// current then set checked to false
				viewHolder.radioItem.setChecked(false);
			}

			viewHolder.listItem.setText(tagData.get(position).getListItemText());
		}

		return convertView;
	}

	/**
	 * The page-change callbacks do nothing.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
}
