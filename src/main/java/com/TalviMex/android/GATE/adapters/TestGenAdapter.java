/*
 * Shows a list of generated tests, one row per item, each with its name, its question count and
 * its duration in minutes, plus an action button whose label, colour and click target depend on
 * the test's attempted state and on local database rows for the current user. Clicks start
 * analysis, resume, start or web screens with extras read from the row's item, the SQLite helper
 * and shared preferences. A "take similar" dialog on attempted rows sends the row's tag ids to a
 * server and, through the result callback, opens the info screen for the new test it returns. The
 * fields that hold the dialog, tag ids and form body are shared by all rows and overwritten on
 * each use.
 */
package com.TalviMex.android.GATE.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import com.TalviMex.android.GATE.model.TestGenHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.testplatform.TestPlatform;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the RecyclerView adapter and as the OnWebServiceResult callback for its own
 * similar-test request, so getWebResponse here only ever handles responses started by
 * generateSimilar.
 */
public class TestGenAdapter extends RecyclerView.Adapter<TestGenAdapter.MyViewHolder> implements OnWebServiceResult {

    /**
     * Backing list; positions in binding and in click handlers index straight into it.
     */
    public List<TestGenHandler> test_gen;
    /**
     * Holds the most recently built similar-test dialog, so its button handlers can dismiss it;
     * showing a second dialog replaces the reference.
     */
    AlertDialog dialog;
    RelativeLayout parent;
    JSONObject tagObject;
    /**
     * Comma-separated tag ids built fresh on each "Yes" press before the similar-test request.
     */
    String Catids = "";
    Context context;
    LayoutInflater inflater;
    DBHelper dbHelper;
    /**
     * Kept as a field so the form body of the last request can be attached to an error report when
     * its response fails to parse.
     */
    FormBody.Builder formBuilder;

    public TestGenAdapter(Context context, List<TestGenHandler> test_gen) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.test_gen = test_gen;
        this.dbHelper = CommonUtilities.getDBObject(context);
        // Snackbars and the no-network message go to the layout held in TestGen's static field at
        // construction time, not to whatever it holds later.
        this.parent = TestGen.parent;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View testRow;
        // Inflated with attachToRoot false, since RecyclerView attaches row views itself.
        testRow = inflater.inflate(R.layout.test_gen_row, viewGroup, false);
        return new MyViewHolder(testRow);
    }


    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {

        myViewHolder.test_name.setText(test_gen.get(position).getTestName());


        // The stored time is divided by 60 below, so it is treated as seconds; parseDouble throws
        // on a value that is not numeric.
        double duration = Double.parseDouble(test_gen.get(position).getTestTime());

        long durationInSec = 0;
        // Despite the variable name this is whole minutes, rounded half up: 5400 gives 90, 90
        // gives 1.5 which rounds to 2, and 20 gives 0.33 which rounds to 0.
        durationInSec = Math.round(duration / 60);

        myViewHolder.que_n_time.setText(test_gen.get(position).getQueCount() + " Ques | " + durationInSec + "min");

        myViewHolder.takesimilartest.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        myViewHolder.que_n_time.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        myViewHolder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, myViewHolder.test_action, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Read once at bind time to pick the button style and label; the click handler below
        // re-reads the status from the item when pressed.
        int attemptedStatus = test_gen.get(position).getAttemptedStatus();

        // The listener captures this bind's position, so each click looks the item up again at
        // that index rather than keeping a copy of it.
        myViewHolder.test_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (test_gen.get(position).getAttemptedStatus() == 1) {

                    // attempted test: open its analysis in the app, or the web version otherwise
                    if (test_gen.get(position).getHandle() == 1) {

                        // A played-as-challenge flag of 0 opens the general analysis; any other
                        // value opens the score card, which also needs the challenge id.
                        Intent i;
                        if(test_gen.get(position).getPlayAsChallenge() == 0) {
                            i = new Intent(context, GeneralAnalysis.class);
                        }else{
                            i = new Intent(context, ScoreCard.class);
                            i.putExtra("challenge_id", test_gen.get(position).getChallengeId());
                        }

                        // Sectional analysis is requested only for tests with two or more
                        // sections.
                        if (test_gen.get(position).getSectionCount() > 1) {
                            i.putExtra("show_sectional_analysis", true);
                        } else {
                            i.putExtra("show_sectional_analysis", false);
                        }
                        i.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                        i.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                        i.putExtra("test_id", test_gen.get(position).getTestId());
                        i.putExtra("test_name", test_gen.get(position).getTestName());
                        i.putExtra("date", test_gen.get(position).getTestDate());

                        // Checks whether this test's JSON is stored locally for the current user;
                        // no_entry_in_database is the inverse of that, true when the count is
                        // zero.
                        int count = dbHelper.getFullCount("test_json", testUserWhere("=", test_gen.get(position).getTestId()));
                        CommonUtilities._Log(CommonUtilities.logs.e, "tets cout", "count= " + count);
                        if (count > 0) {
                            i.putExtra("no_entry_in_database", false);
                        } else {
                            i.putExtra("no_entry_in_database", true);
                        }
                        i.putExtra("boolFlag", false);
                        i.putExtra("testattempted", "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "tg", "ttaken= " + test_gen.get(position).getTtakenid());
                        i.putExtra("ttakenId", test_gen.get(position).getTtakenid());
                        i.putExtra("isMock", test_gen.get(position).getIsMock());
                        i.putExtra("lang", test_gen.get(position).getLang());
                        context.startActivity(i);

                    } else {

                        // Tests that are not opened in-app show their analysis as a web page; the
                        // query string carries the test, category, user, app version, attempt id
                        // and device id.
                        String url = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + test_gen.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + test_gen.get(position).getTtakenid() + "&device_id=" + CommonUtilities.deviceID(context);
                        Intent i = new Intent(context, WebLink.class);
                        i.putExtra("link", url);
                        i.putExtra("header_text", test_gen.get(position).getTestName());
                        context.startActivity(i);

                    }

                } else {
                    // An unattempted test with a saved resume row for this user is resumed;
                    // without one, the locally recorded attempted flag decides the target.
                    int count = dbHelper.getFullCount("resume_test", testUserWhere("like", test_gen.get(position).getTestId()));
                    if (count > 0) {

                        // The saved language sets languageFlag, true only for "english" in any
                        // letter case; any other stored value sends false.
                        String language = dbHelper.getValue("resume_test", "language", testUserWhere("like", test_gen.get(position).getTestId()));


                        // For a resume, the attempt id comes from the local ttaken table instead
                        // of from the list item, unlike the analysis paths.
                        String ttaken = dbHelper.getValue("ttaken_table", "ttakenId", testUserWhere("=", test_gen.get(position).getTestId()));
                        CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + ttaken);
                        Intent intent = new Intent(context, TestPlatform.class);
                        intent.putExtra("btn", "Resume");
                        intent.putExtra("testattempted", "");
                        if (language.equalsIgnoreCase("english")) {
                            intent.putExtra("languageFlag", true);
                        } else {
                            intent.putExtra("languageFlag", false);
                        }
                        intent.putExtra("test_id", "" + test_gen.get(position).getTestId());
                        intent.putExtra("boolFlag", true);
                        intent.putExtra("test_name", test_gen.get(position).getTestName());
                        if (dbHelper.getFullCount("test_json", testUserWhere("=", test_gen.get(position).getTestId())) > 0) {
                            intent.putExtra("no_entry_in_database", false);
                        } else {
                            intent.putExtra("no_entry_in_database", true);
                        }
                        intent.putExtra("ttakenId", ttaken);
                        intent.putExtra("isMock", test_gen.get(position).getIsMock());
                        intent.putExtra("lang", test_gen.get(position).getLang());
                        // A resumed test is stamped with the current date, formatted as month
                        // abbreviation, day and four-digit year.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd,yyyy");
                        String currentTime = sdf.format(new Date());
                        intent.putExtra("date", currentTime);
                        context.startActivity(intent);

                    } else {
                        // Looks up the attempted flag kept in the local database for this test and
                        // the current user.
                        String test_attempted = dbHelper.getTestAttemptedVal("" + test_gen.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));

                        // test already marked as attempted: open its analysis
                        if (!test_attempted.equals(null) && test_attempted.equalsIgnoreCase("Y")) {
                            // Same target and extras as the analysis branch above, reached when
                            // the server list says unattempted but the local database already
                            // marks the test as done.
                            Intent i;
                            if(test_gen.get(position).getPlayAsChallenge() == 0) {
                                i = new Intent(context, GeneralAnalysis.class);
                            }else{
                                i = new Intent(context, ScoreCard.class);
                                i.putExtra("challenge_id", test_gen.get(position).getChallengeId());
                            }

                            if (test_gen.get(position).getSectionCount() > 1) {
                                i.putExtra("show_sectional_analysis", true);
                            } else {
                                i.putExtra("show_sectional_analysis", false);
                            }
                            i.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                            i.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                            i.putExtra("boolFlag", false);
                            i.putExtra("testattempted", "");

                            int counter = dbHelper.getFullCount("test_json", testUserWhere("=", test_gen.get(position).getTestId()));
                            CommonUtilities._Log(CommonUtilities.logs.e, "tets cout", "count= " + counter);
                            if (counter > 0) {
                                i.putExtra("no_entry_in_database", false);
                            } else {
                                i.putExtra("no_entry_in_database", true);
                            }

                            i.putExtra("test_name", test_gen.get(position).getTestName());
                            i.putExtra("date", test_gen.get(position).getTestDate());
                            i.putExtra("ttakenId", test_gen.get(position).getTtakenid());
                            i.putExtra("isMock", test_gen.get(position).getIsMock());
                            i.putExtra("lang", test_gen.get(position).getLang());
                            i.putExtra("test_id", "" + test_gen.get(position).getTestId());
                            context.startActivity(i);

                        } else if (test_attempted.equalsIgnoreCase("N")) {
                            // A test not yet taken goes to the info screen with a "Start" label;
                            // if the stored flag is neither "Y" nor "N", the click does nothing.
                            Intent intent = new Intent(context, TestInfo.class);
                            intent.putExtra("btn", "Start");
                            intent.putExtra("test_id", "" + test_gen.get(position).getTestId());
                            CommonUtilities._Log(CommonUtilities.logs.e,"TestGenAdapter ","Constants.TEST_ID "+test_gen.get(position).getTestId());
                            intent.putExtra("isMock", test_gen.get(position).getIsMock());
                            intent.putExtra("lang", test_gen.get(position).getLang());
                            context.startActivity(intent);
                        }

                    }

                }

            }
        });

        // Only the values 1 and 0 are styled; for any other status neither branch runs, so a
        // recycled holder keeps the background, label and similar-test visibility of the row it
        // last showed.
        if (attemptedStatus == 1) {
            // setBackground exists only from API 16; older versions use the resource-id setter for
            // the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myViewHolder.test_action.setBackground(ContextCompat.getDrawable(context, R.drawable.green_btn_states));
            } else {
                myViewHolder.test_action.setBackgroundResource(R.drawable.green_btn_states);
            }
            myViewHolder.test_action.setText("Analysis");
            myViewHolder.takesimilartest.setVisibility(View.VISIBLE);

            // The similar-test link is shown and wired only for attempted tests.
            myViewHolder.takesimilartest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View view_dialog = inflater.inflate(R.layout.dialog_view, null);

                    View topPart = view_dialog.findViewById(R.id.dialog_view_title);
                    CustomTextviews dialog_title = (CustomTextviews) topPart.findViewById(R.id.dialog_title_text);
                    CustomTextviews cross_icon = (CustomTextviews) topPart.findViewById(R.id.cross_icon);
                    TextView message = (TextView) view_dialog.findViewById(R.id.dialog_message);

                    TextView yesBtn = (TextView) view_dialog.findViewById(R.id.dialog_pos_btn);
                    TextView Nobtn = (TextView) view_dialog.findViewById(R.id.dialog_neg_btn);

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

                            // Dismissed before the request starts, so the dialog is gone when the
                            // loading indicator appears.
                            dialog.dismiss();
                            // collect this test's tag ids only
                            Catids = "";
                            // Tag ids are joined with commas in list order, e.g. tags with ids "4"
                            // and "9" give "4,9"; an empty tag list leaves an empty string.
                            try {
                                JSONArray jsonArray = test_gen.get(position).getTagLists();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    tagObject = jsonArray.getJSONObject(i);
                                    if (Catids.equals("")) {
                                        Catids = tagObject.getString("id");
                                    } else {
                                        Catids = Catids + "," + tagObject.getString("id");
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure partway through keeps the ids gathered so far,
                                // and the request below is still sent with them.
                                e.printStackTrace();
                            }
                            generateSimilar(Catids, test_gen.get(position).getTestId());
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
            });
        } else if (attemptedStatus == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                myViewHolder.test_action.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_btn_states));
            } else {
                myViewHolder.test_action.setBackgroundResource(R.drawable.blue_btn_states);
            }

            // The label mirrors the click handler's resume check, so "Resume" appears exactly when
            // a click would resume.
            int count = dbHelper.getFullCount("resume_test", testUserWhere("like", test_gen.get(position).getTestId()));
            if (count > 0) {
                myViewHolder.test_action.setText("Resume");
            } else {
                myViewHolder.test_action.setText("Take Test");
            }
            // Hidden here because a recycled holder may come from an attempted row that showed it.
            myViewHolder.takesimilartest.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return test_gen.size();
    }

    /**
     * Builds the WHERE clause for the local tables: test_id compared with the given operator, plus
     * the current user's id, each value quoted and escaped by sqlEscapeString; with "like" no
     * wildcards are added, so the whole id is matched as a pattern.
     */
    private String testUserWhere(String testIdOperator, String testId) {
        return "test_id " + testIdOperator + " " + DatabaseUtils.sqlEscapeString(String.valueOf(testId))
                + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "user_id")));
    }

    /**
     * Posts the test id, user id, app mode and tag ids to the similar-test endpoint; the reply
     * arrives in getWebResponse with service type GEN_SIMILAR.
     */
    protected void generateSimilar(String whichCat, final String testId) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

            formBuilder = new FormBody.Builder();
            formBuilder.add("testids", testId);
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBuilder.add("mode", "app");
            formBuilder.add("whichCategory", whichCat);

            CallAddr cdwc = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/CreaTest/gensetSimilarSoftware.php",
                    formBuilder, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            // The list in the host screen stays hidden and the loading indicator stays up until
            // getWebResponse shows the list and hides the indicator again.
            TestGen.gen_testlist.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null, false);
            cdwc.execute();
        } else {
            // Without a connection nothing is sent and the list stays visible.
            CommonUtilities.noNetwork(parent);

        }
    }

    @Override
    public void getWebResponse(String web_response, CommonUtilities.SERVICE_TYPE service) {
        // An empty reply restores the list and hides the indicator whatever service it came from,
        // then reports a generic error.
        if (web_response.toString().isEmpty()) {
            CommonUtilities.hideLoading();
            TestGen.gen_testlist.setVisibility(View.VISIBLE);
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            // Only GEN_SIMILAR is handled; a non-empty reply for any other service type is
            // ignored.
            switch (service) {
                case GEN_SIMILAR:
                    // Restores the screen before parsing, so the list comes back even if the JSON
                    // turns out to be malformed.
                    CommonUtilities.hideLoading();
                    TestGen.gen_testlist.setVisibility(View.VISIBLE);
                    JSONObject res;
                    try {
                        res = new JSONObject(web_response);
                        int success = res.getInt("success");
                        // A positive success with handle 0 means the new test cannot be opened in
                        // the app; any other handle opens its info screen with the test id,
                        // language and mock flag from the reply.
                        if (success > 0) {
                            int handle = res.getInt("handle");
                            if (handle == 0) {
                                CommonUtilities.showDialog(context, "Information", "To attempt this test, Please sign in from your Desktop", 1, 0);
                            } else {
                                Intent intent = new Intent(context, TestInfo.class);
                                intent.putExtra("test_id", res.getString("testId"));
                                CommonUtilities._Log(CommonUtilities.logs.e,"TestGenAdapter ","Constants.TEST_ID2 "+res.getString("testId"));
                                intent.putExtra("btn", "Start");
                                intent.putExtra("lang", res.getInt("lang"));
                                intent.putExtra("isMock", res.getInt("isMock"));
                                context.startActivity(intent);
                            }
                        } else {
                            // The two-argument fromHtml exists only from API 24, where flag 0 is
                            // the legacy mode; older versions use the one-argument form. Appending
                            // "" turns the styled text into a plain string, dropping the markup.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(context, "", Html.fromHtml(res.getString("msg"), 0) + "", 1, 0);
                            } else {
                                CommonUtilities.showDialog(context, "", Html.fromHtml(res.getString("msg")) + "", 1, 0);
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSON errors send an error report with the request form and raw
                        // reply; any other exception is just printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, service, formBuilder, web_response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as its id, so ids follow positions when the list changes.
        return i;
    }

    /**
     * Looks up the row's four views once, so binding can set them without searching the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews takesimilartest, que_n_time, test_name;
        Button test_action;

        public MyViewHolder(View itemView) {
            super(itemView);
            takesimilartest = (CustomTextviews) itemView.findViewById(R.id.takesimilartest);
            que_n_time = (CustomTextviews) itemView.findViewById(R.id.que_time);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            test_action = (Button) itemView.findViewById(R.id.test_action);
        }
    }
}
