/*
 * Home-screen widget provider. Each update labels the widget's text view and makes a tap on it
 * start SuspendedWindowService through a PendingIntent. Adding the first widget stores "true"
 * under "widgetstate" in the "variable" preferences. Removing the last stores "false" and stops
 * that service. The remaining callbacks call super and log.
 */
package com.example.yyj.drawerlyoutdome.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.yyj.drawerlyoutdome.R;
import com.example.yyj.drawerlyoutdome.service.SuspendedWindowService;
import com.example.yyj.drawerlyoutdome.untils.MySharedPreferences;
import com.example.yyj.drawerlyoutdome.untils.MyToast;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    private static final String TAG = "NewAppWidget";

    /**
     * These are cached per provider instance and created lazily on first use.
     */
    private Intent intent;
    private RemoteViews view;
    private PendingIntent pendingIntent;
    private ComponentName componentName;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.i(TAG, "onUpdate:执行刷新");
        // There may be multiple widgets active, so update all of them
        if (intent==null)
            intent=new Intent(context, SuspendedWindowService.class);
        if (view==null)
            view=new RemoteViews(context.getPackageName(),R.layout.widgetwindos);
        if (pendingIntent==null)
            pendingIntent=PendingIntent.getService(context,0,intent,0);
        if (componentName==null)
            componentName=new ComponentName(context, NewAppWidget.class);
        view.setTextViewText(R.id.textView,"点击开锁");
        view.setOnClickPendingIntent(R.id.textView,pendingIntent);
        appWidgetManager.updateAppWidget(componentName,view);

    }

    @Override
    public void onEnabled(Context context) {
        Log.i(TAG, "onStartCommand:添加第一个挂件的时候执行 ");
        MyToast.showToast(context,"开启桌面点击开锁");
        MySharedPreferences.keep(context, "variable", "widgetstate","true");
    }

    @Override
    public void onDisabled(Context context) {
        MySharedPreferences.keep(context, "variable","widgetstate","false");
        // The system makes a new provider for each broadcast, so the intent of onUpdate is not here.
        if (intent==null)
            intent=new Intent(context, SuspendedWindowService.class);
        if (intent!=null){
            context.stopService(intent);
            MyToast.showToast(context,"关闭桌面点击开锁");
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.i(TAG, "onReceive:挂件");
    }



    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.i(TAG, "onAppWidgetOptionsChanged:挂件");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG, "onDeleted:挂件");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        Log.i(TAG, "onRestored:挂件");
    }
}
