package com.TalviMex.android.GATE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.GATE.classes.MyFriends;
import com.TalviMex.android.GATE.classes.UserProfile;
import com.TalviMex.android.GATE.mba_user_screen.MBA_Login2;
import com.TalviMex.android.GATE.mba_user_screen.MBA_SignUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The way in from the first screen, by touch, on a phone of 360 by 740 dp: the intro, the sign-up form, the
 * sign-in, the dashboard's rows, the drawer and a dialog. Each control the walk uses must be shown, not 0 px,
 * wholly on the screen and the view that a finger on its middle presses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensWalkTest {

    @Test
    public void theWayInFromTheFirstScreenIsReachedByTouch() throws Exception {
        StandIn.server();
        // A device has an ANDROID_ID (the app sends it as device_id); Robolectric's has none until set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2e0a9b7d4c31");
        Activity intro = next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        touch(intro.findViewById(R.id.skip), "the intro's Skip");
        Activity login = next(intro);

        touch(login.findViewById(R.id.btn_createaccount), "Create an account");
        Activity signUp = next(login);
        assertEquals(MBA_SignUp.class, signUp.getClass());
        for (int id : new int[] {R.id.name, R.id.email, R.id.mobile, R.id.password, R.id.sign_up}) {
            press(signUp.findViewById(id), "the sign-up form's " + signUp.getResources().getResourceEntryName(id));
        }

        ((TextView) login.findViewById(R.id.username)).setText(DashboardUser.EMAIL);
        touch(login.findViewById(R.id.sign_up), "Continue");
        Activity password = next(login);
        assertEquals(MBA_Login2.class, password.getClass());
        ((TextView) password.findViewById(R.id.password)).setText(DashboardUser.PASSWORD);
        // the person allows the dashboard's storage permission, as asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        touch(password.findViewById(R.id.sign_up), "Log in");
        Activity dashboard = next(password);
        assertEquals(NewDashboard.class, dashboard.getClass());

        for (int id : new int[] {R.id.tests, R.id.test_history, R.id.test_gen, R.id.challenge_zone, R.id.remedial, R.id.lin_goPremium}) {
            press(dashboard.findViewById(id), "the dashboard's " + dashboard.getResources().getResourceEntryName(id));
        }
        touch(navigationButton(dashboard.findViewById(R.id.toolbar)), "the drawer's button");
        // the frames that slide the drawer out, which a device draws and Robolectric does not
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        ListView menu = dashboard.findViewById(R.id.lst_menu_items);
        touch(menu.getChildAt(7 - menu.getFirstVisiblePosition()), "the drawer's My Friends");
        Activity friends = next(dashboard);
        assertEquals(MyFriends.class, friends.getClass());

        touch(friends.findViewById(R.id.view_pending_test_btn), "View friend requests");
        Dialog requests = ShadowDialog.getLatestDialog();
        assertTrue(requests.isShowing());
        RecyclerView rows = requests.findViewById(R.id.recycler_view);
        View row = rows.getChildAt(0);
        press(row.findViewById(R.id.accept), "Accept");
        press(row.findViewById(R.id.reject), "Reject");
        touch(row.findViewById(R.id.friend_dp), "a request's picture");
        assertEquals(UserProfile.class.getName(), StandIn.nextStarted(friends).getComponent().getClassName());
    }

    /** Opens the activity that the one given starts, as the system would, and lets its requests answer. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = StandIn.nextStarted(from);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", intent);
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        StandIn.settle(1500);
        return next;
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("the toolbar has no navigation button");
    }

    /** A tap: the finger goes down on the view's middle, which must press it, and comes up there. */
    private static void touch(View view, String name) throws InterruptedException {
        finger(view, name, MotionEvent.ACTION_UP);
        StandIn.settle(1000);
    }

    /** The finger goes down on the view's middle, which must press it, and slides off (nothing is done). */
    private static void press(View view, String name) {
        finger(view, name, MotionEvent.ACTION_CANCEL);
    }

    private static void finger(View view, String name, int lift) {
        assertNotNull(name + " is not on the screen", view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
        // one in a scrolling view is scrolled into sight first, as a person would
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect seen = new Rect();
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " lies off the screen", view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth()
                && seen.height() == view.getHeight() && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // a view in a scrolling one is pressed once the tap timeout has passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(name + " is not reached by a touch on its middle", pressed(view));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), lift, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the finger pressed the view, or the row or button that holds it. */
    private static boolean pressed(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof ViewGroup ? (View) v.getParent() : null) {
            if (v.isPressed()) {
                return true;
            }
        }
        return false;
    }
}
