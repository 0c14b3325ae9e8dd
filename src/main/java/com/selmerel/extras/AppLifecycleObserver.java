/*
 * Opens TelaPublicidade when the app returns to the foreground, provided that screen is not
 * already visible and a network connection is active. A single instance keeps a flag that ON_STOP
 * sets and ON_START clears, so only the first start after a stop, or the first start ever, can
 * open it. The observer has to be added to a lifecycle owner for these handlers to run.
 */
package com.selmerel.extras;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.selmerel.telas.TelaPublicidade;

public class AppLifecycleObserver implements LifecycleObserver {

    /**
     * Starts true so that the very first ON_START also counts as a return from the background.
     */
    private boolean previouslyInBackground = true;
    private Context context;
    /**
     * Singleton that keeps the application context rather than the one passed in, so no Activity
     * is held.
     */
    private static AppLifecycleObserver mInstance;

    private AppLifecycleObserver(Context context) {
        this.context = context;
    }

    public static synchronized AppLifecycleObserver getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new AppLifecycleObserver(context.getApplicationContext());
        }

        return mInstance;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void ON_CREATE() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {

        if (this.previouslyInBackground) {
            boolean isVisible = TelaPublicidade.isActivityVisible();
            if (!isVisible) {
                // app moved to foreground
                if (Util.verifyConnection(context)) {
                    Intent mIntent = new Intent(context, TelaPublicidade.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);
                }
            }
        }

        // Cleared whether or not the screen was opened, so later starts without a stop do nothing.
        this.previouslyInBackground = false;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        // app moved to background
        this.previouslyInBackground = true;
    }

}
