/*
 * Keeps the app's activities on a stack behind one instance, which is created on first use.
 * Activities add themselves in onCreate. finishActivity pops the most recently added one, and
 * AppExit pops and finishes every one that remains.
 */
package com.belroro.huiben.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Stack of the app's activities.
 */
public class AppManager {
    private static AppManager sInstance;
    /**
     * The newest activity is at the top, so pop returns the last one added.
     */
    private Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the last added activity.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // Does nothing on an empty stack.
            activityStack.pop().finish();
        }
    }

    /**
     * Exits the app by finishing every activity.
     */
    public void AppExit(Context context) {
        // Finishes from the newest down to the oldest, leaving the stack empty.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /**
     * Pixel width of the current display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
