/*
 * Checks the upcoming-challenges screen for user 501 against the challenge data that
 * Challenges.signIn loads: joining, an expired join, the 30-second refresh and the reset of a
 * reused row. Each test waits through listed, which settles pending work and lays the list out so
 * rows exist as child views. It then clicks inside those rows and reads the started intent, the
 * shown dialog or the server's data.
 */
package com.TalviMex.android.GATE.challengezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpcomingChallengesTest {

    @Before
    public void signIn() throws Exception {
        Challenges.signIn();
    }

    /**
     * Called again after each wait, so the count and the rows are read from a fresh layout rather
     * than from an earlier pass.
     */
    private static RecyclerView listed(UpcomingChallenges upcoming) throws Exception {
        StandIn.settle(1500);
        return Challenges.laidOut(upcoming.findViewById(R.id.common_list), 1920);
    }

    @Test
    public void joiningAChallengeOpensTheWaitingRoom() throws Exception {
        UpcomingChallenges upcoming = Robolectric.buildActivity(UpcomingChallenges.class).setup().get();
        RecyclerView list = listed(upcoming);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.join).performClick();

        Intent waiting = StandIn.nextStarted(upcoming);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        // The first row belongs to challenge 8003 in the loaded data, and joining it sends a
        // normal challenge to the waiting room.
        assertEquals("8003", waiting.getStringExtra("challenge_id"));
        assertEquals(CommonUtilities.CHALLENGE_TYPE.NORMAL, waiting.getSerializableExtra("challenge_type"));
    }

    @Test
    public void anExpiredChallengeCannotBeJoined() throws Exception {
        UpcomingChallenges upcoming = Robolectric.buildActivity(UpcomingChallenges.class).setup().get();
        RecyclerView list = listed(upcoming);

        list.getChildAt(1).findViewById(R.id.join).performClick();
        StandIn.settle(1500);

        // Player 1 of challenge 8002 still has status 1 after the click, and no activity is
        // started.
        assertEquals(1, Challenges.challenge("8002").getAsJsonArray("players").get(1).getAsJsonObject().get("status").getAsInt());
        assertEquals(null, StandIn.nextStarted(upcoming));
        assertEquals("This challenge has expired. Host a new one!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.common_list_class).getVisibility());
        // Every dialog shown during the test is checked, so a progress dialog left open after the
        // refusal fails the test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    /** Another challenge sent to user 501, as a copy of 8003 under a new id. */
    private static void challengedAgain(String id) {
        // deepCopy keeps 8003's own entry unchanged when the copy's challenge_id is replaced.
        JsonObject copy = Challenges.challenge("8003").deepCopy();
        copy.addProperty("challenge_id", id);
        Challenges.server.data().getAsJsonObject("challenge").getAsJsonArray("challenges").add(copy);
    }

    @Test
    public void theListIsFetchedAgainEvery30SecondsUntilTheScreenCloses() throws Exception {
        ActivityController<UpcomingChallenges> screen = Robolectric.buildActivity(UpcomingChallenges.class).setup();
        assertEquals(2, listed(screen.get()).getAdapter().getItemCount());

        challengedAgain("8091");
        // Advancing the main looper by 30 seconds lets the periodic fetch run once, and listed
        // then sees 8091 as a third row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(3, listed(screen.get()).getAdapter().getItemCount());

        // After destroy, 8092 is added and another 30 seconds pass, yet the count stays at 3,
        // which shows the timer stopped with the screen.
        screen.pause().stop().destroy();
        challengedAgain("8092");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(3, listed(screen.get()).getAdapter().getItemCount());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aRecycledRowShowsItsOwnDetailsState() throws Exception {
        UpcomingChallenges upcoming = Robolectric.buildActivity(UpcomingChallenges.class).setup().get();
        RecyclerView list = listed(upcoming);
        View row = list.getChildAt(0);
        row.findViewById(R.id.testdetails).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.brief_details).getVisibility());

        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(list.getChildViewHolder(row), 1);
        assertEquals(View.GONE, row.findViewById(R.id.brief_details).getVisibility());
        assertEquals("DETAILS", ((TextView) row.findViewById(R.id.testdetails)).getText().toString());
    }
}
