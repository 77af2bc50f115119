/*
 * Lists the user's subscription packs, one row each, with the name, activation and validity dates
 * and a wrapped set of category tags, plus a Details/Hide toggle whose state is stored on the
 * SubsriptionHandler item. It also swaps categories: showCatDialog shows the two category slots
 * saved in SharedPrefManager, and tapping a slot passes that slot's keys to changeCategoryServer.
 * That method saves its inputs in fields and posts the change to update_category. The reply comes
 * back through getWebResponse, which reads those fields, rewrites the cat1/cat2 preferences from
 * the server's list and restarts NewDashboard. Both bind and the reply cast the context to
 * Activity, so it must be one.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.fragments.MyProductFragment;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.MyProductsCatTagHandler;
import com.TalviMex.android.GATE.model.SubsriptionHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductsAdapter extends RecyclerView.Adapter<MyProductsAdapter.ProductViewHolder> implements OnWebServiceResult {

    Context context;
    ArrayList<SubsriptionHandler> handler;
    /**
     * One list for the whole adapter, cleared on every bind, so it only ever holds the categories
     * of the pack bound last.
     */
    List<MyProductsCatTagHandler> mModels;
    /**
     * Created by showCatDialog and dismissed in changeCategoryServer, so the dialog has to be
     * shown before that method runs.
     */
    Dialog alert;
    /**
     * Kept after the request so a JSON failure in getWebResponse can include the sent form in its
     * error report.
     */
    FormBody.Builder parameters;
    /**
     * 0 when the first category slot is tapped and 1 for the second.
     */
    int pos;
    /**
     * Carry the request from changeCategoryServer to getWebResponse: the tapped slot's preference
     * keys, the old id, and the new id and name.
     */
    String old_cat,new_cat,new_cat_name,old_cat_pref_id,old_cat_pref_name;

    public MyProductsAdapter (Context activity, ArrayList<SubsriptionHandler> data) {
        this.context = activity;
        this.handler = data;
        mModels = new ArrayList<MyProductsCatTagHandler>();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_subscription_row, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder,final int position) {

        // Holders are recycled, so each bind overwrites every field from the item at this
        // position.
        holder.pack_name.setText(handler.get(position).getPackName());
        holder.activationDate.setText(handler.get(position).getPackActivationDate());
        holder.validDate.setText(handler.get(position).getPackValidationDate());



        // Clears the tag rows left by the previous pack. After removeAllViews the child count is
        // zero, so the first empty row is always added.
        holder.tagViews.removeAllViews();
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (holder.tagViews.getChildCount() <= 0)
            holder.tagViews.addView(ll);

        // One params object is shared by all tags. Its 5px margin on each side adds 10 to each
        // tag's width in the fit test below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        // The screen width in pixels is the space each tag row may fill. The cast fails if the
        // context is not an Activity.
        WindowManager wm = ((Activity) context).getWindowManager();
        int width = -1;
        // Display.getSize is used from API 13; older devices read widthPixels from DisplayMetrics.
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }

        try {
            JSONArray catDetails = handler.get(position).getCatDetails();
            mModels.clear();
            // The "unlocked categories" label is shown only when the pack has at least one
            // category.
            if(catDetails.length() == 0){
                holder.cat_unlocked.setVisibility(View.GONE);
            }
            else{
                holder.cat_unlocked.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < catDetails.length(); i++) {
                // Every entry needs "name" and "cat_id"; a missing key throws a JSONException,
                // which the outer catch absorbs, ending tag building for this row.
                final JSONObject childObj = catDetails.getJSONObject(i);
                MyProductsCatTagHandler inst = new MyProductsCatTagHandler();
                inst.setName(childObj.getString("name"));
                inst.setId(childObj.getString("cat_id"));
                mModels.add(inst);
                final String name = childObj.getString("name");
                childObj.getString("cat_id");
                // Rows are tried in order, with a fresh TextView built for each try. A row takes
                // the tag while the width left is at least the tag's width, margins included;
                // otherwise a new row is started after the last one.
                for (int j = 0; j < holder.tagViews.getChildCount(); j++) {
                    LinearLayout row = (LinearLayout) holder.tagViews.getChildAt(j);
                    TextView tv = new TextView(context);
                    CommonUtilities.setTypeface(context, tv, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                    tv.setText(name);
                    tv.setLayoutParams(params);
                    tv.setPadding(10, 5, 10, 5);
                    tv.setBackgroundColor(Color.rgb(238, 238, 238));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Measuring with 0, which is MeasureSpec.UNSPECIFIED, gives each view its
                    // natural size. For example, with width 1080 and a tag text of 190, tag_width
                    // is 200: a row measured at 800 keeps the tag (280 >= 200), while a row at 900
                    // leaves only 180.
                    row.measure(0, 0);
                    tv.measure(0, 0);
                    int tag_width = tv.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                    try {
                        // place the tag in the current row if it still fits, otherwise start a new row
                        if (width - row.getMeasuredWidth() >= tag_width) {
                            row.addView(tv);
                            row.invalidate();
                            break;
                        } else {
                            // A tag that doesn't fit an earlier row moves on to the next one; a
                            // new row is opened only once the last row has also failed.
                            if (j == holder.tagViews.getChildCount() - 1) {
                                if (width - row.getMeasuredWidth() < tag_width) {
                                    ll = new LinearLayout(context);
                                    ll.setOrientation(LinearLayout.HORIZONTAL);
                                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    ll.addView(tv);
                                    holder.tagViews.addView(ll);
                                    ll.invalidate();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }
        holder.tagViews.invalidate();

        // Restores the toggle from the item, because the recycled holder may still show another
        // pack's state.
        if(handler.get(position).getVisibility()) {
            holder.packDetails.setVisibility(View.VISIBLE);
            holder.detail.setText("Hide");
        }else{
            holder.packDetails.setVisibility(View.GONE);
            holder.detail.setText("Details");
        }
        CommonUtilities.setTypeface(context, holder.detail,CommonUtilities.VIEW_TYPE.BUTTON,CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button text decides the direction: "Details" in any case expands, anything
                // else collapses. The state is saved on the item, and notifyDataSetChanged rebinds
                // every row so onBindViewHolder applies it again.
                if(holder.detail.getText().toString().equalsIgnoreCase("DETAILS")) {
                    holder.detail.setText("Hide");
                    holder.packDetails.setVisibility(View.VISIBLE);
                    handler.get(position).setVisibility(true);
                    notifyDataSetChanged();
                }
                else {
                    holder.detail.setText("Details");
                    holder.packDetails.setVisibility(View.GONE);
                    handler.get(position).setVisibility(false);
                    notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Builds the category swap dialog. The pack's cat_id and name are copied into finals so both
     * slot listeners can pass them on as the new category.
     */
    void showCatDialog(String cat_id, String cat_name){
        LayoutInflater inflater;
        final String cat_id1 = cat_id;
        final String cat_name1 = cat_name;

        alert = new Dialog(context);
        inflater = LayoutInflater.from( context );

        View subview = inflater.inflate(R.layout.my_products_cat_dialog, null);

        View v_live = subview.findViewById(R.id.dialog_view_title);
        CustomTextviews cross = (CustomTextviews) v_live.findViewById(R.id.cross_icon);
        CustomTextviews title = (CustomTextviews) v_live.findViewById(R.id.dialog_title_text);
        title.setText("Swap Your Category");
        CommonUtilities.setTypeface(context, cross, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        LinearLayout cat_1 = (LinearLayout)subview.findViewById(R.id.cat1_layout);
        LinearLayout cat_2 = (LinearLayout)subview.findViewById(R.id.cat2_layout);

        cat_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = 0;
                // Slot one passes its preference keys and the id now stored in cat1_id as the old
                // category.
                changeCategoryServer("cat1_id", "cat1_name", SharedPrefManager.getPrefVal(context, "cat1_id"), cat_id1,cat_name1);


            }
        });

        cat_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = 1;

                changeCategoryServer("cat2_id","cat2_name",SharedPrefManager.getPrefVal(context, "cat2_id"),cat_id1,cat_name1);


            }
        });

        TextView cat1 = (TextView)subview.findViewById(R.id.cat1);
        TextView cat2 = (TextView)subview.findViewById(R.id.cat2);
        TextView cat1_name = (TextView)subview.findViewById(R.id.cat1Name);
        TextView cat2_name = (TextView)subview.findViewById(R.id.cat2Name);

        // A slot is filled only when its id preference is non-empty. Its icon text is the first
        // character of the stored name.
        if(! SharedPrefManager.getPrefVal(context, "cat1_id").equals("")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                cat1.setBackground(ContextCompat.getDrawable(context,R.drawable.book));
            } else {
                cat1.setBackgroundResource(R.drawable.book);
            }
            cat1.setText("" + SharedPrefManager.getPrefVal(context, "cat1_name").charAt(0));
            cat1_name.setText(SharedPrefManager.getPrefVal(context, "cat1_name"));
        }

        if(! SharedPrefManager.getPrefVal(context, "cat2_id").equals("")) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                cat2.setBackground(ContextCompat.getDrawable(context,R.drawable.laptop));
            } else {
                cat2.setBackgroundResource(R.drawable.laptop);
            }
            cat2.setText("" + SharedPrefManager.getPrefVal(context, "cat2_name").charAt(0));
            cat2_name.setText(SharedPrefManager.getPrefVal(context, "cat2_name"));
        }
        //Cancel Button
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
            }
        });

        // The dialog has no title and ignores back presses and outside touches, so it closes only
        // through the cross or a slot tap.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.setContentView(subview);
        alert.show();
    }

    /**
     * Saves its arguments in fields for getWebResponse, then either refuses the swap or sends it.
     * For example, if cat1_id is "12", tapping slot one with new id "12" only shows the toast.
     */
    void changeCategoryServer(String id, String name, String old_cat_id, String new_cat_id, String new_cat_name_id){
        old_cat_pref_id = id;
        old_cat = old_cat_id;
        old_cat_pref_name = name;
        new_cat = new_cat_id;
        new_cat_name = new_cat_name_id;
        // The ids are compared ignoring case. When they match, no request is made and the dialog
        // closes.
        if (old_cat.equalsIgnoreCase(new_cat)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Cat", "1");
            CommonUtilities.showToast(context,context.getString(R.string.cat_already_added_change_it));
            alert.dismiss();

        } else {

            // With no connection only a toast is shown, and the dialog stays open for another try.
            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

                alert.dismiss();
                CommonUtilities._Log(CommonUtilities.logs.e, "Cat", "2");
                parameters = new FormBody.Builder();
                parameters.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                parameters.add("old_category", old_cat);
                parameters.add("new_category", new_cat);

                // The UPDATE_CAT result is delivered to this adapter's getWebResponse.
                CallAddr getData = new CallAddr(context, CommonUtilities.getDomainOneUrl(context)+"/app/exam_prep_app_upgraded/exam_prep.php/update_category", parameters, CommonUtilities.SERVICE_TYPE.UPDATE_CAT, (OnWebServiceResult) MyProductsAdapter.this);
                // The loading indicator shown here is hidden first thing in getWebResponse,
                // whatever the reply.
                CommonUtilities.showLoading(context, "Loading...", null, false);
                getData.execute();

            } else {
                CommonUtilities.showToast(context, "Please check your internet connection.");
            }
        }
    }


    @Override
    public int getItemCount() {
        return handler.size();
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE mServiceType) {
        CommonUtilities.hideLoading();

        // An empty reply shows a snackbar on MyProductFragment.parent and leaves the preferences
        // unchanged.
        if (data.toString().isEmpty()) {
            CommonUtilities.showSnack(MyProductFragment.parent,"An error occurred! Please try again.");
        } else {
            try {
                final JSONObject object = new JSONObject(data);
                int success = object.getInt("success");
                // Any success value other than 1 only shows the server's message.
                if (success == 1) {

                    CommonUtilities.showToast(context, object.getString("message"));
                    // The new id and name go into the keys of the tapped slot first; the
                    // categories array below can then overwrite cat1/cat2.
                    SharedPrefManager.setPrefVal(context, old_cat_pref_id, new_cat);
                    SharedPrefManager.setPrefVal(context, old_cat_pref_name, new_cat_name);

                    JSONArray cateArray = object.getJSONArray("categories");
                    Intent intent = new Intent(context, NewDashboard.class);
                    // Index 0 fills the cat1 preferences and index 1 fills cat2; any further
                    // entries are read but not stored.
                    for(int i=0;i<cateArray.length();i++){
                        JSONObject childObj = cateArray.getJSONObject(i);
                        if(i == 0){
                            // An empty cat_id keeps the stored id, but the name and flags of that
                            // slot are still overwritten.
                            if(!childObj.getString("cat_id").equals(""))
                                SharedPrefManager.setPrefVal(context, "cat1_id", childObj.getString("cat_id"));
                            SharedPrefManager.setPrefVal(context, "cat1_name", childObj.getString("cat_name"));
                            SharedPrefManager.setIntPrefVal(context, "cat1_show_gk", childObj.getInt("cat_show_gk"));
                            SharedPrefManager.setPrefVal(context,"cat1_show_tg",childObj.getString("show_tg"));
                            SharedPrefManager.setIntPrefVal(context,"cat1_show_exam_notification",childObj.getInt("cat_show_alert"));

                            // The main category follows whichever slot now holds the new id.
                            if(new_cat.equalsIgnoreCase(childObj.getString("cat_id"))){
                                SharedPrefManager.setPrefVal(context,"main_cat_id",SharedPrefManager.getPrefVal(context, "cat1_id"));
                                SharedPrefManager.setPrefVal(context,"main_cat_name",SharedPrefManager.getPrefVal(context, "cat1_name"));
                            }
                            if(childObj.has("class_name")){
                                SharedPrefManager.setPrefVal(context, "cat1_class_id", childObj.getString("class_name"));
                            }
                            else{
                                SharedPrefManager.setPrefVal(context, "cat1_class_id", "na");
                            }
                            // The same extras are set for each slot, so with two entries the
                            // second slot's flags are the ones the intent carries.
                            intent.putExtra("ischallenge",false);
                            //----check whether GK is shown or not
                            if(SharedPrefManager.getIntPrefVal(context, "cat1_show_gk") == 0){
                                intent.putExtra("show_gk",0);
                            }
                            else{
                                intent.putExtra("show_gk",1);
                            }
                            // show_tg is stored as a string: exactly "0" gives 0, and any other
                            // value gives 1.
                            if(SharedPrefManager.getPrefVal(context, "cat1_show_tg").equals("0")){
                                intent.putExtra("show_tg",0);
                            }
                            else{
                                intent.putExtra("show_tg",1);
                            }
                            //----check whether exam alert is shown or not
                            if(SharedPrefManager.getIntPrefVal(context, "cat1_show_exam_notification") == 0){
                                intent.putExtra("show_ealert",0);
                            }
                            else{
                                intent.putExtra("show_ealert",1);
                            }
                        }
                        if(i == 1){
                            if(!childObj.getString("cat_id").equals(""))
                                SharedPrefManager.setPrefVal(context, "cat2_id", childObj.getString("cat_id"));
                            SharedPrefManager.setPrefVal(context, "cat2_name", childObj.getString("cat_name"));
                            SharedPrefManager.setIntPrefVal(context, "cat2_show_gk", childObj.getInt("cat_show_gk"));
                            SharedPrefManager.setPrefVal(context,"cat2_show_tg",childObj.getString("show_tg"));
                            SharedPrefManager.setIntPrefVal(context,"cat2_show_exam_notification",childObj.getInt("cat_show_alert"));

                            if(new_cat.equalsIgnoreCase(childObj.getString("cat_id"))){
                                SharedPrefManager.setPrefVal(context,"main_cat_id",SharedPrefManager.getPrefVal(context, "cat2_id"));
                                SharedPrefManager.setPrefVal(context,"main_cat_name",SharedPrefManager.getPrefVal(context, "cat2_name"));
                            }
                            if(childObj.has("class_name")){
                                SharedPrefManager.setPrefVal(context, "cat2_class_id", childObj.getString("class_name"));
                            }
                            else{
                                SharedPrefManager.setPrefVal(context, "cat2_class_id", "na");
                            }
                            // The same flag mapping as slot one, read from the cat2 preferences.
                            intent.putExtra("ischallenge",false);
                            if(SharedPrefManager.getIntPrefVal(context, "cat2_show_gk") == 0){
                                intent.putExtra("show_gk",0);
                            }
                            else{
                                intent.putExtra("show_gk",1);
                            }
                            if(SharedPrefManager.getPrefVal(context, "cat2_show_tg").equals("0")){
                                intent.putExtra("show_tg",0);
                            }
                            else{
                                intent.putExtra("show_tg",1);
                            }
                            if(SharedPrefManager.getIntPrefVal(context, "cat2_show_exam_notification") == 0){
                                intent.putExtra("show_ealert",0);
                            }
                            else{
                                intent.putExtra("show_ealert",1);
                            }
                        }
                    }
                    // NewDashboard starts on top with the activities above it cleared, and the
                    // current activity finishes so it is built again with the new categories.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                } else {
                    CommonUtilities.showToast(context, object.getString("message"));
                }
            } catch (JSONException e) {
                // A parse failure sends the request form and the raw reply in an error report
                // before telling the user.
                CommonUtilities.sendErrorReport(context,CommonUtilities.SERVICE_TYPE.UPDATE_CAT,parameters,data,e);
                CommonUtilities.showSnack(MyProductFragment.parent,"An error occurred! Please try again.");
            } catch (Exception e) {
                CommonUtilities.showSnack(MyProductFragment.parent,"An error occurred! Please try again.");
            }
        }
    }

    /**
     * Holds the views of my_subscription_row. tagViews is the vertical container that the tag rows
     * are added to.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews pack_name,activationDate,validDate,cat_unlocked;
        LinearLayout packDetails;
        LinearLayout tagViews;
        Button detail;

        public ProductViewHolder(View convertView) {
            super(convertView);
            detail = (Button)convertView.findViewById(R.id.details);
            pack_name = (CustomTextviews)convertView.findViewById(R.id.pack_name);
            packDetails = (LinearLayout)convertView.findViewById(R.id.pack_details);
            activationDate = (CustomTextviews)convertView.findViewById(R.id.activation_date);
            validDate = (CustomTextviews)convertView.findViewById(R.id.valid_date);
            tagViews = (LinearLayout)convertView.findViewById(R.id.tagviews);
            cat_unlocked = (CustomTextviews)convertView.findViewById(R.id.cat_unlocked);
        }
    }

}
