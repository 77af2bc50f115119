/*
 * Checks that tapping the first row of the topper list on BeatToppers creates a topper challenge
 * on the server and opens the waiting room. After the list loads, Challenges.laidOut sizes the
 * RecyclerView so the row exists to be tapped, and Challenges.challenge reads the created
 * challenge back from the server data by the id in the intent.
 */
package com.TalviMex.android.GATE.challengezone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeatToppersTest {

    @Before
    public void signIn() throws Exception {
        Challenges.signIn();
    }

    @Test
    public void tappingATopperStartsAChallengeAgainstThem() throws Exception {
        BeatToppers toppers = Robolectric.buildActivity(BeatToppers.class).setup().get();
        StandIn.settle(1500);
        // A 1920 pixel height lays out enough rows for getChildAt(0) to be the first topper.
        RecyclerView list = Challenges.laidOut(toppers.findViewById(R.id.common_list), 1920);

        list.getChildAt(0).performClick();

        Intent waiting = StandIn.nextStarted(toppers);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        assertEquals(CommonUtilities.CHALLENGE_TYPE.TOPPER, waiting.getSerializableExtra("challenge_type"));
        JsonObject created = Challenges.challenge(waiting.getStringExtra("challenge_id"));
        assertEquals("topper", created.get("type").getAsString());
        // Player 0 is the host, and player 1 is the tapped topper, user 505.
        assertEquals("505", created.getAsJsonArray("players").get(1).getAsJsonObject().get("userid").getAsString());
    }
}
