/*
 * Collects a feedback subject and description, rejects blank input, and posts the text with the
 * user id, app version and platform to the feedback endpoint through CallAddr. The request passes
 * this activity as its listener with POST_FEEDBACK, so the reply comes back through
 * getWebResponse. While the request runs, the form is hidden behind a loading indicator, and
 * getWebResponse restores it before showing the server's message in a dialog. A broadcast
 * receiver, registered only between onResume and onPause, takes down the loader when a no-network
 * broadcast arrives. The optional "app_in_bg" extra decides whether leaving the screen returns to
 * NewDashboard or simply pops this activity.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult{
    /**
     * _email is bound to the cfe_subject field, and its text is posted under the "subject" key.
     */
    EditText _description,_email;
    Button submit;
    Toolbar toolbar;
    FormBody.Builder postParameters;
    /**
     * email_text keeps the trimmed subject from the last submit; userId is read from shared
     * preferences in onCreate and sent as user_id.
     */
    String email_text="",userId;
    RelativeLayout parent;
    /**
     * Defaults to true, so back does a normal pop unless the launching intent explicitly passes
     * app_in_bg=false.
     */
    boolean isAppinBg=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        // Views must be bound here before the submit click listener and the description touch
        // listener are attached below, or those calls would hit null fields.
        init();

        // Any exception while reading the extras is printed and ignored, and isAppinBg keeps its
        // default.
        try{
            if(getIntent().getExtras()!=null){
                if(getIntent().getExtras().containsKey("app_in_bg")){
                    isAppinBg=getIntent().getExtras().getBoolean("app_in_bg");

                    // Notifications are cleared only when the app_in_bg extra is present.
                    FcmMessageHandler.clearNotifications();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        submit.setOnClickListener(this);

        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Feedback");

        userId= SharedPrefManager.getPrefVal(this, "user_id");

        // While a finger is down on the description, ancestor views are told not to intercept the
        // gesture, so the text field keeps it; returning false still lets the EditText handle the
        // event itself.
        _description.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(v.getId() == R.id.cfe_description)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits, so ACTION_UP is recognised even
                    // for multi-touch events; on release the parent may intercept again.
                    if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
                    {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    private void init() {
        submit=findViewById(R.id.submitFeedback);
        CommonUtilities.setTypeface(this,submit,CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        _email=findViewById(R.id.cfe_subject);
        _description=findViewById(R.id.cfe_description);
        parent=findViewById(R.id.feedback_pg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submitFeedback:
                // The subject is checked before the description, and trim() makes whitespace-only
                // text count as empty, e.g. "   " trims to length 0. Each failure shows a snackbar
                // and returns before any request is built.
                if(_email.getText().toString().trim().length()==0) {
                    CommonUtilities.showSnack(parent,getString(R.string.write_subject));
                    return;
                }
                if(_description.getText().toString().trim().length()==0) {
                    CommonUtilities.showSnack(parent,getString(R.string.desc_views));
                    return;
                }

                email_text=_email.getText().toString().trim();
                String description=_description.getText().toString().trim();

                // A fresh builder is made per submit so repeated taps do not pile up fields. It is
                // kept in a field because the JSON error path in getWebResponse passes it to
                // sendErrorReport.
                postParameters=new FormBody.Builder();
                postParameters.add("user_id",userId);
                postParameters.add("subject",email_text);
                postParameters.add("app_name","TCY");
                // The version is "name(code)"; versionName "2.1" with versionCode 15 gives
                // "2.1(15)".
                postParameters.add("app_version",CommonUtilities.
                        getPackageInfo(this).versionName+
                        "("+
                        CommonUtilities.getPackageInfo(this).versionCode+
                        ")"
                );
                postParameters.add("comment",description);
                postParameters.add("platform","android");
                CommonUtilities.hideKeyboard(this);
                // This only writes a log line; the actual request uses postParameters.
                CommonUtilities._Log(CommonUtilities.logs.e,"url",
                        CommonUtilities.getDomainOneUrl(this)+
                                "/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback"+
                                "username="+email_text+"app_name= TCY"+
                                "app_version= "
                        +CommonUtilities.getPackageInfo(this).versionName
                        +"("+CommonUtilities.getPackageInfo(this).versionCode
                        +")"+"comment= "+description
                );
                // Online: the form is hidden and a loader shown, and they stay that way until
                // getWebResponse or the no-network receiver restores the form. Offline: no request
                // is made and only the no-network notice appears.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(this, "Loading...", null, false);
                    CallAddr service_feedback = new CallAddr(this, CommonUtilities.getDomainOneUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback" , postParameters, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, this);
                    service_feedback.execute();
                } else {
                    //No internet
                    CommonUtilities.noNetwork(parent);
                }

            break;
        }
    }

    /**
     * Handles an intent whose action equals the filter string registered in onResume by dropping
     * the loader, re-showing the form and posting the no-network notice.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits delivery to the time the
        // activity is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the failure is caught and printed.
        try{
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onBackPressed() {
        CommonUtilities.hideKeyboard(this);
        View focus=getCurrentFocus();
        if(focus!=null){
            // The soft keyboard is also dismissed through the focused view's window token, so it
            // closes even when hideKeyboard did not close it.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }

        // When launched with app_in_bg=false, back starts NewDashboard with CLEAR_TOP|SINGLE_TOP,
        // which reuses an existing dashboard and drops the activities above it, then finishes this
        // one.
        if (!isAppinBg) {
            Intent intent = new Intent(Feedback.this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            case POST_FEEDBACK:
                // The form is restored and the loader hidden before the result is inspected, so
                // the screen recovers on every outcome of this service type.
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();

                // An empty body counts as a failure and only shows a retry snackbar.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(parent,"An error occurred! Please try again.");
                } else {
                    try {
                        JSONObject resObj = new JSONObject(result);
                        // success 0 shows the message and keeps the form for another try. Any
                        // other value, e.g. {"success":1,"message":"Thanks"}, shows a dialog whose
                        // button dismisses the shared dialog and finishes the activity.
                        switch (resObj.getInt("success")) {
                            case 0:
                                // Html.fromHtml(String, int) exists from API 24; older devices use
                                // the single-argument form. The decoded Spanned is turned into
                                // plain text by string concatenation.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    CommonUtilities.showDialog(this, "", ""+ Html.fromHtml(resObj.getString("message"),Html.FROM_HTML_MODE_LEGACY ), 1, 0);
                                }else{
                                    CommonUtilities.showDialog(this, "",""+ Html.fromHtml(resObj.getString("message")), 1, 0);
                                }
                                break;
                            default:
                                if (Build.VERSION.SDK_INT >= 24) {
                                    CommonUtilities.showDialog(this, "", ""+Html.fromHtml(resObj.getString("message").toString(), Html.FROM_HTML_MODE_LEGACY), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(CommonUtilities.dialog!=null)
                                            {
                                                CommonUtilities.dialog.dismiss();
                                            }
                                            Feedback.this.finish();
                                        }
                                    }, 1, 0);
                                }else{
                                    CommonUtilities.showDialog(this, "", ""+Html.fromHtml(resObj.getString("message")), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(CommonUtilities.dialog!=null)
                                            {
                                                CommonUtilities.dialog.dismiss();
                                            }
                                            Feedback.this.finish();
                                        }
                                    }, 1, 0);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        // A JSONException (unparseable body or missing "success"/"message") is
                        // reported with the sent parameters and raw result, and a retry snackbar
                        // is shown. Other exceptions are only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, postParameters, result, e);
                        CommonUtilities.showSnack(parent,"An error occurred! Please try again.");
                    } catch(Exception e){
                        e.printStackTrace();
                    }

                }
                break;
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
        switch (item.getItemId()){
            // Up navigation goes through onBackPressed, so it follows the same app_in_bg routing.
            case android.R.id.home:{
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
            // Home opens the dashboard with CLEAR_TOP|SINGLE_TOP; this activity is not finished
            // explicitly here.
            case (R.id.action_home):{
                CommonUtilities.hideKeyboard(this);
                Intent intent = new Intent(Feedback.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }
}
