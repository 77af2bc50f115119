/*
 * Shows the tests for a category named in the launching Intent, fetched from a web service each
 * time the screen resumes. onResume clears the adapter's static data list and calls getTestList,
 * which posts the Intent extras and the stored user id through CallAddr; the reply comes back in
 * getWebResponse, and setResult turns the JSON into TestListModel rows added to TestListAdapter1.
 * A broadcast receiver, live only between onResume and onPause, reacts to lost connectivity
 * according to the static service_hit value. The adapter's downloading flag decides whether
 * delEntries runs when the user leaves by back, home, the banner or a dropped connection.
 */
package com.TalviMex.android.GATE.classes;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.TestListAdapter1;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.TestListModel;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.Constants;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tests extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener, TestListAdapter1.RefreshListener {

	JSONObject tlistObj;
	JSONArray tlistArr;
	RecyclerView test_list;
	TestListModel thandler = null;
	TestListAdapter1 adapter;
	DBHelper dbHelper;
	boolean ischallenge;
	TextView no_test;
	FormBody.Builder param;
	/**
	 * Public and static; it is the view handed to CommonUtilities.noNetwork and
	 * noNetworkIndefinite when a message is shown over an existing list.
	 */
	public static RelativeLayout tests_page;
	ImageView no_network, image, banner;
	TextView title, message, try_again;
	View noNetwork;
	/**
	 * Tells the receiver which request is in flight; this class only ever sets 1, while the
	 * receiver also branches on 2 and 3.
	 */
	public static int service_hit;
	ProgressBar loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset to false every time this screen is created.
		Constants.GRERMATISMOCK = false;
		setContentView(R.layout.tests_under_subtopics);
		tests_page = (RelativeLayout) findViewById(R.id.tests_page);

		Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		dbHelper = CommonUtilities.getDBObject(this);

		loader = (ProgressBar) findViewById(R.id.load_more_data);
		loader.setVisibility(View.GONE);
		banner = (ImageView) findViewById(R.id.banner);

		no_network = (ImageView) findViewById(R.id.no_network);
		noNetwork = findViewById(R.id.network_layer);
		image = (ImageView) noNetwork.findViewById(R.id.image);
		try_again = (TextView) noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
		title = (TextView) noNetwork.findViewById(R.id.title);
		message = (TextView) noNetwork.findViewById(R.id.message);


		try_again.setOnClickListener(this);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

		test_list = (RecyclerView) findViewById(R.id.testlists);
		no_test = (TextView) findViewById(R.id.no_tests);

		// Requires the launching Intent to carry extras; getExtras() is dereferenced directly here
		// and again in getTestList.
		ischallenge = getIntent().getExtras().getBoolean("ischallenge");

		if (!ischallenge) {
			this.setTitle(getIntent().getExtras().getString("test_name"));
		} else {
			this.setTitle("Challenge Zone");
		}

		adapter = new TestListAdapter1(this);
		test_list.setLayoutManager(new LinearLayoutManager(this));
		test_list.setAdapter(adapter);

		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A running download in the adapter is cleared before leaving for the other app.
				if(adapter !=null && adapter.downloading)
				{
					adapter.delEntries();
				}
				launchApp("com.TalviMex.android.TCY_K12");
			}
		});

		// Keeps the screen on and lets this activity show over the lock screen and turn the
		// display on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	}


	/**
	 * Starts the package's launch Intent when the package manager has one; with none it opens a
	 * store page with ACTION_VIEW instead, and when either start cannot be resolved it shows a
	 * short "App not found" toast.
	 */
	protected void launchApp(String packageName) {
		Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (mIntent != null) {
			try {
				startActivity(mIntent);
			} catch (ActivityNotFoundException err) {
				Toast t = Toast.makeText(getApplicationContext(),
						"App not found", Toast.LENGTH_SHORT);
				t.show();
			}
		} else {
			CommonUtilities._Log(CommonUtilities.logs.e, "else", "app not found");
			try {
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.TalviMex.android.TCY_K12")));
			}
			catch(ActivityNotFoundException anfe){
				Toast.makeText(getApplicationContext(), "App not found", Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The action string matched in onReceive is the same text as the user-facing message;
		// registering here and unregistering in onPause keeps the receiver active only while the
		// screen is in front.
		registerReceiver(receiver, new IntentFilter("Please check your internet connection."));

		TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");

		// Emptying the static list first means that, when offline, getTestList always finds zero
		// rows after a resume and shows the full no-network panel rather than the snackbar-style
		// message.
		if (adapter != null) {
			TestListAdapter1.data.clear();
		}

		getTestList();
		
	}

	private void getTestList() {
		
		try {

			// Built fresh on every call and kept in a field so setResult can attach the same form
			// to an error report.
			param = new FormBody.Builder();
			param.add("user_id", SharedPrefManager.getPrefVal(Tests.this, "user_id"));
			param.add("category_id", getIntent().getStringExtra("category_id"));
			param.add("exam_level_id", getIntent().getStringExtra("exam_level_id"));
			param.add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
			// The boolean becomes the text "true" or "false" in the form.
			param.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge") + "");
			param.add("prod_id", getIntent().getStringExtra("product_id"));


			if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

				// Marks a list request as in flight so the receiver's first branch handles a
				// dropped connection.
				service_hit = 1;

				CallAddr getTestList = new CallAddr(Tests.this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", param, CommonUtilities.SERVICE_TYPE.TEST_LIST , this);
				no_network.setVisibility(View.GONE);
				test_list.setVisibility(View.VISIBLE);
				noNetwork.setVisibility(View.GONE);

				// The loading dialog is hidden again in getWebResponse, or in the receiver when no
				// rows are shown yet.
				CommonUtilities.showLoading(this, "Loading...", null, false);
				getTestList.execute();

			} else {

				CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");

				// Offline with rows already listed: keep the list and show a no-network message on
				// the page; with no rows, replace the list with the no-network panel and hide the
				// banner.
				if (TestListAdapter1.data.size() > 0) {
					CommonUtilities.noNetwork(tests_page);
				} else {

					no_network.setVisibility(View.GONE);
					test_list.setVisibility(View.GONE);

					if (banner.getVisibility() == View.VISIBLE) {
						banner.setVisibility(View.GONE);
						CommonUtilities._Log(CommonUtilities.logs.e, "error", "no network");
					}

					CommonUtilities._Log(CommonUtilities.logs.e, "Tests", "hittttt else");

					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Oops!");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");

					no_test.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {

				if (service_hit == 1) {
					// With rows on screen, any download is stopped and its entries removed, the
					// list redrawn, and an indefinite no-network message shown while the list
					// stays visible.
					if (TestListAdapter1.data.size() > 0) {
						adapter.delEntries();
						adapter.downloading = false;
						CommonUtilities.showToast(context, "Please check your internet connection.");
						adapter.notifyDataSetChanged();
						CommonUtilities.noNetworkIndefinite(tests_page);
					}
					else
					{


						CommonUtilities.hideLoading();
						test_list.setVisibility(View.GONE);

						no_network.setVisibility(View.GONE);
						CommonUtilities._Log(CommonUtilities.logs.e, "Tests", "BroadcastReceiver");
						// Connectivity is checked again at broadcast time, so the panel appears
						// only if the device is still offline.
						noNetwork.setVisibility((NetworkStatus.getInstance(Tests.this).isConnectedToInternet()) ? View.GONE : View.VISIBLE);
						image.setImageResource(R.drawable.nonetwork_img);
						title.setText("Oops!");
						message.setText("Please check your internet connection.");
						try_again.setText("Try Again");

					}

				} else if (service_hit == 2) {

					if (adapter != null && adapter.downloading) {
						adapter.delEntries();
						adapter.downloading = false;
						CommonUtilities.noNetworkIndefinite(tests_page);
						adapter.notifyDataSetChanged();
					}

				} else if (service_hit == 3) {

					if (adapter != null && adapter.downloading) {
						adapter.delEntries();
						adapter.downloading = false;
						CommonUtilities.noNetworkIndefinite(tests_page);
						adapter.notifyDataSetChanged();
					}
				}

			}

		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so the failure is caught and printed.
		try {
			unregisterReceiver(receiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	@Override
	public void onBackPressed() {
		// Both branches finish with the same slide transition; the downloading branch also clears
		// the adapter's entries after the finish has been requested.
		if(adapter!=null && adapter.downloading)
		{
			super.onBackPressed();
			adapter.delEntries();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}else {
			super.onBackPressed();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_home:
				// A running download is cancelled the same way as on back before the dashboard is
				// started with NEW_TASK and CLEAR_TOP.
				if(adapter!=null && adapter.downloading)
				{
					super.onBackPressed();
					adapter.delEntries();
				}
				Intent ia = new Intent(Tests.this, NewDashboard.class);
				ia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ia);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			default:
		}

		// Returns the superclass result even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void getWebResponse (String result, CommonUtilities.SERVICE_TYPE msg){
		switch (msg) {

			case TEST_LIST:
				CommonUtilities.hideLoading();

				 // An empty reply is treated as a failed request: the panel reads "Something went
				 // wrong" with a Retry button, which reaches getTestList again through onClick.
				 if (result.toString().isEmpty()) {

					CommonUtilities._Log(CommonUtilities.logs.e, "Tests", "empty");
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					try_again.setText("Retry");
					message.setText("Please try again.");
					title.setText("Something went wrong");

					test_list.setVisibility(View.GONE);

				} else {
					setResult(result, msg);
				}

				break;
			default:
				break;
		}
	}



	/**
	 * Handles two reply shapes: success 0 shows the server message as HTML in no_test, and any
	 * other value reads the test_list array into rows. A JSONException is reported with the
	 * request form and raw reply; any other exception is only printed. Rows added before a failing
	 * element stay in the adapter.
	 */
	private void setResult(String result, CommonUtilities.SERVICE_TYPE msg) {
		try {
			JSONObject json = new JSONObject(result);

			if (json.getInt("success") == 0) {

				// The flags overload of Html.fromHtml exists only from API 24.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					no_test.setText(Html.fromHtml(json.getString("message"), Html.FROM_HTML_MODE_LEGACY));
				} else {
					no_test.setText(Html.fromHtml(json.getString("message")));
				}

				test_list.setVisibility(View.GONE);
				no_test.setVisibility(View.VISIBLE);

			} else {

				tlistArr = json.getJSONArray("test_list");
				test_list.setVisibility(View.VISIBLE);
				no_test.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				noNetwork.setVisibility(View.GONE);

				// Cleared again here so a reply arriving after a refresh or repeated resume does
				// not append to old rows.
				TestListAdapter1.data.clear();
				
				// Any value other than 0 shows the banner.
				if(json.getInt("show_k12_banner")==0)
				{
					banner.setVisibility(View.GONE);
				}
				else
				{
					banner.setVisibility(View.VISIBLE);
				}

				for (int x = 0; x < tlistArr.length(); x++) {

					thandler = new TestListModel();
					tlistObj = tlistArr.getJSONObject(x);
					// test_taken_id, is_header (default 0), analysis_link (default "") and
					// challenge_id are optional; every other key is required, and a missing one
					// throws JSONException and stops the loop.
					if(tlistObj.has("test_taken_id")) {
						thandler.setTest_taken_id(tlistObj.getString("test_taken_id"));
					}
					thandler.setTestId(tlistObj.getString("id"));
					thandler.setTestName(tlistObj.getString("name"));
					thandler.setUnlocked(tlistObj.getInt("unlocked"));
					thandler.setTotalTime(tlistObj.getInt("total_time"));
					thandler.setIsMock(tlistObj.getInt("isMock"));
					thandler.setLanguage(tlistObj.getInt("lang"));
					CommonUtilities._Log(CommonUtilities.logs.e, "lang test", tlistObj.getInt("lang")+"");
					thandler.setTestDate(tlistObj.getString("date"));
					thandler.setSectionCount(tlistObj.getInt("section_cnt"));
					thandler.setPlayAsChallenge(tlistObj.getInt("play_as_challange"));
					thandler.setProcessBarViisibility(false);
					thandler.setDataDownloaded(false);
					thandler.setIs_header(tlistObj.has("is_header")?tlistObj.getInt("is_header"):0);
					thandler.setAnalysis_link(tlistObj.has("analysis_link") ? tlistObj.getString("analysis_link") : "");
					thandler.setOnlineOfflineMode(tlistObj.getString("offline_online"));
					// Online tests ("1") get no link and a "Take Test" label; any other value,
					// such as "0", takes the link from the JSON and the label "Download".
					if (tlistObj.getString("offline_online").equals("1")) {
						thandler.setLink("");
						thandler.setActionBtnText("Take Test");
					} else {
						thandler.setLink(tlistObj.getString("link"));
						thandler.setActionBtnText("Download");
					}
					thandler.setProgress(0);
					if (tlistObj.has("challenge_id")) {
						thandler.setChallenge_id(tlistObj.getString("challenge_id"));
					}

					thandler.setAttempted(tlistObj.getInt("attempted"));
					thandler.setTotalQuestions(tlistObj.getInt("num_ques"));
					thandler.setHandle(tlistObj.getInt("handle"));

					// An attempted test always shows the action button and hides the download
					// control. Otherwise the action button shows only when test_json already holds
					// a row for this test id and user; with no row, the action button stays hidden
					// and download visibility is set false.
					if (tlistObj.getInt("attempted") == 1) {
						thandler.setAction_btn_visibility(true);
						thandler.setDownloadVisibility(false);
					} else {
						thandler.setAction_btn_visibility(false);

						// values are escaped as SQL literals before going into the where clause
						if (dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(tlistObj.getString("id"))) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(this, "user_id")))) > 0) {
							thandler.setAction_btn_visibility(true);
						} else {
							thandler.setDownloadVisibility(false);
						}
					}


					adapter.addItem(thandler);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtilities.sendErrorReport(this, msg, param, result, e);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {

		// Only the try-again view is handled; any other click is ignored.
		if (view.getId() == try_again.getId()) {
			getTestList();
		}
	}

	@Override
	public void RefreshList() {
		CommonUtilities._Log(CommonUtilities.logs.e, "refresh", "called");
		TestListAdapter1.data.clear();
		getTestList();
	}
}
