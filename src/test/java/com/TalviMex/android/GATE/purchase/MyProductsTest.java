/*
 * Tests the My Products screen against orders placed directly on the StandInServer: one unpaid
 * order, one with a promocode, and one marked paid. Each test logs in through Purchases.logIn,
 * which empties the server's order list, then places or edits orders before opening the screen.
 * The screen is reached the way a user reaches it, from the dashboard drawer. The page and
 * pendingOrder helpers then find the tab fragments and their first list row. Activating a pending
 * order should open checkout or the payment page without changing what the server holds.
 */
package com.TalviMex.android.GATE.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.BuyPacksWalletWork;
import com.TalviMex.android.GATE.classes.MyProducts;
import com.TalviMex.android.GATE.classes.PaymentWebView;
import com.TalviMex.android.GATE.fragments.MyProductFragment;
import com.TalviMex.android.GATE.fragments.PendingOrderFragment;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyProductsTest {

    /**
     * The server that setUp logs in to; tests place orders on it and read its purchase data back
     * to check what the screens did.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Purchases.logIn();
    }

    private MyProducts myProductsFromTheDrawer() throws Exception {
        // Clicking position 0 of the drawer list is what opens My Products; the intent it starts
        // is captured rather than launched.
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        ((ListView) dashboard.findViewById(R.id.lst_menu_items)).performItemClick(null, 0, 0);
        Intent intent = StandIn.nextStarted(dashboard);
        Purchases.assertStarted(MyProducts.class, intent);
        // The activity is built from the captured intent so it gets whatever extras the dashboard
        // put on it.
        MyProducts myProducts = Robolectric.buildActivity(MyProducts.class, intent).setup().get();
        // Lets the screen's network loads finish and its lists fill before any test reads them.
        StandIn.settle(1500);
        return myProducts;
    }

    /**
     * Returns the view of the first attached fragment of the given type, or null when none is
     * attached, in which case the caller's findViewById fails with a NullPointerException.
     */
    private static View page(MyProducts myProducts, Class<? extends Fragment> type) {
        for (Fragment fragment : myProducts.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static View pendingOrder(MyProducts myProducts) throws Exception {
        // The pending tab must be selected and given time to load before its fragment has a list
        // to read.
        myProducts.findViewById(R.id.pending_orders).performClick();
        StandIn.settle(1500);
        return Purchases.child((ViewGroup) page(myProducts, PendingOrderFragment.class).findViewById(R.id.common_list), 0);
    }

    @Test
    public void anUnpaidOrderIsNoProductAndActivatingItOpensCheckoutAgain() throws Exception {
        // An empty promocode places a plain order, which the server records as pending until paid.
        Purchases.placeOrder(server, "7101", "31", "3", "");
        MyProducts myProducts = myProductsFromTheDrawer();
        TextView message = page(myProducts, MyProductFragment.class).findViewById(R.id.text_msg);
        // The actual text doubles as the failure message, so a wrong screen shows what it said.
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("You have not bought any product yet."));

        View order = pendingOrder(myProducts);
        assertEquals("GATE Complete, 3 months", ((TextView) order.findViewById(R.id.order_name)).getText().toString());
        order.findViewById(R.id.activate_btn).performClick();

        Intent checkout = StandIn.nextStarted(myProducts);
        Purchases.assertStarted(BuyPacksWalletWork.class, checkout);
        // Activating a pending order stores it as the cart under PendingOrderPack, apart from the
        // selectedPacks cart the plans grid uses.
        String cart = SharedPrefManager.getPrefVal(myProducts, "PendingOrderPack");
        assertTrue(cart, cart.contains("\"id\":\"7101\"") && cart.contains("\"price\":699"));
        // Opening checkout again does not pay the order, so the server still lists it as pending.
        assertEquals("pending", Purchases.order(server, 0).get("status").getAsString());
    }

    @Test
    public void anOrderPlacedWithAPromocodeIsActivatedOnThePaymentPageAndStaysUnpaid() throws Exception {
        Purchases.placeOrder(server, "7101", "31", "3", "GATE20");
        MyProducts myProducts = myProductsFromTheDrawer();

        // With a promocode on the order, activation leads to PaymentWebView instead of the wallet
        // checkout of the unpaid-order test.
        pendingOrder(myProducts).findViewById(R.id.activate_btn).performClick();

        Intent payment = StandIn.nextStarted(myProducts);
        Purchases.assertStarted(PaymentWebView.class, payment);
        PaymentWebView page = Robolectric.buildActivity(PaymentWebView.class, payment).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The amount carried in the URL, 559.20, is below the plan's cart price of 699, so the
        // promocode's discount reaches the payment page.
        assertTrue(url, url.endsWith("pay.php?action=activate_order&user_id=501&orderid=1001&amount=559.20"));
        // Fetching the same URL the WebView loaded shows that activation alone leaves the order
        // unpaid.
        assertTrue(Purchases.open(url).contains("Payment status: Unpaid"));
        // Activation reuses the existing order, so the server still holds exactly one.
        assertEquals(1, Purchases.purchase(server).getAsJsonArray("orders").size());
    }

    @Test
    public void aPaidOrderIsListedAsAProductAndNoLongerPending() throws Exception {
        Purchases.placeOrder(server, "7101", "31", "3", "");
        JsonObject order = Purchases.order(server, 0);
        // No screen here pays an order, so the test marks it paid in the server's data before the
        // screen loads.
        order.addProperty("status", "paid");
        order.addProperty("paid_date", "01 Dec 2026");

        MyProducts myProducts = myProductsFromTheDrawer();
        View product = Purchases.child((ViewGroup) page(myProducts, MyProductFragment.class).findViewById(R.id.common_list), 0);
        assertEquals("GATE Complete, 3 months", ((TextView) product.findViewById(R.id.pack_name)).getText().toString());
        // The valid-until date is the paid date moved forward by the order's three months.
        assertEquals("01 Mar 2027", ((TextView) product.findViewById(R.id.valid_date)).getText().toString());

        myProducts.findViewById(R.id.pending_orders).performClick();
        StandIn.settle(1500);
        // Once paid, the order leaves the pending tab, which then shows its empty-list message.
        TextView message = page(myProducts, PendingOrderFragment.class).findViewById(R.id.text_msg);
        assertEquals("You have no pending orders.", message.getText().toString());
    }
}
