/*
 * Shows an order summary for the packs the user has picked, then lets them apply a promo code and
 * wallet balance before handing off to a payment page. The cart is a list of OrderHandler items
 * stored as Gson JSON in shared preferences under modelKey. It is loaded in onCreate and onResume,
 * written back in onPause, and emptied once payment starts. Server calls go through CallAddr, and
 * every reply comes back to getWebResponse, switched on the service type. The payable figure is
 * recomputed in several places from the same state: final_amount (sum of prices), promoBal
 * (server-discounted total), maxBalance (usable wallet amount) and the wallet checkbox.
 */
package com.TalviMex.android.GATE.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for three things: web service replies (getWebResponse), taps on the
 * remove control of a cart row (ItemClicked), and taps on the promo link, the apply button and the
 * confirm button (onClick).
 */
public class BuyPacksWalletWork extends AppCompatActivity implements OnWebServiceResult, OrderAdapter.ClickListener, View.OnClickListener {

    Button confirm_order;
    List<OrderHandler> mModels;
    OrderAdapter orderAdapter;
    TextView price_total;
    TextView no_item_text;
    /**
     * balance is the sum of every value in the wallet reply. maxBalance is that sum capped at 100,
     * and it is the only part ever subtracted from a price. netBal is the payable amount after the
     * wallet, floored at 0. promoBal is the discounted total returned by a successful promo check.
     */
    double balance = 0d, maxBalance = 0d, netBal = 0d, promoBal = 0d;
    /**
     * Sent as the use_wallet query value: "1" when the wallet box is ticked at confirm time, "0"
     * otherwise.
     */
    String walletChecked = "0";
    TextView tv_netPayment, tv_walletAmount;
    LinearLayout lin_netBalance;
    CheckBox cb_wallet;
    /**
     * Becomes true only when the server accepts a promo code, and goes back to false when a cart
     * item is removed. It decides whether the wallet is subtracted from promoBal or from
     * final_amount.
     */
    boolean isPromBal = false;
    /**
     * promocode_val is the code last typed by the user. It is cleared when the server rejects it
     * or the cart changes, so a stale code is not sent to payment. modelKey is the preference key
     * the cart is read from and written to.
     */
    String promocode_val = "", modelKey;
    /**
     * Plain sum of the pack prices in the cart, before any promo or wallet deduction. This is the
     * amount sent both to the promo check and to the payment URL.
     */
    Double final_amount = 0.0;
    LinearLayout promocode_applied, parent;
    TextView tv_price_final, tv_total, title, try_again, promocode, promo_txt, message;
    ListView mListView;
    ImageView image, no_network;
    AlertDialog dialog_promocode;
    EditText entertext_dilog;
    View noNetwork;
    private View vPromoCode;
    private EditText etPromoCode;
    private Button btnApplyPromo;
    /**
     * Holds the form of the most recent request, so an error report for a failed reply can include
     * the parameters that were sent.
     */
    private FormBody.Builder body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every view lookup would return
        // null.
        setContentView(R.layout.buy_pack_wallet);
        Toolbar toolbar = findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        getSupportActionBar().setTitle("Order Summary");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        no_network = findViewById(R.id.no_network);

        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        tv_netPayment = findViewById(R.id.tv_netPayment);
        lin_netBalance = findViewById(R.id.lin_netBalance);
        cb_wallet = findViewById(R.id.cb_wallet);
        tv_wallet_inst = findViewById(R.id.tv_wallet_inst);
        // Picks the price prefix from the currency saved by an earlier wallet reply: 1 gives "₹",
        // any other stored value gives "$". The wallet reply later in this screen can overwrite
        // both the preference and this field.
        currencyType = SharedPrefManager.getIntPrefVal(this, "currency_type") == 1 ? "₹" : "$";

        // Recomputes the payable amount each time the wallet box changes state. It uses the same
        // base as the rest of the screen: promoBal once a promo has been accepted, otherwise
        // final_amount.
        cb_wallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (isPromBal) {
                        // Example: a promo total of 250 and a capped wallet of 100 give netBal =
                        // 150.
                        netBal = promoBal - maxBalance;
                    } else {
                        netBal = final_amount - maxBalance;
                    }
                    CommonUtilities._Log(CommonUtilities.logs.e, "BPWW", "netBal=" + netBal + " promoBal=" + promoBal + " balance=" + balance + " maxBalance=" + maxBalance + " final_amount=" + final_amount);
                    // The wallet can cover more than the bill. With final_amount 80 and maxBalance
                    // 100 the difference is -20, which is shown as 0.00 instead of a negative
                    // price.
                    netBal = netBal < 0 ? 0 : netBal;
                    tv_price_final.setText(currencyType+String.format("%.2f", netBal));
                } else {

                    // Unticking restores the price without any wallet deduction, keeping the promo
                    // discount if one is active.
                    if (isPromBal) {
                        tv_price_final.setText(currencyType+String.format("%.2f", promoBal));
                        CommonUtilities._Log(CommonUtilities.logs.e, "BPWW", "isPromBal promoBal=" + promoBal);
                    } else {
                        tv_price_final.setText(currencyType+String.format("%.2f", final_amount));
                        CommonUtilities._Log(CommonUtilities.logs.e, "BPWW", "!isPromBal final_amount=" + final_amount);
                    }

                }
            }
        });

        // The retry control on the no-network layer repeats the promo check with the code already
        // stored in promocode_val.
        try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_promocode();
            }
        });

        confirm_order = findViewById(R.id.confirm_order);
        confirm_order.setOnClickListener(this);

        parent = findViewById(R.id.parent);
        mListView = (ListView) findViewById(R.id.mListView);
        price_total = (TextView) findViewById(R.id.tv_price_total);
        promocode = (TextView) findViewById(R.id.tv_promo_code);

        vPromoCode = findViewById(R.id.v_promo_code);
        etPromoCode = vPromoCode.findViewById(R.id.et_promo_code);
        btnApplyPromo = vPromoCode.findViewById(R.id.btn_apply_promo);
        btnApplyPromo.setOnClickListener(this);

        tv_walletAmount = (TextView) findViewById(R.id.tv_walletAmount);


        // The overload that takes a flag exists only from API 24. Older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?", Html.FROM_HTML_MODE_LEGACY));
        } else {
            promocode.setText(Html.fromHtml("<u>Apply Promocode</u>?"));
        }
        promo_txt = (TextView) findViewById(R.id.promo_txt);
        promocode_applied = (LinearLayout) findViewById(R.id.promocode_applied);
        tv_price_final = (TextView) findViewById(R.id.tv_price_final);
        tv_total = (TextView) findViewById(R.id.tv_total);
        promocode.setOnClickListener(this);
        no_item_text = findViewById(R.id.no_item_text);
        mModels = new ArrayList<>();
        // A PRODUCTARRAY string extra selects the PendingOrderPack cart. No extras, or extras
        // without that string, selects the regular selectedPacks cart.
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().getString("PRODUCTARRAY") != null) {
                modelKey = "PendingOrderPack";
            } else {
                modelKey = "selectedPacks";
            }
        } else {
            modelKey = "selectedPacks";
        }

        // If the stored JSON is missing or cannot be parsed, mModels stays as the empty list
        // created above, and the screen shows no items.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String json = SharedPrefManager.getPrefVal(this, modelKey);
            // The JSON is parsed twice: once to test for null and once to keep the result.
            if (gson.fromJson(json, type) != null) {
                mModels = gson.fromJson(json, type);

            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }
        // The wallet request is asynchronous. Its reply in getWebResponse sets balance, maxBalance
        // and the checkbox after the cart below has already been drawn from final_amount.
        getWalletBalance();

        // With an empty cart no adapter is attached and final_amount stays 0.
        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            orderAdapter.notifyDataSetChanged();
            mListView.setAdapter(orderAdapter);
            CommonUtilities.setListViewHeightBasedOnChildren(mListView);
            orderAdapter.setClickListener(this);

            // Example: packs priced 199 and 299 give final_amount = 498.0, which is shown as the
            // initial payable amount.
            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total += mModels.get(i).getPrice();
            }
            final_amount = total;
            tv_price_final.setText(currencyType + CommonUtilities.formatPrice("" + final_amount));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered under an action whose text is the same user-facing message it
        // shows. It is unregistered in onPause, so it listens only while the screen is in front.
        registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        // The cart is reloaded because onPause saved it and another screen may have changed the
        // stored list in the meantime. This rebuilds the adapter and recomputes final_amount.
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<OrderHandler>>() {
            }.getType();
            String json = SharedPrefManager.getPrefVal(this, modelKey);
            if (gson.fromJson(json, type) != null) {
                mModels = gson.fromJson(json, type);

            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", "while converting gson ");
        }

        if (mModels.size() > 0) {
            orderAdapter = new OrderAdapter(this, mModels);
            orderAdapter.notifyDataSetChanged();
            mListView.setAdapter(orderAdapter);
            CommonUtilities.setListViewHeightBasedOnChildren(mListView);
            orderAdapter.setClickListener(this);

            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total += mModels.get(i).getPrice();
            }
            final_amount = total;
            // Only the total line is refreshed here. The payable line keeps whatever the
            // constructor or the wallet reply last set.
            price_total.setText(currencyType + CommonUtilities.formatPrice("" + final_amount));
        }
    }


    private void getPacks(String category_id) {
        body = new FormBody.Builder();
        body.add("category_id",category_id);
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

        // Adds the cart and home actions from order_menu to the toolbar.
        getMenuInflater().inflate(R.menu.order_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The cart action repeats the confirm-button path: it builds the same comma lists and
            // calls MakePayment with the same arguments.
            case R.id.action_cart:
                String user_id = SharedPrefManager.getPrefVal(BuyPacksWalletWork.this, "user_id");
                String amount = "" + final_amount;
                String group_id = "", product_id = "", month = "";
                // Joins the fields of the cart items into parallel comma-separated lists, with no
                // trailing comma. Example: ids 5 and 9 give product_id "5,9".
                for (int i = 0; i < mModels.size(); i++) {
                    group_id += mModels.get(i).getGroup_id();
                    product_id += mModels.get(i).getId();
                    month += mModels.get(i).getMonth();
                    if (i != mModels.size() - 1) {
                        group_id += ",";
                        product_id += ",";
                        month += ",";
                    }
                }

                if (cb_wallet.isChecked()) {
                    walletChecked = "1";
                } else {
                    walletChecked = "0";
                }

                // An empty cart gives empty strings, so no payment is started.
                if (group_id.length() > 0 && product_id.length() > 0 && month.length() > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month + "&amount=" + amount);

                    MakePayment(this, user_id, group_id, product_id, month, amount, promocode_val, walletChecked);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent mIntentHome = new Intent(this, NewDashboard.class);
                // CLEAR_TOP brings an existing dashboard to the front and removes the activities
                // above it, instead of stacking a second copy.
                mIntentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntentHome);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {

        switch (service_type) {
            case GET_ORDERS:
                CommonUtilities.hideLoading();

                if (!response.toString().isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("success") == 1) {
                            // packs_data arrives as a JSON string, not an array, so it is read
                            // with getString and parsed again.
                            JSONArray jsonArray = new JSONArray(obj.getString("packs_data"));

                            for (int i = 0; i < jsonArray.length(); i++) {

                                OrderHandler orderHandler = new OrderHandler();

                                JSONObject json_pack = jsonArray.getJSONObject(i);

                                orderHandler.setDdate(json_pack.getString("pack_date"));
                                orderHandler.setId(json_pack.getString("pack_id"));
                                orderHandler.setName(json_pack.getString("pack_name"));
                                orderHandler.setPrice(json_pack.getInt("pack_price"));
                                // Fetched packs are appended to whatever is already in mModels,
                                // and the total below is computed over the combined list.
                                mModels.add(orderHandler);
                            }
                            if (mModels.size() > 0) {
                                orderAdapter = new OrderAdapter(this, mModels);
                                orderAdapter.notifyDataSetChanged();
                                mListView.setAdapter(orderAdapter);
                                CommonUtilities.setListViewHeightBasedOnChildren(mListView);
                                orderAdapter.setClickListener(this);

                                Double total = 0.0;
                                for (int i = 0; i < mModels.size(); i++) {
                                    total += mModels.get(i).getPrice();
                                }
                                final_amount = total;
                                price_total.setText(currencyType + CommonUtilities.formatPrice("" + final_amount));
                            }
                        } else {
                            // A reply without success 1 hides the whole order layout and shows the
                            // server's message in its place.
                            no_item_text.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                no_item_text.setText(Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                no_item_text.setText(Html.fromHtml(obj.getString("message")));
                            }
                        }

                    } catch (JSONException e) {

                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception......");
                        // Only JSON errors are reported. Any other exception is just logged.
                        CommonUtilities.sendErrorReport(BuyPacksWalletWork.this, service_type, body, response, e);
                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "Exception", "Exception......");
                    }
                } else {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }
                break;
            case CHECK_PROMOCODE:
                CommonUtilities.hideLoading();
                // The dialog is dismissed whichever way the check ended, so the user sees either
                // the result dialog or the updated prices.
                if (dialog_promocode != null) {
                    dialog_promocode.dismiss();
                    CommonUtilities.hideLoading();
                }
                if (!response.toString().isEmpty()) {
                    try {

                        JSONObject obj = new JSONObject(response);
                        if (obj.getInt("success") == 0) {
                            // A rejected code is forgotten, so confirm sends an empty promocode
                            // rather than the refused one.
                            promocode_val = "";
                            CommonUtilities.showDialog(BuyPacksWalletWork.this, "Information", obj.getString("message"), 1, 0);
                        } else {
                            promocode_applied.setVisibility(View.VISIBLE);
                            promo_txt.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT >= 24) {
                                promo_txt.setText(Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                promo_txt.setText(Html.fromHtml(obj.getString("message")) + "");
                            }

                            tv_total.setText("Total");
                            // After a successful check, the total line shows the server's
                            // total_amount and every later payable figure is based on its
                            // final_amount.
                            price_total.setText(currencyType + CommonUtilities.formatPrice(obj.getString("total_amount")));
                            promoBal = Double.parseDouble(obj.getString("final_amount"));
                            isPromBal = true;
                            // A promo that brings the price to 0 leaves nothing for the wallet to
                            // pay, so the wallet controls are disabled and greyed. The checkbox
                            // keeps its current state, though, and that state still decides
                            // use_wallet at confirm.
                            if (promoBal == 0) {
                                tv_wallet_inst.setEnabled(false);
                                cb_wallet.setEnabled(false);
                                tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
                                tv_price_final.setText(currencyType + String.format("%.2f", promoBal));
                            } else {//apply wallet checkbox

                                tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));

                                // Without usable wallet balance the box is unticked and disabled,
                                // and the discounted price is shown as is.
                                if (maxBalance == 0) {//no wallet balance
                                    cb_wallet.setChecked(false);
                                    tv_wallet_inst.setEnabled(false);
                                    cb_wallet.setEnabled(false);
                                    tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
                                    tv_price_final.setText(currencyType + String.format("%.2f", promoBal));
                                } else {
                                    tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));
                                    tv_wallet_inst.setEnabled(true);
                                    cb_wallet.setEnabled(true);
                                    // setChecked fires the listener only when the state actually
                                    // changes. If the box was already ticked the listener does not
                                    // run, so the net amount is computed again just below so it is
                                    // always based on the new promoBal.
                                    cb_wallet.setChecked(true);

                                    if (cb_wallet.isChecked()) {
                                        netBal = promoBal - maxBalance;
                                        netBal = netBal < 0 ? 0 : netBal;
                                        tv_price_final.setText(currencyType + String.format("%.2f", netBal));
                                    } else {
                                        tv_price_final.setText(currencyType + String.format("%.2f", promoBal));
                                    }
                                }
                            }

                        }
                    } catch (JSONException e) {
                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");

                        CommonUtilities.sendErrorReport(BuyPacksWalletWork.this, service_type, body, response, e);
                    } catch (Exception e) {

                        no_item_text.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("An error occurred! Please try again.");
                    }
                } else {
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                }

                break;

            case WALLET_BALANCE:
                CommonUtilities.hideLoading();
                if (!response.toString().isEmpty()) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        Log.e("RESPONSE", "WALLET: " + response.toString());


                        if (jObject.getInt("success") == 1) {
                            // When the reply has no currency_type the currency defaults to 1, the
                            // rupee prefix.
                            int currency = 1;

                            if (jObject.has("currency_type")) {
                                currency = jObject.getInt("currency_type");
                            }

                            // The currency is saved so that a later onCreate starts with the right
                            // prefix before this reply arrives.
                            SharedPrefManager.setIntPrefVal(this, "currency_type", currency);
                            currencyType = currency == 1 ? "₹" : "$";
                            JSONArray jsonArray_Wallet = jObject.getJSONArray("myWalletArr");

                            for (int j = 0; j < jsonArray_Wallet.length(); j++) {

                                JSONObject json_wallet_bal = jsonArray_Wallet.getJSONObject(j);

                                // Every key of every wallet object is treated as a numeric amount
                                // and added to balance. Example: objects {"a":"30"} and {"b":"90"}
                                // give balance 120 and maxBalance 100. A value that is not a
                                // number throws, and the generic catch below only logs it.
                                Iterator<String> walletBal = json_wallet_bal.keys();
                                while (walletBal.hasNext()) {
                                    String key = walletBal.next();
                                    balance += Double.parseDouble(json_wallet_bal.optString(key));
                                    // at most 100 of the wallet balance can be used
                                    maxBalance = balance > 100 ? 100 : balance;
                                    CommonUtilities._Log(CommonUtilities.logs.e, "RESPONSE", "LLL11: " + balance + " maxBalance=" + maxBalance);
                                }
                            }

                        } else if (jObject.getInt("success") == 0) {
                            Log.d("Error", "getWebResponse" + jObject.getString("message"));
                        } else {
                            Log.d("Error", "getWebResponse: Something went wrong");
                        }
                        // The label shows the full balance, not the capped maxBalance that is
                        // actually deducted.
                        tv_walletAmount.setText(currencyType + String.format("%.2f", balance));

                        // The payable line is first reset to the undiscounted total. If the box
                        // then changes state below, the listener replaces it with the
                        // wallet-adjusted figure.
                        tv_price_final.setText(currencyType + String.format("%.2f", final_amount));

                        // With maxBalance 0 the wallet cannot be used, so the box is forced off
                        // and disabled. Otherwise it is ticked by default.
                        if (maxBalance == 0) {
                            cb_wallet.setChecked(false);
                            tv_wallet_inst.setEnabled(false);
                            cb_wallet.setEnabled(false);
                            tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.grey));
                        } else {
                            tv_walletAmount.setTextColor(ContextCompat.getColor(this, R.color.black));
                            cb_wallet.setChecked(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(BuyPacksWalletWork.this, service_type, body, response, e);
                    } catch (Exception e) {

                        CommonUtilities._Log(CommonUtilities.logs.e, "RESPONSE", "LLL: " + e);
                        e.printStackTrace();
                    }
                }
                break;
        }

    }


    /**
     * Shows a toast only when the received action matches the no-connection message. Any other
     * action is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities.showToast(BuyPacksWalletWork.this, "Please check your internet connection.");
            }
        }
    };

    @Override
    protected void onPause() {
        try {
            // unregisterReceiver throws if the receiver is not registered. That exception is
            // caught so that the cart is still saved below.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saving on every pause is what lets onResume and other screens see the current cart.
        // After MakePayment or the last removal this writes an empty list.
        Gson gson = new Gson();
        String json = gson.toJson(mModels);
        SharedPrefManager.setPrefVal(BuyPacksWalletWork.this, modelKey, json);
        super.onPause();

    }

    @Override
    public void ItemClicked(View view, int position) {
        // The item is removed both from the list used for totals and from the adapter's own data,
        // so the totals and the displayed rows stay in step.
        mModels.remove(position);
        orderAdapter.removeAt(position);
        // Any promo discount belonged to the old cart, so it is dropped and the user must apply
        // the code again.
        promocode_val = "";
        promoBal = 0;
        isPromBal=false;


        if (maxBalance == 0) {//no wallet balance
            cb_wallet.setChecked(false);
            tv_wallet_inst.setEnabled(false);
            cb_wallet.setEnabled(false);
            tv_walletAmount.setTextColor(ContextCompat.getColor(BuyPacksWalletWork.this, R.color.grey));
        } else {
            tv_walletAmount.setTextColor(ContextCompat.getColor(BuyPacksWalletWork.this, R.color.black));
            cb_wallet.setEnabled(true);
            tv_wallet_inst.setEnabled(true);
            // Re-ticking can fire the listener while final_amount still holds the old total. The
            // block after the new total is computed overwrites that figure.
            cb_wallet.setChecked(true);
        }

        // Removing the last item saves an empty cart and closes the screen, since there is nothing
        // left to pay for.
        if (mModels.size() == 0) {
            Gson gson = new Gson();
            String json = gson.toJson(mModels);
            SharedPrefManager.setPrefVal(BuyPacksWalletWork.this, modelKey, json);
            finish();
        } else {

            Double total = 0.0;
            for (int i = 0; i < mModels.size(); i++) {
                total += mModels.get(i).getPrice();
            }
            final_amount = total;
            promo_txt.setVisibility(View.GONE);
            promocode.setVisibility(View.VISIBLE);
            price_total.setText(currencyType + CommonUtilities.formatPrice("" + total));
            // This undiscounted total is shown only briefly: the wallet check just below sets the
            // final text.
            tv_price_final.setText(currencyType + CommonUtilities.formatPrice("" + total));
            tv_total.setText("Total");


            if (cb_wallet.isChecked()) {
                // Example: 199 left in the cart with a capped wallet of 100 gives a payable amount
                // of 99.00.
                netBal = total - maxBalance;
                netBal = netBal < 0 ? 0 : netBal;
                tv_price_final.setText(currencyType + String.format("%.2f", netBal));
            } else {
                tv_price_final.setText(currencyType + String.format("%.2f", total));
            }

            orderAdapter.notifyDataSetChanged();
            CommonUtilities.setListViewHeightBasedOnChildren(mListView);
        }
    }


    @Override
    public void onClick(View view) {

        // One handler serves three views, told apart by id: the apply button, the promo link and
        // the confirm button.
        if (view.getId() == btnApplyPromo.getId() ){
            promocode_val = etPromoCode.getText().toString().trim();
            // A blank code never reaches the server. Only a toast is shown.
            if (promocode_val.length() <= 0) {
                CommonUtilities.showToast(this, getString(R.string.valid_promocode));
                return;
            }
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                // Hides the soft keyboard so the loading indicator and the result are not covered.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                CommonUtilities.showLoading(this, null, false);
                check_promocode();
            } else {
                CommonUtilities.showToast(this, "Please check your internet connection.");
            }
        } else if (view.getId() == promocode.getId()) {
            // The promo link shows and hides the inline promo entry area.
            if (vPromoCode.getVisibility() == View.VISIBLE)
                vPromoCode.setVisibility(View.GONE);
            else
                vPromoCode.setVisibility(View.VISIBLE);
        } else if (view.getId() == confirm_order.getId()) {
            String user_id = SharedPrefManager.getPrefVal(BuyPacksWalletWork.this, "user_id");
            String amount = "" + final_amount;
            String group_id = "", product_id = "", month = "";
            for (int i = 0; i < mModels.size(); i++) {
                group_id += mModels.get(i).getGroup_id();
                product_id += mModels.get(i).getId();
                month += mModels.get(i).getMonth();
                if (i != mModels.size() - 1) {
                    group_id += ",";
                    product_id += ",";
                    month += ",";
                }
            }

            if (cb_wallet.isChecked()) {
                walletChecked = "1";
            } else {
                walletChecked = "0";
            }


            // The same empty-cart guard as the toolbar action: nothing is sent when the cart has
            // no items.
            if (group_id.length() > 0 && product_id.length() > 0 && month.length() > 0) {
                CommonUtilities._Log(CommonUtilities.logs.e, "html generated", "user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month + "&amount=" + amount);

                MakePayment(this, user_id, group_id, product_id, month, amount, promocode_val, walletChecked);
            }
        }
    }

    private void showPromocode() {
        try {
            if (dialog_promocode != null && dialog_promocode.isShowing()) {
                dialog_promocode.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog_promocode = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_promocode, null);
        View dialog_view_title = customView.findViewById(R.id.dialog_view_title);
        CommonUtilities.hideLoading();
        CustomTextviews dialog_title_text = (CustomTextviews) dialog_view_title.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) dialog_view_title.findViewById(R.id.cross_icon);
        dialog_title_text.setText("Apply Promocode");
        entertext_dilog = customView.findViewById(R.id.entertext);
        Button dialog_pos_btn = customView.findViewById(R.id.dialog_pos_btn);
        dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        builder.setView(customView);
        dialog_promocode = builder.create();
        dialog_promocode.setCanceledOnTouchOutside(false);

        dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promocode_val = entertext_dilog.getText().toString().trim();
                if (promocode_val.length() <= 0) {
                    CommonUtilities.showToast(BuyPacksWalletWork.this, getString(R.string.valid_promocode));
                    return;
                }
                if (NetworkStatus.getInstance(BuyPacksWalletWork.this).isConnectedToInternet()) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    CommonUtilities.showLoading(BuyPacksWalletWork.this, null, false);
                    check_promocode();
                } else {
                    CommonUtilities.showToast(BuyPacksWalletWork.this, "Please check your internet connection.");
                }
            }
        });
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyPacksWalletWork.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog_promocode.dismiss();
            }
        });
        dialog_promocode.show();
    }

    void check_promocode() {
        // Builds the same comma-separated lists as the payment path, adding the separator before
        // every item except the first. The server is sent the undiscounted final_amount, together
        // with the code typed by the user.
        String product_id = "", group_id = "", month = "";
        for (int i = 0; i < mModels.size(); i++) {

            if (i != 0) {
                product_id += ",";
                group_id += ",";
                month += ",";
            }

            product_id += mModels.get(i).getId();
            group_id += mModels.get(i).getGroup_id();
            month += mModels.get(i).getMonth();
            Log.d("HHHHH", "check_promocode: "+month);
        }
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            body.add("product_id", product_id);
            body.add("total_amount", "" + final_amount);
            body.add("group_id", group_id);
            body.add("month_id", month);
            body.add("promocode", promocode_val);
            // The result comes back to the CHECK_PROMOCODE case of getWebResponse, which updates
            // promoBal and the wallet controls.
            CallAddr mCallAddr = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/check_promocode", body, CommonUtilities.SERVICE_TYPE.CHECK_PROMOCODE, this);
            mCallAddr.execute();
        } else {
            CommonUtilities.showToast(this, "Please check your internet connection.");
        }

    }

    public void MakePayment(Context context, String user_id, String group_id, String product_id, String month, String amount, String promocode_val, String wallet) {
        // Offline, the no-network view is shown and the cart stays untouched.
        if (!NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CommonUtilities.noNetwork(parent);
        } else {
            // Only the promo code is URL-encoded. The id lists, month list and amount go into the
            // query string as built. The amount is the pre-discount sum, and the promo code and
            // wallet flag are passed alongside it.
            String url = CommonUtilities.getDomainTwoUrl(this)+"/app/exam_prep_app_upgraded/connection/pay.php?action=payment&user_id=" + user_id + "&group_id=" + group_id + "&product_id=" + product_id + "&month=" + month + "&amount=" + amount + "&promocode=" + Uri.encode(promocode_val) + "&show_header=1&use_wallet=" + wallet;
            Intent web_intent = new Intent(context, PaymentWebView.class);
            web_intent.putExtra("url",url);
            context.startActivity(web_intent);
            // finish does not stop this method, so the cart is still cleared and saved as empty.
            // The onPause that follows finish then saves that same empty list again.
            finish();
            mModels.clear();
            Gson gson = new Gson();
            String json = gson.toJson(mModels);
            SharedPrefManager.setPrefVal(BuyPacksWalletWork.this, modelKey, json);

        }


    }

    String walletBalance;

    /**
     * Asks the server for the user's wallet amounts. The reply is handled in the WALLET_BALANCE
     * case, which fills balance and maxBalance and sets up the wallet checkbox.
     */
    public void getWalletBalance() {
        String userId = SharedPrefManager.getPrefVal(this, "user_id");
        try {
            body = new FormBody.Builder();
            body.add("user_id", userId);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                CallAddr callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/check_wallet", body, CommonUtilities.SERVICE_TYPE.WALLET_BALANCE, this);

                CommonUtilities._Log(CommonUtilities.logs.e, "finished", "hit.....");
                CommonUtilities.showLoading(this, null, false);
                callAddr.execute();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().getString("PRODUCTARRAY") != null) {
                finish();
            }
        }
    }

    /**
     * Prefix added to every price shown on this screen. It is set in onCreate and may be replaced
     * by the wallet reply.
     */
    String currencyType;
    /**
     * Label next to the wallet checkbox. It is enabled and disabled together with the box.
     */
    private TextView tv_wallet_inst;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has already run and saved the list before this point, so clearing the in-memory
        // cart here does not change what was stored.
        if (SharedPrefManager.getPrefVal(this, "PendingOrderPack") != null) {
            mModels.clear();
        }
    }
}
