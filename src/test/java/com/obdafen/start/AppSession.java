/*
 * Drives the app as a user would under Robolectric, keeping its own back stack of Screen entries
 * and moving each activity through pause, stop, restart, resume and destroy in the platform's
 * order. run() points AppConfig at a new ApiServer, launches the launcher activity and then
 * carries out one command per input line. After most commands pump advances the app in 48 ms
 * frames; between frames startRequested pushes the activities the app started, closeFinished pops
 * finished ones and hands back their results, and playPages runs the bridge call a server page
 * asks for. Each step ends with a text dump of the window in front.
 */
package com.obdafen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdafen.common.AppConfig;
import com.obdafen.testing.Display;
import com.obdafen.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app as a user sees it, on Robolectric: starts the launcher activity, follows the activities
 * it starts through their lifecycle, hands results back, plays the part of the stand-in server's
 * web pages, and takes the commands dump, click TEXT (or #ID), tap X Y, type ID TEXT, back, page
 * METHOD ARGS (a page's call of its ebsTVApp bridge), link URL (a link tapped in the page on
 * screen; {server} stands for the stand-in server's address), shot FILE.png, wait MS and quit.
 * The property "qualifiers" gives another screen, e.g. a tablet's. Not a test: surefire does not
 * pick it up.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppSession {
    /**
     * The last entry is the activity on screen; closeFinished never removes the first entry, so
     * current() always has one to read.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Keyed by object identity: each WebView has its own record of the URL already played, so each
     * load is played only once per view.
     */
    private final Map<WebView, String> playedPages = new IdentityHashMap<>();
    private ApiServer server;
    /**
     * Set once the last activity finishes, so "the app closed" is printed only once across later
     * pumps.
     */
    private boolean closed;

    @Test
    public void run() throws Exception {
        // Qualifiers are set before anything starts, so the launcher activity is built for that
        // screen.
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        server = new ApiServer();
        // Set before the launch, so every request the app makes goes to this server.
        AppConfig.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null if the app declares no launcher activity, and the
        // next line would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("server " + server.baseUrl() + ", starting " + launch.getComponent().getClassName());
        // A null caller: the launcher activity hands no result back.
        start(launch, null);
        // Gives the first requests time to answer before the first dump.
        pump(500);
        dump();

        String given = System.getProperty("commands");
        // In the property, semicolons separate commands: "click OK;wait 1000;quit" becomes three
        // lines; without it commands come from stdin until end of input.
        BufferedReader in = given != null ? new BufferedReader(new java.io.StringReader(given.replace(';', '\n')))
                : new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            // A failing command is printed and the loop goes on, so one bad line does not end the
            // session.
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.stop();
    }

    private void command(String line) throws Exception {
        // Splits at the first space only: "type search_box hello world" gives "type" and
        // "search_box hello world".
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "dump":
                dump();
                return;
            case "click":
                // While a permission request is pending, "Allow" and "Deny" answer it and do not
                // reach the app's own views.
                if (answerPermissions(rest)) break;
                // "#name" is looked up as a resource id in the current activity's package; any
                // other text is matched against visible text or content description.
                View target = rest.startsWith("#") ? root().findViewById(id(rest.substring(1))) : find(root(), rest);
                if (target == null) throw new IllegalArgumentException("no view with text " + rest);
                while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                // The loop above climbs from a plain label to its nearest clickable ancestor, so
                // clicking a row's text clicks the row.
                target.performClick();
                break;
            case "tap":
                String[] xy = rest.split(" ");
                // Coordinates are pixels within the window in front.
                tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            case "type":
                // Split into id and text; without text the field is cleared, and an unknown id
                // makes the cast line throw, which run prints.
                String[] idText = rest.split(" ", 2);
                ((TextView) root().findViewById(id(idText[0]))).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "back":
                // Back goes to a showing dialog first, as it would on a device.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
                else current().onBackPressed();
                break;
            case "page":
                String[] call = rest.split(" ");
                callPage(call[0], Arrays.copyOfRange(call, 1, call.length));
                break;
            case "link":
                WebView page = pageOnScreen();
                android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
                // atThisServer replaces {server} with this server's address.
                String url = server.atThisServer(rest);
                // The URL is offered to the page's WebViewClient first, as a real tap would be,
                // and is loaded only when there is no client or it does not take the URL.
                if (client == null || !client.shouldOverrideUrlLoading(page, url)) page.loadUrl(url);
                break;
            case "shot":
                // shot, dump and wait return early: shot leaves app time alone, and wait has
                // already pumped and dumped.
                shot(rest);
                return;
            case "wait":
                pump(Long.parseLong(rest));
                dump();
                return;
            default:
                throw new IllegalArgumentException("unknown command " + parts[0]);
        }
        // Every other command gives the app half a second to react, then shows the result.
        pump(500);
        dump();
    }

    /**
     * getIdentifier returns 0 when no id has that name.
     */
    private int id(String name) {
        return current().getResources().getIdentifier(name, "id", current().getPackageName());
    }

    /** The system's permission question, answered by clicking Allow or Deny. */
    private boolean answerPermissions(String button) {
        // Allow and Deny only count while a request is pending; other text goes on to the normal
        // view search.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = pendingPermissions();
        if (request == null || !(button.equals("Allow") || button.equals("Deny"))) return false;
        // getLastRequestedPermission keeps returning the last request, so it is remembered here to
        // hide it from pendingPermissions once answered.
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        // On Allow the results stay all 0, which is PERMISSION_GRANTED; on Deny each becomes
        // PERMISSION_DENIED.
        if (button.equals("Allow")) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    private org.robolectric.shadows.ShadowActivity.PermissionsRequest pendingPermissions() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // Compared by reference: a new request is a different object and shows again.
        return request == answered ? null : request;
    }

    private Activity current() {
        return stack.get(stack.size() - 1).controller.get();
    }

    /** The window in front: a showing dialog, else the current activity. */
    private View root() {
        // Only the most recent dialog counts; an older one still showing is not found.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current().getWindow().getDecorView();
    }

    /** An activity of the stack, with the intent that started it and the activity that asked it for a result. */
    private static class Screen {
        /**
         * The controller drives this activity's lifecycle and get() gives the activity itself.
         */
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * Null unless the activity was started for a result; it receives the result when this one
         * closes.
         */
        final Activity caller;
        /**
         * Tells closeFinished whether this activity must restart before it resumes, and keeps
         * stop() from running on it twice.
         */
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }
    }

    /** Starts the activity on top: the one beneath pauses, and stops unless the new one lets it show through. */
    private void start(Intent intent, Activity caller) {
        Screen beneath = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // The one beneath pauses before the new one is created, the order Android uses.
        if (beneath != null) beneath.controller.pause();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the new activity through create, start and resume and makes it
            // visible.
            stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, caller));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Read from the new activity's theme: a translucent activity leaves the one beneath only
        // paused.
        TypedArray style = current().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        if (beneath != null && !style.getBoolean(0, false)) {
            beneath.controller.stop();
            beneath.stopped = true;
        }
        style.recycle();
    }

    /** Runs the main looper for ms of app time, letting network answers in, and follows the activities. */
    private void pump(long ms) {
        // Runs in 48 ms frames until ms is reached, so pump(500) runs 11 frames, 528 ms in all.
        for (long shown = 0; shown < ms; shown += 48) {
            Display.run(current(), 48);
            // A single | runs both steps on every pass, so a start never skips a close in the same
            // pass; the loop stops once neither changes the stack.
            while (startRequested() | closeFinished()) {
                // a started or closed activity may start or finish others
            }
            // Pages are checked once per frame, after the stack has settled.
            playPages();
        }
    }

    /** Starts the activities the app asked for, oldest first. */
    private boolean startRequested() {
        Application app = RuntimeEnvironment.getApplication();
        // Captured before anything starts, since start changes what current() returns.
        Activity caller = current();
        List<IntentForResult> requested = new ArrayList<>();
        IntentForResult next;
        while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) requested.add(0, next);
        // The loop above puts each request at the front, reversing the order the shadow hands them
        // out.
        for (IntentForResult each : requested) {
            // An implicit intent is resolved through the package manager to a concrete activity.
            Intent intent = each.intent.getComponent() == null ? resolve(each.intent) : each.intent;
            // Only this app's own activities are started; others are printed and dropped.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("started " + intent.getComponent().getShortClassName() + (intent.getData() != null ? " " + intent.getData() : ""));
                // startActivity records a request code of -1, so only calls made for a result name
                // a caller.
                start(intent, each.requestCode >= 0 ? caller : null);
            } else {
                System.out.println("outside the app: " + intent);
            }
        }
        // Returns true if any request came in, even one outside the app, so pump loops again.
        return !requested.isEmpty();
    }

    /**
     * Closes the topmost finished activity as Android does: when it was on top, the one beneath
     * restarts, takes its result if it asked for one, and resumes.
     */
    private boolean closeFinished() {
        // Searches from the top; the bottom activity is never removed, so current() stays valid.
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) continue;
            System.out.println("finished " + activity.getClass().getSimpleName());
            boolean onTop = i == stack.size() - 1;
            // Removed first, so the entry beneath is now the top of the stack.
            stack.remove(i);
            // Only the top activity was resumed, so only it needs pausing.
            if (onTop) screen.controller.pause();
            Screen under = stack.get(stack.size() - 1);
            // If the one beneath is finishing too, it is not resumed; the next pass closes it.
            boolean resume = onTop && !under.controller.get().isFinishing();
            // Restarts only an activity that was stopped, not one left paused under a translucent
            // activity.
            if (resume && under.stopped) under.controller.restart();
            if (screen.caller != null && !screen.caller.isFinishing()) {
                // The result goes in before the caller resumes, as Android delivers
                // onActivityResult before onResume; a caller already finishing gets nothing.
                shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            if (resume) {
                under.stopped = false;
                under.controller.resume();
            }
            // A translucent activity above another one may never have been stopped, so it is
            // stopped now, then destroyed.
            if (!screen.stopped) screen.controller.stop();
            screen.controller.destroy();
            // Closes one activity per call; pump keeps calling until none is left to close.
            return true;
        }
        // The last activity is left on the stack when it finishes, so dumps still work; the close
        // is only reported.
        if (stack.size() == 1 && current().isFinishing() && !closed) {
            closed = true;
            System.out.println("finished " + current().getClass().getSimpleName() + " (the app closed)");
        }
        return false;
    }

    private Intent resolve(Intent intent) {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An intent with no matching activity keeps no component, so startRequested reports it as
        // outside the app.
        if (info != null && info.activityInfo != null) {
            intent = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }

    /** Plays the stand-in server's own pages when a WebView loads them. */
    private void playPages() {
        List<WebView> views = new ArrayList<>();
        // Searches only the current activity's window, not a dialog's.
        collect(current().getWindow().getDecorView(), WebView.class, views);
        for (WebView view : views) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url == null || url.equals(playedPages.get(view))) continue;
            // The URL is recorded before the bridge check, so a page loaded while no bridge was
            // attached is not played later.
            playedPages.put(view, url);
            Object bridge = shadowOf(view).getJavascriptInterface("ebsTVApp");
            if (bridge == null) continue;
            // pageCall gives "method args" for a page that calls the bridge, or null if the URL
            // has no call.
            String page = server.pageCall(url);
            if (page != null) {
                System.out.println("page " + url + " calls " + page);
                // Split on spaces, so no argument can contain a space.
                String[] call = page.split(" ");
                invoke(bridge, call[0], Arrays.copyOfRange(call, 1, call.length));
            }
        }
    }

    /**
     * Uses the first WebView with the bridge in the current window, in tree order, whether or not
     * it is shown.
     */
    private void callPage(String method, String[] args) throws Exception {
        List<WebView> views = new ArrayList<>();
        collect(current().getWindow().getDecorView(), WebView.class, views);
        for (WebView view : views) {
            Object bridge = shadowOf(view).getJavascriptInterface("ebsTVApp");
            if (bridge != null) {
                invoke(bridge, method, args);
                return;
            }
        }
        throw new IllegalStateException("no page with the ebsTVApp bridge on screen");
    }

    /** The web page the user sees. */
    private WebView pageOnScreen() {
        List<WebView> views = new ArrayList<>();
        // Searches the window in front, so a page inside a showing dialog is found first.
        collect(root(), WebView.class, views);
        for (WebView view : views) if (view.isShown()) return view;
        throw new IllegalStateException("no web page on screen");
    }

    /**
     * Takes the first public method, inherited ones included, with this name and argument count;
     * for example "setVolume 5" passes Integer 5 to an int parameter.
     */
    private static void invoke(Object bridge, String name, String[] args) {
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                // Only int and boolean parameters are converted, and parseBoolean gives false for
                // anything but "true" in any case; every other parameter gets the string as it is.
                if (types[i] == int.class) values[i] = Integer.parseInt(args[i]);
                else if (types[i] == boolean.class) values[i] = Boolean.parseBoolean(args[i]);
                else values[i] = args[i];
            }
            try {
                method.invoke(bridge, values);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        throw new IllegalArgumentException("the page bridge has no " + name + " with " + args.length + " arguments");
    }

    /**
     * Depth-first and in child order; a match's children are searched too.
     */
    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    /** A view on screen with the text (or content description). */
    private static View find(View view, String text) {
        // Skips a view that is not VISIBLE or has no visible part on screen, and with it all its
        // children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        // Text must match exactly; the first match in tree order is returned.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (text.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void tap(float x, float y) {
        View view = root();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, which views take as a tap; the events go to
        // the window in front.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private void dump() {
        System.out.println("== " + current().getClass().getSimpleName() + (current().isFinishing() ? " (finishing)" : ""));
        dump(current().getWindow().getDecorView(), "");
        // The dialog is listed after the activity beneath it, since it draws on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            dump(dialog.getWindow().getDecorView(), "");
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = pendingPermissions();
        if (request != null) {
            System.out.println("== system asks for " + Arrays.toString(request.requestedPermissions) + ": \"Allow\" \"Deny\"");
        }
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void dump(View view, String indent) {
        // GONE views and their children are left out, while INVISIBLE ones are listed and marked.
        if (view.getVisibility() == View.GONE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id with no name, such as one generated at run
                // time.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a framework id without a name
            }
        }
        if (view.getVisibility() == View.INVISIBLE) line.append(" (invisible)");
        if (view.isSelected()) line.append(" (selected)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view.getContentDescription() != null) line.append(" '").append(view.getContentDescription()).append('\'');
        if (view instanceof WebView) line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Position on screen, then size: for example " [0,24 360x616]".
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        System.out.println(line);
        // A WebView's inner children are not listed; its line already shows the loaded URL.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }

    private void shot(String file) throws Exception {
        View decor = current().getWindow().getDecorView();
        // At least 1 by 1, since createBitmap throws for a zero width or height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Darkens the activity, then draws the dialog centered: with a 360x640 window and a
            // 300x200 dialog, the shift is (30, 220).
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
