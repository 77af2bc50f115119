/*
 * Exercises the GK updates screens, opened the way a type 14 notification opens them. GkUpdates
 * shows one day's stories in a list under a date bar. A story opens GkDailyPost, whose HTML, share
 * text and view-more action are checked, and view more opens GkUpdatesDatewise for the post's
 * heading. The date tests compare the bar with dates that day computes from the device clock, so
 * they depend on the seeded stories being dated relative to today: yesterday has six, two days
 * back has four, and three days back has none.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GkUpdatesTest {

    @Before
    public void setUp() throws Exception {
        NotificationsTest.logIn(RuntimeEnvironment.getApplication(), StandIn.server());
    }

    /** GkUpdates as a notification of type 14 starts it (NotificationsNew.performNotificationAction). */
    private static GkUpdates openFromANotification() throws Exception {
        // extra_data is a JSON string that carries the category id and name, as a notification
        // payload holds it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GkUpdates.class)
                .putExtra("ischallenge", false).putExtra("came_from_notifications", 1).putExtra("type", 14)
                .putExtra("extra_data", "{\"pref_id\":\"100386\",\"pref_name\":\"GATE\"}");
        GkUpdates screen = Robolectric.buildActivity(GkUpdates.class, intent).setup().get();
        StandIn.settle(2000);
        return screen;
    }

    /** The day daysAgo days before today, as the date bar shows it. */
    private static String day(int daysAgo) {
        // Steps back daysAgo days from the device clock. The English locale makes the month names
        // match the screen; for daysAgo 1, the result is yesterday as a three-letter month, a
        // two-digit day and the year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(day.getTime());
    }

    private static String shownDay(android.app.Activity screen) {
        return ((TextView) screen.findViewById(R.id.current_date)).getText().toString();
    }

    private static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.common_list);
    }

    @Test
    public void aDaysStoriesLeadToAPostAndToItsHeading() throws Exception {
        GkUpdates screen = openFromANotification();
        RecyclerView stories = list(screen);
        // The day the screen opens on has six stories.
        assertEquals(6, stories.getAdapter().getItemCount());

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // relies on the list having laid out row 1. That row's post has id 401 and heading
        // National.
        stories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = StandIn.nextStarted(screen);
        assertEquals(GkDailyPost.class.getName(), next.getComponent().getClassName());
        assertEquals("401", next.getStringExtra("postId"));
        assertEquals("National", next.getStringExtra("title"));

        GkDailyPost post = Robolectric.buildActivity(GkDailyPost.class, next).setup().get();
        StandIn.settle(1500);
        assertTrue(shadowOf((WebView) post.findViewById(R.id.daily_post)).getLastLoadDataWithBaseURL().data.contains("freight corridor"));
        post.findViewById(R.id.share_friends).performClick();
        // The share button starts a chooser. The shared text sits in the chooser's EXTRA_INTENT,
        // not in the started intent itself.
        Intent share = StandIn.nextStarted(post).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must carry the post's link, which ends in the post id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/gk-updates/401"));

        post.findViewById(R.id.view_more).performClick();
        Intent more = StandIn.nextStarted(post);
        assertEquals(GkUpdatesDatewise.class.getName(), more.getComponent().getClassName());
        GkUpdatesDatewise heading = Robolectric.buildActivity(GkUpdatesDatewise.class, more).setup().get();
        StandIn.settle(1500);
        // The post's heading has three posts.
        assertEquals(3, list(heading).getAdapter().getItemCount());
    }

    @Test
    public void aDayWithoutStoriesFallsBackToTheDayBeforeAndTheArrowsStepFromTheShownDay() throws Exception {
        GkUpdates screen = openFromANotification();
        // The screen opens on yesterday, not today: the day without stories is passed over for the
        // day before it.
        assertEquals(day(1), shownDay(screen));

        // prev steps from the day that is shown, not from today, so one click lands two days back,
        // on that day's four stories.
        screen.findViewById(R.id.prev_date).performClick();
        StandIn.settle(1500);
        assertEquals(day(2), shownDay(screen));
        assertEquals(4, list(screen).getAdapter().getItemCount());

        // next returns to yesterday and its six stories. It does not go to today, which the screen
        // skipped on opening.
        screen.findViewById(R.id.next_date).performClick();
        StandIn.settle(1500);
        assertEquals(day(1), shownDay(screen));
        assertEquals(6, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void aPickedDayWithoutStoriesShowsTheMessage() throws Exception {
        GkUpdates screen = openFromANotification();
        screen.findViewById(R.id.current_date).performClick();
        // Tapping the date bar shows a DatePickerDialog, which is the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -3);
        // Calendar's month is zero-based, which is what updateDate expects, so it is passed
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The picked date takes effect only when the positive button is clicked.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.settle(1500);

        // A picked day without stories stays on the bar, unlike the fallback on opening, and the
        // message names that day.
        assertEquals(day(3), shownDay(screen));
        TextView message = screen.findViewById(R.id.no_item_text_new);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("No GK updates for " + day(3) + ".", message.getText().toString());
    }
}
