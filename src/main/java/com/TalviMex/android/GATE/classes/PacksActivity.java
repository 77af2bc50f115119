/*
 * Shows the pack choices for one exam group or category and lets the user pick a monthly plan to
 * buy. onCreate binds the views and calls getPacks, which posts the ids to the category_packs
 * service when online or shows a no-network layer otherwise. getWebResponse parses the reply into
 * a pack summary, a monthly plan grid, special-pack pager tabs and a wrapped row of category tags.
 * A grid tap merges the chosen plan into the selection list kept as JSON in shared preferences
 * under "selectedPacks" and opens BuyPacksWalletWork. onResume reads that list back, so selections
 * made on later screens are seen here again.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.PlansMonthlyGridAdapter;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.fragments.SpecialPackFragment;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.MonthlyHandler;
import com.TalviMex.android.GATE.model.MyProductsCatTagHandler;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.model.PackHandler;
import com.TalviMex.android.GATE.model.SpecialPackNameHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for its buttons, the grid's item listener,
 * the page listener of the special-pack pager and the callback that receives the web response.
 */
public class PacksActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnWebServiceResult, ViewPager.OnPageChangeListener {

	// Views from the XML layout
	public static RelativeLayout parent;
	ImageView no_network;
	View noNetwork;
	TextView try_again;
	ImageView image;
	TextView title;
	TextView message;
	LinearLayout upper_layout;
	TextView no_item_text;
	
	// User defined classes, used to provide data
	List<MyProductsCatTagHandler> tagModels;
	/**
	 * The user's chosen plans, at most one per group_id; it is written to the "selectedPacks"
	 * preference on each grid tap and re-read from it on each resume.
	 */
	List<OrderHandler> mModels;
	List<PackHandler> packList;
	List<MonthlyHandler> monthlyList;
	/**
	 * Parallel to the pager pages: entry i supplies the arguments for page i in setUpViewPager and
	 * onPageSelected.
	 */
	List<SpecialPackNameHandler> specialPackList;
	String group_name;
	String cat_name;
	String group_id,category_id;
	/**
	 * Kept as a field so the JSON error path can send the same request parameters along with the
	 * error report.
	 */
	FormBody.Builder form;
	DBHelper dbHelper;
	GridView plansGridview;
	LinearLayout part1,part2,part3;
	TextView part1Tv1,part2Tv1,part3Tv1;
	TextView part1Tv2,part2Tv2,part3Tv2;
	TextView allPacks;
	LinearLayout monthly_packs_data,special_packs_data;
	LinearLayout monthlyPacks,specialPacks;
	/**
	 * Static fields hold the views of the most recently created instance of this activity.
	 */
	public static View monthlyPacksView,specialPacksView;
	TabLayout tabLayout;
	ViewPager mViewPager;
	TextView no_text;

	// User defined classes, used to set adapter data
	PlansMonthlyGridAdapter monthlyAdapter;
	/**
	 * Rebuilt on each successful response; onPageSelected reads fragments from it by page index.
	 */
	TestsNew.ViewPagerAdapter mAdapter;
	/**
	 * Static like parent; it is hidden when offline with no plans loaded, or when the response has
	 * an empty categories array.
	 */
	public static LinearLayout bottom;

	// User defined data of linear layout class to add views.
	LinearLayout tagViews;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting of actionbar and option menu
		setContentView(R.layout.packs);
		Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(ContextCompat.getColor(PacksActivity.this, R.color.white));

		// Initialize of ui objects
		dbHelper = CommonUtilities.getDBObject(PacksActivity.this);
		no_item_text = (TextView) findViewById(R.id.no_item_text);
		tagViews = (LinearLayout) findViewById(R.id.tagviews);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		mModels = new ArrayList<OrderHandler>();
		packList = new ArrayList<PackHandler>();
		tagModels = new ArrayList<MyProductsCatTagHandler>();
		monthlyList = new ArrayList<MonthlyHandler>();
		specialPackList = new ArrayList<SpecialPackNameHandler>();
		plansGridview = (GridView) findViewById(R.id.plans_grid);

		// Get group id, category id and category_name from intent.
		if(getIntent().getExtras().containsKey("group_id"))
			group_id = getIntent().getExtras().getString("group_id");
		else group_id = "";
		// With a category_id the title comes from category_name; otherwise category_id is sent as
		// an empty string and the title comes from group_name, so the intent must carry extras or
		// getExtras() is null here.
		if(getIntent().getExtras().containsKey("category_id")) {
			category_id = getIntent().getStringExtra("category_id");
			cat_name = getIntent().getStringExtra("category_name");
			CommonUtilities._Log(CommonUtilities.logs.e, "category_id", category_id);
		}
		else {
			category_id = "";
			cat_name = getIntent().getExtras().getString("group_name");
		}

		// Sets category name as title to toolbar
		CommonUtilities._Log(CommonUtilities.logs.e, "catname", "catname= " + cat_name);
		setTitle(cat_name);

		// Initialize ui objects
		parent = (RelativeLayout) findViewById(R.id.parent);
		no_network = (ImageView) findViewById(R.id.no_network);
		noNetwork = findViewById(R.id.network_layer);
		image = (ImageView) noNetwork.findViewById(R.id.image);
		try_again = (TextView) noNetwork.findViewById(R.id.try_again);
		CommonUtilities.setTypeface(PacksActivity.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
		title = (TextView) noNetwork.findViewById(R.id.title);
		message = (TextView) noNetwork.findViewById(R.id.message);
		try_again.setOnClickListener(this);
		upper_layout = (LinearLayout) findViewById(R.id.upper_layout);
		// Stays invisible until a successful response sets it visible, so a failed or empty load
		// never shows a half-filled header.
		upper_layout.setVisibility(View.INVISIBLE);
		monthly_packs_data = (LinearLayout) findViewById(R.id.monthly_packs_data);
		special_packs_data = (LinearLayout) findViewById(R.id.special_packs_data);
		tabLayout = (TabLayout) findViewById(R.id.special_packs_tab);
		mViewPager = (ViewPager) findViewById(R.id.special_pack_viewpager);
		// Page changes drive loading of each special pack's data, so the listener must be attached
		// before setUpViewPager sets the adapter.
		mViewPager.addOnPageChangeListener(PacksActivity.this);
		no_text = (TextView) findViewById(R.id.no_text);
		part1 = (LinearLayout) findViewById(R.id.part1);
		part2 = (LinearLayout) findViewById(R.id.part2);
		part3 = (LinearLayout) findViewById(R.id.part3);
		part1Tv1 = (TextView) findViewById(R.id.part1Tv1);
		part1Tv2 = (TextView) findViewById(R.id.part1Tv2);
		part2Tv1 = (TextView) findViewById(R.id.part2Tv1);
		part2Tv2 = (TextView) findViewById(R.id.part2Tv2);
		part3Tv1 = (TextView) findViewById(R.id.part3Tv1);
		part3Tv2 = (TextView) findViewById(R.id.part3Tv2);
		allPacks = (TextView) findViewById(R.id.all_packs);
		specialPacks = (LinearLayout) findViewById(R.id.special_packs);
		monthlyPacks = (LinearLayout) findViewById(R.id.monthly_packs);
		specialPacksView = findViewById(R.id.special_packs_view);
		monthlyPacksView = findViewById(R.id.monthly_packs_view);
		monthlyPacks.setOnClickListener(PacksActivity.this);
		specialPacks.setOnClickListener(PacksActivity.this);

		// Sets click listener to text view
		allPacks.setOnClickListener(this);

		// Makes special pack data layout gone.
		special_packs_data.setVisibility(View.GONE);

		// Gets pack details
		getPacks();
	}

	// Broadcast receiver which shows the no network state when the connection is lost.
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The broadcast action is this same message text, matching the IntentFilter registered
			// in onResume.
			if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
				if (mModels.size() > 0) {
					CommonUtilities.noNetwork(parent);
				} else {
					parent.setVisibility(View.GONE);
					CommonUtilities.hideLoading();
					no_network.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					title.setText("Oops!");
					message.setText("Please check your internet connection.");
					try_again.setText("Try Again");
				}
			}
		}
	};

	// Registers the network receiver and reloads the selected pack list
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		CommonUtilities._Log(CommonUtilities.logs.e, "onResume activity", "called");
		// Registered here and unregistered in onPause, so the no-network layer only reacts while
		// the activity is in front.
		registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<List<OrderHandler>>(){}.getType();
			String json = SharedPrefManager.getPrefVal(PacksActivity.this, "selectedPacks");
			// A missing or unparsable value gives null or throws; in both cases mModels keeps its
			// current list.
			if(gson.fromJson(json, type) != null) {
				mModels = gson.fromJson(json, type);
				CommonUtilities._Log(CommonUtilities.logs.e, "Size of selected", mModels.size() + " activity");
			}
		}catch(Exception e) {
			CommonUtilities._Log(CommonUtilities.logs.e, "Exception in resume ", "activity called");
		}
		super.onResume();
	}

	// Checks whether internet connectivity is available or not.
	// If available gets pack details, else shows no network ui.
	private void getPacks() {

		// Online, the four form fields are posted and the answer comes back through getWebResponse
		// as GET_PACKS; all content layers are hidden and a blocking loader is shown until then.
		if(NetworkStatus.getInstance(PacksActivity.this).isConnectedToInternet()) {
			form = new FormBody.Builder();
			form.add("user_id", SharedPrefManager.getPrefVal(PacksActivity.this, "user_id"));
			form.add("group_id", group_id);
			form.add("category_id", category_id);
			form.add("currency_type", SharedPrefManager.getIntPrefVal(PacksActivity.this, "currency_type") + "");
			CommonUtilities._Log(CommonUtilities.logs.e, "params", "params= " + group_id + " category_id= " + category_id);
			CallAddr addr = new CallAddr(PacksActivity.this, CommonUtilities.getDomainOneUrl(PacksActivity.this) + "/app/exam_prep_app_upgraded/exam_prep.php/category_packs", form, CommonUtilities.SERVICE_TYPE.GET_PACKS, PacksActivity.this);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			noNetwork.setVisibility(View.GONE);
			no_item_text.setVisibility(View.GONE);
			CommonUtilities.showLoading(PacksActivity.this, "Loading...", null, false);
			addr.execute();
		} else {
			// With plans already loaded the content stays and only the shared noNetwork helper is
			// called; with none, the full-screen layer replaces the content and try_again re-runs
			// this method.
			if (monthlyList.size() > 0) {
				CommonUtilities.noNetwork(parent);
			} else {
				bottom.setVisibility(View.GONE);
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

	// Unregisters the network receiver when the activity pauses.
	@Override
	protected void onPause() {
	super.onPause();

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the call is wrapped.
			unregisterReceiver(receiver);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Method which creates action bar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return true;
	}

	// Method which executes corresponding instructions related to selected action button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch(item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				break;
			}
			case R.id.action_home: {
				Intent intent = new Intent(PacksActivity.this, NewDashboard.class);
				// CLEAR_TOP removes the activities above an existing dashboard instead of stacking
				// a new one on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						break;
			}
		}

		// Both handled items still fall through to the superclass, which returns its own result.
		return super.onOptionsItemSelected(item);
	}

	// Instructions which gets executed based on performed click on ui elements
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.all_packs:
				// Sets ITEM_COUNT to the full number of monthly plans and hides the link, then
				// refreshes the grid so the adapter reads the new count.
				monthlyAdapter.ITEM_COUNT = monthlyList.size();
				allPacks.setVisibility(View.GONE);
				monthlyAdapter.notifyDataSetChanged();
				break;
			case R.id.try_again:
				getPacks();
				break;
			case R.id.monthly_packs:
				monthly_packs_data.setVisibility(View.VISIBLE);
				special_packs_data.setVisibility(View.GONE);
				// The two tab headers swap colours: the shown section's header is white, the other
				// light grey.
				specialPacks.setBackgroundColor(Color.parseColor("#f2f2f2"));
				monthlyPacks.setBackgroundColor(Color.WHITE);
				break;
			case R.id.special_packs:
				monthly_packs_data.setVisibility(View.GONE);
				special_packs_data.setVisibility(View.VISIBLE);
				monthlyPacks.setBackgroundColor(Color.parseColor("#f2f2f2"));
				specialPacks.setBackgroundColor(Color.WHITE);
				break;

			default:
				break;
		}
	}

	// Instructions which gets executed on item click in grid view.
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		int flag = 0;
		
		for (int i=0; i< mModels.size(); i++){

			// Matching on group_id (case-insensitive) makes a new plan replace the earlier pick
			// for the same group instead of adding a second entry.
			if (mModels.get(i).getGroup_id().equalsIgnoreCase(monthlyList.get(position).getGroup_id())) {
				mModels.get(i).setMonth(monthlyList.get(position).getMonths());
				mModels.get(i).setName(monthlyList.get(position).getPack_name());
				mModels.get(i).setDdate(monthlyList.get(position).getPack_date());
				// The price string must hold a plain integer; a value such as "499.00" makes
				// parseInt throw NumberFormatException.
				mModels.get(i).setPrice(Integer.parseInt(monthlyList.get(position).getPrice()));
				mModels.get(i).setId(monthlyList.get(position).getProduct_id());
				mModels.get(i).setGroup_id(monthlyList.get(position).getGroup_id());
				flag = 1;
				break;
			}			
		}
		
		if (flag == 0 ) {
			
			OrderHandler orderHandler = new OrderHandler();
			orderHandler.setName(monthlyList.get(position).getPack_name());
			orderHandler.setDdate(monthlyList.get(position).getPack_date());
			orderHandler.setPrice(Integer.parseInt(monthlyList.get(position).getPrice()));
			orderHandler.setId(monthlyList.get(position).getProduct_id());
			orderHandler.setGroup_id(monthlyList.get(position).getGroup_id());
			orderHandler.setMonth(monthlyList.get(position).getMonths());
			mModels.add(orderHandler);

		}
		
		Gson gson = new Gson();
		String json = gson.toJson(mModels);
		// The whole list is saved before the next screen starts, so the purchase screen and the
		// next onResume here see the same selection.
		SharedPrefManager.setPrefVal(PacksActivity.this, "selectedPacks", json);
		startActivity(new Intent(PacksActivity.this, BuyPacksWalletWork.class));
	}

	// Method which gets web response as string and sets data to corresponding ui elements.
	@Override
	public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service) {
		// All four lists are cleared first, so each response replaces the previous data rather
		// than adding to it.
		specialPackList.clear();
		monthlyList.clear();
		packList.clear();
		tagModels.clear();
		parent.setVisibility(View.VISIBLE);
		no_network.setVisibility(View.GONE);
		noNetwork.setVisibility(View.GONE);

		switch (service) {
		
			case GET_PACKS:
									
				// An empty body is treated as a failed call and shows the retry layer; try_again
				// then calls getPacks again.
				if (output.toString().isEmpty()) {
					parent.setVisibility(View.GONE);
					noNetwork.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.nonetwork_img);
					try_again.setText("Retry");
					message.setText("Please try again.");
					title.setText("Something went wrong");
				} else {

					try {
						noNetwork.setVisibility(View.GONE);
						JSONObject jobj = new JSONObject(output);

						// Only success 1 fills the lists; any other value shows the server's
						// message both as a snackbar and in no_item_text.
						if (jobj.getInt("success") == 1) {

							JSONArray packArray, monthlyArray, specialArray;
							packArray = jobj.getJSONArray("pack_details");

							for (int i=0; i<packArray.length(); i++) {

								PackHandler handler = new PackHandler();
								JSONObject object = packArray.getJSONObject(i);
								handler.setName(object.getString("name"));
								handler.setTest_count(object.getString("test_count"));
								packList.add(handler);

							}

							monthlyArray = jobj.getJSONArray("monthly_packs");

							for (int i = 0; i < monthlyArray.length(); i++) {
								
								MonthlyHandler mhandler = new MonthlyHandler();
								JSONObject object = monthlyArray.getJSONObject(i);
								mhandler.setGroup_id(object.getString("group_id"));
								mhandler.setMonths(object.getString("months"));
								mhandler.setPrice(object.getString("price"));
								mhandler.setProduct_id(object.getString("product_id"));
								mhandler.setPack_date(object.getString("pack_date"));
								mhandler.setPack_name(object.getString("name"));
								String strDesc = object.getString("desc");
								// Drops the first character of desc and upper-cases the second,
								// e.g. "-basic plan" becomes "Basic plan"; a desc shorter than two
								// characters is kept as it is.
								if (strDesc.length() > 1)
									strDesc = strDesc.substring(1,2).toUpperCase()+strDesc.substring(2);
								mhandler.setDesc(strDesc);
								monthlyList.add(mhandler);

							}

							// With no monthly plans the monthly header is removed and the special
							// section is shown with its header made non-clickable, since it is the
							// only choice left.
							if (monthlyArray.length() == 0) {

								
								monthlyList.clear();
								monthly_packs_data.setVisibility(View.GONE);
								monthlyPacks.setVisibility(View.GONE);
								special_packs_data.setVisibility(View.VISIBLE);
								specialPacks.setBackgroundColor(Color.WHITE);
								specialPacks.setClickable(false);
								
							}

							specialArray = jobj.getJSONArray("special_packs");

							for (int i=0; i < specialArray.length(); i++) {
								
								SpecialPackNameHandler specialPack = new SpecialPackNameHandler();
								JSONObject object = specialArray.getJSONObject(i);
								specialPack.setName(object.getString("name"));
								specialPack.setDescription(object.getString("description"));
								specialPack.setGroup_id(object.getString("group_id"));
								specialPack.setPack_cat("" + object.getInt("pack_cat"));
								specialPackList.add(specialPack);
								
							}

							// The same in reverse: without special packs the monthly section stays
							// shown as the only one.
							if (specialArray.length() == 0) {
								
								specialPackList.clear();
								special_packs_data.setVisibility(View.GONE);
								specialPacks.setVisibility(View.GONE);
								monthly_packs_data.setVisibility(View.VISIBLE);
								monthlyPacks.setBackgroundColor(Color.WHITE);
								monthlyPacks.setClickable(false);
								
							}

							// One or two plans get exactly that many columns; three or more keep
							// the column count from the layout.
							if(monthlyList.size() == 1)
								plansGridview.setNumColumns(1);
							else if(monthlyList.size() == 2)
								plansGridview.setNumColumns(2);

							upper_layout.setVisibility(View.VISIBLE);

							//Adding packs data to plans grid
							monthlyAdapter = new PlansMonthlyGridAdapter(PacksActivity.this, monthlyList);
							plansGridview.setAdapter(monthlyAdapter);
							plansGridview.setOnItemClickListener(PacksActivity.this);
							allPacks.setVisibility(View.VISIBLE);

							// Under three plans the grid gets the full count right away, so the
							// all-packs link does not change what is shown.
							if (monthlyList.size() < 3) {

								try {
									monthlyAdapter.ITEM_COUNT = monthlyList.size();
								}catch (Exception e) {}

							}

							// checkToShow may hide allPacks based on the pack summary count; once
							// it is hidden the grid also gets the full plan count, since the link
							// can no longer be pressed to show the rest.
							checkToShow();
							if (allPacks.getVisibility() != View.VISIBLE)
								monthlyAdapter.ITEM_COUNT = monthlyList.size();

							// Tabs are built from the pager's page titles, so the pager must be
							// set up before setupWithViewPager and before initTabsName styles the
							// tabs.
							setUpViewPager(mViewPager);
							tabLayout.setupWithViewPager(mViewPager);
							initTabsName(0);

						} else {

							// From API 24 fromHtml needs a mode flag; older devices use the
							// one-argument form. Appending an empty string turns the styled result
							// into plain text.
							if(Build.VERSION.SDK_INT >= 24)
								CommonUtilities.showSnack(parent, Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
							else
								CommonUtilities.showSnack(parent, Html.fromHtml(jobj.getString("message")) + "");

							parent.setVisibility(View.GONE);
							no_item_text.setVisibility(View.VISIBLE);
							if(Build.VERSION.SDK_INT >= 24)
								no_item_text.setText(Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
							else
								no_item_text.setText(Html.fromHtml(jobj.getString("message")) + "");

						}

						// Categories are read whether or not success was 1, so the tag row can
						// appear even when no packs were found.
						if (jobj.has("categories")) {

							JSONArray jsonArray = jobj.getJSONArray("categories");

							if(jsonArray.length() == 0) {

								bottom.setVisibility(View.GONE);
								// An empty categories array hides the bottom bar and ends the
								// method before any tag is built.
								return;

							} else
								bottom.setVisibility(View.VISIBLE);

							tagViews.removeAllViews();
							LinearLayout layoutNew = new LinearLayout(this);
							layoutNew.setOrientation(LinearLayout.HORIZONTAL);
							layoutNew.setBackgroundColor(Color.WHITE);
							layoutNew.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							// removeAllViews has just emptied tagViews, so this check always
							// passes and the first row is always added.
							if (tagViews.getChildCount() <= 0) {
								tagViews.addView(layoutNew);
							}

							LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							mlp.setMargins(5, 5, 5, 5);

							WindowManager wm = getWindowManager();
							Point size = new Point();
							int width;
							// The available width is the full display width in pixels, read with
							// getSize from API 13 and with DisplayMetrics before that.
							if (Build.VERSION.SDK_INT >= 13) {
								wm.getDefaultDisplay().getSize(size);
								width = size.x;
							} else {
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								width = dm.widthPixels;
							}
							try {

								// Each category becomes one tag, placed by trying the existing
								// rows in order and taking the first with room for it.
								for (int j = 0; j < jsonArray.length(); j++) {

									JSONObject object = jsonArray.getJSONObject(j);
									MyProductsCatTagHandler model = new MyProductsCatTagHandler();
									model.setName(object.getString("category_name"));
									model.setId(object.getString("cat_id"));
									tagModels.add(model);

									final String name = object.getString("category_name");
									object.getString("cat_id");

									// tagViews can gain a row inside this loop; the break after
									// each add stops the loop from going on into the row just
									// created.
									for (int i = 0; i < tagViews.getChildCount(); i++) {
										LinearLayout ll = (LinearLayout) tagViews.getChildAt(i);
										final TextView tv = new TextView(this);
										CommonUtilities.setTypeface(PacksActivity.this, tv, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
										tv.setText(name);
										tv.setLayoutParams(mlp);
										tv.setPadding(10, 5, 10, 5);
										tv.setTextColor(Color.parseColor("#444444"));
										tv.setBackgroundResource(R.drawable.tags_bg);

										// A measure spec of 0 is UNSPECIFIED, so both views report
										// their natural content width.
										ll.measure(0, 0);
										tv.measure(0, 0);
										int width1 = ll.getMeasuredWidth();
										// k is the space left in the row; e.g. a width of 1080 px
										// and a row measuring 900 px leave k = 180, so a tag 200
										// px wide skips this row.
										int k = width - width1;
										try {
											// A tag joins this row only while the free width k is
											// at least the tag's own width.
											if ((k) >= tv.getMeasuredWidth()) {
												try {
													ll.addView(tv);
													ll.invalidate();
													break;
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												if (i == tagViews.getChildCount() - 1) {
													// Only the last row can start a new row
													if (k >= tv.getMeasuredWidth()) {
														continue;
													}

													// Reached only when no row fits the tag: a new
													// horizontal row holding it is appended below the
													// others.
													LinearLayout layout = new LinearLayout(this);
													layout.setOrientation(LinearLayout.HORIZONTAL);
													try {
														layout.setLayoutParams(new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
														layout.addView(tv);
														tagViews.addView(layout);
														layout.invalidate();
														break;
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							// Forces one redraw of the tag area after all rows are filled.
							tagViews.invalidate();

						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Only JSON errors send a report with the request form and the raw output;
						// other exceptions just show the generic error text.
						CommonUtilities.sendErrorReport(PacksActivity.this, service, form, output, e);
						parent.setVisibility(View.GONE);
						no_item_text.setVisibility(View.VISIBLE);
						no_item_text.setText("An error occurred! Please try again.");
					} catch (Exception e) {
						e.printStackTrace();
						parent.setVisibility(View.GONE);
						no_item_text.setVisibility(View.VISIBLE);
						no_item_text.setText("An error occurred! Please try again.");
					}
				}

		}

	}

	// Based on pack list size it sets data to their corresponding text views.
	private void checkToShow() {

		// Fills up to three summary slots; with more than three packs the first three are shown
		// and allPacks stays visible.
		if (packList.size() >= 3) {
			
			part1Tv1.setText(packList.get(0).getTest_count());
			part1Tv2.setText(packList.get(0).getName());
			part2Tv1.setText(packList.get(1).getTest_count());
			part2Tv2.setText(packList.get(1).getName());
			part3Tv1.setText(packList.get(2).getTest_count());
			part3Tv2.setText(packList.get(2).getName());
			if (packList.size() == 3)
				allPacks.setVisibility(View.GONE);
			
		} else if (packList.size() < 3) {
			
			if (packList.size() == 2) {
				
				// Unused slots are hidden right to left, leaving part1 as the last one shown
				// before all three hide at zero packs.
				part3.setVisibility(View.GONE);
				part1Tv1.setText(packList.get(0).getTest_count());
				part1Tv2.setText(packList.get(0).getName());
				part2Tv1.setText(packList.get(1).getTest_count());
				part2Tv2.setText(packList.get(1).getName());
				allPacks.setVisibility(View.GONE);
				
			} else if (packList.size() == 1) {
				
				part2.setVisibility(View.GONE);
				part3.setVisibility(View.GONE);
				part1Tv1.setText(packList.get(0).getTest_count());
				part1Tv2.setText(packList.get(0).getName());
				allPacks.setVisibility(View.GONE);
				
			} else if (packList.size() == 0) {
				
				part1.setVisibility(View.GONE);
				part2.setVisibility(View.GONE);
				part3.setVisibility(View.GONE);
				allPacks.setVisibility(View.GONE);
			}			
		}
	}

	// Instructions which sets data to corresponding ui elements.
	private void setUpViewPager(ViewPager viewPager) {
		
		// One SpecialPackFragment per special pack, titled with its name, so page index i maps to
		// specialPackList entry i.
		mAdapter = new TestsNew.ViewPagerAdapter(getSupportFragmentManager());
		
		for (int i = 0; i < specialPackList.size(); i++) {
			
			mAdapter.addFragment(new SpecialPackFragment(), specialPackList.get(i).getName());	
			
		}

		// A single tab is fixed in place and its selection indicator is given zero height.
		if(mAdapter.getCount() == 1) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setSelectedTabIndicatorHeight(0);
		}
		
		viewPager.setAdapter(mAdapter);

		// The first page's data is loaded here directly; onPageSelected does the same for pages
		// the user moves to later.
		if (mAdapter.getCount() > 0) {

			Bundle args = new Bundle();
			args.putString("pack_cat", specialPackList.get(0).getPack_cat());
			args.putString("group_id", specialPackList.get(0).getGroup_id());
			args.putString("desc", specialPackList.get(0).getDescription());
			CommonUtilities._Log(CommonUtilities.logs.e, "vals", "pack_cat= " + specialPackList.get(0).getPack_cat() + " groupid= " + specialPackList.get(0).getGroup_id() + " desc= " + specialPackList.get(0).getDescription());
			
			if (mAdapter.getItem(0) != null)
				mAdapter.getItem(0).setArguments(args);
			
			// Keeps up to 20 pages on each side of the current one in memory, so fragments that
			// have loaded stay alive when swiping between tabs.
			mViewPager.setOffscreenPageLimit(20);
			((SpecialPackFragment) mAdapter.getItem(0)).getSpecialPack(PacksActivity.this,specialPackList.get(0).getPack_cat(),specialPackList.get(0).getGroup_id(),specialPackList.get(0).getDescription());
			
		}
	}

	// Method which sets ui data to corresponding tab.
	private void initTabsName(int pos) {
		
		// Each tab gets an inflated custom view carrying its original title text in the CALLIBRI
		// typeface; onPageSelected later restyles these same views.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			
			TabLayout.Tab tabOne = tabLayout.getTabAt(i);
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(PacksActivity.this).inflate(R.layout.packs_custom_tab, tabLayout, false);
			TextView tabTV = (TextView) layout.findViewById(R.id.tab_title);
			tabTV.setTypeface(CommonUtilities.getTypeface(PacksActivity.this, CommonUtilities.TYPE_FACE.CALLIBRI));
			tabTV.setText(tabOne.getText());
			tabOne.setCustomView(layout);
			
		}
		
		// With no special packs there are no tabs and nothing to highlight; otherwise tab 0 gets
		// the selected background and white text.
		TabLayout.Tab tab1 = tabLayout.getTabAt(0);
		if (tab1 == null)
			return;
		View v = tab1.getCustomView();
		TextView tv = (TextView) v.findViewById(R.id.tab_title);
		LinearLayout mainLL = (LinearLayout) v.findViewById(R.id.tab_container);
		mainLL.setBackgroundResource(R.drawable.packs_tab_bg);
		tv.setTextColor(Color.WHITE);
		tab1.setCustomView(v);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	// Based on pager position executes required instruction related to item at that position.
	@SuppressWarnings("unchecked")
	@Override
	public void onPageSelected(int position) {
		
		// The selected pack's data is requested from its fragment; with no special packs this step
		// is skipped.
		if(specialPackList.size() != 0){
			Bundle args = new Bundle();
			args.putString("pack_cat", specialPackList.get(position).getPack_cat());
			args.putString("group_id", specialPackList.get(position).getGroup_id());
			args.putString("desc", specialPackList.get(position).getDescription());
			CommonUtilities._Log(CommonUtilities.logs.e, "page selected", "pack_cat= " + specialPackList.get(position).getPack_cat() + " groupid= " + specialPackList.get(0).getGroup_id() + " desc= " + specialPackList.get(position).getDescription());
			CommonUtilities._Log(CommonUtilities.logs.e, "onPageSelected", position + "");
			if (mAdapter.getItem(position) != null) {
				CommonUtilities._Log(CommonUtilities.logs.e, "onPageSelected", " if " + position);
				((SpecialPackFragment) mAdapter.getItem(position)).getSpecialPack(PacksActivity.this,specialPackList.get(position).getPack_cat(),specialPackList.get(position).getGroup_id(),specialPackList.get(position).getDescription());
			}
		}
		
		// The selected tab gets the filled background with white text, every other tab the white
		// background with blue text, using the custom views that initTabsName set.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			
			if (i == position) {

				TabLayout.Tab tab1 = tabLayout.getTabAt(i);
				View v = tab1.getCustomView();
				TextView tv = (TextView) v.findViewById(R.id.tab_title);
				LinearLayout mainLL = (LinearLayout) v.findViewById(R.id.tab_container);
				mainLL.setBackgroundResource(R.drawable.packs_tab_bg);
				mainLL.setPadding(5, 0, 0, 0);
				tv.setTextColor(Color.WHITE);
				tab1.setCustomView(v);
				
			} else {
				
				TabLayout.Tab tab1 = tabLayout.getTabAt(i);
				View v = tab1.getCustomView();
				TextView tv = (TextView) v.findViewById(R.id.tab_title);
				LinearLayout mainLL = (LinearLayout) v.findViewById(R.id.tab_container);
				mainLL.setBackgroundResource(R.drawable.packs_tab_bg_white);
				mainLL.setPadding(5, 0, 0, 0);
				tv.setTextColor(Color.parseColor("#507AC4"));
				tab1.setCustomView(v);
			}
			
		}
	}
}
