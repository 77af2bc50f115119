package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

/**
 * Menu rows in two modes. The array constructor can show checkboxes (listcat); the ArrayList
 * constructor shows only navigation arrows.
 */
public class MenuList extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;

    ArrayList<String> checkedItems;
    ArrayList<String> menuItemsList;
    ArrayList<Integer> checkedItemPosition;
    boolean listcat = false, list = false;
    int images[], drawabl = 0, color;
    int sdk = Build.VERSION.SDK_INT;
    /**
     * Row strips cycle through these six colours by position.
     */
    int colors[] = {R.color.strip1, R.color.strip2, R.color.strip3, R.color.strip4, R.color.strip5, R.color.strip6};

    String menuItems[];

    /**
     * Constructor of the class
     *
     * @param context  the context
     * @param images   array of images
     * @param text     array of menu items
     * @param drawabl  id of the drawable if need to change
     * @param color    text color of the items
     * @param listcat  set true for category list
     */
    public MenuList(Context context, int images[], String[] text, int drawabl, int color, boolean listcat) {
        this.list = false;
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.images = images;
        this.menuItems = text;
        this.drawabl = drawabl;
        this.color = color;
        this.listcat = listcat;

        // Both lists grow and shrink together, so index i in one matches index i in the other.
        checkedItems = new ArrayList<String>();
        checkedItemPosition = new ArrayList<Integer>();
    }

    /**
     * Constructor of the class
     *
     * @param context the context
     * @param images  array of images
     * @param text    arraylist of menu items
     * @param drawabl id of the drawable if need to change
     * @param color   text color of the items
     */
    public MenuList(Context context, int images[], ArrayList<String> text, int drawabl, int color) {
        // In list mode menuItems, checkedItems and checkedItemPosition stay null; only the arrow
        // rows may be used.
        this.list = true;

        menuItemsList = text;

        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.images = images;
        this.drawabl = drawabl;
        this.color = color;
    }

    @Override
    public int getCount() {
        if (list)
            return menuItemsList.size();
        else
            return menuItems.length;
    }

    static class Holder {
        RelativeLayout relParent;
        CustomTextviews item, navy_arrow;
        CheckBox cBox;
    }

    /**
     * Gets the list position of a checked item
     *
     * @param position the index in the checked list
     * @return the list position of the item
     */
    public int getCheckedItemPosition(int position) {
        // The argument is an index into the checked lists, not an adapter position.
        return checkedItemPosition.get(position);
    }

    /**
     * Provides total number of checked items by the user
     *
     * @return size of checked list
     */
    public int totalCheckedItems() {
        return checkedItems.size();
    }

    /**
     * Gets the value of the checked item
     *
     * @param position the position of the checked item
     * @return the value of the item
     */
    public String getCheckedValue(int position) {
        return checkedItems.get(position);
    }

    /**
     * Gets the value of the item selected
     *
     * @param position the position of the item selected
     * @return the value of the item
     */
    public String getItemText(int position) {
        // Array mode only; menuItems is null in list mode.
        return menuItems[position];
    }

    @Override
    public Object getItem(int position) {
        if (list) {
            return menuItemsList.get(position);
        } else
            return menuItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the XML view for each and every item in the list
     *
     * @param position    position of the item for which the row needs to draw
     * @param convertView view object of the row
     * @param parent      parent view group
     *
     * @return            convertView element to set the view for each item in the list
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The font asset is loaded again on every call to getView.
        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/webly.ttf");

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.menurow, parent, false);

            holder = new Holder();

            holder.relParent = (RelativeLayout) convertView.findViewById(R.id.relRowParent);
            holder.item = (CustomTextviews) convertView.findViewById(R.id.menuite);
            holder.cBox = (CheckBox) convertView.findViewById(R.id.itemCheck);
            holder.navy_arrow = (CustomTextviews) convertView.findViewById(R.id.navy_arrow);

            /* Its a category list */
            if (listcat) {
                holder.cBox.setVisibility(View.VISIBLE);
                holder.navy_arrow.setVisibility(View.INVISIBLE);

                holder.cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Object tag = buttonView.getTag();
                        if (tag == null)
                            return;
                        int pos = (Integer) tag;
                        if (isChecked) {
                            checkedItemPosition.add(pos);
                            checkedItems.add(menuItems[pos]);
                        } else {
                            // Remove the category from the list
                            for (int x = checkedItems.size() - 1; x >= 0; x--)
                                if (menuItems[pos].equalsIgnoreCase(checkedItems.get(x))) {
                                    checkedItems.remove(x);
                                    checkedItemPosition.remove(x);
                                }

                            checkedItems.trimToSize();
                            checkedItemPosition.trimToSize();
                        }
                    }
                });

            } else {
                holder.cBox.setVisibility(View.INVISIBLE);
                holder.navy_arrow.setVisibility(View.VISIBLE);
                holder.navy_arrow.setText(mContext.getString(R.string.navigation_icon));
                holder.navy_arrow.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,
                        Typeface.NORMAL);
            }

            // Only non-zero values are applied; otherwise the layout's text colour stays.
            if (color != 0) {
                holder.item.setTextColor(color);
            }

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (listcat) {
            holder.cBox.setTag(null);
            holder.cBox.setChecked(checkedItemPosition.contains(position));
            holder.cBox.setTag(position);
        }

        // When images is given, it needs an entry for every position.
        if (images != null) {
            holder.item.setCompoundDrawablesWithIntrinsicBounds(images[position],
                    0, 0, 0);
            holder.item.setCompoundDrawablePadding(5);

        }

        holder.item.setTypeface(face);

        // A non-null menuItemsList means list mode.
        if (menuItemsList != null)
            holder.item.setText(menuItemsList.get(position));
        else
            holder.item.setText(menuItems[position]);

        holder.item.setGravity(Gravity.CENTER_VERTICAL);

        if (drawabl > 0)
            holder.relParent.setBackgroundResource(drawabl);

        if (position % 2 == 0)
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
        else
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));

        // Position 7 gives 7 % 6 = 1, so that row uses strip2.
        int newid = position % 6;
        if (drawabl <= 0)
            holder.relParent.setBackgroundColor(ContextCompat.getColor(mContext, colors[newid]));

        return convertView;
    }

}
