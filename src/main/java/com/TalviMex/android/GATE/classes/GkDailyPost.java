/*
 * Shows one GK update post, named by the postId extra, as HTML in a WebView, along with share and
 * "view more" buttons. getGkdailyPost posts action=singlePost and postId through CallAddrVolley.
 * The reply arrives at getWebResponse, which hands it to setResult to parse the JSON, load the
 * HTML and store the share link and head id the buttons use. Offline, the same URL and parameters
 * are used to look up the Volley cache entry, which also goes through setResult. If no entry
 * exists, a no-network layer appears whose Try Again button repeats the whole fetch. A receiver
 * registered only while the activity is resumed shows that same layer when a no-network broadcast
 * arrives.
 */
package com.TalviMex.android.GATE.classes;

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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.TCY;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.network.CallAddrVolley;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.android.volley.Cache;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GkDailyPost extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener{
    /**
     * The extras must be present: date, title and postId are read from them without a null check.
     */
    Bundle bundle;
    WebView post;
    Button share_frnds,view_more;
    CallAddrVolley service_gkupdate;
    /**
     * headId and share_link stay null until a successful setResult fills them; view_more and
     * share_friends read them.
     */
    String headId,share_link,received_date;
    RelativeLayout parent;
    ImageView no_network,image;
    /**
     * noNetwork is the error layer that holds image, title, message and try_again. no_network is a
     * separate ImageView that is hidden along with it.
     */
    View noNetwork;
    TextView no_item_text,try_again,title,message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);
        bundle=getIntent().getExtras();
        received_date = CommonUtilities.simpleDateFormatterNewReverse(bundle.getString("date"));

        post=findViewById(R.id.daily_post);
        share_frnds=findViewById(R.id.share_friends);
        view_more=findViewById(R.id.view_more);
        parent=findViewById(R.id.parent);
        no_item_text=findViewById(R.id.no_item_text);
        no_network=findViewById(R.id.no_network);
        noNetwork=findViewById(R.id.network_layer);
        // These four views are looked up inside noNetwork, so their ids resolve within that layer.
        image=noNetwork.findViewById(R.id.image);
        try_again=noNetwork.findViewById(R.id.try_again);
        title=noNetwork.findViewById(R.id.title);
        message=noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        CommonUtilities.setTypeface(this,try_again,CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,1);
        CommonUtilities.setTypeface(this,share_frnds,CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(this,view_more,CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.gk_post_header);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(bundle.getString("title"));

        view_more.setOnClickListener(this);

        share_frnds.setOnClickListener(this);

        getGkdailyPost();
    }


    public void getGkdailyPost() {

        // The same map serves as the POST body and as part of the cache key, so the offline lookup
        // below depends on building identical params and URL.
        Map<String, String> params=new HashMap<String, String>();
        params.put("action", "singlePost");
        params.put("postId",bundle.getString("postId"));

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            // The content and both error views are hidden before the loader appears, so an earlier
            // error state does not stay on screen.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(GkDailyPost.this, "Loading...", null, false);

            service_gkupdate = new CallAddrVolley(GkDailyPost.this, params, com.android.volley.Request.Method.POST, CommonUtilities.getDomainTwoUrl(this)+"/app/utils/gk-updates.php" , CommonUtilities.SERVICE_TYPE.GK_UPDATES, GkDailyPost.this);
            service_gkupdate.execute();
        } else {
            //Internet not available: fall back to the cached response



            Cache cache = TCY.getmInstance().getRequestQueue().getCache();
            // The key combines the URL with params; an entry exists only if an earlier online load
            // of this postId was cached.
            Cache.Entry entry = cache.get(CallAddrVolley.generateCacheKeyWithParam(CommonUtilities.getDomainTwoUrl(this)+"/app/utils/gk-updates.php",params));
            if(entry != null){
                CommonUtilities._Log(CommonUtilities.logs.e,"entry","not null");
                noNetwork.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                String result = null;
                try {
                    // Cached bytes are decoded as UTF-8 and passed straight to setResult, skipping
                    // getWebResponse's empty check. If decoding fails, parent stays visible with
                    // nothing loaded.
                    result = new String(entry.data, "UTF-8");
                    setResult(result, CommonUtilities.SERVICE_TYPE.GK_UPDATES);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else{
                // With no cache, the error layer is filled and shown, and Try Again calls
                // getGkdailyPost again.
                CommonUtilities._Log(CommonUtilities.logs.e,"entry","null");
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

    //Broadcast Receiver
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the matching broadcast the loader is hidden and the same error layer as a cache
            // miss is shown, without trying the cache.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.hideLoading();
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
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so it only fires
        // while the activity is in the foreground.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // unregisterReceiver throws for a receiver that is not registered, so the failure is
            // caught and printed.
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // The loader is hidden and parent shown first; an empty body then hides parent again and
        // shows the error text. Only GK_UPDATES results are parsed.
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);
        if (result.toString().isEmpty()) {
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("An error occurred! Please try again.");
        } else {
            switch (type) {
                case GK_UPDATES:
                    setResult(result,type);
                break;
            }
        }
    }

    private void setResult(String result, CommonUtilities.SERVICE_TYPE type) {
        // A literal "problem" body is only logged, and the views are left as they are.
        if ("problem".equals(result)) {
            CommonUtilities._Log(CommonUtilities.logs.e, "return", " return");
        } else {
            try {


                JSONObject response = new JSONObject(result);

                // Only success == 1 loads the post; any other value shows an "Information" dialog
                // with the HTML-decoded message.
                if (response.getInt("success") == 1) {
                    JSONObject gk_updates = response.getJSONObject("gk_updates");

                    if(Build.VERSION.SDK_INT >= 24) {
                        // The link is HTML-decoded to plain text, e.g. "a&amp;b" becomes "a&b".
                        share_link = Html.fromHtml(gk_updates.getString("share_link"),Html.FROM_HTML_MODE_LEGACY).toString();
                    } else {
                        share_link = Html.fromHtml(gk_updates.getString("share_link")).toString();
                    }

                    headId=gk_updates.getString("headId");

                    // A null base URL means relative links or images in the HTML have no real base
                    // to resolve against.
                    post.loadDataWithBaseURL(null, gk_updates.get("html").toString(),"text/html","UTF-8", null);

                }else{
                    if (Build.VERSION.SDK_INT >= 24) {
                        CommonUtilities.showDialog(GkDailyPost.this, "Information", "" + Html.fromHtml(response.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        CommonUtilities.showDialog(GkDailyPost.this, "Information", "" + Html.fromHtml(response.getString("message")).toString());
                    }
                }
            } catch (Exception e) {
                // Any failure, such as bad JSON or a missing key like gk_updates, headId or html,
                // hides parent and shows the error text.
                e.printStackTrace();
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText("An error occurred! Please try again.");

            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.try_again:
                // Retrying repeats the whole fetch, including the connectivity check and the cache
                // fallback.
                getGkdailyPost();
            break;
            case R.id.view_more:
                // GkUpdatesDatewise receives the stored headId with function 2. This activity
                // finishes, so back from there will not return here.
                Intent intent = new Intent(GkDailyPost.this, GkUpdatesDatewise.class);
                intent.putExtra("headid", headId);
                intent.putExtra("function", 2);
                finish();
                startActivity(intent);

            break;
            case R.id.share_friends:
                // The share text embeds share_link in a plain-text ACTION_SEND offered through a
                // chooser.
                Intent it = new Intent(android.content.Intent.ACTION_SEND);
                it.setType("text/plain");
                it.putExtra(android.content.Intent.EXTRA_SUBJECT, "Latest GK Update");
                it.putExtra(android.content.Intent.EXTRA_TEXT,"Hey! Get the latest GK questions for your exam.\nCheck out:"+share_link+"\nTalviMex");
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(it, "Share Via"));

            break;
            case (R.id.action_home):{
                Intent homeIntent = new Intent(this, NewDashboard.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(homeIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The slide animation is applied after the default back handling closes the activity.
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // Up navigation reuses onBackPressed so both paths close the activity the same way.
            case android.R.id.home:{
                onBackPressed();
            }
            break;
            case (R.id.action_home):{
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
