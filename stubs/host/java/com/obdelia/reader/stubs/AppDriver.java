package com.obdelia.reader.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for the device's screen and touch input: starts the app under Robolectric as a device would
 * (OBCApp from the manifest, WorkManager as the system initialises it, the backend stand-in beside it, then the
 * manifest's launcher) and acts on it from commands read line by line on standard input. Not a test: no Surefire
 * include matches its name; build/run-app.sh runs it with JUnitCore in a plain JVM, so System.in is the terminal
 * or the pipe. Commands (README, "Start"):
 *   screen | type ID TEXT | click ID-or-TEXT | longclick ID-or-TEXT | menu ID | back | wait SECONDS
 *   | shot FILE.png | pick PATH | quit
 * Between commands the main looper runs in 50 ms steps, and what the app shows outside its windows (toasts,
 * snackbars, notifications, intents to other apps) is printed as it happens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppDriver {
    private static final String EOF = "\u0000EOF";
    private static final long TICK_MS = 50;

    /** An activity of the task, with who started it and how (for the result). */
    private static final class Task {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Task(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller; this.caller = caller; this.intent = intent; this.requestCode = requestCode;
        }
        Activity activity() { return controller.get(); }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, String> notifications = new HashMap<>();
    private final Set<View> snackbars = Collections.newSetFromMap(new WeakHashMap<>());
    private Application app;
    private int toasts;
    private int startId;
    private Activity pickCaller;
    private Intent pickIntent;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // as the system does for an app that is no Configuration.Provider: the default configuration, whose executor
        // is a real thread pool (two threads here: a Worker that waits for its download does not hold up the next)
        WorkManager.initialize(app, new Configuration.Builder().build());
        StandInServer.start();   // the backend, reached through the JVM settings of build/run-app.sh
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch, null, -1);
        idle();
        System.out.println("ready: " + app.getClass().getSimpleName() + ", " + top().getClass().getSimpleName());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.put(l);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "driver-stdin");
        reader.setDaemon(true);
        reader.start();
        boolean echo = System.console() == null;   // piped: echo the commands so the output reads as a session

        while (true) {
            String line = lines.poll(TICK_MS, TimeUnit.MILLISECONDS);
            if (EOF.equals(line)) break;
            String[] w = line == null ? null : line.trim().split("\\s+", 3);
            String arg = line == null || !line.trim().contains(" ") ? "" : line.trim().substring(line.trim().indexOf(' ') + 1).trim();
            try {
                if (line == null) { tick(); continue; }   // nobody typing: the app runs on
                if (w[0].isEmpty() || w[0].startsWith("#")) continue;
                if (echo) System.out.println("> " + line.trim());
                if (w[0].equals("quit")) break;
                switch (w[0]) {
                    case "screen": screen(); break;
                    case "type": type(need(w, 1), w.length > 2 ? w[2] : ""); break;
                    case "click": click(need(arg), false); break;
                    case "longclick": click(need(arg), true); break;
                    case "menu": menu(need(arg)); break;
                    case "back": back(); break;
                    case "wait": waitFor(Double.parseDouble(need(arg))); break;
                    case "shot": shot(file(need(arg))); break;
                    case "pick": pick(file(need(arg))); break;
                    default: System.out.println("? commands: screen | type ID TEXT | click ID-or-TEXT | longclick ID-or-TEXT"
                            + " | menu ID | back | wait SECONDS | shot FILE.png | pick PATH | quit");
                }
                idle();
                if (dataCleared()) {   // the app asked the system to clear its data: the system does, and stops it
                    clearData();
                    System.out.println("(the system deleted the app's data and stopped the app)");
                    break;
                }
            } catch (Throwable e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
            System.out.flush();
        }
        StandInServer.stop();
        System.out.println("bye");
    }

    // ---- activities, services and what the app shows outside its windows ---------------------------------------

    private Activity top() {
        if (tasks.isEmpty()) throw new IllegalStateException("the app has no activity left");
        return tasks.get(tasks.size() - 1).activity();
    }

    private void launch(Intent intent, Activity caller, int requestCode) throws ClassNotFoundException {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = tasks.size() - 1; i >= 0; i--) end(tasks.get(i).controller, i == tasks.size() - 1);
            tasks.clear();
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1).controller;
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null) previous.stop();
        tasks.add(new Task(c, caller, intent, requestCode));
        if (caller != null) System.out.println("(activity " + cls.getSimpleName() + ")");
    }

    private static void end(ActivityController<? extends Activity> c, boolean resumed) {
        if (resumed) c.pause().stop();
        c.destroy();
    }

    /** Runs the main looper until nothing is due, following what the app started and finished meanwhile. */
    private void idle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!tasks.isEmpty()) {
                ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                if (next != null) {
                    shadowOf(app).getNextStartedActivity();   // the same intent, kept in step
                    started(next.intent, next.requestCode);
                    continue;
                }
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) { startService(service); continue; }
            if (finished()) continue;
            services.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
            break;
        }
        focus();
        report();
    }

    /** As the window manager does: the top window that is no popup (a dialog, a sheet) has the window focus. */
    private void focus() {
        if (tasks.isEmpty()) return;
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (isPopup(roots.get(i))) continue;
            if (!roots.get(i).hasWindowFocus())
                ((ShadowViewRootImpl) Shadow.extract(roots.get(i).getViewRootImpl())).callWindowFocusChanged(true);
            return;
        }
    }

    private void started(Intent intent, int requestCode) throws ClassNotFoundException {
        Activity caller = top();
        if (intent.getComponent() == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r != null && app.getPackageName().equals(r.activityInfo.packageName))
                intent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
        }
        if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            launch(intent, caller, requestCode);
            return;
        }
        Intent inner = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : null;
        Intent shown = inner != null ? inner : intent;
        if (Intent.ACTION_OPEN_DOCUMENT.equals(shown.getAction()) || Intent.ACTION_GET_CONTENT.equals(shown.getAction())) {
            pickCaller = caller;
            pickIntent = intent;
            System.out.println("(file picker " + describe(shown) + ": answer with pick PATH)");
        } else {
            System.out.println("(to another app" + (inner != null ? ", through a chooser" : "") + ": " + describe(shown) + ")");
        }
    }

    private static String describe(Intent i) {
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) sb.append(' ').append(i.getData());
        if (i.getType() != null) sb.append(" type=").append(i.getType());
        Bundle x = i.getExtras();
        if (x != null) for (String k : x.keySet()) {
            Object v = x.get(k);
            sb.append(' ').append(k).append('=').append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v);
        }
        return sb.toString();
    }

    /** Ends the activities that finished; the top one's result goes back to its caller, which resumes. */
    private boolean finished() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task t = tasks.get(i);
            if (!t.activity().isFinishing()) continue;
            boolean wasTop = i == tasks.size() - 1;
            tasks.remove(i);
            if (!wasTop) {
                t.controller.destroy();
                System.out.println("(finished " + t.activity().getClass().getSimpleName() + ")");
                return true;
            }
            t.controller.pause();
            if (!tasks.isEmpty()) {
                Task now = tasks.get(tasks.size() - 1);
                now.controller.restart();
                if (t.requestCode >= 0 && t.caller == now.activity()) {
                    ShadowActivity finished = shadowOf(t.activity());
                    shadowOf(now.activity()).receiveResult(t.intent, finished.getResultCode(), finished.getResultIntent());
                }
                now.controller.resume();
            }
            t.controller.stop().destroy();
            System.out.println("(finished " + t.activity().getClass().getSimpleName() + "; now "
                    + (tasks.isEmpty() ? "no activity" : top().getClass().getSimpleName()) + ")");
            return true;
        }
        return false;
    }

    /** A service the app started runs as on a device (the app's own, and WorkManager's foreground service). */
    private void startService(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) return;
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, ++startId);
    }

    /** Whether an activity called ActivityManager.clearApplicationUserData (recorded by its package manager). */
    private boolean dataCleared() {
        for (Task t : tasks) {
            ShadowApplicationPackageManager pm = Shadow.extract(t.activity().getPackageManager());
            if (pm.getClearedApplicationUserDataPackages().contains(app.getPackageName())) return true;
        }
        return false;
    }

    /** As the system does: deletes the app's data directory (databases, shared preferences, files) and its external files. */
    private void clearData() {
        delete(app.getDataDir());
        delete(app.getExternalFilesDir(null));
    }

    private static void delete(File f) {
        File[] children = f == null ? null : f.listFiles();
        if (children != null) for (File c : children) delete(c);
        if (f != null) f.delete();
    }

    /** Prints new toasts, snackbars and notifications. */
    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        if (!tasks.isEmpty()) for (View root : windows()) snackbars(root);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> now = new HashMap<>();
        for (StatusBarNotification n : nm.getActiveNotifications()) {
            Bundle x = n.getNotification().extras;
            StringBuilder text = new StringBuilder().append(x.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(x.getCharSequence(Notification.EXTRA_TEXT));
            if (x.getInt(Notification.EXTRA_PROGRESS_MAX) > 0)
                text.append(" [").append(x.getInt(Notification.EXTRA_PROGRESS)).append('/').append(x.getInt(Notification.EXTRA_PROGRESS_MAX)).append(']');
            if (n.getNotification().actions != null)
                for (Notification.Action a : n.getNotification().actions) text.append(" [").append(a.title).append(']');
            String key = n.getTag() + "#" + n.getId();
            now.put(key, text.toString());
            if (!text.toString().equals(notifications.get(key))) System.out.println("(notification " + n.getId() + ": " + text + ")");
        }
        notifications.clear();
        notifications.putAll(now);
    }

    private void snackbars(View v) {
        if (v instanceof Snackbar.SnackbarLayout && v.isShown() && snackbars.add(v)) {
            TextView text = v.findViewById(com.google.android.material.R.id.snackbar_text);
            TextView action = v.findViewById(com.google.android.material.R.id.snackbar_action);
            System.out.println("(snackbar: " + text.getText()
                    + (action != null && action.getVisibility() == View.VISIBLE ? " [" + action.getText() + "]" : "") + ")");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) snackbars(((ViewGroup) v).getChildAt(i));
    }

    /** Lets TICK_MS pass on the main looper's clock (delayed posts, animations, frames), then draws what changed. */
    private void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK_MS));
        idle();
        // a drawn frame runs what moves views in draw (computeScroll: a drawer sliding open, a list flung)
        if (!tasks.isEmpty())
            for (View root : windows())
                if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0)
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void waitFor(double seconds) throws Exception {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            Thread.sleep(TICK_MS);
            tick();
        }
    }

    // ---- windows and views ------------------------------------------------------------------------------------

    /** The top activity's windows (its own, its dialogs', popups), bottom to top. */
    private List<View> windows() {
        Activity top = top();
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) continue;
            Activity owner = null;
            for (Task t : tasks) if (t.activity().getWindow().getDecorView() == root) owner = t.activity();
            if (owner == null) owner = activityOf(root.getContext());
            if (owner == top) roots.add(root);
        }
        return roots;
    }

    /** The windows a touch reaches, top first: the top window, and under a popup the window it drops from. */
    private List<View> active() {
        List<View> all = windows();
        List<View> active = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            active.add(all.get(i));
            if (!isPopup(all.get(i))) break;
        }
        return active;
    }

    private static boolean isPopup(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        return lp instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) lp).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && ((WindowManager.LayoutParams) lp).type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private Dialog dialogOf(View root) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow() != null && d.getWindow().peekDecorView() == root) return d;
        return null;
    }

    private String title(View root) {
        Activity top = top();
        if (root == top.getWindow().getDecorView()) return "activity " + top.getClass().getSimpleName();
        Dialog d = dialogOf(root);
        if (d == null) return "popup";
        String name = d.getClass().getSimpleName();
        if (top instanceof FragmentActivity) {
            DialogFragment f = dialogFragment(((FragmentActivity) top).getSupportFragmentManager(), d);
            if (f != null) name = f.getClass().getSimpleName();
        }
        return (d instanceof BottomSheetDialog ? "bottom sheet " : "dialog ") + name;
    }

    private static DialogFragment dialogFragment(FragmentManager fm, Dialog d) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == d) return (DialogFragment) f;
            DialogFragment inner = dialogFragment(f.getChildFragmentManager(), d);
            if (inner != null) return inner;
        }
        return null;
    }

    private void screen() {
        List<View> active = active();
        for (int i = active.size() - 1; i >= 0; i--) {
            System.out.println(title(active.get(i)));
            dump(active.get(i), 1);
        }
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) sb.append(" #").append(id);
        boolean shown = id != null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0 || t instanceof EditText) sb.append(" \"").append(t.getText()).append('"');
            if (t instanceof EditText && t.getHint() != null) sb.append(" hint=\"").append(t.getHint()).append('"');
            if (t.getError() != null) sb.append(" error=\"").append(t.getError()).append('"');
            shown |= t.getText().length() > 0 || t instanceof EditText;
        }
        if (v instanceof TextInputLayout) {
            TextInputLayout l = (TextInputLayout) v;
            if (l.getHint() != null) sb.append(" hint=\"").append(l.getHint()).append('"');
            if (l.getError() != null) sb.append(" error=\"").append(l.getError()).append('"');
        }
        if (v.getContentDescription() != null && !(v instanceof TextView)) {
            sb.append(" desc=\"").append(v.getContentDescription()).append('"');
            shown = true;
        }
        boolean checkable = v instanceof CompoundButton || v instanceof CheckedTextView;
        if (checkable || v instanceof Checkable && ((Checkable) v).isChecked())
            sb.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        if (!v.isEnabled()) sb.append(" [disabled]");
        if (shown || checkable) System.out.println("  ".repeat(depth) + sb);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), shown ? depth + 1 : depth);
    }

    /** The view's id name, for the app's ids and those of its libraries (not the framework's). */
    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            Resources r = v.getResources();
            return "android".equals(r.getResourcePackageName(v.getId())) ? null : r.getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The first shown view with that id name, else with that text or description, top window first. */
    private View find(String key) {
        List<View> active = active();
        for (View root : active) {
            View v = find(root, key, false);
            if (v != null) return v;
        }
        for (View root : active) {
            View v = find(root, key, true);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("nothing shown with id or text " + key);
    }

    private static View find(View v, String key, boolean byText) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (!byText && key.equals(idName(v))) return v;
        if (byText && (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim())
                || v.getContentDescription() != null && key.equalsIgnoreCase(v.getContentDescription().toString()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, byText);
                if (f != null) return f;
            }
        return null;
    }

    /** A touch on the view: it, or the nearest view around it that takes the (long) click, or a list's item; else on a link with that text. */
    private void click(String key, boolean longClick) {
        View v;
        try {
            v = find(key);
        } catch (IllegalArgumentException e) {
            for (View root : active()) if (!longClick && clickLink(root, key)) return;
            throw e;
        }
        for (View h = v; h != null; h = h.getParent() instanceof View ? (View) h.getParent() : null) {
            ViewParent p = h.getParent();
            if (p instanceof AdapterView && !(p instanceof AbsSpinner) && !longClick) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(h);
                list.performItemClick(h, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (longClick ? h.isLongClickable() : h.isClickable()) { v = h; break; }
        }
        if (!v.isEnabled()) throw new IllegalStateException(key + " is disabled");
        if (longClick) v.performLongClick();
        else v.performClick();
    }

    /** A touch on the link (clickable span) of a shown text that covers just that text. */
    private static boolean clickLink(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class))
                if (key.equalsIgnoreCase(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().trim())) {
                    span.onClick(v);
                    return true;
                }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickLink(((ViewGroup) v).getChildAt(i), key)) return true;
        return false;
    }

    private void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof EditText)) throw new IllegalArgumentException(id + " is a " + v.getClass().getSimpleName());
        v.requestFocus();
        ((EditText) v).setText(text);
    }

    /** A drawer's item (through the NavigationView's listener) or an options-menu item (through the toolbar's menu). */
    private void menu(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        for (View root : windows()) {
            View holder = menuHolder(root, id);
            if (holder == null) continue;
            MenuItem item = menuOf(holder).findItem(id);
            if (!item.isEnabled()) throw new IllegalStateException(name + " is disabled");
            boolean done = ((MenuItemImpl) item).invoke();
            if (done && holder instanceof NavigationView && item.isCheckable()) ((NavigationView) holder).setCheckedItem(item);
            return;
        }
        if (!shadowOf(top()).clickMenuItem(id)) System.out.println("(no menu item " + name + " took it)");
    }

    private static Menu menuOf(View v) {
        return v instanceof NavigationView ? ((NavigationView) v).getMenu() : v instanceof Toolbar ? ((Toolbar) v).getMenu() : null;
    }

    /** The drawer or toolbar (shown or not) whose menu has that item. */
    private static View menuHolder(View v, int id) {
        Menu menu = menuOf(v);
        if (menu != null && menu.findItem(id) != null) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View h = menuHolder(((ViewGroup) v).getChildAt(i), id);
                if (h != null) return h;
            }
        return null;
    }

    /** The back key: to the top dialog or popup, else the top activity's back press. */
    private void back() {
        View root = active().get(0);
        if (root == top().getWindow().getDecorView()) { top().onBackPressed(); return; }
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Draws the top activity's windows as the screen shows them into a PNG. */
    private void shot(File file) throws Exception {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int h = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int x = h == Gravity.CENTER_HORIZONTAL ? (base.getWidth() - root.getWidth()) / 2 : h == Gravity.RIGHT ? base.getWidth() - root.getWidth() : lp.x;
            int y = vg == Gravity.CENTER_VERTICAL ? (base.getHeight() - root.getHeight()) / 2 : vg == Gravity.BOTTOM ? base.getHeight() - root.getHeight() : lp.y;
            canvas.save();
            canvas.translate(root == base ? 0 : x, root == base ? 0 : y);
            root.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(wrote " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Answers the file picker the app started with that file, as the picker's result to the activity that asked. */
    private void pick(File file) {
        if (pickIntent == null) throw new IllegalStateException("no file picker is open");
        if (!file.isFile()) throw new IllegalArgumentException("no file " + file);
        Intent data = new Intent().setData(Uri.fromFile(file)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity caller = pickCaller;
        Intent asked = pickIntent;
        pickCaller = null;
        pickIntent = null;
        shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** A path relative to where the start command was run. */
    private static File file(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(System.getProperty("driver.cwd", "."), path).getAbsoluteFile();
    }

    private static String need(String[] w, int i) {
        if (w.length <= i) throw new IllegalArgumentException("missing argument");
        return w[i];
    }

    private static String need(String arg) {
        if (arg.isEmpty()) throw new IllegalArgumentException("missing argument");
        return arg;
    }
}
