package com.dorvinia.backgrounderaser;

import android.app.Application;

/**
 * The manifest's Application: it builds the parts that the screens share.
 */
public class MainApplication extends Application {

    // billing (issue 5)

    // ads (issue 6)

    @Override
    public void onCreate() {
        super.onCreate();

        // billing (issue 5)

        // ads (issue 6)

        // screens (issue 8)
    }
}
