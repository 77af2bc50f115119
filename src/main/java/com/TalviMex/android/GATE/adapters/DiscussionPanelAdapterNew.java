/*
 * Lists discussion topics, each row showing a title, a post count, a share icon and an HTML
 * description. The item list is a static field that the constructor replaces, so every instance
 * shares the list of the most recently built adapter. Tapping a row opens DiscussionPostPageNew
 * with the topic's id, description and title as extras. Tapping the share icon opens a system
 * chooser with a plain-text invitation built from the topic's title and URL.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.classes.DiscussionPostPageNew;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.DiscussionPanelHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;

public class DiscussionPanelAdapterNew extends BaseAdapter {

    Context mContext;
    LayoutInflater inflater;
    /**
     * This list is static and the constructor replaces it, so creating a new adapter drops the
     * items of any earlier one.
     */
    public static ArrayList<DiscussionPanelHandler> objects;


    public DiscussionPanelAdapterNew(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(this.mContext);
        objects = new ArrayList<>();
    }

    public void add(DiscussionPanelHandler Info){
        objects.add(Info);
        // Refreshes the list so the new topic shows at once.
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        MyViewHolder holder;

        // Inflates a row only when there is none to recycle, and caches its views in the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.discussion_panel_content, viewGroup, false);
            holder = new MyViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (MyViewHolder) v.getTag();
        }

        // Declared final so the click listeners below can use this row's topic.
        final DiscussionPanelHandler handler = (DiscussionPanelHandler) getItem(i);

        holder.title.setText(handler.getTitle());
        holder.total_post.setText("Total Posts "+handler.getTotalPost());
        holder.share_post.setText(mContext.getString(R.string.share_icon));
        holder.share_post.setTextColor(ContextCompat.getColor(mContext, R.color.share_icon_color));
        // Draws the share glyph string from the icon font instead of an image.
        holder.share_post.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        // Html.fromHtml with a mode flag exists only from API 24 on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.title_desc.setText(Html.fromHtml(handler.getDescription(),Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.title_desc.setText(Html.fromHtml(handler.getDescription()));
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id, the raw HTML description and the title go along as extras for the post
                // page.
                Intent ii = new Intent(mContext, DiscussionPostPageNew.class);

                ii.putExtra("discussion_id", handler.getID());
                ii.putExtra("description",handler.getDescription());
                CommonUtilities._Log(CommonUtilities.logs.e, "discussion id", "id= " + handler.getID());
                ii.putExtra("discussion_topic", handler.getTitle());
                mContext.startActivity(ii);
            }
        });

        holder.share_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_text));
                        // The message is the invitation text followed by the topic title and the
                        // handler's URL, one per line.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just joined a Discussion Group.\n"+"Want to join for better exam prep?"+"\n"+"Topic:"+handler.getTitle()+"\n"+"Link:"+handler.getUrl()+"\nJoin Now!" );
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // createChooser lets the user pick which app receives the ACTION_SEND
                        // text.
                        mContext.startActivity(Intent.createChooser(shareIntent,"Share Via"));
                    }
                });

        return v;
    }


    static class MyViewHolder {
        CustomTextviews share_post;
        TextView title, title_desc, total_post;
        RelativeLayout parent;


        public MyViewHolder(View v) {

            this.parent = (RelativeLayout) v.findViewById(R.id.parent);
            this.share_post = (CustomTextviews) v.findViewById(R.id.share_post);

            this.title = (TextView) v.findViewById(R.id.title);
            this.title_desc = (TextView) v.findViewById(R.id.title_desc);
            this.total_post = (TextView) v.findViewById(R.id.total_post);
        }
    }
}
