/*
 * Robolectric tests of the test search screen, opened with the extras the dashboard's search box
 * sends and signed in as user 501. Each test waits for the search reply with StandIn.settle and
 * then reads result rows from the RecyclerView's view holders. The h1600dp qualifier gives a
 * screen tall enough that the short result lists are laid out in full.
 */
package com.TalviMex.android.GATE.classes;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.customviews.CommentsDialog;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.testplatform.TestInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTestsTest {

    @Before
    public void signIn() throws Exception {
        SignedIn.as("501");
    }

    @Test
    public void aSearchListsTheBestRatedFirstSortsByNameAndShowsATestsComments() throws Exception {
        SearchTests search = open("mock");
        RecyclerView results = search.findViewById(R.id.search_list);
        // Three results come back for "mock", best rated first, which puts GATE Mock Test 1 in row
        // 0.
        assertEquals(3, results.getAdapter().getItemCount());
        assertEquals("GATE Mock Test 1", name(results, 0));

        search.onOptionsItemSelected(new RoboMenuItem(R.id.action_sortby));
        // name_layer in the sort dialog sorts by name. GATE ECE Mock Test 1 moves to the top and
        // the former first result moves to the last of the three rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.name_layer).performClick();
        StandIn.settle(1500);
        results = search.findViewById(R.id.search_list);
        assertEquals("GATE ECE Mock Test 1", name(results, 0));
        assertEquals("GATE Mock Test 1", name(results, 2));

        row(results, 2).findViewById(R.id.search_test_cmnts).performClick();
        StandIn.settle(1500);
        Dialog comments = null;
        // The sort dialog is among the shown dialogs too, so the loop keeps the last
        // CommentsDialog it meets. That dialog's list holds the one comment of that test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof CommentsDialog) {
                comments = shown;
            }
        }
        ListView list = comments.findViewById(R.id.commentList);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        SearchTests search = open("thermodynamics");

        TextView none = search.findViewById(R.id.no_item_text);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The empty-result text quotes the keyword exactly as it was searched.
        assertEquals("No tests found for \"thermodynamics\".", none.getText().toString());
    }

    @Test
    public void aFoundTestIsDownloadedAndTaken() throws Exception {
        SearchTests search = open("aptitude");
        RecyclerView results = search.findViewById(R.id.search_list);

        row(results, 0).findViewById(R.id.download).performClick();
        StandIn.settle(1500);
        // When the download has settled, the positive button of its dialog starts TestInfo with
        // the id of the found test.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();

        Intent info = StandIn.nextStarted(search);
        assertEquals(TestInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("9102", info.getStringExtra("test_id"));
    }

    /** What the dashboard's search box starts. */
    private static SearchTests open(String keyword) throws Exception {
        // ischallenge false, the keyword under "key" and the category id are the extras this
        // screen is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTests.class).putExtra("ischallenge", false)
                .putExtra("key", keyword).putExtra("main_cat_id", "100386");
        SearchTests search = Robolectric.buildActivity(SearchTests.class, intent).setup().get();
        StandIn.settle(1500);
        return search;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this relies on the row being on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.test_name)).getText().toString();
    }
}
