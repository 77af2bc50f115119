package com.TalviMex.android.GATE.classes;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;

/**
 * Shows the server's payment page (connection/pay.php) given as the "url" extra. The page does
 * the whole payment itself; every link it follows stays inside this WebView.
 */
public class PaymentWebView extends AppCompatActivity implements View.OnClickListener {

    WebView web;
    ProgressBar progress;
    View noNetwork;
    ImageView image;
    TextView title, message, try_again;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Payment");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        web = (WebView) findViewById(R.id.webview);
        progress = (ProgressBar) findViewById(R.id.progress);

        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        url = getIntent().getStringExtra("url");
        CommonUtilities._Log(CommonUtilities.logs.e, "PaymentWebView", "url=" + url);

        loadPage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            web.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            web.setWebChromeClient(new WebChromeClient());
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    view.loadUrl(link);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String link, Bitmap favicon) {
                    super.onPageStarted(view, link, favicon);
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String link) {
                    super.onPageFinished(view, link);
                    progress.setVisibility(View.GONE);
                }
            });
            web.loadUrl(url);
        } else {
            progress.setVisibility(View.GONE);
            web.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == try_again.getId()) {
            loadPage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        web.stopLoading();
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
