/*
 * Shows the packs the user has picked as an order summary, lets the user apply a promocode, and
 * opens a payment web view. The picked packs are kept as a Gson JSON list under the
 * "selectedPacks" preference. onCreate and onResume read that list into mModels, and onPause, item
 * removal and MakePayment write mModels back, so the preference and the screen stay in step when
 * the user leaves and returns. The total is the plain sum of pack prices, held in final_amount.
 * Server calls go through CallAddr and return to getWebResponse, which switches on the service
 * type. The promocode reply updates only the price views and leaves final_amount as it was.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.OrderAdapter;
import com.TalviMex.android.GATE.customviews.CustomTextviews;
import com.TalviMex.android.GATE.listener.OnWebServiceResult;
import com.TalviMex.android.GATE.model.OrderHandler;
import com.TalviMex.android.GATE.network.CallAddr;
import com.TalviMex.android.GATE.network.NetworkStatus;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPacks extends AppCompatActivity implements OnWebServiceResult, OrderAdapter.ClickListener, View.OnClickListener {
    OrderAdapter orderAdapter;
    ListView mListView;
    Button confirm_order;
    LinearLayout parent;
    View noNetwork;
    TextView try_again;
    TextView title;
    TextView message;
    ImageView image;
    ImageView no_network;
    TextView price_total;
    TextView tv_price_final;
    /**
     * decalaration of promocode details
     **/
    TextView tv_total;
    TextView promocode;
    TextView promo_txt;
    LinearLayout promocode_applied;
    RelativeLayout dialog_parent;
    /**
     * Empty means no promocode. The dialog sets it, and it is cleared when the server rejects the
     * code or an item is removed. Its value is sent both to the promocode check and in the payment
     * URL.
     */
    String promocode_val = "";
    AlertDialog dialog_promocode;
    EditText entertext_dilog;
    /**
     * Sum of getPrice over mModels, recomputed whenever the list is loaded or shrinks. The
     * promocode reply never changes it, so the payment amount is always this undiscounted sum.
     */
    Double final_amount = 0.0;
    /**
     * Holds the form of the most recent request, so a JSON error report carries whichever request
     * was built last.
     */
    FormBody.Builder body;
    TextView no_item_text;
    /**
     * Starts empty and is only replaced when the stored JSON parses to a non-null list. A missing
     * or empty preference therefore leaves the current contents in place.
     */
    List<OrderHandler> mModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_packs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Order Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_network = findViewById(R.id.no_network);
        /******************Intialize ui**************************/
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        title = (TextView) noNetwork.findViewById(R.id.title);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(
                this,
                try_again,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI,
                1);
        message = (TextView) noNetwork.findViewById(R.id.message);
        // Retry from the no-network layer re-sends the promocode check, built from the current
        // list and promocode_val.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_promocode();
            }
        });
        confirm_order = (Button) findViewById(R.id.confirm_order);
        confirm_order.setOnClickListener(this);
        parent = (LinearLayout) findViewById(R.id.parent);
        mListView = (ListView) findViewById(R.id.mListView);
        price_total = (TextView) findViewById(R.id.tv_price_total);
        promocode = (TextView) findViewById(R.id.tv_promo_code);
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?", Html.FROM_HTML_MODE_LEGACY));
        } else {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?"));
        }
        promo_txt = (TextView) findViewById(R.id.promo_txt);
        promocode_applied = (LinearLayout) findViewById(R.id.promocode_applied);
        tv_price_final = (TextView) findViewById(R.id.tv_price_final);
        tv_total = (TextView) findViewById(R.id.tv_total);
        promocode.setOnClickListener(this);
        no_item_text = (TextView) findViewById(R.id.no_item_text);
        mModels = new ArrayList<>();
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String history = SharedPrefManager.getPrefVal(BuyPacks.this, "selectedPacks");
            // Gson returns null for a null or empty string, and the null check keeps the empty
            // ArrayList in that case. Any parse exception is logged and also leaves mModels as it
            // was.
            if (gson.fromJson(history, listType) != null) {
                mModels = gson.fromJson(history, listType);
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }
        // With no packs, no adapter is set and the price text keeps its layout default.
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            mListView.setAdapter(orderAdapter);
            orderAdapter.setClickListener(this);
            // Example: prices 499 and 299 give total 798.0. Concatenating it with "" yields
            // "798.0", which formatPrice then formats.
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total = total + mModels.get(i).getPrice();
            }
            final_amount = total;
            price_total.setText("\u20B9 " + CommonUtilities.formatPrice(final_amount + ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action is the text "Please check your internet connection.", the same
        // string onReceive compares against. onPause unregisters it, pairing each resume with one
        // registration.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // Reloads from the preference because another screen may have changed the selection while
        // this one was paused. onPause has just written the list, so an unchanged selection
        // reloads as the same list.
        try {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String history = SharedPrefManager.getPrefVal(BuyPacks.this, "selectedPacks");
            if (gson.fromJson(history, listType) != null) {
                mModels = gson.fromJson(history, listType);
            }

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            mListView.setAdapter(orderAdapter);
            orderAdapter.setClickListener(this);
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total = total + mModels.get(i).getPrice();
            }
            final_amount = total;
            price_total.setText("\u20B9 " + CommonUtilities.formatPrice(final_amount + ""));
        }
    }

    private void getPacks(String category) {
        body = new FormBody.Builder();
        body.add("category_id", category);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/category_packs", body, CommonUtilities.SERVICE_TYPE.GET_ORDERS, this);
            CommonUtilities.showLoading(this, "Loading...", null, false);
            callAddr.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.order_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_cart:
                String user_id = SharedPrefManager.getPrefVal(this, "user_id");
                // Sent as the Double's string form, for example "798.0", not the formatted price.
                String amount = final_amount + "";
                String group = "";
                String Product = "";
                String month = "";
                // Builds parallel comma-separated lists in pack order. Example: ids 12 and 15 with
                // months 3 and 6 give Product "12,15" and month "3,6". No comma follows the last
                // item.
                for (int i = 0; i < mModels.size(); i++) {
                    group = group + mModels.get(i).getGroup_id();
                    Product = Product + mModels.get(i).getId();
                    month = month + mModels.get(i).getMonth();
                    if (i != mModels.size() - 1) {
                        group = group + ",";
                        Product = Product + ",";
                        month = month + ",";
                    }

                }
                // An empty mModels leaves all three strings empty, so no payment starts.
                if (group.length() > 0 && Product.length() > 0 && month.length() > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group + "&product_id=" + Product + "&month=" + month + "&amount=" + amount);
                    MakePayment(this, user_id, group, Product, month, amount, promocode_val);
                }
                break;
            case R.id.action_home:
                Intent intent = new Intent(BuyPacks.this, NewDashboard.class);
                // CLEAR_TOP brings an existing dashboard to the front and removes the activities
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                // This is the last case, so leaving out the break has no effect. Every branch
                // still falls through to the superclass call.
                onBackPressed();

        }
        return super.onOptionsItemSelected(item);

    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service) {
        switch (service) {
            case GET_ORDERS:
                CommonUtilities.hideLoading();
                if (!response.toString().isEmpty()) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // getInt throws JSONException when "success" is missing. That exception
                        // lands in the catch below, which sends an error report.
                        int status = jobj.getInt("success");
                        if (status == 1) {
                            JSONArray jarr = new JSONArray(jobj.getString("packs_data"));
                            for (int i = 0; i < jarr.length(); i++) {
                                OrderHandler handler = new OrderHandler();
                                JSONObject jobject = jarr.getJSONObject(i);
                                handler.setDdate(jobject.getString("pack_date"));
                                handler.setId(jobject.getString("pack_id"));
                                handler.setName(jobject.getString("pack_name"));
                                handler.setPrice(jobject.getInt("pack_price"));
                                // Parsed packs are appended to whatever mModels already holds, not
                                // swapped in. The total below then sums old and new entries.
                                mModels.add(handler);

                            }
                            if (mModels.size() > 0) {
                                orderAdapter = new OrderAdapter(this, mModels);
                                mListView.setAdapter(orderAdapter);
                                orderAdapter.setClickListener(this);
                                Double total = 0.0;
                                for (int i = 0; i < mModels.size(); i++) {
                                    total = total + mModels.get(i).getPrice();
                                }
                                final_amount = total;
                                price_total.setText("\u20B9 " + CommonUtilities.formatPrice(final_amount + ""));
                            }


                        } else {
                            // A status other than 1 hides the order layout and shows the server's
                            // HTML message in its place.
                            no_item_text.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                no_item_text.setText(Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(Html.fromHtml(jobj.getString("message")));
                            }

                        }
                    } catch (JSONException e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception......");
                        // Only JSON errors are reported, with the request form and the raw
                        // response. Other exceptions are just logged.
                        CommonUtilities.sendErrorReport(this, service, body, response, e);

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception......");

                    }


                } else {
                    CommonUtilities.showSnack(parent,
                            "An error occurred! Please try again.");
                }
                break;


            case CHECK_PROMOCODE:
                // dialog_promocode is null until showPromocode has run once, for example when the
                // check came from the retry button. In that case there is no dialog to close and
                // no loading indicator is hidden here.
                if (dialog_promocode != null) {
                    dialog_promocode.dismiss();
                    dialog_parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                }
                if (!response.toString().isEmpty()) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        int status = jobj.getInt("success");
                        // A rejected code is cleared so it is not put into the payment URL.
                        if (status == 0) {
                            promocode_val = "";
                            CommonUtilities.showDialog(BuyPacks.this, "Information", jobj.getString("message"), 1, 0);
                        } else {
                            // On success, the apply link is swapped for the applied-code block.
                            // The server's total_amount and final_amount fill the sub-total and
                            // final price views, so both can differ from final_amount.
                            promocode_applied.setVisibility(View.VISIBLE);
                            promo_txt.setVisibility(View.VISIBLE);
                            promocode.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                promo_txt.setText(Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                promo_txt.setText(Html.fromHtml(jobj.getString("message")) + "");
                            }
                            tv_total.setText("Sub Total");
                            price_total.setText("\u20B9 " + CommonUtilities.formatPrice(jobj.getString("total_amount")));
                            tv_price_final.setText("\u20B9 " + CommonUtilities.formatPrice(jobj.getString("final_amount")));
                        }
                    } catch (JSONException e) {
                        // A malformed promocode reply replaces the whole order layout with an
                        // error text. That layout stays hidden until the activity is reopened.
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                        CommonUtilities.sendErrorReport(this, service, body, response, e);

                    } catch (Exception e) {
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");

                    }


                } else {
                    CommonUtilities.showSnack(parent,
                            "An error occurred! Please try again.");
                }
                break;
        }

    }


    /**
     * Shows a toast whenever a broadcast with this action arrives, compared ignoring case, while
     * the activity is between onResume and onPause.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equalsIgnoreCase(
                            "Please check your internet connection.")) {
                CommonUtilities.showToast(BuyPacks.this, "Please check your internet connection.");
            }

        }
    };

    @Override
    protected void onPause() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // The catch keeps onPause from failing in that case.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saving on every pause is what lets onResume and other screens see removals made here.
        Gson gson = new Gson();
        String json = gson.toJson(mModels);
        SharedPrefManager.setPrefVal(this, "selectedPacks", json);
        super.onPause();
    }

    @Override
    public void ItemClicked(View v, int adapter_position) {
        // Removes the entry from both the model list and the adapter by the same position, so the
        // two stay aligned.
        mModels.remove(adapter_position);
        orderAdapter.removeAt(adapter_position);
        // Any applied discount was priced for the old set of packs, so the code is dropped and the
        // promo views are reset below.
        promocode_val = "";
        // Removing the last pack stores the empty list before finishing, so the selection is empty
        // when this screen is next opened.
        if (mModels.size() == 0) {
            Gson gson = new Gson();
            String json = gson.toJson(mModels);
            SharedPrefManager.setPrefVal(this, "selectedPacks", json);
            finish();

        } else {
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total = total + mModels.get(i).getPrice();
            }
            final_amount = total;
            promocode_applied.setVisibility(View.GONE);
            promo_txt.setVisibility(View.GONE);
            promocode.setVisibility(View.VISIBLE);
            // Both price views show the new sum and the label goes back to "Total", undoing the
            // sub-total layout a promocode set.
            price_total.setText("\u20B9 " + CommonUtilities.formatPrice(total + ""));
            tv_price_final.setText("\u20B9 " + CommonUtilities.formatPrice(total + ""));
            tv_total.setText("Total");
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == promocode.getId()) {
            showPromocode();
        } else if (v.getId() == confirm_order.getId()) {
            String user_id = SharedPrefManager.getPrefVal(this, "user_id");
            String amount = final_amount + "";
            String group = "";
            String Product = "";
            String month = "";
            for (int i = 0; i < mModels.size(); i++) {
                group = group + mModels.get(i).getGroup_id();
                Product = Product + mModels.get(i).getId();
                month = month + mModels.get(i).getMonth();
                if (i != mModels.size() - 1) {
                    group = group + ",";
                    Product = Product + ",";
                    month = month + ",";
                }

            }
            // The same guard as in the cart menu path: an empty selection starts no payment.
            if (group.length() > 0 && Product.length() > 0 && month.length() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group + "&product_id=" + Product + "&month=" + month + "&amount=" + amount);
                MakePayment(this, user_id, group, Product, month, amount, promocode_val);
            }
        }


    }

    /**
     * apply promocode
     **/

    private void showPromocode() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new dialog is inflated on each call and replaces dialog_promocode and dialog_parent.
        // The promocode reply then dismisses the latest one.
        final View entervalue = inflater.inflate(R.layout.dialog_promocode, null);
        View view_dialog = entervalue.findViewById(R.id.dialog_view_title);
        dialog_parent = (RelativeLayout) entervalue.findViewById(R.id.dialog_parent);
        CustomTextviews dialog_title = (CustomTextviews) view_dialog.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) view_dialog.findViewById(R.id.cross_icon);
        dialog_title.setText("Apply Promocode");
        entertext_dilog = (EditText) entervalue.findViewById(R.id.entertext);
        Button yes = (Button) entervalue.findViewById(R.id.dialog_pos_btn);
        dialog_title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, 0);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        alertDialog.setView(entervalue);
        dialog_promocode = alertDialog.create();
        // Touches outside the dialog do not close it; only the cross icon or a promocode reply
        // does.
        dialog_promocode.setCanceledOnTouchOutside(false);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input is stored before validation, so a blank entry leaves
                // promocode_val empty.
                promocode_val = entertext_dilog.getText().toString().trim();
                if (promocode_val.length() <= 0) {
                    CommonUtilities.showToast(BuyPacks.this, getString(R.string.valid_promocode));
                } else {
                    //check network connectivity
                    if (NetworkStatus.getInstance(BuyPacks.this).isConnectedToInternet()) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // The dialog content is hidden while the request runs, and the
                        // CHECK_PROMOCODE reply shows it again before dismissing the dialog.
                        dialog_parent.setVisibility(View.GONE);
                        CommonUtilities.showLoading(BuyPacks.this, "Loading...", null, false);
                        check_promocode();
                    } else {
                        CommonUtilities.showToast(BuyPacks.this, "Please check your internet connection.");
                    }

                }

            }
        });

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog_promocode.dismiss();
            }
        });

        dialog_promocode.show();

    }

    /***
     * check promocode
     ***/

    void check_promocode() {
        String product_id = "";
        String group_id = "";
        String month = "";
        // The comma is added before every item after the first, giving the same "a,b,c" form as
        // the payment lists.
        for (int i = 0; i < mModels.size(); i++) {
            if (i != 0) {
                product_id = product_id + ",";
                group_id = group_id + ",";
                month = month + ",";
            }
            product_id = product_id + mModels.get(i).getId();
            group_id = group_id + mModels.get(i).getGroup_id();
            month = month + mModels.get(i).getMonth();
        }
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            body.add("product_id", product_id);
            // Sends the undiscounted sum as a Double string, for example "798.0".
            body.add("total_amount", "" + final_amount);
            body.add("group_id", group_id);
            body.add("month_id", month);
            body.add("promocode", promocode_val);
            CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_promocode", body, CommonUtilities.SERVICE_TYPE.CHECK_PROMOCODE, this);
            callAddr.execute();
        } else {
            CommonUtilities.showToast(BuyPacks.this, "Please check your internet connection.");
        }
    }

    /*************proceed to payment**************/

    public void MakePayment(Context context, String user_id, String group_ids, String product_id, String month, String amount, String coupon_code) {
        // When offline, the no-network view is shown and the selection is neither sent nor
        // cleared.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.noNetwork(parent);
            return;
        }

        // the promocode is user input, so it is encoded before going into the query string
        String payment_url =
                CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id="
                        + user_id + "&group_id=" + group_ids + "&product_id=" + product_id + "&month=" + month + "&amount=" + amount + "&promocode=" + Uri.encode(coupon_code)
                        + "&platform=android&dev=1&app=TCY_GATE&version=" + CommonUtilities.getAppVersion(this) + "&device_id=" + CommonUtilities.deviceID(this)
                        + "&app_flag=0&app_flag_final=20&domain_type=0&user_idd=" + SharedPrefManager.getPrefVal(this, "user_id") + "&beta_idd=" + SharedPrefManager.getPrefVal(this, "user_id");
        // The payment page opens in PaymentWebView, which receives the full URL as the "url"
        // extra.
        Intent intent = new Intent(context, PaymentWebView.class);
        intent.putExtra("url", payment_url);
        context.startActivity(intent);
        // finish only schedules the close. The list is cleared and stored as empty in this same
        // call, so the onPause that follows also writes an empty list and the purchased packs are
        // not shown again.
        finish();
        mModels.clear();
        Gson gson = new Gson();
        String json = gson.toJson(mModels);
        SharedPrefManager.setPrefVal(this, "selectedPacks", json);

    }
}
