/*
 * Shows a list of GK update entries that it fetches by POST from gk-updates.php, in one of two
 * modes set by the "function" intent extra. Mode 1 loads a given day and lets the user step a day
 * back or forward or pick a day; mode 2 loads the entries for one heading id and hides the date
 * footer. Both loaders send a request through CallAddrVolley, which calls back getWebResponse;
 * that hands the text to setResult, which flattens the JSON into arrgkhandler and rebuilds the
 * adapter. The click handlers and loaders share selected_date, calendar and arrgkhandler. A
 * receiver registered in onResume and unregistered in onPause switches the offline views, and
 * tapping a row opens GkDailyPost for that row.
 */
package com.TalviMex.android.GATE.classes;

import static com.TalviMex.android.GATE.util.CommonUtilities._Log;
import static com.TalviMex.android.GATE.util.CommonUtilities.convertDate;
import static com.TalviMex.android.GATE.util.CommonUtilities.getCurrentDate;
import static com.TalviMex.android.GATE.util.CommonUtilities.getDomainTwoUrl;
import static com.TalviMex.android.GATE.util.CommonUtilities.hideLoading;
import static com.TalviMex.android.GATE.util.CommonUtilities.noNetwork;
import static com.TalviMex.android.GATE.util.CommonUtilities.showLoading;
import static com.TalviMex.android.GATE.util.CommonUtilities.logs.e;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.adapters.GkUpdateAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.customviews.DividerItemDecoration;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.GKUpdateCategoryHeader;
import com.TalviMex.android.GATE.model.GkUpdatesHandler;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.CommonUtilities.SERVICE_TYPE;
import com.TalviMex.android.GATE.util.CommonUtilities.TYPE_FACE;
import com.TalviMex.android.GATE.util.CommonUtilities.VIEW_TYPE;
import com.android.volley.Cache;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GkUpdatesDatewise extends AppCompatActivity implements
		OnWebServiceResult, OnClickListener, GkUpdateAdapter.ClickListener {

	RecyclerView gk_list;
	View list;
	CallAddrVolley service_gkupdate;
	AlertDialog dialog;
	TextView current_date, title, message, no_item_text, try_again;

	ImageButton back, next;
	GkUpdateAdapter adapter;
	/**
	 * Flat list that backs the adapter: each heading row holds only a header object, followed by
	 * that heading's entry rows. ItemClicked indexes it by adapter position, so it must always be
	 * the same list the adapter was built with.
	 */
	List<GkUpdatesHandler> arrgkhandler = new ArrayList<GkUpdatesHandler>();
	Calendar calendar;
	RelativeLayout exam_alert_footer;
	/**
	 * selected_date is the yyyy-MM-dd day that the next and previous buttons parse and shift;
	 * datedata keeps the last value passed to loadData.
	 */
	String selected_date, datedata;

	// network layer
	View noNetwork;
	ImageView image, no_network;
	LinearLayout parent;
	CustomTextviews no_item;
	/**
	 * Screen mode read from the intent extras: 1 is date-wise, 2 is heading-wise, and any other
	 * value loads nothing.
	 */
	int function;
	/**
	 * Both start empty, and only the one for the active mode is filled, so the try-again handler
	 * can tell which loader to repeat.
	 */
	String received_date = "", headId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_sorted);

		// The same Calendar is reused by the next and previous handlers, which reset it from
		// selected_date before each shift.
		calendar = Calendar.getInstance();

		// setting toolbar
		Toolbar tb = (Toolbar) findViewById(R.id.gk_header);
		setSupportActionBar(tb);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("GK Updates - Top Stories");
		tb.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

		list = (View) findViewById(R.id.gk_list);
		next = (ImageButton) findViewById(R.id.next_date);
		back = (ImageButton) findViewById(R.id.prev_date);
		current_date = (TextView) findViewById(R.id.current_date);

		// init network layer views
		parent = (LinearLayout) findViewById(R.id.parent);
		no_network = (ImageView) findViewById(R.id.no_network);
		noNetwork = (View) findViewById(R.id.network_layer2);
		image = (ImageView) noNetwork.findViewById(R.id.image);
		try_again = (TextView) noNetwork.findViewById(R.id.try_again);
		title = (TextView) noNetwork.findViewById(R.id.title);
		message = (TextView) noNetwork.findViewById(R.id.message);

		try_again.setOnClickListener(this);

		CommonUtilities.setTypeface(GkUpdatesDatewise.this, try_again,
				VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.BOLD);

		selected_date = calendar.get(Calendar.YEAR) + "-"
				+ calendar.get(Calendar.MONTH) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		_Log(e, "selected_date", "date= " + selected_date);

		CommonUtilities.setTypeface(GkUpdatesDatewise.this, current_date,
				VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI, Typeface.NORMAL);

		exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);

		no_item_text = (TextView) findViewById(R.id.no_item_text_new);
		gk_list = (RecyclerView) list.findViewById(R.id.common_list);
		no_item = (CustomTextviews) list.findViewById(R.id.no_item_text);
		no_item.setVisibility(View.GONE);

		// getExtras() is dereferenced directly, so the launching intent must carry extras; a
		// missing "function" key reads as 0 and then no request is made.
		function = getIntent().getExtras().getInt("function");
		if (function == 1) {
			received_date = getIntent().getExtras().getString("date");
			selected_date = received_date;

			// The received date must be yyyy-MM-dd. The month part is reduced by one because
			// Calendar months count from 0, so a month part of 3 becomes Calendar.MONTH 2.
			String[] date = received_date.split("-");
			calendar.set(Calendar.YEAR, Integer.parseInt(date[0]));
			calendar.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));

			loadData(received_date);
		} else if (function == 2) {
			// In heading mode the date navigation does not apply, so the footer holding the arrows
			// and date label is hidden.
			headId = getIntent().getExtras().getString("headid");

			getGkUpdatesbycat(headId);
			exam_alert_footer.setVisibility(View.GONE);

		}

		next.setOnClickListener(this);
		back.setOnClickListener(this);
		current_date.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Loads entries for one heading with action=headingWise. When online it hides the content,
	 * shows the loader and lets CallAddrVolley call back getWebResponse. When offline it tries the
	 * Volley cache and otherwise shows the offline layer.
	 */
	public void getGkUpdatesbycat(String headId) {

		Map<String, String> volleyParam = new HashMap<String, String>();
		volleyParam.put("action", "headingWise");
		volleyParam.put("headId", headId);

		if (NetworkStatus.getInstance(GkUpdatesDatewise.this)
				.isConnectedToInternet()) {
			String gkupdatesbycatURL = getDomainTwoUrl(GkUpdatesDatewise.this)
					+ "/app/utils/gk-updates.php";
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);

			showLoading(GkUpdatesDatewise.this, "Loading...", null, false);

			service_gkupdate = new CallAddrVolley(GkUpdatesDatewise.this,
					volleyParam, Request.Method.POST, gkupdatesbycatURL,
					SERVICE_TYPE.GK_UPDATES, GkUpdatesDatewise.this);
			service_gkupdate.execute();
		} else {
			// from cache
			final Cache cache = TCY.getmInstance().getRequestQueue().getCache();
			final Cache.Entry entry = cache.get(CallAddrVolley
					.generateCacheKeyWithParam(getDomainTwoUrl(GkUpdatesDatewise.this)
							+ "/app/utils/gk-updates.php", volleyParam));
			if (entry != null) {
				_Log(e, "entry", "not null");
				noNetwork.setVisibility(View.GONE);
				parent.setVisibility(View.VISIBLE);
				try {
					// The cached body is passed straight to setResult, skipping getWebResponse, so
					// the empty-result check there is not applied to cached data.
					setResult(new String(entry.data, "UTF-8"),
							SERVICE_TYPE.GK_UPDATES);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				_Log(e, "entry", "null");
				// If rows are already on screen they stay visible and only the small no-network
				// notice is shown; the full-screen message is used only when there is nothing to
				// show.
				if (arrgkhandler.size() > 0) {

					CommonUtilities.noNetwork(parent);

				} else {
					parent.setVisibility(View.GONE);
					no_network.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);

					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Oops!");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");

					if (no_item_text != null
							&& no_item_text.getVisibility() == View.VISIBLE) {
						no_item_text.setVisibility(View.GONE);
					}
				}
			}

		}

	}

	@Override
	public void getWebResponse(String result, SERVICE_TYPE type) {

		parent.setVisibility(View.VISIBLE);

		hideLoading();
		noNetwork.setVisibility(View.GONE);
		if (result.toString().isEmpty()) {
			parent.setVisibility(View.VISIBLE);
			gk_list.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);

			image.setImageResource(R.drawable.nonetwork_img);
			try_again.setText("Retry");

			message.setText("Please try again.");
			title.setText("Something went wrong");

		} else {
			switch (type) {
			case GK_UPDATES:
				setResult(result, type);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Parses the response. success 0 shows the server message in a dialog and leaves the list
	 * empty. Otherwise each heading in "gk_updates" adds one heading row and then one row per
	 * nested entry; for example, two headings with 3 and 1 entries give 6 rows: heading, 3
	 * entries, heading, 1 entry. Any JSON or other exception hides the content and shows the error
	 * text.
	 */
	private void setResult(String result, SERVICE_TYPE type) {
		if (result == "problem") {
			_Log(e, "return", " return");
		} else {
			JSONObject obj;
			try {

				obj = new JSONObject(result);

				// Clearing and notifying right after the JSON is read means that a failure later
				// in parsing leaves an empty list rather than rows from the previous load.
				arrgkhandler.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (obj.getInt("success") == 0) {
					// The two-argument Html.fromHtml exists only from API 24. Concatenating with
					// "" turns the Spanned into plain text, so the markup is stripped and its
					// styling dropped.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						CommonUtilities.showDialog(GkUpdatesDatewise.this,
								"Information", "" + Html.fromHtml(obj.getString("message"),Html.FROM_HTML_MODE_LEGACY));
					} else {
						CommonUtilities.showDialog(GkUpdatesDatewise.this,
								"Information", "" + Html.fromHtml(obj.getString("message")));
					}

					arrgkhandler.clear();
				} else {
					arrgkhandler.clear();
					JSONArray array = obj.getJSONArray("gk_updates");

					for (int i = 0; i < array.length(); i++) {

						JSONObject jsonObject = array.getJSONObject(i);
						GKUpdateCategoryHeader gkUpdateCategoryHeader=new GKUpdateCategoryHeader();
						gkUpdateCategoryHeader.setId(jsonObject.getString("id"));
						gkUpdateCategoryHeader.setTitle(jsonObject.getString("title"));
						GkUpdatesHandler g=new GkUpdatesHandler();
						g.setHearderdataobject(gkUpdateCategoryHeader);
						arrgkhandler.add(g);

						JSONArray array2 = jsonObject
								.getJSONArray("gk_updates");
						for (int j = 0; j < array2.length(); j++) {

							JSONObject jsonObject2 = array2.getJSONObject(j);

							GkUpdatesHandler recommender_handler = new GkUpdatesHandler();
							// Each entry row carries its heading title, and ItemClicked passes it
							// on as the post title.
							recommender_handler.setHeadername(jsonObject.getString("title"));
							recommender_handler.setId(jsonObject2.getString("id"));
							recommender_handler.setTitle(jsonObject2
									.getString("title"));
							recommender_handler.setDate(jsonObject2
									.getString("date"));

							arrgkhandler.add(recommender_handler);
						}

					}

					// A new adapter and a new layout manager are set on every successful load
					// instead of updating the old adapter.
					adapter = new GkUpdateAdapter(GkUpdatesDatewise.this,arrgkhandler);
					adapter.setClickListener(this);
					gk_list.setAdapter(adapter);
					gk_list.setVisibility(View.VISIBLE);
					noNetwork.setVisibility(View.GONE);
					no_item_text.setVisibility(View.GONE);
					RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GkUpdatesDatewise.this);
					gk_list.setLayoutManager(mLayoutManager);

					// The divider is added only once; without this check every reload would stack
					// another decoration and draw thicker lines.
					if (gk_list.getItemDecorationCount() == 0) {
						gk_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(GkUpdatesDatewise.this, R.drawable.line), false, false));
					}

				}

			} catch (Exception e1) {
				e1.printStackTrace();
				parent.setVisibility(View.GONE);

				if (no_item_text != null
						&& no_item_text.getVisibility() != View.VISIBLE) {
					no_item_text.setVisibility(View.VISIBLE);
					no_item_text.setText("An error occurred! Please try again.");
				}

			}
		}
	}

	/**
	 * Opens a picker that starts at today rather than at selected_date, with the range bounded by
	 * the fixed earliest day and the current time. calendar is not updated here because the next
	 * and previous handlers parse selected_date again.
	 */
	public void showDatePicker() {
		DatePickerDialog datepicker;
		datepicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String month = "";
						String day = "";

						_Log(e, "cal", "year= " + year + " month= " + monthOfYear
								+ " day= " + dayOfMonth);

						// monthOfYear counts from 0, so 1 is added and single digits get a leading
						// zero; monthOfYear 2 with dayOfMonth 7 gives "-03-07". This matches the
						// yyyy-MM-dd form that loadData and the arrows parse.
						if (String.valueOf(monthOfYear + 1).length() != 2) {
							month = "0" + String.valueOf(monthOfYear + 1);
						} else {
							month = String.valueOf(monthOfYear + 1);
						}
						if (String.valueOf(dayOfMonth).length() != 2) {
							day = "0" + String.valueOf(dayOfMonth);
						} else {
							day = String.valueOf(dayOfMonth);
						}
						String date = year + "-" + month + "-" + day;
						// future dates are rejected
						if (convertDate(date) > CommonUtilities.getCurrDate()) {
							CommonUtilities
									.showDialog(
											GkUpdatesDatewise.this,
											"",
											"Please select a date less than or equal to "
													+ CommonUtilities
															.getCurrDate());
						} else {
							_Log(e, "Date dialog", date);
							selected_date = date;
							_Log(e, "gk updates", "selected date= "
									+ selected_date);
							loadData(date);
						}

					}
				}, Calendar.getInstance().get(Calendar.YEAR), Calendar
						.getInstance().get(Calendar.MONTH), Calendar
						.getInstance().get(Calendar.DAY_OF_MONTH));

		datepicker.getDatePicker().setMinDate(
				CommonUtilities.convertDate("2014-10-25"));
		datepicker.getDatePicker().setMaxDate(new Date().getTime());
		datepicker.show();

	}

	/**
	 * Loads one day with action=dateWise. It sets the arrow states, writes the label as "MMM dd,
	 * yyyy", then either starts the request or shows the offline views. Unlike the heading loader,
	 * it never reads the cache.
	 */
	private void loadData(String val) {
		final Map<String, String> volleyParam = new HashMap<String, String>();
		exam_alert_footer.setVisibility(View.VISIBLE);
		volleyParam.put("action", "dateWise");
		datedata = val;
		String GkUpdatedPostsURL = getDomainTwoUrl(GkUpdatesDatewise.this)
				+ "/app/utils/gk-updates.php";
		volleyParam.put("date", val);
		// The values from convertDate must be exactly equal. On the earliest allowed day the back
		// arrow is disabled, on today the next arrow is disabled, and on any other day both are
		// enabled. This works only if val uses the same format as the reference strings.
		if (CommonUtilities.convertDate(val) == CommonUtilities
				.convertDate("2014-10-25")) {
			back.setEnabled(false);
			next.setEnabled(true);
			back.setImageResource(R.drawable.gk_left_disabled);
			next.setImageResource(R.drawable.gk_right);
		} else if (CommonUtilities.convertDate(val) == CommonUtilities
				.convertDate(getCurrentDate())) {
			back.setEnabled(true);
			next.setEnabled(false);
			back.setImageResource(R.drawable.gk_left);
			next.setImageResource(R.drawable.gk_right_disabled);
		} else {
			next.setEnabled(true);
			back.setEnabled(true);
			next.setImageResource(R.drawable.gk_right);
			back.setImageResource(R.drawable.gk_left);
		}
		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date date = null;
		try {
			date = parser.parse(val);
			String formatted_date = new SimpleDateFormat("MMM dd, yyyy")
					.format(date);
			_Log(CommonUtilities.logs.e, "formatted_date", "date= "
					+ formatted_date);
			current_date.setText(formatted_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (NetworkStatus.getInstance(GkUpdatesDatewise.this)
				.isConnectedToInternet()) {
			service_gkupdate = new CallAddrVolley(GkUpdatesDatewise.this,
					volleyParam, Request.Method.POST, GkUpdatedPostsURL,
					SERVICE_TYPE.GK_UPDATES, GkUpdatesDatewise.this);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);

			showLoading(GkUpdatesDatewise.this, "Loading...", null, false);

			service_gkupdate.execute();
		} else {
			// Same split as in the heading loader: existing rows stay with a small notice, and an
			// empty list gets the full-screen offline message.
			if (arrgkhandler.size() > 0) {
				noNetwork(parent);
			} else {
				parent.setVisibility(View.GONE);
				no_network.setVisibility(View.GONE);
				noNetwork.setVisibility(View.VISIBLE);

				image.setImageResource(R.drawable.nonetwork_img);
				title.setText("Oops!");
				message.setText("Please check your internet connection.");
				try_again.setText("Try Again");
			}
		}
	}

	/**
	 * Listens for the action string that onResume registers. On that broadcast it shows the small
	 * notice if rows exist; otherwise it stops the loader and shows the full offline layer.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(
					"Please check your internet connection.")) {
				// internet lost
				if (arrgkhandler.size() > 0) {
					CommonUtilities.noNetwork(parent);
				} else {
					hideLoading();
					parent.setVisibility(View.GONE);
					no_network.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);
				}
			}

		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		this.registerReceiver(receiver, new IntentFilter(
				"Please check your internet connection."));
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the call is wrapped to keep onPause from failing.
			this.unregisterReceiver(receiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		SimpleDateFormat formatter = null;
		switch (v.getId()) {
		case R.id.current_date:
			showDatePicker();
			break;
		case R.id.try_again:
			// Retry repeats the mode the screen was opened with. received_date is non-empty only
			// for "function" 1, and then the date currently selected is reloaded.
			if (received_date.length() > 0) {
				loadData(selected_date);
			}else if(headId.length()>0){
				getGkUpdatesbycat(headId);
			}
			break;
		case R.id.next_date:
			// Parses selected_date into calendar, adds a day and writes the result back; Calendar
			// carries over months and years, so the last day of a month moves to the first of the
			// next. If parsing fails, the previous calendar time is still shifted.
			String temp = selected_date;
			_Log(e, "date is", "date= " + temp);
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				calendar.setTime(formatter.parse(temp));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			temp = formatter.format(calendar.getTime());
			selected_date = temp;

			java.util.Date date = null;
			SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = parser.parse(temp);
				String formatted_date = new SimpleDateFormat("MMM dd, yyyy")
						.format(date);

				_Log(CommonUtilities.logs.e, "formatted_date", "date= "
						+ formatted_date);
				current_date.setText(formatted_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// loadData sets the label again and updates the arrow states for the new day.
			loadData(temp);
			break;

		case R.id.prev_date:
			String date1 = selected_date;
			_Log(e, "date", "date1= " + date1);
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				calendar.setTime(formatter.parse(date1));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Same as the next handler but one day back. The back arrow is disabled on the
			// earliest day, which keeps this from going below the picker's lower bound.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			date1 = formatter.format(calendar.getTime());
			selected_date = date1;
			java.util.Date date2 = null;
			SimpleDateFormat parser1 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date2 = parser1.parse(date1);
				String formatted_date = new SimpleDateFormat("MMM dd, yyyy")
						.format(date2);
				_Log(CommonUtilities.logs.e, "formatted_date", "date= "
						+ formatted_date);
				current_date.setText(formatted_date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			loadData(date1);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent in;
		switch (item.getItemId()) {
		// The toolbar up button behaves like the system back button, including the slide
		// animation.
		case android.R.id.home:
			this.onBackPressed();
			break;
		case R.id.action_home:
			in = new Intent(GkUpdatesDatewise.this, NewDashboard.class);
			// CLEAR_TOP with NEW_TASK returns to an existing dashboard instance and removes the
			// screens above it instead of stacking a new copy.
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			GkUpdatesDatewise.this.startActivity(in);
			GkUpdatesDatewise.this.overridePendingTransition(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates the menu that holds the action_home item handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* setting on click listener for inner items (Daily Post list) */
	@Override
	public void ItemClicked(View oldPostId, int position) {
		// Passes the row's id, date and heading title from arrgkhandler at the clicked position.
		// Heading rows are built in setResult without these values.
		Intent intent = new Intent(GkUpdatesDatewise.this, GkDailyPost.class);
		intent.putExtra("postId",arrgkhandler.get(position).getId());
		intent.putExtra("date",arrgkhandler.get(position).getDate());
		intent.putExtra("title",arrgkhandler.get(position).getHeadername());
		startActivity(intent);
	}

}
