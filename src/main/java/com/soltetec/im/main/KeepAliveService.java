/*
 * Runs a service that puts itself in the foreground with an ongoing notification as soon as it is
 * created, so the process keeps foreground priority while the service runs. onCreate gets the
 * notification manager, registers a high-importance channel on API 26 and above, then builds the
 * notification through getNotification and hands it to startForeground. Tapping the notification
 * brings up MainActivity.
 */
package com.soltetec.im.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.soltetec.im.R;
import com.soltetec.im.main.activity.MainActivity;

public class KeepAliveService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service can only be started.
        return null;
    }

//创建API26+Notification频道id
    private String notificationId = "serviceid";
//创建API26+Notification频道名称
    private String notificationName = "servicename";

    private NotificationManager notificationManager;

    //创建服务
    @Override
    public void onCreate() {
        super.onCreate();
        // The channel has to be registered before startForeground runs, because on API 26+ a
        // foreground notification needs a channel that already exists.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //API 26 及以上需要通知频道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // The id 1 identifies this notification; startForeground does not accept an id of 0.
        startForeground(1, getNotification());
    }

    //构建前台服务通知
    private Notification getNotification() {
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top instead of stacking a second
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is needed on Android 12 and later, which reject a PendingIntent that
        // states no mutability; FLAG_UPDATE_CURRENT updates a matching existing PendingIntent
        // rather than keeping the old one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo)
                //标题
                .setContentTitle(getString(R.string.app_name))
                //内容
                .setContentText("欢迎使用")
                .setContentIntent(pendingIntent);
        //API 26 及以上需要通知频道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must equal the id registered in onCreate, or the notification would point at a
            // channel that does not exist.
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }
}
