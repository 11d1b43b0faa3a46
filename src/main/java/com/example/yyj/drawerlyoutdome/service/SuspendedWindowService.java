/*
 * Background service behind a one-tap unlock from a home-screen widget. Each start command checks
 * a stored Bluetooth flag and the adapter, then asks OpenLockManage to scan, while the text on
 * NewAppWidget shows progress. OpenLockManage calls back through OpenLockCallBackMethod: getMac
 * looks up the device's key and type in the local database and starts the unlock, progress values
 * update the percentage, and openLockState shows the outcome. The shared opentag flag is cleared
 * when a scan starts and set again by updata, so a second start during a scan opens MainActivity
 * instead of scanning again.
 */
package com.example.yyj.drawerlyoutdome.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.yyj.drawerlyoutdome.MainActivity;
import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.sqlite.DbMethod;
import com.example.yyj.drawerlyoutdome.untils.ClientManager;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.untils.MyToast;
import com.example.yyj.drawerlyoutdome.view.OpenLockManage;
import com.example.yyj.drawerlyoutdome.view.viewinterface.OpenLockCallBackMethod;
import com.example.yyj.drawerlyoutdome.widget.NewAppWidget;

/**
 * 桌面悬浮窗口
 */

public class SuspendedWindowService extends Service implements OpenLockCallBackMethod {

    private static final String TAG = "SuspendedWindow";
    private AppWidgetManager appWidgetManager;
    private RemoteViews rv;
    private ComponentName componentName;
    private Intent intentActivity;
    private OpenLockManage openLockManage;
    /**
     * True while a new scan may start.
     */
    private boolean opentag = true;
    private DbMethod dbMethod;
    /**
     * Lower bound for shown progress; from its start value of 0, any value from 1 to 99 is
     * displayed.
     */
    private int schedule = 0;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplication();
        openLockManage = new OpenLockManage(context, this);
        // Local database used by getMac to find a lock's key and type.
        dbMethod = DbMethod.getIstance(context, "sqlitedata", 1);
        opentag = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand:服务启动 ");
        if (openLockManage != null && opentag) {
            // The preference is stored as text, so a missing value or anything other than "true"
            // (case ignored) stops the scan.
            String s = MySharedPreferences.getValue(context, "variable", "BLUETOOTH");
            if (s != null && Boolean.parseBoolean(s)) {
                if (ClientManager.getClient().isBluetoothOpened()) {
                    // From here until updata runs, further starts take the else branch and open
                    // MainActivity.
                    openLockManage.scannStart();
                    opentag = false;
                } else {
                    MyToast.showToast(context, "请打开蓝牙");
                    // updata also sets opentag back to true, so the next tap tries again.
                    updata("请打开蓝牙");
                }
            } else {
                MyToast.showToast(context, "没有蓝牙权限或者定位权限，请到设置界面赋予权限");
            }
        } else {
            MyToast.showToast(context, "正在开锁请等待开锁完成");
            // Reached while a scan is running or when OpenLockManage was not created; a service
            // needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            intentActivity = new Intent(context, MainActivity.class);
            // 从服务启动界面需要新任务栈
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentActivity);
        }
        // Runs after every branch, so the widget can read 1% even when no scan began; an updata
        // thread started just before still resets the text 1.5 s later.
        widget("1%");
        // START_STICKY asks the system to recreate the service after it is killed; the intent,
        // possibly null then, is never read.
        return START_STICKY;
    }

    /**
     * 在桌面显示
     */
    private void widget(String text) {
        // The views, manager and component are built once and reused; each call changes only the
        // text and pushes it to every NewAppWidget instance.
        if (rv == null) {
            rv = new RemoteViews(getPackageName(), R.layout.widgetwindos);
        }
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context);
        }
        if (componentName == null) {
            componentName = new ComponentName(context, NewAppWidget.class);
        }
        rv.setTextViewText(R.id.textView, text);
        appWidgetManager.updateAppWidget(componentName, rv);
    }

    /**
     * 通知正在开锁
     *
     * @param tag 开锁或者下载
     */
    public void updata(final String tag) {
        opentag = true;
        // A worker thread keeps the 1500 ms pause off the caller; the result text shows for that
        // long, then the widget returns to 点击开锁.
        new Thread() {
            @Override
            public void run() {
                widget(tag);
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                widget("点击开锁");
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: 服务被关闭");
        widget("点击开锁");
        if (rv != null) {
        }
    }

    @Override
    public void openLockState(int code) {
        // Only codes 0, 4 and 5 reach updata; any other code leaves the widget text and opentag
        // unchanged.
        switch (code) {
            case 0:
                updata("开锁成功");
                break;
            case 4:
                updata("开锁失败");
                break;
            case 5:
                updata("没有找到设备");
                break;
            default:
                break;
        }
    }

    @Override
    public void openLockScheule(int s) {
        // Values from 1 to 99 above schedule show as a percentage, for example 42 gives 开锁:42%;
        // exactly 100 shows success, and anything else is ignored.
        if (schedule < s && s < 100) {
            widget("开锁:" + s + "%");
        } else if (s == 100) {
            widget("开锁成功");
        }
    }

    @Override
    public void getMac(String mac, String DeviceId) {
        if (openLockManage != null) {
            // If selectData returns null for this DeviceId, no unlock is attempted.
            DivceInformation divceInformation = dbMethod.selectData(DeviceId);
            if (divceInformation != null) {
                openLockManage.openLock(mac, divceInformation.getKey(), divceInformation.getDevicetype());
            }
        }
    }

    @Override
    public void getElectricity(String electricity) {
        String s = MySharedPreferences.getValue(context, "variable", "lowbattery");
        boolean showElectricity = false;
        if (s != null) {
            if (Boolean.parseBoolean(s)) {
                showElectricity = true;
            }
        }
        if (electricity != null && showElectricity) {
            if (electricity.startsWith("0")) {
                electricity = electricity.substring(1);
            }
            // The hex reading is scaled so 510 maps to 100%: for "0FF", the leading 0 is stripped,
            // 255 × 100 / 510 gives 50%, and integer division truncates any remainder. A non-hex
            // string throws NumberFormatException here.
            MyToast.showToast(context, "电量剩余:" + Integer.parseInt(electricity, 16) * 100 / 510 + "%");
        } else {
            // With the preference off or no reading, a plain success toast is shown instead.
            MyToast.showToast(context, "开锁成功");
        }
    }
}
