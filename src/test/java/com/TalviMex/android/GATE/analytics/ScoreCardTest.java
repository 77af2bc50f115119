/*
 * Tests the analysis screen GeneralAnalysis for one stored attempt, opened by the intent that
 * analysisOf builds. It covers the brief score, the mock's scaled score, the sectional, time and
 * comparative pages, the plan offer without a purchase, the rating dialog and the lock that holds
 * until upload. Each test signs in as 501 with a paid plan, opens the screen, lets its requests
 * settle, then reaches a page through analysis.adapter.getItem(n) and reads its views. A page's
 * button must be clicked, and its request settled, before that page's view is read. The seeded
 * attempt gives the figures used throughout: one right, two wrong, one unanswered.
 */
package com.TalviMex.android.GATE.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.purchase.Purchases;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.util.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.as("501");
        // the pages past the brief one are premium: Arjun holds a paid plan
        Purchases.paidPlan(server);
        // the rating dialog is offered once per attempt in a run of the app; each test is a new run
        java.lang.reflect.Field asked = TestRating.class.getDeclaredField("trackRating");
        // trackRating is private and static, so reflection opens it and get(null) reads the
        // class-level list; the cast assumes it is a List, and clearing it lets the rating dialog
        // appear again in this test.
        asked.setAccessible(true);
        ((java.util.List<?>) asked.get(null)).clear();
    }

    /** The analysis of attempt 77002 of GATE Mock Test 1 (seeded: right, wrong | wrong, unanswered), as the history opens it. */
    static Intent analysisOf(String testId, String ttakenId, boolean sections) {
        // Package-private and static so RemedialTestsTest can open the same analysis; the sections
        // argument sets show_sectional_analysis, and the other extras are fixed for test 9101.
        return new Intent(RuntimeEnvironment.getApplication(), GeneralAnalysis.class)
                .putExtra("test_id", testId).putExtra("ttakenId", ttakenId).putExtra("test_name", "GATE Mock Test 1")
                .putExtra("main_cat_id", "100386").putExtra("main_cat_name", "GATE").putExtra("show_sectional_analysis", sections)
                .putExtra("lang", 1).putExtra("no_entry_in_database", true);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theBriefPageShowsTheScoreOfTheStoredAnswers() throws Exception {
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true)).setup().get();
        StandIn.settle(500);

        // Page 0 of the pager adapter is the brief page; its fragment view exists only after setup
        // and the settle above.
        View brief = ((Fragment) analysis.adapter.getItem(0)).getView();
        // The score is +1 for the right answer less 0.25 and 0.5 for the two wrong ones, matching
        // the marks the computer-pace test gives these questions; accuracy is 1 right out of 3
        // attempted, 33.33%.
        assertEquals("0.25", text(brief, R.id.score_value));
        assertEquals("1", text(brief, R.id.correct_val));
        assertEquals("33.33%", text(brief, R.id.accuracy_value));
        assertEquals("100", text(brief, R.id.percentile_value));
    }

    @Test
    public void aMockGetsTheScaledScoreCard() throws Exception {
        // isMock 1 switches the brief page to the scorecard layout, whose rows keep their values
        // in tv_3.
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true).putExtra("isMock", 1)).setup().get();
        StandIn.settle(500);

        View brief = ((Fragment) analysis.adapter.getItem(0)).getView();
        assertEquals("0.25", text(brief, R.id.total_scorecard));
        // no verbal section: all four questions count as quantitative, 0.25 of 6 marks scales to 8
        assertEquals("8", text(brief.findViewById(R.id.row_scaled_score), R.id.tv_3));
        // Three were attempted, because the fourth question was left unanswered.
        assertEquals("3", text(brief.findViewById(R.id.row_attempted), R.id.tv_3));
    }

    @Test
    public void theOtherPagesComputeSectionsTimeSavedAndTheTopperFromTheAnswers() throws Exception {
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true)).setup().get();
        StandIn.settle(300);

        // Each page button loads its own page, and the settle after each click lets that page's
        // request return before its view is read.
        analysis.findViewById(R.id.section_wise).performClick();
        StandIn.settle(300);
        View sectional = ((Fragment) analysis.adapter.getItem(2)).getView();
        // Two rows, one for each section of the attempt.
        assertEquals(2, ((RecyclerView) sectional.findViewById(R.id.sectional_data)).getAdapter().getItemCount());

        analysis.findViewById(R.id.time_wise).performClick();
        StandIn.settle(300);
        View time = ((Fragment) analysis.adapter.getItem(3)).getView();
        // 450 s a question: 410 s saved on the first, 150 s on the third (answered in 300 s)
        assertEquals("9 min 20 sec", text(time, R.id.time_txt));
        // saver_btn narrows the time list to the questions that saved time, the first and the
        // third, giving two rows.
        time.findViewById(R.id.saver_btn).performClick();
        assertEquals(2, ((RecyclerView) time.findViewById(R.id.time_data)).getAdapter().getItemCount());

        analysis.findViewById(R.id.comparative_btn).performClick();
        StandIn.settle(300);
        View comparative = ((Fragment) analysis.adapter.getItem(4)).getView();
        // The first row of the comparative page holds the topper's name in its third cell.
        assertEquals("Arjun Rao", text(comparative.findViewById(R.id.first_row), R.id.tv_3));
    }

    @Test
    public void withoutAPaidPlanTheSectionalPageOffersThePlans() throws Exception {
        // Empty orders leave user 501 with no purchase on the server, undoing the paid plan that
        // signIn set up.
        server.data().getAsJsonObject("purchase").add("orders", new JsonArray());
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true)).setup().get();
        StandIn.settle(300);

        analysis.findViewById(R.id.section_wise).performClick();
        StandIn.settle(300);
        View sectional = ((Fragment) analysis.adapter.getItem(2)).getView();
        // The subscribed view is the notice shown in place of the sectional data.
        assertEquals(View.VISIBLE, sectional.findViewById(R.id.subscribed).getVisibility());
        assertEquals("Subscribe to a GATE plan to see the sectional analysis of your test.", text(sectional, R.id.text_msg));
        sectional.findViewById(R.id.subscribe_btn).performClick();
        Intent plans = StandIn.nextStarted(analysis);
        assertEquals(PacksActivityNew.class.getName(), plans.getComponent().getClassName());
        // The plans screen gets the main category 100386 from the analysis intent.
        assertEquals("100386", plans.getStringExtra("category_id"));
    }

    @Test
    public void anUnratedAttemptAsksForARatingOnTheBriefPage() throws Exception {
        Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true)).setup();
        StandIn.settle(500);

        // Several dialogs may have been shown, so the loop keeps the last one still showing that
        // holds the qual_rel rating bar; if none does, rating stays null and the next line fails.
        Dialog rating = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            rating = d.isShowing() && d.findViewById(R.id.qual_rel) != null ? d : rating;
        }
        ((RatingBar) rating.findViewById(R.id.qual_rel)).setRating(5);
        ((android.view.ViewGroup) rating.findViewById(R.id.check_box_container)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        ((EditText) rating.findViewById(R.id.comment_test)).setText("Well made mock.");
        // save_rating sends the stars, the ticked first option and the comment to the server, and
        // the settle lets that request finish.
        rating.findViewById(R.id.save_rating).performClick();
        StandIn.settle(300);

        // after the two seeded ratings of others
        JsonObject mine = server.data().getAsJsonObject("tests").getAsJsonArray("tests").get(0).getAsJsonObject()
                .getAsJsonArray("ratings").get(2).getAsJsonObject();
        // The new entry belongs to user 501 and keeps the five stars and the comment typed above.
        assertEquals("501", mine.get("user_id").getAsString());
        assertEquals("27", mine.get("feedback_id").getAsString());
        assertEquals(5, mine.get("rating").getAsInt());
        assertEquals("Well made mock.", mine.get("comment").getAsString());
    }

    @Test
    public void thePagesUnlockWhenTheUploadIsDone() throws Exception {
        // the device's record of a test it has taken and not yet uploaded
        DBHelper db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
        // A test_info row for user 501 and test 9101 with DTflag N is the not-yet-uploaded record.
        ContentValues row = new ContentValues();
        row.put("user_id", "501");
        row.put("test_id", "9101");
        row.put("DTflag", "N");
        db.insertContentVals("test_info", row);
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true)).setup().get();
        // While that record says N, the question-wise page starts out disabled.
        assertFalse(analysis.findViewById(R.id.que_wise).isEnabled());

        // The flag must be Y in the database before the broadcast goes out, because the screen is
        // expected to enable its pages when it receives TEST_UPLOADED.
        row.put("DTflag", "Y");
        db.updateRecords("test_info", row, "test_id = ?", new String[]{"9101"});
        analysis.sendBroadcast(new Intent("TEST_UPLOADED"));
        // idle() runs the main looper so the broadcast reaches the receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(analysis.findViewById(R.id.que_wise).isEnabled());
        analysis.findViewById(R.id.que_wise).performClick();
        StandIn.settle(500);
        // Page 1 is the question-wise review page that que_wise opens.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) analysis.findViewById(R.id.analysisPager)).getCurrentItem());
        // the review page took the stored answers: the second one (1) was wrong
        assertEquals("2", db.getValue("test_details", "result", "question_id = '910102' AND answer_given = '1'"));
    }
}
