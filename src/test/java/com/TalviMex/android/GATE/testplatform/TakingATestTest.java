/*
 * Tests taking a test from its info screen through the question screen, with the server reseeded
 * and user 501 signed in by SignedIn. openInfo builds TestInfo, which loads the test and its
 * images. platformFor presses Start and builds TestPlatform from the intent it starts. start
 * answers the Start Now dialog and returns the TestViewFragment. bridge reaches the JavaScript
 * interface that the question page's inputs call. The tests drive answers, navigation, marking,
 * section jumps, timer, font size, scribble pad and save-and-exit resume through these.
 */
package com.TalviMex.android.GATE.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.GATE.Jsinterfaces.JavaScript;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TakingATestTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("501");
    }

    @Test
    public void testInfoStoresTheTestUnzipsItsImagesListsItsSectionsAndStartsIt() throws Exception {
        // Test 9101 is opened in language 1.
        TestInfo info = openInfo("9101", 1);

        assertEquals("GATE Mock Test 1", ((TextView) info.findViewById(R.id.nametest)).getText().toString());
        ListView sections = info.findViewById(R.id.section_list);
        // The list has a header, so its count is read from the wrapped adapter to count only the
        // two sections.
        assertEquals(2, ((HeaderViewListAdapter) sections.getAdapter()).getWrappedAdapter().getCount());
        // The test's images are unzipped into the app's external path, so one of them must exist
        // there.
        assertTrue(new File(CommonUtilities.externalPath(info) + "img/q4.svg").exists());

        info.start.performClick();

        Intent platform = StandIn.nextStarted(info);
        assertEquals(TestPlatform.class.getName(), platform.getComponent().getClassName());
        // The attempt id the info screen obtains is passed on; the resume test reuses it.
        assertEquals("70001", platform.getStringExtra("ttakenId"));
        assertTrue(platform.getBooleanExtra("languageFlag", false));
    }

    @Test
    public void aBilingualTestAsksForTheLanguage() throws Exception {
        TestInfo info = openInfo("9102", 2);

        info.start.performClick();
        // A test with two languages shows a language dialog first, and choosing Hindi turns the
        // flag off.
        ShadowDialog.getLatestDialog().findViewById(R.id.hindi).performClick();

        Intent platform = StandIn.nextStarted(info);
        assertFalse(platform.getBooleanExtra("languageFlag", true));
    }

    @Test
    public void answersMoveOnAndBackAndAQuestionIsMarked() throws Exception {
        TestViewFragment test = start(platformFor("9101", 1).get());
        JavaScript page = bridge(test);

        page.setSelectedOption("2");
        test.next.performClick();
        // Ticking options 1 and 3 is stored joined with a caret, as 1^3.
        page.setCheckedOption("13");
        test.markQuestion.performClick();
        // Back returns to question 1, and its saved answer and the second question's mark survive
        // the move.
        test.back.performClick();

        assertEquals(0, test.ansCounter);
        assertEquals("2", test.selectedOption[0]);
        assertEquals("1^3", test.selectedOption[1]);
        assertTrue(test.markQues[1]);
        // The counter is 0-based and the label 1-based, so counter 0 reads 1 of 4.
        assertEquals("1 of 4", test.Question.getText().toString());
    }

    @Test
    public void anAnswerTakenBackLeavesTheQuestionUnattempted() throws Exception {
        TestViewFragment test = start(platformFor("9101", 1).get());
        JavaScript page = bridge(test);

        page.setSelectedOption("2");
        // An empty option clears the answer, so the question goes back to u with a resultant of 0.
        page.setSelectedOption("");
        test.next.performClick();
        page.setCheckedOption("13");
        page.setCheckedOption("");

        assertEquals("u", test.selectedOption[0]);
        assertEquals(0, test.resultant[0]);
        assertEquals("u", test.selectedOption[1]);
        assertEquals(0, test.resultant[1]);
    }

    @Test
    public void theSectionAndQuestionListsJumpToAQuestion() throws Exception {
        TestPlatform platform = platformFor("9101", 1).get();
        TestViewFragment test = start(platform);
        test.next.performClick();
        test.markQuestion.performClick();

        test.menu.performClick();
        ListView sections = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Chooses the second section, which opens the question list for that section.
        shadowOf(sections).performItemClick(1);
        // The question dialog needs time to appear before its list can be clicked.
        StandIn.settle(500);
        ListView questions = test.quedialogView.findViewById(R.id.dialog_list);
        // Item 1 of the second section's list is question 4 of the test, counter 3.
        shadowOf(questions).performItemClick(1);

        assertEquals(3, test.ansCounter);
        assertEquals("4 of 4", test.Question.getText().toString());
        // On the last question the next button reads Finish.
        assertEquals("Finish", test.next.getText().toString());
        // the mark of question 2 (section 1) does not show on question 4
        assertEquals(platform.getColor(R.color.white), test.markQuestion.getCurrentTextColor());
    }

    @Test
    public void theTimerRunsTheFontSizeChangesAndTheScribblePadOpens() throws Exception {
        TestPlatform platform = platformFor("9101", 1).get();
        TestViewFragment test = start(platform);
        // The timer text before time passes, to show that it changes.
        String before = test.timer_txt.getText().toString();

        // Two and a half seconds of main-looper time let the timer tick.
        StandIn.settle(2500);
        test.onOptionsItemSelected(new RoboMenuItem(R.id.font));
        // Choosing the large font stores 3 as selected_font and sets the page's text zoom to 150.
        ShadowDialog.getLatestDialog().findViewById(R.id.large).performClick();
        test.scribble_pad.performClick();
        // The scribble drawer only slides open while frames are drawn, so a second of frames is
        // drawn.
        drawFrames(platform, 1000);

        assertNotEquals(before, test.timer_txt.getText().toString());
        assertEquals(3, SharedPrefManager.getIntPrefVal(platform, "selected_font"));
        assertEquals(150, test.passageWV.getSettings().getTextZoom());
        assertTrue(((DrawerLayout) platform.findViewById(R.id.test_scribble_drawer_layout)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void aTestLeftWithSaveAndExitResumesWhereItWas() throws Exception {
        ActivityController<TestPlatform> first = platformFor("9101", 1);
        TestViewFragment test = start(first.get());
        bridge(test).setSelectedOption("2");
        test.next.performClick();
        // Two presses of next leave the test on question 3, counter 2.
        test.next.performClick();
        // Gives the saved answers time to be written before leaving.
        StandIn.settle(1500);

        first.get().onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(first.get().isFinishing());
        // Destroying the first screen before the second is built lets the resumed one rely only on
        // what was saved.
        first.destroy();

        // The extras ask TestPlatform to resume attempt 70001 of test 9101 in language 1.
        Intent resume = new Intent().putExtra("test_id", "9101").putExtra("btn", "Resume").putExtra("boolFlag", true)
                .putExtra("lang", 1).putExtra("languageFlag", true).putExtra("testattempted", "")
                .putExtra("ttakenId", "70001");
        TestViewFragment resumed = start(Robolectric.buildActivity(TestPlatform.class, resume).setup().get());
        StandIn.settle(1500);

        assertEquals("2", resumed.selectedOption[0]);
        assertEquals(2, resumed.ansCounter);
        // The resumed screen shows question 3 with the first answer restored.
        assertEquals("3 of 4", resumed.Question.getText().toString());
    }

    // ---- helpers ----

    /** Lets the clock run while the screen is drawn, as a device does: a drawer slides only while drawn. */
    private static void drawFrames(Activity activity, long millis) {
        // A fixed 480 by 800 bitmap gives the decor view something to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass advances the clock by one 16 ms frame and draws once, so 1000 ms takes 63
        // passes.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static TestInfo openInfo(String testId, int lang) throws Exception {
        // Start is the button label passed in, and isMock 0 opens the test as a normal one.
        Intent intent = new Intent().putExtra("btn", "Start").putExtra("test_id", testId).putExtra("isMock", 0).putExtra("lang", lang);
        TestInfo info = Robolectric.buildActivity(TestInfo.class, intent).setup().get();
        // Three seconds let the info screen download and store the test and unzip its images.
        StandIn.settle(3000);
        return info;
    }

    /** TestInfo loads the test, then its Start opens the test screen. */
    static ActivityController<TestPlatform> platformFor(String testId, int lang) throws Exception {
        TestInfo info = openInfo(testId, lang);
        // Start on a single-language test starts TestPlatform at once; callers pass language 1 so
        // no language dialog stands in the way.
        info.start.performClick();
        return Robolectric.buildActivity(TestPlatform.class, StandIn.nextStarted(info)).setup();
    }

    /** Answers the "Start Now" question of the test screen. */
    static TestViewFragment start(TestPlatform platform) throws Exception {
        StandIn.settle(200);
        // The pauses let the Start Now dialog appear and the fragment attach after it is answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        StandIn.settle(200);
        // The question fragment is found by its TestView tag.
        return (TestViewFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
    }

    /** The page's bridge, which the question's radio buttons and check boxes call. */
    static JavaScript bridge(TestViewFragment test) {
        // The page's radio buttons and check boxes call this interface by the name
        // Android_Normal_Test, so the tests call it the same way.
        return (JavaScript) shadowOf(test.passageWV).getJavascriptInterface("Android_Normal_Test");
    }
}
