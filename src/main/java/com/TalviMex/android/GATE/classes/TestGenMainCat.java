/*
 * Runs a test generator screen that hosts a GenNewTest fragment in R.id.container and, when
 * started without a "Jsonstring" extra, loads a category list from the server to pick from.
 * getCatTree posts the saved "cat_id" as a MAIN_CAT request, and getWebResponse fills maincatlist
 * from the reply. Tapping a row posts that row's id as a SUB_CAT request, and the reply JSON is
 * passed to a fresh GenNewTest. The static service_hit records which request ran last, so the
 * connectivity broadcast receiver can pick the matching offline view. Back presses step
 * GenNewTest's pager back one page before finishing.
 */
package com.TalviMex.android.GATE.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.fragments.GenNewTest;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.Xml_Item_Data;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through OnWebServiceResult and handles clicks on both retry views
 * through View.OnClickListener.
 */
public class TestGenMainCat extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    /**
     * Static, so code outside this activity can reach it; onDestroy clears it only when it still
     * holds this instance's toolbar.
     */
    public static Toolbar toolbar;
    FrameLayout parent;
    ImageView no_network;
    TextView message;
    TextView try_again;
    View noNetwork;
    ImageView image;
    TextView title;
    ListView maincatlist;
    /**
     * Parallel to the adapter's rows: the row at position pos is looked up here to get the
     * category id to send.
     */
    ArrayList<Xml_Item_Data> arrlist;
    ArrayList<String> maincatname;
    /**
     * Shared by both requests and rebuilt by each one, so an error report sends whatever form the
     * most recent request built.
     */
    FormBody.Builder params;
    FragmentManager fragmentManager;
    /**
     * 1 means a sub-category request, 2 means the main category request; the receiver also handles
     * 3, which nothing in this class sets.
     */
    public static int service_hit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testgenmaincat);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Test Generator");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

        parent = findViewById(R.id.mRoot);

        maincatname = new ArrayList<>();

        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);

        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        try_again.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();

        // With a "Jsonstring" extra the fragment gets that JSON directly, and no list is set up or
        // fetched.
        if (getIntent().getExtras().containsKey("Jsonstring")){
            Bundle b = new Bundle();

            Fragment fragment2 = new GenNewTest();
            b.putString("Jsonstring", getIntent().getExtras().getString("Jsonstring"));
            fragment2.setArguments(b);

            fragmentManager.beginTransaction().replace(R.id.container, fragment2).commit();
        }else {
            Fragment fragment2 = new GenNewTest();
            Bundle b = new Bundle();
            fragment2.setArguments(b);

            fragmentManager.beginTransaction().replace(R.id.container, fragment2).commit();
            // maincatlist is only looked up on this path, the path that also starts the category
            // request.
            maincatlist = findViewById(R.id.maincatlist);
            getCatTree();
            maincatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, View view, int pos, long l) {
                    params = new FormBody.Builder();
                    // For example, tapping the third row posts category_id set to
                    // arrlist.get(2).getListItemId().
                    params.add("category_id", arrlist.get(pos).getListItemId());

                    if (NetworkStatus.getInstance(TestGenMainCat.this).isConnectedToInternet()) {
                        // Set before the call so that a no-network broadcast arriving during the
                        // request is handled as a sub-category failure.
                        service_hit = 1;

                        new CallAddr(TestGenMainCat.this, CommonUtilities.getDomainOneUrl(TestGenMainCat.this) + "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson",
                                params, CommonUtilities.SERVICE_TYPE.SUB_CAT, TestGenMainCat.this).execute();

                        // The list stays hidden while the request runs, which blocks a second tap;
                        // getWebResponse shows it again.
                        adapterView.setVisibility(View.GONE);

                        CommonUtilities.showLoading(TestGenMainCat.this, "Loading...", null, false);
                    } else {
                        // Offline, nothing is sent and the list stays visible.
                        CommonUtilities.noNetwork(adapterView);
                    }
                }
            });

        }

    }

    /**
     * Requests the top-level categories, or shows an offline view if there is no connection.
     */
    void getCatTree() {
        if (NetworkStatus.getInstance(TestGenMainCat.this).isConnectedToInternet()) {
            service_hit = 2;

            params = new FormBody.Builder();
            params.add("category_id", SharedPrefManager.getPrefVal(TestGenMainCat.this, "cat_id"));

            new CallAddr(TestGenMainCat.this, CommonUtilities.getDomainOneUrl(TestGenMainCat.this) + "/app/exam_prep_app_upgraded/exam_prep.php/writeCatJson",
                    params, CommonUtilities.SERVICE_TYPE.MAIN_CAT, TestGenMainCat.this).execute();

            // Hides the content and both offline views so that only the loading dialog shows until
            // getWebResponse runs.
            parent.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);

            CommonUtilities.showLoading(TestGenMainCat.this, "Loading...", null, false);
        } else {
            // If names have already loaded, the list stays and parent goes to
            // CommonUtilities.noNetwork; with an empty list, the full-screen offline layer takes
            // its place.
            if (maincatname.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Oops!");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
                no_network.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The action string matches the offline message text, and the receiver compares against
        // the same string.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Caught so that a receiver that is not registered does not crash the pause.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have stored its own toolbar in the static field, so only
        // this instance's toolbar is cleared.
        if (toolbar == findViewById(R.id.toolbar)) {
            toolbar = null;
        }
        super.onDestroy();
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE s_type) {
        // Stops a late reply from changing views once the activity is closing.
        if (isFinishing()) {
            return;
        }
        // Any reply ends a sub-category request, so the list it hid can be chosen from again.
        maincatlist.setVisibility(View.VISIBLE);
        // An empty reply counts as a failure for either request type: the loading dialog is
        // dismissed and a snackbar asks to retry.
        if (result.toString().isEmpty()) {
            parent.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            switch (s_type) {
                case MAIN_CAT:
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    // arrlist is rebuilt on each reply, but maincatname keeps the names it already
                    // holds and adds the new ones.
                    arrlist = new ArrayList<>();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // When success is not 1, nothing is added, and the loading dialog has
                        // already been hidden.
                        if (obj.getInt("success") == 1) {
                            JSONArray jobj2 = obj.getJSONArray("categories");

                            // For example,
                            // {"success":1,"categories":[{"id":"7","name":"Physics"}]} adds one
                            // item with id "7" and one row reading "Physics".
                            for (int x = 0; x < jobj2.length(); x++) {
                                JSONObject tempOBJ = jobj2.getJSONObject(x);
                                Xml_Item_Data data = new Xml_Item_Data();
                                data.setListItemId(tempOBJ.getString("id"));
                                data.setListItemText(tempOBJ.getString("name"));
                                maincatname.add(tempOBJ.getString("name"));
                                arrlist.add(data);
                            }
                            // The adapter shows maincatname, while clicks read ids from arrlist,
                            // so taps depend on the two lists lining up.
                            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, maincatname);
                            maincatlist.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors are reported with the current params and the raw reply;
                        // other exceptions are only printed.
                        CommonUtilities.sendErrorReport(TestGenMainCat.this, s_type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SUB_CAT:
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject obj = new JSONObject(result);
                        Bundle b = new Bundle();
                        if (obj.getInt("success") == 1) {
                            // Both branches create a new GenNewTest with the full reply as
                            // "Jsonstring" and replace the container with it.
                            if (result.contains("sub_categories")){
                                Fragment fragment2 = new GenNewTest();
                                b.putString("Jsonstring", result);
                                fragment2.setArguments(b);

                                fragmentManager.beginTransaction().replace(R.id.container, fragment2).commit();
                            }else{
                                Fragment fragment2 = new GenNewTest();
                                b.putString("Jsonstring", result);
                                fragment2.setArguments(b);

                                fragmentManager.beginTransaction().replace(R.id.container, fragment2).commit();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed sub-category reply leaves the current fragment in place.
                        CommonUtilities.sendErrorReport(TestGenMainCat.this, s_type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, although only this action is registered.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                // A failed sub-category request only needs the list shown again plus the
                // parent-level notice.
                if (service_hit == 1) {
                    maincatlist.setVisibility(View.VISIBLE);
                    CommonUtilities.noNetwork(parent);
                } else if (service_hit == 2) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "service type ", "" + service_hit);
                    // Same choice as getCatTree's offline branch: keep a loaded list, or show the
                    // full-screen layer when no names loaded.
                    if (maincatname.size() > 0) {
                        CommonUtilities.noNetwork(parent);
                    } else {
                        parent.setVisibility(View.GONE);
                        noNetwork.setVisibility(View.VISIBLE);
                        image.setImageResource(R.drawable.nonetwork_img);
                        title.setText("Oops!");
                        message.setText("Please check your internet connection.");
                        try_again.setText("Try Again");
                        no_network.setVisibility(View.GONE);
                    }
                } else if (service_hit == 3) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "receiver ", "" + service_hit);

                    parent.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Oops!");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");
                    no_network.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Reads the pager through GenNewTest's static field, so a GenNewTest must have set it
        // before back is pressed.
        if (GenNewTest.mViewPager.getCurrentItem() == 0) {
            finish();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else {
            // Moves back one page with a smooth scroll, for example from page 2 to page 1.
            GenNewTest.mViewPager.setCurrentItem(GenNewTest.mViewPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the no_network image and the layer's try_again text retry the category request.
        if (view.getId() == no_network.getId()) {
            getCatTree();
        }
        if (view.getId() == try_again.getId()) {
            getCatTree();
        }

    }
}
