/*
 * Full-screen activity that plays one video whose path or URL comes from the launching intent
 * under "video_link". Playback starts only once the VideoView reports it is prepared. Until then
 * the progress layer stays over the layout; afterwards it is hidden and the background is cleared.
 * A playback error shows a toast and closes the screen, and the close image stops any running
 * playback before finishing.
 */
package com.TalviMex.android.GATE.customviews;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.util.CommonUtilities;

public class VideoPlayer extends AppCompatActivity {
	VideoView videoview;
	MediaController mediacontroller;
    private RelativeLayout layer;
    private ProgressBar progress;
    private LinearLayout progress_layer;
    private ImageView close;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_dialog);
		videoview=(VideoView) findViewById(R.id.VideoView);
		mediacontroller=new MediaController(this);
		// getExtras() is null when the intent carries no extras, so callers must always supply
		// "video_link". Preparing runs asynchronously, so the listeners attached below still
		// receive its result.
		videoview.setVideoPath(getIntent().getExtras().getString("video_link"));
		layer=(RelativeLayout) findViewById(R.id.relative);
		progress=(ProgressBar) findViewById(R.id.progress);
		progress_layer=(LinearLayout) findViewById(R.id.progress_layer);
		close=(ImageView) findViewById(R.id.cross_image);
		mediacontroller.setAnchorView(videoview);
		videoview.setMediaController(mediacontroller);
		mediacontroller.setAnchorView(videoview);
		videoview.requestFocus();
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoview.start();
				progress_layer.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				// Colour 0 is fully transparent ARGB, so the video shows through the container.
				layer.setBackgroundColor(0);
			}
		});
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CommonUtilities.showToast(VideoPlayer.this, "Video format not supported");
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// a completion listener.
				return true;
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(videoview.isPlaying()){
					videoview.stopPlayback();
				}
				finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}
}
