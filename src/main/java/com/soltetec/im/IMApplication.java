/*
 * Process start hook that fills DemoCache's context before SessionHelper.init runs, so the context
 * is available from then on.
 */
package com.soltetec.im;

import android.app.Application;

import com.soltetec.im.session.SessionHelper;

public class IMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        SessionHelper.init();
    }
}
