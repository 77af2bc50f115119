/*
 * Tests what happens after a test is finished: scoring on the device, the background upload, and
 * the rating screen that follows. The submit helper takes a test from its info screen through the
 * question bridge. It confirms the finish dialog and returns the intent that opens next, usually
 * RateTest. The upload helper then runs the BackgroundUploading job so the server scores the same
 * answers from its own key. Tests compare the device's test_info row with the single submission
 * the server records.
 */
package com.TalviMex.android.GATE.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TalviMex.android.GATE.Jsinterfaces.JavaScript;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.adapters.TestHistoryAdapter;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.analytics.GeneralAnalysis;
import com.TalviMex.android.GATE.backgroundservices.BackgroundUploading;
import com.TalviMex.android.GATE.classes.MyOfflineTests;
import com.TalviMex.android.GATE.classes.TestHistory;
import com.TalviMex.android.GATE.database.DBHelper;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubmittingATestTest {

    /**
     * The server SignedIn.as reseeds; its tests section collects submissions and ratings.
     */
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.as("501");
    }

    @Test
    public void theDeviceScoresTheTestAndTheServerScoresTheUploadFromItsKey() throws Exception {
        // two sections: General Aptitude +1/-0.25, Technical +2/-0.5
        Intent rating = submit("9101", "2", "", "1", "1");

        // Finishing a test opens the rating screen before any score card.
        assertEquals(RateTest.class.getName(), rating.getComponent().getClassName());
        DBHelper db = CommonUtilities.getDBObject(RuntimeEnvironment.getApplication());
        // Worked score: one right answer in the first section gives +1, one right in the second
        // gives +2, and one wrong technical answer gives −0.5, so 1 + 2 − 0.5 = 2.5; the skipped
        // question counts nothing.
        assertEquals("2.5", db.getValue("test_info", "score", "test_id = '9101'"));
        assertEquals("2", db.getValue("test_info", "correct", "test_id = '9101'"));

        // Scoring on the device happens before and apart from the upload, which the test runs by
        // hand.
        upload();

        JsonObject submission = onlySubmission();
        assertEquals(2.5, submission.get("score").getAsDouble(), 0);
        assertEquals(2, submission.get("correct").getAsInt());
        assertEquals(1, submission.get("incorrect").getAsInt());
        assertEquals(1, submission.get("unattempted").getAsInt());
        // After a successful upload the local row's DTflag turns to Y.
        assertEquals("Y", db.getValue("test_info", "DTflag", "test_id = '9101'"));
    }

    @Test
    public void anUploadedTestIsTheLatestRowOfTheHistory() throws Exception {
        // Answers 3, 2 and both options 1 and 3 are all right in this one-section test.
        submit("9102", "3", "2", "13");
        upload();

        Robolectric.buildActivity(TestHistory.class).setup();
        StandIn.settle(1500);
        // after Arjun's two tests taken before
        assertEquals(3, TestHistoryAdapter.data.size());
        // The new row comes last, at index 2, after the two earlier entries.
        assertEquals("Aptitude Sectional Test 1", TestHistoryAdapter.data.get(2).getTestName());
        // Three right answers at +1 each give 3.0.
        assertEquals("3.0", TestHistoryAdapter.data.get(2).getTestScore());
    }

    @Test
    public void aMultipleChoiceAnswerIsRightOnlyWithEveryKeyOption() throws Exception {
        // one section, +1/-0.25: right, wrong, then only one of the two right options
        submit("9102", "3", "1", "1");
        // Worked score: +1 for the right answer, −0.25 for the wrong one, and −0.25 again for the
        // half-ticked multiple choice, so 1 − 0.25 − 0.25 = 0.5.
        upload();

        assertEquals("0.5", CommonUtilities.getDBObject(RuntimeEnvironment.getApplication()).getValue("test_info", "score", "test_id = '9102'"));
        assertEquals(0.5, onlySubmission().get("score").getAsDouble(), 0);

        // A second upload finds nothing new to send, so the server still holds a single
        // submission.
        upload();
        assertEquals(1, server.data().getAsJsonObject("tests").getAsJsonArray("submissions").size());
    }

    @Test
    public void ratingTheTestOpensTheScoreCard() throws Exception {
        // The intent submit returns starts RateTest directly, so the test can build it.
        RateTest rate = Robolectric.buildActivity(RateTest.class, submit("9102", "3", "2", "13")).setup().get();

        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(4);
        ((EditText) rate.findViewById(R.id.comment_test)).setText("Clear questions, fair time.");
        rate.findViewById(R.id.save_rating).performClick();

        Intent scoreCard = StandIn.nextStarted(rate);
        assertEquals(GeneralAnalysis.class.getName(), scoreCard.getComponent().getClassName());
        // Ratings are stored on the second seeded test in the server's tests list.
        JsonArray ratings = server.data().getAsJsonObject("tests").getAsJsonArray("tests").get(1).getAsJsonObject().getAsJsonArray("ratings");
        assertEquals("Clear questions, fair time.", ratings.get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void aLowRatingNeedsAReview() throws Exception {
        RateTest rate = Robolectric.buildActivity(RateTest.class, submit("9102", "3", "2", "13")).setup().get();

        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(2);
        rate.findViewById(R.id.save_rating).performClick();

        // A low rating with no review opens nothing and leaves the screen waiting for a comment.
        assertNull(StandIn.nextStarted(rate));
        // A rating that is not saved is not sent, so the test keeps no ratings.
        assertEquals(0, server.data().getAsJsonObject("tests").getAsJsonArray("tests").get(1).getAsJsonObject().getAsJsonArray("ratings").size());
    }

    @Test
    public void skippingTheRatingOpensTheScoreCard() throws Exception {
        // Empty answers leave every question unattempted.
        RateTest rate = Robolectric.buildActivity(RateTest.class, submit("9102", "", "", "")).setup().get();

        rate.findViewById(R.id.skip_rating).performClick();

        assertEquals(GeneralAnalysis.class.getName(), StandIn.nextStarted(rate).getComponent().getClassName());
        // Skipping stores NA as the test's rating on the device.
        assertEquals("NA", CommonUtilities.getDBObject(rate).getValue("test_info", "rating", "test_id = '9102'"));
    }

    @Test
    public void aSubmittedTestNoLongerOffersResumeInMyOfflineTests() throws Exception {
        RateTest rate = Robolectric.buildActivity(RateTest.class, submit("9102", "3", "", "")).setup().get();
        rate.findViewById(R.id.skip_rating).performClick();
        // Opening the score card from the skip is part of the path a user takes before returning
        // to the offline list.
        Robolectric.buildActivity(GeneralAnalysis.class, StandIn.nextStarted(rate)).setup();
        StandIn.settle(1500);

        MyOfflineTests offline = Robolectric.buildActivity(MyOfflineTests.class).setup().get();
        // With the test submitted, no test is left to resume and the list shows its empty message.
        assertEquals("No test to resume now", ((TextView) offline.findViewById(R.id.no_item_text)).getText().toString());
    }

    // ---- helpers ----

    /**
     * Takes the test from its info screen, giving each answer in turn ("" leaves a question unanswered,
     * a multiple choice answer names the boxes it ticks), and evaluates it from the last question; returns what opens.
     */
    private static Intent submit(String testId, String... answers) throws Exception {
        // Starts test 9101 or 9102 in language 1 through the same path TakingATestTest uses.
        TestPlatform platform = TakingATestTest.platformFor(testId, 1).get();
        TestViewFragment test = TakingATestTest.start(platform);
        JavaScript page = TakingATestTest.bridge(test);
        for (String answer : answers) {
            // The type of the question on screen decides how the answer is given: types 1 and 9
            // take ticked boxes, any other type one chosen option.
            String type = test.questionType[test.ansCounter];
            if (!answer.isEmpty() && (type.equals("1") || type.equals("9"))) {
                page.setCheckedOption(answer);
            } else if (!answer.isEmpty()) {
                page.setSelectedOption(answer);
            }
            // Next moves on from each question; after the last one it finishes the test and shows
            // the confirm dialog.
            test.next.performClick();
        }
        // Confirms the finish dialog, which scores the test and starts the next screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        return StandIn.nextStarted(platform);
    }

    /** Runs the upload job that the test screen queued. */
    private static void upload() throws Exception {
        // Creating the service only runs its create step; the job itself runs below.
        BackgroundUploading service = Robolectric.buildService(BackgroundUploading.class).create().get();
        // Calls the job body directly in the test thread; setAccessible lets reflection call it
        // whatever its access.
        Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    /**
     * Asserts the server holds exactly one submission and that it belongs to the signed-in user
     * 501 before handing it back.
     */
    private JsonObject onlySubmission() {
        JsonArray submissions = server.data().getAsJsonObject("tests").getAsJsonArray("submissions");
        assertEquals(1, submissions.size());
        assertTrue(submissions.get(0).getAsJsonObject().get("user_id").getAsString().equals("501"));
        return submissions.get(0).getAsJsonObject();
    }
}
