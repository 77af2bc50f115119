/*
 * Screen that confirms the user's mobile number with a four-digit code. The number comes from
 * shared preferences; when none is stored, or the user asks to change it, a dialog takes a new
 * 10-digit number and posts user_id, phone and isd_code to the send_code endpoint. A fourth typed
 * digit posts the code to verify_resend_code. Both requests run through CallAddr with this
 * activity as listener, and getWebResponse handles each reply by its service type, reading the
 * shared fields param, eTextString, mobile and country_code set before the call. A successful
 * verify sets mobile_verification to "1" and opens NewDashboard.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.customviews.OtpView;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MBA_OTP extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, OtpView.OnTextChangedOTP {

    TextView received_pin, resend_pin, mobilenumber_text, text_autoVerify, countryCode, mba_text, text_email_mobile;
    ImageView change_number;
    /**
     * Set to 1 before a send-code request and to 2 before a verify request.
     */
    int service_hit = 0;
    /**
     * mobile is the number sent with a verify request; it may hold a number typed in the dialog
     * before the server has confirmed sending a code to it.
     */
    String mobile_number = "", country_code = "", mobile = "";
    RelativeLayout dialog_parent, parent;
    AlertDialog dialog;
    /**
     * eTextString carries the number from resend_code to the success branch of getWebResponse,
     * where it becomes the stored mobile_num.
     */
    String strToSbmt = "", eTextString = "", v_code = "";
    private EditText entertext_dilog;
    EditText vcode;
    /**
     * Rebuilt for each request and kept so a failed reply can be passed to sendErrorReport with
     * the form that produced it.
     */
    FormBody.Builder param;
    View dialog_loading;
    boolean vflag = false, save_back = false;
    int lastActivity = 0;
    /**
     * Field holding the verify request; resend_code declares its own local of the same name
     * instead of using it.
     */
    CallAddr verifyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mba_otp);

        SharedPrefManager.setPrefVal(MBA_OTP.this, "country_code", "+91");
        // save_back defaults to false unless the launching intent carries the extra.
        if (getIntent().hasExtra("save_back")) {
            save_back = getIntent().getExtras().getBoolean("save_back", false);
        }
        mba_text = (TextView) findViewById(R.id.mba_text);
        text_autoVerify = (TextView) findViewById(R.id.text_autoVerify);
        parent = (RelativeLayout) findViewById(R.id.parent);
        text_email_mobile = (TextView) findViewById(R.id.text_email_mobile);
        mobilenumber_text = (TextView) findViewById(R.id.mobilenumber_text);
        received_pin = (TextView) findViewById(R.id.received_pin);
        resend_pin = (TextView) findViewById(R.id.resend_pin);
        text_autoVerify = (TextView) findViewById(R.id.text_autoVerify);
        mobilenumber_text = (TextView) findViewById(R.id.mobilenumber_text);
        vcode = (EditText) findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        vcode.requestFocus();
        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count " + count + " charSequence " + charSequence.length() + " i " + i + " i1 " + i1);

                // Fires on any edit that leaves exactly four characters, so typing "1234" calls
                // verifyUser("1234"); deleting a fifth character back to four submits again.
                if (charSequence.length() == 4) {
                    String etOTP = vcode.getText().toString().trim();
                    CommonUtilities.hideKeyboard(MBA_OTP.this);
                    verifyUser(etOTP);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        resend_pin.setOnClickListener(this);
        change_number = (ImageView) findViewById(R.id.change_number);
        change_number.setOnClickListener(this);
        // The stored number drives the initial state: an empty value opens the change-number
        // dialog at once.
        mobile = SharedPrefManager.getPrefVal(MBA_OTP.this, "mobile_num");
        country_code = SharedPrefManager.getPrefVal(MBA_OTP.this, "country_code");
        mobilenumber_text.setText(country_code + mobile);

        if (mobile.equalsIgnoreCase("")) {
            openDialogNew();
        }
        CommonUtilities.setTypeface(MBA_OTP.this, mba_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(MBA_OTP.this, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(MBA_OTP.this, text_email_mobile, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(MBA_OTP.this, mobilenumber_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(MBA_OTP.this, received_pin, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(MBA_OTP.this, resend_pin, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Handles the toolbar home id, closing the screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.change_number:
                // Clearing sets the text to length 0, which the watcher ignores, so no verify
                // request is sent.
                if (vcode.getText().length() > 0) {
                    vcode.setText("");
                }
                openDialogNew();
                break;
            case R.id.resend_pin:
                // Reads mobile_num from preferences rather than the mobile field, so only a number
                // the server has already accepted is resent; with none stored the dialog opens
                // instead.
                if (SharedPrefManager.getPrefVal(MBA_OTP.this, "mobile_num").length() > 0) {
                    resend_code(country_code, SharedPrefManager.getPrefVal(MBA_OTP.this, "mobile_num"));
                } else {
                    openDialogNew();
                }

                break;
        }
    }

    /**
     * Builds a new dialog on each call and overwrites dialog, dialog_parent and dialog_loading;
     * resend_code, getWebResponse and the receiver check whether this dialog is showing to decide
     * where loading and messages appear.
     */
    private void openDialogNew() {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(MBA_OTP.this);
        final View dialogView2 = LayoutInflater.from(MBA_OTP.this).inflate(R.layout.dialog_resendcodenew, null);
        TextView toolbar = (TextView) dialogView2.findViewById(R.id.toolbar);
        toolbar.setText("Change Mobile Number");
        dialog_parent = (RelativeLayout) dialogView2.findViewById(R.id.dialog_parent);
        dialog_loading = dialogView2.findViewById(R.id.custom_loading);
        dialog_loading.setVisibility(View.GONE);

        Button diaogbtn = (Button) dialogView2.findViewById(R.id.dialog_pos_btn);
        entertext_dilog = (EditText) dialogView2.findViewById(R.id.entertext);
        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The length filter is installed on the first change and caps the entry at 10
                // characters from then on.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(10);
                entertext_dilog.setFilters(FilterArray);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button reads "Request OTP" whether or not a number is already known.
        if (mobile.toString().length() != 0) {
            diaogbtn.setText("Request OTP");

        } else {
            diaogbtn.setText("Request OTP");

        }


        diaogbtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: the same number as the stored one is rejected, then
                        // an empty entry or one containing "." is invalid, then anything not
                        // exactly 10 characters after trimming is invalid; for example "987654321"
                        // gets "Please enter valid mobile number".
                        eTextString = entertext_dilog.getText().toString().trim();
                        mobile_number = SharedPrefManager.getPrefVal(MBA_OTP.this, "mobile_num");

                        CommonUtilities._Log(CommonUtilities.logs.e, "mobile number", mobile_number + " " + eTextString);
                        if (eTextString.equalsIgnoreCase(mobile_number)) {
                            CommonUtilities.hideKeyboard(MBA_OTP.this);
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter another mobile number");

                        } else if (!eTextString.contains(".") &&
                                !eTextString.equalsIgnoreCase("")) {
                            if (entertext_dilog.getText().toString().trim().length() > 10 || entertext_dilog.getText().toString().trim().length() < 10) {
                                CommonUtilities.hideKeyboard(MBA_OTP.this);
                                CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "aa gyi ");
                                // The new number is shown and kept in mobile at once and saved
                                // under the "mobile" key, while mobile_num changes only when the
                                // send succeeds.
                                strToSbmt = entertext_dilog.getText().toString();
                                mobile = entertext_dilog.getText().toString();
                                country_code = SharedPrefManager.getPrefVal(MBA_OTP.this, "country_code");
                                mobilenumber_text.setText(country_code + mobile);
                                resend_code(country_code, eTextString);
                                SharedPrefManager.setPrefVal(MBA_OTP.this, "mobile", eTextString);
                                CommonUtilities.hideKeyboard(MBA_OTP.this);
                            }
                        } else {
                            CommonUtilities.hideKeyboard(MBA_OTP.this);
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                        }
                    }
                });

        builder2.setView(dialogView2);

        dialog = builder2.create();
        // Taps outside the dialog do not close it; it closes on a successful send in
        // getWebResponse.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialognew) {
                // createCircularReveal exists from API 21, so the reveal only runs on Lollipop and
                // later; the dialog argument is null because only the opening branch of revealShow
                // is used here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dialog.show();
                } else {
                    revealShow(dialogView2, true, null);
                }
            }
        });

        dialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens for an action named by that message text; it is registered here and
        // removed in onPause so it is live only while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        CommonUtilities.hideKeyboard(MBA_OTP.this);
    }

    public void verifyUser(String filled_code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " " + filled_code);

        // An empty code shows a prompt and re-enables the input without sending anything.
        if (filled_code.length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            param = new FormBody.Builder();
            service_hit = 2;
            param.add("user_id", SharedPrefManager.getPrefVal(MBA_OTP.this, "user_id"));
            param.add("phone", mobile);
            param.add("isd_code", country_code);
            param.add("code", filled_code);
            // Offline, no loading indicator is shown and only the no-network notice appears.
            if (NetworkStatus.getInstance(MBA_OTP.this).isConnectedToInternet()) {
                verifyUser = new CallAddr(MBA_OTP.this, CommonUtilities.getDomainOneUrl(MBA_OTP.this) + "/app/exam_prep_app_upgraded/exam_prep.php/verify_resend_code", param, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, MBA_OTP.this);
                CommonUtilities.showLoading(MBA_OTP.this, "Loading...", null, false);
                verifyUser.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws if the receiver is not registered, so the failure is caught
        // and printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Hides the shared loading and, when the dialog is open, its inline spinner too, then
            // shows the no-network notice in whichever view is on top.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (dialog != null && dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    dialog_loading.setVisibility(View.GONE);
                    CommonUtilities.noNetwork(dialog_parent);
                } else {
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(parent);
                }
            }
        }
    };

    public void revealShow(View dialogView, boolean b, final AlertDialog dialog) {
        final View view = dialogView.findViewById(R.id.reveal);
        // The radius is half the diagonal, sqrt((w*w + h*h) / 4); for w=400, h=300 that is
        // sqrt(40000 + 22500) = 250, centred at (200, 150).
        int w = view.getWidth();
        int h = view.getHeight();
        int mw = w * w;
        int mh = h * h;
        mw = mw / 4;
        mh = mh / 4;
        float hyp = (float) Math.sqrt(mw + mh);
        if (b) {
            Animator revealAnimator =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, hyp);
            view.setVisibility(View.VISIBLE);
            revealAnimator.start();
        } else {
            // The closing branch dismisses the dialog when the animation ends, so it needs a
            // non-null dialog.
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, hyp, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.start();
        }
    }

    /**
     * The parameters shadow the country_code and eTextString fields; only eTextString is copied
     * back to its field below.
     */
    void resend_code(String country_code, String eTextString) {
        CommonUtilities.hideKeyboard(MBA_OTP.this);
        if (NetworkStatus.getInstance(MBA_OTP.this).isConnectedToInternet()) {
            service_hit = 1;
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(MBA_OTP.this, "user_id"));
            param.add("phone", eTextString);
            param.add("isd_code", country_code);
            CommonUtilities._Log(CommonUtilities.logs.e, "url", "url= " + CommonUtilities.getDomainOneUrl(MBA_OTP.this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code" + "user_id=" + SharedPrefManager.getPrefVal(MBA_OTP.this, "user_id") + "phone=" +
                    eTextString);
            CallAddr verifyUser = new CallAddr(MBA_OTP.this, CommonUtilities.getDomainOneUrl(MBA_OTP.this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code", param, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, MBA_OTP.this);
            // With the dialog open, its inline spinner is shown as well as the shared loading, and
            // getWebResponse hides both.
            if (dialog != null && dialog.isShowing()) {
                dialog_loading.setVisibility(View.VISIBLE);
                CommonUtilities.showLoading(MBA_OTP.this, "Loading...", null, false);
            } else {
                CommonUtilities.showLoading(MBA_OTP.this, "Loading...", null, false);
            }
            CommonUtilities._Log(CommonUtilities.logs.e, "loading", "shown");

            // The number is stored only once the server confirms the send.
            this.eTextString = eTextString;
            CommonUtilities._Log(CommonUtilities.logs.e, " eTextString ", " SignUp3 " + eTextString);
            verifyUser.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideKeyboard(MBA_OTP.this);
        // An empty reply gets a generic error and ends the loading before any JSON parsing.
        if (result.toString().isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "An error occurred! Please try again.");
            CommonUtilities.hideLoading();
            return;
        }
        JSONObject jobj = null;
        switch (service_type) {

            // Loading is hidden first so it clears on both success and failure of the verify.
            case VERIFY_CODE:
                CommonUtilities.hideLoading();
                try {
                    jobj = new JSONObject(result);
                    if (jobj.getInt("success") == 0) {
                        // Html.fromHtml with a flags argument needs API 24 (N); older versions use
                        // the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jobj.getString("message")));
                        }
                    } else {
                        // Marks the number verified and opens the dashboard with the three show
                        // extras set to 1; this activity is left on the stack.
                        SharedPrefManager.setPrefVal(MBA_OTP.this, "mobile_verification", "1");
                        CommonUtilities.showToast(MBA_OTP.this, jobj.getString("message"));
                        startActivity(new Intent(MBA_OTP.this, NewDashboard.class).putExtra("show_gk", 1).putExtra("show_tg", 1).putExtra("show_ealert", 1));
                    }
                } catch (JSONException e) {
                    // Only JSON parse failures are reported with the form and reply; other
                    // exceptions are just printed.
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(MBA_OTP.this, service_type, param, result, e);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                CommonUtilities.hideKeyboard(MBA_OTP.this);
                break;
            case SEND_VERIFICATION_CODE:
                // Both branches hide the shared loading; the dialog branch also hides the spinner
                // shown in resend_code.
                if (dialog != null && dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    dialog_loading.setVisibility(View.GONE);
                } else {
                    CommonUtilities.hideLoading();
                }
                try {
                    jobj = new JSONObject(result);
                    if (jobj.getInt("success") == 0) {
                        // Failure messages appear in the dialog when it is open, otherwise on the
                        // main screen.
                        if (dialog != null && dialog.isShowing()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnackIcon(dialog_parent, "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(dialog_parent, "" + Html.fromHtml(jobj.getString("message")));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jobj.getString("message")));
                            }
                        }

                    } else {
                        // On success the pending number becomes the stored mobile_num, the dialog
                        // closes and the label shows country_code plus the number.
                        SharedPrefManager.setPrefVal(MBA_OTP.this, "mobile_num", eTextString);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        mobilenumber_text.setText(country_code + eTextString);
                        CommonUtilities.showSnack(parent, "OTP is re-sent to the registered mobile number.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(MBA_OTP.this, service_type, param, result, e);
                }
                CommonUtilities.hideKeyboard(MBA_OTP.this);
                break;

        }

    }

    @Override
    public void getTextChangedOTP(String charSequence) {
        // Same four-character trigger as the code field's watcher, reached through the OtpView
        // callback.
        if (charSequence.length() == 4) {
            CommonUtilities.hideKeyboard(MBA_OTP.this);
            verifyUser(charSequence);
        }
    }

}
