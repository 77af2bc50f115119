/*
 * Shows a day's GK update stories, grouped under category headers, in a list, and lets the user
 * step one day back or forward or pick a date. onCreate wires the views and calls sendRequest,
 * which asks loadData for today. loadData sets the arrow states and the caption, then sends a
 * Volley request whose reply reaches setResult through getWebResponse. setResult flattens the JSON
 * into header and item rows in arrgkhandler and binds a new adapter; first_cal allows one fallback
 * to yesterday when the first day is empty. datedata holds the last requested date, which the
 * arrows and Try Again read, and a receiver registered from onResume to onPause shows the offline
 * panel.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.android.volley.Cache;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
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

/**
 * Acts as the listener for web replies, view clicks and adapter row clicks, so every callback
 * lands on this activity.
 */
public class GkUpdates extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener,GkUpdateAdapter.ClickListener{
	LinearLayout parent;
	RecyclerView gk_list;
	GkUpdateAdapter adapter;
	View list,noNetwork;
	CallAddrVolley service_gkupdate;
	/**
	 * Flat list of rows: one header row per category, followed by that category's items. Its size
	 * decides whether an error replaces the whole screen or only shows a notice.
	 */
	List<GkUpdatesHandler> arrgkhandler = new ArrayList<GkUpdatesHandler>();
	ImageView no_network,image;
	TextView try_again,title,message,date_txt;
	AlertDialog dialog;
	CustomTextviews no_item;
	TextView no_item_text,current_date;
	ImageButton next,back;
	String selected_date;
	/**
	 * Last date passed to loadData, in yyyy-MM-dd form. It is stored before any network check, so
	 * the arrows and retry step from it even when a load fails.
	 */
	String datedata;
	/**
	 * Shared calendar reused by both arrow handlers. Each handler resets it from datedata before
	 * adding a day.
	 */
	Calendar cal;
	RelativeLayout exam_alert_footer;
	int servite_hit=0;
	/**
	 * Stays true until a day loads or the one yesterday fallback has been used.
	 */
	Boolean first_cal = true;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_updates_list);
		cal = Calendar.getInstance();
		Toolbar toolbar = findViewById(R.id.gk_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(ContextCompat.getColor(GkUpdates.this,R.color.title_color));
		getSupportActionBar().setTitle("GK Updates - Top Stories");
		parent=(LinearLayout)findViewById(R.id.parent);
		date_txt = (TextView) findViewById(R.id.date_txt);
		date_txt.setOnClickListener(this);

		// Seeds the header label with today's date in "MMM dd, yyyy" form until a reply supplies
		// the stories' own date.
		SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");
		String d = f.format(new Date());

		date_txt.setText("Date : " + d);
		list=(View) findViewById(R.id.gk_list);
		no_network=(ImageView)findViewById(R.id.no_network);
		noNetwork=(View)findViewById(R.id.network_layer2);
		image=(ImageView)noNetwork.findViewById(R.id.image);
		try_again=(TextView) noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(GkUpdates.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
		title=(TextView)noNetwork.findViewById(R.id.title);
		message=(TextView)noNetwork.findViewById(R.id.message);
		try_again.setOnClickListener(this);
		next = (ImageButton) findViewById(R.id.next_date);
		back = (ImageButton) findViewById(R.id.prev_date);
		current_date = (TextView) findViewById(R.id.current_date);
		CommonUtilities.setTypeface(GkUpdates.this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

		// Adding zero days leaves cal at the current moment; the arrow handlers set its time again
		// before use.
		cal.add(Calendar.DATE,0);

		exam_alert_footer = (RelativeLayout) findViewById(R.id.exam_alert_footer);
		exam_alert_footer.setVisibility(View.GONE);
		no_item_text = (TextView) findViewById(R.id.no_item_text_new);
		// The list's built-in loader stays hidden because progress is shown through
		// CommonUtilities.showLoading.
		list.findViewById(R.id.custom_loading).setVisibility(View.GONE);
		gk_list=(RecyclerView) list.findViewById(R.id.common_list);
		no_item = (CustomTextviews) list.findViewById(R.id.no_item_text);
		no_item.setVisibility(View.GONE);

		next.setOnClickListener(this);
		back.setOnClickListener(this);
		current_date.setOnClickListener(this);
		// Initial load for today; the list is still empty here, so the sendRequest guard passes.
		sendRequest();
	}

	@Override
	public void onBackPressed() {
		// Finishes the activity and then applies a slide-out transition instead of the default
		// one.
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Loads only when the list is empty; with rows shown, "Try Again" retries the last requested date instead.
	 * Resetting first_cal re-arms the single fallback to yesterday.
	 */
	public void sendRequest(){
		if (arrgkhandler.size() == 0){
			first_cal = true;
			String c_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			loadData(c_date);
		}

	}

	/**
	 * Requests the "week" action for the category id stored in shared preferences. When offline,
	 * it reads Volley's cache entry for the same URL and parameters, decodes it as UTF-8 and
	 * passes it straight to setResult, bypassing getWebResponse.
	 */
	public void getGkUpdates(){
		Map<String,String> value = new HashMap<>();
		value.put("action","week");
		value.put("category_id",SharedPrefManager.getPrefVal(GkUpdates.this,"main_cat_id"));
		if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
			service_gkupdate=new CallAddrVolley(GkUpdates.this,value,1,CommonUtilities.getDomainTwoUrl(GkUpdates.this)+"/app/utils/gk-updates.php",CommonUtilities.SERVICE_TYPE.GK_UPDATES,this);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);
			CommonUtilities.showLoading(GkUpdates.this, "Loading...", null, false);
			service_gkupdate.execute();
		} else {

			String url = CommonUtilities.getDomainTwoUrl(GkUpdates.this) + "/app/utils/gk-updates.php";
			// The key is built from the same URL and map as the online request, so it matches the
			// entry that request stored.
			String cache_key = CallAddrVolley.generateCacheKeyWithParam(url, value);
			Cache.Entry entry = TCY.getmInstance().getRequestQueue().getCache().get(cache_key);
			if (entry != null) {
				CommonUtilities._Log(CommonUtilities.logs.e, "entry", "not null");
				try {
					String data = new String(entry.data, "UTF-8");
					setResult(data, CommonUtilities.SERVICE_TYPE.GK_UPDATES);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else {
				CommonUtilities._Log(CommonUtilities.logs.e, "entry", "null");
				// With rows already on screen, only a no-network notice is shown. With an empty
				// list, the full-screen offline panel replaces the content.
				if (arrgkhandler.size() > 0) {
					CommonUtilities.noNetwork(parent);
				}else {
					parent.setVisibility(View.GONE);
					no_network.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Oops!");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");
					no_item_text.setVisibility(View.GONE);

				}
			}

		}

	}

	/**
	 * Uses a fresh Calendar rather than the field, so "yesterday" is always relative to the
	 * device's current date, not to the date on screen.
	 */
	private String getYesterdayDateString() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return dateFormat.format(cal.getTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The broadcast action is the message text itself. Registration here is paired with
		// removal in onPause.
		registerReceiver(receiver,
				new IntentFilter("Please check your internet connection."));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered, so the failure is caught
		// and only printed.
		try{
			unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same split as the offline path: with rows, a notice over the list; without rows, the loading
	 * dialog and list are hidden and the offline panel is shown.
	 */
	BroadcastReceiver receiver= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
				if(arrgkhandler.size() > 0){
					CommonUtilities.noNetwork(parent);
				}else {
					CommonUtilities.hideLoading();
					gk_list.setVisibility(View.GONE);
					no_item.setVisibility(View.GONE);
					no_network.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Oops!");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");
					no_item_text.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
		parent.setVisibility(View.VISIBLE);
		CommonUtilities.hideLoading();
		if (result.toString().isEmpty()) {
			if (arrgkhandler.size() > 0) {
				gk_list.setVisibility(View.GONE);
			}
			parent.setVisibility(View.VISIBLE);
			CommonUtilities.hideLoading();
			noNetwork.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.nonetwork_img);
			try_again.setText("Retry");
			message.setText("Please try again.");
			title.setText("Something went wrong");
		}else{
			switch (type) {
				case GK_UPDATES:
					setResult(result,type);
					break;
			}
		}
	}

	/**
	 * Parses a reply of the form {success, message, gk_updates:[{id, title, gk_updates:[{id,
	 * title, date}]}]}. Any missing key throws and lands in the catch at the end.
	 */
	private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
		if(result=="problem"){
			CommonUtilities._Log(CommonUtilities.logs.e,"return"," return");
			return;
		}

		JSONObject obj;
		JSONArray updates;

		try {
			obj = new JSONObject(result);
			// Clearing before branching means a "no updates" reply also drops earlier rows, so
			// later error paths treat the screen as empty.
			arrgkhandler.clear();
			if(obj.getInt("success")==0){
				// Nothing for today on the first load: try yesterday once
				if(first_cal){
					CommonUtilities._Log(CommonUtilities.logs.e,"getYesterdayDate",getYesterdayDateString());
					first_cal = false;
					loadData(getYesterdayDateString());
				}else{
					parent.setVisibility(View.VISIBLE);
					CommonUtilities.hideLoading();
					noNetwork.setVisibility(View.GONE);
					no_item_text.setVisibility(View.VISIBLE);
					// API 24 added the flags overload of Html.fromHtml; older devices use the
					// single-argument form.
					if (Build.VERSION.SDK_INT >= 24) {
						no_item_text.setText("" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
					} else {
						no_item_text.setText("" + Html.fromHtml(obj.getString("message")));
					}
					// No stories means no story date to show, so the date label is hidden.
					date_txt.setVisibility(View.GONE);
					arrgkhandler.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}else {
				parent.setVisibility(View.VISIBLE);
				CommonUtilities.hideLoading();
				noNetwork.setVisibility(View.GONE);
				date_txt.setVisibility(View.VISIBLE);
				arrgkhandler.clear();
				// After any successful day, later empty days show the server message instead of
				// falling back to yesterday.
				first_cal = false;
				updates = obj.getJSONArray("gk_updates");
				// Flattening example: two categories with 3 and 2 items give 7 rows, with headers
				// at positions 0 and 4.
				for (int i = 0; i < updates.length(); i++) {
					JSONObject jsonObject=updates.getJSONObject(i);
					GKUpdateCategoryHeader gyho = new GKUpdateCategoryHeader();
					gyho.setId(jsonObject.getString("id"));
					gyho.setTitle(jsonObject.getString("title"));
					GkUpdatesHandler gkuh=new GkUpdatesHandler();
					gkuh.setHearderdataobject(gyho);
					arrgkhandler.add(gkuh);
					JSONArray items1=jsonObject.getJSONArray("gk_updates");
					for (int j = 0; j <items1.length(); j++) {
						JSONObject items_obj = items1.getJSONObject(j);
						GkUpdatesHandler gkhandeler = new GkUpdatesHandler();
						gkhandeler.setHeadername(jsonObject.getString("title"));
						gkhandeler.setId(items_obj.getString("id"));
						gkhandeler.setTitle(items_obj.getString("title"));
						gkhandeler.setDate(items_obj.getString("date"));
						// Set for each category's first item, so the label ends up with the date
						// of the last non-empty category.
						if (j == 0) {
							CommonUtilities._Log(CommonUtilities.logs.e, "val", "Date : " + items_obj.getString("date"));
							date_txt.setText("Date : " + items_obj.getString("date"));
						}
						arrgkhandler.add(gkhandeler);
					}
				}
				// A new adapter is built for every load instead of refreshing the existing one.
				adapter = new GkUpdateAdapter(GkUpdates.this, arrgkhandler);
				adapter.setClickListener(this);
				gk_list.setAdapter(adapter);
				gk_list.setVisibility(View.VISIBLE);
				noNetwork.setVisibility(View.GONE);
				no_item_text.setVisibility(View.GONE);
				gk_list.setLayoutManager(new LinearLayoutManager(GkUpdates.this));
				// The guard keeps repeated loads from stacking extra divider decorations on the
				// same RecyclerView.
				if (gk_list.getItemDecorationCount() == 0) {
					gk_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(GkUpdates.this, R.drawable.line), false, false));
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			// A parse failure hides the content and shows Retry. Rows added before the failure
			// remain in arrgkhandler.
			parent.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.nonetwork_img);
			try_again.setText("Retry");
			message.setText("Please try again.");
			title.setText("Something went wrong");
		}
	}


	public void showDatePicker(){
		// The picker opens on today. setMinDate and setMaxDate below limit it to the fixed
		// earliest date and now.
		DatePickerDialog date = new DatePickerDialog(GkUpdates.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				CommonUtilities._Log(CommonUtilities.logs.e,"cal","year= " + year + " month= " + day + " day= " + day);
				// Month is zero-based, so 1 is added. Both parts are zero-padded to build
				// yyyy-MM-dd; for example, month index 2 and day 7 give "03" and "07".
				String monthS = "" + (month + 1);
				if (monthS.length() != 2) {
					monthS = "0"+monthS;
				}
				String dayS = "" + day;
				if (dayS.length() != 2) {
					dayS = "0"+dayS;
				}
				String selectedDate = year + "-" + monthS + "-" + dayS;

				// A second guard beside setMaxDate: a date after CommonUtilities.getCurrDate()
				// only shows a dialog and loads nothing.
				if(CommonUtilities.convertDate(selectedDate)>CommonUtilities.getCurrDate()){
					CommonUtilities.showDialog(GkUpdates.this,"","Please select a date - on or before " + CommonUtilities.getCurrDate());
				}else{
					CommonUtilities._Log(CommonUtilities.logs.e,"Date dialog",selectedDate);
					selected_date = selectedDate;
					CommonUtilities._Log(CommonUtilities.logs.e,"gk updates","selected date= " + selected_date);
					loadData(selectedDate);
				}
			}
		},Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		date.getDatePicker().setMinDate(CommonUtilities.convertDate("2014-10-25"));
		date.getDatePicker().setMaxDate(new Date().getTime());
		date.show();
	}

	/**
	 * Central loader used by the first load, the fallback, the picker, the arrows and retry. It
	 * records datedata, sets the arrow states and caption, then requests the "dateWise" action.
	 */
	private void loadData(String date_key) {
		Map<String,String> values = new HashMap<>();
		exam_alert_footer.setVisibility(View.VISIBLE);
		values.put("action","dateWise");
		values.put("date",date_key);
		datedata=date_key;

		// Exact-day comparisons: the earliest date disables back, today disables next, and any
		// other day enables both.
		if(CommonUtilities.convertDate(date_key) ==CommonUtilities.convertDate("2014-10-25")){
			back.setEnabled(false);
			next.setEnabled(true);
			back.setImageResource(R.drawable.gk_left_disabled);
			next.setImageResource(R.drawable.gk_right);
		} else if(CommonUtilities.convertDate(date_key)== CommonUtilities.convertDate(CommonUtilities.getCurrentDate())){
			back.setEnabled(true);
			next.setEnabled(false);
			back.setImageResource(R.drawable.gk_left);
			next.setImageResource(R.drawable.gk_right_disabled);
		}else{
			next.setEnabled(true);
			back.setEnabled(true);
			next.setImageResource(R.drawable.gk_right);
			back.setImageResource(R.drawable.gk_left);

		}

		// Shows the requested day in "MMM dd, yyyy" form; a parse failure only leaves the old
		// caption in place.
		try {
			Date date_f = new SimpleDateFormat("yyyy-MM-dd").parse(date_key);
			SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
			String formatted_date = format.format(date_f);
			CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + formatted_date);
			current_date.setText(formatted_date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
			service_gkupdate=new CallAddrVolley(GkUpdates.this,values,1,CommonUtilities.getDomainTwoUrl(GkUpdates.this)+"/app/utils/gk-updates.php",CommonUtilities.SERVICE_TYPE.GK_UPDATES,this);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);
			CommonUtilities.showLoading(GkUpdates.this, "Loading...", null, false);
			service_gkupdate.execute();
		} else {
			// Unlike getGkUpdates, this path does not check the Volley cache and always shows the
			// full offline panel.
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.nonetwork_img);
			title.setText("Oops!");
			message.setText("Please check your internet connection.");
			try_again.setText("Try Again");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.date_txt:
				showDatePicker();
				break;
			case R.id.next_date:
				// Steps one day from the shown date, which loadData keeps in datedata (also after
				// the yesterday fallback).
				String date = datedata;
				CommonUtilities._Log(CommonUtilities.logs.e,"date is","date= " + date);
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try{
					// If datedata fails to parse, cal keeps its previous time and the step is
					// taken from there.
					cal.setTime(df.parse(date));
				} catch (Exception e) {
					CommonUtilities._Log(CommonUtilities.logs.e,"Exception","in date parsing 1");
				}
				// Calendar arithmetic handles rollover, so the last day of a month steps to the
				// first day of the next.
				cal.add(Calendar.DATE,+1);
				String selectedDate = df.format(cal.getTime());
				// loadData below stores this day in datedata, from which the next step continues.
				selected_date = selectedDate;
				// loadData sets the same caption again, so this early update only matters if
				// loadData's own parse fails.
				try {
					Date date_f = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
					SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
					String formatted_date = format.format(date_f);
					CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + formatted_date);
					current_date.setText(formatted_date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				loadData(selectedDate);
				break;
			case R.id.prev_date:
				String date1 = datedata;
				CommonUtilities._Log(CommonUtilities.logs.e,"date is","date1= " + date1);
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
				try{
					// Same rule as the next arrow: one day back from the shown date.
					cal.setTime(df2.parse(date1));
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtilities._Log(CommonUtilities.logs.e,"Exception","in date parsing 2");
				}
				// At the earliest date the back button is disabled by loadData, which keeps this
				// step from going past it.
				cal.add(Calendar.DATE, -1);
				String selectedDate1 = df2.format(cal.getTime());
				// loadData below stores this day in datedata, so repeated back presses keep
				// moving one day at a time.
				selected_date = selectedDate1;
				try {
					Date date_f = new SimpleDateFormat("yyyy-MM-dd").parse(selected_date);
					SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
					String formatted_date = format.format(date_f);
					CommonUtilities._Log(CommonUtilities.logs.e, "formatted_date", "date= " + formatted_date);
					current_date.setText(formatted_date);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				loadData(selectedDate1);
				break;
			case R.id.current_date:
				// Tapping the caption opens the same picker as the date label and the calendar
				// menu item.
				showDatePicker();
				break;

			case R.id.try_again:
				// With rows loaded this retries the last requested date; otherwise it reloads today.
				if (arrgkhandler.size() > 0) {
					loadData(datedata);
				} else {
					sendRequest();
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is returned for every item, including those handled here.
		switch (item.getItemId()) {
			case android.R.id.home:
				// onBackPressed already finishes with a slide transition; the transition is
				// applied again here.
				onBackPressed();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case R.id.action_calendar:
				showDatePicker();
				break;
			case R.id.action_home:
				Intent intent = new Intent(GkUpdates.this, NewDashboard.class);
				// CLEAR_TOP returns to an existing dashboard instance and removes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void ItemClicked(View v, int position) {
		Intent in = new Intent(GkUpdates.this,GkDailyPost.class);
		in.putExtra("postId",arrgkhandler.get(position).getId());
		in.putExtra("date",arrgkhandler.get(position).getDate());
		in.putExtra("title",arrgkhandler.get(position).getHeadername());
		startActivity(in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gk, menu);
		// Inflates the menu that holds the calendar and home actions handled in
		// onOptionsItemSelected.
		return super.onCreateOptionsMenu(menu);
	}
}
