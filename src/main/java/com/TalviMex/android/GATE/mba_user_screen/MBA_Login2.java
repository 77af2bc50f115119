/*
 * Runs the password step of a login: the username and a prompt message arrive as launch extras,
 * and the password is posted with the stored push token through CallAddr. Replies come back in
 * getWebResponse, selected by service type. A failed login shows the server message. A successful
 * one saves the account details to shared preferences and the user_detail table, then opens either
 * the OTP screen or the dashboard. The service_hit field records which request was started last,
 * so the connectivity receiver can choose between a retry button and a toast. A separate
 * forgot-password dialog posts to another endpoint and reuses the shared parameters field.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.newotp.New_OTP_Screen;
import com.TalviMex.android.GATE.util.CommonMobileEmailDialog;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONObject;

public class MBA_Login2 extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, CommonMobileEmailDialog.MobileEmailCallBack{
    TextView mba_text, text_forgotpass,message_text;
    EditText password;
    private DBHelper dbhelper;
    Button sign_up;
    RelativeLayout parent,dialog_parent;
    /**
     * Holds the form of whichever request was built last, login or forgot-password; getWebResponse
     * passes it to sendErrorReport, so an error report carries that most recent form.
     */
    FormBody.Builder parameters;
    private String token;
    /**
     * Filled from the login reply and forwarded as dashboard extras; each pair is reset to empty
     * or 0 when the reply lacks its show flag.
     */
    String promotional_link ="", promotion_image ="", maintenance_message ="", promotion_title ="", maintenance_title ="";
    int promotion, maintenance;
    /**
     * Set to 1 before a login and to 3 before a forgot-password request; it stays 0 until then, so
     * the receiver does nothing for a connectivity broadcast that comes first.
     */
    private int service_hit;
    ImageView check_img;
    AlertDialog dialog;
    private CallAddr webCall;
    /**
     * Read from the launch intent, then passed on to the OTP screen and checked in onBackPressed.
     */
    boolean save_back =false;
    /**
     * passwordString is captured in checkLogin, so the reply handler saves the same trimmed
     * password that was sent.
     */
    private String messageString,usernameString,passwordString;
    /**
     * Stays 0 when the launching intent has no lastActivity extra; it is forwarded unchanged to
     * the dashboard and to the first login screen.
     */
    int lastActivity = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mba_login2);
        // hasExtra is checked first, so getExtras() is non-null on this line.
        if(getIntent().hasExtra("save_back"))
            save_back = getIntent().getExtras().getBoolean("save_back",false);

        if(getIntent().hasExtra("lastActivity"))
            lastActivity = getIntent().getExtras().getInt("lastActivity");

        parent = (RelativeLayout) findViewById(R.id.parent);
        dbhelper = CommonUtilities.getDBObject(MBA_Login2.this);
        message_text = (TextView) findViewById(R.id.message_text);
        mba_text = (TextView) findViewById(R.id.mba_text);
        text_forgotpass = (TextView) findViewById(R.id.text_forgotpass);
        password = (EditText) findViewById(R.id.password);
        sign_up = (Button) findViewById(R.id.sign_up);
        // The token is read once here and sent as regId on every login attempt from this screen,
        // including retries.
        token = SharedPrefManager.getPrefVal(this, "gcmToken");

        CommonUtilities.setTypeface(MBA_Login2.this, mba_text , CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(MBA_Login2.this, password , CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(MBA_Login2.this, text_forgotpass , CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(MBA_Login2.this, sign_up , CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        CommonUtilities.setTypeface(MBA_Login2.this, message_text , CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // Unlike the optional extras above, this needs the launching intent to carry extras;
        // usernameString becomes the user_name field of every login request.
        usernameString = getIntent().getExtras().getString("username");
        messageString = getIntent().getExtras().getString("message");
        message_text.setText(messageString);
        text_forgotpass.setOnClickListener(this);
        sign_up.setOnClickListener(this);

    }

    /**
     * The same text serves as both the broadcast action and the message shown. The receiver is
     * registered in onResume and removed in onPause, so it reacts only while this screen is in
     * front.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                // Value 1 offers a retry button that re-runs checkLogin, leaving service_hit at 1.
                // Value 3 only shows a toast, and any other value just hides the loading
                // indicator.
                if (service_hit == 1)
                    CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkLogin();
                        }
                    });
                else if (service_hit == 3)
                    CommonUtilities.showToast(MBA_Login2.this, "Please check your internet connection.");
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver is only registered in onResume, and unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, so the exception is
            // caught here.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume", "called");
        // This filter's action must match the string compared in onReceive, or the receiver never
        // fires.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        password.requestFocus();
        TCY.getmInstance().trackScreenView("Login");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sign_up:
                // service_hit is set before the call so a connectivity broadcast during this
                // request gets the retry path.
                service_hit =1;
                checkLogin();
                break;
            case R.id.text_forgotpass:
                // This path uses CommonMobileEmailDialog, and its result comes back through
                // getMobileEmailValue.
                new CommonMobileEmailDialog(MBA_Login2.this, MBA_Login2.this).showDialogNewProcess();
                break;

        }
    }


    /**
     * Validates the password, builds the login form, and starts the call only when online.
     * Otherwise it shows a no-network message without contacting the server.
     */
    private void checkLogin() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // Input of only spaces trims to empty, so it takes this branch and no request is sent.
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                CommonUtilities.showSnackIcon(parent, "Please enter password");
            }  else {
                CommonUtilities.hideKeyboard(MBA_Login2.this);
                parameters = new FormBody.Builder();
                parameters.add("user_name", usernameString);
                parameters.add("password", password.getText().toString().trim());
                parameters.add("regId", token);

                // The trimmed text is kept so the reply handler saves the same value that was
                // posted.
                passwordString = password.getText().toString().trim();
                if (NetworkStatus.getInstance(MBA_Login2.this).isConnectedToInternet()) {
                    // temp_username is written before the reply arrives, so it holds this username
                    // even if the login then fails.
                    SharedPrefManager.setPrefVal(MBA_Login2.this, "temp_username", usernameString);
                    CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "Temp Username " + SharedPrefManager.getPrefVal(MBA_Login2.this, "temp_username"));
                    webCall = new CallAddr(this, CommonUtilities.getDomainOneUrl(MBA_Login2.this)+ "/app/exam_prep_app_upgraded/exam_prep.php/login", parameters, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE,this);
                    webCall.execute();
                    // The indicator is hidden either in getWebResponse or by the receiver on a
                    // connectivity broadcast.
                    CommonUtilities.showLoading(this, "Loading...", null, false);
                } else {
                    CommonUtilities.noNetwork(parent);
                }
            }
        } catch (Exception e) {
            // Any exception while building or starting the request is only logged; the screen
            // stays as it is, with no message and no loading indicator.
            e.printStackTrace();
        }

    }

    /**
     * Builds a custom forgot-password dialog and keeps it in the dialog field. getWebResponse
     * checks that field to hide the loading indicator and close the dialog.
     */
    public void showDialogNew() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialogforgotpassword_new, null);
        TextView tViewTitle = (TextView) dialogView.findViewById(R.id.toolbar);
        tViewTitle.setText("Retrieve Password");
        dialog_parent =(RelativeLayout) dialogView.findViewById(R.id.dialog_parent);
        Button dBtnPos = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        final EditText eText = (EditText) dialogView.findViewById(R.id.eText);
        dBtnPos.setText("Submit");

        builder.setView(dialogView);
        dialog = builder.create();
        dBtnPos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtilities.hideKeyboard(MBA_Login2.this);
                String username = eText.getText().toString().trim();
                // Empty input gets the email/mobile message. When checkAlphaNumeric accepts the
                // text it must match the email pattern. Otherwise it must be exactly 10
                // characters, so a rejected 11-character entry gets the mobile-number message.
                if (username.length() > 0) {
                    if (CommonUtilities.checkAlphaNumeric(username)) {
                        if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email address");
                            return;
                        }
                    } else {
                        if (username.length() != 10) {
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number.");
                            return;
                        }
                    }
                    if (NetworkStatus.getInstance(MBA_Login2.this).isConnectedToInternet()) {
                        // Setting 3 makes the connectivity receiver show a toast instead of
                        // offering a login retry.
                        service_hit =3;
                        // The shared parameters field is replaced, so a later error report for
                        // this request carries only the username.
                        parameters = new FormBody.Builder();
                        parameters.add("username", username);
                        SharedPrefManager.setPrefVal(MBA_Login2.this, "temp_username", username);
                        CallAddr webCall = new CallAddr(MBA_Login2.this, CommonUtilities.getDomainOneUrl(MBA_Login2.this)
                                + "/app/exam_prep_app_upgraded/exam_prep.php/forgot_password", parameters, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, MBA_Login2.this);
                        // Here the indicator is shown before execute, the reverse of the order in
                        // checkLogin.
                        CommonUtilities.showLoading(MBA_Login2.this, "Loading...", null, false);
                        webCall.execute();
                    } else {
                        CommonUtilities.showSnackIcon(dialog_parent, "Please check your internet connection.");
                    }
                    CommonUtilities.hideKeyboard(MBA_Login2.this);
                } else {
                    CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email/mobile");
                }

            }
        });
        // Circular reveal needs API 21, so older devices skip the animation and call show again.
        // Newer ones run the expanding reveal on the dialog's reveal view.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialognew) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dialog.show();
                } else {
                    revealShow(dialogView, true, null);
                }

            }
        });
        dialog.show();
    }


    /**
     * Expands or shrinks a circle centred on the reveal view. The radius is half the view's
     * diagonal, so the circle just covers the corners. Shrinking needs a non-null dialog, which it
     * closes at the end; the opening path passes null.
     */
    public void revealShow(View view, boolean revealing, final AlertDialog dialog) {
        final View view_new = view.findViewById(R.id.reveal);

        int w = view_new.getWidth();
        int h = view_new.getHeight();

        // Integer division happens before the square root. For a 600 by 800 view: 360000/4 +
        // 640000/4 = 250000, and the square root gives a radius of 500.
        float radius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (revealing) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view_new, w / 2, h / 2, 0, radius);
            // The view is made visible after the animator is created and before it starts, so the
            // expanding circle is drawn from radius 0.
            view_new.setVisibility(View.VISIBLE);

            revealAnimator.start();

        } else {

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view_new, w / 2, h / 2, radius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The dialog closes only when the shrinking animation ends, and the view is
                    // then hidden so a later reveal starts from an invisible state.
                    dialog.dismiss();
                    view_new.setVisibility(View.INVISIBLE);
                }
            });

            anim.start();
        }

    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        // An empty reply gets one generic message for both service types and skips the switch.
        if (response.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
            CommonUtilities.hideLoading();

        } else {
            switch (serviceType) {
                case FORGOT_PASSWORD:
                    // The loading indicator is hidden here only while this activity's dialog is
                    // still showing.
                    if (dialog != null && dialog.isShowing()) {
                        CommonUtilities.hideLoading();
                        dialog.dismiss();
                    }
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The server's message is shown as is; a reply without a message key is
                        // reported together with the current parameters.
                        CommonUtilities.showDialog(MBA_Login2.this, "Info", jObj.getString("message"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, parameters, response, e);
                    }
                    CommonUtilities.hideKeyboard(MBA_Login2.this);
                    break;

                case LOGIN_SERVICE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // isLogShow is set as soon as the reply parses as JSON, whether or not the
                        // login succeeded.
                        Constants.isLogShow = true;
                        // success 0 means rejection. The message may contain HTML, which fromHtml
                        // renders to plain text for the snackbar, and the "" + turns the result
                        // into a String. FROM_HTML_MODE_LEGACY exists only from API 24.
                        if (jObj.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jObj.getString("message")));
                            }
                        } else {
                            // A missing currency_symbol falls back to a fixed default symbol, and
                            // a missing currency_type falls back to 1.
                            SharedPrefManager.setPrefVal(MBA_Login2.this, "currency_symbol", jObj.has("currency_symbol") ? jObj.getString("currency_symbol") : "\u20B9");
                            SharedPrefManager.setIntPrefVal(MBA_Login2.this, "currency_type", jObj.has("currency_type") ? jObj.getInt("currency_type") : 1);
                            // Only module_type "1" continues; any other value ends the handler
                            // with no navigation and no message. A missing required key below
                            // throws JSONException into the catch, and preferences already written
                            // stay written.
                            String module_type = jObj.getString("module_type");
                            if (module_type.equalsIgnoreCase("1")) {
                                if (jObj.has("user_id"))
                                    SharedPrefManager.setPrefVal(MBA_Login2.this, "cms_id", jObj.getString("user_id"));
                                if (jObj.has("beta_id"))
                                    SharedPrefManager.setPrefVal(MBA_Login2.this, "beta_id", jObj.getString("beta_id"));
                                // maintenance is 1 only when the flag is exactly 1. When the flag
                                // is present, maintenance_message is required, and a missing title
                                // keeps the field's previous value.
                                if (jObj.has("show_maintenance")) {
                                    if (jObj.getInt("show_maintenance") == 1)
                                        maintenance = 1;
                                    else
                                        maintenance = 0;
                                    maintenance_message = jObj.getString("maintenance_message");
                                    if (jObj.has("maintenance_title")) {
                                        maintenance_title = jObj.getString("maintenance_title");
                                    }
                                } else {
                                    maintenance = 0;
                                    maintenance_message = "";
                                    maintenance_title = "";
                                }
                                // Same pattern as maintenance: promotion_link and promotion_image
                                // are required once show_promotional is present, and
                                // promotion_title is optional.
                                if (jObj.has("show_promotional")) {
                                    if ((jObj.getInt("show_promotional")) == 1)
                                        promotion = 1;
                                    else
                                        promotion = 0;
                                    promotional_link = jObj.getString("promotion_link");
                                    promotion_image = jObj.getString("promotion_image");
                                    if (jObj.has("promotion_title")) {
                                        promotion_title = jObj.getString("promotion_title");
                                    }
                                } else {
                                    promotional_link = "";
                                    promotion = 0;
                                    promotion_image = "";
                                    promotion_title = "";
                                }
                                // user_id is required here, although the cms_id write above was
                                // guarded with has().
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "user_id", jObj.getString("user_id"));
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "user_profile_img", jObj.getString("profile_pic"));
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "name_of_user", jObj.getString("name"));
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "user_name", usernameString);
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "email", jObj.getString("email"));
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "password", passwordString);
                                String number = jObj.getString("phone");
                                // A phone of "0" or an empty string is saved as an empty
                                // mobile_num.
                                if (number != null && !number.equalsIgnoreCase("0") && !number.equalsIgnoreCase("")){
                                    SharedPrefManager.setPrefVal(MBA_Login2.this, "mobile_num", number);
                                }
                                else {
                                    SharedPrefManager.setPrefVal(MBA_Login2.this, "mobile_num", "");
                                }
                                SharedPrefManager.setIntPrefVal(MBA_Login2.this, "jsoncount_for_db", jObj.getInt("jsoncount"));
                                SharedPrefManager.setPrefVal(this, "update_cats_in_db", jObj.getString("update_category"));
                                SharedPrefManager.setIntPrefVal(MBA_Login2.this, "show_refer",
                                        jObj.getInt("show_refer"));
                                SharedPrefManager.setPrefVal(MBA_Login2.this, "image", jObj.getString("image"));
                                SharedPrefManager.setPrefVal(MBA_Login2.this,
                                        "description", jObj.getString("description"));
                                // Old rows are removed first, so user_detail holds a single row
                                // for the account that just logged in.
                                if (dbhelper.getFullCount("user_detail", null) > 0)
                                    dbhelper.deleteRecords("user_detail", null, null);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("user_id", jObj.getString("user_id"));
                                contentValues.put("user_name", usernameString);
                                contentValues.put("password", passwordString);
                                contentValues.put("device_id", CommonUtilities.deviceID(MBA_Login2.this));
                                dbhelper.insertContentVals("user_detail", contentValues);
                                // mobile_verification 0 sends the user to MBA_OTP with save_back,
                                // and this screen is finished.
                                if (jObj.getInt("mobile_verification") == 0) {
                                    startActivity(new Intent(MBA_Login2.this, MBA_OTP.class).putExtra("save_back",save_back));
                                    finish();
                                } else {
                                    // A verified user is marked in preferences and sent to the
                                    // dashboard with the promotion and maintenance values parsed
                                    // above.
                                    SharedPrefManager.setPrefVal(MBA_Login2.this, "mobile_verification", "1");
                                    CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(MBA_Login2.this, "login_first_tym"));
                                    Intent intent1 = new Intent(this, NewDashboard.class);
                                    // first_time comes from the show_refer value saved a few lines
                                    // earlier, so it is true only when the reply's show_refer is
                                    // 1.
                                    if (SharedPrefManager.getIntPrefVal(MBA_Login2.this, "show_refer") == 1) {
                                        intent1.putExtra("first_time", true);
                                    } else {
                                        intent1.putExtra("first_time", false);
                                    }
                                    intent1.putExtra("promotion", promotion);
                                    // These three flags are always 1 on this path.
                                    intent1.putExtra("show_gk", 1);
                                    intent1.putExtra("show_tg", 1);
                                    intent1.putExtra("show_ealert", 1);
                                    intent1.putExtra("promotional_link", promotional_link);
                                    intent1.putExtra("promotion_image", promotion_image);
                                    intent1.putExtra("promotion_title", promotion_title);
                                    intent1.putExtra("maintenance", maintenance);
                                    intent1.putExtra("maintenance_message", maintenance_message);
                                    intent1.putExtra("maintenance_title", maintenance_title);
                                    intent1.putExtra("lastActivity",lastActivity);

                                    // login_first_tym is logged before it is cleared, so the log
                                    // shows the value from before this login.
                                    SharedPrefManager.setBooleanPrefVal(MBA_Login2.this, "login_first_tym", false);
                                    CommonUtilities._Log(CommonUtilities.logs.e,"Log2","save_back="+save_back);
                                    startActivity(intent1);
                                    // Finishing removes the login screen, so Back from the
                                    // dashboard does not return here.
                                    finish();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, parameters, response, e);
                    }
                    break;
            }
        }
    }

    @Override
    public void getMobileEmailValue(String value, String isd_code,String user_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + value + " isd_code= " + isd_code+ " user_id " + user_id);
        CommonMobileEmailDialog.dialog.dismiss();
        startActivity(new Intent(MBA_Login2.this, New_OTP_Screen.class)
                .putExtra("value", value)
                .putExtra("isd_code", isd_code)
                .putExtra("user_id", user_id));
    }

    @Override
    public void onBackPressed() {
        // super runs first, so this screen is already finishing. When save_back is set, the first
        // login screen is then opened again with save_back and lastActivity.
        super.onBackPressed();
        if(save_back){
            startActivity(new Intent(MBA_Login2.this, MBA_Login1.class)
            .putExtra("save_back",save_back)
                    .putExtra("lastActivity",lastActivity));
        }

  }
}
