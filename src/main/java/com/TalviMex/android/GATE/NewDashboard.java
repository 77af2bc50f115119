/*
 * Runs the main dashboard for the single exam category that onCreate writes into preferences, and
 * shows either a logged-in layout (drawer, wallet, five animated feature rows, history chart) or a
 * logged-out layout, depending on whether the stored user_id is empty. Every server request builds
 * the shared param form and hands a CallAddr a SERVICE_TYPE; the reply comes back through
 * getWebResponse, which switches on that type to update the chart, take-test panel, wallet total,
 * notification badge, section-percentage cache or logout state. onResume registers a broadcast
 * receiver and refetches history, wallet and, when flagged, section percentages; onPause
 * unregisters it. The profile-picture flow runs from the edit dialog through runtime permissions,
 * then the camera or gallery, local compression and a square crop, and ends in an upload. The
 * feature rows only get click listeners once storage-read permission is granted, so init must run
 * before the permission check in onCreate.
 */
package com.TalviMex.android.GATE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.GATE.adapters.NavigationDrawerAdapter;
import com.TalviMex.android.GATE.backgroundservices.Upload_image;
import com.TalviMex.android.GATE.backgroundservices.Upload_image_service;
import com.TalviMex.android.GATE.classes.ContactUs;
import com.TalviMex.android.GATE.classes.DiscussionPanelNew;
import com.TalviMex.android.GATE.classes.ExamLevels;
import com.TalviMex.android.GATE.classes.Feedback;
import com.TalviMex.android.GATE.classes.ListEalerts;
import com.TalviMex.android.GATE.classes.MyFriends;
import com.TalviMex.android.GATE.classes.MyOfflineTests;
import com.TalviMex.android.GATE.classes.MyProducts;
import com.TalviMex.android.GATE.classes.NotificationsNew;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.ReferToFriend;
import com.TalviMex.android.GATE.classes.RemedialTabList;
import com.TalviMex.android.GATE.classes.SearchTests;
import com.TalviMex.android.GATE.classes.Settings;
import com.TalviMex.android.GATE.classes.TestGen;
import com.TalviMex.android.GATE.classes.TestHistory;
import com.TalviMex.android.GATE.classes.WebLink;
import com.soundcloud.android.crop.Crop;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.model.SaveHistory;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.GATE.util.CommonUtilities.TYPE_FACE;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.navigation.NavigationView;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ResultOfMethodCallIgnored")
@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
public class NewDashboard extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener, OnWebServiceResult, View.OnLayoutChangeListener, SearchView.OnQueryTextListener {

    // Permission request codes. They are matched in onRequestPermissionsResult and
    // onActivityResult and are also passed to proceedAfterPermission, which uses them to pick its
    // branch. REQUEST_PERMISSION_SETTING doubles as the settings-screen result code and as the
    // branch that wires the feature rows.
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;
    private static final int REQUEST_PERMISSION_SETTING = 104;
    private static final int EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT = 100;
    private static final int EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT = 101;
    // Result codes for the gallery and camera intents. They share onActivityResult with
    // REQUEST_PERMISSION_SETTING and the crop library's request code, so the values must stay
    // distinct from those.
    private static final int TAKE_PICTURE = 2;
    private static final int SELECT_PICTURE = 1;
    // Subfolder of the app's external pictures directory where getFilename places every compressed
    // JPEG.
    private static final String COMPRESSED_IMAGE_DIRECTORY_NAME = "Compressed Image";

    // Holds the logout dialog so its button listeners, created before show(), can dismiss it.
    AlertDialog alertDialog;
    private DBHelper dbHelper;
    private ImageView quan_ques_img, verbal_ques_img;
    ImageView userImg, iv_noNetworkError;
    // Static, so it refers to the drawer of the most recently created dashboard. The drawer
    // toggle, back handling, logout locking and snackbars all go through it.
    public static DrawerLayout drawer;
    // Static intent reused by the challenge-zone click, callActivity case 4 and the upload-service
    // start in onActivityResult.
    public static Intent intent;
    // The order of this list sets the reveal order and the delay of each row in init's slide-in
    // animation.
    List<View> viewss = new ArrayList<>();
    // Holds one entry; every check and request indexes it at [0] and treats granting it as the
    // gate for the feature-row listeners.
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    TextView tv_nav_username, tv_walletBalance, tv_gateExamPrep;
    NavigationView nav_view;
    ListView navigation_items;
    NavigationDrawerAdapter adapter;
    CustomTextviews editPic;
    TextView notification_counter;
    RelativeLayout profilePicEditLayer;
    RelativeLayout notification_layer;
    View header, test_gen_view, challenge_zone, remedial_view, test_view, test_history;

    CustomTextviews test_icon, test_title, test_history_icon, test_history_title,
            challenge_zone_icon, challenge_zone_title, test_gen_icon, test_gen_title;

    ImageView test_gen_circle, test_history_circle, ealert_navi_icon, remedial_navi_icon,
            test_circle, challenge_zone_circle, test_navi_icon, test_history_navi_icon,
            test_gen_navi_icon, challenge_zone_navi_icon;

    CustomTextviews remedial_icon, remedial_title, ealert_title, go_premium_title,
            ealert_icon;

    LinearLayout gre_linear, lin_noNetwork, linearLayout, lin_gateImage, circle_linear,
            container, lin_wallet;

    // testId, isApproved, isMock and lang are filled from a TESTHISTORY reply with success 2 and
    // read by the take-test button; until then they hold 0.
    View[] views;
    int testId, isApproved, isMock, lang;
    ImageView remedial_circle, ealert_circle;
    Button take_test_btn;
    View ealert_view;
    // mCurrentPhotoPath is set when the camera file is created and read when TAKE_PICTURE returns.
    // selectedImagePath is written to the "selected_path" preference after each successful
    // activity result when it is not empty.
    String mCurrentPhotoPath = "", selectedImagePath = "";
    ImageView ic_wallet;
    LinearLayout lin_goPremium;
    TextView india_text;
    private RelativeLayout progressloader;
    private ImageView loaderimage;

    // Shared by every request method and overwritten by each new call, so an error report sends
    // whichever form was built most recently.
    FormBody.Builder param;
    SearchView searchView;
    String Query = "";
    // Read from the launching intent and passed to callActivity to open a follow-up screen right
    // after login; callActivity resets it to 0.
    int lastActivity = 0;
    public String currencyType;
    String data = "";
    String graphData = "";
    // testCount numbers the chart points. arr_savehistory is static and replaced by an empty list
    // on each create; its size seeds testCount and decides the receiver's branch.
    int testCount = 0;
    public static ArrayList<SaveHistory> arr_savehistory;
    ProgressBar progress_web_testhistory;

    private WebView graphView;
    CallAddr callAddr;
    // Keeps the last notification-count request so getNotificationCount can cancel it before
    // starting a new one.
    private CallAddr notifCount;
    float value;
    // Category id sent with the history request; onCreate fills it from main_cat_id after that
    // preference has been written.
    String selected_cat_id = "";
    String userId;
    private boolean showInvite;

    // Builds the screen in a fixed order: it writes the category preferences, wires the toolbar,
    // chart and take-test button, chooses the logged-in or logged-out layout, sets up the drawer
    // header, runs init, checks storage permission, then asks for the notification count.
    // searchView is not set until onCreateOptionsMenu runs, so listeners that read it assume the
    // menu already exists.
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dashboard_gate);

        arr_savehistory = new ArrayList<>();
        // These category preferences are overwritten on every create, so other screens that read
        // main_cat_id or cat1_* always see this one category.
        SharedPrefManager.setPrefVal(this, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(this, "cat1_id", "100386");
        SharedPrefManager.setPrefVal(this, "cat1_name", "GATE");
        SharedPrefManager.setPrefVal(this, "main_cat_name", "GATE");
        SharedPrefManager.setIntPrefVal(this, "cat1_show_gk", 1);
        SharedPrefManager.setIntPrefVal(this, "cat1_show_exam_notification", 1);
        SharedPrefManager.setPrefVal(this, "cat1_show_tg", "1");

        // Present only when another screen asks the dashboard to forward the user on; otherwise
        // lastActivity stays 0 and callActivity does nothing.
        if (getIntent().hasExtra("lastActivity")) {
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        }

        // Set Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removing the padding and the content insets lets the custom toolbar layout start flush
        // at the left edge.
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);

        ic_wallet = findViewById(R.id.ic_wallet);
        lin_wallet = findViewById(R.id.lin_wallet);
        ic_wallet.setOnClickListener(this);
        dbHelper = CommonUtilities.getDBObject(this);
        drawer = findViewById(R.id.drawer_layout);
        nav_view = findViewById(R.id.nav_view);
        lin_noNetwork = findViewById(R.id.lin_noNetwork);
        tv_walletBalance = findViewById(R.id.tv_walletBalance);
        tv_gateExamPrep = findViewById(R.id.tv_gateExamPrep);

        CommonUtilities.setTypeface(this, tv_gateExamPrep, CommonUtilities.VIEW_TYPE.TEXTVIEW, TYPE_FACE.BEBAS, Typeface.NORMAL);

        iv_noNetworkError = findViewById(R.id.iv_noNetworkError);
        // The no-network image acts as a retry button. It re-sends the history request for the
        // current category, which hides this layer again when the device is online.
        iv_noNetworkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTestHistory(selected_cat_id);
            }
        });
        graphView = findViewById(R.id.graph_view);
        progress_web_testhistory = findViewById(R.id.progress_web_testhistory);
        // JavaScript must be on because setGraph's page draws the chart with scripts; zoom lets
        // the user enlarge the small chart.
        graphView.getSettings().setJavaScriptEnabled(true);
        graphView.getSettings().setBuiltInZoomControls(true);
        graphView.getSettings().setSupportZoom(true);
        // The progress bar shown by getTestHistory and the TESTHISTORY handler is hidden only when
        // the chart page finishes loading; load errors are ignored.
        graphView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_web_testhistory.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        selected_cat_id = SharedPrefManager.getPrefVal(this, "main_cat_id");
        gre_linear = findViewById(R.id.gre_linear);
        lin_gateImage = findViewById(R.id.lin_gateImage);
        circle_linear = findViewById(R.id.circle_linear);
        container = findViewById(R.id.includes);
        take_test_btn = findViewById(R.id.take_test_btn);
        // With an approved test (isApproved 1) from the last history reply it opens that test's
        // info screen with its id as a string; otherwise it falls back to the exam level list, as
        // the Tests row does.
        take_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isApproved == 1) {
                    Intent intent = new Intent(NewDashboard.this, TestInfo.class);
                    intent.putExtra("btn", "Start");
                    intent.putExtra("test_id", "" + testId);
                    intent.putExtra("isMock", isMock);
                    intent.putExtra("lang", lang);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(NewDashboard.this, ExamLevels.class).putExtra("ischallenge", false));
                }
            }
        });
        india_text = findViewById(R.id.india_text);
        verbal_ques_img = findViewById(R.id.verbal_ques_img);
        quan_ques_img = findViewById(R.id.quan_ques_img);


        // A non-empty user_id is the only login test in this class; the same check gates the
        // drawer, the feature rows, menu items and onResume fetches.
        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {

            // Drawer toggle that also collapses the search view and hides the keyboard
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    // Collapses an open search box whenever the drawer starts moving, so the
                    // drawer never opens over the search field and keyboard.
                    if (!searchView.isIconified())
                        searchView.setIconified(true);
                    CommonUtilities.hideKeyboard(NewDashboard.this);
                }
            };

            drawer.addDrawerListener(toggle);
            // Syncs the hamburger icon with the drawer's current open or closed state after the
            // listener is attached.
            toggle.syncState();

            gre_linear.setVisibility(View.GONE);
            circle_linear.setVisibility(View.VISIBLE);
            nav_view.setVisibility(View.VISIBLE);
            lin_wallet.setVisibility(View.VISIBLE);
            // Opens the screen asked for by the lastActivity extra; called only here, after login
            // has been confirmed.
            callActivity(lastActivity);

        } else {
            lin_gateImage.setVisibility(View.VISIBLE);
            gre_linear.setVisibility(View.GONE);
            lin_wallet.setVisibility(View.GONE);
            circle_linear.setVisibility(View.GONE);
            // Logged-out users cannot swipe the drawer open; a failed logout reply later unlocks
            // it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        navigation_items = findViewById(R.id.lst_menu_items);
        adapter = new NavigationDrawerAdapter(this);
        navigation_items.setAdapter(adapter);
        // The drawer's menu list navigates through onItemClick, not through
        // onNavigationItemSelected.
        navigation_items.setOnItemClickListener(this);
        header = findViewById(R.id.header);
        tv_nav_username = header.findViewById(R.id.user_name);
        editPic = header.findViewById(R.id.pencil_icon);
        profilePicEditLayer = header.findViewById(R.id.profile_pic_edit_icon);
        userImg = header.findViewById(R.id.profile_pic);
        tv_nav_username.setText(SharedPrefManager.getPrefVal(this, "name_of_user"));

        profilePicEditLayer.setOnClickListener(this);

        CommonUtilities.setTypeface(this, editPic, CommonUtilities.VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, take_test_btn, CommonUtilities.VIEW_TYPE.BUTTON, TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, india_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        // Loads the stored profile picture URL with the current time appended as a query, so the
        // URL differs each time and a cached copy of an older picture is not reused. The result is
        // cropped to a circle, and the image is not set once the activity is finishing.
        if (!SharedPrefManager.getPrefVal(this, "user_profile_img").equals(null)) {
            Glide.with(this)
                    .load(SharedPrefManager.getPrefVal(this, "user_profile_img") + "?" + new Date().getTime())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.no_image_icon)
                    .error(R.drawable.no_image_icon)
                    .into(new BitmapImageViewTarget(userImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (isFinishing()) {
                                return;
                            }
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            userImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        // init must run before the permission block below, because proceedAfterPermission attaches
        // listeners to the row views that init looks up.
        init();

        // Without storage-read permission the five feature rows stay unclickable until
        // onRequestPermissionsResult or the settings round trip grants it.
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Call ", "if aa gyi");
            ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Call ", "else aa gyi");
            proceedAfterPermission(REQUEST_PERMISSION_SETTING);
        }

        linearLayout = findViewById(R.id.includes);
        setTitle(null);

        // notification layer
        notification_layer = findViewById(R.id.notification_layer);
        notification_layer.setOnClickListener(this);
        notification_counter = findViewById(R.id.notification_counter);
        notification_counter.setVisibility(View.GONE);

        // The badge is fetched once here; after that only onRestart and the receiver refresh it,
        // and both depend on the NEW_NOTIFICATION_RECEIVED flag or a broadcast.
        getNotificationCount();
    }

    // Asks the server for section percentages for the current user and category. The
    // SECTION_PERCENTAGE reply caches the JSON in preferences and clears the SectionPercent flag,
    // so onResume stops repeating the request.
    private void getSectionPercent() {

        // percentage of sections api call
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            param.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/section_percentage", param, SERVICE_TYPE.SECTION_PERCENTAGE, this).execute();
        } else {
            CommonUtilities.showSnack(container, "Please check your internet connection.");
        }
    }

    // Back first closes an open drawer and only then leaves the screen; the slide transition is
    // applied in both cases.
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    // Ignores which item was chosen and only hides the keyboard and closes the drawer. Returning
    // true marks the item as selected; the actual navigation is handled by the ListView's
    // onItemClick.
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        CommonUtilities.hideKeyboard(this);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    // Looks up the five feature rows, which all inflate the same row layout, so each child id
    // (circle_half, row_icon, row_title, navigation_icon) is searched inside its own row. It then
    // sets titles, icons and colours, and starts a staggered slide-in. The circle backgrounds are
    // cast to GradientDrawable, so the row layout's circle must keep a shape drawable background.
    public void init() {

        views = new View[]{this.test_view};
        test_view = findViewById(R.id.tests);
        test_history = findViewById(R.id.test_history);
        test_gen_view = findViewById(R.id.test_gen);
        challenge_zone = findViewById(R.id.challenge_zone);
        remedial_view = findViewById(R.id.remedial);


        // The same id is resolved inside each row view; using the activity's findViewById here
        // would return only the first row's child.
        test_circle = test_view.findViewById(R.id.circle_half);
        test_history_circle = test_history.findViewById(R.id.circle_half);
        test_gen_circle = test_gen_view.findViewById(R.id.circle_half);
        challenge_zone_circle = challenge_zone.findViewById(R.id.circle_half);
        remedial_circle = remedial_view.findViewById(R.id.circle_half);

        test_icon = test_view.findViewById(R.id.row_icon);
        test_history_icon = test_history.findViewById(R.id.row_icon);
        test_gen_icon = test_gen_view.findViewById(R.id.row_icon);
        challenge_zone_icon = challenge_zone.findViewById(R.id.row_icon);
        remedial_icon = remedial_view.findViewById(R.id.row_icon);

        lin_goPremium = findViewById(R.id.lin_goPremium);
        // Logged out, this banner sends the user to login and closes the dashboard; logged in, it
        // opens the packs screen for the current category and also finishes the dashboard.
        lin_goPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SharedPrefManager.getPrefVal(NewDashboard.this, "user_id").isEmpty()) {
                    Intent intent = new Intent(NewDashboard.this, MBA_Login1.class);
                    intent.putExtra("save_back", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    Intent intent = new Intent(NewDashboard.this, PacksActivityNew.class);
                    intent.putExtra("category_id", SharedPrefManager.getPrefVal(NewDashboard.this, "main_cat_id"));
                    intent.putExtra("category_name", SharedPrefManager.getPrefVal(NewDashboard.this, "main_cat_name"));
                    startActivity(intent);
                    finish();
                }

            }
        });

        test_title = test_view.findViewById(R.id.row_title);
        test_history_title = test_history.findViewById(R.id.row_title);
        test_gen_title = test_gen_view.findViewById(R.id.row_title);
        challenge_zone_title = challenge_zone.findViewById(R.id.row_title);
        remedial_title = remedial_view.findViewById(R.id.row_title);

        go_premium_title = findViewById(R.id.go_premium_title);
        test_navi_icon = test_view.findViewById(R.id.navigation_icon);
        test_history_navi_icon = test_history.findViewById(R.id.navigation_icon);
        test_gen_navi_icon = test_gen_view.findViewById(R.id.navigation_icon);
        challenge_zone_navi_icon = challenge_zone.findViewById(R.id.navigation_icon);
        remedial_navi_icon = remedial_view.findViewById(R.id.navigation_icon);

        test_title.setText(getString(R.string.tests));
        test_history_title.setText(getString(R.string.tests_history));
        test_gen_title.setText(R.string.test_gen);
        challenge_zone_title.setText(getString(R.string.challenge_zone));
        remedial_title.setText(getString(R.string.remedial));

        // setting the icons of the panel rows
        test_navi_icon.setImageResource(R.drawable.mba_test);
        test_history_navi_icon.setImageResource(R.drawable.mba_test_history);
        test_gen_navi_icon.setImageResource(R.drawable.mba_test_gen);
        challenge_zone_navi_icon.setImageResource(R.drawable.mba_challange_zone);
        remedial_navi_icon.setImageResource(R.drawable.mba_test_gen);

        // change the color of text
        test_title.setTextColor(ContextCompat.getColor(this, R.color.panel_text_col));
        test_history_title.setTextColor(ContextCompat.getColor(this, R.color.panel_text_col));
        test_gen_title.setTextColor(ContextCompat.getColor(this, R.color.panel_text_col));
        challenge_zone_title.setTextColor(ContextCompat.getColor(this, R.color.panel_text_col));
        remedial_title.setTextColor(ContextCompat.getColor(this, R.color.panel_text_col));

        // change the color of Navigation Icons
        test_navi_icon.setColorFilter(ContextCompat.getColor(this, R.color.my_test_col));
        test_history_navi_icon.setColorFilter(ContextCompat.getColor(this, R.color.test_his_col));
        test_gen_navi_icon.setColorFilter(ContextCompat.getColor(this, R.color.test_gen_col));
        challenge_zone_navi_icon.setColorFilter(ContextCompat.getColor(this, R.color.chl_zone_col));
        remedial_navi_icon.setColorFilter(ContextCompat.getColor(this, R.color.exam_alert_col));
        // change the color of circle

        ((GradientDrawable) test_circle.getBackground()).setColor(ContextCompat.getColor(this, R.color.my_test_col));
        ((GradientDrawable) test_history_circle.getBackground()).setColor(ContextCompat.getColor(this, R.color.test_his_col));
        ((GradientDrawable) test_gen_circle.getBackground()).setColor(ContextCompat.getColor(this, R.color.test_gen_col));
        ((GradientDrawable) challenge_zone_circle.getBackground()).setColor(ContextCompat.getColor(this, R.color.chl_zone_col));
        ((GradientDrawable) remedial_circle.getBackground()).setColor(ContextCompat.getColor(this, R.color.exam_alert_col));

        test_title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.BOLD);
        test_history_title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.BOLD);
        test_gen_title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.BOLD);
        challenge_zone_title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.BOLD);
        remedial_title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.BOLD);
        go_premium_title.setCustomTypeface(TYPE_FACE.CALLIBRI, Typeface.BOLD);


        viewss.add(test_view);
        viewss.add(test_history);
        viewss.add(test_gen_view);
        viewss.add(challenge_zone);
        viewss.add(remedial_view);


        // Every row is hidden first, so the delayed runnables below are what make each one appear.
        for (int i = 0; i < viewss.size(); i++) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Here", i + " " + viewss.size());
            (viewss.get(i)).setVisibility(View.INVISIBLE);
        }

        // slide the rows in one after another
        for (int i = 0; i < viewss.size(); i++) {
            final View view = viewss.get(i);
            // Each row waits i times 150 ms before sliding in: 0, 150, 300, 450 and 600 ms for the
            // five rows in viewss order.
            Integer a = (int) (i * 150L);
            view.postDelayed(new Runnable() {
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(NewDashboard.this, R.anim.left_to_right);
                    view.startAnimation(animation);
                    view.setVisibility(View.VISIBLE);
                }
            }, a);
        }
    }


    // Handles the feature rows, wallet icon, notification bell and profile edit controls. Most
    // feature rows send a logged-out user to login with save_back set, clear the task and finish
    // the dashboard. It reads searchView first, so it depends on onCreateOptionsMenu having run.
    @Override
    public void onClick(View view) {
        // collapse the search view on any click
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
        switch (view.getId()) {
            case R.id.test_history:

                // Empty user_id means logged out; this row, test generation, challenge zone,
                // pricing and remedial all share this gate.
                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    startActivity(new Intent(this, TestHistory.class));
                } else {
                    Intent loginIntent = new Intent(this, MBA_Login1.class);
                    loginIntent.putExtra("save_back", true);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;

            case R.id.test_gen:

                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("")
                        && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    startActivity(new Intent(this, TestGen.class));
                } else {
                    Intent loginIntent = new Intent(this, MBA_Login1.class);
                    loginIntent.putExtra("save_back", true);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;

            case R.id.challenge_zone:
                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("")
                        && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    intent = new Intent(this, com.TalviMex.android.GATE.challengezone.ChallengeZoneActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(this, MBA_Login1.class);
                    loginIntent.putExtra("save_back", true);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                }

                break;

            case R.id.plan_pricing:

                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("")
                        && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    Intent packsIntent = new Intent(this, PacksActivityNew.class);
                    packsIntent.putExtra("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    packsIntent.putExtra("category_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                    startActivity(packsIntent);
                } else {
                    Intent loginIntent = new Intent(this, MBA_Login1.class);
                    loginIntent.putExtra("save_back", true);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                }

                break;

            case R.id.tests:
                // Tests and exam alerts are open without login; they only pass the category
                // extras.
                startActivity(new Intent(this, ExamLevels.class).putExtra("ischallenge", false));
                break;

            case R.id.exam_alert:
                startActivity(new Intent(this, ListEalerts.class).
                        putExtra("cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"))
                        .putExtra("cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"))
                        .putExtra("all_cat_flag", false));
                break;

            case R.id.remedial:

                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    startActivity(new Intent(this, RemedialTabList.class));
                } else {
                    Intent loginIntent = new Intent(this, MBA_Login1.class);
                    loginIntent.putExtra("save_back", true);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;

            case R.id.ic_wallet:
                Intent walletIntent = new Intent(this, WebLink.class);
                walletIntent.putExtra("link", SharedPrefManager.getPrefVal(this, "wallet_link"));
                walletIntent.putExtra("header_text", "Prepwise Wallet");
                walletIntent.putExtra("get_auto_login", 1);
                startActivity(walletIntent);
                break;


            case R.id.notification_layer:
                // Opening the notification list sets the flag so that, when the user returns,
                // onRestart fetches a fresh count and clears the badge for items that have been
                // read.
                Intent notificationIntent = new Intent(this, NotificationsNew.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(notificationIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                Constants.NEW_NOTIFICATION_RECEIVED = true;
                break;

            case R.id.profile_pic_edit_icon:
            case R.id.pencil_icon:
                // Builds the change-picture dialog. Take Image asks for camera permission if
                // needed and goes to the camera; Upload Image goes straight to the gallery picker
                // without any permission request; the cross only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view1 = inflater.inflate(R.layout.change_profile, null);
                CustomTextviews cancel = view1.findViewById(R.id.choose_profile_header).findViewById(R.id.cross_icon);
                final TextView takeImage = view1.findViewById(R.id.take_image_text);
                // The icon is attached after the first layout pass and the listener removes
                // itself, so this runs once per dialog. Bounds are 20 × 4 = 80 pixels square.
                takeImage.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {

                                final Drawable drawable = ContextCompat.getDrawable(NewDashboard.this, R.drawable.camera);
                                drawable.setBounds(0, 0, 20 * 4, 20 * 4);
                                takeImage.setCompoundDrawables(null, drawable, null, null);

                                takeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

                CommonUtilities.setTypeface(this, takeImage, CommonUtilities.VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                final TextView uploadImage = view1.findViewById(R.id.upload_image_text);
                uploadImage.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {

                                final Drawable drawable = ContextCompat.getDrawable(NewDashboard.this, R.drawable.gallery);
                                drawable.setBounds(0, 0, 20 * 4, 20 * 4);
                                uploadImage.setCompoundDrawables(null, drawable, null, null);

                                uploadImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });

                CommonUtilities.setTypeface(this, uploadImage, CommonUtilities.VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                takeImage.setText(getString(R.string.take_image));
                cancel.setCustomTypeface(TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                takeImage.setText(getString(R.string.take_image));
                builder.setView(view1);
                final AlertDialog dialog = builder.create();
                // The dialog is dismissed before the permission prompt or camera appears; a
                // granted camera permission then continues in onRequestPermissionsResult with the
                // same request code.
                takeImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (ActivityCompat.checkSelfPermission(NewDashboard.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(NewDashboard.this, new String[]{Manifest.permission.CAMERA}, EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                        } else {
                            proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                        }
                    }
                });
                uploadImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                        proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

        }
        // Applied after every click, including cases that already set their own transition or that
        // start nothing.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    // Maps drawer list positions to screens. The list adapter's row order must match this switch.
    @SuppressLint("ShowToast")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // without the refer item every later position shifts by one
        if (SharedPrefManager.getIntPrefVal(this, "show_refer") == 0 && position > 1)
            position = position + 1;
        // Example: with show_refer 0, tapping row 2 becomes case 3 (exam alerts) and the last row,
        // 9, becomes case 10 (logout); rows 0 and 1 are unchanged. Case 2 (refer a friend) is
        // reached only when show_refer is not 0.
        switch (position) {
            case 0:
                startActivity(new Intent(this, MyProducts.class));
                break;
            case 1:
                startActivity(new Intent(this, PacksActivityNew.class).putExtra("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id")).putExtra("category_name", SharedPrefManager.getPrefVal(this, "main_cat_name")));
                break;
            case 2:
                startActivity(new Intent(this, ReferToFriend.class));
                break;

            case 3:
                startActivity(new Intent(this, ListEalerts.class).
                        putExtra("cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"))
                        .putExtra("cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"))
                        .putExtra("all_cat_flag", false));
                break;
            case 4:
                startActivity(new Intent(this, Feedback.class));
                break;
            case 5:
                startActivity(new Intent(this, ContactUs.class));
                break;
            case 6:
                startActivity(new Intent(this, Settings.class));
                break;
            case 7:
                startActivity(new Intent(this, MyFriends.class));
                break;
            case 8:
                startActivity(new Intent(this, DiscussionPanelNew.class));
                break;
            case 9:
                startActivity(new Intent(this, MyOfflineTests.class));
                break;
            case 10:
                showLogOutDialog();
                break;

        }
    }

    // Shows a Yes/No confirmation built from the shared alert layout, with its title row hidden.
    // Yes sends the logout request and leaves the dialog open when offline; No only dismisses it.
    private void showLogOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.alert_dialog, null);
        RelativeLayout dialog_parent = view.findViewById(R.id.dialog_parent);
        TextView titleText = view.findViewById(R.id.dialog_title_text);
        View headerSeparator = view.findViewById(R.id.header_separator);
        TextView messageText = view.findViewById(R.id.dialog_message);
        Button positiveButton = view.findViewById(R.id.dialog_pos_btn);
        Button negativeButton = view.findViewById(R.id.dialog_neg_btn);
        positiveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        titleText.setVisibility(View.GONE);
        headerSeparator.setVisibility(View.GONE);
        titleText.setText("Logout");
        messageText.setText("Do you want to Logout?");
        positiveButton.setText("Yes");
        negativeButton.setText("No");

        builder.setView(view);
        alertDialog = builder.create();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is locked before the request goes out; the LOGOUT handler unlocks it
                // on an empty or failed reply, and on success the dashboard finishes.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                param = new FormBody.Builder();
                param.add("user_id", SharedPrefManager.getPrefVal(NewDashboard.this, "user_id"));
                if (NetworkStatus.getInstance(NewDashboard.this).isConnectedToInternet()) {
                    new CallAddr(NewDashboard.this, CommonUtilities.getDomainOneUrl(NewDashboard.this) + "/app/exam_prep_app_upgraded/exam_prep.php/logout", param, SERVICE_TYPE.LOGOUT, NewDashboard.this).execute();
                    alertDialog.dismiss();
                } else {
                    CommonUtilities.showSnack(dialog_parent, "Please check your internet connection.");
                }

            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // Single callback for every CallAddr started here, dispatched by service type. Each branch
    // checks success codes, and JSON errors are reported with the shared param form. A malformed
    // reply therefore leaves the UI as it was, apart from the specific visibility changes each
    // branch makes first.
    @Override
    public void getWebResponse(String result, SERVICE_TYPE service_type) {

        switch (service_type) {
            case LOGOUT:
                // An empty body is treated as a network failure: the loader is hidden, an error
                // snack is shown and the drawer is unlocked so the user can retry.
                if (result.toString().isEmpty()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(drawer, "An error occurred! Please try again.");
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 0) {
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Clicked", "Clicked");
                            // After clearing the stored session, the SectionPercent flag is set
                            // back to true so the next logged-in onResume fetches fresh section
                            // percentages.
                            SharedPrefManager.logOut(this);
                            SharedPrefManager.setBooleanPrefVal(this, "SectionPercent", true);
                            startActivity(new Intent(this, MBA_Login1.class).putExtra("save_back", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Has no empty-body check; an empty reply fails JSON parsing and goes to the error
            // report, leaving the flag set so the next onResume retries.
            case SECTION_PERCENTAGE:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtilities.showDialog(this, "", jsonObject.getString("message"));
                    } else {
                        // Clearing the flag stops onResume from requesting again; the raw reply is
                        // cached for other screens to read under SectionPercentJson.
                        SharedPrefManager.setBooleanPrefVal(this, "SectionPercent", false);
                        SharedPrefManager.setPrefVal(this, "SectionPercentJson", result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            // The success code picks one of three panels: 0 or an empty body shows the static exam
            // image, 2 shows the take-test panel, and any other value shows the history chart in
            // the WebView.
            case TESTHISTORY:
                if (result.toString().isEmpty()) {
                    test_history.setVisibility(View.GONE);
                    lin_gateImage.setVisibility(View.VISIBLE);
                    progress_web_testhistory.setVisibility(View.GONE);
                    gre_linear.setVisibility(View.GONE);
                    lin_noNetwork.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject json_result = new JSONObject(result);

                        if (json_result.getInt("success") == 0) {   // If no test is attempted

                            gre_linear.setVisibility(View.GONE);
                            lin_gateImage.setVisibility(View.VISIBLE);
                            test_history.setVisibility(View.GONE);
                            progress_web_testhistory.setVisibility(View.GONE);
                            lin_noNetwork.setVisibility(View.GONE);
                        } else if (json_result.getInt("success") == 2) {       // To display the take test button
                            gre_linear.setVisibility(View.VISIBLE);
                            progress_web_testhistory.setVisibility(View.GONE);
                            lin_gateImage.setVisibility(View.GONE);

                            testId = json_result.getInt("testid");
                            isApproved = json_result.getInt("is_approved");
                            isMock = json_result.getInt("isMock");
                            lang = json_result.getInt("lang");

                            // These values are discarded, but a missing key still throws
                            // JSONException and reaches the error report, after the four fields
                            // above have already been set.
                            json_result.getInt("attempted");
                            json_result.getInt("handle");
                            json_result.getInt("test_taken_id");
                            json_result.getInt("unlocked");
                            json_result.getString("link");
                            json_result.getString("test_name");

                        } else {

                            gre_linear.setVisibility(View.GONE);
                            test_history.setVisibility(View.VISIBLE);
                            lin_gateImage.setVisibility(View.GONE);

                            progress_web_testhistory.setVisibility(View.VISIBLE);

                            // Builds chart rows of the form [index, percentage, "tooltip"]. A
                            // leading comma is added only when arr_savehistory already has
                            // entries, because those would form the rows before the new ones.
                            graphData = "";
                            JSONArray test_history_result = json_result.getJSONArray("test_history");

                            // Point numbering continues from the saved list's size. With an empty
                            // list, two tests at "45%" and "60%" become points 1 and 2.
                            testCount = (arr_savehistory.size());
                            if (testCount != 0)
                                graphData = graphData + ",";
                            data = "";
                            for (int i = 0; i < test_history_result.length(); i++) {

                                testCount++;
                                SaveHistory objtest_history = new SaveHistory();
                                JSONObject json = test_history_result.getJSONObject(i);

                                objtest_history.setTestName(json.getString("test_name"));
                                objtest_history.setDate(json.getString("added_date"));
                                objtest_history.setTestId(json.getString("testid"));
                                objtest_history.setTtakenid(json.getString("ttakenid"));
                                objtest_history.setAttempt_Count(json.getInt("tot_attempt"));
                                objtest_history.setTestpercentage(json.getString("percentage"));
                                objtest_history.setCategory(json.getString("category_id"));
                                objtest_history.setCat_name(json.getString("category_name"));
                                objtest_history.setTestshare(json.getString("link"));
                                objtest_history.setHandle(json.getInt("handle"));
                                objtest_history.setIsMock(json.getInt("isMock"));
                                objtest_history.setLang(json.getInt("lang"));
                                objtest_history.setSectionCount(json.getInt("section_cnt"));
                                objtest_history.setVisibile(false);
                                objtest_history.setAnalysis_link(json.has("analysis_link") ? json.getString("analysis_link") : "");
                                objtest_history.setIs_header(json.has("is_header") ? json.getInt("is_header") : 0);
                                // The percentage string, with its % sign removed, is parsed into
                                // the float field; a non-numeric value throws and goes to the
                                // generic catch, leaving the chart unset.
                                value = Float.parseFloat(json.getString("percentage").replace("%", ""));
                                objtest_history.setTestScore(json.getString("score"));

                                // one chart row: [index, percentage, "tooltip"]
                                data = data + "[" + testCount + "," + json.getString("percentage").replace("%", "") + "," + JSONObject.quote(json.getString("graph_data").replace("<br>", "\n")) + "]";
                                // A comma separates rows but none follows the last. Example: two
                                // entries give [1,45,"a"],[2,60,"b"]. JSONObject.quote has escaped
                                // each tooltip into a valid script string, with <br> turned into
                                // newlines first.
                                if (i < test_history_result.length() - 1) {
                                    data = data + ",";
                                }

                            }
                            // The joined rows are inserted by setGraph after the header row; an
                            // empty test_history array yields an empty string and a chart with
                            // only the header row.
                            graphData = graphData + data;
                            progress_web_testhistory.setVisibility(View.VISIBLE);
                            setGraph(graphData);
                            lin_noNetwork.setVisibility(View.GONE);
                            // Enables the WebView's drawing cache with a white background, so a
                            // cached snapshot of the chart has a white, not transparent, backdrop.
                            graphView.setDrawingCacheEnabled(true);
                            graphView.setDrawingCacheBackgroundColor(ContextCompat.getColor(this, R.color.white));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Only success 1 changes the badge: a positive counter shows that number, and zero
            // hides it. Any other success value leaves the badge as it was.
            case GET_NOTIFICATION_COUNTER:
                if (result.isEmpty()) {
                    CommonUtilities.showSnack(drawer, "An error occurred! Please try again.");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            // Clearing the flag stops onRestart and connectivity broadcasts from
                            // fetching again until something sets it back to true.
                            Constants.NEW_NOTIFICATION_RECEIVED = false;
                            if (jsonObject.getInt("counter") > 0) {
                                notification_counter.setText(String.valueOf(jsonObject.getInt("counter")));
                                notification_counter.setVisibility(View.VISIBLE);
                            } else {
                                notification_counter.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "counter exception", "e" + e.toString());
                        CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "counter exception", "e" + e.toString());
                    }
                }
                break;

            // The loader shown by getWalletBalance is hidden first, whatever the reply. The
            // displayed balance is the sum of every value in every object of myWalletArr.
            case WALLET_BALANCE:
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    CommonUtilities.showSnack(drawer, "An error occurred! Please try again.");
                } else {
                    double total = 0.0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            JSONArray myWalletArr = jsonObject.getJSONArray("myWalletArr");

                            // Each key of each wallet object is parsed as a double and added up.
                            // Example: [{"a":"10.5","b":"2"},{"c":"1.25"}] sums to 13.75. A value
                            // that is not numeric throws, and the label keeps its old text.
                            for (int i = 0; i < myWalletArr.length(); i++) {
                                JSONObject walletObject = myWalletArr.getJSONObject(i);
                                Iterator<String> myVeryOwnIterator = walletObject.keys();
                                while (myVeryOwnIterator.hasNext()) {
                                    String key = myVeryOwnIterator.next();
                                    String value = walletObject.optString(key);
                                    total = total + Double.parseDouble(value);
                                }
                            }
                        } else if (jsonObject.getInt("success") != 0) {
                            CommonUtilities.showSnack(drawer, "An error occurred! Please try again.");
                        }
                        currencyType = SharedPrefManager.getPrefVal(this, "currency_symbol");
                        // Shows the stored currency symbol, a space and the total with two
                        // decimals, formatted in the default locale, so 13.75 appears as the
                        // symbol followed by " 13.75".
                        tv_walletBalance.setText(currencyType + " " + String.format("%.2f", total));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    // Builds a full HTML page that loads jQuery and a chart loader, then draws a line chart of the
    // rows in sparkline below the header ["Tests","Percentage",tooltip]. Each row must be [number,
    // number, string] to fit that header. Once the chart is ready, a script adds a filled circle
    // plus a white radius-3 dot over every point and moves the title 200 px to the right at y 15.
    private void setGraph(String sparkline) {

        String ylbl = "Accuracy";
        String chartTitle = "Your Accuracy in the tests taken";

        String chart = "";
        chart = chart + "\n" +
                "\n" +
                "\n" +
                "<html>\n" +
                "\n" +
                " <head>\n" +
                "\n" +
                "   <style>\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip {background: #F5A623\n" +
                "\n" +
                "none repeat scroll 0 0; padding: 10px; height: auto !important; width: auto !important;} \n" +
                "\n" +
                "    .gmthn ul.google-visualization-tooltip-item-list {margin:0 !important;}\n" +
                "\n" +
                "    .gmthn li.google-visualization-tooltip-item {margin:0 !important; padding:0 !important;}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip span {color:#fff !important; /*display: table-cell; vertical-align: middle;*/}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip i {display: none; background: rgba(0, 0, 0, 0) url(\"/Analyse/images/yellow-arrow.png\") no-repeat scroll 0 0; height: 10px; left: 20px; margin: 22px 7px; position: absolute; top: 42px; width: 15px;}   </style>\n" +
                "\n" +
                "   <script type=\"text/javascript\" src=\"http://code.jquery.com/jquery-1.11.3.min.js\"></script>\n" +
                "\n" +
                "   <script src=\"https://www.prepwise.example/setRecord/loader.js\"></script>\n" +
                "\n" +
                "   <script>\n" +
                "\n" +
                "       google.charts.load('43', {packages: ['corechart']});\n" +
                "\n" +
                "       google.charts.setOnLoadCallback(drawChart);\n" +
                "\n" +
                "       function drawChart () {    var ylbl = '" + ylbl + "';\n" +
                "\n" +
                " ;    var chartTitle = \"" + chartTitle + "\";\n" +
                "\n" +
                "var data = google.visualization.arrayToDataTable([" + "[\"Tests\",\"Percentage\",{\"type\":\"string\",\"role\":\"tooltip\"}]," + sparkline + "]); var options = {\n" +
                "\n" +
                "        title: chartTitle,\n" +
                "\n" +
                "        titleTextStyle:{color: '#444'},\n" +
                "\n" +
                "        hAxis: {\n" +
                "\n" +
                "          title: 'Tests',\n" +
                "\n" +
                "          gridlines: {\n" +
                "\n" +
                "            color: 'transparent'\n" +
                "\n" +
                "          }\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        vAxis: {\n" +
                "\n" +
                "          title: ylbl\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        //height:450,\n" +
                "\n" +
                "        //width:'100%',\n" +
                "\n" +
                "        //curveType: 'function',\n" +
                "\n" +
                "        tooltip: {isHtml: true},\n" +
                "\n" +
                "        legend: 'none',\n" +
                "\n" +
                "        lineWidth: 11,\n" +
                "\n" +
                "        colors: ['#FFDE00'],\n" +
                "\n" +
                "        pointSize: 17,\n" +
                "\n" +
                "        pointShape: 'circle'" +
                "      }  \n" +
                "\n" +
                "          var chart = new google.visualization.LineChart(document.getElementById('chart_div'));" +
                "    google.visualization.events.addListener(chart, 'ready', function(){ \n" +
                "\n" +
                "      $('circle').each(function() {\n" +
                "\n" +
                "        var $c = $(this);" +
                "        var circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\",$c.attr('r'));\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"#F5A623\");\n" +
                "\n" +
                "        //circles.setAttribute(\"stroke\",'white');          \n" +
                "\n" +
                "        //circles.setAttribute(\"stroke-width\",'3');          \n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "        circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\", \"3\");\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"white\");\n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "      });" +
                "      $(\"text:contains(\" + chartTitle + \")\").attr({'x':parseInt($(\"text:contains(\" + chartTitle + \")\").attr('x'))+200, 'y':'15'}).css({'font-size':'17px', 'font-weight':'normal'});" +
                "    });" +
                "    chart.draw(data, options);" +
                "  }\n" +
                "\n" +
                "   </script>\n" +
                "\n" +
                "   \n" +
                "\n" +
                " </head>\n" +
                "\n" +
                " <body>\n" +
                "\n" +
                "  <div id=\"graphPanel\" style=\"width:100%;\">\n" +
                "\n" +
                "    <div class=\"gmthn\" id=\"chart_div\" style=\"width:100%;\"></div>\n" +
                "\n" +
                "    <div id=\"range_filter_div\" style=\"width:100%;\"></div>       \n" +
                "\n" +
                "  </div>    \n" +
                "\n" +
                " </body>\n" +
                "\n" +
                "</html>\n" +
                "\n" +
                "\n";
        // An empty base URL is passed, so only absolute script sources resolve. onPageFinished in
        // the WebViewClient hides the progress bar once this page loads.
        graphView.loadDataWithBaseURL("", chart + "<br/>", "text/html", null, "");

    }

    // Routes permission replies by request code: camera grants go to the camera; a storage grant
    // wires the feature rows; a storage denial leads to a rationale dialog or the app settings
    // screen; any other code that is granted opens the gallery picker.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e, "requestCode", " " + requestCode);
        if (requestCode == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
            }
        } else if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            // Starts false, so an empty grantResults array (an interrupted request) counts as a
            // denial; any single denied entry ends the loop as denied.
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }
            if (allgranted) {
                proceedAfterPermission(REQUEST_PERMISSION_SETTING);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(NewDashboard.this, permissionsRequired[0])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Request for Permissions");
                builder.setCancelable(false);
                builder.setMessage("Prepwise GATE app needs permissions to work efficiently. For smooth functioning, please click Grant and give Prepwise GATE app the permissions under the Permissions option.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(NewDashboard.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(NewDashboard.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.show();
            } else {
                // Permanently denied: Grant opens this app's details page in system settings with
                // REQUEST_PERMISSION_SETTING, and onActivityResult re-checks the permission when
                // the user returns. Cancel leaves the rows without listeners.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Request for Permissions");
                builder.setMessage("Prepwise GATE app needs permissions to work efficiently. For smooth functioning, please click Grant and give Prepwise GATE app the permissions under the Permissions option.");
                builder.setCancelable(false);
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
        }
    }

    // Runs the step that a granted permission unlocks, chosen by the request code: camera capture,
    // wiring the feature-row clicks, or the gallery picker. Any other code does nothing.
    private void proceedAfterPermission(int code) {

        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + code);

        if (code == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Proceeds only if some app can handle the capture intent; otherwise the tap does
            // nothing.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Log.e("absolute path", mCurrentPhotoPath.toString());
                    // The absolute path is kept because the camera reports no path back;
                    // TAKE_PICTURE reads it to scan and crop the written file.
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                    Log.e("absolute path", mCurrentPhotoPath.toString());
                    // The authority must match a FileProvider declared as package name plus
                    // ".provider" whose paths cover the app's external pictures directory, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    Log.e("absolute path", "takePictureIntent");
                    startActivityForResult(takePictureIntent, TAKE_PICTURE);
                }
            }
        } else if (code == REQUEST_PERMISSION_SETTING) {

            // These five rows respond to taps only after this branch runs, so it must be reached
            // after init has looked them up.
            test_view.setOnClickListener(NewDashboard.this);
            test_history.setOnClickListener(NewDashboard.this);
            test_gen_view.setOnClickListener(NewDashboard.this);
            challenge_zone.setOnClickListener(NewDashboard.this);
            remedial_view.setOnClickListener(NewDashboard.this);


        } else if (code == EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT) {
            // Opens the system picker over external images; the chosen URI returns in
            // onActivityResult under SELECT_PICTURE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PICTURE);
        }
    }

    // Test-decodes the file, compresses a copy, then starts a square crop. Any failure, including
    // a file that BitmapFactory cannot decode (it returns null), ends in the unsupported-file
    // toast.
    private void getImageFromGallery(String selectedImagePath1) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // fails for files that cannot be decoded
            BitmapFactory.decodeFile(selectedImagePath1, options).getWidth();

            selectedImagePath = compressImage(selectedImagePath1);
            Uri uri1 = Uri.fromFile(new File(selectedImagePath));
            Uri dest = uri1;
            // Source and destination are the same URI, so the crop overwrites the compressed file
            // and the crop result points back to it.
            Crop.of(uri1, dest).asSquare().start(this);

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(this, "Exception Unsupported file");
        }

    }

    // Returns a file in a subfolder of the app's external pictures directory, or null if that
    // folder cannot be created. The name changes only once per minute, so two saves in the same
    // minute share one file.
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES) + "/" + "TCY");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm");
        String date = sdf.format(new Date());
        String mImageName = "MI_" + date + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    // Writes the bitmap as PNG (the quality argument is ignored for PNG) into the file from
    // getOutputMediaFile. It returns that File even if writing failed; only a folder that cannot
    // be created gives null.
    private File storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }

        return pictureFile;
    }

    // Closes the stream if one was opened, logging rather than rethrowing a close failure, so
    // finally blocks can always call it.
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // Reads only the image size, fits it within 1600 × 2000 while keeping the aspect ratio,
    // decodes a subsampled bitmap, scales it onto a canvas of the target size, applies the EXIF
    // rotation and writes it as JPEG quality 80 to a new file from getFilename. It returns that
    // file's path.
    public String compressImage(String imageUri) {

        String filePath = imageUri;

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.

        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds on, this call returns null and only fills outWidth and
        // outHeight.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Width divided by height; 0.8 equals 1600 / 2000, the shape of the bounding box, so it
        // tells which side limits the fit.
        float imgRatio = (float) actualWidth / (float) actualHeight;

        float maxHeight = 2000;
        float maxWidth = 1600;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Example: a 3000 × 4000 portrait (ratio 0.75) becomes 1500 × 2000; a 4000 × 3000
            // landscape (ratio 1.33) becomes 1600 × 1200; a ratio of exactly 0.8 becomes 1600 ×
            // 2000. Images already within both limits keep their size.
            if (imgRatio < 0.8f) {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;

            } else if (imgRatio > 0.8f) {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;

            } else {

                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap

        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory

        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer is handed to the decoder for the full decode below.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            // The target bitmap is allocated at the fitted size in ARGB_8888; at 1600 × 1200 that
            // is about 7.7 MB.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the subsampled size. Example: 4000 ×
        // 3000 with inSampleSize 3 decodes to roughly 1333 × 1000, so each ratio is about 1.2 and
        // scales it up to 1600 × 1200 about the centre.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The decoded bitmap is centred on the canvas before the centre-based scale, so it fills
        // the target exactly.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


//      check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // EXIF orientation 6, 3 and 8 map to 90, 180 and 270 degree rotations; any other
            // value, including the default 0, leaves an identity matrix.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // A new bitmap is always built here, rotated when needed. If the EXIF read throws, the
            // unrotated bitmap is kept.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String filename = getFilename();
        FileOutputStream out1 = null;
        try {
            out1 = new FileOutputStream(filename);
            // JPEG at quality 80 is the final format, whatever the input; the returned path is
            // used even if opening the file failed.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out1);
        }

        Log.e("compressImage", filename.toString());
        return filename;

    }

    // Picks a decode subsampling factor: the rounded smaller of the height and width ratios,
    // raised further until the decoded pixel count is at most twice the requested area. Inputs
    // already within both bounds start at 1.
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
//      load the size of the original bitmap without allocating memory

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

//          calculate ratios of original image resolution with the required resolution

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee a final image with both dimensions larger than or equal to the requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange aspect ratio. For example, a panorama may have a much larger width than height. In these cases
        // the total pixels might still end up being too large to fit into memory. So we should be more aggressive with sample down the image (=larger inSampleSize).

        final float totalPixels = width * height;
        // Anything more than 2x the requested pixels gets sampled down again for the final decode.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Example: a 4000 × 3000 image with a request of 500 × 2000 gives ratios 2 and 8, so it
        // starts at 2. The cap is 2,000,000 pixels; 12,000,000 / 4 is 3,000,000, so the factor
        // rises to 3, giving about 1,330,000.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }


    // Builds a path named by the current milliseconds inside the compressed-image folder, creating
    // that folder if needed, and asks the media scanner to index that path.
    public String getFilename() {

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), COMPRESSED_IMAGE_DIRECTORY_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        MediaScannerConnection.scanFile(this, new String[]{uriSting.toString()}, null, null);
        Log.e("getFilename", uriSting.toString());
        return uriSting;
    }


    // Resolves a content URI to a file path through the MediaStore DATA column of the first row.
    // The mode argument does not affect the result.
    public String getPath(Uri uri, int mode) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        try {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    // createTempFile adds a unique number between the timestamped prefix and ".jpg", so repeated
    // captures in the same second still get distinct files in the app's external pictures
    // directory.
    private File createImageFile() throws IOException {
        // Create an image file name
        File image = null;

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());

        String imageFileName = "author_" + timeStamp + "_";

        image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)     /* directory */
        );

        Log.e("createImageFile", image.getAbsolutePath().toString());
        return image;
    }

    // Callable from any thread: posts to the UI thread, shows the placeholder for an empty URL,
    // otherwise loads the picture as a circle with a time query so a cached copy is not reused.
    public void refreshImage(final String fileurl) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileurl.equalsIgnoreCase("")) {
                        userImg.setImageResource(R.drawable.no_image_icon);
                    } else {
                        Glide.with(NewDashboard.this)
                                .load(fileurl + "?" + new Date().getTime())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable.no_image_icon)
                                .error(R.drawable.no_image_icon)
                                .into(new BitmapImageViewTarget(userImg) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        userImg.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Continues the picture flow and the settings round trip. Gallery and camera results both lead
    // to a square crop, and a crop result starts the upload. After any OK result that does not
    // return early, it stores selectedImagePath and starts the upload service when online.
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CommonUtilities._Log(CommonUtilities.logs.e, "onActivityResult ", "requestCode " + requestCode + " resultCode " + resultCode);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    if (data.getData().toString().startsWith("file:///")) {
                        getImageFromGallery(data.getData().getPath());
                    } else {
                        Uri mImageUri = data.getData();
                        String mImagePath = null;
                        // URIs from the photos app's provider have no DATA column to query, so
                        // those images are decoded from the stream and saved locally as PNG; other
                        // content URIs are resolved through getPath.
                        if (!data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            mImagePath = getPath(mImageUri, 1);
                        } else {
                            Bitmap bitmap = null;
                            InputStream in = null;
                            try {
                                in = getContentResolver().openInputStream(Uri.parse(mImageUri.toString()));
                                bitmap = BitmapFactory
                                        .decodeStream(in);
                                File f = storeImage(bitmap);
                                mImagePath = f.getAbsolutePath();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(in);
                            }
                        }
                        // A null path, from a failed stream read, stops the flow with a toast
                        // instead of compressing.
                        if (mImagePath == null)
                            CommonUtilities.showToast(this, "Unsupported file");
                        else
                            getImageFromGallery(mImagePath);
                    }
                    break;

                case TAKE_PICTURE:
                    // Returning here also skips the preference save and service start at the end
                    // of the method.
                    if (mCurrentPhotoPath == null || mCurrentPhotoPath.isEmpty())
                        return;
                    // Broadcasts a scan of the new photo so it appears in the device gallery, then
                    // crops it in place at the same URI.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(new File(mCurrentPhotoPath));
                    mediaScanIntent.setData(contentUri);
                    this.sendBroadcast(mediaScanIntent);
                    Log.e("Uri1687", "contentUri = " + contentUri.toString());
                    selectedImagePath = mCurrentPhotoPath;

                    Uri dest1 = contentUri;
                    Crop.of(contentUri, dest1).asSquare().start(this);
                    break;

                // The crop output URI's path is uploaded directly through uploadImage.
                case Crop.REQUEST_CROP:
                    CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                    uploadImage(Crop.getOutput(data).getPath());
                    break;
                // The settings screen may return OK; the permission is re-checked and either wires
                // the rows or is requested again.
                case REQUEST_PERMISSION_SETTING:
                    CommonUtilities._Log(CommonUtilities.logs.e, "here ", "inner");
                    if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "if ", "inner");
                        proceedAfterPermission(REQUEST_PERMISSION_SETTING);
                    } else {
                        //just request the permission
                        ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
                    }
            }

            // Skipped while the path is still empty, so a settings return before any picture was
            // chosen saves nothing.
            if (!selectedImagePath.equalsIgnoreCase(""))
                SharedPrefManager.setPrefVal(this, "selected_path", selectedImagePath);

            if (NetworkStatus.getInstance(NewDashboard.this).isConnectedToInternet()) {
                intent = new Intent(NewDashboard.this, Upload_image_service.class);
                startService(intent);
            }
        } else {
            // Leaving the settings screen with a non-OK result still triggers a fresh permission
            // request.
            if (requestCode == REQUEST_PERMISSION_SETTING) {
                ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
            }
        }
    }

    // Starts an Upload_image task with the path and the stored user id when online; offline it
    // shows the no-network snack and sends nothing.
    public void uploadImage(String selectedImagePath) {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "uploadImage ", "selectedImagePath " + selectedImagePath);
            new Upload_image(this, selectedImagePath, SharedPrefManager.getPrefVal(this, "user_id")).execute();
        } else {
            CommonUtilities.noNetwork(container);
        }
    }

    // Inflates the menu and styles its SearchView, then stores it in searchView, which onClick and
    // the drawer toggle read. The search item is hidden, so the view exists only to be collapsed.
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_search_and_login_logout, menu);

        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(false);
        searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        final EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(ContextCompat.getColor(this, R.color.white));
        editText.setHintTextColor(Color.parseColor("#dddddd"));
        editText.setHint("Search for Tests..");

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);
        ImageView closebtn = searchView.findViewById(R.id.search_close_btn);
        closebtn.setImageResource(R.drawable.search_close_icon);
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.searchicon);
        // A very large max width lets the expanded search field stretch across the whole toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return true;
    }

    // Only the login item is handled: it opens login with save_back, clears the task and finishes
    // the dashboard.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.let_start_button:

                Intent loginIntent = new Intent(NewDashboard.this, MBA_Login1.class);
                loginIntent.putExtra("save_back", true);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Acts on the item at index 1, so it relies on the menu resource's item order: logged in it is
    // hidden, logged out it gets the login icon.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            MenuItem loginMenu = menu.getItem(1);
            loginMenu.setVisible(false);
        } else {
            MenuItem logoutMenu = menu.getItem(1);
            logoutMenu.setIcon(R.drawable.login_icon_menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    // A blank or whitespace-only query shows a prompt and stays here. Otherwise the search box is
    // cleared and collapsed and the search screen opens with the raw query and the category id.
    // Returning true marks the submit as handled.
    @Override
    public boolean onQueryTextSubmit(String query) {

        this.Query = query;
        if (Query.trim().length() == 0) {
            CommonUtilities.showDialog(this, "", getString(R.string.write_keyword));
        } else {
            //closing the search view after fetching the query
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }

            Intent intent1 = new Intent(this, SearchTests.class);
            intent1.putExtra("ischallenge", false);
            intent1.putExtra("key", Query);
            // The isAppinBg extra is added as false only for logged-out users; logged-in searches
            // send no such extra.
            if (SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") || SharedPrefManager.getPrefVal(this, "user_id").isEmpty())
                intent1.putExtra("isAppinBg", false);
            intent1.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            startActivity(intent1);

        }
        return true;
    }

    // Returning true with no work means typing triggers no live suggestions.
    @Override
    public boolean onQueryTextChange(String query) {

        return true;
    }

    // Forwards to a screen by code after login: 0 does nothing, 1 test history, 2 another
    // dashboard, 3 test generation, 4 packs for the current category. Logged-out callers and other
    // codes do nothing.
    public void callActivity(int pos) {

        CommonUtilities._Log(CommonUtilities.logs.e, "callactivity", "pos " + pos);
        if (
                !SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            switch (pos) {
                case 0:

                    break;
                case 1:
                    lastActivity = 0;
                    startActivity(new Intent(this, TestHistory.class));
                    break;
                case 2:
                    lastActivity = 0;
                    // The new dashboard's intent carries no lastActivity extra, so its own
                    // callActivity receives 0 and does not forward again.
                    startActivity(new Intent(this, NewDashboard.class));
                    break;
                case 3:
                    lastActivity = 0;
                    startActivity(new Intent(this, TestGen.class));
                    break;
                case 4:
                    lastActivity = 0;
                    intent = new Intent(this, PacksActivityNew.class);
                    intent.putExtra("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    intent.putExtra("category_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                    startActivity(intent);
                    break;

            }
        }

    }

    // Shows the progress bar and requests the user's full history (all_test 1) for the given
    // category. Offline, it shows a toast and the no-network layer whose image retries this call.
    private void getTestHistory(final String category_id) {
        try {
            if (NetworkStatus.getInstance(NewDashboard.this).isOnline(this)) {
                progress_web_testhistory.setVisibility(View.VISIBLE);
                lin_noNetwork.setVisibility(View.GONE);
                userId = SharedPrefManager.getPrefVal(this, "user_id");
                param = new FormBody.Builder();
                if (userId != "" || (userId != null) || (userId.length() > 0)) {

                    param.add("user_id", userId);
                }

                param.add("category_id", category_id);
                // all_test is always 1 here, asking for every attempted test rather than a subset.
                param.add("all_test", "1");

                CommonUtilities._Log(CommonUtilities.logs.e, "click", "function called");
                callAddr = new CallAddr(NewDashboard.this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_history", param, SERVICE_TYPE.TESTHISTORY, NewDashboard.this);
                callAddr.execute();
            } else {
                Toast.makeText(this, "Please Check internet connectivity", Toast.LENGTH_SHORT).show();
                lin_noNetwork.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Shows a blocking loader and requests the wallet from the second domain; the WALLET_BALANCE
    // reply hides the loader, and offline the loader is hidden right away.
    public void getWalletBalance() {
        String userid = SharedPrefManager.getPrefVal(this, "user_id");
        try {
            param = new FormBody.Builder();
            param.add("user_id", userid);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CommonUtilities.showLoading(this, "Loading...", null, false);
                new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_wallet", param, SERVICE_TYPE.WALLET_BALANCE, this).execute();
            } else {
                CommonUtilities.noNetwork(container);
                CommonUtilities.hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Cancels and forgets any earlier count request before starting a new one, so only the latest
    // reply is tracked. Offline it shows a short toast and leaves the badge as it is.
    public void getNotificationCount() {
        if (notifCount != null) {
            notifCount.cancel(true);
            CommonUtilities.hideLoading();
        }
        if (NetworkStatus.getInstance(NewDashboard.this).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            notifCount = new CallAddr(NewDashboard.this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_notification_counter", param, SERVICE_TYPE.GET_NOTIFICATION_COUNTER, NewDashboard.this);
            notifCount.execute();
        } else {
            CommonUtilities.showToast(NewDashboard.this, "Oops!");
        }
    }

    // Refreshes the badge on return only when the flag is set, as after opening the notification
    // list or a new-notification event.
    @Override
    protected void onRestart() {
        if (Constants.NEW_NOTIFICATION_RECEIVED) {
            getNotificationCount();
        }
        super.onRestart();
    }

    // Handles three actions registered in onResume. The action string matching the no-connection
    // message settles the history panels; a new-notification action refetches the count; a
    // connectivity change refetches it only when online and the flag is set.
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // With saved history and the progress bar still visible, the take-test panel is
                // shown and loading stops; without saved history both loading indicators and the
                // take-test panel are hidden.
                if (arr_savehistory.size() > 0) {
                    if (progress_web_testhistory.getVisibility() == View.VISIBLE) {
                        gre_linear.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();
                        progress_web_testhistory.setVisibility(View.GONE);
                        lin_noNetwork.setVisibility(View.GONE);
                    }
                } else {
                    CommonUtilities.hideLoading();
                    gre_linear.setVisibility(View.GONE);
                    progress_web_testhistory.setVisibility(View.GONE);
                }
            } else {
                // The contains check picks the branch, but only an exact case-insensitive match
                // acts; an action that merely contains this text is ignored.
                if (intent.getAction().contains("NEW_NOTIFICATION_RECEIVED_LISTENER")) {

                    if (intent.getAction().equalsIgnoreCase("NEW_NOTIFICATION_RECEIVED_LISTENER")) {
                        getNotificationCount();
                    }
                } else if (intent.getAction().contains("android.net.conn.CONNECTIVITY_CHANGE")) {

                    if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                        try {
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "NET", "connected " + Constants.NEW_NOTIFICATION_RECEIVED);
                                if (Constants.NEW_NOTIFICATION_RECEIVED) {
                                    getNotificationCount();
                                }
                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e, "NET", "not connected");
                            }
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Receive exception=", e.toString());
                        }
                    }

                }
            }
        }
    };


    // Registers the receiver for the visible period and, for logged-in users, refreshes data on
    // each resume: section percentages only while flagged, plus test history and wallet balance
    // every time.
    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_NOTIFICATION_RECEIVED_LISTENER");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("Please check your internet connection.");
        // Paired with unregisterReceiver in onPause, so broadcasts reach the dashboard only while
        // it is in the foreground.
        registerReceiver(receiver, filter);

        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "onResume ", "SECTION_PERCENT " + SharedPrefManager.getBooleanPrefVal(this, "SectionPercent"));
            if (SharedPrefManager.getBooleanPrefVal(this, "SectionPercent")) {
                getSectionPercent();
            }
            getTestHistory(selected_cat_id);
            getWalletBalance();
        }
    }

    // Unregistration failures, such as a receiver that was never registered, are logged and
    // swallowed so pausing never crashes.
    @Override
    protected void onPause() {
        super.onPause();

        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }


}
