package com.bratetix.cpm.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bratetix.cpm.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in (the phone's activity manager under Robolectric): starts the launcher activity of
 * the manifest, creates each activity the app asks for, finishes them, hands results back to the
 * activity that asked, and lets the main looper and the app's background work run.
 */
public final class Host {

    private static BackendServer backend;

    private final List<Started> stack = new ArrayList<>();

    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean stopped;

        Started(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** The backend stand-in, started once per class loader on a free local port. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        return backend;
    }

    private static final class Asked {
        final Activity from;
        final Intent intent;
        final int requestCode;

        Asked(Activity from, Intent intent, int requestCode) {
            this.from = from;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Asked> asked = new ArrayList<>();

    /** The last request the app made of another app (a gallery, a crop screen, a system dialog), or null. */
    public Intent askedOfAnotherApp() {
        return asked.isEmpty() ? null : asked.get(asked.size() - 1).intent;
    }

    /** That other app's answer, handed back to the activity that asked, as the phone does. */
    public void answer(int resultCode, Intent data) {
        Asked request = asked.remove(asked.size() - 1);
        if (request.requestCode >= 0) {
            shadowOf(request.from).receiveResult(request.intent, resultCode, data);
        }
        settle();
    }

    /** Starts the app as the launcher does, then runs it until it settles. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The activities alive, from the first started to the top. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Started s : stack) {
            list.add(s.controller.get());
        }
        return list;
    }

    /** Runs the app's clock forward by millis, a tenth of a second at a time. */
    public void advance(long millis) {
        for (long left = millis; left > 0; left -= 100) {
            ShadowLooper.idleMainLooper(Math.min(100, left), java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /** Runs the main looper and the app's background work until the condition holds (10 s at most). */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not reach the awaited state");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper, starts and finishes activities as asked, until nothing changes. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Activity top = top();
            ShadowActivity.IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                start(next.intent, next.requestCode);
                changed = true;
            }
            if (top != null && answerPermissionRequest(top)) {
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
        }
    }

    private final java.util.Set<Object> answeredPermissionRequests =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** The phone's permission dialog, where the user allows what the app asks for. */
    private boolean answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answeredPermissionRequests.add(request)) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return true;
    }

    /** The phone turns: the top activity is made anew from the state it saved. */
    public void recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
    }

    /** The back key, as the phone gives it to the top activity. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    private void start(Intent intent, int requestCode) {
        try {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.get().finish();
                    finish(stack.size() - 1);
                }
            }
            android.content.pm.ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (intent.getComponent() == null && resolved == null) {
                // another app's screen (gallery, crop, system dialog): it answers through answer()
                asked.add(new Asked(top(), intent, requestCode));
                return;
            }
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : resolved.activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            for (int i = 0; i < stack.size(); i++) {
                // a singleTask activity comes back to the top with the new intent
                if (stack.get(i).controller.get().getClass() == type && isSingleTask(type)) {
                    while (stack.size() > i + 1) {
                        stack.get(stack.size() - 1).controller.get().finish();
                        finish(stack.size() - 1);
                    }
                    stack.get(i).controller.newIntent(intent);
                    return;
                }
            }
            Activity below = top();
            if (below != null) {
                stack.get(stack.size() - 1).controller.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // an activity under a translucent one stays visible: paused, not stopped
            if (below != null && !isTranslucent(controller.get())) {
                stack.get(stack.size() - 1).controller.stop();
                stack.get(stack.size() - 1).stopped = true;
            }
            stack.add(new Started(controller, intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isTranslucent(Activity activity) {
        android.content.res.TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    private static boolean isSingleTask(Class<? extends Activity> type) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(RuntimeEnvironment.getApplication(), type), 0)
                    .launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void finish(int index) {
        Started done = stack.remove(index);
        if (done.stopped) {
            done.controller.destroy();
            return;
        }
        done.controller.pause();
        if (!stack.isEmpty()) {
            Started below = stack.get(stack.size() - 1);
            if (done.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(done.controller.get());
                shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (below.stopped) {
                below.controller.restart().start();
            }
            below.controller.resume();
            below.stopped = false;
        }
        done.controller.stop().destroy();
    }

    /** Draws the top activity's window into a PNG file, as a screenshot of the phone would show it. */
    public static void screenshot(Activity activity, File file) {
        View decor = activity.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
