/*
 * Stateless display helpers turn second-based timestamps into relative-age labels or dates,
 * convert between dp and pixels, measure and format distances, and register broadcast receivers
 * across Android versions. Only the click debounce keeps state: a static last-click time shared by
 * every caller. GetDistance returns whole metres, the unit FormatDistance expects.
 */
package com.soltetec.im.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FunUtils {
    /**
     * Starts at zero, so the first call is never fast.
     */
    private static long lastClickTime;
    private static final double EARTH_RADIUS = 6378.137;

    public static String getDateSub(String strdate) {
        String cha = "";
        Date now = new Date(System.currentTimeMillis());
        Date date = new Date();
        // Input is epoch seconds; a non-numeric string throws a NumberFormatException that is not
        // caught here.
        date.setTime(Long.parseLong(strdate) * 1000);
        long diff = now.getTime() - date.getTime(); // 差值单位为毫秒
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = diff / (1000 * 60 * 60);
        // Minutes are only the remainder within the hour: a 90 min gap gives hours 1, so the hour
        // label wins.
        long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);

        if (hours < 1) { //不足1小时
            if (minutes == 0) {
                cha = "刚刚";
            } else
                cha = minutes + "m前";
        } else if (hours < 24) { //不足一天
            cha = hours + "h前";
        } else {
            // Units truncate, so 47 hours gives 1 day.
            cha = days + "d前";
        }
        return cha;
    }

    public static String formatDate(String strdate) {
        String cha = "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date();
            // Parse failures are caught and leave the empty string; the output uses the default
            // time zone.
            date.setTime(Long.parseLong(strdate) * 1000);
            cha = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cha;
    }

    /**
     * 是否是快速点击
     */
    public static boolean isFastDoubleClick() {
        boolean isFast = false;
        long curTime = Calendar.getInstance().getTimeInMillis();
        long timeD = curTime - lastClickTime;
        // lastClickTime advances only on an accepted click, so a burst of taps is measured from
        // its first tap.
        if (0 < timeD && timeD < 800) {
            isFast = true;
        } else {
            lastClickTime = curTime;
        }

        return isFast;

    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round gives tenths of a metre as a long, and dividing by int 10 truncates: 1.23456
        // km gives 12346, then 1234 m.
        s = Math.round(s * 10000) / 10;
        return s;
    }

    /**
     * Registers the app's own receiver as not exported: from target SDK 34 on, Android 14 refuses one that
     * doesn't say whether it is exported.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED exists only from API 33.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * <p>
     * dp:dp的意思是设备独立像素（device independent pixels）
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values: density 2.0 and 10.3 dp give 21.1, which is cast to
        // 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static String FormatDistance(double distance) {
        String showdistance = "";
        // Under 1000 shows truncated metres; below 10000 shows km with two decimals (1234 gives
        // 1.23km); anything larger shows one decimal.
        if (distance < 1000) {
            showdistance = (int) distance + "m";
        } else {
            if (distance >= 1000 && distance < 10000) {
                showdistance = String.format("%.2f", distance / 1000) + "km";
            } else {
                showdistance = String.format("%.1f", distance / 1000) + "km";
            }
        }
        return showdistance;
    }
}
