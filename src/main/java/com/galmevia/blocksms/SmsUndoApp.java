package com.galmevia.blocksms;

import android.content.Intent;

import org.holoeverywhere.app.Application;

public class SmsUndoApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so PreferenceHelper
        // is ready for them.
        PreferenceHelper.init(this);
        // Started, not only bound by the screens, so that outgoing SMS are watched with no screen open.
        startService(new Intent(this, SmsObserverService.class));
    }
}
