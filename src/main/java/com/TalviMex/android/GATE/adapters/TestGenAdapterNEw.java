/*
 * Binds generated-test rows whose buttons are chosen from local database state (resume_test,
 * test_json and the attempted flag), and runs one test download at a time. downloadTest records
 * the row, test id, mock flag and language in shared fields, sets downloading and sends a
 * LOAD_TEST request through CallAddr. getWebResponse hands the reply to getResult, which stores
 * the JSON and ttaken id and then either finishes at once, unzips a zip already on disk, or starts
 * DownloadFileFromInternet. That download's publishProgress and downloadStopped callbacks end in
 * downloadFinished or downloadFailed. Take Similar follows a separate path: takeSimilarDialog,
 * then generateSimilar, then the GEN_SIMILAR branch, which opens TestInfo.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.challengezone.ScoreCard;
import com.TalviMex.android.GATE.classes.TestGen;
import com.TalviMex.android.GATE.classes.WebLink;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.RemoveTestModel;
import com.TalviMex.android.GATE.model.TestGenHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.testplatform.TestPlatform;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.DownloadFileFromInternet;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.TalviMex.android.GATE.util.Unzip;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generated-tests list of TestGen. Rows act as in TestGenAdapter: "Analysis" for attempted
 * tests (plus "Take Similar"), "Resume" or "Take Test" for tests stored on the device. An
 * unattempted test that is not stored yet shows a Download button instead; it fetches the test
 * JSON and its image zip into local storage with a progress bar in the row, one test at a time
 * and at most five stored tests.
 */
public class TestGenAdapterNEw extends RecyclerView.Adapter<TestGenAdapterNEw.MyViewHolder>
        implements OnWebServiceResult, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {

    /**
     * The rows. The constructor points this at the caller's list, so the caller's adds and clears
     * show here.
     */
    public static List<TestGenHandler> data = new ArrayList<>();
    /**
     * True from the start of a download until the test is stored (or the download fails). While
     * it is set no other test can be opened or downloaded.
     */
    public boolean downloading = false;
    /**
     * Used for inflation, database access, preferences, toasts and intents; the constructor also
     * checks whether it implements RefreshListener.
     */
    Context context;
    LayoutInflater inflater;
    DBHelper dbHelper;
    /**
     * Null when the host context does not implement RefreshListener; showTestsToRemove then only
     * re-binds this adapter's rows.
     */
    RefreshListener refreshListener;
    /**
     * Holds the most recent Take Similar dialog; each new dialog overwrites it, and its Yes, No
     * and close listeners read it when clicked.
     */
    AlertDialog dialog;
    /**
     * Scratch value for the tag loop in the Yes handler; it holds the last tag object read.
     */
    JSONObject tagObject;
    /**
     * Built fresh in each Yes click by joining tag ids with commas, then passed to generateSimilar
     * as whichCategory.
     */
    String Catids = "";
    /**
     * The GEN_SIMILAR form, kept as a field so a JSON failure in getWebResponse can send the same
     * parameters with its error report.
     */
    FormBody.Builder formBuilder;
    /**
     * The LOAD_TEST form, kept so getResult can pass it to sendErrorReport when the reply cannot
     * be parsed.
     */
    FormBody.Builder params;
    /**
     * Base directory for image zips and their extracted files; names are concatenated directly
     * onto it, so any separator must already be part of path.
     */
    String path;
    /**
     * Both flags stay false until externalStorageCheck runs, and getResult reads them only right
     * after calling it.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * The row, test and image zip of the download in flight.
     */
    int pos;
    /**
     * Empty until the first download starts; downloadStopped and getResult use it to key the rows
     * they write or delete.
     */
    String testId = "";
    /**
     * Reset to empty when each download starts, so delEntries deletes no file if the reply never
     * carried an image link.
     */
    String zipfile = "";
    /**
     * Captured when the download starts and written with the test JSON by getResult.
     */
    int isMock;
    int lang;

    /**
     * Because data is static, constructing another adapter replaces the rows that every instance
     * reads.
     */
    public TestGenAdapterNEw(Context context, List<TestGenHandler> test_gen) {
        this.context = context;
        // The inflater comes from the given context's LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = test_gen;
        // Shared database helper used for every label decision and every insert or delete below.
        this.dbHelper = CommonUtilities.getDBObject(context);
        // The zip location is read once, so every download of this adapter uses the same
        // directory.
        path = CommonUtilities.externalPath(context);
        // The host reloads its list through this after stored tests were removed.
        if (context instanceof RefreshListener) {
            // The cast is made only after the instanceof check, so a context without the interface
            // leaves the listener null.
            refreshListener = (RefreshListener) context;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the RecyclerView's layout params apply
        // while the RecyclerView adds the view itself.
        View testRow = inflater.inflate(R.layout.test_gen_row_new, viewGroup, false);
        return new MyViewHolder(testRow);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        // The row is read from the static list on every bind, so changes the caller makes there
        // show after a notify call.
        final TestGenHandler item = data.get(position);

        myViewHolder.test_name.setText(item.getTestName());
        // The test time is in seconds and is shown in whole minutes, rounded half up.
        double duration = Double.parseDouble(item.getTestTime());
        // For example, 330 s gives 5.5, which Math.round turns into 6 min, and 89 s gives about
        // 1.48, shown as 1 min. A test time that is not numeric throws NumberFormatException from
        // parseDouble.
        long durationInMin = Math.round(duration / 60);
        myViewHolder.que_n_time.setText(item.getQueCount() + " Ques | " + durationInMin + "min");

        myViewHolder.takesimilartest.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        myViewHolder.que_n_time.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        myViewHolder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, myViewHolder.test_action, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, myViewHolder.download, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Holders are recycled, so every visibility is reset here; otherwise a row could keep the
        // Download button or Take Similar link of a row bound earlier.
        myViewHolder.test_action.setVisibility(View.VISIBLE);
        myViewHolder.download.setVisibility(View.GONE);
        myViewHolder.takesimilartest.setVisibility(View.GONE);

        // A status of 1 comes from the server row; any other value falls through to the
        // local-storage checks.
        if (item.getAttemptedStatus() == 1) {
            setButtonBackground(myViewHolder.test_action, R.drawable.green_btn_states);
            myViewHolder.test_action.setText("Analysis");
            myViewHolder.takesimilartest.setVisibility(View.VISIBLE);
            myViewHolder.takesimilartest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time and passed on to the dialog.
                    takeSimilarDialog(position);
                }
            });
        } else {
            // The label follows local storage: a paused attempt resumes, a locally submitted test
            // shows its analysis, a stored test can be started, and anything else must be
            // downloaded first.
            setButtonBackground(myViewHolder.test_action, R.drawable.blue_btn_states);
            // resume_test is matched with like, while test_json and ttaken_table lookups elsewhere
            // use an equality test.
            if (dbHelper.getFullCount("resume_test", testUserWhere("like", item.getTestId())) > 0) {
                myViewHolder.test_action.setText("Resume");
            } else if (dbHelper.getTestAttemptedVal("" + item.getTestId(), SharedPrefManager.getPrefVal(context, "user_id")).equalsIgnoreCase("Y")) {
                setButtonBackground(myViewHolder.test_action, R.drawable.green_btn_states);
                myViewHolder.test_action.setText("Analysis");
            } else if (dbHelper.getFullCount("test_json", testUserWhere("=", item.getTestId())) > 0) {
                myViewHolder.test_action.setText("Take Test");
            } else {
                // Only the no-stored-test branch swaps the action button for Download.
                myViewHolder.test_action.setVisibility(View.GONE);
                myViewHolder.download.setVisibility(View.VISIBLE);
                myViewHolder.download.setText("Download");
            }
        }

        // While this row's test downloads, the bar replaces both buttons. It stays indeterminate
        // until the image zip reports a percentage.
        if (item.getProcessBarViisibility()) {
            myViewHolder.test_action.setVisibility(View.GONE);
            myViewHolder.download.setVisibility(View.GONE);
            myViewHolder.progress.setVisibility(View.VISIBLE);
            // At download start the progress is 0, so the bar spins with no label; a report of 37
            // gives a determinate bar at 37 of 100 and the label "37 %".
            if (item.getProgress() > 0) {
                myViewHolder.progress.setIndeterminate(false);
                myViewHolder.progress.setMax(100);
                myViewHolder.progress.setProgress(item.getProgress());
                myViewHolder.tv.setVisibility(View.VISIBLE);
                myViewHolder.tv.setText(item.getProgress() + " %");
            } else {
                myViewHolder.progress.setIndeterminate(true);
                myViewHolder.tv.setVisibility(View.GONE);
            }
        } else {
            myViewHolder.progress.setVisibility(View.GONE);
            myViewHolder.tv.setVisibility(View.GONE);
        }

        // The downloading flag is checked at click time, not at bind time, so a row bound before a
        // download started is still blocked.
        myViewHolder.test_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloading) {
                    CommonUtilities.showToast(context, "Please wait test is downloading....");
                } else {
                    openTest(position);
                }
            }
        });

        // downloadTest applies its own checks, in order: web-only tests, the five-test limit, a
        // running download, then connectivity.
        myViewHolder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadTest(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the position itself, so an id is not tied to a particular test.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * On API 16 and later the drawable is loaded through ContextCompat and set with setBackground;
     * older versions set the same resource with setBackgroundResource.
     */
    private void setButtonBackground(Button button, int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(ContextCompat.getDrawable(context, drawable));
        } else {
            button.setBackgroundResource(drawable);
        }
    }

    /**
     * The action button: analysis of an attempted test (in the app, or the web version when its
     * handle is not 1), otherwise resume, analysis of a locally submitted attempt, or a fresh
     * start through TestInfo.
     */
    private void openTest(int position) {
        // The row is read by position at click time, so the position must still index the same
        // test in data.
        TestGenHandler item = data.get(position);
        if (item.getAttemptedStatus() == 1) {
            // A handle of 1 means the app can show the analysis; any other handle opens the web
            // page instead.
            if (item.getHandle() == 1) {
                Intent i = analysisIntent(item);
                // The ttaken id comes from the server row, unlike the resume path below, which
                // reads the locally stored one.
                i.putExtra("ttakenId", item.getTtakenid());
                context.startActivity(i);
            } else {
                openWebVersion(item);
            }
        } else {
            // A saved resume_test row for this test and user takes precedence over the attempted
            // flag.
            int count = dbHelper.getFullCount("resume_test", testUserWhere("like", item.getTestId()));
            if (count > 0) {
                // A stored language of english, matched case-insensitively, sets languageFlag to
                // true; any other value sets it to false.
                String language = dbHelper.getValue("resume_test", "language", testUserWhere("like", item.getTestId()));
                // The resume intent uses the ttaken id stored locally for this test and user.
                String ttaken = dbHelper.getValue("ttaken_table", "ttakenId", testUserWhere("=", item.getTestId()));
                CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + ttaken);
                Intent intent = new Intent(context, TestPlatform.class);
                intent.putExtra("btn", "Resume");
                intent.putExtra("testattempted", "");
                if (language.equalsIgnoreCase("english")) {
                    intent.putExtra("languageFlag", true);
                } else {
                    intent.putExtra("languageFlag", false);
                }
                intent.putExtra("test_id", "" + item.getTestId());
                intent.putExtra("boolFlag", true);
                intent.putExtra("test_name", item.getTestName());
                // Tells TestPlatform whether test_json holds this test for the signed-in user.
                if (dbHelper.getFullCount("test_json", testUserWhere("=", item.getTestId())) > 0) {
                    intent.putExtra("no_entry_in_database", false);
                } else {
                    intent.putExtra("no_entry_in_database", true);
                }
                intent.putExtra("ttakenId", ttaken);
                intent.putExtra("isMock", item.getIsMock());
                intent.putExtra("lang", item.getLang());
                // Resumed tests carry today's date rather than the test's date.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy");
                intent.putExtra("date", sdf.format(new Date()));
                context.startActivity(intent);
            } else {
                // Values other than Y and N open nothing.
                String test_attempted = dbHelper.getTestAttemptedVal("" + item.getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                if (test_attempted.equalsIgnoreCase("Y")) {
                    Intent i = analysisIntent(item);
                    i.putExtra("ttakenId", item.getTtakenid());
                    context.startActivity(i);
                } else if (test_attempted.equalsIgnoreCase("N")) {
                    Intent intent = new Intent(context, TestInfo.class);
                    intent.putExtra("btn", "Start");
                    intent.putExtra("test_id", "" + item.getTestId());
                    CommonUtilities._Log(CommonUtilities.logs.e, "TestGenAdapterNEw ", "Constants.TEST_ID " + item.getTestId());
                    intent.putExtra("isMock", item.getIsMock());
                    intent.putExtra("lang", item.getLang());
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * GeneralAnalysis, or the challenge ScoreCard when the test was played as a challenge, with
     * the extras both read.
     */
    private Intent analysisIntent(TestGenHandler item) {
        Intent i;
        // A playAsChallenge of 0 opens GeneralAnalysis; any other value opens ScoreCard and adds
        // the challenge id.
        if (item.getPlayAsChallenge() == 0) {
            i = new Intent(context, GeneralAnalysis.class);
        } else {
            i = new Intent(context, ScoreCard.class);
            i.putExtra("challenge_id", item.getChallengeId());
        }
        // For example, a test with 3 sections enables sectional analysis, and a single-section
        // test disables it.
        if (item.getSectionCount() > 1) {
            i.putExtra("show_sectional_analysis", true);
        } else {
            i.putExtra("show_sectional_analysis", false);
        }
        // The category comes from preferences, not from the row, so it is whatever category is
        // currently selected.
        i.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
        i.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
        i.putExtra("test_id", "" + item.getTestId());
        i.putExtra("test_name", item.getTestName());
        i.putExtra("date", item.getTestDate());
        if (dbHelper.getFullCount("test_json", testUserWhere("=", item.getTestId())) > 0) {
            i.putExtra("no_entry_in_database", false);
        } else {
            i.putExtra("no_entry_in_database", true);
        }
        // boolFlag is false for analysis, while the resume intent sets it to true.
        i.putExtra("boolFlag", false);
        i.putExtra("testattempted", "");
        i.putExtra("isMock", item.getIsMock());
        i.putExtra("lang", item.getLang());
        return i;
    }

    /**
     * The web version of the test page: the row's analysis link when it has one, otherwise the
     * test platform page built from the test, category, user, app version, ttaken and device ids.
     */
    private void openWebVersion(TestGenHandler item) {
        String url;
        // TextUtils.isEmpty treats a null link and an empty link alike, so both build the platform
        // URL.
        if (TextUtils.isEmpty(item.getAnalysis_link())) {
            // The platform and app_name values are fixed; the test, ttaken, category, user,
            // version and device values are read at click time.
            url = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + item.getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + item.getTtakenid() + "&device_id=" + CommonUtilities.deviceID(context);
        } else {
            url = item.getAnalysis_link();
        }
        Intent i = new Intent(context, WebLink.class);
        i.putExtra("link", url);
        // The header flag and title come from the row, so WebLink shows the test name when the row
        // asks for a header.
        i.putExtra("is_header", item.getIs_header());
        i.putExtra("header_text", item.getTestName());
        context.startActivity(i);
    }

    /**
     * The Download button. Tests whose handle is not 1 are not stored on the device and open
     * their web version instead.
     */
    private void downloadTest(int position) {
        TestGenHandler item = data.get(position);
        // Tests whose handle is not 1 never reach the limit or network checks.
        if (item.getHandle() != 1) {
            openWebVersion(item);
            return;
        }
        // At most five downloaded tests are kept; the user removes one first.
        if (dbHelper.getFullCount("test_json", "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0") >= 5) {
            showTestsToRemove();
            return;
        }
        // The limit is checked before this flag, so the removal dialog can still appear while
        // another download runs.
        if (downloading) {
            CommonUtilities.showToast(context, "Please wait another test is downloading....");
            return;
        }
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // The in-flight fields are set before the request, because the reply and the zip
            // callbacks find the row and test only through them.
            downloading = true;
            pos = position;
            testId = item.getTestId();
            zipfile = "";
            isMock = item.getIsMock();
            lang = item.getLang();
            // These flags make onBindViewHolder replace both buttons with an indeterminate bar.
            item.setProcessBarViisibility(true);
            item.setProgress(0);
            item.setAction_btn_visibility(false);
            // Re-binds only this row, so the bar appears without rebuilding the list.
            notifyItemChanged(position);

            params = new FormBody.Builder();
            params.add("test_id", testId);
            params.add("isChallenge", "false");
            params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            // Tells TestGen's offline receiver that the request in flight is this download.
            TestGen.service_hit = 2;
            // The reply comes back to getWebResponse as LOAD_TEST because this adapter is passed
            // as the listener.
            new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json",
                    params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this).execute();
            CommonUtilities.hideNoNetworkIndefinite(TestGen.parent);
        } else {
            // When offline the row state is left untouched, so the Download button stays.
            CommonUtilities.noNetworkIndefinite(TestGen.parent);
        }
    }

    private void takeSimilarDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated without a parent because the view becomes the content of the dialog.
        View view_dialog = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

        View topPart = view_dialog.findViewById(R.id.dialog_view_title);
        CustomTextviews dialog_title = (CustomTextviews) topPart.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) topPart.findViewById(R.id.cross_icon);
        TextView message = (TextView) view_dialog.findViewById(R.id.dialog_message);
        TextView yesBtn = (TextView) view_dialog.findViewById(R.id.dialog_pos_btn);
        TextView Nobtn = (TextView) view_dialog.findViewById(R.id.dialog_neg_btn);

        // The close icon is drawn with the icon font, so its text must be a glyph from that font.
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        dialog_title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
        dialog_title.setText("Take Similar");
        message.setText("Do you want to take similar test?");
        yesBtn.setText("Yes");
        Nobtn.setText("No");
        builder.setView(view_dialog);
        dialog = builder.create();
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This test's tag ids, joined with commas.
                Catids = "";
                // For example, tags [{"id":"12"},{"id":"40"}] give "12,40". If a tag fails to
                // parse, the loop stops and the ids gathered so far are still sent.
                try {
                    JSONArray jsonArray = data.get(position).getTagLists();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        tagObject = jsonArray.getJSONObject(i);
                        if (Catids.equals("")) {
                            Catids = tagObject.getString("id");
                        } else {
                            Catids = Catids + "," + tagObject.getString("id");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The row is read again at click time, using the position captured when the row
                // was bound.
                generateSimilar(Catids, data.get(position).getTestId());
            }
        });
        Nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the server for a test similar to testId, built from the given comma-separated tag ids.
     * The result arrives in getWebResponse as GEN_SIMILAR.
     */
    protected void generateSimilar(String whichCat, final String testId) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            // A new form is built for each request and stored in the field used for error reports.
            formBuilder = new FormBody.Builder();
            formBuilder.add("testids", testId);
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBuilder.add("mode", "app");
            formBuilder.add("whichCategory", whichCat);

            CallAddr cdwc = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/CreaTest/gensetSimilarSoftware.php",
                    formBuilder, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            // The list stays hidden until the GEN_SIMILAR branch of getWebResponse shows it again.
            TestGen.gen_testlist.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null, false);
            cdwc.execute();
        } else {
            // Unlike the download path, this uses the non-indefinite no-network notice.
            CommonUtilities.noNetwork(TestGen.parent);
        }
    }

    @Override
    public void getWebResponse(String web_response, CommonUtilities.SERVICE_TYPE service) {
        // Only LOAD_TEST and GEN_SIMILAR are handled; replies of any other service type are
        // ignored.
        switch (service) {
            case LOAD_TEST:
                // An empty body or the literal "problem", matched case-insensitively, counts as a
                // failure, and the row shows Download again.
                if (web_response.isEmpty() || web_response.equalsIgnoreCase("problem")) {
                    downloadFailed();
                    CommonUtilities.showToast(context, "An error occurred! Please try again.");
                } else {
                    getResult(web_response);
                }
                break;

            case GEN_SIMILAR:
                // The loader is hidden and the list restored before any check, so every outcome,
                // including parse errors, leaves the list visible.
                CommonUtilities.hideLoading();
                TestGen.gen_testlist.setVisibility(View.VISIBLE);
                if (web_response.isEmpty()) {
                    CommonUtilities.showSnack(TestGen.parent, "An error occurred! Please try again.");
                    break;
                }
                try {
                    JSONObject res = new JSONObject(web_response);
                    // A success value of 0 or less shows the server's message.
                    int success = res.getInt("success");
                    // Handle 0 means the new test has to be attempted from a desktop. Any other
                    // handle opens TestInfo for the test id returned by the server.
                    if (success > 0) {
                        int handle = res.getInt("handle");
                        if (handle == 0) {
                            CommonUtilities.showDialog(context, "Information", "To attempt this test, Please sign in from your Desktop", 1, 0);
                        } else {
                            Intent intent = new Intent(context, TestInfo.class);
                            intent.putExtra("test_id", res.getString("testId"));
                            intent.putExtra("btn", "Start");
                            intent.putExtra("lang", res.getInt("lang"));
                            intent.putExtra("isMock", res.getInt("isMock"));
                            context.startActivity(intent);
                        }
                    } else {
                        // On API 24 and later fromHtml takes flag 0; older versions use the
                        // one-argument form. Appending "" turns the styled result into plain text
                        // for the dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showDialog(context, "", Html.fromHtml(res.getString("msg"), 0) + "", 1, 0);
                        } else {
                            CommonUtilities.showDialog(context, "", Html.fromHtml(res.getString("msg")) + "", 1, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure reports the request form together with the raw reply.
                    CommonUtilities.sendErrorReport(context, service, formBuilder, web_response, e);
                } catch (Exception e) {
                    // Other exceptions, such as a missing key, are printed only.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores a LOAD_TEST reply as the test's JSON and taken id, then gets its image zip: none
     * needed, already on disk (unzipped), or downloaded with progress in the row.
     */
    private void getResult(String result) {
        try {
            JSONObject jobject = new JSONObject(result);
            // A success of 0 shows the server's message when there is one, or the generic error
            // text otherwise.
            if (jobject.getInt("success") == 0) {
                downloadFailed();
                CommonUtilities.showToast(context, jobject.has("message") ? jobject.getString("message") : "An error occurred! Please try again.");
                return;
            }
            // The total seconds are formatted by convertTime, and the raw seconds are stored
            // alongside in the insert below.
            String qtime = CommonUtilities.convertTime(jobject.getLong("total_time_in_sec") + "");
            String test_name = jobject.getString("test_name");
            // totalquestions is read as a string and parsed; a non-numeric value throws
            // NumberFormatException, which the general catch turns into a failed download.
            int totalqt = Integer.parseInt(jobject.getString("totalquestions"));
            String user_id = SharedPrefManager.getPrefVal(context, "user_id");

            // The test is stored under the signed-in user and the current category, using the
            // isMock and lang captured at download start.
            dbHelper.insertTestJson(user_id, SharedPrefManager.getPrefVal(context, "main_cat_id"), testId,
                    result, isMock, lang, test_name, totalqt, qtime, jobject.getLong("total_time_in_sec"), 0, 0);
            // The ttaken id stored here is the one the Resume path reads back from ttaken_table.
            dbHelper.insertTtaken(user_id, testId, jobject.getString("test_taken_id"));
            zipfile = jobject.getString("test_images_link");

            // An empty image link means the test needs no images, so the row is done as soon as
            // the JSON is stored.
            if (zipfile.equalsIgnoreCase("")) {
                downloadFinished();
            } else {
                // The zip is saved under the last segment of its link, directly under path.
                String[] split = zipfile.split("/");
                // For example, a link whose last segment is set7.zip is saved as path + set7.zip;
                // a link without any slash uses the whole string as the name.
                final String file = split[split.length - 1];
                File f = new File(path + file);
                // The existing zip is extracted on a background thread, and the row is marked
                // finished without waiting for the extraction.
                if (f.exists()) {
                    unzip(file);
                    downloadFinished();
                } else {
                    if (!f.getParentFile().exists()) {
                        // Creates the target directory first, so the download has a place to write
                        // the file.
                        f.getParentFile().mkdirs();
                    }
                    externalStorageCheck();
                    // Both flags must be true; a read-only or missing volume fails the download
                    // before anything is fetched.
                    if (mExternalStorageAvailable && mExternalStorageWriteable) {
                        DownloadFileFromInternet download = new DownloadFileFromInternet(context);
                        // Progress reports go to publishProgress and failures to downloadStopped,
                        // through the listeners registered on the next two lines.
                        download.download(zipfile, f);
                        download.setPubListener(this);
                        download.setErrorListener(this);
                    } else {
                        downloadFailed();
                        CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors reset the row and report the LOAD_TEST form along with the reply.
            e.printStackTrace();
            downloadFailed();
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, e);
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception, such as a failed insert or a bad number, only resets the row.
            downloadFailed();
        }
    }

    private void unzip(final String file) {
        // Extraction runs on its own thread and is not joined, so the caller returns at once;
        // files appear under path while the row already reads Take Test.
        new Thread(new Runnable() {
            public void run() {
                new Unzip(path + file, path).unzip();
            }
        }).start();
    }

    /**
     * The test is stored: the row goes back to its action button, which now reads Take Test.
     */
    private void downloadFinished() {
        // The flag is cleared first, so later progress callbacks are ignored and other rows can be
        // opened.
        downloading = false;
        // The bounds check keeps a list that shrank during the download from throwing; in that
        // case only the flag and the notify take effect.
        if (pos < data.size()) {
            data.get(pos).setDownloadVisibility(false);
            data.get(pos).setProcessBarViisibility(false);
            data.get(pos).setAction_btn_visibility(true);
        }
        // All rows are re-bound, and each recomputes its label from the database, so this row now
        // finds its test_json entry.
        notifyDataSetChanged();
    }

    /**
     * The download ended without a stored test: the row shows its Download button again.
     */
    private void downloadFailed() {
        // The progress is reset, so a retry starts with the indeterminate bar again.
        downloading = false;
        if (pos < data.size()) {
            data.get(pos).setProcessBarViisibility(false);
            data.get(pos).setProgress(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops what an unfinished download left behind: the partial image zip, and the row's
     * progress state. The stored test JSON stays, so TestInfo fetches the images when the test is
     * started.
     */
    public void delEntries() {
        // Does not notify the adapter; within this class, downloadStopped calls downloadFailed
        // afterwards, which re-binds the rows.
        CommonUtilities._Log(CommonUtilities.logs.e, "delEntries", "Called");
        // An empty zipfile means no image link was received for this download, so there is no
        // partial file to delete.
        if (!zipfile.equals("")) {
            String[] split = zipfile.split("/");
            File f = new File(path + split[split.length - 1]);
            if (f.exists()) {
                f.delete();
            }
        }
        if (pos < data.size()) {
            data.get(pos).setProcessBarViisibility(false);
            data.get(pos).setProgress(0);
        }
    }

    /**
     * Progress of the image zip, on the main thread. 100 means the zip is complete: it is
     * unzipped and the test is ready.
     */
    @Override
    public void publishProgress(int progress) {
        // Reports that arrive after the download was cleared, such as after a failure, do not
        // touch any row.
        if (!downloading) {
            return;
        }
        if (pos < data.size()) {
            data.get(pos).setProcessBarViisibility(true);
            data.get(pos).setProgress(progress);
            notifyItemChanged(pos);
        }
        // Only exactly 100 completes the download; the zip name is taken from the last segment of
        // the link, as in getResult.
        if (progress == 100) {
            String[] split = zipfile.split("/");
            unzip(split[split.length - 1]);
            downloadFinished();
        }
    }

    /**
     * The image zip failed: 0 for the network, anything else for storage. After a storage failure
     * the stored test is removed too, so the row offers Download again.
     */
    @Override
    public void downloadStopped(int type) {
        // type is 0 for a network failure and any other value for a storage failure.
        CommonUtilities._Log(CommonUtilities.logs.e, "stopped", "type " + type);
        delEntries();
        // Removing the test_json and ttaken rows means the row no longer finds a stored test, so
        // it offers Download again.
        if (type != 0) {
            String user_id = SharedPrefManager.getPrefVal(context, "user_id");
            dbHelper.deleteRecords("test_json", "test_id = " + quoted(testId) + " AND user_id = " + quoted(user_id), null);
            dbHelper.deleteRecords("ttaken_table", "test_id = " + quoted(testId) + " AND user_id = " + quoted(user_id), null);
            CommonUtilities.showToast(context, "Not enough memory to store files.");
        } else {
            CommonUtilities.showToast(context, "Please check your internet connection.");
        }
        // Called on both paths, so the flag is cleared and all rows are re-bound.
        downloadFailed();
    }

    protected void externalStorageCheck() {
        // MEDIA_MOUNTED sets both flags, MEDIA_MOUNTED_READ_ONLY sets only the available flag, and
        // any other state clears both.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * Lists the stored tests that count toward the five-test limit. Tapping a row arms its remove
     * icon; tapping the icon deletes that test's JSON and resume state. Closing the dialog asks the
     * host to reload its list.
     */
    private void showTestsToRemove() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
        TextView filter = (TextView) mView.findViewById(R.id.filter);
        ListView mList = (ListView) mView.findViewById(R.id.list);
        CustomTextviews close_icon = (CustomTextviews) mView.findViewById(R.id.close_icon);
        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        mBuilder.setView(mView);
        filter.setText("Select Test to Remove");
        final AlertDialog removeDialog = mBuilder.create();

        final String user_id = SharedPrefManager.getPrefVal(context, "user_id");
        ArrayList<RemoveTestModel> testsToRemove = new ArrayList<RemoveTestModel>();
        // The ids come from the same filter that the five-test limit counts, so the dialog lists
        // exactly the tests counted there.
        String[] testIds = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + quoted(user_id) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        for (int i = 0; i < testIds.length; i++) {
            // Each name needs its own query, so the dialog costs one query per stored test.
            String testName = dbHelper.getValue("test_json", "test_name", "user_id = " + quoted(user_id) + " AND test_id = " + quoted(testIds[i]));
            RemoveTestModel removeTestModel = new RemoveTestModel();
            removeTestModel.setTestId(testIds[i]);
            removeTestModel.setTestName(testName);
            testsToRemove.add(removeTestModel);
        }
        // The list shows each stored test's name and id through RemoveTestsAdapter.
        mList.setAdapter(new RemoveTestsAdapter(context, testsToRemove));
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
            }
        });
        // Tapping a row only attaches the delete action to that row's icon; tapping the icon
        // before the row does nothing.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RemoveTestModel test = (RemoveTestModel) parent.getItemAtPosition(position);
                ImageView remove_tests = (ImageView) view.findViewById(R.id.remove_tests);
                remove_tests.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The test's JSON, its resume_test row and its resume_question rows for
                        // this user are deleted.
                        dbHelper.deleteRecords("test_json", "user_id = " + quoted(user_id) + " AND test_id = " + quoted(test.getTestId()), null);
                        dbHelper.deleteRecords("resume_test", "test_id = " + quoted(test.getTestId()) + " AND user_id = " + quoted(user_id), null);
                        dbHelper.deleteRecords("resume_question", "test_id = " + quoted(test.getTestId()) + " AND user_id = " + quoted(user_id), null);
                        // Dismissing the dialog triggers the onDismiss listener below, which
                        // reloads the host list.
                        removeDialog.dismiss();
                    }
                });
            }
        });
        removeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The host reloads its rows first, then this adapter re-binds, so rows with
                // removed tests return to Download.
                if (refreshListener != null) {
                    refreshListener.RefreshList();
                }
                notifyDataSetChanged();
            }
        });
        removeDialog.show();
    }

    /**
     * The WHERE clause that scopes a local table to this test and the signed-in user.
     */
    private String testUserWhere(String testIdOperator, String testId) {
        // For example, the operator like, test 42 and user 7 give: test_id like '42' AND user_id =
        // '7'.
        return "test_id " + testIdOperator + " " + quoted(testId)
                + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"));
    }

    private static String quoted(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it;
        // String.valueOf turns null into the text "null".
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The host implements this to reload its rows after stored tests have been removed.
     */
    public interface RefreshListener {
        /**
         * Called from the removal dialog's dismiss listener before this adapter re-binds its rows.
         */
        void RefreshList();
    }

    /**
     * Declared as an inner class so it can use the adapter's context to load the progress
     * drawable.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews takesimilartest, que_n_time, test_name;
        Button test_action;
        Button download;
        ProgressBar progress;
        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            takesimilartest = (CustomTextviews) itemView.findViewById(R.id.takesimilartest);
            que_n_time = (CustomTextviews) itemView.findViewById(R.id.que_time);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            test_action = (Button) itemView.findViewById(R.id.test_action);
            download = (Button) itemView.findViewById(R.id.download);
            progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            tv = (TextView) itemView.findViewById(R.id.text);
            // Every holder sets the download progress drawable on its own bar as it is created.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);
        }
    }
}
