package com.zc.szoomclass.tools;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zc.kmkit.R;
import com.zc.szoomclass.testsupport.TestSession;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Small view helpers of the tools, recording, memo and audio tests. */
public final class Ui {
    private Ui() {
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Starts the activity with the intent (created, started, resumed, visible); closeAll ends it. */
    public static <T extends Activity> T open(Class<T> cls, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Destroys what open started, so the video screens' progress timers stop. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed posts run (timers of dialogs, page loads). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Measures and lays out the activity's window at a tablet's size. */
    public static void layout(Activity a) {
        TestSession.layout(a.getWindow().getDecorView());
    }

    /** The row view at position, after laying out the list's window. */
    public static View row(Activity a, RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(a);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, vh);
        return vh.itemView;
    }

    /** Forgets the activities started so far (the queue is shared by the whole app). */
    public static void forgetStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop
        }
        while (shadowOf(a).getNextStartedActivityForResult() != null) {
            // drop
        }
    }


    /** Waits for the activity started for a result for cls, skipping others (permission prompts). */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> cls) {
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] found = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        TestSession.idleUntil(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult i;
            while (found[0] == null && (i = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    public static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    /** The kit's CustomDialog now showing message, or null. */
    public static Dialog customDialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.km_custom_dialog_message) != null
                    && message.equals(text(d.getWindow().getDecorView(), R.id.km_custom_dialog_message))) {
                return d;
            }
        }
        return null;
    }

    /** Waits until a CustomDialog shows message; returns it. */
    public static Dialog waitCustomDialog(String message) {
        TestSession.idleUntil(() -> customDialog(message) != null, 20000);
        return customDialog(message);
    }

    /** Taps the dialog's positive button. */
    public static void tapPositive(Dialog d) {
        d.findViewById(R.id.km_custom_dialog_positive_btn).performClick();
        idle();
    }
}
