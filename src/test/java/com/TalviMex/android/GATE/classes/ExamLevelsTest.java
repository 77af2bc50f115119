/*
 * Walks the tests path from the dashboard. The tests tile opens ExamLevels, and a level row opens
 * ExamLevelSubCategories with one tab per sub-category. A product row in a tab then opens the
 * tests screen, with product, sub-category and the product object in its extras. A second test
 * starts at ExamLevelSubCategories with ischallenge true and expects the product row to open Tests
 * instead of TestsNew. The third test loads both screens online, clears the active network and
 * opens them again to check that they show their earlier replies. Each RecyclerView is measured
 * and laid out by hand, so its rows exist as children before they are read or clicked.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.DashboardUser;
import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.model.ProductListHandler;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamLevelsTest {

    @Before
    public void setUp() throws Exception {
        DashboardUser.logIn();
        // the category the dashboard stores (NewDashboard.onCreate)
        SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), "main_cat_id", "100386");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Measures and lays out the exam_level list at 1080 by 1920 pixels. Without such a pass, the
     * RecyclerView has no laid-out children and getChildAt returns null. root may be an activity's
     * decor view or a fragment's view.
     */
    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.exam_level);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * getChildAt counts laid-out children, not adapter positions. The two agree only while the
     * list sits at its top, as it does right after list.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.mRow).performClick();
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.exam_levels_name)).getText().toString();
    }

    @Test
    public void testsRowLeadsThroughLevelAndSubCategoryToAProductsTests() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);
        // The tests tile starts ExamLevels, and nextStarted hands back that intent for building
        // the next screen.
        dashboard.findViewById(R.id.tests).performClick();
        Intent toLevels = StandIn.nextStarted(dashboard);

        ExamLevels levels = Robolectric.buildActivity(ExamLevels.class, toLevels).setup().get();
        StandIn.settle(2000);
        RecyclerView levelList = list(levels.getWindow().getDecorView());
        // The seeded reply has two levels. Row 0 has id 301, which must reach the next screen as
        // exam_level_id.
        assertEquals(2, levelList.getAdapter().getItemCount());
        assertEquals("Full Length Mock Tests", rowName(levelList, 0));
        clickRow(levelList, 0);
        Intent toSubCats = StandIn.nextStarted(levels);
        assertEquals("301", toSubCats.getStringExtra("exam_level_id"));

        ExamLevelSubCategories subCats = Robolectric.buildActivity(ExamLevelSubCategories.class, toSubCats).setup().get();
        StandIn.settle(3000);
        TabLayout tabs = subCats.findViewById(R.id.test_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("GATE CSE", tabs.getTabAt(0).getText().toString());
        ViewPager pager = subCats.findViewById(R.id.test_viewpager);
        // The first tab's fragment comes from the pager adapter's getItem. Its view holds the
        // product list, which is laid out the same way as the level list.
        RecyclerView products = list(((TestsNew.ViewPagerAdapter) pager.getAdapter()).getItem(0).getView());
        assertEquals("GATE CSE Full Mock Tests", rowName(products, 0));
        clickRow(products, 0);

        Intent toTests = StandIn.nextStarted(subCats);
        // On the path through the dashboard, the product row opens TestsNew. The challenge test
        // below expects Tests instead.
        assertEquals(TestsNew.class.getName(), toTests.getComponent().getClassName());
        assertEquals("5001", toTests.getStringExtra("product_id"));
        assertEquals("3101", toTests.getStringExtra("sub_cat_id"));
        // Besides its ids, the product travels whole as a Serializable under data.
        assertEquals("GATE CSE Full Mock Tests", ((ProductListHandler) toTests.getSerializableExtra("data")).getProductName());
    }

    @Test
    public void theChallengeFlowListsOnlyChallengeProductsAndOpensTests() throws Exception {
        // Starts past the levels screen, with the extras a level row sends, plus ischallenge true.
        Intent toSubCats = new Intent(RuntimeEnvironment.getApplication(), ExamLevelSubCategories.class)
                .putExtra("exam_level_id", "302").putExtra("exam_level_name", "Subject Wise Tests").putExtra("ischallenge", true);
        ExamLevelSubCategories subCats = Robolectric.buildActivity(ExamLevelSubCategories.class, toSubCats).setup().get();
        StandIn.settle(3000);
        ViewPager pager = subCats.findViewById(R.id.test_viewpager);
        RecyclerView products = list(((TestsNew.ViewPagerAdapter) pager.getAdapter()).getItem(0).getView());
        // Only the one challenge product of level 302 is listed.
        assertEquals(1, products.getAdapter().getItemCount());
        assertEquals("Linear Algebra", rowName(products, 0));
        clickRow(products, 0);

        Intent toTests = StandIn.nextStarted(subCats);
        assertEquals(Tests.class.getName(), toTests.getComponent().getClassName());
        assertEquals("5003", toTests.getStringExtra("product_id"));
    }

    @Test
    public void offlineTheLevelsAndProductsShowTheirCachedReplies() throws Exception {
        Intent toSubCats = new Intent(RuntimeEnvironment.getApplication(), ExamLevelSubCategories.class)
                .putExtra("exam_level_id", "301").putExtra("exam_level_name", "Full Length Mock Tests").putExtra("ischallenge", false);
        Intent toLevels = new Intent(RuntimeEnvironment.getApplication(), ExamLevels.class).putExtra("ischallenge", false);
        // These first builds exist only to fetch each screen's replies while online. Their
        // activities are discarded.
        Robolectric.buildActivity(ExamLevels.class, toLevels).setup();
        Robolectric.buildActivity(ExamLevelSubCategories.class, toSubCats).setup();
        StandIn.settle(3000);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on, the app sees no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExamLevels levels = Robolectric.buildActivity(ExamLevels.class, toLevels).setup().get();
        ExamLevelSubCategories subCats = Robolectric.buildActivity(ExamLevelSubCategories.class, toSubCats).setup().get();
        StandIn.settle(500);

        assertEquals("Full Length Mock Tests", rowName(list(levels.getWindow().getDecorView()), 0));
        ViewPager pager = subCats.findViewById(R.id.test_viewpager);
        // Both sub-category tabs come back offline, not just the first one.
        assertEquals(2, pager.getAdapter().getCount());
        RecyclerView products = list(((TestsNew.ViewPagerAdapter) pager.getAdapter()).getItem(0).getView());
        assertEquals("GATE CSE Full Mock Tests", rowName(products, 0));
    }
}
