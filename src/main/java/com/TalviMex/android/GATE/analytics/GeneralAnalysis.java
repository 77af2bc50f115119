/*
 * Shows the analysis screen for one attempted test: a view pager holds four or five analysis
 * fragments, and a row of buttons switches between them. Intent extras are copied into argument
 * bundles for the fragments, and each page loads its data when it is selected. A DTflag value read
 * from the test_info table decides whether the detailed buttons are enabled, and a TEST_UPLOADED
 * broadcast received while the screen is resumed re-runs that check. Static fields expose the
 * current instance, the pager and the root layout.
 */
package com.TalviMex.android.GATE.analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.CZScorecardAdapter;
import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;
import com.TalviMex.android.GATE.customviews.NonSwipeableViewPager;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Pager pages in adapter order: brief (0), question-wise (1), sectional (2), time (3) and, for
     * tests whose id lacks "gen", comparative (4); onClick and onPageSelected rely on these
     * positions.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The static fields below are assigned in onCreate, so they always point at the most recently
     * created instance.
     */
    public static NonSwipeableViewPager analysisPager;
    public static GeneralAnalysis generalAnalysisAct;
    public static LinearLayout generalAnalysis;
    DBHelper dbHelper;
    Button comparative_btn, que_wise_btn, sectional_btn, time_btn, brief_btn;
    public static String testattempted_res = "";
    CZScorecardAdapter adapter;
    Toolbar analysis_toolbar;
    ProgressDialog pd;
    /**
     * Question-wise page at pager position 1; it gets its own argument bundle, testBundle, not the
     * one shared by the other fragments.
     */
    CZAnalysisFragment testFrag;
    TextView try_again, title, message;
    String path;
    ImageView image;
    /**
     * Created in onCreate before getFragments fills it; getFragments would fail on a null bundle
     * if this order changed.
     */
    Bundle testBundle;
    View noNetwork;
    TimeAnalysisFragment timeAnalysisFragment;
    BriefAnalysisFragment briefAnalysisFragment;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    ComparativeAnalysisFragment comparativeAnalysisFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);

        generalAnalysisAct = this;
        testBundle = new Bundle();
        path = CommonUtilities.externalPath(this);
        dbHelper = CommonUtilities.getDBObject(GeneralAnalysis.this);
        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        generalAnalysis = (LinearLayout) findViewById(R.id.general_analysis_page);

        setSupportActionBar(analysis_toolbar);
        // If reading the extras throws, the exception is only printed and the toolbar keeps its
        // default title and no subtitle.
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "datename", "name= " + getIntent().getExtras().getString("test_name") + " date= "
                    + getIntent().getExtras().getString("date"));
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        noNetwork = (View) findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        brief_btn = (Button) findViewById(R.id.brief_analysis);
        que_wise_btn = (Button) findViewById(R.id.que_wise);
        sectional_btn = (Button) findViewById(R.id.section_wise);
        time_btn = (Button) findViewById(R.id.time_wise);
        comparative_btn = (Button) findViewById(R.id.comparative_btn);
        // "gen" tests have no comparative analysis page
        if (getIntent().getExtras().getString("test_id").contains("gen")) {
            comparative_btn.setVisibility(View.GONE);
        }
        // Bundle.getBoolean returns false for a missing key, so the sectional button is hidden
        // unless the caller asks for it; the sectional fragment still occupies position 2 either
        // way.
        if (getIntent().getExtras().getBoolean("show_sectional_analysis")) {
            sectional_btn.setVisibility(View.VISIBLE);
        } else {
            sectional_btn.setVisibility(View.GONE);
        }

        // The list must be filled before the adapter is built because the adapter is given this
        // list.
        fragments.addAll(getFragments());
        adapter = new CZScorecardAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        pd = new ProgressDialog(this);
        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);
        ((BriefAnalysisFragment) adapter.getItem(0)).setData();
        // Registered after the first load so that only later page changes trigger loads through
        // onPageSelected.
        analysisPager.addOnPageChangeListener(this);

        // Counts test_info rows for this test and the current user. When the count is zero,
        // setButtons is not called and the buttons keep their layout state until a TEST_UPLOADED
        // broadcast arrives.
        int countNoTestEntered = dbHelper.getFullCount("test_info",
                "test_id= '" + escapeSql(getIntent().getStringExtra("test_id")) + "' AND "
                        + "user_id= '" + escapeSql(SharedPrefManager.getPrefVal(this, "user_id")) + "'");
        if (countNoTestEntered > 0)
            setButtons();


    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(Object value) {
        // A null value stays null, and string concatenation then writes it into the query as
        // 'null'. Example: O'Neil becomes O''Neil, so the quote stays inside the literal.
        return value == null ? null : value.toString().replace("'", "''");
    }


    @Override
    protected void onPause() {
        super.onPause();
      // Pairs with the registerReceiver in onResume. If the receiver is not registered, the
      // exception is caught and only printed.
      try {
            unregisterReceiver(receiver);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Active only between onResume and onPause; a broadcast sent while the screen is paused is not
     * received.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtilities._Log(CommonUtilities.logs.e, "broadcast received", "received....");
            // The intent filter already limits delivery to TEST_UPLOADED; this check repeats that
            // limit inside the handler.
            if (intent.getAction().equals("TEST_UPLOADED"))
                setButtons();
        }
    };


    /**
     * Reads DTflag for this test and user. A null value or "N" in any letter case, such as "n",
     * takes the first branch: the four detailed buttons are disabled and greyed, and brief is made
     * non-clickable. Any other value, such as "Y", enables and recolours them. Visibility is not
     * changed, so buttons hidden in onCreate stay hidden.
     */
    public void setButtons() {
        String DTflag = dbHelper.getValue("test_info", "DTflag",
                "test_id= '" + escapeSql(getIntent().getStringExtra("test_id")) + "' AND "
                        + "user_id= '" + escapeSql(SharedPrefManager.getPrefVal(this, "user_id")) + "'");

        CommonUtilities._Log(CommonUtilities.logs.e, "datauploaded", "data= " + DTflag);
        if (DTflag == null || DTflag.equalsIgnoreCase("N")) {

            que_wise_btn.setEnabled(false);
            comparative_btn.setEnabled(false);
            sectional_btn.setEnabled(false);
            time_btn.setEnabled(false);

            comparative_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            time_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            sectional_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_btn_disabled);

            comparative_btn.setTextColor(Color.parseColor("#BEBBBA"));
            que_wise_btn.setTextColor(Color.parseColor("#BEBBBA"));
            sectional_btn.setTextColor(Color.parseColor("#BEBBBA"));
            time_btn.setTextColor(Color.parseColor("#BEBBBA"));
            // Only the click state changes here; brief stays enabled and keeps its current
            // background.
            brief_btn.setClickable(false);
        } else {

            brief_btn.setClickable(true);
            que_wise_btn.setEnabled(true);
            comparative_btn.setEnabled(true);
            sectional_btn.setEnabled(true);
            time_btn.setEnabled(true);

            comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
            que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);

            que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
            time_btn.setTextColor(Color.parseColor("#0086c5"));
            sectional_btn.setTextColor(Color.parseColor("#0086c5"));
            comparative_btn.setTextColor(Color.parseColor("#0086c5"));

            // Set only on the uploaded branch; nothing in this class sets it back to false.
            SharedPrefManager.setBooleanPrefVal(this, "SectionPercent", true);

        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so registrations never stack.
        registerReceiver(receiver, new IntentFilter("TEST_UPLOADED"));
    }

    /**
     * Brief, sectional, time and comparative all receive the same Bundle instance. The
     * question-wise fragment gets testBundle, which adds lang, languageFlag, no_entry_in_database
     * and the fixed values test_mode 1 and boolFlag false.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        briefAnalysisFragment = new BriefAnalysisFragment();
        Bundle bundle = new Bundle();
        bundle.putString("test_id", getIntent().getStringExtra("test_id"));
        bundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        bundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        bundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        bundle.putInt("isMock", getIntent().getExtras().getInt("isMock"));
        briefAnalysisFragment.setArguments(bundle);

        testFrag = new CZAnalysisFragment();
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
        testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        CommonUtilities._Log(CommonUtilities.logs.e, "Language flag ", getIntent().getExtras().getBoolean("languageFlag") + " lang General " + getIntent().getExtras().getInt("lang"));
        testBundle.putInt("test_mode", 1);
        testBundle.putBoolean("boolFlag", false);
        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        CommonUtilities._Log(CommonUtilities.logs.e, "test id", "test id= " + getIntent().getStringExtra("test_id") + " ttaken = " + getIntent().getStringExtra("ttakenId"));
        testFrag.setArguments(testBundle);

        sectionalAnalysisFragment = new SectionalAnalysisFragment();
        sectionalAnalysisFragment.setArguments(bundle);

        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(bundle);

        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(bundle);

        // Adding a fragment here, or reordering these lines, changes the pager positions that
        // onClick and onPageSelected use.
        fList.add(briefAnalysisFragment);
        fList.add(testFrag);
        fList.add(sectionalAnalysisFragment);
        fList.add(timeAnalysisFragment);
        // Matches the hidden comparative button in onCreate. For a "gen" test the pager has four
        // pages, and no visible button asks for position 4.
        if (!getIntent().getExtras().getString("test_id").contains("gen")) {
            fList.add(comparativeAnalysisFragment);
        }
        return fList;
    }

    /**
     * Gives all five buttons the unselected look, so the clicked button can then be marked as the
     * only selected one.
     */
    private void setButtonColors() {
        comparative_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        time_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        sectional_btn.setBackgroundResource(R.drawable.analysis_option_selected);
        que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);

       brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
        time_btn.setTextColor(Color.parseColor("#0086c5"));
        sectional_btn.setTextColor(Color.parseColor("#0086c5"));
        comparative_btn.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onClick(View v) {
        int androidVersion = Build.VERSION.SDK_INT;
        // Each case restores every button's style, highlights the tapped button in white on the
        // selected background and moves the pager. The page change then calls onPageSelected,
        // which loads that page. Tapping the button of the page already shown does not call
        // onPageSelected again, so that page is not reloaded.
        switch (v.getId()) {
            case R.id.comparative_btn:
                setButtonColors();
                comparative_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                comparative_btn.setTextColor(Color.WHITE);
                // Position 4 exists only for tests whose id lacks "gen", the only case where this
                // button is visible.
                analysisPager.setCurrentItem(4);
                break;
            case R.id.que_wise:
                setButtonColors();
                que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;
            case R.id.section_wise:
                setButtonColors();
                sectional_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                setButtonColors();
                time_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                time_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(3);
                break;
            case R.id.brief_analysis:
                setButtonColors();

                brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);

                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);

                break;


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds the menu with the home action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back, with a slide-right exit animation.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                // CLEAR_TOP brings back an existing dashboard and finishes the activities above it
                // instead of stacking a new copy on this screen.
                Intent gotoDashboard = new Intent(this, NewDashboard.class);
                gotoDashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoDashboard);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // Both handled items also reach the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by OnPageChangeListener; scroll progress needs no handling here.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Loads data for the page that became current. For example, tapping the time button calls
     * setCurrentItem(3), which leads here with position 3 and calls getTimeAnalysis. Position 4 is
     * reached only when the comparative fragment was added.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 1:
                testFrag.getInfo();
                break;
            case 0:
                briefAnalysisFragment.setData();
                break;
            case 2:
                sectionalAnalysisFragment.getSectionalAnalysis();
                break;
            case 3:
                timeAnalysisFragment.getTimeAnalysis();
                break;
            case 4:
                comparativeAnalysisFragment.getData();
                break;
        }
    }

}
