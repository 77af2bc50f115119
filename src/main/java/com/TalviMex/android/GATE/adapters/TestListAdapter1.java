package com.TalviMex.android.GATE.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.backgroundservices.DownloadFileService;
import com.TalviMex.android.GATE.challengezone.Choose_Opponents;
import com.TalviMex.android.GATE.challengezone.ScoreCard;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.Tests;
import com.TalviMex.android.GATE.classes.WebLink;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.model.RemoveTestModel;
import com.TalviMex.android.GATE.model.TestListModel;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TestListAdapter1 extends RecyclerView.Adapter<TestListAdapter1.MyViewHolder>
        implements OnWebServiceResult, DownloadFileService.DownloadComplete, DownloadFileFromInternet.ProgressListener, DownloadFileFromInternet.ErrorOccurredListener {
    /**
     * Static, so every instance of this adapter and any other code touching it share one list.
     * Click handlers index it with the bound position at tap time, and the async callbacks index
     * it with pos, so the list must not shrink or reorder while a download is pending.
     */
    public static List<TestListModel> data = new ArrayList<>();
    /**
     * saveTestDialog keeps its dialog here so that a second call while the first is still showing
     * returns early instead of stacking two dialogs.
     */
    AlertDialog dialog, dialog_testcases;
    Context context;
    /**
     * Read once from the launching activity's "ischallenge" extra. When true, an untaken test is
     * labelled "Challenge" and a tap opens Choose_Opponents instead of the resume, analysis or
     * test-info flow.
     */
    boolean ischallenge;
    LayoutInflater inflater;
    /**
     * isanalysis is set to true on each path that opens an analysis screen.
     */
    boolean isanalysis = false, error;
    /**
     * Registered through setClickListener and called from updateResume after the remove-tests
     * dialog is dismissed; a null listener is skipped.
     */
    RefreshListener refreshListener;
    DBHelper dbHelper;
    /**
     * Shared holder for the intent being built by whichever handler runs; each handler creates a
     * fresh intent before filling it, so no extras carry over between taps.
     */
    Intent intenttestinfo = null;
    /**
     * path comes from CommonUtilities.externalPath in the constructor and is joined by plain
     * string concatenation: file rows use path + user_id + "/" + filename, while zips use path +
     * file with no separator added.
     */
    String test_name, path, link;
    /**
     * This flag and the next are written by externalStorageCheck; getResult starts the images
     * download only when both are true.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    /**
     * f and filename hold the most recent file row's target. Every bind of a file row overwrites
     * them, so the tap handler recomputes them from the tapped row's own link before use.
     */
    File f;
    String filename;
    /**
     * Copied from the tapped row before routing so the analysis intents can pass it as the
     * "ttakenId" extra.
     */
    String ttaken_id;
    /**
     * The reply's test_images_link. setProgress splits it on "/" again at 100 percent to find the
     * local zip name to unzip.
     */
    String zipfile;
    String imagespath;
    /**
     * Id of the test currently being loaded. getResult stores the reply under it, delEntries and
     * downloadStopped clean up by it, and saveTestDialog opens TestInfo with it.
     */
    private String testId = "";
    /**
     * isMock and lang are captured from the tapped row when a load starts, then written with the
     * test JSON in getResult and passed to TestInfo by saveTestDialog.
     */
    int isMock;
    int lang;

    /**
     * Appends to the shared static list and redraws every row rather than notifying a single
     * insertion.
     */
    public void addItem(TestListModel testListItem) {
        data.add(testListItem);
        notifyDataSetChanged();
    }

    /**
     * Row index of the pending download. changeIcon, publishProgress, downloadStopped, getResult
     * and saveTestDialog all update or read data.get(pos), so it is set before any request that
     * reports back to this adapter.
     */
    int pos;
    /**
     * Set true only in the download-button path once the request starts, and set false on an error
     * reply, a failed parse, a stopped download, a missing storage check, or when the images are
     * ready. While true, taps on the action and download buttons only show a toast.
     */
    public boolean downloading = false;
    /**
     * Kept after the request so getResult can attach the form parameters to an error report when
     * parsing the reply fails.
     */
    FormBody.Builder params;


    /**
     * The context must be an Activity whose launching intent carries extras, since the constructor
     * casts it and reads the "ischallenge" boolean from those extras; an absent key reads as
     * false.
     */
    public TestListAdapter1(Context c) {

        this.context = c;
        ischallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = CommonUtilities.getDBObject(c);
        path = CommonUtilities.externalPath(context);
    }


    /**
     * Inflates the row layout against the parent without attaching it; the RecyclerView attaches
     * it itself.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row2, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(v);
        return viewHolder;
    }

    /**
     * Binds one row in one of two branches: mode "0" rows are file rows with a View/Download
     * button, and all other rows are tests whose label comes from lock state, attempt state and
     * the local database. Listeners capture the bound position, so a tap reads whatever item sits
     * at that index in the shared list when it fires.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        TestListModel testListModel = data.get(position);

        // A mode-"0" row with an empty link matches neither this block nor the else branch, so
        // only the typeface at the end of the method is applied to it.
        if (testListModel.getOnlineOfflineMode().equals("0")) {
            if (!testListModel.getLink().equals("")) {
                holder.action_btn2.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.que_count_time.setVisibility(View.GONE);
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.test_name.setText(data.get(position).getTestName());
                String link = testListModel.getLink();
                // The file name is the text after the last "/": for a link ending "docs/notes.pdf"
                // it is "notes.pdf", and a link with no slash gives lastIndexOf -1, so the whole
                // link is used.
                CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));

                if (!link.equals("")) {
                    filename = link.substring(link.lastIndexOf("/") + 1);
                    // The file lives in a per-user folder under the external path, so the same
                    // link shows "View" for a user who has it and "Download" for one who does not.
                    f = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                }
                // Precedence is lock first, then a handle-0 test with an analysis link that has
                // not been taken, then the file state; a locked row never shows View or Download.
                if (testListModel.getUnlocked() == 0) {
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.red_btn_states);
                    holder.action_btn2.setText("Unlock");
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                    holder.action_btn2.setCompoundDrawablePadding(5);
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2_linear.setVisibility(View.VISIBLE);
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.red_btn_states);
                } else if (testListModel.getHandle() == 0 && !TextUtils.isEmpty(testListModel.getAnalysis_link()) && testListModel.getTest_taken_id().equalsIgnoreCase("0")) {
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.action_btn2.setText("Take Test");
                    holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.locked_test_icon.setVisibility(View.GONE);
                } else {
                    // "Download" in the model means the file state decides the label; changeIcon
                    // rewrites the model text to "View" once DownloadFileService finishes, after
                    // which this row is labelled "View" whatever the disk holds.
                    if (testListModel.getActionBtnText().equals("Download")) {
                        if (!testListModel.getLink().equals("")) {
                            if (f.exists()) {
                                holder.action_btn2.setText("View");
                            } else {
                                holder.action_btn2.setText("Download");
                            }
                            holder.action_btn2.setVisibility(View.VISIBLE);
                            holder.action_btn2_linear.setVisibility(View.VISIBLE);
                        } else {
                            holder.action_btn2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.action_btn2.setText("View");
                    }
                    // Whatever the label, the button and its container end up visible and blue
                    // with no lock icon, which undoes the locked styling a recycled view may
                    // carry.
                    holder.action_btn2.setVisibility(View.VISIBLE);
                    holder.action_btn2_linear.setVisibility(View.VISIBLE);
                    holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                    holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The inner button forwards its tap to the container, so both views share the
                // single handler set on the container.
                holder.action_btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.action_btn2_linear.performClick();
                    }
                });

                holder.action_btn2_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty user_id in shared preferences means no one is logged in; the
                        // tap then opens MBA_Login1 with "save_back" set instead of doing anything
                        // else.
                        if (!SharedPrefManager.getPrefVal(context, "user_id").equalsIgnoreCase("")
                                && !SharedPrefManager.getPrefVal(context, "user_id").isEmpty()) {
                            if (data.get(position).getUnlocked() == 0) {
                                // For a locked row, buyPackNew shows the purchase sheet; its
                                // button dismisses CommonUtilities.sheetDialog and opens
                                // PacksActivityNew for the current main category taken from
                                // preferences.
                                CommonUtilities.buyPackNew(context, SharedPrefManager.getPrefVal(context, "main_cat_id"),
                                        SharedPrefManager.getPrefVal(context, "main_cat_name"), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtilities.sheetDialog.dismiss();
                                                Intent intent = new Intent(context, PacksActivityNew.class);
                                                intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                context.startActivity(intent);

                                            }
                                        });


                            } else {

                                // The link, filename and file are rebuilt from the tapped row
                                // because binding other rows since this one may have overwritten
                                // those fields.
                                String link = testListModel.getLink();
                                CommonUtilities._Log(CommonUtilities.logs.e, "link", "link = " + link + " filename= " + link.substring(link.lastIndexOf("/") + 1));

                                if (!link.equals("")) {
                                    filename = link.substring(link.lastIndexOf("/") + 1);
                                    f = new File(path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                                }
                                CommonUtilities._Log(CommonUtilities.logs.e, "file= ", "exists= " + f.exists() + " path= " + path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                                if (f.exists()) {


                                    // A file already on disk is opened directly from the same
                                    // per-user path that the bind used to pick the "View" label.
                                    CommonUtilities.openFile(context, path + SharedPrefManager.getPrefVal(context, "user_id") + "/" + filename);
                                } else {
                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                        // pos must be set before the service starts so that
                                        // changeIcon relabels this row and not an earlier one.
                                        pos = position;

                                        DownloadFileService downloadFileService = new DownloadFileService(context);
                                        downloadFileService.setDownloadComplete(TestListAdapter1.this);
                                        // The service receives the remote link and the bare file
                                        // name; its completion reaches this adapter through
                                        // changeIcon.
                                        downloadFileService.execute(testListModel.getLink(), filename);


                                    } else {
                                        // Without a connection the label is forced back to
                                        // "Download" and nothing is fetched.
                                        holder.action_btn2.setText("Download");
                                        CommonUtilities.showToast(context, "Check your internet connection");
                                    }
                                }
                            }
                        } else {
                            context.startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));
                        }
                    }
                });
            }
        } else {
            // Test rows take their initial visibility from the model's download, action and
            // progress flags, which update, setProgress and downloadStopped keep in step with the
            // download state.
            if (testListModel.getDownloadVisibility()) {
                holder.download.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.GONE);
            }
            if (testListModel.isAction_btn_visibility()) {
                holder.action_btn2.setVisibility(View.VISIBLE);
                holder.action_btn2_linear.setVisibility(View.VISIBLE);
            } else {
                holder.action_btn2.setVisibility(View.GONE);
            }
            // While a download is running the action button is hidden and the bar is shown
            // instead. A progress value above zero makes the bar determinate: for 42 the bar is
            // set to 42 of 100 and the text reads "42 %". At exactly 100 the text hides and the
            // button returns. A value of zero leaves the bar indeterminate until the first
            // progress callback arrives.
            if (testListModel.getProcessBarViisibility()) {
                holder.progress.setVisibility(View.VISIBLE);
                if (data.get(position).getProcessBarViisibility()) {

                    CommonUtilities._Log(CommonUtilities.logs.e, "visibility", "gone");
                    holder.action_btn2.setVisibility(View.GONE);
                    holder.action_btn2_linear.setVisibility(View.GONE);

                    if (data.get(position).getProgress() > 0) {
                        holder.progress.setIndeterminate(false);
                        holder.progress.setProgress(0);
                        holder.progress.setMax(100);

                        holder.action_btn2.setVisibility(View.GONE);

                        holder.progress.setProgress(data.get(position).getProgress());

                        holder.progress.setIndeterminate(false);
                        holder.tv.setVisibility(View.VISIBLE);
                        holder.tv.setText(data.get(position).getProgress() + " %");
                        if (data.get(position).getProgress() == 100) {
                            holder.tv.setVisibility(View.GONE);
                            holder.action_btn2.setVisibility(View.VISIBLE);
                            holder.action_btn2_linear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.progress.setIndeterminate(true);
                    }
                }
            } else {
                holder.tv.setVisibility(View.GONE);
                holder.progress.setVisibility(View.GONE);
                holder.action_btn2.setVisibility(View.VISIBLE);
                holder.action_btn2_linear.setVisibility(View.VISIBLE);
            }
            // Applied on every bind because recycled holders reuse the same button view.
            CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            // The label is chosen in order: locked gives a red "Unlock"; handle 0 with an analysis
            // link and taken id "0" gives "Take Test"; unattempted and unlocked consults the local
            // database; attempted equal to 1 gives a green "Analysis". Any other attempted value
            // leaves the label that was already on the view.
            if (testListModel.getUnlocked() == 0) {
                holder.action_btn2_linear.setBackgroundResource(R.drawable.red_btn_states);
                holder.action_btn2.setText("Unlock");
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.action_btn2.setCompoundDrawablePadding(10);
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                // Locked rows also hide the separate download button, so the purchase flow is the
                // only action offered.
                holder.locked_test_icon.setVisibility(View.GONE);
                holder.download.setVisibility(View.GONE);
            } else if (testListModel.getHandle() == 0 && !TextUtils.isEmpty(testListModel.getAnalysis_link()) && testListModel.getTest_taken_id().equalsIgnoreCase("0")) {
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                holder.action_btn2.setText("Take Test");
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
            } else if (testListModel.getAttempted() == 0 && testListModel.getUnlocked() > 0) {
                // The button is stretched to fill its container, so the whole coloured area reacts
                // as one button.
                holder.action_btn2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.action_btn2_linear.setBackgroundResource(R.drawable.blue_btn_states);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (!ischallenge) {
                    // A resume_test row for this test and user means a paused attempt exists, so
                    // "Resume" is offered before any other state is checked. quoted wraps both
                    // values as SQL string literals, for example test id 12 becomes '12'.
                    if (dbHelper.getFullCount("resume_test", "test_id like " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                        holder.action_btn2.setText("Resume");
                    } else {

                        // "Y" from the local record means the attempt was finished on this device,
                        // so the row offers a green "Analysis" even though the server model says
                        // unattempted.
                        String isTestAttempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));

                        if (!isTestAttempted.equals(null) && isTestAttempted.equalsIgnoreCase("Y")) {
                            holder.action_btn2.setText("Analysis");
                            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                        } else if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                            holder.action_btn2.setText("Take Test");

                            if (testListModel.isAction_btn_visibility()) {
                                holder.action_btn2.setVisibility(View.VISIBLE);
                                holder.action_btn2_linear.setVisibility(View.VISIBLE);
                            } else {
                                holder.action_btn2.setVisibility(View.GONE);
                            }
                            holder.download.setVisibility(View.GONE);
                        } else {
                            holder.action_btn2.setVisibility(View.GONE);
                            holder.download.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // In challenge mode the local resume and attempt checks are skipped and every
                    // unattempted, unlocked row reads "Challenge".
                    holder.action_btn2.setText("Challenge");
                }
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift between locked and unlocked rows.
                holder.locked_test_icon.setVisibility(View.INVISIBLE);
            } else if (testListModel.getAttempted() == 1) {
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                holder.action_btn2.setText("Analysis");
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
            }
            holder.action_btn2.setFocusable(false);

            // The lock glyph is a string resource drawn with the icon font set on the next lines,
            // not an image.
            holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
            holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
            holder.test_name.setText(data.get(position).getTestName());
            // The minute figure is the stored total time divided by 60, shown after the question
            // count.
            holder.que_count_time.setText(data.get(position).getTotalQuestions() + " Ques in " + (data.get(position).getTotalTime() / 60) + "  Mins");


            holder.action_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.action_btn2_linear.performClick();
                }
            });
            // The container's handler routes a tap in order: login check, purchase for locked
            // rows, busy check while a download runs, then the attempt and handle flags choose
            // between the native test flow, a web page and an analysis screen.
            holder.action_btn2_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Any exception thrown in this handler is caught and logged, so a
                            // failed step leaves the tap with no visible effect.
                            try {
                                if (!SharedPrefManager.getPrefVal(context, "user_id").equalsIgnoreCase("")
                                        && !SharedPrefManager.getPrefVal(context, "user_id").isEmpty()) {
                                    if (data.get(position).getUnlocked() == 0) {
                                        CommonUtilities.buyPackNew(context, SharedPrefManager.getPrefVal(context, "main_cat_id"),
                                                SharedPrefManager.getPrefVal(context, "main_cat_name"), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        CommonUtilities.sheetDialog.dismiss();
                                                        Intent intent = new Intent(context, PacksActivityNew.class);
                                                        intent.putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                        intent.putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                                        context.startActivity(intent);

                                                    }
                                                });
                                    } else {
                                        // While another test is downloading, every action tap only
                                        // shows a toast, so a second load cannot overwrite pos and
                                        // testId mid-download.
                                        if (downloading) {
                                            CommonUtilities.showToast(context, "Please wait test is downloading....");
                                        } else {

                                            // Captured before routing; the native analysis intents
                                            // further down send it as "ttakenId".
                                            ttaken_id = data.get(position).getTest_taken_id();
                                            // Attempted 0 with handle 1 uses the native test flow,
                                            // attempted 0 with any other handle opens a web page,
                                            // and any non-zero attempted value leads to analysis.
                                            if (data.get(position).getAttempted() == 0) {
                                                if (data.get(position).getHandle() == 1) {
                                                    if (!ischallenge) {
                                                        // The resume check comes first, matching the
                                                        // "Resume" label the bind gives to the same rows.
                                                        if (dbHelper.getFullCount("resume_test", "test_id like " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {

                                                            // The saved language decides "languageFlag":
                                                            // "english" in any case gives true, and any other
                                                            // stored value gives false.
                                                            String langu = dbHelper.getValue("resume_test", "language",
                                                                    "test_id like " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")));

                                                            // The taken id comes from ttaken_table, which
                                                            // getResult fills via insertTtaken when the test is
                                                            // downloaded, rather than from the row model.
                                                            String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")));
                                                            intenttestinfo = new Intent(context, TestPlatform.class);

                                                            intenttestinfo.putExtra("ttakenId", ttakenId);
                                                            intenttestinfo.putExtra("btn", "Resume");
                                                            intenttestinfo.putExtra("testattempted", "");
                                                            if (langu.equalsIgnoreCase("english")) {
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
                                                            // The date extra is today's date formatted as a
                                                            // short month name, day and year.
                                                            intenttestinfo.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                                                            context.startActivity(intenttestinfo);
                                                        } else {

                                                            String isTestAttempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));

                                                            // A finished local attempt opens analysis:
                                                            // GeneralAnalysis for normal tests, or ScoreCard
                                                            // with the challenge id when the test was played as
                                                            // a challenge. A section count above 1 turns on
                                                            // sectional analysis.
                                                            if (!isTestAttempted.equals(null) && isTestAttempted.equalsIgnoreCase("Y")) {

                                                                isanalysis = true;
                                                                if (data.get(position).getPlayAsChallenge() == 0) {
                                                                    intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                                                    intenttestinfo.putExtra("no_entry_in_database", true);
                                                                } else {
                                                                    intenttestinfo = new Intent(context, ScoreCard.class);
                                                                    intenttestinfo.putExtra("challenge_id", data.get(position).getChallenge_id());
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
                                                                // Because putExtra replaces an existing key, this
                                                                // check overrides the "no_entry_in_database" value
                                                                // of true set for the GeneralAnalysis case above.
                                                                if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                                                    intenttestinfo.putExtra("no_entry_in_database", false);
                                                                } else {
                                                                    intenttestinfo.putExtra("no_entry_in_database", true);
                                                                }

                                                                intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                                                intenttestinfo.putExtra("date", data.get(position).getTestDate());
                                                                intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                                intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                                intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                                                CommonUtilities._Log(CommonUtilities.logs.e, "Adapter", "" + data.get(position).getLanguage());
                                                                intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                                                context.startActivity(intenttestinfo);
                                                            } else if (isTestAttempted.equalsIgnoreCase("N")) {
                                                                if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                                                                    intenttestinfo = new Intent(context, TestInfo.class);
                                                                    intenttestinfo.putExtra("btn", "Start");
                                                                    intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                                                    CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Constants.TEST_ID " + data.get(position).getTestId());
                                                                    intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                                    intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                                                    ContentValues cv = new ContentValues();
                                                                    cv.put("isMock", data.get(position).getIsMock());
                                                                    cv.put("language", data.get(position).getLanguage());
                                                                    context.startActivity(intenttestinfo);
                                                                } else {
                                                                    // This path records pos, testId, isMock and lang for
                                                                    // getResult but does not set downloading or show the
                                                                    // progress bar, unlike the download-button path.
                                                                    // Tests.service_hit is set to 2 here and to 3 there.
                                                                    if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                                                        pos = position;
                                                                        testId = data.get(position).getTestId();
                                                                        isMock = data.get(position).getIsMock();
                                                                        lang = data.get(position).getLanguage();
                                                                        Tests.service_hit = 2;
                                                                        CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 2");

                                                                        // The request is a POST of test_id, isChallenge
                                                                        // "false", category_id and user_id to the
                                                                        // "test_json" endpoint under the first domain;
                                                                        // CallAddr returns the reply to getWebResponse
                                                                        // tagged as LOAD_TEST.
                                                                        String domain = CommonUtilities.getDomainOneUrl(context);
                                                                        String url = domain + "/app/exam_prep_app_upgraded/exam_prep.php/";


                                                                        params = new FormBody.Builder();
                                                                        params.add("test_id", data.get(position).getTestId());
                                                                        params.add("isChallenge", "false");
                                                                        params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                                        params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                                        String url2 = "test_json";
                                                                        new CallAddr(context, url + url2,
                                                                                params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestListAdapter1.this).execute();

                                                                        CommonUtilities.hideNoNetworkIndefinite(Tests.tests_page);
                                                                    } else {
                                                                        // With no connection the tests page shows an
                                                                        // indefinite no-network notice and service_hit is
                                                                        // reset to 0.
                                                                        CommonUtilities.noNetworkIndefinite(Tests.tests_page);
                                                                        Tests.service_hit = 0;
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // Challenge mode sends the test id, language and
                                                        // mock flag to Choose_Opponents, which takes over
                                                        // from here.
                                                        Intent intent = new Intent(context, Choose_Opponents.class);

                                                        intent.putExtra("test_id", data.get(position).getTestId());
                                                        intent.putExtra("lang", data.get(position).getLanguage());
                                                        intent.putExtra("isMock", data.get(position).getIsMock());


                                                        context.startActivity(intent);
                                                    }
                                                } else {
                                                    // Unattempted tests with a handle other than 1 are
                                                    // web tests: an explicit analysis link is used as
                                                    // given, otherwise a test-platform URL on the second
                                                    // domain is built from the test, category, user, app
                                                    // version, taken id and device id.
                                                    String link;
                                                    if (TextUtils.isEmpty(data.get(position).getAnalysis_link())) {
                                                        String domain = CommonUtilities.getDomainTwoUrl(context);
                                                        link = domain + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                                                + "&platform=android&app_name=exam_prep" +
                                                                "&version=" + CommonUtilities.getAppVersion(context)
                                                                + "&t_taken_id=" + data.get(position).getTest_taken_id()
                                                                +"&device_id="+CommonUtilities.deviceID(context);
                                                    } else {
                                                        link = data.get(position).getAnalysis_link();
                                                    }
                                                    test_name = data.get(position).getTestName();
                                                    Intent intent = new Intent(context, WebLink.class);
                                                    intent.putExtra("link", link);
                                                    intent.putExtra("is_header", data.get(position).getIs_header());
                                                    intent.putExtra("header_text", data.get(position).getTestName());
                                                    context.startActivity(intent);
                                                }
                                            } else {
                                                // Relabels the tapped view to a green "Analysis" at
                                                // once, before the next bind recomputes the label
                                                // from the model.
                                                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                                holder.action_btn2_linear.setBackgroundResource(R.drawable.green_btn_states);
                                                holder.action_btn2.setText("Analysis");
                                                isanalysis = true;
                                                // Handle 0 shows the web analysis; the built URL
                                                // differs from the unattempted case only by the
                                                // trailing analysis=true parameter. Other handles
                                                // open the native analysis screen.
                                                if (data.get(position).getHandle() == 0) {
                                                    String link;
                                                    if (TextUtils.isEmpty(data.get(position).getAnalysis_link())) {
                                                        String domain = CommonUtilities.getDomainTwoUrl(context);
                                                        link = domain + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                                                + "&platform=android&app_name=exam_prep" + "&version=" + CommonUtilities.getAppVersion(context)
                                                                + "&t_taken_id=" + data.get(position).getTest_taken_id()
                                                                +"&device_id="+CommonUtilities.deviceID(context) +"&analysis=true";
                                                        CommonUtilities._Log(CommonUtilities.logs.e, "link", "link= " + link);
                                                        //external url for test analysis
                                                    } else {
                                                        link = data.get(position).getAnalysis_link();
                                                    }
                                                    Intent intent = new Intent(context, WebLink.class);
                                                    intent.putExtra("link", link);
                                                    intent.putExtra("is_header", data.get(position).getIs_header());
                                                    intent.putExtra("header_text", data.get(position).getTestName());
                                                    context.startActivity(intent);
                                                } else {
                                                    if (data.get(position).getPlayAsChallenge() == 0) {
                                                        intenttestinfo = new Intent(context, GeneralAnalysis.class);

                                                    } else {
                                                        intenttestinfo = new Intent(context, ScoreCard.class);
                                                        intenttestinfo.putExtra("challenge_id", data.get(position).getChallenge_id());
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
                                                    // Tells the analysis screen whether the full test
                                                    // JSON is stored locally for this test and user.
                                                    if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {

                                                        intenttestinfo.putExtra("no_entry_in_database", false);
                                                    } else {
                                                        intenttestinfo.putExtra("no_entry_in_database", true);
                                                    }

                                                    intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                                    intenttestinfo.putExtra("date", data.get(position).getTestDate());
                                                    intenttestinfo.putExtra("ttakenId", ttaken_id);
                                                    intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                                    intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                                    intenttestinfo.putExtra("lang", data.get(position).getLanguage());

                                                    CommonUtilities._Log(CommonUtilities.logs.e, "Adapter", "" + data.get(position).getLanguage());
                                                    context.startActivity(intenttestinfo);

                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Not logged in: MBA_Login1 opens with "save_back" set.
                                    context.startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));
                                }

                            } catch (Exception e) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + e.toString());
                            }
                        }
                    });
                }
            });
            // The download button fetches and stores a test for offline use when its handle is 1;
            // for any other handle it opens the test's web page instead.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!SharedPrefManager.getPrefVal(context, "user_id").equalsIgnoreCase("")
                                && !SharedPrefManager.getPrefVal(context, "user_id").isEmpty()) {
                            if (data.get(position).getHandle() == 1) {
                                // at most five downloaded tests are kept; ask the user to remove one first
                                if (dbHelper.getFullCount("test_json", "user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0") >= 5) {
                                    // Once the limit is reached the remove dialog opens and
                                    // nothing is downloaded; the user must tap download again
                                    // after removing a test.
                                    showTestsToRemove();
                                } else {
                                    if (!downloading) {

                                        // Already stored: the current row's mock flag and language
                                        // are written back into the stored record and TestInfo
                                        // opens with "Start".
                                        if (dbHelper.getFullCount("test_json", "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {

                                            intenttestinfo = new Intent(context, TestInfo.class);
                                            intenttestinfo.putExtra("btn", "Start");
                                            intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Constants.TEST_ID2 " + data.get(position).getTestId());

                                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());

                                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                            ContentValues cv = new ContentValues();
                                            cv.put("isMock", data.get(position).getIsMock());
                                            cv.put("language", data.get(position).getLanguage());

                                            dbHelper.updateRecords("test_json", cv, "test_id = " + quoted(data.get(position).getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);

                                            context.startActivity(intenttestinfo);
                                        } else {
                                            // Starting a fresh download sets downloading, pos,
                                            // testId, isMock and lang, hides both buttons and
                                            // shows an indeterminate bar until the images download
                                            // reports progress.
                                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

                                                testId = data.get(position).getTestId();
                                                downloading = true;
                                                pos = position;
                                                holder.action_btn2.setVisibility(View.GONE);
                                                holder.action_btn2_linear.setVisibility(View.GONE);
                                                holder.download.setVisibility(View.GONE);
                                                CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here section 3");
                                                isMock = data.get(position).getIsMock();
                                                lang = data.get(position).getLanguage();

                                                holder.download.setVisibility(View.GONE);
                                                holder.progress.setVisibility(View.VISIBLE);
                                                holder.progress.setIndeterminate(true);
                                                String domain = CommonUtilities.getDomainOneUrl(context);
                                                String url = domain + "/app/exam_prep_app_upgraded/exam_prep.php/";


                                                params = new FormBody.Builder();
                                                params.add("test_id", data.get(position).getTestId());
                                                params.add("isChallenge", "false");
                                                params.add("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                                params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                                                String url2;
                                                url2 = "test_json";

                                                new CallAddr(context, url + url2,
                                                        params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestListAdapter1.this).execute();

                                                // Set after the request is started; the
                                                // action-button path marks its loads with 2 instead.
                                                Tests.service_hit = 3;

                                                CommonUtilities.hideNoNetworkIndefinite(Tests.tests_page);
                                            } else {
                                                CommonUtilities.noNetworkIndefinite(Tests.tests_page);
                                                Tests.service_hit = 0;
                                            }
                                        }
                                    } else {
                                        CommonUtilities.showToast(context, "Please wait another test is downloading....");
                                    }
                                }

                            } else {
                                // Non-native tests open their web page; with no analysis link the
                                // built URL ends in analysis=false, the counterpart of the
                                // analysis=true link used for attempted tests.
                                String link;
                                if (TextUtils.isEmpty(data.get(position).getAnalysis_link())) {
                                    String domain = CommonUtilities.getDomainTwoUrl(context);
                                    link = domain + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                            + "&platform=android&app_name=exam_prep" +
                                            "&version=" + CommonUtilities.getAppVersion(context)
                                            + "&t_taken_id=" + data.get(position).getTest_taken_id()
                                            +"&device_id="+CommonUtilities.deviceID(context) +"&analysis=false";


                                    CommonUtilities._Log(CommonUtilities.logs.e, "link", "link= " + link);
                                } else {
                                    link = data.get(position).getAnalysis_link();

                                }
                                Intent intent = new Intent(context, WebLink.class);
                                intent.putExtra("link", link);
                                intent.putExtra("is_header", data.get(position).getIs_header());
                                intent.putExtra("header_text", data.get(position).getTestName());
                                context.startActivity(intent);
                            }
                        } else {
                            context.startActivity(new Intent(context, MBA_Login1.class).putExtra("save_back", true));
                        }
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + e.toString());
                    }

                }
            });
        }
        // Runs for both branches, so every row's name gets the same bold typeface.
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 1);
    }

    @Override
    public int getItemCount() {
        // Reads the shared static list, so items added through any instance change this count.
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Looks up each row's views once per holder and gives the bar the download progress drawable,
     * so binds only set values and visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;

        CustomTextviews locked_test_icon, test_name, que_count_time;
        Button action_btn2;
        ImageView image_test_pdf;
        LinearLayout action_btn2_linear;
        RelativeLayout row;
        Button download;
        TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);


            progress = itemView.findViewById(R.id.download_progress);
            locked_test_icon = itemView.findViewById(R.id.lockd_test_icon);
            test_name = itemView.findViewById(R.id.test_name);
            que_count_time = itemView.findViewById(R.id.quecount_time);
            action_btn2 = itemView.findViewById(R.id.action_btn2);
            action_btn2_linear = itemView.findViewById(R.id.action_btn2_linear);
            row = itemView.findViewById(R.id.mRow);
            image_test_pdf = itemView.findViewById(R.id.image_test_pdf);
            download = itemView.findViewById(R.id.download);
            tv = itemView.findViewById(R.id.text);

            // Each holder gets its own drawable instance, so the bar tint or level of one row
            // cannot leak into another.
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progress.setProgressDrawable(drawable);
        }
    }


    /**
     * Only LOAD_TEST replies are handled. An empty or "problem" result ends the download and
     * redraws the rows. A reply with success 0 also ends the download and shows a toast.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {


        CommonUtilities._Log(CommonUtilities.logs.e, "Load Test ", " type " + type);

        switch (type) {

            case LOAD_TEST:

                CommonUtilities._Log(CommonUtilities.logs.e, "Load Test", " here");
                // A reply with success other than 0 is parsed a second time in getResult, which
                // does the storing.
                if (!result.toString().isEmpty() && !result.equalsIgnoreCase("problem")) {
                    {

                        try {

                            JSONObject jObject = new JSONObject(result);
                            if (jObject.getInt("success") == 0) {

                                downloading = false;
                                CommonUtilities.showToast(context, "An error occurred! Please try again.");
                                notifyDataSetChanged();

                            } else {
                                getResult(result);

                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON ends the download and redraws the
                            // rows without a toast.
                            CommonUtilities._Log(CommonUtilities.logs.e, "Exception ", "" + e.toString());
                            downloading = false;
                            notifyDataSetChanged();
                        }

                    }

                } else {

                    CommonUtilities._Log(CommonUtilities.logs.e, "toast", " here");
                    downloading = false;
                    CommonUtilities.showToast(context, "An error occurred! Please try again.");
                    notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Deletes a zip named after the test id directly under the external path, for example test 57
     * gives path + "57.zip", and does nothing if no such file exists.
     */
    public void delEntries() {
        CommonUtilities._Log(CommonUtilities.logs.e, "delEntries", "Called");
        File f = new File(CommonUtilities.externalPath(context) + testId + ".zip");
        if (f.exists()) {
            f.delete();
        }

    }

    /**
     * Stores a successful LOAD_TEST reply: the whole JSON string and summary fields go into
     * test_json, the taken id goes into ttaken_table, and then the images zip is unzipped if
     * already on disk, downloaded if not, or skipped when the reply has no images link. Any
     * failure is reported with the request params and the raw reply, and the download state is
     * reset.
     */
    private void getResult(String result) {
        try {
            JSONObject jobject = new JSONObject(result);


            if (jobject.getInt("success") == 0) {
                downloading = false;
                notifyDataSetChanged();
            } else {
                String qtime;


                // total_time_in_sec is passed to convertTime as a string for display and also
                // stored raw as the long value.
                qtime = CommonUtilities.convertTime(jobject.getLong("total_time_in_sec") + "");


                String test_name1 = jobject.getString("test_name");
                // totalquestions arrives as a string; a non-numeric value throws
                // NumberFormatException, which the generic catch reports like a JSON error.
                int totalqt = Integer.parseInt(jobject.getString("totalquestions"));

                // Uses testId, isMock and lang from the tap that started the load, not values from
                // the reply, so they must still match the requested test.
                dbHelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), SharedPrefManager.getPrefVal(context, "main_cat_id"), testId,
                        result.toString(), isMock, lang, test_name1, totalqt, qtime, jobject.getLong("total_time_in_sec"), 0, 0);
                String ttId = jobject.getString("test_taken_id");
                CommonUtilities._Log(CommonUtilities.logs.e, "test_taken_id", " " + jobject.getString("test_taken_id") + "");

                // Records the server's taken id for this test and user; the resume path reads it
                // back from ttaken_table.
                dbHelper.insertTtaken(SharedPrefManager.getPrefVal(context, "user_id"), testId, ttId);
                zipfile = jobject.getString("test_images_link");


                if (!zipfile.equalsIgnoreCase("")) {
                    // The local zip name is the last path segment of the images link: a link
                    // ending "media/img_57.zip" gives "img_57.zip", stored at path + "img_57.zip".
                    String[] split = zipfile.split("/");
                    String file = split[split.length - 1];

                    // With the zip already present it is unzipped into path on a background
                    // thread, and the row is reset without waiting for the unzip to finish.
                    if (new File(path + file).exists()) {
                        final String unzipLocation = path;
                        new Thread(new Runnable() {
                            public void run() {
                                new Unzip(path + file, unzipLocation).unzip();
                            }
                        }).start();

                        CommonUtilities._Log(CommonUtilities.logs.e, "if case", "if case get result");
                        if (data.size() > 0) {
                            update(pos);
                        }

                        downloading = false;

                    } else {
                        File f = new File(path + file);
                        if (!f.exists()) {
                            // Creates the folders above the target zip so the downloader can write
                            // into them.
                            f.getParentFile().mkdirs();
                        }

                        externalStorageCheck();

                        if (mExternalStorageAvailable && mExternalStorageWriteable) {


                            CommonUtilities._Log(CommonUtilities.logs.e, "downloading", zipfile);
                            // The downloader reports to this adapter: progress through
                            // publishProgress into setProgress, and failures through
                            // downloadStopped. The listeners are attached on the lines after
                            // download() is called.
                            DownloadFileFromInternet download = new DownloadFileFromInternet(context);
                            download.download(zipfile, f);
                            download.setPubListener(this);
                            download.setErrorListener(this);


                        } else {
                            // Storage that is not both mounted and writable aborts the images
                            // download with a dialog; the test JSON stored above is kept.
                            CommonUtilities.showDialog(context, "", "Not enough memory to store files.");
                            downloading = false;
                        }

                    }
                } else {
                    // Without an images link the test is complete once stored, so the take-or-save
                    // dialog is shown and the row is reset immediately.
                    saveTestDialog();
                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "else case get result");

                    if (data.size() > 0) {
                        update(pos);
                    }

                    downloading = false;
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "error", "" + e.toString());
            // Parse failures are sent as an error report along with the request params and the raw
            // reply text.
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, e);
            downloading = false;
            notifyDataSetChanged();
        } catch (Exception ee) {
            ee.printStackTrace();
            CommonUtilities._Log(CommonUtilities.logs.e, "error", "" + ee.toString());
            CommonUtilities.sendErrorReport(context, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, ee);
            downloading = false;
            notifyDataSetChanged();
        }

    }

    /**
     * Asks whether to take or keep the test that just finished downloading. The dialog is not
     * cancellable and its title bar and cross icon are hidden, so only the two buttons close it;
     * "Save Test" just dismisses, leaving the stored JSON for later.
     */
    private void saveTestDialog() {
        {
            // Guards against both the images-present path and setProgress at 100 showing a second
            // copy of the dialog.
            if (dialog != null && dialog.isShowing()) {
                return;
            }

            if (context != null) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                AlertDialog.Builder msaveTest = new AlertDialog.Builder(context);
                View mView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
                View v = mView.findViewById(R.id.dialog_view_title);
                CustomTextviews dialog_title_text = v.findViewById(R.id.dialog_title_text);
                CustomTextviews cross_icon = v.findViewById(R.id.cross_icon);
                dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
                final TextView dialog_message = mView.findViewById(R.id.dialog_message);
                final Button mPosBtn = mView.findViewById(R.id.dialog_pos_btn);
                final Button mNegBtn = mView.findViewById(R.id.dialog_neg_btn);
                mPosBtn.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                mPosBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
                v.setVisibility(View.GONE);
                CommonUtilities.setTypeface(context, dialog_message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                CommonUtilities.setTypeface(context, mPosBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                CommonUtilities.setTypeface(context, mNegBtn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
                dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
                cross_icon.setVisibility(View.GONE);
                dialog_message.setText("Select option for the downloaded test.");
                mPosBtn.setText("Take Test");
                mNegBtn.setText("Save Test");
                mBuilder.setView(mView);
                mBuilder.setCancelable(false);
                dialog = mBuilder.create();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);


                mPosBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // Reads the row at pos in the shared list at click time; handle 1
                            // opens TestInfo with the stored testId, isMock and lang, and any
                            // other handle opens the web test page built the same way as in the
                            // click handlers.
                            if (data.get(pos).getHandle() == 1) {
                                intenttestinfo = new Intent(context, TestInfo.class);
                                intenttestinfo.putExtra("btn", "Start");

                                intenttestinfo.putExtra("test_id", "" + testId);
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Constants.TEST_ID3 " + testId);
                                intenttestinfo.putExtra("isMock", isMock);
                                intenttestinfo.putExtra("lang", lang);
                                context.startActivity(intenttestinfo);
                            } else {
                                String domain = CommonUtilities.getDomainTwoUrl(context);
                                link = domain + "/app/test_platform/html.php?test_id=" + data.get(pos).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                        + "&platform=android&app_name=exam_prep" +
                                        "&version=" + CommonUtilities.getAppVersion(context)
                                        + "&t_taken_id=" + data.get(pos).getTest_taken_id()
                                        +"&device_id="+CommonUtilities.deviceID(context);

                                // test_name keeps the name of the test being opened in the web
                                // view.
                                test_name = data.get(pos).getTestName();  //test name saved
                                Intent intent = new Intent(context, WebLink.class);
                                intent.putExtra("link", link);
                                intent.putExtra("is_header", data.get(pos).getIs_header());
                                intent.putExtra("header_text", data.get(pos).getTestName());
                                context.startActivity(intent);
                            }

                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "TestListAdapter1 ", "Exception " + e.toString());
                        }

                    }
                });

                mNegBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });
                cross_icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Puts the row back into its idle state: no download button or progress bar, action button
     * shown. It then redraws every row so the label is recomputed from the database rows written
     * by getResult.
     */
    private void update(int pos) {
        if (context != null) {
            data.get(pos).setDownloadVisibility(false);
            data.get(pos).setProcessBarViisibility(false);
            data.get(pos).setAction_btn_visibility(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Lets the owning screen reload its list, if it registered a listener, then redraws this
     * adapter; it runs when the remove-tests dialog closes.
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
     * Called from publishProgress, which may run off the main thread, so the model change is
     * posted to the UI thread and skipped once the activity is finishing. Each value updates only
     * row pos through notifyItemChanged.
     */
    private void setProgress(final int pos, final int progress) {
        if (!((Activity) context).isFinishing()) {
            if (context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // The empty-list check prevents an index error when the list was cleared
                        // while the download ran.
                        if (data != null && data.size() > 0) {
                            data.get(pos).setProcessBarViisibility(true);
                            data.get(pos).setProgress(progress);
                            data.get(pos).setAction_btn_visibility(false);
                            TestListAdapter1.this.notifyItemChanged(pos);
                            CommonUtilities._Log(CommonUtilities.logs.e, "progress", "" + progress);
                            // At 100 percent the images are unzipped in the background, the
                            // take-or-save dialog is shown, downloading is cleared and update
                            // hides the progress bar again.
                            if (progress == 100) {
                                if (!((Activity) context).isFinishing()) {
                                    // unzip
                                    final String unzipLocation = path;
                                    // Recomputes the zip's local name from zipfile exactly as
                                    // getResult named the download target, so the unzip reads the
                                    // same file.
                                    String[] split = zipfile.split("/");
                                    final String file = split[split.length - 1];
                                    new Thread(new Runnable() {
                                        public void run() {
                                            new Unzip(path + file, unzipLocation).unzip();
                                        }
                                    }).start();
                                    saveTestDialog();
                                    CommonUtilities._Log(CommonUtilities.logs.e, "if case", "post execution");
                                    downloading = false;

                                    if (data.size() > 0) {
                                        update(pos);
                                    }

                                }
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Called by DownloadFileService when a file-row download finishes; it relabels the row at pos
     * as "View" and redraws all rows.
     */
    @Override
    public void changeIcon(boolean result) {
        data.get(pos).setActionBtnText("View");
        notifyDataSetChanged();

    }

    /**
     * Progress from DownloadFileFromInternet is always applied to the row at pos, the one that
     * started the current download.
     */
    @Override
    public void publishProgress(int prog) {
        setProgress(pos, prog);
    }


    /**
     * A type-0 stop deletes only the test-id zip. Any other type also removes the test's
     * test_json, ttaken_table, resume_test and resume_question rows for the current user, so the
     * row goes back to needing a download. Either way the row's progress bar is hidden and its
     * button restored.
     */
    @Override
    public void downloadStopped(int type) {

        CommonUtilities._Log(CommonUtilities.logs.e, "stopped", "Called type " + type);
        if (type == 0) {
            CommonUtilities._Log(CommonUtilities.logs.e, "stopped", " Called");
            delEntries();
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "memory exception", "Called");
            delEntries();
            if (dbHelper.getFullCount("test_json", "test_id = " + quoted(testId) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {

                dbHelper.deleteRecords("test_json", "test_id = " + quoted(testId) + " AND user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
                dbHelper.deleteRecords("ttaken_table", "test_id = " + quoted(testId) + " AND user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }
            if (dbHelper.getFullCount("resume_test", "test_id = " + quoted(testId) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("resume_test", "test_id = " + quoted(testId) + " AND user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);

            }
            if (dbHelper.getFullCount("resume_question", "test_id = " + quoted(testId) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                dbHelper.deleteRecords("resume_question", "test_id = " + quoted(testId) + " AND user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
            }
        }
        // Cleared on the callback's own thread before the UI update is posted, so new taps are
        // accepted even before the row redraws.
        downloading = false;
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                if (data.size() > 0) {
                    data.get(pos).setProcessBarViisibility(false);
                    data.get(pos).setAction_btn_visibility(true);
                }
                notifyDataSetChanged();
            }
        });


    }

    /**
     * Maps the storage state to the two flags: MEDIA_MOUNTED sets both true, read-only sets only
     * available, and any other state sets both false.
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
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * Lists the user's stored tests, excluding those entered via analysis, with names read from
     * test_json, so the user can free a slot under the download limit. Closing the dialog in any
     * way runs updateResume, so the list reflects the deletion.
     */
    private void showTestsToRemove() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        View mView = LayoutInflater.from(context).inflate(R.layout.list_dialog, null);
        TextView filter = mView.findViewById(R.id.filter);
        ListView mList = mView.findViewById(R.id.list);

        CustomTextviews close_icon = mView.findViewById(R.id.close_icon);
        close_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        mBuilder.setView(mView);
        filter.setText("Select Test to Remove");
        final AlertDialog dialog = mBuilder.create();
        ArrayList<RemoveTestModel> testsToRemove = new ArrayList<RemoveTestModel>();
        // The ids come from the same query that the download limit counts, so every test counted
        // toward the limit appears in the list.
        final String testIds[] = dbHelper.getValues(false, "test_json", "test_id", "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND " + Constants.ENTERED_VIA_ANALYSIS + " = 0", null);
        for (int i = 0; i < testIds.length; i++) {
            String testName = dbHelper.getValue("test_json", "test_name", "user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + quoted(testIds[i]));
            RemoveTestModel removeTestModel = new RemoveTestModel();
            removeTestModel.setTestId(testIds[i]);
            removeTestModel.setTestName(testName);
            testsToRemove.add(removeTestModel);
        }
        RemoveTestsAdapter removeTestsAdapter = new RemoveTestsAdapter(context, testsToRemove);
        mList.setAdapter(removeTestsAdapter);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Inside this listener, data names the tapped RemoveTestModel and shadows the
                // adapter's static list.
                final RemoveTestModel data = (RemoveTestModel) parent.getItemAtPosition(position);
                ImageView remove_tests = view.findViewById(R.id.remove_tests);
                // The remove icon's handler is set when a row is tapped; the deletion runs on a
                // later tap of that icon.
                remove_tests.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the stored JSON first, then any saved resume state and resumed
                        // answers for the same test and user, so the test no longer shows as
                        // resumable.
                        dbHelper.deleteRecords("test_json", "user_id =" + quoted(SharedPrefManager.getPrefVal(context, "user_id")) + " AND test_id = " + quoted(data.getTestId()), null);
                        if (dbHelper.getFullCount("resume_test", "test_id = " + quoted(data.getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "RESUME_TEST ", "count= " + dbHelper.getFullCount("resume_test", "test_id = " + quoted(data.getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))));
                            dbHelper.deleteRecords("resume_test", "test_id = " + quoted(data.getTestId()) + " AND user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
                        }
                        if (dbHelper.getFullCount("resume_question", "test_id = " + quoted(data.getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))) > 0) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "RESUME_QUESTION ", "count= " + dbHelper.getFullCount("resume_question", "test_id = " + quoted(data.getTestId()) + " AND user_id = " + quoted(SharedPrefManager.getPrefVal(context, "user_id"))));
                            dbHelper.deleteRecords("resume_question", "test_id = " + quoted(data.getTestId()) + " AND user_id= " + quoted(SharedPrefManager.getPrefVal(context, "user_id")), null);
                        }
                        // Dismissing triggers the dismiss listener set below, which calls
                        // updateResume to refresh the list.
                        dialog.dismiss();

                        TestListAdapter1.this.notifyDataSetChanged();
                    }
                });

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateResume();
            }
        });
        dialog.show();
    }

    /**
     * Turns any value into a SQL string literal with sqlEscapeString: 12 becomes '12' and O'Neil
     * becomes 'O''Neil'. A null value becomes the text "null", quoted as 'null', not SQL NULL.
     */
    private static String quoted(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Implemented by the owning screen to reload its test list after stored tests are removed.
     */
    public interface RefreshListener {
        void RefreshList();
    }

    /**
     * Registers the listener that updateResume calls; passing null stops the callbacks.
     */
    public void setClickListener(RefreshListener fragment) {
        this.refreshListener = fragment;
    }

}
