/*
 * Lists the signed-in user's tests that can be resumed or have been downloaded but not started,
 * read from the local database. onResume rebuilds the list on every visit through getResumeTest.
 * It takes the resume_test rows first, then the test_json rows with test_started = 0 whose id is
 * not already listed. Each entry's mock flag, language, name, question count and time come from
 * test_json. The list feeds offlineTestAdapter in the RecyclerView, or "No test to resume now" is
 * shown when both counts are zero.
 */
package com.TalviMex.android.GATE.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.offlineTestAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.model.OfflineModel;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.Date;

public class MyOfflineTests extends AppCompatActivity {
    /**
     * Rows shown by the adapter; cleared at the start of each getResumeTest call, so entries never
     * carry over between visits.
     */
    ArrayList<OfflineModel> model = new ArrayList<OfflineModel>();
    DBHelper dbHelper;
    RecyclerView recyclerView;
    CustomTextviews no_item_text;
    Toolbar header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);

        header = (Toolbar) findViewById(R.id.common_toolbar);
        setSupportActionBar(header);
        header.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle("Pending Tests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        recyclerView = (RecyclerView) findViewById(R.id.common_list);
        // The loading dialog opened here is closed in onResume once the list has been built.
        CommonUtilities.showLoading(this, "Loading...", null, false);
        SharedPrefManager.setLongPrefVal(this, "entered_date", new Date().getTime());
        CommonUtilities._Log(CommonUtilities.logs.e, "dashboard", "new time= " + new Date().getTime());
        no_item_text = (CustomTextviews) findViewById(R.id.no_item_text);
        dbHelper = CommonUtilities.getDBObject(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes the list match the database each time the screen comes
        // back to the front.
        model.clear();
        getResumeTest();
        CommonUtilities.hideLoading();
    }

    private void getResumeTest() {

        if (model != null) {
            model.clear();
        }
        // These two counts choose which sections load; both queries filter on the stored user_id
        // inserted into the where string.
        int resumeCheck = dbHelper.getFullCount("resume_test", "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
        int offline = dbHelper.getFullCount("test_json", "user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "' AND test_started = 0");
        CommonUtilities._Log(CommonUtilities.logs.e, "offline1", "offline= " + offline + " resumeCheck= " + resumeCheck);
        if (resumeCheck > 0 || offline > 0) {


            if (resumeCheck > 0) {

                CommonUtilities._Log(CommonUtilities.logs.e, "resumeCheck ", "resumeCheck= " + resumeCheck);
                // Ids of resumable tests for this user; the details for each id are looked up row
                // by row in test_json.
                String testIds[] = dbHelper.getValues(true, "resume_test", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'", "id");
                CommonUtilities._Log(CommonUtilities.logs.e, "testIds ", "testIds= " + testIds.length);
                OfflineModel offlineModel;
                for (int j = 0; j < testIds.length; j++) {

                    offlineModel = new OfflineModel();
                    String isMock = dbHelper.getValue("test_json", "isMock", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String lang = dbHelper.getValue("test_json", "language", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String testName = dbHelper.getValue("test_json", "test_name", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String totalQuestions = dbHelper.getValue("test_json", "totalquestions", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String testTime = dbHelper.getValue("test_json", "time", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    CommonUtilities._Log(CommonUtilities.logs.e, "vals", "ismock= " + isMock + " lang= " + lang + " testname= " + testName + " ques= " + totalQuestions + " testIds= " + testIds[j]);

                    // A missing value or the literal text "null" defaults to 0; for example, a
                    // resume entry whose test_json row has no language gets lang 0.
                    if (isMock == null || isMock.equals("null")) {
                        offlineModel.setIsMock(0);
                    } else {
                        offlineModel.setIsMock(Integer.valueOf(isMock));
                    }

                    if (lang == null || lang.equals("null")) {
                        offlineModel.setLang(0);
                    } else {
                        offlineModel.setLang(Integer.valueOf(lang));
                    }

                    offlineModel.setTime(testTime);
                    offlineModel.setTestId(testIds[j]);
                    offlineModel.setTestName(testName);
                    offlineModel.setQuestions(totalQuestions);
                    // The model is always filled in, but it is added only when the test id is
                    // non-null.
                    if (testIds[j] != null)
                        model.add(offlineModel);

                }
            }


            if (offline > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "offline", "offline= " + offline);
                String testIds[] = dbHelper.getValues(true, "test_json", "test_id", "user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "' AND test_started= 0", "id");
                CommonUtilities._Log(CommonUtilities.logs.e, "testidz", "testidz= " + testIds.length);
                OfflineModel offlineModel;
                boolean exists;

                for (int j = 0; j < testIds.length; j++) {

                    offlineModel = new OfflineModel();
                    String isMock = dbHelper.getValue("test_json", "isMock", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String lang = dbHelper.getValue("test_json", "language", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String testName = dbHelper.getValue("test_json", "test_name", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String totalQuestions = dbHelper.getValue("test_json", "totalquestions", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    String testTime = dbHelper.getValue("test_json", "time", "test_id= '" + testIds[j] + "' AND user_id = '" + SharedPrefManager.getPrefVal(this, "user_id") + "'");
                    CommonUtilities._Log(CommonUtilities.logs.e, "vals", "ismock= " + isMock + " lang= " + lang + " testname= " + testName + " ques= " + totalQuestions);
                    // Here the stored values are parsed directly, with no fallback to 0 as in the
                    // resume section.
                    offlineModel.setIsMock(Integer.valueOf(isMock));
                    offlineModel.setLang(Integer.valueOf(lang));
                    offlineModel.setTime(testTime);
                    offlineModel.setTestId(testIds[j]);
                    offlineModel.setTestName(testName);
                    offlineModel.setQuestions(totalQuestions);
                    exists = false;
                    // Case-insensitive comparison with ids already listed, including the resume
                    // entries, so a test found in both tables appears once, as its resume entry;
                    // for example, id "17" present in resume_test and as an unstarted test_json
                    // row is kept only from the first section.
                    for (int k = 0; k < this.model.size(); k++) {
                        if (this.model.get(k).getTestId().equalsIgnoreCase(testIds[j])) {
                            exists = true;
                        }
                    }
                    if (!exists)
                        //there was no item in list like this, add this one
                        model.add(offlineModel);


                }
            }

            // A new adapter and layout manager are set on each rebuild.
            offlineTestAdapter adapter = new offlineTestAdapter(this, model);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // getResumeTest runs on every resume, so the divider is added only once; otherwise the
            // dividers would stack.
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
            recyclerView.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.GONE);

        } else {
            no_item_text.setText("No test to resume now");
            no_item_text.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onBackPressed() {
        // The list is rebuilt before the screen closes, then the slide animation is applied.
        getResumeTest();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getResumeTest();
                onBackPressed();

                break;

            case R.id.action_home:
                // CLEAR_TOP returns to an existing dashboard and removes the activities above it
                // in the task.
                Intent home = new Intent(this, NewDashboard.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);

    }

}
