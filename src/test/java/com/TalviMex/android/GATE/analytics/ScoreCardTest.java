package com.TalviMex.android.GATE.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.testplatform.SignedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.as("501");
    }

    /** The analysis of attempt 77002 of GATE Mock Test 1 (seeded: right, wrong | wrong, unanswered), as the history opens it. */
    static Intent analysisOf(String testId, String ttakenId, boolean sections) {
        return new Intent(RuntimeEnvironment.getApplication(), GeneralAnalysis.class)
                .putExtra("test_id", testId).putExtra("ttakenId", ttakenId).putExtra("test_name", "GATE Mock Test 1")
                .putExtra("main_cat_id", "100386").putExtra("main_cat_name", "GATE").putExtra("show_sectional_analysis", sections)
                .putExtra("lang", 1).putExtra("no_entry_in_database", true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theBriefPageShowsTheScoreOfTheStoredAnswers() throws Exception {
        GeneralAnalysis analysis = Robolectric.buildActivity(GeneralAnalysis.class, analysisOf("9101", "77002", true)).setup().get();
        StandIn.settle(500);

        View brief = ((Fragment) analysis.adapter.getItem(0)).getView();
        assertEquals("0.25", text(brief, R.id.score_value));
        assertEquals("1", text(brief, R.id.correct_val));
        assertEquals("33.33%", text(brief, R.id.accuracy_value));
        assertEquals("100", text(brief, R.id.percentile_value));
    }
}
