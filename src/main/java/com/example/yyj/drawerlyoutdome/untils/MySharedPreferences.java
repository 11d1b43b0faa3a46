/*
 * Static helpers that write, read and clear string values in named private SharedPreferences
 * files. keep returns true only when fileName, key and value are all non-null. getValue returns
 * null when either argument is null. The static fields hold the preferences and editor opened by
 * the most recent call.
 */
package com.example.yyj.drawerlyoutdome.untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  项目中的所有  共享参数
 */

public class MySharedPreferences {

    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor edit;
    public static boolean keep(final Context context, final String fileName, final String key, final String value) {
        // Stays false when fileName is null, and also when key or value is null; in that case the
        // file is still opened but nothing is written.
        boolean judge=false;
        if (fileName != null) {
            sharedPreferences = context.getSharedPreferences(fileName,
                    Context.MODE_PRIVATE);
            edit = sharedPreferences.edit();
            if (key != null && value!=null) {
                edit.putString(key, value);
                // commit writes to disk synchronously on the calling thread. judge is set whatever
                // commit returns.
                edit.commit();
                judge=true;
            }
        }
        return judge;
    }

    public static String getValue(final Context context, final String fileName, final String key) {
        String value = null;
        if (fileName != null) {
            // A missing key yields null.
            sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            if (key != null) {
                value = sharedPreferences.getString(key, null);
            }
        }
        return value;
    }
    /**
     * Unlike keep and getValue, fileName is not checked for null before the file is opened. Every
     * key in the file is removed, with a synchronous commit.
     */
    public static void clear(final Context context, final String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }

}
