/*
 * Shows a list of exam notifications as HTML in a WebView. onCreate reads the launch extras,
 * builds the toolbar and the no-network panel, then calls getAlerts. When online, getAlerts sends
 * rid to a list endpoint through CallAddrVolley; the reply returns through getWebResponse to
 * setResult, which renders the JSON "data" field. When offline, it reads the Volley cache entry
 * for the same URL and parameters, or else shows a retry panel. The retry button and a broadcast
 * receiver, registered between onResume and onPause, drive that same panel, and the loaded flag
 * chooses between the panel and CommonUtilities.noNetwork.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.Cache;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAlerts extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    private WebView alerts;
    /**
     * Request id sent as the "rid" parameter. onCreate reads it twice, and the later
     * getStringExtra call decides the final value.
     */
    String rid;
    public String title = "";
    public String uri;
    Map<String, String> parameters;
    CallAddrVolley service;
    /**
     * getAlerts sets newservice to true before any request or cache read, so setResult parses
     * JSON. loaded becomes true only after a response with success == 1 has been rendered.
     */
    Boolean newservice = false, loaded = false;
    LinearLayout parent;

    View noNetwork;
    ImageView no_network, image;
    TextView title_text, message, try_again;
    boolean ischallenge;
    /**
     * Defaults to true, so ordinary launches get normal back behaviour. Only notification launches
     * carrying extra_data replace it with "app_in_bg".
     */
    boolean isAppinBg = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                // ischallenge is only used in the log line below.
                ischallenge = intent.getExtras().getBoolean("ischallenge");
                rid = getIntent().getExtras().getString("rid");

                // Notification launches carry extra_data. For these, the stored main category is
                // overwritten with pref_id and pref_name from extra_data.
                if (intent.getExtras().getString("extra_data") != null) {

                    // A value of 1 clears the app's shown notifications before the payload is
                    // handled.
                    if (getIntent().getExtras().getInt("came_from_notifications") == 1) {
                        FcmMessageHandler.clearNotifications();
                    }

                    isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
                    // If extra_data is not valid JSON, or lacks pref_id or pref_name, the
                    // JSONException is caught below. Any preference written before the failure
                    // stays; for example, a missing pref_name still leaves main_cat_id updated.
                    JSONObject extra_data = new JSONObject(intent.getExtras().getString("extra_data"));

                    SharedPrefManager.setPrefVal(ExamAlerts.this,
                            "main_cat_id", extra_data.getString("pref_id"));

                    SharedPrefManager.setPrefVal(ExamAlerts.this,
                            "main_cat_name", extra_data.getString("pref_name"));

                    CommonUtilities._Log(CommonUtilities.logs.e, "data", "ischallenge= " + intent.getExtras().getBoolean("ischallenge")
                            + " Pref_id= " + extra_data.getString("pref_id") + " Pref_name= " + extra_data.getString("pref_name"));
                }
            }
        } catch (Exception e) {
            // Failures in extras handling are only printed, so the screen still builds and loads.
            e.printStackTrace();
        }
        // The layout must be set before the findViewById calls that follow, or they return null.
        setContentView(R.layout.examalert);

        Toolbar toolbar = (Toolbar) findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ExamAlerts.this,
                R.color.title_color));

        // The fallback title is used only when this line throws, for example when the intent has
        // no extras. Extras without a "title" key give a null title instead.
        try {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        } catch (Exception e) {
            getSupportActionBar().setTitle("Exam Notifications");
            e.printStackTrace();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parent = (LinearLayout) findViewById(R.id.parent);
        alerts = (WebView) findViewById(R.id.jobalert);
        // Re-reading rid here sets it even when the try block above threw before reaching its own
        // read.
        rid = getIntent().getStringExtra("rid");

        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(ExamAlerts.this, try_again,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title_text = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // The retry button is handled by onClick, which calls getAlerts again.
        try_again.setOnClickListener(this);
        this.getAlerts();
    }

    /**
     * Runs on create and on each retry. It rebuilds the URI and parameter map every time, so the
     * offline cache lookup uses the current rid.
     */
    void getAlerts() {
        uri = CommonUtilities.getDomainOneUrl(ExamAlerts.this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification";

        parameters = new HashMap<String, String>();
        parameters.put("rid", rid);
        newservice = true;
        alerts.getSettings().setBuiltInZoomControls(true);


        if (NetworkStatus.getInstance(ExamAlerts.this).isConnectedToInternet()) {
            // The page stays hidden while loading; getWebResponse makes it visible again when the
            // reply arrives.
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(ExamAlerts.this, "Loading...", null, false);
            // The activity passes itself as the listener, so the reply comes back to
            // getWebResponse tagged GET_EXAM_ALERT_INFO.
            service = new CallAddrVolley(ExamAlerts.this, parameters, 1, uri, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERT_INFO, this);
            service.execute();

        } else {
            // Offline: fall back to the cached response, if any
            Cache cache = TCY.getmInstance().getRequestQueue().getCache();
            // The key is built from the same URL and parameter map as the online request.
            String cacheKey = CallAddrVolley.generateCacheKeyWithParam(CommonUtilities.getDomainOneUrl(ExamAlerts.this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification", parameters);
            Cache.Entry entry = cache.get(cacheKey);
            if (entry != null) {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
                noNetwork.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                try {
                    // Cached bytes are decoded as UTF-8 and rendered through the same setResult
                    // path as a live reply.
                    setResult(new String(entry.data, "UTF-8"), CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERT_INFO);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");

                // After a successful render, the page is left in place and handed to
                // CommonUtilities.noNetwork instead of being replaced by the full panel.
                if (loaded) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title_text.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");

                }
            }
        }
    }

    /**
     * The action string doubles as the broadcast action name, matching the IntentFilter registered
     * in onResume.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                if (loaded) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    // Unlike the offline branch in getAlerts, this path can fire while the loading
                    // dialog from an online request is still showing, so it hides it first.
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title_text.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume. onPause unregisters it and swallows the exception thrown if
        // it was never registered.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // The page is shown and the loader hidden before the result is checked. An empty reply
        // only shows a snack and leaves the WebView as it was.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (result.toString().isEmpty()) {
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            setResult(result, serviceType);
        }
    }

    /**
     * Only success == 1 renders anything; any other value silently leaves the WebView unchanged. A
     * JSONException sends an error report with the request parameters and the raw reply; other
     * exceptions are only printed.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE serviceType) {

        if (newservice) {
            try {
                JSONObject root = new JSONObject(result);
                if (root.getInt("success") == 1) {
                    loaded = true;
                    // A base URL is given so that relative links and resources in the returned
                    // HTML resolve against that host. The null MIME type makes the WebView treat
                    // the data as text/html.
                    alerts.loadDataWithBaseURL("http://www.learning-portal.example/",
                            new JSONObject(result).getString("data"), null, null, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtilities.sendErrorReportVolley(ExamAlerts.this, serviceType, parameters, result, e);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            alerts.loadDataWithBaseURL("http://www.learning-portal.example/", result, null, null, "");
        }
    }

    @Override
    public void onBackPressed() {
        // When false, back opens NewDashboard with CLEAR_TOP and finishes this screen, so the user
        // lands on the dashboard instead of leaving the app.
        if (!isAppinBg) {
            Intent intent = new Intent(ExamAlerts.this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        // Inflates menuwithhome, which supplies the action_home item handled below.
        inflater.inflate(R.menu.menuwithhome, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow reuses onBackPressed, so it follows the same dashboard
            // routing as the back key.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

            case R.id.action_home:

                // Opens the dashboard without calling finish, then falls through to the superclass
                // return like the other cases.
                Intent intent = new Intent(ExamAlerts.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The only click listener this activity registers is on try_again, so this check gates the
        // retry.
        if (view.getId() == try_again.getId()) {
            this.getAlerts();
        }
    }
}
