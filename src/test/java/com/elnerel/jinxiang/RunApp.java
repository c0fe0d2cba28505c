/*
 * Follows the chain of started activities from the launcher intent for at most five screens, as a
 * printout rather than a check. Each screen is built from the intent the previous one started,
 * with its Class resolved by name, so the walk stops early when a screen starts nothing. settle
 * runs before and after printing so that timers and replies can land. Backend.stop runs in finally
 * even if building a screen throws.
 */
package com.elnerel.jinxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Backend;

/**
 * The run command: starts the backend stand-in, then the manifest's launcher activity as the
 * device would, and prints each screen it reaches with its visible texts and list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        Backend.start();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.elnerel.jinxiang", "com.elnerel.jinxiang.common.ui.StartActivity");
            // The cap of five screens ends the walk even if screens keep starting further
            // activities.
            for (int screen = 0; screen < 5 && intent != null; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle();
                print(activity);
                // The second settle lets delayed work, such as the splash timer, fire and start
                // the next activity before getNextStartedActivity is read.
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            Backend.stop();
        }
    }

    /** Lets the splash timer, the network replies and the UI updates run. */
    static void settle() throws InterruptedException {
        // Twenty rounds of 200 ms looper time, each followed by a 50 ms real sleep. That gives 4
        // seconds of simulated time and about 1 second of wall time, so work posted from other
        // threads can reach the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        walk(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Appends the text of every visible non-empty TextView under view, skipping invisible
     * subtrees. It checks each view's own visibility rather than isShown, because rows built by
     * getView are not attached and would fail isShown.
     */
    static void texts(View view, StringBuilder into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.append(" ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * Prints each shown non-empty TextView on its own line. An AdapterView that has an adapter is
     * summarized instead by its row count and the texts of at most its first 10 rows, and its
     * attached children are not walked.
     */
    static void walk(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + "[list: " + list.getAdapter().getCount() + " rows]");
            for (int i = 0; i < Math.min(10, list.getAdapter().getCount()); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getAdapter().getView(i, null, list), row);
                System.out.println(indent + "  row " + i + ":" + row);
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
