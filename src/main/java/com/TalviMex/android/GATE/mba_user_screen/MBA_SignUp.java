/*
 * Runs the first sign-up step: the user enters a name, email, mobile number and password,
 * validationCheck screens them in a fixed order, and onClick posts them as a form to the signup
 * endpoint through CallAddr with this activity as the result listener. getWebResponse receives the
 * reply; on success it stores the account in shared preferences and the user_detail table, then
 * opens MBA_OTP and clears the form. The sent values are kept in static fields between the request
 * and the reply. A broadcast receiver, registered only while the activity is resumed, hides the
 * loader and shows a no-network notice.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.customviews.ShowHidePasswordEditText;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONObject;

public class MBA_SignUp extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button sign_up;
    EditText name, email, mobile;
    ShowHidePasswordEditText password;
    /**
     * Static, so they outlive this instance; onClick sets them just before the request and
     * getWebResponse reads them back for the stored name, user name and password.
     */
    public static String u_name, e_mail, passw, mob, countryCode_str;

    RelativeLayout parent;
    CallAddr signup_service;
    /**
     * Kept as a field so a reply that fails to parse can be sent to sendErrorReport together with
     * the form that produced it.
     */
    FormBody.Builder postParameters;
    TextView mba_text;
    private DBHelper dbhelper;
    /**
     * Read once in onCreate from the lat_lng preference and posted unchanged as the latlng form
     * field.
     */
    private String latlng;

    /**
     * save_back and lastActivity come from the launching intent and are handed on untouched to
     * MBA_OTP; they stay false and 0 when the intent lacks those extras.
     */
    boolean save_back = false;
    int lastActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mba_signup);
        dbhelper = CommonUtilities.getDBObject(this);
        if (getIntent().hasExtra("save_back"))
            save_back = getIntent().getExtras().getBoolean("save_back", false);
        if (getIntent().hasExtra("lastActivity"))
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        parent = (RelativeLayout) findViewById(R.id.parent);
        sign_up = (Button) findViewById(R.id.sign_up);
        mba_text = (TextView) findViewById(R.id.mba_text);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        mobile = (EditText) findViewById(R.id.mobile);
        password = (ShowHidePasswordEditText) findViewById(R.id.password);

        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Each text change installs a single 10-character LengthFilter, replacing any
                // filters the field had, so input past 10 characters is dropped from then on.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(10);
                mobile.setFilters(FilterArray);
            }
        });

        // Latitude and longitude of the user
        latlng = SharedPrefManager.getPrefVal(this, "lat_lng");

        // Setting Typefaces
        CommonUtilities.setTypeface(this, mba_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, email, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, mobile, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, password, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, sign_up, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        sign_up.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter's action is the notice text itself, so only broadcasts sent with exactly that
        // action string reach the receiver; it is registered here and removed in onPause to match
        // the resumed lifetime.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Signup step1");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Caught because unregisterReceiver throws when the receiver is not registered, which
        // would otherwise crash the pause.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the loader shown by onClick so a request lost to a dropped connection does not
            // leave the screen blocked.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    /**
     * Checks the name, then the email, then the mobile, then the password; the first failure
     * focuses its field, shows its message and returns false, so only one message appears per tap.
     */
    private boolean validationCheck() {
        if (name.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg1);
            name.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        }

        if (email.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg2);
            email.requestFocus();
            CommonUtilities.showSnackIcon(parent, msg);
            return false;
        }

        // Always true here because an empty email has already returned, so the mobile and password
        // checks below always run.
        if (email.getText().toString().trim().length() != 0) {
            String emailEntered = email.getText().toString().trim();
            // The pattern comes from the email_reg string resource, and matches() requires the
            // whole trimmed address to fit it, not just a part.
            Pattern pattern = Pattern.compile(getString(R.string.email_reg));
            Matcher matcher = pattern.matcher(emailEntered);
            if (!matcher.matches()) {
                String msg = getString(R.string.chkMsg7);
                email.requestFocus();
                CommonUtilities.showSnackIcon(parent, msg);
                return false;
            }

            if (mobile.getText().toString().length() == 0) {
                String msg = getString(R.string.chkMsg3);
                mobile.requestFocus();
                CommonUtilities.showSnackIcon(parent, msg);
                return false;
            }
            // A decimal point is refused with the same chkMsg8 message as a wrong length, for
            // example 98765.4321.
            if (mobile.getText().toString().trim().contains(".")) {
                String msg = getString(R.string.chkMsg8);
                mobile.requestFocus();
                CommonUtilities.showSnackIcon(parent, msg);
                return false;
            }

            // Both bounds are 10, so only exactly 10 characters after trimming pass; 9 or 11 fall
            // to the else branch.
            if (mobile.getText().toString().trim().length() >= 10 && mobile.getText().toString().trim().length() <= 10) {
            } else {
                String msg = getString(R.string.chkMsg8);
                mobile.requestFocus();
                CommonUtilities.showSnackIcon(parent, msg);
                return false;
            }

            if (password.getText().toString().length() == 0) {
                String msg = getString(R.string.chkMsg4);
                password.requestFocus();
                CommonUtilities.showSnackIcon(parent, msg);
                return false;
            }
            // Counts the untrimmed password, while onClick re-checks the trimmed length, so two
            // spaces, abc, two spaces (7 characters) passes here but is refused there with 3.
            if (password.getText().toString().length() < 6) {
                password.requestFocus();
                CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up:
                if (validationCheck()) {
                    // Splits on '@' and takes the text after the first one as parts[1]; it is
                    // compared with equals, so only text exactly equal to yopmail is refused.
                    String[] parts = email.getText().toString().trim().split("@");
                    String extension = parts[1];
                    if (extension.equals("yopmail")) {
                        CommonUtilities.showSnackIcon(parent, "Please enter another email address");
                    } else {
                        if (password.getText().toString().trim().length() < 6) {
                            CommonUtilities.showSnackIcon(parent, "Password should be minimum of 6 characters.");
                            password.requestFocus();
                        } else {
                            // Copied to the static fields before the request so getWebResponse can
                            // read what was sent.
                            e_mail = email.getText().toString().trim();
                            u_name = name.getText().toString().trim();
                            // The ISD code is fixed to +91; the same value is stored as
                            // country_code on success.
                            countryCode_str = "+91";
                            mob = mobile.getText().toString().trim();
                            // Written before the network check, so the mobile preference is saved
                            // even when no request is sent.
                            SharedPrefManager.setPrefVal(this, "mobile", mob);
                            passw = password.getText().toString().trim();

                            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                                postParameters = new FormBody.Builder();
                                postParameters.add("name", u_name);
                                postParameters.add("email", e_mail);
                                postParameters.add("isd_code", countryCode_str);
                                postParameters.add("mobile", mob);
                                postParameters.add("password", passw);
                                postParameters.add("device_id", CommonUtilities.deviceID(this));
                                // The referrer id, device token and location come from preferences
                                // saved elsewhere and are posted exactly as they are stored.
                                postParameters.add("refer_id", SharedPrefManager.getPrefVal(this, "id"));
                                postParameters.add("latlng", latlng);
                                postParameters.add("regId"
                                        , SharedPrefManager.getPrefVal(this, "gcmToken"));

                                // Set before the reply arrives, so temp_username holds the email
                                // even when sign-up is refused.
                                SharedPrefManager.setPrefVal(this, "temp_username", e_mail);
                                String signup_url = CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/signup";
                                // CallAddr gets this activity as both context and
                                // OnWebServiceResult listener and is tagged SIGNUP_SERVICE, the
                                // tag getWebResponse switches on.
                                signup_service = new CallAddr(this, signup_url, postParameters, CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE, this);
                                signup_service.execute();
                                // The loader appears after execute and is hidden either by
                                // getWebResponse or by the no-network receiver.
                                CommonUtilities.showLoading(this, "Loading...", null, false);
                            } else {
                                CommonUtilities.noNetwork(parent);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Acts only on the SIGNUP_SERVICE tag; any other tag passes through the switch with nothing
     * done beyond hiding the loader.
     */
    @Override
    public void getWebResponse(String resp, CommonUtilities.SERVICE_TYPE service_type_flag) {
        CommonUtilities.hideLoading();
        JSONObject response = null;
        // An empty reply gets a generic message and no error report, unlike a reply that fails to
        // parse.
        if (resp.toString().isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
        } else {
            switch (service_type_flag) {
                case SIGNUP_SERVICE:
                    try {
                        response = new JSONObject(resp);
                        // success 0 means the server refused; its message may hold HTML, so it is
                        // turned into plain text, using the mode flag on API 24 and newer where
                        // the one-argument form is deprecated.
                        if (response.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(response.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(response.getString("message")));
                            }
                        } else {
                            // Missing currency fields fall back to the rupee sign and type 1.
                            SharedPrefManager.setPrefVal(this, "currency_symbol",
                                    response.has("currency_symbol") ? response.getString("currency_symbol") : "₹");

                            SharedPrefManager.setIntPrefVal(this, "currency_type",
                                    response.has("currency_type") ? response.getInt("currency_type") : 1);
                            // getString throws when user_id is absent, which jumps to the catch
                            // below and skips the rest of the saving and the OTP screen.
                            SharedPrefManager.setPrefVal(this, "user_id", response.getString("user_id"));
                            // The mobile, email and password fields are read here and in the
                            // insert below before they are cleared at the end; clearing first
                            // would store empty strings.
                            SharedPrefManager.setPrefVal(this, "mobile_num", mobile.getText().toString().trim());
                            SharedPrefManager.setPrefVal(this, "country_code", "+91");
                            SharedPrefManager.setIntPrefVal(this, "version_key", CommonUtilities.getAppVersion(this));
                            SharedPrefManager.setPrefVal(this, "name_of_user", u_name);
                            SharedPrefManager.setPrefVal(this, "user_name", e_mail);
                            SharedPrefManager.setPrefVal(this, "password", passw);

                            // Runs before the insert so the user_detail row written below follows
                            // the clearing of earlier records.
                            dbhelper.deleteRecords("user_detail", null, null);

                            ContentValues content_values = new ContentValues();
                            content_values.put("user_id", response.getString("user_id"));
                            content_values.put("user_name", email.getText().toString().trim());
                            content_values.put("password", password.getText().toString().trim());
                            content_values.put("device_id", CommonUtilities.deviceID(this));
                            dbhelper.insertContentVals("user_detail", content_values);

                            // MBA_OTP receives save_back and lastActivity unchanged from this
                            // screen's own intent.
                            startActivity(new Intent(this, MBA_OTP.class).putExtra("save_back", save_back).putExtra("lastActivity", lastActivity));
                            name.setText("");
                            email.setText("");
                            mobile.setText("");
                            password.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse or missing-key failure is reported with the posted form and
                        // the raw reply; the user sees no message on this path.
                        CommonUtilities.sendErrorReport(this, service_type_flag, postParameters, resp, e);
                    }
                    break;
            }
        }
    }
}
