/*
 * Shows a non-focusable overlay view, inflated from widgetwindos, in the top-left corner through
 * WindowManager, and removes it again. windowsShow must run before colseWindow, which relies on
 * the manager and view it stores.
 */
package com.example.yyj.drawerlyoutdome.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.example.yyj.drawerlyoutdome.R;

public class SuspendedWindow {
    private final static String TAG = "SuspendedWindow";

    private WindowManager.LayoutParams wmParams;

    private WindowManager mWindowManager;

    private Context context;
    private LayoutInflater inflater;

    private View mFloatLayout;

    public SuspendedWindow(Context context) {
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }


    /**
     * Each call builds new parameters and a new view and overwrites mFloatLayout, so a later
     * colseWindow removes only the most recent view.
     */
    public void windowsShow(){
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        //设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //调整悬浮窗显示的停靠位置为左侧置顶
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = 0;
        wmParams.y = 0;

        //设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //获取浮动窗口视图所在布局
        mFloatLayout = inflater.inflate(R.layout.widgetwindos, null);
        // A TYPE_PHONE window like this needs the system overlay permission when it is added.
        mWindowManager.addView(mFloatLayout, wmParams);

        // Measuring with UNSPECIFIED specs lets the view compute its natural, unconstrained size.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public void colseWindow(){
        // The null check covers calls made before windowsShow, when there is nothing to remove.
        if (mWindowManager!=null)
            mWindowManager.removeView(mFloatLayout);
    }
}
