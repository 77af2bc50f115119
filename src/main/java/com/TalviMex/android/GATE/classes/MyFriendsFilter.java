/*
 * Collects optional name, email and city filters for a friend search and returns them to the
 * calling activity as result extras. Typing in the city field posts the text to a city-suggestion
 * web service through CallAddr. getWebResponse parses the reply into cityModels and shows them in
 * a list, which hides the search button while it is visible. Picking a suggestion stores its
 * numeric id as the city filter and sets listclicked, so the text change that the pick causes does
 * not start another lookup. The search button runs checkValues to validate the email, then returns
 * name, email, category and city only if at least one of them is non-empty.
 */
package com.TalviMex.android.GATE.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.CitySuggestionAdapter;
import com.TalviMex.android.GATE.customviews.NestedListView;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.CityHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsFilter extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    /**
     * Suggestions parsed from the latest city-lookup reply; cleared and refilled on each
     * successful reply and handed to a new adapter.
     */
    ArrayList<CityHandler> cityModels = new ArrayList<>();
    EditText input_name, input_email, city;
    CallAddr city_serach;
    NestedListView city_list;
    RelativeLayout parent;
    DBHelper dbHelper;
    /**
     * The filter values sent back to the caller; an empty string means that filter is not applied.
     * filtered_city holds the chosen city's id, not the typed text, and is reset to "" by every
     * manual edit of the city field.
     */
    String filtered_name = "";
    String filtered_email = "";
    String filtered_cat = "";
    String filtered_city = "";
    /**
     * Latest text of the city field; read again when a suggestion reply arrives to decide whether
     * the list should still be shown.
     */
    String word;
    Button search_btn;
    /**
     * Form body of the most recent request; also passed to the error report when a reply fails to
     * parse.
     */
    FormBody.Builder params;
    /**
     * Set when a suggestion is picked, so the setText call that the pick makes is not treated as
     * typing; the next onTextChanged consumes it and resets it to false.
     */
    boolean listclicked = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_friends_filter);

        Toolbar header = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(header);
        setTitle("Search Your Friends");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        parent = (RelativeLayout) findViewById(R.id.parent);
        input_name = (EditText) findViewById(R.id.input_name);
        input_email = (EditText) findViewById(R.id.input_email);

        search_btn = (Button) findViewById(R.id.search_btn);
        city_list = (NestedListView) findViewById(R.id.suggestion_search);

        city = (EditText) findViewById(R.id.city);

        search_btn.setOnClickListener(this);

        city.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, int start, int before, int count) {

                // Only manual edits start a lookup; the one change caused by choosing a suggestion
                // is skipped.
                if (!listclicked) {
                    // Any manual edit drops the previously chosen city id, so a city that is typed
                    // but never selected gives no city filter.
                    filtered_city = "";
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            word = String.valueOf(s);
                            // Empty or whitespace-only text closes the list instead of sending a
                            // query.
                            if (word.trim().length() == 0) {
                                city_list.setVisibility(View.GONE);
                                search_btn.setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    params = new FormBody.Builder();
                                    params.add("city_name", word);
                                    if (NetworkStatus.getInstance(MyFriendsFilter.this).isConnectedToInternet()) {
                                        // Each keystroke starts a new request and replaces
                                        // city_serach; only the newest request is the one
                                        // cancelled when a suggestion is picked.
                                        city_serach = new CallAddr(MyFriendsFilter.this, CommonUtilities.getDomainOneUrl(MyFriendsFilter.this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_areas", params, CommonUtilities.SERVICE_TYPE.CITY_SUGGESTION, MyFriendsFilter.this);
                                        city_serach.execute();

                                    } else {
                                        CommonUtilities.noNetwork(parent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    listclicked = false;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Repeats the empty check so clearing the field hides the list even when onTextChanged
            // skipped its lookup because listclicked was set.
            public void afterTextChanged(Editable s) {
                word = String.valueOf(s);
                if (word.trim().length() == 0) {
                    city_list.setVisibility(View.GONE);
                    search_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        dbHelper = CommonUtilities.getDBObject(this);

        city.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field has focus, the button is hidden only when suggestions cover it;
                // losing focus always shows it again.
                if (hasFocus) {
                    if (city_list.getVisibility() == View.VISIBLE) {

                        search_btn.setVisibility(View.GONE);
                    } else {

                        search_btn.setVisibility(View.VISIBLE);
                    }
                } else {

                    search_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                CityHandler it = (CityHandler) parent.getItemAtPosition(pos);
                String data = it.getName();

                listclicked = true;
                city.setText(data);
                city.setSelection(city.getText().toString().trim().length());
                city_list.setVisibility(View.GONE);

                // The id, not the name, becomes the city filter; for example, picking a suggestion
                // with id 42 later sends "42" in the "city" extra.
                filtered_city = it.getId() + "";
                // Cancels the last lookup; setText above has already consumed listclicked, so the
                // flag no longer guards against this request's reply.
                city_serach.cancel(true);
                search_btn.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Requests the main category list for the stored user id, hiding the form and showing a
     * loading dialog while the call runs; the reply reaches getWebResponse with type
     * MAIN_CAT_LIST.
     */
    public void getCatList() {

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("action", "writeMainCatJson");
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            CallAddr serviceCall = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/categories", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, this);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, "Loading...", null, false);
            serviceCall.execute();

        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void onClick(View view) {
        // checkValues runs first and fills filtered_name and filtered_email, so the emptiness test
        // below sees the current input.
        if (view.getId() == search_btn.getId() && checkValues()) {
            // if we have not got any filter option then the button will not work
            if (filtered_cat.length() == 0 && filtered_email.length() == 0 && filtered_name.length() == 0 && filtered_city.length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.filter_opt_valid));
                return;
            }
            CommonUtilities.hideKeyboard(this);
            // For example, with only a city chosen the caller receives name "", email "", category
            // "" and city "42".
            Intent i = new Intent();
            i.putExtra("name", filtered_name);
            i.putExtra("email", filtered_email);
            i.putExtra("category", filtered_cat);
            i.putExtra("city", filtered_city);
            setResult(Activity.RESULT_OK, i);
            finish();

        }

    }

    /**
     * Copies the name untrimmed. An email, if entered, must match the email_reg pattern after
     * trimming, or focus moves to the field, a snack is shown and false is returned. A blank email
     * leaves filtered_email at its earlier value.
     */
    boolean checkValues() {

        filtered_name = input_name.getText().toString();
        if (input_email.getText().toString().trim().length() != 0) {
            final String EMAIL_PATTERN = getString(R.string.email_reg);

            Pattern pattern = Pattern.compile(EMAIL_PATTERN);
            Matcher matcher = pattern.matcher(input_email.getText().toString().trim());

            if (!(matcher.matches())) {
                input_email.requestFocus();
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg7));
                return false;
            } else {
                filtered_email = input_email.getText().toString().trim();
            }


        }

        return true;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        switch (type) {

            case CITY_SUGGESTION:
                try {
                    JSONObject obj = new JSONObject(result);
                    // A success value of 0 hides the list but leaves the previous entries in
                    // cityModels.
                    if (obj.getInt("success") == 0) {
                        city_list.setVisibility(View.GONE);

                    } else {
                        cityModels.clear();
                        JSONArray data = obj.getJSONArray("details");
                        CityHandler cityHandler;
                        JSONObject jsonObject;
                        for (int i = 0; i < data.length(); i++) {
                            jsonObject = data.getJSONObject(i);
                            cityHandler = new CityHandler();
                            cityHandler.setName(jsonObject.getString("city_name"));
                            // city_id is read as an int; a non-numeric value throws JSONException,
                            // which is reported below.
                            cityHandler.setId(jsonObject.getInt("city_id"));
                            cityModels.add(cityHandler);


                        }
                        // Nothing is shown if a suggestion was picked meanwhile, or if the field
                        // was emptied after the request was sent; word holds the current text, not
                        // the text that was queried.
                        if (!listclicked) {
                            if (word.length() != 0) {
                                CitySuggestionAdapter adapter = new CitySuggestionAdapter(this, cityModels);
                                city_list.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                city_list.setVisibility(View.VISIBLE);
                                search_btn.setVisibility(View.GONE);
                            } else {
                                city_list.setVisibility(View.GONE);
                                search_btn.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are reported together with the request parameters and the raw
                    // reply.
                    CommonUtilities.sendErrorReport(this, type, params, result, e);
                } catch (Exception e) {
                    e.printStackTrace();

                }

        }

    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open suggestion list; only the next one leaves the
        // screen.
        if (city_list.getVisibility() == View.VISIBLE) {
            city_list.setVisibility(View.GONE);
            search_btn.setVisibility(View.VISIBLE);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up is routed through onBackPressed, so it also closes an open list before leaving.
            case android.R.id.home:
                CommonUtilities.hideKeyboard(this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }


}
