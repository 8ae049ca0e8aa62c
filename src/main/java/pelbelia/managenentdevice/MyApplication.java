/*
 * Application subclass that adds nothing beyond the framework's own startup.
 */
package pelbelia.managenentdevice;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
