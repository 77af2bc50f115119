/*
 * Robolectric tests of the test generator: the list of generated tests, the topic tree, the quick
 * and custom ways to generate, and the subscription prompt. signIn uses user 501 and runs
 * Purchases.paidPlan on the server. The last test switches the user pref to 502, which is then
 * asked to subscribe. views collects the shown checkboxes of the topic tree by walking the view
 * hierarchy, and test finds a generated test by id in the server's data.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.purchase.Purchases;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TestGeneratorTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.as("501");
        Purchases.paidPlan(server);
    }

    private static void views(View v, Class<?> type, List<View> found) {
        // Walks depth first. A view is kept only if it has the type and isShown, which also
        // requires every ancestor to be visible, so boxes in hidden branches are visited but never
        // collected.
        if (type.isInstance(v) && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    private JsonObject test(String id) {
        // A linear scan by id. It returns null when no test matches, and the caller's next call on
        // that result then fails.
        for (JsonElement t : server.data().getAsJsonObject("tests").getAsJsonArray("tests")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** Generates a quick test from the first topic of the generator's tree; returns the TestInfo intent. */
    private static Intent generate() throws Exception {
        TestGen list = Robolectric.buildActivity(TestGen.class).setup().get();
        StandIn.settle(300);
        list.findViewById(R.id.bottom_button).performClick();
        Intent tree = StandIn.nextStarted(list);
        assertEquals(TestGenMainCat.class.getName(), tree.getComponent().getClassName());

        TestGenMainCat pages = Robolectric.buildActivity(TestGenMainCat.class, tree).setup().get();
        StandIn.settle(300);
        List<View> boxes = new ArrayList<>();
        // The checkboxes are searched for from the decor view, so boxes in any part of the window
        // are found.
        views(pages.getWindow().getDecorView(), CheckBox.class, boxes);
        ((CheckBox) boxes.get(0)).setChecked(true);
        // quickGen with only the first topic checked creates the test and starts TestInfo
        // directly.
        pages.findViewById(R.id.quickGen).performClick();
        return StandIn.nextStarted(pages);
    }

    @Test
    public void aQuickTestOfAChosenTopicIsListedAndTestInfoStartsIt() throws Exception {
        Intent info = generate();

        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        // The test_id extra is looked up in the server's tests array to read what was generated.
        JsonObject generated = test(info.getStringExtra("test_id"));
        // the first topic, General Aptitude: the two questions of that section of GATE Mock Test 1
        assertEquals("2", generated.getAsJsonObject("content").get("totalquestions").getAsString());

        TestGen list = Robolectric.buildActivity(TestGen.class).setup().get();
        StandIn.settle(300);
        RecyclerView rows = list.findViewById(R.id.common_list);
        // Measured and laid out by hand so the RecyclerView creates its child views. Without this,
        // getChildAt(0) would have nothing to return.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        // The list now holds one row, the test just generated, and that row shows its name.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(generated.get("name").getAsString(), ((TextView) rows.getChildAt(0).findViewById(R.id.test_name)).getText().toString());
    }

    @Test
    public void aCustomTestCountsEveryChosenTopicAlsoTheOnesScrolledOutOfTheDialog() throws Exception {
        TestGen list = Robolectric.buildActivity(TestGen.class).setup().get();
        StandIn.settle(300);
        list.findViewById(R.id.bottom_button).performClick();
        TestGenMainCat pages = Robolectric.buildActivity(TestGenMainCat.class, StandIn.nextStarted(list)).setup().get();
        StandIn.settle(300);
        List<View> boxes = new ArrayList<>();
        views(pages.getWindow().getDecorView(), CheckBox.class, boxes);
        // Every shown topic box is checked, so the custom dialog lists every topic.
        for (View box : boxes) {
            ((CheckBox) box).setChecked(true);
        }
        pages.findViewById(R.id.customGen).performClick();
        Dialog customize = ShadowDialog.getLatestDialog();
        ListView rows = customize.findViewById(R.id.selectedCats);
        // Idling the main looper lets the dialog's ListView lay out its rows before the height of
        // row 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        // room for one row at a time, as with more topics than the dialog can show
        rows.getLayoutParams().height = rows.getChildAt(0).getHeight();
        rows.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // Each row is scrolled into view before its EditText is looked up. The child index is the
        // position minus the first visible position, because the list only holds views for rows on
        // screen.
        for (int i = 0; i < rows.getCount(); i++) {
            rows.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            EditText count = rows.getChildAt(i - rows.getFirstVisiblePosition()).findViewById(R.id.quesCount);
            count.requestFocus();
            count.setText("5");
        }
        customize.findViewById(R.id.nextStep).performClick();

        TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.showquesno);
        assertNotNull("the test details step did not open", total);
        // At 5 questions per topic the total is 5 times the row count, so 4 topics give "No. of
        // Questions 20". A count lost for a row scrolled out of view would lower it.
        assertEquals("No. of Questions " + 5 * rows.getCount(), total.getText().toString());
    }

    @Test
    public void aUserWithoutAPaidPlanIsAskedToSubscribe() throws Exception {
        // Switching the user_id pref to 502 makes this a user without a paid plan. The bottom
        // button then shows the subscribe dialog instead of opening the topic tree.
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "user_id", "502");
        TestGen list = Robolectric.buildActivity(TestGen.class).setup().get();
        StandIn.settle(300);

        list.findViewById(R.id.bottom_button).performClick();

        Dialog subscribe = ShadowDialog.getLatestDialog();
        assertNotNull(subscribe);
        subscribe.findViewById(R.id.dialog_pos_btn).performClick();
        // The positive button of the subscribe dialog starts PacksActivityNew.
        assertEquals(PacksActivityNew.class.getName(), StandIn.nextStarted(list).getComponent().getClassName());
    }
}
