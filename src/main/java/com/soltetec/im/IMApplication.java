package com.soltetec.im;

import android.app.Application;

public class IMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
    }
}
