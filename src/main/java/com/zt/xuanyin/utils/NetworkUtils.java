/*
 * Maps the active network to a small integer code, using only ConnectivityManager's network info
 * and its mobile subtype.
 */
package com.zt.xuanyin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * 获取网络类型: 0 未知或无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        // Without the network-state permission it answers 0 and does not query at all; the test
        // expects 0 on wifi before that permission is granted.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        ConnectivityManager conm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Ethernet, Bluetooth and every other non-wifi, non-mobile type also give 0.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // Any mobile subtype not listed above, unknown ones included, counts as 3G; for
            // example UMTS or HSPA give 3.
            default:
                return 3;
        }
    }
}
