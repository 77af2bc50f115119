/*
 * Robolectric tests of the dashboard activity against StandInServer, for three users: a guest,
 * user 501 with a test history, and user 502 without one. Each test sets up the server and the
 * app's prefs through DashboardUser (and SignedIn for 502) and may add data to the server. It then
 * builds NewDashboard, waits for its requests with StandIn.settle, and checks the views and the
 * next activity started. The photo tests drive the profile picture flow: the chooser dialog, the
 * camera or gallery intent, the crop activity and the upload.
 */
package com.TalviMex.android.GATE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.GATE.classes.ExamLevels;
import com.TalviMex.android.GATE.classes.PacksActivityNew;
import com.TalviMex.android.GATE.classes.Settings;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login1;
import com.TalviMex.android.GATE.testplatform.SignedIn;
import com.TalviMex.android.GATE.testplatform.TestInfo;
import com.TalviMex.android.GATE.util.SharedPrefManager;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewDashboardTest {

    /**
     * Kept so that a test can read back what the server stored, such as the uploaded profile
     * picture.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Granted before every test, so the dashboard's permission checks find both permissions
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @Test
    public void loggedInDashboardShowsHistoryWalletAndDrawer() throws Exception {
        server = DashboardUser.logIn();
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        // The wallet, history and graph checks below rest on the server's replies, so they come
        // only after this wait.
        StandIn.settle(3000);

        // 130.00 is the 60 referral bonus plus the 70 cashback that logIn seeds for user 501,
        // shown after the symbol stored in currency_symbol and a space.
        assertEquals("\u20B9 130.00", ((TextView) dashboard.findViewById(R.id.tv_walletBalance)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.test_history).getVisibility());
        // lin_gateImage is hidden for a user with a test history. The guest test and the
        // go-premium test for user 502 expect it shown.
        assertEquals(View.GONE, dashboard.findViewById(R.id.lin_gateImage).getVisibility());
        ShadowWebView graph = shadowOf((android.webkit.WebView) dashboard.findViewById(R.id.graph_view));
        // The graph's page is loaded with loadDataWithBaseURL. Finding a test name from user 501's
        // history there shows that the history reached the chart.
        assertTrue(graph.getLastLoadDataWithBaseURL().data.contains("Linear Algebra Test 1"));

        ListView menu = dashboard.findViewById(R.id.lst_menu_items);
        // A logged-in user's drawer has 11 rows. Position 6, clicked with no view, must open
        // Settings, so reordering the menu changes this index.
        assertEquals(11, menu.getAdapter().getCount());
        menu.performItemClick(null, 6, 6);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
    }

    /** Meera (user 502), who has taken no test, logged in. */
    private void logInMeera() throws Exception {
        // logIn first sets up the domains, the wallet and the prefs. SignedIn.as then returns the
        // server with user 502 signed in, and this class keeps that server.
        DashboardUser.logIn();
        server = SignedIn.as("502");
    }

    @Test
    public void goPremiumOpensThePlansForALoggedInUserWithoutTests() throws Exception {
        logInMeera();
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(2000);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lin_gateImage).getVisibility());

        dashboard.findViewById(R.id.lin_goPremium).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PacksActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("100386", next.getStringExtra("category_id"));
    }

    @Test
    public void theCardOfAStartedTestOpensItsTestInfo() throws Exception {
        logInMeera();
        // Meera opened Aptitude Sectional Test 1 (its test_json gave her attempt 70901) and left it unsubmitted
        JsonObject started = new JsonObject();
        started.addProperty("ttaken_id", "70901");
        started.addProperty("user_id", "502");
        started.addProperty("test_id", "9102");
        started.addProperty("submitted", false);
        // The attempt is added to the server's data before the activity is built, so the
        // dashboard's first requests already see it.
        server.data().getAsJsonObject("tests").getAsJsonArray("attempts").add(started);
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(2000);
        // The started-test card must appear for the unsubmitted attempt.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.gre_linear).getVisibility());

        dashboard.findViewById(R.id.take_test_btn).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TestInfo.class.getName(), next.getComponent().getClassName());
        // The card opens TestInfo with the attempt's test id 9102, not with the attempt id 70901.
        assertEquals("9102", next.getStringExtra("test_id"));
    }

    @Test
    public void guestDashboardLocksTheDrawerAndSendsRowsOtherThanTestsToLogin() throws Exception {
        DashboardUser.guest();
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);

        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // Guest state: the start drawer is locked shut, lin_gateImage is shown and the wallet row
        // is hidden.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lin_gateImage).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.lin_wallet).getVisibility());

        dashboard.findViewById(R.id.tests).performClick();
        // The tests row is open to a guest and goes straight to ExamLevels without a login.
        assertEquals(ExamLevels.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Any other row sends a guest to the first login screen with save_back set. The dashboard
        // also finishes itself, so going back does not return to it.
        dashboard.findViewById(R.id.test_history).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MBA_Login1.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("save_back", false));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void thePhotoChooserLaysItsIconsOutOnceAndSettles() throws Exception {
        server = DashboardUser.logIn();
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(500);

        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        // The upload row is looked up in the most recently shown AlertDialog, which is the chooser
        // just opened.
        TextView upload = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.upload_image_text);
        final int[] layouts = {0};
        // Counts every global layout pass of the dialog's view tree from this point on.
        upload.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layouts[0]++;
            }
        });
        // task by task: a listener that stays asks for a layout on every pass and the queue never empties
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Index 1 of getCompoundDrawables is the top drawable, so the icon must be set. Fewer than
        // 5 layouts in 300 tasks shows that the layout work stops instead of repeating on every
        // pass.
        assertNotNull(upload.getCompoundDrawables()[1]);
        assertTrue("layouts: " + layouts[0], layouts[0] < 5);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndShownInTheHeader() throws Exception {
        server = DashboardUser.logIn();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the dashboard's camera intent
        // resolves. Robolectric's package manager has no such activity by default.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(1000);

        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.findViewById(R.id.take_image_text).performClick();
        // The camera intent is only recorded, never run; the test plays the camera's part below.
        Intent cameraIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cameraIntent.getAction());

        // the camera writes its photo into the file the dashboard made for it
        File[] made = dashboard.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // The last file whose name starts with author_ is taken. The test needs at least one such
        // file.
        File photo = null;
        for (File f : made) {
            if (f.getName().startsWith("author_")) {
                photo = f;
            }
        }
        assertNotNull(photo);
        // A real 40 by 40 JPEG, so the crop and upload that follow get an image that can be
        // decoded.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // receiveResult delivers the result to the dashboard under the request code the camera
        // intent was started with, as the system does when the camera closes.
        shadowOf(dashboard).receiveResult(cameraIntent, Activity.RESULT_OK, new Intent());

        Intent crop = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Handing back the same Uri the crop was given, as EXTRA_OUTPUT, plays the part of a
        // finished crop.
        shadowOf(dashboard).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The upload starts only after the crop result, so this wait must cover it.
        StandIn.settle(3000);

        String stored = DashboardUser.findUser(server.data().getAsJsonObject("account").getAsJsonArray("users"))
                .get("profile_pic").getAsString();
        // The server's account record and the user_profile_img pref must hold the same URL, under
        // the server's /uploads/ path.
        assertTrue(stored.startsWith(server.baseUrl() + "/uploads/"));
        assertEquals(stored, SharedPrefManager.getPrefVal(dashboard, "user_profile_img"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the file itself, as a device does
    public void aPhotoTheGalleryHandsAsAFileIsCropped() throws Exception {
        server = DashboardUser.logIn();
        // WRITE_EXTERNAL_STORAGE is granted on top of setUp's grants for the gallery path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        StandIn.settle(1000);
        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.upload_image_text).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The picked image comes back as a file: Uri pointing into the app's Pictures folder, the
        // case this test's name names.
        File photo = new File(dashboard.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(dashboard).getNextStartedActivity();
        // assertNotNull comes first, so a missing crop fails with a plain assertion before
        // getComponent is reached.
        assertNotNull(crop);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
    }
}
