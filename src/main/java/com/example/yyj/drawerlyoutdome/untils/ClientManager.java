/*
 * Keeps one BluetoothClient for the process, created on the first request and handed to every
 * later caller.
 */
package com.example.yyj.drawerlyoutdome.untils;

import android.content.Context;

import com.example.yyj.drawerlyoutdome.ble.GuoSimApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 全局唯一的蓝牙客户端
 */
public class ClientManager {
    private static BluetoothClient mClient;

    /**
     * Uses the application set up by GuoSimApplication when no client exists yet.
     */
    public static BluetoothClient getClient() {
        return getClient(GuoSimApplication.getInstance());
    }

    public static synchronized BluetoothClient getClient(Context context) {
        if (mClient == null) {
            // The application context is used so the shared client holds no Activity, and
            // synchronized stops two first callers from both creating a client.
            mClient = new BluetoothClient(context.getApplicationContext());
        }
        return mClient;
    }
}
