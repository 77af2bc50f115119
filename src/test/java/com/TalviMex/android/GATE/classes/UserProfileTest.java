/*
 * Checks the user profile screen as reached from three places: the friends list, the pending
 * requests and the suggestions, plus a profile that fails to load. Each test taps a row in a list
 * screen and then hands the Intent that StandIn.nextStarted reports to open, which builds
 * UserProfile from it and waits. Rows are read through row, which forces a layout first. The
 * profile's add_friend label carries the friendship state, and tests read it before and after a
 * tap.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A user's profile, opened from a friend, a request or a suggestion. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * reset must come before logInArjun, so each test starts from the same friends data with Arjun
     * logged in.
     */
    @Before
    public void seed() throws Exception {
        FriendsSeed.reset();
        FriendsSeed.logInArjun();
    }

    @Test
    public void aFriendsProfileShowsTheFriendAndRecentActivity() throws Exception {
        MyFriends friends = Robolectric.buildActivity(MyFriends.class).setup().get();
        StandIn.settle(1000);
        // Row 0 of the friends list is Rohan Mehta, and the click goes to its friend_row_design
        // view.
        row((RecyclerView) friends.findViewById(R.id.exam_level), 0).findViewById(R.id.friend_row_design).performClick();

        UserProfile rohan = open(friends);
        assertEquals("Rohan Mehta", text(rohan, R.id.profile_name));
        assertEquals("Mumbai", text(rohan, R.id.city_name));
        assertEquals("Friends", text(rohan, R.id.add_friend));
        // The recent activity list must hold exactly two entries for Rohan.
        assertEquals(2, ((ListView) rohan.findViewById(R.id.recent_activities)).getAdapter().getCount());
    }

    @Test
    public void aRequestIsConfirmedOnTheProfile() throws Exception {
        MyFriends friends = Robolectric.buildActivity(MyFriends.class).setup().get();
        StandIn.settle(1000);
        // The pending button makes MyFriends show requests, and the row is then taken from its
        // static mRecycler field.
        friends.findViewById(R.id.view_pending_test_btn).performClick();
        StandIn.settle(200);
        row(MyFriends.mRecycler, 0).findViewById(R.id.friend_name).performClick();

        UserProfile kabir = open(friends);
        assertEquals("Confirm friend", text(kabir, R.id.add_friend));
        // Confirming a request turns the label from Confirm friend into Friends once the reply has
        // settled.
        kabir.findViewById(R.id.add_friend).performClick();
        StandIn.settle(1000);
        assertEquals("Friends", text(kabir, R.id.add_friend));
    }

    @Test
    public void aSuggestionIsAddedOnTheProfile() throws Exception {
        TCYFriends suggestions = Robolectric.buildActivity(TCYFriends.class).setup().get();
        StandIn.settle(1000);
        // Sneha Patil, the third suggestion
        row((RecyclerView) suggestions.findViewById(R.id.friends_list), 2).findViewById(R.id.tcy_friend_row).performClick();

        UserProfile sneha = open(suggestions);
        assertEquals("Sneha Patil", text(sneha, R.id.profile_name));
        assertEquals("Add Friend", text(sneha, R.id.add_friend));
        sneha.findViewById(R.id.add_friend).performClick();
        // Adding a friend asks for confirmation in an alert dialog, whose submit_test_code button
        // sends the request.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_test_code).performClick();
        StandIn.settle(1000);
        assertEquals("Friend Request Sent", text(sneha, R.id.add_friend));
    }

    @Test
    public void aProfileThatDoesNotLoadSendsNoInvitation() throws Exception {
        // Id 999 has no profile on the server, and the empty pro_pic extra is passed explicitly.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), UserProfile.class)
                .putExtra("suggested_id", "999").putExtra("pro_pic", "");
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, missing).setup().get();
        StandIn.settle(1000);

        profile.findViewById(R.id.add_friend).performClick();
        StandIn.settle(200);
        // With no loaded profile, tapping add_friend must not close the screen.
        assertFalse(profile.isFinishing());
    }

    private static UserProfile open(android.app.Activity from) throws Exception {
        // Building from the Intent the source actually started means the profile sees exactly the
        // extras that the source put.
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, StandIn.nextStarted(from)).setup().get();
        StandIn.settle(1000);
        return profile;
    }

    private static String text(UserProfile screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A 480x800 measure and layout pass makes the RecyclerView create view holders; without it
        // the holder lookup can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
