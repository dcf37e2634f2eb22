package com.dorvanex.intadownload.intadownload3_app;

import android.app.Application;

/**
 * The application class named in the manifest; it hands its context to code that takes none.
 */
public class intadownload3_MyApplication extends Application {
    private static intadownload3_MyApplication intadownload3_instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process starts. getInstance returns null until then.
        intadownload3_instance = this;
    }

    public static intadownload3_MyApplication getInstance() {
        return intadownload3_instance;
    }
}
