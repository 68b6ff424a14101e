/*
 * Shows and switches Wi-Fi through the system WifiManager.
 */
package com.renlatro.view;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;

/**
 * Wi-Fi tile.
 */
public class WifiActionView extends StateActionView {

    private WifiManager wifiManager;

    public WifiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The manager is taken from the application context so the service does not hold on to
        // this view's context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    boolean isOn() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    void setOn(boolean on) {
        wifiManager.setWifiEnabled(on);
    }
}
