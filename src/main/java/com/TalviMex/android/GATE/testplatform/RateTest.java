/*
 * Collects a star rating and an optional comment for a finished test, then opens the general
 * analysis screen. Skipping stores "NA" for both values in the local test_info row. Submitting
 * validates the input, stores it locally, posts it to the test_rating web service and waits for
 * getWebResponse. While the request runs, the form's scroll view is hidden behind a loading
 * indicator. It comes back after a failed or empty response, or through the broadcast receiver
 * registered between onResume and onPause.
 */
package com.TalviMex.android.GATE.testplatform;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements OnTouchListener,OnClickListener, OnWebServiceResult {

	Toolbar toolbar;
	RatingBar qualRel;
	Button submit;

	TextView skip;
	RelativeLayout rate_test;
	EditText test_comment;
	TextView test_name,text_char_count;
	String testId, comment;

	/**
	 * Raw RatingBar value from the last submit; it can be fractional, e.g. 3.5.
	 */
	float QaR = 0;

	/**
	 * Built on submit and kept as a field so a parse failure in getWebResponse can include the
	 * sent parameters in the error report.
	 */
	FormBody.Builder params;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_test);

		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		submit = (Button) findViewById(R.id.save_rating);
		CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		qualRel = (RatingBar) findViewById(R.id.qual_rel);
		skip = (TextView) findViewById(R.id.skip_rating);
		rate_test = (RelativeLayout) findViewById(R.id.rate_test);
		test_comment = (EditText)findViewById(R.id.comment_test);
		text_char_count = (TextView)findViewById(R.id.comment_char_count);
		CommonUtilities.setTypeface(this, skip, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		CommonUtilities.setTypeface(this, text_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		CommonUtilities.setTypeface(this, test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(RateTest.this, R.color.title_color));
		setTitle("Feedback");
		
		test_name = (TextView)findViewById(R.id.test_name);
		test_name.setText(getIntent().getExtras().getString("test_name"));

		submit.setOnClickListener(this);
		skip.setOnClickListener(this);
		test_comment.addTextChangedListener(mTextEditorWatcher);
		// Read from the intent extras; every local database update here uses it to select the
		// test_info row.
		testId = getIntent().getStringExtra("test_id");

	}

	/**
	 * Every key press shows the toast and returns false without calling super, so the Activity's
	 * own key handling is not run from here; together with the empty onBackPressed, this keeps the
	 * user on the screen until they skip or submit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		CommonUtilities.showToast(this,"Please share your views about this test to continue");
		return false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float xPosition = event.getX();
		int pos = 0;
		if (v.getId() == R.id.qual_rel) {
			// Maps the touch x to a whole star by splitting the bar into five equal bands: on a
			// 500-pixel-wide bar, x = 230 gives 230/500*5 = 2.3, which is cast to 2, plus 1 = 3
			// stars.
			pos = (int) ((xPosition / qualRel.getWidth()) * 5) + 1;
			qualRel.setRating(pos);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The counter only updates up to 250 characters; past that it keeps its last value,
			// such as 250/250.
			if(s.length()<=250)
			{
				text_char_count.setText(String.valueOf(s.length())+"/250");
			}
		}

		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) 
		{

		case R.id.skip_rating:
			// Skipping writes "NA" as both the rating and the comment, so the local row holds
			// placeholders instead of a score.
			ContentValues values = new ContentValues();
			values.put("rating", "NA");
			values.put("comment", "NA");
			String whereclause = "test_id like ?";
			CommonUtilities.getDBObject(this).updateRecords("test_info", values, whereclause, new String[]{testId});
			intent = new Intent(this, GeneralAnalysis.class);
			intent.putExtra("test_id", testId);
			intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
			intent.putExtra("date",new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
			intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
			// This path passes false, whereas the successful submit path passes true.
			intent.putExtra("no_entry_in_database", false);
			intent.putExtra("boolFlag", false);
			intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
			intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
			intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
			intent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(RateTest.this, "main_cat_name"));
			// CLEAR_TOP drops any activities above an existing GeneralAnalysis in the task, and
			// finish removes this screen so back cannot return to it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		case R.id.save_rating:
			QaR = qualRel.getRating();
			// Rounding drives the checks below: a rating of 0.4 rounds to 0 and is rejected as no
			// rating, while 2.5 rounds to 3 and needs a comment of at least 10 characters.
			int intQualR  = Math.round(QaR);
			// Trimming means a comment made only of spaces counts as empty.
			comment = test_comment.getText().toString().trim();
			// Both halves reduce to intQualR <= 0, so any rating that rounds to zero is rejected
			// whatever the comment.
			if((intQualR<=0) && comment.length()<=0 || ((intQualR<=0) && comment.length()>0)){
				CommonUtilities.showDialog(this,"", "Please rate this test to continue");
			}else if(intQualR>0 && intQualR<=3 && comment.length()<10){
				CommonUtilities.showDialog(this, "","Please add your review about test in few words.");
			}else if((QaR>0 && comment.length()>=9) || QaR>3){
				// The float is sent as text, e.g. 4.0f becomes "4.0".
				String qAcc  = "" + QaR;
				values = new ContentValues();
				values.put("rating", qAcc);
				values.put("comment", comment);
				whereclause = "test_id like ?";
				// The local row is updated before the network check, so it keeps the new rating
				// even when the device is offline and the request is never sent.
				CommonUtilities.getDBObject(this).updateRecords("test_info", values, whereclause, new String[]{testId});

				params = new FormBody.Builder();
				params.add("test_id",getIntent().getExtras().getString("test_id"));
				params.add("category_id",SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
				params.add("user_id",SharedPrefManager.getPrefVal(RateTest.this, "user_id"));
				params.add("ttakenid",getIntent().getExtras().getString("ttakenId"));
				params.add("rating", qAcc);
				params.add("comment", comment);

				// When offline, shows the no-network message and leaves the form as it is without
				// starting a request.
				if(!NetworkStatus.getInstance(this).isConnectedToInternet())
				{
					CommonUtilities.noNetwork(rate_test);
					return;
				}
				else
				{
					CallAddr addr = new CallAddr(this,CommonUtilities.getDomainOneUrl(this)+ "/app/exam_prep_app_upgraded/exam_prep.php/test_rating", params, SERVICE_TYPE.TEST_TYPE, this);
					// The form is hidden while the request runs; getWebResponse or the receiver's
					// no-internet broadcast makes it visible again.
					scrollView.setVisibility(View.GONE);
					CommonUtilities.showLoading(RateTest.this, "Loading...", null,false);
					addr.execute();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {

	}
	/**
	 * Registered in onResume with the message text as its action; when that broadcast arrives it
	 * ends the loading state and restores the hidden form.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
				CommonUtilities.hideLoading();
				rate_test.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				CommonUtilities.noNetwork(rate_test);
			}

		}
	};
	ScrollView scrollView;
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// caught and printed instead of escaping onPause.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	@Override
	public void getWebResponse(String response, SERVICE_TYPE service_type) {
		// Loading is dismissed first, so every outcome below leaves no spinner.
		CommonUtilities.hideLoading();
		// An empty response restores the form and asks the user to retry.
		if(!response.toString().isEmpty()){
			try {
				JSONObject jObject = new JSONObject(response);
				// A success value of 1 shows the server message and moves on; any other value
				// restores the form and shows the message as plain text.
				if(jObject.getInt("success")==1){
					// On API 24 and later the two-argument fromHtml with legacy mode is used;
					// older versions fall back to the deprecated one-argument form.
					if (Build.VERSION.SDK_INT >= 24) {
						CommonUtilities.showToast(this, ""+Html.fromHtml(jObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
					}else {
						CommonUtilities.showToast(this, ""+Html.fromHtml(jObject.getString("message")));
					}
					Intent intent = new Intent(this, GeneralAnalysis.class);
					intent.putExtra("test_id", testId);
					intent.putExtra("main_cat_id",SharedPrefManager.getPrefVal(RateTest.this, "main_cat_id"));
					intent.putExtra("main_cat_name",SharedPrefManager.getPrefVal(RateTest.this, "main_cat_name"));
					intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
					intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
					// true on this path, unlike the skip path, which passes false.
					intent.putExtra("no_entry_in_database", true);
					intent.putExtra("boolFlag", false);
					intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
					intent.putExtra("date",new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}else{
					scrollView.setVisibility(View.VISIBLE);
					CommonUtilities.showToast(this, jObject.getString("message"));
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing success or message key ends up here: the response
				// and the sent params are reported, and the screen closes without opening the
				// analysis.
				e.printStackTrace();
				CommonUtilities.sendErrorReport(this, service_type, params, response, e);
				finish();
			}

		}else{
			scrollView.setVisibility(View.VISIBLE);
			CommonUtilities.showSnack(rate_test, "An error occurred! Please try again.");
		}
	}
}
