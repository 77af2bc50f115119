/*
 * Lets a signed-in user change their password. onCreate reads the stored password from the first
 * row of the local user_detail table. onClick checks the three fields against it and posts a form
 * to the change_pass endpoint through CallAddr, and getWebResponse handles the JSON reply. On
 * success the new password is written to shared preferences and to user_detail, the fields are
 * cleared, and tapping the confirmation dialog finishes the activity. A broadcast receiver,
 * registered only between onResume and onPause, hides the loader and shows the no-network view
 * when its action arrives.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the submit button and as the OnWebServiceResult callback that
 * CallAddr reports to.
 */
public class ChangePassword extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult{

    CoordinatorLayout container;
    LinearLayout change_pwd_page;
    Button submit;
    TextView texterror;
    EditText current_pwd, new_pwd,cnfrm_pwd;

    /**
     * Holds the form last built in onClick; getWebResponse passes it to sendErrorReport so a parse
     * failure is reported with the request that caused it.
     */
    FormBody.Builder params;
    CallAddr changepassword;
    Toolbar toolbar;

    DBHelper dbhelper;

    /**
     * Stored password read in onCreate; it is what the typed current password must equal, and it
     * is also the value sent as o_pass.
     */
    String current_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_passwrd);
        change_pwd_page = findViewById(R.id.change_pwd_page);
        dbhelper = CommonUtilities.getDBObject(this);
        container = findViewById(R.id.container);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String[] col ={"user_name","password"};
        // Only the first row is read and getString(1) is the password because of the order in col;
        // the code expects user_detail to hold at least one row.
        Cursor c = dbhelper.getTableRecords("user_detail",col,null,null);
        c.moveToFirst();
        current_password = c.getString(1);
        c.close();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));

        current_pwd = findViewById(R.id.current_pwd);
        new_pwd = findViewById(R.id.new_pwd);
        cnfrm_pwd = findViewById(R.id.cnfrm_pwd);

        submit = findViewById(R.id.submit);
        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        texterror = findViewById(R.id.texterror);
        CommonUtilities.setTypeface(this, texterror, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        CommonUtilities.setTypeface(this, new_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, current_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, cnfrm_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // setPadding takes raw pixels, not dp.
        new_pwd.setPadding(10,10,10,10);
        current_pwd.setPadding(10,10,10,10);
        cnfrm_pwd.setPadding(10,10,10,10);

        submit.setOnClickListener(this);
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service) {
        // The loader shown in onClick is hidden first, whatever the outcome.
        CommonUtilities.hideLoading();
        if (!output.toString().isEmpty()) {
            switch (service) {
                case CHANGEPASSWORD:
                    // Returns without touching views or storage if the activity is already
                    // finishing, for example when the user left while the request was running.
                    if(isFinishing()){
                        return;
                    }
                    try {
                        JSONObject jObj = new JSONObject(output);
                        String message;
                        int status;
                        status = jObj.getInt("success");
                        // success equal to 1 means the change was accepted; any other value shows
                        // the server message in an Information dialog and keeps the fields as
                        // typed.
                        if (status==1) {
                            // The Html.fromHtml overload with a mode flag exists from API 24;
                            // older devices use the one-argument form. Both branches show the same
                            // dialog, whose button dismisses it and finishes the activity.
                            if(Build.VERSION.SDK_INT >=24){
                                message = "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                                CommonUtilities.showDialog(this, "", message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (CommonUtilities.dialog != null) {
                                            CommonUtilities.dialog.dismiss();
                                        }
                                        finish();
                                    }
                                }, 1, Typeface.NORMAL);
                            }
                            else {
                                message = "" + Html.fromHtml(jObj.getString("message"));
                                CommonUtilities.showDialog(this, "", message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (CommonUtilities.dialog != null) {
                                            CommonUtilities.dialog.dismiss();
                                        }
                                        finish();
                                    }
                                }, 1, Typeface.NORMAL);
                            }
                            // Runs as soon as showDialog returns, before the user taps, so storage
                            // is updated even if the dialog is never acknowledged. new_pwd must be
                            // read here, before the fields are cleared below.
                            SharedPrefManager.setPrefVal(this, "password", new_pwd.getText().toString().trim());

                            //storing data to DB too
                            ContentValues cValues = new ContentValues();
                            cValues.put("password", new_pwd.getText().toString().trim());
                            // The row is matched by the user_id held in shared preferences, while
                            // onCreate read the first row without a filter.
                            dbhelper.updateRecords("user_detail",cValues,"user_id = '" + SharedPrefManager.getPrefVal(ChangePassword.this,"user_id") + "'",null);

                            current_pwd.setText("");
                            new_pwd.setText("");
                            cnfrm_pwd.setText("");

                        } else {
                            if(Build.VERSION.SDK_INT >=24){
                                message = "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY);
                                CommonUtilities.showDialog(this, "Information", message, 1, Typeface.NORMAL);
                            }
                            else {
                                message = "" + Html.fromHtml(jObj.getString("message"));
                                CommonUtilities.showDialog(this, "Information", message, 1, Typeface.NORMAL);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service, params, output, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            CommonUtilities.showSnack(change_pwd_page, "An error occurred! Please try again.");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submit){
            CommonUtilities.hideKeyboard(this);
            CommonUtilities._Log(CommonUtilities.logs.e, "length", "= " + current_pwd.getText().toString().trim().length());
            if (current_pwd.getText().toString().trim().length() == 0) {
                current_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.current_pwd));
            }
            else if (new_pwd.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(container, getString(R.string.new_pwd));
                new_pwd.requestFocus();
            }
            else if (new_pwd.getText().toString().trim().length() < 6) {
                new_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.pwd_greater_than5));
            }
            else if (cnfrm_pwd.getText().toString().trim().length() == 0) {
                cnfrm_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.confirm_pwd));
            }
            else if(!current_pwd.getText().toString().trim().equals(current_password)){
                current_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.pwd_not_match));
            }
            else if (!new_pwd.getText().toString().trim().equals(cnfrm_pwd.getText().toString().trim())) {
                cnfrm_pwd.requestFocus();
                CommonUtilities.showSnack(container, getString(R.string.new_confirm_does_nt_match));
            }
            else if(new_pwd.getText().toString().trim().equals(current_password)){
                new_pwd.requestFocus();
                CommonUtilities.showSnack(container,getString(R.string.new_pwd_diff));
            }
            else {
                CommonUtilities.hideKeyboard(this);
                // A fresh builder for each submit, kept in params for error reporting.
                params = new FormBody.Builder();
                params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
                // Sends the stored password; once the checks above pass it equals the trimmed
                // value the user typed.
                params.add("o_pass", current_password);
                params.add("c_pass", new_pwd.getText().toString().trim());
                params.add("platform", "mobile");

                CommonUtilities._Log(CommonUtilities.logs.e, "chnge pass", "o_pass and c_pass set");

                // The request starts only when NetworkStatus reports a connection; the loader is
                // shown after execute and hidden again by getWebResponse or the receiver.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    changepassword = new CallAddr(
                            this,
                            CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/change_pass",
                            params,
                            CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD,
                            this);
                    changepassword.execute();
                    CommonUtilities.showLoading(this, "Loading...", null, false);
                } else {
                    CommonUtilities.noNetwork(change_pwd_page);
                }
            }
        }
    }

    /**
     * Matches a broadcast whose action is the literal message text; it hides any loader and shows
     * the no-network view on change_pwd_page.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(change_pwd_page);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while the activity is paused are not
        // received.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            unregisterReceiver(receiver);
        } catch ( Exception e) {
            e.printStackTrace();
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
        switch (item.getItemId()) {
            case android.R.id.home:
                CommonUtilities.hideKeyboard(this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                CommonUtilities.hideKeyboard(this);

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent dashboard_intent = new Intent(ChangePassword.this,NewDashboard.class);
                dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard_intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
