package com.rensatec.buzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.rensatec.buzz.modules.startup.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Drives the app as a user would, with Robolectric as the host: starts StartActivity, follows each
 * activity that is started (and each that finishes, handing its result back), prints the visible
 * texts with their view id names, taps and types by id name or by visible text. Used by the start
 * command (StartConsole) and by the tests.
 */
public class AppDriver {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** The activity that started this one for a result, which gets the result. */
        Activity caller;
        /** Paused and stopped: covered by another activity, or the user left the app. */
        boolean stopped;
        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Per WebView: the last URL loaded, and the text of that page. */
    private final Map<WebView, String> loadedUrls = new WeakHashMap<>();
    private final Map<WebView, String> pageTexts = new WeakHashMap<>();
    /** What the app asked other apps to show, oldest first. */
    private final List<Intent> outside = new ArrayList<>();

    public AppDriver start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
    }

    public AppDriver start(Intent intent) {
        push(intent, -1);
        settle();
        return this;
    }

    /** The last thing the app asked another app to show (a web page, the store...), or null. */
    public Intent outside() {
        return outside.isEmpty() ? null : outside.get(outside.size() - 1);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // The covered activity is paused and stopped, as under a full-screen activity.
            if (!stack.isEmpty()) stop(stack.get(stack.size() - 1));
            stack.add(new Screen(controller, requestCode));
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for background work until the app is quiet. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + 30000;
        // Delayed work runs at once, up to ten seconds of the app's clock a step: a repeating
        // timer does not keep the step going.
        long clockLimit = android.os.SystemClock.uptimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            busy |= followStarted();
            busy |= popFinished();
            for (View root : roots()) busy |= loadPages(root);
            if (appWorksInBackground()) busy = true;
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            boolean due = !shadowOf(Looper.getMainLooper()).isIdle();
            if (!due && next > 0 && next - android.os.SystemClock.uptimeMillis() < 3000 && next < clockLimit) {
                shadowOf(Looper.getMainLooper()).runToNextTask();
                due = true;
            }
            if (busy || due) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            // Work on the main thread goes on at once; work in the background is waited for.
            if (!due) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Whether app code runs on another thread (a request to the bank, a download...). */
    private static boolean appWorksInBackground() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith(StartConsole.class.getName())) break; // the start command waiting for its session
                if (name.startsWith("com.rensatec.") || name.startsWith("com.cybenor.")) return true;
            }
        }
        return false;
    }

    private boolean followStarted() {
        Activity top = current();
        if (top == null) return false;
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        // The result goes back to the caller: the top activity that is not finishing (a finishing
        // top one may have handed on to the one below, which then started this).
        Activity caller = top;
        for (int i = stack.size() - 1; i >= 0 && caller.isFinishing(); i--) caller = stack.get(i).controller.get();
        // Every start is also listed among the plain started activities: take it from there too.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent intent = forResult != null ? forResult.intent : started;
        if (intent == null) return false;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && forResult != null) {
            // The system's permission question: it waits for the user's answer (allow / deny).
            askingActivity = caller;
            permissionRequest = forResult;
            return true;
        }
        if (intent.getComponent() == null) {
            // Another app's screen (browser, store, dialer, mail...): noted, not followed.
            outside.add(intent);
            return true;
        }
        push(intent, forResult != null ? forResult.requestCode : -1);
        stack.get(stack.size() - 1).caller = caller;
        return true;
    }

    private boolean popFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            ShadowActivity shadow = shadowOf(activity);
            if (!activity.isFinishing()) continue;
            stack.remove(i);
            if (!screen.stopped) screen.controller.pause().stop();
            screen.controller.destroy();
            if (screen.requestCode >= 0 && i > 0) {
                Activity parent = screen.caller != null ? screen.caller : stack.get(i - 1).controller.get();
                ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult",
                        ClassParameter.from(int.class, screen.requestCode),
                        ClassParameter.from(int.class, shadow.getResultCode()),
                        ClassParameter.from(Intent.class, shadow.getResultIntent()));
            }
            if (i > 0 && i == stack.size()) {
                Screen below = stack.get(i - 1);
                if (below.stopped) below.controller.restart();
                below.controller.resume();
                below.stopped = false;
            }
            changed = true;
            // A result may have made the caller start another activity: follow it first.
            if (screen.requestCode >= 0) break;
        }
        return changed;
    }

    /**
     * Loads the page each WebView was last asked for (the host's WebView loads nothing): fetches
     * it and tells the view's client, as a browser would: page started, an error if it could not
     * be fetched, page finished.
     */
    private boolean loadPages(View view) {
        boolean loaded = false;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            ShadowWebView shadow = shadowOf(web);
            String url = shadow.getLastLoadedUrl();
            if (url != null && !url.equals(loadedUrls.get(web))) {
                loadedUrls.put(web, url);
                WebViewClient client = shadow.getWebViewClient();
                if (client != null) client.onPageStarted(web, url, null);
                try {
                    pageTexts.put(web, fetchText(url));
                } catch (IOException e) {
                    pageTexts.put(web, "");
                    if (client != null) client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
                }
                if (client != null) client.onPageFinished(web, url);
                loaded = true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) loaded |= loadPages(group.getChildAt(i));
        }
        return loaded;
    }

    /** The visible text of a web page. */
    private static String fetchText(String url) throws IOException {
        if (!url.startsWith("http")) throw new IOException("Not a web address: " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        String html = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim();
    }

    /**
     * The dialogs showing over the top activity (or over no activity), in the order they were last
     * shown: a dialog shown twice (the app's dialog fragments show their dialog when they make it,
     * and the fragment shows it again as it starts; the host lists each show) is listed once, and
     * one of a covered activity not at all.
     */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        Activity top = current();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialogs.remove(dialog);
            Activity owner = ownerOf(dialog.getContext());
            if (dialog.isShowing() && dialog.getWindow() != null && (owner == null || owner == top)) dialogs.add(dialog);
        }
        return dialogs;
    }

    private static Activity ownerOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) roots.add(dialog.getWindow().getDecorView());
        Activity top = current();
        if (top != null) roots.add(top.getWindow().getDecorView());
        return roots;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() == 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The visible texts of the screen, one line each: "[id] text"; a switch, check box or radio button adds (on) or (off). */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = current();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        for (View root : roots()) dump(root, out);
        if (!outside.isEmpty()) {
            Intent last = outside.get(outside.size() - 1);
            out.append("  (opened outside the app: ").append(last.getAction())
                    .append(last.getData() != null ? " " + last.getData() : "").append(")\n");
        }
        if (permissionRequest != null) {
            out.append("  (the app asks for permission: ")
                    .append(String.join(", ", permissionRequest.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)))
                    .append("; answer allow or deny)\n");
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        if (view instanceof WebView && pageTexts.get(view) != null) {
            out.append("  [").append(id == null ? "" : id).append("] ").append(pageTexts.get(view)).append('\n');
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            boolean edit = view instanceof EditText;
            boolean compound = view instanceof CompoundButton;
            if ((text != null && text.length() > 0) || edit || compound) {
                out.append("  [").append(id == null ? "" : id).append("] ").append(text == null ? "" : text);
                if (edit) out.append("  <input>");
                if (compound) out.append(text == null || text.length() == 0 ? "" : " ")
                        .append(((CompoundButton) view).isChecked() ? "(on)" : "(off)");
                out.append('\n');
            }
        } else if (view.isClickable() && id != null && !(view instanceof ViewGroup)) {
            out.append("  [").append(id).append("] <button>\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), out);
        }
    }

    /** Finds a shown view by its id name, or else by its visible text. */
    public View find(String key) {
        for (View root : roots()) {
            View found = find(root, key, true);
            if (found != null) return found;
        }
        for (View root : roots()) {
            View found = find(root, key, false);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View view, String key, boolean byId) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (byId ? key.equals(idName(view))
                : view instanceof TextView && key.trim().equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, byId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View require(String key) {
        View view = find(key);
        if (view == null) throw new IllegalArgumentException("No view '" + key + "' on screen\n" + screen());
        return view;
    }

    /** Taps a view: a list row goes to its list's item click, else the first clickable view up. */
    public AppDriver tap(String key) {
        View view = require(key);
        View child = view;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            if (v.isClickable() || v.hasOnClickListeners()) {
                child = v;
                break;
            }
        }
        child.performClick();
        settle();
        return this;
    }

    /**
     * Pulls a view down as a finger does, to refresh it: down near its top, ten moves downward
     * over most of its height (past the pull-to-refresh distance, a fraction of the height), up;
     * each event through the view's own touch dispatch, 20 ms of the app's clock apart.
     */
    public AppDriver pull(String key) {
        View view = require(key);
        float x = view.getWidth() / 2f;
        float top = Math.min(10, view.getHeight() / 20f);
        float bottom = view.getHeight() * 0.9f;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            if (i > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x,
                    top + (bottom - top) * Math.min(i, 10) / 10, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
        return this;
    }

    public AppDriver type(String key, String text) {
        View view = require(key);
        if (!(view instanceof TextView)) throw new IllegalArgumentException(key + " takes no text");
        view.requestFocus();
        ((TextView) view).setText(text);
        settle();
        return this;
    }

    private static void stop(Screen screen) {
        if (!screen.stopped) screen.controller.pause().stop();
        screen.stopped = true;
    }

    /** The user leaves the app (home button): its screen is paused and stopped. */
    public AppDriver home() {
        if (!stack.isEmpty()) stop(stack.get(stack.size() - 1));
        settle();
        return this;
    }

    /**
     * The back key as a phone hands it on: to the dialog on top, if one shows (a dialog that may be
     * cancelled closes, its cancel listener runs), else to the activity.
     */
    public AppDriver back() {
        List<Dialog> dialogs = dialogs();
        if (dialogs.isEmpty()) {
            Activity top = current();
            if (top != null) top.onBackPressed();
            settle();
            return this;
        }
        Dialog dialog = dialogs.get(dialogs.size() - 1);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        return this;
    }

    /**
     * Picks the item of a spinner that shows this text, through the spinner's own selection (its
     * listener hears of it as of a user's choice).
     */
    public AppDriver pick(String key, String text) {
        View view = require(key);
        if (!(view instanceof AbsSpinner)) throw new IllegalArgumentException(key + " is no spinner");
        AbsSpinner spinner = (AbsSpinner) view;
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> choices = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(adapter.getDropDownView(i, null, spinner), texts);
            if (texts.isEmpty()) texts.add(String.valueOf(adapter.getItem(i)));
            if (texts.contains(text) || text.equals(String.valueOf(adapter.getItem(i)))) {
                spinner.setSelection(i);
                settle();
                return this;
            }
            choices.add(String.join(" ", texts));
        }
        throw new IllegalArgumentException(key + " offers no '" + text + "': " + choices);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /**
     * Lets time pass on the app's clock, as for a user who waits: the delayed work runs as it falls
     * due, and so do the alarms set with the AlarmManager (their PendingIntents are sent).
     */
    public AppDriver pass(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long until = SystemClock.uptimeMillis() + millis;
        for (long now; (now = SystemClock.uptimeMillis()) < until; ) {
            // At most a second at a time, so that work handed to other threads is waited for.
            long step = Math.min(1000, until - now);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            if (alarm != null) step = Math.max(0, Math.min(step, alarm.triggerAtTime - clock(alarm.type)));
            looper.idleFor(Duration.ofMillis(step));
            boolean fired = false;
            while ((alarm = alarms.peekNextScheduledAlarm()) != null && alarm.triggerAtTime <= clock(alarm.type)) {
                alarms.fireAlarm(alarm);
                fired = true;
            }
            if (fired || appWorksInBackground() || !quiet()) settle();
        }
        settle();
        return this;
    }

    /** The time an alarm of this type is set in. */
    private static long clock(int alarmType) {
        return alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP
                ? ShadowSystem.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    /** No activity started or finishing. */
    private boolean quiet() {
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) return false;
        for (Screen screen : stack) if (screen.controller.get().isFinishing()) return false;
        return true;
    }

    public boolean shows(String text) {
        return screen().contains(text);
    }

    /** The activity that asked for permissions, and its request, until the user answers. */
    private Activity askingActivity;
    private ShadowActivity.IntentForResult permissionRequest;

    /**
     * Opens a link as the system does: its VIEW intent goes to the activity whose intent filter
     * in the manifest takes it.
     */
    public AppDriver open(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (target == null) throw new IllegalArgumentException("No activity opens " + uri);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return start(view);
    }

    /**
     * The user's answer to the permission question: the permissions are granted or denied and the
     * answer goes back to the activity that asked (which hands it to its fragment), as the system
     * hands it.
     */
    public AppDriver answerPermissions(boolean allow) {
        if (permissionRequest == null) throw new IllegalStateException("The app asks for no permission");
        String[] names = permissionRequest.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS);
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
        answer.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Activity activity = askingActivity;
        int requestCode = permissionRequest.requestCode;
        askingActivity = null;
        permissionRequest = null;
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, answer));
        settle();
        return this;
    }

    /**
     * The device stands at a place: the location service's last known fix and a location update,
     * for the GPS and the network providers (both on).
     */
    public AppDriver location(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) shadowOf(manager).setProviderEnabled(provider, true);
            Location here = new Location(provider);
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            here.setAccuracy(10);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).setLastKnownLocation(provider, here);
            shadowOf(manager).simulateLocation(here);
        }
        settle();
        return this;
    }

    /** The device is on Wi-Fi, with the type name a phone's network has (the host's has none). */
    public static void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Time stamp of the last accelerometer event sent, in nanoseconds. */
    private long shakeTime;

    /**
     * Shakes the device: the accelerometer reports two strong pushes in opposite directions, 200 ms
     * apart, over two seconds after the last shake so that each shake counts anew.
     */
    public AppDriver shake() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) throw new IllegalStateException("The device has no accelerometer");
        shakeTime = Math.max(SystemClock.elapsedRealtimeNanos(), shakeTime + 2000000000L);
        float[][] values = {{0, 0, 0}, {20, 0, 0}, {0, 0, 0}, {-20, 0, 0}, {0, 0, 0}};
        for (float[] value : values) {
            shakeTime += 100000000L;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, value).setTimestamp(shakeTime).build());
        }
        settle();
        return this;
    }
}
