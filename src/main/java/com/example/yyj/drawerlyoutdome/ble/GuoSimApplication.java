/*
 * Sets up process-wide state when the app starts: it stores itself in a static instance, binds the
 * Bluetooth library's context to the application, and creates one shared Volley request queue.
 * getInstance and getRequestQueue return null until onCreate has run.
 */
package com.example.yyj.drawerlyoutdome.ble;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.inuker.bluetooth.library.BluetoothContext;

import network.MyApplication;

public class GuoSimApplication extends MyApplication {


    private Context context;

    private static final String TAG = GuoSimApplication.class.getSimpleName();
    public static Application getInstance() {
        return instance;
    }

    private static GuoSimApplication instance;

    private static RequestQueue mQueue;

    public static RequestQueue getRequestQueue() {
        return mQueue;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        instance=this;

        // Runs before any BleMethod is built, so BleMethod's non-null check on getInstance implies
        // the Bluetooth library already has its context.
        BluetoothContext.set(this);

        mQueue = Volley.newRequestQueue(this);


    }
}
