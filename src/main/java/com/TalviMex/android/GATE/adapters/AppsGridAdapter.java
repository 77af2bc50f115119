package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.model.ReferFriendHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.List;

/**
 * Grid of share targets on ReferToFriend: each cell shows the target's icon and label. The package
 * list and the handler list are filled together by the caller, so one position means the same
 * target in both.
 */
public class AppsGridAdapter extends BaseAdapter {

    Context context;
    List packageList;
    List<ReferFriendHandler> model;
    LayoutInflater inflater;

    public AppsGridAdapter(Context context, List packageList, List<ReferFriendHandler> model) {
        this.context = context;
        this.packageList = packageList;
        this.model = model;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return model.size();
    }

    /**
     * The package name of the target at this position ("copy.text" for the clipboard entry).
     */
    @Override
    public Object getItem(int position) {
        return packageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.apps_grid_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            CommonUtilities.setTypeface(context, holder.name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(model.get(position).getImageId());
        holder.name.setText(model.get(position).getNamelist());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
