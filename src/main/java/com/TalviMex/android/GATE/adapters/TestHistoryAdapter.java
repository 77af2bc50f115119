/*
 * Shows each test the user has taken as an expandable row, one per SaveHistory entry in the static
 * data list. Each row's buttons lead to an analysis screen, a share chooser, or a server request
 * for a similar test. Tapping a row or its arrow flips the entry's visible flag and rebinds, so
 * the expanded state lives in the model, not the view. The analysis and take-similar handlers
 * store link, test_name and isHeader in adapter fields before acting. generateSimilar posts a form
 * through CallAddr with this adapter as the callback, and getWebResponse reads those fields back
 * when the answer arrives.
 */
package com.TalviMex.android.GATE.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.classes.TestHistory;
import com.TalviMex.android.GATE.classes.WebLink;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.SaveHistory;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * This adapter is used for adding entry for each test you have taken so far
 */
public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> implements OnWebServiceResult {
    /**
     * Static, so every instance shares one list; each constructor call replaces it with an empty
     * list, and rows arrive only through addItem.
     */
    public static ArrayList<SaveHistory> data;
    /**
     * Three row colours from resources, cycled by position to fill the first-letter badge.
     */
    int[] colors;
    Context context;
    /**
     * Filled by the analysis and take-similar click handlers; getWebResponse reads link and
     * test_name when the server answers with handle 0.
     */
    String link, test_name;
    /**
     * The entry being bound in onBindViewHolder; click handlers re-read data by position instead.
     */
    SaveHistory savehistory;
    DBHelper dbHelper;
    /**
     * Header flag of the last tapped row, passed to WebLink from getWebResponse.
     */
    int isHeader;
    String cat_id;
    /**
     * The last request form, kept so getWebResponse can attach it to an error report.
     */
    FormBody.Builder formBuilder;

    /**
     * Resolves the colours and database helper once, and resets the shared data list.
     */
    public TestHistoryAdapter( Context context) {
        this.context = context;
        data = new ArrayList<SaveHistory>();
        colors = new int[]{ContextCompat.getColor(context, R.color.th1), ContextCompat.getColor(context, R.color.th2), ContextCompat.getColor(context, R.color.th3)};
        dbHelper = CommonUtilities.getDBObject(context);
    }

    @Override
    public TestHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.test_history_row, parent, false);
        return new TestHistoryViewHolder(view);
    }

    /**
     * Notifies a full data-set change, so every visible row is rebound, not just the new one.
     */
    public void addItem(SaveHistory info) {
        data.add(info);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TestHistoryViewHolder holder, final int position) {
        savehistory = data.get(position);
        holder.test_name.setText(savehistory.getTestName());
        // The badge shows the first character of the test name, so the name must be non-empty or
        // charAt(0) throws.
        holder.first_letter.setText("" + savehistory.getTestName().charAt(0));
        // Casting needs the badge background to be a LayerDrawable whose circle_bg layer is a
        // GradientDrawable.
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) holder.first_letter.getBackground()).findDrawableByLayerId(R.id.circle_bg);
        // Positions 0, 1, 2, 3 get th1, th2, th3, th1 again.
        shape.setColor(colors[(position) % 3]);
        CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.testdate, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, holder.scoretext, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.scoretext.setText(savehistory.getTestScore());
        // For example, a score of 45 and type Challenge produce "<date> | Score: 45 | Challenge".
        holder.testdate.setText(savehistory.getTestDate() + " | Score: " + savehistory.getTestScore() + " | " + savehistory.getTest_type());
        holder.test_options.setTag(position);
        // Compared case-insensitively, the same test as the click branch below, so the label
        // matches what the button opens.
        if (data.get(position).getTest_type().equalsIgnoreCase("Challenge")) {
            holder.analysis.setText("Scorecard");
        } else {
            holder.analysis.setText("Analysis");
        }
        holder.analysis.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.share.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.take_similar.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Expansion comes from the model flag, so a recycled holder shows this row's state; an up
        // arrow means expanded.
        if (savehistory.isVisibile()) {
            holder.test_options.setVisibility(View.VISIBLE);
            // View.setBackground needs API 16; older versions fall back to setting the resource.
            if (Build.VERSION.SDK_INT >= 16)
                holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowup));
            else
                holder.options.setBackgroundResource(R.drawable.arrowup);
        } else {
            holder.test_options.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 16)
                holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowdown));
            else
                holder.options.setBackgroundResource(R.drawable.arrowdown);
        }
        // A row with an empty share value hides the share button; the value must not be null for
        // equals to run.
        if (data.get(position).getTestshare().equals(""))
            holder.share.setVisibility(View.GONE);
        else
            holder.share.setVisibility(View.VISIBLE);
        // A take_similar value of 0 hides the button; any other value shows it.
        if (data.get(position).getTake_similar() == 0)
            holder.take_similar.setVisibility(View.GONE);
        else
            holder.take_similar.setVisibility(View.VISIBLE);
        // Toggles by whether the options panel is shown, stores the result in the model, then
        // rebinds so the arrow image follows.
        holder.main_layer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.test_options.isShown()) {
                    holder.test_options.setVisibility(View.GONE);
                    data.get(position).setVisibile(false);
                    notifyDataSetChanged();
                } else {
                    holder.test_options.setVisibility(View.VISIBLE);
                    data.get(position).setVisibile(true);
                    notifyDataSetChanged();
                }
            }
        });
        // The arrow performs the same toggle as tapping the row.
        holder.options.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.test_options.isShown()) {
                    holder.test_options.setVisibility(View.GONE);
                    data.get(position).setVisibile(false);
                    notifyDataSetChanged();
                } else {
                    holder.test_options.setVisibility(View.VISIBLE);
                    data.get(position).setVisibile(true);
                    notifyDataSetChanged();
                }
            }
        });
        // Sends plain text built from the domain URL and the row's share value through a chooser;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on TalviMex. Cool Experience.\nWant to try it?\nDownload TCY App:" + CommonUtilities.getDomainFourUrl(context) + "\nTest:" + data.get(position).getTestshare());
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(sendIntent, "Share Via"));
            }
        });
        holder.analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Challenge rows always open their stored analysis link in WebLink, titled with
                // the test name.
                if (data.get(position).getTest_type().equalsIgnoreCase("Challenge")) {
                    isHeader = data.get(position).getIs_header();
                    test_name = data.get(position).getTestName();
                    Intent lk = new Intent(context, WebLink.class);
                    lk.putExtra("link", data.get(position).getAnalysis_link());
                    lk.putExtra("is_header", data.get(position).getIs_header());
                    lk.putExtra("header_text", data.get(position).getTestName());
                    context.startActivity(lk);
                } else {
                    // Handle 1 opens the native analysis screen; any other handle falls to the web
                    // page below.
                    if (data.get(position).getHandle() == 1) {
                        cat_id = data.get(position).getCategory();
                        Intent intent = new Intent(context, GeneralAnalysis.class);
                        intent.putExtra("boolFlag", false);
                        intent.putExtra("testattempted", "");
                        intent.putExtra("main_cat_id", data.get(position).getCategory());
                        intent.putExtra("main_cat_name", data.get(position).getCat_name());
                        // Counts test_json rows for this test and the current user;
                        // sqlEscapeString quotes both values before they enter the SQL clause.
                        int count = dbHelper.getFullCount("test_json", "test_id = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(data.get(position).getTestId())) + " AND user_id = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "user_id"))));
                        CommonUtilities._Log(CommonUtilities.logs.e, "tets cout", "count= " + count);
                        // A count of 0 sends no_entry_in_database as true.
                        if (count > 0) {
                            intent.putExtra("no_entry_in_database", false);
                        } else {
                            intent.putExtra("no_entry_in_database", true);
                        }
                        // Sectional analysis is offered only for more than one section: 2 sections
                        // give true, 1 gives false.
                        if (data.get(position).getSectionCount() > 1)
                            intent.putExtra("show_sectional_analysis", true);
                        else
                            intent.putExtra("show_sectional_analysis", false);
                        intent.putExtra("test_name", data.get(position).getTestName());
                        intent.putExtra("date", data.get(position).getTestDate());
                        intent.putExtra("isMock", data.get(position).getIsMock());
                        intent.putExtra("lang", data.get(position).getLang());
                        intent.putExtra("ttakenId", data.get(position).getTtakenid());
                        // The test id is sent as a String, made by concatenating with an empty
                        // string.
                        intent.putExtra("test_id", "" + data.get(position).getTestId());
                        CommonUtilities._Log(CommonUtilities.logs.e, "test id", "history= " + data.get(position).getTestId());
                        context.startActivity(intent);
                    } else {
                        // A non-empty stored analysis link wins; otherwise the page URL is built
                        // from the domain, test id, the stored main_cat_id and user_id
                        // preferences, app version, taken id and device id.
                        if (!TextUtils.isEmpty(data.get(position).getAnalysis_link()))
                            link = data.get(position).getAnalysis_link();
                        else {
                            link = CommonUtilities.getDomainTwoUrl(context)
                                    + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId()
                                    + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                    + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                                    + "&platform=android&app_name=exam_prep"
                                    + "&version=" + CommonUtilities.getAppVersion(context)
                                    + "&t_taken_id=" + data.get(position).getTtakenid()
                                    + "&device_id=" + CommonUtilities.deviceID(context)
                                    + "&analysis=false&analysis=false";
                        }
                        // Stored in fields as well as put in the intent.
                        isHeader = data.get(position).getIs_header();
                        test_name = data.get(position).getTestName();
                        Intent lk = new Intent(context, WebLink.class);
                        lk.putExtra("link", link);
                        lk.putExtra("is_header", data.get(position).getIs_header());
                        lk.putExtra("header_text", data.get(position).getTestName());
                        context.startActivity(lk);
                    }
                }
            }
        });
        holder.take_similar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's web page, by the same link rule as the analysis button, is stored
                // first, so a server answer of handle 0 opens this row's page too. With handle 1, a
                // similar test is generated on the server. Otherwise the page opens now.
                if (!TextUtils.isEmpty(data.get(position).getAnalysis_link()))
                    link = data.get(position).getAnalysis_link();
                else {
                    // Same URL as the analysis fallback, but without the trailing analysis
                    // parameters.
                    link = CommonUtilities.getDomainTwoUrl(context)
                            + "/app/test_platform/html.php?test_id=" + data.get(position).getTestId()
                            + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                            + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id")
                            + "&platform=android&app_name=exam_prep"
                            + "&version=" + CommonUtilities.getAppVersion(context)
                            + "&t_taken_id=" + data.get(position).getTtakenid()
                            + "&device_id=" + CommonUtilities.deviceID(context);
                }
                // Kept in fields for getWebResponse, which has no access to the row.
                test_name = data.get(position).getTestName();
                isHeader = data.get(position).getIs_header();
                if (data.get(position).getHandle() == 1) {
                    generateSimilar(data.get(position).getTestId(), data.get(position).getCategory());
                } else {
                    Intent lk = new Intent(context, WebLink.class);
                    lk.putExtra("link", link);
                    lk.putExtra("is_header", data.get(position).getIs_header());
                    lk.putExtra("header_text", test_name);
                    context.startActivity(lk);
                }
            }
        });
    }
    /**
     * Runs only when online: it posts the test id, user id, mode "app" and category, and the
     * answer comes back to getWebResponse as GEN_SIMILAR. When offline it only shows the
     * no-network message on TestHistory.parent, which must be non-null in either case.
     */
    protected void generateSimilar(String testid, String category_id) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            formBuilder = new FormBody.Builder();
            formBuilder.add("testids", testid);
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBuilder.add("mode", "app");
            formBuilder.add("whichCategory", category_id);
            CallAddr addr = new CallAddr(
                    context,
                    CommonUtilities.getDomainTwoUrl(context) + "/CreaTest/gensetSimilarSoftware.php",
                    formBuilder,
                    CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            // The list is hidden and a loading dialog shown until getWebResponse reverses both.
            TestHistory.parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading...", null, false);
            addr.execute();
        } else {
            CommonUtilities.noNetwork(TestHistory.parent);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared static list.
        return data.size();
    }

    /**
     * Looks up the row views once; the three action buttons are found inside the test_options
     * panel, which the bind code shows or hides as a unit.
     */
    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, first_letter, testdate, scoretext;
        RelativeLayout main_layer;
        ImageView options;
        View view, test_options;
        CustomTextviews analysis, take_similar, share;

        public TestHistoryViewHolder(View convertView) {
            super(convertView);
            options = (ImageView) convertView.findViewById(R.id.options);
            test_name = (TextView) convertView.findViewById(R.id.test_name);
            first_letter = (TextView) convertView.findViewById(R.id.first_letter);
            testdate = (TextView) convertView.findViewById(R.id.test_date);
            scoretext = (TextView) convertView.findViewById(R.id.score_txt);
            test_options = convertView.findViewById(R.id.test_options);
            main_layer = (RelativeLayout) convertView.findViewById(R.id.main_layer);
            view = (View) convertView.findViewById(R.id.view);
            analysis = (CustomTextviews) test_options.findViewById(R.id.analysis);
            take_similar = (CustomTextviews) test_options.findViewById(R.id.take_similar);
            share = (CustomTextviews) test_options.findViewById(R.id.share);
        }
    }

    /**
     * Handles only GEN_SIMILAR; other service types are ignored.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        switch (type) {
            case GEN_SIMILAR:
                // Restored before any branch, so the list reappears and loading ends even on
                // error.
                TestHistory.parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                // An empty body is treated as a failed request and shown as a snackbar.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(TestHistory.parent, "An error occurred! Please try again.");
                } else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // A success value above 0 with handle 0 opens the stored link; any other
                        // handle starts TestInfo with the returned testid, lang and isMock. For
                        // example, {"success":1,"handle":2,"testid":"7","lang":1,"isMock":0} opens
                        // TestInfo for test "7".
                        if (jobj.getInt("success") > 0) {
                            if (jobj.getInt("handle") == 0) {
                                Intent lk = new Intent(context, WebLink.class);
                                // The link of the row whose take-similar was tapped.
                                lk.putExtra("link", link);
                                lk.putExtra("is_header", isHeader);
                                lk.putExtra("header_text", test_name);
                                context.startActivity(lk);
                            } else {
                                Intent intent = new Intent(context, TestInfo.class);
                                intent.putExtra("test_id", jobj.getString("testid"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestHistoryAdapter ", "Constants.TEST_ID " + jobj.getString("testid"));
                                intent.putExtra("btn", "Start");
                                intent.putExtra("lang", jobj.getInt("lang"));
                                intent.putExtra("isMock", jobj.getInt("isMock"));
                                context.startActivity(intent);
                            }
                        } else {
                            // When success is 0 or less, the server's msg is read as HTML and
                            // shown in a dialog; Android N and later need the mode argument.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(context, "", "" + Html.fromHtml(jobj.getString("msg"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                            } else {
                                CommonUtilities.showDialog(context, "", "" + Html.fromHtml(jobj.getString("msg")), 1, 0);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or bad JSON is printed and reported along with the request
                        // form and the raw result.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, type, formBuilder, result, e);
                    }
                }
                break;
            default:
                break;
        }
    }
}
