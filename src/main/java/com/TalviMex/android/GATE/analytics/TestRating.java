/*
 * Shows a non-cancelable dialog that asks the user to rate a test attempt, collects reasons and a
 * comment, saves the rating locally and posts it to a web service. showRateTestDialog builds the
 * dialog and wires its listeners, and queryExecute sends the form. The reply arrives through
 * getWebResponse, which either closes the dialog or shows it again for a retry.
 * rateTestHandlerList is shared by the star listener, each checkbox listener, the send handler and
 * setFeedbackOptions. The static trackRating and feedbackOptionResult are shared by every instance
 * in the process.
 */
package com.TalviMex.android.GATE.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.RateTestHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.RateTestConstantList;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRating implements OnWebServiceResult {
    private String test_id;
    private String category_id;
    private String ttakenid;
    private int rate;
    private Context mContext;
    private AlertDialog add_dialog;
    private String comment = "";
    private FormBody.Builder params;
    private RelativeLayout rate_test;
    private String feedback_id;
    private LinearLayout check_box_container;
    private List<RateTestHandler> rateTestHandlerList = new ArrayList<>();
    private TextView rating_title_txt;
    private boolean module = false;
    /**
     * Attempt ids whose dialog has already been offered. Because the list is static, it spans all
     * instances for the life of the process.
     */
    private static List<String> trackRating = new ArrayList<>();
    /**
     * Raw feedback-options response, kept only after a reply with success == 1. It lets later
     * calls to getRatingTextFromServer skip the network.
     */
    private static String feedbackOptionResult;
    private ScrollView scrollView;


    public TestRating(Context mContext, String test_id, String category_id, String ttakenid, boolean module) {
        this.mContext = mContext;
        this.test_id = test_id;
        this.category_id = category_id;
        this.ttakenid = ttakenid;
        this.module = module;
    }

    /**
     * Returns without showing anything if this instance's dialog is already visible or this
     * ttakenid was offered before. The id is recorded before the dialog appears, so skipping the
     * dialog still counts as offered.
     */
    public void showRateTestDialog() {
        if (add_dialog != null && add_dialog.isShowing()) {
            return;
        }

        if (updateRatingTrack()) return;

        CommonUtilities._Log(CommonUtilities.logs.e, "ratetest", "called");

        if (add_dialog != null && add_dialog.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View add_rate_test = inflater.inflate(R.layout.rate_test, null);

        Button send = (Button) add_rate_test.findViewById(R.id.save_rating);
        CommonUtilities.setTypeface(mContext, send, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        RatingBar qual_rel = (RatingBar) add_rate_test
                .findViewById(R.id.qual_rel);

        TextView skip_rating = (TextView) add_rate_test
                .findViewById(R.id.skip_rating);
        rate_test = (RelativeLayout) add_rate_test.findViewById(R.id.rate_test);

        final EditText test_comment = (EditText) add_rate_test.findViewById(R.id.comment_test);

        check_box_container = (LinearLayout) add_rate_test.findViewById(R.id.check_box_container);

        rating_title_txt = (TextView) add_rate_test.findViewById(R.id.rating_title_txt);

        // Each star change rebuilds the reason checkboxes for the new rating, so reasons picked
        // under an earlier rating do not carry over.
        qual_rel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounds to a whole star count, for example 3.5 becomes 4. A rating of 0 matches
                // no branch below and leaves the reason list empty.
                rate = Math.round(rating);

                rating_title_txt.setText("");

                // Empties the current handler list and removes the old rows before the list is
                // replaced by the set for the new band.
                rateTestHandlerList.clear();
                check_box_container.removeAllViews();

                if (rate > 0 && rate <= 3) {
                    rating_title_txt.setText("Sorry about that! Please help us know what went wrong.");
                    rateTestHandlerList = RateTestConstantList.getRatingThree();
                } else if (rate == 4) {
                    rating_title_txt.setText("Please help us know what will make you give a 5?");
                    rateTestHandlerList = RateTestConstantList.getRatingFour();
                } else if (rate == 5) {
                    rating_title_txt.setText("Great! Please let us know what went perfect for you.");
                    rateTestHandlerList = RateTestConstantList.getRatingFive();
                }

                for (int i = 0; i < rateTestHandlerList.size(); i++) {
                    // Copies the index into a final local so each checkbox listener updates its
                    // own handler.
                    final int tempPos = i;
                    // Casts mContext to Activity, so the constructor must receive an Activity
                    // context or this throws ClassCastException.
                    View checkboxRow = ((Activity) mContext).getLayoutInflater().inflate(R.layout.checkbox_row, null);
                    CheckBox box = (CheckBox) checkboxRow.findViewById(R.id.checkbox);
                    box.setText(rateTestHandlerList.get(i).getFeedback_txt());
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "onCheckedChanged isChecked=" + isChecked + " " + rateTestHandlerList.get(tempPos).getId());
                            // Checked state is kept on the handler objects, which is what the send
                            // handler reads at submit time.
                            rateTestHandlerList.get(tempPos).setChecked(isChecked);
                        }
                    });
                    check_box_container.addView(checkboxRow);
                }

            }
        });

        final TextView comment_char_count = (TextView) add_rate_test
                .findViewById(R.id.comment_char_count);

        CommonUtilities.setTypeface(mContext, skip_rating, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(mContext, comment_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(mContext, test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        TextView test_name = (TextView) add_rate_test
                .findViewById(R.id.test_name);

        scrollView = (ScrollView) add_rate_test.findViewById(R.id.scrollView1);

        CommonUtilities.hideLoading();


        // Back presses and outside touches do not close the dialog. It closes only through skip or
        // a submit reply that calls addDialogDismiss.
        builder.setCancelable(false);
        builder.setView(add_rate_test);
        add_dialog = builder.create();


        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                comment = test_comment.getText().toString().trim();
                // Joins the ids of the checked handlers with commas. For example, checked ids 2
                // and 7 give "2,7".
                feedback_id = "";
                for (int i = 0; i < rateTestHandlerList.size(); i++) {
                    if (rateTestHandlerList.get(i).isChecked()) {
                        if (feedback_id.length() > 0) {
                            feedback_id = feedback_id + "," + rateTestHandlerList.get(i).getId();
                        } else {
                            feedback_id = feedback_id + "" + rateTestHandlerList.get(i).getId();
                        }
                    }
                }

                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "submit feedback_id=" + feedback_id);

                // Checks run in this order: at least one star, then at least one reason, then a
                // comment unless the rating is 5. Only the first failing check is reported.
                if (rate < 1) {
                    CommonUtilities.showDialog(mContext, "", "Please Rate this Test");
                } else if (TextUtils.isEmpty(feedback_id)) {
                    CommonUtilities.showDialog(mContext, "", "Please select a reason.");
                } else if (TextUtils.isEmpty(comment) && rate != 5) {
                    CommonUtilities.showDialog(mContext, "", "Suggestion field is mandatory.");
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("rating", rate);
                    cv.put("comment", comment);
                    // The rating and comment are written to the local test_info row before any
                    // network check, so they persist even when the upload fails or is not
                    // attempted.
                    CommonUtilities.getDBObject(mContext).updateRecords("test_info", cv, "test_id like ?", new String[]{String.valueOf(test_id)});
                    queryExecute(rate, comment,feedback_id);
                }
            }
        });
        skip_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialogDismiss();
            }
        });
        add_dialog.show();
    }

    /**
     * Builds the form body from the stored ids, the saved user id and the validated input. The
     * body is kept in params so error reports can include it.
     */
    private void queryExecute(int rating, String comment, String feedback_id) {
        params = new FormBody.Builder();
        params.add("test_id", test_id);
        params.add("category_id", category_id);
        params.add("user_id", SharedPrefManager.getPrefVal(mContext, "user_id"));
        params.add("ttakenid", ttakenid);
        params.add("feedback_id", "" + feedback_id);
        params.add("rating", "" + rating);
        params.add("comment", comment);

        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
            CallAddr ra = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/submit_feedback ", params, CommonUtilities.SERVICE_TYPE.SUBMIT_FEEDBACK, this);
            // Hides the form while the request runs. getWebResponse shows it again when the server
            // rejects the rating or returns nothing.
            scrollView.setVisibility(View.GONE);
            CommonUtilities.showLoading(mContext, null, true);
            ra.execute();
        } else {
            // When offline, nothing is sent and the dialog stays open, so the user can press send
            // again.
            CommonUtilities.noNetwork(rate_test);
        }
    }

    public void addDialogDismiss() {
        // The finally block always clears add_dialog, even if dismiss throws, so the next
        // showRateTestDialog builds a new dialog.
        try {
            if (add_dialog != null) {
                if (add_dialog.isShowing()) {
                    add_dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            add_dialog = null;
        }
    }

    // Returns true if the dialog was already offered for this test attempt; otherwise records it.
    private boolean updateRatingTrack() {
        CommonUtilities._Log(CommonUtilities.logs.e, "inside", "updateRatingTrack");
        try {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "TTAKEN_ID=" + ttakenid);
            // A null or repeated ttakenid is stored once. Any exception is logged and treated as
            // not yet offered.
            if (trackRating.contains(ttakenid)) {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "contains true list=" + trackRating.toString());
                return true;
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "inside", "add to list");
                trackRating.add(ttakenid);
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "inside", "e=" + e.toString());
        }
        return false;
    }

    /**
     * Parses each entry of rating_data into a handler and appends it to rateTestHandlerList
     * without clearing the list. A missing key or bad JSON stops the loop and sends an error
     * report that includes the current params.
     */
    private void setFeedbackOptions(String result, CommonUtilities.SERVICE_TYPE servicetype) {
        try {
            JSONObject response = new JSONObject(result);
            // The response is cached only on success, so a failed reply is never replayed from the
            // cache.
            if (response.getInt("success") == 1) {
                feedbackOptionResult = result;
                CommonUtilities._Log(CommonUtilities.logs.e, "BAF", "FEEDBACK_OPTIONS=" + feedbackOptionResult);
                JSONArray jsonArray = response.getJSONArray("rating_data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    RateTestHandler handler = new RateTestHandler();
                    handler.setId(object.getInt("id"));
                    handler.setIs_mock(object.getInt("ismock"));
                    handler.setRating(object.getInt("rating"));
                    handler.setFeedback_txt(object.getString("text"));
                    rateTestHandlerList.add(handler);
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "e=" + e.toString());
            CommonUtilities.sendErrorReport(mContext, servicetype, params, result, e);
        }
    }

    private void getRatingTextFromServer() {
        // A cached response is parsed again instead of being fetched. Otherwise a request with an
        // empty form is sent when online, and its reply comes back as FEEDBACK_OPTIONS.
        if (!TextUtils.isEmpty(feedbackOptionResult)) {
            setFeedbackOptions(feedbackOptionResult, CommonUtilities.SERVICE_TYPE.FEEDBACK_OPTIONS);
            return;
        }
        if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
            params = new FormBody.Builder();
            CallAddr ra = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/common_services/module_rating_services.php/feedback_options ", params, CommonUtilities.SERVICE_TYPE.FEEDBACK_OPTIONS, this);
            ra.execute();
        } else {
            CommonUtilities.showSnack(rate_test, "Please check your internet connection.");
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE servicetype) {
        // Any loading indicator is hidden first, whichever service replied.
        CommonUtilities.hideLoading();

        switch (servicetype) {
            case SUBMIT_FEEDBACK:
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getInt("success") == 1) {
                            // From API 24 onward, the message is rendered from HTML with the
                            // legacy mode flag. Older versions use the single-argument call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(response.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showToast(mContext, "" + Html.fromHtml(response.getString("message")));
                            }
                            // On success the dialog closes, and trackRating keeps it from opening
                            // again for this attempt.
                            addDialogDismiss();
                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtilities.showToast(mContext, response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(mContext, servicetype, params, result, e);
                        addDialogDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        addDialogDismiss();
                    }
                } else {
                    // An empty reply brings the form back and leaves the dialog open, so the user
                    // can submit again.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showSnack(rate_test, "An error occurred! Please try again.");
                }
                break;
            case FEEDBACK_OPTIONS:
                setFeedbackOptions(result, servicetype);
                break;
        }
    }
}
