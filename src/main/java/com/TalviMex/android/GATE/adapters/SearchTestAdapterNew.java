/*
 * Shows tests from a search as RecyclerView rows and starts whatever each row's state allows:
 * unlock, take, resume, challenge, analysis or a web page. onBindViewHolder picks each row's label
 * and visible controls from the row item and from the local tables resume_test and test_json, then
 * attaches click handlers that open another screen or request the test JSON through CallAddr. The
 * response returns to getWebResponse and getResult, which store the JSON and test-taken id, then
 * unzip an images archive already on disk, download a missing one, or go straight to
 * saveTestDialog. Download progress arrives through publishProgress and setProgress; at 100 the
 * archive is unzipped and the same dialog opens. The static data list and downloading flag are
 * shared by every instance, and the fields pos, testId, isMock and lang are set before a request
 * and read by the later callbacks, so one pending request per adapter is tracked at a time.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.backgroundservices.DownloadFileService;
import com.TalviMex.android.GATE.challengezone.Choose_Opponents;
import com.TalviMex.android.GATE.challengezone.ScoreCard;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.SearchTests;
import com.TalviMex.android.GATE.classes.Tests;
import com.TalviMex.android.GATE.classes.WebLink;
import com.TalviMex.android.GATE.customviews.CommentsDialog;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.model.RemoveTestModel;
import com.TalviMex.android.GATE.model.SearchResultDataSet;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.testplatform.TestPlatform;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.DownloadFileFromInternet;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.TalviMex.android.GATE.util.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the adapter methods, it receives the CallAddr response and the download callbacks
 * (changeIcon, publishProgress, downloadStopped), and those callbacks find their row through the
 * pos field, not through a holder.
 */
public class SearchTestAdapterNew extends RecyclerView.Adapter<SearchTestAdapterNew.MyViewHolder> implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {

    /**
     * Shared by every adapter instance: while it is true, neither the action button nor the
     * download icon starts another test. It is set only when the download icon requests a test,
     * and cleared after unzipping, when the request or download fails, when storage is not
     * writable, or when the images link is empty.
     */
    public static boolean downloading;
    LayoutInflater inflater;
    Context context;
    /**
     * Static, so every adapter instance reads the list most recently passed to a constructor; each
     * callback indexes it by pos, so removing rows while a request is pending can shift the row it
     * updates.
     */
    public static ArrayList<SearchResultDataSet> data;
    /**
     * Row index of the test whose JSON request or download is pending; set just before the request
     * and read by update, setProgress, saveTestDialog, changeIcon and downloadStopped.
     */
    int pos;
    private String test_name;
    /**
     * Read once from the launching Activity's extras; when true, unlocked unattempted rows read
     * "Challenge" and their button opens Choose_Opponents instead of checking the local tables.
     */
    boolean ischallenge;
    /**
     * Last web address built or taken from a row's analysis link; overwritten on every web-flow
     * click and in saveTestDialog.
     */
    String link;
    Intent intenttestinfo;
    DBHelper dbHelper;
    /**
     * Kept after the request is sent so that getResult can attach the same form fields to its
     * error report when the response cannot be parsed.
     */
    FormBody.Builder params;
    /**
     * Set from the clicked row's test-taken value on each action-button click and passed as
     * ttakenId to the analysis screens; the resume branch declares its own local variable of the
     * same name instead.
     */
    String ttaken_id;
    /**
     * isMock, lang and testId are copied from the clicked row when the test JSON is requested;
     * getResult stores them with the JSON and saveTestDialog passes them to TestInfo.
     */
    int isMock;
    int lang;
    private String testId = "";
    /**
     * Base folder for archives and their unzipped files; file names are appended directly to it,
     * as in path + zipName.
     */
    String path;
    String imagespath;
    /**
     * Holds the test_images_link value from the response; setProgress and downloadimagesfile take
     * the archive name from its last "/" segment.
     */
    String zipfile;
    boolean error;
    /**
     * The context must be an Activity whose launching intent carries extras, because the
     * constructor casts it and reads ischallenge from getExtras(); the passed list replaces the
     * shared static list.
     */
    public SearchTestAdapterNew(Context context, ArrayList<SearchResultDataSet> data) {
        this.context = context;
        Intent intent = ((Activity) context).getIntent();
        ischallenge = intent.getExtras().getBoolean("ischallenge");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SearchTestAdapterNew.data = data;
        dbHelper = CommonUtilities.getDBObject(context);
        path = CommonUtilities.externalPath(context);

    }

    /**
     * Appends to the shared list and redraws every row, not only the new one.
     */
    public void addItem(SearchResultDataSet testListItem) {
        data.add(testListItem);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving it to RecyclerView to attach.
        View view = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Each bind recomputes everything on the recycled holder, and the click listeners capture this
     * bind's position, so a click reads whatever row sits at that index in the shared list when it
     * fires.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        SearchResultDataSet singleItem = data.get(position);
        // These first visibility choices come from the row item; the lock and attempt checks below
        // run afterwards and override them, so their order decides what finally shows.
        if (singleItem.getDownloadVisibility()) {
            holder.download.setVisibility(View.VISIBLE);
        } else {
            holder.download.setVisibility(View.GONE);
        }
        if (singleItem.isAction_btn_visibility()) {
            holder.action_btn2.setVisibility(View.VISIBLE);
        } else {
            holder.action_btn2.setVisibility(View.GONE);
        }


        // While the row is marked as downloading: progress above 0 gives a determinate bar with a
        // percent label and no button; exactly 100 hides the label and shows the button again; 0
        // gives an indeterminate spinner. Example: progress 42 draws the bar at 42 of 100 and the
        // text "42 %".
        if (singleItem.getProcessBarViisibility()) {
            holder.progress.setVisibility(View.VISIBLE);
            if (data.get(position).getProcessBarViisibility()) {
                holder.action_btn2.setVisibility(View.GONE);
                if (data.get(position).getProgress() > 0) {
                    holder.progress.setIndeterminate(false);
                    holder.progress.setProgress(0);
                    holder.progress.setMax(100);
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.progress.setProgress(data.get(position).getProgress());
                    holder.progress.setIndeterminate(false);
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv.setText(data.get(position).getProgress() + " %");
                    if(data.get(position).getProgress() == 100){
                        holder.tv.setVisibility(View.GONE);
                        holder.action_btn2.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.progress.setIndeterminate(true);

                }

            }
        } else {
            // Not downloading: label and bar hidden and the button shown, which resets a holder
            // recycled from a downloading row.
            holder.tv.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.action_btn2.setVisibility(View.VISIBLE);
        }

        CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        // Lock type is parsed as an integer; 0 turns the button into a red "Unlock" with a lock
        // icon, greys the name and hides the download icon. A non-numeric lock type throws
        // NumberFormatException here.
        if(Integer.parseInt(singleItem.getLock_type()) == 0){
            holder.action_btn2.setBackgroundResource(R.drawable.red_btn_states);
            holder.action_btn2.setText("Unlock");
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.action_btn2.setCompoundDrawablePadding(5);
            holder.test_name.setTextColor(ContextCompat.getColor(context,
                    R.color.col999) );
            holder.locked_test_icon.setVisibility(View.GONE);
            holder.download.setVisibility(View.GONE);

        } else if (singleItem.getIsAttempt()==0 && Integer.parseInt(singleItem.getLock_type()) > 0){

            holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (!ischallenge) {

                // sqlText quotes both the test id and the user id, so the WHERE clause compares
                // them as quoted string literals.
                if (dbHelper.getFullCount("resume_test", "test_id like " + sqlText(data.get(position).getTestId()) + " AND user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0) {
                    String test_di = "" + data.get(position).getTestId();
                    String user_id = SharedPrefManager.getPrefVal(context, "user_id");

                    String testattempted = dbHelper.getTestAttemptedVal(test_di, user_id);
                    if (!testattempted.equals(null)) {
                        if (testattempted.equalsIgnoreCase("Y")) {
                            holder.action_btn2.setText("Analysis");
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                        } else{
                            // A test_json row for this test and user means the JSON is already
                            // stored, so the test can start without a network request.
                            if (dbHelper.getFullCount("test_json", "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = "
                                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0){
                                holder.action_btn2.setText("Take Test");
                                if (singleItem.isAction_btn_visibility()) {
                                    holder.action_btn2.setVisibility(View.VISIBLE);
                                } else {
                                    holder.action_btn2.setVisibility(View.GONE);
                                }
                                holder.download.setVisibility(View.GONE);
                            }else {
                                // Without stored JSON the download icon is the only way into the
                                // test, so the action button is hidden.
                                holder.action_btn2.setVisibility(View.GONE);
                                holder.download.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }else
                    holder.action_btn2.setText("Resume");
            } else
                holder.action_btn2.setText("Challenge");

            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black) );
            holder.locked_test_icon.setVisibility(View.INVISIBLE);
        } else if (singleItem.getIsAttempt()==1) {
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
            holder.action_btn2.setText("Analysis");
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black) );
            holder.locked_test_icon.setVisibility(View.GONE);
        }
        holder.action_btn2.setFocusable(false);
        // The lock glyph is a string resource drawn in the icon font set two lines below, not an
        // image.
        holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
        holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,Typeface.NORMAL);
        holder.test_name.setText(data.get(position).getTestName());
        // Example: 50 questions and 60 minutes give "  Q 50 | 60  min".
        holder.que_count_time.setText("  Q " +data.get(position).getTotalQuestions() + " | " + data.get(position).getTotalTime() + "  min");
        holder.action_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no stored user id the click opens MBA_Login1 with save_back true
                        // instead of any test action.
                        if(!SharedPrefManager.getPrefVal(context, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(context, "user_id").isEmpty()) {
                            // This compares the raw string with "0", while binding parsed the same
                            // value as an integer.
                            if (data.get(position).getLock_type().equals("0")) {
                                buyPack();
                            }else {

                                // While downloading is true, no new test flow starts from this
                                // button; only the toast in the else branch appears.
                                if (!downloading) {

                                    ttaken_id = data.get(position).getTtaken();
                                    // isAttempt == 0: test not attempted yet
                                    if (data.get(position).getIsAttempt() == 0) {

                                        // Handle 1 means the test runs in the app's own screens;
                                        // any other handle opens the test as a web page in
                                        // WebLink.
                                        if (data.get(position).getHandle() == 1) {
                                            if (!ischallenge) {


                                                // Same cascade as in binding: a saved resume row
                                                // sends the user to TestPlatform to resume;
                                                // otherwise the attempted value picks analysis ("Y")
                                                // or start ("N"), and any other value does nothing.
                                                if (dbHelper.getFullCount("resume_test", "test_id like " + sqlText(data.get(position).getTestId()) + " AND user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) <= 0) {
                                                    String test_di = "" + data.get(position).getTestId();
                                                    String user_id = SharedPrefManager.getPrefVal(context, "user_id");

                                                    String testattempted = dbHelper.getTestAttemptedVal(test_di, user_id);
                                                    if (!testattempted.equals(null)) {
                                                        if (testattempted.equalsIgnoreCase("Y")) {
                                                            isanalysis = true;

                                                            // A play-as-challenge value of 0 opens
                                                            // GeneralAnalysis; any other value opens ScoreCard,
                                                            // which also gets the challenge id.
                                                            if (data.get(position).getPlayAsChallenge() == 0) {
                                                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                            } else {
                                                                intenttestinfo = new Intent(context, ScoreCard.class);
                                                                intenttestinfo.putExtra("challenge_id", data.get(position).getChallengeId());
                                                            }
                                                            // Sectional analysis is requested only for more than
                                                            // one section: 2 sections give true, 1 gives false.
                                                            if (data.get(position).getSectionCount() > 1) {
                                                                intenttestinfo.putExtra("show_sectional_analysis", true);
                                                            } else {
                                                                intenttestinfo.putExtra("show_sectional_analysis", false);
                                                            }

                                                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));


                                                            intenttestinfo.putExtra("boolFlag", false);
                                                            intenttestinfo.putExtra("testattempted", "");
                                                            // The analysis screen is told whether the test JSON
                                                            // is stored locally; true for no_entry_in_database
                                                            // means it is not.
                                                            if (dbHelper.getFullCount("test_json", "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = "
                                                                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                                                intenttestinfo.putExtra("no_entry_in_database", false);
                                                            } else {
                                                                intenttestinfo.putExtra("no_entry_in_database", true);
                                                            }
                                                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                                            intenttestinfo.putExtra("date", data.get(position).getTestDate());
                                                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                                            intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());

                                                            context.startActivity(intenttestinfo);

                                                        } else if (testattempted.equalsIgnoreCase("N")) {
                                                            if (dbHelper.getFullCount("test_json", "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = "
                                                                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                                                intenttestinfo = new Intent(context, TestInfo.class);
                                                                intenttestinfo.putExtra("btn", "Start");
                                                                intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                                                CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID " + data.get(position).getTestId());
                                                                intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                                intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                                                ContentValues values1 = new ContentValues();
                                                                values1.put("isMock", data.get(position).getIsMock());
                                                                values1.put("language", data.get(position).getLanguage());
                                                                context.startActivity(intenttestinfo);

                                                            } else {

                                                                // This request leaves downloading false and the
                                                                // row's progress bar untouched, yet getResult later
                                                                // resets the row at pos and may download images,
                                                                // using the pos, testId, isMock and lang set here.
                                                                if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                                    pos = position;
                                                                    testId = data.get(position).getTestId();
                                                                    isMock = data.get(position).getIsMock();
                                                                    lang = data.get(position).getLanguage();

                                                                    // The endpoint is posted four form fields: the test
                                                                    // id, isChallenge as the text "false", the category
                                                                    // id and the user id, all read from the row or
                                                                    // shared preferences.
                                                                    String final_url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/" + "test_json";
                                                                    params = new FormBody.Builder();
                                                                    params.add("test_id", data.get(position).getTestId());
                                                                    params.add("isChallenge", "false");
                                                                    params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                                    params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                                    // The adapter itself is passed as the
                                                                    // OnWebServiceResult, so the reply arrives in
                                                                    // getWebResponse with SERVICE_TYPE.LOAD_TEST.
                                                                    new CallAddr(context, final_url, params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, SearchTestAdapterNew.this).execute();
                                                                }
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    // Resume data comes from two tables: the language
                                                    // from resume_test and the test-taken id from
                                                    // ttaken_table, both matched on test and user.
                                                    String language = dbHelper.getValue("resume_test", "language", "test_id like " + sqlText(data.get(position).getTestId()) + " AND user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")));
                                                    String ttaken_id = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")));
                                                    intenttestinfo = new Intent(context, TestPlatform.class);
                                                    intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                    intenttestinfo.putExtra("btn", "Resume");
                                                    intenttestinfo.putExtra("testattempted", "");
                                                    // languageFlag is true only when the stored language
                                                    // equals "english" ignoring case; any other value,
                                                    // including an empty one, gives false.
                                                    if (language.equalsIgnoreCase("english")) {
                                                        intenttestinfo.putExtra("languageFlag", true);
                                                    } else {
                                                        intenttestinfo.putExtra("languageFlag", false);
                                                    }
                                                    intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                                    intenttestinfo.putExtra("boolFlag", true);
                                                    intenttestinfo.putExtra("no_entry_in_database", false);

                                                    intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                                    intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                    intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                                    // The resume screen gets today's date as a month
                                                    // abbreviation, a day, a comma and a four-digit
                                                    // year, not the row's test date.
                                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy");
                                                    String crntDate = sdf.format(new Date());
                                                    intenttestinfo.putExtra("date", crntDate);
                                                    context.startActivity(intenttestinfo);
                                                }

                                            } else {

                                                // In challenge mode no local tables are read; the
                                                // opponent screen gets the test id, language and
                                                // mock flag.
                                                Intent intent = new Intent(context, Choose_Opponents.class);
                                                intent.putExtra("test_id", data.get(position).getTestId());
                                                intent.putExtra("lang", data.get(position).getLanguage());
                                                intent.putExtra("isMock", data.get(position).getIsMock());
                                                context.startActivity(intent);

                                            }
                                        } else {
                                            // A non-empty analysis link from the row wins;
                                            // otherwise the page address is built from the second
                                            // domain, the test and category ids, user id, app
                                            // version, test-taken id and device id, ending in two
                                            // identical analysis=false parameters.
                                            if (!TextUtils.isEmpty(data.get(position).getAnalysis_link())) {
                                                link = data.get(position).getAnalysis_link();
                                            } else {
                                                link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId()
                                                        + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                                        + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                                        + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context)
                                                        + "&t_taken_id=" + data.get(position).getTtaken()
                                                        + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false" + "&analysis=false";
                                            }

                                            Intent weblinkIntent = new Intent(context, WebLink.class);
                                            weblinkIntent.putExtra("link", link);
                                            weblinkIntent.putExtra("is_header", data.get(position).getIs_header());
                                            weblinkIntent.putExtra("header_text", data.get(position).getTestName());
                                            context.startActivity(weblinkIntent);
                                        }
                                    } else {

                                        // The holder is restyled to the green "Analysis" state
                                        // before navigating, so the row shows it even before the
                                        // next bind.
                                        holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                        holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                                        holder.action_btn2.setText("Analysis");
                                        isanalysis = true;
                                        if (data.get(position).getHandle() == 1) {
                                            if (data.get(position).getPlayAsChallenge() == 0) {
                                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                            } else {
                                                intenttestinfo = new Intent(context, ScoreCard.class);
                                                intenttestinfo.putExtra("challenge_id", data.get(position).getChallengeId());
                                            }

                                            if (data.get(position).getSectionCount() > 1) {
                                                intenttestinfo.putExtra("show_sectional_analysis", true);
                                            } else {
                                                intenttestinfo.putExtra("show_sectional_analysis", false);
                                            }
                                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));

                                            intenttestinfo.putExtra("boolFlag", false);
                                            intenttestinfo.putExtra("testattempted", "");
                                            if (dbHelper.getFullCount("test_json", "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = "
                                                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                                intenttestinfo.putExtra("no_entry_in_database", false);
                                            } else {
                                                intenttestinfo.putExtra("no_entry_in_database", true);
                                            }

                                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                            intenttestinfo.putExtra("date", data.get(position).getTestDate());
                                            // ttaken_id here is the field set from this row at the
                                            // start of the click.
                                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                            intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());

                                            context.startActivity(intenttestinfo);
                                        } else {
                                            if (!TextUtils.isEmpty(data.get(position).getAnalysis_link())) {
                                                link = data.get(position).getAnalysis_link();
                                            } else {
                                                link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId()
                                                        + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                                        + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                                        + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context)
                                                        + "&t_taken_id=" + data.get(position).getTtaken()
                                                        + "&device_id=" + CommonUtilities.deviceID(context)
                                                        + "&analysis=false" + "&analysis=false";
                                            }
                                            Intent weblinkIntent = new Intent(context, WebLink.class);
                                            weblinkIntent.putExtra("link", link);
                                            weblinkIntent.putExtra("is_header", data.get(position).getIs_header());
                                            weblinkIntent.putExtra("header_text", data.get(position).getTestName());
                                            context.startActivity(weblinkIntent);
                                        }

                                    }
                                } else {
                                    CommonUtilities.showToast(context, "Please wait test is downloading....");
                                }
                            }
                        }else {
                            (context).startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));

                        }
                    }
                });
            }
        });

        // Shared by this row's comment label; the dialog opens only when the comment count is not
        // 0, and the count string is parsed as an integer, so a non-numeric count throws.
        View.OnClickListener o = new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(Integer.parseInt(data.get(position).getComments())!=0){
                    CommentsDialog cd = new CommentsDialog(context, position, SharedPrefManager.getPrefVal(context, "user_id"), data.get(position), R.style.TransparentDialog);
                    cd.show();
                }
            }

        };

        if(Integer.parseInt(data.get(position).getComments())==0) {
            holder.comment_count.setVisibility(View.GONE);
        }else{
            holder.comment_count.setVisibility(View.VISIBLE);
        }

        holder.comment_count.setText("Comments: "+ data.get(position).getComments());
        holder.comment_count.setOnClickListener(o);
        // The rating arrives as text and is parsed as a float, e.g. "3.5" draws three and a half
        // stars.
        holder.rating.setRating(Float.parseFloat(data.get(position).getRating()));

        // The download icon starts the JSON request for native tests, opens stored tests directly,
        // and opens the web page for handle 0.
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!SharedPrefManager.getPrefVal(context, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(context, "user_id").isEmpty()) {
                    if (data.get(position).getHandle() == 1) {
                        // At most a few tests can be stored: when 5 or more test_json rows exist
                        // for this user with the entered-via-analysis column at 0, the removal
                        // dialog opens instead of a download. With 4 stored rows the download goes
                        // ahead.
                        if (dbHelper.getFullCount("test_json", "user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0") >= 5) {
                            showTestsToRemove();
                        } else {
                            if (!downloading) {
                                // Already stored: the row's current mock flag and language are
                                // written back into the stored test_json row before TestInfo
                                // opens.
                                if (dbHelper.getFullCount("test_json", "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = "
                                        + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                    intenttestinfo = new Intent(context, TestInfo.class);
                                    intenttestinfo.putExtra("btn", "Start");
                                    intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                    CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + data.get(position).getTestId());
                                    intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                    intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                    ContentValues values1 = new ContentValues();
                                    values1.put("isMock", data.get(position).getIsMock());
                                    values1.put("language", data.get(position).getLanguage());
                                    dbHelper.updateRecords("test_json", values1, "test_id = " + sqlText(data.get(position).getTestId()) + " AND user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
                                    context.startActivity(intenttestinfo);

                                } else {
                                    // Only this path sets downloading; it records pos and testId
                                    // for the callbacks and swaps the row's button and icon for an
                                    // indeterminate spinner before the request is sent.
                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                        testId = data.get(position).getTestId();
                                        downloading = true;
                                        pos = position;
                                        holder.action_btn2.setVisibility(View.GONE);
                                        holder.download.setVisibility(View.GONE);
                                        CommonUtilities._Log(CommonUtilities.logs.e, "Load Test"," here section 3");
                                        isMock = data.get(position).getIsMock();
                                        lang = data.get(position).getLanguage();
                                        holder.download.setVisibility(View.GONE);
                                        holder.progress.setVisibility(View.VISIBLE);
                                        holder.progress.setIndeterminate(true);


                                        String final_url = CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/" + "test_json";
                                        params = new FormBody.Builder();
                                        params.add("test_id", data.get(position).getTestId());
                                        params.add("isChallenge", "false");
                                        params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                        params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                        new CallAddr(context, final_url, params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, SearchTestAdapterNew.this).execute();

                                    } else {
                                        // Offline, the no-network notice is shown on the search
                                        // page referenced statically from SearchTests.
                                        CommonUtilities.noNetwork(SearchTests.search_test_page);
                                    }
                                }
                            } else {
                                CommonUtilities.showToast(context, "Please wait another test is downloading....");
                            }


                        }
                    } else if (data.get(position).getHandle() == 0) {
                        String weblink;
                        if (!TextUtils.isEmpty(data.get(position).getAnalysis_link())) {
                            weblink = data.get(position).getAnalysis_link();
                        } else {
                            // This URL carries no analysis flag, unlike the action button's URL.
                            weblink = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId()
                                    + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                    + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                    + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context)
                                    + "&t_taken_id=" + data.get(position).getTtaken()
                                    + "&device_id=" + CommonUtilities.deviceID(context);

                        }
                        test_name = data.get(position).getTestName();
                        Intent weblinkIntent = new Intent(context, WebLink.class);
                        weblinkIntent.putExtra("link", weblink);
                        weblinkIntent.putExtra("is_header", data.get(position).getIs_header());
                        weblinkIntent.putExtra("header_text", data.get(position).getTestName());
                        context.startActivity(weblinkIntent);

                    }
                } else {
                    (context).startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));

                }
            }
        });

        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


    }

    @Override
    public int getItemCount() {
        // The count always comes from the shared static list, so it reflects whatever list the
        // latest constructor installed.
        return data.size();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Turns any value into a quoted SQL literal with embedded quotes doubled, e.g. 12 becomes '12'
     * and a'b becomes 'a''b'; a null value becomes the literal 'null', because String.valueOf
     * gives "null".
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * Looks up each row view once; the progress bar gets the custom drawable so determinate
     * progress uses its look.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews test_name, que_count_time, locked_test_icon;
        Button action_btn2;
        ProgressBar progress;
        RelativeLayout row;
        ImageView download;
        RatingBar rating;
        TextView comment_count, tv;

        public MyViewHolder(View itemView ) {
            super(itemView);
            progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            locked_test_icon= (CustomTextviews) itemView.findViewById(R.id.lockd_test_icon);
            test_name =(CustomTextviews) itemView.findViewById(R.id.test_name);
            que_count_time = (CustomTextviews) itemView.findViewById(R.id.quecount_time);
            action_btn2 = (Button) itemView.findViewById(R.id.action_btn2);
            row =(RelativeLayout) itemView.findViewById(R.id.mRow);
            download= (ImageView) itemView.findViewById(R.id.download);
            tv = (TextView) itemView.findViewById(R.id.text);
            rating = (RatingBar) itemView.findViewById(R.id.search_test_rating);
            comment_count = (TextView) itemView.findViewById(R.id.search_test_cmnts);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);
        }

    }

    /**
     * Only LOAD_TEST is handled. A response with success 0, an empty response or an unparsable
     * response shows an error toast, clears downloading and refreshes the rows.
     */
    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE serviceCode) {
        // Only LOAD_TEST has a case; any other service code falls through the switch with no
        // effect.
        switch (serviceCode) {
            case LOAD_TEST:
                if (!res.toString().isEmpty()) {
                    try {
                        JSONObject object = new JSONObject(res);
                        int success = object.getInt("success");
                        if (success == 0) {
                            downloading = false;
                            CommonUtilities.showToast(context, "An error occurred! Please try again.");
                            notifyDataSetChanged();
                        } else {
                            // getResult parses the same response text again to read its fields.
                            getResult(res);
                        }
                    } catch (Exception e) {
                        // an unreadable response is reported like an empty one
                        downloading = false;
                        CommonUtilities.showToast(context, "An error occurred! Please try again.");
                        notifyDataSetChanged();
                    }
                } else {
                    downloading = false;
                    CommonUtilities.showToast(context, "An error occurred! Please try again.");
                    notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * A response must carry total_time_in_sec, test_name, totalquestions, test_taken_id and
     * test_images_link; a missing field throws JSONException and is handled below. The JSON and
     * test-taken id are stored before the images link is examined, so a later failure still leaves
     * the test counted as stored.
     */
    private void getResult(String res) {

        try {

            JSONObject mainObj = new JSONObject(res);
            long time = mainObj.getLong("total_time_in_sec");
            String formattedTime = CommonUtilities.convertTime(time + "");

            String testName = mainObj.getString("test_name");
            int totalQues = Integer.parseInt(mainObj.getString("totalquestions"));
            dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId, res.toString(), isMock, lang, testName, totalQues, formattedTime, mainObj.getLong("total_time_in_sec"), 0, 0);

            String ttaken = mainObj.getString("test_taken_id");
            dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, ttaken);

            zipfile = mainObj.getString("test_images_link");

            if (!zipfile.equalsIgnoreCase("")) {
                // The archive name is the last "/" segment of the link: "a/b/c.zip" gives "c.zip",
                // checked and saved as path + "c.zip".
                String[] zippath = zipfile.split("/");
                int len = zippath.length;
                String zipName = zippath[len - 1];
                File file = new File(path + zipName);
                // The archive already exists: it is unzipped again and the row reset at once, and
                // saveTestDialog is not shown in this case.
                if (file.exists()) {
                    new Unzip(path + zipName, path).unzip();
                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "if case get result");
                    // The size check avoids indexing an emptied list, though pos itself is not
                    // checked against the size.
                    if (data.size() > 0)
                        update(pos);
                    downloading = false;
                } else {

                    CommonUtilities._Log(CommonUtilities.logs.e, "downloading", zipfile);
                    File fileToDownload = new File(path + zipName);
                    if (!fileToDownload.exists()) {
                        // Creates the folder the archive will be written into when the file is not
                        // there yet.
                        fileToDownload.getParentFile().mkdirs();
                    }
                    // Sets both storage fields; the download starts only when storage is mounted
                    // and writable.
                    externalStorageCheck();
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        DownloadFileFromInternet downloadFileFromInternet = new DownloadFileFromInternet(context);
                        // From here the download reports through publishProgress and
                        // downloadStopped on this adapter, and setProgress finishes the job at
                        // 100.
                        downloadFileFromInternet.download(zipfile, fileToDownload);
                        downloadFileFromInternet.setPubListener(this);
                        downloadFileFromInternet.setErrorListener(this);
                    } else {
                        CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                        downloading = false;
                    }
                }
            } else {
                // No images archive: the choice dialog opens straight away and the row is reset.
                saveTestDialog();
                CommonUtilities._Log(CommonUtilities.logs.e, "if case", "else case get result");
                if (data.size() > 0)
                    update(pos);
                downloading = false;
            }
        } catch (JSONException e) {
            // A malformed response is sent as an error report together with the request's form
            // fields; both catch blocks clear downloading and redraw rows so they fall back to
            // their data flags.
            e.printStackTrace();
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, res, e);
            downloading = false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            downloading = false;
            notifyDataSetChanged();
        }
    }


    /**
     * Skipped when the Activity is finishing. The dialog cannot be cancelled by back or an outside
     * touch, so it closes only through its two buttons; "Save Test" only dismisses it, since
     * getResult has already stored the JSON.
     */
    private void saveTestDialog() {
        if (!((Activity) context).isFinishing()) {
            final AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(context);
            final AlertDialog.Builder pinbuilder = new AlertDialog.Builder(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.dialog_view, null);
            final View dialogtitle = (View) view.findViewById(R.id.dialog_view_title);
            CustomTextviews titletext = (CustomTextviews) dialogtitle.findViewById(R.id.dialog_title_text);
            CustomTextviews cross_icon = (CustomTextviews) dialogtitle.findViewById(R.id.cross_icon);
            titletext.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            TextView tvmessage = (TextView) view.findViewById(R.id.dialog_message);
            Button btnYes = (Button) view.findViewById(R.id.dialog_pos_btn);
            Button btnNo = (Button) view.findViewById(R.id.dialog_neg_btn);
            btnYes.setBackgroundColor(ContextCompat.getColor(context, R.color.green) );
            btnYes.setTextColor(ContextCompat.getColor(context, R.color.white) );
            // Both the title bar and the cross icon are hidden, leaving the two buttons as the
            // only way out.
            dialogtitle.setVisibility(View.GONE);
            CommonUtilities.setTypeface(context, tvmessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, btnYes, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            CommonUtilities.setTypeface(context, btnNo, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            titletext.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
            cross_icon.setVisibility(View.GONE);
            tvmessage.setText("Select option for the downloaded test.");
            btnYes.setText("Take Test");
            btnNo.setText("Save Test");
            alertdialogbuilder.setView(view);

            alertdialogbuilder.setCancelable(false);

            final AlertDialog dialog = alertdialogbuilder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    // "Take Test" uses the row at pos: handle 1 opens TestInfo with the stored
                    // testId, isMock and lang; any other handle opens the row's web page. Any
                    // exception, for example an index beyond the list, is only logged.
                    try {
                        if(data.get(pos).getHandle() == 1){
                            intenttestinfo = new Intent(context, TestInfo.class);
                            intenttestinfo.putExtra("btn", "Start");
                            intenttestinfo.putExtra("test_id", "" + testId);
                            CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + testId);
                            intenttestinfo.putExtra("isMock", isMock);
                            intenttestinfo.putExtra("lang", lang);
                            context.startActivity(intenttestinfo);
                        }else{

                            if(!TextUtils.isEmpty(data.get(pos).getAnalysis_link())){
                                link = data.get(pos).getAnalysis_link();
                            }else{
                                link = CommonUtilities.getDomainTwoUrl(context) +  "/app/test_platform/html.php?test_id=" + data.get(pos).getTestId()
                                        + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                        + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                        + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context)
                                        + "&t_taken_id=" +  data.get(pos).getTtaken()
                                        + "&device_id=" + CommonUtilities.deviceID(context) + "&analysis=false" + "&analysis=false";}

                            Intent weblinkIntent = new Intent(context, WebLink.class);
                            weblinkIntent.putExtra("link", link);
                            weblinkIntent.putExtra("is_header", data.get(pos).getIs_header());
                            weblinkIntent.putExtra("header_text", data.get(pos).getTestName());
                            context.startActivity(weblinkIntent);}
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }

                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            cross_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // A transparent window background lets the inflated layout's own background and shape
            // show.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Returns a row to its idle state after a download or a stored JSON: download icon and
     * progress bar hidden, button visible, then every row redrawn.
     */
    private void update(int pos) {
        data.get(pos).setDownloadVisibility(false);
        data.get(pos).setProcessBarViisibility(false);
        data.get(pos).setAction_btn_visibility(true);
        notifyDataSetChanged();

    }
    /**
     * Runs when the removal dialog closes; the optional RefreshListener lets the host reload the
     * list before the rows redraw.
     */
    private void updateResume() {
        if (context != null) {
            if (refreshListener != null) {
                refreshListener.RefreshList();
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Progress may arrive off the UI thread, so the row update is posted to it and skipped once
     * the Activity is finishing. Both callers pass the pos field, so the parameter and
     * SearchTestAdapterNew.this.pos hold the same row.
     */
    private void setProgress(final int pos, final int progress) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    data.get(pos).setProcessBarViisibility(true);
                    data.get(pos).setProgress(progress);
                    data.get(pos).setAction_btn_visibility(false);
                    // Only this row is redrawn while the download runs.
                    notifyItemChanged(pos);
                    // At exactly 100 the archive is unzipped into path, the choice dialog opens,
                    // downloading is cleared and the row reset; progress reports below 100 only
                    // move the bar.
                    if (progress == 100) {
                        String fileToUnzip, unzipPath;
                        if (!((Activity) context).isFinishing()) {

                            unzipPath = path;
                            // The name is taken from the last segment whether zipfile holds the
                            // full link or, after downloadimagesfile, just the name: "c.zip"
                            // splits into the single segment "c.zip".
                            String[] zippath = zipfile.split("/");
                            int len = zippath.length;
                            fileToUnzip = path + zippath[len - 1];

                            new Unzip(fileToUnzip, unzipPath).unzip();
                            saveTestDialog();
                            downloading = false;
                            if (data.size() > 0)
                                update(SearchTestAdapterNew.this.pos);
                        }
                    }
                }
            });
        }

    }



    /**
     * Deletes the archive named after the test id, e.g. test id 12 removes 12.zip under the
     * external path; a missing file is ignored.
     */
    public void delEntries() {
        File file = new File(CommonUtilities.externalPath(context) + testId + ".zip");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void changeIcon(boolean response) {
        // Relabels the row at pos as "View" and redraws every row.
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();
    }

    @Override
    public void publishProgress(int val) {
        // Forwards each progress value for the row recorded in pos.
        setProgress(pos, val);
    }

    /**
     * A value of 0 only deletes the archive; any other value also deletes the stored JSON,
     * test-taken id, resume state and resume questions for this test and user, so the row shows
     * the download icon again on the next bind. Either way, downloading is cleared and the row
     * reset on the UI thread.
     */
    @Override
    public void downloadStopped(int val) {
        if (val == 0)
            delEntries();
        else {
            delEntries();
            // The ttaken_table row is deleted only when a test_json row existed for the test.
            if (dbHelper.getFullCount("test_json", "test_id = " + sqlText(testId) + " AND user_id = "
                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("test_json", "test_id = " + sqlText(testId) + " AND user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
                dbHelper.deleteRecords("ttaken_table", "test_id = " + sqlText(testId) + " AND user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

            if (dbHelper.getFullCount("resume_test", "test_id = " + sqlText(testId) + " AND user_id = "
                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("resume_test", "test_id = " + sqlText(testId) + " AND user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }
            if (dbHelper.getFullCount("resume_question", "test_id = " + sqlText(testId) + " AND user_id = "
                    + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("resume_question", "test_id = " + sqlText(testId) + " AND user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }

        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloading = false;
                // The size check avoids indexing an empty list when the row flags are reset.
                if (data.size() > 0) {
                    data.get(pos).setProcessBarViisibility(false);
                    data.get(pos).setAction_btn_visibility(true);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Mounted storage sets both flags true; read-only storage sets only the available flag; any
     * other state sets both false. Callers need both true before writing.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageWriteable = false;
            mExternalStorageAvailable = false;
        }
    }


    /**
     * Installed through setClickListener and called from updateResume; it may stay null.
     */
    RefreshListener refreshListener;
    boolean isanalysis = false;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;


    /**
     * Lists this user's stored tests whose entered-via-analysis column is 0, reading each name
     * with its own query. Tapping a list row only arms that row's remove icon; a second tap on the
     * icon deletes the stored JSON and any resume data for that test, leaving the ttaken_table row
     * and the archive in place.
     */
    private void showTestsToRemove() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.list_dialog, null);
        TextView filter = (TextView) view.findViewById(R.id.filter);
        final ListView listView = (ListView) view.findViewById(R.id.list);
        CustomTextviews close_icon = (CustomTextviews) view.findViewById(R.id.close_icon);
        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        alertDialog.setView(view);
        filter.setText("Select Test to Remove");
        AlertDialog mDialog = alertDialog.create();
        ArrayList<RemoveTestModel> arrayList = new ArrayList<>();
        String[] testIds = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")) + " AND "+ Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        for (int i = 0; i < testIds.length; i++) {
            String testName = dbHelper.getValue("test_json", "test_name", "user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlText(testIds[i]));
            RemoveTestModel removeTestModel = new RemoveTestModel();
            removeTestModel.setTestId(testIds[i]);
            removeTestModel.setTestName(testName);
            arrayList.add(removeTestModel);
        }
        RemoveTestsAdapter removeTestsAdapter = new RemoveTestsAdapter(context, arrayList);
        listView.setAdapter(removeTestsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This local name hides the adapter's static data list inside the listener.
                final RemoveTestModel data = (RemoveTestModel) parent.getItemAtPosition(position);
                ImageView imageView = (ImageView) view.findViewById(R.id.remove_tests);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dbHelper.deleteRecords("test_json", "user_id =" + sqlText(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + sqlText(data.getTestId()), null);
                        if (dbHelper.getFullCount("resume_test", "test_id = " + sqlText(data.getTestId()) + " AND user_id = " + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {

                            dbHelper.deleteRecords("resume_test", "test_id = " + sqlText(data.getTestId()) + " AND user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
                        }
                        if (dbHelper.getFullCount("resume_question", "test_id = " + sqlText(data.getTestId()) + " AND user_id = "
                                + sqlText(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                            dbHelper.deleteRecords("resume_question", "test_id = " + sqlText(data.getTestId()) + " AND user_id= " + sqlText(SharedPrefManager.getPrefVal(context, "user_id")), null);
                        }

                        // Dismissing runs the dismiss listener below, which calls updateResume.
                        mDialog.dismiss();
                        notifyDataSetChanged();


                    }
                });
            }
        });
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // Any dismissal, by removal or by the close icon, calls updateResume so the host list and
        // rows refresh.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateResume();
            }
        });
        mDialog.show();
    }

    /**
     * Sets the listener that updateResume calls after the removal dialog closes.
     */
    public void setClickListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Lets the host reload its list after stored tests are removed.
     */
    public interface RefreshListener {
        public void RefreshList();


    }
    /**
     * Kept as a field so the button listeners can dismiss the dialog they belong to.
     */
    AlertDialog dialog_testcases;
    /**
     * Offered for locked rows. "Yes" opens PacksActivityNew with the stored category id and name;
     * "No" and the cross only dismiss.
     */
    private void buyPack() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_view, null);
        final View dialogtitle = view.findViewById(R.id.dialog_view_title);
        CustomTextviews titletext = (CustomTextviews) dialogtitle.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) dialogtitle.findViewById(R.id.cross_icon);
        titletext.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        TextView tvmessage = (TextView) view.findViewById(R.id.dialog_message);
        TextView btnYes = (TextView) view.findViewById(R.id.dialog_pos_btn);
        TextView btnNo = (TextView) view.findViewById(R.id.dialog_neg_btn);

        CommonUtilities.setTypeface(context, tvmessage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btnYes, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, btnNo, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        titletext.setText("Join Test Series");

        CommonUtilities.setTypeface(context, cross_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        tvmessage.setText("Do you want to join this Test Series?");
        btnYes.setText("Yes");
        btnNo.setText("No");

        builder.setView(view);
        dialog_testcases = builder.create();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_testcases.dismiss();
                Intent intent = new Intent(context, PacksActivityNew.class);
                intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                context.startActivity(intent);
            }

        });


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_testcases.dismiss();
            }
        });

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_testcases.dismiss();
            }
        });
        dialog_testcases.show();
    }

    /**
     * Downloads the archive at zipfile into path on a background thread, reports percent progress
     * through setProgress, then unzips, shows the choice dialog, clears downloading and resets the
     * row at pos.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {

        /**
         * Last progress value received in onProgressUpdate.
         */
        int val = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }


        @Override
        protected String doInBackground(String... params) {
            try {

                // Unwritable storage sets error and returns an empty string without opening a
                // connection.
                externalStorageCheck();
                if (mExternalStorageAvailable && mExternalStorageWriteable) {

                    int count;
                    URL url = new URL(zipfile);
                    // getting file length
                    int lenghtOfFile = url.openConnection().getContentLength();

                    // input stream to read file
                    InputStream input = new BufferedInputStream(url.openStream());
                    String[] zippath = zipfile.split("/");
                    int len = zippath.length;
                    String zipfl = zippath[len - 1];
                    // With a .zip name, zipfile is replaced by the bare name so that
                    // onPostExecute's path + zipfile points at the saved file.
                    if (zipfl.contains(".zip")) {
                        zipfile = zipfl;
                        imagespath = zipfile;
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "path", "path= " + path);

                    File file = new File(path);
                    // The target folder is created only when path is not already a directory.
                    if (!file.isDirectory()) {  //create directory only if not exists
                        file.mkdirs();
                    }

                    OutputStream output = new FileOutputStream(path + zipfl);

                    // Copies in 4096-byte chunks until read returns -1.
                    byte data[] = new byte[4096];

                    long total = 0;

                    // The percent uses the reported content length: 500,000 of 2,000,000 bytes
                    // read publishes 25.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress((int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    // The result on success is a JSON object whose message is "success"; failures
                    // return an empty string.
                    JSONObject object = new JSONObject();
                    object.put("message", "success");
                    return object.toString();

                } else {
                    error = true;
                    return "";
                }


            } catch (Exception e) {
                error = true;
                e.printStackTrace();
                return "";
            }

        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; it keeps the last value and forwards it for the row in pos.
            val = values[0];
            setProgress(pos, values[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs the same unzip, dialog and row reset whatever the result string
            // or error flag, as long as the Activity is not finishing.
            if (!((Activity) context).isFinishing()) {

                String fileToUnzip = path + zipfile;
                String unzipPath = path;

                new Unzip(fileToUnzip, unzipPath).unzip();


                saveTestDialog();
                downloading = false;
                if (data.size() > 0)
                    update(pos);

            }
        }
    }


}
