package com.dorvinia.backgrounderaser;

import android.app.Application;

/**
 * The manifest's Application: it builds the parts that the screens share.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
