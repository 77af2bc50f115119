/*
 * Tests MyFriends against the server's friends section. Before each test, FriendsSeed.reset
 * restores that section and FriendsSeed.logInArjun sets up a logged-in user. Friends are read from
 * the list adapter's data, and friend requests from the static MyFriends.mRecycler, which the
 * requests button fills. The request tests accept or ignore a row, then reopen the screen to check
 * the server's state, in one case after logging in as the requester. Two tests swap
 * ShadowPausedAsyncTask's executor for one that only collects tasks, so that a reply can be fed in
 * by hand or a request can be failed; the @After method puts the executor back.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.adapters.MyFriendAdapter;
import com.TalviMex.android.GATE.fcm.FcmMessageHandler;
import com.TalviMex.android.GATE.model.FriendsHandler;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** My friends: the list from the drawer or a push, and answering friend requests in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

    @Before
    public void seed() throws Exception {
        FriendsSeed.reset();
        FriendsSeed.logInArjun();
    }

    @After
    public void executor() {
        // Runs even when a test fails while the executor is swapped, so collected tasks do not
        // carry over into the next test.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void theDrawerOpensMyFriendsWithFriendsAndRequests() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(1000);
        // Drains every intent the dashboard started on its own during setup, so that nextStarted
        // below returns the one the drawer click starts.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard opened by itself
        }
        ListView drawer = dashboard.findViewById(R.id.lst_menu_items);
        // The drawer row is found by its label instead of a fixed position. If no row matches,
        // item stays -1.
        int item = -1;
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("My Friends".equals(drawer.getAdapter().getItem(i))) {
                item = i;
            }
        }
        // The row's real view is passed to the click, not null.
        drawer.performItemClick(drawer.getAdapter().getView(item, null, drawer), item, item);

        Intent next = StandIn.nextStarted(dashboard);
        assertEquals(MyFriends.class.getName(), next.getComponent().getClassName());
        MyFriends screen = Robolectric.buildActivity(MyFriends.class, next).setup().get();
        StandIn.settle(1500);

        assertEquals(names(screen), listOf("Rohan Mehta", "Priya Sharma"));
        // The seed holds two pending requests for the user, and the text is checked exactly as the
        // screen writes it.
        assertEquals("2 Friends Request", ((TextView) screen.findViewById(R.id.pending_tests_txt)).getText().toString());
    }

    @Test
    public void anAcceptedRequestMakesFriendsOnBothSides() throws Exception {
        MyFriends screen = openRequests();

        // Accepting the request in row 0 drops it from the requests list, leaving one of the two.
        rowOfRequest(0).findViewById(R.id.accept).performClick();
        StandIn.settle(1500);
        assertEquals(1, MyFriends.mRecycler.getAdapter().getItemCount());

        // Friendship must show on both sides. The accepting user's list gains the requester, and
        // after logging in as the requester, that user's list gains the accepting user.
        assertTrue(names(open()).contains("Kabir Singh"));
        FriendsSeed.logIn("505", "Kabir Singh", "kabir@example.com");
        assertTrue(names(open()).contains("Arjun Rao"));
    }

    @Test
    public void anIgnoredRequestGoesAway() throws Exception {
        openRequests();

        // Row 1 is ignored. Reopening the screen shows one request left, and the ignored user is
        // not among the friends.
        rowOfRequest(1).findViewById(R.id.reject).performClick();
        StandIn.settle(1500);
        assertEquals(1, MyFriends.mRecycler.getAdapter().getItemCount());

        MyFriends again = open();
        assertEquals("1 Friends Request", ((TextView) again.findViewById(R.id.pending_tests_txt)).getText().toString());
        assertFalse(names(again).contains("Ananya Das"));
    }

    @Test
    public void aPushedFriendRequestOpensMyFriends() throws Exception {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("title", "Friend request")
                .putExtra("message", "Kabir Singh wants to be your friend.")
                .putExtra("notification_type", "6");
        // The push is delivered through the service's start command, with notification_type 6 for
        // a friend request.
        Robolectric.buildService(FcmMessageHandler.class, push).create().startCommand(0, 1);

        Context app = RuntimeEnvironment.getApplication();
        // Handling the push must leave a non-empty gcmToken in prefs.
        assertFalse(SharedPrefManager.getPrefVal(app, "gcmToken").isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped into the intent it would start when
        // tapped.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MyFriends.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("came_from_notifications", 0));

        MyFriends screen = Robolectric.buildActivity(MyFriends.class, tap).setup().get();
        StandIn.settle(1500);
        // Opening the screen from the notification removes that notification.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals("2 Friends Request", ((TextView) screen.findViewById(R.id.pending_tests_txt)).getText().toString());
    }

    @Test
    public void retryAfterAnEmptyFirstPageLoadsTheFirstPage() throws Exception {
        final List<Runnable> held = new ArrayList<>();
        // Tasks are only collected and never run, so the screen's first request gets no reply. The
        // empty reply is then passed to getWebResponse directly.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        MyFriends screen = Robolectric.buildActivity(MyFriends.class).setup().get();
        // Resetting before the reply is fed in lets later tasks, such as the retry's, run as
        // usual.
        ShadowPausedAsyncTask.reset();
        // the first page's request answered with an empty body
        screen.getWebResponse("", CommonUtilities.SERVICE_TYPE.FRIEND_LIST);
        // An empty body shows the network layer with its try again button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.network_layer).getVisibility());

        screen.findViewById(R.id.try_again).performClick();
        StandIn.settle(1500);

        // Retry must ask for the first page again and show both friends along with the requests
        // header.
        assertEquals(listOf("Rohan Mehta", "Priya Sharma"), names(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pending_detail_header).getVisibility());
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgainByTheNextScroll() throws Exception {
        JsonObject friends = StandIn.server().data().getAsJsonObject("friends");
        // 21 added friends plus the 2 seeded ones make 23. The first page shows 20, so the other 3
        // can only come from a second page.
        for (int i = 0; i < 21; i++) {
            // Each copy of user 0 gets a new id, from 6010 up to 6030, and a new name.
            JsonObject user = friends.getAsJsonArray("users").get(0).getAsJsonObject().deepCopy();
            user.addProperty("id", "60" + (10 + i));
            user.addProperty("name", "Friend " + i);
            friends.getAsJsonArray("users").add(user);
            JsonArray pair = new JsonArray();
            pair.add("501");
            pair.add("60" + (10 + i));
            friends.getAsJsonArray("friendships").add(pair);
        }
        MyFriends screen = open();
        RecyclerView list = screen.findViewById(R.id.exam_level);
        // Laid out at 480 by 800, so only part of the 20 rows fit and scrolling can reach the end
        // of the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(20, names(screen).size());

        // the second page's request goes out and fails on the way, as CallAddr reports it
        final List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                held.add(command);
            }
        });
        // A scroll far past the end sends the next page's request. The collecting executor
        // receives exactly one task for it.
        list.scrollBy(0, 100000);
        assertEquals(1, held.size());
        ShadowPausedAsyncTask.reset();
        screen.sendBroadcast(new Intent("Please check your internet connection."));
        // Idling the main looper delivers the broadcast before the next scroll.
        shadowOf(Looper.getMainLooper()).idle();

        // Scrolling up and back down must ask for the second page again, bringing the list from 20
        // to 23.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        StandIn.settle(1500);
        assertEquals(23, names(screen).size());
    }

    /**
     * Builds a fresh screen, so the assertions see what the server holds at this point.
     */
    private static MyFriends open() throws Exception {
        MyFriends screen = Robolectric.buildActivity(MyFriends.class).setup().get();
        StandIn.settle(1500);
        return screen;
    }

    private static MyFriends openRequests() throws Exception {
        MyFriends screen = open();
        screen.findViewById(R.id.view_pending_test_btn).performClick();
        StandIn.settle(200);
        // The seed holds two requests for the logged-in user.
        assertEquals(2, MyFriends.mRecycler.getAdapter().getItemCount());
        return screen;
    }

    /**
     * Lays out the shared requests list so that the holder at position exists.
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private static View rowOfRequest(int position) {
        RecyclerView list = MyFriends.mRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads names from the adapter's data, not from row views, so rows off screen count too. With
     * no adapter set, the result is an empty list.
     */
    private static List<String> names(MyFriends screen) {
        List<String> names = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.exam_level);
        if (list.getAdapter() != null) {
            for (FriendsHandler friend : ((MyFriendAdapter) list.getAdapter()).data) {
                names.add(friend.getName());
            }
        }
        return names;
    }

    /**
     * Builds a list in argument order for comparing with names, since list equality depends on
     * order.
     */
    private static List<String> listOf(String... names) {
        List<String> list = new ArrayList<>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }
}
