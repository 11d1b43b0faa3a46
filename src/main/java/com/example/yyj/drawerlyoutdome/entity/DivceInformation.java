/*
 * Plain holder for one lock's details, with every field kept as a String; setters store values as
 * given, with no checks or conversion.
 */
package com.example.yyj.drawerlyoutdome.entity;

/**
 * 单个设备信息：服务器设备与其映射合并后的一条，或SQLite中的一行
 */
public class DivceInformation {
    /**
     * lockname is the text SpinnerAdapter shows for each device.
     */
    private String lockname;
    private String key;
    private String electricity;
    private String devicetype;
    private String mac;
    private String deviceid;
    /**
     * online is stored as text, not as a boolean.
     */
    private String online;
    /**
     * start_time is public and has a setter but no getter, so it is read through the field itself.
     */
    public String start_time;
    private String expire_time;

    public String getLockname() {
        return lockname;
    }

    public void setLockname(String lockname) {
        this.lockname = lockname;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }
}
