/*
 * Lets the user set a new password for one linked account chosen on the previous screen. onCreate
 * reads the chosen position and the serialized account and logo lists from the launching intent,
 * fills linear_scroll with logo rows and keeps the submit button disabled until the first password
 * field has text. A tap on the button validates both fields, then executeQuery posts the account's
 * beta_id and the trimmed password through CallAddr. getWebResponse receives the reply, shows the
 * server message and closes the screen on success. While the screen is resumed, a registered
 * receiver turns a matching broadcast into a hidden loader and a connection snackbar.
 */
package com.TalviMex.android.GATE.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordOTP extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    LinearLayout linear_scroll;
    RelativeLayout parent;
    EditText change_password_edit, re_change_password_edit;
    Button dialog_pos_btn;
    /**
     * Rebuilt by each executeQuery call and read again by getWebResponse when it sends an error
     * report, so it holds the last submitted request.
     */
    FormBody.Builder params;
    TextView text_auto_change, text_change_password;
    /**
     * Index into list of the account chosen on LinkingAccountScreen; it stays 0 when the intent
     * has no position extra.
     */
    int position;
    /**
     * list holds LinkingAccountBean items; listLogo items are passed straight to Glide as logo
     * sources.
     */
    List list;
    List listLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_otp);

        // The paid checks below read list, so the launcher must supply position together with list
        // and listLogo.
        if (getIntent().hasExtra("position")) {
            position = getIntent().getExtras().getInt("position");
            list = (List) getIntent().getSerializableExtra("list");
            listLogo = (List) getIntent().getSerializableExtra("listLogo");
        }

        text_change_password = (TextView) findViewById(R.id.text_change_password);
        text_auto_change = (TextView) findViewById(R.id.text_auto_change);
        linear_scroll = (LinearLayout) findViewById(R.id.linear_scroll);

        parent = (RelativeLayout) findViewById(R.id.parent);
        change_password_edit = (EditText) findViewById(R.id.change_password_edit);
        re_change_password_edit = (EditText) findViewById(R.id.re_change_password_edit);
        dialog_pos_btn = (Button) findViewById(R.id.dialog_pos_btn);
        dialog_pos_btn.setOnClickListener(this);
        // Starts disabled; GenericTextWatcher enables it once change_password_edit has text.
        posBtnEnableDisable(0);

        // A paid account shows only its own logo; otherwise all linked logos are listed
        if(((LinkingAccountBean)list.get(position)).getPaid()==1){
            callViewContainer(position);
        }else {

            // Adds one row per entry in listLogo, not only for the chosen account; three logos
            // give three rows.
            for (int i=0;i<listLogo.size();i++){

                CommonUtilities._Log(CommonUtilities.logs.e,"change_password_edit ","position "+position+" listLogo.size() "+listLogo.size());

                callViewContainerLogo(i);
            }
        }


        if(((LinkingAccountBean)list.get(position)).getPaid()==1){
            text_auto_change.setText("This will reset the password of below account.");
        }else {
            text_auto_change.setText("This will reset the password for all your Example related accounts");
        }

        CommonUtilities.setTypeface(this, text_change_password, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(this, text_auto_change, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, change_password_edit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, re_change_password_edit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(this, dialog_pos_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        change_password_edit.addTextChangedListener(new GenericTextWatcher());
    }

    /**
     * 0 gives a disabled grey button with black text; any other value enables it with the drawable
     * background and white text.
     */
    private void posBtnEnableDisable(int i) {
        if (i == 0) {
            dialog_pos_btn.setEnabled(false);
            dialog_pos_btn.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
            dialog_pos_btn.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            dialog_pos_btn.setEnabled(true);
            dialog_pos_btn.setBackground(ContextCompat.getDrawable(this, R.drawable.submit_buttonstates5));
            dialog_pos_btn.setTextColor(ContextCompat.getColor(this, R.color.white));
        }

    }
    class GenericTextWatcher implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Uses the raw, untrimmed length, so a single space enables the button; onClick trims
            // before checking and rejects such input with the new_pwd message.
            if(s.length()>0){
                posBtnEnableDisable(1);
            }else {
                posBtnEnableDisable(0);
            }


        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    }

    /**
     * Reacts only to broadcasts whose action equals the connection message string, hiding any
     * loading dialog and showing the snackbar on parent.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.showSnackIcon(parent, "Please check your internet connection.");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the receiver only fires while this screen is
        // in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; that exception is logged
        // and ignored.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the logo of the account at index i from list, while callViewContainerLogo loads
     * listLogo entries; both append to linear_scroll.
     */
    private void callViewContainer(int i) {
        View v = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView centre_logo_change = (ImageView) v.findViewById(R.id.centre_logo_change);

        Glide.with(this).load(((LinkingAccountBean) list.get(i)).getLogo()).into(centre_logo_change);
        linear_scroll.addView(v);
    }

    private void callViewContainerLogo(int i) {
        View v = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView centre_logo_change = (ImageView) v.findViewById(R.id.centre_logo_change);

        Glide.with(this).load(listLogo.get(i)).into(centre_logo_change);
        linear_scroll.addView(v);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.dialog_pos_btn) {
            CommonUtilities.hideKeyboard(this);
            // Checks run in order and stop at the first failure, focusing the field at fault:
            // empty new password, under 6 trimmed characters, empty confirmation, mismatch. For
            // example "abc12" fails the length check, while "abc123" and " abc123 " match because
            // both are trimmed.
            if (change_password_edit.getText().toString().trim().length() == 0) {
                CommonUtilities.showSnack(parent, getString(R.string.new_pwd));
                change_password_edit.requestFocus();
            }
            else
            if (change_password_edit.getText().toString().trim().length() < 6) {
                change_password_edit.requestFocus();
                CommonUtilities.showSnack(parent, "Password must be at least 6 characters long.");
            } else if (re_change_password_edit.getText().toString().trim().length() == 0) {
                re_change_password_edit.requestFocus();
                CommonUtilities.showSnack(parent, getString(R.string.confirm_pwd));
            } else if (!change_password_edit.getText().toString().trim().equals(re_change_password_edit.getText().toString().trim())) {
                re_change_password_edit.requestFocus();
                CommonUtilities.showSnack(parent, "Please check confirmed password");
            } else {
                // executeQuery repeats this connectivity check before sending.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    executeQuery();
                } else {
                    CommonUtilities.showSnackIcon(parent, "Please check your internet connection.");
                }
            }
        }
    }

    private void executeQuery() {
        CommonUtilities.hideKeyboard(this);

        // A new builder per submit keeps a retry from adding the fields twice.
        params = new FormBody.Builder();
        // Only the chosen account's beta_id is sent, whichever logos the screen listed.
        params.add("beta_id", ((LinkingAccountBean) list.get(position)).getBeta_id());
        params.add("password", change_password_edit.getText().toString().trim());


        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The loader is shown after the request starts and is hidden again in getWebResponse.
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/change_password", params, CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD, this).execute();
            CommonUtilities.showLoading(this, "Loading...", null, false);
        } else
            CommonUtilities.showSnackIcon(parent, "Please check your internet connection.");

    }


    @Override
    public void getWebResponse(String outPut, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        // An empty reply gets a generic snackbar and is not parsed.
        if (outPut.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Something went wrong");
        } else {
            switch (serviceType) {
                case CHANGEPASSWORD: {
                    try {
                        JSONObject obj = new JSONObject(outPut);
                        // success 0 shows the message in a plain dialog and leaves the screen open
                        // for another try; any other value renders the message as HTML, and that
                        // dialog's button dismisses the shared dialog and finishes the activity.
                        if (obj.getInt("success") == 0) {
                            CommonUtilities.showDialog(this, "", obj.getString("message"));
                        } else {

                            CommonUtilities.showDialog(this, "", Html.fromHtml(obj.getString("message")) + "", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    if (CommonUtilities.dialog != null) {
                                        CommonUtilities.dialog.dismiss();
                                    }
                                    finish();

                                }
                            }, 1, 0);

                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks success or message triggers an error
                        // report carrying the request params and raw output; other exceptions are
                        // only logged.
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "ChangePasswordOTP ", "Exception " + e.toString());
                        CommonUtilities.sendErrorReport(this, serviceType, params, outPut, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "ChangePasswordOTP ", "Exception " + e.toString());

                    }
                }
                // CHANGEPASSWORD is the only service type handled here; replies of any other type
                // are ignored after the loader is hidden.
                break;
            }
        }
    }
}
