/*
 * Holds a device-list response: top-level status, token and server time, plus lists of users,
 * devices and user-device mappings, and a query record with address, order, worker and image
 * fields. The nested static classes are plain holders with public fields and no methods, so
 * nothing here checks or converts values. Dates, flags, counts and signal levels are all kept as
 * Strings, and lists stay null unless something fills them.
 */
package com.example.yyj.drawerlyoutdome.entity;

import java.util.List;

/**
 * 接收我的设备列表
 */
public class MyDivceInfo {

    public Query query;
    /**
     * The only int in the class; every other value here and in the nested types is a String, a
     * list or a nested object.
     */
    public int status;
    public String device_token;
    public String server_time;
    /**
     * Nothing here links the three lists; a caller pairing a mapping with a device has to compare
     * device_id values itself.
     */
    public List<Users> users;
    public List<Devices> devices;
    public List<Mappings> mappings;

    public static class Query {

        public String address;
        public String charge;
        public String city;
        public String date;
        public String device_token;
        public String email;
        public String feedback;
        public String id;
        /**
         * Five fixed image slots; img_num is text and nothing ties it to how many of img_str1 to
         * img_str5 are set.
         */
        public String img_num;
        public String img_str1;
        public String img_str2;
        public String img_str3;
        public String img_str4;
        public String img_str5;
        public String install_status;
        public String note;
        public String orderNum;
        public String orderStatus;
        public String orderStatusShow;
        public String province;
        public String time;
        public String timeVal;
        public String workerName;
        public String workerPhone;
    }

    public static class Users {

        public String cardId;
        public String email;
        public String phone_info;
        public String connect_mode;
        public String id;
        public String isMaster;
        public String nickname;
        public String appId;
        public String wechatOpenid;
        public String appVersion;
        /**
         * Nested objects rather than Strings; both types carry the same 22 String fields of date
         * parts, millis and the afterNow, beforeNow and equalNow flags.
         */
        public LastActiveTime lastActiveTime;
        public String uuid;
        public LastLoginTime lastLoginTime;

        /**
         * Each component of one instant is stored separately as text, so millis and the calendar
         * fields are not kept consistent with each other; a reader has to choose one source.
         */
        public static class LastActiveTime {

            public String dayOfYear;
            public String weekyear;
            public String year;
            public String dayOfMonth;
            public String weekOfWeekyear;
            public String minuteOfHour;
            public String millisOfDay;
            public String hourOfDay;
            public String millisOfSecond;
            public String millis;
            public String minuteOfDay;
            public String secondOfMinute;
            public String yearOfCentury;
            public String centuryOfEra;
            public String yearOfEra;
            public String secondOfDay;
            public String dayOfWeek;
            public String monthOfYear;
            public String era;
            public String afterNow;
            public String beforeNow;
            public String equalNow;
        }

        /**
         * Same field set as LastActiveTime but a separate type, so an instance of one cannot be
         * assigned to the other.
         */
        public static class LastLoginTime {

            public String dayOfYear;
            public String weekyear;
            public String year;
            public String dayOfMonth;
            public String weekOfWeekyear;
            public String minuteOfHour;
            public String millisOfDay;
            public String hourOfDay;
            public String millisOfSecond;
            public String millis;
            public String minuteOfDay;
            public String secondOfMinute;
            public String yearOfCentury;
            public String centuryOfEra;
            public String yearOfEra;
            public String secondOfDay;
            public String dayOfWeek;
            public String monthOfYear;
            public String era;
            public String afterNow;
            public String beforeNow;
            public String equalNow;
        }
    }

    /**
     * Battery, signal and bridge state are all text; hasBridge, bridgeConnected and
     * isBridgeConnected are separate fields with nothing here keeping them in agreement.
     */
    public static class Devices {

        public String hasBridge;
        public String bridgeConnected;
        public String bridgeNum;
        public String bridgeRssi;
        public String device_battery;
        public String signalStrength;
        public String pingTime;
        public String lastTimeSyncPwd;
        public String isBridgeConnected;
        public String id;
        public String device_version;
        public String online;
        public String location;
        public String device_key;
        public String address;
        public String typecode;
        public String description;
        public String mac;
        public String device_id;
        public String wuyeId;
    }

    /**
     * One record per device_id; start_time and expire_time are unparsed text, and nothing here
     * checks that the start comes before the expiry.
     */
    public static class Mappings {

        public String device_id;
        public String wechat_bind;
        public String email;
        public String sequence;
        public String status;
        public String id;
        public String on_off_rssi_limit;
        public String type;
        public String start_time;
        public String expire_time;
        public String device_name;
    }
}
