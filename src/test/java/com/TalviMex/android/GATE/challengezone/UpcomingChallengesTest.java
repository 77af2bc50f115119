package com.TalviMex.android.GATE.challengezone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpcomingChallengesTest {

    @Before
    public void signIn() throws Exception {
        Challenges.signIn();
    }

    private static RecyclerView listed(UpcomingChallenges upcoming) throws Exception {
        StandIn.settle(1500);
        RecyclerView list = upcoming.findViewById(R.id.common_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void joiningAChallengeOpensTheWaitingRoom() throws Exception {
        UpcomingChallenges upcoming = Robolectric.buildActivity(UpcomingChallenges.class).setup().get();
        RecyclerView list = listed(upcoming);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.join).performClick();

        Intent waiting = StandIn.nextStarted(upcoming);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        assertEquals("8003", waiting.getStringExtra("challenge_id"));
        assertEquals(CommonUtilities.CHALLENGE_TYPE.NORMAL, waiting.getSerializableExtra("challenge_type"));
    }

    @Test
    public void anExpiredChallengeCannotBeJoined() throws Exception {
        UpcomingChallenges upcoming = Robolectric.buildActivity(UpcomingChallenges.class).setup().get();
        RecyclerView list = listed(upcoming);

        list.getChildAt(1).findViewById(R.id.join).performClick();
        StandIn.settle(1500);

        assertEquals(1, Challenges.challenge("8002").getAsJsonArray("players").get(1).getAsJsonObject().get("status").getAsInt());
        assertEquals(null, StandIn.nextStarted(upcoming));
        assertEquals("This challenge has expired. Host a new one!",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }
}
