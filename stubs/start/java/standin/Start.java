package standin;

/*
 * The device's part of the start: a driver under Robolectric. It starts the stand-in server, points the app at it
 * (system property gate.server), launches the manifest's launcher activity and then reads commands from standard
 * input, one a line, printing the screen after each:
 *
 *   tap ID | tap TEXT   click the view R.id.ID (a showing dialog first, then the activity, then a shown toolbar's
 *                       menu; "home" is the toolbar's navigation button, which opens the drawer, or, with the
 *                       drawer open, the dimmed page beside it, which closes it);
 *                       a dialog's (or the screen's) button may also be named by its text, e.g. "tap OK".
 *                       Only what a person can tap: a view that is gone, invisible, on a page out of sight, zero
 *                       wide or high, disabled or off the screen is refused ("?? can't tap ..."); one inside a
 *                       scrolling view is scrolled into sight first. type and pick are held to the same.
 *   type ID TEXT        set the text of the EditText R.id.ID
 *   pick ID N           click row N (0-based) of the AdapterView/RecyclerView R.id.ID
 *   back                press back
 *   wait [SECONDS]      let that much time pass on the main looper (1 s when not given)
 *   screen              show the screen again
 *   shot FILE           save a PNG of the current window (and any showing dialog)
 *   push K=V;K=V...     a pushed message with that data reaches the app's push service
 *   notification        tap the latest notification
 *   quit
 *
 * After each command it idles the main looper until background (AsyncTask) work is done and the screen stays
 * the same. It follows the activities the app starts and finishes as a device would, keeping them on a stack
 * (results of startActivityForResult go back; FLAG_ACTIVITY_CLEAR_TOP is kept). Google sign-in is answered with
 * the stand-in account the sign-in intent carries; a permission the app asks for is allowed. Anything outside the app (the store, a browser, a picker)
 * leaves the app in the background until "back" (a result asked for is RESULT_CANCELED).
 * Output: "== <activity>" and a line for each shown text, list, pager and clickable view with an id, then any
 * dialog and the last toast; "-- " a note, "?? " a mistake in the command, "!! " what the app threw.
 * Named Start (not *Test) so that `mvn test` leaves it out; stubs/start/run.sh runs it.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** One activity on the stack (or, with no controller, the app outside the app went to), how it was started. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** A mistake in a command: shown as one line. */
    static class Complaint extends RuntimeException {
        Complaint(String message) {
            super(message);
        }
    }

    interface Step {
        void run() throws Exception;
    }

    private final List<Screen> stack = new ArrayList<>();
    /** What the app opened outside itself (a browser, the store, a picker) until "back" returns; else null. */
    private Screen outside;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("gate.server", server.baseUrl());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // A device has an ANDROID_ID (the app sends it as device_id); Robolectric's has none until set.
            android.provider.Settings.Secure.putString(app.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, Long.toHexString(new java.util.Random().nextLong()));
            // The phone's address book, which the challenge zone's Invite Friends lists.
            PhoneContacts.install("Kavya Nair", "9812345670", "Rohan Mehta", "9898989898", "Sneha Pillai", "9765432109");
            // As Play services would, the push service is created at the first start and makes the push token.
            messaging(null);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            step(() -> open(launch, -1));
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (!line.trim().isEmpty()) {
                    System.out.println("> " + line.trim());
                    String[] words = line.trim().split("\\s+", 3);
                    step(() -> command(words));
                }
            }
            System.out.println(stack.isEmpty() ? "-- the app closed" : "-- quit");
        } finally {
            server.stop();
        }
    }

    /** Runs a step, lets pending work finish and prints the screen; what the app throws is shown, and the session goes on. */
    private void step(Step step) {
        try {
            step.run();
            settle();
        } catch (Complaint e) {
            System.out.println("?? " + e.getMessage());
        } catch (Throwable e) {
            for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
                System.out.println((t == e ? "!! " : "!! caused by ") + t);
                StackTraceElement[] frames = t.getStackTrace();
                for (int i = 0, shown = 0; i < frames.length && shown < 6; i++) {
                    if (i < 2 || frames[i].getClassName().startsWith("com.TalviMex")) {
                        System.out.println("!!     at " + frames[i]);
                        shown++;
                    }
                }
            }
        }
        print();
    }

    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private void command(String[] w) throws Exception {
        String cmd = w[0];
        String rest = w.length > 2 ? w[1] + " " + w[2] : w.length > 1 ? w[1] : null;
        if (outside != null && !cmd.matches("back|wait|screen")) {
            throw new Complaint("the app is in the background: \"back\" returns to it");
        }
        if (cmd.equals("back") && outside != null) {
            Screen left = outside;
            outside = null;
            result(top(), left.requestCode, Activity.RESULT_CANCELED, null);
            stack.get(stack.size() - 1).controller.restart().resume();
        } else if (cmd.equals("back")) {
            List<Dialog> dialogs = dialogs();
            if (dialogs.isEmpty()) {
                top().onBackPressed();
            } else {
                dialogs.get(dialogs.size() - 1).onBackPressed();
            }
        } else if (cmd.equals("tap") && rest != null) {
            tap(rest);
        } else if (cmd.equals("type") && w.length > 1) {
            View v = find(w[1]);
            if (!(v instanceof EditText)) {
                throw new Complaint("no EditText " + w[1]);
            }
            reach(v, w[1]);
            ((EditText) v).setText(w.length > 2 ? w[2] : "");
        } else if (cmd.equals("pick") && w.length > 2) {
            pick(w[1], Integer.parseInt(w[2]));
        } else if (cmd.equals("wait")) {
            long ms = (long) (1000 * (rest != null ? Double.parseDouble(rest) : 1));
            for (long t = 0; t < ms; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
                follow();
                Thread.sleep(10);
            }
        } else if (cmd.equals("shot") && rest != null) {
            shot(rest);
        } else if (cmd.equals("push") && rest != null) {
            Intent message = new Intent(MESSAGING_EVENT);
            for (String pair : rest.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                message.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
            messaging(message);
        } else if (cmd.equals("notification")) {
            List<android.app.Notification> shown = shadowOf((android.app.NotificationManager) RuntimeEnvironment
                    .getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            if (shown.isEmpty()) {
                throw new Complaint("no notification is showing");
            }
            open(shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent(), -1);
        } else if (!cmd.equals("screen")) {
            throw new Complaint("commands: tap ID | type ID TEXT | pick ID N | back | wait [SECONDS] | screen | shot FILE"
                    + " | push KEY=VALUE;KEY=VALUE... | notification | quit");
        }
    }

    /** Creates the app's push service and hands it the pushed message, if any, as Firebase messaging would. */
    @SuppressWarnings("unchecked")
    private void messaging(Intent message) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
        org.robolectric.android.controller.ServiceController<?> service = Robolectric.buildService(
                (Class<? extends android.app.Service>) Class.forName(info.serviceInfo.name), message).create();
        if (message != null) {
            service.startCommand(0, 1);
        }
    }

    // ---- the activity stack ----

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** Starts what the intent names: an activity of the app on top of the stack, or something outside the app. */
    private void open(Intent intent, int requestCode) throws Exception {
        Activity from = stack.isEmpty() ? null : top();
        if (REQUEST_PERMISSIONS.equals(intent.getAction()) && from != null) {
            // the system's permission dialog: the person allows
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            System.out.println("-- allowed: " + String.join(", ", names));
            from.onRequestPermissionsResult(requestCode, names, new int[names.length]);
            return;
        }
        if (GOOGLE_SIGN_IN.equals(intent.getAction()) && from != null) {
            System.out.println("-- Google sign-in: the stand-in account signs in");
            result(from, requestCode, Activity.RESULT_OK, intent);
            return;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info != null && info.activityInfo != null ? info.activityInfo.name : "";
        Class<?> cls;
        try {
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            cls = Object.class;
        }
        if (!Activity.class.isAssignableFrom(cls)) {
            if (from != null) {
                stack.get(stack.size() - 1).controller.pause().stop();
                outside = new Screen(null, intent, requestCode);
            }
            return;
        }
        boolean running = from != null;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // as on a device: the topmost activity of this class and those above it go first
            for (int i = stack.size() - 1; i >= 0 && running; i--) {
                if (stack.get(i).controller.get().getClass() == cls) {
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).controller.close();
                    }
                    running = false;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller;
        if (running) {
            below.pause();
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        } catch (RuntimeException e) {
            if (below != null) {
                (running ? below : below.restart()).resume();
            }
            throw e;
        }
        if (running) {
            below.stop();
        }
        stack.add(new Screen(controller, intent, requestCode));
    }

    /** Follows the activities started and finished since the last look; a result goes back to the one below. */
    private void follow() throws Exception {
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && outside == null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            shadowOf(top()).getNextStartedActivity();
            open(started.intent, started.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                stack.remove(i);
                screen.controller.close();
                if (i == stack.size() && i > 0) {
                    ActivityController<? extends Activity> below = stack.get(i - 1).controller;
                    ShadowActivity child = shadowOf(screen.controller.get());
                    result(below.get(), screen.requestCode, child.getResultCode(), child.getResultIntent());
                    below.restart().resume();
                }
            }
        }
    }

    /** Hands a result to the activity that asked for one (by the request code it asked with). */
    private static void result(Activity to, int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0) {
            shadowOf(to).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
        }
    }

    /** Runs the main looper a frame at a time while AsyncTask work goes on, until the screen stays the same for 300 ms (at most 8 s). */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (!stack.isEmpty() && System.currentTimeMillis() - start < 8000) {
            // a frame's time passes, so that the layout and drawing that a change asks for are done
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            follow();
            String now = stack.isEmpty() ? "" : screen();
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 300) {
                return;
            }
            Thread.sleep(30);
        }
    }

    // ---- finding and using views ----

    /** The dialogs showing over the current activity, the topmost last. */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (c == top() || !(c instanceof Activity))) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** The windows to look in, the topmost first: showing dialogs, then the activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) {
            roots.add(0, d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private int id(String name) {
        return top().getResources().getIdentifier(name, "id", top().getPackageName());
    }

    /** The first shown view of the topmost window that has one matching. */
    private View find(Predicate<View> match) {
        for (View root : windows()) {
            View v = search(root, match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(String idName) {
        int id = id(idName);
        return id == 0 ? null : find(v -> v.getId() == id);
    }

    private static View search(View v, Predicate<View> match) {
        if (hidden(v)) {
            return null;
        } else if (match.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = search(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view is hidden: not VISIBLE, or a ViewPager page beside the current one. */
    private static boolean hidden(View v) {
        if (v.getParent() instanceof ViewPager && v.getWidth() > 0 && !((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) {
            return v.getLeft() != ((ViewPager) v.getParent()).getScrollX();
        }
        return v.getVisibility() != View.VISIBLE;
    }

    private void tap(String name) {
        // "home": the toolbar's navigation button (the drawer's or up)
        View nav = !name.equals("home") ? null : find(t -> t instanceof ImageButton && t.getParent() instanceof Toolbar
                && ((ImageButton) t).getDrawable() == ((Toolbar) t.getParent()).getNavigationIcon());
        if (nav != null) {
            // the drawer's slide is drawn frame by frame, which Robolectric doesn't: it is set where the toggle sends it
            DrawerLayout drawer = (DrawerLayout) find(t -> t instanceof DrawerLayout);
            boolean wasOpen = drawer != null && drawer.isDrawerOpen(GravityCompat.START);
            if (!wasOpen) {
                reach(nav, "home");
            }
            nav.performClick();
            int lock = drawer == null ? 0 : drawer.getDrawerLockMode(GravityCompat.START);
            if (drawer != null && !wasOpen && lock != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                drawer.openDrawer(GravityCompat.START, false);
            } else if (drawer != null && wasOpen && lock != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawer.closeDrawer(GravityCompat.START, false);
            }
            return;
        }
        View v = find(name);
        if (v == null) {
            v = find(t -> t instanceof TextView && ((TextView) t).getText().toString().trim().equalsIgnoreCase(name));
        }
        if (v != null) {
            reach(v, name);
            while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            reach(v, name);
            v.performClick();
            return;
        }
        // a shown toolbar's menu item (on the bar or in its overflow)
        View bar = find(t -> t instanceof Toolbar && ((Toolbar) t).getMenu().findItem(id(name)) != null);
        MenuItem item = bar == null || id(name) == 0 ? null : ((Toolbar) bar).getMenu().findItem(id(name));
        if (item == null) {
            View there = hiddenView(name);
            throw new Complaint(there == null ? "no " + name + " on the screen" : "can't tap " + name + ": " + why(there));
        } else if (!item.isVisible() || !item.isEnabled()) {
            throw new Complaint("can't tap " + name + ": the menu item is " + (item.isVisible() ? "disabled" : "hidden"));
        }
        reach(bar, name);
        top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** A view with that id in the windows that the shown views don't hold: it is hidden, or on a page out of sight. */
    private View hiddenView(String name) {
        for (View root : windows()) {
            View v = id(name) == 0 ? null : root.findViewById(id(name));
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Refuses a view that a person can't reach; one inside a scrolling view is scrolled into sight first. */
    private void reach(View v, String name) {
        String why = why(v);
        if (why != null && why.startsWith("it lies off")) {
            v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            why = why(v);
        }
        if (why != null) {
            throw new Complaint("can't tap " + name + ": " + why);
        }
    }

    /** Why a person can't tap the view, or null. */
    private static String why(View v) {
        Rect seen = new Rect();
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (hidden(p)) {
                return (p == v ? "it is " : "it lies in a view that is ") + (p.getVisibility() == View.GONE ? "gone"
                        : p.getVisibility() == View.INVISIBLE ? "invisible" : "on a page out of sight");
            }
            if (p.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) p.getLayoutParams()).gravity == android.view.Gravity.NO_GRAVITY) {
                DrawerLayout drawer = (DrawerLayout) p.getParent();
                if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
                    return "the open drawer lies over it";
                }
            }
        }
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            return "it is " + v.getWidth() + "x" + v.getHeight() + " px";
        } else if (!v.isEnabled()) {
            return "it is disabled";
        } else if (!v.getGlobalVisibleRect(seen)) {
            return "it lies off the screen";
        }
        return null;
    }

    private void pick(String name, int n) {
        View v = find(name);
        View row;
        if (v == null) {
            throw new Complaint("no list " + name);
        }
        reach(v, name);
        if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
            return;
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (n < 0 || n >= list.getCount()) {
                throw new Complaint(name + " has no row " + n);
            } else if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
                // a person scrolls to the row first
                list.setSelection(n);
                relayout(list);
            }
            row = list.getChildAt(n - list.getFirstVisiblePosition());
            reach(row, "row " + n + " of " + name);
            if (list.getOnItemClickListener() != null) {
                list.performItemClick(row, n, list.getAdapter().getItemId(n));
                return;
            }
        } else if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.scrollToPosition(n);
            relayout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                throw new Complaint(name + " has no row " + n);
            }
            row = holder.itemView;
        } else {
            throw new Complaint("no list " + name);
        }
        // the row itself if it listens, else the first view in it that does
        View target = search(row, View::hasOnClickListeners);
        if (target == null) {
            throw new Complaint("row " + n + " of " + name + " takes no click");
        }
        reach(target, "row " + n + " of " + name);
        target.performClick();
    }

    private static void relayout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    // ---- showing the screen ----

    private void print() {
        if (stack.isEmpty()) {
            return;
        }
        System.out.print(screen());
        int count = ShadowToast.shownToastCount();
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast" + (count > toastsSeen ? " (new)" : "") + ": \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        toastsSeen = count;
        System.out.flush();
    }

    private String screen() {
        if (outside != null) {
            return "== outside the app: " + outside.intent.getAction() + " " + outside.intent.getDataString() + " (\"back\" returns)\n";
        }
        StringBuilder out = new StringBuilder("== " + top().getClass().getName() + "\n");
        describe(top().getWindow().getDecorView(), out, "  ");
        for (Dialog d : dialogs()) {
            out.append("  -- dialog ").append(d.getClass().getSimpleName()).append(":\n");
            describe(d.getWindow().getDecorView(), out, "    ");
        }
        return out.toString();
    }

    /** One line for each shown text (with its id and hint), list, pager, web view and clickable view with an id. */
    private void describe(View v, StringBuilder out, String indent) {
        if (hidden(v)) {
            return;
        }
        String id = "";
        try {
            id = v.getId() == View.NO_ID ? "" : "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
        } catch (RuntimeException e) {
            // a generated id
        }
        String kind = v.getClass().getSimpleName().replace("AppCompat", "");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            kind = v instanceof EditText ? "EditText" : v instanceof CompoundButton ? kind : v instanceof Button ? "Button" : "Text";
            if (t.length() > 0 || t.getHint() != null || !id.isEmpty()) {
                out.append(indent).append(kind).append(' ').append(id).append('"').append(t.getText().toString().replace("\n", "\\n")).append('"')
                        .append(t.length() == 0 && t.getHint() != null ? " (hint \"" + t.getHint() + "\")" : "")
                        .append(v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "").append('\n');
            }
        } else if (v instanceof WebView) {
            out.append(indent).append("WebView ").append(id).append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        } else if (v instanceof AdapterView || v instanceof RecyclerView) {
            int rows = v instanceof AdapterView ? ((AdapterView<?>) v).getCount()
                    : ((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount();
            out.append(indent).append("List ").append(id).append("(").append(rows).append(" rows)\n");
        } else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            ViewPager pager = (ViewPager) v;
            out.append(indent).append("Pager ").append(id).append("(page ").append(pager.getCurrentItem() + 1)
                    .append(" of ").append(pager.getAdapter().getCount()).append(")\n");
        } else if (!id.isEmpty() && v.hasOnClickListeners()) {
            out.append(indent).append(kind).append(' ').append(id.trim()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            describe(((ViewGroup) v).getChildAt(i), out, indent);
        }
    }

    /** Draws the activity's window, and any showing dialog dimmed-over and centred on it, into a PNG. */
    private void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
