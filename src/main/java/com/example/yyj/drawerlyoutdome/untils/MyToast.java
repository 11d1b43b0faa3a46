/*
 * Shows the given text as a long-duration toast in one static call.
 */
package com.example.yyj.drawerlyoutdome.untils;

import android.content.Context;
import android.widget.Toast;

/**
 * 弹出吐丝的公共方法
 */

public class MyToast {
    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
}
