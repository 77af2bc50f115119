/*
 * Shows a challenge result as two pages in a pager that does not swipe: a CZScorecardFragment at
 * index 0 and a CZAnalysisFragment at index 1, switched by two buttons. onCreate takes the toolbar
 * title and subtitle from the test_name and date extras, builds both fragments with argument
 * bundles copied from the intent, and loads the first page by calling setData directly. After
 * that, each page change calls setData or getInfo on the fragment that was selected. The analysis
 * fragment also receives the static testattempted_res string as it stands when getFragments runs.
 */
package com.TalviMex.android.GATE.challengezone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.CZScorecardAdapter;
import com.TalviMex.android.GATE.challengezone.fragments.CZAnalysisFragment;
import com.TalviMex.android.GATE.challengezone.fragments.CZScorecardFragment;
import com.TalviMex.android.GATE.customviews.NonSwipeableViewPager;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

public class ScoreCard extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    Toolbar analysis_toolbar;
    NonSwipeableViewPager analysisPager;
    Button brief_btn, que_wise_btn;
    CZScorecardAdapter adapter;
    CZScorecardFragment czSCorecardFragment;
    /**
     * The order is fixed by getFragments: scorecard at 0, analysis at 1, which is what onClick and
     * onPageSelected rely on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    LinearLayout parent;
    ProgressDialog pd;
    String path;
    DBHelper dbHelper;

    CZAnalysisFragment testFrag;
    /**
     * Static, and read once in getFragments, so its value at that moment is what the analysis page
     * receives.
     */
    public static String testattempted_res = "";
    Bundle testBundle;
    boolean error;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_score_card);
        testBundle = new Bundle();
        path = CommonUtilities.externalPath(this);
        dbHelper = CommonUtilities.getDBObject(this);
        analysisPager = (NonSwipeableViewPager) findViewById(R.id.analysisPager);
        analysis_toolbar = (Toolbar) findViewById(R.id.analysis_toolbar);
        parent = (LinearLayout) findViewById(R.id.general_analysis_page);
        setSupportActionBar(analysis_toolbar);
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Missing extras throw here; the exception is caught and the title and subtitle keep their
        // defaults.
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "datename", "name= " + getIntent().getExtras().getString("test_name") + " date= " + getIntent().getExtras().getString("date"));
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        brief_btn = (Button) findViewById(R.id.score_analysis);
        que_wise_btn = (Button) findViewById(R.id.que_wise);
        // Must follow the creation of testBundle, which getFragments fills for the analysis page.
        fragments.addAll(getFragments());
        adapter = new CZScorecardAdapter(getSupportFragmentManager(), fragments);
        analysisPager.setAdapter(adapter);
        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        ((CZScorecardFragment) adapter.getItem(0)).setData();
        analysisPager.addOnPageChangeListener(this);

    }

    /**
     * The scorecard gets the test, attempt, challenge, name, category and no_entry_in_database
     * values; the analysis page gets the same ids plus test_mode 1, boolFlag false and
     * testattempted. getExtras() is called here outside any try, so a null extras bundle throws.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        czSCorecardFragment = new CZScorecardFragment();
        Bundle b = new Bundle();
        b.putString("test_id", getIntent().getStringExtra("test_id"));
        b.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        b.putString("challenge_id", getIntent().getStringExtra("challenge_id"));
        b.putString("test_name", getIntent().getStringExtra("test_name"));
        b.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));

        b.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        b.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

        czSCorecardFragment.setArguments(b);

        testFrag = new CZAnalysisFragment();
        // testBundle is a field created in onCreate, so this method must run after that
        // assignment.
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("test_mode", 1);
        testBundle.putBoolean("boolFlag", false);

        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));

        CommonUtilities._Log(CommonUtilities.logs.e, "testattempted", "testattempted= " + testattempted_res);

        testBundle.putString("testattempted", testattempted_res);
        testFrag.setArguments(testBundle);

        fList.add(czSCorecardFragment);

        fList.add(testFrag);

        return fList;
    }

    /**
     * Gives both buttons the same unselected look; onClick then restyles the tapped one as
     * selected.
     */
    private void setButtonColors() {
        brief_btn.setBackgroundResource(R.drawable.analysis_option_selected);

        que_wise_btn.setBackgroundResource(R.drawable.analysis_option_selected);

        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.score_analysis:
                setButtonColors();
                brief_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                brief_btn.setTextColor(Color.WHITE);
                // Changing the pager's page fires onPageSelected, which reloads that page. Tapping
                // the button of the page already shown changes no page, so nothing reloads.
                analysisPager.setCurrentItem(0);
                break;
            case R.id.que_wise:
                setButtonColors();
                que_wise_btn.setBackgroundResource(R.drawable.pack_selected_btn_states);
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Goes back and plays the slide animation.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent iHOME = new Intent(this, NewDashboard.class);
                // Opens the dashboard with NEW_TASK and CLEAR_TOP; this activity itself is not
                // finished here.
                iHOME.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iHOME);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSelected(int pos) {
        // Every selection reruns the page's load call, so switching back and forth reloads each
        // page.
        switch (pos) {
            case 0:
                czSCorecardFragment.setData();
                break;
            case 1:
                testFrag.getInfo();
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
