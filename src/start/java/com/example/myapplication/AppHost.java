/*
 * Drives the app under Robolectric as a device would. stack holds one controller per live
 * activity, front first. Every user action ends in settle, which advances the main looper three
 * seconds and then loops until nothing changes. Each pass starts any activity the app requested
 * and destroys any activity that is finishing. find and describe walk the view tree of the showing
 * dialog, or else of the front activity, to press views and to render the screen as text.
 */
package com.example.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Does the device's part for the app under Robolectric and no more: starts the launcher activity
 * and every activity the app asks for, runs the main looper's clock, destroys finished activities,
 * and lets a user read the screen and press, type and go back.
 */
public class AppHost {
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last toast already printed, so screen reports each toast only once.
     */
    private Toast shownToast;

    /** Starts the launcher activity, as a launcher would; settle lets its clock run. */
    public AppHost launch() {
        // Needs a launcher activity in the manifest; without one the intent is null and start
        // throws NullPointerException.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return this;
    }

    public boolean closed() {
        // The app counts as closed when no activity is left, or when it killed its own process
        // through Process.killProcess, which Robolectric records instead of performing.
        return stack.isEmpty() || ShadowProcess.wasKilled(Process.myPid());
    }

    public Activity foreground() {
        return stack.isEmpty() ? null : stack.getFirst().get();
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        // Robolectric keeps the latest dialog even after dismissal, so that dialog counts only
        // while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the view whose id name, text or hint is name: in the dialog in front, else on the screen. */
    public AppHost click(String name) {
        // find throws IllegalArgumentException when nothing matches; then no click happens and
        // settle is skipped.
        find(name).performClick();
        settle();
        return this;
    }

    /**
     * Sets the text on the matched view directly, with no key events; the view must be a TextView
     * or the cast throws.
     */
    public AppHost type(String name, String text) {
        ((TextView) find(name)).setText(text);
        settle();
        return this;
    }

    public AppHost back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            foreground().onBackPressed();
        }
        settle();
        return this;
    }

    /** Lets the main looper's clock run, starting and finishing activities as the app asks. */
    public AppHost settle() {
        // Advancing three seconds is enough to fire the splash screen's two-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (!stack.isEmpty()) {
                    // The old front is paused and stopped but not destroyed, so back can return to
                    // it.
                    stack.getFirst().pause().stop();
                }
                start(next);
                changed = true;
            }
            for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> controller = it.next();
                // A finishing front is paused and stopped before destroy; an activity behind it is
                // already stopped and goes straight to destroy.
                if (controller.get().isFinishing()) {
                    boolean front = controller == stack.getFirst();
                    (front ? controller.pause().stop() : controller).destroy();
                    it.remove();
                    if (front && !stack.isEmpty()) {
                        stack.getFirst().restart().resume();
                    }
                    changed = true;
                    // The iterator is dropped after a removal because the stack changed; changed
                    // makes the outer loop scan again.
                    break;
                }
            }
            // Runs whatever the lifecycle calls posted for now without moving the clock; delayed
            // messages wait for the next settle.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    /** The screen in front: its activity, the visible texts and [buttons], the dialog and a new toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        if (closed()) {
            out.append("(the app is closed)\n");
        } else {
            out.append("== ").append(foreground().getClass().getSimpleName()).append(" ==\n");
            describe(foreground().getWindow().getDecorView(), out);
            if (dialog() != null) {
                out.append("-- dialog --\n");
                describe(dialog().getWindow().getDecorView(), out);
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        // An identity comparison, so a new toast with the same text still prints.
        if (toast != null && toast != shownToast) {
            shownToast = toast;
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void start(Intent intent) {
        try {
            // Only explicit intents work: an implicit intent has no component, so this line throws
            // NullPointerException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the new activity is
            // fully in front once it is pushed.
            stack.addFirst(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private View find(String name) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : foreground().getWindow().getDecorView();
        // getIdentifier gives 0 for an unknown name, and the id test is then skipped so only text
        // and hint can match.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View view : views(root, new ArrayList<View>())) {
            boolean named = id != 0 && view.getId() == id;
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Text and hint match ignoring case; for example, "login" matches a view whose
                // text is "Login".
                named |= name.equalsIgnoreCase(text.getText().toString()) || text.getHint() != null && name.equalsIgnoreCase(text.getHint().toString());
            }
            // Hidden views are passed over, and the first visible match in pre-order (parent
            // before children) wins.
            if (named && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("nothing named " + name + " on the screen");
    }

    private static List<View> views(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private void describe(View root, StringBuilder out) {
        for (View view : views(root, new ArrayList<View>())) {
            if (!(view instanceof TextView) || !view.isShown()) {
                continue;
            }
            TextView text = (TextView) view;
            // An id name is shown only for ids whose top byte is the app package's 0x7f. For
            // example, 0x7f0a0012 >>> 24 is 0x7f and gets its name, while android ids (0x01…) and
            // generated ids (top byte 0) get none.
            String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(view.getId()) + ": " : "";
            // Button is tested first because it is also a TextView, and an empty label still
            // prints as [].
            if (view instanceof Button) {
                out.append('[').append(text.getText()).append("]\n");
            } else if (view instanceof EditText) {
                out.append(id).append('{').append(text.getText()).append("} ").append(text.getHint() == null ? "" : "(" + text.getHint() + ")").append('\n');
            } else if (text.length() > 0) {
                out.append(id).append(text.getText()).append('\n');
            }
        }
    }
}
