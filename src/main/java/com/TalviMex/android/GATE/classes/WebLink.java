/*
 * Shows a web page in a full-screen WebView, chosen by the "link" extra of the launching Intent,
 * with a toolbar, a no-network panel and a "something went wrong" text as fallbacks. onCreate
 * reads the extras and then takes one of two paths. It either loads the link directly through
 * startWebView, or, when "get_auto_login" is 1, first posts it through getLink to a login-link
 * service; getWebResponse then reads the reply's final link and header flag and calls
 * startWebView. A loading indicator shown in onCreate is hidden by page-finish or HTTP-error
 * callbacks, by the page calling STOPLOADING, or by a failed service reply. showView switches
 * which panel is visible.
 */
package com.TalviMex.android.GATE.classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;

import okhttp3.FormBody;

import org.json.JSONObject;

import static com.TalviMex.android.GATE.util.CommonUtilities.logs.e;

/**
 * Implements OnWebServiceResult so CallAddr can deliver the login-link reply to getWebResponse,
 * and OnClickListener for the try-again button.
 */
public class WebLink extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    WebView web;
    View noNetwork;
    ImageView image;
    /**
     * Codes passed to showView; their values 0, 1 and 2 match the case labels there, so changing
     * one means changing the switch too.
     */
    int SHOW_NO_NETWORK = 0, SHOW_CONTENT = 1, SHOW_SOMETHING = 2;
    TextView try_again, title, message;
    private ProgressBar progressBar;

    Toolbar toolbar;
    /**
     * link starts empty, is overwritten from the Intent in onCreate and again from the service
     * reply in getWebResponse, and onClick reloads its latest value when auto-login is off.
     */
    String link = "", header_txt;
    /**
     * Read from the "app_in_bg" extra; when true, going back opens NewDashboard instead of
     * returning to the previous screen.
     */
    boolean isAppinBg = true;
    private View viewshadow;
    /**
     * 0 shows the toolbar and any other value hides it; set from the Intent and replaced by the
     * service reply when auto-login succeeds.
     */
    private int isHeader;

    private TextView something_wrong_txt;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);

        parent = findViewById(R.id.parent);

        web = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");

        something_wrong_txt = findViewById(R.id.something_wrong_txt);
        progressBar = findViewById(R.id.progress);

        CommonUtilities._Log(CommonUtilities.logs.e, "WebLink", "link=" + link);

        header_txt = getIntent().getStringExtra("header_text");
        // getExtras() is called directly, so the activity expects to be started with an extras
        // bundle.
        isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");

        // A value of 1 marks a launch from a push notification, and the notifications handled by
        // FcmMessageHandler are cleared.
        if (getIntent().getExtras().getInt("came_from_notifications") == 1)
            FcmMessageHandler.clearNotifications();

        toolbar = findViewById(R.id.web_header);
        viewshadow = findViewById(R.id.viewshadow);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(header_txt);

        isHeader = getIntent().getIntExtra("is_header", 0);



            // The shadow view is hidden in both branches; only the toolbar's visibility depends on
            // isHeader.
            if (isHeader == 0) {
                toolbar.setVisibility(View.VISIBLE);
                viewshadow.setVisibility(View.GONE);

            } else {
                toolbar.setVisibility(View.GONE);
                viewshadow.setVisibility(View.GONE);
            }

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);

        // Shown before either load path starts; it stays up until a page finishes, an HTTP error
        // arrives, the page calls STOPLOADING, the service reply fails, or showView reports no
        // network.
        CommonUtilities.showLoading(WebLink.this, "Loading...", false);


        // With get_auto_login equal to 1 the link is sent to the login-link service, whose reply
        // holds the URL to load; otherwise the link is loaded as it is.
        if(getIntent().hasExtra("get_auto_login") && getIntent().getIntExtra("get_auto_login",0)==1){

            getLink(link);

        }else {
            startWebView(link);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again:
                // Retry repeats the path onCreate chose, rereading the original "link" extra for
                // auto-login because the field may already hold the resolved URL.
                if (getIntent().getIntExtra("get_auto_login", 0) == 1) {
                    getLink(getIntent().getStringExtra("link"));
                } else {
                    startWebView(link);
                }
                break;
        }
    }

    /**
     * Shared by the WebViewClient callbacks to tell a redirect during a load from a fresh
     * navigation; loadingFinished starts true, so the first override is not counted as a redirect.
     */
    boolean loadingFinished = true;
    boolean redirect = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void startWebView(String url) {
        // The connection is checked before each load; without one the no-network panel is shown
        // and the WebView is left untouched.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            showView(SHOW_CONTENT);

            Log.e("URL1", "startWebView: " + url);

            web.getSettings().setJavaScriptEnabled(true);

            web.getSettings().setBuiltInZoomControls(true);
            // Exposes AndroidJSInterface to page scripts as ANDROID_FUNCTION, so the page can call
            // BACKBUTTONPRESS, STOPLOADING and OPENCATEGORYPACK.
            web.addJavascriptInterface(new AndroidJSInterface(this), "ANDROID_FUNCTION");
            web.getSettings().setDisplayZoomControls(false);

            // Clearing the cache and using LOAD_NO_CACHE makes each load fetch the page fresh from
            // the server.
            web.clearCache(true);
            web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!loadingFinished) {
                        redirect = true;
                    }

                    loadingFinished = false;
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadingFinished = false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The indicator is hidden on every finished page, including redirect hops; a
                    // pending redirect flag is cleared once, so only a later finish marks loading
                    // as done.
                    CommonUtilities.hideLoading();
                    if (!redirect) {
                        loadingFinished = true;
                    } else {
                        redirect = false;
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request,WebResourceResponse errorResponse) {
                    CommonUtilities.hideLoading();
                }

            });
            web.loadUrl(url);
            Log.e("URL", "startWebView: " + url);
        } else {
            showView(SHOW_NO_NETWORK);
        }
    }

    /**
     * Type 0 shows the no-network panel with its retry button, 1 shows the WebView, and 2 hides
     * both and shows something_wrong_txt with a generic message.
     */
    private void showView(int type) {
        switch (type) {
            case 0:     // no network
                CommonUtilities.hideLoading();
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                break;
            case 1:     // content
                web.setVisibility(View.VISIBLE);
                noNetwork.setVisibility(View.GONE);
                break;
            case 2:     // Something went wrong
                web.setVisibility(View.GONE);
                noNetwork.setVisibility(View.GONE);

                something_wrong_txt.setVisibility(View.VISIBLE);
                something_wrong_txt.setText("Something went wrong");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up goes through onBackPressed so it gets the same WebView teardown and dashboard
        // routing; the home action hides the keyboard, then returns to NewDashboard, clearing
        // activities above it.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:

                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent home = new Intent(this, NewDashboard.class);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The WebView is stopped and destroyed before leaving, so this activity cannot use it
        // again afterwards; any failure is only logged so navigation still goes ahead.
        try {
            if (web != null) {
                web.stopLoading();
                web.removeAllViews();
                web.destroy();
            }
        } catch (Exception exc) {
            CommonUtilities._Log(e, "exc=", "=" + exc.toString());
        }

        // With app_in_bg true, back starts NewDashboard with CLEAR_TOP and NEW_TASK instead of the
        // default back behaviour; both branches use the same slide transition.
        if (isAppinBg) {
            Intent intent = new Intent(this, NewDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    FormBody.Builder params;

    /**
     * Encrypts the raw link into a form body and posts it to the login-link endpoint on the domain
     * from getDomainOneUrl; the reply arrives in getWebResponse as USER_LOGIN_LINK. params is kept
     * in a field so a failure report can include it.
     */
    public void getLink(String link) {
        if (NetworkStatus.getInstance(WebLink.this).isConnectedToInternet()) {
            params = CommonUtilities.getEncryptedBody(this,  link);
            CallAddr callAddr = new CallAddr(WebLink.this,
                    CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ",
                    params, CommonUtilities.SERVICE_TYPE.USER_LOGIN_LINK, this);
            // The WebView is made visible while the request runs, and the loading indicator from
            // onCreate covers the wait.
            showView(SHOW_CONTENT);
            callAddr.execute();

        } else {
            showView(SHOW_NO_NETWORK);
        }
    }

    private RelativeLayout parent;
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE mServiceType) {
        if (result.equalsIgnoreCase("problem")) {

            CommonUtilities.hideLoading();

            return;
        }

        switch (mServiceType) {
            case USER_LOGIN_LINK:

                try {
                    JSONObject eventObject = new JSONObject(result);
                    // On success the reply's "link" and optional "is_header" (default 0) replace
                    // the Intent values. The toolbar is then set the same way as in onCreate, and
                    // the resolved link is loaded.
                    if (CommonUtilities.checkSuccess(result)) {

                        link = eventObject.getString("link");

                        isHeader = eventObject.has("is_header") ? eventObject.getInt("is_header") : 0;

                        if (isHeader == 0) {
                            toolbar.setVisibility(View.VISIBLE);
                            viewshadow.setVisibility(View.GONE);

                        } else {
                            toolbar.setVisibility(View.GONE);
                            viewshadow.setVisibility(View.GONE);
                        }

                        startWebView(link);

                    } else {

                        // On a non-success reply its "message" is shown as a snackbar and also in
                        // something_wrong_txt, overwriting the generic text that showView sets.
                        CommonUtilities.hideLoading();

                        CommonUtilities.showSnack(parent,eventObject.getString("message"));
                        showView(SHOW_SOMETHING);
                        something_wrong_txt.setText(eventObject.getString("message"));

                    }

                } catch (Exception e) {

                    // Any parse error, such as a missing "link" or "message" key, hides the
                    // indicator and sends an error report with the request body and raw reply. It
                    // then shows the generic failure text.
                    CommonUtilities.hideLoading();

                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(WebLink.this, mServiceType, params, result, e);
                    CommonUtilities.showSnack(parent,"Something went wrong");
                    showView(SHOW_SOMETHING);
                }



                break;
        }
    }



     public class AndroidJSInterface {
        WebLink webLink;
        AndroidJSInterface(WebLink webLink) {
            this.webLink = webLink;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(e, "Weblink", "BACKBUTTONPRESS");
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtilities._Log(e, "Weblink", "STOPLOADING");

            CommonUtilities.hideLoading();

        }

        @JavascriptInterface
        public void OPENCATEGORYPACK(String category_name, String category_id) {
            CommonUtilities._Log(e, "Weblink", "OPENPLANPRICING " + category_name + " " + category_id);
            Intent intent = new Intent(WebLink.this, PacksActivityNew.class);
            intent.putExtra("category_id", category_id);
            intent.putExtra("category_name", category_name);
            startActivity(intent);
        }

    }
}
