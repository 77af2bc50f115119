/*
 * Shows a searchable country picker dialog and hands the chosen dial code to a callback. The
 * constructor parses the assets file countries.json into handlerList. openDialog inflates the
 * layout, snapshots that list into originalList and binds a CountryAdapter to it. Each search text
 * change rebuilds handlerList from the snapshot, filters it by country name and animates the
 * adapter to the result. A row tap reads the same position from handlerList, sends its dial code
 * to the callback and closes the dialog; openDialog must run before any search or tap, since those
 * use the views and adapter it creates.
 */
package com.TalviMex.android.GATE.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.model.CountryHandler;
import com.TalviMex.android.GATE.newotp.CountryAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonCountryDialog implements SearchView.OnQueryTextListener, CountryAdapter.ClickListener {
    CountryCodeCallBack callbackListener;

    private CustomTextviews noitemfound;
    private View dialogView;

    /**
     * Rows currently shown; ItemClicked positions index into it, so each search replaces it with a
     * new list instead of editing it in place.
     */
    List<CountryHandler> handlerList = new ArrayList<>();
    /**
     * Stays null until the first openDialog, then holds the full parsed list.
     */
    private ArrayList<CountryHandler> originalList;
    private AlertDialog alertDialog;
    private RecyclerView country_listview;
    RelativeLayout relative_countryCode;
    private Context context;
    private CountryAdapter countryAdapter;


    public interface CountryCodeCallBack extends View.OnClickListener {
        void getCountryCode(String country_code);
    }


    /**
     * Each array element needs string keys name, dial_code and code. A missing key or malformed
     * file throws, which is caught and logged, so countries parsed before the failure stay in the
     * list and the rest are dropped.
     */
    public CommonCountryDialog(CountryCodeCallBack mcallbackListener, Context context) {
        this.callbackListener = mcallbackListener;
        this.context = context;
        handlerList.clear();


        try {


            String countryRes = CommonUtilities.readFromAssets(context, "countries.json");
            JSONArray countrArray = new JSONArray(countryRes);

            for (int i = 0; i < countrArray.length(); i++) {
                JSONObject jsonObject = countrArray.getJSONObject(i);

                CountryHandler countryHandler = new CountryHandler();
                countryHandler.setCountryName(jsonObject.getString("name"));
                countryHandler.setCountryAreaCode(jsonObject.getString("dial_code"));
                countryHandler.setCountryShortName(jsonObject.getString("code"));
                handlerList.add(countryHandler);
                CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());
            }


        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "countries.json ", "Exception " + e.toString());
        }

    }

    public void openDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.country_list_layout, null);

        CustomTextviews cross_icon = dialogView.findViewById(R.id.cross_icon);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        TextView selectText = dialogView.findViewById(R.id.selectText);
        SearchView searchView = dialogView.findViewById(R.id.searchView);
        // Sets the query text to 12 sp through the helper below.
        setSearchviewTextSize(searchView, 12);
        noitemfound = dialogView.findViewById(R.id.noitemfound);
        CommonUtilities.setTypeface(context, selectText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);


        // Needs dialogView, so it must come after the inflate above.
        setSearchTestResult();

        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);

        dialogBuilder.setView(dialogView);
        // alertDialog has to exist before the dialog is shown, because the close icon and
        // ItemClicked both dismiss through it.
        alertDialog = dialogBuilder.create();


        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Filtering already happens on every text change, so submitting adds nothing; returning
        // true marks the event handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);
        return true;
    }


    private void setSearchviewTextSize(SearchView searchView, int textsize) {
        int id = 0;

        try {
            // Looks up the search view's internal text field by resource name; when that yields no
            // view, the branch below walks the view tree instead.
            id = searchView.getContext().getResources().getIdentifier("app:id/search_src_text", null, null);
            AutoCompleteTextView searchTextView = searchView.findViewById(id);
            if (searchTextView != null)
                searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            else {
                // Fall back to walking the SearchView's internal layout to reach its text field
                LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
                LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
                LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
                AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
                autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
            }

        } catch (Exception e) {
            // Repeats the same child walk when the lookup itself throws; any exception from this
            // walk is not caught here and reaches openDialog.
            LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
            LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
            AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
            autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }


    }

    private void setSearchTestResult() {


        // Snapshot of the full list, taken on the first openDialog; every later open starts from
        // it again. Every search filters this snapshot, not earlier results.
        if (originalList == null) {
            originalList = new ArrayList<>(handlerList);
        }
        // handlerList becomes a fresh copy of the full snapshot, so every open shows all countries
        // even if the last session ended on a filtered search.
        handlerList = new ArrayList<>(originalList);

        country_listview = dialogView.findViewById(R.id.country_listview);
        country_listview.setLayoutManager(new LinearLayoutManager(context));
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());

        countryAdapter = new CountryAdapter(context, handlerList);
        countryAdapter.setClickListener(this);
        country_listview.setAdapter(countryAdapter);

    }

    public void updateSearchQuery(String Query) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Query Frag=", "search=" + Query);

        // Resetting from the snapshot first makes every query filter the full list, so deleting
        // characters widens the results again: "indo" then "ind" brings back India.
        handlerList =new ArrayList<>(originalList);

        if (Query.length() == 0) {

            if (originalList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                // An empty query restores the full list; if no countries were parsed, the views
                // are left as they are.
                countryAdapter.animateTo(originalList);
                country_listview.scrollToPosition(0);


            }

        } else {
            final List<CountryHandler> filteredModelList = filter(handlerList, Query.trim());
            if (filteredModelList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(filteredModelList);
                country_listview.scrollToPosition(0);
                // Keeps handlerList in step with the shown rows so a tap maps to the right
                // country. When nothing matches, handlerList stays the full copy while the list is
                // hidden.
                handlerList =filteredModelList;
            } else {
                country_listview.setVisibility(View.GONE);
                noitemfound.setVisibility(View.VISIBLE);

            }


        }

    }

    /**
     * Case-insensitive substring match on the country name only; dial codes and short codes are
     * not searched. For example, "IN" lowers to "in" and matches both "India" and "Argentina".
     */
    private List<CountryHandler> filter(List<CountryHandler> models, String query) {
        final String lowerCaseQuery = query.toLowerCase();

        final List<CountryHandler> filteredModelList = new ArrayList<>();
        for (CountryHandler model : models) {
            final String text = model.getCountryName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void ItemClicked(View view, int position) {

        // position comes from the adapter and indexes handlerList, which mirrors the rows the
        // adapter currently shows.
        CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "ItemClicked= " + handlerList.get(position).getCountryAreaCode());
        callbackListener.getCountryCode(handlerList.get(position).getCountryAreaCode());
        // The dialog closes only after the callback has received the code.
        alertDialog.dismiss();

    }


}
