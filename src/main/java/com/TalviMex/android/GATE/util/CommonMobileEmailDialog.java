/*
 * Builds and shows a password-retrieval dialog where the user enters either a mobile number with a
 * dialing code or an email address, then sends it to the forgot-password web service.
 * showDialogNewProcess inflates the layout and wires the tab clicks, text watchers and submit
 * button. The submit handler validates whichever section is visible, stores the input in value and
 * isd_code, and calls executeQuery, which posts the form and shows a loading indicator. The reply
 * arrives in getWebResponse, which records the tab that succeeded in the TRACK_OTP_VALUE
 * preference and passes value, isd_code and the returned user_id to the MobileEmailCallBack. The
 * dialog and several views are held in static fields shared by all instances, and
 * clearStaticViewsOnDestroy nulls them when the host activity is destroyed.
 */
package com.TalviMex.android.GATE.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the country-code row, its own web-service result listener for
 * the forgot-password request, and its own receiver for the country picker's selection.
 */
public class CommonMobileEmailDialog implements View.OnClickListener, OnWebServiceResult,CommonCountryDialog.CountryCodeCallBack {
    private Context context;
    TextView countryCode,text_autoVerify;
    RelativeLayout relative_countryCode;
    EditText entertext_dilog,eText;
    /**
     * Written by the submit handler and read later in getWebResponse. An empty isd_code marks the
     * email path and a non-empty one marks the mobile path.
     */
    String isd_code="",value="";
    /**
     * These are static, so each call to showDialogNewProcess, from any instance, replaces them.
     * getWebResponse and executeQuery read them to place snackbars and to decide whether to hide
     * the loader.
     */
    public static RelativeLayout dialog_parent;
    public static AlertDialog dialog;
    private View dialogView;

    public static RelativeLayout relative_mobile,relative_email;
    public static LinearLayout linear_show_hide_mobile, linear_show_hide_email;
    ImageView mobile_icon,email_icon;
    TextView mobile_text,email_text;
    private Button posButton;
    /**
     * Receives the submitted value, dialing code and user id after the service reports success.
     */
    private MobileEmailCallBack callbackListener;

    /**
     * Extends View.OnClickListener, so implementers must also handle clicks. The isd argument is
     * empty when the user submitted an email.
     */
    public interface MobileEmailCallBack extends View.OnClickListener
    {
        public void getMobileEmailValue(String mobile, String isd, String user_id);
    }

    /**
     * checkHideKeyboard and onClick cast context to Activity, so the context passed here must be
     * an Activity for those paths. Only clearStaticViewsOnDestroy checks the type first.
     */
    public CommonMobileEmailDialog(MobileEmailCallBack listener, Context context)
    {
        this.callbackListener = listener;
        this.context=context;
    }

    /**
     * The order of the lookups matters. posBtnEnableDisable needs posButton, and
     * showHideMobileEmail needs eText and entertext_dilog, so both are called only after those
     * fields are assigned.
     */
    public void showDialogNewProcess()
    {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialogforgotpassword_new_process, null);

        TextView toolbar=dialogView.findViewById(R.id.toolbar);
        text_autoVerify=dialogView.findViewById(R.id.text_autoVerify);

        toolbar.setText("Retrieve Password");
        dialog_parent=dialogView.findViewById(R.id.dialog_parent);
        relative_mobile=dialogView.findViewById(R.id.relative_mobile);
        relative_email=dialogView.findViewById(R.id.relative_email);
        linear_show_hide_mobile=dialogView.findViewById(R.id.linear_show_hide_mobile);
        linear_show_hide_email=dialogView.findViewById(R.id.linear_show_hide_email);
        mobile_icon=dialogView.findViewById(R.id.mobile_icon);
        mobile_text=dialogView.findViewById(R.id.mobile_text);
        email_icon=dialogView.findViewById(R.id.email_icon);
        email_text=dialogView.findViewById(R.id.email_text);

        posButton = dialogView.findViewById(R.id.dialog_pos_btn);
        posButton.setText("Submit");
        // The submit button starts disabled until a text watcher sees input of an acceptable
        // length.
        posBtnEnableDisable(0);
        relative_countryCode=dialogView.findViewById(R.id.relative_countryCode);
        countryCode = relative_countryCode.findViewById(R.id.countryCode);
        relative_countryCode.setOnClickListener(this);
        eText=dialogView.findViewById(R.id.eText);
        entertext_dilog=dialogView.findViewById(R.id.entertext);

        // A stored 0 opens the mobile tab, and any other value opens the email tab. getWebResponse
        // writes 0 after a successful mobile request and 1 after a successful email one.
        if (SharedPrefManager.getIntPrefVal(context,"TRACK_OTP_VALUE")==0)
        {
            showHideMobileEmail(0);
        }
        else {
            showHideMobileEmail(1);
        }

        // Only switches when the email section is hidden, so tapping the active tab changes
        // nothing. Switching clears the mobile field and disables submit.
        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!linear_show_hide_email.isShown())
                {
                    showHideMobileEmail(1);
                    posBtnEnableDisable(0);
                }

            }
        });

        relative_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!linear_show_hide_mobile.isShown())
                {
                    showHideMobileEmail(0);
                    posBtnEnableDisable(0);
                }
            }
        });

        // Enables submit only for a plausible length. With +91 the text must be exactly 10
        // characters. With any other code it must be 5 to 15, so with +1, "12345" enables submit
        // and "1234" does not.
        entertext_dilog.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91") && charSequence.length()==10)
                {
                    posBtnEnableDisable(1);
                }else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") && (charSequence.length()>4 && charSequence.length()<=15 ))
                {
                    posBtnEnableDisable(1);
                }
                else
                {
                    posBtnEnableDisable(0);
                }

                // The length cap is reapplied on every change so it follows the current country
                // code: 10 characters for +91 and 15 otherwise.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91"))
                {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    entertext_dilog.setFilters(FilterArray);

                }
                else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91"))
                {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(15);
                    entertext_dilog.setFilters(FilterArray);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }
            @Override
            public void afterTextChanged(Editable editable)
            {
                CommonUtilities._Log(CommonUtilities.logs.e,"afterTextChanged ","s "+editable.length());
            }
        });

        // Any non-empty text enables submit. The email format is checked only when submit is
        // pressed.
        eText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence.length()>0)
                {
                    posBtnEnableDisable(1);
                }
                else
                {
                    posBtnEnableDisable(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                CommonUtilities._Log(CommonUtilities.logs.e,"afterTextChanged ","s "+editable.length());
            }
        });

        alertDialog.setView(dialogView);
        dialog = alertDialog.create();
        // Registered after create so that builtDialog is the same object later stored in the
        // static dialog field.
        clearStaticViewsOnDestroy(dialog);

        // Only one section is visible at a time, so at most one of the two isShown blocks runs.
        // Each failed check shows a message and returns before any request is sent.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkHideKeyboard();
                isd_code=countryCode.getText().toString().trim();

                if (linear_show_hide_mobile.isShown())
                {
                    CommonUtilities._Log(CommonUtilities.logs.e,"Pos button ","linear_show_hide_mobile "+linear_show_hide_mobile.isShown());
                    if (entertext_dilog.getText().toString().trim().length() <= 0) {
                        CommonUtilities.showSnack(dialogView, "Please enter mobile number");
                        return;
                    }
                    else if(isd_code.equalsIgnoreCase("+91"))
                    {
                        CommonUtilities._Log(CommonUtilities.logs.e,"Pos button ","isd_code.equalsIgnoreCase(+91) "+isd_code.equalsIgnoreCase("+91"));
                        // With +91, any length other than 10 is rejected; for example, 9 digits
                        // shows the invalid-number message.
                        if (entertext_dilog.getText().toString().trim().length() > 10 || entertext_dilog.getText().toString().trim().length() < 10) {
                            checkHideKeyboard();
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                            return;
                        }
                    }
                    else
                    {
                        CommonUtilities._Log(CommonUtilities.logs.e,"Pos button ","isd_code.equalsIgnoreCase(+91) "+isd_code.equalsIgnoreCase("+91"));
                        // Other codes accept 5 to 15 characters, matching the watcher's enabling
                        // rule.
                        if (entertext_dilog.getText().toString().trim().length() < 5 || entertext_dilog.getText().toString().trim().length() > 15) {
                            checkHideKeyboard();
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                            return;
                        }
                    }

                    value = entertext_dilog.getText().toString().trim();
                }

                if (linear_show_hide_email.isShown())
                {
                    CommonUtilities._Log(CommonUtilities.logs.e,"Pos button ","linear_show_hide_email "+linear_show_hide_email.isShown());
                    if (eText.getText().toString().trim().length() <= 0)
                    {
                        CommonUtilities.showSnack(dialogView, "Please enter email address");
                        return;
                    }
                    else if (!Patterns.EMAIL_ADDRESS.matcher(eText.getText().toString().trim()).matches()) {
                        CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email address");
                        return;
                    }

                    value = eText.getText().toString().trim();
                    // The dialing code is cleared for email so that executeQuery sends an empty
                    // isd_code, and getWebResponse then treats the reply as the email path.
                    isd_code="";
                }

                executeQuery(value,isd_code);
            }
        });

        CommonUtilities.setTypeface(context,text_autoVerify,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,mobile_text,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,1);
        CommonUtilities.setTypeface(context,email_text,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,1);
        CommonUtilities.setTypeface(context,countryCode,CommonUtilities.VIEW_TYPE.TEXTVIEW,CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,entertext_dilog,CommonUtilities.VIEW_TYPE.EDITTEXT,CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,eText,CommonUtilities.VIEW_TYPE.EDITTEXT,CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(context,posButton,CommonUtilities.VIEW_TYPE.BUTTON,CommonUtilities.TYPE_FACE.CALLIBRI,0);

        // revealShow is used only on API 21 and above, because
        // ViewAnimationUtils.createCircularReveal exists from API 21. It is passed a null dialog
        // because the opening animation never dismisses anything.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialognew) {
                if (Build.VERSION.SDK_INT<21)
                {
                    dialog.show();
                }
                else
                {
                    revealShow(dialogView,true,null);
                }
            }
        });

        dialog.show();
    }

    /**
     * 0 selects the mobile tab and any other value selects email. The chosen tab is drawn green
     * with white icon and text, and the other is drawn grey. Clearing the hidden field's text
     * fires its watcher, so stale input cannot remain in the section that is not submitted.
     */
    private void showHideMobileEmail(int show_hide)
    {
        if (show_hide==0)
        {
            linear_show_hide_mobile.setVisibility(View.VISIBLE);
            linear_show_hide_email.setVisibility(View.GONE);
            mobile_icon.setImageResource(R.drawable.mobile_white);
            mobile_text.setTextColor(ContextCompat.getColor(context,R.color.white));
            relative_mobile.setBackgroundColor(ContextCompat.getColor(context,R.color.green_bg));

            email_icon.setImageResource(R.drawable.email_black);
            email_text.setTextColor(ContextCompat.getColor(context,R.color.col444));
            relative_email.setBackgroundColor(ContextCompat.getColor(context,R.color.grey_link));
            eText.setText("");
        }
        else
        {
            linear_show_hide_email.setVisibility(View.VISIBLE);
            linear_show_hide_mobile.setVisibility(View.GONE);
            email_icon.setImageResource(R.drawable.email_white);
            email_text.setTextColor(ContextCompat.getColor(context,R.color.white));
            relative_email.setBackgroundColor(ContextCompat.getColor(context,R.color.green_bg));

            mobile_icon.setImageResource(R.drawable.mobile_black);
            mobile_text.setTextColor(ContextCompat.getColor(context,R.color.col444));
            relative_mobile.setBackgroundColor(ContextCompat.getColor(context,R.color.grey_link));
            entertext_dilog.setText("");
        }
    }

    /**
     * 0 disables the button with a grey background. Any other value enables it with the
     * submit_buttonstates5 drawable.
     */
    private void posBtnEnableDisable(int enableDisable)
    {
        if (enableDisable==0)
        {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(context,R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(context,R.color.black));
        }
        else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(context,R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(context,R.color.white));
        }
    }

    private void checkHideKeyboard()
    {
        CommonUtilities.hideKeyboard((Activity) context);
    }

    /**
     * When context is not an Activity, nothing is registered and the static fields are never
     * cleared here. The callback unregisters itself on the host's destruction. It nulls the
     * statics only if they still hold this builtDialog, so a newer dialog from another instance is
     * left intact.
     */
    private void clearStaticViewsOnDestroy(final AlertDialog builtDialog)
    {
        if (!(context instanceof Activity)) return;
        final Activity host = (Activity) context;
        host.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override public void onActivityDestroyed(Activity activity) {
                if (activity != host) return;
                host.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (dialog == builtDialog)
                {
                    dialog_parent = null;
                    dialog = null;
                    relative_mobile = null;
                    relative_email = null;
                    linear_show_hide_mobile = null;
                    linear_show_hide_email = null;
                }
            }
        });
    }

    /**
     * Only the country-code row is handled. It opens CommonCountryDialog, which reports the choice
     * back through getCountryCode.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.relative_countryCode:
                CommonCountryDialog common_country_dialog = new CommonCountryDialog(this, (Activity) context);
                common_country_dialog.openDialog();
                break;

        }
    }

    /**
     * Both inputs are cleared and submit is disabled because the valid length depends on the code.
     * Clearing entertext_dilog also makes its watcher reapply the length cap for the new code.
     */
    @Override
    public void getCountryCode(String code) {
        CommonUtilities._Log(CommonUtilities.logs.e,"MobileEmailCallBack ","getCountryCode= "+ code);
        countryCode.setText(code);
        entertext_dilog.setText("");
        eText.setText("");
        posBtnEnableDisable(0);
    }

    /**
     * An empty reply or the text "problem" is treated as a connection failure. A null data throws
     * at isEmpty and is swallowed by the outer catch, so no message appears.
     */
    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE service_type)
    {
        try
        {
            if (data.isEmpty() || data.equalsIgnoreCase("problem"))
            {
                if (dialog!=null && dialog.isShowing())
                {
                    CommonUtilities.hideLoading();
                }
                CommonUtilities.showSnackIcon(dialog_parent,"Please check your internet connection.");
            }
            else {
                switch (service_type)
                {
                    case FORGOT_PASSWORD:
                        if (dialog!=null && dialog.isShowing())
                        {
                            CommonUtilities.hideLoading();
                        }

                        JSONObject jobj = null;
                        try {
                            jobj = new JSONObject(data);
                            if (jobj.getInt("success") == 1) {
                                // A non-empty isd_code means the mobile path succeeded, so 0 is
                                // stored and the next dialog opens on the mobile tab. An empty
                                // code stores 1, which opens the email tab next time.
                                if (!isd_code.equalsIgnoreCase(""))
                                {
                                    SharedPrefManager.setIntPrefVal(context,"TRACK_OTP_VALUE",0);
                                }
                                else
                                {
                                    SharedPrefManager.setIntPrefVal(context,"TRACK_OTP_VALUE",1);
                                }
                                // Passes the value and isd_code fields from the last submit. A
                                // missing user_id makes getInt throw, and the exception is logged
                                // by the catch below without calling the listener.
                                callbackListener.getMobileEmailValue(value,isd_code,jobj.getInt("user_id")+"");
                            }
                            else
                            {
                                // A success value other than 1 shows the server's message field in
                                // the dialog.
                                CommonUtilities.showSnackIcon(dialog_parent,jobj.getString("message"));
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            CommonUtilities._Log(CommonUtilities.logs.e,"CommonMobileEmailDialog ","Exception= "+ e.toString());
                        }

                        checkHideKeyboard();
                        break;
                }
            }
        }catch (Exception e)
        {
            ///do nothing
        }

    }

    /**
     * Animates the view with id reveal from its centre. The radius is half the diagonal, so a 400
     * by 300 view gives sqrt(40000 + 22500) = 250. With b true the circle grows from 0 to that
     * radius. Otherwise it shrinks to 0, and only then dismisses dlg and hides the view, so dlg
     * may be null only when b is true.
     */
    public void revealShow(View dialogView, boolean b, final AlertDialog dlg)
    {
        final View view = dialogView.findViewById(R.id.reveal);

        int w = view.getWidth();
        int h = view.getHeight();

        float maxRadius = (float) Math.sqrt(w*w / 4 + h*h / 4 );

        if(b) {
            Animator revealAnimator =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dlg.dismiss();
                    view.setVisibility(View.INVISIBLE);
                }
            });

            anim.start();
        }
    }

    /**
     * When offline, no request is made and only a snackbar is shown. When online, the form sends
     * username and isd_code, where isd_code is empty for email, to the forgot-password path on the
     * configured domain. The reply comes back to getWebResponse tagged FORGOT_PASSWORD.
     */
    public void executeQuery(final String value, final String isd_code)
    {
        checkHideKeyboard();
        NetworkStatus networkStatus = NetworkStatus.getInstance(context);
        boolean isConnected = networkStatus.isConnectedToInternet();
        if(isConnected)
        {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("username",value);
            formBody.add("isd_code",isd_code);

            CallAddr callAddr = new CallAddr(context,CommonUtilities.getDomainOneUrl(context)+"/app/common_services/module_forgot_password.php/forgot_password",formBody, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD,this);
            callAddr.execute();
            // The loader shown here is hidden in getWebResponse, but only while the static dialog
            // is still showing.
            CommonUtilities.showLoading(context,"Loading...",null,false);
        }
        else
        {
            CommonUtilities.showSnackIcon(dialog_parent,"Please check your internet connection.");
        }
    }
}
