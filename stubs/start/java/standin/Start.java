package standin;

/*
 * The device's part of the start: a driver under Robolectric. It starts the stand-in server, points the app at it
 * (system property gate.server), launches the manifest's launcher activity and then reads commands from standard
 * input, one a line, printing the screen after each:
 *
 *   tap ID | tap TEXT   click the view R.id.ID (a showing dialog first, then the activity, then a shown toolbar's
 *                       menu; of views sharing the id, the first a person can tap); "home" is the toolbar's
 *                       navigation button, which opens the drawer; "beside" is the dimmed page beside an open
 *                       drawer, which closes it, as does a tap on any view there (and "home" there);
 *                       a dialog's (or the screen's) button may also be named by its text, e.g. "tap OK".
 *                       Only what a person can tap: a view that is gone, invisible, on a page out of sight, zero
 *                       wide or high, disabled, off the screen, under a dialog or under an open drawer is refused
 *                       ("?? can't tap ..."); one inside a scrolling view is scrolled into sight first. The other
 *                       commands are held to the same.
 *   tap ID N            click the Nth (0-based) shown view R.id.ID (rows that share ids)
 *   type ID TEXT        set the text of the EditText R.id.ID
 *   search ID TEXT      type TEXT into the EditText R.id.ID (or the one in the SearchView R.id.ID) and press the
 *                       keyboard's search key
 *   pick ID N           click row N (0-based) of the AdapterView/RecyclerView R.id.ID
 *   pick ID G C         open group G of the ExpandableListView R.id.ID (if closed) and click its child C
 *   end ID              scroll the list R.id.ID to its end, as a person's swipes do, so that the next page loads
 *   answer N            choose option N (from 1) of the question on the shown test page: what the page's script
 *                       does for that radio button, check box (it toggles) or word, a call into the app's
 *                       JavaScript bridge
 *   stars ID N          touch the RatingBar R.id.ID at its Nth star
 *   date YYYY-MM-DD     set the shown date picker to that date (then tap its OK)
 *   choose FILE         answer the picker the app opened (gallery, file chooser, camera) with the image FILE
 *   restart             close the app and start it again from its launcher, with what it stored (the same
 *                       process: a device would start a new one)
 *   swipe start|end     swipe in from the screen's left (start) or right (end) edge: the drawer there opens
 *   back                press the back key (down and up, to the topmost window, as the device sends it)
 *   wait [SECONDS]      let that much time pass on the main looper (1 s when not given)
 *   screen              show the screen again
 *   shot FILE           save a PNG of the current window (and any showing dialog)
 *   push K=V;K=V...     a pushed message with that data reaches the app's push service
 *   notification        tap the latest notification
 *   quit
 *
 * After each command it runs the work queued for a JobIntentService (on a background thread, as the system's job
 * scheduler would) and lets frames pass until background (AsyncTask) work is done and the screen stays the same.
 * Its external storage is mounted, and its web views take the room their layout gives them; a page given by its
 * address is fetched, and its scripts' plain calls into the app's bridge are made (no other script runs). It follows the
 * activities the app starts and finishes as a device would, keeping them on a stack (results of
 * startActivityForResult go back; FLAG_ACTIVITY_CLEAR_TOP is kept). Google sign-in is answered with the stand-in
 * account the sign-in intent carries; a permission the app asks for is allowed. Anything outside the app (the
 * store, a browser, a picker) leaves the app in the background until "back" (a result asked for is
 * RESULT_CANCELED) or "choose"; the gallery that "choose" hands a file from is a stand-in (Gallery.java).
 * Output: "== <activity>" and a line for each shown text, list, pager and clickable view with an id, then any
 * dialog and the last toast; "-- " a note, "?? " a mistake in the command, "!! " what the app threw.
 * Named Start (not *Test) so that `mvn test` leaves it out; stubs/start/run.sh runs it.
 */

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = Start.DeviceWebView.class)
public class Start {

    /** A device's web view takes the room that its layout gives it (Robolectric's, with no browser behind it, stays 0x0). */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected void onMeasure(int width, int height) {
            ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                    ClassParameter.from(int.class, View.getDefaultSize(0, width)), ClassParameter.from(int.class, View.getDefaultSize(0, height)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            realView.setWillNotDraw(false);
            return reflector(Frame.class, realView).setFrame(left, top, right, bottom);
        }

        /** A loaded page is drawn anew (a software layer, as the test page sets, keeps the old one until then). */
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            show(data);
        }

        @Implementation
        protected void loadData(String data, String mimeType, String encoding) {
            super.loadData(data, mimeType, encoding);
            show(data);
        }

        /** A page by its address is fetched, as a browser would, and the app's client hears it start and finish. */
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            if (!url.matches("(?i)(https?|file):.*")) {
                // a javascript: call into the shown page, which no browser here runs
                super.loadUrl(url, headers);
                return;
            }
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url, headers);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                String page;
                try (InputStream in = new URL(url).openStream()) {
                    page = new String(in.readAllBytes(), "UTF-8");
                } catch (IOException e) {
                    page = "The page could not be loaded: " + e;
                }
                String fetched = page;
                realView.post(() -> {
                    show(fetched);
                    callBridge(fetched);
                });
            });
        }

        /** Of the page's scripts, which no browser here runs, the plain calls into the app's bridge are made, as they would be. */
        private void callBridge(String page) {
            for (Matcher script = Pattern.compile("(?is)<script>(.*?)</script>").matcher(page); script.find(); ) {
                for (Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\(\\)").matcher(script.group(1)); call.find(); ) {
                    Object bridge = getJavascriptInterface(call.group(1));
                    // a call the bridge doesn't answer does nothing, as in a browser
                    Method method = bridged(bridge, call.group(2));
                    try {
                        if (method != null) {
                            method.invoke(bridge);
                        }
                    } catch (ReflectiveOperationException e) {
                        System.out.println("?? the page's " + call.group() + " failed: " + e.getCause());
                    }
                }
            }
        }

        private void show(String page) {
            pages.put((WebView) realView, page);
            realView.invalidate();
        }

        /** No browser draws the page: its text stands in for it on a shot. */
        @Implementation
        protected void onDraw(Canvas canvas) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * realView.getResources().getDisplayMetrics().density);
            String text = pageText((WebView) realView);
            StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, realView.getWidth())).build().draw(canvas);
        }
    }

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
    private Intent launch;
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
            // A device's external storage is mounted (the app keeps test images and notes there).
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Its camera app, which takes the picture a person gives with "choose".
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "standin.camera";
            camera.activityInfo.name = "standin.camera.Camera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            // The phone's address book, which the challenge zone's Invite Friends lists.
            PhoneContacts.install("Kavya Nair", "9812345670", "Rohan Mehta", "9898989898", "Sneha Pillai", "9765432109");
            // As Play services would, the push service is created at the first start and makes the push token.
            messaging(null);
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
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
        if (outside != null && !cmd.matches("back|wait|screen|choose|restart")) {
            throw new Complaint("the app is in the background: \"back\" returns to it");
        }
        if (cmd.equals("back") && outside != null) {
            returnFromOutside(Activity.RESULT_CANCELED, null);
        } else if (cmd.equals("choose") && rest != null) {
            choose(new File(rest));
        } else if (cmd.equals("restart")) {
            // the person closes the app (its activities go, the topmost first) and taps its icon again
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.close();
            }
            outside = null;
            open(launch, -1);
        } else if (cmd.equals("back")) {
            // the back key as the device sends it, down then up, each to the window then topmost
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                List<Dialog> dialogs = dialogs();
                if (dialogs.isEmpty()) {
                    top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                } else {
                    dialogs.get(dialogs.size() - 1).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
            }
        } else if (cmd.equals("tap") && rest != null) {
            tap(rest);
        } else if (cmd.matches("type|search") && w.length > 1) {
            View v = find(w[1]);
            // the EditText itself, or the one a SearchView holds
            v = v == null ? null : search(v, t -> t instanceof EditText);
            if (v == null) {
                throw new Complaint("no EditText " + w[1]);
            }
            reach(v, w[1]);
            ((EditText) v).setText(w.length > 2 ? w[2] : "");
            if (cmd.equals("search")) {
                // the keyboard's search key
                ((EditText) v).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
        } else if (cmd.equals("pick") && w.length > 2) {
            String[] rows = w[2].split("\\s+");
            pick(w[1], Integer.parseInt(rows[0]), rows.length > 1 ? Integer.parseInt(rows[1]) : -1);
        } else if (cmd.equals("end") && rest != null) {
            end(rest);
        } else if (cmd.equals("answer") && rest != null) {
            answer(rest);
        } else if (cmd.equals("stars") && w.length > 2) {
            stars(w[1], Float.parseFloat(w[2]));
        } else if (cmd.equals("date") && rest != null) {
            View picker = find(t -> t instanceof DatePicker);
            if (picker == null) {
                throw new Complaint("no date picker is showing");
            }
            reach(picker, "the date picker");
            String[] ymd = rest.split("-");
            ((DatePicker) picker).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        } else if (cmd.equals("wait")) {
            long ms = (long) (1000 * (rest != null ? Double.parseDouble(rest) : 1));
            for (long t = 0; t < ms; t += 16) {
                frame();
                follow();
                Thread.sleep(3);
            }
        } else if (cmd.equals("swipe") && rest != null && rest.matches("start|end")) {
            // a finger from the screen's edge: the drawer there comes out, unless the app locked it
            int edge = rest.equals("start") ? GravityCompat.START : GravityCompat.END;
            DrawerLayout drawer = (DrawerLayout) find(t -> t instanceof DrawerLayout);
            if (drawer == null || drawer.getDrawerLockMode(edge) != DrawerLayout.LOCK_MODE_UNLOCKED) {
                throw new Complaint(drawer == null ? "no drawer on the screen" : "the drawer at the " + rest + " is locked");
            } else if (drawer.getRootView() != windows().get(0)) {
                throw new Complaint("can't swipe: a dialog lies over the screen");
            }
            try {
                drawer.openDrawer(edge);
            } catch (IllegalArgumentException e) {
                throw new Complaint("no drawer at the " + rest);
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
            throw new Complaint("commands: tap ID [N] | type ID TEXT | search ID TEXT | pick ID N [C] | end ID | answer N"
                    + " | stars ID N | date YYYY-MM-DD | choose FILE | swipe start|end | back | wait [SECONDS] | screen | shot FILE"
                    + " | push KEY=VALUE;KEY=VALUE... | notification | restart | quit");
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
            // handed back as the system does, so that the activity may ask again later
            shadowOf(from).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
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

    /** The app comes back from outside: the activity that went there gets the result it asked for, and resumes. */
    private void returnFromOutside(int resultCode, Intent data) {
        Screen left = outside;
        outside = null;
        result(top(), left.requestCode, resultCode, data);
        stack.get(stack.size() - 1).controller.restart().resume();
    }

    /**
     * The person answers the picker the app opened with the file: a camera writes it where the app asked, a gallery
     * or a file chooser hands it back.
     */
    private void choose(File file) throws Exception {
        Intent asked = outside == null ? null : asked();
        if (!file.isFile()) {
            throw new Complaint("no file " + file);
        } else if (asked != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            try (OutputStream out = top().getContentResolver().openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(file.toPath(), out);
            }
            returnFromOutside(Activity.RESULT_OK, null);
        } else if (asked != null && asked.getAction() != null && asked.getAction().matches(".*(PICK|GET_CONTENT|OPEN_DOCUMENT)")) {
            returnFromOutside(Activity.RESULT_OK, new Intent().setData(Gallery.add(file)));
        } else {
            throw new Complaint("no picker is open");
        }
    }

    /** What the app asked for outside itself (the intent a chooser offers, or the one started). */
    private Intent asked() {
        return Intent.ACTION_CHOOSER.equals(outside.intent.getAction()) ? outside.intent.getParcelableExtra(Intent.EXTRA_INTENT) : outside.intent;
    }

    /** Hands a result to the activity that asked for one (by the request code it asked with). */
    private static void result(Activity to, int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0) {
            shadowOf(to).internalCallDispatchActivityResult(null, requestCode, resultCode, data);
        }
    }

    /** A frame's time passes, so that the layout that a change asks for is done, and views that scroll step on (as drawing them would). */
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (!stack.isEmpty() && outside == null) {
            for (View root : windows()) {
                collect(root, v -> {
                    v.computeScroll();
                    return false;
                }, new ArrayList<>());
            }
        }
    }

    /** Runs the main looper a frame at a time while AsyncTask work goes on, until the screen stays the same for 300 ms (at most 8 s). */
    private void settle() throws Exception {
        long start = System.currentTimeMillis();
        long quietSince = start;
        String last = null;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        while (!stack.isEmpty() && System.currentTimeMillis() - start < 8000) {
            frame();
            follow();
            jobs();
            String now = stack.isEmpty() ? "" : screen();
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !now.equals(last) || sliding()) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 300) {
                return;
            }
            Thread.sleep(30);
        }
    }

    /** Whether the child of a DrawerLayout is a drawer at its side (not the page, which has no gravity). */
    private static boolean side(View child) {
        return ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY;
    }

    /** Whether a drawer is sliding in or out: part of it is on the screen and part off. */
    private boolean sliding() {
        List<View> drawers = new ArrayList<>();
        for (View root : stack.isEmpty() || outside != null ? new ArrayList<View>() : windows()) {
            collect(root, t -> t.getParent() instanceof DrawerLayout && side(t), drawers);
        }
        for (View d : drawers) {
            int width = ((View) d.getParent()).getWidth();
            if (d.getLeft() < 0 && d.getRight() > 0 || d.getLeft() < width && d.getRight() > width) {
                return true;
            }
        }
        return false;
    }

    /** Runs the work queued for a JobIntentService as the system's job scheduler would: the service does it on a background thread. */
    private void jobs() throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            Class<?> cls = Class.forName(job.getService().getClassName());
            if (JobIntentService.class.isAssignableFrom(cls)) {
                scheduler.cancel(job.getId());
                JobIntentService service = Robolectric.buildService(cls.asSubclass(JobIntentService.class)).create().get();
                Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    try {
                        work.invoke(service, new Intent());
                    } catch (ReflectiveOperationException e) {
                        System.out.println("!! " + cls.getSimpleName() + " threw " + e.getCause());
                    }
                });
            }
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
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        // else one of the framework's, as its dialogs' buttons (button1) have
        return id != 0 ? id : top().getResources().getIdentifier(name, "id", "android");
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
        List<View> found = new ArrayList<>();
        collect(v, match, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views from v down that match, in the order a person reads them (a view before its children). */
    private static void collect(View v, Predicate<View> match, List<View> found) {
        if (hidden(v)) {
            return;
        } else if (match.test(v)) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), match, found);
        }
    }

    /** Whether the view is hidden: not VISIBLE, or a ViewPager page beside the current one. */
    private static boolean hidden(View v) {
        if (v.getParent() instanceof ViewPager && v.getWidth() > 0 && !((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) {
            return v.getLeft() != ((ViewPager) v.getParent()).getScrollX();
        }
        return v.getVisibility() != View.VISIBLE;
    }

    /** The page last answered on, the boxes ticked on it, and what its script keeps of the last choice (tempVar, flag). */
    private static String answeredPage;
    private static final TreeSet<Integer> ticked = new TreeSet<>();
    private static String lastChosen;
    private static boolean unchosen;

    /** Does what the shown question page's script does when a person touches option N: it calls the app's JavaScript bridge. */
    private void answer(String option) throws Exception {
        WebView page = (WebView) find(t -> t instanceof WebView && html((WebView) t).contains("onclick="));
        if (page == null) {
            throw new Complaint("no question page on the screen");
        }
        reach(page, "the question page");
        String html = html(page);
        Matcher control = Pattern.compile("<(?:input value|span id)='" + Pattern.quote(option) + "'([^>]*)onclick=").matcher(html);
        if (!control.find()) {
            throw new Complaint("the question has no option " + option);
        } else if (!html.equals(answeredPage)) {
            // a new page: its script starts afresh, with the boxes ticked that the page shows ticked
            answeredPage = html;
            lastChosen = null;
            unchosen = false;
            ticked.clear();
            for (Matcher box = Pattern.compile("<input value='(\\d+)'[^>]*type='checkbox' checked").matcher(html); box.find(); ) {
                ticked.add(Integer.parseInt(box.group(1)));
            }
        }
        String function = "setSelectedOption";
        String arg = option;
        if (control.group(1).contains("checkbox")) {
            if (!ticked.remove(Integer.parseInt(option))) {
                ticked.add(Integer.parseInt(option));
            }
            function = "setCheckedOption";
            arg = ticked.stream().map(String::valueOf).collect(Collectors.joining());
        } else {
            // a radio button or a word touched again right after it was chosen is cleared
            unchosen = option.equals(lastChosen) && !unchosen;
            lastChosen = option;
            arg = unchosen ? "u" : option;
        }
        Matcher call = Pattern.compile("function " + function + "\\(string\\)\\{(\\w+)\\.(\\w+)\\(string\\);\\}").matcher(html);
        Object bridge = call.find() ? shadowOf(page).getJavascriptInterface(call.group(1)) : null;
        Method method = bridge == null ? null : bridged(bridge, call.group(2), String.class);
        if (method == null) {
            throw new Complaint("the page's " + function + " reaches no JavaScript bridge");
        }
        method.invoke(bridge, arg);
        // the page's script marks the choice
        page.invalidate();
    }

    /** The text of the page that the web view shows, each option a person can choose as (N), or (N x) when chosen, each picture as [image NAME]. */
    private static String pageText(WebView page) {
        String html = html(page).replaceAll("(?is)<(script|style).*?</\\1>", "");
        StringBuffer text = new StringBuffer();
        Matcher option = Pattern.compile("<(?:input value|span id)='(\\d+)'([^>]*)onclick[^>]*>").matcher(html);
        while (option.find()) {
            boolean chosen = !html(page).equals(answeredPage) ? option.group(2).contains("checked") || option.group(2).contains("background")
                    : ticked.contains(Integer.valueOf(option.group(1))) || option.group(1).equals(lastChosen) && !unchosen;
            option.appendReplacement(text, " (" + option.group(1) + (chosen ? " x) " : ") "));
        }
        option.appendTail(text);
        for (Matcher img = Pattern.compile("<img[^>]*src=['\"]file://([^'\"]*)['\"][^>]*>").matcher(text); img.find(); img.reset(text)) {
            // a picture from the device's storage: there, or a broken image
            File picture = new File(img.group(1));
            text.replace(img.start(), img.end(), (picture.isFile() ? " [image " : " [missing image ") + picture.getName() + "] ");
        }
        return text.toString().replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    /** The method of the app's JavaScript bridge that a page's script may call with those parameters, or null. */
    private static Method bridged(Object bridge, String name, Class<?>... parameters) {
        try {
            Method method = bridge == null ? null : bridge.getClass().getMethod(name, parameters);
            return method != null && method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** The page each web view shows: the data last loaded, or what its address gave. */
    private static final Map<WebView, String> pages = new WeakHashMap<>();

    private static String html(WebView page) {
        return pages.getOrDefault(page, "");
    }

    private void tap(String name) {
        // "home": the toolbar's navigation button (the drawer's or up)
        View nav = !name.equals("home") ? null : find(t -> t instanceof ImageButton && t.getParent() instanceof Toolbar
                && ((ImageButton) t).getDrawable() == ((Toolbar) t.getParent()).getNavigationIcon());
        if (nav != null) {
            if (!closesDrawer(nav, null)) {
                reach(nav, "home");
                nav.performClick();
            }
            return;
        }
        View open = !name.equals("beside") ? null : find(t -> t.getParent() instanceof DrawerLayout && side(t)
                && ((DrawerLayout) t.getParent()).isDrawerOpen(t));
        if (name.equals("beside") && open == null) {
            throw new Complaint("no drawer is open");
        } else if (open != null && open.getRootView() != windows().get(0)) {
            throw new Complaint("can't tap beside: a dialog lies over it");
        } else if (open != null) {
            // the dimmed page beside the open drawer
            ((DrawerLayout) open.getParent()).closeDrawer(open);
            return;
        }
        // the shown views with the id (or, with none, the text), in the topmost window that shows one
        String[] nth = name.split(" ");
        boolean counted = nth.length == 2 && nth[1].matches("\\d+") && id(nth[0]) != 0;
        int want = id(counted ? nth[0] : name);
        List<View> all = new ArrayList<>();
        for (View root : windows()) {
            if (all.isEmpty()) {
                collect(root, t -> want != 0 ? t.getId() == want
                        : t instanceof TextView && ((TextView) t).getText().toString().trim().equalsIgnoreCase(name), all);
            }
        }
        View v = null;
        if (counted && Integer.parseInt(nth[1]) >= all.size()) {
            throw new Complaint("the screen shows " + all.size() + " of " + nth[0]);
        } else if (counted) {
            v = all.get(Integer.parseInt(nth[1]));
        } else {
            // the first that a person can tap as it is; else a shown toolbar's menu item; else the first, scrolled to
            for (int i = all.size() - 1; i >= 0; i--) {
                v = why(all.get(i)) == null ? all.get(i) : v;
            }
        }
        // a shown toolbar's menu item (on the bar or in its overflow)
        View bar = v != null || want == 0 ? null : find(t -> t instanceof Toolbar && ((Toolbar) t).getMenu().findItem(want) != null);
        MenuItem item = bar == null ? null : ((Toolbar) bar).getMenu().findItem(want);
        if (item != null && item.isVisible() && item.isEnabled()) {
            reach(bar, name);
            // as the item's button (or the overflow's row) does: the activity is told, and a collapsed action view expands
            ((MenuBuilder) ((Toolbar) bar).getMenu()).performItemAction(item, 0);
            return;
        }
        v = v != null ? v : all.isEmpty() ? null : all.get(0);
        if (v == null && item != null) {
            throw new Complaint("can't tap " + name + ": the menu item is " + (item.isVisible() ? "disabled" : "hidden"));
        } else if (v == null) {
            View there = hiddenView(name);
            throw new Complaint(there == null ? "no " + name + " on the screen" : "can't tap " + name + ": " + why(there));
        } else if (closesDrawer(v, name)) {
            return;
        }
        reach(v, name);
        while (!v.hasOnClickListeners() && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        reach(v, name);
        v.performClick();
    }

    /**
     * A tap on a view of the page that an open drawer dims falls on the dim beside the drawer, which closes it; one that
     * the drawer covers whole is refused ("home" is the dim beside it).
     */
    private boolean closesDrawer(View v, String name) {
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof DrawerLayout && !side(p)) {
                DrawerLayout drawer = (DrawerLayout) p.getParent();
                Rect seen = new Rect();
                for (int i = 0; i < drawer.getChildCount(); i++) {
                    View side = drawer.getChildAt(i);
                    if (side != p && drawer.isDrawerOpen(side) && side.getGlobalVisibleRect(seen)) {
                        Rect tapped = new Rect();
                        if (name != null && v.getGlobalVisibleRect(tapped) && seen.contains(tapped)) {
                            throw new Complaint("can't tap " + name + ": the open drawer lies over it");
                        }
                        drawer.closeDrawer(side);
                        System.out.println("-- the tap fell on the dimmed page beside the open drawer, which closes");
                        return true;
                    }
                }
            }
        }
        return false;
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
        if (why == null && v.getRootView() != windows().get(0)) {
            why = "a dialog lies over it";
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
            if (p.getParent() instanceof DrawerLayout && !side(p)) {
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

    /** Clicks row n of the list; with a child (not -1), opens group n of the expandable list and clicks that child. */
    private void pick(String name, int n, int child) {
        View v = find(name);
        View row;
        if (v == null) {
            throw new Complaint("no list " + name);
        }
        reach(v, name);
        if (child >= 0) {
            if (!(v instanceof ExpandableListView)) {
                throw new Complaint("no expandable list " + name);
            }
            ExpandableListView list = (ExpandableListView) v;
            if (n >= list.getExpandableListAdapter().getGroupCount() || child >= list.getExpandableListAdapter().getChildrenCount(n)) {
                throw new Complaint(name + " has no group " + n + " with a child " + child);
            } else if (!list.isGroupExpanded(n)) {
                pick(name, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(n)), -1);
                relayout(list);
            }
            pick(name, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(n, child)), -1);
            return;
        } else if (v instanceof AbsSpinner) {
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
            if (list.getOnItemClickListener() != null || list instanceof ExpandableListView) {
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

    /** Swipes the list up until it can't scroll further, so that its scroll listeners see its end. */
    private void end(String name) {
        View v = find(name);
        if (!(v instanceof AbsListView || v instanceof RecyclerView)) {
            throw new Complaint("no list " + name);
        }
        reach(v, name);
        for (int i = 0; i < 100 && v.canScrollVertically(1); i++) {
            if (v instanceof RecyclerView) {
                v.scrollBy(0, v.getHeight() / 2);
            } else {
                ((AbsListView) v).scrollListBy(v.getHeight() / 2);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Touches the rating bar at its Nth star: a person's tap there sets that many. */
    private void stars(String name, float n) {
        View v = find(name);
        if (!(v instanceof RatingBar)) {
            throw new Complaint("no rating bar " + name);
        }
        reach(v, name);
        RatingBar bar = (RatingBar) v;
        // a little short of the star's right edge: the bar rounds a touch up from there
        float at = (Math.round(n * bar.getMax() / bar.getNumStars()) - 0.4f) / bar.getMax();
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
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
            Intent asked = asked();
            return "== outside the app: " + asked.getAction() + (asked.getDataString() != null ? " " + asked.getDataString() : "")
                    + (asked.getType() != null ? " " + asked.getType() : "") + " (\"back\" returns)\n";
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
            id = v.getId() == View.NO_ID || v.getId() == 0 ? "" : "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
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
        } else if (v instanceof WebView && !html((WebView) v).isEmpty()) {
            out.append(indent).append("WebView ").append(id).append('"').append(pageText((WebView) v)).append("\"\n");
        } else if (v instanceof RatingBar) {
            out.append(indent).append("RatingBar ").append(id).append(((RatingBar) v).getRating()).append(" of ")
                    .append(((RatingBar) v).getNumStars()).append(" stars\n");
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
        // a box's or a button's state drawn as it is now, not at the start of its animation
        for (View window : windows()) {
            window.jumpDrawablesToCurrentState();
        }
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
