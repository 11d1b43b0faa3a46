/*
 * Stores lock device records in the SQLite table "dblock" and reads them back as DivceInformation
 * objects, using a MySqlite helper built once per DbMethod. Callers normally share one object from
 * getIstance. Each data method opens a writable database from the helper, does its insert, query
 * or delete, and closes the database before returning, so no connection is held between calls.
 * Rows come either from single string fields or from a server device list.
 */
package com.example.yyj.drawerlyoutdome.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.yyj.drawerlyoutdome.entity.DivceInformation;
import com.example.yyj.drawerlyoutdome.entity.MyDivceInfo;
import com.example.yyj.drawerlyoutdome.untils.AllConstants;

import java.util.ArrayList;
import java.util.List;

public class DbMethod {
    private String sqliteName;
    private int sqliteVersion;
    private Context context;
    /**
     * Reused by selectAll: each call empties and refills this same list object, so a list returned
     * earlier changes on the next call.
     */
    private List<DivceInformation> list;
    private MySqlite mySqlite;
    /**
     * volatile lets a thread that reads a non-null value here also see the fully built object,
     * which the double-checked locking in getIstance depends on.
     */
    private static volatile DbMethod instance;
    private static DbMethod dbMethod;

    public DbMethod(String sqliteName, int sqliteVersion, Context context) {
        super();
        this.sqliteName = sqliteName;
        this.sqliteVersion = sqliteVersion;
        this.context = context;
        mySqlite = new MySqlite(context, this.sqliteName, null, this.sqliteVersion);
    }
    /**
     * Only the first call's context, name and version are used; later calls return the same object
     * and ignore their arguments. For example, getIstance(ctx, "sqlitedata", 1) followed by
     * getIstance(ctx, "other", 2) still returns the object for "sqlitedata".
     */
    public static DbMethod getIstance(Context context, String dbname, int dbversion) {
        if (instance == null) {
            synchronized (DbMethod.class) {
                if (instance == null) {
                    instance = new DbMethod(dbname, dbversion, context);
                }
            }
        }
        return instance;
    }
    /**
     * Inserts one row. Only the lockname column name is taken from AllConstants; the other five
     * column names are literals here.
     */
    public void addData(String lockname, String key, String electricity, String devicetype, String mac, String deviceid) {
        SQLiteDatabase sqLiteDatabase = mySqlite.getWritableDatabase();
        ContentValues ct = new ContentValues();
        ct.put(AllConstants.lockname, lockname);
        ct.put("key", key);
        ct.put("electricity", electricity);
        ct.put("devicetype", devicetype);
        ct.put("mac", mac);
        ct.put("deviceid", deviceid);
        sqLiteDatabase.insert("dblock", "null", ct);
        sqLiteDatabase.close();
    }
    /**
     * A single ContentValues is reused, and each put overwrites the same six keys, so every insert
     * writes the current device's values. lockname is filled with device_id, so both columns hold
     * the same id. A null list inserts nothing but still opens and closes the database.
     */
    public void addListData(List<MyDivceInfo.Devices>myDivceInfos ) {
        SQLiteDatabase sqLiteDatabase = mySqlite.getWritableDatabase();
        ContentValues ct = new ContentValues();
        if (myDivceInfos!=null){
            for (MyDivceInfo.Devices d:myDivceInfos){
                ct.put(AllConstants.lockname, d.device_id);
                ct.put("key", d.device_key);
                ct.put("electricity", d.device_battery);
                ct.put("devicetype", d.typecode);
                ct.put("mac", d.mac);
                ct.put("deviceid", d.device_id);
                sqLiteDatabase.insert("dblock", "null", ct);
            }
        }
        sqLiteDatabase.close();
    }

    public DivceInformation selectData(String deviceid) {
        DivceInformation divceInformation = null;
        SQLiteDatabase sqLiteDatabase = mySqlite.getWritableDatabase();
        // The column indices below follow this projection order. Because the match uses LIKE, %
        // and _ in deviceid act as wildcards.
        Cursor cursor = sqLiteDatabase.query("dblock", new String[]{"lockname", "key", "electricity", "devicetype", "mac", "deviceid"}, "deviceid like ?", new String[]{deviceid}, null, null, null, null);
        // If several rows match, each pass overwrites the previous one and the last row wins. If
        // no row matches, the method returns null.
        while (cursor.moveToNext()) {
            divceInformation = new DivceInformation();
            divceInformation.setLockname(cursor.getString(0));
            divceInformation.setKey(cursor.getString(1));
            divceInformation.setElectricity(cursor.getString(2));
            divceInformation.setDevicetype(cursor.getString(3));
            divceInformation.setMac(cursor.getString(4));
            divceInformation.setDeviceid(cursor.getString(5));
        }
        cursor.close();
        sqLiteDatabase.close();

        return divceInformation;
    }
    /**
     * With a null projection every column comes back. Indices 1 to 6 are read and column 0 is
     * skipped, so this depends on the table putting the six fields after its first column.
     */
    public List<DivceInformation> selectAll() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // Empties the existing list in place, keeping the same object that callers may already
            // hold.
            list.removeAll(list);
        }

        SQLiteDatabase sqLiteDatabase = mySqlite.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("dblock", null, null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DivceInformation divceInformation = new DivceInformation();

                divceInformation.setLockname(cursor.getString(1));
                divceInformation.setKey(cursor.getString(2));
                divceInformation.setElectricity(cursor.getString(3));
                divceInformation.setDevicetype(cursor.getString(4));
                divceInformation.setMac(cursor.getString(5));
                divceInformation.setDeviceid(cursor.getString(6));

                list.add(divceInformation);
            }
            cursor.close();
            sqLiteDatabase.close();
            return list;
        } else {

            return null;
        }

    }

    /**
     * The table name is joined into the SQL text, so it must be a literal table identifier. All
     * rows are deleted and the table itself stays.
     */
    public void deleteAll(String tablename) {
        SQLiteDatabase sqLiteDatabase = mySqlite.getWritableDatabase();
        sqLiteDatabase.execSQL("delete from " + tablename);
        sqLiteDatabase.close();
    }
}
