/*
 * Shows the signed-in user's notifications as a paged list loaded from the server, and opens the
 * screen each notification points to. executeQuery posts the user id and the next page number, and
 * the GET_ALL_NOTIFICATION branch of getWebResponse appends that page to the adapter. onScroll
 * then asks for the following page once the list end is visible, but only while LoadMore allows
 * it. Tapping a row shows a dialog, and its OK button calls performNotificationAction. The fields
 * title, message, params and current_page are shared between these steps, so showNotification must
 * run before performNotificationAction reads title and message.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.NotificationAdapter;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.NotificationHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsNew extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnWebServiceResult, AbsListView.OnScrollListener {
	/**
	 * View state codes for setVisibility, each showing at most one of the list, the empty-state
	 * text or the no-network image; BLANK_VIEW hides all three while the first page loads.
	 */
	public static final int BLANK_VIEW = 0;
	public static final int RECORD_VIEW = 1;
	public static final int NO_RECORD_VIEW = 2;
	public static final int INTERNET_VIEW = 3;
	Toolbar header;
	ListView notificationList;
	private ImageView no_network;
	TextView name, no_report;
	NotificationAdapter adapter;
	int user_type;
	DBHelper dbHelper;
	String userId, notification_id;
	/**
	 * Form builder of the most recent request; each request replaces it, and error reports send
	 * whatever it holds at that moment.
	 */
	private FormBody.Builder params;
	AlertDialog dialog;

	/**
	 * Pagination gate: executeQuery clears it before a request and a page response sets it again,
	 * so scrolling cannot fire a second request while one is still running.
	 */
	boolean LoadMore = true;
	private boolean isNoNetworkClick;
	private int selectedPosition;
	/**
	 * current_page is the last page requested or returned, and starts at 0 so the first request
	 * asks for page 1; total_page comes from the server; currentselected holds the first visible
	 * row when the end was reached and is restored after the next page is added.
	 */
	int current_page = 0, total_page = 0,visibleItemCount=0,totalItemCount=0,currentselected;
	View footer;
	int pastVisiblesItems = 0;
	/**
	 * Set by showNotification and read by performNotificationAction as the header text and the
	 * extras, so they always hold the last dialog's values.
	 */
	String title, message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_new);
		getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		header = findViewById(R.id.common_header); // Attaching the layout to the toolbar object
		footer=(LinearLayout)findViewById(R.id.footer_notification);
		setSupportActionBar(header);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		header.setTitle("Notifications");
		user_type = SharedPrefManager.getIntPrefVal(this, "user_type");
		dbHelper = CommonUtilities.getDBObject(this);
		userId = SharedPrefManager.getPrefVal(this, "user_id");
		no_report = findViewById(R.id.no_itm_txt);
		no_network = findViewById(R.id.no_network);
		no_network.setOnClickListener(this);

		notificationList = findViewById(R.id.common_list);
		// The adapter starts empty and is attached before the first query, so each page response
		// only has to append to it.
		adapter = new NotificationAdapter(this);
		notificationList.setAdapter(adapter);
		// Scrolling is watched from the start, but the item-click listener is attached only after
		// a page has loaded successfully.
		notificationList.setOnScrollListener(this);
		executeQuery();
	}

	/**
	 * Asks for the next page. The pre-increment turns current_page 0 into "1" for the first call;
	 * when offline nothing is sent and current_page stays as it was.
	 */
	public void executeQuery() {
		if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
			params = new FormBody.Builder();
			params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
			params.add("current_page", "" + ++current_page);
			// The first page hides everything while it loads, and later pages keep the list
			// visible so earlier rows stay on screen.
			if (current_page == 1)
				setVisibility(BLANK_VIEW);
			else setVisibility(RECORD_VIEW);
			CallAddr addr = new CallAddr(NotificationsNew.this, CommonUtilities.getDomainTwoUrl(NotificationsNew.this) + "/app/common_services/module_notification_services.php/get_all_notification", params, CommonUtilities.SERVICE_TYPE.GET_ALL_NOTIFICATION, NotificationsNew.this);
			CommonUtilities.showLoading(this, "", addr, false);
			// Cleared before execute so onScroll events during the request cannot ask for the same
			// page again.
			LoadMore = false;
			addr.execute();
		} else {
			setVisibility(INTERNET_VIEW);
		}
	}

	/**
	 * Marks one notification as read (read_status "1") and fetches its detail; the
	 * GET_NOTIFICATION_DETAIL branch of getWebResponse shows the dialog when the reply arrives.
	 */
	public void readNotification(String notification_id) {
		if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
			params = new FormBody.Builder();
			params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
			params.add("notification_id", notification_id);
			params.add("read_status", "1");
			CallAddr addr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/common_services/module_notification_services.php/get_notification_detail", params, CommonUtilities.SERVICE_TYPE.GET_NOTIFICATION_DETAIL, this);
			CommonUtilities.showLoading(this, "", addr, false);
			addr.execute();
		} else {
			CommonUtilities.showToast(this, "Oops!");
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow goes through onBackPressed, so it also ends on the dashboard.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Builds the custom alert dialog for one notification and stores its title and message in the
	 * fields. If either key is missing, both fields become "" and the dialog text is not set.
	 */
	private void showNotification(final JSONObject object) {
		CommonUtilities.clearNotification(NotificationsNew.this);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.alert_dialog, null);

		final TextView titleHeader = view.findViewById(R.id.dialog_title_text);
		TextView message_text = view.findViewById(R.id.dialog_message);
		Button pos_btn = view.findViewById(R.id.dialog_pos_btn);
		Button neg_btn = view.findViewById(R.id.dialog_neg_btn);

		try {
			title = object.getString("title");
			message = object.getString("message");


			titleHeader.setText(title);
			message_text.setText(message);

		} catch (JSONException e) {
			title = "";
			message = "";
		}

		pos_btn.setText("OK");


		dialogBuilder.setView(view);
		final AlertDialog alertDialog = dialogBuilder.create();

		// The negative button only closes the dialog; the positive "OK" button closes it and then
		// opens the notification's target.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		};

		View.OnClickListener ok_clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				performNotificationAction(object);
			}
		};


		neg_btn.setOnClickListener(clickListener);
		pos_btn.setOnClickListener(ok_clickListener);

		alertDialog.show();
	}


	/**
	 * Maps notification_type to a target screen. An empty type counts as 0, which opens the
	 * dashboard. more_info must be a JSON string, and any missing key or non-numeric number makes
	 * the outer catch log it with no screen started. data collects the values passed on as the
	 * "extra_data" extra.
	 */
	private void performNotificationAction(JSONObject data_obj) {
		try {
			int type = TextUtils.isEmpty(data_obj.getString("notification_type")) ? 0 : Integer.parseInt(data_obj.getString("notification_type"));

			Intent intent = null;
			JSONObject extra_data = new JSONObject(data_obj.getString("more_info"));
			JSONObject data = new JSONObject();

			int isChallenge;
			switch (type) {
				default:
					break;

				// In-app web page: header text is the dialog title, and is_header defaults to 0
				// when more_info lacks it.
				case 1:
					intent = new Intent(this, WebLink.class);
					intent.putExtra("link", extra_data.getString("link"));
					intent.putExtra("header_text", title);
					intent.putExtra("is_header", extra_data.has("is_header") ? extra_data.getInt("is_header") : 0);

					data = new JSONObject();
					data.put("link", extra_data.getString("link"));
					data.put("header_text", title);
					CommonUtilities._Log(CommonUtilities.logs.e, "weblink", "link= " + extra_data.getString("link") + " title= " + title);
					break;

				// Opens the link outside the app through an ACTION_VIEW intent.
				case 2:
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(extra_data.getString("link")));
					intent = browserIntent;
					break;

				case 3:
					intent = new Intent(this, ExamLevels.class);

					data = new JSONObject();
					// ischallenge arrives as a string: "0" becomes false and any other integer
					// becomes true, e.g. "2" gives true.
					isChallenge = Integer.parseInt(extra_data.getString("ischallenge"));
					if (isChallenge == 0)
						intent.putExtra("ischallenge", false);
					else
						intent.putExtra("ischallenge", true);
					intent.putExtra("pref_id", extra_data.getString("pref_id"));
					intent.putExtra("pref_name", extra_data.getString("pref_name"));

					data.put("pref_id", extra_data.getString("pref_id"));
					data.put("pref_name", extra_data.getString("pref_name"));
					CommonUtilities._Log(CommonUtilities.logs.e, "examlevels", "ischallenge= " + Integer.parseInt(extra_data.getString("ischallenge")) + " pref_id= " + extra_data.getString("pref_id") + " pref_name= " + extra_data.getString("pref_name"));

					break;

				case 4:
					// The intent gets the exam level id and name, but data also reads pref_id and
					// pref_name, so more_info must contain all four keys or the whole action is
					// abandoned.
					intent = new Intent(this, ExamLevelSubCategories.class);

					isChallenge = Integer.parseInt(extra_data.getString("ischallenge"));

					if (isChallenge == 0)
						intent.putExtra("ischallenge", false);
					else
						intent.putExtra("ischallenge", true);
					intent.putExtra("exam_level_name", extra_data.getString("exam_level_name"));
					intent.putExtra("exam_level_id", extra_data.getString("exam_level_id"));


					data = new JSONObject();
					data.put("pref_id", extra_data.getString("pref_id"));
					data.put("pref_name", extra_data.getString("pref_name"));
					CommonUtilities._Log(CommonUtilities.logs.e, "ExamLevelSubCategories", "isChallenge= " + Integer.parseInt(extra_data.getString("ischallenge")) + " exam_level_name= " + extra_data.getString("exam_level_name") + " pref_id= " + extra_data.getString("pref_id") + " pref_name= " + extra_data.getString("pref_name"));

					break;

				case 5:
					intent = new Intent(this, ExamAlerts.class);

					isChallenge = Integer.parseInt(extra_data.getString("ischallenge"));
					if (isChallenge == 0)
						intent.putExtra("ischallenge", false);
					else
						intent.putExtra("ischallenge", true);

					intent.putExtra("rid", extra_data.getString("rid"));

					data = new JSONObject();
					data.put("pref_id", extra_data.getString("pref_id"));
					data.put("pref_name", extra_data.getString("pref_name"));
					// The title stored in data comes from title_text in more_info, not from the
					// dialog title.
					data.put("title", extra_data.getString("title_text"));
					CommonUtilities._Log(CommonUtilities.logs.e, "ExamAlerts", "ischallenge= " + Integer.parseInt(extra_data.getString("ischallenge")) + " pref_id= " + extra_data.getString("pref_id") + " pref_name= " + extra_data.getString("pref_name") + " title= " + extra_data.getString("title_text") + " rid= " + extra_data.getString("rid"));

					break;

				case 14:
					intent = new Intent(this, GkUpdates.class);

					isChallenge = Integer.parseInt(extra_data.getString("ischallenge"));
					if (isChallenge == 0)
						intent.putExtra("ischallenge", false);
					else
						intent.putExtra("ischallenge", true);

					data = new JSONObject();
					data.put("pref_id", extra_data.getString("pref_id"));
					data.put("pref_name", extra_data.getString("pref_name"));
					break;

				case 10:
					// The dashboard receives the test, challenge and pid values only through the
					// extra_data JSON.
					intent = new Intent(this, NewDashboard.class);
					data = new JSONObject();
					data.put("testId", extra_data.getString("testid"));
					data.put("challengeId", extra_data.getString("challengeId"));
					data.put("pid", extra_data.getString("pid"));
					break;

				case 11:
					intent = new Intent(this, NewDashboard.class);
					break;

				case 0:
					intent = new Intent(this, NewDashboard.class);
					break;
				case 16:
					intent = new Intent(this, RemedialTabList.class);
					break;

				case 9:
					intent = new Intent(this, Feedback.class);
					break;

				case 13:
					intent = new Intent(this, ReferToFriend.class);
					intent.putExtra("first_time", true);
					intent.putExtra("refer_image", extra_data.getString("refer_image"));
					break;
				case 17:
					// Same target as type 1, plus get_auto_login 1; the link is cast straight to
					// String, so a non-string value throws and is logged by the outer catch.
					intent = new Intent(this, WebLink.class);
					intent.putExtra("link", (String) extra_data.get("link"));
					intent.putExtra("header_text", title);
					intent.putExtra("get_auto_login", 1);
					break;

				// Test notifications. With handle "1", a ttakenid other than "0" opens the
				// analysis of a test already taken, and "0" opens the test's info screen; any
				// other handle opens analysis_link in the web view.
				case 15:
					intent = null;
					try {
						if (extra_data.getString("handle").equalsIgnoreCase("1")) {
							int lang = Integer.parseInt(extra_data.getString("lang"));
							int is_mock = Integer.parseInt(extra_data.getString("isMock"));
							if (!(extra_data.getString("ttakenid").equalsIgnoreCase("0"))) {
								intent = new Intent(this, GeneralAnalysis.class);
								intent.putExtra("ttakenId", extra_data.getString("ttakenid"));
								intent.putExtra("test_id", extra_data.getString("testid"));
								intent.putExtra("lang", lang);
								intent.putExtra("isMock", is_mock);
								intent.putExtra("test_name", extra_data.getString("s_name"));
								intent.putExtra("main_cat_id", extra_data.getString("category_id"));
								intent.putExtra("no_entry_in_database", true);
								intent.putExtra("main_cat_name", extra_data.getString("cat_name"));
							} else {
								intent = new Intent(this, TestInfo.class);
								intent.putExtra("test_id", extra_data.getString("testid"));
								intent.putExtra("lang", lang);
								intent.putExtra("isMock", is_mock);
								intent.putExtra("module", false);
								intent.putExtra("main_cat_id", extra_data.getString("category_id"));
								intent.putExtra("no_entry_in_database", true);
								intent.putExtra("main_cat_name", extra_data.getString("cat_name"));

							}
						} else {
							int is_header = Integer.parseInt(extra_data.getString("is_header"));
							intent = new Intent(this, WebLink.class);
							intent.putExtra("is_header", is_header);
							intent.putExtra("link", extra_data.getString("analysis_link"));
							intent.putExtra("header_text", extra_data.getString("test_name"));
						}
					} catch (Exception e) {

						CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "Exception e=" + e.toString());
					}

					break;

			}

			// Common extras for every target. extra_data is "{}" for types that never fill data,
			// and app_in_bg holds the negation of FcmMessageHandler.isAppIsInBackground.
			intent.putExtra("came_from_notifications", 1);
			intent.putExtra("app_in_bg", !FcmMessageHandler.isAppIsInBackground(this));
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.putExtra("type", type);
			intent.putExtra("extra_data", data.toString());
			startActivity(intent);

		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "performNotificationAction error= " + e.toString());
		}
	}


	@Override
	public void onClick(View view) {
		// Only the no-network image is routed here.
		switch (view.getId()) {
			case R.id.no_network:
				if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
					// The offline executeQuery left current_page unchanged, so the retry asks for
					// the page that could not be fetched.
					isNoNetworkClick = true;
					executeQuery();
				} else {
					CommonUtilities.showToast(this, "Oops!");
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Item Clicked");
		selectedPosition = position;
		// Rows may come from more than one page, so position indexes the combined adapter list.
		NotificationHandler notificationHandler = (NotificationHandler) adapter.getItem(position);
		if (notificationHandler.getRead_status().equalsIgnoreCase("0"))
			readNotification(notificationHandler.getNotification_id());
		else {
			try {
				showNotification(new JSONObject(notificationHandler.getData()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent=new Intent(this,NewDashboard.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
		CommonUtilities.hideLoading();
		if (!result.isEmpty()) {
			switch (service_type) {

				case GET_ALL_NOTIFICATION:
					try {
						JSONObject mainObj = new JSONObject(result);
						if (mainObj.getInt("success") == 1) {
							setVisibility(RECORD_VIEW);
							// The server's page number replaces the local counter, so the next
							// executeQuery asks for the page after the one actually returned.
							current_page = Integer.parseInt(mainObj.getString("current_page"));
							total_page = mainObj.getInt("total_page");
							// Page 1 clears the adapter, so a reload from onRestart replaces the
							// rows instead of duplicating them.
							if (current_page == 1)
								adapter.clearData();
							JSONArray jsonArray = mainObj.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								NotificationHandler notification = setNotification(jsonArray.getJSONObject(i));
								if (notification != null)
									adapter.addItems(notification);
							}
							notificationList.setOnItemClickListener(this);
							// With current_page 2 and total_page 5, the scroll position is
							// restored and more pages are allowed; otherwise the scroll listener
							// is removed and paging stops.
							if (current_page <= total_page)
							{
								notificationList.setSelection(currentselected);
								LoadMore = true;
				}
							else{
								LoadMore=false;
								notificationList.setOnScrollListener(null);
							}
							CommonUtilities._Log(CommonUtilities.logs.e, "Notifications", "Adapter Set");
							// A notification_id extra, e.g. from a push tap, opens that
							// notification once; removing it keeps later page loads from opening
							// it again.
							Intent intent = getIntent();
							if (intent.hasExtra("notification_id")) {
								readNotification(intent.getStringExtra("notification_id"));
								intent.removeExtra("notification_id");

							}
					} else {
							// A non-success reply on any page replaces the list with the empty
							// message.
							no_report.setText("Sorry, no notifications as of now.");
							setVisibility(NO_RECORD_VIEW);
						}
					} catch (JSONException e) {
						// Parse failures are reported together with the current params and the raw
						// reply.
						CommonUtilities.sendErrorReport(this, service_type, params, result, e);
						no_report.setText("An error occurred! Please try again.");
						setVisibility(NO_RECORD_VIEW);

					} catch (Exception e) {
						no_report.setText("An error occurred! Please try again.");
						setVisibility(NO_RECORD_VIEW);
						e.printStackTrace();
					}
					break;

				case GET_NOTIFICATION_DETAIL:
					try {
						JSONObject mainObj = new JSONObject(result);
						if (mainObj.getInt("success") == 1) {
							// The detail arrives as a JSON string nested inside data, so it is
							// parsed a second time.
							JSONObject jsonObject = new JSONObject(mainObj.getString("data"));

							showNotification(jsonObject);

							// The dialog appears first, then the adapter marks the matching row
							// read by id.
							if (jsonObject.has("notification_id"))
								adapter.updateData(jsonObject.getString("notification_id"));
						} else {
							CommonUtilities.showToast(this, "Oops!");
						}

					} catch (JSONException e) {

						CommonUtilities.sendErrorReport(this, service_type, params, result, e);

					} catch (Exception e) {
						CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "GET_NOTIFICATION_DETAIL e=" + e.toString());
					}
					break;
			}
		} else {
			no_report.setText("An error occurred! Please try again.");
			setVisibility(NO_RECORD_VIEW);
		}


	}

	/**
	 * Turns one server row into a list item and keeps the whole row's JSON so the dialog can be
	 * rebuilt later without a request. A missing key is only logged, and the handler comes back
	 * with the fields after that key left unset.
	 */
	private NotificationHandler setNotification(JSONObject obj) {
		NotificationHandler notificationHandler = new NotificationHandler();
		try {
			notificationHandler.setData(obj.toString());
			notificationHandler.setTitle(obj.getString("title"));
			notificationHandler.setMessage(obj.getString("message"));
			notificationHandler.setNotification_id(obj.getString("notification_id"));
			notificationHandler.setRead_status(obj.getString("read_status"));
			notificationHandler.setType(obj.getString("notification_type"));
			notificationHandler.setDate(obj.getString("curDate"));
			notificationHandler.setDisplayDate(CommonUtilities.getRequiredDate(notificationHandler.getDate()));
		} catch (JSONException e) {

			CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "set JSONException e=" + e.toString());
		} catch (Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "set Exception e=" + e.toString());
		}

		return notificationHandler;
	}

	/**
	 * Values other than the four view codes change nothing.
	 */
	public void setVisibility(int value) {
		switch (value) {

			case BLANK_VIEW:
				notificationList.setVisibility(View.GONE);
				no_report.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				break;
			case RECORD_VIEW:
				notificationList.setVisibility(View.VISIBLE);
				no_report.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				break;
			case NO_RECORD_VIEW:
				notificationList.setVisibility(View.GONE);
				no_report.setVisibility(View.VISIBLE);
				no_network.setVisibility(View.GONE);
				break;
			case INTERNET_VIEW:
				notificationList.setVisibility(View.GONE);
				no_report.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		CommonUtilities._Log(CommonUtilities.logs.e, "in onScroll", current_page+" "+total_page);
		// load the next page once the last item is visible
		if((visibleItemCount + firstVisibleItem) == totalItemCount) {
			currentselected=firstVisibleItem;
			if(LoadMore && total_page > current_page)
				executeQuery();
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resetting to 0 makes the reload fetch page 1, and its reply clears the adapter, so read
		// states changed elsewhere appear when the user returns.
		current_page=0;
		executeQuery();
	}

}
