package com.fentevo.watermelonecore.base.supportclasses;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class Connectivity {

    /**
     * The device's Wi-Fi IPv4 address, "0.0.0.0" when it has none. Safe on any thread.
     */
    public static String getWifiIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        return Formatter.formatIpAddress(ip);
    }
}
