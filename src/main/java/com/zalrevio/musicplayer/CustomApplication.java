package com.zalrevio.musicplayer;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the classes that have none of their own. It is set before any
 * activity, service or receiver runs and never cleared.
 */
public class CustomApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
