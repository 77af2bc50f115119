/*
 * Loads the Intent's "link" straight into a WebView, with no login-link service step, and falls
 * back to a no-network panel with a retry button. A ProgressDialog is created on the first
 * resource load and dismissed when a page finishes. A ProgressBar shown in onCreate is hidden only
 * when the page calls STOPLOADING through the ANDROID_FUNCTION bridge. Back first walks the
 * WebView's history and leaves the screen only when none is left, going to NewDashboard when
 * "app_in_bg" is true.
 */
package com.TalviMex.android.GATE.classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;

import static com.TalviMex.android.GATE.util.CommonUtilities.logs.e;

public class WebLink_bk extends AppCompatActivity {
    WebView web;
    View noNetwork;
    ImageView image;
    TextView try_again, title, message;
    private ProgressBar progressBar;
    /**
     * Created lazily by the first onLoadResource call and never reset, so at most one dialog is
     * built per activity.
     */
    ProgressDialog progressDialog;

    Toolbar toolbar;
    String link, header_txt;
    boolean isAppinBg = true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shown from the start; only STOPLOADING from the page hides it.
        progressBar.setVisibility(View.VISIBLE);

        web = (WebView) findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        header_txt = getIntent().getStringExtra("header_text");
        // getExtras() is called directly, so the activity expects to be started with an extras
        // bundle.
        isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");

        if (getIntent().getExtras().getInt("came_from_notifications") == 1)
            FcmMessageHandler.clearNotifications();

        toolbar = (Toolbar) findViewById(R.id.web_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The toolbar is hidden only when is_header is present and equal to 1; any other value, or
        // no extra, keeps it visible.
        toolbar.setVisibility(getIntent().hasExtra("is_header") && getIntent().getIntExtra("is_header", 0) == 1 ? View.GONE : View.VISIBLE);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(header_txt);

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);

        // Retry rechecks the connection on each tap; when connected it loads link and hides the
        // panel, otherwise it redraws the same no-network panel as onCreate.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkStatus.getInstance(WebLink_bk.this).isConnectedToInternet()) {
                    startWebView(link);
                    noNetwork.setVisibility(View.GONE);
                } else {
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                }
            }
        });

        // Same connection check as the retry handler, run once at creation.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

            startWebView(link);
            noNetwork.setVisibility(View.GONE);
        } else {
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebView(String url) {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDisplayZoomControls(false);
        web.addJavascriptInterface(new AndroidJSInterface(this), "ANDROID_FUNCTION");
        // DOM storage is enabled so pages using localStorage or sessionStorage work.
        web.getSettings().setDomStorageEnabled(true);
        web.setWebChromeClient(new WebChromeClient());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebLink_bk.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is dismissed when a page finishes, but the field keeps it, so later
                // resource loads do not show it again.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        web.loadUrl(url);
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

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed, so it also steps back through WebView history
                // before leaving.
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
        // Back steps through the WebView's page history first; only with no history left does it
        // leave the screen.
        if (web.canGoBack()) {
            web.goBack();
        } else {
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
    }

    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void STOPLOADING()
        {
            progressBar.setVisibility(View.GONE);
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS()
        {
            finish();
        }
    }

    /**
     * Bridge object registered as ANDROID_FUNCTION in startWebView; page scripts call its methods
     * by name.
     */
    public class AndroidJSInterface {
        WebLink_bk webLink;
        AndroidJSInterface(WebLink_bk webLink) {
            this.webLink = webLink;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtilities._Log(e, "Weblink", "BACKBUTTONPRESS");
            // Finishes the activity directly, skipping the history walk and dashboard routing in
            // onBackPressed.
            finish();
        }

        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtilities._Log(e, "Weblink", "STOPLOADING");
            // JavaScript bridge calls arrive on a WebView thread rather than the main thread, so
            // the ProgressBar change is posted with runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
