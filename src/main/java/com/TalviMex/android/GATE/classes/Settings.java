/*
 * Shows and changes the user's exam-alert subscription, and links to password change, the intro
 * slides and an about dialog. On create it asks the server for the current alert type.
 * getWebResponse maps the reply to one of three radio buttons, saves it under "filter_type", and
 * setValue() checks the matching button. A user's pick posts the new type, and the reply either
 * saves it or restores the saved one. restrictionType carries the pending choice between
 * onCheckedChanged and getWebResponse, and two receivers, registered in onResume and removed in
 * onPause, react to connectivity.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
 * Activity to update the settings of the App.
 */
public class Settings extends AppCompatActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnWebServiceResult {
    TextView selectedCategory, registeredAcc, about_app, how_it_works,
            change_pass;
    Toolbar toolbar;
    ScrollView parent;
    RadioGroup manageAlerts;
    /**
     * restrictionType holds the screen's code "0", "1" or "2" (as_per_cat, subscribe_all,
     * stop_all), which is one less than the alert type the server uses; it is set before a request
     * and written to preferences only after a successful reply.
     */
    String current_category = "", restrictionType = "";
    /**
     * Counts radio check changes made by the user. Programmatic checks in setValue() are not
     * counted.
     */
    int count = 0;
    CallAddr examalertnotification;
    /**
     * Rebuilt by each request and passed to sendErrorReport, so an error report carries the body
     * of the most recent request, whichever method built it.
     */
    FormBody.Builder params;
    RelativeLayout app_settings;
    private NetworkChangeReceiver net_receiver;
    RadioButton as_per_cat, subscribe_all, stop_all;
    DBHelper dbhelper;
    /**
     * Only a change from false to true re-enables the radio buttons; repeated connected broadcasts
     * leave them as they are.
     */
    private boolean isConnected = false;
    /**
     * Static, so its value is shared by every instance in the process; when false, tapping
     * about_app does nothing.
     */
    static public boolean isAboutApp = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        app_settings = (RelativeLayout) findViewById(R.id.app_settings);
        toolbar = (Toolbar) findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar() returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
        toolbar.setTitleTextColor(ContextCompat.getColor(Settings.this, R.color.title_color));

        parent = (ScrollView) findViewById(R.id.scroll);
        selectedCategory = (TextView) findViewById(R.id.main_cat);

        CommonUtilities.setTypeface(Settings.this, selectedCategory, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        manageAlerts = (RadioGroup) findViewById(R.id.manage_ealerts);
        registeredAcc = (TextView) findViewById(R.id.reg_acc_view);
        CommonUtilities.setTypeface(Settings.this, registeredAcc, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        about_app = (TextView) findViewById(R.id.about_app);
        CommonUtilities.setTypeface(Settings.this, about_app, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        how_it_works = (TextView) findViewById(R.id.how_it_works);
        CommonUtilities.setTypeface(Settings.this, how_it_works, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        change_pass = (TextView) findViewById(R.id.change_pass);
        CommonUtilities.setTypeface(Settings.this, change_pass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        as_per_cat = (RadioButton) findViewById(R.id.as_per_cat);
        subscribe_all = (RadioButton) findViewById(R.id.subscribe_all);
        stop_all = (RadioButton) findViewById(R.id.stop_all);

        CommonUtilities.setTypeface(Settings.this, as_per_cat, CommonUtilities.VIEW_TYPE.RADIOBUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(Settings.this, subscribe_all, CommonUtilities.VIEW_TYPE.RADIOBUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(Settings.this, stop_all, CommonUtilities.VIEW_TYPE.RADIOBUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        about_app.setText("About TCY");
        about_app.setOnClickListener(this);
        selectedCategory.setOnClickListener(this);

        // The check listener is attached whether online or not. Offline, every radio control is
        // also disabled until the network returns.
        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
            manageAlerts.setOnCheckedChangeListener(this);
        } else {
            manageAlerts.setOnCheckedChangeListener(this);
            CommonUtilities.noNetwork(parent);
            manageAlerts.setClickable(false);
            manageAlerts.setEnabled(false);
            as_per_cat.setClickable(false);
            subscribe_all.setClickable(false);
            stop_all.setClickable(false);
            as_per_cat.setEnabled(false);
            subscribe_all.setEnabled(false);
            stop_all.setEnabled(false);
        }
        how_it_works.setOnClickListener(this);
        change_pass.setOnClickListener(this);
        dbhelper = CommonUtilities.getDBObject(Settings.this);
        registeredAcc.setVisibility(View.VISIBLE);
        // The name is shown only when user_detail has rows; otherwise the view is visible but
        // keeps whatever text the layout gives it.
        if (dbhelper.getFullCount(
                "user_detail", null) > 0) {
            String key = "user_name";
            String value = dbhelper.getValue("user_detail", key, null);
            registeredAcc.setText(value);
        }
        // Created here. Like the other receiver, it is registered in onResume and unregistered
        // in onPause.
        net_receiver = new NetworkChangeReceiver();
        // The radio group is not filled from preferences here; setValue() runs only once the
        // server reply arrives.
        executeQuery();
    }

    /**
     * Requests the user's current alert type; the reply reaches getWebResponse as
     * USER_EXAM_ALERT_NOTIFICATION. Offline, it only shows the no-network notice and nothing is
     * loaded.
     */
    public void executeQuery() {
        params = new FormBody.Builder();
        params.add("user_id", SharedPrefManager.getPrefVal(Settings.this, "user_id"));
        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainOneUrl(Settings.this) + "/app/exam_prep_app_upgraded/exam_prep.php/"
                    + "user_exam_alert_notification";
            new CallAddr(Settings.this, url, params,
                    CommonUtilities.SERVICE_TYPE.USER_EXAM_ALERT_NOTIFICATION,
                    this).execute();
            // The loader is hidden by getWebResponse or by the no-connection broadcast handled in
            // receiver.
            CommonUtilities.showLoading(Settings.this, "Loading...", null, false);
        } else {
            CommonUtilities.noNetwork(app_settings);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter's action must be exactly this string for the broadcast to be delivered,
        // although onReceive compares it ignoring case.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(net_receiver, filter);
    }

    /**
     * Handles the app's own no-connection broadcast by dropping any loader and showing the
     * no-network notice.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(app_settings);
            }
        }
    };

    /**
     * Applies the stored choice to the screen: the category label, then the checked radio button,
     * with the check listener detached so the change is not treated as a user request.
     */
    public void setValue() {
        current_category = SharedPrefManager.getPrefVal(Settings.this, "main_cat_name");
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume ", "" + SharedPrefManager.containkey(Settings.this, "filter_type"));
        if (SharedPrefManager.containkey(Settings.this, "filter_type")) {
            restrictionType = SharedPrefManager.getPrefVal(Settings.this, "filter_type");
            CommonUtilities._Log(CommonUtilities.logs.e, "onResume ", "restrictionType " + restrictionType);
        } else {
            // Only the preference gets "0" here; restrictionType keeps its in-memory value, which
            // the switch below then uses.
            SharedPrefManager.setPrefVal(Settings.this, "filter_type", "0");
            CommonUtilities._Log(CommonUtilities.logs.e, "onResume ", "else 0");
        }
        selectedCategory.setText(
                (current_category.equalsIgnoreCase("")) ? "Select Category" : (current_category));
        // filter_type must hold an integer string. Empty maps to 0, so a stored "" checks
        // as_per_cat, and a stored "2" checks stop_all.
        int val = Integer.parseInt((!restrictionType.equalsIgnoreCase("")) ? restrictionType : "0");
        manageAlerts.setOnCheckedChangeListener(null);
        switch (val) {
            case 0:
                manageAlerts.check(R.id.as_per_cat);
                break;
            case 1:
                manageAlerts.check(R.id.subscribe_all);
                break;
            case 2:
                manageAlerts.check(R.id.stop_all);
                break;
            // Any number other than 0 to 2 falls back to subscribe_all.
            default:
                manageAlerts.check(R.id.subscribe_all);
                break;
        }
        manageAlerts.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The programmatic check() in setValue() runs with the listener detached, so every change
        // counted here is made by the user.
        count++;
        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
            // The count increments before this test, so every counted change passes it.
            if (count > 0) {
                switch (checkedId) {
                    case R.id.as_per_cat:
                        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
                            restrictionType = "0";
                            // The server value is always one more than the screen code stored in
                            // restrictionType.
                            updateprefrence("1");
                        } else {
                            CommonUtilities.noNetwork(parent);
                        }
                        break;
                    case R.id.subscribe_all:
                        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
                            restrictionType = "1";
                            updateprefrence("2");
                        } else {
                            CommonUtilities.noNetwork(parent);
                        }
                        break;
                    case R.id.stop_all:
                        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
                            restrictionType = "2";
                            updateprefrence("3");
                        } else {
                            CommonUtilities.noNetwork(parent);
                        }
                        break;
                    default:
                        // An id outside the three buttons sends no request.
                        restrictionType = "0";
                }
            }
        } else {
            // The newly checked button is looked up through the group so that it can also be made
            // unclickable.
            RadioButton checked_button = (RadioButton) group.findViewById(checkedId);
            checked_button.setClickable(false);
            as_per_cat.setClickable(false);
            subscribe_all.setClickable(false);
            stop_all.setClickable(false);
            as_per_cat.setEnabled(false);
            subscribe_all.setEnabled(false);
            stop_all.setEnabled(false);
            CommonUtilities.noNetwork(parent);
            manageAlerts.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the platform's slide animations for the return to the previous screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the three link rows; clicks on selectedCategory reach here but match no
        // case and do nothing.
        switch (v.getId()) {
            case R.id.change_pass:
                startActivity(new Intent(Settings.this, ChangePassword.class));
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                break;

            case R.id.how_it_works:
                Intent intent = new Intent(Settings.this, Sliders.class);
                intent.putExtra("enable_back", true);
                startActivity(intent);
                break;
            case R.id.about_app:
                if (isAboutApp) {
                    try {
                        // Any exception from the dialog is printed and swallowed so that the
                        // screen stays open.
                        CommonUtilities.helpDialog(Settings.this, about_app);
                    } catch (Exception e) {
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

        switch (item.getItemId()) {

            case android.R.id.home:
                // onBackPressed already applies the same transition, so it is set twice here.
                Settings.this.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent myintent = new Intent(Settings.this, NewDashboard.class);
                // CLEAR_TOP brings an existing dashboard forward and finishes every activity above
                // it in the task.
                myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myintent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts the chosen alert type (server numbering, "1" to "3"). The reply reaches getWebResponse
     * as EXAMALERTSNOTIFICATION, where restrictionType, already set by the caller, is saved on
     * success.
     */
    void updateprefrence(String prefrence_val) {
        params = new FormBody.Builder();
        params.add("user_id", SharedPrefManager.getPrefVal(Settings.this, "user_id"));
        params.add("alert_type", prefrence_val);
        if (NetworkStatus.getInstance(Settings.this).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainOneUrl(Settings.this) + "/app/exam_prep_app_upgraded/exam_prep.php/"
                    + "exam_alert_notification";
            examalertnotification = new CallAddr(Settings.this, url, params,
                    CommonUtilities.SERVICE_TYPE.EXAMALERTSNOTIFICATION,
                    this);
            examalertnotification.execute();
            CommonUtilities.showLoading(Settings.this, "Loading...", null, false);
        } else {
            CommonUtilities.noNetwork(app_settings);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if a receiver is not registered;
            // that exception is caught and printed here.
            unregisterReceiver(receiver);
            unregisterReceiver(net_receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE type) {
        // Every reply first reveals the content and hides the loader, whatever its type or
        // outcome.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        switch (type) {
            case EXAMALERTSNOTIFICATION:
                // With an empty reply, the snackbar is shown but the radio group stays on the
                // user's unsaved pick.
                if (!output.toString().isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(output);
                        if (jObj.getInt("success") == 1) {
                            if (Build.VERSION.SDK_INT >= 24)
                                CommonUtilities.showToast(Settings.this, "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showToast(Settings.this, "" + Html.fromHtml(jObj.getString("message")));
                            // The choice is saved only after the server accepts it, so preferences
                            // never hold a rejected value.
                            SharedPrefManager.setPrefVal(Settings.this, "filter_type", restrictionType);
                            // setValue() calls check() again with the listener detached.
                            setValue();
                        } else {
                            if (Build.VERSION.SDK_INT >= 24)
                                CommonUtilities.showDialog(Settings.this, "Error",
                                        "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showDialog(Settings.this, "Error",
                                        "" + Html.fromHtml(jObj.getString("message")));
                            // After a rejection, setValue() reloads filter_type from preferences,
                            // which overwrites restrictionType and checks the previously saved
                            // button again.
                            setValue();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The report includes the current params, which here are the form that
                        // updateprefrence just sent.
                        CommonUtilities.sendErrorReport(Settings.this,
                                type, params, output, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtilities.showSnack(app_settings, "An error occurred! Please try again.");
                }
                break;
            case USER_EXAM_ALERT_NOTIFICATION:
                if (!output.toString().isEmpty()) {
                    try {
                        JSONObject jObj = new JSONObject(output);
                        if (jObj.getInt("success") == 1) {
                            // The server's "1", "2" and "3" become the screen codes "0", "1" and
                            // "2"; for example, "3" is stored as "2" and stop_all is checked.
                            String restriction_type = jObj.getString("restriction_type");
                            if (restriction_type.equalsIgnoreCase("1"))
                                restrictionType = "0";
                            else if (restriction_type.equalsIgnoreCase("2"))
                                restrictionType = "1";
                            else if (restriction_type.equalsIgnoreCase("3"))
                                restrictionType = "2";
                            // With any other restriction_type, restrictionType keeps its value. On
                            // a first load that is "", which is stored and then shown by
                            // setValue() as as_per_cat.
                            SharedPrefManager.setPrefVal(Settings.this, "filter_type", restrictionType);
                            setValue();
                        } else {
                            if (Build.VERSION.SDK_INT >= 24)
                                CommonUtilities.showDialog(Settings.this, "Error",
                                        "" + Html.fromHtml(jObj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            else
                                CommonUtilities.showDialog(Settings.this, "Error",
                                        "" + Html.fromHtml(jObj.getString("message")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "fggbb ", "" + e.toString());
                        CommonUtilities.sendErrorReport(Settings.this,
                                type, params, output, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonUtilities.showSnack(app_settings, "An error occurred! Please try again.");
                }
                break;
        }
    }

    /**
     * Registered for connectivity changes while the screen is resumed; it turns the three radio
     * buttons on or off to match the connection.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            isNetworkAvailable(context);
        }

        /**
         * Returns true as soon as any network reports CONNECTED, enabling the buttons only if the
         * last known state was disconnected. When none is connected, or the manager or its list is
         * null, it disables them and clears isConnected each time. The return value is not used by
         * onReceive.
         */
        private boolean isNetworkAvailable(final Context context) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager != null) {
                final NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int index = 0; index < networkInfo.length; index++) {
                        if (networkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
                            if (!isConnected) {
                                as_per_cat.setClickable(true);
                                subscribe_all.setClickable(true);
                                stop_all.setClickable(true);
                                as_per_cat.setEnabled(true);
                                subscribe_all.setEnabled(true);
                                stop_all.setEnabled(true);
                                isConnected = true;
                            }
                            return true;
                        }
                    }
                }
            }
            as_per_cat.setClickable(false);
            subscribe_all.setClickable(false);
            stop_all.setClickable(false);
            as_per_cat.setEnabled(false);
            subscribe_all.setEnabled(false);
            stop_all.setEnabled(false);
            isConnected = false;
            return false;
        }
    }
}
