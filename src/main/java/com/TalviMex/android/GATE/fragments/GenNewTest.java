/*
 * Lets the user walk a category tree one level per ViewPager page, pick categories, and request a
 * generated test from a web service, then opens the test info screen. The category JSON arrives in
 * the fragment arguments and is kept in the static jsonstring. The first page lists its
 * sub_categories, and each deeper page is built from a child array handed to nextScreen. Selected
 * ids and names sit in the static lists cids and cnames, which the outer fragment, the nested page
 * fragments and the pager adapter all share. Quick generation posts only the category list.
 * Customize generation first passes two dialogs that collect question counts, marks, negative
 * marks and time. init (or initLists) must fill the static lists before any SectionsPagerAdapter
 * is built, because its constructor writes page 0 into fragmentList.
 */
package com.TalviMex.android.GATE.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.DialogListAdapter;
import com.TalviMex.android.GATE.adapters.ListAdapter;
import com.TalviMex.android.GATE.classes.TestGenMainCat;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnTestGeneratorListItemSelected;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.CheckStateFragmentElements;
import com.TalviMex.android.GATE.model.Xml_Item_Data;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the three action views and the help dialog buttons, as page change
 * listener (its callbacks do nothing), and as receiver of the test generation response.
 */
public class GenNewTest extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnWebServiceResult {

    FrameLayout parent;
    RelativeLayout frame, tutorial;
    Context context;
    /**
     * Kept as a field so that getWebResponse can attach the sent form to the error report when the
     * reply cannot be parsed.
     */
    FormBody.Builder postParameters;
    /**
     * Set to the newest instance in onCreateView; page fragments hand it to their ListAdapter.
     */
    public static GenNewTest genNewTest;
    public SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    public static ViewPager mViewPager;
    /**
     * Child fragment manager of this fragment, shared so the static page fragments can build new
     * SectionsPagerAdapter instances on it.
     */
    public static FragmentManager fragManager;
    public CheckStateFragmentElements mainCheckState;
    /**
     * Maps a fragment tag to the check state list stored by setCheckedValue; getChecked reads it
     * back.
     */
    public HashMap<String, ArrayList<CheckStateFragmentElements>> hashList;
    public ArrayList<CheckStateFragmentElements> saveCheckState;
    /**
     * Pages of the pager in order, so the index is the page number; titles and title_ids hold the
     * title and id for the same index.
     */
    public static ArrayList<FirstSectionFragment> fragmentList;
    public static TextView listText;
    public static TextView cusotmize_text, quick_text;
    public static ArrayList<String> titles;
    public static ArrayList<String> title_ids;
    /**
     * Name for each page, written by setScreen whenever a page is added.
     */
    public static ArrayList<String> screens;
    /**
     * Sum of the per-category question counts accepted in step one; step two displays it.
     */
    int questions = 0;
    /**
     * Ids of the selected categories; cnames holds their names at the same indices, and removePage
     * always removes from both at one index to keep them paired.
     */
    public static ArrayList<String> cids;
    public static ArrayList<String> cnames;
    public static CheckBox cb;
    /**
     * The "details" object from the arguments, as a string; the root page parses its
     * sub_categories array.
     */
    public static String jsonstring;
    public PagerTitleStrip pager_title_strip;
    /**
     * Counter label for the selection: hidden when nothing is selected, otherwise padded to two
     * digits.
     */
    public static TextView selected;
    public static CustomTextviews navy_icon;
    public static Activity activity;
    private LinearLayout customize, quick;
    public Dialog customize_step_one, customize_step_two;
    private EditText time;
    private EditText tname;
    /**
     * Values collected by the customize dialogs and posted by downlink as numques, mrkpq, negmrk
     * and testtime.
     */
    public String quescount, markpq, negmarkpq, test_time;
    private int counter = 0;
    /**
     * Becomes true on the first response that reaches the navigation step; later responses only
     * set the counter_flag preference.
     */
    private boolean ischallenge = false;
    /**
     * Id of the root category; "0" when the arguments hold "mainCat" or no main category is
     * stored.
     */
    public static String prefId;
    public String gentestname;
    private String gen_testname;
    /**
     * Name of the root category; "catlist" marks the forced root, and both init and onResume show
     * it as "Main Categories".
     */
    public static String prefName;
    private boolean readyDLoad = false;
    /**
     * Chooses between the quick_generate and customize_test actions in downlink.
     */
    public boolean custom_gen = false;
    /**
     * Filled from the stored main_cat_id by checkStartService when it is still empty.
     */
    String catId;
    ProgressDialog pd;
    Context mContext;
    CheckBox dont_show;
    AlertDialog helpDialog;
    TextView title_txt;
    String userid;

    /**
     * Stores the context before onCreateView runs, because onCreateView reads preferences and
     * builds dialogs with it.
     */
    @Override
    public void onAttach(final Context ctxt) {
        super.onAttach(ctxt);
        this.context = ctxt;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, reads the root category from the arguments or from preferences, then calls
     * init, which needs prefId and prefName already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.gen_new_test, container, false);
        activity = (Activity) v.getContext();
        genNewTest = this;
        parent = (FrameLayout) v.findViewById(R.id.parent);
        frame = (RelativeLayout) v.findViewById(R.id.frame);
        tutorial = (RelativeLayout) v.findViewById(R.id.tutorial);
        // The tutorial overlay appears only while the stored flag is 0 and the flag is set to 1
        // right away, so later openings start with it hidden until the help menu item toggles it.
        if (SharedPrefManager.getIntPrefVal(context, "show_tg_tutorial") == 0) {
            tutorial.setVisibility(View.VISIBLE);
            SharedPrefManager.setIntPrefVal(context, "show_tg_tutorial", 1);
        } else {
            tutorial.setVisibility(View.GONE);
        }
        // Any touch hides the overlay; returning false lets the touch go on to the views below.
        tutorial.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tutorial.setVisibility(View.GONE);
                return false;
            }
        });
        title_txt = (TextView) v.findViewById(R.id.title);
        pd = new ProgressDialog(context);
        mContext = context;
        try {
            // Needs arguments holding "Jsonstring"; only a JSONException is caught here.
            // jsonstring is static, so when success is not 1 it keeps whatever value it already
            // had.
            JSONObject json = new JSONObject(this.getArguments().getString("Jsonstring"));
            if (json.getInt("success") == 1) {
                jsonstring = json.getJSONObject("details").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A "mainCat" argument pins the root to id "0" and the "catlist" name instead of the
        // stored main category.
        if (getArguments() != null && getArguments().containsKey("mainCat")) {
            prefId = "0";
            prefName = "catlist";
        } else {
            SharedPrefManager.getBooleanPrefVal(context, "do_not_show");
            // An empty stored id falls back to "0" and an empty stored name falls back to "Main
            // Categories".
            prefId = !SharedPrefManager.getPrefVal(context, "main_cat_id").equals("") ? SharedPrefManager.getPrefVal(context, "main_cat_id")
                    : "0";
            prefName = SharedPrefManager.getPrefVal(context, "main_cat_name").equalsIgnoreCase("") ? "Main Categories" : SharedPrefManager
                    .getPrefVal(context, "main_cat_name");
        }
        hashList = new HashMap<>();
        // Must run before the three listeners below are set, because init is what finds quick,
        // selected and customize in the layout.
        init(v);
        quick.setOnClickListener(this);
        selected.setOnClickListener(this);
        customize.setOnClickListener(this);
        return v;
    }

    /**
     * Turns on the options menu so onCreateOptionsMenu inflates the home and help items.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Gen New Test");
        // Unless the root is forced by "mainCat", when the stored main category no longer matches
        // prefId, the whole page stack and the adapter are rebuilt around the new root.
        String temp = SharedPrefManager.getPrefVal(context, "main_cat_id").equals("") ? "0" : SharedPrefManager.getPrefVal(context, "main_cat_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "pref id", "pref_id= " + prefId + " temp= " + temp);
        // Example: prefId is "0" and the stored id is now "12", with no "mainCat" argument, so
        // prefId becomes "12" and the pages are rebuilt; with "mainCat" present the root never
        // changes here.
        if (!temp.equalsIgnoreCase(prefId) && (getArguments() == null || !getArguments().containsKey("mainCat"))) {
            prefId = temp;
            prefName = SharedPrefManager.getPrefVal(context, "main_cat_name").equalsIgnoreCase("") ? "Main Categories" : SharedPrefManager
                    .getPrefVal(context, "main_cat_name");
            // New lists also drop every selected id and name, so changing the root clears the
            // selection.
            initLists();
            titles.add(0, prefName.equals("catlist") ? "Main Categories" : prefName);
            title_ids.add(0, prefId);
            // The adapter constructor puts the new root page at index 0 of the fresh fragmentList.
            mSectionsPagerAdapter = new SectionsPagerAdapter(context, fragManager);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // The selection was just cleared, so the counter label is hidden.
            GenNewTest.selected.setVisibility(View.GONE);
        }
    }

    /**
     * Assigns new lists to every shared static list, giving an empty page stack and an empty
     * selection.
     */
    private void initLists() {
        cids = new ArrayList<>();
        cnames = new ArrayList<>();
        titles = new ArrayList<>();
        screens = new ArrayList<>();
        title_ids = new ArrayList<>();
        fragmentList = new ArrayList<>();
    }

    /**
     * Sets the same alpha on each view passed, but only on API level 11 or later; on older levels
     * it does nothing.
     */
    private void setAlpha(float alpha, View... v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            for (View view : v) {
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Quick, customize and show-selected all first require at least one selected category and show
     * a notice dialog when cnames is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showselected:
                if (cnames.size() == 0) {
                    CommonUtilities.showDialog(context, "No Category Selected", "Please select at least one category.");
                } else {
                    // The remove mode of step one hides the next button and renames cancel to
                    // "Done", so the dialog only reviews the list.
                    newCustomize("Selected Categories", true);
                }
                break;
            case R.id.customGen:
                if (cnames.size() == 0) {
                    CommonUtilities.showDialog(context, "No Category Selected", "Please select at least one category.");
                } else {
                    newCustomize("Customize Test", false);
                }
                break;
            case R.id.quickGen:
                if (cnames.size() == 0) {
                    CommonUtilities.showDialog(context, "No Category Selected", "Please select at least one category.");
                } else {
                    // Builds a date based name such as "Test_March,05 02:07" from month name, day
                    // and 12-hour time.
                    String date = android.text.format.DateFormat.format("MMMM,dd hh:mm", new java.util.Date()).toString();
                    custom_gen = false;
                    gentestname = "Test_" + date;
                    // Quick generation posts no test name; loginDialog also sets custom_gen to
                    // false again.
                    loginDialog(true, false);
                }
                break;
            case R.id.gotIt:
                if (helpDialog != null)
                    helpDialog.dismiss();
                // The preference is written only when the box is ticked; dont_show is assigned in
                // helpDialog, which is where the gotIt button lives.
                if (dont_show.isChecked())
                    SharedPrefManager.setBooleanPrefVal(context, "do_not_show", true);
                break;
            case R.id.cross_icon:
                if (helpDialog != null)
                    helpDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_with_help, menu);
    }

    /**
     * Home finishes this activity and starts the dashboard with CLEAR_TOP, help toggles the
     * tutorial overlay, and the up button acts as back; the super result is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                getActivity().finish();
                Intent ints = new Intent(context, NewDashboard.class);
                ints.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ints);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_help:
                if (tutorial.isShown()) {
                    tutorial.setVisibility(View.GONE);
                } else {
                    tutorial.setVisibility(View.VISIBLE);
                }
                break;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the help dialog from its layout and routes its got-it and cross buttons to onClick;
     * dont_show must be assigned here before onClick reads it.
     */
    private void helpDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        View v = getActivity().getLayoutInflater().inflate(R.layout.testgenhelp, null);
        View helpTitle = v.findViewById(R.id.help_dialog_title);
        CustomTextviews dialogTitle = (CustomTextviews) helpTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = (CustomTextviews) helpTitle.findViewById(R.id.cross_icon);
        Button okBtn = (Button) v.findViewById(R.id.gotIt);
        CommonUtilities.setTypeface(context, okBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        dont_show = (CheckBox) v.findViewById(R.id.donotshow);
        TextView point1 = (TextView) v.findViewById(R.id.point1);
        CommonUtilities.setTypeface(context, point1, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        TextView point2 = (TextView) v.findViewById(R.id.point2);
        CommonUtilities.setTypeface(context, point2, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        TextView point3 = (TextView) v.findViewById(R.id.point3);
        CommonUtilities.setTypeface(context, point3, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        dialogTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        dialogTitle.setText("How it works?");
        build.setView(v);
        helpDialog = build.create();
        okBtn.setOnClickListener(this);
        crossIcon.setOnClickListener(this);
        helpDialog.show();
    }

    /**
     * Inserts rather than replaces, so an entry already at page_pos moves one place right; set is
     * only tried when the insert throws.
     */
    public static void setScreen(int page_pos, String name) {
        try {
            screens.add(page_pos, name);
        } catch (Exception e) {
            e.printStackTrace();
            screens.set(page_pos, name);
        }
    }

    /**
     * Order matters: initLists runs before the adapter is built, because the adapter constructor
     * adds page 0 to fragmentList and screens.
     */
    public void init(View v) {
        initLists();
        selected = (TextView) v.findViewById(R.id.showselected);
        CommonUtilities.setTypeface(context, selected, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, 0);
        customize = (LinearLayout) v.findViewById(R.id.customGen);
        quick = (LinearLayout) v.findViewById(R.id.quickGen);
        mainCheckState = new CheckStateFragmentElements();
        saveCheckState = new ArrayList<>();
        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        // Child fragment manager, so the pages are nested inside this fragment and not in the
        // activity.
        fragManager = getChildFragmentManager();
        pager_title_strip = (PagerTitleStrip) v.findViewById(R.id.pager_title_strip);
        mSectionsPagerAdapter = new SectionsPagerAdapter(context, fragManager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setBackgroundColor(Color.TRANSPARENT);
        mViewPager.addOnPageChangeListener(this);
        cusotmize_text = (TextView) v.findViewById(R.id.customGen_text);
        CommonUtilities.setTypeface(context, cusotmize_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        quick_text = (TextView) v.findViewById(R.id.quickGen_text);
        CommonUtilities.setTypeface(context, quick_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // titles gets its first entry after the adapter is set; the adapter reads titles only when
        // it is asked for a page title.
        titles.add(0, prefName.equals("catlist") ? "Main Categories" : prefName);
        title_ids.add(0, prefId);
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.hand);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int pager_height = pager_title_strip.getLayoutParams().height;
        int toolbar_dp = TestGenMainCat.toolbar.getLayoutParams().height;
        int title_dp = title_txt.getLayoutParams().height;
        lp.setMargins(10, 100, 10, 10);
        CommonUtilities._Log(CommonUtilities.logs.e, "heights", "heights= " + pager_height + " , " + toolbar_dp + " , " + title_dp);
        img.setLayoutParams(lp);
        setHasOptionsMenu(true);
    }

    /**
     * Joins cids with commas, e.g. ["4","9","12"] gives "4,9,12"; an empty selection gives "".
     */
    public String catlist() {
        String x = "";
        for (int i = 1; i <= cids.size(); i++) {
            if (i == 1)
                x += cids.get(i - 1);
            else
                x += "," + cids.get(i - 1);
        }
        return x;
    }

    /**
     * Shows step one: the selected category names with a count field per row; next checks the
     * counts and moves on to step two.
     */
    private void newCustomize(String dialog_title, boolean isRemove) {
        customize_step_one = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.customizestep1, null);
        final LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);
        View dialog_title_layout = view.findViewById(R.id.customize_1_title);
        final CustomTextviews customDialogTitle = (CustomTextviews) dialog_title_layout.findViewById(R.id.dialog_title_text);
        final ListView list = (ListView) view.findViewById(R.id.selectedCats);
        final CustomTextviews crossIcon = (CustomTextviews) dialog_title_layout.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        customDialogTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
        customDialogTitle.setText(dialog_title);
        list.setAdapter(new DialogListAdapter(context, cnames, isRemove, this));
        final Button btn = (Button) view.findViewById(R.id.nextStep);
        CommonUtilities.setTypeface(context, btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        Button cancel_btn = (Button) view.findViewById(R.id.cancelStep);
        CommonUtilities.setTypeface(context, cancel_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        if (isRemove) {
            btn.setVisibility(View.GONE);
            cancel_btn.setText("Done");
        }
        // The no-title feature has to be requested before setContentView, as Android requires.
        customize_step_one.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customize_step_one.setContentView(view);
        // Back and outside touches are ignored, so only the buttons and the cross close the
        // dialog.
        customize_step_one.setCancelable(false);
        customize_step_one.setCanceledOnTouchOutside(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonUtilities.hideKeyboard(getActivity());
                questions = 0;
                String ques = "";
                // Each row holds the question count for one selected category, kept by the adapter
                // for rows scrolled off screen too. A blank row stops the scan and resets
                // questions to 0, so the range check below reports it.
                String[] counts = ((DialogListAdapter) list.getAdapter()).edt_txts;
                // Example: rows "5" and "8" give ques "5,8" and questions 13, which passes the
                // range check.
                for (int i = 0; i < counts.length; i++) {
                    String ques_val = counts[i] == null ? "" : counts[i].trim();
                    if (ques_val.equalsIgnoreCase("")) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        CommonUtilities.showSnack(parent, "Please provide all values.");
                        questions = 0;
                        break;
                    } else {
                        if (i == 0) {
                            ques += ques_val;
                        } else {
                            ques += "," + ques_val;
                        }
                    }

                    questions += Integer.parseInt(ques_val);
                }
                // Accepted totals run from 10 to 50; e.g. rows "3" and "4" sum to 7 and are
                // rejected, and 60 is rejected as too many.
                if (questions == 0) {
                    CommonUtilities.showSnack(parent, "Please sum up at least 10 questions for the test. ");
                    return;
                } else if (questions <= 9) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    CommonUtilities.showSnack(parent, "Please sum up at least 10 questions for the test.");
                    return;
                } else if (questions > 50) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    CommonUtilities.showSnack(parent, "50 questions can be generated at max.");
                    return;
                }
                // Spaces become commas, giving a comma list of counts in the row order of cnames,
                // which pairs with the order of cids.
                String quesList = ques.replace(" ", ",");
                if (quesList.equals("")) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    CommonUtilities.showSnack(parent, "Please enter the number of questions.");
                    return;
                }
                // quescount is sent as numques in downlink, so its order must match the cids list
                // sent beside it.
                quescount = quesList;
                customize_step_one.dismiss();
                // Step two opens only after step one has closed with valid counts.
                step2customize();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customize_step_one.dismiss();
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customize_step_one.dismiss();
            }
        });
        customize_step_one.show();
    }

    /**
     * Shows step two, which collects the name, marks per question, negative marks and time;
     * generate validates them and starts the request.
     */
    private void step2customize() {
        // Allows letters, digits, underscore, space and hyphen; an empty name also matches and is
        // later replaced by a date name.
        final Pattern nameCheck = Pattern.compile("^[a-zA-Z0-9_ -]*$");
        customize_step_two = new Dialog(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.customizestep2, null);
        final LinearLayout parent = (LinearLayout) v.findViewById(R.id.parent);
        View dialog_title_layout = v.findViewById(R.id.customize_2_title);
        final CustomTextviews customDialogTitle = (CustomTextviews) dialog_title_layout.findViewById(R.id.dialog_title_text);
        final CustomTextviews crossIcon = (CustomTextviews) dialog_title_layout.findViewById(R.id.cross_icon);
        customDialogTitle.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        tname = (EditText) v.findViewById(R.id.testndia);
        InputFilter[] filters = new InputFilter[1];
        // Test names are capped at 30 characters.
        filters[0] = new InputFilter.LengthFilter(30);
        tname.setFilters(filters);
        tname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        final Spinner marksperques = (Spinner) v.findViewById(R.id.marksperques);
        final Spinner negmarksperques = (Spinner) v.findViewById(R.id.negmarks);
        TextView showquesnum = (TextView) v.findViewById(R.id.showquesno);
        CommonUtilities.setTypeface(context, showquesnum, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        time = (EditText) v.findViewById(R.id.testtime);
        Button cancel_btn = (Button) v.findViewById(R.id.cancelb);
        CommonUtilities.setTypeface(context, cancel_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        Button generate_btn = (Button) v.findViewById(R.id.generateb);
        CommonUtilities.setTypeface(context, generate_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        customDialogTitle.setText("Test Details");
        // Shows the total accepted in step one.
        showquesnum.setText("No. of Questions " + questions);
        // Index 0 is a hint: the adapter disables it in the drop-down, but it is the first
        // selection, so generate checks for its text.
        final String marks[] = {"Select Marks per Question", "1", "2", "3", "4"};
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, marks) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marksperques.setAdapter(spinnerArrayAdapter);
        marksperques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Takes the chosen text, e.g. "3"; while the hint is selected it holds the hint
                // text, which generate rejects.
                markpq = marks[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Fallback of "2" when nothing is selected.
                markpq = "2";
            }
        });
        final String negmarks[] = {"Select Negative Marks", "0%", "25%", "33%", "50%", "100%"};
        ArrayAdapter<String> negSpinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, negmarks) {

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

        };
        negSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        negmarksperques.setAdapter(negSpinnerArrayAdapter);
        customize_step_two.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customize_step_two.setContentView(v);
        customize_step_two.setCancelable(false);
        customize_step_two.setCanceledOnTouchOutside(false);
        negmarksperques.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Maps the spinner position to a fraction, e.g. position 3 ("33%") gives "0.33";
                // the hint at position 0 maps to "0".
                String negmarks[] = {"0", "0", "0.25", "0.33", "0.5", "1"};
                negmarkpq = negmarks[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                negmarkpq = "0";
            }
        });
        generate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CommonUtilities.hideKeyboard(getActivity());
                gen_testname = tname.getText().toString();
                test_time = time.getText().toString();
                // Checks run in order: name pattern, marks chosen, negative marks chosen, time
                // present, time not "0", "00" or "000", then time parseable as an int; only the
                // first failure is shown.
                if (!nameCheck.matcher(gen_testname).matches()) {
                    CommonUtilities.showSnack(parent, "Please enter valid test name.");
                } else if (marksperques.getSelectedItem().toString().equals("Select Marks per Question")) {
                    CommonUtilities.showSnack(parent, "Please select Marks per Question.");
                } else if (negmarksperques.getSelectedItem().toString().equals("Select Negative Marks")) {
                    CommonUtilities.showSnack(parent, "Please select Negative Marks per Question.");
                } else if (test_time.equals("")) {
                    CommonUtilities.showSnack(parent, "Please enter test time.");
                } else if (test_time.equalsIgnoreCase("0") || test_time.equalsIgnoreCase("00") || test_time.equalsIgnoreCase("000")) {
                    CommonUtilities.showSnack(parent, "Please enter valid test time.");
                } else {
                    try {
                        // The parsed value is discarded; this only rejects text such as "abc".
                        Integer.parseInt(test_time);
                    } catch (Exception e) {
                        CommonUtilities.showSnack(parent, "Please enter valid test time.");
                        return;
                    }
                    // A blank name gets the same date based default used for quick tests.
                    if (gen_testname.equals("")) {
                        String date = android.text.format.DateFormat.format("MMMM,dd hh:mm", new java.util.Date()).toString();
                        gen_testname = "Test_" + date;
                    }
                    custom_gen = true;
                    customize_step_two.dismiss();
                    // Marks this as a customized request and starts the network check and
                    // download.
                    loginDialog(false, true);
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customize_step_two.dismiss();
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                customize_step_two.dismiss();
            }
        });
        customize_step_two.show();
    }

    /**
     * A page of the category tree, listing the sub categories of one level.
     */
    public static class FirstSectionFragment extends Fragment implements OnTestGeneratorListItemSelected {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Key for the page name; stored with each page, while onCreateView reads only the section
         * number and "jarray".
         */
        public static final String ARG_FILE_NAME = "file_name";
        /**
         * Key for the page tag, stored alongside the file name.
         */
        public static final String ARG_FILE_TAG = "tag_name";
        /**
         * Items of this page; cleared at the start of each onCreateView so a recreated view does
         * not list them twice.
         */
        public ArrayList<Xml_Item_Data> resultList = new ArrayList<>();
        ListView parent_list;
        /**
         * Page index of this list, passed to ListAdapter.
         */
        int current_level;
        Drawable draw;

        /**
         * Public no-argument constructor, which Android needs to recreate the fragment; data
         * arrives only through arguments.
         */
        public FirstSectionFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Arguments are set by one of the addPage methods and must be present.
            Bundle fragmentArgs = this.getArguments();
            resultList.clear();
            parent_list = new ListView(getActivity());
            draw = ContextCompat.getDrawable(getActivity(), R.drawable.divider);
            current_level = fragmentArgs.getInt(ARG_SECTION_NUMBER);
            // Pages added by the nested addPage carry a child array in "jarray"; the root page
            // from the static addPage has none and falls to the branch that reads jsonstring.
            if (!TextUtils.isEmpty(fragmentArgs.getString("jarray"))) {
                try {
                    JSONArray jarr = new JSONArray(fragmentArgs.getString("jarray"));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jcat = jarr.getJSONObject(i);
                        Xml_Item_Data xid = new Xml_Item_Data();
                        xid.setListItemId(jcat.getString("id"));
                        xid.setListItemText(jcat.getString("name"));
                        // Each item keeps its child array; an entry without sub_categories throws,
                        // and the catch then leaves the list with no adapter.
                        xid.setJsonarrnextlevel(jcat.getJSONArray("sub_categories"));
                        resultList.add(xid);
                    }
                    // The adapter gets this page as the item selection listener and the outer
                    // fragment as well.
                    ListAdapter dataAdapter = new ListAdapter(getActivity(), "ss", resultList, current_level, this, genNewTest);
                    parent_list.setAdapter(dataAdapter);
                    parent_list.setDivider(draw);
                    parent_list.setDividerHeight(1);
                    parent_list.setDrawSelectorOnTop(true);
                    parent_list.setPadding(10, 0, 10, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // First page: build the list from the top level categories
                try {
                    JSONObject catlist = new JSONObject(jsonstring);
                    JSONArray jarr = catlist.getJSONArray("sub_categories");
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jcat = jarr.getJSONObject(i);
                        Xml_Item_Data xid = new Xml_Item_Data();
                        xid.setListItemId(jcat.getString("id"));
                        xid.setListItemText(jcat.getString("name"));
                        xid.setJsonarrnextlevel(jcat.getJSONArray("sub_categories"));
                        resultList.add(xid);
                    }
                    ListAdapter dataAdapter = new ListAdapter(getActivity(), "ss", resultList, current_level, this, genNewTest);
                    parent_list.setAdapter(dataAdapter);
                    parent_list.setDivider(draw);
                    parent_list.setDividerHeight(1);
                    parent_list.setDrawSelectorOnTop(true);
                    parent_list.setPadding(10, 0, 10, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The page is a bare ListView; when parsing failed it is returned empty.
            return parent_list;
        }

        @Override
        public void nextScreen(int pageno, String title, String filename, String tagname, JSONArray jarray) {
            if (fragmentList.size() > pageno - 1) {
                for (int i = fragmentList.size() - 1; i > pageno; i--) {
                    titles.remove(i);
                    title_ids.remove(i);
                    fragmentList.remove(i);
                }
                titles.trimToSize();
                title_ids.trimToSize();
                fragmentList.trimToSize();
            }
            titles.add(pageno, title);
            title_ids.add(pageno, filename);
            addPage(pageno, filename, tagname, jarray);
            // A new adapter is set each time so the pager rebuilds from fragmentList, then the
            // pager jumps to the new page.
            mViewPager.setAdapter(new SectionsPagerAdapter(getActivity(), fragManager));
            mViewPager.setCurrentItem(pageno);
        }

        @Override
        public void removePage(String filename, String tagname, int pageno) {
            SectionsPagerAdapter CatSectionsPagerAdapter = (SectionsPagerAdapter) mViewPager.getAdapter();
            int del_cat_page = 0;
            boolean contains = false;
            for (int i = 0; i < CatSectionsPagerAdapter.getCount(); i++) {
                if (i > pageno) {
                    if (filename.equalsIgnoreCase(CatSectionsPagerAdapter.getPageTitle(i).toString())) {
                        contains = true;
                        del_cat_page = i;
                    }
                }
            }
            if (contains) {
                if (del_cat_page <= 0)
                    del_cat_page = 0;
                // Drop every page from the matching one onwards, unselecting their categories
                for (int i = fragmentList.size() - 1; i > del_cat_page - 1; i--) {
                    FirstSectionFragment cfrag = fragmentList.get(i);
                    // Uses the adapter items, not the visible rows, so every category on the page
                    // is covered.
                    int count = cfrag.parent_list.getAdapter().getCount();
                    for (int j = count - 1; j >= 0; j--) {
                        String cat_id = ((Xml_Item_Data) cfrag.parent_list.getAdapter().getItem(j)).getListItemId();
                        // Walks backwards so removing an entry does not skip the next one, and
                        // removes every matching duplicate.
                        for (int k = cids.size() - 1; k >= 0; k--) {
                            if (cids.get(k).equalsIgnoreCase(cat_id)) {
                                cids.remove(k);
                                cnames.remove(k);
                            }
                        }
                    }
                    // Before the page is dropped, the category whose id is this page's id is
                    // unchecked on all pages by removeItem.
                    removeItem(title_ids.get(i));
                    titles.remove(i);
                    title_ids.remove(i);
                    fragmentList.remove(i);
                }
                mViewPager.setAdapter(new SectionsPagerAdapter(getActivity(), fragManager));
                // After trimming, the pager shows the last page that remains.
                mViewPager.setCurrentItem(fragmentList.size() - 1);
            }
            if (cnames.size() == 0) {
                selected.setText("");
                selected.setVisibility(View.GONE);
            } else {
                selected.setVisibility(View.VISIBLE);
                // Pads to two digits, e.g. 7 selected shows "07" and 12 shows "12".
                if (cnames.size() < 10)
                    selected.setText("0" + cnames.size());
                else
                    selected.setText("" + cnames.size());
            }
        }

        @Override
        public ArrayList<CheckStateFragmentElements> setCheckedValue(String fragTag, int pageno, ArrayList<Boolean> CheckStateList) {
            return null;
        }

        /**
         * Like the static addPage, but also stores the child array as "jarray" so onCreateView
         * lists that level. set replaces the page at pageno; when pageno equals the list size, set
         * throws and add appends.
         */
        public void addPage(final int pageno, String filename, String tagname, JSONArray jarray) {
            FirstSectionFragment listpage = new FirstSectionFragment();
            Bundle args = new Bundle();
            args.putString(FirstSectionFragment.ARG_FILE_NAME, filename);
            args.putString(FirstSectionFragment.ARG_FILE_TAG, tagname);
            args.putInt(FirstSectionFragment.ARG_SECTION_NUMBER, pageno);
            args.putString("jarray", jarray.toString());
            listpage.setArguments(args);
            setScreen(pageno, filename);
            try {
                fragmentList.set(pageno, listpage);
            } catch (IndexOutOfBoundsException e) {
                fragmentList.add(pageno, listpage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the list to the single mainCheckState along with the page number, inserts it into
     * saveCheckState at pageno (replacing when the insert throws), and files the whole list under
     * fragTag. Every entry therefore refers to that one mainCheckState object.
     */
    public ArrayList<CheckStateFragmentElements> setCheckedValue(String fragTag, int pageno, ArrayList<Boolean> CheckStateList) {
        mainCheckState.setCheckedState(pageno, CheckStateList);
        try {
            saveCheckState.add(pageno, mainCheckState);
        } catch (Exception e) {
            saveCheckState.set(pageno, mainCheckState);
        }
        hashList.put(fragTag, saveCheckState);
        return saveCheckState;
    }

    /**
     * Returns an empty list when the tag is unknown or pageno is out of range, since those
     * failures are caught.
     */
    public ArrayList<Boolean> getChecked(String fragTag, int pageno) {
        ArrayList<Boolean> boolList = new ArrayList<>();
        try {
            boolList = hashList.get(fragTag).get(pageno).getCheckedState(pageno);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return boolList;
    }

    /**
     * Serves the pages straight from the shared static lists; page counts and titles always
     * reflect fragmentList and titles as they are when asked.
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        Context mContext;

        /**
         * Each new adapter writes a fresh root page at index 0, named "catlist" when prefId is "0"
         * and otherwise named by prefId.
         */
        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
            addPage(0, prefId.equalsIgnoreCase("0") ? "catlist" : prefId, prefId);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Reports the fragment's current index in fragmentList.
         */
        @Override
        public int getItemPosition(Object object) {
            return fragmentList.indexOf(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public String getPageId(int position) {
            return title_ids.get(position);
        }
    }

    /**
     * Unchecks catid on every page, both in the adapter's saved check array, which covers rows
     * scrolled off screen, and in the row views currently laid out.
     */
    public static void removeItem(String catid) {
        for (int i = mViewPager.getAdapter().getCount() - 1; i >= 0; i--) {
            final FirstSectionFragment cfrag = fragmentList.get(i);
            int count = cfrag.parent_list.getChildCount();
            int counts = cfrag.parent_list.getAdapter().getCount();
            ListAdapter listAdapter = (ListAdapter) cfrag.parent_list.getAdapter();
            for (int j = 0; j < counts; j++) {
                if (listAdapter.tagData.get(j).getListItemId().equalsIgnoreCase(catid)) {
                    listAdapter.saveCheckBox[j] = false;
                }
            }
            // getChildCount counts only the laid out rows, so this loop updates just the rows on
            // screen.
            for (int k = 0; k < count; k++) {
                View view = cfrag.parent_list.getChildAt(k);
                CheckBox cb = (CheckBox) view.findViewById(R.id.listCheckBox);
                TextView txtstat = (TextView) view.findViewById(R.id.saveId);
                CommonUtilities.setTypeface(activity, txtstat, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                if (txtstat.getText().toString().equalsIgnoreCase(catid)) {
                    cb.setChecked(false);
                }
            }
        }
    }

    /**
     * Adds a page without "jarray", so its onCreateView reads the root list from jsonstring; used
     * for page 0.
     */
    public static void addPage(final int pageno, String filename, String tagname) {
        FirstSectionFragment listpage = new FirstSectionFragment();
        Bundle args = new Bundle();
        args.putString(FirstSectionFragment.ARG_FILE_NAME, filename);
        args.putString(FirstSectionFragment.ARG_FILE_TAG, tagname);
        args.putInt(FirstSectionFragment.ARG_SECTION_NUMBER, pageno);
        listpage.setArguments(args);
        setScreen(pageno, filename);
        try {
            fragmentList.set(pageno, listpage);
        } catch (IndexOutOfBoundsException e) {
            fragmentList.add(pageno, listpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records whether the request is customized and starts it only when online; otherwise a
     * no-network notice shows on parent.
     */
    private void loginDialog(final boolean isQuick, final boolean isCustomize) {
        custom_gen = isCustomize;
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            checkStartService();
        } else
            CommonUtilities.noNetwork(parent);
    }

    /**
     * Hides the content and shows a loading indicator, which getWebResponse undoes, and fills in a
     * date based test name when none was given.
     */
    private void checkStartService() {
        userid = SharedPrefManager.getPrefVal(context, "user_id");
        if (TextUtils.isEmpty(catId)) {
            catId = SharedPrefManager.getPrefVal(mContext, "main_cat_id");
        }
        if (!readyDLoad) {
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null, false);
        } else {
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), "Loading...", null, false);
        }
        if (TextUtils.isEmpty(gen_testname)) {
            String date = DateFormat.format("MMMM,dd hh:mm", new java.util.Date()).toString();
            gen_testname = "Test_" + date;
        }
        downlink();
    }

    /**
     * Posts to the test generator endpoint on the second domain: quick sends the action, user id
     * and cids, customize also sends name, marks, negative marks, counts and time. Both add the
     * same fixed flags, and the fragment is passed as the OnWebServiceResult.
     */
    protected void downlink() {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            try {
                String url = CommonUtilities.getDomainTwoUrl(mContext) + "/app/utils/mobapp_tg.php";
                postParameters = new FormBody.Builder();
                if (!custom_gen) {
                    postParameters.add("action", "quick_generate");
                    postParameters.add("userid", userid + "");
                    postParameters.add("cids", catlist());
                } else {
                    postParameters.add("action", "customize_test");
                    postParameters.add("userid", userid + "");
                    postParameters.add("cids", catlist());
                    postParameters.add("testname", gen_testname);
                    postParameters.add("mrkpq", markpq);
                    postParameters.add("negmrk", negmarkpq);
                    postParameters.add("numques", quescount);
                    postParameters.add("testtime", test_time);
                }
                TestGenMainCat.service_hit = 3;
                postParameters.add("newApi", "1");
                postParameters.add("app_flag", String.valueOf(0));
                postParameters.add("app_flag_final", String.valueOf(20));
                CallAddr ca = new CallAddr(mContext, url, postParameters, CommonUtilities.SERVICE_TYPE.TEST_GEN_SERVICE, this);
                ca.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Handles the generator reply: restores the content, shows known server messages, and on the
     * first navigable reply either asks for a desktop sign-in or opens TestInfo.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceCode) {
        if (mContext == null)
            return;
        // Restores the content and hides the loader before any check, so every return path leaves
        // the screen usable.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        try {
            if (result.toString().isEmpty()) {
                CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                return;
            }
            JSONObject jresp = new JSONObject(result);
            String message = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Converts the HTML message to plain text before matching; FROM_HTML_MODE_LEGACY
                // is used on API 24 and later, and the one-argument form before that.
                message += Html.fromHtml(jresp.getString("message"), Html.FROM_HTML_MODE_LEGACY);
            } else {
                message += Html.fromHtml(jresp.getString("message"));
            }
            message = CommonUtilities.caseSmall(message);
            // The first three cases return at once; "already attempted" only shows a dialog and
            // then goes on to the steps below.
            if (message.contains("not permit generation") || message.contains("error generating xml")) {
                CommonUtilities.showDialog(mContext, "", "" + Html.fromHtml(jresp.getString("message")));
                return;
            } else if (message.contains("invalid testid")) {
                CommonUtilities.showDialog(mContext, "", "Invalid test code.");
                return;
            } else if (message.contains("package is expired")) {
                CommonUtilities.packExpired(mContext);
                return;
            } else if (message.contains("already attempted")) {
                CommonUtilities.showDialog(mContext, "Already Attempted", "You have already attemtped this test.");
            }
            if (!ischallenge) {
                ischallenge = true;
                // A handle of 0 only shows a notice; otherwise TestInfo starts with the new test
                // id, isMock, lang and a "Start" label, and the host activity is finished.
                if (jresp.getInt("handle") == 0)
                    CommonUtilities.showDialog(context, "Information", "To attempt this test, Please sign in from your Desktop");
                else {
                    Intent intent = new Intent(mContext, TestInfo.class);
                    intent.putExtra("test_id", jresp.getString("newtestid"));
                    CommonUtilities._Log(CommonUtilities.logs.e, "GenNewTest ", "Constants.TEST_ID " + jresp.getString("newtestid"));
                    intent.putExtra("isMock", jresp.getInt("isMock"));
                    intent.putExtra("lang", jresp.getInt("lang"));
                    intent.putExtra("btn", "Start");
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
            } else {
                SharedPrefManager.setIntPrefVal(mContext, "counter_flag", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not valid JSON is reported together with the service type, the sent
            // form and the raw result.
            CommonUtilities.sendErrorReport(context, serviceCode, postParameters, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
