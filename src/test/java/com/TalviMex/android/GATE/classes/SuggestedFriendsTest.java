/*
 * A Robolectric test that walks from MyFriends to the suggestions list, through the city filter
 * and back, then invites a suggestion and opens that person's profile. FriendsSeed resets the
 * friends data and signs the user in before each test. The filter runs as its own activity, so its
 * result is taken from its shadow and handed back to the suggestions screen by hand. row()
 * measures and lays out the RecyclerView so row 0 has a view holder.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Suggested friends: MyFriends' button, the filter by city, the invitation, and the profile it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedFriendsTest {

    @Before
    public void seed() throws Exception {
        FriendsSeed.reset();
        FriendsSeed.logInArjun();
    }

    @Test
    public void aSuggestionFoundByCityIsInvited() throws Exception {
        MyFriends friends = Robolectric.buildActivity(MyFriends.class).setup().get();
        StandIn.settle(1000);
        friends.findViewById(R.id.add_friend).performClick();
        TCYFriends suggestions = Robolectric.buildActivity(TCYFriends.class, StandIn.nextStarted(friends)).setup().get();
        StandIn.settle(1000);
        // neither friends (503, 504), nor requests (505, 506), nor the user
        assertEquals(5, list(suggestions).getAdapter().getItemCount());

        shadowOf(suggestions).clickMenuItem(R.id.action_filter);
        // getNextStartedActivityForResult keeps the request code together with the intent, and
        // receiveResult needs both to route the result back.
        ShadowActivity.IntentForResult forFilter = shadowOf(suggestions).getNextStartedActivityForResult();
        MyFriendsFilter filter = Robolectric.buildActivity(MyFriendsFilter.class, forFilter.intent).setup().get();
        ((EditText) filter.findViewById(R.id.city)).setText("navi mu");
        // Typing part of a city name starts the city suggestion request, and after settle exactly
        // one city matches.
        StandIn.settle(1000);
        ListView cities = filter.findViewById(R.id.suggestion_search);
        assertEquals(1, cities.getAdapter().getCount());
        cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
        filter.findViewById(R.id.search_btn).performClick();
        // search_btn finishes the filter with RESULT_OK and a result intent carrying the chosen
        // city.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Robolectric does not pass results between activities that were built separately, so the
        // filter's result intent is delivered to the suggestions screen here.
        shadowOf(suggestions).receiveResult(forFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        StandIn.settle(1000);

        // The city filter narrows the five suggestions down to one.
        assertEquals(1, list(suggestions).getAdapter().getItemCount());
        assertEquals("Vikram Nair", ((TextView) row(suggestions).findViewById(R.id.friend_name)).getText().toString());
        row(suggestions).findViewById(R.id.btn_invite).performClick();
        // submit_test_code is the confirming button of the invite dialog. Once its request
        // settles, the row's button text reads INVITED.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_test_code).performClick();
        StandIn.settle(1000);
        assertEquals("INVITED", ((TextView) row(suggestions).findViewById(R.id.btn_invite)).getText().toString());

        row(suggestions).findViewById(R.id.tcy_friend_row).performClick();
        Intent profile = StandIn.nextStarted(suggestions);
        UserProfile vikram = Robolectric.buildActivity(UserProfile.class, profile).setup().get();
        StandIn.settle(1000);
        // The profile opened from that row already shows the request the invitation sent.
        assertEquals("Friend Request Sent", ((TextView) vikram.findViewById(R.id.add_friend)).getText().toString());
    }

    private static RecyclerView list(TCYFriends screen) {
        return screen.findViewById(R.id.friends_list);
    }

    private static View row(TCYFriends screen) {
        RecyclerView list = list(screen);
        // A RecyclerView has no view holders until it is measured and laid out. The fixed 480 x
        // 800 size leaves room for row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}
