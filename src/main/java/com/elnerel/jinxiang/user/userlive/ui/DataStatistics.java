/*
 * Runs a repeating daemon Timer that calls the listener once per interval. start and stop are
 * synchronized on the instance and share the timer field, so a second start replaces the running
 * timer instead of adding another. The listener runs on the timer's own thread, not the main
 * thread.
 */
package com.elnerel.jinxiang.user.userlive.ui;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its report listener every interval (milliseconds) between start and stop, for the live
 * screen's statistics.
 */
public class DataStatistics {

    public interface ReportListener {
        void onInfoReport();
    }

    private final long interval;
    private ReportListener reportListener;
    /**
     * Holds the running timer, or null when stopped; it is read and written only inside the
     * synchronized methods.
     */
    private Timer timer;

    public DataStatistics(long interval) {
        this.interval = interval;
    }

    public void setReportListener(ReportListener listener) {
        reportListener = listener;
    }

    public synchronized void start() {
        // Cancels any earlier timer first, so calling start twice still leaves exactly one timer.
        stop();
        // A daemon thread does not keep the JVM alive by itself.
        timer = new Timer("DataStatistics", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The listener field is read on every tick, so a listener set or replaced after
                // start takes effect on the next tick.
                if (reportListener != null) {
                    reportListener.onInfoReport();
                }
            }
        }, interval, interval);
    }

    public synchronized void stop() {
        if (timer != null) {
            // cancel stops any further runs, but a report already running is allowed to finish.
            timer.cancel();
            timer = null;
        }
    }
}
