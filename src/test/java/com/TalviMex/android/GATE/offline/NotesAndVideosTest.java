/*
 * Signs in as user 501 and opens product 5001's TestsNew screen, then works its notes and videos
 * tabs through the tab helper. The note test taps the first note, expects an ACTION_VIEW intent
 * for a PDF and a non-empty file under the user's folder, then removes the active network and taps
 * again. The second tap still has to open the PDF, this time from the saved file. The video test
 * checks that the first row opens YouTubeVideoPlayer with the link as an extra and that the second
 * row opens VideoPlayer.
 */
package com.TalviMex.android.GATE.offline;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.GATE.R;
import com.TalviMex.android.GATE.StandIn;
import com.TalviMex.android.GATE.classes.TestsNew;
import com.TalviMex.android.GATE.classes.YouTubeVideoPlayer;
import com.TalviMex.android.GATE.customviews.VideoPlayer;
import com.TalviMex.android.GATE.fragments.NotesFragment;
import com.TalviMex.android.GATE.fragments.VideosFragment;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.util.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's PDF and Videos tabs (product 5001: one note, a YouTube video and a hosted video). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NotesAndVideosTest {

    /**
     * Built fresh in openProduct for each test; both tests and tab read their views from it.
     */
    private TestsNew product;

    @Before
    public void openProduct() throws Exception {
        SignedIn.as("501");
        // Granted up front, so the app's storage permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the storage roots of the first test of the JVM, whose folders are gone by now
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible; clearing the map makes
        // FileProvider build its roots again from the current folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        product = Robolectric.buildActivity(TestsNew.class, OfflineTestsTest.productIntent()).setup().get();
        // Waits for the product's lists to load from the server before any tab is opened.
        StandIn.settle(1500);
    }

    @Test
    public void aNoteIsDownloadedOnceAndThenOpensWithoutTheNetwork() throws Exception {
        RecyclerView notes = tab(1, NotesFragment.class);

        notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        Intent view = StandIn.nextStarted(product);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file sits at externalPath + user id + "/" + the note's file name; a length above
        // zero shows the download wrote bytes.
        File pdf = new File(CommonUtilities.externalPath(product) + "501/os_notes.pdf");
        assertTrue(pdf.length() > 0);

        ConnectivityManager cm = (ConnectivityManager) product.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline, so the second tap cannot download and
        // has to use the saved file.
        shadowOf(cm).setActiveNetworkInfo(null);
        notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        assertEquals(Intent.ACTION_VIEW, StandIn.nextStarted(product).getAction());
    }

    @Test
    public void aYouTubeVideoPlaysInTheYouTubePlayerAndOthersInTheVideoPlayer() throws Exception {
        RecyclerView videos = tab(2, VideosFragment.class);

        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent).performClick();
        Intent youTube = StandIn.nextStarted(product);
        assertEquals(YouTubeVideoPlayer.class.getName(), youTube.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=Gate6102Dlk", youTube.getStringExtra("video_link"));

        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent).performClick();
        Intent hosted = StandIn.nextStarted(product);
        assertEquals(VideoPlayer.class.getName(), hosted.getComponent().getClassName());
    }

    /**
     * Switches the ViewPager to position (1 for notes, 2 for videos here) and waits. It then finds
     * the first fragment of that type and returns its RecyclerView after laying it out. It throws
     * an AssertionError when no such fragment is attached.
     */
    private RecyclerView tab(int position, Class<? extends Fragment> type) throws InterruptedException {
        ((ViewPager) product.findViewById(R.id.viewpager)).setCurrentItem(position);
        StandIn.settle(1500);
        for (Fragment fragment : product.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
                // Measuring and laying out at 1000 by 2000 creates the view holders; without it,
                // findViewHolderForAdapterPosition returns null.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
