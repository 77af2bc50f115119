/*
 * Exercises the challenge zone end to end: entering from the dashboard, playing a past challenge
 * again, choosing opponents, the waiting room, live scores, the computer opponent's pace and the
 * score card's polling. Screens are built with Robolectric and driven by clicks, while StandIn
 * settles their requests and returns the next intent, which is often fed to the next activity.
 * Some tests skip the screens and post straight to the server endpoints through Challenges.post,
 * then read the results back with Challenges.challenge. All tests share one server's data, so the
 * member-list test puts back what it edits in a finally block.
 */
package com.TalviMex.android.GATE.challengezone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.ExamLevels;
import com.TalviMex.android.GATE.classes.TestsNew;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChallengeZoneTest {

    @Before
    public void signIn() throws Exception {
        Challenges.signIn();
    }

    @Test
    public void theDashboardRowOpensTheZoneWithThePlayedAndWonCounts() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);
        // The challenge_zone row on the dashboard is expected to open ChallengeZoneActivity.
        dashboard.findViewById(R.id.challenge_zone).performClick();
        Intent toZone = StandIn.nextStarted(dashboard);
        assertEquals(ChallengeZoneActivity.class.getName(), toZone.getComponent().getClassName());

        // The zone is built from the intent the dashboard started, so it gets the same extras.
        ChallengeZoneActivity zone = Robolectric.buildActivity(ChallengeZoneActivity.class, toZone).setup().get();
        StandIn.settle(1000);
        // Played and won counts of 1 come from the seeded challenge history.
        assertEquals("1", ((TextView) zone.findViewById(R.id.played_count)).getText().toString());
        assertEquals("1", ((TextView) zone.findViewById(R.id.won_count)).getText().toString());

        zone.findViewById(R.id.host_challenge).performClick();
        assertEquals(HostNewChallenge.class.getName(), StandIn.nextStarted(zone).getComponent().getClassName());
    }

    /** Plays the recent challenge (8001, with Rohan) again, choosing the dialog's option. */
    private static HostNewChallenge playAgain(int option) throws Exception {
        // Opens a fresh host screen and waits for its recent challenges before playing again.
        HostNewChallenge host = Robolectric.buildActivity(HostNewChallenge.class).setup().get();
        StandIn.settle(1000);
        return playAgain(host, option);
    }

    /**
     * Takes an existing host screen so a test can play again twice on the same activity, as the
     * different-opponent test does.
     */
    private static HostNewChallenge playAgain(HostNewChallenge host, int option) throws Exception {
        RecyclerView recent = Challenges.laidOut(host.findViewById(R.id.hostcz_recyclert), 1920);
        // The seeded history gives exactly one recent challenge.
        assertEquals(1, recent.getAdapter().getItemCount());

        recent.getChildAt(0).findViewById(R.id.play_again).performClick();
        StandIn.settle(1000);
        // The last dialog shown holds one button per play-again choice, and option is the id of
        // the button to press.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return host;
    }

    @Test
    public void playingAgainWithTheSameOpponentsPicksATestForTheOnesOnline() throws Exception {
        HostNewChallenge host = playAgain(R.id.SODT);

        Intent next = StandIn.nextStarted(host);
        assertEquals(ExamLevels.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ischallenge", false));
        // acceptors holds the opponent ids for the new challenge: 503 is in it and host 501 is
        // not.
        assertTrue(SharedPrefManager.getPrefVal(host, "acceptors").contains("503"));
        assertFalse(SharedPrefManager.getPrefVal(host, "acceptors").contains("501"));

        // The picked test (Aptitude Sectional Test 1) opens Choose_Opponents with Rohan ticked
        Choose_Opponents choose = Robolectric.buildActivity(Choose_Opponents.class,
                new Intent().putExtra("test_id", "9102")).setup().get();
        StandIn.settle(1000);
        // Tab 0 of the pager is the online members list.
        View online = ((TestsNew.ViewPagerAdapter) ((ViewPager) choose.findViewById(R.id.friendListPager)).getAdapter()).getItem(0).getView();
        ListView members = online.findViewById(R.id.dataList);
        // Position 1 is 503, already ticked from the acceptors that play-again saved.
        assertTrue(((CheckBox) members.getAdapter().getView(1, null, members).findViewById(R.id.listCheckBox)).isChecked());
        online.findViewById(R.id.sendRequest).performClick();

        // sendRequest creates the challenge, and the next screen carries its id, which is used to
        // read the challenge from the server data.
        JsonObject sent = Challenges.challenge(StandIn.nextStarted(choose).getStringExtra("challenge_id"));
        assertEquals("9102", sent.get("test_id").getAsString());
        assertEquals("503", sent.getAsJsonArray("players").get(1).getAsJsonObject().get("userid").getAsString());
        // A later host chooses afresh
        Robolectric.buildActivity(Choose_Opponents.class, new Intent().putExtra("test_id", "9102")).setup();
        // uId is static, so building a new Choose_Opponents must empty it; otherwise the previous
        // host's ticks would carry into a new choice.
        assertTrue(Choose_Opponents.uId.isEmpty());
    }

    @Test
    public void aSimilarTestIsGeneratedFromTheCategoryAndSentToTheSameOpponents() throws Exception {
        HostNewChallenge host = playAgain(R.id.SOST);

        Intent waiting = StandIn.nextStarted(host);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        JsonObject sent = Challenges.challenge(waiting.getStringExtra("challenge_id"));
        // A test id starting with gen marks a test the server generated from the category.
        assertTrue(sent.get("test_id").getAsString().startsWith("gen"));
        assertEquals("503", sent.getAsJsonArray("players").get(1).getAsJsonObject().get("userid").getAsString());
    }

    @Test
    public void aDifferentOpponentIsChosenForASimilarTestEvenAfterPlayingWithTheSameOnes() throws Exception {
        HostNewChallenge host = playAgain(R.id.SOST);
        // The first play-again must reach the waiting room before the second one is made on the
        // same host.
        assertEquals(Challenge_Zone_Waiting.class.getName(), StandIn.nextStarted(host).getComponent().getClassName());
        playAgain(host, R.id.DOST);

        Intent choose = StandIn.nextStarted(host);
        assertEquals(Choose_Opponents.class.getName(), choose.getComponent().getClassName());
        // The different-opponent path opens Choose_Opponents with a generated test already picked.
        assertTrue(choose.getStringExtra("test_id").startsWith("gen"));
    }

    @Test
    public void tapToRefreshAfterNoMemberWasFoundLoadsTheMembers() throws Exception {
        JsonObject friends = Challenges.server.data().getAsJsonObject("friends");
        // Kept so the finally block can put the members back, since every later test shares this
        // server data.
        JsonArray users = friends.getAsJsonArray("users");
        friends.add("users", new JsonArray());
        try {
            Choose_Opponents choose = Robolectric.buildActivity(Choose_Opponents.class,
                    new Intent().putExtra("test_id", "9101")).setup().get();
            StandIn.settle(1000);
            View online = ((TestsNew.ViewPagerAdapter) ((ViewPager) choose.findViewById(R.id.friendListPager)).getAdapter()).getItem(0).getView();
            TextView none = online.findViewById(R.id.no_list_item);
            // With no users, the online tab shows a message starting No members found. in place of
            // the list.
            assertTrue(none.getText().toString().startsWith("No members found."));

            // The members are restored before the tap so the refresh has something to load.
            friends.add("users", users);
            none.performClick();
            StandIn.settle(1000);
            // A successful refresh hides the message and fills the list.
            assertEquals(View.GONE, none.getVisibility());
            assertTrue(((ListView) online.findViewById(R.id.dataList)).getAdapter().getCount() > 0);
        } finally {
            friends.add("users", users);
        }
    }

    @Test
    public void membersOnlineAndToppersCanBeChosenButNotABusyOne() throws Exception {
        Choose_Opponents choose = Robolectric.buildActivity(Choose_Opponents.class,
                new Intent().putExtra("test_id", "9101")).setup().get();
        StandIn.settle(1000);
        ViewPager pager = choose.findViewById(R.id.friendListPager);
        TestsNew.ViewPagerAdapter tabs = (TestsNew.ViewPagerAdapter) pager.getAdapter();
        ListView online = tabs.getItem(0).getView().findViewById(R.id.dataList);
        // Rohan (the second member) can be ticked; Kabir (the fourth) is playing challenge 8003
        assertTrue(online.getAdapter().getView(1, null, online).findViewById(R.id.listCheckBox).isEnabled());
        View kabir = online.getAdapter().getView(3, null, online);
        assertEquals("Busy", ((TextView) kabir.findViewById(R.id.status)).getText().toString());
        // A busy member's checkbox is disabled, so that member cannot be ticked.
        assertFalse(kabir.findViewById(R.id.listCheckBox).isEnabled());

        // Tab 3 holds the toppers, which load only after the pager moves there; hence the settle.
        pager.setCurrentItem(3);
        StandIn.settle(1000);
        ListView toppers = tabs.getItem(3).getView().findViewById(R.id.dataList);
        // Ticking the first topper makes the sent challenge a TOPPER one, as the waiting room's
        // extra shows.
        toppers.getAdapter().getView(0, null, toppers).findViewById(R.id.listCheckBox).performClick();
        tabs.getItem(3).getView().findViewById(R.id.sendRequest).performClick();

        Intent waiting = StandIn.nextStarted(choose);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        assertEquals(CommonUtilities.CHALLENGE_TYPE.TOPPER, waiting.getSerializableExtra("challenge_type"));
    }

    @Test
    public void tappingAnAvatarStartsAComputerChallengeInTheWaitingRoom() throws Exception {
        Choose_Opponents choose = Robolectric.buildActivity(Choose_Opponents.class,
                new Intent().putExtra("test_id", "9101")).setup().get();
        StandIn.settle(1000);
        ((ViewPager) choose.findViewById(R.id.friendListPager)).setCurrentItem(1);
        StandIn.settle(1000);
        ListView avatars = ((ViewPager) choose.findViewById(R.id.friendListPager)).getChildAt(1).findViewById(R.id.dataList);
        // Three avatars are offered, and position 2 is expected to be avatar 9003.
        assertEquals(3, avatars.getAdapter().getCount());

        // An item click at position 2 with no view is enough for the list's listener to pick the
        // avatar.
        avatars.performItemClick(null, 2, 0);

        Intent waiting = StandIn.nextStarted(choose);
        assertEquals(Challenge_Zone_Waiting.class.getName(), waiting.getComponent().getClassName());
        assertEquals(CommonUtilities.CHALLENGE_TYPE.COMPUTER, waiting.getSerializableExtra("challenge_type"));
        JsonObject sent = Challenges.challenge(waiting.getStringExtra("challenge_id"));
        assertEquals("9003", sent.getAsJsonArray("players").get(1).getAsJsonObject().get("userid").getAsString());
    }

    @Test
    public void theHostSeesWhoJoinedRejectsAPlayerAndStarts() throws Exception {
        // Host 501 challenges 503 and 505 on test 9101; ideez carries the comma-joined ids
        // 503,505, Base64 encoded.
        JsonObject sent = Challenges.post("/challenge-zone/sendChallenge.php", "userid", "501", "tid", "9101", "pid", "100386",
                "ideez", Base64.encodeToString("503,505".getBytes(), Base64.DEFAULT));
        // Only 505 joins, with type 0, so 503 is still waiting.
        Challenges.post("/challenge-zone/join_challenge.php", "id", sent.get("challenge_id").getAsString(), "test_id", "9101",
                "user_id", "505", "type", "0");
        // Challenges.waitingRoom builds the intent from the sent challenge, its test and its type.
        Challenge_Zone_Waiting waiting = Robolectric.buildActivity(Challenge_Zone_Waiting.class,
                Challenges.waitingRoom(sent, "9101", CommonUtilities.CHALLENGE_TYPE.NORMAL)).setup().get();
        StandIn.settle(1500);

        // One of the two invited players has joined.
        assertEquals("1 of 2 players joined", ((TextView) waiting.findViewById(R.id.players_status)).getText().toString());
        ListView players = waiting.findViewById(R.id.waiting_list);
        // Row 0 is 503, who has not joined.
        View rohan = players.getAdapter().getView(0, null, players);
        assertEquals("Waiting", ((TextView) rohan.findViewById(R.id.chlngr_status)).getText().toString());

        rohan.findViewById(R.id.rejectChlngr).performClick();
        // dialog_neg_btn on the confirmation dialog is the button that carries out the rejection
        // here.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neg_btn).performClick();
        // Waits about eleven seconds so the waiting list is fetched again; a fresh getView is then
        // needed to read the new status.
        StandIn.settle(11000);
        View rejected = players.getAdapter().getView(0, null, players);
        assertEquals("Rejected", ((TextView) rejected.findViewById(R.id.chlngr_status)).getText().toString());

        waiting.findViewById(R.id.startbtn).performClick();
        Intent play = StandIn.nextStarted(waiting);
        assertEquals(Challenge_Test_View.class.getName(), play.getComponent().getClassName());
        // Starting opens the test view with the challenge's test_taken id as ttakenId.
        assertEquals(sent.get("test_taken").getAsString(), play.getStringExtra("ttakenId"));
    }

    @Test
    public void aRejectedPlayerCannotJoin() throws Exception {
        JsonObject sent = Challenges.post("/challenge-zone/sendChallenge.php", "userid", "501", "tid", "9101", "pid", "100386",
                "ideez", Base64.encodeToString("503".getBytes(), Base64.DEFAULT));
        String id = sent.get("challenge_id").getAsString();
        // Rejects 503 before 503 tries to join.
        Challenges.post("/challenge-zone/test_zone/updateChallenge.php", "action", "rejectUser", "chlng_id", id, "userid", "503");

        JsonObject join = Challenges.post("/challenge-zone/join_challenge.php", "id", id, "test_id", "9101", "user_id", "503", "type", "0");
        // A join by a rejected player answers with status error.
        assertEquals("error", join.get("status").getAsString());
        JsonObject list = Challenges.post("/challenge-zone/test_zone/updateChallenge.php", "action", "getWaitingList", "chlng_id", id, "user_id", "501");
        // The waiting list then shows the rejected player with status 0.
        assertEquals(0, list.getAsJsonArray("accepters").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void playingShowsTheLiveScoreInTheRightDrawerAndTheScribblePadOnTheLeft() throws Exception {
        // A computer challenge against avatar 9002 at level 2, so no other players need to join.
        JsonObject sent = Challenges.post("/challenge-zone/sendChallengecom.php", "userid", "501", "tidChallCom", "9101",
                "pid", "100386", "comp_id", "9002", "level", "2");
        Challenge_Zone_Waiting waiting = Robolectric.buildActivity(Challenge_Zone_Waiting.class,
                Challenges.waitingRoom(sent, "9101", CommonUtilities.CHALLENGE_TYPE.COMPUTER)).setup().get();
        StandIn.settle(1500);
        waiting.findViewById(R.id.startbtn).performClick();
        // The play screen is built from the intent that the start button sent.
        Challenge_Test_View play = Robolectric.buildActivity(Challenge_Test_View.class, StandIn.nextStarted(waiting)).setup().get();
        StandIn.settle(2000);

        ListView live = play.findViewById(R.id.live_score_list);
        // Two live score rows: the player's and the computer's.
        assertEquals(2, live.getAdapter().getCount());
        // toggleScribblePad opens the left drawer, toggleDrawer the live score's on the right
        assertEquals(Gravity.START, ((DrawerLayout.LayoutParams) play.findViewById(R.id.challenge_scribble_drawer).getLayoutParams()).gravity);
        // DrawerLayout places each drawer by its layout gravity: START for the scribble pad and
        // END for the live scores.
        assertEquals(Gravity.END, ((DrawerLayout.LayoutParams) play.findViewById(R.id.challenge_live_score_drawer).getLayoutParams()).gravity);
    }

    @Test
    public void theComputerKeepsPaceWithThePlayerAtItsSuccessRate() throws Exception {
        JsonObject sent = Challenges.post("/challenge-zone/sendChallengecom.php", "userid", "501", "tidChallCom", "9101",
                "pid", "100386", "comp_id", "9002", "level", "2");
        String id = sent.get("challenge_id").getAsString();

        // Avatar Pro gets every second question right (1 mark, then 2 marks) and the others wrong (-0.25, -0.5).
        JsonArray two = Challenges.post("/challenge-zone/test_zone/challenge_scores.php", "chlng_id", id, "user_id", "501",
                "ttakenid", sent.get("test_taken").getAsString(), "test_id", "9101", "score", "2", "attempt", "2").getAsJsonArray("accepters");
        // The player's 2 beats the avatar's 0.75 (−0.25 + 1), so the player comes first.
        assertEquals("501", two.get(0).getAsJsonObject().get("userid").getAsString());
        assertEquals(2, two.get(1).getAsJsonObject().get("attempt").getAsInt());
        assertEquals(0.75, two.get(1).getAsJsonObject().get("score").getAsDouble(), 0.001);
        // best first: at four attempts the avatar leads

        JsonArray all = Challenges.post("/challenge-zone/test_zone/challenge_scores.php", "chlng_id", id, "user_id", "501",
                "ttakenid", sent.get("test_taken").getAsString(), "test_id", "9101", "score", "2", "attempt", "4").getAsJsonArray("accepters");
        // At four attempts the avatar has 0.75 − 0.5 + 2 = 2.25, which is above the player's 2.
        assertEquals("9002", all.get(0).getAsJsonObject().get("userid").getAsString());
        assertEquals(4, all.get(0).getAsJsonObject().get("attempt").getAsInt());
        assertEquals(2.25, all.get(0).getAsJsonObject().get("score").getAsDouble(), 0.001);
    }

    @Test
    public void theScoreCardPollsWhileARankIsWaitingAndStopsWhenAllAreIn() throws Exception {
        // A computer challenge against avatar 9003 at level 3; at first, only the host's final
        // result is missing.
        JsonObject sent = Challenges.post("/challenge-zone/sendChallengecom.php", "userid", "501", "tidChallCom", "9101",
                "pid", "100386", "comp_id", "9003", "level", "3");
        String id = sent.get("challenge_id").getAsString();
        ScoreCard card = Robolectric.buildActivity(ScoreCard.class, new Intent()
                .putExtra("test_id", "9101").putExtra("ttakenId", sent.get("test_taken").getAsString()).putExtra("challenge_id", id)
                .putExtra("test_name", "GATE Mock Test 1").putExtra("date", "today")
                .putExtra("main_cat_id", "100386").putExtra("main_cat_name", "GATE")).setup().get();
        StandIn.settle(1500);
        ListView ranks = card.findViewById(R.id.scard_list);
        // Row 2 is the host's, and it shows wait while the host has no final result.
        assertEquals("wait", rankOf(ranks, 2));

        // the player's result comes in: the next poll shows both ranks
        JsonObject me = Challenges.challenge(id).getAsJsonArray("players").get(0).getAsJsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("score", "1");
        result.addProperty("correct", "1");
        result.addProperty("attempt", "1");
        result.addProperty("accuracy", "100");
        // Writes a final result with score 1 for player 0, the host, straight into the server
        // data.
        me.add("final", result);
        // Eleven seconds gives the score card time for at least one more poll.
        StandIn.settle(11000);
        assertEquals("WON", rankOf(ranks, 1));
        // The host's row now shows the you_loss string, and the avatar's row shows WON.
        assertEquals(card.getString(R.string.you_loss), rankOf(ranks, 2));

        // polling has stopped: a later change is not fetched
        result.addProperty("score", "9");
        // Once a poll finds every rank in, polling stops, so this score change is never fetched
        // and the avatar stays first.
        StandIn.settle(11000);
        View first = ranks.getAdapter().getView(1, null, ranks);
        assertEquals("Avatar Master", ((TextView) first.findViewById(R.id.scard_uname)).getText().toString());
    }

    private static String rankOf(ListView list, int position) {
        // getView with a null convertView inflates a new row on each call, so it reflects the
        // adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        assertNotNull(row);
        return ((TextView) row.findViewById(R.id.scard_rank)).getText().toString();
    }
}
