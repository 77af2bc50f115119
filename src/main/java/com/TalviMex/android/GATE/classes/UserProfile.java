/*
 * Shows another user's profile. On creation it wires up the views, loads the passed picture into a
 * circular avatar and posts a profile request. The JSON reply, delivered to getWebResponse, fills
 * in the name, city, categories, recent-activity list and the friend button. The button's text
 * doubles as the friendship state: onClick reads it to choose between an alert, no action,
 * accepting a pending request, or an invitation dialog that posts a friend request. Each request
 * hides the app bar and scroll view behind a loading indicator, and the matching getWebResponse
 * branch restores them. A receiver registered in onResume switches the screen to a no-network
 * notice, and back navigation depends on intent extras.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.widget.NestedScrollView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.RecentActivityAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.RecentActivityHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the completion listener for every CallAddr request it starts, and as the click
 * listener for the views that register it in onCreate.
 */
public class UserProfile extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    CoordinatorLayout profile_page;
    ListView recent_activities;
    RelativeLayout container;
    TextView recent, city_name, profile_name, cat1, cat2, no_recent_activity;
    /**
     * Form body of the request most recently built; it is rebuilt before every call and is also
     * passed to sendErrorReport, so a report carries whichever form was built last.
     */
    FormBody.Builder param;
    /**
     * friend_id is the profile reply's "id" field and is sent as friendid by both friend requests;
     * name stays null until a successful profile reply, and onClick and the collapsed title both
     * check for that.
     */
    String friend_id,name;
    Button add_friend;
    Toolbar header;
    ImageView profile_dp,profile_dp_toolbar;
    NestedScrollView scroll;
    LinearLayout cat_layer;
    /**
     * Rows built from the reply's details array and handed to RecentActivityAdapter.
     */
    ArrayList<RecentActivityHandler> activities = new ArrayList<>();
    ImageView no_network,image;
    /**
     * Lets the app bar listener apply view changes only when the collapse state actually changes,
     * rather than on every offset callback.
     */
    private enum State {EXPANDED, COLLAPSED, IDLE}
    /**
     * Starts true and keeps that value only when reading extras throws (no extras); otherwise
     * Bundle.getBoolean yields the "app_in_bg" value, or false when that key is absent.
     */
    boolean isAppinBg = true;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appbar;
    TextView try_again, title, message;
    View noNetwork;
    CustomTextviews city_icon;
    /**
     * Shared by onResume and onPause, which register and unregister it around the foreground
     * period.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {//internet connection receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getAction();
            // The intent action is itself the message text, and the same string is used as the
            // IntentFilter in onResume; both must match exactly or nothing is delivered.
            if (message.equalsIgnoreCase(
                    "Please check your internet connection.")) {
                // App bar and scroll stay visible while the recent header, categories and list are
                // hidden, so only the profile header remains behind the indefinite no-network
                // notice.
                appbar.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                recent.setVisibility(View.GONE);
                cat_layer.setVisibility(View.GONE);
                recent_activities.setVisibility(View.GONE);
                // Dismisses a loading indicator left by a request that was in flight when
                // connectivity was lost.
                CommonUtilities.hideLoading();
                CommonUtilities.noNetworkIndefinite(profile_page);
            }
        }

    };
    LinearLayout toolbarPicLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle b=getIntent().getExtras();
            String s=b.getString("extra_data");
        }
        catch (Exception e){

        }
        // The layout must be set before any findViewById call below, which would otherwise return
        // null.
        setContentView(R.layout.user_profile);
        header = (Toolbar) findViewById(R.id.profile_header);
        // Installs the toolbar as the action bar; the getSupportActionBar calls further down rely
        // on this having run first.
        setSupportActionBar(header);
        collapsingToolbar=(CollapsingToolbarLayout)findViewById(R.id.collapse_toolbar);
        container=(RelativeLayout)findViewById(R.id.container_profile);
        appbar=(AppBarLayout)findViewById(R.id.appbar_profile) ;
        scroll=(NestedScrollView)findViewById(R.id.scroll);
        profile_page=(CoordinatorLayout)findViewById(R.id.profile_page);
        no_network=(ImageView)findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        noNetwork=findViewById(R.id.network_layer);
        // These children are looked up inside the included network layer rather than the whole
        // layout, so the lookups resolve within that layer.
        image=(ImageView)noNetwork.findViewById(R.id.image);
        try_again=(TextView)noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        title=(TextView)noNetwork.findViewById(R.id.title);
        message=(TextView)noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        // Reading extras is wrapped because getExtras() returns null for an intent without extras;
        // the resulting exception is printed and the defaults are kept.
        try {
            isAppinBg = getIntent().getExtras().getBoolean(
                    "app_in_bg");

            // A value of 1 means the screen was opened from a notification, so pending
            // notifications are cleared; a missing key reads as 0.
            if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                FcmMessageHandler.clearNotifications();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbarPicLayer=(LinearLayout)findViewById(R.id.toolbar_pic_layer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        recent = (TextView) findViewById(R.id.recent);
        add_friend = (Button) findViewById(R.id.add_friend);
        add_friend.setOnClickListener(this);
        city_name = (TextView) findViewById(R.id.city_name);
        city_icon=(CustomTextviews)findViewById(R.id.city_icon);
        city_icon.setTypeface(CommonUtilities.getTypeface(this, CommonUtilities.TYPE_FACE.EXAMPREP));
        profile_name = (TextView) findViewById(R.id.profile_name);
        cat1 = (TextView) findViewById(R.id.cat1);
        cat2 = (TextView) findViewById(R.id.cat2);
        profile_dp = (ImageView) findViewById(R.id.profile_dp);
        profile_dp_toolbar=(ImageView)findViewById(R.id.profile_dp_toolbar);
        no_recent_activity = (TextView) findViewById(R.id.no_recent_activity);
        recent_activities = (ListView) findViewById(R.id.recent_activities);
        // The list sits inside a NestedScrollView. On finger down the parent is told not to
        // intercept, so the list scrolls itself; on finger up the parent may intercept again.
        recent_activities.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.

                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        cat_layer = (LinearLayout) findViewById(R.id.cat_layer);
        // Categories stay hidden until getUserProfile starts a request and shows them.
        cat_layer.setVisibility(View.GONE);
        // Loads the "pro_pic" extra as a bitmap with a shared placeholder and error image; the
        // target below turns the decoded bitmap into a circular drawable instead of setting it
        // directly.
        Glide.with(this).load(getIntent().getExtras().getString("pro_pic")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(profile_dp) {
            @Override
            protected void setResource(Bitmap resource) {
                // The load can finish after the user has left, so nothing is drawn into a
                // finishing activity.
                if (UserProfile.this.isFinishing()) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(UserProfile.this.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                profile_dp.setImageDrawable(circularBitmapDrawable);
            }

        });
        // Runs asynchronously; the result arrives later in getWebResponse under the PROFILE
        // service type.
        getUserProfile();


        // Tracks how far the app bar has collapsed. An offset of 0 means fully expanded; an
        // absolute offset at or beyond getTotalScrollRange means collapsed; anything between is
        // idle. For example, with a range of 300, offsets -300, -120 and 0 give collapsed, idle
        // and expanded.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts null, so the first callback always applies one branch's view changes.
            private State state;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {
                        collapsingToolbar.setTitleEnabled(false);
                        profile_dp_toolbar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                    }
                    state = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != State.COLLAPSED) {
                        // The two leading spaces keep the title clear of the small toolbar avatar;
                        // before a profile reply sets name, only the spaces are shown.
                        collapsingToolbar.setTitle(name == null ? "  " : "  "+name);
                        collapsingToolbar.setTitleEnabled(true);
                        profile_dp_toolbar.setVisibility(View.VISIBLE);
                        // The scrim is only set on collapse and is not removed by the other
                        // branches.
                        collapsingToolbar.setContentScrim(ContextCompat.getDrawable(UserProfile.this,R.drawable.actionbar_bg));
                        container.setVisibility(View.GONE);
                    }
                    state = State.COLLAPSED;
                } else {
                    if (state != State.IDLE) {
                        collapsingToolbar.setTitleEnabled(false);
                        profile_dp_toolbar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                    }
                    state = State.IDLE;
                }
            }
        });
    }

    /**
     * Picks one of three exits. When isAppinBg is true, the default back handling runs. Otherwise,
     * it either simply finishes or reopens the dashboard, depending on whether the screen came
     * from a notification.
     */
    @Override
    public void onBackPressed() {
        if (!isAppinBg) {
            // isAppinBg can only be false after getExtras() returned a bundle in onCreate; a
            // missing "came_from_notifications" key reads as 0 and takes the plain finish path.
            if (getIntent().getExtras().getInt("came_from_notifications") == 0) {
                finish();
                UserProfile.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else {
                // From a notification there may be no screen beneath this one, so the dashboard is
                // started with NEW_TASK and CLEAR_TOP before this activity finishes.
                Intent i = new Intent(UserProfile.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                UserProfile.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }

        } else {
            super.onBackPressed();
            UserProfile.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
    /**
     * For the friend button, the visible text decides the action, and that text is only ever set
     * by getWebResponse. The exact strings compared here must stay in step with the ones set
     * there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend:
                // A request is already pending from the current user, so only an alert is shown
                // and nothing is posted.
                if(add_friend.getText().toString().equalsIgnoreCase("Friend Request Sent")){
                    CommonUtilities.showDialog(this, "Alert","You have already sent an invitation to this person.");
                }else {
                    // Already friends: the click intentionally does nothing.
                    if (add_friend.getText().toString().equalsIgnoreCase("Friends")) {
                    } else {
                        // The other user sent the request, so this accepts it by posting status
                        // "accepted" for friend_id; the reply is handled under FRIEND_REQ_RESP.
                        if (add_friend.getText().toString().equalsIgnoreCase("Confirm friend")) {
                            param = new FormBody.Builder();
                            param.add("uid", SharedPrefManager.getPrefVal(UserProfile.this, "user_id"));
                            param.add("friendid", friend_id);
                            param.add("reqType", "json");
                            param.add("status", "accepted");
                            if (NetworkStatus.getInstance(UserProfile.this).isConnectedToInternet()) {
                                CallAddr call = new CallAddr(UserProfile.this,
                                        CommonUtilities.getDomainOneUrl(this) +
                                                "/app/exam_prep_app_upgraded/exam_prep.php/respondFriendRequest", param, CommonUtilities.SERVICE_TYPE.FRIEND_REQ_RESP, UserProfile.this);
                                // Content is hidden while the request runs; the FRIEND_REQ_RESP
                                // branch makes it visible again.
                                appbar.setVisibility(View.GONE);
                                scroll.setVisibility(View.GONE);
                                CommonUtilities.showLoading(this, "Loading...", null, false);
                                call.execute();
                            } else {
                                CommonUtilities.noNetwork(profile_page);
                            }
                        } else {
                            // Without a profile reply there is no name for the dialog, so the
                            // click is ignored.
                            if (name == null) {
                                break;
                            }
                            // Builds the invitation dialog from a custom layout. The title and the
                            // editable message are prefilled with the user's name, and the user
                            // can change the message before sending.
                            final AlertDialog.Builder testCode = new AlertDialog.Builder(this);
                            LayoutInflater inflate = LayoutInflater.from(this);
                            View dialogView = inflate.inflate(R.layout.dialoginvitefriend, null);
                            View title = dialogView.findViewById(R.id.test_code_title);
                            dialogView.findViewById(R.id.custom_loading).setVisibility(View.GONE);
                            final TextView book = (TextView) title.findViewById(R.id.dialog_title_text);
                            CommonUtilities.setTypeface(this, book, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
                            final CustomTextviews cancel = (CustomTextviews) title.findViewById(R.id.cross_icon);
                            TextView instructions = (TextView) dialogView.findViewById(R.id.test_code_instructions);
                            CommonUtilities.setTypeface(this, instructions, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                            final EditText addFriendMessage = (EditText) dialogView.findViewById(R.id.test_code);
                            final TextView submit = (TextView) dialogView.findViewById(R.id.submit_test_code);
                            CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                            cancel.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT,0);
                            testCode.setView(dialogView);
                            // Double quotes are dropped from the name in the title, while in the
                            // message below each quote becomes a line break.
                            book.setText("Add " + name.replace("\"","") + " as Friend");
                            addFriendMessage.setText("Hey! " + name.replace("\"","\n") + "\nI am using TalviMex for my Exam Prep.\nLet's prepare together.\nAdd me as your 'TalviMex friend'.");
                            submit.setText("Send Invititation");
                            instructions.setVisibility(View.GONE);
                            // The dialog is created before the listeners are attached so both can
                            // dismiss it through this final reference.
                            final AlertDialog dialog = testCode.create();
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the message at send time, so any edits in the field
                                    // are what gets posted as frdmsg.
                                    String msg=addFriendMessage.getText().toString();
                                    param = new FormBody.Builder();
                                    param.add("sendMsg", "yes");
                                    param.add("friendid", friend_id);
                                    param.add("user_id", SharedPrefManager.getPrefVal(UserProfile.this, "user_id"));
                                    param.add("frdreq", "1");
                                    param.add("frdmsg", msg);
                                    // The dialog is dismissed only when online; offline it stays
                                    // open with the typed message, and a network notice is shown
                                    // on the page.
                                    if (NetworkStatus.getInstance(UserProfile.this).isConnectedToInternet()) {
                                        dialog.dismiss();
                                        CallAddr call = new CallAddr(UserProfile.this,
                                                CommonUtilities.getDomainOneUrl(UserProfile.this) + "/app/exam_prep_app_upgraded/exam_prep.php/sendFriendRequest", param, CommonUtilities.SERVICE_TYPE.ADD_FRIEND,
                                                UserProfile.this);
                                        // Logs the endpoint and parameters of the request just
                                        // built.
                                        CommonUtilities._Log(CommonUtilities.logs.e,"friend","request= "+CommonUtilities.getDomainOneUrl(UserProfile.this) + "/app/exam_prep_app_upgraded/exam_prep.php/sendFriendRequest"+"sendMsg=yes friendid="+friend_id+ " user_id="+SharedPrefManager.getPrefVal(UserProfile.this, "user_id")
                                                +" frdreq=1&frdmsg="+msg);

                                        appbar.setVisibility(View.GONE);
                                        scroll.setVisibility(View.GONE);
                                        CommonUtilities.showLoading(UserProfile.this, "Loading...", null, false);
                                        call.execute();
                                    } else {
                                        CommonUtilities.noNetwork(UserProfile.this.profile_page);
                                    }
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
                break;
            case R.id.try_again:
                // Retries the whole profile load from the no-network layer; getUserProfile itself
                // checks connectivity again.
                getUserProfile();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory cache when the screen is destroyed, since it held two decoded
        // avatars.
        Glide.get(this).clearMemory();
    }


    /**
     * Posts the suggested user's id from the "suggested_id" extra together with the stored user
     * id. When online, it shows every profile section and a loading indicator, and the reply comes
     * back under PROFILE. When offline, it hides all content and shows only the network layer,
     * whose retry text calls back here.
     */
    private void getUserProfile() {
        param = new FormBody.Builder();
        param.add("sugg_id", getIntent().getStringExtra("suggested_id"));
        CommonUtilities._Log(CommonUtilities.logs.e, "sugg_id", "sugg_id= " + getIntent().getStringExtra("suggested_id"));
        param.add("user_id", SharedPrefManager.getPrefVal(UserProfile.this, "user_id"));
        if (NetworkStatus.getInstance(UserProfile.this).isConnectedToInternet()) {
            CallAddr profile = new CallAddr(UserProfile.this,
                    CommonUtilities.getDomainOneUrl(this) +
                            "/app/exam_prep_app_upgraded/exam_prep.php/people_profile", param, CommonUtilities.SERVICE_TYPE.PROFILE, this);
            // Sections hidden by an earlier offline attempt or by the receiver are shown again
            // here, so a retry restores the full layout.
            add_friend.setVisibility(View.VISIBLE);
            appbar.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            recent.setVisibility(View.VISIBLE);
            recent_activities.setVisibility(View.VISIBLE);
            cat_layer.setVisibility(View.VISIBLE);
            CommonUtilities.showLoading(this, "Loading...", null, false);
            profile.execute();
        } else {
            add_friend.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            appbar.setVisibility(View.GONE);
            scroll.setVisibility(View.GONE);
            recent.setVisibility(View.GONE);
            cat_layer.setVisibility(View.GONE);
            recent_activities.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while in the foreground, so connectivity broadcasts are only acted on while
        // the screen is visible.
        registerReceiver(receiver, new IntentFilter(
                "Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is caught and printed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches each finished request by its service type. Every branch first hides the loading
     * indicator and restores the app bar and scroll view hidden when the request started.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type){
            case PROFILE:
                CommonUtilities.hideLoading();
                appbar.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                // An empty reply shows an error dialog whose button dismisses it and closes the
                // screen, since there is no profile to show.
                if (result.toString().isEmpty()) {
                    CommonUtilities.showDialog(this, "", "An error occurred! Please try again.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    }, 1, 0);
                } else {
                    try {
                        cat_layer.setVisibility(View.VISIBLE);
                        JSONObject jobj = new JSONObject(result);
                        // A success value of 0 only shows the server's message rendered from HTML;
                        // the profile fields and button are left untouched.
                        int status = jobj.getInt("success");
                        if (status == 0) {
                            // API 24 added the Html.fromHtml overload taking a mode flag; older
                            // devices use the single-argument form.
                            if(Build.VERSION.SDK_INT>=24){
                                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else {
                                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jobj.getString("message")));
                            }


                        } else {
                            name = jobj.getString("name");
                            // A friend_status of 0 is a pending request. If sentfrom, compared as
                            // text, equals the stored user id, the current user sent it and the
                            // button reads "Friend Request Sent"; otherwise it reads "Confirm
                            // friend". For example, sentfrom 57 against stored "57" gives "Friend
                            // Request Sent". Status 1 gives "Friends", and any other value gives
                            // "Add Friend".
                            if (jobj.getInt("friend_status") == 0) {
                                if (String.valueOf(jobj.getInt("sentfrom")).equalsIgnoreCase(SharedPrefManager.getPrefVal(UserProfile.this, "user_id"))) {
                                    add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
                                    add_friend.setText("Friend Request Sent");
                                    add_friend.setTextColor(Color.parseColor("#57cb5a"));
                                } else {
                                    add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
                                    add_friend.setText("Confirm friend");
                                    add_friend.setTextColor(Color.parseColor("#57cb5a"));
                                }

                            } else if (jobj.getInt("friend_status") == 1) {
                                add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.already_friends), null, null, null);
                                add_friend.setText("Friends");
                                add_friend.setTextColor(Color.parseColor("#ea5557"));
                            } else {
                                add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.add_friend), null, null, null);
                                add_friend.setText("Add Friend");
                                add_friend.setTextColor(Color.parseColor("#e4780f"));
                            }
                            // Kept for both friend requests made from onClick.
                            friend_id = jobj.getString("id");
                            // An empty city hides both the city text and its icon rather than
                            // showing a blank row.
                            if (!jobj.getString("city").equals("")) {
                                city_name.setText(jobj.getString("city"));
                            } else {
                                city_name.setVisibility(View.GONE);
                                city_icon.setVisibility(View.GONE);

                            }
                            profile_name.setText(jobj.getString("name"));
                            if (!jobj.getString("cat1").equals("")) {
                                cat1.setText(jobj.getString("cat1"));
                            } else {
                                cat1.setVisibility(View.GONE);
                            }
                            if (!jobj.getString("cat2").equals("")) {
                                cat2.setText(jobj.getString("cat2"));
                            } else {
                                cat2.setVisibility(View.GONE);
                            }
                            JSONArray details = jobj.getJSONArray("details");
                            // An empty details array shows the no-activity text instead of the
                            // list; the adapter below is still set with whatever rows activities
                            // holds.
                            if (details.length() == 0) {
                                no_recent_activity.setVisibility(View.VISIBLE);
                                recent_activities.setVisibility(View.GONE);
                            }
                            // Each element must carry "activity" and "time"; a missing key throws
                            // JSONException and ends the rest of this branch, including setting
                            // the adapter.
                            for (int i = 0; i < details.length(); i++) {
                                JSONObject recent = details.getJSONObject(i);
                                RecentActivityHandler model = new RecentActivityHandler();
                                model.setRecentActivity(recent.getString("activity"));
                                model.setTime(recent.getString("time"));
                                activities.add(model);
                            }
                            try {
                                // Loads the reply's "image" into the small toolbar avatar, which
                                // is only shown when the app bar is collapsed, with the same
                                // circular conversion and finishing check as in onCreate.
                                Glide.with(this).load(jobj.getString("image")).asBitmap().centerCrop().placeholder(R.drawable.no_image_icon)
                                        .error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(profile_dp_toolbar) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        if (isFinishing()) {
                                            return;
                                        }
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        profile_dp_toolbar.setImageDrawable(circularBitmapDrawable);
                                    }

                                });
                            } catch (Exception e) {
                                // a missing toolbar picture must not keep the activity list from showing
                            }
                            RecentActivityAdapter adapter = new RecentActivityAdapter(UserProfile.this, activities);
                            recent_activities.setAdapter(adapter);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // The reply is treated as plain text, not JSON. It is lowercased and trimmed, then
            // matched by substring in order, so "already in your" is checked before the invitation
            // phrases. For example, "This user is already in your friend list" sets the button to
            // "Friends".
            case ADD_FRIEND:
                CommonUtilities.hideLoading();
                appbar.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(profile_page, "An error occurred! Please try again.");
                } else {
                    String finalResult = result.toLowerCase(Locale.ENGLISH).trim();
                    if (finalResult.contains("already in your")) {
                        CommonUtilities.showDialog(this, "Already Friend", "This contact is already in your friend list.");
                        add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.already_friends), null, null, null);
                        add_friend.setText("Friends");
                        add_friend.setTextColor(Color.parseColor("#ea5557"));

                    } else if (finalResult.contains("already sent an invitation")) {
                        CommonUtilities.showDialog(this, "Request Pending", "You have already sent an invitaition to this contact.");
                        add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
                        add_friend.setText("Friend Request Sent");
                        add_friend.setTextColor(Color.parseColor("#57cb5a"));
                    } else if (finalResult.contains("request has been sent")) {
                        CommonUtilities.showDialog(this, "Success", "Your request has been sent successfully.");
                        add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
                        add_friend.setText("Friend Request Sent");
                        add_friend.setTextColor(Color.parseColor("#57cb5a"));
                    } else {
                        CommonUtilities.showDialog(this, "Success", "Your request has been sent successfully.");
                        add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.req_sent), null, null, null);
                        add_friend.setText("Friend Request Sent");
                        add_friend.setTextColor(Color.parseColor("#57cb5a"));
                    }
                }
                break;
            // The server's message is shown for both success values, but the button becomes
            // "Friends" only when success is non-zero.
            case FRIEND_REQ_RESP:
                CommonUtilities.hideLoading();
                appbar.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                if (result.toString().isEmpty()) {
                    CommonUtilities.showSnack(profile_page, "An error occurred! Please try again.");
                } else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        int status = jobj.getInt("success");
                        if (status == 0) {
                            if(Build.VERSION.SDK_INT>=24){
                                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else {
                                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jobj.getString("message")));
                            }
                        } else {
                            if(Build.VERSION.SDK_INT>=24){
                                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }else {
                                CommonUtilities.showDialog(this, "", "" + Html.fromHtml(jobj.getString("message")));
                            }
                            add_friend.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(UserProfile.this, R.drawable.already_friends), null, null, null);
                            add_friend.setText("Friends");
                            add_friend.setTextColor(Color.parseColor("#ea5557"));
                        }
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // Adds the home action handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the toolbar actions and then defers to the default handling for the same item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home returns to the dashboard, clearing activities above it, without finishing this
            // one first.
            case R.id.action_home:
                CommonUtilities.hideKeyboard(UserProfile.this);
                Intent dashboard = new Intent(UserProfile.this, NewDashboard.class);
                dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard);
                UserProfile.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            // The up arrow enabled in onCreate is routed through onBackPressed, so it follows the
            // same notification and background rules as the back key.
            case android.R.id.home:
                UserProfile.this.onBackPressed();
                UserProfile.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
