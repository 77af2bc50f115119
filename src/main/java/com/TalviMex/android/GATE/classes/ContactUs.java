/*
 * Shows a contact form, checks the name and a ten-character number, and posts them with the saved
 * user id and email to a contact endpoint. CallAddr runs the request and gets this activity as its
 * result listener, so the reply arrives in getWebResponse. A loading indicator is shown before the
 * call. It is hidden either in getWebResponse or by the broadcast receiver, which listens for a
 * no-connection broadcast only while the screen is resumed. A reply with success 0 hides the whole
 * form and shows the server message in no_item_text. Any other reply hides the inputs and button
 * and shows the message in msg.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    /**
     * Root layout; it anchors every snackbar and is hidden as a whole when the server reports
     * failure.
     */
    RelativeLayout parent;
    CustomTextviews email_1,email_2,email_3,no_item_text;
    CustomTextviews phone_1,phone_2;
    EditText contact_name, contact_number;
    Button submit_btn;
    /**
     * Kept as a field so that getWebResponse can attach the request it answers to an error report.
     */
    FormBody.Builder form;
    /**
     * Confirmation text, shown only after a successful submission.
     */
    TextView msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        msg=findViewById(R.id.msg);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        parent = findViewById(R.id.parent);
        email_1=findViewById(R.id.email_1);
        email_2=findViewById(R.id.email_2);
        email_3=findViewById(R.id.email_3);
        phone_1=findViewById(R.id.phone_1);
        phone_2=findViewById(R.id.phone_2);

        email_1.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        email_2.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        email_3.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);

        phone_1.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        phone_2.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);

        no_item_text = findViewById(R.id.no_item_text);

        contact_name = findViewById(R.id.contact_name);
        contact_number = findViewById(R.id.contact_number);


        // Prefill name and number from saved preferences so the user can submit without retyping
        // them.
        if (SharedPrefManager.getPrefVal(this, "name_of_user") != "") {
            contact_name.setText(SharedPrefManager.getPrefVal(this, "name_of_user"));
        }
        if (SharedPrefManager.getPrefVal(this, "mobile_num") != "") {
            contact_number.setText(SharedPrefManager.getPrefVal(this, "mobile_num"));
        }
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation hides the keyboard before leaving and slides the screen out to the
            // right.
            case android.R.id.home:
                CommonUtilities.hideKeyboard(ContactUs.this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // Home returns to the dashboard; CLEAR_TOP removes activities stacked above an
            // existing dashboard instead of adding another copy.
            case R.id.action_home:
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        // Both handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure. The name is trimmed, so "   " counts
        // as empty. The number is checked untrimmed and must have exactly 10 characters: a
        // 9-character entry passes the empty check but fails here with chkMsg8.
        if (v.getId() == submit_btn.getId()) {
            if (contact_name.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg1));
            } else if (contact_number.getText().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg3));
            } else if (contact_number.getText().length() != 10) {
                CommonUtilities.showSnack(parent, getString(R.string.chkMsg8));
            } else {
                CommonUtilities.hideKeyboard(ContactUs.this);
                sendData();
            }
        }

    }

    void sendData() {
        if(NetworkStatus.getInstance(ContactUs.this).isConnectedToInternet()) {
            // A fresh form is built on each submit, so the field always holds the last request
            // sent.
            form = new FormBody.Builder();
            form.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // Name and number are sent exactly as typed, without the trim used in validation.
            form.add("contact_name", contact_name.getText() + "");
            form.add("contact_number", contact_number.getText() + "");
            form.add("email",SharedPrefManager.getPrefVal(this, "email"));
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/contactus", form, CommonUtilities.SERVICE_TYPE.CONTACT_US, this);
            // The loading indicator is cleared in getWebResponse or in the no-connection receiver.
            CommonUtilities.showLoading(this, "Loading...", null, false);
            call.execute();
        } else {
            // Offline submissions show a snackbar and never start the loading indicator.
            CommonUtilities.noNetwork(parent);
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent action itself is the message text, the same string registered as the
            // filter in onResume.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a no-connection broadcast is handled
        // only while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so the exception is caught and
        // logged.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // Hidden first so that every branch below leaves the indicator cleared.
        CommonUtilities.hideLoading();
        // An empty result means the request produced no body, so only a retry snackbar is shown.
        if (result.toString().isEmpty()) {
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            try {
                JSONObject jobj = new JSONObject(result);
                // Failure replaces the whole form with the server's message.
                if (jobj.getInt("success") == 0) {
                    parent.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText(jobj.getString("message"));
                } else {
                    msg.setText(jobj.getString("message"));
                    msg.setVisibility(View.VISIBLE);

                    // On success the inputs and button are hidden, so the same details cannot be
                    // sent twice from this screen.
                    contact_name.setVisibility(View.GONE);
                    contact_number.setVisibility(View.GONE);
                    submit_btn.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                // Parse failures are reported together with the submitted form and the raw reply.
                CommonUtilities.sendErrorReport(this, type, form, result, e);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
