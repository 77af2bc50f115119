/*
 * Shows the replies attached to one answer and lets the user post a new reply to it. The replies
 * arrive as a JSON array string in the "comment" intent extra and the answer id in "reply_id".
 * onCreate turns each element into an AnswerHandler for CommentListAdapter, or shows the noReply
 * text when the array is empty or cannot be parsed. onClick posts the reply to discussions.php
 * through CallAddr and hides the parent layout while the request runs. getWebResponse shows parent
 * again and reports the result, and after a successful post it finishes the activity three seconds
 * later instead of refreshing the list in place.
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
import com.TalviMex.android.GATE.adapters.CommentListAdapter;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.AnswerHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*** This class is used to show the comments on an answer and post a reply.
 */

/* Referenced layout: answer_list_fragment.xml */

public class CommentListDiscussion extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult{

    /**
     * Comment holds the raw JSON array from the intent, ansId the answer the reply is posted to,
     * replyTxt the trimmed text last sent, and userId the id read from shared preferences in
     * onCreate.
     */
    String Comment,comment,commentId, commentLike, commentDislike, ansId, commentorName, commentDate, replyTxt,
            CommentorId, commentorImage, userId;

    ListView reply_list;

    CommentListAdapter adapter;
    /**
     * Static, so all instances share it and it points to the layout of the most recently created
     * one. It anchors the snackbars and is hidden while a post is running.
     */
    public static RelativeLayout parent;
    /**
     * Reassigned for each parsed comment; after the loop it refers to the last item added.
     */
    AnswerHandler ahandler;

    Button reply;
    EditText reply_here;

    TextView noReply;
    FormBody.Builder params;
    CallAddr replyPost;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer_list_fragment);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        parent = findViewById(R.id.parent);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        reply_list = findViewById(R.id.answer_list);
        noReply = findViewById(R.id.no_comments);
        CommonUtilities.setTypeface(this, noReply, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        reply_here = findViewById(R.id.answer_here);
        reply = findViewById(R.id.send_post);
        CommonUtilities.setTypeface(this, reply, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        reply.setOnClickListener(this);

        noReply.setText("No further comments on this answer. Comment below first.");

        Comment = getIntent().getStringExtra("comment");
        ansId = getIntent().getStringExtra("reply_id");


        adapter = new CommentListAdapter(this);

        userId = SharedPrefManager.getPrefVal(this, "user_id");
        try{
            // A malformed extra throws JSONException, which the catch below turns into the
            // empty-state view.
            JSONArray arrComments  = new JSONArray(Comment);
            CommonUtilities._Log(CommonUtilities.logs.e,"comments", "count= "+arrComments.length());

            // With an empty array the list view is hidden and no adapter is attached.
            if(arrComments.length()==0){
                noReply.setVisibility(View.VISIBLE);
                reply_list.setVisibility(View.GONE);
            }

            else {
                noReply.setVisibility(View.GONE);
                // Each element needs a user_info object with user_id, name and replier_image, plus
                // id, date, reply, like and dislike at the top level. If the third of five
                // elements lacks "like", two items are already in the adapter, but the catch hides
                // the list and shows noReply.
                for (int i = 0; i < arrComments.length(); i++) {
                    ahandler = new AnswerHandler();
                    JSONObject jObjects = arrComments.getJSONObject(i);
                    JSONObject jObjEach = jObjects.getJSONObject("user_info");
                    ahandler.setCommentorId(jObjEach.getString("user_id"));
                    ahandler.setCommentorName(jObjEach.getString("name"));
                    ahandler.setCommentorImg(jObjEach.getString("replier_image"));
                    ahandler.setCommentId(jObjects.getString("id"));
                    ahandler.setCommentDate(jObjects.getString("date"));
                    ahandler.setComment(jObjects.getString("reply"));
                    ahandler.setCommentLikes(jObjects.getString("like"));
                    ahandler.setCommentDislikes(jObjects.getString("dislike"));
                    adapter.addItem(ahandler);
                }
                // The adapter is attached only after every element has parsed.
                reply_list.setAdapter(adapter);
            }
        }catch (JSONException e) {
            e.printStackTrace();
            noReply.setVisibility(View.VISIBLE);
            reply_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.send_post){
            // Whitespace-only input counts as empty and only shows a snackbar.
            if(reply_here.getText().toString().trim().length()==0){

                CommonUtilities.showSnack(parent,"Please write your reply.");
            }
            else {

                replyTxt = reply_here.getText().toString().trim();

                // Form fields for the discussions endpoint: action, userid, ans_id and reply_txt.
                // params is kept so a parse failure can be reported with it.
                params = new FormBody.Builder();
                params.add("action", "reply_post");
                params.add("userid", userId);
                params.add("ans_id", ansId);
                params.add("reply_txt", replyTxt);
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    // parent is hidden before the request starts; getWebResponse makes it visible
                    // again. When there is no connection it stays visible and only the no-network
                    // view is shown.
                    parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(this, "Loading...", null, false);
                    replyPost = new CallAddr(
                            this,
                            CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/discussions.php",
                            params,
                            CommonUtilities.SERVICE_TYPE.POST_ANSWER,
                            this);
                    replyPost.execute();
                } else {
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    }

    /**
     * Same literal-action receiver as in the other screens. It hides the loader and shows the
     * no-network view on parent, but does not change parent's visibility.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service) {
        // parent is restored and the loader hidden before any check, so an empty reply also brings
        // the layout back.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (!output.toString().isEmpty()) {
            try {
                JSONObject jobj = new JSONObject(output.toString());
                String message;
                // success equal to 0 shows the server message in a dialog and keeps the typed
                // text; any other value shows it as a snackbar, clears the input and schedules the
                // close.
                if (jobj.getInt("success") == 0) {
                    if(Build.VERSION.SDK_INT >=24){
                        message = "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                        CommonUtilities.showDialog(this, "", message, 1, Typeface.NORMAL);
                    }
                    else {
                        message = "" + Html.fromHtml(jobj.getString("message"));
                        CommonUtilities.showDialog(this, "", message, 1, Typeface.NORMAL);
                    }
                } else {
                    if(Build.VERSION.SDK_INT >=24){
                        message = "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                        CommonUtilities.showSnack(parent, message);
                    }
                    else {
                        message = "" + Html.fromHtml(jobj.getString("message"));
                        CommonUtilities.showSnack(parent, message);
                    }

                    reply_here.setText("");
                    // The TimerTask runs on the Timer's own thread three seconds after the success
                    // snackbar, calls finish and then cancels the timer.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                            timer.cancel();
                        }
                    }, 3000);                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReport(this, service, params, output, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, which adds the animation. action_home finishes this
        // activity, then opens the dashboard with CLEAR_TOP only, without NEW_TASK.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_home:
                finish();
                Intent dashboard_intent = new Intent(CommentListDiscussion.this,NewDashboard.class);
                dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard_intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
