/*
 * Holds app-wide static constants: connection, scan and message codes, SQLite column, table and
 * database names, permission request codes, SharedPreferences keys and file names, and BLE service
 * and characteristic UUIDs. There is no logic here. Integer codes repeat across groups:
 * CONNECTSTATE and scanState1 are both 1, and REFRESH and SUCCESSLOCK are both 0. A code therefore
 * carries its meaning only together with the group or channel it is used in.
 */
package com.example.yyj.drawerlyoutdome.untils;

import java.util.UUID;

/**
 *  项目中的所有常量
 */

public class AllConstants {
    //连接设备状态
    public static final String ENDSTATE ="end" ;
    /**
     * String tag, kept apart from the integer state codes around it.
     */
    public static final String DEVICEDETAILS ="DeviceDetails" ;
    /**
     * Three connection states numbered 0, 1 and 2.
     */
    public static final int blestate0 = 0;
    public static final int blestate1 = 1;
    public static final int blestate2 = 2;
    /**
     * Connect result: 1 means connected and -1 means failed, so the two can never be equal.
     */
    public static final int CONNECTSTATE = 1;
    public static final int CONNECTSTATEFAIL = -1;
    //扫描设备状态
    public static final int scanState1 = 1;

    /**
     * String value sitting between the integer scan states, with no link to their numbering.
     */
    public static final String LOWBATTERY ="lowbattery" ;
    public static final int scanState2 = 2;
    public static final int scanState3 = 3;
    /**
     * Lock flow steps 2, 3 and 5. The value 4 is not assigned in this group.
     */
    public static final int CONNECTLOCK = 2;//连接锁
    public static final int DATALOCK = 3;//将数据存储
    public static final int NPLOCK = 5;//无权限

    //创建SQLite
    public static final String lockname = "lockname";
    public static final String key = "key";
    public static final String electricity = "electricity";
    public static final String devicetype = "devicetype";
    public static final String mac = "mac";
    public static final String deviceid = "deviceid";
    //创建SQLite属性
    public static final String dbtable = "dblock";
    public static final String dbname = "sqlitedata";
    /**
     * Version number alongside dbname, for the database helper.
     */
    public static final int dbversion = 1;
    public static final String VARIABLESTATE ="variable" ;
    public static final String WIDGETSTATE ="widgetstate" ;
    //    动态权限
    static final public int BLUETOOTHTAG = 0x00;
    static final public int BLUETOOTH_ADMINTAG = 0x01;
    static final public int ACCESS_FINE_LOCATIONTAG = 0x02;
    static final public int ACCESS_COARSE_LOCATIONTAG = 0x03;
    static final public int MOUNT_UNMOUNT_FILESYSTEMSTAG = 0x04;
    static final public int WRITE_EXTERNAL_STORAGETAG = 0x05;
//    普通常量
    static final public int OPENPAGE = 1;
    static final public int REFRESH=0;
    static final public int ALLDEVICE=2;
    static final public int NOTIFICATIONCENTER=4;//开启通知中心
    static final public int ADDLOCK=5;
    static final public String ADDLOCKTAG = "AddLock";
    /**
     * Verification flow results 0, 1, 3 and 4. The value 2 is not used in this group.
     */
    final static public int SUCCESSLOCK=0;//设备验证成功。
    final static public int SCANNLOCK=1;//扫描
    final static public int SENDLOCK=3;//发送数据。
    final static public int FAILLOCK=4;//设备验证不成功。

    /**
     * Tags that mark a device as already used or as new.
     */
    final static public String usedDivice="used";
    final static public String newDivice="new";


    //    共享参数
    final static public String TemporaryPassword="LinTemporaryPassword";
    final static public String AllDeviceKey="AllDeviceKey";
    final static public String MYDEVICE="DEVICE";
    final static public String MYDEVICE1="MyDevice";
    final static public String MYDEVICEDivceInfo="MyDeviceDivceInfo";
    final static public String Commonpassword="LinCommonpassword";
    final static public String RemotePassword="linRemotePassword";

    final static public String BLUETOOTH="BLUETOOTH";
    final static public String MYDEVICESTATE="mydevice";

    //    共享参数文件名
    final static public String TPassword="tp";
    final static public String CPassword="cp";

    /**
     * Tags for adding, syncing, generating and deleting passwords.
     */
    final static public String AddCPasswordTag = "addc";
    final static public String SysTPasswordTag = "Sys";
    final static public String SysCPasswordTag = "SysC";
    final static public String DenerateTPasswordTag = "generate";
    final static public String DeletePasswordTag = "Delete";

    //  BLE 蓝牙  所有服务
    final static public UUID serviceUUID0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    final static public UUID serviceUUID20 = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    final static public UUID serviceUUID10 = UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb");
    //  BLE 蓝牙  特征值
    final static public UUID RED_UUID1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID3 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID5 = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID6 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID8 = UUID.fromString("0000fff8-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID9 = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID21 = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID22 = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID23 = UUID.fromString("0000ff23-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID24 = UUID.fromString("0000ff24-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID25 = UUID.fromString("0000ff25-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID26 = UUID.fromString("0000ff26-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID27 = UUID.fromString("0000ff27-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID28 = UUID.fromString("0000ff28-0000-1000-8000-00805f9b34fb");
    final static public UUID RED_UUID29 = UUID.fromString("0000ff29-0000-1000-8000-00805f9b34fb");
    /**
     * Uses a different base from the UUIDs above. UUID.fromString ignores hex case, so the
     * uppercase string on the next line parses the same way as lowercase.
     */
    final static public UUID RED_UUIDC = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    final static public UUID RED_UUIDversion = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");
}
