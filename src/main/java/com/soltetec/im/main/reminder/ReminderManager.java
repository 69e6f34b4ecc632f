/*
 * Keeps a single process-wide instance that stores the latest unread count for the profile tab.
 */
package com.soltetec.im.main.reminder;

/**
 * “我的”页签的未读提醒数
 */
public class ReminderManager {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ReminderManager instance = new ReminderManager();

    private int profileUnreadNum;

    public static ReminderManager getInstance() {
        return instance;
    }

    public void updateProfielUnreadNum(int unreadNum) {
        profileUnreadNum = unreadNum;
    }
}
