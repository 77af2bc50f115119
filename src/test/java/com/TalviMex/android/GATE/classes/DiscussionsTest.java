/*
 * Runs the discussion screens as user 501 against the server that logIn obtains from StandIn. Each
 * test builds one activity with Robolectric, takes the intent it starts with StandIn.nextStarted
 * and builds the next screen from that intent, so the extras passed between screens are checked
 * along the way. After each action that reaches the server, the test calls StandIn.settle before
 * reading views. It then checks both the screen and the JSON arrays in server.data(). The helpers
 * at the end scroll lists to find rows by their text, and count or fetch stored rows.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.TalviMex.android.GATE.NewDashboard;
import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.util.CommonUtilities;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Discussions against the stand-in server, as the logged-in user Arjun Rao (501) of the GATE category:
 * the panel from the dashboard's drawer, a discussion's questions, answers with likes, and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsTest {

    /**
     * Set afresh in logIn before each test; the helpers read the discussion rows from its data.
     */
    private StandInServer server;

    @Before
    public void logIn() throws Exception {
        server = StandIn.server();
        Context app = RuntimeEnvironment.getApplication();
        // The prefs make the app see a signed-in session of user 501 in category 100386, with both
        // domain prefs pointing to this server; forumsOfGate filters on the same category id.
        SharedPrefManager.setPrefVal(app, "domain1", server.baseUrl());
        SharedPrefManager.setPrefVal(app, "domain2", server.baseUrl());
        SharedPrefManager.setPrefVal(app, "user_id", "501");
        SharedPrefManager.setPrefVal(app, "user_name", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "password", "arjun123");
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(app, "name_of_user", "Arjun Rao");
        SharedPrefManager.setPrefVal(app, "email", "arjun@example.com");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "100386");
        SharedPrefManager.setPrefVal(app, "main_cat_name", "GATE");
        // The account section seeds Arjun; add him where it does not (this area's own checkout).
        JsonObject account = server.data().getAsJsonObject("account");
        // A missing users array is created first, because find would otherwise be handed null to
        // iterate.
        if (!account.has("users")) {
            account.add("users", new JsonArray());
        }
        // The user is added only when absent, so data that already lists 501 gets no duplicate
        // row.
        if (find(account.getAsJsonArray("users"), "user_id", "501") == null) {
            JsonObject arjun = new JsonObject();
            arjun.addProperty("user_id", "501");
            arjun.addProperty("name", "Arjun Rao");
            arjun.addProperty("profile_pic", "");
            account.getAsJsonArray("users").add(arjun);
        }
    }

    @Test
    public void theDrawerOpensThePanelWhichCreatesADiscussion() throws Exception {
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        ListView drawer = dashboard.findViewById(R.id.lst_menu_items);
        // The Discussions entry is expected third from the end of the drawer. The label is
        // asserted before the click, so a changed menu fails here instead of opening another
        // screen.
        int item = drawer.getCount() - 3;
        assertEquals("Discussions", drawer.getAdapter().getItem(item));
        drawer.performItemClick(drawer.getChildAt(item), item, item);
        Intent panelIntent = StandIn.nextStarted(dashboard);
        assertEquals(DiscussionPanelNew.class.getName(), panelIntent.getComponent().getClassName());

        DiscussionPanelNew panel = Robolectric.buildActivity(DiscussionPanelNew.class, panelIntent).setup().get();
        StandIn.settle(1000);
        assertEquals("Preparation Strategy", rowText(panel, 0, R.id.title));

        panel.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_title)).setText("Theory of Computation");
        ((EditText) dialog.findViewById(R.id.add_desc)).setText("Automata, grammars and decidability.");
        dialog.findViewById(R.id.create_discussion).performClick();
        StandIn.settle(1000);
        assertEquals("Your discussion has been created.", dialogMessage());

        // A second panel built from the same intent must list the new discussion first, which
        // proves the create call stored it.
        DiscussionPanelNew again = Robolectric.buildActivity(DiscussionPanelNew.class, panelIntent).setup().get();
        StandIn.settle(1000);
        assertEquals("Theory of Computation", rowText(again, 0, R.id.title));
    }

    @Test
    public void thePanelLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        DiscussionPanelNew panel = Robolectric.buildActivity(DiscussionPanelNew.class).setup().get();
        StandIn.settle(1000);
        ListView list = panel.findViewById(R.id.listview);
        int all = forumsOfGate();
        // More than five GATE forums are needed; otherwise the first page would already hold all
        // of them and the paging step would prove nothing.
        assertTrue(all > 5);
        assertEquals(5, list.getAdapter().getCount());

        // Selecting index 4 brings the last loaded row into view, which makes the panel ask for
        // the next page; one load must then bring the total to every GATE forum.
        list.setSelection(4);
        StandIn.settle(1000);
        assertEquals(all, list.getAdapter().getCount());
    }

    @Test
    public void aDiscussionListsItsQuestionsAndAsksOneWithAnImage() throws Exception {
        DiscussionPanelNew panel = Robolectric.buildActivity(DiscussionPanelNew.class).setup().get();
        StandIn.settle(1000);
        ListView list = panel.findViewById(R.id.listview);
        View dataStructures = rowWithText(list, R.id.title, "Data Structures");
        dataStructures.findViewById(R.id.parent).performClick();
        Intent pageIntent = StandIn.nextStarted(panel);
        // The Data Structures forum has id 103 in the data, and the panel passes it on as the
        // discussion_id extra.
        assertEquals("103", pageIntent.getStringExtra("discussion_id"));

        DiscussionPostPageNew page = Robolectric.buildActivity(DiscussionPostPageNew.class, pageIntent).setup().get();
        StandIn.settle(1000);
        RecyclerView posts = page.findViewById(R.id.post_list);
        int before = posts.getAdapter().getItemCount();
        assertTrue(before >= 2);

        page.findViewById(R.id.fab).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.attach_image).performClick();
        // The attach button starts a picker for a result; its intent is kept so the result can be
        // delivered to that same request.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // A tiny file is written in the app's cache dir and returned as the picked image's Uri, so
        // the upload has real bytes to send.
        File picture = new File(page.getCacheDir(), "heap.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) ask.findViewById(R.id.question_text)).setText("Is heapify bottom-up always linear?");
        ask.findViewById(R.id.submit_question).performClick();
        StandIn.settle(1500);

        assertEquals("Your question has been posted.", dialogMessage());
        // Confirming the dialog finishes the page and starts it again for discussion 103, so the
        // new question is read from a freshly built page.
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        Intent reopened = StandIn.nextStarted(page);
        assertTrue(page.isFinishing());
        assertEquals("103", reopened.getStringExtra("discussion_id"));

        DiscussionPostPageNew newPage = Robolectric.buildActivity(DiscussionPostPageNew.class, reopened).setup().get();
        StandIn.settle(1000);
        RecyclerView newPosts = newPage.findViewById(R.id.post_list);
        // The list has one more item than before, with the new question first under the poster's
        // name. The stored image path begins with /uploads/, which shows the file went up with the
        // question.
        assertEquals(before + 1, newPosts.getAdapter().getItemCount());
        View first = newPosts.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Arjun Rao", ((TextView) first.findViewById(R.id.responder_name)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.question_data)).getText().toString().startsWith("Is heapify bottom-up always linear?"));
        JsonObject stored = last(server.data().getAsJsonObject("discussions").getAsJsonArray("questions"));
        assertTrue(stored.get("image").getAsString().startsWith("/uploads/"));
    }

    @Test
    public void aQuestionListsItsAnswersAndTakesANewOne() throws Exception {
        DiscussionPostPageNew page = Robolectric.buildActivity(DiscussionPostPageNew.class, new Intent()
                .putExtra("discussion_id", "103").putExtra("discussion_topic", "Data Structures")).setup().get();
        StandIn.settle(1000);
        RecyclerView posts = page.findViewById(R.id.post_list);
        itemWithText(posts, R.id.question_data, "What is the worst-case height of an AVL tree").performClick();
        Intent answersIntent = StandIn.nextStarted(page);
        // Question 201 is the AVL height question in the data, and the answer list is opened for
        // it.
        assertEquals("201", answersIntent.getStringExtra("question_id"));

        AnswerListDiscussionNew answers = Robolectric.buildActivity(AnswerListDiscussionNew.class, answersIntent).setup().get();
        StandIn.settle(1000);
        ListView list = answers.findViewById(R.id.answer_list);
        // The adapter's count includes header views, so they are subtracted to count answers only.
        int before = list.getAdapter().getCount() - list.getHeaderViewsCount();
        assertTrue(before >= 2);

        ((EditText) answers.findViewById(R.id.answer_here)).setText("It is at most 1.44 log2(n + 2).");
        answers.findViewById(R.id.send_post).performClick();
        StandIn.settle(1500);

        assertEquals(before + 1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View mine = rowWithText(list, R.id.post_desc, "It is at most 1.44 log2(n + 2).");
        assertEquals("Arjun Rao", ((TextView) mine.findViewById(R.id.uname)).getText().toString());
        assertEquals("", ((EditText) answers.findViewById(R.id.answer_here)).getText().toString());
    }

    @Test
    public void anAnswerTakesOneLikeAndOneDislikeFromAUser() throws Exception {
        // The answer is looked up in the server data first, so its id can be used to count the
        // stored votes at the end.
        JsonObject answer = answer("Use the Fibonacci recurrence");
        String id = answer.get("id").getAsString();
        AnswerListDiscussionNew answers = Robolectric.buildActivity(AnswerListDiscussionNew.class,
                new Intent().putExtra("question_id", "201")).setup().get();
        StandIn.settle(1000);
        ListView list = answers.findViewById(R.id.answer_list);
        View row = rowWithText(list, R.id.post_desc, "Use the Fibonacci recurrence");
        TextView like = row.findViewById(R.id.likes);
        TextView dislike = row.findViewById(R.id.dislikes);
        assertEquals("(0)", like.getText().toString());

        like.performClick();
        // The like control is disabled right after the click, before the request settles, and is
        // enabled again once the count has updated.
        assertFalse(like.isEnabled());
        StandIn.settle(1000);
        // Rows are looked up again after each wait, since the views held before may no longer show
        // this answer once the list refreshes.
        row = rowWithText(list, R.id.post_desc, "Use the Fibonacci recurrence");
        like = row.findViewById(R.id.likes);
        dislike = row.findViewById(R.id.dislikes);
        assertEquals("(1)", like.getText().toString());
        assertTrue(like.isEnabled());

        dislike.performClick();
        StandIn.settle(1000);
        row = rowWithText(list, R.id.post_desc, "Use the Fibonacci recurrence");
        assertEquals("(1)", ((TextView) row.findViewById(R.id.dislikes)).getText().toString());

        // A second like from the same user leaves the count at 1.
        row.findViewById(R.id.likes).performClick();
        StandIn.settle(1000);
        row = rowWithText(list, R.id.post_desc, "Use the Fibonacci recurrence");
        assertEquals("(1)", ((TextView) row.findViewById(R.id.likes)).getText().toString());
        // The store ends with one vote row of status 1 and one of status 0 for this answer,
        // matching one like and one dislike.
        assertEquals(1, votes(id, "1"));
        assertEquals(1, votes(id, "0"));
    }

    @Test
    public void anAnswersRepliesAreListedLikedAndAnswered() throws Exception {
        AnswerListDiscussionNew answers = Robolectric.buildActivity(AnswerListDiscussionNew.class,
                new Intent().putExtra("question_id", "201")).setup().get();
        StandIn.settle(1000);
        ListView list = answers.findViewById(R.id.answer_list);
        View row = rowWithText(list, R.id.post_desc, "About 1.44 log2");
        row.findViewById(R.id.replies).performClick();
        Intent commentsIntent = StandIn.nextStarted(answers);
        // Answer 301 is the one whose text starts with "About 1.44 log2", and its replies button
        // passes that id as reply_id.
        assertEquals("301", commentsIntent.getStringExtra("reply_id"));

        CommentListDiscussion comments = Robolectric.buildActivity(CommentListDiscussion.class, commentsIntent).setup().get();
        // rowWithText idles the main looper while it scrolls, and that is the only wait before the
        // replies are read.
        ListView replies = comments.findViewById(R.id.answer_list);
        View thanks = rowWithText(replies, R.id.post_desc, "Thanks, the constant comes from the golden ratio.");
        String likesBefore = ((TextView) thanks.findViewById(R.id.likes)).getText().toString();
        thanks.findViewById(R.id.likes).performClick();
        StandIn.settle(1000);
        thanks = rowWithText(replies, R.id.post_desc, "Thanks, the constant comes from the golden ratio.");
        assertEquals("Likes (0)", likesBefore);
        assertEquals("Likes (1)", ((TextView) thanks.findViewById(R.id.likes)).getText().toString());

        ((EditText) comments.findViewById(R.id.answer_here)).setText("And the +1 counts the root.");
        comments.findViewById(R.id.send_post).performClick();
        // Sending a reply keeps the comment screen open, unlike posting a question, which restarts
        // its page.
        assertFalse(comments.isFinishing());
        StandIn.settle(1000);
        assertEquals("", ((EditText) comments.findViewById(R.id.answer_here)).getText().toString());
        JsonObject stored = last(server.data().getAsJsonObject("discussions").getAsJsonArray("replies"));
        assertEquals("And the +1 counts the root.", stored.get("reply").getAsString());
        assertEquals("301", stored.get("answer_id").getAsString());
        assertEquals("501", stored.get("user_id").getAsString());
    }

    // ---- helpers ----

    private static String rowText(DiscussionPanelNew panel, int row, int id) {
        // Reads by child index, so the row counts from the first visible row, not from the start
        // of the adapter; callers use it on lists that have not been scrolled.
        ListView list = panel.findViewById(R.id.listview);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The row whose view id shows text starting so, scrolled into view. */
    private static View rowWithText(ListView list, int id, String start) {
        // Each adapter position is tried in turn, so the first row whose text starts with the
        // prefix wins, and the scan costs one scroll per row.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            // Idling 50 ms on the main looper lets the selection lay the list out before the child
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Children are indexed from the first visible position, so the row for position i sits
            // at i minus that position; it is null when the row is off screen.
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            TextView text = row == null ? null : (TextView) row.findViewById(id);
            if (text != null && text.getText().toString().startsWith(start)) {
                return row;
            }
        }
        // Reaching the end means no row matched, and the test fails with the prefix in the
        // message.
        throw new AssertionError("no row starting with " + start);
    }

    /**
     * Same scan for a RecyclerView: scrollToPosition and a short idle, then
     * findViewHolderForAdapterPosition, which gives null while the item is not laid out; each
     * laid-out item must contain the view id, since its TextView is read without a null check.
     */
    private static View itemWithText(RecyclerView list, int id, String start) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView.findViewById(id)).getText().toString().startsWith(start)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no item starting with " + start);
    }

    private static String dialogMessage() {
        // Asserted first, so a missing dialog fails as an assertion rather than as a
        // NullPointerException.
        assertNotNull(CommonUtilities.dialog);
        return ((TextView) CommonUtilities.dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Counts forums of category 100386, the main_cat_id set in logIn, to give the expected total
     * after paging.
     */
    private int forumsOfGate() {
        int n = 0;
        for (JsonElement e : server.data().getAsJsonObject("discussions").getAsJsonArray("forums")) {
            if (e.getAsJsonObject().get("cat_id").getAsString().equals("100386")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first answer whose text starts with the prefix, and fails the test when none
     * matches.
     */
    private JsonObject answer(String start) {
        for (JsonElement e : server.data().getAsJsonObject("discussions").getAsJsonArray("answers")) {
            if (e.getAsJsonObject().get("answer").getAsString().startsWith(start)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no answer " + start);
    }

    /**
     * Counts the vote rows for one post with the given status; both ids and status are compared as
     * strings.
     */
    private int votes(String postId, String status) {
        int n = 0;
        for (JsonElement e : server.data().getAsJsonObject("discussions").getAsJsonArray("votes")) {
            JsonObject vote = e.getAsJsonObject();
            if (vote.get("post_id").getAsString().equals(postId) && vote.get("status").getAsString().equals(status)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The newest row is the last element; an empty array makes get(-1) throw.
     */
    private static JsonObject last(JsonArray rows) {
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /**
     * Linear search by string value that returns null when nothing matches; each row must carry
     * the key, or get(key) returns null before getAsString.
     */
    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
