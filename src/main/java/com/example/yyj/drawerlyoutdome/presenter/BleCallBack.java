package com.example.yyj.drawerlyoutdome.presenter;

import java.util.UUID;

/**
 * 通信数据交换
 */

public interface BleCallBack {
    /**
     * 连接状态
     */
    void connectState(int tag);

    /**
     * 搜索状态
     */
    void scanState(int tag);

    /**
     * 结果扫描设置
     *
     * @param tag        搜索状态
     * @param mac        蓝牙地址
     * @param name       蓝牙名称
     * @param scanRecord 广播包信息
     */
    void scanningState(int tag, String mac, String name, byte[] scanRecord);

    /**
     * 数据交换状态
     */
    void dataExchangeState(int tag);

    /**
     * 读取UUID广播
     *
     * @param character 读取的信号值
     * @param uuid      读取的通道
     */
    void readValue(String character, UUID uuid);

    /**
     * 发送指令显示所注行情
     *
     * @param scheduleBar 进度条的长度
     */
    void speedOfProgress(int scheduleBar);

    /**
     * 发送指令
     */
    void writeValue(int code, UUID service);
}
