/*
 * Application object that publishes itself through a static getter and sets up the shared image
 * loader with default settings at start. It also builds one analytics tracker the first time one
 * is asked for.
 */
package com.elnerel.jinxiang.common.app;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the image loader, holds the analytics tracker and the activities of
 * the blue-box application steps.
 */
public class JXApplication extends Application {

    private static JXApplication instance;
    /**
     * This class only ever adds to this list.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Tracker tracker;

    public static JXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate; getInstance returns null until this runs.
        instance = this;
        // ImageLoader.getInstance() is used across the app to display images, and the library
        // needs this init before any display call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Synchronized, so two threads asking at the same time share one tracker instead of each
     * creating one.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        }
        return tracker;
    }
}
