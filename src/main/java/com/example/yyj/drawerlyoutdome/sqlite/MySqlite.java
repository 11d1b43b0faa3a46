/*
 * Creates the single lock table the first time the database is opened; the version passed to the
 * constructor decides when onUpgrade runs.
 */
package com.example.yyj.drawerlyoutdome.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.yyj.drawerlyoutdome.untils.AllConstants;

/**
 * 创建门锁表dblock；selectAll按位置读取，列顺序不能改
 */
public class MySqlite extends SQLiteOpenHelper {

    public MySqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The data columns follow the autoincrement _id in this order; the key column name is
        // double-quoted, so SQLite accepts it whatever word it is.
        db.execSQL("create table " + AllConstants.dbtable + "(_id integer primary key autoincrement, "
                + AllConstants.lockname + " text, \"" + AllConstants.key + "\" text, "
                + AllConstants.electricity + " text, " + AllConstants.devicetype + " text, "
                + AllConstants.mac + " text, " + AllConstants.deviceid + " text)");
    }

    /**
     * The body is empty, so raising the version leaves any existing table as it was.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
