// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.Observer;

public interface SettingsServiceObserver {
    /** observes changes of the "push to this device when signed in on several" setting */
    void observeMultiportPushConfigNotify(Observer<Boolean> observer, boolean register);
}
