/*
 * Tests the two ways into the plans screen and that choosing a plan fills the cart checkout reads.
 * One path is the dashboard drawer, whose plans grid should store the picked plan under
 * selectedPacks and open BuyPacksWalletWork. The other is the buy sheet of a locked item in a test
 * list. That sheet should open PacksActivityNew for the logged-in category.
 */
package com.TalviMex.android.GATE.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.adapters.TestListAdapter1;
import com.TalviMex.android.GATE.classes.BuyPacksWalletWork;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.model.TestListModel;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Before
    public void setUp() throws Exception {
        Purchases.logIn();
    }

    @Test
    public void aPlanPickedFromTheDrawersPlansOpensCheckoutWithIt() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        ((ListView) dashboard.findViewById(R.id.lst_menu_items)).performItemClick(null, 1, 1);
        Intent plans = StandIn.nextStarted(dashboard);
        Purchases.assertStarted(PacksActivityNew.class, plans);

        PacksActivityNew packs = Robolectric.buildActivity(PacksActivityNew.class, plans).setup().get();
        // The plans grid sits inside the first row of the outer rVList, so that row must be laid
        // out before the grid can be reached.
        RecyclerView grid = Purchases.child((ViewGroup) packs.findViewById(R.id.rVList), 0).findViewById(R.id.rVGrid);
        // Taps the grid's second cell, the three-month plan whose id and price the cart check
        // below expects.
        Purchases.child(grid, 1).findViewById(R.id.row_layer).performClick();

        Purchases.assertStarted(BuyPacksWalletWork.class, StandIn.nextStarted(packs));
        String cart = SharedPrefManager.getPrefVal(packs, "selectedPacks");
        // The cart is JSON of the picked plan, so the check looks for its id, month count and
        // price as serialised fields.
        assertTrue(cart, cart.contains("\"id\":\"7101\"") && cart.contains("\"month\":\"3\"") && cart.contains("\"price\":699"));
    }

    @Test
    public void aLockedItemsBuySheetOpensThePlans() throws Exception {
        // A bare Activity is enough to host the adapter; the ischallenge extra is set to false for
        // the adapter to read from its intent.
        Activity testList = Robolectric.buildActivity(Activity.class, new Intent().putExtra("ischallenge", false)).setup().get();
        TestListModel locked = new TestListModel();
        locked.setTestName("Thermodynamics notes");
        locked.setOnlineOfflineMode("0");
        locked.setLink("/notes/thermodynamics.pdf");
        // An unlocked value of 0 makes the item locked, so its action opens the buy sheet and not
        // the content.
        locked.setUnlocked(0);
        // TestListAdapter1.data is static and shared across tests, so it is cleared first to make
        // the locked item row 0.
        TestListAdapter1.data.clear();
        TestListAdapter1 adapter = new TestListAdapter1(testList);
        adapter.addItem(locked);
        RecyclerView list = new RecyclerView(testList);
        list.setLayoutManager(new LinearLayoutManager(testList));
        list.setAdapter(adapter);
        testList.setContentView(list);

        Purchases.child(list, 0).findViewById(R.id.action_btn2_linear).performClick();
        // The sheet is reached through the static CommonUtilities.sheetDialog that the item's
        // click just showed.
        CommonUtilities.sheetDialog.findViewById(R.id.buy_pack_btn).performClick();

        Intent plans = StandIn.nextStarted(testList);
        Purchases.assertStarted(PacksActivityNew.class, plans);
        // The category name passed on matches the main_cat_name that Purchases.logIn stores.
        assertEquals("GATE", plans.getStringExtra("category_name"));
    }
}
