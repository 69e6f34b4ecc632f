/*
 * Maps the active Android connection to one of these ranked constants: no connection, mobile by
 * generation, Wi-Fi or Ethernet. getNetworkType reads the active network once per call, and mobile
 * connections go through mobileType by radio subtype.
 */
package com.netease.nrtc.utility.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型：值越大网络越好
 */
public final class NetworkUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_5G = 4;
    /**
     * Wi-Fi and Ethernet sit well above the mobile values, so a plain numeric comparison ranks
     * them above every mobile type.
     */
    public static final int TYPE_WIFI = 10;
    public static final int TYPE_ETHERNET = 20;

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, as do transport types other
        // than the three handled below.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return TYPE_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return TYPE_NONE;
        }
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            // Any subtype not listed above, including unknown ones and the common 3G radios, is
            // treated as 3G.
            default:
                return TYPE_3G;
        }
    }
}
