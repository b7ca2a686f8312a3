package com.brirelin.ecotm.utils;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * Classe qui dit si le type de réseau actif est assez rapide pour dialoguer avec le serveur
 */
public class Connectivity {

    /**
     * Wi-Fi and Ethernet are fast; a mobile network is fast from 3G on (EDGE, GPRS, CDMA 1xRTT,
     * iDEN and unknown subtypes are not).
     */
    public static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return false;
                // Every mobile subtype not listed counts as fast, including newer ones such as
                // LTE.
                default:
                    return true;
            }
        }
        // Any other network type, such as Bluetooth, VPN or WiMAX, counts as slow.
        return false;
    }
}
