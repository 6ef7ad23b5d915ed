/*
 * All state is static: a stack of Screen records in start order with their lifecycle flags, a map
 * of running services, the last created activity and the list of external intents. waitFor does
 * the work. Each pass starts requested services, turns started intents into new stack entries,
 * finishes screens that called finish, and drains the main looper. It repeats until a condition
 * holds or nothing has happened for a quiet period. Public actions such as launch, pressBack and
 * home end in settle. reset must run between tests, since the static state outlives each
 * Robolectric application.
 */
package com.sylatix.incgenhosted.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: starts the app as the launcher does, keeps its activities
 * in a stack as the system would (starts, results, finishing, back), runs the services it asks
 * for, lets the main looper run until the app is quiet, and takes pictures of the screen.
 */
public final class AppHost {
    /**
     * Keyed by service class name, so a second start of a running service reaches the same
     * instance.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Index 0 is the task's root and the last entry is the screen on top. Entries are added in
     * start order and removed only by finish.
     */
    private static final List<Screen> stack = new ArrayList<>();
    /**
     * The most recently created activity, whose shadow is used to read started activities; while
     * it is null, pending and runActivities look at no started activities.
     */
    private static Activity lastCreated;
    /** Intents that leave the app (browser, dialer, e-mail). */
    public static final List<Intent> external = new ArrayList<>();

    /** An activity in the stack, with who started it for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        /**
         * Negative for a screen not started for a result, such as the -1 from launch; finish then
         * delivers no result.
         */
        final int requestCode;
        /**
         * A new screen counts as resumed and started because setup has run it through create,
         * start and resume. pause, hide and show keep these flags in step, so each lifecycle call
         * is made once.
         */
        boolean resumed = true;
        boolean stopped = false;

        Screen(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    private AppHost() {
    }

    /**
     * Starts the manifest's launcher activity with the intent the launcher sends.
     */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Request code -1: the launcher's activity returns a result to no one.
        startActivity(intent, -1);
        settle();
        return top();
    }

    /**
     * The activity the user sees.
     */
    public static Activity top() {
        // Null while the stack is empty; pressBack, home and returnToApp need at least one screen.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Presses Back on the activity the user sees, then lets the app settle.
     */
    public static void pressBack() {
        // onBackPressed normally just finishes the activity. settle then sees isFinishing, removes
        // it, delivers any result and resumes the screen below.
        top().onBackPressed();
        settle();
    }

    /**
     * Sends the app to the background for the given time while the app runs, then brings it back.
     */
    public static void stayInBackground(long millis) {
        home();
        // The quiet limit equals the wait, so a quiet app cannot end it early, while waitFor's
        // 30-second cap still bounds it. Handlers and services keep running in 10 ms steps while
        // the app is hidden.
        long back = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= back, millis);
        returnToApp();
    }

    /**
     * Delivers a push message as GCM does: a RECEIVE broadcast to the app's receiver, with the
     * message type (null for a data message) and the message.
     */
    public static void deliverPush(String messageType, String message) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The app's package as category addresses the broadcast to this app's receiver.
        intent.addCategory(app.getPackageName());
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        intent.putExtra("message", message);
        app.sendBroadcast(intent);
        settle();
    }

    /**
     * Presses Home: the screen the user sees goes to the background.
     */
    public static void home() {
        // Only the top screen is hidden, since any screens beneath it are already stopped.
        hide(stack.get(stack.size() - 1));
        settle();
    }

    /**
     * Brings the app back from the background to the screen it left, then lets it settle.
     */
    public static void returnToApp() {
        show(stack.get(stack.size() - 1));
        settle();
    }

    /**
     * Runs the app until an activity of the class is on top.
     */
    public static <T extends Activity> T waitForScreen(Class<T> cls) {
        // The wait ends after 300 ms of quiet even without a match; the check below turns that
        // case into a message naming the activity found.
        waitFor(() -> cls.isInstance(top()), 300);
        if (!cls.isInstance(top())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found " + top());
        }
        return cls.cast(top());
    }

    /**
     * Runs the app until nothing is left to do: no service start, no task holding the wake lock,
     * no message in the main looper.
     */
    public static void settle() {
        // A condition that never holds makes waitFor return only after 300 ms without work, or at
        // its 30-second deadline.
        waitFor(() -> false, 300);
    }

    /**
     * Runs the app until the condition holds (true) or the app has been quiet for a while (false).
     */
    public static boolean waitFor(BooleanSupplier condition, long quietMillis) {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline) {
            // The non-short-circuit | runs both services and activities on every pass, even when
            // the first already reports work.
            boolean busy = runStartedServices() | runActivities() | !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // what the looper's messages started counts as work too, however late they came
            busy |= runStartedServices() | runActivities();
            // The condition is tested after this pass's work, so a screen it waits for has already
            // been started.
            if (condition.getAsBoolean()) {
                return true;
            }
            // Only the latest wake lock is checked; while it is held, background work under it
            // keeps the wait going.
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            // Any sign of work resets the quiet timer. With quietMillis 300, for example, the loop
            // ends only after about 300 ms of passes that all find nothing.
            if (busy || (lock != null && lock.isHeld()) || !shadowOf(Looper.getMainLooper()).isIdle() || pending()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > quietMillis) {
                return false;
            }
            sleep(10);
        }
        // At the 30-second deadline the result is just the condition's value at that moment.
        return condition.getAsBoolean();
    }

    /** Whether the last run of the looper asked for a service or an activity not yet started. */
    private static boolean pending() {
        // Peeking leaves the intents queued, so the next pass's runStartedServices and
        // runActivities still handle them.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
                || (lastCreated != null && shadowOf(lastCreated).peekNextStartedActivityForResult() != null);
    }

    private static boolean runActivities() {
        List<IntentForResult> started = new ArrayList<>();
        if (lastCreated != null) {
            IntentForResult next;
            // the started activities are the instrumentation's, whichever activity's shadow reads them
            while ((next = shadowOf(lastCreated).getNextStartedActivityForResult()) != null) {
                // Each intent read is put first, so started holds them in the reverse of the order
                // the shadow hands them out.
                started.add(0, next);
            }
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        for (IntentForResult next : started) {
            // Each start pushes a new top, whose parent is whatever was on top just before it.
            startActivity(next.intent, next.requestCode);
        }
        boolean finished = false;
        // Walking from the top down keeps the lower indexes valid while finish removes entries.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(i);
                finished = true;
            }
        }
        // only the bottom of the stack is its task's root
        for (int i = 0; i < stack.size(); i++) {
            shadowOf(stack.get(i).controller.get()).setIsTaskRoot(i == 0);
        }
        // Either a start or a finish counts as work for waitFor.
        return !started.isEmpty() || finished;
    }

    private static void startActivity(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Implicit intents are resolved through the package manager. An intent that does not
        // resolve, or that resolves to another package (a browser or dialer, for example), is
        // recorded in external and not started.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            // A manifest class that cannot be loaded is a setup error and fails as
            // IllegalStateException.
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // With CLEAR_TOP, the lowest stack entry of the class is reused: it gets onNewIntent,
        // every screen above it finishes, and it is shown again without a new instance. For
        // example, Login, Dashboard, Alerts with CLEAR_TOP to Dashboard leaves Login, Dashboard.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (cls.isInstance(stack.get(i).controller.get())) {
                    // the screen on top pauses, then this one has the intent before the ones
                    // above it leave and show it
                    Screen screen = stack.get(i);
                    pause(stack.get(stack.size() - 1));
                    screen.controller.newIntent(intent);
                    // Counting down removes the top entry first, so the lower indexes stay in
                    // place. Finishing the entry just above i already resumes screen i; the show
                    // that follows then finds the flags set and makes no second call.
                    for (int j = stack.size() - 1; j > i; j--) {
                        finish(j);
                    }
                    show(screen);
                    return;
                }
            }
        }
        Activity parent = top();
        // setup takes the new activity through create, start and resume. Its request code and the
        // previous top are kept for delivering a result later.
        stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), parent, requestCode));
        lastCreated = top();
        if (parent != null) {
            // The previous top stops only after the new screen is up; a null parent means the
            // stack was empty.
            hide(stack.get(stack.size() - 2));
        }
    }

    private static void finish(int index) {
        Screen screen = stack.remove(index);
        hide(screen);
        Activity activity = screen.controller.get();
        screen.controller.destroy();
        // A result goes back only if the screen was started for one and its parent is not
        // finishing. The code and intent are whatever the activity set before it finished.
        if (screen.requestCode >= 0 && screen.parent != null && !screen.parent.isFinishing()) {
            shadowOf(screen.parent).callOnActivityResult(screen.requestCode, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
        // The screen below is resumed only when the removed entry was the top; removing a lower
        // entry leaves the top as it is.
        if (index == stack.size() && !stack.isEmpty()) {
            show(stack.get(stack.size() - 1));
        }
    }

    private static void pause(Screen screen) {
        // The flag makes pause idempotent, and hide likewise, so a screen is never paused or
        // stopped twice.
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
    }

    /** Pauses and stops a screen that another covers or that is leaving. */
    private static void hide(Screen screen) {
        pause(screen);
        if (!screen.stopped) {
            screen.controller.stop();
            screen.stopped = true;
        }
    }

    /** Brings a screen back to the front, unless it is finishing: Android resumes no such screen. */
    private static void show(Screen screen) {
        // A finishing screen stays paused and stopped; runActivities removes it on this pass or
        // the next.
        if (screen.controller.get().isFinishing()) {
            return;
        }
        if (screen.stopped) {
            // After a stop, restart runs onRestart and onStart before the resume below.
            screen.controller.restart();
            screen.stopped = false;
        }
        if (!screen.resumed) {
            screen.controller.resume().postResume();
            screen.resumed = true;
        }
    }

    private static boolean runStartedServices() {
        boolean ran = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Every queued start is handled, including starts queued by services created in this same
        // loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            // A service that stopped itself is destroyed and rebuilt, so its next start creates a
            // fresh instance.
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                try {
                    // create runs onCreate once per instance, and every start then goes through
                    // onStartCommand.
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            // Every command is given flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            ran = true;
        }
        return ran;
    }

    /**
     * Forgets the services and activities of the last test's application.
     */
    public static void reset() {
        // Only references are dropped, so the next test's application starts with an empty stack
        // and no known services.
        services.clear();
        stack.clear();
        lastCreated = null;
        external.clear();
    }

    /**
     * Draws the activity's window at 480x800 into a PNG.
     */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs fix the picture at 480 by 800, whatever the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing parent directories before the file is opened for writing.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it; waitFor itself carries on until
            // its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
