/*
 * Shows a refer-a-friend screen. It asks a web service for a referral message, banner image, day
 * count, description and progress value, and fills the views from the JSON reply that arrives in
 * getWebResponse. It also builds a grid of share targets from a fixed package list, keeping only
 * packages that match an installed activity, and always adds a clipboard entry at the end. Tapping
 * a cell passes that entry's package name and shareMessage to shareVia. shareMessage is set only
 * after a successful reply that carries "msg", so sharing before then passes null as the text.
 * While the screen is resumed, a broadcast receiver switches the view to the no-network panel.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.AppsGridAdapter;
import com.TalviMex.android.GATE.customviews.ExpandableHeightGridView;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.ReferFriendHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferToFriend extends AppCompatActivity implements OnWebServiceResult {
    TextView try_again;
    String url;
    TextView days;
    TextView pic_txt;
    TextView no_item_text;
    /**
     * packageList holds the activities that answer ACTION_MAIN. newPackageList is filled in grid
     * order and is indexed by grid position in the click listener. newImageId and newNameList are
     * filled in step with it.
     */
    List packageList = null;
    List newPackageList = null;
    List newNameList = null;
    List<Integer> newImageId = null;
    ImageView banner;
    RelativeLayout progressloader;
    ProgressBar progressBar2;
    RelativeLayout parent;
    CoordinatorLayout refer_friend;
    ImageView image;
    TextView title;
    TextView message;
    View noNetwork;
    List<ReferFriendHandler> model = new ArrayList<>();
    /**
     * list and imageid are read with the same index as packageCheckList. They have five entries
     * while packageCheckList has four, so the filter loop only reaches their first four entries;
     * the copy entry is added separately.
     */
    String[] list = {"Whatsapp", "Mail", "Share", " Twitter", "Copy Invite"};

    final String[] packageCheckList = {"com.whatsapp", "com.google.android.gm", "com.facebook.katana", "com.twitter.android"};
    int[] imageid = {R.drawable.whatsapp, R.drawable.gmail, R.drawable.facebook, R.drawable.twitter, R.drawable.copy};

    String msg;
    private String shareMessage;
    ScrollView scroll;
    /**
     * Set from the "first_time" intent extra. When true, back navigation opens the dashboard
     * instead of popping this activity.
     */
    boolean first_time = false;
    /**
     * Kept as a field so getWebResponse can attach the request form to an error report.
     */
    FormBody.Builder body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_to_friend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        getSupportActionBar().setTitle("Refer A Friend");
        progressloader = (RelativeLayout) findViewById(R.id.tcy_progressloader);
        progressloader.setVisibility(View.VISIBLE);
        progressBar2 = (ProgressBar) findViewById(R.id.progress_2);
        parent = (RelativeLayout) findViewById(R.id.parent);
        Drawable drawable = ContextCompat.getDrawable(this,R.drawable.custom_progressbar2);

        progressBar2.setProgressDrawable(drawable);
        days = (TextView) findViewById(R.id.days);
        pic_txt = (TextView) findViewById(R.id.pic_txt);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        refer_friend = (CoordinatorLayout) findViewById(R.id.refer_friend);
        scroll = (ScrollView) findViewById(R.id.scroll);
        Point point = new Point();
        WindowManager wm = getWindowManager();
        int width = 0, height = 0;
        // Only the display height is used below. It is read through Point on SDK 11 and above, and
        // through the older Display getters otherwise.
        if (Build.VERSION.SDK_INT >= 11) {
            wm.getDefaultDisplay().getSize(point);
            width = point.x;
            height = point.y;
        } else {
            Display d = wm.getDefaultDisplay();
            width = d.getWidth();
            height = d.getHeight();
        }
        // The height is in pixels. A display 1920 px tall hides the vertical scroll bar, while
        // exactly 1280 px keeps it.
        if (height > 1280) {
            scroll.setScrollbarFadingEnabled(true);
            scroll.setVerticalScrollBarEnabled(false);

        }

        // Reading the extras is guarded. Any exception is only logged, and first_time stays false.
        try {
            if (getIntent().hasExtra("first_time")) {
                Bundle bundle = getIntent().getExtras();
                first_time = bundle.getBoolean("first_time");
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception");
        }

        noNetwork = (View) findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(ReferToFriend.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        // The retry button reruns the whole request, which checks connectivity again.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        newPackageList = new ArrayList<>();
        newImageId = new ArrayList<>();
        newNameList = new ArrayList<>();

        banner = (ImageView) findViewById(R.id.banner);
        banner.setVisibility(View.GONE);
        final ExpandableHeightGridView simpleList = (ExpandableHeightGridView) findViewById(R.id.apps_grid);
        // A position indexes newPackageList directly because the adapter is given the same list in
        // the same order.
        simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shareVia(newPackageList.get(position).toString(), shareMessage);
            }
        });
        // The request is sent before the grid is filled. The results come back later through
        // getWebResponse, since this activity is passed as the listener.
        shareApp();

        // An ACTION_MAIN intent with no category matches activities from many packages. Each
        // entry's toString is then searched for a checked package name.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        packageList = getPackageManager().queryIntentActivities(intent, 0);

        // Offer only the share targets that are installed on the device
        for (int i = 0; i < packageCheckList.length; i++) {
            // The match uses substring containment, so a package whose name merely contains a
            // checked name also counts. The break adds each checked package at most once, keeping
            // the grid free of duplicates.
            for (int j = 0; j < packageList.size(); j++) {
                if (packageList.get(j).toString().contains(packageCheckList[i].toString())) {
                    ReferFriendHandler handler = new ReferFriendHandler();
                    handler.setImageId(imageid[i]);
                    handler.setNamelist(list[i]);
                    handler.setPackageList(packageCheckList[i]);
                    newPackageList.add(packageCheckList[i]);
                    newImageId.add((imageid[i]));
                    newNameList.add(list[i]);
                    model.add(handler);
                    break;
                }
            }
        }

        // The copy entry is appended last, so the grid holds between one and five cells. Its
        // "copy.text" marker is what shareVia checks to copy instead of sending.
        ReferFriendHandler handler = new ReferFriendHandler();
        handler.setPackageList("copy.text");
        handler.setNamelist("Copy Invite");
        handler.setImageId(R.drawable.copy);
        model.add(handler);
        newImageId.add(R.drawable.copy);
        newNameList.add("Copy Invite");
        newPackageList.add("copy.text");
        AppsGridAdapter customAdapter = new AppsGridAdapter(ReferToFriend.this, newPackageList, model);
        simpleList.setAdapter(customAdapter);
        simpleList.setExpanded(true);
        customAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The new-task and clear-top flags bring the dashboard forward instead of returning to
        // whatever launched this screen.
        if (first_time) {
            Intent intent = new Intent(ReferToFriend.this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow goes through onBackPressed, so the first_time rule applies to
            // it as well.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;

            case R.id.action_home:
                Intent intent = new Intent(ReferToFriend.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * The form body is rebuilt on every call, so retries never pile up duplicate user_id fields.
     * When connected, it posts to the refer_link endpoint, hides both the content and the
     * no-network panel, and shows a loader. Otherwise it shows the no-network panel with a Try
     * Again button.
     */
    private void shareApp() {
        body = new FormBody.Builder();
        body.add("user_id", SharedPrefManager.getPrefVal(ReferToFriend.this, "user_id"));

        if (NetworkStatus.getInstance(ReferToFriend.this).isConnectedToInternet()) {
            // The URL is the domain returned by CommonUtilities plus a fixed path.
            final String url = CommonUtilities.getDomainOneUrl(ReferToFriend.this) + "/app/exam_prep_app_upgraded/exam_prep.php/refer_link";
            CallAddr obj = new CallAddr(ReferToFriend.this, url,
                    body, CommonUtilities.SERVICE_TYPE.REFER_FRIEND, ReferToFriend.this);
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            // This loader is hidden in getWebResponse, or by the receiver when its broadcast
            // arrives.
            CommonUtilities.showLoading(ReferToFriend.this, "Loading...", null, false);
            obj.execute();
        } else {
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
            parent.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver's action string is the same text as the user message. A sender must
        // broadcast exactly this string, although onReceive compares it ignoring case.
        registerReceiver(receiver, new IntentFilter(
                "Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws if the receiver is not registered. The catch only prints the
        // stack trace, so pausing can continue.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                CommonUtilities.hideLoading();
                parent.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE prefVal) {
        // The content is shown first and then hidden again on the paths below: an empty reply or a
        // non-success status.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        // An empty reply opens the panel with "Something went wrong" and a Retry button. A null
        // reply would throw at toString instead.
        if (result.toString().isEmpty()) {
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            try_again.setText("Retry");
            message.setText("Please try again.");
            title.setText("Something went wrong");
            parent.setVisibility(View.GONE);
        } else {
            try {
                noNetwork.setVisibility(View.GONE);
                JSONObject object = new JSONObject(result);
                // Only a "success" value of 1 fills the screen. Any other value shows the server's
                // "message" text. If "message" is missing, getString throws, and the JSONException
                // handler reports the error.
                if (object.getInt("success") == 1) {
                    if (object.has("url")) {
                        url = object.getString("url");
                    }
                    if (object.has("msg")) {
                        // Converting the Spanned to a String strips the HTML markup. The shared
                        // and copied text is therefore plain, for example "<b>Join</b>" becomes
                        // "Join".
                        if (Build.VERSION.SDK_INT >= 24) {
                            msg = "" + Html.fromHtml(object.getString("msg"), Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            msg = "" + Html.fromHtml(object.getString("msg"));
                        }
                        shareMessage = msg;
                    }
                    if (object.has("image")) {
                        // A current-time query parameter makes each load's URL unique, so a cached
                        // copy of an older banner is not reused. The banner becomes visible only
                        // in onResourceReady, so a failed load leaves it hidden. Returning false
                        // lets Glide handle the result normally as well.
                        Glide.with(ReferToFriend.this)
                                .load(object.getString("image") + "?" + new Date().getTime())
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        e.printStackTrace();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        banner.setImageDrawable(resource);
                                        banner.setVisibility(View.VISIBLE);
                                        CommonUtilities._Log(CommonUtilities.logs.e, "reached", "reached");
                                        return false;
                                    }
                                }).into(banner);

                    }

                    // The count is wrapped with a space and a suffix, so "5" is shown as " 5
                    // Days".
                    if (object.has("days"))
                        days.setText(" " + object.getString("days") + " Days");
                    if (object.has("description")) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            pic_txt.setText(Html.fromHtml(object.getString("description"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            pic_txt.setText(Html.fromHtml(object.getString("description")));
                        }
                    }
                    // The progress is set in a Runnable posted to a Handler. The value is read
                    // inside the Runnable, and a missing key only prints the exception.
                    if (object.has("progress")) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar2.setProgress(object.getInt("progress"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    parent.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.VISIBLE);
                    no_item_text.setText("" + object.getString("message"));
                }
            } catch (JSONException e) {
                // A JSON failure is reported with the service type, the form body and the raw
                // reply. Other exceptions are only printed.
                e.printStackTrace();
                CommonUtilities.sendErrorReport(ReferToFriend.this, prefVal, body, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copying reads the field this.shareMessage, while sending uses the parameter. Both hold the
     * same value when called from the grid click.
     */
    private void shareVia(String app, String shareMessage) {
        PackageManager pm = getPackageManager();
        try {
            // "copy.text" is the marker added in onCreate for the copy entry. Copying shows a
            // toast and returns before any intent is built.
            if (app == "copy.text") {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, this.shareMessage));
                Toast.makeText(getApplicationContext(), "Copied to Clipboard.", Toast.LENGTH_LONG).show();

                return;
            }

            // The send intent carries plain text and is limited to one package. If getPackageInfo
            // throws because the app is not installed, the empty catch leaves it with no effect
            // and no message.
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");

            // Throws NameNotFoundException if the app is not installed
            pm.getPackageInfo(app, PackageManager.GET_META_DATA);

            // Because the package is set, the chooser offers only activities of that app, with the
            // prepare string resource as the subject.
            waIntent.setPackage(app);
            waIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            waIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getString(R.string.prepare));
            startActivity(Intent.createChooser(waIntent, "Share via"));

        } catch (PackageManager.NameNotFoundException e) {

        }
    }
}
