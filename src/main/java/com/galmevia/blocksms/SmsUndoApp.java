package com.galmevia.blocksms;

import org.holoeverywhere.app.Application;

public class SmsUndoApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so PreferenceHelper
        // is ready for them.
        PreferenceHelper.init(this);
    }
}
