/*
 * Logs in through Purchases, fills the cart with packs and builds BuyPacksWalletWork, then checks
 * the prices it shows. The first test applies promocode GATE20, confirms, and follows the started
 * PaymentWebView to its URL. It fetches that page and reads the server's first order. The second
 * test shows the wallet deduction staying at 100 after a pack is removed. The third shows a
 * refused promocode leaving the price unchanged.
 */
package com.TalviMex.android.GATE.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.BuyPacksWalletWork;
import com.TalviMex.android.GATE.classes.PaymentWebView;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Read after confirming to inspect the order the server recorded.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Purchases.logIn();
    }

    /**
     * settle lets the cart and wallet replies arrive before the prices are read.
     */
    private BuyPacksWalletWork checkout() throws Exception {
        BuyPacksWalletWork checkout = Robolectric.buildActivity(BuyPacksWalletWork.class).setup().get();
        StandIn.settle(1500);
        return checkout;
    }

    private static String text(BuyPacksWalletWork checkout, int id) {
        return ((TextView) checkout.findViewById(id)).getText().toString();
    }

    /**
     * Types the code, taps apply and waits for the server's answer before returning.
     */
    private static void applyPromocode(BuyPacksWalletWork checkout, String code) throws Exception {
        ((EditText) checkout.findViewById(R.id.et_promo_code)).setText(code);
        checkout.findViewById(R.id.btn_apply_promo).performClick();
        StandIn.settle(1500);
    }

    @Test
    public void confirmingWithWalletAndPromocodeOpensThePaymentPageAndLeavesTheOrderUnpaid() throws Exception {
        Purchases.cart(Purchases.pack("GATE Complete, 3 months", 699, "7101", "31", "3"));
        BuyPacksWalletWork checkout = checkout();
        // The balance is 130, yet only 100 is used for the order below.
        assertEquals("₹130.00", text(checkout, R.id.tv_walletAmount));

        applyPromocode(checkout, "GATE20");
        // 699 less 20% is 559.20; less 100 from the wallet gives 459.20.
        assertEquals("₹459.20", text(checkout, R.id.tv_price_final));
        checkout.findViewById(R.id.confirm_order).performClick();

        Intent payment = StandIn.nextStarted(checkout);
        Purchases.assertStarted(PaymentWebView.class, payment);
        PaymentWebView page = Robolectric.buildActivity(PaymentWebView.class, payment).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL carries the undiscounted 699.0 with the promocode and use_wallet=1; the page
        // itself reports the payable 459.20.
        assertTrue(url, url.contains("product_id=7101&month=3&amount=699.0&promocode=GATE20&show_header=1&use_wallet=1"));
        String html = Purchases.open(url);
        assertTrue(html, html.contains("Amount payable: 459.20") && html.contains("Payment status: Unpaid"));
        // Order 0 stays "pending" because no payment is made, with 100.00 taken from the wallet.
        JsonObject order = Purchases.order(server, 0);
        assertEquals("pending", order.get("status").getAsString());
        assertEquals("100.00", order.get("wallet_used").getAsString());
    }

    @Test
    public void theWalletTakesOffAtMost100AlsoAfterAPackIsRemoved() throws Exception {
        Purchases.cart(Purchases.pack("GATE Complete, 1 month", 299, "7101", "31", "1"),
                Purchases.pack("Engineering Mathematics", 199, "7201", "32", "6"));
        BuyPacksWalletWork checkout = checkout();
        // 299 + 199 = 498, less the 100 wallet cap, gives 398.
        assertEquals("₹398.00", text(checkout, R.id.tv_price_final));

        ListView rows = checkout.findViewById(R.id.mListView);
        // Asking the adapter for row 1's view directly gives the second pack's cross icon without
        // laying out the list.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cross_icon).performClick();

        // Only the 299 pack is left, and 299 less 100 gives 199.
        assertEquals("₹199.00", text(checkout, R.id.tv_price_final));
    }

    @Test
    public void aWrongPromocodeIsRefusedAndThePriceStays() throws Exception {
        Purchases.cart(Purchases.pack("GATE Complete, 3 months", 699, "7101", "31", "3"));
        BuyPacksWalletWork checkout = checkout();

        applyPromocode(checkout, "GATE99");

        // The refusal message is read from the dialog held in CommonUtilities.dialog.
        assertEquals("The promocode GATE99 is not valid.",
                ((TextView) CommonUtilities.dialog.findViewById(R.id.dialog_message)).getText().toString());
        // No discount is applied: 699 less the 100 wallet deduction gives 599.
        assertEquals("₹599.00", text(checkout, R.id.tv_price_final));
    }
}
