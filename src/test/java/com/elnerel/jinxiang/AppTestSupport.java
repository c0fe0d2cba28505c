package com.elnerel.jinxiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elnerel.jinxiang.login.bean.UserInfo;
import com.elnerel.jinxiang.user.sqlite.dao.UserInfoDao;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

/** Helpers for the tests: wait for replies and started screens, log a user in. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper (timers, network replies) until done holds, for up to 15 seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until the backend has had no open request for half a second, so that
     * every reply a screen asked for has arrived (for up to 15 seconds).
     */
    static void settle() throws InterruptedException {
        long since = System.currentTimeMillis();
        waitFor(() -> Backend.quietSince(since, 500));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, without running the main looper, until a reply is posted to it behind what it holds
     * now, so that the reply waits in the looper's queue (for up to 15 seconds).
     */
    static void replyQueued() throws InterruptedException {
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int held = queue.internalGetSize();
        long end = System.currentTimeMillis() + 15000;
        while (queue.internalGetSize() == held && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper one task at a time until done holds, so that nothing queued after that
     * point runs (for up to 15 seconds).
     */
    static void stepUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    /** Runs the main looper until the activity starts another one, and returns that intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next activity the application was asked to start, after letting the looper run. */
    static Intent nextStarted() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Stores a logged-in user the way the login screen does. */
    static void logIn(Context context, String id, String token) {
        UserInfo user = new UserInfo();
        user.setId(id);
        user.setToken(token);
        UserInfoDao dao = new UserInfoDao(context);
        dao.open();
        dao.saveUserInfo(user);
        dao.close();
    }
}
