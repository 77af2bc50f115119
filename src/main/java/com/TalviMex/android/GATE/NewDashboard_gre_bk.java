/*
 * Runs a dashboard screen: a logged-in user sees two animated progress circles fed by a
 * section-percentage web service plus six menu rows, while a logged-out user sees a promotional
 * block and a locked drawer. Login state is decided throughout by whether the stored user_id
 * preference is non-empty. Four of the rows send logged-out users to the login screen with a
 * numeric return code, and callActivity later acts on that code. The row click listeners are
 * attached only once storage read permission is granted, through onRequestPermissionsResult and
 * proceedAfterPermission. The profile picture goes camera or gallery, then compressImage, then
 * square crop, then upload, with each step returning through onActivityResult; logout and section
 * results return through getWebResponse and share the param field.
 */
package com.TalviMex.android.GATE;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.TalviMex.android.GATE.challengezone.ChallengeZoneActivity;
import com.TalviMex.android.GATE.circleprogress.CircleProgressView;
import com.TalviMex.android.GATE.classes.ContactUs;
import com.TalviMex.android.GATE.classes.ExamLevels;
import com.TalviMex.android.GATE.classes.Feedback;
import com.TalviMex.android.GATE.classes.ListEalerts;
import com.TalviMex.android.GATE.classes.MyProducts;
import com.TalviMex.android.GATE.classes.PacksActivity;
import com.TalviMex.android.GATE.classes.ReferToFriend;
import com.TalviMex.android.GATE.classes.SearchTests;
import com.TalviMex.android.GATE.classes.Settings;
import com.TalviMex.android.GATE.classes.TestGen;
import com.TalviMex.android.GATE.classes.TestHistory;
import com.TalviMex.android.GATE.cropimage.Crop;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDashboard_gre_bk extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener, OnWebServiceResult, View.OnLayoutChangeListener, SearchView.OnQueryTextListener {
    /**
     * Request codes for permission prompts and started activities. TAKE_PICTURE equals the literal
     * 2 passed when the camera is launched. REQUEST_PERMISSION_SETTING (104) has two roles: it is
     * the request code for the app-settings screen, and in proceedAfterPermission it is the action
     * code that attaches the row click listeners.
     */
    private static final int EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT = 100;
    private static final int EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT = 101;
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int REQUEST_PERMISSION_SETTING = 104;
    /**
     * Folder name, under the app's external Pictures directory, where getFilename places
     * compressed JPEGs.
     */
    private static final String COMPRESSED_IMAGE_DIRECTORY_NAME = "Compressed Image";
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;

    /**
     * Static, so other classes see the drawer of the most recently created instance; back
     * handling, logout handling and the drawer toggle all act on it.
     */
    public static DrawerLayout drawer;
    TextView tv_nav_username;
    /**
     * Holds the Intent last used to start Upload_image_service in onActivityResult, overwritten on
     * each start.
     */
    public static Intent intent;
    /**
     * Form body of the most recent web request. getSectionPercent and the logout button both
     * replace it, so an error report in getWebResponse sends whichever request was built last.
     */
    FormBody.Builder param;
    ListView navigation_items;
    NavigationDrawerAdapter adapter;
    View header;
    NavigationView nav_view;
    View test_view, test_history, test_gen_view, challenge_zone, plan_pricing_view, ealert_view;
    CircleProgressView circleView1, circleView2;
    ProgressBar progress_bar;
    CustomTextviews tv_circle_1f, tv_circle_2f;
    ImageView test_navi_icon, test_history_navi_icon, test_gen_navi_icon, challenge_zone_navi_icon, plan_pricing_navi_icon, ealert_navi_icon;
    View[] views;
    LinearLayout linearLayout;

    AlertDialog alertDialog;
    SearchView searchView;

    CustomTextviews test_title, test_history_title, test_gen_title, challenge_zone_title,
            plan_pricing_title, ealert_title, editPic;
    CustomTextviews test_icon, test_history_icon, test_gen_icon, challenge_zone_icon,
            plan_pricing_icon, ealert_icon;
    RelativeLayout profilePicEditLayer;
    ImageView userImg;
    /**
     * Rows in the order their entry animation is staggered; init appends to this list, so a second
     * init call would add each row again.
     */
    List<View> viewss = new ArrayList<>();

    TextView india_text, lorem_text, mba_text;

    LinearLayout container;
    LinearLayout circle_linear, gre_linear, linear_two_circle;
    /**
     * Only one permission is requested, and the code reads it as permissionsRequired[0] for both
     * the self-check and the rationale check.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    private ImageView loaderimage;

    private RelativeLayout progressloader;
    /**
     * Absolute path of the file handed to the camera app; proceedAfterPermission sets it before
     * launching, and the TAKE_PICTURE branch of onActivityResult reads it back.
     */
    String mCurrentPhotoPath = "";
    /**
     * Path of the last compressed image; onActivityResult copies it to the selected_path
     * preference whenever it is non-empty.
     */
    String selectedImagePath = "";
    private DBHelper dbHelper;
    /**
     * Last submitted search text, passed on as the key extra.
     */
    String Query = "";
    private boolean showInvite;
    private ImageView verbal_ques_img, quan_ques_img;
    /**
     * Return code read from the launching Intent; callActivity opens the matching screen for 1 to
     * 4 and resets it to 0.
     */
    int lastActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fixed category preferences are written on every creation, before anything reads them, so
        // the search, pack and alert screens always receive these same category values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_dashboard);
        SharedPrefManager.setPrefVal(this, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(this, "cat1_id", "100386");
        SharedPrefManager.setPrefVal(this, "cat1_name", "GATE");
        SharedPrefManager.setPrefVal(this, "main_cat_name", "GATE");
        SharedPrefManager.setIntPrefVal(this, "cat1_show_gk", 1);
        SharedPrefManager.setIntPrefVal(this, "cat1_show_exam_notification", 1);
        SharedPrefManager.setPrefVal(this, "cat1_show_tg", "1");

        // Without the extra the field stays 0, a value callActivity ignores.
        if (getIntent().hasExtra("lastActivity")) {
            lastActivity = getIntent().getExtras().getInt("lastActivity");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // adding db helper
        dbHelper = CommonUtilities.getDBObject(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        nav_view = (NavigationView) findViewById(R.id.nav_view);
        gre_linear = (LinearLayout) findViewById(R.id.gre_linear);
        circle_linear = (LinearLayout) findViewById(R.id.circle_linear);
        linear_two_circle = (LinearLayout) findViewById(R.id.linear_two_circle);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        container = (LinearLayout) findViewById(R.id.includes);
        mba_text = (TextView) findViewById(R.id.mba_text);
        lorem_text = (TextView) findViewById(R.id.lorem_text);
        india_text = (TextView) findViewById(R.id.india_text);
        circleView1 = (CircleProgressView) findViewById(R.id.circleView1);
        circleView2 = (CircleProgressView) findViewById(R.id.circleView2);
        tv_circle_1f = (CustomTextviews) findViewById(R.id.tv_circle_1f);
        tv_circle_2f = (CustomTextviews) findViewById(R.id.tv_circle_2f);
        verbal_ques_img = (ImageView) findViewById(R.id.verbal_ques_img);
        quan_ques_img = (ImageView) findViewById(R.id.quan_ques_img);
        // Logged-in branch: the drawer gets a toggle whose state changes collapse the search view
        // and hide the keyboard, the progress circles replace the promotional block, and
        // callActivity may immediately open a screen for a pending return code. The toggle
        // callback dereferences searchView, which is only assigned in onCreateOptionsMenu.
        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    CommonUtilities.hideKeyboard(NewDashboard_gre_bk.this);
                }
            };
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            gre_linear.setVisibility(View.GONE);
            circle_linear.setVisibility(View.VISIBLE);
            animateCircle();
            nav_view.setVisibility(View.VISIBLE);
            callActivity(lastActivity);
        } else {
            // Logged-out branch: the promotional block shows and the drawer is locked closed, so
            // its list items cannot be reached.
            gre_linear.setVisibility(View.VISIBLE);
            circle_linear.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        /* Navigation Drawer Listener */
        navigation_items = (ListView) findViewById(R.id.lst_menu_items);
        // The drawer's list items are handled by onItemClick, which remaps positions when the
        // refer entry is hidden.
        adapter = new NavigationDrawerAdapter(this);
        navigation_items.setAdapter(adapter);
        navigation_items.setOnItemClickListener(this);
        /* Set name to label */
        header = (View) findViewById(R.id.header);
        tv_nav_username = (TextView) header.findViewById(R.id.user_name);
        editPic = (CustomTextviews) header.findViewById(R.id.pencil_icon);
        profilePicEditLayer = (RelativeLayout) header.findViewById(R.id.profile_pic_edit_icon);
        userImg = (ImageView) header.findViewById(R.id.profile_pic);
        tv_nav_username.setText(SharedPrefManager.getPrefVal(this, "name_of_user"));
        profilePicEditLayer.setOnClickListener(this);
        CommonUtilities.setTypeface(this, editPic, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, mba_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, lorem_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, india_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tv_circle_1f, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tv_circle_2f, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
        /* user profile pic
         */
        if (!SharedPrefManager.getPrefVal(this, "user_profile_img").equals(null)) {
            // The current time is appended as a query string so the URL differs on every load and
            // Glide fetches the image again instead of reusing a copy cached under the same URL;
            // the bitmap is then wrapped in a circular drawable.
            Glide
                    .with(this).load(SharedPrefManager.getPrefVal(this, "user_profile_img") + "?" + new Date().getTime())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.no_image_icon)
                    .error(R.drawable.no_image_icon)
                    .into(new BitmapImageViewTarget(userImg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The load completes asynchronously, so the activity may already be
                            // closing; the image is not set then.
                            if (isFinishing())
                                return;
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            userImg.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        // init must run before the permission check below, because
        // proceedAfterPermission(REQUEST_PERMISSION_SETTING) attaches listeners to the row views
        // that init looks up.
        init();
        // Until read-storage permission is granted the six rows have no click listeners; the
        // prompt's outcome arrives in onRequestPermissionsResult under
        // PERMISSION_CALLBACK_CONSTANT.
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Call ", "if aa gyi");
            ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
        } else {
            CommonUtilities._Log(CommonUtilities.logs.e, "Call ", "else aa gyi");
            proceedAfterPermission(REQUEST_PERMISSION_SETTING);
        }
        // linearLayout is bound to the same includes view as container.
        linearLayout = (LinearLayout) findViewById(R.id.includes);
        lorem_text.setText("For CAT, XAT, IIFT, NMAT and Other Exams");
        setTitle(null);
    }

    /* To get the data of section percent
     */
    private void getSectionPercent() {
        // Posts user_id and main_cat_id from preferences; the circles are hidden and the spinner
        // shown until getWebResponse handles SECTION_PERCENTAGE. Offline, only a snackbar appears
        // and the circle and spinner visibility is left unchanged.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            param = new FormBody.Builder();
            param.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            param.add("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            CallAddr calladdr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/section_percentage"
                    , param, CommonUtilities.SERVICE_TYPE.SECTION_PERCENTAGE, this);
            linear_two_circle.setVisibility(View.GONE);
            progress_bar.setVisibility(View.VISIBLE);
            calladdr.execute();
        } else {
            CommonUtilities.showSnack(container, "Please check your internet connection.");
        }
    }

    /* to animate the progress bar
     */
    private void animateCircle() {
        // Sets only the circles' colours and modes; the animated fill values are applied later in
        // secJsonPercent from the fetched or cached JSON.
        circleView1.setBarColor(Color.parseColor("#e2f576"), Color.parseColor("#b8d955"), Color.parseColor("#94f1b9"));
        circleView2.setBarColor(Color.parseColor("#ffea00"), Color.parseColor("#ff5400"));
        circleView1.setOuterContourColor(Color.parseColor("#e5e5e5"));
        circleView2.setOuterContourColor(Color.parseColor("#e5e5e5"));
        circleView1.setSeekModeEnabled(false);
        circleView2.setSeekModeEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed instead of leaving the screen; the slide transition is applied
        // in both cases, after super may already have finished the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SectionPercent flag chooses between a network fetch and the cached JSON. Logout sets
        // it to true and only a successful fetch sets it to false, so after one success every
        // resume redraws from SectionPercentJson without a request.
        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "onResume ", "SECTION_PERCENT " + SharedPrefManager.getBooleanPrefVal(this, "SectionPercent"));
            if (SharedPrefManager.getBooleanPrefVal(this, "SectionPercent")) {
                getSectionPercent();
            } else {
                progress_bar.setVisibility(View.GONE);
                secJsonPercent(SharedPrefManager.getPrefVal(this, "SectionPercentJson"));
            }
        }
    }

    /**
     * Navigation Drawer Listener
     */
    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // The selected id is read but not acted on; every NavigationView selection only hides the
        // keyboard and closes the drawer, while the real drawer actions come through onItemClick
        // on the list.
        item.getItemId();

        CommonUtilities.hideKeyboard(this);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*
        initializes the elements
    */
    public void init() {
        // Looks up the six row layouts, each containing a row_icon, row_title and navigation_icon
        // child, and sets a title, an image and a font on each before starting the entry
        // animation.
        views = new View[1];
        views[0] = test_view;

        test_view = findViewById(R.id.tests);
        test_history = findViewById(R.id.test_history);
        test_gen_view = findViewById(R.id.test_gen);
        challenge_zone = findViewById(R.id.challenge_zone);
        plan_pricing_view = findViewById(R.id.plan_pricing);
        ealert_view = findViewById(R.id.exam_alert);

        test_icon = (CustomTextviews) test_view.findViewById(R.id.row_icon);
        test_history_icon = (CustomTextviews) test_history.findViewById(R.id.row_icon);
        test_gen_icon = (CustomTextviews) test_gen_view.findViewById(R.id.row_icon);
        challenge_zone_icon = (CustomTextviews) challenge_zone.findViewById(R.id.row_icon);
        plan_pricing_icon = (CustomTextviews) plan_pricing_view.findViewById(R.id.row_icon);
        ealert_icon = (CustomTextviews) ealert_view.findViewById(R.id.row_icon);

        test_title = (CustomTextviews) test_view.findViewById(R.id.row_title);
        test_history_title = (CustomTextviews) test_history.findViewById(R.id.row_title);
        test_gen_title = (CustomTextviews) test_gen_view.findViewById(R.id.row_title);
        challenge_zone_title = (CustomTextviews) challenge_zone.findViewById(R.id.row_title);
        plan_pricing_title = (CustomTextviews) plan_pricing_view.findViewById(R.id.row_title);
        ealert_title = (CustomTextviews) ealert_view.findViewById(R.id.row_title);

        test_navi_icon = (ImageView) test_view.findViewById(R.id.navigation_icon);
        test_history_navi_icon = (ImageView) test_history.findViewById(R.id.navigation_icon);
        test_gen_navi_icon = (ImageView) test_gen_view.findViewById(R.id.navigation_icon);
        challenge_zone_navi_icon = (ImageView) challenge_zone.findViewById(R.id.navigation_icon);
        plan_pricing_navi_icon = (ImageView) plan_pricing_view.findViewById(R.id.navigation_icon);
        ealert_navi_icon = (ImageView) ealert_view.findViewById(R.id.navigation_icon);

        test_title.setText(getString(R.string.tests));
        test_history_title.setText(getString(R.string.tests_history));
        test_gen_title.setText(R.string.test_gen);
        challenge_zone_title.setText(getString(R.string.challenge_zone));
        plan_pricing_title.setText(getString(R.string.title_plan_pricing));
        ealert_title.setText(getString(R.string.exam_alert));

        test_navi_icon.setImageResource(R.drawable.mba_test);
        test_history_navi_icon.setImageResource(R.drawable.mba_test_history);
        test_gen_navi_icon.setImageResource(R.drawable.mba_test_gen);
        challenge_zone_navi_icon.setImageResource(R.drawable.mba_challange_zone);
        plan_pricing_navi_icon.setImageResource(R.drawable.mba_premium);
        ealert_navi_icon.setImageResource(R.drawable.mba_exam_notification);

        test_title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        test_history_title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        test_gen_title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        challenge_zone_title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        plan_pricing_title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        ealert_title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        viewss.add(test_view);
        viewss.add(test_history);
        viewss.add(test_gen_view);
        viewss.add(challenge_zone);
        viewss.add(plan_pricing_view);
        viewss.add(ealert_view);

        // Rows start invisible so none of them shows before its own slide-in begins.
        for (int i = 0; i < viewss.size(); i++) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Here", i + " " + viewss.size() + "");
            viewss.get(i).setVisibility(View.INVISIBLE);
        }
        // slide the rows in one after another
        for (int i = 0; i < viewss.size(); i++) {
            // Each row's delay is 150 ms times its index: the first row starts at once and the
            // sixth (index 5) after 750 ms. Visibility is switched on in the same callback that
            // starts the animation.
            final View view = viewss.get(i);
            int gap = 150;
            int duration = gap * i;

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation left_to_right;
                    left_to_right = AnimationUtils.loadAnimation(NewDashboard_gre_bk.this, R.anim.left_to_right);
                    view.startAnimation(left_to_right);
                    view.setVisibility(View.VISIBLE);
                }
            }, Integer.valueOf(duration + ""));

        }
    }

    @Override
    public void onClick(View view) {
        // Collapses an open search first; searchView must already have been assigned by
        // onCreateOptionsMenu.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
        }
        switch (view.getId()) {
            // Tests and exam alerts open for everyone. The four other rows need a non-empty
            // user_id and otherwise open the login screen with a return code and finish this
            // screen; the codes 1 history, 2 challenge, 3 test generation and 4 packs are the same
            // ones callActivity handles.
            case R.id.tests:
                startActivity(new Intent(this, ExamLevels.class).putExtra("ischallenge", false));
                break;
            case R.id.test_history:
                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    startActivity(new Intent(this, TestHistory.class));
                } else {
                    startActivity(new Intent(this, MBA_Login1.class).putExtra("lastActivity", 1));
                    finish();
                }
                break;
            case R.id.test_gen:
                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    startActivity(new Intent(this, TestGen.class));
                } else {
                    startActivity(new Intent(this, MBA_Login1.class).putExtra("lastActivity", 3));
                    finish();
                }
                break;
            case R.id.challenge_zone:
                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    startActivity(new Intent(this, ChallengeZoneActivity.class));
                } else {
                    startActivity(new Intent(this, MBA_Login1.class).putExtra("lastActivity", 2));
                    finish();
                }
                break;
            case R.id.plan_pricing:
                if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
                    Intent intent_3 = new Intent(this, PacksActivity.class);
                    intent_3.putExtra("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    intent_3.putExtra("category_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                    startActivity(intent_3);
                } else {
                    startActivity(new Intent(this, MBA_Login1.class).putExtra("lastActivity", 4));
                    finish();
                }
                break;
            case R.id.exam_alert:
                startActivity(new Intent(this, ListEalerts.class)
                        .putExtra("cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"))
                        .putExtra("cat_name", SharedPrefManager.getPrefVal(this, "main_cat_name"))
                        .putExtra("all_cat_flag", false));
                break;
            // Both ids open the picture-source dialog; onCreate registers this activity only on
            // the edit layer.
            case R.id.profile_pic_edit_icon:
            case R.id.pencil_icon:
                AlertDialog.Builder builder = new AlertDialog.Builder(NewDashboard_gre_bk.this);
                View view_layout = LayoutInflater.from(NewDashboard_gre_bk.this).inflate(R.layout.change_profile, null);
                CustomTextviews cross_icon = (CustomTextviews) view_layout.findViewById(R.id.choose_profile_header).findViewById(R.id.cross_icon);
                final TextView takeImage = (TextView) view_layout.findViewById(R.id.take_image_text);
                // The camera icon is set after the first layout pass with fixed 80 by 80 bounds,
                // and the listener removes itself so this runs once.
                takeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Drawable img = ContextCompat.getDrawable(NewDashboard_gre_bk.this, R.drawable.camera);
                        img.setBounds(0, 0, 80, 80);
                        takeImage.setCompoundDrawables(null, img, null, null);
                        takeImage.removeOnLayoutChangeListener(NewDashboard_gre_bk.this);
                        takeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
                CommonUtilities.setTypeface(this, takeImage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                final TextView uploadImage = (TextView) view_layout.findViewById(R.id.upload_image_text);
                uploadImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Drawable img = ContextCompat.getDrawable(NewDashboard_gre_bk.this, R.drawable.gallery);
                        img.setBounds(0, 0, 80, 80);
                        uploadImage.setCompoundDrawables(null, img, null, null);
                        uploadImage.removeOnLayoutChangeListener(NewDashboard_gre_bk.this);
                        uploadImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                });
                CommonUtilities.setTypeface(this, uploadImage, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                takeImage.setText(getString(R.string.take_image));
                cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                takeImage.setText(getString(R.string.take_image));
                builder.setView(view_layout);
                final AlertDialog dialog = builder.create();
                // Taking a picture needs CAMERA permission; if it is missing, the request result
                // returns to onRequestPermissionsResult under
                // EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT, which calls the same launch path when
                // granted.
                takeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (ActivityCompat.checkSelfPermission(NewDashboard_gre_bk.this, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(NewDashboard_gre_bk.this, new String[]{Manifest.permission.CAMERA},
                                    EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                        } else {
                            proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                        }
                    }
                });

                // Choosing from the gallery goes straight to the picker without any permission
                // check.
                uploadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
                    }
                });
                cross_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
        // The slide transition is applied after every click, including the dialog case where no
        // activity is started.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // the refer item is skipped when it is hidden
        int temp_position = 0;
        // The case numbers stay fixed by shifting positions after the first two. With show_refer
        // 0, tapping position 2 gives 3 (feedback) and position 5 gives 6 (logout); with any other
        // show_refer value positions map directly, so position 2 is refer.
        if (SharedPrefManager.getIntPrefVal(this, "show_refer") == 0 && position > 1) {
            temp_position = position + 1;
        } else {
            temp_position = position;
        }

        switch (temp_position) {
            // my products
            case 0:
                startActivity(new Intent(this, MyProducts.class));
                break;
            // plan pricing
            case 1:
                Intent intent_3 = new Intent(this, PacksActivity.class);
                intent_3.putExtra("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                intent_3.putExtra("category_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                startActivity(intent_3);
                break;
            // refer
            case 2:
                startActivity(new Intent(this, ReferToFriend.class));
                break;
            // feedback
            case 3:
                startActivity(new Intent(this, Feedback.class));
                break;
            // contact
            case 4:
                startActivity(new Intent(this, ContactUs.class));
                break;
            // settings
            case 5:
                startActivity(new Intent(this, Settings.class));
                break;
            // logout
            case 6:
                showLogOutDialog();
                break;
        }
    }

    /*
        shows alert dialog on click of the logout option
    */
    private void showLogOutDialog() {
        // Builds a two-button dialog from a shared alert layout with the title and separator
        // hidden; alertDialog is kept in a field so both button listeners can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
        RelativeLayout dialog_parent = (RelativeLayout) layout.findViewById(R.id.dialog_parent);
        TextView dialog_title_text = (TextView) layout.findViewById(R.id.dialog_title_text);
        View header_separator = layout.findViewById(R.id.header_separator);
        TextView dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
        Button dialog_pos_btn = (Button) layout.findViewById(R.id.dialog_pos_btn);
        Button dialog_neg_btn = (Button) layout.findViewById(R.id.dialog_neg_btn);
        dialog_pos_btn.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        dialog_pos_btn.setTextColor(ContextCompat.getColor(this, R.color.white));
        dialog_title_text.setVisibility(View.GONE);
        header_separator.setVisibility(View.GONE);
        dialog_title_text.setText("Logout");
        dialog_message.setText("Do you want to Logout?");
        dialog_pos_btn.setText("Yes");
        dialog_neg_btn.setText("No");

        builder.setView(layout);
        alertDialog = builder.create();

        dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer stays locked while the logout request is pending. An empty or refused
                // response unlocks it in getWebResponse.
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The logout request carries only user_id. Offline, the dialog stays open and the
                // snackbar is shown inside it.
                param = new FormBody.Builder();
                param.add("user_id", SharedPrefManager.getPrefVal(NewDashboard_gre_bk.this, "user_id"));

                if (NetworkStatus.getInstance(NewDashboard_gre_bk.this).isConnectedToInternet()) {
                    CallAddr call = new CallAddr(NewDashboard_gre_bk.this, CommonUtilities.getDomainOneUrl(NewDashboard_gre_bk.this) + "/app/exam_prep_app_upgraded/exam_prep.php/logout", param, CommonUtilities.SERVICE_TYPE.LOGOUT, NewDashboard_gre_bk.this);
                    // The loading indicator shown here is hidden in getWebResponse on the empty
                    // and refused paths; on success the activity finishes instead.
                    CommonUtilities.showLoading(NewDashboard_gre_bk.this, "Loading...", null, false);
                    call.execute();
                    alertDialog.dismiss();
                } else {
                    CommonUtilities.showSnack(dialog_parent, "Please check your internet connection.");
                }
            }
        });

        dialog_neg_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE service_type) {
        // Single callback for both requests this screen makes, dispatched on service_type.
        switch (service_type) {
            case LOGOUT:
                // An empty body counts as failure: loading hidden, error snackbar, drawer
                // unlocked.
                if (webResponse.toString().isEmpty()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(drawer, "An error occurred! Please try again.");
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    try {
                        JSONObject object = new JSONObject(webResponse);
                        // success 0 means the server refused, so its message is shown and the user
                        // stays logged in. Any other value clears the stored session through
                        // logOut, sets SectionPercent so the next login fetches fresh percentages,
                        // and opens the login screen with the NEW_TASK and CLEAR_TOP flags.
                        if (object.getInt("success") == 0) {
                            CommonUtilities.hideLoading();
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            CommonUtilities.showDialog(this, "", object.getString("message"));
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Clicked", "Clicked");
                            SharedPrefManager.logOut(NewDashboard_gre_bk.this);
                            SharedPrefManager.setBooleanPrefVal(this, "SectionPercent", true);
                            finish();
                            Intent intent = new Intent(NewDashboard_gre_bk.this, MBA_Login1.class).putExtra("save_back", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    } catch (JSONException je) {
                        // Parse failures are reported with the request form and raw response;
                        // other exceptions are only printed.
                        je.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, webResponse, je);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SECTION_PERCENTAGE:
                try {
                    // Circles and spinner are restored before parsing, so the spinner goes away
                    // even for a malformed response. On success 0 the fetch flag is left as it
                    // was, so the next resume asks again.
                    linear_two_circle.setVisibility(View.VISIBLE);
                    progress_bar.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(webResponse);
                    if (object.getInt("success") == 0) {
                        CommonUtilities.showDialog(this, "", object.getString("message"));
                    } else {
                        // Only a successful response updates the cache: the fetch flag is cleared
                        // and the raw JSON stored for onResume to replay.
                        SharedPrefManager.setBooleanPrefVal(this, "SectionPercent", false);
                        SharedPrefManager.setPrefVal(this, "SectionPercentJson", webResponse);
                        secJsonPercent(webResponse);

                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                    CommonUtilities.sendErrorReport(this, service_type, param, webResponse, je);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows the section percentages from the json response
     *
     * @param webResponse json response
     */
    private void secJsonPercent(String webResponse) {
        // Progress values arrive as strings and are parsed to floats, then animated over 300 ms.
        // Both help icons capture this parsed object, so their dialogs show this response's
        // messages until a later call replaces the listeners. A failure at any step, such as
        // unparsable JSON, a missing key or a non-numeric value, is swallowed and skips the
        // remaining steps, so a circle not yet updated keeps its previous value.
        final JSONObject obj;
        try {
            obj = new JSONObject(webResponse);

            circleView1.setValueAnimated(Float.parseFloat(obj.getString("verbal_progress")), 300);
            circleView2.setValueAnimated(Float.parseFloat(obj.getString("quantative_progress")), 300);
            verbal_ques_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommonUtilities.showDialog(NewDashboard_gre_bk.this, "", obj.getString("verbal_message"));
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NewDashboard ", "Exception " + e.toString());
                    }
                }
            });
            quan_ques_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommonUtilities.showDialog(NewDashboard_gre_bk.this, "", obj.getString("quantative_message"));

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "NewDashboard ", "Exception " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    // To ask permission to access the Camera and storage
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonUtilities._Log(CommonUtilities.logs.e, "requestCode", " " + requestCode);
        switch (requestCode) {

            case PERMISSION_CALLBACK_CONSTANT:
                // allgranted ends true only if every entry is granted; an empty array, which the
                // platform delivers when the request is interrupted, leaves it false.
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
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Request for Permissions");
                    builder.setCancelable(false);
                    builder.setMessage("Prepwise app needs permissions to work efficiently. For smooth functioning, please click Grant and give Prepwise app the permissions under the Permissions option.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(NewDashboard_gre_bk.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(NewDashboard_gre_bk.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        }
                    });
                    builder.show();
                } else {
                    // Denied with no rationale to show, as after the user chose not to be asked
                    // again: Grant opens this app's settings page for result 104, where
                    // onActivityResult re-checks; Cancel requests again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Request for Permissions");
                    builder.setMessage("Prepwise app needs permissions to work efficiently. For smooth functioning, please click Grant and give Prepwise app the permissions under the Permissions option.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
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
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(NewDashboard_gre_bk.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        }
                    });
                    builder.show();
                }
                break;
            // The camera is launched only if the first result is granted; a denial does nothing.
            case EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                break;

            // Every other request code lands here and opens the gallery picker when its first
            // result is granted.
            default:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
                break;
        }

    }

    /**
     * Continues with the action for the given request code once the permission is granted
     *
     * @param permission_code Request code
     */
    private void proceedAfterPermission(int permission_code) {
        // Dispatches on an action code that reuses the request-code constants: camera launch, row
        // listeners, or gallery pick; any other code does nothing.
        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + permission_code);
        if (permission_code == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {
            // Replaces any VM policy set earlier in the process with one that detects nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent _openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No camera app or a failed file creation ends the call silently. Otherwise the camera
            // writes into a FileProvider URI for the new file, with authority package name plus
            // .provider, and the path is kept for onActivityResult.
            if (_openCamera.resolveActivity(getPackageManager()) != null) {
                File outputfile = null;
                try {
                    outputfile = createImageFile();
                } catch (Exception ex) {
                }
                if (outputfile != null) {
                    mCurrentPhotoPath = outputfile.getAbsolutePath();
                    _openCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", outputfile));
                    startActivityForResult(_openCamera, 2);
                }
            }

        } else if (permission_code == REQUEST_PERMISSION_SETTING) {
            test_view.setOnClickListener(this);
            test_history.setOnClickListener(this);
            test_gen_view.setOnClickListener(this);
            challenge_zone.setOnClickListener(this);
            plan_pricing_view.setOnClickListener(this);
            ealert_view.setOnClickListener(this);
        } else if (permission_code == EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PICTURE);
        }
    }

    private void getImageFromGallery(String mCurrentPhotoPath) {
        try {
            // The check decode uses RGB_565, two bytes per pixel, to cost less memory than the
            // default ARGB_8888; decodeFile returns null for data it cannot decode, and the
            // getWidth call on that null throws into the unsupported-file toast.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // fails for files that cannot be decoded as an image
            BitmapFactory.decodeFile(mCurrentPhotoPath, options).getWidth();
            // The compressed copy is cropped to a square with the same URI as source and
            // destination, so the crop overwrites it; the crop result returns to onActivityResult.
            selectedImagePath = compressImage(mCurrentPhotoPath);
            Uri outputFileUri = Uri.fromFile(new File(selectedImagePath));
            Crop.of(outputFileUri, outputFileUri).asSquare().start(NewDashboard_gre_bk.this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(this, "Exception Unsupported file");
        }
    }

    /**
     * Create a file to store image after the compression.
     *
     * @return File which is used to store the image
     */
    private File getOutputMediaFile() {
        // Builds a per-user folder from the external files directory, package name and user_id,
        // returning null if the folder cannot be created. The file name carries day, month, year,
        // hour and minute only, so two images stored within the same minute share one file.
        File mediaStorageDir = new File(getExternalFilesDir(null) + getApplicationContext().getPackageName() + "/files/" + SharedPrefManager.getPrefVal(this, "user_id") + "/");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("ddMMyyyy_HHmm");
        String filename = "MI_" + timeStampFormat.format(new Date()) + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + filename);
        return mediaFile;
    }

    /**
     * Store the Image after compression using Output Media File
     *
     * @param compressedImage The image which is used to compress
     * @return File in which image is stored
     */
    private File storeImage(Bitmap compressedImage) {
        // Writes the bitmap as PNG, a lossless format for which the quality argument 90 has no
        // effect; a write error is swallowed and the file is still returned.
        File picture_file = getOutputMediaFile();
        if (picture_file == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(picture_file);
            compressedImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (Exception ex) {

        }
        return picture_file;
    }

    /**
     * Scales an image file down to fit 1600 wide by 2000 tall, applies its EXIF rotation and
     * writes a JPEG at quality 80 to a new file named by getFilename, returning that path; the
     * source file is not modified.
     */
    public String compressImage(String imageUri) {

        String filePath = imageUri;
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        // These are the full stored dimensions from the bounds-only decode, before any scaling.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image are taken as 2000x1600

        float maxHeight = 2000.0f;
        float maxWidth = 1600.0f;
        // The 0.8 compared below is the box's own ratio, 1600 divided by 2000.
        float imgRatio = (float) actualWidth / actualHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Wider than 0.8, width is capped: 4000 by 3000 gives ratio 1.33, so height becomes
            // 1600/4000 times 3000 = 1200 and width 1600. Narrower, height is capped: 3000 by 6000
            // gives 0.5, so width becomes 2000/6000 times 3000 = 1000 and height 2000. An image
            // already inside the box keeps its size.
            if (imgRatio < 0.8) {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 0.8) {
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
        // 16 KB scratch buffer reused by the decoder.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Scale factors from the second decode's size, which the decoder wrote back into options,
        // to the target size. The matrix scales about the target's centre and the bitmap is drawn
        // centred on it, so the drawn image fills the target.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // EXIF orientation values 6, 3 and 8 are the standard codes for 90, 180 and 270 degree
            // clockwise rotation; any other value, including the default 0 for a missing tag,
            // leaves the matrix unrotated, and an IOException skips this step.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        FileOutputStream out = null;
        String filename = getFilename();
        // The generated path is returned even if opening or writing the file failed.
        try {
            out = new FileOutputStream(filename);

//   write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filename;

    }

    /**
     * Starts from the rounded smaller of the two size ratios, then raises it until the sampled
     * pixel count is at most twice the requested pixel count. Example: 4000 by 3000 into 1600 by
     * 1200 gives round(2.5) = 3 on both axes; 12,000,000/9, about 1,333,333, is under the cap
     * 3,840,000, so 3 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {


            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);


            inSampleSize = Math.min(halfHeight, halfWidth);
        }

        float totalPixels = width * height;

        float totalReqPixelsCap = reqWidth * reqHeight * 2;


        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    public String getFilename() {
        // Creates the Compressed Image folder under the app's external Pictures directory if
        // needed and names the file by the current time in milliseconds; the path is also passed
        // to the media scanner.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), COMPRESSED_IMAGE_DIRECTORY_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        MediaScannerConnection.scanFile(this, new String[]{uriSting.toString()}, null, null);
        return uriSting;

    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row; the query must return a cursor with at least one row.
     */
    public String getPath(Uri uri, int data) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "author_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique part between prefix and suffix, so two launches within the
        // same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Posts its work to the UI thread, so background callers may use it. An empty URL shows the
     * placeholder; otherwise the same time-stamped circular Glide load as in onCreate runs.
     */
    public void refreshImage(final String fileurl) {
        try {
            NewDashboard_gre_bk.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (fileurl.equalsIgnoreCase("")) {
                        userImg.setImageResource(R.drawable.no_image_icon);
                    } else {
                        Glide
                                .with(NewDashboard_gre_bk.this).load(fileurl + "?" + new Date().getTime())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.drawable.no_image_icon)
                                .error(R.drawable.no_image_icon)
                                .into(new BitmapImageViewTarget(userImg) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        if (isFinishing())
                                            return;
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


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // -1 is Activity.RESULT_OK: only successful results are processed, except that a non-OK
        // return from the settings screen (104) requests the permission again.
        super.onActivityResult(requestCode, responseCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "onActivityResult ", "requestCode " + requestCode + " resultCode " + responseCode);
        if (responseCode == -1) {
            switch (requestCode) {
                case SELECT_PICTURE:
                    // A gallery result takes one of three routes: a file URI is used as a path
                    // directly; a URI from the photos content authority checked below is decoded
                    // from its stream and saved through storeImage, since it yields no file path;
                    // any other URI is resolved with getPath. A null path shows a toast.
                    if (data.getData().toString().startsWith("file:///"))
                        getImageFromGallery(data.getData().getPath());
                    else {
                        String imagepath = null;
                        final Uri selectedImageUri = data.getData();
                        if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            try {
                                InputStream is = getContentResolver().openInputStream(Uri.parse(selectedImageUri.toString()));
                                Bitmap bmp = BitmapFactory.decodeStream(is);
                                is.close();
                                imagepath = storeImage(bmp).getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imagepath = getPath(selectedImageUri, 1);
                        }
                        if (imagepath == null) {
                            CommonUtilities.showToast(this, "Unsupported file");
                        } else {
                            getImageFromGallery(imagepath);
                        }
                    }
                    break;
                case TAKE_PICTURE:
                    // Without a stored camera path the whole method returns early, skipping the
                    // preference save and service start at the end.
                    if (mCurrentPhotoPath == null || mCurrentPhotoPath.isEmpty()) {
                        return;
                    }
                    // The capture is announced to the media scanner, then compressed and cropped
                    // exactly as a gallery pick is.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(mCurrentPhotoPath);
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);

                    String url = mCurrentPhotoPath;
                    selectedImagePath = url;
                    selectedImagePath = compressImage(selectedImagePath);
                    Uri outputFileUri1 = Uri.fromFile(new File(selectedImagePath));
                    Crop.of(outputFileUri1, outputFileUri1).asSquare().start(NewDashboard_gre_bk.this);
                    break;
                case 104:
                    CommonUtilities._Log(CommonUtilities.logs.e, "here ", "inner");
                    // Back from the settings screen: if storage read is now granted the rows get
                    // their listeners, otherwise the request is repeated.
                    if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) ==
                            PackageManager.PERMISSION_GRANTED) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "if ", "inner");
                        proceedAfterPermission(REQUEST_PERMISSION_SETTING);
                    } else {
                        ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
                    }
                    break;
                // result of the crop screen
                case 6709:
                    CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                    // The cropped file is uploaded directly through Upload_image with the current
                    // user_id.
                    uploadImage(Crop.getOutput(data).getPath());
                    break;
            }

            // Runs after every successful result, including the return from settings: a non-empty
            // selectedImagePath is saved, and when online the upload service is started.
            if (!selectedImagePath.equalsIgnoreCase("")) {
                SharedPrefManager.setPrefVal(this, "selected_path", selectedImagePath);
            }
            if (NetworkStatus.getInstance(NewDashboard_gre_bk.this).isConnectedToInternet()) {
                startService(intent = new Intent(this, Upload_image_service.class));
            }
        } else if (requestCode == 104) {
            ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
            CommonUtilities._Log(CommonUtilities.logs.e, "else ", "inner");
        }
    }

    // Uploading image
    public void uploadImage(String selectedImagePath) {
        // Offline, no task is created and only the no-network message is shown in container.
        if (NetworkStatus.getInstance(NewDashboard_gre_bk.this).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "uploadImage ", "selectedImagePath " + selectedImagePath);
            Upload_image uploadImage = new Upload_image(this, selectedImagePath, SharedPrefManager.getPrefVal(NewDashboard_gre_bk.this, "user_id"));
            uploadImage.execute();
        } else {
            CommonUtilities.noNetwork(container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_search_and_login_logout, menu);

        // Restyles the search widget through its internal view ids; a max width of 10000 lets the
        // expanded field span the toolbar. This is where searchView is first assigned, which
        // onClick and the drawer toggle rely on.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
        et.setTextColor(ContextCompat.getColor(this, R.color.white));
        et.setHintTextColor(Color.parseColor("#dddddd"));
        et.setHint("Search for Tests..");

        View v = searchView.findViewById(R.id.search_plate);
        v.setBackgroundResource(R.drawable.search_edittext);

        ImageView searchViewIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchViewIcon.setImageResource(R.drawable.searchicon);//change search icon here

        ImageView closebt = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closebt.setImageResource(R.drawable.search_close_icon);

        ImageView goback = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        goback.setImageResource(R.drawable.searchicon);

        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the default close behaviour run.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The login action opens the login screen with NEW_TASK and CLEAR_TOP, then finishes this
        // screen.
        if (item.getItemId() == R.id.let_start_button) {
            Intent in = new Intent(this, MBA_Login1.class);
            in.putExtra("save_back", true);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu item index 1 is treated as the login action, so the code depends on item order in
        // the menu resource: hidden when logged in, given the login icon otherwise.
        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            menu.getItem(1).setVisible(false);
        } else {
            menu.getItem(1).setIcon(R.drawable.login_icon_menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A blank query shows a prompt. Otherwise the search is cleared and collapsed before
        // SearchTests opens with the raw query as key, and isAppinBg false is added only for
        // logged-out users. Returning true marks the submit handled.
        Query = query;
        if (query.trim().length() == 0) {
            CommonUtilities.showDialog(this, "", getString(R.string.write_keyword));
        } else {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
            Intent in = new Intent(this, SearchTests.class);
            in.putExtra("ischallenge", false);
            in.putExtra("key", Query);
            if (SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") || SharedPrefManager.getPrefVal(this, "user_id").isEmpty())
                in.putExtra("isAppinBg", false);

            in.putExtra("main_cat_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
            startActivity(in);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning true consumes every text change; no filtering happens while typing.
        return true;
    }


    /**
     * Opens the screen for a return code 1 to 4 and resets lastActivity to 0; code 0, any other
     * code, or an empty user_id does nothing.
     */
    public void callActivity(int pos) {
        CommonUtilities._Log(CommonUtilities.logs.e, "callactivity", "pos " + pos);
        if (!SharedPrefManager.getPrefVal(this, "user_id").equalsIgnoreCase("") && !SharedPrefManager.getPrefVal(this, "user_id").isEmpty()) {
            switch (pos) {
                case 1:
                    lastActivity = 0;
                    startActivity(new Intent(NewDashboard_gre_bk.this, TestHistory.class));
                    break;
                case 2:
                    lastActivity = 0;
                    startActivity(new Intent(NewDashboard_gre_bk.this, ChallengeZoneActivity.class));
                    break;
                case 3:
                    lastActivity = 0;
                    startActivity(new Intent(NewDashboard_gre_bk.this, TestGen.class));
                    break;
                case 4:
                    lastActivity = 0;
                    Intent intent_3 = new Intent(this, PacksActivity.class);
                    intent_3.putExtra("category_id", SharedPrefManager.getPrefVal(this, "main_cat_id"));
                    intent_3.putExtra("category_name", SharedPrefManager.getPrefVal(this, "main_cat_name"));
                    startActivity(intent_3);
                    break;
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }
}
