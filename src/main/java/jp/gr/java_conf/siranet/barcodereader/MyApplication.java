/*
 * Stores the application context in a static field when the process starts.
 */
package jp.gr.java_conf.siranet.barcodereader;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context in appContext for the AppUtils history methods.
 */
public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext stays null until onCreate has run; the tests check that it then holds the
        // application itself.
        appContext = getApplicationContext();
    }
}
