/*
 * Shows a YouTube video in a WebView. onCreate turns the "video_link" extra into an autoplaying
 * embed page through CommonUtilities.getYouTubeId, loads it, hides the spinner once the page
 * finishes, and closes the screen when the cross image is tapped. The lifecycle overrides pass
 * pause and resume on to the WebView, and onDestroy releases it.
 */
package com.TalviMex.android.GATE.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.util.CommonUtilities;

/**
 * Plays a YouTube video named by the "video_link" extra. There is no YouTube player library, so
 * the video's embed page is shown in a WebView; VideoPlayer plays every other kind of link.
 */
public class YouTubeVideoPlayer extends AppCompatActivity {

    WebView player;
    ProgressBar progress;
    ImageView close;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_player);

        player = (WebView) findViewById(R.id.youtube_player);
        progress = (ProgressBar) findViewById(R.id.progress);
        close = (ImageView) findViewById(R.id.cross_image);

        // The launching intent must carry extras holding "video_link", because getExtras is
        // dereferenced directly.
        String link = getIntent().getExtras().getString("video_link");
        String videoId = CommonUtilities.getYouTubeId(link);
        // A link whose id cannot be found is opened as it is.
        String page = (videoId == null || videoId.length() == 0) ? link : "https://www.youtube.com/embed/" + videoId + "?autoplay=1";
        CommonUtilities._Log(CommonUtilities.logs.e, "YouTubeVideoPlayer", "link=" + link + " page=" + page);

        // The embed page is script-driven, so it needs JavaScript and DOM storage to run.
        player.getSettings().setJavaScriptEnabled(true);
        player.getSettings().setDomStorageEnabled(true);
        // Without this, the autoplay parameter would still wait for a tap.
        player.getSettings().setMediaPlaybackRequiresUserGesture(false);
        player.setWebChromeClient(new WebChromeClient());
        player.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is hidden after the first finished page and is never shown again for
                // later navigation.
                progress.setVisibility(View.GONE);
            }
        });
        player.loadUrl(page);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are released while the
        // activity is still alive.
        player.destroy();
        super.onDestroy();
    }
}
