/*
 * Decides which screen the app opens on, based on server replies and stored preferences. onCreate
 * seeds fixed category preferences and calls init, which posts a form to a common-URL service.
 * getWebResponse handles that reply: it shows an update dialog when the server reports a higher
 * version code, or stores the returned domains and calls startProcessing. startProcessing routes
 * by stored version and login state to the slides, the login screen, the dashboard or a silent
 * re-login through checkLogin. The login reply comes back through getWebResponse, is copied into
 * shared preferences and opens the OTP screen or the dashboard.
 */
package com.TalviMex.android.GATE;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.classes.Sliders;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.mba_user_screen.MBA_OTP;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each CallAddr built here receives this activity as its OnWebServiceResult argument together with
 * a SERVICE_TYPE, and getWebResponse switches on that type to tell the common-URL reply from the
 * login reply.
 */
public class SplashScreen extends AppCompatActivity implements OnWebServiceResult 
{
    /**
     * Passed as the request code to the Google Play Services error dialog that checkPlayServices
     * shows for resolvable errors.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;
    private static final int REQUEST_PERMISSION_SETTING = 104;
    /**
     * Read from the gcmToken preference in onCreate and read again in checkLogin just before it is
     * sent as regId, so the later read is the one that reaches the server.
     */
    String token; 

    /**
     * Static and assigned to the activity in onCreate, so it keeps pointing at the most recently
     * created splash instance.
     */
    public static Context context;
    /**
     * Both version fields are filled only in startProcessing, so the log line in init prints their
     * previous values, or 0 before the first startProcessing run.
     */
    private int currentVersionNumber;
    private int savedVersionNumber;

    /**
     * Holds the update dialog built in updateApp; both of its buttons dismiss it through this
     * field.
     */
    AlertDialog dialog;

    /**
     * Promotion and maintenance values are filled from the login reply and forwarded unchanged as
     * extras to NewDashboard; absent keys reset them to empty strings and 0.
     */
    String promotional_link = "",promotion_image = "", maintenance_message = "";
    int maintenance,promotion;
    View v;
    DBHelper dbHelper;
    Handler handler;
    /**
     * Form body of the most recently built request, shared by getDomainUrls and checkLogin. It is
     * also handed to sendErrorReport, so a report carries the parameters of whichever request was
     * built last.
     */
    FormBody.Builder param;
    String promotion_title = "", maintenance_title = "";
    /**
     * Set true when the update button opens the store; onResume then re-runs init once when the
     * user returns and clears the flag.
     */
    boolean playstore = false;
    /**
     * Set true by the Later button. Once set, getWebResponse ignores a higher server version for
     * the rest of this activity's life. For example, with server 40 and installed 37, the test
     * becomes 40 > 37 && false, so the domains are stored instead.
     */
    boolean updateLater = false;
    /**
     * Version code from the common-URL reply. When the key is absent it falls back to the
     * installed version, which makes the update comparison equal and suppresses the prompt.
     */
    int latestVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        // Assigned before any request is built so the static context already refers to this
        // activity.
        context  = this;

        v = findViewById(R.id.splash);

        dbHelper = CommonUtilities.getDBObject(this);
        CommonUtilities.isMyDevice(this);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            // Translucent status must be cleared and system-bar drawing enabled, or the status bar
            // color set on the next lines has no effect.
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        // These category ids, names and flags are written on every launch, overwriting any stored
        // values, so every later screen starts from the same fixed category.
        SharedPrefManager.setPrefVal(SplashScreen.this, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_id", "100386");
        SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_name", "GATE");
        SharedPrefManager.setPrefVal(SplashScreen.this, "main_cat_name", "GATE");
        SharedPrefManager.setIntPrefVal(SplashScreen.this, "cat1_show_gk", 1);
        SharedPrefManager.setIntPrefVal(SplashScreen.this, "cat1_show_exam_notification", 1);
        SharedPrefManager.setPrefVal(SplashScreen.this, "cat1_show_tg", "1");
        SharedPrefManager.setBooleanPrefVal(SplashScreen.this, "SectionPercent", true);

        // On the online path, init runs whether or not checkPlayServices succeeds. If anything in
        // the try block throws, the exception is swallowed and init is skipped.
        if(NetworkStatus.getInstance(this).isConnectedToInternet())
        {

            try {
                if (checkPlayServices()) {
                    // The token is read only when Play Services are available and a user_id
                    // preference is present.
                    if (SharedPrefManager.getPrefVal(this, "user_id") != null) {
                        token = SharedPrefManager.getPrefVal(this, "gcmToken");
                    }

                }

                init();

            } catch (Exception e) {

            }

        }else {
            // When offline at launch, the retry snackbar's click calls init, and init re-checks
            // connectivity itself before making any request.
            CommonUtilities.noNetworkRetry(v, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    init();
                }
            });
        }
    }

    /**
     * Sends platform=android to the common-URL endpoint, with COMMON_URL as the type that
     * getWebResponse switches on. That reply supplies the domains that checkLogin later depends
     * on.
     */
    private void getDomainUrls()
    {
        param = new FormBody.Builder();
        param.add("platform", "android");
        CallAddr callAddr_constant = new CallAddr(SplashScreen.this, "https://www.exam-portal.example/app/common_services/module_common_services.php/common_url", param, CommonUtilities.SERVICE_TYPE.COMMON_URL, SplashScreen.this);
        callAddr_constant.execute();


    }


    private void init() {

        // While offline, init shows the retry snackbar and returns; each retry click comes back
        // here and re-checks.
        if(!NetworkStatus.getInstance(this).isConnectedToInternet()){
            CommonUtilities.noNetworkRetry(v, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    init();
                }
            });
            return;
        }

        handler = new Handler();


        CommonUtilities._Log(CommonUtilities.logs.e, "init ", " calling"+currentVersionNumber+" "+savedVersionNumber);

        // If the connection drops between the two checks, the else branch re-enters init, which
        // then takes the early-return retry path.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            getDomainUrls();
        }else {
            init();
        }
    }


    /**
     * Compares the installed version code with version_key, which is only read in the shown code,
     * and routes after a 2000 ms delay. For example, installed 37 against saved 36 opens the
     * slides. Equal or lower values move on to the login-state checks.
     */
    public void startProcessing() {

        currentVersionNumber = CommonUtilities.getAppVersion(SplashScreen.this);
        savedVersionNumber = SharedPrefManager.getIntPrefVal(SplashScreen.this,"version_key");

        CommonUtilities._Log(CommonUtilities.logs.e, "startProcessing", "currentVersionNumber="+ currentVersionNumber+" | savedVersionNumber="+savedVersionNumber);

        if (currentVersionNumber > savedVersionNumber) {
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Marks a first-run login before the slides open; the dashboard branch of the
                    // login reply resets it to false.
                    SharedPrefManager.setBooleanPrefVal(SplashScreen.this, "login_first_tym", true);

                    Intent intent = new Intent(SplashScreen.this, Sliders.class);
                    startActivity(intent);
                    finish();
                }

            }, 2000);
        } else {
            // An empty user_id means no stored login, so the login screen opens.
            if (SharedPrefManager.getPrefVal(SplashScreen.this, "user_id").equals("")) {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashScreen.this, MBA_Login1.class);
                        startActivity(intent);
                        finish();

                    }
                }, 2000);

            } else if (SharedPrefManager.getPrefVal(SplashScreen.this, "mobile_verification").equals("")) {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefManager.logOut(SplashScreen.this);
                        Intent intent = new Intent(SplashScreen.this, NewDashboard.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);

            } else {
                // Both user_id and mobile_verification are present, so the stored credentials are
                // re-sent to the server.
                checkLogin();
            }
        }
    }

    /**
     * Rebuilds the shared param from the stored user_name, password and gcmToken. The URL comes
     * from getDomainOneUrl, so this runs only after the COMMON_URL branch has stored domain1;
     * startProcessing, its only caller, is reached after that storing.
     */
    private void checkLogin() {

        token = SharedPrefManager.getPrefVal(this, "gcmToken");

        param = new FormBody.Builder();
        param.add("user_name", SharedPrefManager.getPrefVal(SplashScreen.this, "user_name"));
        param.add("password", SharedPrefManager.getPrefVal(SplashScreen.this, "password"));
        param.add("regId", token);

        CallAddr callAddr = new CallAddr(SplashScreen.this, CommonUtilities.getDomainOneUrl(SplashScreen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/login", param, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, SplashScreen.this);
        // The CallAddr is constructed before the connectivity check. When offline, the retry calls
        // checkLogin again, which rebuilds both the form and the request.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            callAddr.execute();
        } else {
            CommonUtilities.noNetworkRetry(v, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkLogin();
                }
            });
        }

    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // Any loading indicator is hidden first, so it goes away even for replies that are dropped
        // below.
        CommonUtilities.hideLoading();

        // A reply arriving after the activity started finishing is ignored, so no dialog or new
        // activity is started from a closing splash.
        if(isFinishing()){ return; }


        CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL splash","here "+result);

        // An empty reply only shows a snackbar. No retry is offered, so the splash stays on
        // screen.
        if (result.isEmpty()) {
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
        } else{

            switch (type) {
                case COMMON_URL:
                    try {
                        JSONObject mainObject = new JSONObject(result);

                        // A success of 0 shows the server message in a dialog and stops the flow
                        // here.
                        if (mainObject.getInt("success") == 0) {
                            CommonUtilities.showDialog(SplashScreen.this, "", mainObject.getString("message"));

                        } else {

                            if(mainObject.has("version_code")){
                                latestVersion = mainObject.getInt("version_code");
                            }else{
                                latestVersion = CommonUtilities.getAppVersion(SplashScreen.this);
                            }
                            int currentVersion = CommonUtilities.getAppVersion(SplashScreen.this);

                            // The app is blocked for update only when the server version is higher
                            // and Later has not been pressed; return skips storing domains until
                            // the user chooses.
                            if (latestVersion > currentVersion && !updateLater) {

                                updateApp();

                                return;
                            } else {

                                // domain1 to domain4 and wallet_link are read with getString, so a
                                // missing key throws JSONException. That jumps to the error report
                                // and startProcessing never runs. Only mathmlUrl has a default.
                                SharedPrefManager.setPrefVal(SplashScreen.this, "domain1",mainObject.getString("domain1"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "domain2",mainObject.getString("domain2"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "domain3",mainObject.getString("domain3"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "domain4",mainObject.getString("domain4"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "mathmlUrl",mainObject.has("mathmlUrl")?mainObject.getString("mathmlUrl"):"https://www.exam-portal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML");
                                SharedPrefManager.setPrefVal(SplashScreen.this,"wallet_link",mainObject.getString("wallet_link"));

                                CommonUtilities._Log(CommonUtilities.logs.e, "COMMOM_URL ","here"+result+" domain1 ");

                                startProcessing();
                            }


                        }

                    } catch (JSONException e) {
                        // Both catch blocks report the exception together with the last built
                        // param and the raw reply; the user sees no message and the splash stays.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    }catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, type, param, result, e);
                }
                    break;

                case LOGIN_SERVICE:

                    try {

                        JSONObject mainObject = new JSONObject(result);

                        Constants.isLogShow = true;

                        if (mainObject.getInt("success") == 0) {

                            // A reply whose message contains either credential-error phrase opens
                            // the dashboard; any other failure message is shown in a dialog and
                            // the splash stays.
                            if (mainObject.getString("message").contains("Invalid username/password") || mainObject.getString("message").contains("Invalid Argument")) {
                                Intent intent = new Intent(SplashScreen.this, NewDashboard.class);
                                startActivity(intent);
                                finish();
                            } else {
                                CommonUtilities.showDialog(SplashScreen.this, "", mainObject.getString("message"));
                            }


                        } else {

                            // Currency symbol and type fall back to the rupee sign and 1 when the
                            // reply omits them.
                            SharedPrefManager.setPrefVal(SplashScreen.this, "currency_symbol", mainObject.has("currency_symbol")?mainObject.getString("currency_symbol"):"₹");
                            SharedPrefManager.setIntPrefVal(SplashScreen.this, "currency_type", mainObject.has("currency_type")?mainObject.getInt("currency_type"):1);



                            // Only a module_type of "1", compared case-insensitively, is handled;
                            // any other value stores only the currency and leaves the splash
                            // without navigating.
                            if (mainObject.getString("module_type").equalsIgnoreCase("1")) {

                                // The returned user_id is saved as cms_id here and again as
                                // user_id below, where the key is required rather than optional.
                                if (mainObject.has("user_id"))
                                {
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "cms_id", mainObject.getString("user_id"));
                                }

                                if (mainObject.has("beta_id"))
                                {
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "beta_id",mainObject.getString("beta_id"));
                                }
                                if (mainObject.has("user_type"))
                                {
                                    SharedPrefManager.setIntPrefVal(SplashScreen.this, "user_type",mainObject.getInt("user_type"));
                                }


                                // Any show_maintenance value other than 1 counts as 0. When the
                                // key is present, maintenance_message is required, and a missing
                                // title keeps the field's earlier value.
                                if (mainObject.has("show_maintenance")) {
                                    if (mainObject.getInt("show_maintenance") == 1) {
                                        maintenance = 1;
                                    } else {
                                        maintenance = 0;
                                    }

                                    maintenance_message = mainObject.getString("maintenance_message");
                                    if (mainObject.has("maintenance_title")) {
                                        maintenance_title = mainObject.getString("maintenance_title");
                                    }
                                } else {
                                    maintenance = 0;
                                    maintenance_message = "";
                                    maintenance_title = "";
                                }

                                // Same rule as maintenance: any value but 1 is 0, and
                                // promotion_link and promotion_image are required whenever
                                // show_promotional is present.
                                if (mainObject.has("show_promotional")) {
                                    if (mainObject.getInt("show_promotional") == 1) {
                                        promotion = 1;
                                    } else {
                                        promotion = 0;
                                    }
                                    promotional_link = mainObject.getString("promotion_link");
                                    promotion_image = mainObject.getString("promotion_image");
                                    if (mainObject.has("promotion_title")) {
                                        promotion_title = mainObject.getString("promotion_title");
                                    }
                                } else {
                                    promotional_link = "";
                                    promotion = 0;
                                    promotion_image = "";
                                    promotion_title = "";
                                }


                                // From here on, every key read with getString or getInt is
                                // required; a missing one aborts the branch into the catch before
                                // any navigation.
                                SharedPrefManager.setPrefVal(SplashScreen.this, "user_id", mainObject.getString("user_id"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "user_profile_img",mainObject.getString("profile_pic"));

                                SharedPrefManager.setPrefVal(SplashScreen.this, "name_of_user", mainObject.getString("name"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "email", mainObject.getString("email"));

                                String vit_num = mainObject.getString("phone");

                                // A phone of "0" or an empty string is stored as an empty
                                // mobile_num, so both mean no number.
                                if (vit_num != null && !vit_num.equalsIgnoreCase("0") && !vit_num.equalsIgnoreCase("")) {
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_num", vit_num);
                                } else {
                                    SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_num", "");
                                }

                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "jsoncount_for_db",mainObject.getInt("jsoncount"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "update_cats_in_db",mainObject.getString("update_category"));
                                SharedPrefManager.setIntPrefVal(SplashScreen.this, "show_refer",mainObject.getInt("show_refer"));

                                SharedPrefManager.setPrefVal(SplashScreen.this, "image", mainObject.getString("image"));
                                SharedPrefManager.setPrefVal(SplashScreen.this, "description",mainObject.getString("description"));

                                // A mobile_verification of 0 sends the user to OTP entry.
                                // Otherwise the string "1" is stored, so the next launch passes
                                // the check in startProcessing and re-logs in silently.
                                if (mainObject.getInt("mobile_verification") == 0) {
                                    Intent intent = new Intent(SplashScreen.this, MBA_OTP.class);
                                    startActivity(intent);
                                    finish();
                                } else {

                                    SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_verification", "1");

                                    CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(this, "login_first_tym"));

                                    Intent intent = new Intent(SplashScreen.this, NewDashboard.class);
                                    // first_time mirrors the show_refer value just stored from
                                    // this same reply.
                                    if (SharedPrefManager.getIntPrefVal(SplashScreen.this, "show_refer") == 1) {
                                        intent.putExtra("first_time", true);
                                    } else {
                                        intent.putExtra("first_time", false);
                                    }
                                    intent.putExtra("promotion", promotion);
                                    intent.putExtra("show_gk", 1);
                                    intent.putExtra("show_tg", 1);
                                    intent.putExtra("show_ealert", 1);

                                    intent.putExtra("promotional_link", promotional_link);
                                    intent.putExtra("promotion_image", promotion_image);
                                    intent.putExtra("promotion_title", promotion_title);


                                    intent.putExtra("maintenance", maintenance);
                                    intent.putExtra("maintenance_message", maintenance_message);
                                    intent.putExtra("maintenance_title", maintenance_title);

                                    // The dashboard receives fixed values of 1 for gk, tg and
                                    // ealert, and true for save_back, regardless of the reply.
                                    intent.putExtra("save_back", true);



                                    // Clears the first-run flag that the slides path sets, before
                                    // the dashboard opens.
                                    SharedPrefManager.setBooleanPrefVal(SplashScreen.this, "login_first_tym", false);
                                    startActivity(intent);
                                    finish();

                                }
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    }catch (Exception e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, type, param, result, e);
                }
                    break;

            }
        }
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services dialog; any other error shows a toast and finishes the activity. Both failure paths
     * return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported. Google Play Services not installed!",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered on every pause, so it reacts
        // only while the splash is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

        // Runs after returning from the store page opened by the update button, so the version
        // check is repeated. Because updateLater is still false, a still-newer server version
        // shows the dialog again.
        if(playstore) {
            init();
            playstore = false;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps onPause from crashing in that case.
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Left empty, so Back does nothing on the splash; without this override the activity would
     * finish.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Reacts to broadcasts carrying the same action string used in the onResume filter, compared
     * case-insensitively, by showing the retry snackbar that re-runs init.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

                CommonUtilities.noNetworkRetry(v, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        init();
                    }
                });
            }
        }
    };



    /**
     * Builds the update dialog. It cannot be cancelled by Back or by touching outside, so the user
     * must pick Update or Later.
     */
    private void updateApp() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
        Button btnMyhabits = (Button) dialogView.findViewById(R.id.update);
        Button btnLater = (Button) dialogView.findViewById(R.id.later);
        TextView update_txt = (TextView) dialogView.findViewById(R.id.update_txt);


        CommonUtilities.setTypeface(this,update_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS,0);

        CommonUtilities.setTypeface(this,btnMyhabits, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(this,btnLater, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,0);

        dialogBuilder.setView(dialogView);

        dialog = dialogBuilder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);



        btnMyhabits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tries the market: URI first; when no app handles it, ActivityNotFoundException
                // switches to the https store page for the same package.
                if (NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    CommonUtilities._Log(CommonUtilities.logs.e,"appPackageName ",""+appPackageName);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        CommonUtilities._Log(CommonUtilities.logs.e,"reached","market://details?id=" + appPackageName);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    // Flags the store visit so onResume re-runs init, then dismisses the dialog.
                    playstore = true;
                    dialog.dismiss();
                } else {
                    // When offline, the dialog is dismissed and init shows the retry snackbar;
                    // updateLater stays false, so the prompt returns once online.
                    dialog.dismiss();
                    init();
                }
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the update for this session; init requests the common URLs again, and this
                // time the branch that stores the domains runs.
                updateLater = true;
                dialog.dismiss();
                init();
            }
        });
        // Shows the dialog only if it is not already on screen.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    private void proceedAfterPermission(int requestCode) {

        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + requestCode);

        if(requestCode ==  REQUEST_PERMISSION_SETTING){
            init();
        }

    }


    /**
     * init is re-run for any request code, whatever the grant results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e,"requestCode", " "+requestCode);
        init();
    }


    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("SSS", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("SSS", "printHashKey()", e);
        }
    }



}
