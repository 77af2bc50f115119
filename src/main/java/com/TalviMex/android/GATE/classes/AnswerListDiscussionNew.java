/*
 * Shows the answers posted to one discussion question and lets the user add one. onCreate reads
 * the question id and text from the intent and the user id from preferences, and puts the question
 * above the list. onResume fetches the answers on every return, and the send button posts a new
 * answer; both requests go to the same discussions.php address, told apart by the form's action
 * field. getWebResponse handles each reply by its service type: GET_COMMENTS rebuilds the adapter
 * from the answers array, and POST_ANSWER shows the server's message and, on success, clears the
 * box and fetches again.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.AnswerDialogAdapter;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.AnswerHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers given to one discussion question (extras question_id, question, discussion_topic,
 * reply), with likes, dislikes and their comments through AnswerDialogAdapter, and a box to post
 * a new answer.
 */
public class AnswerListDiscussionNew extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    /**
     * The page; AnswerDialogAdapter shows its snackbars on it.
     */
    public static View root;

    Toolbar toolbar;
    ListView answer_list;
    TextView noAnswer;
    EditText answer_here;
    Button send_post;
    AnswerDialogAdapter adapter;
    String question_id, question, userId;
    /**
     * Holds the form of whichever request was built last. getWebResponse passes it to
     * sendErrorReport, so a parse failure reports that request's fields.
     */
    FormBody.Builder params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Answers");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        // root is static and is reassigned on each onCreate, so it points at the newest page of
        // this class.
        root = (RelativeLayout) findViewById(R.id.parent);
        answer_list = (ListView) findViewById(R.id.answer_list);
        noAnswer = (TextView) findViewById(R.id.no_comments);
        CommonUtilities.setTypeface(this, noAnswer, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        answer_here = (EditText) findViewById(R.id.answer_here);
        send_post = (Button) findViewById(R.id.send_post);
        CommonUtilities.setTypeface(this, send_post, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        send_post.setOnClickListener(this);

        question_id = getIntent().getStringExtra("question_id");
        question = getIntent().getStringExtra("question");
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        noAnswer.setText("No answers yet. Be the first to answer.");

        // The question heads the list.
        if (question != null) {
            TextView header = new TextView(this);
            // Turns 12 dp into pixels, truncated by the cast; a density of 1.5 gives 18 px and a
            // density of 2.0 gives 24 px.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            header.setPadding(pad, pad, pad, pad);
            // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                header.setText(Html.fromHtml(question, Html.FROM_HTML_MODE_LEGACY));
            } else {
                header.setText(Html.fromHtml(question));
            }
            // Not selectable, so tapping the question does nothing. It is added here, before
            // getWebResponse first calls setAdapter, and as position 0 it shifts every answer row
            // down by one.
            answer_list.addHeaderView(header, null, false);
        }

        // With the reply extra set, the answer box takes focus as soon as the page opens.
        if (getIntent().getBooleanExtra("reply", false)) {
            answer_here.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause. The filter's action string is
        // the same text that onReceive checks.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // Fetched on every return, so reply counts follow the comments posted meanwhile.
        getAnswers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; that case is caught and
        // only printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the answer_listing of this question for this user. The loading indicator shown here
     * is hidden by getWebResponse or by the receiver. When offline, the list is left as it was and
     * only the no-network notice appears.
     */
    private void getAnswers() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("action", "answer_listing");
            params.add("question_id", question_id);
            params.add("user_id", userId);
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
            CommonUtilities.showLoading(this, "Loading...", null, false);
            call.execute();
        } else {
            CommonUtilities.noNetwork(root);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_post) {
            // Trimmed first, so an answer of only spaces, such as "   ", has length 0 and gets the
            // prompt instead of being sent.
            String answerTxt = answer_here.getText().toString().trim();
            if (answerTxt.length() == 0) {
                CommonUtilities.showSnack(root, "Please write your answer.");
            } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                params = new FormBody.Builder();
                params.add("action", "insert_answer");
                params.add("user_id", userId);
                params.add("question_id", question_id);
                params.add("answer_text", answerTxt);
                // The keyboard is hidden before the loading indicator covers the page.
                CommonUtilities.hideKeyboard(this);
                CommonUtilities.showLoading(this, "Loading...", null, false);
                new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.POST_ANSWER, this).execute();
            } else {
                CommonUtilities.noNetwork(root);
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On this action, a pending request's loading indicator is hidden so it does not stay
            // on screen, and the no-network notice is shown.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(root);
            }
        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service) {
        // The indicator is hidden for every service type before anything else. An empty result
        // only shows the error snack and changes nothing on the page.
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            CommonUtilities.showSnack(root, "An error occurred! Please try again.");
            return;
        }
        try {
            JSONObject jobj = new JSONObject(result);
            switch (service) {
                case GET_COMMENTS:
                    // A new adapter empties the shared answer list before the rows are added.
                    adapter = new AnswerDialogAdapter(this, root);
                    // With success 0, the server's message loses its HTML through toString and is
                    // shown. The empty new adapter is still set below, so earlier rows disappear.
                    if (jobj.getInt("success") == 0) {
                        noAnswer.setText(Html.fromHtml(jobj.getString("message")).toString());
                        noAnswer.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray answers = jobj.getJSONArray("answers");
                        // A successful reply with no answers shows noAnswer holding whatever text
                        // it last had: the starting prompt or an earlier server message.
                        noAnswer.setVisibility(answers.length() == 0 ? View.VISIBLE : View.GONE);
                        // A missing key in any row throws JSONException and stops the loop before
                        // setAdapter runs, so the list keeps its previous adapter.
                        for (int i = 0; i < answers.length(); i++) {
                            JSONObject row = answers.getJSONObject(i);
                            JSONObject user = row.getJSONObject("user_info");
                            JSONArray replies = row.getJSONArray("replies");
                            AnswerHandler handler = new AnswerHandler();
                            handler.setResponderId(user.getString("user_id"));
                            handler.setResponderName(user.getString("name"));
                            handler.setResponderImage(user.getString("image"));
                            handler.setResponseId(row.getString("id"));
                            handler.setAnswer(row.getString("answer"));
                            handler.setAnswerDate(row.getString("date"));
                            handler.setAnsLikes(row.getString("like"));
                            handler.setAnsDislikes(row.getString("dislike"));
                            // Stored as a string; a row with three reply objects gets "3".
                            handler.setReplyCount("" + replies.length());
                            // CommentListDiscussion parses this array string.
                            handler.setReplies(replies.toString());
                            adapter.addItem(handler);
                        }
                    }
                    answer_list.setAdapter(adapter);
                    break;

                case POST_ANSWER:
                    String message;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Concatenating with "" turns the decoded Spanned into a plain String. The
                        // message is decoded whether or not the post succeeded.
                        message = "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        message = "" + Html.fromHtml(jobj.getString("message"));
                    }
                    // On failure the typed answer stays in the box for another try. On success the
                    // box is cleared and getAnswers reloads the list, showing a new loading
                    // indicator.
                    if (jobj.getInt("success") == 0) {
                        CommonUtilities.showDialog(this, "", message, 1, Typeface.NORMAL);
                    } else {
                        CommonUtilities.showSnack(root, message);
                        answer_here.setText("");
                        getAnswers();
                    }
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSON failures send a report, with the service, the last form and the raw
            // result; any other exception just shows the snack.
            CommonUtilities.sendErrorReport(this, service, params, result, e);
            CommonUtilities.showSnack(root, "An error occurred! Please try again.");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showSnack(root, "An error occurred! Please try again.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, so it gets the same slide animation from
        // onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent dashboard_intent = new Intent(this, NewDashboard.class);
                // CLEAR_TOP closes the activities above an existing dashboard in the task, so this
                // page does not remain on the stack beneath it.
                dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard_intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // The superclass result is returned even for items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing page slides out to the right while the
        // previous one slides in from the left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
