/*
 * Runs the login screen: a typed username or email is posted to a username-check service, and
 * Facebook, Twitter or Google sign-in results are turned into a social login form posted to
 * another service. Button taps in onClick start each path, and SDK results come back through
 * onActivityResult and the registered callbacks. Every server reply arrives in getWebResponse,
 * keyed by the service type handed to CallAddr. The shared field form holds the last request body,
 * and service_hit records which path ran last so the broadcast receiver can choose its no-network
 * reaction. A successful social login stores the account in preferences and the user_detail table
 * and then opens the OTP screen or the dashboard, while a known username opens the second login
 * step.
 */
package com.TalviMex.android.GATE.mba_user_screen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service listener, as the click listener for the five buttons and as the
 * Google API client's connection-failure listener, so all of these callbacks land in this
 * activity.
 */
public class MBA_Login1 extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    TextView btn_createaccount;
    EditText username;
    Button sign_up;
    TextView mba_text, TandP;
    ImageView btn_fb, button_twitter, button_sign_in;
    /**
     * Static, so each request assigns a new CallAddr and replaces whatever any instance stored
     * before; webCall carries the username check and socialLogin carries all three social logins.
     */
    public static CallAddr webCall, socialLogin;
    RelativeLayout parent;
    /**
     * email is written only by the Facebook graph callback; userNameString keeps the trimmed text
     * from the last checkLogin.
     */
    String email, userNameString;
    /**
     * Rebuilt by each request path before sending and later passed to sendErrorReport, so an error
     * report carries the body of the most recent request, not necessarily the one whose reply is
     * being parsed.
     */
    FormBody.Builder form;
    DBHelper dbhelper;
    /**
     * Read once in onCreate from the gcmToken preference and sent as regId in every social login
     * form.
     */
    private String token;
    /**
     * Both values come from the launching intent and are forwarded unchanged to the OTP,
     * second-step, sign-up and dashboard screens; a nonzero lastActivity also changes back
     * navigation in onBackPressed.
     */
    boolean save_back = false;
    int lastActivity = 0 ;

    private CallbackManager mCallbackManager;
    /**
     * Created in code and never placed in the layout; the visible btn_fb image forwards its taps
     * here through performClick, so this SDK button runs the login flow.
     */
    private LoginButton btn_facebook;
    private ProfileTracker mProfileTracker;
    private AccessTokenTracker mTokenTracker;
    private TwitterAuthClient authClient;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to pick the
     * Google branch.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Static and reset to "0,0" in each onCreate; sent as latlng in every social login form.
     */
    public static String latlng = "";

    /**
     * service_hit is set to 1 by the username button, 2 by the Google button, 3 after a Facebook
     * result and 5 after a Twitter result; maintenance and promotion hold 0 or 1 parsed from the
     * social login reply and are forwarded to the dashboard.
     */
    int maintenance, promotion, service_hit = 0;
    Dialog submoveto;
    /**
     * Filled from the social login reply, reset to empty when their flag keys are absent, and then
     * passed to the dashboard as extras.
     */
    String promotional_link = "", promotion_image = "";
    String maintenance_message = "", promotion_title = "", maintenance_title = "";
    GoogleSignInOptions gso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialised before anything else so that TwitterCore and the TwitterAuthClient built
        // further down find a configuration; the key and secret are read from string resources.
        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_KEY), getString(R.string.TWITTER_SECRET)))
                .debug(true)
                .build());


        super.onCreate(savedInstanceState);
        // hasExtra is checked first, so getExtras is only dereferenced when the launching intent
        // actually carries that extra.
        if(getIntent().hasExtra("save_back")){
            save_back = getIntent().getExtras().getBoolean("save_back", false);
        }
        if(getIntent().hasExtra("lastActivity")){
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        }
        setContentView(R.layout.mba_login1);
        CommonUtilities.isMyDevice(this);
        dbhelper = CommonUtilities.getDBObject(MBA_Login1.this);
        // The Facebook SDK is initialised before the callback manager and the two trackers are
        // created, because those objects use it.
        FacebookSdk.sdkInitialize(this);
        mCallbackManager = CallbackManager.Factory.create();
        setupTokenTracker();
        setupProfileTracker();

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolved connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API,gso)
                .build();

        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        // Computes a SHA digest of each signing certificate of the named package and logs it in
        // Base64. Any failure, such as the package not being found, is logged with its full stack
        // trace, and onCreate carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.TalviMex.android.GATE",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                CommonUtilities._Log(CommonUtilities.logs.e, "Key",  Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            CommonUtilities._Log(CommonUtilities.logs.e,  "Error", errors.toString());
        }


        authClient = new TwitterAuthClient();

        // The read permissions ask the Facebook login for the public profile and the email, which
        // the graph request in mFacebookCallback later reads.
        btn_facebook = new LoginButton(this);
        btn_facebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);

        // The static latlng and the lat_lng preference are both set to the same default here,
        // overwriting any earlier value.
        latlng = "0,0";
        SharedPrefManager.setPrefVal(MBA_Login1.this, "lat_lng", "0,0");

        parent = (RelativeLayout) findViewById(R.id.parent);
        mba_text = (TextView) findViewById(R.id.mba_text);
        TandP = (TextView) findViewById(R.id.terms_conditons);
        btn_createaccount = (TextView) findViewById(R.id.btn_createaccount);

        CommonUtilities.setTypeface(this, TandP, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        // LinkMovementMethod makes links in the HTML text clickable; the two fromHtml calls differ
        // only because the overload with flags exists from API level 24.
        TandP.setMovementMethod(LinkMovementMethod.getInstance());
        if (Build.VERSION.SDK_INT >= 24) {
            TandP.setText(Html.fromHtml(getString(R.string.agreeTo), Html.FROM_HTML_MODE_LEGACY));
        } else {
            TandP.setText(Html.fromHtml(getString(R.string.agreeTo)));
        }


        username = (EditText) findViewById(R.id.username);
        sign_up = (Button) findViewById(R.id.sign_up);
        btn_fb = (ImageView) findViewById(R.id.btn_fb);
        button_twitter = (ImageView) findViewById(R.id.button_twitter);
        button_sign_in = (ImageView) findViewById(R.id.button_sign_in);

        sign_up.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
        button_twitter.setOnClickListener(this);
        button_sign_in.setOnClickListener(this);
        btn_createaccount.setOnClickListener(this);

        token = SharedPrefManager.getPrefVal(this, "gcmToken");
        // Combines the email-address variation with the text class, so the keyboard suits both
        // usernames and email addresses.
        username.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);

        CommonUtilities.setTypeface(this, mba_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, 1);
        CommonUtilities.setTypeface(this, username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(this, sign_up, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
    }


    @Override
    public void onPause(){
        super.onPause();
        // Registration happens in onResume, so this undoes it; the try swallows the exception
        // unregisterReceiver throws when the receiver is not registered.
        try {
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy(){
        // The null checks keep onDestroy from throwing when onCreate stopped before the trackers
        // were built; stopping them ends the SDK notifications started in onCreate.
        if (mTokenTracker != null)
            mTokenTracker.stopTracking();
        if (mProfileTracker != null)
            mProfileTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        CommonUtilities._Log(CommonUtilities.logs.e, "onResume", "called");
        // The filter's action is the same text the receiver compares against, so only broadcasts
        // sent with that action reach it, and only while this screen is resumed.
        IntentFilter filter = new IntentFilter("Please check your internet connection.");
        registerReceiver(receiver, filter);
        // Focus returns to the username box every time the screen comes back to the front.
        username.requestFocus();
        TCY.getmInstance().trackScreenView("Login");
    }

    /**
     * Reacts to the no-network broadcast by hiding any loading indicator and then choosing a
     * reaction from service_hit. A value of 1 offers a retry that reruns checkLogin, 2 offers a
     * retry that reruns signIn, 3 shows a toast, and 4 or 5 show a snack bar. A value of 0 or any
     * other value only hides the loader.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
                if (service_hit == 1) {
                    CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkLogin();
                        }
                    });
                } else if(service_hit == 2){
                    CommonUtilities.noNetworkRetry(parent, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signIn();
                        }
                    });
                }
                else if(service_hit == 3){
                    CommonUtilities.showToast(MBA_Login1.this, "Please check your internet connection.");
                }
                else if( service_hit == 4){
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
                else if(service_hit == 5){
                    CommonUtilities.showSnack(parent, "Please check your internet connection.");
                }
            }
        }
    };



    /**
     * Launches the Google account picker as an activity for result; the answer returns to
     * onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Trims the entered text. When it is non-empty and the device is online, it saves the text as
     * temp_username and posts it as the username field to the check service; the reply comes back
     * to getWebResponse as USERNAME_CHECK. Blank or whitespace-only input only shows a snack, and
     * any exception is printed without reaching the caller.
     */
    private void checkLogin() {
        try {
            if (TextUtils.isEmpty(username.getText().toString().trim())) {
                CommonUtilities.showSnackIcon(parent, "Please enter valid username/email.");
            } else {
                CommonUtilities.hideKeyboard(this);
                form = new FormBody.Builder();
                form.add("username", username.getText().toString().trim());
                userNameString = username.getText().toString().trim();
                if (NetworkStatus.getInstance(MBA_Login1.this).isConnectedToInternet()) {
                    SharedPrefManager.setPrefVal(MBA_Login1.this, "temp_username", username.getText().toString().trim());
                    CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "Temp Username " + SharedPrefManager.getPrefVal(MBA_Login1.this, "temp_username"));
                    webCall = new CallAddr(MBA_Login1.this, CommonUtilities.getDomainOneUrl(MBA_Login1.this) + "/app/common_services/mode_test_questions.php/username_check", form, CommonUtilities.SERVICE_TYPE.USERNAME_CHECK, this);
                    webCall.execute();
                    // The loader is shown after execute; getWebResponse hides it when the reply
                    // arrives, and the receiver hides it on a network broadcast.
                    CommonUtilities.showLoading(MBA_Login1.this, "Loading...", null, false);
                } else {
                    CommonUtilities.noNetwork(parent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sets up AccessToken tracker
     */
    private void setupTokenTracker() {
        // The overridden callback is empty, so the tracker only keeps the SDK's token-change
        // notifications running between startTracking and stopTracking.
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
    }

    /**
     * sets up profile tracker
     */
    private void setupProfileTracker() {
        // Like the token tracker, its callback does nothing; it is started in onCreate and stopped
        // in onDestroy.
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfileTracker, Profile currentProfileTracker) {
            }
        };
    }

    /**
     * Registered on btn_facebook and fed through mCallbackManager from onActivityResult. On
     * success it asks the graph API for the user's id, name, email, gender and picture, then
     * builds the social login form from the returned object.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onSuccess");
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object, GraphResponse response) {

                            // A null response, or one with an error, skips the form and shows a
                            // generic snack; object is read only after this check passes.
                            if (response != null && response.getError() == null) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.toString());
                                // optString returns an empty string and optBoolean returns false
                                // for a missing key, so a profile without email or gender still
                                // produces a complete form with empty values.
                                email = object.optString("email");
                                String id = object.optString("id");
                                CommonUtilities._Log(CommonUtilities.logs.e, "params", "email= " + object.optString("email") + " id= " + object.optString("id") + " name= " + object.optString("name") + " gender= " + object.optString("gender") + " is verified = " + object.optBoolean("is_verified"));
                                form = new FormBody.Builder();
                                form.add("action", "social_login");
                                form.add("social_id", object.optString("id"));
                                form.add("email", object.optString("email"));
                                form.add("social_type", "facebook");
                                form.add("name", object.optString("name"));
                                form.add("gender", object.optString("gender"));
                                form.add("verified", object.optBoolean("is_verified") + "");
                                // refer_id is taken from the stored id preference, so it reflects
                                // whatever that key held before this login.
                                form.add("refer_id", SharedPrefManager.getPrefVal(MBA_Login1.this, "id"));
                                form.add("latlng", latlng);
                                form.add("regId", token);
                                if (NetworkStatus.getInstance(MBA_Login1.this).isConnectedToInternet()) {
                                    SharedPrefManager.setPrefVal(MBA_Login1.this, "temp_username", object.optString("email"));
                                    socialLogin = new CallAddr(MBA_Login1.this, CommonUtilities.getDomainOneUrl(MBA_Login1.this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, MBA_Login1.this);
                                    CommonUtilities.showLoading(MBA_Login1.this, "Loading...", null, false);
                                    socialLogin.execute();
                                    // Logging out of the SDK right after the request starts clears
                                    // the cached Facebook session; the server login does not need
                                    // it because the form already holds the profile values.
                                    LoginManager.getInstance().logOut();
                                } else {
                                    CommonUtilities.noNetwork(parent);
                                }
                            } else {
                                CommonUtilities.showSnack(parent, "Something went wrong");
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // The fields parameter limits the me request to these keys; picture is requested but
            // not read by onCompleted.
            parameters.putString("fields", "id, name,email,gender,picture");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onCancel");

        }

        @Override
        public void onError(FacebookException error) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login", "onError " + error);
            // An offline error gets the no-network message; any other error is only logged.
            if(!NetworkStatus.getInstance(MBA_Login1.this).isConnectedToInternet())
                CommonUtilities.noNetwork(parent);
        }
    };


    /**
     * Passed to authClient.authorize in onClick. A successful session is handed on to fetch the
     * user's account details, and a failure is only logged.
     */
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> twitterSessionResult) {
            requestProfilePicture(twitterSessionResult.data);
        }

        @Override
        public void failure(TwitterException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "twitterSessionCallback ", "failure " + e);
        }
    };

    /**
     * Asks TwitterCore's account service for the logged-in user, then builds and posts the same
     * social login form as the Facebook path, with social_type twitter and an empty gender. The
     * reply arrives in getWebResponse as TWITTER_LOGIN, and a failed lookup shows a generic snack.
     */
    private void requestProfilePicture(final TwitterSession session) {
        final AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();

        // The three flags are includeEntities, skipStatus and includeEmail; only the last one is
        // true, which asks for the email to be included in userResult.data.
        accountService.verifyCredentials(false, false, true).enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> userResult) {
                String name = userResult.data.name;
                String email = userResult.data.email;
                long id = userResult.data.id;
                boolean verified = userResult.data.verified;

                form = new FormBody.Builder();
                form.add("action", "social_login");
                // The numeric id is turned into a string by concatenation, so 42 becomes "42".
                form.add("social_id", id + "");
                form.add("email", email);
                form.add("social_type", "twitter");
                form.add("name", name);
                form.add("gender", "");
                form.add("verified", verified + "");
                form.add("regId", token);
                form.add("refer_id", SharedPrefManager.getPrefVal(MBA_Login1.this, "id"));
                form.add("latlng", latlng);

                if (NetworkStatus.getInstance(MBA_Login1.this).isConnectedToInternet()) {
                    SharedPrefManager.setPrefVal(MBA_Login1.this, "temp_username", email);
                    socialLogin = new CallAddr(MBA_Login1.this, CommonUtilities.getDomainOneUrl(MBA_Login1.this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.TWITTER_LOGIN, MBA_Login1.this);
                    CommonUtilities.showLoading(MBA_Login1.this, "Loading...", null, false);
                    socialLogin.execute();
                } else {
                    CommonUtilities.noNetwork(parent);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                CommonUtilities._Log(CommonUtilities.logs.e, "verifyCredentials ", "failure " + exception);
                CommonUtilities.showSnack(parent, "Something went wrong");
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "info", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        try {

            Bundle bundle = data.getExtras();
            if (resultCode != RESULT_CANCELED) {
                if (bundle != null) {
                    // Each extra is logged with its value and class name before dispatch, purely
                    // for diagnostics.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        CommonUtilities._Log(CommonUtilities.logs.e, "login ", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                    if (requestCode == RC_SIGN_IN) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result);
                    } else if (requestCode == 140) {
                        // Twitter login result
                        service_hit = 5;
                        authClient.onActivityResult(requestCode, resultCode, data);
                    } else {
                        // Every other request code is passed to the Facebook callback manager,
                        // which dispatches to mFacebookCallback; service_hit 3 makes a later
                        // no-network broadcast show a toast.
                        service_hit = 3;
                        mCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }
                } else{
                    // Reached when a non-cancelled result arrived without extras, so none of the
                    // SDKs receives the result.
                    CommonUtilities.showDialog(this, "", "An error occurred! Please try again.");
                }
            } else{
                if(authClient != null)
                    authClient.cancelAuthorize();
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Login Fragment ", "Exception " + e.toString());
        }

    }


    /**
     * Builds the social login form from the signed-in Google account and posts it as GMAIL_LOGIN,
     * so the reply lands in the shared social branch of getWebResponse; an unsuccessful result is
     * only logged.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login", "handleSignInResult:" + result.isSuccess());
        if ( result == null )
            return;
        else if (result.isSuccess()) {
            // Signed in successfully
            GoogleSignInAccount acct = result.getSignInAccount();
            form = new FormBody.Builder();
            form.add("social_id", acct.getId());
            form.add("social_type", "gmail");
            form.add("email", acct.getEmail());
            form.add("name", acct.getDisplayName());
            form.add("refer_id", SharedPrefManager.getPrefVal(this, "id"));
            form.add("latlng", latlng);
            form.add("regId", token);

            // Logs the request as one URL-like string with the form values, for reading the call
            // in logcat; the body actually sent is the form built above.
            CommonUtilities._Log(CommonUtilities.logs.e, "Gmail",
                    CommonUtilities.getDomainOneUrl(this)
                            + "/app/exam_prep_app_upgraded/exam_prep.php/social_login"
                            + " social_id=" + acct.getId() + "&action=social_login&social_id=" + acct.getId()
                            + "&social_type=gmail&email=" + acct.getEmail() + "&name=" + acct.getDisplayName()
                            + "&latlng=" + latlng);

            // temp_username is set to the account email before the request, matching what the
            // other login paths store.
            SharedPrefManager.setPrefVal(this,"temp_username",acct.getEmail());
            socialLogin = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, this);
            CommonUtilities.showLoading(this, "Loading...", null, false);
            socialLogin.execute();
            // Clearing the default account makes the next signIn show the account chooser again
            // instead of reusing this account.
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        } else {
            Log.e("google","handle signinresult");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; no retry and no message is shown to the user.
        CommonUtilities._Log(CommonUtilities.logs.e, "Connection Failed", "error= " + connectionResult.getErrorMessage());
    }


    @Override
    public void getWebResponse(String object, CommonUtilities.SERVICE_TYPE service_type) {
        JSONObject jsonObject;
        if (object.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later.");
            CommonUtilities.hideLoading();
        } else {
            switch (service_type) {
                case FACEBOOK_LOGIN:
                case TWITTER_LOGIN:
                case GMAIL_LOGIN:
                    CommonUtilities.hideLoading();
                    try {
                        jsonObject = new JSONObject(object);
                        Constants.isLogShow = true;
                        // A success value of 0 shows the server's message with its HTML turned
                        // into plain text; any other value is treated as a logged-in account.
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(jsonObject.getString("message")));
                            }
                        } else {
                            // Defaults apply when the keys are missing: a reply without
                            // currency_symbol or currency_type stores "₹" and 1.
                            String currency_symbol = "₹";
                            if (jsonObject.has("currency_symbol")){
                                currency_symbol = jsonObject.getString("currency_symbol");
                            }
                            SharedPrefManager.setPrefVal(this,"currency_symbol",currency_symbol);
                            int currency_type = 1;
                            if (jsonObject.has("currency_type")){
                                currency_type = jsonObject.getInt("currency_type");
                            }
                            SharedPrefManager.setIntPrefVal(this,"currency_type",currency_type);
                            // A show_maintenance of 1 sets maintenance to 1, and any other number
                            // sets 0. When the flag is present, maintenance_message must be
                            // present too, or getString throws and the whole login goes to the
                            // error report. maintenance_title is optional and keeps its previous
                            // value when absent.
                            if(jsonObject.has("show_maintenance")) {
                                int show_maintenance = jsonObject.getInt("show_maintenance");
                                if(show_maintenance == 1 ){
                                    maintenance = 1;
                                }else{
                                    maintenance = 0;
                                }
                                maintenance_message = jsonObject.getString("maintenance_message");
                                if(jsonObject.has("maintenance_title")){
                                    maintenance_title = jsonObject.getString("maintenance_title");
                                }
                            }else{
                                maintenance = 0;
                                maintenance_message = "";
                                maintenance_title = "";
                            }

                            // Follows the same scheme as maintenance: show_promotional 1 gives
                            // promotion 1, and when the flag exists, promotion_link and
                            // promotion_image are required keys.
                            if(jsonObject.has("show_promotional")){
                                int show_promotional = jsonObject.getInt("show_promotional");
                                if(show_promotional == 1 ){
                                    promotion = 1;

                                }else{
                                    promotion = 0;
                                }
                                promotional_link = jsonObject.getString("promotion_link");
                                promotion_image = jsonObject.getString("promotion_image");
                            }else{
                                promotional_link = "";
                                promotion = 0;
                                promotion_image = "";
                            }
                            // These getString and getInt calls require every key. A single missing
                            // key throws JSONException, skips the navigation below and sends an
                            // error report with the current form and reply.
                            SharedPrefManager.setPrefVal(this, "user_id", jsonObject.getString("user_id"));
                            SharedPrefManager.setPrefVal(this, "name_of_user", jsonObject.getString("name"));
                            SharedPrefManager.setPrefVal(this, "user_name", jsonObject.getString("email").trim());
                            SharedPrefManager.setPrefVal(this, "email", jsonObject.getString("email"));
                            SharedPrefManager.setPrefVal(this, "password", jsonObject.getString("password").trim());
                            SharedPrefManager.setIntPrefVal(this,"jsoncount_for_db",jsonObject.getInt("jsoncount"));
                            SharedPrefManager.setPrefVal(this,"update_cats_in_db",jsonObject.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(this, "show_refer", jsonObject.getInt("show_refer"));

                            SharedPrefManager.setPrefVal(this,"image",jsonObject.getString("image"));
                            SharedPrefManager.setPrefVal(this,"description",jsonObject.getString("description"));

                            // A phone of "0" or an empty string is stored as an empty mobile_num;
                            // a value such as "12345" is stored as is.
                            String phone_num =jsonObject.getString("phone");
                            if(phone_num!=null){
                                if(phone_num.equalsIgnoreCase("0")||phone_num.equalsIgnoreCase("")){
                                    SharedPrefManager.setPrefVal(MBA_Login1.this,"mobile_num","");
                                }else{
                                    SharedPrefManager.setPrefVal(MBA_Login1.this,"mobile_num",phone_num);
                                }
                            }

                            // Existing user_detail rows are deleted before the new account's row
                            // is inserted with its id, trimmed email as user name, trimmed
                            // password and the device id.
                            if (dbhelper.getFullCount("user_detail", null) > 0) {
                                dbhelper.deleteRecords("user_detail", null, null);
                            }

                            ContentValues vals = new ContentValues();
                            vals.put("user_id", jsonObject.getString("user_id"));
                            vals.put("user_name", jsonObject.getString("email").trim());
                            vals.put("password", jsonObject.getString("password").trim());
                            vals.put("device_id", CommonUtilities.deviceID(MBA_Login1.this));
                            CommonUtilities._Log(CommonUtilities.logs.e,"ContentValues ", " USER_ID " + jsonObject.getString("user_id") +
                                    " USERNAME " + jsonObject.getString("email").trim());
                            dbhelper.insertContentVals("user_detail", vals);
                            // A mobile_verification of 0 sends the user to the OTP screen; any
                            // other value marks the number as verified and opens the dashboard.
                            // Either way this screen finishes.
                            if (jsonObject.getInt("mobile_verification") == 0) {

                                startActivity(new Intent(this, MBA_OTP.class).putExtra("save_back", save_back).putExtra("lastActivity", lastActivity));
                                finish();
                            } else {
                                SharedPrefManager.setPrefVal(MBA_Login1.this, "mobile_verification", "1");
                                CommonUtilities._Log(CommonUtilities.logs.e, "bool", "bool= " + SharedPrefManager.getBooleanPrefVal(this, "login_first_tym"));
                                Intent intent = new Intent(this, NewDashboard.class);
                                // show_refer was just saved from this reply, so first_time is true
                                // exactly when the reply's show_refer is 1.
                                if (SharedPrefManager.getIntPrefVal(this, "show_refer") == 1) {
                                    intent.putExtra("first_time", true);
                                }else{
                                    intent.putExtra("first_time", false);
                                }
                                SharedPrefManager.setBooleanPrefVal(MBA_Login1.this, "login_first_tym", false);
                                intent.putExtra("show_gk",1);
                                intent.putExtra("show_tg",1);
                                intent.putExtra("show_ealert",1);
                                intent.putExtra("promotion", promotion);
                                intent.putExtra("promotional_link", promotional_link);
                                intent.putExtra("promotion_image", promotion_image);
                                intent.putExtra("maintenance", maintenance);
                                intent.putExtra("maintenance_message", maintenance_message);
                                intent.putExtra("maintenance_title", maintenance_title);
                                intent.putExtra("lastActivity", lastActivity);
                                // With SINGLE_TOP, a dashboard already on top of the stack
                                // receives the intent instead of a second copy being created.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                CommonUtilities._Log(CommonUtilities.logs.e,"MBA 1","save_back "+save_back);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The error report gets the service type, the form of the most recent
                        // request and the raw reply.
                        CommonUtilities.sendErrorReport(this, service_type, form, object, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, form, object, e);
                    }
                    break;

                case USERNAME_CHECK:
                    try {
                        CommonUtilities.hideLoading();
                        jsonObject = new JSONObject(object);
                        if (jsonObject.getInt("success") == 1) {
                            // A known username opens the second step with the server's username,
                            // type and message. This screen finishes only when save_back is true
                            // or lastActivity is nonzero; otherwise it stays below the second
                            // step.
                            startActivity(new Intent(this, MBA_Login2.class).putExtra("username", jsonObject.getString("username")).putExtra("type", jsonObject.getString("type")).putExtra("message", jsonObject.getString("message")).putExtra("save_back", save_back).putExtra("lastActivity", lastActivity));
                            if(save_back || lastActivity!=0)
                                finish();
                        } else {
                            // Any success value other than 1 shows the sign-up prompt with the
                            // server's message.
                            showSignUPDialog(jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, form, object, e);
                    } catch (Exception e) {
                        // Non-JSON exceptions here are only printed, whereas the social branch
                        // also reports them.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Builds a new custom-styled dialog on each call, shows the server message as HTML and offers
     * two ways out. The button dismisses the dialog and opens sign-up with save_back and
     * lastActivity forwarded, while the cross icon only dismisses it. The dialog is kept in
     * submoveto so both click handlers can reach it.
     */
    private void showSignUPDialog(String message) {
        submoveto = new Dialog(MBA_Login1.this, R.style.CustomDialog);
        Context context;
        context = MBA_Login1.this;
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.signup_dialog_view, null);
        CustomTextviews cross = (CustomTextviews) view.findViewById(R.id.cross_icon);
        // The cross glyph comes from the icon font, so the view needs that typeface to render it.
        cross.setTypeface(CommonUtilities.getTypeface(context, CommonUtilities.TYPE_FACE.ICON_FONT));
        TextView backendText = (TextView) view.findViewById(R.id.backend_text);
        Button cancellog = (Button) view.findViewById(R.id.signup_pop_button);
        CommonUtilities.setTypeface(context, backendText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        CommonUtilities.setTypeface(context, cancellog, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        if (Build.VERSION.SDK_INT >= 24) {
            backendText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            backendText.setText(Html.fromHtml(message));
        }
        cancellog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submoveto.dismiss();
                startActivity(new Intent(MBA_Login1.this, MBA_SignUp.class).putExtra("save_back", save_back).putExtra("lastActivity", lastActivity));
            }
        });
        submoveto.setContentView(view);
        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submoveto.dismiss();
            }
        });

        // The dialog is shown only when it is not already on screen.
        if (submoveto != null && !submoveto.isShowing()) {
            submoveto.show();
        }
    }

    /**
     * Dispatches the five clickable views. The create-account text opens sign-up without
     * forwarding save_back or lastActivity, and the Facebook image clicks the hidden SDK button.
     * The sign-up button runs checkLogin, and the Twitter image starts authorisation with
     * twitterSessionCallback. The Google image starts signIn only when the device is online.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_createaccount:
                startActivity(new Intent(MBA_Login1.this, MBA_SignUp.class));
                break;

            case R.id.btn_fb:
                btn_facebook.performClick();
                break;


            case R.id.sign_up:
                // service_hit is set before checkLogin, so a no-network broadcast during the
                // request offers a retry of checkLogin.
                service_hit = 1;
                checkLogin();
                break;

            case R.id.button_twitter:
                // service_hit is not changed here; it becomes 5 only when the Twitter result comes
                // back in onActivityResult.
                authClient.authorize(this, twitterSessionCallback);
                break;

            case R.id.button_sign_in:
                service_hit = 2;
                if (NetworkStatus.getInstance(MBA_Login1.this).isConnectedToInternet())
                    signIn();
                else
                    CommonUtilities.noNetwork(v);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with a nonzero lastActivity, going back opens the dashboard
        // before the default back handling finishes this screen.
        if(lastActivity!= 0){
            startActivity(new Intent(this, NewDashboard.class));
        }
        super.onBackPressed();
    }
}
