/*
 * Runs a verification-code step for one identity held in value, which is a mobile number or an
 * email address, together with isd_code and user_id read from the launching intent. When isd_code
 * is empty or "+91", codes are resent and checked through server endpoints. Any other isd_code
 * sends and resends codes through the phoneAuth helper, whose getFireBasePhoneVerification
 * callback posts a confirmed phone to mobile_verify_fcm. Every server reply comes back through
 * getWebResponse, keyed by SERVICE_TYPE. A successful check parses the accounts and logos, opens
 * ChangePasswordOTP or LinkingAccountScreen, and finishes. The change-number dialog and the
 * phone-auth callback can both rewrite value and isd_code, so later requests use the newest
 * identity.
 */
package com.TalviMex.android.GATE.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.OtpView;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonMobileEmailDialog;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.FireBasePhoneAuth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, web-result listener, phone-auth callback, change-number
 * dialog callback and OTP text callback, so every outcome comes back to the fields of this one
 * instance.
 */
public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, FireBasePhoneAuth.PhoneAuthCallBack, CommonMobileEmailDialog.MobileEmailCallBack, OtpView.OnTextChangedOTP {
    RelativeLayout parent;
    TextView text_otp, text_autoVerify, text_email_mobile, didnot_text, mobilenumber_text;
    EditText vcode;
    ImageView change_number;
    Button resend_pin;
    /**
     * value, isd_code and user_id start as empty strings, so the equalsIgnoreCase checks have a
     * value when the intent lacks the extras; an empty isd_code is the signal for the email flow
     * throughout.
     */
    String v_code="", user_id="", value="", isd_code="";
    boolean vflag=false;
    CallAddr verifyUser;
    FireBasePhoneAuth phoneAuth;
    /**
     * Rebuilt before each outgoing request; the catch blocks in getWebResponse pass it to
     * sendErrorReport as the request that went with the failing result.
     */
    FormBody.Builder param;
    /**
     * Created once and appended to by each successful verify response, then passed whole as a
     * Serializable extra to the next screen.
     */
    List<LinkingAccountBean> list=new ArrayList<>();
    /**
     * Raw list of the "image" strings from the response's logos array, replaced with a new
     * ArrayList on each successful response.
     */
    List listLogo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);

        // All three extras must be present; if any one is missing, none are read and the screen
        // runs with empty fields, which the rest of the code treats as the email flow.
        if(getIntent().hasExtra("user_id") && getIntent().hasExtra("value") && getIntent().hasExtra("isd_code"))
        {
            user_id=getIntent().getExtras().getString("user_id");
            value=getIntent().getExtras().getString("value");
            isd_code=getIntent().getExtras().getString("isd_code");
        }
        // Must be created before initializeViews, because initializeViews calls
        // checkFirebaseHitOrNot, which uses phoneAuth.
        phoneAuth=new FireBasePhoneAuth(this,this);
        initializeViews();
    }

    /*
    * initializeViews
    * methods to initialize views
    * */
    private void initializeViews() {
        parent = (RelativeLayout) findViewById(R.id.parent);
        text_otp = (TextView) findViewById(R.id.text_otp);
        text_autoVerify = (TextView) findViewById(R.id.text_autoVerify);
        text_email_mobile = (TextView) findViewById(R.id.text_email_mobile);
        didnot_text = (TextView) findViewById(R.id.didnot_text);
        mobilenumber_text = (TextView) findViewById(R.id.mobilenumber_text);
        vcode = (EditText) findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                CommonUtilities._Log(CommonUtilities.logs.e," onTextChanged ","count "+count+" charSequence "+charSequence.length()+" i "+i+" i1 "+i1);
                // Auto-submits when the text reaches exactly four characters: typing "1234"
                // triggers verifyUser on the fourth key. Pasting five characters jumps past 4 and
                // does not submit. Clearing the field with setText("") gives length 0, so the
                // clears done elsewhere never resubmit.
                if(charSequence.length()==4)
                {
                    // Reads the field again and trims it, so an entry such as " 123" counts as
                    // four characters here but is sent as "123".
                    String filled_code=vcode.getText().toString().trim();
                    CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                    verifyUser(filled_code);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        resend_pin = (Button) findViewById(R.id.resend_pin);
        resend_pin.setOnClickListener(this);
        change_number = (ImageView) findViewById(R.id.change_number);
        change_number.setOnClickListener(this);
        // Runs after the views are bound, because both calls write to text views and
        // checkFirebaseHitOrNot may show the loading overlay.
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();
        CommonUtilities.setTypeface(this, text_otp, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_email_mobile, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, mobilenumber_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, didnot_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, vcode, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, resend_pin, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    /*
    * showTextMobileOrEmail
    * methods to show text on textviews
    * */
    private void showTextMobileOrEmail() {
        // An empty isd_code selects the email wording. The second label joins isd_code and value
        // directly, so an email shows alone and a phone shows as, for example, "+1" + "5550100" =
        // "+15550100".
        if(isd_code.equalsIgnoreCase(""))
            text_email_mobile.setText("email address");
        else
            text_email_mobile.setText("mobile number");
        mobilenumber_text.setText(isd_code+value);
    }

    private void checkFirebaseHitOrNot() {
        CommonUtilities._Log(CommonUtilities.logs.e,"checkFirebaseHitOrNot ","isd_code "+isd_code+" value="+value);
        // Firebase phone auth is used only for non-Indian mobile numbers
        if(!isd_code.equalsIgnoreCase("") && !isd_code.equalsIgnoreCase("+91")) {
            // The loading overlay shown here stays up until getFireBasePhoneVerification hides it
            // when phoneAuth reports back.
            phoneAuth.sendVerificationCode(isd_code, value);
            CommonUtilities.showLoading(New_OTP_Screen.this, "Loading...",null,false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.change_number:
                // Clears any partly typed code before the dialog opens. The new identity chosen in
                // the dialog arrives later through getMobileEmailValue.
                if(vcode.getText().length()>0)
                    vcode.setText("");
                new CommonMobileEmailDialog(New_OTP_Screen.this,New_OTP_Screen.this).showDialogNewProcess();
                break;
            case R.id.resend_pin:
                // Uses the same condition as checkFirebaseHitOrNot with the sides swapped. Email
                // or "+91" goes to the server resend; any other code resends through phoneAuth,
                // whose result comes back through getFireBasePhoneVerification.
                if(isd_code.equalsIgnoreCase("+91") || isd_code.equalsIgnoreCase(""))
                {
                    resend_code();
                }else
                {
                    phoneAuth.resendVerificationCode(isd_code,value);
                    CommonUtilities.showLoading(New_OTP_Screen.this, "Loading...",null,false);
                }
                break;
        }
    }

    /**
     * Resend verification code.
     **/
    void resend_code() {
        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        // Offline, only the no-network message is shown: no request is built and no loading
        // overlay appears.
        if (NetworkStatus.getInstance(New_OTP_Screen.this).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", user_id);
            param.add("phone", value);
            param.add("isd_code", isd_code);
            // The reply reaches getWebResponse tagged SEND_VERIFICATION_CODE. The loading overlay
            // is shown just before execute so the hideLoading in that branch pairs with it.
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/send_code", param, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, this);
            CommonUtilities.showLoading(New_OTP_Screen.this, "Loading...",null,false);
            callAddr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Returns true for every item, so all menu selections are consumed here; only the home
        // item finishes the screen.
        if(id == android.R.id.home)
        {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered; catching it keeps onPause
        // from crashing.
        try
        {
            unregisterReceiver(receiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause. The filter's action string is
        // the same literal that onReceive checks.
        registerReceiver(receiver,new IntentFilter("Please check your internet connection."));
        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("Please check your internet connection."))
            {
                // When the change-number dialog is open, the message also goes to the dialog's own
                // view. Loading is hidden and the main-screen no-network message is shown either
                // way.
                if(CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Please check your internet connection.");
                }
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
        // An empty result skips all parsing and falls through to the generic error message at the
        // end.
        if (!result.equalsIgnoreCase("") && !result.isEmpty()) {
            switch (type) {
                case SEND_VERIFICATION_CODE:
                    if(CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                        CommonUtilities.hideLoading();
                    }else
                    {
                        CommonUtilities.hideLoading();
                    }
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // A success value of 0 means the send failed. The server message is
                        // rendered from HTML to plain text, using the flags overload on API 24 and
                        // up and the one-argument form below that. + "" turns the Spanned into a
                        // String. The message goes to the dialog when it is open, otherwise to the
                        // main screen.
                        if (resultObj.getInt("success") == 0)
                        {
                            if(CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, Html.fromHtml(resultObj.getString("message"), 0) + "");
                                } else {
                                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, Html.fromHtml(resultObj.getString("message"))+"");
                                }
                            }else
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showSnackIcon(parent, Html.fromHtml(resultObj.getString("message"), 0) + "");
                                } else {
                                    CommonUtilities.showSnackIcon(parent, Html.fromHtml(resultObj.getString("message"))+"");
                                }
                            }

                        }
                        else
                        {
                            // On success the dialog is closed and the label is refreshed from the
                            // current isd_code and value.
                            if(CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
                                CommonMobileEmailDialog.dialog.dismiss();
                            mobilenumber_text.setText(isd_code+value);
                            CommonUtilities.showSnack(parent, "Code Resent Successfully");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    }
                    CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                    break;
                case VERIFY_CODE:
                    CommonUtilities.hideLoading();
                    try {
                            // The code box is cleared before parsing so it is empty whatever the
                            // outcome. The clear gives length 0, which does not resubmit.
                            vcode.setText("");
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.getInt("success") == 0){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtilities.showSnackIcon(parent, Html.fromHtml(resultObj.getString("message"), 0) + "");
                                } else {
                                    CommonUtilities.showSnackIcon(parent, Html.fromHtml(resultObj.getString("message"))+"");
                                }
                            }
                            else {
                                // Each entry of logos must be an object with an "image" string. A
                                // missing array or key throws JSONException, which is caught below
                                // and reported.
                                JSONArray array = resultObj.getJSONArray("logos");
                                listLogo = new ArrayList<>();
                                for (int index = 0; index < array.length(); index++) {
                                    JSONObject json_data = array.getJSONObject(index);
                                    String logo = json_data.getString("image");
                                    listLogo.add(logo);
                                }

                                // Each details entry needs username, name, logo, beta_id and an
                                // int paid. A missing key throws partway through the loop, after
                                // which earlier entries are already in list.
                                JSONArray array_details = resultObj.getJSONArray("details");
                                for (int index = 0; index < array_details.length(); index++) {
                                    LinkingAccountBean linkingAccountBean = new LinkingAccountBean();
                                    JSONObject jsonObject1 = array_details.getJSONObject(index);
                                    String username = jsonObject1.getString("username");
                                    String name = jsonObject1.getString("name");
                                    String logo = jsonObject1.getString("logo");
                                    String member_id = jsonObject1.getString("beta_id");
                                    int paid = jsonObject1.getInt("paid");
                                    linkingAccountBean.setUsername(username);
                                    linkingAccountBean.setName(name);
                                    linkingAccountBean.setLogo(logo);
                                    linkingAccountBean.setBeta_id(member_id);
                                    linkingAccountBean.setPaid(paid);
                                    list.add(linkingAccountBean);
                                }

                                // Exactly one account goes straight to ChangePasswordOTP at
                                // position 0. Any other count, including zero, goes to
                                // LinkingAccountScreen. For example, three details entries open
                                // the linking screen.
                                if (array_details.length() == 1) {
                                    Intent intent = new Intent(New_OTP_Screen.this, ChangePasswordOTP.class);
                                    intent.putExtra("position", 0);
                                    // The casts succeed because both lists are ArrayList
                                    // instances, which implement Serializable.
                                    intent.putExtra("list", (Serializable) list);
                                    intent.putExtra("listLogo", (Serializable) listLogo);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(New_OTP_Screen.this, LinkingAccountScreen.class);
                                    intent.putExtra("value", value); // value can be mobile number or email
                                    intent.putExtra("list", (Serializable) list);
                                    intent.putExtra("listLogo", (Serializable) listLogo);
                                    startActivity(intent);
                                }
                                // Finishing after startActivity removes this screen from the back
                                // stack, so Back does not return to code entry.
                                finish();
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                    break;

                // Parses exactly as VERIFY_CODE does, but without clearing the code box;
                // getFireBasePhoneVerification already cleared it before this request was sent.
                case MOBILE_VERIFY_FCM:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        if (resultObj.getInt("success") == 0){
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(resultObj.getString("message"), 0) + "");
                            } else {
                                CommonUtilities.showSnackIcon(parent, Html.fromHtml(resultObj.getString("message"))+"");
                            }
                        }else
                        {
                            // Same logos-then-details parsing as the VERIFY_CODE branch, with the
                            // same failure behaviour on missing keys.
                            JSONArray array = resultObj.getJSONArray("logos");
                            listLogo = new ArrayList<>();
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject json_data = array.getJSONObject(index);
                                String logo = json_data.getString("image");
                                listLogo.add(logo);
                            }

                            JSONArray array_details = resultObj.getJSONArray("details");
                            for (int index = 0; index < array_details.length(); index++) {
                                LinkingAccountBean linkingAccountBean = new LinkingAccountBean();
                                JSONObject jsonObject1 = array_details.getJSONObject(index);
                                String username = jsonObject1.getString("username");
                                String name = jsonObject1.getString("name");
                                String logo = jsonObject1.getString("logo");
                                String member_id = jsonObject1.getString("beta_id");
                                int paid = jsonObject1.getInt("paid");
                                linkingAccountBean.setUsername(username);
                                linkingAccountBean.setName(name);
                                linkingAccountBean.setLogo(logo);
                                linkingAccountBean.setBeta_id(member_id);
                                linkingAccountBean.setPaid(paid);
                                list.add(linkingAccountBean);
                            }
                            // Same routing rule: exactly one account opens ChangePasswordOTP, any
                            // other count opens LinkingAccountScreen.
                            if (array_details.length() == 1) {
                                Intent intent = new Intent(New_OTP_Screen.this, ChangePasswordOTP.class);
                                intent.putExtra("position", 0);
                                intent.putExtra("list", (Serializable) list);
                                intent.putExtra("listLogo", (Serializable) listLogo);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(New_OTP_Screen.this, LinkingAccountScreen.class);
                                intent.putExtra("value", value); // value can be mobile number or email
                                intent.putExtra("list", (Serializable) list);
                                intent.putExtra("listLogo", (Serializable) listLogo);
                                startActivity(intent);
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(New_OTP_Screen.this);

                    break;

            }
        }
        else {
            // Reached only for an empty result; the error message is shown first and then the
            // overlay is hidden.
            CommonUtilities.showSnackIcon(parent, "An error occurred! Please try again.");
            CommonUtilities.hideLoading();
        }

    }

    @Override
    public void getFireBasePhoneVerification(Boolean isSuccess, String UID, String con_code, String mobile) {
        // Hides the loading overlay left by a send, resend or change-number request, and clears
        // the code box before any outcome is handled.
        if(CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
            CommonUtilities.hideLoading();
        CommonUtilities.hideLoading();
        vcode.setText("");
        // On success, UID carries the verified user id and is forwarded with the country code and
        // mobile to mobile_verify_fcm. On failure, UID instead carries one of the status tags
        // tested below.
        if(isSuccess){
            // verified
            executeVerify(con_code,mobile,UID);
        }else
        {
            // On "onCodeSent", the reported country code and mobile become the current identity,
            // so later resends and checks target the number the code was actually sent to.
            if(UID.equalsIgnoreCase("onCodeSent"))
            {
                isd_code=con_code;
                value=mobile;
                mobilenumber_text.setText(isd_code+value);
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
                {
                    CommonUtilities.showSnack(CommonMobileEmailDialog.dialog_parent, "Code Sent Successfully");
                    CommonMobileEmailDialog.dialog.dismiss();
                }else
                {
                    CommonUtilities.showSnack(parent, "Code Sent Successfully");
                }

            }else if(UID.equalsIgnoreCase("onVerificationFailed"))
            {
                // Every failure tag shows its message in the dialog when it is open, otherwise on
                // the main screen.
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Mobile Number is invalid. Please try again.");
                else
                    CommonUtilities.showSnackIcon(parent, "Mobile Number is invalid. Please try again.");
            }else if(UID.equalsIgnoreCase("failure"))
            {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Code Mismatch");
                else
                    CommonUtilities.showSnackIcon(parent, "Code Mismatch");

            }else if(UID.equalsIgnoreCase("connection"))
            {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing())
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent, "Code Mismatch");
                else
                    CommonUtilities.showSnackIcon(parent, "Code Mismatch");
            }
        }
    }

    @Override
    public void getMobileEmailValue(String value1, String isd_code1, String user_id1) {
        // The dialog hands back a new identity. The fields are replaced, the labels refreshed, and
        // a phone-auth send starts only for a non-empty code other than "+91". For email or "+91",
        // no send starts from here.
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + value1+" isd_code= "+isd_code1+" user_id "+user_id1);
        value=value1;
        isd_code=isd_code1;
        user_id=user_id1;
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();
        // Reads the dialog through the static CommonMobileEmailDialog.dialog field.
        CommonMobileEmailDialog.dialog.dismiss();
    }

    /**
     * Verify user.
     *
     * @param filled_code the filled code
     */
    public void verifyUser(final String filled_code) {
        CommonUtilities._Log(CommonUtilities.logs.e,"verifyUser "," "+filled_code.length());
        // The auto-submit paths always pass four characters, so this empty-code branch is reached
        // only when verifyUser is called with an empty string.
        if (filled_code.length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            // value is sent both as phone and as username so that the same request carries either
            // a mobile number or an email address.
            param = new FormBody.Builder();
            param.add("user_id", user_id);
            param.add("phone", value); // value can be mobile number or email
            param.add("username", value); // value can be mobile number or email
            param.add("isd_code", isd_code);
            param.add("code", filled_code);
            // param is rebuilt before the network check, so even offline it holds this request's
            // fields.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                // The reply arrives in getWebResponse as VERIFY_CODE; the call object is kept in
                // the verifyUser field.
                verifyUser = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/verify_resend_code", param, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, this);
                CommonUtilities.showLoading(this, "Loading...",null,false);
                verifyUser.execute();
            }else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }


    /*
    * executeVerify
    * methods to execute code for verification code
    * */

    private void executeVerify(String con_code, String phone, String uid)
    {
        // username comes from the current value while mobile and isd_code come from the callback's
        // arguments, so this request can carry two different numbers.
        if (NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            param = new FormBody.Builder();
            param.add("user_id", user_id);
            param.add("uid", uid);
            param.add("username", value); // value can be mobile number or email
            param.add("mobile", phone);
            param.add("isd_code", con_code);
            // The reply reaches getWebResponse tagged MOBILE_VERIFY_FCM, which opens the next
            // screen on success.
            CallAddr call = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/mobile_verify_fcm", param, CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, this);
            CommonUtilities.showLoading(this, "Loading...",null,false);
            call.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void getTextChangedOTP(String text) {
        // Same four-character auto-submit as the TextWatcher, here triggered by the custom OTP
        // view; both feed verifyUser.
        if(text.length()==4)
        {
            CommonUtilities.hideKeyboard(New_OTP_Screen.this);
            verifyUser(text);
        }
    }
}
