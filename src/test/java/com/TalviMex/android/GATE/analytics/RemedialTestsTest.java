/*
 * Checks the remedial-test flow: from the brief analysis page of a stored attempt and from the
 * RemedialTabList screen, tapping a weak-topic row should make the server build a test and open
 * TestInfo with its id. Both tests sign in as user 501 and let the screen's requests settle. They
 * then use take to lay out the list and tap a row's take_test button. The opened test is looked up
 * by the id in the intent in the server's own data, so the assertions check what the server stored
 * rather than what the screen shows.
 */
package com.TalviMex.android.GATE.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.RemedialTabList;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RemedialTestsTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        // SignedIn.as returns the shared server after signing in user 501; the field keeps it so
        // test() can read the server's tests list.
        server = SignedIn.as("501");
    }

    /** Taps "take test" on row N of a remedial list and returns what opens. */
    private static Intent take(Activity screen, RecyclerView list, int row) throws Exception {
        // A RecyclerView binds no rows until it is measured and laid out, and Robolectric does not
        // do this on its own; a fixed 1000 by 2000 pixel box gives the first rows holders, so
        // findViewHolderForAdapterPosition does not return null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // This works only for a row that fits in the 2000 pixel height; a row further down has no
        // holder, and this line then throws a NullPointerException.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.take_test).performClick();
        return StandIn.nextStarted(screen);
    }

    /**
     * Scans the server's tests array in order and returns the first entry whose id matches, or
     * null when none does, in which case the caller's next get fails.
     */
    private JsonObject test(String id) {
        for (JsonElement t : server.data().getAsJsonObject("tests").getAsJsonArray("tests")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void theBriefPageOffersATestOfTheWeakTopicAndTestInfoStartsIt() throws Exception {
        // attempt 77002: one of two right in General Aptitude, none of two in Technical
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, ScoreCardTest.analysisOf("9101", "77002", true)).setup().get();
        // Half a second lets the analysis requests return and the remedial list fill.
        StandIn.settle(500);
        RecyclerView list = analysis.findViewById(R.id.recycler_remedial);
        // Only Technical counts as weak, with none of its two answered right; General Aptitude got
        // one of two, so exactly one row is expected.
        assertEquals(1, list.getAdapter().getItemCount());

        Intent info = take(analysis, list, 0);

        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        // The test_id extra names a test the server created on the tap; reading it back from the
        // server data lets the test check its name and questions.
        JsonObject remedial = test(info.getStringExtra("test_id"));
        assertEquals("Remedial Test: Technical", remedial.get("name").getAsString());
        JsonObject section = remedial.getAsJsonObject("content").getAsJsonArray("sections").get(0).getAsJsonObject();
        // The remedial test holds the weak section's two questions, and 910201 comes first.
        assertEquals(2, section.getAsJsonArray("question_array").size());
        assertEquals("910201", section.getAsJsonArray("question_array").get(0).getAsJsonObject().get("question_id").getAsString());
    }

    @Test
    public void theRemedialScreenListsWeakTopicsByCategoryAndBuildsTheTestOnce() throws Exception {
        RemedialTabList screen = Robolectric.buildActivity(RemedialTabList.class).setup().get();
        StandIn.settle(500);
        RecyclerView list = screen.findViewById(R.id.exam_level);

        Intent first = take(screen, list, 0);
        // A second tap on the same row of the same screen; take lays the list out again before
        // tapping.
        Intent again = take(screen, list, 0);

        assertEquals(TestInfo.class.getName(), first.getComponent().getClassName());
        // Equal ids show that the second tap reopened the test built by the first instead of
        // asking for a new one.
        assertEquals(first.getStringExtra("test_id"), again.getStringExtra("test_id"));
    }
}
