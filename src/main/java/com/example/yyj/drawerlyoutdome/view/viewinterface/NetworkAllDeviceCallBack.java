/*
 * Listener for the parsed device list, which can arrive null.
 */
package com.example.yyj.drawerlyoutdome.view.viewinterface;

import com.example.yyj.drawerlyoutdome.entity.MyDivceInfo;

public interface NetworkAllDeviceCallBack {

    void AllDevice(MyDivceInfo myDivceInfo);
}
