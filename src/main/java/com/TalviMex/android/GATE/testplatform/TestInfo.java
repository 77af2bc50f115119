/*
 * Shows one test's details before the user starts it, then hands off to TestPlatform. onCreate
 * reads the test id from the launching intent. It fills the screen from test JSON cached in the
 * test_json table while that row's test_started flag is 0; otherwise loadTest fetches the JSON and
 * the reply comes back in getWebResponse. Both paths end in getResult, which renders the header,
 * instructions and a per-section list, caches the JSON, and makes sure the test's image archive is
 * unzipped under the external path, downloading it first when it is not on disk. Pressing start
 * sets test_started to 1 and launches TestPlatform with the test id, language choice and
 * test-taken id.
 */
package com.TalviMex.android.GATE.testplatform;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.DownloadFileFromInternet;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.TalviMex.android.GATE.util.Unzip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the web-result callback used by CallAddr requests and both download callbacks, so
 * this one activity receives test JSON replies, download progress and download failures.
 */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {
    Button start;
    TextView name, timetotal, questioncount, markingScheme, test_info_txt, tv_switchInst, tv_NAT_Neg, message, title, try_again;
    /**
     * Row count in resume_test for this test and user; any value above zero makes the button read
     * Resume.
     */
    int resumeCheck;
    Long time_in_db;
    /**
     * ttakenid holds the test-taken id from the test JSON and is passed to TestPlatform as
     * ttakenId; timeTotal is total_time_in_sec formatted by convertTime.
     */
    String ttakenid, timeTotal;
    CallAddr loadTest;
    String testName;
    /**
     * External base directory from CommonUtilities.externalPath; file names are appended to it
     * with no separator added, so it must already end in one for files to land inside it.
     */
    String path;
    Toolbar toolbar;
    boolean error;
    DBHelper dbhelper;
    /**
     * Value of test_images_link, where an empty string means the test has no image archive. The
     * download task replaces it with the bare file name when that name contains .zip.
     */
    String zipfile;
    String imagespath, getimagesurl;
    CallAddr imagepathfile;
    ProgressDialog pd;
    String[] questionId;
    String testId;
    int totalQuestions;
    ImageView image, no_network;
    View list_footer;
    ListView sectionList;
    JSONObject testInfo;
    AlertDialog dialog;
    RelativeLayout parent;
    int totalSections;
    View noNetwork;
    /**
     * Form fields of the last test_json request, kept so error reports can include them; it stays
     * null when the screen was filled from the cache.
     */
    FormBody.Builder params;
    /**
     * Launch intent for TestPlatform, built by startTest and started again when a
     * GENERATE_NEW_TTAKEN reply succeeds.
     */
    Intent intent;
    /**
     * Holds a View visibility constant for the section-switch note rather than the server flag
     * itself.
     */
    public int sectSwitch;
    /**
     * Set by externalStorageCheck; both must be true before an archive download is started.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;


    /**
     * Wires the views, fills the screen from the cache or the network, chooses the Start or Resume
     * label and sets up the start flow with its optional language dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);

        questionId = new String[totalQuestions];
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        parent = (RelativeLayout) findViewById(R.id.testInfo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(TestInfo.this, R.color.title_color ));
        getSupportActionBar().setTitle("Test Info");

        // The network layer is a separate overlay with its own image, title, message and retry
        // text; loadTest and the receiver fill it when offline.
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        // Retry reruns the whole fetch, including the connectivity check.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTest();
            }
        });

        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        dbhelper = CommonUtilities.getDBObject(TestInfo.this);
        // This one ProgressDialog is shared by the download callbacks, the AsyncTask and
        // onDestroy.
        pd = new ProgressDialog(TestInfo.this);
        path = CommonUtilities.externalPath(TestInfo.this);
        name = (TextView) findViewById(R.id.nametest);
        timetotal = (TextView) findViewById(R.id.timetotal);
        questioncount = (TextView) findViewById(R.id.questioncount);
        questioncount.setVisibility(View.GONE);

        CommonUtilities.setTypeface(TestInfo.this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(TestInfo.this, timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(TestInfo.this, questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        sectionList = (ListView) findViewById(R.id.section_list);
        // The start button and instructions live in a footer inflated here and attached to the
        // section list, so they scroll below the sections.
        list_footer = LayoutInflater.from(TestInfo.this).inflate(R.layout.test_info_footer, null);
        list_footer.setBackgroundColor(ContextCompat.getColor(TestInfo.this, R.color.white));

        start = (Button) list_footer.findViewById(R.id.startbtn);
        // getExtras must be non-null here; this label is replaced by Start or Resume a few steps
        // later.
        start.setText(getIntent().getExtras().getString("btn"));
        CommonUtilities.setTypeface(TestInfo.this, start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        markingScheme = (TextView) list_footer.findViewById(R.id.markingScheme1);
        test_info_txt = (TextView) list_footer.findViewById(R.id.test_info_txt);
        CommonUtilities.setTypeface(TestInfo.this, test_info_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(TestInfo.this, markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        tv_switchInst = (TextView) list_footer.findViewById(R.id.tv_switchInst);
        tv_NAT_Neg = (TextView) list_footer.findViewById(R.id.tv_NAT_Neg);
        CommonUtilities.setTypeface(TestInfo.this, tv_switchInst, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Passing false makes the footer unselectable as a list row, so only its own views respond
        // to taps.
        sectionList.addFooterView(list_footer, null, false);

        // When no cached row matches, a null or empty id reaches loadTest, which shows an error
        // and finishes.
        testId = getIntent().getStringExtra("test_id");
        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo ", "Constant.TEST_ID " + testId);
        getimagesurl = CommonUtilities.getDomainOneUrl(TestInfo.this) + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images";

        // Cached JSON is reused only while test_started is 0; once startTest sets it to 1, opening
        // the screen again fetches from the server. LIKE with no wildcards added acts as ASCII
        // case-insensitive equality unless the id itself holds % or _.
        if (dbhelper.getFullCount("test_json", "test_id like " + sqlLiteral(testId) + " AND " + "user_id" + " = " + sqlLiteral(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")) + " AND " + "test_started" + "=0") > 0) {
            String jsonObj = dbhelper.getValue1("test_json", "Jsonstring", "test_id like " + sqlLiteral(testId) + " AND " + "user_id" + " = " + sqlLiteral(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")) + " AND " + "test_started" + "=0");
            CommonUtilities._Log(CommonUtilities.logs.e, "testing result= ", jsonObj);
            getResult(jsonObj);
        } else {
            loadTest();
        }

        // Counted apart from the cache check, so Resume shows whenever a resume_test row exists,
        // whichever source filled the screen.
        resumeCheck = dbhelper.getFullCount("resume_test", "test_id like " + sqlLiteral(testId) + " AND " + "user_id" + " = " + sqlLiteral(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")));
        if (resumeCheck <= 0) {
            start.setText("Start");
        } else {
            start.setText("Resume");
        }


        // When the lang extra is 2 the user picks a language first; any other value starts
        // straight in English.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (getIntent().getExtras().getInt("lang") == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
                    @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.language_dialog, null);

                    CustomTextviews crossView = (CustomTextviews) v.findViewById(R.id.cross_icon);
                    crossView.setTypeface(CommonUtilities.getTypeface(TestInfo.this, CommonUtilities.TYPE_FACE.ICON_FONT));
                    Button englishBtn = (Button) v.findViewById(R.id.english);
                    Button hindiBtn = (Button) v.findViewById(R.id.hindi);
                    builder.setView(v);
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    // The cross only closes the dialog; the test does not start and the button
                    // stays enabled.
                    crossView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    englishBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // true selects English and false Hindi; the value is passed on as
                            // languageFlag.
                            startTest(true);
                        }
                    });

                    hindiBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startTest(false);
                        }
                    });
                    dialog.show();

                } else {
                    startTest(true);
                }
            }
        });


    }

    /**
     * Quotes a value for direct use in a where clause: sqlEscapeString wraps it in single quotes
     * and doubles inner ones, so a'b becomes 'a''b'. String.valueOf turns null into the text null
     * first, so a missing id yields 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Reads a file from app-private storage line by line, adding a newline after each line, and
     * renders the text with getResult as if it were a server reply. After an IOException the text
     * gathered so far is still passed on, and a broken result fails inside getResult's JSON parse,
     * which catches it.
     */
    @SuppressLint("DefaultLocale")
    public void ReadBtn(String file_name) {
        BufferedReader bufferedReader = null;
        StringBuffer result = new StringBuffer();
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(openFileInput(file_name)));
            String str = "";
            while ((str = bufferedReader.readLine()) != null) {
                result.append(str + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close errors are ignored so they cannot replace the read result.
            try { if (bufferedReader != null) bufferedReader.close(); } catch (IOException ignored) { }
        }

        Toast.makeText(getApplicationContext(), "read success",
                Toast.LENGTH_LONG).show();
        getResult(result.toString());
    }

    /**
     * Requests the test JSON for testId. With a connection it posts test_id, isChallenge=false and
     * the stored category and user ids to the test_json endpoint, hides the main and no-network
     * layers and shows a loader; getWebResponse shows the main layout again for LOAD_TEST. Offline
     * it shows the no-network overlay, whose Try Again text calls this method again.
     */
    private void loadTest() {
        if(testId!=null && !testId.equalsIgnoreCase("")){
            CommonUtilities._Log(CommonUtilities.logs.e,"TESTINFO ", "test_id "+testId);

            if (NetworkStatus.getInstance(TestInfo.this).isConnectedToInternet()) {
                String apiUrl = CommonUtilities.getDomainOneUrl(TestInfo.this) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                params = new FormBody.Builder();
                params.add("test_id", testId);
                CommonUtilities._Log(CommonUtilities.logs.e,"TESTINFO ", "test_id "+testId);
                params.add("isChallenge", "false");
                params.add("category_id", SharedPrefManager.getPrefVal(TestInfo.this, "main_cat_id"));
                params.add("user_id", SharedPrefManager.getPrefVal(TestInfo.this, "user_id"));

                // The activity is passed as the result listener, which is how the reply reaches
                // getWebResponse with LOAD_TEST.
                loadTest = new CallAddr(TestInfo.this, apiUrl + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestInfo.this);
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);
                CommonUtilities.showLoading(TestInfo.this, "Loading...", null, false);
                loadTest.execute();
            }
            else {

                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");

            }
        }
        else {

            // Without an id there is nothing to request, so the screen reports an error and
            // closes.
            CommonUtilities.showDialog(TestInfo.this, "", "An error occurred! Please try again.", 1,0);
            finish();

        }


    }

    /**
     * Listens for a broadcast whose action string is the offline message itself and shows the same
     * no-network overlay as loadTest's offline branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {

                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground, paired with the unregister in
        // onPause.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws if the receiver is not registered, so the exception is caught
        // and logged rather than crashing the pause.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the TestPlatform intent, marks the cached JSON as started and closes this screen. The
     * button is disabled and relabelled first, so a second tap cannot start the test twice.
     */
    private void startTest(boolean startLang) {
        start.setClickable(false);
        start.setText("Please Wait..");
        intent = new Intent(TestInfo.this, TestPlatform.class);
        intent.putExtra("test_id", testId);
        CommonUtilities._Log(CommonUtilities.logs.e, "TestInfo ", "Constant.TEST_ID2 " + testId);
        intent.putExtra("boolFlag", true);
        // isMock and lang are copied from this screen's own extras; getInt gives 0 for a missing
        // key.
        intent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
        intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
        intent.putExtra("languageFlag", startLang);
        intent.putExtra("testattempted", "");
        // ttakenid is whatever getResult or a GENERATE_NEW_TTAKEN reply last stored, and null if
        // neither has run.
        intent.putExtra("ttakenId", ttakenid);

        ContentValues cv = new ContentValues();
        cv.put("test_started", 1);
        // Setting test_started to 1 for this user and test stops onCreate from reusing this cached
        // JSON, so a later visit fetches fresh data.
        dbhelper.updateRecords("test_json", cv, "user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")) + " AND " + "test_id" + " = " + sqlLiteral(testId), null);
        startActivity(intent);
        // finish removes this screen from the back stack, so pressing back in the test does not
        // return here.
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_home:
                // CLEAR_TOP with NEW_TASK brings the dashboard forward and clears the activities
                // stacked above it.
                Intent intent = new Intent(TestInfo.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return false;
            case android.R.id.home:
                // Up closes this screen rather than navigating to a declared parent; it then falls
                // through to the return below.
                finish();
        }
        return false;
    }


    /**
     * Handles server replies by request type. A LOAD_TEST reply goes to getResult when success is
     * non-zero, while an empty body or success 0 shows an error dialog that closes the screen. A
     * GENERATE_NEW_TTAKEN reply stores the new test-taken id and launches TestPlatform.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE apiName) {
        switch (apiName) {

            case LOAD_TEST:
                CommonUtilities.hideLoading();
                parent.setVisibility(View.VISIBLE);
                String loadtestValue = response.toString();
                // An empty body gives nothing to parse, so the dialog's button dismisses the
                // shared CommonUtilities dialog and closes the screen.
                if (loadtestValue.isEmpty()) {
                    CommonUtilities.showDialog(TestInfo.this, "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            TestInfo.this.finish();

                        }
                    }, 1,0);
                } else {
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(response);

                        // A missing success key throws JSONException, which is logged and reported
                        // together with the request fields and the raw reply.
                        if (jobj.getInt("success") ==0) {
                            // Both SDK branches show the same dialog with the same
                            // close-and-finish button.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(TestInfo.this, "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        TestInfo.this.finish();
                                    }
                                }, 1,0);
                            } else {
                                CommonUtilities.showDialog(TestInfo.this, "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CommonUtilities.dialog.dismiss();
                                        TestInfo.this.finish();
                                    }
                                }, 1,0);
                            }

                        }
                        else {

                            getResult(response);

                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(TestInfo.this, apiName, params, response, e);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            // Depends on intent having been built by startTest before this reply arrives, since
            // success starts it.
            case GENERATE_NEW_TTAKEN:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                String attemptWiseValue = response.toString();
                if (attemptWiseValue.isEmpty()) {
                    CommonUtilities.showDialog(TestInfo.this, "Error", "An error occurred! Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            TestInfo.this.finish();

                        }
                    }, 1,0);
                } else {
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(response);

                        // A failing reply carries an HTML message that is shown as plain text, and
                        // the screen stays open.
                        if (jobj.getInt("success")==0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // The two-argument Html.fromHtml exists only from API 24, hence
                                // the version check; older versions use the single-argument form.
                                CommonUtilities.showDialog(TestInfo.this, "", "" + Html.fromHtml(jobj.getString("message"),Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showDialog(TestInfo.this, "", "" + Html.fromHtml(jobj.getString("message")));
                            }

                        }

                        else {



                            // The new id is assigned to ttakenid and saved for this user and test
                            // via insertTtaken before the prepared intent is started.
                            ttakenid= jobj.getString("test_taken_id");
                            dbhelper.insertTtaken(SharedPrefManager.getPrefVal(TestInfo.this,"user_id"),testId,ttakenid);

                            startActivity(intent);
                            finish();

                        }

                    }catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(TestInfo.this, apiName, params, response, e);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
    }

    /**
     * Renders a test JSON string and caches it. Required keys are instruction, totalsections,
     * total_time_in_sec, test_name, totalquestions, test_taken_id, sections, allow_section_switch
     * and test_images_link, while test_info is optional. A missing key or bad number stops
     * rendering at that point: JSONException is reported, and other exceptions such as
     * NumberFormatException are only logged.
     */
    private void getResult(String response) {
        try {
            testInfo = new JSONObject(response);

            if (testInfo.has("test_info")) {
                test_info_txt.setText(testInfo.getString("test_info"));
            } else {
                test_info_txt.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                markingScheme.setText(Html.fromHtml(testInfo.getString("instruction"),Html.FROM_HTML_MODE_LEGACY));
            } else {
                markingScheme.setText(Html.fromHtml(testInfo.getString("instruction")));
            }

            // The no-switching note shows only when allow_section_switch is present and equal to
            // 0; the negative-marking note shows for any non-zero isMock extra.
            tv_switchInst.setVisibility(testInfo.has("allow_section_switch") && testInfo.getInt("allow_section_switch") == 0 ? View.VISIBLE : View.GONE);
            tv_NAT_Neg.setVisibility(getIntent().getIntExtra("isMock", 0) != 0 ? View.VISIBLE : View.GONE);
            // Stores View.VISIBLE (0) or View.GONE (8).
            sectSwitch = tv_switchInst.getVisibility();
            totalSections = Integer.parseInt(testInfo.getString("totalsections"));
            // convertTime turns the seconds total into display text, and that same text is what
            // gets cached.
            timeTotal = CommonUtilities.convertTime("" + testInfo.getLong("total_time_in_sec"));

            testName = testInfo.getString("test_name");
            totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));
            time_in_db = testInfo.getLong("total_time_in_sec");
            ttakenid = testInfo.getString("test_taken_id");

            // Inserts only when no row exists for this test and user whatever its started state,
            // so an existing row is never overwritten here and a cached reply re-rendered from
            // onCreate is not inserted twice.
            if (dbhelper.getFullCount("test_json", "test_id" + " = " + sqlLiteral(testId) + " AND user_id = " + sqlLiteral(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"))) == 0) {

                dbhelper.insertTestJson(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"),
                        SharedPrefManager.getPrefVal(TestInfo.this, "main_cat_id"),
                        testId, response.toString(), getIntent().getExtras().getInt("isMock"),
                        getIntent().getExtras().getInt("lang"), testName, totalQuestions, timeTotal, testInfo.getLong("total_time_in_sec"), 0, 0);
                dbhelper.insertTtaken(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, ttakenid);
            }

            name.setText(testName);
            questioncount.setText(String.valueOf(totalQuestions) + " questions");
            timetotal.setText(timeTotal);

            JSONArray array = testInfo.getJSONArray("sections");
            ArrayList<SectionInfo> infoList = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SectionInfo sectionInfo = new SectionInfo();
                // Sections are numbered from 1 in list order, so a first entry named Physics shows
                // as Sec 1: Physics.
                sectionInfo.setSectionName("Sec " + (i + 1) + ": " + object.getString("name"));
                sectionInfo.setQuesCount(object.getString("questions"));
                sectionInfo.setCorrectMark(object.getString("section_marks"));
                sectionInfo.setNegativeMark(object.getString("negative_marking"));
                // The section time in seconds goes through timeConversionSeconds for display.
                sectionInfo.setSecTime(CommonUtilities.timeConversionSeconds(object.getString("time_sec")+""));
                infoList.add(sectionInfo);
            }

            // allow_section_switch is read with getInt here, so a reply without it throws
            // JSONException at this point even though the note above tolerated its absence.
            MultiSectionAdapter adapter = new MultiSectionAdapter(TestInfo.this, infoList, testInfo.getInt("allow_section_switch"));
            sectionList.setAdapter(adapter);

            // An empty link means the test has no images, so nothing is downloaded or unzipped.
            zipfile = testInfo.getString("test_images_link");
            if(!zipfile.equalsIgnoreCase("")){
                // The archive name is the text after the last slash, so a link ending in
                // /tests/imgs.zip is stored as path plus imgs.zip.
                String fileArray[] = zipfile.split("/");
                final String file = fileArray[fileArray.length-1];
                File checkPath = new File(path+file);
                // An archive already on disk is extracted again into path itself on a plain
                // background thread, with no progress dialog.
                if(checkPath.exists()){
                    Thread ziplevel = new Thread(new Runnable() {
                        public void run() {
                            String folderDestination = path;
                            Unzip zd = new Unzip(path+file, folderDestination);
                            zd.unzip();
                        }
                    });
                    ziplevel.start();
                }else {
                    File mediaFile = new File(path + file);
                    if (!mediaFile.exists()) {
                        // Creates the directory chain for the target file before the download
                        // writes to it.
                        mediaFile.getParentFile().mkdirs();
                    }
                    // Refreshes both storage flags; the download goes ahead only when external
                    // storage is mounted read-write.
                    externalStorageCheck();
                    if(mExternalStorageAvailable && mExternalStorageWriteable){
                        // Progress and failures come back through publishProgress and
                        // downloadStopped, which this activity implements; the horizontal dialog
                        // shown below is advanced by publishProgress.
                        DownloadFileFromInternet d = new DownloadFileFromInternet(TestInfo.this);
                        d.download(zipfile, mediaFile);
                        d.setPubListener(this);
                        d.setErrorListener(this);
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setMessage("Caching images");
                        pd.setCancelable(false);
                        pd.show();
                    }else {
                        CommonUtilities.showDialog(TestInfo.this, "", "Not enough memory to store files.");

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(TestInfo.this, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, response, e);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Maps the external storage state onto the two flags that gate downloads.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all
            // we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * Moves the shared dialog to the given percent. At 100 it closes the dialog and, if the
     * archive now exists at path plus its name, unzips it on a background thread, the same way
     * getResult treats an archive already on disk.
     */
    @Override
    public void publishProgress(final int progress) {
        pd.setProgress(progress);
        if(progress==100){
            pd.dismiss();
            if(!zipfile.equalsIgnoreCase("")){
                String fileArray[] = zipfile.split("/");
                final String file = fileArray[fileArray.length-1];
                File checkPath = new File(path+file);
                if(checkPath.exists()){
                    Thread ziplevel = new Thread(new Runnable() {
                        public void run() {
                            String folderDestination = path;
                            Unzip zd = new Unzip(path+file, folderDestination);
                            zd.unzip();
                        }
                    });
                    ziplevel.start();
                }
            }
        }
    }

    /**
     * Reports a failed download on the UI thread. Result 0 is shown as a connection problem and
     * any other value as lack of storage; the button in either dialog closes the screen.
     */
    @Override
    public void downloadStopped(int result) {
        if(result==0){
            runOnUiThread(new Runnable() {

                public void run() {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    // No dialog is shown once the activity is finishing, since its window may
                    // already be going away.
                    if (!isFinishing()) {
                        CommonUtilities.showDialog(TestInfo.this, "", "Please check your internet connection.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.dialog.dismiss();
                                TestInfo.this.finish();
                            }
                        }, 1,0);
                    }
                }
            });

        }else{
            runOnUiThread(new Runnable() {

                public void run() {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (!isFinishing()) {
                        CommonUtilities.showDialog(TestInfo.this, "", "Not enough memory to store files.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.dialog.dismiss();
                                TestInfo.this.finish();
                            }
                        }, 1,0);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity's window.
        pd.dismiss();
    }

    /**
     * AsyncTask that downloads zipfile into path and then unzips it, driving the shared progress
     * dialog. doInBackground returns a small success JSON or an empty string, and onPostExecute
     * skips unzipping on empty.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {
        @SuppressLint("NewApi")
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);
            pd.show();
        }

        /**
         * Streams the archive in 4096-byte chunks, publishing total*100/fileLength after each;
         * with a 200000-byte archive, 50000 bytes read gives 25.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                externalStorageCheck();
                if(mExternalStorageAvailable && mExternalStorageWriteable){
                    URL url = new URL(zipfile);
                    URLConnection connection = url.openConnection();

                    int fileLength = connection.getContentLength();
                    input = new BufferedInputStream(url.openStream());

                    String fileArray[] = zipfile.split("/");
                    String fileName = fileArray[fileArray.length-1];
                    // For a .zip name, zipfile becomes the bare name, so the split in
                    // onPostExecute returns it unchanged.
                    if(fileName.contains(".zip")){
                        zipfile = fileName;
                        imagespath = zipfile;

                    }

                    File imagesFolder = new File(path);
                    // Creates the base directory if it is missing before the output file is
                    // opened.
                    if(!imagesFolder.isDirectory()){
                        imagesFolder.mkdirs();
                    }
                    output = new FileOutputStream(path + fileName);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    JSONObject obj = new JSONObject();
                    obj.put("message", "success");
                    return obj.toString();
                }else {
                    // error records the failure, and the empty return tells onPostExecute to skip
                    // unzipping.
                    error = true;
                    return "";
                }

            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            } finally {
                // Closing again in finally covers the paths where an exception left the streams
                // open.
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread, so the dialog can be updated directly.
            pd.setProgress(progress[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // An empty result means the download failed or was skipped: the dialog closes and
            // nothing is unzipped.
            if (result.isEmpty()) {
                return;
            }
            String folderDestination = path;
            String fileArray[] = zipfile.split("/");
            String file = path + fileArray[fileArray.length-1];
            // unzip is called here on the UI thread, unlike the background threads used for
            // extraction in getResult and publishProgress.
            Unzip unzip = new Unzip(file, folderDestination);
            unzip.unzip();
        }
    }
}
