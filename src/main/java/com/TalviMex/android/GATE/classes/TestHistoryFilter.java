/*
 * A filter screen for a test history list. It collects a test type from four toggle buttons and an
 * optional start and end date from a date-picker dialog. The category is the name stored under
 * "main_cat_name" in shared preferences, and sub-category names and ids arrive as string arrays in
 * the launching intent to fill a spinner. On Apply, the category name is looked up in the local
 * "All_Cat_table" to get an id, the inputs are checked, and test_type, category_id, from_date and
 * to_date go back with RESULT_OK before the activity finishes.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.SelectMainCatSingleHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 /**
  * Of the four listener interfaces it implements, only the click, spinner-selection and item-click
  * callbacks carry logic; getWebResponse has no cases.
  */
 public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, OnWebServiceResult, AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    TextView tv_mainCat, from_date_txt, to_date_txt;
    Button all, normal, generated, challenges, apply, cancel;
    RelativeLayout parent;
    ArrayList<SelectMainCatSingleHandler> model = new ArrayList<SelectMainCatSingleHandler>();
    ArrayList<String> cat_names = new ArrayList<>();
    /**
     * An empty string means "not chosen": the date strings stay empty until a date is submitted in
     * the picker, and the Apply checks test them with equals("") and length().
     */
    String selected_sub_cat_id = "", category,
            selected_cat_id = "", to_date = "", from_date = "";
    /**
     * The test_type codes are set in onClick: 0 all, 1 normal, 2 challenge, 3 generated, so they
     * do not follow the button order on screen.
     */
    int test_type = 0, selected_sub_cat_pos = 0;
    FormBody.Builder body;
    /**
     * course_sub_name and course_sub_id are used as parallel arrays, where spinner position i
     * picks name i and id i; the other three arrays are never assigned here.
     */
    String[] course_name, course_id, course_sub_name, course_sub_id, course_detail;
    Spinner sub_category;
    AlertDialog dialog;
    DatePicker dPicker;
    DBHelper dbHelper;
    private String filterResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_history_filter);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sub_category = (Spinner) findViewById(R.id.sp_subCategory2);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Filters");

        // getExtras() is dereferenced directly, so the activity must be started with extras. SUBID
        // is read only when SUBNAME is present; otherwise both arrays stay null and the spinner
        // gets no items.
        if (getIntent().getExtras().getStringArray("SUBNAME") != null) {
            course_sub_name = getIntent().getExtras().getStringArray("SUBNAME");
            course_sub_id = getIntent().getExtras().getStringArray("SUBID");
        }

        tv_mainCat = (TextView) findViewById(R.id.tv_mainCat);
        // The category shown here is also the value later matched against cat_name on Apply.
        category = SharedPrefManager.getPrefVal(this, "main_cat_name");
        tv_mainCat.setText(category);

        from_date_txt = (TextView) findViewById(R.id.from_date);
        to_date_txt = (TextView) findViewById(R.id.to_date);

        all = (Button) findViewById(R.id.all);
        normal = (Button) findViewById(R.id.normal);
        generated = (Button) findViewById(R.id.generated);
        challenges = (Button) findViewById(R.id.challenge);
        apply = (Button) findViewById(R.id.apply);
        cancel = (Button) findViewById(R.id.cancel);
        parent = (RelativeLayout) findViewById(R.id.parent);

        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        all.setOnClickListener(this);
        normal.setOnClickListener(this);
        generated.setOnClickListener(this);
        challenges.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        dbHelper = CommonUtilities.getDBObject(this);

        dbHelper.getFullCount("All_Cat_table", null);

        // This must run after course_sub_name is read above, because the adapter is built from
        // that array.
        setSpinner2Adapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so the TestHistory flag is set exactly
        // as for the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            CommonUtilities.hideKeyboard(TestHistoryFilter.this);
            onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        CommonUtilities._Log(CommonUtilities.logs.e, "Filters", " isAnalysisUpdate " + TestHistory.isAnalysisUpdate);

        // The static flag is set to true on every back press, whatever was chosen here; the log
        // line above records its previous value.
        TestHistory.isAnalysisUpdate = true;

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The boolean passed to showDatePicker decides whether the submitted date lands in
            // to_date (true) or from_date (false).
            case R.id.from_date:
                showDatePicker(false);
                break;

            case R.id.to_date:
                showDatePicker(true);
                break;

            // Each type button first restores all four to the unselected look through resetButtons
            // and then highlights itself, so only one appears selected.
            case R.id.all:
                resetButtons();
                test_type = 0;
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;

            case R.id.normal:
                resetButtons();
                test_type = 1;
                normal.setBackgroundResource(R.drawable.pack_selected_btn_states);
                normal.setTextColor(Color.WHITE);
                break;

            case R.id.generated:
                resetButtons();
                test_type = 3;
                generated.setBackgroundResource(R.drawable.pack_selected_btn_states);
                generated.setTextColor(Color.WHITE);
                break;

            case R.id.challenge:
                resetButtons();
                test_type = 2;
                challenges.setBackgroundResource(R.drawable.pack_selected_btn_states);
                challenges.setTextColor(Color.WHITE);
                break;

            case R.id.apply:

                selected_cat_id = "";

                // Quotes in the category name are doubled so the where clause stays valid
                if ((selected_cat_id = dbHelper.getValue("All_Cat_table", "cat_id", "cat_name = '" + String.valueOf(category).replace("'", "''") + "'")) == null) {
                    // A missing row gives null, which is turned into "" so the length check below
                    // does not fail on it.
                    selected_cat_id = "";
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "dates", "from= " + from_date + " to= " + to_date);

                // A range must have both ends or neither. A one-sided range shows a snackbar and
                // keeps the activity open.
                if (!from_date.equals("") && to_date.equals("")) {
                    CommonUtilities.showSnack(parent, "Please select End date");
                } else if (from_date.equals("") && !to_date.equals("")) {
                    CommonUtilities.showSnack(parent, "Please select Start date");
                } else {

                    CommonUtilities._Log(CommonUtilities.logs.e, "pos", "pos= " + selected_cat_id + " cat= " + category);
                    CommonUtilities._Log(CommonUtilities.logs.e, "test_type", "testtype= " + test_type + " id= " + selected_cat_id);

                    CommonUtilities._Log(CommonUtilities.logs.e, "from_date", "l= " + from_date.length());

                    Date min_date = null, max_date = null;

                    // Both dates are set or both are empty at this point. When both are empty,
                    // parsing "" throws ParseException, min_date and max_date stay null, and the
                    // order check below is skipped.
                    try {
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
                        min_date = simpleFormat.parse(from_date);
                        max_date = simpleFormat.parse(to_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Passes if any one of these is set. Because selected_cat_id comes from the
                    // stored category name, a name found in the table passes this check even when
                    // the user touched nothing.
                    if (selected_cat_id.length() == 0 && test_type == 0 && from_date.length() == 0 && to_date.length() == 0) {
                        CommonUtilities.showSnack(parent, "Please select at least one option to filter");
                    } else if (min_date != null && max_date != null && min_date.compareTo(max_date) > 0) {
                        CommonUtilities.showSnack(parent, "Can't select End date less than Start date.");
                    } else {
                        // The spinner's sub-category selection is not included in the result.
                        Intent intent = new Intent();

                        intent.putExtra("test_type", test_type);
                        intent.putExtra("category_id", selected_cat_id);
                        intent.putExtra("from_date", from_date);
                        intent.putExtra("to_date", to_date);

                        // setResult must come before finish so the caller receives RESULT_OK with
                        // these extras.
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                }

                break;

            case R.id.cancel:
                // Finishing without setResult leaves the activity's default canceled result. The
                // restyling after it only affects this closing instance.
                finish();
                resetButtons();
                all.setBackgroundResource(R.drawable.pack_selected_btn_states);
                all.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * Gives all four type buttons the analysis_option_selected background and #0086c5 text;
     * callers then highlight the chosen one.
     */
    private void resetButtons() {

        int currentAPIVersion = Build.VERSION.SDK_INT;

        all.setBackgroundResource(R.drawable.analysis_option_selected);
        generated.setBackgroundResource(R.drawable.analysis_option_selected);
        normal.setBackgroundResource(R.drawable.analysis_option_selected);
        challenges.setBackgroundResource(R.drawable.analysis_option_selected);

        all.setTextColor(Color.parseColor("#0086c5"));
        generated.setTextColor(Color.parseColor("#0086c5"));
        normal.setTextColor(Color.parseColor("#0086c5"));
        challenges.setTextColor(Color.parseColor("#0086c5"));
    }

    /**
     * Each call builds a new DatePicker and dialog and overwrites the dPicker and dialog fields.
     * The Submit handler reads the picker that belongs to this call.
     */
    public void showDatePicker(final boolean toDate) {
        dPicker = new DatePicker(this);

        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dPicker);

        // The lower bound from convertDate and the current-date upper bound are applied only on
        // Honeycomb and later.
        if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB) {
            dPicker.setCalendarViewShown(false);

            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // getMonth() is zero-based, hence +1. Month and day are padded to two digits to
                // match yyyy-MM-dd; for example, month index 2 becomes "3" and then "03", and day
                // 7 becomes "07".
                String month = (dPicker.getMonth() + 1) + "";
                if (month.length() != 2) {
                    month = "0" + month;
                }

                String day = dPicker.getDayOfMonth() + "";
                if (day.length() != 2) {
                    day = "0" + day;
                }

                String date = (dPicker.getYear() + "-" + month + "-" + day);

                dialog.dismiss();

                // This check also covers SDKs where setMaxDate was skipped. A date after
                // getCurrDate() shows a dialog and leaves both date fields unchanged.
                if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                    CommonUtilities.showDialog(TestHistoryFilter.this, "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                } else {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Date dialog", date);

                    if (toDate) {
                        to_date = date;
                        CommonUtilities._Log(CommonUtilities.logs.e, "todate", "date= " + to_date);

                        Date input_date = null;
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            input_date = simpleFormat.parse(to_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The weekday is used only for the log line below and does not change the
                        // stored date.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(input_date);
                        int day_of_weak = calendar.get(Calendar.DAY_OF_WEEK);

                        CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + day_of_weak + " day = " + getDay(day_of_weak));

                        // The label shows the same yyyy-MM-dd string that is later put into the
                        // result intent.
                        to_date_txt.setText(to_date);

                    } else {
                        from_date = date;
                        CommonUtilities._Log(CommonUtilities.logs.e, "fromdate", "date= " + from_date);

                        Date input_date = null;
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");

                        try {
                            input_date = simpleFormat.parse(from_date);

                            CommonUtilities._Log(CommonUtilities.logs.e, "date", "date= " + input_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(input_date);
                        int day_of_weak = calendar.get(Calendar.DAY_OF_WEEK);
                        CommonUtilities._Log(CommonUtilities.logs.e, "day of week", "day = " + day_of_weak + " day = " + getDay(day_of_weak));

                        // Same as the to-date branch, but it fills from_date and its label.
                        from_date_txt.setText(from_date);
                    }
                }
            }
        });

        dialog.show();
    }

    @Override
    public void getWebResponse(String results, CommonUtilities.SERVICE_TYPE service_type) {
        // No service responses are handled on this screen
        switch (service_type) {
        }
    }

    /**
     * Expects a JSON object whose "categories" array holds items with optional "id" and "name".
     * Each item becomes one row in All_Cat_table and one list entry with status "N". On
     * JSONException, the entries parsed so far are returned, and rows already inserted stay in the
     * table.
     */
    public ArrayList<SelectMainCatSingleHandler> getFilledData(String results) {
        ArrayList<SelectMainCatSingleHandler> list = new ArrayList<>();

        JSONObject jobj = null;
        JSONArray jarr = null;

        try {
            jobj = new JSONObject(results);
            jarr = jobj.getJSONArray("categories");

            for (int i = 0; i < jarr.length(); i++) {
                jobj = jarr.getJSONObject(i);
                ContentValues cValues = new ContentValues();
                SelectMainCatSingleHandler handler = new SelectMainCatSingleHandler();
                SelectMainCatSingleHandler single = new SelectMainCatSingleHandler();

                // A missing key leaves that column out of the inserted row and that setter
                // uncalled on the entry.
                if (jobj.has("id")) {
                    cValues.put("cat_id", jobj.getString("id"));
                    handler.setId(jobj.getString("id"));
                    single.setId(jobj.getString("id"));
                }

                if (jobj.has("name")) {
                    cValues.put("cat_name", jobj.getString("name"));
                    handler.setCat_name(jobj.getString("name"));
                    single.setCat_name(jobj.getString("name"));
                }

                handler.setStatus("N");
                single.setStatus("N");

                list.add(handler);

                // The insert happens for every array element, even one with neither key.
                dbHelper.insertContentVals("All_Cat_table", cValues);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Clearing the id here has no lasting effect on the result, because Apply recomputes
        // selected_cat_id from the category name.
        selected_cat_id = "";
        CommonUtilities.hideKeyboard(TestHistoryFilter.this);
    }

    private void setSpinner2Adapter() {
        // An empty array stands in for a missing SUBNAME extra, so the adapter is never built on
        // null.
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, R.layout.simple_spinner_filter_item, course_sub_name != null ? course_sub_name : new String[0]);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_filter_item);
        sub_category.setOnItemSelectedListener(this);
        sub_category.setAdapter(spinnerAdapter);
        // The position starts at 0, so the first sub-category is selected initially.
        sub_category.setSelection(selected_sub_cat_pos);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        // The switch on the view id means this listener reacts only to sp_subCategory2.
        Spinner spinner = (Spinner) adapterView;
        int spinnerID = spinner.getId();

        switch (spinnerID) {

            case R.id.sp_subCategory2:

                // Indexes course_sub_id by the spinner position, which relies on it being parallel
                // to course_sub_name and at least as long. The selection is stored and logged but
                // not returned.
                selected_sub_cat_id = course_sub_id[pos];
                selected_sub_cat_pos = pos;
                CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected2", "selected_sub_cat_id=" + selected_sub_cat_id + " selected_sub_cat_pos=" + selected_sub_cat_pos);

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Maps Calendar.DAY_OF_WEEK values 1 to 7 (Sunday to Saturday) to English names; any other
     * value returns "". Its result is used only in log messages.
     */
    private String getDay(int day) {
        String day_string = "";

        switch (day) {
            case 1:
                day_string = "Sunday";
                break;

            case 2:
                day_string = "Monday";
                break;

            case 3:
                day_string = "Tuesday";
                break;

            case 4:
                day_string = "Wednesday";
                break;

            case 5:
                day_string = "Thursday";
                break;

            case 6:
                day_string = "Friday";
                break;

            case 7:
                day_string = "Saturday";
                break;
        }

        return day_string;
    }
}
