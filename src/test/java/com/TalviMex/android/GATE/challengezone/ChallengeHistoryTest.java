/*
 * Tests the challenge history screen: a row opens its score card, scrolling to the end loads the
 * next page, and a rebound holder resets its play-again button. The first two tests drive the
 * activity against the server data reached through Challenges. The last binds
 * ChallengeZoneHistoryAdapter directly on two handlers, with no server.
 */
package com.TalviMex.android.GATE.challengezone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.adapters.ChallengeZoneHistoryAdapter;
import com.TalviMex.android.GATE.model.HostNewChallengeHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChallengeHistoryTest {

    @Before
    public void signIn() throws Exception {
        Challenges.signIn();
    }

    private static RecyclerView laidOut(ChallangeHistoryActivity history) {
        // A 600 pixel height shows only a few rows, so scrolling to the end is a real move through
        // the list.
        return Challenges.laidOut(history.findViewById(R.id.common_list), 600);
    }

    @Test
    public void aRowOpensItsScoreCard() throws Exception {
        ChallangeHistoryActivity history = Robolectric.buildActivity(ChallangeHistoryActivity.class).setup().get();
        StandIn.settle(1500);

        // The rank view of the first row is the tap target that opens the score card.
        laidOut(history).getChildAt(0).findViewById(R.id.rank).performClick();

        Intent scoreCard = StandIn.nextStarted(history);
        assertEquals(ScoreCard.class.getName(), scoreCard.getComponent().getClassName());
        // The extras come from seeded challenge 8001: test-taken id 76001 and test 9101.
        assertEquals("8001", scoreCard.getStringExtra("challenge_id"));
        assertEquals("76001", scoreCard.getStringExtra("ttakenId"));
        assertEquals("9101", scoreCard.getStringExtra("test_id"));
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageUntilTheLast() throws Exception {
        JsonArray challenges = Challenges.server.data().getAsJsonObject("challenge").getAsJsonArray("challenges");
        // Appends 24 deep copies of challenge 8001 with ids 8201 to 8224; deepCopy leaves 8001
        // itself unchanged when a copy's id is replaced, and the copies stay in the shared server
        // data after this test.
        for (int i = 1; i <= 24; i++) {
            JsonObject copy = Challenges.challenge("8001").deepCopy();
            copy.addProperty("challenge_id", String.valueOf(8200 + i));
            challenges.add(copy);
        }
        ChallangeHistoryActivity history = Robolectric.buildActivity(ChallangeHistoryActivity.class).setup().get();
        StandIn.settle(1500);
        RecyclerView list = laidOut(history);
        // The first page holds 20 challenges.
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling far past the end brings the last row into view and triggers the next page;
        // once it arrives, the list has 25 in all.
        list.scrollBy(0, 100000);
        StandIn.settle(1500);
        // Laying the list out again binds the rows that just arrived.
        list = laidOut(history);
        assertEquals(25, list.getAdapter().getItemCount());

        // Back to the top and then to the end again: every challenge is already loaded, so another
        // page must add nothing and the count stays 25.
        list.scrollToPosition(0);
        laidOut(history).scrollBy(0, 100000);
        StandIn.settle(1500);
        assertEquals(25, laidOut(history).getAdapter().getItemCount());
    }

    @Test
    public void aRecycledRowShowsPlayAgainAfterAnAnalysisRow() {
        // playAgain 0 and 1 give two rows in different states, bound in that order onto one holder
        // the way a recycled row would be.
        HostNewChallengeHandler analysed = new HostNewChallengeHandler();
        analysed.setPlayAgain(0);
        HostNewChallengeHandler finished = new HostNewChallengeHandler();
        finished.setPlayAgain(1);
        RecyclerView.Adapter adapter = new ChallengeZoneHistoryAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(analysed, finished));
        // A plain FrameLayout is the parent for the holder, created with view type 0.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);

        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);

        // After the rebind to the second handler, the button must read Play Again, so nothing the
        // first bind set carries over.
        assertEquals("Play Again", ((TextView) holder.itemView.findViewById(R.id.play_again)).getText().toString());
    }
}
